/*
 * Moves a ball sprite through an arena in fixed-point world coordinates, kept apart from its
 * inherited screen position. activate or deactivate sets the bounds and clears velocity. move then
 * reflects or halts the ball at those bounds and advances it, bounceOff exchanges or reverses
 * velocities with an overlapping ball, and updateScreenPos picks a frame by depth and projects the
 * world position through BattleArena. The frozen flag set by deactivate shows the stopped frame,
 * and it keeps this ball's velocity unchanged when another ball bounces off it.
 */
package arcadia.game.zoobattle;

import arcadia.game.FrameSprite;

public class Ball extends FrameSprite implements Creature {
    private final int size = 2560;
    private int worldX;
    private int worldY;
    private int velX;
    private int velY;
    /**
     * Bounds for the world position, in the same fixed-point units. activate and deactivate derive
     * them from halfSize at that moment, so a later frame change that alters halfSize does not
     * move them.
     */
    private int minY;
    private int maxY;
    private int minX;
    private int maxX;
    /**
     * Frame width scaled by 128. move and the screen offset read this cached value, and
     * updateLevel refreshes it after each frame change, while getHalfSize recomputes it from the
     * current width.
     */
    private int halfSize;
    /**
     * Set by deactivate and cleared by activate; a frozen ball shows the stopped frame, and when
     * it is passed to another ball's bounceOff it keeps its velocity.
     */
    private boolean frozen;
    static final byte LEVEL_LOW = 0;
    static final byte LEVEL_MID = 1;
    static final byte LEVEL_HIGH = 2;
    static final byte LEVEL_STOPPED = 3;

    /**
     * worldX and worldY are the arena position in fixed point, separate from the inherited screen
     * position.
     */
    public Ball(FrameSprite parent, int x, int y, int worldX, int worldY) {
        super(parent, x, y);
        this.worldX = worldX;
        this.worldY = worldY;
        // World coordinates are fixed point with 7 fractional bits
        this.halfSize = this.width << 7;
        this.velY = 0;
        this.velX = 0;
    }

    /**
     * Example: a width of 8 gives halfSize 1024, so x may range from 3584 to 22016 and y from -256
     * to 29696.
     */
    public void activate() {
        this.minY = -1280 + this.halfSize;
        this.maxY = 30720 - this.halfSize;
        this.minX = 2560 + this.halfSize;
        this.maxX = 23040 - this.halfSize;
        this.velY = 0;
        this.velX = 0;
        this.frozen = false;
    }

    /**
     * Same bounds and zeroed velocity as activate; only the frozen flag differs.
     */
    public void deactivate() {
        this.minY = -1280 + this.halfSize;
        this.maxY = 30720 - this.halfSize;
        this.minX = 2560 + this.halfSize;
        this.maxX = 23040 - this.halfSize;
        this.velY = 0;
        this.velX = 0;
        this.frozen = true;
    }

    /**
     * Writes the inherited screen position, offset back by halfSize, and leaves the world position
     * alone.
     */
    public void setPosX(int x) {
        this.posX = x - this.halfSize;
    }

    public void setPosY(int y) {
        this.posY = y - this.halfSize;
    }

    public void setPosition(int x, int y) {
        this.posX = x - this.halfSize;
        this.posY = y - this.halfSize;
    }

    public int getVelX() {
        return this.velX;
    }

    public int getVelY() {
        return this.velY;
    }

    public void setVelX(int velX) {
        this.velX = velX;
    }

    public void setVelY(int velY) {
        this.velY = velY;
    }

    /**
     * Speed is a fraction of BattleArena.getMaxSpeed, with 256 standing for one. The
     * multiplication runs before the shift, so with a max speed of 300, a speed of 1024 gives
     * 307200 >> 8 = 1200.
     */
    public void setVelXFromSpeed(int speedX) {
        this.velX = speedX * BattleArena.getMaxSpeed() >> 8;
    }

    public void setVelYFromSpeed(int speedY) {
        this.velY = speedY * BattleArena.getMaxSpeed() >> 8;
    }

    /**
     * x is stored only when it lies strictly inside minX and maxX; a value on or past a bound is
     * dropped, and worldX keeps its old value.
     */
    public void setPosXClamped(int x) {
        if (x > this.minX && x < this.maxX) {
            this.worldX = x;
        }

    }

    public void setPosYClamped(int y) {
        if (y > this.minY && y < this.maxY) {
            this.worldY = y;
        }

    }

