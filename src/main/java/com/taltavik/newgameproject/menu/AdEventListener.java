/*
 * Callback interface reporting an ad that has loaded, closed or failed.
 */
package com.taltavik.newgameproject.menu;

public interface AdEventListener {
    public void onAdLoaded();
    public void onAdClosed();
    public void onAdFailed();
}
