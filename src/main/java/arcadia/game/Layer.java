package arcadia.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

 /**
 * 画面上の一つの階層を表現する抽象クラス
 * 複数のレイヤーを重ねて表示し、画面表示を構成する
 */
public abstract class Layer {
    /** このレイヤーに含まれる子スプライトのリスト */
    Vector children = new Vector();

    /** 
     * このレイヤーを画面に描画
     * @param g 描画コンテキスト
     */
    public final void render(Graphics g) {
        // Children advance before drawing, so each render shows the next animation step.
        updateChildren();
        drawContent(g);
    }

    /** 
     * レイヤーの内容を描画
     * @param g 描画コンテキスト
     */
    protected abstract void drawContent(Graphics g);

    /** 
     * キー押下イベント処理
     * @param keyCode 押されたキーコード
     * @param gameAction ゲーム操作に対応する値
     */
    public void onKeyPressed(int keyCode, int gameAction) {
    }

    /** 
     * キー解放イベント処理
     * @param keyCode 解放されたキーコード
     * @param gameAction ゲーム操作に対応する値
     */
    public void onKeyReleased(int keyCode, int gameAction) {
    }

    /**
     * レイヤー内の子スプライトを更新
     * 各フレームでアニメーション状態を進める
     */
    private final void updateChildren() {
        if (children != null) {
            for (int i = 0; i < children.size(); i = i + 1) {
                // Every child must be an AnimatedSprite; addChild accepts any Sprite, and a plain
                // one throws ClassCastException here.
                AnimatedSprite child = (AnimatedSprite)children.elementAt(i);
                child.advance();
            }
        }
    }

    /**
     * レイヤーに子スプライトを追加
     * @param sprite 追加するスプライト
     */
    public final void addChild(Sprite sprite) {
        // Nothing checks for duplicates; a sprite added twice is advanced twice per frame.
        this.children.addElement(sprite);      
    }

    /**
     * レイヤーから子スプライトを削除
     * @param sprite 削除するスプライト
     */
    public final void removeChild(Sprite sprite) {
        this.children.removeElement(sprite);       
    }
}
