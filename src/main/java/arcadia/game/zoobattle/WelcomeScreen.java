/*
 * Splash layer. It shows a full-screen image and plays the welcome sound once, when it is built.
 * Each draw subtracts BattleArena.frameDivisor from a 3000 countdown and switches to the play
 * screen once the countdown drops below zero. Any key press skips straight to the play screen.
 */
package arcadia.game.zoobattle;

import arcadia.game.Layer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ゲーム開始時の導入画面
 * 一定時間表示後、自動的に次の画面に遷移
 */
public class WelcomeScreen extends Layer {
    /** メインゲーム画面への参照 */
    private MainCanvas canvas;
    /** サウンドとメロディの再生を管理 */
    private MusicPlayer settings;
    /** 表示する画像 */
    private Image image;
    /** 自動遷移までの残り時間（ミリ秒） */
    private int timer = 3000;
    
    /**
     * 歓迎画面を作成
     * @param canvas メインゲーム画面
     */
    public WelcomeScreen(MainCanvas canvas) {
        this.canvas = canvas;
        settings = canvas.getMusic();
        // The image and sound are handled once here, so each new WelcomeScreen shows the image and
        // replays the sound.
        image = canvas.getStore().loadImage("welcome.png",true);
        settings.playSound( MusicPlayer.SOUND_WELCOME );
    }

    /**
     * 画面を描画
     * @param g 描画コンテキスト
     */
    public void drawContent(Graphics g) {
        g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The countdown only moves while the screen is being drawn, so its real duration depends
        // on the frame rate and on frameDivisor.
        timer = timer - BattleArena.frameDivisor;
        if (timer < 0) {
            canvas.setScreen(MainCanvas.SCREEN_PLAY);            
        }
    }

    /**
     * キー入力を処理
     * 任意のキーで次の画面に遷移
     */
    public void onKeyPressed(int keyCode, int gameAction) {
        // keyCode and gameAction are ignored; every key leads to the same screen.
        canvas.setScreen(MainCanvas.SCREEN_PLAY);
    }
}
