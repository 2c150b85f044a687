/*
 * Shows the battle while a round is running. Each paint advances the game one tick unless paused,
 * draws the field, and draws overlays chosen by the game's state. STATE_OVER switches the canvas
 * to the result screen. changeState compares each frame's state with the last one, so music starts
 * and stops only when play is entered or left. Key presses start player moves only during play,
 * while releases always stop them. The soft keys pause the game or leave it.
 */
package arcadia.game.zoobattle;

import arcadia.game.Layer;
import arcadia.game.Sprite;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * PlayScreen
 * 
 */
public class PlayScreen extends Layer {

	private MainCanvas canvas;
	private BattleArena game;
	private MusicPlayer music;

	private boolean paused;

	/**
	 * The state seen on the previous frame; changeState compares against it to detect transitions.
	 */
	private int lastState;

	public PlayScreen(MainCanvas canvas, BattleArena game) {
		// Starting from STATE_OVER rather than STATE_PLAYING lets the first playing frame start the
		// music.
		this.lastState = BattleArena.STATE_OVER;
		this.paused = false;
		this.canvas = canvas;
		this.music = canvas.getMusic();
		this.game = game;
		game.startRound();
		addChild(game.getOpponent());
		addChild(game.getPlayer());
	}

	public void drawContent(Graphics g) {
		// While paused the game is not ticked, but the frozen frame is still drawn.
		if (!paused)
			game.tick();
		g.drawImage(game.getFieldImage(), 0, 0, Graphics.LEFT | Graphics.TOP);
		drawState(g);
		if (paused)
			drawPause(g);
		drawButtons("Exit game", "Pause", g);
	}

	// Draw functions
	private void drawState(Graphics g) {
		final int state = game.getResult();
		// This runs on every frame, paused or not, so transitions are seen as soon as the game
		// reports them.
		changeState(state);
		if (state == BattleArena.STATE_PLAYING) {
			drawCreatures(g);
			drawLevel(g);
			drawScore(g);
		}
		else if (state == BattleArena.STATE_SCORING) {
			drawCreatures(g);
			drawLevel(g);
			drawCombo(g);
			drawScore(g);
		}
		else if (state == BattleArena.STATE_OVER) {
			canvas.setScreen(MainCanvas.SCREEN_RESULT);
		}
		else if (state == BattleArena.STATE_COUNTDOWN) {
			drawCreatures(g);
			drawLevel(g);
			drawCombo(g);
			drawScore(g);
			drawTime(g);
		}
	}

	/**
	 * Updates the last state change, and acts accordingly playing the correct
	 * clip.
	 * 
	 * @param state
	 */
	private void changeState(int state) {
		// Music starts only on entering play and stops on leaving it, not on every frame.
		if (lastState != BattleArena.STATE_PLAYING && state == BattleArena.STATE_PLAYING) {
			// Example: COUNTDOWN then PLAYING starts the music once, and PLAYING then SCORING
			// stops it; PLAYING twice in a row does nothing.
			music.playSound(MusicPlayer.SOUND_MUSIC_A);
		} else if (lastState == BattleArena.STATE_PLAYING
				&& state != BattleArena.STATE_PLAYING) {
			music.stopSound();
		}
		lastState = state;
	}

	/**
	 * Loops through the actors updating the display list.
	 */
	protected void drawCreatures(Graphics g) {
		// depth sorting (bubble sort)
		final Creature[] depth = game.getActors();
		// Bubble sort by ascending depth, so deeper actors are drawn later and appear on top.
		// Depths 3,1,2 become 1,2,3 after one pass; the next pass makes no swap and the loop stops
		// early.
		for (int i = depth.length; --i >= 0;) {
			boolean done = true;
			for (int j = 0; j < i; j++) {
				if (depth[j].getDepth() > depth[j + 1].getDepth()) {
					// swap positions
					Creature tmp = depth[j];
					depth[j] = depth[j + 1];
					depth[j + 1] = tmp;
					done = false;
				}
			}
			if (done)
				break;
		}
		// and then draw them
		for (int i = 0; i < depth.length; i++) {
			// Every actor returned by getActors must also be a Sprite.
			drawSprite(g, (Sprite) depth[i]);
		}
	}

	private void drawSprite(Graphics g, Sprite sprite) {
		// Positions carry 8 fractional bits, and shifting by 8 gives whole pixels: 6784 >> 8 = 26.
		g.drawImage(sprite.getImage(), sprite.getPosX() >> 8,
				sprite.getPosY() >> 8, Graphics.LEFT | Graphics.TOP);
	}

