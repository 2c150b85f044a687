package arcadia.game.zoobattle;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import arcadia.game.FrameSprite;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

///////////////////////////////////////////
// Battle Arena GUI and model definition //
///////////////////////////////////////////

public class BattleArena
{
	private MainCanvas game;
	private SaveStore scores;
	private RoundManager round;
	// Constants.

	public static final byte FIRE_KEY = Canvas.FIRE;
	
	public static final int STEP_SMALL = 0x00000100;
	public static final int STEP_LARGE = 0x00000400;
	// Milliseconds per frame.
	public static int frameDivisor = 0;

	// Possible states of a Battle after a step of the simulation.
	private byte outcome;
	static final byte STATE_COUNTDOWN    = 0x00;
	static final byte STATE_PLAYING      = 0x01;
	static final byte STATE_SCORING      = 0x02;
	static final byte STATE_OVER         = 0x03;

	// Screen constants.
	static final int EDGE_OFFSET = 0x00000A00;
	static final int BALL_OFFSET = 0x00000500;
	static final int PLAYER_X = 0x00005000;
	static final int PLAYER_LIMIT = 0x00006900;

	// Perspective projection constants.
	static final int FIELD_WIDTH = 0x0000A000;
	static final int MIN_X = 0xFFFFC400;
	static final int CENTER_X = 0x00005800;
	static final int BASE_Y = 0x00002D00;
	// The deepest we could go in the scene.
	static final int MAX_Y = 0x0000B400;
	static final int SIDE_GAP = 0x00000700;

	// Constants used specially for the Round Controller.

	// Side controller.
		public static final byte SIDE_COUNT = 5;
	public static final byte CLOSE_COUNT = 5;

	private static final int TICKS_PER_SECOND = 1000;

	// Limits.
	static final byte SPRITE_COUNT = 10;
	static final byte BALLS_PER_SIDE = 5;
	static final int NEAR_RANGE = 768;
	static final int BACK_OFFSET = -2560;

	// Parts of the main struct.
	private Image fieldImage;
	// Graphic units found in the scene.
	private Vector sprites;
	// The stage's table of sprites. Make sure not to input a non sprite object.
	private Creature[] actors;      // Fast walkthrough.
	private Ball[] balls;
	private Unit player;
	private OpponentController opponent;

	public BattleArena(MainCanvas cv)
	{
		game = cv;
		scores = game.getStore();

		sprites = new Vector();

		fieldImage = scores.loadImage("field.png", true);

		createBalls();

		// Create a player.
		player = new Unit(0, 0, 0, 0);

		// Setup the graphics for the unit.
		Image[] auxArray = scores.loadImages("/player", 3, false);
		player.setSequence(auxArray, 3, 0);
		auxArray = scores.loadImages("/playerdown", 3, false);
		player.setSequence(auxArray, 3, 1);
		player.selectSequence(0);
		player.setSpeed(5);
		sprites.addElement(player);

		// Creates an instance of the opponent.
        opponent = new OpponentController(0, 0, 0, 0, player, balls);
		// Load the animations for the opponent.
		Image[] opponentFrames = scores.loadImages("opponent", 3, true);
		opponent.setSequence(opponentFrames, 3, 0);
		opponentFrames = scores.loadImages("opponentdown", 3, true);
		opponent.setSequence(opponentFrames, 3, 1);
		opponent.selectSequence(0);
		opponent.setSpeed(5);
		sprites.addElement(opponent);
	}

	// Game flow related functions.

	// Resets the balls and starts a new round manager for the saved level.
	public void startRound()
	{
		outcome = STATE_COUNTDOWN;

		// Move all the balls off screen.
		for (int i = 0; i < SPRITE_COUNT + BALLS_PER_SIDE; i++)
			balls[i].setPosition(-20000, -20000);

		// actors takes a snapshot of sprites when the round starts; sprites added later are not
		// included until the next round.
		actors = new Creature[sprites.size()];
		for (int j = 0; j < sprites.size(); j++)
			actors[j] = (Creature)sprites.elementAt(j);

		byte level = scores.getSavedState();
		round = new RoundManager(balls, player, opponent, level);

		// Format the scope with the level configuration.
		loadLevel();
		round.startNextRound();
	}

