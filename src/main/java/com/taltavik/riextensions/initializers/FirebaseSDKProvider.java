/*
 * Maps the FirebaseSDKInterface methods onto FirebaseAnalyticsWrapper and
 * FirebaseCrashlyticsWrapper calls, adapting Play services task listeners to
 * TaskCompletionCallback. fetchRemoteConfig reports the result of the wrapper's token listener,
 * and activateConfig reports the app instance id or the failure message.
 */
package com.taltavik.riextensions.initializers;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.taltavik.firebasesdkwrapper.FirebaseAnalyticsWrapper;
import com.taltavik.firebasesdkwrapper.FirebaseCrashlyticsWrapper;
import com.taltavik.riextensions.interfaces.TaskCompletionCallback;
import com.taltavik.riextensions.interfaces.sdkproviders.FirebaseSDKInterface;

public class FirebaseSDKProvider implements FirebaseSDKInterface {

    @Override
    public void setUserProperty(String key, String value) {
        FirebaseAnalyticsWrapper.setUserProperty(key, value);
    }

    @Override
    public void init(Context context) {
        FirebaseAnalyticsWrapper.initialize(context);
    }

    @Override
    public void fetchRemoteConfig(TaskCompletionCallback callback) {
        // Success passes a one-element array holding the token; failure passes a one-element array
        // holding null, not the exception.
        FirebaseAnalyticsWrapper.addTokenListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    callback.onFailure(new String[]{null});
                } else {
                    String token = task.getResult();
                    callback.onSuccess(new String[]{token});
                }

            }
        });
    }

    @Override
    public void setAnalyticsEnabled(boolean enabled) {
        FirebaseAnalyticsWrapper.setMessagingAutoInit(enabled);
    }

    @Override
    public void setCrashlyticsEnabled(boolean enabled) {

        FirebaseAnalyticsWrapper.setMessagingAutoInit(enabled);
    }

    @Override
    public void recordException(Throwable throwable) {
        FirebaseCrashlyticsWrapper.recordException(throwable);
    }

    @Override
    public boolean applyConsent(boolean isConsentGiven) {
        // Returns whatever the wrapper reports for the collection change.
        return FirebaseAnalyticsWrapper.setCollectionEnabled(isConsentGiven);
    }

    @Override
    public void activateConfig(TaskCompletionCallback callback) {
        // Success passes the instance id string, and failure passes only the exception message,
        // which may be null.
        FirebaseAnalyticsWrapper.addAppInstanceIdListeners(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String instanceId) {
                callback.onSuccess(instanceId);
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e.getMessage());
            }
        });

    }

    @Override
    public void setUserId(String userId) {
        // The user id is written as a Crashlytics log line.
        FirebaseCrashlyticsWrapper.log(userId);
    }

    @Override
    public String getConfigValue(String key) {
        // Returns the fixed string "value" for "param_value" and the key itself for any other key;
        // a null key throws NullPointerException from the string switch.
        switch (key) {
            case ("param_value"):
                return "value";
        }
        return key;
    }

    @Override
    public void logEvent(String event, Bundle bundle) {
        FirebaseAnalyticsWrapper.logEvent(event, bundle);
    }
}
