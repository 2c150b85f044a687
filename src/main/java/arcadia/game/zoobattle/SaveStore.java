package arcadia.game.zoobattle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * SaveStore
 * 
 * This class deals with the access to the MIDLet record store. So far these are
 * its responsibilities:
 * <ul>
 * <li>Access the Store (open, close, delete)</li>
 * <li>Dealing with stream and image resources.</li>
 * <li>Load / save user name</li>
 * <li>Load / save highscores</li>
 * <li>Load / save option: music and sound.</li>
 * </ul>
 * The last access to the record store is saved in local instances to avoid
 * reading several times from the store.
 */
public class SaveStore {

	/**
	 * The record store name; openStore and deleteStore must both use it so a rebuild replaces the
	 * same store.
	 */
	private static final String STORE_NAME = "ZooBattle";

	private static RecordStore store;

	// stored values.
	private String playerName = "ZZZ";
	private String place = "0";
	private String highScore = "0";
	/**
	 * These start as the shared default arrays, and loadRecords unpacks into them in place, so the
	 * defaults themselves change after a load.
	 */
	private int[] scores = HighScoreScreen.DEFAULT_SCORES;
	private String[] names = HighScoreScreen.DEFAULT_NAMES;
	private byte[] savedState = { 1 };
	private byte[] unlockedLevel = { 1 };
	private byte[] savedGame = MusicPlayer.DEFAULT_OPTIONS;

	/** Record IDs. */
	private static final byte RECORD_PLAYER_NAME = 1, RECORD_PLACE = 2, RECORD_HIGH_SCORE = 3;
	private static final byte RECORD_SCORES = 4, RECORD_NAMES = 5, RECORD_UNLOCKED_LEVEL = 6;
	private static final byte RECORD_SAVED_STATE = 7, RECORD_SAVED_GAME = 8;

	/**
	 * openStore treats any record count other than this or zero as corruption and rebuilds, so
	 * adding a record means raising this too.
	 */
	private static final int RECORD_COUNT = 8;

	/**
	 * This is the only constructor for this object. It will open an existing
	 * Record Store or create a new one the first time it is instantiated.
	 */
	public SaveStore() {
		try {
			openStore();
			// An empty store is new or was just rebuilt, so defaults are written instead of read.
			if (store.getNumRecords() == 0)
				createRecords();
			else
				loadRecords();
		} catch (RecordStoreException e) {
			DebugForm.log("Unable to load Ranking Store");
		}
	}

	/**
	 * Initializes the RecordStore records with the default values. This
	 * procedure is only called when the store has no records yet.
	 */
	public void createRecords() {
		try {
			// no need for records of a variable length
			// since it's initialized only once.
			store.addRecord(playerName.getBytes(), 0, playerName.length());
			store.addRecord(place.getBytes(), 0, place.length());
			store.addRecord(highScore.getBytes(), 0, highScore.length());
			byte[] b = packScores(scores);
			store.addRecord(b, 0, b.length);
			b = packNames(names);
			store.addRecord(b, 0, b.length);
			store.addRecord(unlockedLevel, 0, unlockedLevel.length);
			store.addRecord(savedState, 0, savedState.length);
			store.addRecord(savedGame, 0, savedGame.length);
		} catch (RecordStoreException e) {
			DebugForm.log("Unable to add records to Ranking Store");
		} catch (Exception e) {
			DebugForm.log("Problems initializing records");
		}
	}

	/**
	 * Refresh the local values with the record store data.
	 * 
	 * @throws RecordStoreException
	 */
	private void loadRecords() throws RecordStoreException {
		try {
			// getting the name, and the place.
			playerName = readString(RECORD_PLAYER_NAME);
			place = readString(RECORD_PLACE);
			// getting the highest score.
			highScore = readString(RECORD_HIGH_SCORE);
			// Getting the scores array.
			byte[] b = store.getRecord(RECORD_SCORES);
			// Reads exactly scores.length ints; a shorter record ends in an exception that the
			// catch below only logs, leaving later fields at their previous values.
			unpackScores(scores, b);
			// Getting the names array.
			b = store.getRecord(RECORD_NAMES);
			// Names are stored without separators, so each one is cut at the length of the first
			// default name.
			unpackNames(names, b);
			// getting save state
			savedState = store.getRecord(RECORD_SAVED_STATE);
			// getting unlocked levels
			unlockedLevel = store.getRecord(RECORD_UNLOCKED_LEVEL);
			// Getting the saved game options.
			savedGame = store.getRecord(RECORD_SAVED_GAME);
		} catch (Exception e) {
			DebugForm.log("Problems loading records");
		}
	}

	/**
	 * Reads a String record from the Store, and returns it.
	 * 
	 * @param recordID
	 */
	private String readString(int recordID) throws RecordStoreException {
		byte[] b = store.getRecord(recordID);
		// The length given when saving is the char count, which equals the byte count only for
		// single-byte characters.
		return (b != null) ? new String(b) : "";
	}

