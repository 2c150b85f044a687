/*
 * Stand-in for the Nokia UI API's com.nokia.mid.sound.Sound, which no registry serves.
 * The phone's speaker is a device, so nothing is heard; the states and events are kept as on the
 * phone: state and event 0 is playing, 1 is stopped. Events reach the listener from the sound's
 * own thread, playing when a clip starts, stopped when it ends or when stop() is called. A tone
 * lasts its duration; a data clip, which is not decoded, lasts DATA_DURATION.
 */
package com.nokia.mid.sound;

public class Sound {

	private static final int PLAYING = 0, STOPPED = 1;
	/** How long a data clip lasts, in milliseconds. */
	private static final long DATA_DURATION = 2000;

	private long duration;
	private volatile int state = STOPPED;
	private volatile SoundListener listener;
	/** The play() that is current; an older run that wakes up sees a different number. */
	private int run;

	public Sound(int freq, long duration) {
		init(freq, duration);
	}

	/** As on the phone, a clip without data is refused. */
	public Sound(byte[] data, int type) {
		if (data == null) {
			throw new NullPointerException("no sound data");
		}
		duration = DATA_DURATION;
	}

	public void init(int freq, long duration) {
		this.duration = duration;
	}

	/** Nothing is heard, so the gain changes nothing. */
	public void setGain(int gain) {
	}

	public void setSoundListener(SoundListener listener) {
		this.listener = listener;
	}

	public int getState() {
		return state;
	}

	/** Plays the clip loop times, at least once. */
	public synchronized void play(int loop) {
		stop();
		final int current = ++run;
		final long length = duration * Math.max(1, loop);
		state = PLAYING;
		new Thread() {
			public void run() {
				// The phone reports the start a moment after play(), once the listener is set.
				pause(current, 10);
				if (isCurrent(current)) {
					send(PLAYING);
				}
				pause(current, length);
				if (isCurrent(current)) {
					state = STOPPED;
					send(STOPPED);
				}
			}
		}.start();
	}

	public synchronized void stop() {
		if (state == PLAYING) {
			run++;
			state = STOPPED;
			notifyAll();
			new Thread() {
				public void run() {
					send(STOPPED);
				}
			}.start();
		}
	}

	private synchronized boolean isCurrent(int current) {
		return current == run;
	}

	private synchronized void pause(int current, long millis) {
		long end = System.currentTimeMillis() + millis;
		try {
			for (long left = millis; current == run && left > 0; left = end - System.currentTimeMillis()) {
				wait(left);
			}
		} catch (InterruptedException e) {
		}
	}

	private void send(int event) {
		SoundListener l = listener;
		if (l != null) {
			l.soundStateChanged(this, event);
		}
	}
}
