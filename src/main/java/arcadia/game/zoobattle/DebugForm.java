/*
 * Collects debug text in a form. The static log method appends to the last DebugForm built and
 * raises a flag that hasMessages reports, so a form must exist before logging. waitForDebug blocks
 * on that form for BattleArena.frameDivisor milliseconds. Back returns to the game through the
 * midlet.
 */
package arcadia.game.zoobattle;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * DebugForm
 * 
 */
public class DebugForm extends Form implements CommandListener {

	private ZooBattleMIDlet midlet;
	private static DebugForm instance;
	private static boolean logged = false;
	public static boolean waiting = false;

	public DebugForm(ZooBattleMIDlet midlet) {
		super("DEBUG");
		this.midlet = midlet;
		// The static methods use this reference, so messages go to the most recently constructed
		// form.
		instance = this;
		this.logged = false;
		this.waiting = false;
		addCommand(new Command("Back", Command.BACK, 1));
		setCommandListener(this);
	}

	public void reset() {
		logged = false;
		waiting = false;
	}

	public static void log(String msg) {
		logged = true;
		instance.append(msg + '\n');
	}

	public static boolean hasMessages() {
		return logged;
	}

	public static void waitForDebug() {
		waiting = false;
		try {
			synchronized (instance) {
				// Returns after the timeout, or earlier if another thread notifies the same
				// instance; waiting stays false meanwhile.
				instance.wait(BattleArena.frameDivisor);
			}
		} catch (InterruptedException e) {
		}
		waiting = true;
	}

	public void commandAction(Command c, Displayable s) {
		int type = c.getCommandType();
		if (type == Command.BACK)
			midlet.startGame();
	}

}
