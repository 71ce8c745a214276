package com.taltavik.riextensions.admanager;

/***
 * Defines the interface for catching common ad events
 */
public interface AdManagerEvents {
    public void onAdLoaded();
    public void onAdFailedToLoad();
    public void onAdShown(String adUnit);
    public void onAdClosed();
    public void onRewardEarned(String adUnit);
    public void onAdDismissed();
    public void onAdError(String error);
}
