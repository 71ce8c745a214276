/*
 * Loads and shows AdMob interstitials for four named spots ("start", "middle", "end",
 * "interstitial"), each kept in its own static slot shared by every instance. requestAd builds one
 * shared AdRequest, starts the load on the UI thread, then blocks its own thread until a load
 * callback clears the loading flag, and returns whether the load succeeded. setAdUnit shows the
 * stored ad for a spot, showAd cancels a pending request, and isLoaded waits six seconds and
 * reports whether an impression was recorded. setupCallbacks wires paid-event revenue reporting to
 * the analytics and AppsFlyer managers, and wires impression, click and dismissal to AdManager.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AFAdRevenueData;
import com.appsflyer.MediationNetwork;
import com.github.anrwatchdog.EventLogger;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.taltavik.appsflyersdkwrapper.AppsFlyerAnalyticsWrapper;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.AdmobInitHelper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.appsflyer.AppsFlyerManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class AdmobAd extends Ad
{

	//Variables
	public static InterstitialAd startAd;
	/**
	 * Slots are static, so a later load for the same spot replaces the ad stored by any earlier
	 * instance.
	 */
	public static InterstitialAd middleAd;
	public static InterstitialAd endAd;
	public static InterstitialAd interstitialAd;
	/**
	 * Built once by requestAd and reused until initialize clears requestBuilt.
	 */
	public static AdRequest adRequest;
	public static Bundle extras;
	public static boolean requestBuilt;
	/**
	 * loading is polled by requestAd's wait loop and cleared from load callbacks on other threads;
	 * failed decides requestAd's return value once loading is false.
	 */
	public boolean loading = false;
	public boolean failed = false;
	public boolean impressed = false;
	public boolean cancelled = false;
	public String spot = "";


	/**
	 * Maps adId, the adapter's simple class name once setupCallbacks has resolved it, to a network
	 * by substring. "lovin" and "meta" are tested before "facebook", so a name holding both "meta"
	 * and "facebook" maps to APPLOVIN_MAX, and a name like "AdMobAdapter" matches nothing and
	 * stays GOOGLE_ADMOB.
	 */
	private MediationNetwork resolveNetwork()
	{
		MediationNetwork mediationNetwork = MediationNetwork.GOOGLE_ADMOB;
		if(this.adId.toLowerCase().contains("unity")){
			mediationNetwork = MediationNetwork.UNITY;
		} else if(this.adId.toLowerCase().contains("lovin") || this.adId.toLowerCase().contains("meta")){
			mediationNetwork = MediationNetwork.APPLOVIN_MAX;
		} else if(this.adId.toLowerCase().contains("facebook")){
			mediationNetwork = MediationNetwork.CUSTOM_MEDIATION;
		}

		return mediationNetwork;
	}

	/**
	 * Sends nothing unless AppsFlyer is initialized; est is the truncated decimal string built in
	 * the paid-event listener and is parsed back to a double for the revenue amount.
	 */
	private void reportRevenue(AdValue adValue, String est) {
		if(AppsFlyerManager.getInstance().isInitialized()) {
			MediationNetwork mediationNetwork = resolveNetwork();

			AFAdRevenueData adRevenueData = new AFAdRevenueData(
					"admob",
					mediationNetwork,
					adValue.getCurrencyCode(),
					Double.parseDouble(est)
			);

			Map<String, String> additionalParams = new HashMap<>();
			additionalParams.put("country", ExtensionManager.countryCode);
			additionalParams.put("ad_unit", networkName);
			additionalParams.put("ad_type", "interstitial");
			additionalParams.put("placement", spot);
			additionalParams.put("value", est);

			AppsFlyerAnalyticsWrapper.logAdRevenue(adRevenueData, additionalParams);
		}
	}

	/**
	 * Clears the start, middle and end slots and forces the next requestAd to rebuild the
	 * AdRequest, so the current consent flag is applied again; interstitialAd is left as is.
	 */
	public static void initialize()
	{
		Debug.log("admob init");
		requestBuilt = false;
		startAd = null;
		middleAd = null;
		endAd = null;
	}

	public static InterstitialAd setMiddleAd(InterstitialAd ad) {
		middleAd = ad;
		return ad;
	}

	public static InterstitialAd getEndAd() {
		return endAd;
	}

	public static InterstitialAd setEndAd(InterstitialAd ad) {
		endAd = ad;
		return ad;
	}

	public static InterstitialAd getInterstitialAd() {
		return interstitialAd;
	}

	public static InterstitialAd setInterstitialAd(InterstitialAd ad) {
		interstitialAd = ad;
		return ad;
	}
	/**
	 * setLoadErrorValue and setLoadErrorCode store the error number through setBidValue, and the
	 * text setters store the message through setPlacement.
	 */
	public static void setLoadErrorValue(AdmobAd ad, float errorCode) {
		ad.setBidValue(errorCode);
	}

	public static void setLoadErrorText(AdmobAd ad, String msg) {
		ad.setPlacement(msg);
	}

	public static void setLoadErrorCode(AdmobAd ad, float errorCode) {
		ad.setBidValue(errorCode);
	}

	public static void setLoadErrorMessage(AdmobAd ad, String msg) {
		ad.setPlacement(msg);
	}

	public static void logMessage(String msg) {
		Debug.log("AdmobAd>> "+msg);
	}

	public static AdRequest getAdRequest() {
		return adRequest;
	}

	/**
	 * callback on ad impression
	 */
	public void notifyImpression()
	{
		AdManager.onAdShown(spot);
	}
	public void onAdDismissed(){
		onReturnFromAd();
	}
	/**
	 * Setting failed while clearing loading ends requestAd's wait loop with a false result.
	 */
	public void onAdLoadFailed(){
		EventLogger.e("RI_AdmobAd_onAdFailedToLoad1_"+spot);
		Debug.log("Admob ad failed to load");
		loading = false;
		failed = true;
	}

	public void onAdLoadSucceeded(){
		EventLogger.e("RI_AdmobAd_onAdLoaded1_"+spot);
		Debug.log("Admob ad loaded");
		loading = false;
		failed = false;
	}
	public static InterstitialAd getStartAd() {
		return startAd;
	}
	/**
	 * impressed is what isLoaded reports after its delay.
	 */
	public void recordImpression() {
		impressed = true;
		notifyImpression();
	}

	public static String getSpot(AdmobAd startAd) {
		return startAd.spot;
	}

	public static void sendRevenue(AdmobAd ad, AdValue adValue, String est) {
		ad.reportRevenue(adValue,est);
	}
	public static InterstitialAd setStartAd(InterstitialAd ad) {
		startAd = ad;
		return ad;
	}
	/**
	 * Static wrappers used from anonymous callbacks to reach instance methods of the enclosing ad.
	 */
	public static void handleClick(final AdmobAd ad1) {
		ad1.reportClick();
	}

	public static void setupAd(final AdmobAd ad1, InterstitialAd ad2){
		ad1.setupCallbacks(ad2);
	}

	/**
	 * Reports click to the Click Callback of Ad Manager
	 */
	public final void reportClick()
	{
		// errorMessage holds the load's response id after a successful load, so the click event
		// carries it.
		AdManager.sendAdEvent(AdManager.interstitialClickedEvent, state, spot, networkName, errorMessage);

	}

	public static InterstitialAd getMiddleAd() {
		return middleAd;
	}
	
	/**
	 * Releases the Ad in Dismissed state
	 */
	public void onReturnFromAd() {
		// A request cancelled through showAd does not report a close to AdManager.
		if (!cancelled) {
			EventLogger.e("RI_AdmobAd_returnFromAd_"+spot);
			AdManager.onAdClosed();
		}
	}

	/**
	 * Attaches the paid-event and full-screen callbacks to the loaded ad
	 * @param ad2
	 */
	public final void setupCallbacks(final InterstitialAd ad2) {

		// Only a loaded ad gets callbacks; a null ad leaves this instance with no show, click or
		// dismiss handling.
		if(ad2==null){
			return;
		}


		try {

			try{
				// Runs per paid event: logs the value to analytics as "ri_ad_value", then forwards
				// it to AppsFlyer through sendRevenue.
				ad2.setOnPaidEventListener(new OnPaidEventListener() {
					@Override
					public void onPaidEvent(AdValue adValue) {
						DictionaryKeyValue<String, Object> dkv = new DictionaryKeyValue<>();
						dkv.put("NetworkName", state);
						dkv.put("spot", getSpot(AdmobAd.this));
						dkv.put("mediationNetwork", adId);
						dkv.put("adUnitId", networkName);
						dkv.put("adType", "interstitial");
						dkv.put("adValueMicros", adValue.getValueMicros());

						try{
							dkv.put("precisionType", "" + adValue.getPrecisionType());
						}catch (Exception e){
							e.printStackTrace();
						}

						dkv.put("currency", adValue.getCurrencyCode());

						// Converts micros to units, e.g. 2500000 micros gives 2.5.
						String est = BigDecimal.valueOf(adValue.getValueMicros() * Math.pow(10.0f, -6.0f)).toString();

						// Strings of eight or more characters are cut to five decimals, e.g.
						// "1.2345678" becomes "1.23456"; shorter strings such as "2.5" are kept
						// whole.
						if (est.length() >= 8) {
							est = est.substring(0, est.indexOf(".") + 6);
						}
						dkv.put("value", Double.parseDouble(est));

						AnalyticsManager.logEvent("ri_ad_value", dkv, false);

						sendRevenue(AdmobAd.this,adValue,est);
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
		
			try {

				// Replaces adId with the last dot-separated part of the mediation adapter class
				// name, e.g. "com.google.ads.mediation.admob.AdMobAdapter" becomes "AdMobAdapter";
				// this runs asynchronously, so resolveNetwork may see the old value if a paid
				// event arrives first.
				Utility.executeAsync(new Runnable() {
					@Override
					public void run() {
						adId = ad2.getResponseInfo().getMediationAdapterClassName();
						if (adId.contains(".")) {
							adId = adId.substring(adId.lastIndexOf(".") + 1);
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}


			Utility.executeAsync(new Runnable() {
				@Override
				public void run() {
					adId = ad2.getResponseInfo().getMediationAdapterClassName();
					if (adId.contains(".")) {
						adId = adId.substring(adId.lastIndexOf(".") + 1);
					}
				}
			});
		}catch (Exception e)
		{
			e.printStackTrace();
		}



		ad2.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdShowedFullScreenContent() {

			}

			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				// A show failure is recorded as a load failure, setting failed to true.
				logMessage("onAdFailedToLoad" + getSpot(AdmobAd.this));
				onAdLoadFailed();
			}

			@Override
			public void onAdImpression() {
				logMessage("onAdShowedFullScreenContent called" + getSpot(AdmobAd.this));
				// impressed is reset to false by setAdUnit before each show, so isLoaded reflects
				// only the latest show.
				recordImpression();
			}

			@Override
			public void onAdClicked() {
				super.onAdClicked();
				handleClick(AdmobAd.this);
			}

			@Override
			public void onAdDismissedFullScreenContent() {
				logMessage("onAdClosed called" + getSpot(AdmobAd.this));
				// Restores the audio muted in setAdUnit before AdManager is told the ad closed.
				AdManager.unmuteAudio((Context) ExtensionManager.activityContext);
				AdmobAd.this.onAdDismissed();
			}
		});
	}

	/**
	 * Requests an interstitial for the given spot and waits until it loads or fails
	 * @param spotName
	 * @param adUnit
	 * @return true if the ad loaded
	 */
	@Override
	public boolean requestAd(final String spotName, final String adUnit) {
		// The calling thread blocks in both sleep loops below, polling every 500 ms, until the
		// helper reports initialized and a callback clears loading.
		loading = true;
		spot = spotName;

		AdmobInitHelper.initialize();

		while(!AdmobInitHelper.initialized){
			Utility.sleepMillis(500);
		}

		// Without user consent the "npa" extra is set to "1" in the shared request; the value is
		// fixed until initialize resets requestBuilt.
		if(!AdmobAd.requestBuilt) {
			extras = new Bundle();
			if (!ExtensionManager.userConsent) {
				extras.putString("npa", "1");
			}
			AdmobAd.adRequest = new AdRequest.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, extras)
					.build();
			AdmobAd.requestBuilt = true;
		}



		((Activity) ExtensionManager.activityContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {

				// Load is started inside the UI-thread runnable; any exception here marks the
				// request failed so the wait loop can end.
				recordStartTime();
				InterstitialAd.load(((Context) ExtensionManager.activityContext), adUnit, AdmobAd.getAdRequest(), new InterstitialAdLoadCallback() {

					@Override
					public void onAdLoaded(final InterstitialAd ad2) {

						recordEndTime();

						// An unrecognised spotName stores no ad and attaches no callbacks, yet the
						// load still ends as succeeded and requestAd returns true.
						switch (spotName) {
							case "start":
								AdmobAd.setStartAd(ad2);
								AdmobAd.setupAd(AdmobAd.this, AdmobAd.getStartAd());
								break;
							case "end":
								AdmobAd.setEndAd(ad2);
								AdmobAd.setupAd(AdmobAd.this, AdmobAd.getEndAd());
								break;
							case "middle":
								AdmobAd.setMiddleAd(ad2);
								AdmobAd.setupAd(AdmobAd.this, AdmobAd.getMiddleAd());
								break;
							case "interstitial":
								AdmobAd.setInterstitialAd(ad2);
								AdmobAd.setupAd(AdmobAd.this, AdmobAd.getInterstitialAd());
								break;
						}

						// The catch covers only a failure to schedule the task; success is
						// signalled from the async task after the response id is stored in
						// errorMessage.
						try {
							Utility.executeAsync(new Runnable() {
								@Override
								public void run() {
									AdmobAd.this.errorMessage = ad2.getResponseInfo().getResponseId();

									AdmobAd.this.onAdLoadSucceeded();
								}
							});
						} catch (Exception e) {

							// On that scheduling failure the just-stored ad is dropped and -1 is
							// recorded as the error value.
							switch (spotName) {

								case "start":
									AdmobAd.setStartAd(null);
									break;
								case "end":
									AdmobAd.setEndAd(null);
									break;
								case "middle":
									AdmobAd.setMiddleAd(null);
									break;
								case "interstitial":
									AdmobAd.setInterstitialAd(null);
									break;
							}

							AdmobAd.setLoadErrorValue(AdmobAd.this, -1);
							AdmobAd.setLoadErrorText(AdmobAd.this, e.getMessage());
							AdmobAd.this.onAdLoadFailed();
						}

					}

					@Override
					public void onAdFailedToLoad(final LoadAdError e) {
						// Clears the spot's slot so setAdUnit shows nothing for it; failure is
						// signalled asynchronously, which ends requestAd's wait with false.
						AdmobAd.setLoadErrorCode(AdmobAd.this, e.getCode());
						AdmobAd.setLoadErrorMessage(AdmobAd.this, e.getMessage());

						switch (spotName) {
							case "start":
								AdmobAd.setStartAd(null);
								break;
							case "end":
								AdmobAd.setEndAd(null);
								break;
							case "middle":
								AdmobAd.setMiddleAd(null);
								break;
							case "interstitial":
								AdmobAd.setInterstitialAd(null);
								break;
						}

						Utility.executeAsync(new Runnable() {
							@Override
							public void run() {

								AdmobAd.logMessage("onAdFailedToLoad: " + e.getMessage());
								AdmobAd.this.onAdLoadFailed();
							}
						});

					}
				});

				}catch (Exception e){
					onAdLoadFailed();
				}



			}

		});
		// Ends when onAdLoadSucceeded, onAdLoadFailed or showAd clears loading.
		while (loading == true){
			Utility.sleepMillis(500);
		}
		if(failed==true){
			logMessage("Returning false "+spotName);

			return false;
		}

		logMessage("Returning True "+spotName);

		return true;
	}

	/**
	 * Cancels the pending ad request
	 */
	@Override
	public void showAd() {
		// Despite its name this cancels: forcing loading false and failed true makes a waiting
		// requestAd return false, and cancelled suppresses the close report in onReturnFromAd.
		EventLogger.e("RI_AdmobAd_cancelAd_"+spot);
		cancelled = true;
		loading = false;
		failed = true;
	}

	@Override
	public boolean isLoaded() {
		// Blocks the caller six seconds to give the impression callback time to arrive, then
		// returns whether one was recorded.
		Utility.sleepMillis(6000);
		return impressed;
	}

	/**
	 * Shows the loaded interstitial for the given spot
	 * @param spotName
	 */
	@Override
	public void setAdUnit(final String spotName) {
		EventLogger.e("RI_AdmobAd_showAd_"+spot);
		AdManager.muteAudio((Context) ExtensionManager.activityContext);
		// Mutes audio before showing; it is restored in the dismissal callback.
		impressed = false; //reset impressed to false
		// Shows the slot for spotName only if it holds a loaded ad; an empty slot or unknown name
		// shows nothing and leaves the audio muted.
		switch (spotName) {

			case "start":
				if(Debug.enabled && startAd != null){
					logMessage("interstitial mediation network: "+startAd.getResponseInfo().getMediationAdapterClassName()+"_spot_"+spot);
				}
				if(AdmobAd.startAd != null) {
					// Immersive mode is set before show so the ad is displayed full screen without
					// system bars.
					AdmobAd.startAd.setImmersiveMode(true);
					AdmobAd.startAd.show(((Activity) ExtensionManager.activityContext));
				}
				break;
			case "end":
				if(Debug.enabled && endAd != null){
					logMessage("interstitial mediation network: "+endAd.getResponseInfo().getMediationAdapterClassName()+"_spot_"+spot);
				}
				if(AdmobAd.endAd != null) {
					AdmobAd.endAd.setImmersiveMode(true);
					AdmobAd.endAd.show(((Activity) ExtensionManager.activityContext));
				}
				break;
			case "middle":
				if(Debug.enabled && middleAd != null){
					logMessage("interstitial mediation network: "+middleAd.getResponseInfo().getMediationAdapterClassName()+"_spot_"+spot);
				}
				if(AdmobAd.middleAd != null) {
					AdmobAd.middleAd.setImmersiveMode(true);
					AdmobAd.middleAd.show(((Activity) ExtensionManager.activityContext));
				}
				break;
			case "interstitial":
				if(Debug.enabled && interstitialAd != null){
					logMessage("interstitial mediation network: "+interstitialAd.getResponseInfo().getMediationAdapterClassName()+"_spot_"+spot);
				}
				if(AdmobAd.interstitialAd != null) {
					AdmobAd.interstitialAd.setImmersiveMode(true);
					AdmobAd.interstitialAd.show(((Activity) ExtensionManager.activityContext));
				}
				break;
		}

	}

}
