package arcadia.game.zoobattle;

import static org.junit.Assert.*;

import org.junit.Test;

/** One test a job of ../shared/JOBS.md, through the MIDlet as MicroEmulator runs it. */
public class JobsTest {

	@Test
	public void startShowsTheIntroThenTheMenu() throws Exception {
		Phone.restart();
		MainCanvas canvas = Phone.canvas();
		assertTrue(canvas.screen instanceof MenuScreen);
		Phone.frames(1);
		// the intro's black backdrop
		assertEquals(0xff000000, Phone.pixel(2, 2));
		Phone.action(javax.microedition.lcdui.Canvas.FIRE);
		Phone.frames(1);
		// the menu's background picture
		assertEquals(0xff283c8c, Phone.pixel(2, 2));
	}
}
