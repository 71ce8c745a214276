/*
 * Callback that Music invokes when its player finishes playback.
 */
package com.taltavik.platform;

public interface MusicEventListener
{
	void onFinished();
}
