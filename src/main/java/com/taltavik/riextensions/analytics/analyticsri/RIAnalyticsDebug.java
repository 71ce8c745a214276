package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.ExtensionManager;

/**
 * Debug logging of the analytics agent. Lines are printed only while enabled; isDebugMode follows
 * the test-device flag.
 */
public class RIAnalyticsDebug {

    public static boolean enabled = false;

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDebugMode() {
        return enabled || ExtensionManager.isTestDevice;
    }

    public static void log(String message) {
        log(message, "RIAnalytics");
    }

    public static void log(String message, String tag) {
        if (enabled)
            System.out.println(tag + " >>> " + message);
    }

    public static void log(String message, String tag, String level) {
        if (enabled)
            System.out.println(tag + " [" + level + "] >>> " + message);
    }
}
