package com.taltavik.riextensions.interfaces.sdkproviders;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Interface for managing the AppsFlyer SDK.
 * Provides methods for initializing, starting, and handling AppsFlyer functionalities.
 */
public interface AppsFlyerSDKInterface {

    /**
     * Initializes the AppsFlyer SDK with the given parameters.
     *
     * @param applicationContext The application context.
     */
    void init(Context applicationContext, String appsFlyerDevKey, Map<String, List<String>> UACPartners);

    /**
     * Starts the AppsFlyer SDK with the given context.
     *
     * @param applicationContext The application context.
     */
    void start(Context applicationContext);

    /**
     * Registers a listener for the given key to receive AppsFlyer attribution data.
     *
     * @param key     The key associated with the listener.
     * @param listener The callback listener for attribution events.
     */
    void registerListener(String key, AppsFlyerAttributionListener listener, Context context);

    /**
     * Retrieves the app's unique identifier from the AppsFlyer SDK.
     *
     * @return The unique app identifier.
     */
    String getId(Context applicationContext);

    /**
     * The parameter name says the caller passes an already Base64-encoded id.
     */
    void setUserId(String b64UserId);

    /**
     * Takes a context on each call because the interface keeps no stored context.
     */
    void logEvent(Context applicationContext, String eventName, Map eventValues);
    void updateUninstallToken(Context applicationContext, String token);
}
