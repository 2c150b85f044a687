package arcadia.game.zoobattle;

import arcadia.game.AnimatedSprite;

/**
 * ゲーム内のユニットを表現するクラス
 * 移動、衝突判定、状態管理などの基本機能を提供
 */
public class Unit extends AnimatedSprite implements Creature {
    /** 状態定数 - 通常時 */
    static final byte IDLE_STATE = 0;
    /** 状態定数 - アクティブ時 */
    static final byte ACTIVE_STATE = 1;
    /** 破壊後に復帰するまでの時間（ミリ秒） */
    protected static final short COOLDOWN_TIME = 3000;

    /** スプライトの幅（固定小数点表現） */
    protected int widthFixed;
    /** スプライトの高さ（固定小数点表現） */
    protected  int heightFixed;
    /** ユニットのX座標（ワールド座標系） */
    protected  int worldX;
    /** ユニットのY座標（ワールド座標系） */
    protected  int worldY;

    /** カウンター */
    private int counter = 0;
    /** ボールを探索する範囲 */
    private final int searchRange = 3584;
    
    /** 現在狙っている敵の配列インデックス */
    protected byte targetIndex;
    /** 左へ移動中かどうかのフラグ */
    protected boolean movingLeft = false;
    /** 右へ移動中かどうかのフラグ */
    protected boolean movingRight = false;
    /** ユニットの有効/無効状態 */
    protected boolean enabled = true;
    /** リスポーン待機時間のカウンター */
    protected short cooldown = 0;
    /** findNearestで走査する要素数 */
    private byte ballCount;
    
    /** ユニットを初期化 */
    public Unit(int initX, int initY,int planeX, int planeY) {
        // Two sequences: 0 for the normal look and 1 for the death animation that startDeath
        // selects.
        super(2, initX, initY);
        this.worldX = planeX;
        this.worldY = planeY;
        targetIndex = -1;
    }

    /** ユニットの状態を初期化 */
    public void reset() {
        movingRight = false;
        movingLeft = false;
        enabled = true;
        selectSequence(0);
        targetIndex = -1;
    }
    
    /** 破壊アニメーションを開始 */
    protected void startDeath() {
        // Disabling stops movement and starts the countdown that update runs until it re-enables
        // the unit.
        enabled = false;
        // 破壊時のシーケンスに切り替え
        selectSequence(1);
        cooldown = COOLDOWN_TIME;
    }

    /**
     * ターゲットを持っているかどうかをチェック
     * @return ターゲットがある場合はtrue
     */
    public boolean hasTarget() {
        return targetIndex != -1;
    }

    /**
     * ターゲットを設定
     * @param index ターゲットのインデックス
     */
    public void setTarget(byte index) {
        targetIndex = index;
    }

    /**
     * ターゲットをクリア
     */
    public void clearTarget() {
        this.targetIndex = -1;
    }

    /**
     * 指定された量だけ左に移動
     * 画面端との衝突判定を行う
     */
    public void moveLeft(int movementIncrement) {
        // Coordinates are fixed point with 8 bits of fraction; the left stop is 2560 plus half the
        // width.
        if (enabled && worldX >= 2560 + widthFixed/2) {        
            // 速度を掛けて8ビット固定小数点で移動量を計算する
            worldX -= (movementIncrement * BattleArena.getMaxSpeed()) >> 8;
        }
    }
    
    /**
     * 指定された量だけ右に移動
     * 画面端との衝突判定が含まれる
     */
    public void moveRight(int movementIncrement) {
        // The right stop is 23040 minus half the width.
        if (enabled && worldX < 23040 - widthFixed/2) {        
            // 速度を掛けて8ビット固定小数点で移動量を計算する
            worldX += (movementIncrement * BattleArena.getMaxSpeed()) >> 8;
        }
    }

    /**
     * X座標を設定
     * @param initX 基準となるX座標
     */
    public void setPosX(int initX) {
        // widthFixed is the fixed-point width, so this anchors the sprite from a point other than
        // its top-left.
        posX = initX - widthFixed;
    }

    /**
     * Y座標を設定
     * @param initY 基準となるY座標
     */
    public void setPosY(int initY) {
        posY = initY - heightFixed;
    }

    /**
     * 座標を設定
     * @param initX 基準となるX座標
     * @param initY 基準となるY座標
     */
    public void setPosition(int initX, int initY) {
        posX = initX - widthFixed;
        posY = initY - heightFixed;
    }

    /**
     * ターゲットのインデックスを返す。
     * @return ターゲットのインデックス。ターゲットがいない場合は-1。
     */
    public byte getTarget() {
        return targetIndex;
    }

