/*
 * Callback interface whose single method receives an integer audio focus change code.
 */
package com.taltavik.riextensions;

public interface AudioFocusListener {
   void onAudioFocusChange(int focusChange);
}
