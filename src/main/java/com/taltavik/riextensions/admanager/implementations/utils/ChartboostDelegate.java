/*
 * Receives the Chartboost SDK callbacks and routes them to the ad classes. Interstitial events are
 * looked up by location in ChartboostAd.adsBySpot and forwarded to the registered ChartboostAd.
 * Rewarded-video events go to the ChartboostVideoAd singleton or to its static flags. Most
 * handlers catch exceptions and only log them or print the stack trace. In-play and more-apps
 * events are only logged, and each should-method overridden here returns true, so requests and
 * displays go ahead.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import android.content.Context;

import com.chartboost.sdk.Model.CBError;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.ChartboostAd;
import com.taltavik.riextensions.admanager.implementations.ChartboostVideoAd;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.platform.DictionaryKeyValue;

public class ChartboostDelegate extends com.chartboost.sdk.ChartboostDelegate {

    public static void log(String str) {
        Debug.log("<<ChartboostAd>> " + str);
    }

    @Override
    public void didCacheInPlay(String location) {
        log("didCacheInPlay(" + location + ")");
    }

    @Override
    public void didCacheInterstitial(String location) {
		try{
			super.didCacheInterstitial(location);
			DictionaryKeyValue adsBySpot = ChartboostAd.adsBySpot;
	        // For a location with no registered ad, the lookup yields null and the call on it
	        // throws; the catch below turns that into a log line.
	        if (adsBySpot != null)
	            ((ChartboostAd) adsBySpot.get(location)).onAdLoaded();
	        log("did cache intersitial1");
		}
		catch(Throwable e)
		{
			log("Exception in caching...");
		}
    }

    @Override
    public void didCacheMoreApps(String location) {
        log("didCacheMoreApps(" + location + ")");
    }

    @Override
    public void didCacheRewardedVideo(String location) {
        log("didCacheRewardedVideo(" + location + ")");
        // Ends the wait in ChartboostVideoAd.cacheAd3, which then confirms success with
        // hasRewardedVideo.
        ChartboostVideoAd.cached = true;
    }

    @Override
    public void didClickInterstitial(String location) {
    	try{
			super.didClickInterstitial(location);
	        // Clicks are reported only for spots that cacheAd2 registered.
	        if (ChartboostAd.adsBySpot != null)
	            if (ChartboostAd.adsBySpot.get(location) != null)
	                ((ChartboostAd) ChartboostAd.adsBySpot.get(location)).onAdClicked(location);
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    }

    @Override
    public void didClickMoreApps(String location) {
        log("didClickMoreApps(" + location + ")");
    }

    @Override
    public void didClickRewardedVideo(String location) {
        log("didClickRewardedVideo(" + location + ")");
    	try {
    		ChartboostVideoAd.getInstance().onAdClicked(location);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    @Override
    public void didCloseInterstitial(String spot) {
    	try{
			// Only logged here; returning to the game happens in didDismissInterstitial.
			super.didCloseInterstitial(spot);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
        log("Did close Interstitial for spot = " + spot);
    }

    @Override
    public void didCloseRewardedVideo(String location) {
        log("didCloseRewardedVideo(" + location + ")");
        try{
	        // A close without completion reports the close and resumes the game through
	        // returnedFromAd, but grants no reward.
	        AdManager.adClosed(((Context) ExtensionManager.activityContext));
	        ChartboostVideoAd.getInstance().onAdShown();
	        AdManager.returnedFromAd();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }

    @Override
    public void didCompleteRewardedVideo(String location, int reward) {
        log("didCompleteRewardedVideo(" + location + "," + reward + ")");
    	try{
	        // A completed video reports the close and then rewards the user through rewardUser2,
	        // without calling returnedFromAd.
	        AdManager.adClosed(((Context) ExtensionManager.activityContext));
	        ChartboostVideoAd.getInstance().onAdShown();
	
	        ChartboostVideoAd.getInstance().rewardUser2();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }

    @Override
    public void didDismissInterstitial(String location) {
    	try{
	        super.didDismissInterstitial(location);
	        if (ChartboostAd.adsBySpot != null) {
	            // A registered ad handles the close itself through onAdClosed; otherwise
	            // returnedFromAd is called directly so that the game still resumes.
	            if (ChartboostAd.adsBySpot.get(location) != null)
	                ((ChartboostAd) ChartboostAd.adsBySpot.get(location)).onAdClosed();
	            else
	                AdManager.returnedFromAd();
	        }
            else
                AdManager.returnedFromAd();
    	}
        catch(Throwable e)
        {
        	log("Exception in didDismissInterstitial...");
        }
        log("Did dismiss Interstitial for spot = " + location);
    }
 
    @Override
    public void didDismissRewardedVideo(String location)
    {
    	AdManager.adClosed(((Context) ExtensionManager.activityContext));
    	log("didDismissRewardedVideo(" + location + ")");
    }

    @Override
    public void didDisplayInterstitial(String spot) {
    	try{
			super.didDisplayInterstitial(spot);
	        // Without a registered ad for the spot, the game resumes at once instead of the ad
	        // being marked displayed.
	        if (ChartboostAd.adsBySpot != null) {
	            if (ChartboostAd.adsBySpot.get(spot) != null)
	                ((ChartboostAd) ChartboostAd.adsBySpot.get(spot)).onAdDisplayed();
	            else
	                AdManager.returnedFromAd();
	        }
            else
                AdManager.returnedFromAd();
	        log("Did display interstitial for spot = " + spot);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }

    @Override
    public void didDisplayRewardedVideo(String spot) {
        log("didDisplayRewardedVideo(" + spot + ")");
    	try{
	        AdManager.adOpened(((Context) ExtensionManager.activityContext));
	        ChartboostVideoAd.getInstance().displayed = true;
	        AdManager.adShown();
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }

    @Override
    public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
        log("didFailToLoadInPlay(" + location + ")");
    }

    @Override
    public void didFailToLoadInterstitial(String spot, CBError.CBImpressionError error) {
    	try{
    		super.didFailToLoadInterstitial(spot, error);
        	// compareTo on an enum returns 0 only for the same constant, so this matches exactly
        	// these four errors; any other error is passed only to super and no ad is notified.
        	if (error.compareTo(CBError.CBImpressionError.INVALID_LOCATION) == 0 || error.compareTo(CBError.CBImpressionError.NO_AD_FOUND) == 0 || error.compareTo(CBError.CBImpressionError.ASSETS_DOWNLOAD_FAILURE) == 0 || error.compareTo(CBError.CBImpressionError.NETWORK_FAILURE) == 0) {
                // The error's ordinal and name become the code and description passed to
                // onAdLoadFailed.
                int errCode = error.ordinal();
                String errorInfo = error.name();
                if (ChartboostAd.adsBySpot != null)
                    if (spot != null)
                        if (ChartboostAd.adsBySpot.get(spot) != null)
                            ((ChartboostAd) ChartboostAd.adsBySpot.get(spot)).onAdLoadFailed(errCode, errorInfo);
                log("did failed to load interstitials for spot= " + spot + " error = " + error.toString());
            }
    	}
    	catch(Throwable e)
    	{
    		log("Exception in didFailToLoadInterstitial...");
    	}
	}

    @Override
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
        log("didFailToLoadRewardedVideo(" + location + "," + error.toString() + ")");
        // Failure sets the same flag as success so that cacheAd3 stops waiting; hasRewardedVideo
        // then reports false.
        ChartboostVideoAd.cached = true;
    }

    @Override
    public void didFailToRecordClick(String location, CBError.CBClickError error) {
        log("didFailToRecordClick(" + location + ")");
    }

    @Override
    public boolean shouldDisplayInterstitial(String location) {
        log("shouldDisplayInterstitial(" + location + ")");
        return true;
    }

    @Override
    public boolean shouldDisplayMoreApps(String location) {
        log("shouldDisplayMoreApps(" + location + ")");
        return true;
    }

    @Override
    public boolean shouldDisplayRewardedVideo(String location) {
        log("shouldDisplayRewardedVideo(" + location + ")");
    	try{
	        // Marks the video as displayed before the SDK shows it, since returning true lets the
	        // display proceed.
	        ChartboostVideoAd.getInstance().displayed = true;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
        return true;
    }

    @Override
    public boolean shouldRequestInterstitial(String location) {
        log("shouldRequestInterstitial(" + location + ")");
        return true;
    }

    @Override
    public void willDisplayVideo(String location) {
        log("willDisplayVideo(" + location + ")");
        // Stops the bring-to-front watchdog that ChartboostVideoAd.showAd3 started.
        ChartboostVideoAd.videoDisplayed = true;
    }
}