    public int tileToFixed(int tile) {
        return this.getFrameWidth(tile) << 7;
    }

    public int getHalfSize() {
        return this.width << 7;
    }

    public int getWorldX() {
        return this.worldX;
    }

    public int getDepth() {
        return this.worldY;
    }

    public void setWorldPosition(int x, int y) {
        this.worldX = x;
        this.worldY = y;
    }

    public boolean isStill() {
        return this.velY == 0 && this.velX == 0;
    }

    public boolean isFrozen() {
        return this.frozen;
    }

    /**
     * Depth bands by worldY: up to 10240 is low, above that up to 19200 is mid, and beyond is
     * high; frozen overrides all of them. halfSize is recomputed after selectFrame because the new
     * frame may have a different width.
     */
    private void updateLevel() {
        if (this.frozen) {
            this.selectFrame(LEVEL_STOPPED);
        } else if (this.worldY <= 10240) {
            this.selectFrame(LEVEL_LOW);
        } else if (this.worldY > 10240 && this.worldY <= 19200) {
            this.selectFrame(LEVEL_MID);
        } else {
            this.selectFrame(LEVEL_HIGH);
        }

        this.halfSize = this.width << 7;
    }

    public void move() {
        // X reflects when the next step would carry worldX past a bound while moving toward it; a
        // velocity of zero stays zero when negated.
        if (this.worldX + this.velX > this.maxX && this.velX > 0 || this.worldX + this.velX < this.minX && this.velX <= 0) {
            this.velX = -this.velX;
        }

        // Near the top or bottom edge and moving outward, the ball halts on both axes and worldY
        // is pinned: at the top to 1280 + halfSize, at the bottom to 26368. These bands lie inside
        // minY and maxY, so the reflect test below runs only when no halt applies.
        if (this.velY < 0 && this.worldY < 1280 + this.halfSize) {
            this.velY = 0;
            this.velX = 0;
            this.worldY = 1280 + this.halfSize;
        } else if (this.velY > 0 && this.worldY > 28160 - this.halfSize) {
            this.velY = 0;
            this.velX = 0;
            this.worldY = 26368;
        } else if (this.worldY + this.velY > this.maxY && this.velY > 0 || this.worldY + this.velY < this.minY && this.velY <= 0) {
            this.velY = -this.velY;
        }

        // Velocity is corrected first, so this step already uses the reflected or zeroed value.
        this.worldX += this.velX;
        this.worldY += this.velY;
    }