    /**
     * ユニットのX座標を取得
     * @return ワールド座標系でのX座標
     */
    public int getWorldX() {
        return worldX;
    }

    /**
     * ユニットのY座標を取得
     * @return ワールド座標系でのY座標
     */
    public int getDepth() {
        return worldY;
    }

    /**
     * ユニットの座標を設定
     * @param initX ワールド座標系での新しいX座標
     * @param initY ワールド座標系での新しいY座標
     */
    public void setWorldPosition(int initX, int initY) {
        this.worldX = initX;
        this.worldY = initY;
    }

    /** ユニットが有効かどうかをチェック */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * ユニットの有効/無効状態を設定
     * @param useValue 有効にする場合はtrue
     */
    public void setEnabled(boolean useValue) {
        enabled = useValue;
    }

    /**
     * 左へ移動中かどうかをチェック
     * @return 左へ移動中の場合はtrue
     */
    public boolean isMovingLeft() {
        return movingLeft;
    }

    /**
     * 右へ移動中かどうかをチェック
     * @return 右へ移動中の場合はtrue
     */
    public boolean isMovingRight() {
        return movingRight;
    }

    /**
     * 左への移動状態を設定
     * @param realValue 左へ移動する場合はtrue
     */
    public void setMovingLeft(boolean realValue) {
        movingLeft = realValue;
    }

    /**
     * 右への移動状態を設定
     * @param realValue 右へ移動する場合はtrue
     */
    public void setMovingRight(boolean realValue) {
        movingRight = realValue;
    }

    /**
     * カウンターを取得
     * @return 現在のカウンター値
     */
    public int getCounter() {
        return counter;
    }

    /**
     * カウンターの値を設定
     * @param i 設定する値
     */
    public void setCounter(int i) {
        counter = i;
    }

    /**
     * findNearestで走査する要素数を設定
     * @param newVal 走査する要素数
     */
    public void setBallCount(byte newVal) {
        ballCount = newVal;
    }

    /**
     * カウンターを1進める
     */
    public void advanceCounter() {
        ++counter;
    }

    /**
     * 指定されたボールとの衝突判定を行う
     * @param ball 判定対象のボール
     * @return 衝突した場合はtrue
     */
    public boolean collidesWith(Ball ball) {
        if (!ball.isStill() && // only move ball can hit
            ball.getDepth() > worldY - heightFixed &&
            Math.abs(worldX - ball.getWorldX() ) < ball.getHalfSize() + widthFixed - 4608 ) {
            // A hit begins the death at once, so callers must not call this again on a disabled
            // unit unless they want the cooldown restarted.
            startDeath();
            return true;
        }
        return false;
    }

    /**
     * ユニットの状態を更新
     * 復帰待ちを進め、新しい画面座標とサイズを計算する
     */
    public void update() {        
        if (!enabled) {
            // Cooldown is reduced by frameDivisor per frame; at 0 or below the unit comes back
            // with the normal sequence.
            if (cooldown <= 0) {
                enabled = true;
                selectSequence(0); // 通常のシーケンスへ戻す
            } else {
                // The cast back to short is safe only while COOLDOWN_TIME stays within short
                // range.
                cooldown = (short) (cooldown - BattleArena.frameDivisor);
            }
        }
        posX = BattleArena.toScreenX(worldX, worldY);
        posY = BattleArena.toScreenY(worldX, worldY);
        // setPosition here shifts the screen point by the fixed size from the last frame, since
        // the sizes are updated just after.
        setPosition( posX, posY );
        // Shifting by 7 turns pixel size into this fixed point, for example 16 pixels to 2048.
        widthFixed = width << 7;
        heightFixed = height << 7;
    }

    /**
     * 指定された奥行きで最も近いボールを探索する
     * @param balls ボールの配列
     * @param testDepth ターゲットの奥行き座標
     * @return 最も近いボールのインデックス。見つからない場合は-1
     */
    public byte findNearest(Ball[] balls, int testDepth) {
        // Balls farther than 3584 are ignored, so -1 is returned if none is that close.
        int searchDistance = searchRange;
        byte nearest = -1;
        // ballCount must be set and no larger than balls.length, or this reads past the end.
        for (byte i = 0; i < ballCount; i ++ ) {
            if (balls[i].getDepth() == testDepth ) {
                int distance = Math.abs(worldX - balls[i].getWorldX());
                // Strict less-than keeps the first ball on a tie.
                if (distance < searchDistance) {
                    searchDistance = distance;
                    nearest =i;
                }
            }

        }
        return nearest;

    }
}
