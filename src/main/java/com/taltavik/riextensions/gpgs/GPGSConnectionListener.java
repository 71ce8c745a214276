package com.taltavik.riextensions.gpgs;

/**
 * Receives Google Play Games Services connection events.
 */
public interface GPGSConnectionListener {
    /**
     * Called when the connection to the Google Play Games Services account succeeds.
     */
    public void onConnected();

    /**
     * Called when the connection to the Google Play Games Services account fails.
     */
    public void onConnectionFailed();
}
