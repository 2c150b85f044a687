/*
 * Checks the finer rules under the jobs through the same running MIDlet and Phone driver: intro
 * and countdown timing, high-score insertion, menu scrolling and wrapping, limits on the options
 * level and the beep, round time-out, where balls stop, the opponent's states, animation speed,
 * and a win below the highest level. It reuses JobsTest's helpers to open menu items and to start
 * or win matches, and it puts back the saved level and beep it changes.
 */
package arcadia.game.zoobattle;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

/** The rules that the jobs rest on, through the running MIDlet. */
public class RulesTest {

	private static final int COUNT = 0, PLAYING = 1;
	/** Depth of the player's row, where balls coming back stop. */
	private static final int PLAYER_ROW = 28160 - BattleArena.SIDE_GAP;

	/** A new match, counted down to its first playing frame. */
	private static BattleArena playing() throws Exception {
		BattleArena game = JobsTest.newMatch();
		// Steps through the countdown, at most 200 frames, so the returned game is on its first
		// playing frame.
		Phone.framesWhile(Phone.canvas().screen, COUNT, 200);
		return game;
	}

	@Test
	public void theIntroEndsByItselfAndTheFirstMatchKeepsRealTime() throws Exception {
		Phone.restart();
		MainCanvas canvas = Phone.canvas();
		// 5 s of intro at 20 frames a second, less the frames that the loop drew before it stopped
		int frames = 0;
		// The count starts after one frame and stops at the first pixel that is not black; the
		// 200-frame cap makes a stuck intro fail instead of hang.
		for (Phone.frames(1); frames < 200 && Phone.pixel(2, 2) == 0xff000000; Phone.frames(1)) {
			frames++;
		}
		assertTrue(frames > 85 && frames <= 100);
		assertEquals(0xff283c8c, Phone.pixel(2, 2));
		// the first game, made with the canvas, counts 3 s down in 60 frames as well
		Phone.action(Canvas.FIRE);
		Phone.press(Canvas.KEY_NUM5);
		// framesWhile also counts the frame in which the result leaves COUNT, hence 61.
		assertEquals(61, Phone.framesWhile(canvas.screen, COUNT, 200));
	}

	@Test
	public void highScoresPushDownAndATieGoesBelow() throws Exception {
		SaveStore store = Phone.menu().getStore();
		int[] scores = (int[]) store.getScores().clone();
		String[] names = (String[]) store.getNames().clone();
		// A score equal to the third best goes below it, at place 4; the old fourth moves to fifth
		// and the old fifth drops out.
		store.addScore(scores[2]);
		assertEquals("4", store.getPlace());
		assertArrayEquals(new int[] { scores[0], scores[1], scores[2], scores[2], scores[3] },
				store.getScores());
		assertArrayEquals(new String[] { names[0], names[1], names[2], store.getPlayerName(), names[3] },
				store.getNames());
		// a score equal to the last one stays out, and the place is kept
		store.addScore(scores[3]);
		assertEquals("4", store.getPlace());
		assertEquals(scores[3], store.getScores()[4]);
		// A score above the best goes to the top, and the rest move down one.
		store.addScore(scores[0] + 1);
		assertEquals("1", store.getPlace());
		assertEquals(scores[0] + 1, store.getScores()[0]);
		assertEquals(scores[0], store.getScores()[1]);
	}

	/** Top of the ball that marks the selected menu row. */
	private static int marker() {
		Phone.frames(1);
		// Scans column 18 from y 80 to 207 for the first white pixel; -1 when there is none.
		for (int y = 80; y < 208; y++) {
			if (Phone.pixel(18, y) == 0xffffffff) {
				return y;
			}
		}
		return -1;
	}

