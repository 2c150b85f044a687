/*
 * MIDlet entry point. The constructor creates the SaveStore and builds the MusicPlayer from the
 * saved-game record. On first launch startApp creates one MainCanvas, shows it and starts its
 * loop; on resume it shows the current displayable again. The game loop is stopped before the
 * player-name form or the debug form is shown. destroyApp stops the loop and closes the store, and
 * quit runs that before telling the platform the MIDlet is finished.
 */
package arcadia.game.zoobattle;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * ゲームのメインクラス - MIDPアプリケーションのエントリーポイント
 * ゲーム全体のライフサイクルを管理
 */
public class ZooBattleMIDlet extends MIDlet {
    /** ゲームの描画と入力処理を担当するキャンバス */
    private MainCanvas gameCanvas;
    
    /** 予備のキャンバス参照 */
    private MainCanvas spareCanvas;
    
    /** プレイヤー名入力画面 */
    private PlayerNameForm playerNameForm;
    
    /** ゲーム状態の永続化を担当 */
    private SaveStore gameState;
    
    /** サウンドとメロディの再生を管理 */
    private MusicPlayer settings;
    
    /** デバッグ情報表示用のフォーム */
    private DebugForm debugForm = new DebugForm( this );
    
    /** ゲームの初期化 */
    public ZooBattleMIDlet() {
        gameState = new SaveStore();
        // The options come from the saved-game record, the same slot that OptionsScreen writes
        // when it is confirmed.
        settings = new MusicPlayer( gameState.getSavedGame() );
    }
    
    /**
     * アプリケーション開始時の処理
     * 新規起動とレジューム両方に対応
     */
    protected void startApp() throws MIDletStateChangeException {
        Display display = Display.getDisplay( this );
        Displayable current = display.getCurrent();
        // With no current displayable, this is the first start. On a resume, the screen that was
        // showing, such as a form, is shown again instead of jumping back to the game.
        if (current == null) {
            startGame();
        } else {
            display.setCurrent( current );
        }        
    }
    
    /**ゲーム画面を表示してゲームループを開始*/
    public void startGame () {
        // デバッグフォームをリセット
        debugForm.reset();
        // ゲーム画面の生成
        if (gameCanvas == null) {
            // The canvas is created once and reused, so later calls only show it again and restart
            // its loop.
            gameCanvas = new MainCanvas( this, gameState, settings );
        }
        // ゲーム画面の表示
        Display.getDisplay(this).setCurrent( gameCanvas );
        // ゲームループの開始
        gameCanvas.start();
    }

    /**
     * ゲームループを停止
     */
    private void stopGame () {
        if ( gameCanvas != null ) {
            gameCanvas.stop();
        }
    }

    /**
     * アプリケーション終了時の後処理
     * ゲームループを止めて保存領域を閉じる
     * @param cleanup 使用しない
     */
    public void destroyApp(boolean cleanup) {
        stopGame();
        // The store is closed after the loop stops.
        SaveStore.closeStore();
    }

    /**
     * アプリケーションの一時停止時の処理
     */
    protected void pauseApp() {
        gameCanvas.pauseGame();
    }

    /** プレイヤー名入力画面を表示 */
    public void showPlayerNameForm() {
        // The loop is stopped before the form takes the display, so the canvas stops repainting
        // while the player types.
        stopGame();
        playerNameForm = new PlayerNameForm( this, gameCanvas );
        Display display = Display.getDisplay( this );
        display.setCurrent( playerNameForm );     
    }

    /** デバッグ画面を表示 */
    public void showDebugForm() {
        // The debug form is shown only when it has messages; otherwise the game keeps running.
        if (DebugForm.hasMessages()) {
            stopGame();
            Display.getDisplay(this).setCurrent( debugForm );     
        }
    }

    /**アプリケーションを終了*/
    public void quit() {
        // destroyApp runs first so the loop stops and the store closes before notifyDestroyed
        // tells the platform the MIDlet has ended.
        destroyApp(false);
        notifyDestroyed();
    }
}
