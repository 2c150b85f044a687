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

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

	private static Image frame;

	private Phone() {
	}

	/** Starts the MIDlet on first use; afterwards waits for the shown screen to settle. */
	static synchronized ZooBattleMIDlet midlet() throws InterruptedException {
		if (MIDletBridge.getMicroEmulator() == null) {
			Headless.main(new String[] { "--usesystemclassloader", ZooBattleMIDlet.class.getName() });
		}
		for (int i = 0; i < 200 && !(MIDletBridge.getCurrentMIDlet() instanceof ZooBattleMIDlet
				&& current() != null); i++) {
			Thread.sleep(20);
		}
		return (ZooBattleMIDlet) MIDletBridge.getCurrentMIDlet();
	}

	/** Ends the MIDlet, as Quit does, and starts it again as the phone would. */
	static ZooBattleMIDlet restart() throws InterruptedException {
		midlet().quit();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		Thread.sleep(200);
		return midlet();
	}

	static Displayable current() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/** The game canvas, with its loop stopped so that the test steps the frames. */
	static MainCanvas canvas() throws InterruptedException {
		midlet();
		MainCanvas canvas = (MainCanvas) current();
		canvas.stop();
		// lets a frame that the loop had begun finish
		Thread.sleep(60);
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

	static void press(int keyCode) throws InterruptedException {
		MainCanvas canvas = canvas();
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
	}

	static void action(int gameAction) throws InterruptedException {
		press(canvas().getKeyCode(gameAction));
	}

	/** Paints n frames and returns the last one. */
	static Image frames(int n) throws InterruptedException {
		MainCanvas canvas = canvas();
		for (int i = 0; i < n; i++) {
			canvas.paint(frame.getGraphics());
		}
		return frame;
	}

	/** The ARGB colour of one pixel of the last frame. */
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		frame.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}
}
