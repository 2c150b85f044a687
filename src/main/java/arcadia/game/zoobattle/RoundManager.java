package arcadia.game.zoobattle;

///////////////////////////////////////////////////
// Round Manager class definition for ZooBattle. //
///////////////////////////////////////////////////

public class RoundManager
{
	// Constants.

	// Limit for a side in a battle.
	private final byte MAX_BALLS_PER_SIDE = 5;

	private final byte UNITS_PER_BALL = 3;

	// Timers for the simulation.
	private final short MOVE_DURATION = 4000;
	private final int ROUND_LIMIT = 1000*60; // One minute.

	// Start coordinates in world units.
	private final int LEFT_LINE = 12800;

	private final int RIGHT_LINE = 28160;

	private final int LEFT_LIMIT = 12800;

	private final int SPAWN_GAP = 1280;

	// The player controlled unit and the opponent.
	private Unit player;
	private OpponentController opponent;

	// Logic stuff.

	// Depth of the far resting row.
	private int battleLine;

	// Depth of the near resting row, also the opponent's side.
	private int centerLine;

	// All this members are binded to the arena.
	private Ball[] balls;

	private byte[] leftIndices, rightIndices; // Balls resting on each row.

	// Particular round stuff.

	// Sides.
	private final byte SIDE_LEFT = 0x00;
	private final byte SIDE_RIGHT = 0x01;
	private final byte SIDE_BOTH = 0x02;
	private final byte SIDE_NONE = -1;

	private byte winningSide;  // This is the side to be evaluated.
	private byte leadingSide;
	private boolean
		playing,
		resolved,
		countingDown,
		paused;

	private int timer, moveTimer, points;
	private byte round;

	private byte level;
	private byte[] playerBallCounts, opponentBallCounts, spawnPositions;

	// Logic routines.

	// For the initialization a reference object should be passed as an argument.
	public RoundManager(Ball[] reference, Unit p1, OpponentController p2, byte n)
	{
		balls = reference; // For the instantiation.
		player = p1; opponent = p2;
		level = 0;
		winningSide = SIDE_BOTH;
		leadingSide = SIDE_NONE;
		playing = false; resolved = false;
		countingDown = true; paused = false;
		moveTimer = MOVE_DURATION;
		points = 0;

		// Current level.
		level = n;

		// Routine instantiations.
		leftIndices = new byte[BattleArena.SPRITE_COUNT];  rightIndices = new byte[BattleArena.SPRITE_COUNT];

		battleLine = RIGHT_LINE - BattleArena.SIDE_GAP;
		// The near row is SPAWN_GAP past the depth of tile 0; the opponent's side is matched
		// against ball depth with ==, so both must use this exact value.
		centerLine = balls[0].tileToFixed(0) + SPAWN_GAP;

		opponent.setSide(centerLine);

		// Move the units to their start positions.
		configureSprite(player, LEFT_LINE, RIGHT_LINE);
		configureSprite(opponent, LEFT_LINE, SPAWN_GAP);

		player.setCounter(0);
		opponent.setCounter(0);

		// Incremented to 0 by the first round.
		round = -1;
	}

	// Player balls are activated, the following threat balls deactivated.
	private void stepGroups()
	{
		for (int i = 0; i < playerBallCounts[round]; i++)
			balls[i].activate();

		// Threat balls use the indices that follow the player balls; the count tables must keep
		// the sum within SPRITE_COUNT + BALLS_PER_SIDE (15).
		for (int i = playerBallCounts[round]; i < playerBallCounts[round] + opponentBallCounts[round]; i++)
			balls[i].deactivate();
	}

	// Helper routine for a quick sprite population.
	private void configureSprite(Unit sp, int x, int y)
	{
		sp.reset();
		sp.setPosition(BattleArena.toScreenX(x, y), BattleArena.toScreenY(x, y));
		sp.setWorldPosition(x, y);
	}

	// Initial setup before a round starts.
	public void startNextRound()
	{
		// round is used as the index into the level tables, so it must stay below 5; only wins by
		// the left side, or the first call, move it forward.
		if (winningSide == SIDE_LEFT || winningSide == SIDE_BOTH)
			round++;

		stepGroups();
		positionBalls();
		placeSecondaryBalls();

		opponent.setLevel(round);

		// Reset round timer.
		timer = ROUND_LIMIT;

		configureSprite(player, LEFT_LINE, RIGHT_LINE);
		configureSprite(opponent, LEFT_LINE, SPAWN_GAP);
		opponent.setState(OpponentController.STATE_SEARCH);

		player.setBallCount(playerBallCounts[round]);
		moveTimer = MOVE_DURATION;
	}

