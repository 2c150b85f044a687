/*
 * Four-page help layer. drawContent draws the page picked by the page index: the menu background,
 * a title with a drop shadow, and that page's text lines. It then adds the Menu and Next soft-key
 * labels on every page. Key presses either cycle the page index or hand control back to the menu
 * screen through MainCanvas.setScreen. Each page sets its own fonts and colours before drawing its
 * lines, so a page never depends on what the previous one left in the Graphics state.
 */
package arcadia.game.zoobattle;

import arcadia.game.Layer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ゲームのヘルプ画面を表示
 * ゲームの遊び方、操作方法、スコア、レベル管理についての説明を提供します。
 */
public class HelpScreen extends Layer {
    /** ゲーム画面への参照 */
    private MainCanvas canvas;
    /** テキスト表示に使用するフォント */
    private Font font;
    /** 文字列を描画する開始Y座標 */
    private int startY;
    
    /** ゲームの目標に関する説明文 */
    private String[] goalLines = { 
        "Throw all the ball",
        "to the other side", 
        "", 
        "Hit the opponent ",
        "for extra points" };

    /** キー操作に関する説明文 */
    private String[] keyLines = {
        "", 
        "2,*  - Left, Right", 
        "",
        "8,9  - Fire", 
        "" };

    /** スコアの説明文 */
    private String[] scoreLines = { 
        "Opponent shot",
        "20 points", 
        "Bonus Level", 
        "1000 points x level",
        "Bonus Time", 
        "1 point x time left" };

    /** レベル管理に関する説明文 */
    private String[] levelLines = {
        "If you like to play an", 
        "unlocked level please",
        "go to the Option", 
        "menu and choose your",
        "level"        };
        
    /** 画面の背景画像 */
    private Image background;

    /** 総ページ数 */
    private static final int PAGE_COUNT = 4;
    /** 現在のページ番号 */
    private int page = 0;
    /** 各ページのオフセット値 */
    private int[] pageOffsets;

    /**
     * ヘルプ画面を初期化
     * フォントと背景画像を設定します。
     */
    public HelpScreen(MainCanvas canvas) {
        this.canvas = canvas;
        font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,Font.SIZE_LARGE);
        // Body text starts at y 85, below the title drawn at y 59–60, and each further line is 12
        // pixels lower.
        startY = 85;
        // The background is shared with the other menu screens through MainCanvas instead of being
        // loaded again.
        background = canvas.getMenuImage();
        pageOffsets = new int[PAGE_COUNT];
    }

    /**
     * ヘルプ画面のコンテンツを描画
     * ゲームの目標、キー操作、スコア、レベル管理の説明文を表示します。
     */
    public void drawContent(Graphics g) {
        // Every page method paints the full background, so switching pages needs no separate
        // clearing.
        switch (page) {
        case 0:
            drawGoalPage(g);            
            break;
        case 1:
            drawKeysPage(g);            
            break;
        case 2:
            drawScoresPage(g);            
            break;
        case 3:
            drawLevelPage(g);            
        default:
        }
        // These labels are drawn after the page, so they sit on top of it, on the same line at y
        // 173.
        g.setColor( 0xFFFFFF );
        g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,Font.SIZE_SMALL) );
        g.drawString("Next", 100, 173, Graphics.BASELINE | Graphics.RIGHT);
        g.drawString("Menu", 10, 173, Graphics.BASELINE | Graphics.LEFT);
    }

    public void drawGoalPage(Graphics g) {
        // The background is drawn first so that it covers the previous frame and everything else
        // is drawn over it.
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setFont( font );
        // The title is drawn twice: grey first, one pixel right and down, then red on top, which
        // gives a shadow effect.
        g.setColor( 0x808080 );
        g.drawString("Goal of the Game", 89, 60, Graphics.TOP | Graphics.HCENTER);
        g.setColor( 0xFF0000 );
        g.drawString("Goal of the Game", 88, 59, Graphics.TOP | Graphics.HCENTER);
        g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,Font.SIZE_SMALL) );
        drawLines(goalLines, g);                    
    }
    
    public void drawKeysPage(Graphics g) {
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setFont( font );
        g.setColor( 0x808080 );
        g.drawString("Keyboard Map", 89, 60, Graphics.TOP | Graphics.HCENTER);
        g.setColor( 0xFF0000 );
        g.drawString("Keyboard Map", 88, 59, Graphics.TOP | Graphics.HCENTER);
        // A fixed-width face keeps the key names and the dash columns of the key lines lined up.
        g.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN,Font.SIZE_SMALL) );
        drawLines(keyLines, g);        
    }

    public void drawScoresPage(Graphics g) {
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setFont( font );
        g.setColor( 0x808080 );
        g.drawString("Scores", 89, 60, Graphics.TOP | Graphics.HCENTER);
        g.setColor( 0xFF0000 );
        g.drawString("Scores", 88, 59, Graphics.TOP | Graphics.HCENTER);
        g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,Font.SIZE_SMALL) );
        drawLines(scoreLines, g);                
    }

    public void drawLevelPage(Graphics g ) {
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setFont( font );
        g.setColor( 0x808080 );
        g.drawString("Level Management", 89, 60, Graphics.TOP | Graphics.HCENTER);
        g.setColor( 0xFF0000 );
        g.drawString("Level Management", 88, 59, Graphics.TOP | Graphics.HCENTER);
        g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,Font.SIZE_SMALL) );
        drawLines(levelLines, g);                        
    }

    /**
     * Line i is drawn at y = startY + 12*i. With startY 85, the third line (i = 2) lands at 109.
     * Empty strings still take up a row, which is how blank spacer lines work.
     */
    public void drawLines(String[] strings, Graphics g) {
        for (int i = 0; i < strings.length; i++) {
	    // The black copy is drawn one pixel right and down, and the cyan copy goes over it, giving
	    // each line a shadow.
	    g.setColor(0x000000);
            g.drawString(strings[i], 11, startY + 12 * i + 1 , Graphics.TOP | Graphics.LEFT);
	    g.setColor(0x00FFFF);
            g.drawString(strings[i], 10, startY + 12 * i , Graphics.TOP | Graphics.LEFT);
	}
    }

    /**
     * キー入力処理
     * - 右ソフトキーまたはFIREで次ページ
     * - 左ソフトキーでメニューに戻る
     */
    public void onKeyPressed(int keyCode, int gameAction) {
	// -6 is the left soft key and returns to the menu.
	if (keyCode == -6) { // back to menu
	    canvas.setScreen(MainCanvas.SCREEN_MENU);
	} else if (keyCode == -7 || gameAction == Canvas.FIRE ) {
	    // The page index wraps, so Next on the last page (3) goes back to page 0 ((3+1)%4).
	    page = (page + 1) % PAGE_COUNT;
        }
    }
}
