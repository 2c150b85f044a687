/*
 * End-of-match layer. The constructor formats the total score once and calls evaluateResult, which
 * decides win or loss a single time. On a win it loads the win image, records the score, and may
 * unlock the next level and restart the game. On a loss it loads the lose image. Either way it
 * plays the matching sound and sets the state byte. drawContent then picks a drawing routine from
 * that state on every frame. Any soft key or FIRE returns to the menu.
 */
package arcadia.game.zoobattle;

import arcadia.game.Layer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ゲーム結果画面を表示
 * ゲームクリア時やゲームオーバー時の状態に応じて適切な画面を表示
 */
public class ResultScreen extends Layer {
    /** メインゲーム画面への参照 */
    private MainCanvas canvas;
    /** ゲーム状態の保存を担当 */
    private SaveStore gameState;
    /** サウンドとメロディの再生を管理 */
    private MusicPlayer settings;
    /** クリア画面の表示用画像 */
    private Image winImage;
    /** ゲームオーバー画面の表示用画像 */
    private Image loseImage;
    
    /** 画面の状態を示す定数 */
    private final byte winState = 0;
    private final byte loseState = 1;
    private final byte winMenuState = 2;
    private final byte loseMenuState = 3;
    private final byte unlockState = 4;
    /** 現在の画面状態 */
    private byte state;
    /** 表示するスコアの文字列 */
    private String scoreText;
    
    /**
     * 結果画面を初期化
     * ゲームの状態からクリア/ゲームオーバーを判断し、
     * 対応する画像をロードしてスコアを保存
     */
    public ResultScreen(MainCanvas canvas) {
        this.canvas = canvas;
        gameState = canvas.getStore();
        settings = canvas.getMusic();
        // The score is turned into text once here instead of on every frame.
        scoreText = Integer.toString( canvas.getGame().getTotalScore() );
        evaluateResult();
    }

    /**
     * Runs once per screen, from the constructor. Building a new ResultScreen repeats the score
     * recording and any unlock.
     */
    private void evaluateResult() {
        if (canvas.getGame().isPlayerLeading() ) {
            // Only the image for the actual outcome is loaded. The other field stays null, and its
            // draw routine is not reached because the state never selects it.
            winImage = gameState.loadImage("win.png",true);
            gameState.addScore( canvas.getGame().getTotalScore() );
            byte nextLevel = gameState.getUnlockedLevel();
            // 解放済みの最上位レベルをクリアした場合は次のレベルを解放
            if (nextLevel < 5 &&
                 gameState.getSavedState() == nextLevel ) {
                gameState.unlockLevel();
                // The saved level is raised to the newly unlocked one before startGame is called
                // just below.
                gameState.setSavedState( gameState.getSavedState() + 1 );            
                // auto advance
                canvas.startGame();
                state = unlockState;
            } else {
                // no new level
                state = winState;
            }
            // The win sound plays for both the plain win and the unlock outcome.
            settings.playSound( MusicPlayer.SOUND_WIN );
        } else {
            loseImage = gameState.loadImage("lose.png",true);
            state = loseState;              
            settings.playSound( MusicPlayer.SOUND_LOSE );
        }        
    }

    /** 画面の描画 */
    public void drawContent(Graphics g) {
        // Only the win, lose and unlock states have a drawing routine; any other state draws
        // nothing.
        switch (state) {
        case winState:
            drawWin(g);                
            break;
        case loseState:
            drawLose(g);
            break;
        case unlockState:
            drawUnlock(g);
            break;
        default:
        }        
    }

    // ゲームオーバー画面を描画
    private void drawLose(Graphics g) {
        // The full-screen picture goes first; the translucent panel is drawn on it, and the black
        // outline is drawn after the panel so the border stays visible.
        g.drawImage(loseImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor( 0xC0C0C0 );
        MainCanvas.fillTranslucentRect (g, 38, 5, 100, 40, 0x9FDDDDDD );
        g.setColor( 0x000000 );
        g.drawRect(38, 5, 100, 40);                                
        g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,Font.SIZE_MEDIUM) );
        g.setColor( 0x8000FF );
        // The score is right-aligned so that its right edge stays at x 166 whatever its number of
        // digits.
        g.drawString( scoreText, 166, 85, Graphics.TOP | Graphics.RIGHT );
        g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,Font.SIZE_LARGE) );
        g.setColor( 0xFF0000 );
        g.drawString( "Game Over", 88, 10, Graphics.TOP | Graphics.HCENTER );   
        g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,Font.SIZE_SMALL) );
        g.setColor( 0x0000FF );
        g.drawString( "try next time !", 88, 30 , Graphics.TOP | Graphics.HCENTER );   
    }

    // 勝利画面を描画    
    private void drawWin(Graphics g) {
        g.drawImage(winImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor( 0xC0C0C0 );
        MainCanvas.fillTranslucentRect (g, 23, 5, 130, 50, 0x9FDDDDDD );
        g.setColor( 0x000000 );
        g.drawRect(23, 5, 130, 50);                                
        g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,Font.SIZE_MEDIUM) );
        g.setColor( 0x800080 );
        g.drawString( scoreText, 166, 85, Graphics.TOP | Graphics.RIGHT );
        g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,Font.SIZE_MEDIUM) );
        g.setColor( 0xFF0000 );
        g.drawString( "Congratulation!", 88, 8, Graphics.TOP | Graphics.HCENTER );   
        g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,Font.SIZE_MEDIUM) );
        g.setColor( 0x0000FF );
        // The stored player name is centred under the heading.
        g.drawString( gameState.getPlayerName(), 88, 25 , Graphics.TOP | Graphics.HCENTER );   
        g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,Font.SIZE_SMALL) );
        g.setColor( 0x008F40 );
        g.drawString( "You won the match !", 88, 42, Graphics.TOP | Graphics.HCENTER );       
    }

    // レベル解放画面を描画    
    private void drawUnlock(Graphics g) {
        // The unlock screen uses the same layout as the win screen; only the last line differs.
        g.drawImage(winImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor( 0xC0C0C0 );
        MainCanvas.fillTranslucentRect (g, 23, 5, 130, 50, 0x9FDDDDDD );
        g.setColor( 0x000000 );
        g.drawRect(23, 5, 130, 50);                                
        g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,Font.SIZE_MEDIUM) );
        g.setColor( 0x800080 );
        g.drawString( scoreText, 166, 85, Graphics.TOP | Graphics.RIGHT );
        g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,Font.SIZE_MEDIUM) );
        g.setColor( 0xFF0000 );
        g.drawString( "Congratulation!", 88, 8, Graphics.TOP | Graphics.HCENTER );   
        g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,Font.SIZE_MEDIUM) );
        g.setColor( 0x0000FF );
        g.drawString( gameState.getPlayerName(), 88, 25 , Graphics.TOP | Graphics.HCENTER );   
        // This reads the saved level after evaluateResult raised it, so the text names the newly
        // unlocked level.
        byte unlockedState = gameState.getSavedState();
        g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,Font.SIZE_SMALL) );
        g.setColor( 0x008F40 );
        g.drawString( "Level "+unlockedState+ " unlocked", 88, 42, Graphics.TOP | Graphics.HCENTER );       
    }

    /**
     * キー入力処理
     * ソフトキーまたはFIREでメニュー画面に戻る
     */
    public void onKeyPressed(int keyCode, int gameAction) { 
        // The left soft key is accepted here too, so either soft key or FIRE leaves the results.
        if (keyCode == -7 || keyCode == -6 || gameAction == Canvas.FIRE ) {
            canvas.setScreen(MainCanvas.SCREEN_MENU);
        }
    }
}
