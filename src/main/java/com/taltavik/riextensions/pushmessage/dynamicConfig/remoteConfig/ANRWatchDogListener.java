/*
 * Callback contract with two hooks: one receives an AnrError report, the other a warning given a
 * count in seconds.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import anr.watchdog.error.AnrError;

public interface ANRWatchDogListener {
    void onAnrReport(final AnrError error);

    void onAnrWarning(long anrInSecond);
}
