/*
 * Stand-in for the Nokia UI API's com.nokia.mid.sound.SoundListener, which no registry serves.
 * The event is 0 when a sound starts playing and 1 when it stops.
 */
package com.nokia.mid.sound;

public interface SoundListener {

	void soundStateChanged(Sound sound, int event);
}
