/*
 * Callback run once when an asynchronous notification ping attempt finishes, whether it succeeded
 * or failed.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

public interface TaskCompletionListener {
    void onComplete();
}
