/*
 * Starts Audience Network SDK initialization unless the SDK already reports itself initialized,
 * with a new instance of this class as the init listener. Instead of keeping its own flag, it asks
 * the SDK for its state on each call, both in initialize and in isInitialized. The listener
 * callback only logs the result, and nothing here waits for it.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.github.anrwatchdog.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;

public class AudienceNetworkInitializeHelper implements AudienceNetworkAds.InitListener {

    public static synchronized void initialize(){
        // The guard reads SDK state at call time, so nothing here blocks until initialization
        // finishes.
        if (!AudienceNetworkAds.isInitialized((Context) ExtensionManager.activityContext)) {
            EventLogger.e("RI_AudienceNetworkInitializeHelper_init");
            AudienceNetworkAds.buildInitSettings((Context) ExtensionManager.activityContext)
                    .withInitListener(new AudienceNetworkInitializeHelper())
                    .initialize();
        } else {
            Debug.log("<<FacebookAd>>  AudienceNetwork already initialized");
        }
    }

    public static boolean isInitialized() {
        return AudienceNetworkAds.isInitialized((Context) ExtensionManager.activityContext);
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        EventLogger.e("RI_AudienceNetworkInitializeHelper_onInitialized");
        // Logs only whether the result reports success.
        Debug.log("<<FacebookAd>> Audience Network Initialization Result " + result.isSuccess());
    }

    public static void noOp(){
        // intentionally empty
    }
}
