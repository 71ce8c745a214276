package com.github.anrwatchdog;

import com.taltavik.platform.ArrayList;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Collects timestamped events, with the name and id of the logging thread, on a single background thread.
 */
public class EventLogger {
    public static final Object c = new Object();
    public static ExecutorService a;
    public static ArrayList b;

    /** Records an event asynchronously; does nothing until {@link #d()} has been called. */
    public static void e(final String eventName) {
        try {
            if (a == null || b == null) return;
            final long timeStamp = System.currentTimeMillis();
            final Thread thread = Thread.currentThread();
            // Time and thread are captured on the caller's thread before the hand-off, so they
            // describe the logger and not the executor.
            final EventLoggerEvent event = new EventLoggerEvent(timeStamp, eventName,
                    thread.getName(), thread.getId());
            a.execute(new Runnable() {
                @Override
                public void run() {
                    // The single executor thread adds events in submission order, and the lock
                    // lets readers holding a() see complete adds.
                    synchronized (a()) {
                        b().add(event);
                    }
                }
            });
        } catch (Exception e) {
            // Failures such as a rejected task after shutdown are printed and the event is lost.
            e.printStackTrace();
        }
    }

    /** Returns the lock guarding the event list. */
    public static Object a() {
        return c;
    }

    public static ArrayList b() {
        return b;
    }

    public static ArrayList c() {
        return b;
    }

    /** Replaces the executor with a new one and starts an empty event list. */
    public static void d() {
        // shutdownNow drops tasks not yet run, so those events reach no list.
        if (a != null) a.shutdownNow();
        a = Executors.newSingleThreadExecutor();
        b = new ArrayList();
    }
}
