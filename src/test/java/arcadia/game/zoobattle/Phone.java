package arcadia.game.zoobattle;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts ZooBattleMIDlet in MicroEmulator's headless mode, once per JVM, and drives it as a
 * player would: keys go to the canvas and frames are painted one by one into an off-screen image,
 * with the canvas's own loop stopped.
 */
final class Phone {

	/**
	 * These are the soft key codes a full-screen canvas receives.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

	private static Image frame;
	private static MainCanvas canvas;

	private Phone() {
	}

	/** Starts the MIDlet on first use; afterwards waits for the shown screen to settle. */
	static synchronized ZooBattleMIDlet midlet() throws InterruptedException {
		// A null emulator means it has not started yet in this JVM.
		if (MIDletBridge.getMicroEmulator() == null) {
			// The MIDlet must come from the test's class loader, or the instanceof checks and
			// casts on its classes would fail.
			Headless.main(new String[] { "--usesystemclassloader", ZooBattleMIDlet.class.getName() });
		} else if (!(MIDletBridge.getCurrentMIDlet() instanceof ZooBattleMIDlet)) {
			// the MIDlet has quit: the phone starts it again
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		// This waits at most 200 × 20 ms = 4 s. The cast may then see null or the wrong MIDlet.
		for (int i = 0; i < 200 && !(MIDletBridge.getCurrentMIDlet() instanceof ZooBattleMIDlet
				&& current() != null); i++) {
			Thread.sleep(20);
		}
		return (ZooBattleMIDlet) MIDletBridge.getCurrentMIDlet();
	}

	/** Ends the MIDlet, as Quit does, and starts it again as the phone would. */
	static ZooBattleMIDlet restart() throws InterruptedException {
		ZooBattleMIDlet old = midlet();
		old.quit();
		while (MIDletBridge.getCurrentMIDlet() == old) {
			Thread.sleep(10);
		}
		return midlet();
	}

	/** Waits for the phone to show a screen of the given type, and returns what it shows. */
	static Displayable shown(Class type) throws InterruptedException {
		// This waits at most 100 × 10 ms = 1 s and then returns whatever is shown, so a caller's
		// cast can throw.
		for (int i = 0; i < 100 && !type.isInstance(current()); i++) {
			Thread.sleep(10);
		}
		return current();
	}

	static Displayable current() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/**
	 * The game canvas, with its loop stopped so that the test steps the frames; called again once
	 * the game has restarted the loop.
	 */
	static MainCanvas canvas() throws InterruptedException {
		midlet();
		canvas = (MainCanvas) shown(MainCanvas.class);
		// With the loop stopped, only the test's paints advance the game, so frame counts are
		// exact.
		canvas.stop();
		// lets a frame that the loop had begun finish
		Thread.sleep(60);
		// One off-screen image is reused for every frame.
		if (frame == null) {
			frame = Image.createImage(MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
		}
		return canvas;
	}

	/** The canvas, back on the main menu. */
	static MainCanvas menu() throws InterruptedException {
		MainCanvas canvas = canvas();
		canvas.setScreen(MainCanvas.SCREEN_MENU);
		return canvas;
	}

	static void press(int keyCode) {
		// The key goes down and up within the same frame. To hold a key across frames, use
		// holdKey.
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
	}

	static void action(int gameAction) {
		press(canvas.getKeyCode(gameAction));
	}

	/** Paints n frames and returns the last one. */
	static Image frames(int n) {
		for (int i = 0; i < n; i++) {
			// Each paint advances the game by one frame, as the stopped loop would.
			canvas.paint(frame.getGraphics());
		}
		return frame;
	}

	/** Holds the key of a game action down for n frames. */
	static void hold(int gameAction, int n) {
		holdKey(canvas.getKeyCode(gameAction), n);
	}

	/** Holds a key down for n frames. */
	static void holdKey(int keyCode, int n) {
		canvas.keyPressed(keyCode);
		frames(n);
		canvas.keyReleased(keyCode);
	}

	/** Paints frames until the shown screen or the match's state changes, at most n. */
	static int framesWhile(Object screen, int result, int n) {
		int i = 0;
		// The return value counts the painted frames, including the one that changed state. A
		// countdown gives 61.
		while (i < n && canvas.screen == screen && canvas.getGame().getResult() == result) {
			frames(1);
			i++;
		}
		return i;
	}

	/** A private field of the game's own, read as a player would read it off the screen. */
	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField finds only fields declared on the owner's own class, not inherited
		// ones.
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The pixels of the last frame. */
	static int[] pixels() {
		int[] rgb = new int[frame.getWidth() * frame.getHeight()];
		frame.getRGB(rgb, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
		return rgb;
	}

	/** The ARGB colour of one pixel of the last frame. */
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		frame.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}
}
