package arcadia.game.zoobattle;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import arcadia.game.Layer;

public class CreditsScreen extends Layer {
    private MainCanvas game;
    private static final byte MARGIN = 2;
    private int frameCount;
    private Font baseFont;
    private Font headingFont;
    private Font nameFont;
    private int totalHeight;
    private int scrollY;
    private static final byte CLIP_HEIGHT = 89;
    private int clipTop = 77;
    // First character marks the line style: 'H' heading, 'N' name, anything else keeps the previous style
    private String[] creditLines = new String[]{"Hprogramming", "NAlex Rivera", "0Sam Porter", "0Jordan Lake", "0Casey Moreau", "0 ", "Hgraphics", "NRobin Hale", "0 ", "Hmusic & sound", "NJordan Lake"};
    private Image background;

    public CreditsScreen(MainCanvas game) {
        this.game = game;
        this.baseFont = Font.getFont(64, 0, 8);
        this.headingFont = Font.getFont(64, 3, this.baseFont.getSize());
        this.nameFont = Font.getFont(64, 1, this.baseFont.getSize());
        // Text starts just below the clip window (77 + 89 = 166) and scrolls up into it.
        this.scrollY = this.clipTop + 89;
        this.background = game.getMenuImage();
    }

    public void drawContent(Graphics g) {
        g.drawImage(this.background, 0, 0, 20);
        // Despite its name, this variable holds the text colour: yellow for headings and white for
        // names.
        int lineHeight = 0;
        Font font = null;
        g.setClip(0, this.clipTop, 176, 89);

        int idx;
        for(idx = 0; idx < this.creditLines.length; ++idx) {
            if (this.creditLines[idx].charAt(0) == 'H') {
                lineHeight = 16776960;
                font = this.headingFont;
            } else if (this.creditLines[idx].charAt(0) == 'N') {
                lineHeight = 16777215;
                font = this.nameFont;
            }

            g.setFont(font);
            g.setColor(0);
            // The style marker character is skipped. Anchor 17 is TOP|HCENTER, and the black copy
            // 2 px offset forms a shadow.
            g.drawSubstring(this.creditLines[idx], 1, this.creditLines[idx].length() - 1, 90, this.scrollY + this.baseFont.getHeight() * idx + 2, 17);
            g.setColor(lineHeight);
            g.drawSubstring(this.creditLines[idx], 1, this.creditLines[idx].length() - 1, 88, this.scrollY + this.baseFont.getHeight() * idx, 17);
        }

        this.totalHeight = this.creditLines.length * this.baseFont.getHeight();
        // Scroll one pixel every other frame
        idx = (this.frameCount++ % 2 + 1) / 2;
        this.scrollY -= idx;
        // Once the last line has passed above the clip top, the whole list restarts from the
        // bottom.
        if (this.scrollY < this.clipTop - this.totalHeight) {
            this.scrollY = this.clipTop + 89;
        }

    }

    public void drawText(Graphics g, String text, int x, int y, int color) {
        g.setColor(color);
        g.drawString(text, x, y, 17);
    }

    public void onKeyPressed(int key, int action) {
        if (key == -6 || key == -7 || action == 8) {
            this.game.setScreen(MainCanvas.SCREEN_MENU);
        }

    }
}
