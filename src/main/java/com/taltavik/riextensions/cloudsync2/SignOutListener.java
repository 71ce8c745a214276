/*
 * Callbacks for sign-out progress and completion, with a freshness flag.
 */
package com.taltavik.riextensions.cloudsync2;

public interface SignOutListener {
    void onProgress(float progress);

    void onComplete(boolean isFresh);
}
