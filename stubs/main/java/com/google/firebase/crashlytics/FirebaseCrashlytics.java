// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): a remote-service client that can't be reached here.
package com.google.firebase.crashlytics;

/**
 * Prints the log lines and exceptions it is given to stderr; uploads nothing.
 */
public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null)
            instance = new FirebaseCrashlytics();
        return instance;
    }

    public void log(String message) {
        System.err.println("Crashlytics(stand-in) log: " + message);
    }

    public void recordException(Throwable throwable) {
        System.err.println("Crashlytics(stand-in) exception: " + throwable);
    }
}