	@Test
	public void theMenuWindowScrollsAndWraps() throws Exception {
		MainCanvas canvas = Phone.menu();
		int top = marker();
		for (int i = 0; i < 4; i++) {
			Phone.action(Canvas.DOWN);
		}
		int bottom = marker();
		assertTrue(bottom > top);
		int[] window = Phone.pixels();
		// The fifth DOWN scrolls the list rather than the marker, and two more wrap round to the
		// first item, so there are seven items in all.
		Phone.action(Canvas.DOWN);
		assertEquals("the window scrolls under the marker", bottom, marker());
		assertFalse(Arrays.equals(window, Phone.pixels()));
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.DOWN);
		assertEquals("from the last item to the first", top, marker());
		Phone.action(Canvas.UP);
		assertEquals("and back to the last", bottom, marker());
		Phone.action(Canvas.UP);
		Phone.action(Canvas.FIRE);
		assertTrue(canvas.screen instanceof CreditsScreen);
	}

	@Test
	public void theOptionsLevelStaysWithinTheUnlockedAndBeepCanBeTurnedOff() throws Exception {
		MainCanvas canvas = Phone.menu();
		SaveStore store = canvas.getStore();
		MusicPlayer music = canvas.getMusic();
		JobsTest.belowTheHighestLevel(store);
		BattleArena game = canvas.getGame();
		JobsTest.open(3);
		// UP from the beep row wraps to the level row, and LEFT at level 1 stays at 1, so the game
		// object is kept.
		Phone.action(Canvas.UP);
		Phone.action(Canvas.LEFT);
		Phone.action(Canvas.FIRE);
		assertEquals(1, store.getSavedState());
		assertSame(game, canvas.getGame());
		JobsTest.open(3);
		Phone.action(Canvas.UP);
		// Six RIGHT presses stop at the highest unlocked level.
		for (int i = 0; i < 6; i++) {
			Phone.action(Canvas.RIGHT);
		}
		Phone.action(Canvas.FIRE);
		assertEquals(store.getUnlockedLevel(), store.getSavedState());
		store.setSavedState(1);

		if (music.isOptionOn(0)) {
			JobsTest.open(3);
			// RIGHT on the beep row turns the beep off when it is on.
			Phone.action(Canvas.RIGHT);
			Phone.action(Canvas.FIRE);
		}
		assertFalse(music.isOptionOn(0));
		Thread.sleep(300);
		Phone.action(Canvas.DOWN);
		// State 1 is stopped: with the beep off, DOWN plays nothing.
		assertEquals("no beep", 1, ((Sound) Phone.field(music, "sound")).getState());
		music.toggleOption(0);
	}

	@Test
	public void atTimeOutTheSideWithMoreBallsLosesTheRound() throws Exception {
		BattleArena game = playing();
		// holds one ball and steps aside, while the opponent sends the other one back
		Phone.action(Canvas.FIRE);
		Phone.hold(Canvas.LEFT, 3);
		Phone.framesWhile(Phone.canvas().screen, PLAYING, 1300);
		// The player held one ball and the opponent none, so the opponent gets the round, no
		// points are scored and the next countdown starts.
		assertEquals(1, game.getOpponent().getCounter());
		assertEquals(0, game.getPlayer().getCounter());
		assertEquals(COUNT, game.getResult());
		assertEquals(0, game.getPoints());
	}

	@Test
	public void ballsStopAtTheEndLines() throws Exception {
		BattleArena game = playing();
		// picks up the ball on its row and steps aside, while the opponent sends its own back
		Phone.action(Canvas.FIRE);
		Phone.hold(Canvas.LEFT, 2);
		Ball back = null;
		// Waits up to ten frames for the opponent's ball to start toward the player; sixty frames
		// later it lies still on the player's row.
		for (int i = 0; i < 10 && back == null; i++) {
			Phone.frames(1);
			back = JobsTest.moving(game, true);
		}
		Phone.frames(60);
		assertTrue(back.isStill());
		assertEquals(PLAYER_ROW, back.getDepth());
		Phone.action(Canvas.FIRE);
		Phone.frames(1);
		Ball thrown = JobsTest.moving(game, false);
		Phone.frames(30);
		assertTrue(thrown.isStill());
		// A ball the player throws stops at depth 1280 plus its half size.
		assertEquals(1280 + thrown.getHalfSize(), thrown.getDepth());
	}

	@Test
	public void theOpponentSearchesStrikesRecoversAndRetreats() throws Exception {
		BattleArena game = playing();
		OpponentController opponent = game.getOpponent();
		StringBuffer states = new StringBuffer();
		// Presses FIRE every other frame for at most 100 frames while the opponent is enabled, and
		// records its private state only when it differs from the last one recorded, so states
		// lists the changes in order.
		for (int i = 0; i < 100 && opponent.isEnabled(); i++) {
			if (i % 2 == 0) {
				Phone.action(Canvas.FIRE);
			}
			Phone.frames(1);
			String state = Phone.field(opponent, "state") + " ";
			if (!states.toString().endsWith(state)) {
				states.append(state);
			}
		}
		assertTrue(states.toString(), states.toString().startsWith(OpponentController.STATE_STRIKE + " "
				+ OpponentController.STATE_RECOVER + " " + OpponentController.STATE_SEARCH + " "
				+ OpponentController.STATE_RETREAT + " " + OpponentController.STATE_SEARCH));
	}

	@Test
	public void theAnimationStepsEverySpeedFrames() throws Exception {
		Unit player = JobsTest.newMatch().getPlayer();
		Image last = player.getImage();
		int run = 0;
		int[] runs = new int[4];
		// runs[0] counts from the match's start rather than from a change, so only the next three
		// runs are checked, each 5 frames long.
		for (int i = 0, n = 0; n < runs.length; i++) {
			Phone.frames(1);
			run++;
			if (player.getImage() != last) {
				runs[n++] = run;
				run = 0;
				last = player.getImage();
			}
		}
		assertEquals(5, runs[1]);
		assertEquals(5, runs[2]);
		assertEquals(5, runs[3]);
	}

	@Test
	public void aWinBelowTheHighestLevelUnlocksNothing() throws Exception {
		MainCanvas canvas = Phone.menu();
		SaveStore store = canvas.getStore();
		// Level 1 is played with level 2 unlocked, so the win keeps the unlocked level, saved
		// level 1 and the same game.
		JobsTest.belowTheHighestLevel(store);
		int unlocked = store.getUnlockedLevel();
		BattleArena game = JobsTest.winMatch();
		assertEquals(unlocked, store.getUnlockedLevel());
		assertEquals(1, store.getSavedState());
		assertSame(game, canvas.getGame());
		// One frame paints the result screen.
		Phone.frames(1);
		// the win picture
		assertEquals(0xff78dc78, Phone.pixel(2, 150));
	}
}
