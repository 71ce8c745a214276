/*
 * Notified by Sound when one of its instances is marked finished.
 */
package com.taltavik.ext_gamemanager;

public interface SoundEventListener {
	public void onSoundStopped();
}
