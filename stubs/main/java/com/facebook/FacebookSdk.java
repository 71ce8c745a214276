// Stand-in for the Facebook SDK's FacebookSdk: it only keeps the flags it is given; nothing is sent anywhere.
package com.facebook;

public final class FacebookSdk {
    private static boolean autoInitEnabled;
    private static boolean autoLogAppEventsEnabled;
    private static boolean fullyInitialized;

    private FacebookSdk() {
    }

    public static void setAutoInitEnabled(boolean flag) {
        autoInitEnabled = flag;
    }

    public static void setAutoLogAppEventsEnabled(boolean flag) {
        autoLogAppEventsEnabled = flag;
    }

    public static void fullyInitialize() {
        fullyInitialized = true;
    }
}
