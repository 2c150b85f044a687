/*
 * Runs the title flow. In intro mode two logos slide in from opposite sides on a black screen
 * until a key or the countdown switches to menu mode. Menu mode lists seven items in a five-row
 * window that scrolls and wraps with UP and DOWN. drawContent dispatches on the mode each frame,
 * and onKeyPressed moves the selection or passes the chosen item to selectItem, which switches the
 * MainCanvas screen or quits.
 */
package arcadia.game.zoobattle;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import arcadia.game.Layer;

public class MenuScreen extends Layer {
    private MainCanvas game;
    private MusicPlayer sound;
    /**
     * The order matters: selectItem maps each index to its screen by position.
     */
    private String[] menuItems = new String[]{"New Match", "Player Name", "Help", "Options", "High Scores", "Credits", "Quit"};
    /**
     * Index of the top row shown. moveUp and moveDown keep selected within the five rows from it,
     * and it never goes past 2, so the list index in paintMenu stays in range.
     */
    private int firstVisible;
    private int selected = 0;
    private int itemCount;
    private static final int ANCHOR_CENTER = 3;
    private int lineHeight;
    private Font font;
    private int screenWidth;
    private int screenHeight;
    private Image background;
    private Image ballImage;
    private Image bottomLogo;
    private Image topLogo;
    private final byte arrowX = 30;
    private final byte firstItemY = 87;
    private final byte visibleCount = 5;
    private final int topArrowY = 81;
    private final int bottomArrowY = 162;
    private int mode;
    static final byte MODE_INTRO = 0;
    static final byte MODE_MENU = 1;
    private int introTimer = 5000;
    private int topLogoX = 264;
    private int bottomLogoX = -264;

    public MenuScreen(MainCanvas game, int mode) {
        this.game = game;
        this.mode = mode;
        this.sound = game.getMusic();
        this.sound.stopSound();
        this.screenWidth = game.getWidth();
        this.screenHeight = game.getHeight();
        this.itemCount = this.menuItems.length;
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        this.lineHeight = this.font.getBaselinePosition() + 3;
        this.background = game.getMenuImage();
        this.ballImage = game.getStore().loadImage("/2/ballsmall.png", false);
        // The logos load only in intro mode, the only mode that draws them.
        if (mode == MODE_INTRO) {
            this.topLogo = game.getStore().loadImage("/arcadia.png", false);
            this.bottomLogo = game.getStore().loadImage("/reaxion.png", false);
        }

    }

    public void drawContent(Graphics g) {
        switch(this.mode) {
        case MODE_INTRO:
            this.paintIntro(g);
            break;
        case MODE_MENU:
            this.paintMenu(g);
        }

    }

    public void paintIntro(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
        // Anchored at the centre, so the logo x value is its centre. It starts 264, one screen
        // width beyond the right edge.
        g.drawImage(this.topLogo, this.topLogoX, 60, ANCHOR_CENTER);
        g.drawImage(this.bottomLogo, this.bottomLogoX, 158, ANCHOR_CENTER);
        // Slide both logos in from opposite sides until they reach the centre
        if (this.topLogoX > 88) {
            this.topLogoX -= 5;
        }

        if (this.bottomLogoX < 83) {
            this.bottomLogoX += 5;
        }

        // introTimer starts at 5000 and loses BattleArena.frameDivisor on each painted frame.
        this.introTimer -= BattleArena.frameDivisor;
        // When the timer runs out the intro moves on to the menu, as a key does.
        if (this.introTimer <= 0) {
            this.mode = MODE_MENU;
        }
    }

    public void paintMenu(Graphics g) {
        g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Green chevrons above the list (y 78 to 81) and below it (y 162 to 165) are drawn every
        // frame, whatever the scroll position.
        g.setColor(65280);
        g.drawLine(30, 81, 33, 78);
        g.drawLine(33, 78, 36, 81);
        g.drawLine(30, 162, 33, 165);
        g.drawLine(33, 165, 36, 162);

        for(int i = 0; i < this.visibleCount; ++i) {
            int color;
            // The selected row is yellow and marked by the small ball image at x 15; the other
            // rows are white.
            if (this.selected == i + this.firstVisible) {
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                color = 16776960;
                g.drawImage(this.ballImage, 15, this.firstItemY + this.lineHeight * i + 2, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setFont(this.font);
                color = 16777215;
            }

            String label = this.menuItems[i + this.firstVisible];
            g.setColor(0);
            // A black copy one pixel down and right forms a shadow.
            g.drawString(label, 31, this.firstItemY + this.lineHeight * i + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(color);
            g.drawString(label, 30, this.firstItemY + this.lineHeight * i, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Raw key codes -6 and -7 also select. During the intro, any key skips to the menu.
     */
    public void onKeyPressed(int key, int action) {
        if (this.mode == MODE_MENU) {
            if (action == Canvas.DOWN) {
                this.sound.playSound(MusicPlayer.SOUND_TONE_C);
                this.moveDown();
            } else if (action == Canvas.UP) {
                this.sound.playSound(MusicPlayer.SOUND_TONE_E);
                this.moveUp();
            }

            if (action == Canvas.FIRE || key == -7 || key == -6) {
                this.sound.playSound(MusicPlayer.SOUND_TONE_F);
                this.selectItem(this.selected);
            }

        } else if (this.mode == MODE_INTRO) {
            this.mode = MODE_MENU;
        }
    }

    private void moveUp() {
        if (this.selected == this.firstVisible) {
            // Scrolls the window when the selection is on its top row. Example: from selected 0
            // with firstVisible 0, the window jumps to 2 and selected wraps to 6, showing rows 2
            // to 6; from selected 2 on the top row, the window moves to 1.
            this.firstVisible = this.firstVisible == 0 ? this.itemCount - this.visibleCount : (this.selected - 1 + this.itemCount) % this.itemCount;
        }

        this.selected = (this.selected - 1 + this.itemCount) % this.itemCount;
    }

    private void moveDown() {
        if (this.selected == this.firstVisible + this.visibleCount - 1) {
            // Scrolls when the selection is on the bottom row. Example: selected 4 with
            // firstVisible 0 gives (4 + 2 - 5) % 7 = 1; from the last item, 6, the window resets
            // to 0 and selected wraps to 0.
            this.firstVisible = this.selected == this.itemCount - 1 ? 0 : (this.selected + 2 - this.visibleCount) % this.itemCount;
        }

        this.selected = (this.selected + 1) % this.itemCount;
    }

    private void selectItem(int idx) {
        switch(idx) {
        case 0:
            this.game.setScreen(MainCanvas.SCREEN_WELCOME);
            break;
        case 1:
            this.game.setScreen(MainCanvas.SCREEN_PLAYER_NAME);
            break;
        case 2:
            this.game.setScreen(MainCanvas.SCREEN_HELP);
            break;
        case 3:
            this.game.setScreen(MainCanvas.SCREEN_OPTIONS);
            break;
        case 4:
            this.game.setScreen(MainCanvas.SCREEN_HIGH_SCORES);
            break;
        case 5:
            this.game.setScreen(MainCanvas.SCREEN_CREDITS);
            break;
        case 6:
            // Quits through the midlet instead of changing screen.
            this.game.getMidlet().quit();
        }

    }
}
