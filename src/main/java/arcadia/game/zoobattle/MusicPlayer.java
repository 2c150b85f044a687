package arcadia.game.zoobattle;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * MusicPlayer
 * 
 * The class handles the storing and playing of one tone, and notes.
 */
public class MusicPlayer implements SoundListener {

	private MainCanvas canvas;

	private Sound sound;

	/** These are the available option */
	public static final byte OPTION_BEEP = 0x0, OPTION_MUSIC = 0x1;
	/** true when a option is active. */
	public static byte[] DEFAULT_OPTIONS = { 0x1, 0x0 };
	private byte[] options;

	/** each value points to a sound clip */
	public static final byte SOUND_NONE = 0x0, SOUND_WELCOME = 0x1, SOUND_WIN = 0x2;
	public static final byte SOUND_LOSE = 0x3, SOUND_TONE_E = 0x4;
	public static final byte SOUND_TONE_C = 0x5, SOUND_TONE_F = 0x6;
	public static final byte SOUND_STAGE = 0x7, SOUND_MUSIC_A = 0x8;
	private static final byte SOUND_MUSIC_B = 0x9;
	/** the value of the current sound. This changes with change of sound. */
	private int currentSound;
	private boolean ready;
	/** Sound volume. */
	private int volume;

	// SOUND RESOURCES
	private static byte[] stageTrack, musicTrackA, musicTrackB, winJingle,
			loseJingle, welcomeJingle;

	public MusicPlayer(byte[] options) {
		this.currentSound = SOUND_NONE;
		this.ready = false;
		this.volume = 100;
		this.options = options;
		stageTrack = loadData("/stage.ott");
		musicTrackA = loadData("/music1.ott");
		musicTrackB = loadData("/music2.ott");
		winJingle = loadData("/win.ott");
		loseJingle = loadData("/lose.ott");
		welcomeJingle = loadData("/welcome.ott");
		sound = new Sound(440, 1000);
		sound.init(440, 1000);
		sound.setGain(volume);
		sound.setSoundListener(this);
	}

	private byte[] loadData(String filename) {
		try {
			InputStream is = getClass().getResourceAsStream(filename);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int b;
			while ((b = is.read()) != -1) {
				baos.write(b);
			}
			is.close();
			return baos.toByteArray();
		} catch (IOException e) {
			DebugForm.log("Error loading sound data");
		}
		return null;
	}

	/**
	 * This is a mechanism for saving options in the Record Store.
	 * 
	 * @return byte representing all the active options.
	 */
	public byte[] getOptions() {
		return options;
	}

	/**
	 * Checks the specified option,
	 * 
	 * @param type
	 *            option to check
	 * @return true if the option is on or active.
	 */
	public boolean isOptionOn(int type) {
		// An option is on only when its byte is exactly 1.
		return (options[type] == 0x1);
	}

	/**
	 * Toggles the On/Off value of a option
	 * 
	 * @param option
	 *            to change.
	 */
	public void toggleOption(int option) {
		// Flips 0 and 1; for example 1 becomes (1 + 1) % 2 = 0.
		options[option] = (byte) ((options[option] + 1) % 2);
	}

	/**
	 * Plays a simple tone, if the option tones is on.
	 * 
	 * @param note
	 * @param duration
	 */
	private void playTone(int note, long duration) {
		if (options[OPTION_BEEP] == 0x1) {
			sound.init(note, duration);
			sound.play(1);
		}
	}

	/**
	 * plays the specified audio clip in a loop
	 * 
	 * @param data
	 *            byte of sound.
	 */
	private void playData(byte[] data) {
		if (options[OPTION_MUSIC] == 0x1) {
			sound = new Sound(data, 1);
			sound.play(1);
			sound.setSoundListener(this);
		}
	}

	/**
	 * Play a given sound.
	 * 
	 * @param id
	 */
	public void playSound(int id) {
		switch (id) {
		case SOUND_TONE_E:
			playTone(E6, TONE_TIME);
			break;
		case SOUND_TONE_C:
			playTone(C6, TONE_TIME);
			break;
		case SOUND_TONE_F:
			playTone(F6, TONE_TIME);
			break;
		case SOUND_STAGE:
			stopSound();
			playData(stageTrack);
			break;
		case SOUND_MUSIC_A:
			stopSound();
			playData(musicTrackA);
			break;
		case SOUND_MUSIC_B:
			// No stopSound here, so the alternating track keeps currentSound as B.
			playData(musicTrackB);
			break;
		case SOUND_WELCOME:
			stopSound();
			playData(welcomeJingle);
			break;
		case SOUND_WIN:
			stopSound();
			playData(winJingle);
			break;
		case SOUND_LOSE:
			stopSound();
			playData(loseJingle);
			break;
		}
		// Recorded so the listener can tell which music track to queue next.
		currentSound = id;
	}

	/**
	 * Stops the music and redefines the player state to not playing.
	 */
	public synchronized void stopSound() {
		ready = false;
		currentSound = SOUND_NONE;
		if (sound.getState() != 1) {
			sound.stop();
		}
	}

	/**
	 * Controls the sound looping. This method will play another sound in the
	 * same track.
	 * 
	 * @param s
	 *            playing
	 * @param event
	 *            of the change.
	 */
	public void soundStateChanged(Sound s, int event) {
		// Event 1 is handled as clip end and event 0 as clip start; ready must be set by a start
		// before an end switches tracks, so clips stopped before starting do not loop.
		if (event == 1) {
			if (ready) {
				if (currentSound == SOUND_MUSIC_A) {
					ready = false;
					// Tracks A and B alternate to make a continuous loop.
					playData(musicTrackB);
					currentSound = SOUND_MUSIC_B;
				} else if (currentSound == SOUND_MUSIC_B) {
					ready = false;
					playData(musicTrackA);
					currentSound = SOUND_MUSIC_A;
				}
			}
		} else if (event == 0) {
			ready = true;
		}
	}

	public void stopMusic() {
		stopSound();
	}

	// Notes' frequencies.
	public static final int C6 = 2093;
	public static final int E6 = 2637;
	public static final int F6 = 2960;

	// tone time in miliseconds.
	private static final int TONE_TIME = 150;
}
