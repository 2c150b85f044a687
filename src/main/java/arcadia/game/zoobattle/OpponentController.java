package arcadia.game.zoobattle;

//////////////////////////////////////////////
// Class definition for OpponentController. //
//////////////////////////////////////////////

public class OpponentController extends Unit
{

	// Retreat movement speeds.
	private byte[] retreatSpeeds;

	// Approach speeds for chasing balls.
	private byte[] approachSpeeds;

	// Speeds for chasing the opponents.
	private byte[] chaseSpeeds;

	// States.
	static final byte STATE_RETREAT = 0x00;
	static final byte STATE_SEARCH = 0x01;	// Look for the nearest available ball.
	static final byte STATE_STRIKE = 0x02;  // Take the target ball.
	static final byte STATE_CHASE = 0x03;  // Move towards the player.
	static final byte STATE_EVADE = 0x04;
	static final byte STATE_RECOVER = 0x05;

	static final int HIT_RANGE = 512;
	static final int MIN_DEPTH_LIMIT = 0x00000100;
	static final int MAX_DEPTH_LIMIT = 0x00001400;

	// Speeds used when returning the target ball.
	private byte[] recoverSpeeds;

	// Balls per side for each level.
	private byte[] ownBallCounts;

	// Same as above, but for threat balls.
	private byte[] threatBallCounts;

	private int side; // Depth of this unit's side.
	private Unit player;
	private Ball[] balls;
	private byte state = 1; // STATE_SEARCH.
	boolean active = false;
	private byte level; // Index into the speed and ball count tables.
	byte candidateIndex = -1;

	// Constructor.
	public OpponentController(int x, int y, int planeX, int planeY, Unit opp, Ball[] refbls)
	{
		super (x, y, planeX, planeY);
		player = opp;
		balls = refbls;
	}

	public void setSide(int i)
	{
		side = i;
	}

	public void setLevel(byte n)
	{
		level = n;
	}

	public void setSpeedTables(byte[] retreat,
							   byte[] recover,
							   byte[] approach,
							   byte[] chase,
							   byte[] ownBallCount,
							   byte[] threatBallCount)
	{
		retreatSpeeds = retreat;
		recoverSpeeds = recover;
		approachSpeeds = approach;
		chaseSpeeds = chase;
		ownBallCounts = ownBallCount;
		threatBallCounts = threatBallCount;
	}

	public void setState(byte state)
	{
		this.state = state;
	}

	/* A ball is a candidate target if it meets the following conditions:
	 *    *It rests on this unit's side depth.
	 *    *It's still (it's not hit yet).
	 *    *It's the nearest such ball horizontally.
	*/
	private byte findTarget()
	{
		// The search starts with a bound of worldX plus 0x5000 rather than a fixed range, so the
		// accepted horizontal distance grows with this unit's own position.
		int low = worldX + 0x00005000;
		candidateIndex = -1;
		// Only the first ownBallCounts[level] balls are scanned; the threat balls that follow them
		// in the shared array are never chosen as targets.
		for (byte i = 0; i < ownBallCounts[level]; i++)
			if (balls[i].getDepth() == side && balls[i].isStill() && Math.abs(worldX-balls[i].getWorldX()) < low)
			{
				candidateIndex = i;
				low = Math.abs(worldX-balls[i].getWorldX());
			}

		return (candidateIndex);
	}

	private boolean approachBall(int index)
	{
		boolean closeEnough = false;
		// An index of -1 means no target and leaves the unit in place, returning false.
		if (index != -1)
			if (Math.abs(worldX-balls[index].getWorldX()) <= HIT_RANGE)
				closeEnough = true;
			else
				moveTowards((approachSpeeds[level] << 8), balls[index].getWorldX());

		return (closeEnough);
	}

	private void finishStrike()
	{
		// If it holds a ball, send it back.
		if (targetIndex != -1)
		{
			// Only targetIndex is checked here, not candidateIndex, so a held ball is sent back only
			// after setTarget has been called.
			balls[targetIndex].setVelYFromSpeed((recoverSpeeds[level] << 8));
			clearTarget();
		}

		state = STATE_SEARCH;
	}

	// This function make use of the fact minimum and maximum locations for the units
	// are known.
	private void retreatOrApproach()
	{
		if (movingLeft)
		{
			// Turns back at 0x0A00 plus half the width, so the unit's left edge stops at that
			// bound; with a width of 16 the turn happens at 0x0A00 + (8 << 8) = 0x0B00.
			if (worldX > 0x00000A00+(getWidth() / 2 << 8))
				moveLeft(retreatSpeeds[level] << 8);
			else
			{
				// Reverse state at either end.
				movingLeft = false;
				movingRight = true;
				moveRight(retreatSpeeds[level] << 8);
			}
		}
		else
		{
			if (worldX < 0x00005A00-(getWidth() / 2 << 8))
				moveRight(retreatSpeeds[level] << 8);
			else
			{
				movingLeft = true;
				movingRight = false;
				moveLeft(retreatSpeeds[level] << 8);
			}
		}
	}

