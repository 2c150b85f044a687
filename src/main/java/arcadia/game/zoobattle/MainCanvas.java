package arcadia.game.zoobattle;

import com.nokia.mid.ui.DirectUtils;

import arcadia.game.Layer;
import arcadia.game.LoopCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * MainCanvas
 * 
 * Top level canvas. Manages the display and input events. It has some common
 * utilities that can be widely used across the games' screens.
 */
public class MainCanvas extends LoopCanvas {

	// Midlet reference, to control logic from the display.
	protected ZooBattleMIDlet midlet;
	// to save and load options, highscores using a record store.
	private SaveStore store;
	private MusicPlayer music;
	// the game engine
	protected BattleArena game;

	// top level screen reference
	protected Layer screen;
	public static final byte SCREEN_MENU = 0x0, SCREEN_HELP = 0x1;
	public static final byte SCREEN_WELCOME = 0x2, SCREEN_PLAY = 0x3, SCREEN_RESULT = 0x4;
	public static final byte SCREEN_RESERVED = 0x5, SCREEN_OPTIONS = 0x6, SCREEN_HIGH_SCORES = 0x7;
	public static final byte SCREEN_PLAYER_NAME = 0x8, SCREEN_CREDITS = 0x9;

	// Default dimensions
	static final short SCREEN_WIDTH = 176;
	static final short SCREEN_HEIGHT = 208;

	private Image menuImage;

	// Current active screen
	private int currentScreen;

	public MainCanvas(ZooBattleMIDlet midlet, SaveStore store,
			MusicPlayer music) {
		this.midlet = midlet;
		this.store = store;
		this.music = music;
		// Frame rate is set before startGame, so the first game's clocks use it.
		fps = 20;
		// A saved state above zero creates a game at once, before the menu is shown.
		if (store.getSavedState() > 0) {
			this.startGame();
		}
		menuImage = store.loadImage("/menu.png", false);
		screen = new MenuScreen(this, MenuScreen.MODE_INTRO);
	}

	/**
	 * Starts a new game.
	 */
	public void startGame() {
		game = new BattleArena(this);
		game.setFrameRate(fps);
		game.startRound();
	}

	public void paint(Graphics g) {
		// clear display.
		g.setColor(0xffffff);
		g.fillRect(0, 0, canvasWidth, canvasHeight);

		// draws the screen.
		screen.render(g);
	}

	/**
	 * Draws a button bar on the display.
	 * 
	 * @param left
	 *            button string.
	 * @param right
	 *            button string.
	 * @param g
	 *            graphics to draw the button.
	 */
	public static void drawButtons(String left, String right, Graphics g) {
		g.setColor(0);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_SMALL));
		g.drawString(right, 175, 207, Graphics.RIGHT | Graphics.BASELINE);
		g.drawString(left, 0, 207, Graphics.LEFT | Graphics.BASELINE);
	}

	protected void keyPressed(int keycode) {
		int keyaction = getGameAction(keycode);
		screen.onKeyPressed(keycode, keyaction);
		// Called after every key press, once the screen has handled the key.
		midlet.showDebugForm();
	}

	protected void keyReleased(int keycode) {
		int keyaction = getGameAction(keycode);
		screen.onKeyReleased(keycode, keyaction);
	}

	/**
	 * @return the game
	 */
	public BattleArena getGame() {
		return game;
	}

	/**
	 * @return the store
	 */
	public SaveStore getStore() {
		return store;
	}

	/**
	 * @return the music
	 */
	public MusicPlayer getMusic() {
		return music;
	}

	/**
	 * @return the midlet
	 */
	public ZooBattleMIDlet getMidlet() {
		return midlet;
	}

	/**
	 * @return the menuImage
	 */
	public Image getMenuImage() {
		return menuImage;
	}

	public void setScreen(int type) {
		switch (type) {
		case SCREEN_MENU:
			screen = new MenuScreen(this, MenuScreen.MODE_MENU);
			break;
		case SCREEN_HELP:
			screen = new HelpScreen(this);
			break;
		case SCREEN_WELCOME:
			screen = new WelcomeScreen(this);
			break;
		case SCREEN_PLAY:
			screen = new PlayScreen(this, game);
			break;
		case SCREEN_RESULT:
			screen = new ResultScreen(this);
			break;
		case SCREEN_OPTIONS:
			screen = new OptionsScreen(this);
			break;
		case SCREEN_HIGH_SCORES:
			screen = new HighScoreScreen(this);
			break;
		case SCREEN_PLAYER_NAME:
			// The player name form is shown by the midlet; the current layer stays but
			// currentScreen still changes.
			midlet.showPlayerNameForm();
			break;
		case SCREEN_CREDITS:
			screen = new CreditsScreen(this);
			break;
		}
		// Set even for types that do not replace the layer, so pauseGame relies on it matching the
		// active screen.
		currentScreen = type;
	}

	/**
	 * Fills a rectangle with a color in ARGB format.
	 * 
	 * @param g
	 *            graphics to draw
	 * @param x
	 *            upper left corner, coordinate
	 * @param y
	 *            upper left corner, coordinate
	 * @param w
	 *            width.
	 * @param h
	 *            height.
	 * @param c
	 *            color in ARGB format.
	 */
	public static void fillTranslucentRect(Graphics g, int x, int y, int w, int h, int c) {
		int xPoints[] = new int[] { x, x, x + w, x + w };
		int yPoints[] = new int[] { y, y + h, y + h, y };

		// Drawn as a four-point polygon through DirectUtils so the alpha in the ARGB colour is
		// kept, which a plain fillRect ignores.
		DirectUtils.getDirectGraphics(g).fillPolygon(xPoints, 0, yPoints, 0, 4,
				c);
	}

	protected void hideNotify() {
		// Pauses play when the canvas is hidden; other screens are left unchanged.
		pauseGame();
	}

	public void pauseGame() {
		if (currentScreen == SCREEN_PLAY) {
			((PlayScreen) screen).setPaused(true);
		}
	}

}
