/*
 * Callback that receives whether an ad blocker was detected.
 */
package com.taltavik.riextensions.admanager;

public interface AdBlockerStatusListener {
    public void onAdBlockerDetected(boolean result);
}