	/**
	 * Pack the score array into a byte array using DataOutputStreams.
	 * 
	 * @param s
	 * @throws java.lang.Exception
	 */
	private byte[] packScores(int[] s) throws Exception {
		ByteArrayOutputStream scoreBuffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(scoreBuffer);
		for (int i = 0; i < s.length; i++) {
			out.writeInt(s[i]);
		}
		return scoreBuffer.toByteArray();
	}

	/**
	 * Pack the names array into a byte array using byte Arrays.
	 * 
	 * @param n
	 * @throws java.lang.Exception
	 */
	private byte[] packNames(String[] n) throws Exception {
		ByteArrayOutputStream nameBuffer = new ByteArrayOutputStream();
		for (int i = 0; i < n.length; i++) {
			nameBuffer.write(n[i].getBytes());
		}
		return nameBuffer.toByteArray();
	}

	/**
	 * Unpacks a byte Array into the score array using a DataInputStream.
	 * 
	 * @param s
	 * @param data
	 * @throws java.lang.Exception
	 */
	private void unpackScores(int s[], byte[] data) throws Exception {
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(in);
		for (int i = 0; i < s.length; i++) {
			s[i] = dis.readInt();
		}
	}

	/**
	 * Unpacks the byte array into the string array. <code>length</code> of the
	 * names is fixed to the length of the first element on the array.
	 * 
	 * @param n
	 * @param data
	 * @throws java.lang.Exception
	 */
	private void unpackNames(String[] n, byte[] data) throws Exception {
		// Every name must have the same length as n[0]; for example three-letter names give slices
		// at offsets 0, 3, 6 and so on.
		int step = n[0].length();
		int pivot = 0;
		for (int i = 0; i < n.length; i++) {
			n[i] = new String(data, pivot, step);
			pivot += step;
		}
	}

	/**
	 * Open an existing RecordStore, or creates one if one didn't exist.
	 */
	static void openStore() {
		if (store == null) {
			try {
				store = RecordStore.openRecordStore(STORE_NAME, true);
				int n = store.getNumRecords();
				// A partial store, for example 5 of 8 records, is deleted and reopened empty so
				// the constructor recreates all records.
				if (n != RECORD_COUNT && n != 0) {
					// corrupt record
					store.closeRecordStore();
					RecordStore.deleteRecordStore(STORE_NAME);
					store = RecordStore.openRecordStore(STORE_NAME, true);
				}
			} catch (RecordStoreException e) {
				// attempt to rebuild the store...
				// ...failed corrupted store.
				try {
					// If opening fails, the store is deleted and opened once more; if that fails
					// too, store stays null.
					RecordStore.deleteRecordStore(STORE_NAME);
					store = RecordStore.openRecordStore(STORE_NAME, true);
				} catch (Exception ex) {
					DebugForm.log("Unable to rebuild Store");
				}
			}
		}
	}

	/**
	 * Closes the RecordStore.
	 */
	static void closeStore() {
		try {
			if (store != null) {
				store.closeRecordStore();
				store = null;
			}
		} catch (RecordStoreException e) {
			DebugForm.log("Unable to close Record Store");
		}
	}

	/**
	 * Deletes the RecordStore.
	 */
	static void deleteStore() {
		try {
			RecordStore.deleteRecordStore(STORE_NAME);
		} catch (RecordStoreException e) {
			DebugForm.log("Unable to delete Record Store");
		}
	}
	
	/**
	 * <p>Try to add the player score to the highscore table.</p>
	 * <p>The score is only saved if it's higher than one of the values
	 * in the current table. The lower scores are pushed down and the
	 * place of the player is updated.</p>
	 * @param score player score to add to the high scores list.
	 * @see SaveStore#place
	 */
	public void addScore(int score) {
		// First the high scores.
		// Since the scores are sorted we get the first
		// that is lower than 'score'. Else stop.
		int n = 0;
		// The table is fixed at five entries and kept sorted high to low; a score equal to an
		// entry goes below it.
		while (n < HighScoreScreen.ENTRY_COUNT) {
			if (scores[n] < score) {
				// Once we find it we also calculate the place.
				// Less the first, that would give a 0 place.
				place = Integer.toString(n+1);
				if (n < HighScoreScreen.ENTRY_COUNT) {
					// make an empty space for the new score 
					// by pushing down the lower scores.
					for (int i = HighScoreScreen.ENTRY_COUNT - 1; i > n; i--) {
						scores[i] = scores[i-1];
						names[i] = names[i-1];
					}
				}
				// put the new score in the empty space.
				scores[n] = score;
				names[n] = playerName;
				break;
			}
			n++;
		}
		// and then the high score.
		if (score > Integer.parseInt(highScore)) {
			highScore = Integer.toString(score);
		}
		// All ranking records are rewritten even when the score did not enter the table.
		saveRanking(score);
	}
	
	/**
	 * Updates the Store with the new rankings.
	 * Refreshes ranking records after receiving a new high score.
	 * @param score
	 */
	private void saveRanking(int score) {
		// Update the store records.
		try {
			store.setRecord(RECORD_PLAYER_NAME, playerName.getBytes(), 0, playerName.length());
			store.setRecord(RECORD_PLACE, place.getBytes(), 0, place.length());
			store.setRecord(RECORD_HIGH_SCORE, highScore.getBytes(), 0, highScore.length());
			byte[] b = packScores(scores);
			store.setRecord(RECORD_SCORES, b, 0, b.length);
			b = packNames(names);
			store.setRecord(RECORD_NAMES, b, 0, b.length);
		} catch (Exception e) {
			DebugForm.log("Unable to save Ranking Store");
		}
	}

