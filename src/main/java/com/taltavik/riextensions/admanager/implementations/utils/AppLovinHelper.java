/*
 * Starts the AppLovin SDK once, with "max" as the mediation provider. A synchronized initCalled
 * guard makes only the first call build the configuration from the stringFirst string resource and
 * the activity context. The SDK initialize call itself is posted to the main thread, and its
 * completion callback is empty, so callers get no signal that initialization finished. No reset is
 * provided, so initCalled stays true once set.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

public class AppLovinHelper {

    public static boolean initCalled;

    public static synchronized void initialize(){
        if (!initCalled) {
            // Set before the configuration is built, so a later call only logs even if this call
            // throws.
            initCalled = true;

            // Built on the calling thread and captured by the Runnable below; the resource string
            // is passed as the builder's key argument.
            AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(((Context) ExtensionManager.activityContext).getString(R.string.stringFirst), (Context) ExtensionManager.activityContext)
                    .setMediationProvider("max")
                    .build();

            // The SDK initialize call runs on the main thread, not on the thread that called
            // initialize.
            Utility.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    AppLovinSdk.getInstance((Context) ExtensionManager.activityContext).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
                        @Override
                        public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                            // AppLovin SDK is initialized
                        }
                    });
                }
            });
        } else {
            Debug.log("Init Already Called");
        }
    }
}
