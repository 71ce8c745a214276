/*
 * Static helpers that forward breadcrumb messages and non-fatal throwables to the Crashlytics
 * singleton, fetched again on each call.
 */
package com.taltavik.firebasesdkwrapper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseCrashlyticsWrapper {

    public static void log(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static void recordException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
