package arcadia.game.zoobattle;

import arcadia.game.Layer;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

////////////////////////////////////////////////
// High scores layer definition for ZooBattle //
////////////////////////////////////////////////

public class HighScoreScreen extends Layer
{
		// Consts;
	/**
	 * Number of entries in the high scores table.
	 */
	public static final byte ENTRY_COUNT = 5;

	/**
	 * Default values and names to initialize the table.
	 */
	public static final int[] DEFAULT_SCORES =
	{
		100, 80, 60, 30, 15  
	};
	/**
	 * Each name is paired by position with DEFAULT_SCORES and both hold ENTRY_COUNT entries.
	 */
	public static final String[] DEFAULT_NAMES =
	{
		"AAA", "BBB", "CCC", "DDD", "EEE"	
	};
	
	private MainCanvas game;
	private SaveStore scores;
	private Font font;
	private int lineHeight;
	private final short LIST_X = 70;
	private final short LIST_Y = 110;
	private Image background;

	/**
	 * Creates the high score screen for the given canvas.
	 */
	public HighScoreScreen(MainCanvas canvas)
	{
		// Initialize instance variables
		game = canvas;
		scores = canvas.getStore();

		// Looks for the font to be used by
		// the highscore table
		font = Font.getFont(
			Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN,
			Font.SIZE_MEDIUM);
			
		// Two extra pixels of spacing between rows.
		lineHeight = font.getHeight() + 2;

		background = game.getMenuImage();
	}

	/**
	 * Renders the highscore list, highlighting the row
	 * given by the store's place.
	 */
	public void drawContent(Graphics g)
	{
		g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);

		// Render title //
		String title = "High Scores";

		g.setFont(Font.getFont(
			Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD,
			Font.SIZE_LARGE));
		// The title is drawn gray one pixel lower, then red on top, to give a drop shadow.
		g.setColor( 0x808080 ); // Gray
		g.drawString(title, LIST_X+ 18, LIST_Y - 50, Graphics.HCENTER | Graphics.TOP);
		g.setColor( 0xff0000 ); // Red
		g.drawString(title, LIST_X+ 18, LIST_Y - 51, Graphics.HCENTER | Graphics.TOP);
	
		// Row to highlight, as a number string.
		String place = scores.getPlace();
		
		// Obtain the highscore game values.
		scores.getHighScore();
		int scoresTable[] = scores.getScores();
		String namesTable[] = scores.getNames();
		
		// Render scores, create a table row for each score
		for( int contador = 0; contador < ENTRY_COUNT; contador++)
		{
			String row = (1 + contador) + ". " + namesTable[contador];

			// Set visual properties of text
			g.setFont( font );

			// Highlighted row shown in green
			if (place.equals(Integer.toString(contador + 1)))
			{
				g.setColor( 0x00ff00 ); // Green
			}
			else
			{
				g.setColor( 0xffffff ); // White
			}

			// Paint row of text in canvas
			g.drawString(row, LIST_X - (LIST_X - 8), (lineHeight * (contador+1) + LIST_Y - 40),
			Graphics.LEFT | Graphics.TOP);
			// Scores are right-aligned at LIST_X + 40, so numbers of different lengths line up on
			// the right.
			g.drawString(Integer.toString(scoresTable[contador]), LIST_X + 40,
			(lineHeight * (contador+1) + LIST_Y - 40), Graphics.RIGHT | Graphics.TOP );
		}
	}

	/**
	 * Switches the canvas to the menu when a soft key
	 * or fire is pressed.
	 */
	public void onKeyPressed( int keyCode, int codeGame )
	{
		// Either soft key or fire leaves the high score screen.
		if (keyCode == -6 || keyCode == -7 || codeGame == Canvas.FIRE)
			game.setScreen(MainCanvas.SCREEN_MENU);
	}
}
