/*
 * Asks for a player name of up to three characters, prefilled from SaveStore. Save stores the
 * field's text and then starts the game. Cancel starts the game without storing anything.
 */
package arcadia.game.zoobattle;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

/**
 * PlayerNameForm
 * 
 */
public class PlayerNameForm extends Form implements CommandListener {

	private ZooBattleMIDlet midlet;
	private SaveStore store;
	private TextField nameField;

	private static final int NAME_MAX_SIZE = 3;

	public PlayerNameForm(ZooBattleMIDlet midlet, MainCanvas display) {
		super("Player Name");
		this.midlet = midlet;
		store = display.getStore();
		// The initial text must fit NAME_MAX_SIZE, because TextField rejects a starting string
		// longer than its maximum size.
		nameField = new TextField("Name", store.getPlayerName(), NAME_MAX_SIZE,
				TextField.ANY);
		append(nameField);
		addCommand(new Command("Cancel", Command.BACK, 0));
		addCommand(new Command("Save", Command.OK, 0));
		setCommandListener(this);
		setTicker(new Ticker("Please, enter your nick name"));
	}

	public void commandAction(Command c, Displayable s) {
		int type = c.getCommandType();
		if (type == Command.BACK)
			midlet.startGame();
		else if (type == Command.OK) {
			// SaveStore writes only when the name differs from the stored one, and then it resets
			// the saved place to "0".
			store.setPlayerName(nameField.getString());
			midlet.startGame();
		}
	}

}
