package arcadia.game;

import javax.microedition.lcdui.Image;

/**
 * 画面に表示するゲーム要素の基本クラス
 */
public class Sprite {
    /** 現在のX座標 */
    protected int posX;
    /** 現在のY座標 */
    protected int posY;

    /** 表示する画像の横幅（ピクセル） */
    protected int width;
    /** 表示する画像の高さ（ピクセル） */
    protected int height;

    /** スプライトの画像データ */
    protected Image image;
    
    /**
     * 何も設定しない空のスプライトを作成
     * サブクラスが各フィールドを設定する
     */
    protected Sprite(){};

    /**
     * 画像から静的スプライトを生成
     * 画像のサイズを自動で取得して設定
     * @param image スプライトに使用する画像
     * @param initX 画面上の初期X座標
     * @param initY 画面上の初期Y座標
     */
    public Sprite(Image image, int initX, int initY) {
        // Position is set before the image is read, so a null image throws only after posX and
        // posY are already written.
        posX = initX;
        posY = initY;
        this.image = image;
        // Width and height are taken once here; replacing image later does not update them.
        this.width = image.getWidth();
        this.height = image.getHeight();
    }

    /**
     * 既存スプライトから新しいスプライトを作成
     * 画像とサイズ情報は元のスプライトから共有する
     * @param sprite コピー元のスプライト
     * @param initX 画面上の初期X座標
     * @param initY 画面上の初期Y座標
     */
    public Sprite(Sprite sprite, int initX, int initY) {
        posX = initX;
        posY = initY;
        // The image is shared by reference, not duplicated, so both sprites draw the same Image
        // object.
        this.image =sprite.getImage();
        // Size is copied from the source's fields rather than re-read from the image, so it
        // matches whatever the source last cached.
        this.width = sprite.width;
        this.height = sprite.height;
    }

    /**
     * X座標の値を取得
     * @return スプライトのX座標
     */
    public int getPosX() {
        return posX;
    }

    /**
     * X座標に値を設定
     * @param value 新しいX座標値
     */
    public void setPosX(int value) {
        posX = value;
    }

    /**
     * Y座標の値を取得
     * @return スプライトのY座標
     */
    public int getPosY() {
        return this.posY;
    }

    /**
     * Y座標に値を設定
     * @param value 新しいY座標値
     */
    public void setPosY(int value) {
        posY = value;
    }

    /**
     * 画面上の位置を設定
     * @param x 新しいX座標
     * @param y 新しいY座標
     */
    public void setPosition(int x, int y) {
        posX = x;
        posY = y;      
    }

    /**
     * スプライトの横幅を取得
     * @return スプライトの横幅（ピクセル）
     */
    public int getWidth() {
        return width;
    }

    /**
     * スプライトの高さを取得
     * @return スプライトの高さ（ピクセル）
     */
    public int getHeight() {
        return height;
    }

    /**
     * スプライトの画像を取得
     * @return スプライトの現在の画像
     */
    public Image getImage() {
        return this.image;
    }

}
