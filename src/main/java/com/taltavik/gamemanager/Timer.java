package com.taltavik.gamemanager;

public class Timer {
	public float time;
	public float duration;
	/**
	 * Time and duration are kept in frames at 60 per second.
	 */
	public boolean running; 	// is this timer doing anything
	public boolean paused; 	// when timer is paused
	public boolean dead = false;

	// create a timer with a duration based on seconds
	public Timer(float _durationSeconds) {
		setDuration(_durationSeconds);
	}

	// convert frame count to seconds
	public static float framesToSeconds(float _frames) {
		return (_frames / 60.f);
	}

	public static float framesToSecondsInt(int _frames) {
		return (_frames / 60.f);
	}

	public void clearDead() {
		// dead is always false after this.
		if (!dead) {
			return;
		}
		dead = false;
	}

	// Starts timer
	public void start() {
		startTimer(false);
	}

	public void startTimer(boolean startToEnd) {
		running = true;
		resetTime();

		if (startToEnd) {
			// Truncates to whole frames. For example, a duration of 90.6 starts at 90.
			time = (int) duration;
		}
	}

	// Stops timer and reset to 0 time
	public void stop() {
		running = false;
		resetTime();
	}

	// moves the elapsed time back by some number of seconds
	public void countDown(float _seconds) {
		// Truncates to whole frames. For example, 0.51 s removes 30 frames.
		time -= (int) (_seconds * 60.f); // cap timer to int units (like frames)
	}

	// returns the number of whole seconds elapsed
	public int getWholeSeconds() {
		return (int) (time / 60.f);
	}

	// returns the number of seconds elapsed
	public float getSeconds() {
		return (time / 60.f);
	}

	// returns the duration of timer (in frames)
	public float getDuration() {
		return duration;
	}

	public float getDurationSeconds() {
		return duration / 60.f;
	}

	// returns the elapsed time in whole frames
	public int getElapsedFrames() {
		return (int) (time);
	}

	// sets the duration in seconds
	public final void setDuration(float _duration) {
		duration = _duration * 60.f;
		resetTime();
	}

	// true if the timer is currently running
	public boolean isRunning() {
		return running;
	}

	// pause the timer
	public void pause() {
		paused = true;
	}

	public void setDurationSeconds(float _duration) {
		setDuration(_duration);
	}

	// resets the elapsed time
	public final void resetTime() {
		time = 0;
	}

	// resume the timer after a pause
	public void resume() {
		paused = false;
	}

	// call once a frame
	public boolean advanceFrame() {
		return advance(1);
	}

	// call every frame
	// returns true if the timer finished this frame
	public boolean advance(float _delta) {
		if (running && !paused) {
			time += _delta;
			// Fires only once time passes duration. For example, a 1 s timer advanced by 1 per
			// call fires on the 61st call, then restarts from 0.
			if (time > duration) {
				resetTime();
				return true;
			}
		}

		return false;
	}
}
