/*
 * Carries the outcome of a server purchase check: a status string and whether the purchase is
 * treated as valid. Every construction logs an analytics event carrying both values.
 */
package com.taltavik.riextensions.iap;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class IAPVerificationResponse {

    /**
     * These status values are set by IapUtil.verifyPurchase, and IAP.shouldKeepPending compares
     * against noInternetStatus.
     */
    public static String noInternetStatus = "no_internet";
    public static String invalidFromServerStatus = "invalid_from_server";
    public static String validFromServerStatus = "valid_from_server";
    public static String serverResponseFailedStatus = "server_response_failed";
    public static String exceptionStatus = "exception";
    public boolean isValid = false;
    public String responseStatus = null;

    public IAPVerificationResponse(String responseStatus, boolean isValid) {
        this.responseStatus = responseStatus;
        this.isValid = isValid;
        // Runs during construction, so every response object is reported as soon as it exists.
        sendAnalytics();
    }

    /**
     * Declared final, so no subclass can change what the constructor runs. Failures are printed
     * and swallowed.
     */
    public final void sendAnalytics() {
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("responseStatus", this.responseStatus);
            params.put("isValid", this.isValid);
            AnalyticsManager.logRIEvent("ri_validateIapResponse", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