	// Draw functions
	private void drawLevel(Graphics g) {
		final String level = Integer.toString(game.getRoundTime());
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM));
		g.setColor(0x000000);
		// The black copy is drawn first, one pixel right and up; the colored copy over it leaves a
		// shadow.
		g.drawString(level, 150, 12, Graphics.LEFT | Graphics.TOP);
		g.setColor(0xffff00);
		g.drawString(level, 149, 13, Graphics.LEFT | Graphics.TOP);
	}

	private void drawScore(Graphics g) {
		final String score = Integer.toString(game.getPoints());
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM));
		g.setColor(0x000000);
		// Right-aligned, so the score grows leftward from x 59.
		g.drawString(score, 59, 12, Graphics.RIGHT | Graphics.TOP);
		g.setColor(0xffa0ff);
		g.drawString(score, 58, 13, Graphics.RIGHT | Graphics.TOP);
	}

	private void drawCombo(Graphics g) {
		g.setColor(0x000000);
		g.drawRect(57, 33, 62, 49);
		// The 0xaf alpha byte makes the grey box partly see-through over the field.
		MainCanvas.fillTranslucentRect(g, 58, 34, 60, 47, 0xafdddddd);
		StringBuffer value = new StringBuffer(8);
		value.append(game.getPlayer().getCounter());
		value.append(" - ");
		value.append(game.getOpponent().getCounter());
		final String combo = value.toString();
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_LARGE));
		g.setColor(0x000000);
		// The combo text reads as the player's counter, then the opponent's.
		g.drawString(combo, 89, 41, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xffff00);
		g.drawString(combo, 88, 40, Graphics.HCENTER | Graphics.TOP);
	}

	private void drawTime(Graphics g) {
		// Shown only in STATE_COUNTDOWN, as the remaining delay.
		final String time = Integer.toString(game.getDelay());
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_LARGE));
		g.setColor(0x000000);
		g.drawString(time, 89, 61, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xffffff);
		g.drawString(time, 88, 60, Graphics.HCENTER | Graphics.TOP);
	}

	private void drawPause(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_LARGE));
		g.setColor(0x000000);
		g.drawString("Pause", 89, 90, Graphics.HCENTER | Graphics.BASELINE);
		g.setColor(0xff0000);
		g.drawString("Pause", 88, 89, Graphics.HCENTER | Graphics.BASELINE);
	}

	/**
	 * Unlike MainCanvas.drawButtons, this draws plain white text so it shows on the field image.
	 */
	private void drawButtons(String left, String right, Graphics g) {
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		g.drawString(right, 175, 207, Graphics.RIGHT | Graphics.BASELINE);
		g.drawString(left, 0, 207, Graphics.LEFT | Graphics.BASELINE);
	}

	public void onKeyPressed(int keycode, int keyaction) {
		// Keycodes and game actions are checked in turn. A key that matches in both switches
		// triggers both calls.
		if (game.getResult() == BattleArena.STATE_PLAYING) {
			switch (keycode) {
			case Canvas.KEY_STAR:
				game.startPlayerRight();
				break;
			case Canvas.KEY_NUM2:
				game.startPlayerLeft();
				break;
			case Canvas.KEY_NUM8:
			case Canvas.KEY_NUM9:
				game.updateRound();
				break;
			}
			switch (keyaction) {
			case Canvas.LEFT:
				game.startPlayerLeft();
				break;
			case Canvas.RIGHT:
				game.startPlayerRight();
				break;
			case Canvas.FIRE:
				game.updateRound();
				break;
			}
		}
		// The soft keys work in every state, so the game can be paused or left during countdown or
		// scoring.
		switch (keycode) {
		// right soft key
		case -7:
			setPaused(!paused);
			break;
		// left soft key
		case -6:
			// Music is stopped first because leaving for the menu does not otherwise stop it.
			music.stopSound();
			canvas.setScreen(MainCanvas.SCREEN_MENU);
			break;
		}
	}

	public void onKeyReleased(int keycode, int keyaction) {
		// Releases are not gated on state, so a move started in play is still stopped if the state
		// changes before the key is released.
		switch (keyaction) {
		case Canvas.LEFT:
			game.stopPlayerLeft();
			break;
		case Canvas.RIGHT:
			game.stopPlayerRight();
			break;
		}
		switch (keycode) {
		case Canvas.KEY_NUM1:
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM8:
			game.stopPlayerLeft();
			break;
		case Canvas.KEY_STAR:
		case Canvas.KEY_NUM6:
		case Canvas.KEY_NUM9:
			game.stopPlayerRight();
			break;
		}
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean p) {
		if (p) {
			music.stopSound();
			this.paused = true;
		} else {
			// Music resumes only in STATE_PLAYING. lastState is untouched, so changeState will not
			// start it a second time.
			if (game.getResult() == BattleArena.STATE_PLAYING) {
				music.playSound(MusicPlayer.SOUND_MUSIC_A);
			}
			this.paused = false;
		}
	}
}
