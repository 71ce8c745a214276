/*
 * Frame-count timer: durations given in seconds are stored as sixtieths of a second, and each tick
 * adds one. With setDurationSeconds(2), duration is 120 and tick returns true on the 121st tick,
 * after which autoReset starts counting from zero again. Ticks do nothing unless the timer is
 * started and not paused.
 */
package com.taltavik.ext_gamemanager;

public class Timer {

    public float duration = 0;
    public float elapsed = 0;
    public boolean active = false;
    public boolean autoReset;

    public boolean running;
    public boolean paused;

    public Timer(float duration) {
        setDurationSeconds(duration);
        setAutoReset(true);
    }

    public float getDurationSeconds() {
        return duration / 60f;
    }

    public final void setDurationSeconds(float seconds) {
        this.duration = seconds * 60f;
        resetElapsed();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Takes seconds like setDurationSeconds and also resets elapsed.
     */
    public void setDuration(float timeDuration) {
        setDurationSeconds(timeDuration);
    }

    public final void resetElapsed() {
        elapsed = 0f;
    }

    public void setAutoReset(boolean value) {
        autoReset = value;
    }

    public boolean tick() {
        return advance(1f);
    }

    public boolean advance(float delta) {
        if (!isRunning() || paused)
        {
            return false;
        }

        elapsed += delta;

        if (elapsed > duration)
        {
            if (autoReset) {
                resetElapsed();
            }

            return true;
        }

        return false;
    }

    public void start(boolean elapsedToDuration) {
        running = true;
        resetElapsed();

        if(elapsedToDuration){
            // Starting at the duration means the next tick crosses the threshold, for example 120
            // becomes 121, which is greater than 120.
            elapsed = (int)duration;
        }
    }

    public void startUnlessInfinite()
    {
        // a duration of -1 second marks a timer that never starts
        if (duration == -60f) return;

        start(false);
    }

    public void stop() {
        running = false;
        resetElapsed();
    }


}
