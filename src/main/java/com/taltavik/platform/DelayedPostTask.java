package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

// Waits for the given delay, then posts the callback to the application
class DelayedPostTask implements Runnable {
	public int delayMs;
	public Runnable callback;

    public void run() {
		// Blocks whichever thread runs this, then hands the callback to Gdx.app.postRunnable, so it runs there
		// rather than on the sleeping thread.
		PlatformService.sleepThread(delayMs);
		Gdx.app.postRunnable(callback);
	}
}
