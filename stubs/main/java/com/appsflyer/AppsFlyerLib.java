// Stand-in for the AppsFlyer SDK's AppsFlyerLib: the attribution service can't be reached here, so nothing is sent; the
// install came from no campaign (the store's install referrer is unavailable), so conversion data reports it organic.
package com.appsflyer;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private final String appsFlyerUid = System.currentTimeMillis() + "-" + UUID.randomUUID().getMostSignificantBits();
    private AppsFlyerConversionListener conversionListener;
    private String customerUserId;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.conversionListener = conversionListener;
        return this;
    }

    public void start(Context context) {
        if (conversionListener != null) {
            Map<String, Object> conversionData = new HashMap<>();
            conversionData.put("af_status", "Organic");
            conversionListener.onConversionDataSuccess(conversionData);
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }

    public void logAdRevenue(AFAdRevenueData adRevenueData, Map<String, Object> additionalParameters) {
    }

    public void setCustomerUserId(String id) {
        this.customerUserId = id;
    }

    public String getAppsFlyerUID(Context context) {
        return appsFlyerUid;
    }

    public void updateServerUninstallToken(Context context, String token) {
    }
}
