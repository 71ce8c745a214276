/*
 * Thin static pass-throughs to the AppsFlyerLib singleton for initialization, session start, event
 * and ad revenue logging, user id, and uninstall token updates. The SDK expects init, with the key
 * and conversion listener, before start; the wrapper itself keeps no state and does no checks.
 */
package com.taltavik.appsflyersdkwrapper;

import android.content.Context;

import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class AppsFlyerAnalyticsWrapper {


    public static void init(String key, AppsFlyerConversionListener listener, Context context) {
        AppsFlyerLib.getInstance().init(key, listener, context);
    }

    public static void start(Context context) {
        AppsFlyerLib.getInstance().start(context);
    }

    public static void logEvent(Context context, String eventName, Map eventValue) {
        AppsFlyerLib.getInstance().logEvent(context,eventName , eventValue);
    }

    public static void setCustomerUserId(String customerUserId) {
        AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);
    }

    /**
     * Returns the SDK's device-level identifier, separate from the customer user id.
     */
    public static String getUid(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    public static void updateUninstallToken(Context context, String uninstallToken) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, uninstallToken);
    }

    public static void logAdRevenue(AFAdRevenueData revenueData, Map conversionValues) {
        AppsFlyerLib.getInstance().logAdRevenue(revenueData, conversionValues);
    }
}
