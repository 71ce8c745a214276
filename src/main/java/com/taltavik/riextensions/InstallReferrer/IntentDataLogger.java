/*
 * Turns the query parameters of an app link that launched the activity into a deeplink attribution
 * event. processIntent reloads the string saved from earlier launches, appends each new key=value
 * pair through appendQueryParameter and saves it. It then trims the string, adds the link path and
 * logs it through logDeeplinkAttribution. Only intent URIs whose path contains "applinks" are
 * handled.
 */
package com.taltavik.riextensions.InstallReferrer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.platform.DictionaryKeyValue;

public class IntentDataLogger {
    /**
     * Accumulates "key=value&" pieces; it is static and is reloaded from storage at the start of
     * each processIntent.
     */
    public static String attributionData = "";

    public static void appendQueryParameter(String key, Uri data) {
        // getQueryParameter yields the first decoded value for the key; the pair is skipped when
        // its text already appears in attributionData.
        String appendingString = key + "=" + data.getQueryParameter(key);
        if (!attributionData.contains(appendingString)) {
            attributionData = attributionData + appendingString + "&";
        }
    }

    public static void logDeeplinkAttribution(String attribution) {
        DictionaryKeyValue data = new DictionaryKeyValue();
        data.put("attribution", attribution);
        AnalyticsManager.logRIEvent("deeplink_attribution_success", data, false);
    }

    public static void processIntent() {
        attributionData = Storage.getValue("deeplink_attribution", "");
        try {
            // The context is cast to Activity, so a context that is not an activity throws and
            // lands in the outer catch.
            Intent intent = ((Activity) ExtensionManager.activityContext).getIntent();
            if (intent != null && intent.getData() != null) {
                Uri data = intent.getData();
                if (data.getPath() != null && data.getPath().contains("applinks")) {
                    InitTracker.onModuleStarted("deeplink");
                    try {
                        for (String key : intent.getData().getQueryParameterNames()) {
                            appendQueryParameter(key, data);
                        }
                        // The string is saved before its trailing "&" is cut and before pathString
                        // is added, so the stored form keeps the "key=value&" pattern that later
                        // appends extend. Example: path "/applinks/x" with query "c=1" on empty
                        // storage saves "c=1&" and logs "c=1&pathString=/applinks/x".
                        Storage.save("deeplink_attribution", attributionData);
                        // With nothing stored and no query parameters nothing is logged, yet the
                        // module is still reported as a success.
                        if (!attributionData.equals("")) {
                            if (attributionData.endsWith("&")) {
                                attributionData = attributionData.substring(0, attributionData.length() - 1);
                            }
                            if (!attributionData.contains("pathString")) {
                                attributionData = attributionData + "&pathString=" + data.getPath();
                            }
                            logDeeplinkAttribution(attributionData);
                        }
                        InitTracker.onModuleComplete("deeplink", InitTracker.status.success);
                    }
                    catch (Exception e) {
                        InitTracker.onModuleComplete("deeplink", InitTracker.status.failed);
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e) {
            System.out.println("CAMPAIGN error ");
            e.printStackTrace();
        }
    }

}
