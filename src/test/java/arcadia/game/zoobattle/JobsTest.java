/*
 * Drives the running MIDlet through each job a player does: the intro and menu, a match played to
 * its result, name entry, help, options, high scores, credits, quit, saved data, music, pausing
 * and the debug form. Each test gets the canvas from Phone, which stops the game loop so the test
 * sends keys and paints frames one at a time. All tests share one MIDlet with its SaveStore and
 * MusicPlayer, so several put back the saved level or beep they change, and musicOff runs after
 * every test. The static helpers open menu items, start and win matches and find moving balls, and
 * RulesTest reuses them.
 */
package arcadia.game.zoobattle;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.nokia.mid.sound.Sound;

/** One test a job of ../shared/JOBS.md, through the MIDlet as MicroEmulator runs it. */
public class JobsTest {

	/**
	 * Values of BattleArena.getResult() as the tests read them: counting down before a round,
	 * playing, and scoring, as after a hit; framesWhile steps until the result leaves one of them.
	 */
	private static final int COUNT = 0, PLAYING = 1, SCORING = 2;

	@After
	public void musicOff() throws Exception {
		MusicPlayer music = Phone.canvas().getMusic();
		// Option 1 is turned on by the music tests; switching it off only when it is on, then
		// stopping the current sound, leaves the next test with no music playing.
		if (music.isOptionOn(1)) {
			music.toggleOption(1);
		}
		music.stopSound();
	}

	/** Opens the menu item at index, counted down from New Match. */
	static void open(int item) throws Exception {
		// Phone.menu puts the canvas back on the menu screen, and the item at index is reached
		// with that many DOWN presses; for example, open(3) presses DOWN three times and then
		// FIRE, which opens Options.
		Phone.menu();
		for (int i = 0; i < item; i++) {
			Phone.action(Canvas.DOWN);
		}
		Phone.action(Canvas.FIRE);
	}

	/** Plays level 1, with a higher level unlocked. */
	static void belowTheHighestLevel(SaveStore store) {
		// Unlocks level 2 only when level 1 is the highest, so a higher level exists; saved state
		// 1 then picks level 1 to play.
		if (store.getUnlockedLevel() == 1) {
			store.unlockLevel();
		}
		store.setSavedState(1);
	}

	/** Wins the round that decides a new match: FIRE picks up the nearest ball and throws it. */
	static BattleArena winMatch() throws Exception {
		BattleArena game = newMatch();
		// With the player's round counter at 4, one more won round makes five and ends the match;
		// fireToTheResult plays that round.
		game.getPlayer().setCounter(4);
		fireToTheResult();
		return game;
	}

	/** Plays on with FIRE, frame by frame, until the match leaves for the result screen. */
	static void fireToTheResult() throws Exception {
		MainCanvas canvas = Phone.canvas();
		// Stops as soon as the canvas leaves PlayScreen; the 20000-frame cap keeps a match that
		// never ends from hanging the test.
		for (int i = 0; i < 20000 && canvas.screen instanceof PlayScreen; i++) {
			Phone.action(Canvas.FIRE);
			Phone.frames(1);
		}
	}

	/** The first ball found moving up (toward the opponent) or down (toward the player). */
	static Ball moving(BattleArena game, boolean down) {
		Creature[] actors = game.getActors();
		for (int i = 0; i < actors.length; i++) {
			// Only a ball that is not still counts, and the sign of its vertical velocity picks
			// the direction, positive being down; null comes back when no ball matches.
			if (actors[i] instanceof Ball && (((Ball) actors[i]).getVelY() > 0) == down
					&& !((Ball) actors[i]).isStill()) {
				return (Ball) actors[i];
			}
		}
		return null;
	}


	/** From the menu to a match's first frame, through the welcome screen. */
	static BattleArena newMatch() throws Exception {
		open(0);
		// Key 5 leaves the welcome screen without waiting its 60 frames, and the game is then read
		// from the canvas.
		Phone.press(Canvas.KEY_NUM5);
		return Phone.canvas().getGame();
	}