	private boolean anyBallInRange()
	{
		int contador = 0;
		for( ; contador < ownBallCounts[level]; contador++)
			// A moving ball between the depth limits counts as in range.
			if ((balls[contador].getDepth() < MAX_DEPTH_LIMIT && balls[contador].getDepth() > MIN_DEPTH_LIMIT) &&
				(balls[contador].getVelX() != 0 || balls[contador].getVelY() != 0))
				// At least one ball is in range.
				return true;

		return false;
	}

	// True if a threat ball is horizontally close to this unit.
	private boolean isThreatened()
	{
		// The radius comes from balls[1] for every threat ball, which assumes all balls share one
		// size.
		int rad = (balls[1].getHalfSize()), pos;
		// Threat balls sit directly after the own balls in the array, from ownBallCounts[level] up
		// to but not including ownBallCounts[level]+threatBallCounts[level].
		for (int i = ownBallCounts[level]; i < ownBallCounts[level]+threatBallCounts[level]; i++)
		{
			pos = balls[i].getWorldX();
			if (worldX < pos + rad + BattleArena.NEAR_RANGE &&
				worldX > pos - (rad + BattleArena.NEAR_RANGE))
				return true;
		}

		return false;
	}

	private boolean chaseOpponent()
	{
		boolean overlap = false;
		int playerX = player.getWorldX();

		if (worldX != playerX)
		{
			int dx = Math.abs(worldX-playerX);
			// When the gap is smaller than one step, the unit moves exactly the gap, so it lands
			// on playerX instead of passing it and then swinging back and forth.
			if (dx < (chaseSpeeds[level] << 8))
				moveTowards(dx, playerX);
			else
				moveTowards((chaseSpeeds[level] << 8), playerX);
		}
		else
			overlap = true;

		return (overlap);
	}

	public void updateState()
	{
		if (enabled)
			switch (state)
			{
				// The speed for this task is level dependent.
				case STATE_RETREAT:
				{
					if (!anyBallInRange())
						state = STATE_SEARCH;

					retreatOrApproach();
					break;
				}

				case STATE_SEARCH:
				{
					searchTarget();
					break;
				}

				case STATE_STRIKE:
				{
					strikeTarget();
					break;
				}

				case STATE_CHASE:
				{
					if (!player.isEnabled())
					{
						// Chasing continues only while the player is disabled; once it is enabled
						// again the ball is returned at once.
						boolean alignedWOpp = chaseOpponent();

						if (alignedWOpp)
							if (isThreatened())
								state = STATE_EVADE;
							else
								state = STATE_RECOVER;
					}
					else
						state = STATE_RECOVER;
					break;
				}

				case STATE_EVADE:
				{
					retreatOrApproach();
					/* Once no threat ball is near, search again if there is no target ball,
					* otherwise return the target ball.
					**/
					if (!isThreatened())
						if (candidateIndex == -1)
							state = STATE_SEARCH;
						else
							state = STATE_RECOVER;
					break;
				}

				case STATE_RECOVER:
				{
					// Return the target ball.
					finishStrike();
					break;
				}
			}
	}

	private void moveTowards(int dx, int targetX)
	{
		if (worldX < targetX)
			worldX += dx;
		else if (worldX > targetX)
			worldX -= dx;
	}

	public boolean collidesWith(Ball ball)
	{
		// Only moving balls with negative vertical velocity can hit this unit; the horizontal
		// reach is cut by HIT_RANGE so that a bare touch of the edges does not count.
		if (!ball.isStill() && ball.getVelY() < 0)
			if (ball.getDepth() < worldY + heightFixed &&
				Math.abs(worldX-ball.getWorldX()) < ball.getHalfSize() + widthFixed - HIT_RANGE)
			{
				startDeath();
				return true;
			}

		return false;
	}

	private void searchTarget()
	{
		if (anyBallInRange())
		// Moving balls in range: retreat.
			state = STATE_RETREAT;
		else
		{
			byte index = findTarget();
			if (index != -1 && approachBall(index))
			{
				state = STATE_STRIKE;
				// findTarget has already stored the index in candidateIndex, so this assignment
				// keeps the same value.
				candidateIndex = index;
			}
		}
	}

	private void strikeTarget()
	{
		// The ball is claimed once here and then released by finishStrike in the recover state.
		setTarget(candidateIndex);
		if (!player.isEnabled())
			state = STATE_CHASE;
		else
			if (isThreatened())
				state = STATE_EVADE;
			else
				state = STATE_RECOVER;
	}
}
