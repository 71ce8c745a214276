/*
 * Filters app events and forwards the ones that pass to the AppsFlyer provider. All state is
 * static. The enabled flag and the include and exclude lists are filled from remote config by
 * AppsFlyerManager.isEnabled, and the tracking flag is cleared by AppsFlyerManager.restart.
 * safeTrackEvent is the guarded entry point: it needs a started manager and the tracking flag
 * before trackEvent applies the enabled check and the filter.
 */
package com.taltavik.riextensions.appsflyer;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerAnalytics {

    /**
     * Set from the enableAppsFlyerAnalytics config key; while false, trackEvent drops every event.
     */
    public static boolean enabled = false;

    public static ArrayList includedEvents = new ArrayList();
    public static ArrayList excludedEvents = new ArrayList();

    /**
     * Checked only by safeTrackEvent, so direct trackEvent calls ignore it.
     */
    public static boolean tracking = false;

    public static void trackEvent(String eventName, Map eventValues) {
        if (!enabled) return;

        if (isFiltered(eventName)) {
            return;
        }

        // The values are copied into a HashMap for the provider; a null map throws here, and only
        // safeTrackEvent absorbs that.
        HashMap newMap = new HashMap(eventValues);
        ExtensionManager.appsFlyerProvider.logEvent((Context) ExtensionManager.activityContext, eventName, newMap);
    }

    public static void addExcludedEvent(String eventName) {

        // Lists are recreated if nulled before the add, and a name already present is not added
        // twice.
        ensureLists();

        if (!excludedEvents.contains(eventName)) {
            excludedEvents.add(eventName);
        }

    }

    public static void addIncludedEvent(String eventName) {

        ensureLists();
        if (!includedEvents.contains(eventName)) {
            includedEvents.add(eventName);
        }
    }

    public static void stopTracking() {
        tracking = false;
        ensureLists();
    }

    public static void startTracking() {
        tracking = true;
    }

    public static void ensureLists() {
        if (includedEvents == null) {
            includedEvents = new ArrayList();
        }
        if (excludedEvents == null) {
            excludedEvents = new ArrayList();
        }
    }


    /**
     * Exceptions are swallowed so analytics failures never reach the caller.
     */
    public static void safeTrackEvent(String eventName, Map eventValues) {
        try {
            if (!AppsFlyerManager.getInstance().isStarted() || !tracking) return;
            trackEvent(eventName, eventValues);

        } catch (Exception e) {
        }
    }

    // An event is filtered out when an include list exists without it, or when it is excluded
    public static boolean isFiltered(String eventName) {

        // With include list ["level_up"], "purchase" is filtered; an empty include list lets every
        // name through to the exclude check.
        boolean priority = includedEvents != null && !includedEvents.isEmpty() && !includedEvents.contains(eventName);
        boolean override = excludedEvents != null && excludedEvents.contains(eventName);
        return priority || override;
    }

}
