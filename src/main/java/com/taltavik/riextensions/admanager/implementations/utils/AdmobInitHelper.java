/*
 * Runs Google Mobile Ads SDK initialization once per reset cycle. initialize is synchronized and
 * guarded by initCalled, so repeated or concurrent calls start the SDK only once. initialized
 * becomes true only when the SDK's completion callback fires. reset clears both flags so the next
 * initialize call runs again.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import android.content.Context;

import com.github.anrwatchdog.EventLogger;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.AdmobAd;
import com.taltavik.riextensions.utilities.Debug;

public class AdmobInitHelper {

    /**
     * Written only from the SDK completion callback and by reset.
     */
    public static boolean initialized;
    public static boolean initCalled;

    public static void reset(){
        initialized = false;
        initCalled = false;
    }

    public static synchronized void initialize() {
        if (!initCalled) {
            // Set before any SDK call, so even if the calls below throw, later calls skip
            // initialization until reset.
            initCalled = true;
            // tag ad requests as under the age of consent
            RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration();
            // Rebuilds the current request configuration with the under-age-of-consent tag, keeps
            // its other settings, and installs it before the SDK starts.
            requestConfiguration = requestConfiguration.toBuilder().setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE).build();
            MobileAds.setRequestConfiguration(requestConfiguration);
            EventLogger.e("RI_AdmobInitHelper_init");
            // Completion is reported asynchronously; until then initialized stays false.
            MobileAds.initialize((Context) ExtensionManager.activityContext, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    EventLogger.e("RI_AdmobInitHelper_onInitializationComplete");
                    initialized = true;
                    AdmobAd.logMessage("Initialization Complete....");
                }
            });
        } else {
            Debug.log("Init Already Called");
        }
    }
}
