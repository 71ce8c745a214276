/*
 * Callback that Sound.endInstance invokes through onSoundEnded whenever it ends an instance.
 */
package com.taltavik.platform;

public interface SoundEventListener {
    public void onSoundEnded();
}
