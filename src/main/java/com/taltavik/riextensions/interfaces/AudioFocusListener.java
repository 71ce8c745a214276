package com.taltavik.riextensions.interfaces;

/**
 * Listener for audio focus state changes on Android
 */
public interface AudioFocusListener {
    /**
     * Called when audio focus state changes
     * @param focusChange The new audio focus state
     */
    void onAudioFocusChanged(int focusChange);
}
