/*
 * Full-screen canvas that drives a game loop on its own thread. start turns fps into a per-frame
 * delay and launches run. run repeatedly repaints, waits out whatever part of the delay the paint
 * did not use, and counts frames. stop clears the thread field, which the loop checks at the top
 * of each pass. setFps can change the delay while the loop runs; the new value is read on the next
 * pass.
 */
package arcadia.game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * ゲームループを実現する画面コンポーネント
 * FPS（フレーム/秒）で指定された速度で画面を更新します
 */
public abstract class LoopCanvas extends FullCanvas implements Runnable {
    /** ゲームループを実行するスレッド */
    protected volatile Thread thread;
    
    /** 1秒あたりの目標フレーム数 */
    protected int fps;
    /** 画面の描画領域の幅 */
    protected int canvasWidth;
    /** 画面の描画領域の高さ */
    protected int canvasHeight;
    /** フレーム処理の実行間隔（ミリ秒） */
    protected int frameDelay;
    /** 現在のフレームカウンター */
    protected int frameCount;
    
    /** デフォルトのフレームレート（1秒25回） */
    public static final byte DEFAULT_FPS = 25;

    /**
     * LoopCanvasを初期化
     */
    public LoopCanvas() {
        fps = DEFAULT_FPS;
        canvasWidth = this.getWidth();
        canvasHeight = this.getHeight();
    }

    /**
     * ゲームループを開始
     * 内部でスレッドを生成して描画ループを実行
     */
    public synchronized final void start() {
        frameCount = 0;
        // Integer division: 25 fps gives 40 ms and 30 fps gives 33 ms.
        frameDelay = 1000 / fps;
        // If start is called again while a loop is running, the old thread no longer matches the
        // field and exits at its next check.
        thread = new Thread(this);
        thread.start();
    }

    /**
     * ゲームループを停止
     * スレッドの参照を外してループを終了させる
     */
    public synchronized final void stop() {
        // Nothing notifies the waiting loop, so it ends after its current wait, at most one frame
        // delay later.
        thread = null;
    }

    /**
     * ゲームループの実行部
     * 描画とフレーム間待機を繰り返す
     */
    public final void run() {
        try {
            // The loop runs only while this thread is the one stored in the field, which is how
            // stop and a repeated start end it.
            while (Thread.currentThread() == thread) {
                long startTime = System.currentTimeMillis();
                repaint(0, 0, canvasWidth, canvasHeight);
                // serviceRepaints blocks until paint has run, so the elapsed time below includes
                // the drawing.
                serviceRepaints();
                long elapsed = System.currentTimeMillis() - startTime;
                // Only the remaining time is waited. Example: with a 40 ms delay and 15 ms of
                // painting, the wait is 25 ms. A paint that takes longer than the delay gets no
                // wait.
                if (elapsed < frameDelay) {
                    synchronized (this) {
                        // wait needs the monitor, hence the synchronized block. It also releases
                        // the lock so that start, stop and setFps can run during the pause.
                        wait(frameDelay - elapsed);
                    }
                }
                frameCount += 1;
            }
        } catch (InterruptedException e) {
        }
    }
    
    /**
     * 描画処理
     * サブクラスで実装して各フレームの描画を行う
     * @param g 描画コンテキスト
     */
    public void paint(Graphics g){}

    /**
     * 現在のフレームレートを取得
     * @return 1秒あたりのフレーム数
     */
    public final int getFps() {
        return fps;
    }

    /**
     * フレームレートを設定
     * @param newFps 新しいフレームレート（正の値のみ有効）
     */
    public synchronized void setFps(int newFps) {
        // Zero or negative values are ignored, which keeps the division below and the delay valid.
        if (newFps > 0) {
            fps = newFps;
            frameDelay = 1000 / fps;
        }
    }
}
