/*
 * Forwards AppsFlyer calls to AppsFlyerAnalyticsWrapper, and every method does nothing (getId
 * returns an empty string) when the platform info provider reports isSupported. registerListener
 * initializes the wrapper with the developer key and an anonymous conversion listener that relays
 * each AppsFlyer callback to the given AppsFlyerAttributionListener. init initializes it with no
 * listener.
 */
package com.taltavik.riextensions.initializers;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.taltavik.appsflyersdkwrapper.AppsFlyerAnalyticsWrapper;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.interfaces.sdkproviders.AppsFlyerAttributionListener;
import com.taltavik.riextensions.interfaces.sdkproviders.AppsFlyerSDKInterface;

import java.util.Map;

public class AppsFlyerSDKProvider implements AppsFlyerSDKInterface {


    @Override
    public void init(Context context, String merchantId, Map conversionData) {
        if (ExtensionManager.platformInfoProvider.isSupported()) {
            return;
        }
        // conversionData is not used; merchantId is passed as the key and no conversion listener
        // is registered.
        AppsFlyerAnalyticsWrapper.init(merchantId, null, context);
    }

    @Override
    public void start(Context context) {
        if (ExtensionManager.platformInfoProvider.isSupported()) {
            return;
        }
        AppsFlyerAnalyticsWrapper.start(context);
    }

    @Override
    public void registerListener(String devKey, AppsFlyerAttributionListener attributionListener, Context context) {
        if (ExtensionManager.platformInfoProvider.isSupported()) {
            return;
        }
        // Each callback forwards its argument unchanged to one method of attributionListener, so
        // that listener must not be null when callbacks arrive.
        AppsFlyerAnalyticsWrapper.init(devKey, new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map map) {
                attributionListener.onConversionDataLoaded(map);
            }

            @Override
            public void onAttributionFailure(String s) {
                attributionListener.onAttributionFailed(s);
            }

            @Override
            public void onConversionDataFail(String s) {
                attributionListener.onAppOpenAttribution(s);
            }

            @Override
            public void onConversionDataSuccess(Map map) {
                attributionListener.onInstallConversionData(map);
            }
        }, context);
    }

    @Override
    public String getId(Context context) {
        if (ExtensionManager.platformInfoProvider.isSupported()) {
            // Returns an empty string rather than null when skipped, so callers always get a
            // non-null value from this branch.
            return "";
        }
        return AppsFlyerAnalyticsWrapper.getUid(context);
    }

    @Override
    public void setUserId(String appsFlyerId) {
        if (ExtensionManager.platformInfoProvider.isSupported()) {
            return;
        }
        AppsFlyerAnalyticsWrapper.setCustomerUserId(appsFlyerId);
    }

    @Override
    public void logEvent(Context context, String eventName, Map eventValues) {
        if (ExtensionManager.platformInfoProvider.isSupported()) {
            return;
        }
        AppsFlyerAnalyticsWrapper.logEvent(context, eventName, eventValues);
    }

    @Override
    public void updateUninstallToken(Context context, String token) {
        if (ExtensionManager.platformInfoProvider.isSupported()) {
            return;
        }
        AppsFlyerAnalyticsWrapper.updateUninstallToken(context, token);
    }
}
