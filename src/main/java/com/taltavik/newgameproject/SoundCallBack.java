/*
 * Callback receiving a sound channel id, a time and a duration.
 */
package com.taltavik.newgameproject;

public interface SoundCallBack {

    public abstract void onSound(int channelId, long time, float duration);

}