	/** The clip the music player has on. */
	static int sound(MusicPlayer music) throws Exception {
		// currentSound is private to MusicPlayer, so it is read by reflection; it holds one of the
		// SOUND_ constants, SOUND_NONE when nothing plays.
		return ((Integer) Phone.field(music, "currentSound")).intValue();
	}

	@Test
	public void startShowsTheIntroThenTheMenu() throws Exception {
		Phone.restart();
		MainCanvas canvas = Phone.canvas();
		// The intro is drawn by MenuScreen itself: the screen is already a MenuScreen while the
		// pixel is black, and FIRE turns it into the menu picture.
		assertTrue(canvas.screen instanceof MenuScreen);
		Phone.frames(1);
		// the intro's black backdrop
		assertEquals(0xff000000, Phone.pixel(2, 2));
		Phone.action(Canvas.FIRE);
		Phone.frames(1);
		// the menu's background picture
		assertEquals(0xff283c8c, Phone.pixel(2, 2));
	}

	@Test
	public void menuMovesWithABeepAndOpensTheItem() throws Exception {
		MainCanvas canvas = Phone.menu();
		// Option 0 is the beep; it is turned on so that the DOWN press plays a sound, whose state
		// 0 means playing.
		if (!canvas.getMusic().isOptionOn(0)) {
			canvas.getMusic().toggleOption(0);
		}
		Phone.action(Canvas.DOWN);
		assertEquals(0, ((Sound) Phone.field(canvas.getMusic(), "sound")).getState());
		Phone.action(Canvas.DOWN);
		// The second DOWN reaches item 2, and the right soft key opens it as FIRE would.
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue(canvas.screen instanceof HelpScreen);
	}

	@Test
	public void newMatchWelcomesThenStartsTheMatch() throws Exception {
		MainCanvas canvas = Phone.menu();
		canvas.getMusic().toggleOption(1);
		Phone.action(Canvas.FIRE);
		assertTrue(canvas.screen instanceof WelcomeScreen);
		assertEquals(MusicPlayer.SOUND_WELCOME, sound(canvas.getMusic()));
		// 3 s at 20 frames a second
		Phone.frames(59);
		assertTrue(canvas.screen instanceof WelcomeScreen);
		Phone.frames(2);
		assertTrue(canvas.screen instanceof PlayScreen);
	}

	@Test
	public void aMatchIsPlayedRoundByRoundToTheResult() throws Exception {
		BattleArena game = newMatch();
		MainCanvas canvas = Phone.canvas();
		Phone.frames(1);
		// The countdown starts at 4 and the first painted frame takes it to 3; a paused match
		// keeps 4.
		assertEquals(3, game.getDelay());
		Phone.framesWhile(canvas.screen, COUNT, 100);
		assertEquals(PLAYING, game.getResult());
		Unit player = game.getPlayer();
		// LEFT or 2 moves left, RIGHT or * right, each while held
		Phone.holdKey(Canvas.KEY_STAR, 3);
		Phone.frames(2);
		Phone.hold(Canvas.LEFT, 3);
		assertEquals(12800, player.getWorldX());
		Phone.holdKey(Canvas.KEY_NUM2, 3);
		Phone.frames(2);
		assertTrue(player.getWorldX() < 12800);
		Phone.hold(Canvas.RIGHT, 3);
		Phone.frames(2);
		assertEquals(12800, player.getWorldX());

		// the opponent has picked up the ball on its side and sent it back
		assertNotNull(moving(game, true));
		// FIRE picks up the nearest ball, FIRE again throws it
		for (int i = 0; i < 400 && game.getResult() == PLAYING; i++) {
			Phone.action(Canvas.FIRE);
			Phone.frames(1);
		}
		assertTrue("the opponent was hit", game.getPoints() > 0);
		assertEquals(SCORING, game.getResult());
		// The hit wins the round, taking the player's counter from 0 to 1.
		assertEquals(1, player.getCounter());
		int points = game.getPoints();
		// During SCORING the remaining bonus time keeps adding to the points, so five frames raise
		// them.
		Phone.frames(5);
		assertTrue("the bonus time counts into points", game.getPoints() > points);

		// the first to five rounds ends the match
		fireToTheResult();
		assertTrue(canvas.screen instanceof ResultScreen);
		// Whoever won, the winner's counter is exactly 5.
		assertEquals(5, Math.max(player.getCounter(), game.getOpponent().getCounter()));
	}