	// Count the balls on each row and award the side with more.
	private void decideSide()
	{
		int left = 0, right = 0;
		for (int i = 0; i < playerBallCounts[round]; i++)
			if (balls[i].getDepth() <= centerLine)
				right++;
			else if (balls[i].getDepth() >= battleLine)
				left++;

		if (left > right)
		{
			winningSide = SIDE_RIGHT;
			opponent.advanceCounter();
		}
		else if (left < right)
		{
			winningSide = SIDE_LEFT;
			player.advanceCounter();
		}
		else
			winningSide = SIDE_NONE;
	}

	// Half of the player balls go to the far row, the other half to the near row.
	private void positionBalls()
	{
		// With an odd count, the last ball (index count-1) is not placed by this loop; for 5
		// balls, 0-1 go to the far row and 2-3 to the near row.
		for (int i = 0; i < playerBallCounts[round] / 2; i++)
		{
			balls[i].setWorldPosition(LEFT_LINE + balls[0].getHalfSize(), battleLine );
			balls[i + playerBallCounts[round]/2].setWorldPosition(LEFT_LINE, centerLine);
		}
	}

	// Threat balls are placed at the level's spawn positions.
	private void placeSecondaryBalls()
	{
		int index = 0;
		if (opponentBallCounts[round] > 0 )
		{
			for (int i = playerBallCounts[round]; i < playerBallCounts[round]+opponentBallCounts[round]; i++)
			{
				// Bytes are signed, so spawn values above 127 turn negative before the shift by 8.
				balls[i].setWorldPosition(spawnPositions[index] << 8, spawnPositions[index+5] << 8);
				index++;
			}
		}
	}

	private void collectGroupIndices()
	{
		byte left = 0x00, right = 0x00;
		for (byte i = 0; i < playerBallCounts[round]; i++)
			if (balls[i].getDepth() == battleLine)
			{
				leftIndices[left] = i;
				left++;
			}
			else if (balls[i].getDepth() == centerLine)
			{
				rightIndices[right] = i;
				right++;
			}
		// Spread out balls that rest too close to each other.
		spreadBalls(leftIndices, left);
		spreadBalls(rightIndices, right);
	}

	private void spreadBalls(byte[] row, byte len)
	{
		for (int filas = 0; filas < len; filas++)
			for (int columnas = filas+1; columnas < len; columnas++)
			{
				int f = balls[row[filas]].getWorldX();
				int c = balls[row[columnas]].getWorldX();
				// Balls closer than 6400 are pushed STEP_SMALL apart on each pass, so it can take
				// several ticks to separate them.
				if (Math.abs(f - c) < 6400)
				{
					if (f - c > 0)
					{
						balls[row[filas]].setPosXClamped(f + BattleArena.STEP_SMALL);
						balls[row[columnas]].setPosXClamped(c - BattleArena.STEP_SMALL);
					}
					else
					{
						balls[row[filas]].setPosXClamped(f - BattleArena.STEP_SMALL);
						balls[row[columnas]].setPosXClamped(c + BattleArena.STEP_SMALL);
					}
				}
			}
	}

	// Moves the player and carries its target ball along.
	private void aimAtTarget()
	{
		try {
			if (player.isMovingRight())
				player.moveRight(4 << 8);
			else if (player.isMovingLeft())
				player.moveLeft(4 << 8);

			if (player.hasTarget())
			{
				// If already has a target, automove.
				int targetIndex = player.getTarget();
				if (targetIndex != (-1))
					balls[targetIndex].setWorldPosition(player.getWorldX() + BattleArena.NEAR_RANGE, battleLine + BattleArena.BACK_OFFSET);
			}
		}
		catch (ArrayIndexOutOfBoundsException e) {
			DebugForm.log("Array Exception 7");
		}
	}

	public void handlePlayerInput()
	{
		if (player.isEnabled())
		{
			if (player.hasTarget())
			{
				// Throw the held ball.
				int targetIndex = player.getTarget();

				// The held ball is thrown with negative velocity, which is the direction
				// OpponentController.collidesWith checks for.
				balls[targetIndex].setVelYFromSpeed(-1024);
				player.clearTarget();
			}
			else
			{
				byte target = player.findNearest(balls, battleLine);

				if (target != -1)         // Assign target.
					player.setTarget(target);
			}
		}
	}