    /**
     * Collisions count only while both balls lie inside the depth band shrunk by their own
     * halfSize. A hit is an overlap of less than the two halfSizes together on both axes. The
     * result is true on any overlap, even when equal x and y distances leave velocities unchanged.
     */
    public boolean bounceOff(Ball ball, int maxDepth, int minDepth) {
        boolean hitFront = false;
        // The other ball's velocities are copied into locals, exchanged or negated there, and
        // written back at the end, while this ball's own fields change in place.
        int targetX = ball.getWorldX();
        int targetY = ball.getDepth();
        int targetVelX = ball.getVelX();
        int targetVelY = ball.getVelY();
        int targetHalfSize = ball.getHalfSize();
        int ownHalfSize = this.getHalfSize();
        if (targetY > minDepth + targetHalfSize && targetY < maxDepth - targetHalfSize && this.worldY > minDepth + ownHalfSize && this.worldY < maxDepth - ownHalfSize) {
            int differenceX = Math.abs(targetX - this.worldX);
            int differenceY = Math.abs(targetY - this.worldY);
            if (differenceX < ownHalfSize + targetHalfSize && differenceY < ownHalfSize + targetHalfSize) {
                int swap;
                hitFront = true;
                // Resolve along the axis with the larger overlap distance
                if (differenceY > differenceX) {
                    // When both balls move in +y, the ball further along y takes the larger speed,
                    // and on a tie it gets 1024 more so the two separate. Example: this ball at y
                    // 9000 with velY 200 and the target at 8000 with 500 swap, so this ball moves
                    // at 500 and the target at 200.
                    if (this.velY > 0 && targetVelY > 0) {
                        if (this.worldY - targetY > 0) {
                            if (targetVelY > this.velY) {
                                swap = this.velY;
                                this.velY = targetVelY;
                                targetVelY = swap;
                            }

                            if (targetVelY == this.velY) {
                                this.velY += 1024;
                            }
                        } else {
                            if (this.velY > targetVelY) {
                                swap = this.velY;
                                this.velY = targetVelY;
                                targetVelY = swap;
                            }

                            if (targetVelY == this.velY) {
                                targetVelY += 1024;
                            }
                        }
                    }

                    // Mirror case for both balls moving in -y: the ball with the smaller y takes
                    // the more negative speed, and a tie pushes it 1024 further.
                    if (this.velY < 0 && targetVelY < 0) {
                        if (this.worldY - targetY <= 0) {
                            if (targetVelY < this.velY) {
                                swap = this.velY;
                                this.velY = targetVelY;
                                targetVelY = swap;
                            }

                            if (targetVelY == this.velY) {
                                this.velY -= 1024;
                            }
                        } else {
                            if (this.velY < targetVelY) {
                                swap = this.velY;
                                this.velY = targetVelY;
                                targetVelY = swap;
                            }

                            if (targetVelY == this.velY) {
                                targetVelY -= 1024;
                            }
                        }
                    }

                    // When the balls move toward each other along y, both velocities are negated.
                    if (this.velY < 0 && targetVelY >= 0 && this.worldY - targetY > 0 || this.velY > 0 && targetVelY <= 0 && this.worldY - targetY < 0) {
                        this.velY = -this.velY;
                        targetVelY = -targetVelY;
                    }
                } else if (differenceY < differenceX) {
                    // Same scheme on x, except that the same-direction tests also accept a target
                    // velocity of zero.
                    if (this.velX > 0 && targetVelX >= 0) {
                        if (this.worldX - targetX > 0) {
                            if (targetVelX > this.velX) {
                                swap = this.velX;
                                this.velX = targetVelX;
                                targetVelX = swap;
                            }

                            if (targetVelX == this.velX) {
                                this.velX += 1024;
                            }
                        } else {
                            if (this.velX > targetVelX) {
                                swap = this.velX;
                                this.velX = targetVelX;
                                targetVelX = swap;
                            }

                            if (targetVelX == this.velX) {
                                targetVelX += 1024;
                            }
                        }
                    }

                    if (this.velX < 0 && targetVelX <= 0) {
                        if (this.worldX - targetX <= 0) {
                            if (targetVelX < this.velX) {
                                swap = this.velX;
                                this.velX = targetVelX;
                                targetVelX = swap;
                            }

                            if (targetVelX == this.velX) {
                                this.velX -= 1024;
                            }
                        } else {
                            if (this.velX < targetVelX) {
                                swap = this.velX;
                                this.velX = targetVelX;
                                targetVelX = swap;
                            }

                            if (targetVelX == this.velX) {
                                targetVelX -= 1024;
                            }
                        }
                    }

                    // Besides head-on motion, any case where exactly one velocity is zero also
                    // negates both, which reverses only the moving ball.
                    if (this.velX > 0 && targetVelX <= 0 && targetX - this.worldX > 0 || this.velX < 0 && targetVelX >= 0 && this.worldX - targetX >= 0 || this.velX == 0 && targetVelX != 0 || this.velX != 0 && targetVelX == 0) {
                        this.velX = -this.velX;
                        targetVelX = -targetVelX;
                    }

                    // Two balls at rest are pushed apart: this ball gets setVelXFromSpeed(±1024),
                    // scaled by the max speed, while the target gets a raw ±1024. Example: with
                    // this ball at x 5000 and the target at 4000, this ball goes in +x and the
                    // target in -x.
                    if (this.velX == 0 && targetVelX == 0) {
                        if (this.worldX - targetX >= 0) {
                            this.setVelXFromSpeed(1024);
                            targetVelX = -1024;
                        } else {
                            this.setVelXFromSpeed(-1024);
                            targetVelX = 1024;
                        }
                    }
                }

                // A frozen target keeps its velocities; the changes to this ball above stay either
                // way.
                if (!ball.frozen) {
                    ball.setVelX(targetVelX);
                    ball.setVelY(targetVelY);
                }
            }
        }

        return hitFront;
    }

    /**
     * updateLevel runs first so that the projection uses the halfSize of the frame just chosen;
     * each screen coordinate depends on both world x and world y.
     */
    public void updateScreenPos() {
        this.updateLevel();
        this.posX = BattleArena.toScreenX(this.worldX - this.halfSize, this.worldY);
        this.posY = BattleArena.toScreenY(this.worldX - this.halfSize, this.worldY);
    }
}