	@Test
	public void aWinIsScoredAndUnlocksTheNextLevel() throws Exception {
		MainCanvas canvas = Phone.menu();
		SaveStore store = canvas.getStore();
		// Plays at the highest unlocked level, so the win unlocks the next one and the saved level
		// follows it.
		store.setSavedState(store.getUnlockedLevel());
		BattleArena game = winMatch();
		int level = store.getUnlockedLevel();
		assertEquals(level, store.getSavedState());
		// The saved score is 1000 for each level above the first plus the match points; for
		// example, if the win unlocks level 3 and scores 240 points, the top score is 3000 - 1000
		// + 240 = 2240.
		assertEquals(level * 1000 - 1000 + game.getPoints(), store.getScores()[0]);
		assertEquals("1", store.getPlace());
		// Unlocking the next level replaces the finished game with a new one; a win below the
		// highest level keeps the same game.
		assertNotSame(game, canvas.getGame());
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(canvas.screen instanceof MenuScreen);

		game = newMatch();
		// With the opponent on 4 and no keys pressed, the opponent takes the round and the match
		// is lost.
		game.getOpponent().setCounter(4);
		// Steps through countdown, play and scoring, at most 5000 frames each, and one more frame
		// paints the result screen.
		Phone.framesWhile(canvas.screen, COUNT, 5000);
		Phone.framesWhile(canvas.screen, PLAYING, 5000);
		Phone.framesWhile(canvas.screen, SCORING, 5000);
		Phone.frames(1);
		assertTrue(canvas.screen instanceof ResultScreen);
		// A loss leaves the saved level where it was.
		assertEquals(level, store.getSavedState());
		// Game Over, over the lose picture
		assertEquals(0xffa02828, Phone.pixel(2, 150));
		Phone.action(Canvas.FIRE);
		assertTrue(canvas.screen instanceof MenuScreen);
	}

	@Test
	public void playerNameIsSavedOrKept() throws Exception {
		MainCanvas canvas = Phone.menu();
		String old = canvas.getStore().getPlayerName();
		open(1);
		// The name form is a separate Displayable, so the test waits for the display to show it
		// and then calls its commands directly.
		PlayerNameForm form = (PlayerNameForm) Phone.shown(PlayerNameForm.class);
		TextField name = (TextField) form.get(0);
		assertEquals(old, name.getString());
		name.setString("QQQ");
		// Cancel, a BACK command, returns to the canvas and keeps the old name although the field
		// was edited.
		form.commandAction(new Command("Cancel", Command.BACK, 0), form);
		assertSame(canvas, Phone.shown(MainCanvas.class));
		assertEquals(old, canvas.getStore().getPlayerName());

		open(1);
		form = (PlayerNameForm) Phone.shown(PlayerNameForm.class);
		((TextField) form.get(0)).setString("BOB");
		form.commandAction(new Command("Save", Command.OK, 0), form);
		assertSame(canvas, Phone.shown(MainCanvas.class));
		assertEquals("BOB", canvas.getStore().getPlayerName());
		// Stops the game loop again, which returning to the canvas restarted.
		Phone.canvas();
	}

	@Test
	public void helpPagesRoundAndReturns() throws Exception {
		MainCanvas canvas = Phone.menu();
		open(2);
		Phone.frames(1);
		int[] first = Phone.pixels();
		// FIRE and the right soft key both turn the page: three turns show three pages unlike the
		// first, and the fourth comes back round to the first page, pixel for pixel.
		for (int page = 1; page < 4; page++) {
			Phone.press(page == 2 ? Phone.RIGHT_SOFT : canvas.getKeyCode(Canvas.FIRE));
			Phone.frames(1);
			assertFalse(Arrays.equals(first, Phone.pixels()));
		}
		Phone.press(Phone.RIGHT_SOFT);
		Phone.frames(1);
		assertArrayEquals(first, Phone.pixels());
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(canvas.screen instanceof MenuScreen);
	}

