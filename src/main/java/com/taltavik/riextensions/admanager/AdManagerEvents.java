package com.taltavik.riextensions.admanager;

/***
 * Defines the interface for catching common ad events.
 * AdManager calls them as follows (the game's Game class implements them with these meanings):
 * onAdShown(spot) when an ad for the spot has downloaded, onAdError(spot) when its download failed,
 * onRewardEarned(spot) when the ad is on screen, onAdFailedToLoad() on the return from an ad,
 * onAdDismissed() when a video ad rewards the user (notifyAdClicked, which the video ads call on their
 * reward callback), onAdClosed() when the user skipped the video (notifyListenerFinished), and
 * onAdLoaded() when a show is skipped for the ad interval (onAdSkipped).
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