	private void loadLevel()
	{
		// Level file format: own ball counts, threat ball counts, spawn positions
		// (all x, then all y), then the opponent's retreat, recover, approach and chase speeds.

		// Every table holds SIDE_COUNT (5) entries, one per level or round index.
		byte[] ownBallCounts = new byte[SIDE_COUNT], threatBallCounts = new byte[SIDE_COUNT];
		// Spawn x values fill bytes 0-4 and y values bytes 5-9, which is why placeSecondaryBalls
		// reads index+5.
		byte[] spawnPositions = new byte[SIDE_COUNT * 2]; // 2 bytes per element.

		byte[] retreatSpeeds = new byte[SIDE_COUNT], recoverSpeeds = new byte[SIDE_COUNT],
		approachSpeeds = new byte[SIDE_COUNT], chaseSpeeds = new byte[SIDE_COUNT];

		InputStream levelStream = scores.openStream("level.dat", true);
		
		try
		{
			// The return value of read is not checked, so a short file leaves the tail of a table
			// at zero.
			levelStream.read(ownBallCounts, 0, SIDE_COUNT);
			levelStream.read(threatBallCounts, 0, SIDE_COUNT);
			levelStream.read(spawnPositions, 0, SIDE_COUNT * 2);
			levelStream.read(retreatSpeeds, 0, SIDE_COUNT);
			levelStream.read(recoverSpeeds, 0, SIDE_COUNT);
			levelStream.read(approachSpeeds, 0, SIDE_COUNT);
			levelStream.read(chaseSpeeds, 0, SIDE_COUNT);
			levelStream.close();
		}
		catch (IOException e)
		{
			// On failure the tables keep whatever was read so far and are still handed to the
			// opponent and the round.
			DebugForm.log("Unable to load level data");
		}

		opponent.setSpeedTables(retreatSpeeds, recoverSpeeds, approachSpeeds, chaseSpeeds,
								ownBallCounts, threatBallCounts);
		round.setRoundData(ownBallCounts, threatBallCounts, spawnPositions);
	}

	private void createBalls()
	{
		FrameSprite ballVisual = new FrameSprite(4, 0, 0);

		Image aux = scores.loadImage("ballsmall.png", true);
		ballVisual.setFrame(aux, 0);
		aux = scores.loadImage("ballmedium.png", true);
		ballVisual.setFrame(aux, 1);
		aux = scores.loadImage("ballbig.png", true);
		ballVisual.setFrame(aux, 2);
		aux = scores.loadImage("/cone.png", false);
		ballVisual.setFrame(aux, 3);
		ballVisual.selectFrame(1);

		int total = BattleArena.SPRITE_COUNT + BattleArena.BALLS_PER_SIDE;
		balls = new Ball[total];

		for (int i = 0; i < total; i++)
		{
			balls[i] = new Ball(ballVisual, -20000, -20000, 0, 0);
			// Ready to be positioned.
			sprites.addElement(balls[i]);
		}
	}

	public void tick()
	{
		// Battle simulation process.
		// If the round hasn't been instantiated this call will cause a null pointer exception.
		round.tick();

		// Map the round state to a result.
		if (round.isPlaying())
			outcome = STATE_PLAYING;
		else if (round.isResolved())
			outcome = STATE_OVER;
		else if (round.isCountingDown())
			outcome = STATE_COUNTDOWN;
		else if (round.isPaused())
			outcome = STATE_SCORING;
	}

	// Perspective projection of world coordinates, horizontal.
	public static int toScreenX(int x, int y)
	{
		// 0x2800 plus EDGE_OFFSET (0x3200 in total) is the world x that maps to CENTER_X; the
		// offset is scaled by FIELD_WIDTH/(MAX_Y - y), so points nearer MAX_Y spread wider. A y
		// equal to MAX_Y divides by zero.
		return CENTER_X + ( ((x - EDGE_OFFSET - 0x00002800) * FIELD_WIDTH / (MAX_Y - y)));
	}

	// Vertical function.
	public static int toScreenY(int x, int y)
	{
		// Only deep based calculations.
		return MIN_X * FIELD_WIDTH / (y - MAX_Y) + BASE_Y;
	}

	// Other controller stuff delegated from RoundManager.

	// Control the player state.
	public void startPlayerLeft() {player.setMovingLeft(true);}
	public void startPlayerRight() {player.setMovingRight(true);}
	public void stopPlayerLeft() {player.setMovingLeft(false);}
	public void stopPlayerRight() {player.setMovingRight(false);}

	public void updateRound()
	{
		round.handlePlayerInput();
	}

	// Assessor for the result of the current match.
	public boolean isPlayerLeading()
	{
		return round.isPlayerLeading();
	}

	public Image getFieldImage()
	{
			return fieldImage;
	}

	public int getResult()
	{
		return outcome;
	}

	// Seconds left in the round.
	public int getRoundTime()
	{
		return round.getTimeLeft();
	}

	public Unit getPlayer()
	{
		return player;
	}

	public OpponentController getOpponent()
	{
		return opponent;
	}

	public int getTotalScore()
	{
		// Each saved level is worth 1000 points on top of the round points.
		return scores.getSavedState()*1000 + round.getPoints();
	}

	public int getPoints()
	{
		return round.getPoints();
	}

	public int getDelay()
	{
		return round.getMoveDuration();
	}

	public Creature[] getActors()
	{
		return actors;
	}

	public static int getMaxSpeed()
	{
		// Yields 0 until setFrameRate has been called, since frameDivisor starts at 0.
		return frameDivisor * FIELD_SCALE / TICKS_PER_SECOND;
	}

	// Sets the per frame time step from the frame rate.
	public void setFrameRate(int rate)
	{
		// For example, 25 fps gives 40 ms per frame. A rate of 0 throws ArithmeticException, and a
		// rate above 1000 gives 0.
		frameDivisor = TICKS_PER_SECOND / rate;
	}

	static final int FIELD_SCALE = 0x00001900;


}
