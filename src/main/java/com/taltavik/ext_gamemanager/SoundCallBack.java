/*
 * Callback receiving the requested sound id and the instance id a play produced.
 */
package com.taltavik.ext_gamemanager;

public interface SoundCallBack
{
	void onPlayed(int soundId, long instanceId);
}
