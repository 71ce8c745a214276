/*
 * Static pass-through to Firebase Analytics and Firebase Messaging. initialize must run first,
 * because logEvent, addAppInstanceIdListeners, setCollectionEnabled and setUserProperty all use
 * the shared analytics field it fills. The token and auto-init calls use the FirebaseMessaging
 * singleton directly and need no setup here. Results that arrive later, the messaging token and
 * the app instance id, are handed to caller-supplied task listeners rather than returned.
 */
package com.taltavik.firebasesdkwrapper;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseAnalyticsWrapper {

    public static FirebaseAnalytics analytics;

    public static void initialize(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logEvent(String name, Bundle data) {
        analytics.logEvent(name, data);
    }

    public static void addTokenListener(OnCompleteListener<String> completeListener) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(completeListener);
    }

    public static void addAppInstanceIdListeners(OnSuccessListener<String> onSuccessListener, OnFailureListener onFailureListener) {
        analytics.getAppInstanceId().addOnSuccessListener(onSuccessListener).addOnFailureListener(onFailureListener);
    }

    /**
     * Returns the flag it was given, so callers get the new collection state back.
     */
    public static boolean setCollectionEnabled(boolean enabled) {
        if (enabled) {
            analytics.setAnalyticsCollectionEnabled(true);
            return true;
        }
        analytics.setAnalyticsCollectionEnabled(false);
        return false;
    }

    public static void setUserProperty(String key, String value) {
        analytics.setUserProperty(key, value);
    }

    public static void setMessagingAutoInit(boolean enabled) {
        // Any exception from getting the messaging instance or setting the flag is printed and
        // swallowed, so this call never throws to its caller.
        try {
            FirebaseMessaging.getInstance();
            FirebaseMessaging.getInstance().setAutoInitEnabled(enabled);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
