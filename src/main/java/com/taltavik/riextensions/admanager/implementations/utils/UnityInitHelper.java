/*
 * Starts the Unity Ads SDK once per reset cycle with the unity_key value from the ids dictionary
 * and test mode off. initialize is synchronized and guarded by initCalled. initialized becomes
 * true only in the success callback, and UnityVideoAd.requestAd polls it. The failure callback is
 * empty, so after a failure initCalled stays true and initialized stays false until reset.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import android.app.Activity;

import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.UnityAd;
import com.taltavik.riextensions.utilities.Debug;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

public class UnityInitHelper {

    public static boolean initCalled;
    public static boolean initialized;

    public static void reset(){
        initialized = false;
        initCalled = false;
    }

    public synchronized static void initialize(){

         if (!initCalled) {
            // Captured so the completion log can report how long initialization took.
            long startTimeMs = System.currentTimeMillis();
            UnityAd.log("intialize Unity...");
            // Set before the SDK call, so later calls only log until reset clears it.
            initCalled = true;
            UnityAds.initialize((Activity) ExtensionManager.activityContext, (String) ExtensionManager.idsDictionary.get("unity_key"),false, new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    initialized = true;
                    UnityAd.log("intialize Unity complete...." + (PlatformService.getTimeMillis() - startTimeMs));
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
                }
            });
         } else {
                   Debug.log("Init Already Called");
            }
        }
}