	@Test
	public void optionsAreSavedAndANewLevelStartsAGame() throws Exception {
		MainCanvas canvas = Phone.menu();
		SaveStore store = canvas.getStore();
		belowTheHighestLevel(store);
		boolean beep = canvas.getMusic().isOptionOn(0);
		BattleArena game = canvas.getGame();
		open(3);
		// The options rows, top down, are the beep (saved byte 0), a second option (saved byte 1)
		// and the level; LEFT or RIGHT changes a row and FIRE saves.
		Phone.action(Canvas.LEFT);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.FIRE);
		assertTrue(canvas.screen instanceof MenuScreen);
		assertEquals(beep ? 0 : 1, store.getSavedGame()[0]);
		assertEquals(1, store.getSavedGame()[1]);
		// Moving from level 1 to 2 saves level 2 and makes a new game for it.
		assertEquals(2, store.getSavedState());
		assertNotSame(game, canvas.getGame());

		// the same level starts no game
		game = canvas.getGame();
		open(3);
		// Only the beep row changes here, so the game object is kept; the right soft key saves as
		// FIRE does.
		Phone.action(Canvas.LEFT);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(beep ? 1 : 0, store.getSavedGame()[0]);
		assertSame(game, canvas.getGame());
		// Puts the level back to 1; the beep, flipped twice, is back as it was.
		store.setSavedState(1);
	}

	@Test
	public void highScoresShowThePlayersPlace() throws Exception {
		MainCanvas canvas = Phone.menu();
		// A score one above the best makes the player first, so the table marks the first row in
		// green.
		canvas.getStore().addScore(canvas.getStore().getScores()[0] + 1);
		open(4);
		Phone.frames(1);
		int row = 0;
		// Scans rows from the top, columns 8 to 59, for a pure green pixel; row stays 0 until one
		// is found, which ends the outer loop.
		for (int y = 0; y < 208 && row == 0; y++) {
			for (int x = 8; x < 60; x++) {
				if (Phone.pixel(x, y) == 0xff00ff00) {
					row = y;
				}
			}
		}
		// The first table row is drawn between y 70 and 110.
		assertTrue("a green first row", row > 70 && row < 110);
		Phone.action(Canvas.FIRE);
		assertTrue(canvas.screen instanceof MenuScreen);
	}

	@Test
	public void creditsScrollAndReturn() throws Exception {
		MainCanvas canvas = Phone.menu();
		open(5);
		Phone.frames(1);
		int[] before = Phone.pixels();
		Phone.frames(20);
		// Twenty frames later the picture differs, as the credits scroll.
		assertFalse(Arrays.equals(before, Phone.pixels()));
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(canvas.screen instanceof MenuScreen);
	}

	@Test
	public void quitEndsTheMidlet() throws Exception {
		ZooBattleMIDlet midlet = Phone.midlet();
		Phone.menu();
		// UP from New Match wraps to the last item, Quit.
		Phone.action(Canvas.UP);
		Phone.action(Canvas.FIRE);
		// Quitting ends the MIDlet off this thread, so the test waits 100 ms before checking that
		// it is gone.
		Thread.sleep(100);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		assertNotSame(midlet, Phone.midlet());
	}

	@Test
	public void savedDataSurvivesARestart() throws Exception {
		MainCanvas canvas = Phone.menu();
		SaveStore store = canvas.getStore();
		store.setPlayerName("SAV");
		store.addScore(store.getScores()[0] + 7);
		open(3);
		Phone.action(Canvas.LEFT);
		Phone.action(Canvas.FIRE);
		// Copies are taken so the values stay fixed while the restart builds a new store.
		byte[] options = (byte[]) store.getSavedGame().clone();
		store.setSavedState(store.getUnlockedLevel());
		int[] scores = (int[]) store.getScores().clone();

		// The restart reads the store back from saved data, so every value checked below comes
		// from storage, not from memory.
		Phone.restart();
		SaveStore reopened = Phone.canvas().getStore();
		assertNotSame(store, reopened);
		assertEquals("SAV", reopened.getPlayerName());
		assertArrayEquals(scores, reopened.getScores());
		assertEquals("SAV", reopened.getNames()[0]);
		assertEquals("1", reopened.getPlace());
		assertArrayEquals(options, reopened.getSavedGame());
		assertEquals(store.getUnlockedLevel(), reopened.getSavedState());
		assertEquals(store.getUnlockedLevel(), reopened.getUnlockedLevel());
		// The music player reads the saved beep byte at start: 1 means on.
		assertTrue(Phone.canvas().getMusic().isOptionOn(0) == (options[0] == 1));
		reopened.setSavedState(1);
	}

	@Test
	public void musicPlaysTracksAAndBInTurnAndStopsBetweenRounds() throws Exception {
		MusicPlayer music = Phone.menu().getMusic();
		// Music was off after the last test, so this toggle turns it on.
		music.toggleOption(1);
		BattleArena game = newMatch();
		Phone.framesWhile(Phone.canvas().screen, COUNT, 100);
		Phone.frames(1);
		assertEquals(MusicPlayer.SOUND_MUSIC_A, sound(music));
		// A data clip in Sound lasts 2000 ms, so after 2300 ms track A has ended and track
		// SOUND_MUSIC_A + 1 plays; 2100 ms later that one has ended too and A plays again.
		Thread.sleep(2300);
		assertEquals(MusicPlayer.SOUND_MUSIC_A + 1, sound(music));
		Thread.sleep(2100);
		assertEquals(MusicPlayer.SOUND_MUSIC_A, sound(music));
		Phone.framesWhile(Phone.canvas().screen, PLAYING, 5000);
		assertEquals(SCORING, game.getResult());
		// With no keys pressed the round is decided, and the music stops while scoring.
		assertEquals(MusicPlayer.SOUND_NONE, sound(music));
		Phone.framesWhile(Phone.canvas().screen, SCORING, 5000);
		Phone.framesWhile(Phone.canvas().screen, COUNT, 100);
		Phone.frames(1);
		assertEquals(MusicPlayer.SOUND_MUSIC_A, sound(music));
		// playSound replaces whatever plays with the chosen clip.
		music.playSound(MusicPlayer.SOUND_STAGE);
		assertEquals(MusicPlayer.SOUND_STAGE, sound(music));
	}

	@Test
	public void hidingOrPausingPausesTheMatch() throws Exception {
		BattleArena game = newMatch();
		MainCanvas canvas = Phone.canvas();
		PlayScreen play = (PlayScreen) canvas.screen;
		// hideNotify pauses play, and 100 paused frames leave the countdown at 4.
		canvas.hideNotify();
		assertTrue(play.isPaused());
		Phone.frames(100);
		assertEquals(4, game.getDelay());
		// The right soft key turns the pause off and on again.
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(play.isPaused());
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue(play.isPaused());
		Phone.press(Phone.RIGHT_SOFT);

		ZooBattleMIDlet midlet = Phone.midlet();
		// pauseApp pauses the match as well, and startApp shows the same canvas and screen again.
		midlet.pauseApp();
		assertTrue(play.isPaused());
		midlet.startApp();
		assertSame(canvas, Phone.shown(MainCanvas.class));
		assertSame(play, canvas.screen);
		// Stops the loop that startApp restarted; the left soft key then leaves the match for the
		// menu.
		Phone.canvas();
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(canvas.screen instanceof MenuScreen);
	}

	@Test
	public void aLoggedErrorShowsTheDebugFormAtTheNextKey() throws Exception {
		MainCanvas canvas = Phone.menu();
		// Loading a missing image returns null and logs an error, and the next key shows the debug
		// form instead of moving the menu.
		assertNull(canvas.getStore().loadImage("/missing.png", false));
		Phone.action(Canvas.DOWN);
		DebugForm form = (DebugForm) Phone.shown(DebugForm.class);
		assertEquals("DEBUG", form.getTitle());
		// Back returns to the canvas and clears the logged messages.
		form.commandAction(new Command("Back", Command.BACK, 1), form);
		assertSame(canvas, Phone.shown(MainCanvas.class));
		assertFalse(DebugForm.hasMessages());
		Phone.canvas();
	}
}
