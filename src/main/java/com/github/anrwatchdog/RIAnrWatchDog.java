/*
 * Detects main-thread stalls by timing each message the main Looper dispatches. A Printer
 * installed on the main looper marks the start of each dispatch with a fresh marker object and
 * timestamp, clears them when the next log line arrives, and logs messages that took over 20 ms. A
 * background thread polls that shared state every 16 ms under lock c. Past the thresholds in
 * AppInitializeConfig, it sends a warning once per message and a fatal report to the listeners
 * held by ExtensionManager. The static accessors read and write the fields for both the Printer
 * and the thread.
 */
package com.github.anrwatchdog;

import android.os.Looper;
import android.util.Log;
import android.util.Printer;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Debug;

public class RIAnrWatchDog {
    // c guards d (marker of the message being dispatched) and a (its start time, or -1);
    // e is the marker of the last reported message, b the watching thread.
    public final Object c = new Object();
    public Object e, d;
    public long a = -1;
    public Thread b;

    public RIAnrWatchDog() {
        if (b != null) b.interrupt();
        b = null;

        // setMessageLogging replaces any Printer already set on the main looper, and the looper
        // prints one line before and one after each message, so every line without Dispatching is
        // taken as the end of the current message.
        Looper.getMainLooper().setMessageLogging(new Printer() {
            @Override
            public void println(String x) {
                synchronized (a(RIAnrWatchDog.this)) {
                    if (x.contains("Dispatching")) {
                        // A new Object per dispatch gives the watcher an identity to compare, so
                        // two messages with equal start times are still told apart.
                        d = new Object();
                        a = System.currentTimeMillis();
                    } else {
                        d = null;
                        // A message started at 1000 and finished at 1035 gives 35 ms, which is
                        // over 20 and so is logged.
                        long processTime = System.currentTimeMillis() - a;
                        if (processTime > 20)
                            Debug.log("Logging >> Took " + processTime + " ms " + x);
                        a = -1;
                    }
                }

            }
        });

        b = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    while (true) {
                        try {
                            // An interrupt is printed and ignored, and the loop keeps polling.
                            Thread.sleep(16);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        long processTime;
                        Object marker;
                        // Marker and start time are read together under the lock, so both belong
                        // to the same dispatch; a start of -1 means no message is running.
                        synchronized (a(RIAnrWatchDog.this)) {
                            marker = b(RIAnrWatchDog.this);
                            if (d(RIAnrWatchDog.this) == -1) processTime = -1;
                            else
                                processTime = System.currentTimeMillis() - d(RIAnrWatchDog.this);
                        }

                        // Whenever the start time is not -1, the marker is the object set with it,
                        // so marker is non-null for the equals call below.
                        if (processTime != -1) {
                            // The poll interval of 16 ms is subtracted so the warning fires no
                            // later than one poll past the limit: with anrReportTime 5000 it fires
                            // once processTime reaches 4984. The value -1 disables it, and a
                            // marker equal to e has already been warned about.
                            if (AppInitializeConfig.getInstance().anrReportTime != -1 && processTime >= AppInitializeConfig.getInstance().anrReportTime - 16 &&
                                    ExtensionManager.anrInterceptListener != null &&
                                    !marker.equals(f(RIAnrWatchDog.this))) {
                                if (android.os.Debug.isDebuggerConnected() || android.os.Debug.waitingForDebugger()) {
                                    Log.w("RI_ANR_WATCHDOG", "An ANR was detected but ignored " +
                                            "because the debugger is connected (you can prevent this with setIgnoreDebugger(true))");

                                    // Returning leaves run, so the watcher stops for the rest of
                                    // the process once a debugger is seen.
                                    return;
                                }
                                g(RIAnrWatchDog.this, marker);
                                Debug.log("Logging >> ANR detected " + processTime + " " + (AppInitializeConfig.getInstance().anrReportTime - 16));
                                ExtensionManager.anrInterceptListener.onAnrWarning(AppInitializeConfig.getInstance().anrReportTime);
                            }

                            // There is no marker check here, so while one message stays past
                            // anrKillTime - 16 the report is sent on every poll; the value -1
                            // disables it.
                            if (AppInitializeConfig.getInstance().anrKillTime != -1 && processTime >= AppInitializeConfig.getInstance().anrKillTime - 16) {
                                if (android.os.Debug.isDebuggerConnected() || android.os.Debug.waitingForDebugger()) {
                                    Log.w("RI_ANR_WATCHDOG", "An ANR was detected but ignored " +
                                            "because the debugger is connected (you can prevent this with setIgnoreDebugger(true))");

                                    return;
                                }
                                Debug.log("Logging >> ANR detected, will crash");
                                if (ExtensionManager.anrListener != null)
                                    ExtensionManager.anrListener.onAnrReport(ANRError.New(AppInitializeConfig.getInstance().anrKillTime, "", false));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        b.start();
    }

    // Static accessors: a for the lock, b/c for the dispatch marker, d/e for the dispatch start time,
    // f/g for the reported marker.
    public static Object a(RIAnrWatchDog watchDog) {
        return watchDog.c;
    }

    public static Object b(RIAnrWatchDog watchDog) {
        return watchDog.d;
    }

    public static Object c(RIAnrWatchDog watchDog, Object marker) {
        watchDog.d = marker;
        return marker;
    }

    public static long d(RIAnrWatchDog watchDog) {
        return watchDog.a;
    }

    public static long e(RIAnrWatchDog watchDog, long startTime) {
        watchDog.a = startTime;
        return startTime;
    }

    public static Object f(RIAnrWatchDog watchDog) {
        return watchDog.e;
    }

    /**
     * The watcher stores the warned marker here so that later polls during the same dispatch skip
     * the warning.
     */
    public static Object g(RIAnrWatchDog watchDog, Object marker) {
        watchDog.e = marker;
        return marker;
    }
}
