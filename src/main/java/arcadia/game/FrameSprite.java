package arcadia.game;

import javax.microedition.lcdui.Image;

/**
 * 複数フレームを持つスプライトクラス
 * パラパラアニメーションやフレーム単位の画像切り替えを実装
 * 静的なスプライトと異なり画像データを配列で保持
 */
public class FrameSprite extends Sprite {

    /** アニメーションの各フレーム画像 */
    Image[] frames;

    /**
     * 空のフレームスプライトを作成
     * フレーム画像は後から設定
     * @param frameCount 保持するフレーム数
     * @param posX 初期X座標
     * @param posY 初期Y座標
     */
    public FrameSprite(int frameCount, int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
        // Every slot starts null; selectFrame or getFrameWidth on an unset slot throws until
        // setFrame fills it.
        frames = new Image[frameCount];
    }

    /**
     * 既存のフレームスプライトを複製
     * フレーム画像の配列を共有
     * @param source コピー元のスプライト
     * @param posX 初期X座標
     * @param posY 初期Y座標
     */
    public FrameSprite(FrameSprite source, int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
        // The array is shared, so setFrame on either sprite changes the frames of both.
        frames = source.frames;
        // 現在の表示画像とサイズを引き継ぐ
        image = source.image;
        width = source.width;
        height = source.height;
    }

    /**
     * 指定フレームの画像を設定
     * @param frameImage フレーム画像
     * @param index フレーム番号（0から）
     */
    public final void setFrame(Image frameImage, int index) {
        // Only stores the image; the shown image and its size change only when selectFrame is
        // called.
        frames[index] = frameImage;
    }

    /**
     * 指定フレームを現在の表示フレームに設定
     * 画像変更時にサイズ情報を自動更新
     * @param index 表示するフレーム番号
     */
    public final void selectFrame(int index) {
        // frames is never null after either constructor, so this guard does not stop a null slot
        // or a bad index.
        if (frames != null) {
            image = frames[index];
            width = image.getWidth();
            height = image.getHeight();
        }
    }

    /**
     * 指定フレームの画像を取得
     * @param index フレーム番号（0から）
     * @return 指定フレームの画像
     */
    public final Image getFrame(int index) {
        return frames[index];
    }

    /**
     * 指定フレームの横幅を取得
     * @param index フレーム番号（0から）
     * @return フレームの横幅（ピクセル）
     */
    public final int getFrameWidth(int index) {
        return frames[index].getWidth();
    }

    /**
     * 指定フレームの高さを取得
     * @param index フレーム番号（0から）
     * @return フレームの高さ（ピクセル）
     */
    public final int getFrameHeight(int index) {
        return frames[index].getHeight();
    }
}
