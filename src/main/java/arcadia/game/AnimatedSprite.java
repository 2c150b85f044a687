/*
 * Keeps several frame sequences for one sprite and steps through the selected one, writing each
 * frame into the inherited image, width and height. Sequences are filled with setSequence, and one
 * is made current with selectSequence, which rewinds the frame and tick counters. After that,
 * advance is called once per rendered frame; Layer.render does this for every child. The speed
 * value sets how many advance calls pass between frame changes. The copying constructor shares the
 * sequence storage with its source instead of duplicating it.
 */
package arcadia.game;

import javax.microedition.lcdui.Image;

/**
 * アニメーション機能を持つスプライトクラス
 * 複数のフレームシーケンスを保持し、順番に切り替えて表示する
 */
public class AnimatedSprite extends Sprite {
    /** アニメーションシーケンスを格納する2次元配列 */
    private Image[][] sequences;
    /** 現在アクティブなシーケンスのフレーム配列 */
    private Image[] currentFrames;
    /** 現在表示中のシーケンス番号 */
    private int sequenceIndex;
    /** 現在表示中のフレーム番号 */
    private int frameIndex;
    /** アニメーション速度（フレーム数） */
    private int speed = 1;
    /** 各シーケンスの長さ（フレーム数） */
    private int[] sequenceLengths;
    /** アニメーション更新用のカウンター */
    private int tickCount;

     /**
     * 新しいアニメーションスプライトを作成
     * @param sequenceCount 保持するシーケンスの数
     * @param initX 初期X座標
     * @param initY 初期Y座標
     */
    public AnimatedSprite(int sequenceCount, int initX, int initY) {
        posX = initX;
        posY = initY;
        // Lengths are kept apart from the arrays so that advance can wrap the frame index without
        // reading array lengths.
        sequenceLengths = new int[sequenceCount];
        sequences = new Image[sequenceCount][];
    }

    /**
     * 既存のアニメーションスプライトを複製
     * 画像データと設定を共有
     * @param source コピー元のスプライト
     * @param initX 初期X座標
     * @param initY 初期Y座標
     */
    public AnimatedSprite(AnimatedSprite source, int initX, int initY) {
        posX = initX;
        posY = initY;
        width = source.width;
        height = source.height;
        // Both arrays are shared, not copied, so a later setSequence on either sprite replaces the
        // entry seen by both.
        sequenceLengths = source.sequenceLengths;
        sequences = source.sequences;
        // 現在のシーケンスと速度を引き継ぐ
        currentFrames = source.currentFrames;
        sequenceIndex = source.sequenceIndex;
        speed = source.speed;
    }

    /**
     * アニメーション速度を設定
     * 値が大きいほど遅いアニメーションになる
     * 例：速度2なら2フレームに1回切り替え
     * @param animationSpeed フレーム数
     */
    public final void setSpeed(int animationSpeed) {
        // The counter restarts so the first frame change after a speed change comes a full speed
        // period later.
        tickCount = 0;
        speed = animationSpeed;
    }

    /**
     * アニメーションを1ステップ進める
     * speedに応じて切り替えタイミングを制御
     * 必ずフレーム更新ループから呼び出す
     */
    public void advance() {
        // delta is 1 only when the counter's remainder reaches speed-1, otherwise 0. With speed 2
        // the ticks 0,1,2,3 give delta 0,1,0,1, so the frame changes on every second call. With
        // speed 1 every call gives 1.
        int delta = (tickCount++ % speed + 1)/speed;
        // The index wraps within the length of the current sequence. Example: length 3 and frame 2
        // plus delta 1 gives 0.
        frameIndex = (frameIndex + delta) % sequenceLengths[sequenceIndex];
        // currentFrames is only set by selectSequence or the copying constructor, so one of them
        // must run before the first advance.
        image = currentFrames[frameIndex];
        width = image.getWidth();
        height = image.getHeight();
    }

    /**
     * 新しいアニメーションシーケンスを設定
     * @param frames シーケンスを構成するフレーム配列
     * @param frameCount シーケンスのフレーム数
     * @param sequenceIndex 設定するシーケンス番号
     */
    public final void setSequence(Image[] frames, int frameCount, int sequenceIndex) {
        sequenceLengths[sequenceIndex] = frameCount;
        // A fresh array of exactly frameCount entries is built, so later changes to the caller's
        // array do not reach the sprite. frames must hold at least frameCount entries.
        sequences[sequenceIndex] = new Image[frameCount];
        for (int i = 0; i < frameCount; i = i + 1) {
            sequences[sequenceIndex][i] = frames[i];
        }
    }

    /**
     * 使用するアニメーションシーケンスを選択
     * 選択時にフレーム位置をリセット
     * @param sequenceIndex 選択するシーケンス番号
     */
    public final void selectSequence(int sequenceIndex) {
        if (sequences != null) {
            this.sequenceIndex = sequenceIndex;
            // The sequence must already have been filled by setSequence, or currentFrames stays
            // null and the next line fails.
            currentFrames = sequences[sequenceIndex];
            frameIndex = 0;
            // Resetting the tick counter makes the new sequence hold its first frame for a full
            // speed period.
            tickCount = 0;
            image = currentFrames[frameIndex];
            width = image.getWidth();
            height = image.getHeight();
        }
    }
}
