/*
 * Options layer with three rows: Beep, Music and Level. Beep and Music read and flip their On/Off
 * state through the shared MusicPlayer. Level moves between 1 and the number of unlocked levels
 * taken from SaveStore. Up and down move the highlighted row with wrap-around, and left and right
 * change the highlighted value. The right soft key or FIRE saves the options and, if the level
 * changed, stores it and restarts the game before returning to the menu.
 */
package arcadia.game.zoobattle;

import arcadia.game.Layer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * オプション設定画面
 * 効果音と音楽のON/OFF、およびレベル選択を管理します。
 */
public class OptionsScreen extends Layer {
    /** メインゲーム画面への参照 */
    private MainCanvas canvas;
    /** ゲーム状態の保存を担当 */
    private SaveStore gameState;
    /** 音楽再生を制御し サウンドとメロディの再生を管理*/
    private MusicPlayer settings;

    /** 現在選択されているレベル */
    private int selectedLevel;
    /** プレイヤーがアンロックしたレベル数 */
    private int unlockedLevels;
    
    /** サウンドON/OFFのオプション項目 */
    static final byte ITEM_BEEP = 0;
    /** 音楽ON/OFFのオプション項目 */
    static final byte ITEM_MUSIC = 1;
    /** レベル選択のオプション項目 */
    static final byte ITEM_LEVEL = 2;
    
    /** オプション項目の表示ラベル */
    private String[] itemLabels = { "Beep", "Music", "Level" };
    
    /** 現在選択されているオプション項目のインデックス */
    private int selectedItem = 0;

    /** 項目間の行間 */
    private int lineHeight;

    /** テキスト表示用のフォント */
    private Font font;
    
    /** 画面の左端からのマージン */
    private final byte marginX = 15;
    /** 最初の項目を表示するY座標 */
    private final byte firstRowY = 85;
    /** 項目の値を表示するX座標 */
    private final byte valueX = 80;
    
    /** メニュー画面の背景画像 */
    private Image background;

    /** オプション画面を初期化する */
    public OptionsScreen(MainCanvas canvas) {
        this.canvas = canvas;
        gameState = canvas.getStore();
        settings = canvas.getMusic();
        // Both values are read once, when the screen is built, and they set the upper limit and
        // the starting value of the Level row.
        unlockedLevels = gameState.getUnlockedLevel();
        selectedLevel = gameState.getSavedState();
        font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
        // The row pitch comes from the font's baseline position plus 3 pixels, so row i is drawn
        // at firstRowY + lineHeight*i.
        lineHeight = font.getBaselinePosition() + 3;
        background = canvas.getMenuImage();
    }

    /** オプション画面の描画 */
    public void drawContent(Graphics g) {
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,Font.SIZE_LARGE) );
        g.setColor( 0x808080 );
        g.drawString( "Options", 89, 60, Graphics.TOP | Graphics.HCENTER );
        g.setColor( 0xFFFFFF );
        g.drawString( "Options", 88, 59, Graphics.TOP | Graphics.HCENTER );
        // color holds the label colour for the current row: yellow when the row is highlighted,
        // white otherwise.
        int color = 0;

        for (int i = 0; i < itemLabels.length; i++) {
            if (selectedItem == i) {
                g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,Font.SIZE_MEDIUM) );

                color = 0xFFFF00;
            } else {
                g.setFont( font );
                color = 0xFFFFFF;
            }
            // The label is drawn in black one pixel right and down first, then in its colour on
            // top, to give a shadow.
            g.setColor( 0x000000 );
            g.drawString( itemLabels[i], 31, 
                          firstRowY + lineHeight * i + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor( color );
            g.drawString( itemLabels[i], 30, 
                          firstRowY + lineHeight * i, Graphics.TOP | Graphics.LEFT);
            // The font and colour are reset before the value, so values always appear in white
            // regardless of highlighting.
            g.setFont( font );
            g.setColor( 0xFFFFFF );
            drawItemValue(i, valueX, firstRowY + lineHeight * i, g);           
        }

    }

    private void drawItemValue(int i, int x, int y, Graphics g) {
        if (i == ITEM_LEVEL) {
            // The Level row shows a number. The other rows pass their row index straight to
            // isOptionOn.
            g.drawString( String.valueOf(selectedLevel), x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            if (settings.isOptionOn( i ) ) {
                g.drawString( "On", x, y, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString( "Off", x, y, Graphics.TOP | Graphics.LEFT);  
            }
        }
    }

    /** キー入力処理 */
    public void onKeyPressed(int keyCode, int gameAction) {
        switch (gameAction) {
        case Canvas.UP:
            settings.playSound( MusicPlayer.SOUND_TONE_E );
            // Adding the row count before the modulo keeps the result non-negative. From row 0, UP
            // gives (0-1+3)%3 = 2, the Level row.
            selectedItem = (selectedItem - 1 + itemLabels.length) % itemLabels.length;
            break;
        case Canvas.DOWN:
            settings.playSound( MusicPlayer.SOUND_TONE_C );
            selectedItem = (selectedItem + 1) % itemLabels.length;
            break;
        default:
        }

        // This runs on every key, after the row may have moved. Only LEFT or RIGHT change values,
        // so UP and DOWN just move the highlight.
        switch (selectedItem) {
        case ITEM_BEEP:
            if (gameAction == Canvas.RIGHT || gameAction == Canvas.LEFT) {
                settings.toggleOption( MusicPlayer.OPTION_BEEP );
            }
            break;
        case ITEM_MUSIC:
            if (gameAction == Canvas.RIGHT || gameAction == Canvas.LEFT) {
                settings.toggleOption( MusicPlayer.OPTION_MUSIC );
            }
            break;
        case ITEM_LEVEL:
            if (gameAction == Canvas.RIGHT) {
                // The level is clamped to the range 1 to unlockedLevels; presses beyond either end
                // are ignored.
                if (selectedLevel < unlockedLevels) {
                    selectedLevel++;
                }
            } else if (gameAction == Canvas.LEFT) {
                if (selectedLevel > 1) {
                    selectedLevel--;
                }
            }
            break;
        default:
        }

        // Confirming also applies to presses that moved the row or changed a value earlier in this
        // call, since all three checks run in order.
        if (keyCode == -7 || gameAction == Canvas.FIRE ) {
            settings.playSound( MusicPlayer.SOUND_TONE_F );
            // The options are stored as the saved-game record.
            gameState.setSavedGame( settings.getOptions() );
            // The game restarts only when the chosen level differs from the stored one, so
            // confirming without a change keeps the current match.
            if (selectedLevel != gameState.getSavedState()) {
                gameState.setSavedState(selectedLevel);
                canvas.startGame();
            }
            canvas.setScreen(MainCanvas.SCREEN_MENU);
        }
    }
}