	/**
	 * Update the stored player name.
	 */
	public void setPlayerName(String name) {
		try {
			// only save is different from the original
			if (!name.equals(playerName)) {
				playerName = name;
				// A new name resets the place, since the current ranking belonged to the previous
				// name.
				place = "0";
				store.setRecord(RECORD_PLAYER_NAME, playerName.getBytes(), 0, playerName.length());
				store.setRecord(RECORD_PLACE, place.getBytes(), 0, place.length());
				store.setRecord(RECORD_HIGH_SCORE, highScore.getBytes(), 0, highScore.length());
			}
		} catch (RecordStoreException e) {
			DebugForm.log("Unable to save Ranking Store");
		}
	}

	/**
	 * Saves the state of the game in the RecordStore. The state of the game
	 * defines the theme of the game, therefore the name of the resource files
	 * and other visual elements.
	 */
	public void setSavedState(int state) {
		try {
			// Only the first byte is stored, so the state is taken modulo 256 as a signed byte.
			savedState[0] = (byte) state;
			store.setRecord(RECORD_SAVED_STATE, savedState, 0, savedState.length);
		} catch (RecordStoreException e) {
			DebugForm.log("Unable to set a record in the Record Store");
		}
	}
	
	/**
	 * Saves the given data as the saved game record.
	 */
	public void setSavedGame(byte[] savedGame) {
		try {
			this.savedGame = savedGame;
			store.setRecord(RECORD_SAVED_GAME, this.savedGame, 0, this.savedGame.length);
		} catch (RecordStoreException e) {
			DebugForm.log("Unable to set a record in the Record Store");
		}
	}

	/**
	 * Open an input stream from a file.
	 * 
	 * @param filename
	 *            name of the file
	 * @param themed
	 *            whether the file is on a specific theme folder.
	 * @return the input stream to read.
	 */
	public InputStream openStream(String filename, boolean themed) {
		String path = (!themed) ? filename
				: "/" + savedState[0] + '/' + filename;
		return getClass().getResourceAsStream(path);
	}

	/**
	 * Load an image from the resource files related to the current state.
	 * 
	 * @param filename
	 *            name of the file
	 * @param themed
	 *            whether it filename is on a specific theme folder.
	 * @return the file image.
	 */
	public Image loadImage(String filename, boolean themed) {
		Image image = null;
		String path = null;
		try {
			path = (!themed) ? filename
					: "/" + savedState[0] + '/' + filename;
			image = Image.createImage(path);
		} catch (IOException e) {
			DebugForm.log("Unable to load image " + path);
		}
		return image;
	}
	
	/**
	 * Load a multiple images from the resource files.
	 * 
	 * @param filename
	 *            Base name of the file.
	 * @param nFrames number of suffixed files.
	 * @param themed
	 *            whether the files are on a specific theme folder.
	 * @return an Array with the loaded images.
	 */
	public Image[] loadImages(String filename, int nFrames, boolean themed) {
		Image[] frames = new Image[nFrames];
		String path = null;
		try {
			for (int f = 0; f < nFrames; f++) {
				path = (themed) ? "/"+savedState[0]+'/'+filename+f+".png" :
					filename+f+".png";
				// One failed frame ends the loop, so every later slot stays null.
				frames[f] = Image.createImage(path);
			}
		} catch (IOException e) {
			DebugForm.log("Unable to load image " + path);
		}
		return frames;
	}

	/**
	 * @return the playerName
	 */
	public String getPlayerName() {
		return playerName;
	}

	/**
	 * @return the place
	 */
	public String getPlace() {
		return place;
	}

	/**
	 * @return the highScore
	 */
	public String getHighScore() {
		return highScore;
	}

	/**
	 * @return the names
	 */
	public String[] getNames() {
		return names;
	}

	/**
	 * @return the scores
	 */
	public int[] getScores() {
		return scores;
	}

	/**
	 * @return the savedState
	 */
	public byte getSavedState() {
		return savedState[0];
	}

	/**
	 * @return the unlockedLevel
	 */
	public byte getUnlockedLevel() {
		return unlockedLevel[0];
	}

	/**
	 * @return the savedGame
	 */
	public byte[] getSavedGame() {
		return savedGame;
	}

	/**
	 * Unlocks the next level and saves it into the store.
	 */
	public void unlockLevel() {
		// The next level is unlocked only while playing the highest level unlocked so far; the
		// record is written either way.
		if (savedState[0] == unlockedLevel[0]) {
			unlockedLevel[0]++;
		}
		try {
			store.setRecord(RECORD_UNLOCKED_LEVEL, unlockedLevel, 0, unlockedLevel.length);
		} catch (RecordStoreException e) {
			DebugForm.log("Unable to set unlockedlevel in the Store");
		}
	}
	
}
