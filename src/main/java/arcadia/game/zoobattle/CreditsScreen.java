/*
 * Scrolls a block of styled credit lines upward through a clipped band over the menu background,
 * and wraps them back to the bottom once they have all passed. Raw key codes -6 and -7 or FIRE
 * return to the menu. drawContent both paints the lines and advances the scroll, so each call
 * moves the text on.
 */
package arcadia.game.zoobattle;

import javax.microedition.lcdui.Canvas;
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
    /**
     * The clip band runs from y 77 to 166, that is, clipTop plus CLIP_HEIGHT.
     */
    private int clipTop = 77;
    // First character marks the line style: 'H' heading, 'N' name, anything else keeps the previous style
    private String[] creditLines = new String[]{"Hprogramming", "NAlex Rivera", "0Sam Porter", "0Jordan Lake", "0Casey Moreau", "0 ", "Hgraphics", "NRobin Hale", "0 ", "Hmusic & sound", "NJordan Lake"};
    private Image background;

    public CreditsScreen(MainCanvas game) {
        this.game = game;
        this.baseFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.headingFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, this.baseFont.getSize());
        this.nameFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, this.baseFont.getSize());
        // Starting at the bottom of the band makes the text enter from below.
        this.scrollY = this.clipTop + CLIP_HEIGHT;
        this.background = game.getMenuImage();
    }

    public void drawContent(Graphics g) {
        g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The text colour: yellow for headings and white for names.
        int color = 0;
        // A line that starts with neither marker reuses the font and colour of the nearest marked
        // line above it.
        Font font = null;
        g.setClip(0, this.clipTop, MainCanvas.SCREEN_WIDTH, CLIP_HEIGHT);

        int idx;
        for(idx = 0; idx < this.creditLines.length; ++idx) {
            if (this.creditLines[idx].charAt(0) == 'H') {
                color = 16776960;
                font = this.headingFont;
            } else if (this.creditLines[idx].charAt(0) == 'N') {
                color = 16777215;
                font = this.nameFont;
            }

            g.setFont(font);
            g.setColor(0);
            // The style marker character is skipped, and the black copy 2 px offset forms a shadow.
            g.drawSubstring(this.creditLines[idx], 1, this.creditLines[idx].length() - 1, 90, this.scrollY + this.baseFont.getHeight() * idx + 2, Graphics.TOP | Graphics.HCENTER);
            g.setColor(color);
            g.drawSubstring(this.creditLines[idx], 1, this.creditLines[idx].length() - 1, 88, this.scrollY + this.baseFont.getHeight() * idx, Graphics.TOP | Graphics.HCENTER);
        }

        this.totalHeight = this.creditLines.length * this.baseFont.getHeight();
        // Scroll one pixel every other frame
        idx = (this.frameCount++ % 2 + 1) / 2;
        this.scrollY -= idx;
        // Wraps once the last row has moved above clipTop. With 11 lines of height 12, that is
        // when scrollY falls below 77 - 132 = -55.
        if (this.scrollY < this.clipTop - this.totalHeight) {
            this.scrollY = this.clipTop + CLIP_HEIGHT;
        }

    }

    public void drawText(Graphics g, String text, int x, int y, int color) {
        g.setColor(color);
        g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    public void onKeyPressed(int key, int action) {
        if (key == -6 || key == -7 || action == Canvas.FIRE) {
            this.game.setScreen(MainCanvas.SCREEN_MENU);
        }

    }
}
