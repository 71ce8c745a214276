package com.github.anrwatchdog;

/**
 * Listener notified when the main thread stays blocked.
 */
public interface ANRWatchDogListener {

    /**
     * Called when the main thread has been blocked for the fatal time.
     *
     * @param error the error describing the ANR.
     */
    void onAnrReport(ANRError error);

    /**
     * Called when the main thread has been blocked for the report time.
     *
     * @param reportTime the report time in milliseconds.
     */
    void onAnrWarning(long reportTime);
}
