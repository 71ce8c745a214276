package com.taltavik.riextensions.interfaces.sdkproviders;

import android.content.Context;
import android.os.Bundle;

import com.taltavik.riextensions.interfaces.TaskCompletionCallback;

/**
 * Interface for managing Firebase SDK features such as analytics, remote config,
 * and user attributes.
 */
public interface FirebaseSDKInterface {

    /**
     * Initializes the Firebase SDK.
     */
    void init(Context context);

    /**
     * Logs an analytics event to Firebase Analytics.
     *
     * @param key        The name of the event to record.
     * @param params     The event parameters.
     */
    void logEvent(String key, Bundle params);

    /**
     * Sets a user-specific property for Firebase Analytics.
     *
     * @param propertyName  The name of the property to set (e.g., "userType").
     * @param propertyValue The value to associate with the property (e.g., "premium").
     */
    void setUserProperty(String propertyName, String propertyValue);

    /**
     * Fetches the remote configuration values from Firebase Remote Config.
     *
     * @param taskCompletionCallback Notified when the fetch completes.
     */
    void fetchRemoteConfig(TaskCompletionCallback taskCompletionCallback);

    /**
     * Returns the remote configuration value for the given key.
     *
     * @return The configuration value as a String.
     */
    String getConfigValue(String key);
    /**
     * The parameter name says a non-Base64 id is expected here, unlike the AppsFlyer setter.
     */
    void setUserId(String userIdIfNotB64);
    /**
     * Completion is reported through the callback, not through a return value.
     */
    void activateConfig(TaskCompletionCallback taskCompletionCallback);

    /**
     * These toggles take a plain flag; applyConsent below applies consent across the SDKs
     * together.
     */
    void setCrashlyticsEnabled(boolean enabled);
    void setAnalyticsEnabled(boolean enabled);
    /**
     * Records a handled Throwable; it does not rethrow it.
     */
    void recordException(Throwable e);

    /**
     * Enable the services based on user consent or not across SDKs
     * @param consent
     * @return returns true if applying consent to SDKs performed successfully, returns false when consent to SDKs was not applied
     */
    boolean applyConsent(boolean consent);
}
