package com.taltavik.riextensions.utilities;

/**
 * Static logger of the extension layer; prints only while enabled is set (by the init config's
 * "debugLogs", or by a worker that wants its logs).
 */
public class Debug {

    public static final int VERBOSE = 0;
    public static final int INFO = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;

    public static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void log(String message) {
        log(message, INFO);
    }

    /**
     * Warnings and errors go to the error stream, the other levels to the standard one.
     */
    public static void log(String message, int level) {
        if (!enabled) return;
        if (level >= WARNING) System.err.println(message);
        else System.out.println(message);
    }

    public static void logException(String where, Throwable t) {
        if (!enabled) return;
        System.err.println(where + ": " + t);
        t.printStackTrace();
    }
}