	public void tick()
	{
		if (playing)
		{
			runRound();
			setupRound();
		}
		else if (countingDown)
		{
			checkTimeout();
			setupRound();
		}
		else if (timer > 0)
		{
			// Between rounds: the bonus time counts into points.
			paused = true;
			advanceTimer();
		}
		else if (player.getCounter() < BattleArena.CLOSE_COUNT && opponent.getCounter() < BattleArena.CLOSE_COUNT)
		{
			startNextRound();
			countingDown = true;
			paused = false;
		}
		else
			decideWinner();

		player.update();
		opponent.update();
	}

	// A side wins when all player balls are beyond one of the rows.
	private byte resolveSide()
	{
		boolean left = true, right = true;
		// The loop stops early once neither row can win.
		for (int i=0; (left || right) && i < playerBallCounts[round]; i++)
		{
			if (balls[i].getDepth() < battleLine)
				left = false;
			if (balls[i].getDepth() > centerLine)
				right = false;
		}

		if (left)
		{
			opponent.advanceCounter();
			return (SIDE_RIGHT);
		}
		else if (right)
		{
			player.advanceCounter();
			return (SIDE_LEFT);
		}
		else
			return (SIDE_NONE);
	}

	private void advanceTimer()
	{
		// Runs once per tick with no frame scaling, so one tick takes 1000 ms off the timer.
		timer -= 1000;
		if (winningSide == SIDE_LEFT)
			points += 1;
		else
			points -= 1;
	}

	private boolean tryAttachBall(Unit unit, Ball b)
	{
		if (unit.collidesWith(b))
		{
			// A hit unit drops its held ball.
			if (unit.hasTarget())
			{
				byte target = unit.getTarget();
				unit.clearTarget();

				// Positive velocity sends the dropped ball away from the unit.
				balls[target].setVelY(1024);
			}
			return true;
		}

		return false;
	}

	private void setupRound()
	{
		collectGroupIndices();
		// The ball held by the opponent follows it horizontally.
		if (opponent.hasTarget())
			balls[opponent.getTarget()].setPosXClamped(opponent.getWorldX());

		for (int i=0; i < playerBallCounts[round] + opponentBallCounts[round]; i++)
		{
			for (int j=i+1; j< playerBallCounts[round] + opponentBallCounts[round]; j++)
			{
				// Frozen balls skip bounce checks but still call move each tick.
				if (!balls[i].isFrozen()) // Update only if it is moving.
					balls[i].bounceOff(balls[j], battleLine, centerLine);
			}
			// Update location for the ball.
			balls[i].move();
			balls[i].updateScreenPos();
		}
	}

	private void decideWinner()
	{
		resolved = true;
		if (player.getCounter() < opponent.getCounter())
			leadingSide = SIDE_RIGHT;
		else
			leadingSide = SIDE_LEFT;
	}

	private void checkTimeout()
	{
		// The move ends when 1000 ms or less is left, not when the timer reaches 0.
		if (moveTimer <= 1000)
		{
			countingDown = false;
			playing = true;
		}
		else
			moveTimer -= BattleArena.frameDivisor;
	}

	// Delegates.
	public boolean isPlayerLeading() {return (leadingSide == SIDE_LEFT);}
	public boolean isCountingDown() {return countingDown;}
	public boolean isPaused() {return paused;}
	public boolean isPlaying() {return playing;}
	public boolean isResolved() {return resolved;}

	public int getTimeLeft()
	{
		return timer / 1000;
	}

	public int getPoints()
	{
		return points;
	}

	public int getMoveDuration()
	{
		return moveTimer / 1000;
	}

	public void setRoundData(byte[] playerCounts, byte[] opponentCounts, byte[] positions)
	{
		playerBallCounts = playerCounts; opponentBallCounts = opponentCounts; spawnPositions = positions;
	}

	private void runRound()
	{
		if (timer <= 0)
		{
			playing = false;
			decideSide();
			moveTimer = MOVE_DURATION;
		}
		else
		{
			aimAtTarget();
			opponent.updateState();
			for (int j=0; j < playerBallCounts[round]; j++)
			{
				// Reacts to ball collisions.
				tryAttachBall(player, balls[j]);
				// Points are added only for hits on the opponent; hits on the player have no
				// scoring effect.
				if (tryAttachBall(opponent, balls[j]))
					points += 3;
			}

			// Check again for the result of the winning state.
			winningSide = resolveSide();

			// A side that is decided ends the move at once and resets moveTimer for the next
			// phase.
			if (winningSide != SIDE_NONE)
			{
				playing = false;
				moveTimer = MOVE_DURATION;
			}
			else
				timer -= BattleArena.frameDivisor;
		}
	}
}
