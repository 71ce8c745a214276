/*
 * Watches an Android game process for two things: device and memory figures sampled on a timer,
 * and stalls of the main (UI) thread long enough to count as an app-not-responding hang. The
 * constructor reads a JSON config. When enabled, each collectMemoryStats call whose timer fires
 * queues the reads on a single background executor, and getDeviceStats packs the last sample into
 * JSON. Hang detection runs either in UIThreadMonitor, which posts a MarkerTask to the main looper
 * and polls how long it stays unrun, or in an ANRWatchDog set up by startLegacyWatchdog. Both
 * paths report through analytics events and crash-reporter stack dumps and may kill the process;
 * onResume, onPause, updateConfig and shutdown drive this at run time.
 */
package com.taltavik.riextensions.analytics;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;
import android.util.Printer;

import com.badlogic.gdx.Gdx;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.Timer;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class PerformanceObserver {

    /**
     * Set only from the config's "enabled" key; when false the executor is never created, and the
     * start, stop and sampling calls return at once.
     */
    public boolean enabled = false;
    public boolean uiThreadMonitorEnabled = false;

    public String screenName = "not_set";
    /**
     * Most recently constructed observer; each constructor call overwrites it and reset clears it.
     */
    public static PerformanceObserver instance;
    /**
     * Wall-clock millis of the last interaction, read through getLastTouchTime; zero means none
     * recorded, which getRecentInteractionAgeMs turns into -999.
     */
    public static long lastTouchTime ;
    public final Context context;
    public ExecutorService executor;
    public Timer sampleTimer;

    public float totalRamMb;
    public float availableRamMb;

    public UIThreadMonitor uiThreadMonitor;

    public float usedHeapMb;
    public float maxHeapMb;

    public final Handler mainHandler;
    public boolean isMonitoring;

    public float availableHeapMb;

    /**
     * -999 is the sentinel for "no headroom read yet", which collectMemoryStats uses to spot the
     * first query. Below API 30 the value becomes NaN, which getDeviceStats reports as -999.
     */
    public float thermalHeadroomThreshold = -999f;
    /**
     * Wall-clock millis of the last thermal headroom query, used to space queries more than 2000
     * ms apart.
     */
    public long lastMemoryPollTime;
    /**
     * Once set, thermal queries are skipped for the rest of this observer's life.
     */
    public boolean thermalUnavailable;
    /**
     * Static queue of touch inputs shared with the input side; the hang logic only checks whether
     * it is empty, peeks its head and reads its size.
     */
    public static ConcurrentLinkedQueue<TouchInput> touchedPointers = new ConcurrentLinkedQueue<>();

    /**
     * Registers itself as instance, then reads config in two stages, top-level flags first and
     * then the nested uiThreadMonitorConfig, and finally starts monitoring if enabled.
     */
    public PerformanceObserver(Context context, JSONObject analyticsConfig) {
        instance = this;
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        lastTouchTime = 0;
        // Two-second default period, replaced by the config value below when that key is present
        // and readable.
        sampleTimer = new Timer(2f);
        sampleTimer.startUnlessInfinite();

        // Any missing or mistyped key here, including "profile_sample_duration_in_seconds", turns
        // the whole observer off.
        try {
            JSONObject perfObserverConfig = analyticsConfig;
            enabled = perfObserverConfig.getBoolean("enabled");
            sampleTimer.setDuration((float) perfObserverConfig.getDouble("profile_sample_duration_in_seconds"));
        } catch (Exception e) {
            enabled = false;
            Log.d("PERF>>", "Performance Observer Disabled due to exception");
        }
        // Failures in this block are swallowed, so a bad UI monitor config still leaves memory
        // sampling running.
        try {
            if (enabled) {
                JSONObject perfObserverConfig = analyticsConfig;
                JSONObject uiThreadMonitorConfig = perfObserverConfig.getJSONObject("uiThreadMonitorConfig");

                uiThreadMonitorEnabled = uiThreadMonitorConfig.getBoolean("enabled");

                if (uiThreadMonitorEnabled) {
                    // Optional keys are checked with has before being read, so absence means false
                    // or the literal default (50 ms tick, 0 ms no-input tolerance). "kill" and
                    // "anr_detect_threshold_time_ms" are required and throw when missing.
                    boolean useLegacyANRWatchdog = uiThreadMonitorConfig.has("useLegacyANRWatchdog") && uiThreadMonitorConfig.getBoolean("useLegacyANRWatchdog");
                    Log.d("PERF>>", "UI thread Monitor Enabled");
                    uiThreadMonitor = new UIThreadMonitor(uiThreadMonitorConfig.getBoolean("kill"), uiThreadMonitorConfig.has("tick_ms") ? uiThreadMonitorConfig.getLong("tick_ms") : 50, uiThreadMonitorConfig.getInt("anr_detect_threshold_time_ms"),
                            uiThreadMonitorConfig.has("bypassForegroundCheck") && uiThreadMonitorConfig.getBoolean("bypassForegroundCheck"),
                            uiThreadMonitorConfig.has("bypassTouchCheck") && uiThreadMonitorConfig.getBoolean("bypassTouchCheck"),
                            uiThreadMonitorConfig.has("bypassInteractionChecks") && uiThreadMonitorConfig.getBoolean("bypassInteractionChecks"),
                            uiThreadMonitorConfig.has("no_input_tolerance_ms") ? uiThreadMonitorConfig.getLong("no_input_tolerance_ms") : 0, useLegacyANRWatchdog);

                    // In legacy mode the UIThreadMonitor constructor has already started the
                    // watchdog, so the polling thread is not started and no looper hook is
                    // installed.
                    if(!useLegacyANRWatchdog) {
                        uiThreadMonitor.start();
                        // Posts a marker whenever the main looper logs the start of a message dispatch
                        Looper.getMainLooper().setMessageLogging(new Printer() {
                            @Override
                            public void println(String x) {
                                if (x.length() > 15) {
                                    // Tests four fixed character positions instead of comparing
                                    // the whole line, so each dispatch costs only a few char
                                    // reads.
                                    if (x.charAt(0) == '>' && x.charAt(5) == ' ' && x.charAt(6) == 'D' && x.charAt(16) == 'g') {
                                        uiThreadMonitor.postMarker();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // The executor exists only when enabled, which is why collectMemoryStats checks enabled
        // before it touches executor.
        if (enabled) {
            executor = Executors.newSingleThreadExecutor();
            startMonitoring();
        }
    }

    /**
     * Clears the static state so a new observer starts with no instance and an empty touch queue;
     * the fields of an existing observer are untouched.
     */
    public static void reset(){
        instance = null;
        touchedPointers = new ConcurrentLinkedQueue<>();
    }

    public void onResume() {
        startMonitoring();
    }

    public void onPause() {
        stopMonitoring();
    }
    /**
     * The name feeds isScreenNameValid, which decides whether the no-input tolerance is added when
     * a hang is judged.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Idempotent: a second call while monitoring does nothing, so resumeMonitoring and its
     * analytics event fire once per pause. Exceptions, such as a null monitor, are swallowed.
     */
    public final void startMonitoring() {
        try {
        if (!enabled) return;
            if (isMonitoring) return;

            isMonitoring = true;
            if (uiThreadMonitorEnabled) {
                uiThreadMonitor.resumeMonitoring();
            }
        }catch (Exception e){}
    }

    /**
     * Mirrors startMonitoring: only a running, enabled observer pauses the monitor, so repeated
     * onPause calls log one pause event.
     */
    public final void stopMonitoring() {
        try {
        if (isMonitoring && enabled) {
            isMonitoring = false;
            if (uiThreadMonitorEnabled) {
                uiThreadMonitor.pauseMonitoring();
            }
        }
        }catch (Exception e){}
    }


    /**
     * Cheap to call often. It returns unless monitoring is on and the sample timer ticks, then
     * queues the actual reads on the single-thread executor so the calling thread makes no system
     * calls. Results land in the fields read by getDeviceStats; the catch drops the sample when
     * submission fails, for example after shutdown has nulled the executor.
     */
    public void collectMemoryStats() {
        if (!enabled || !isMonitoring) return;
        if (!sampleTimer.tick()) return;

        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memoryInfo);

                    // Bytes to mebibytes: 4294967296 total bytes / 1048576 gives 4096.0.
                    totalRamMb = memoryInfo.totalMem / 1048576.0f;
                    availableRamMb = memoryInfo.availMem / 1048576.0f;

                    Runtime runtime = Runtime.getRuntime();
                    // Used heap is the heap the runtime has claimed minus its free part. With 64
                    // MB claimed and 16 MB free, used is 48; with a 256 MB max, available heap is
                    // 256 - 48 = 208.
                    long usedHeapBytes = runtime.totalMemory() - runtime.freeMemory();
                    usedHeapMb = usedHeapBytes / 1048576.0f;
                    long maxHeapBytes = runtime.maxMemory();
                    maxHeapMb = maxHeapBytes / 1048576.0f;
                    availableHeapMb = (maxHeapBytes - usedHeapBytes) / 1048576.0f;


                    if (!thermalUnavailable) {
                        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        if (Build.VERSION.SDK_INT >= 30) {
                            // Read before the query so that a NaN on the very first query marks
                            // thermal data unavailable for good, while a later NaN keeps the last
                            // good value.
                            boolean firstTime = thermalHeadroomThreshold == -999f;
                            if ((System.currentTimeMillis() - lastMemoryPollTime) > 2000) {

                                lastMemoryPollTime = System.currentTimeMillis();
                                // getThermalHeadroom takes a forecast horizon in seconds; a NaN
                                // result is never stored in the threshold.
                                float headroom = pm.getThermalHeadroom(5);
                                if (!Float.isNaN(headroom)) thermalHeadroomThreshold = headroom;

                                if (firstTime && Float.isNaN(headroom)) {
                                    thermalUnavailable = true;
                                    thermalHeadroomThreshold = -999f;
                                }
                            }
                        } else {
                            // Older API levels have no headroom query; NaN marks that, and since
                            // thermalUnavailable stays false this branch runs on every sample.
                            thermalHeadroomThreshold = Float.NaN;
                        }
                    }
                }
            });
        } catch (Exception e) {
        }


    }

    /**
     * shutdownNow interrupts a running sample and drops queued ones; removing the looper hook
     * stops later dispatches from reaching postMarker.
     */
    public void shutdown() {
        try {
            if(executor != null) executor.shutdownNow();
            executor = null;
        } catch (Exception ignored) {
        }
        try {
            if(uiThreadMonitor != null)uiThreadMonitor.terminate();
            Looper.getMainLooper().setMessageLogging(null);
            uiThreadMonitor = null;
        } catch (Exception ignored) {
        }

    }

    /**
     * Builds a fresh JSON snapshot of the last sampled values plus the current libGDX frame rate;
     * values never sampled report 0. If a put fails, filling stops, but the partly filled object
     * is still returned.
     */
    public JSONObject getDeviceStats() {
        JSONObject deviceStats = new JSONObject();
        try {
            deviceStats.put("avg_fps_gdx", Gdx.graphics.getFramesPerSecond());
            if (Float.isNaN(thermalHeadroomThreshold))
                deviceStats.put("thermal_headroom_threshold", -999);
            else
                deviceStats.put("thermal_headroom_threshold", thermalHeadroomThreshold);

            deviceStats.put("ramSizeMB", totalRamMb);
            deviceStats.put("availableRamMB", availableRamMb);
            deviceStats.put("usedHeapSizeInMB", usedHeapMb);
            deviceStats.put("availableHeapSizeInMB", availableHeapMb);
            deviceStats.put("maxHeapSizeInMB", maxHeapMb);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return deviceStats;
    }


    /**
     * One reusable Runnable that measures main-thread latency. post stamps the time and queues it
     * on the main handler, and run, which executes on the main thread, clears the stamp. While the
     * stamp is set the marker is pending, and its age is how long the main thread has not reached
     * it.
     */
    public class MarkerTask implements Runnable {

        /**
         * Atomic because post and run write it on one thread while the monitor thread reads it;
         * -999 means no marker is in flight.
         */
        public final AtomicLong markerStartNanos = new AtomicLong(-999);
        /**
         * Copy of the last post time that survives run clearing markerStartNanos; the monitor
         * compares it with lastReportedMarkerTime so each posted marker is reported at most once.
         */
        public long markerPostedNanos;
        /**
         * Deadline in wall-clock millis set by the monitor thread; the process is killed once the
         * current time reaches it and killing is enabled.
         */
        public long killTimeMs;

        private MarkerTask() {}

        public boolean isMarkerPending() {
            return markerStartNanos.get() != -999;
        }

        public void post() {

            long startNanos = System.nanoTime();
            markerStartNanos.set(startNanos);
            markerPostedNanos = startNanos;
            mainHandler.post(this);
        }

        @Override
        public void run() {
            // Logs only when the marker took over one second to run; the -999 reset then lets
            // postMarker send the next one.
            if (((System.nanoTime() - markerStartNanos.get()) / 1_000_000) > 1000) {
                Log.d("UI_THREAD_MONITOR", "Marker Task Finished in " + (((System.nanoTime() - markerStartNanos.get()) / 1_000_000)) + " ms");
            }
            markerStartNanos.set(-999);
        }

    }

    /**
     * Background thread that polls the pending MarkerTask every pollIntervalMs. From the marker
     * age, touch queue, window flags, screen name and foreground state it decides when a hang is
     * reported and when the process is killed. In legacy mode this thread is not started, and the
     * ANRWatchDog built by startLegacyWatchdog applies similar rules.
     */
    public class UIThreadMonitor extends Thread {

        /**
         * Set by terminate; the run loop exits at its next check, and the legacy watchdog
         * callbacks become no-ops.
         */
        public boolean stopped;

        public float pollIntervalMs = 50f;

        public final MarkerTask marker = new MarkerTask();

        public boolean killEnabled;

        /**
         * Marker age in ms at which a hang counts; in the polling path, zero or less turns
         * detection off.
         */
        public long anrThresholdMs;

        public boolean bypassTouchCheck;
        public boolean bypassForegroundCheck;
        public boolean bypassInteractionChecks;
        /**
         * Extra ms added to the kill deadline when no touch is queued and the screen name is not
         * valid.
         */
        public long noInputToleranceMs;

        public boolean legacyWatchdogEnabled;
        public ANRWatchDog legacyWatchdog;

        public UIThreadMonitor(boolean killEnabled, long pollIntervalMs, long anrThresholdMs, boolean bypassForegroundCheck, boolean bypassTouchCheck, boolean bypassInteractionChecks, long noInputToleranceMs, boolean legacyWatchdogEnabled) {
            this.pollIntervalMs = pollIntervalMs;
            this.killEnabled = killEnabled;
            this.anrThresholdMs = anrThresholdMs;
            this.bypassTouchCheck = bypassTouchCheck;
            this.bypassForegroundCheck = bypassForegroundCheck;
            this.bypassInteractionChecks = bypassInteractionChecks;
            this.noInputToleranceMs = noInputToleranceMs;
            this.legacyWatchdogEnabled = legacyWatchdogEnabled;

            this.setName("PerfObserver_UIThreadMonitor");

            // Started from the constructor, so the legacy watchdog runs as soon as the monitor is
            // built, before any start call.
            if (legacyWatchdogEnabled) startLegacyWatchdog(bypassForegroundCheck, bypassTouchCheck, bypassInteractionChecks, noInputToleranceMs);
        }

        /**
         * Returns -999 when no interaction time was recorded, otherwise the ms since it; a touch
         * at 10000 with now at 12500 gives 2500.
         */
        public final long getRecentInteractionAgeMs() {
            if (getLastTouchTime() == 0) {
                return -999;
            }
            return System.currentTimeMillis() - getLastTouchTime();
        }

        public final void logResumeEvent() {
            try {
                AnalyticsManager.logRIEvent("perfObserver_uiThreadMonitorOnResume", new DictionaryKeyValue<>(), false);
            } catch (Exception e) {

            }
        }

        public final void logPauseEvent() {
            try {
                AnalyticsManager.logRIEvent("perfObserver_uiThreadMonitorOnPause", new DictionaryKeyValue<>(), false);
            } catch (Exception e) {

            }
        }

        public final void logStartEvent() {
            try {
                AnalyticsManager.logRIEvent("perfObserver_uiThreadMonitorOnStart", new DictionaryKeyValue<>(), false);
            } catch (Exception e) {

            }
        }

        /**
         * Time of the queue's head entry, the oldest still queued, or -999 when the queue is
         * empty.
         */
        public long getLastTouchDownTime() {
            if (!PerformanceObserver.touchedPointers.isEmpty()) {
                TouchInput lastTouch = PerformanceObserver.touchedPointers.peek();
                if (lastTouch != null) return lastTouch.getTouchTime();
            }
            return -999;
        }

        public final long getLastInteractionTime() {
            return PerformanceObserver.getLastTouchTime();
        }


        /**
         * Sends one analytics event with the hang measurements and a fresh getDeviceStats
         * snapshot. The same method serves the detection and the kill-confirmed events, which are
         * told apart by anrEvent.
         */
        public final void logAnrEvent(long markerAge, long noInputToleranceMs, boolean isAppInForeground, String anrEvent, long killTimeMs) {
            DictionaryKeyValue<String, Object> anrDictionary = new DictionaryKeyValue<>();
            anrDictionary.put("recentInteractionAge", getRecentInteractionAgeMs());
            anrDictionary.put("deviceStats", getDeviceStats());
            anrDictionary.put("isUsingLegacyWatchDog", getUiThreadMonitor(PerformanceObserver.this).legacyWatchdog != null);
            anrDictionary.put("markerAge", markerAge);
            anrDictionary.put("touchedPointersSize", PerformanceObserver.touchedPointers.size());
            anrDictionary.put("killTimeStamp", killTimeMs);
            anrDictionary.put("noInputToleranceMs", noInputToleranceMs);
            anrDictionary.put("isAppInForeground", isAppInForeground);
            AnalyticsManager.logRIEvent(anrEvent, anrDictionary, false);
        }


        /**
         * markerPostedNanos of the last marker already reported; equal values mean this hang has
         * already been logged.
         */
        public long lastReportedMarkerTime;

        /**
         * Volatile because pause and resume write it from other threads while the monitor thread's
         * loop reads it.
         */
        public volatile boolean paused = false;

        /**
         * Removes a queued marker and runs it inline to clear its stamp, so time spent paused is
         * never read as main-thread hang time after resume.
         */
        public void pauseMonitoring() {
            Log.d("UI_THREAD_MONITOR", "UI is Paused");
            paused = true;
            mainHandler.removeCallbacks(marker);
            if (marker.isMarkerPending()) {
                marker.run();
            }

            logPauseEvent();
        }

        /**
         * The interrupt wakes the run loop from its Integer.MAX_VALUE sleep. paused is cleared
         * first so that the woken loop moves on to polling instead of sleeping again.
         */
        public void resumeMonitoring() {
            try {
                logResumeEvent();
                Log.d("UI_THREAD_MONITOR", "UI is UnPaused");
                paused = false;
                this.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Called from the looper hook on each dispatch. At most one marker is in flight, so the
         * measured age runs from the oldest unrun post.
         */
        public void postMarker() {
            if (paused) {
                return;
            }
            if (!marker.isMarkerPending()) {
                marker.post();
            }
        }

        @Override
        public void run() {
            try {
                // Each pass either sleeps while paused or checks the marker once and then sleeps
                // pollIntervalMs; with a 50 ms tick, a hang is noticed within about 50 ms of
                // crossing the threshold.
                while (!stopped) {
                    if (paused) {
                        Log.d("UI_THREAD_MONITOR", "PAUSED");
                        try {
                            Thread.sleep(Integer.MAX_VALUE);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    final long markerStart = marker.markerStartNanos.get();

                    if (markerStart != -999) {
                        // Nanoseconds to whole ms, truncated toward zero.
                        long markerAge = (System.nanoTime() - markerStart) / 1_000_000;

                        // A threshold of zero or less turns detection off. The marker age is whole
                        // milliseconds since post stamped the marker.
                        if (markerAge >= anrThresholdMs && anrThresholdMs > 0) {
                            long currentTime = System.currentTimeMillis();
                            boolean isAppInForeground = ExtensionManager.isInForeground || bypassForegroundCheck;
                            long anrTolerance = 0;
                            // With interaction checks bypassed the deadline is now, so a kill, if
                            // enabled, happens on this pass.
                            if (bypassInteractionChecks) {
                                marker.killTimeMs = currentTime;
                            } else {
                                // Empty touch queue: the deadline counts from the later of marker
                                // post and last interaction, extended by tolerances. With
                                // threshold 5000, tolerance 0, marker posted at 10000 and last
                                // interaction 0: 10000 + 5000 - 250 = 14750, already past once the
                                // age reaches 5000, so the kill runs on this pass.
                                if (touchedPointers.isEmpty()) {
                                    int flags = ((Activity) ExtensionManager.activityContext).getWindow().getAttributes().flags;
                                    // True when bit 0x10 of the window's layout flags is clear, or
                                    // when the check is bypassed.
                                    boolean isTouchable = (flags & ((0x00000010))) == 0 || bypassTouchCheck;
                                    Log.d("UI_THREAD_MONITOR", "is Touchable ? " + isTouchable + " is in foreground ? " + isAppInForeground);
                                    // An unset or launcher screen name adds the configured
                                    // no-input tolerance, plus 99999 ms if the window is not
                                    // touchable. A background app adds another 99999 ms, which
                                    // pushes the deadline about 100 s out.
                                    if (!isScreenNameValid(screenName)) {
                                        anrTolerance += noInputToleranceMs;
                                        if (!isTouchable) anrTolerance += 99999;  //Anr Tolerance while touch disabled is more
                                        Log.d("UI_THREAD_MONITOR", "Default Activity on Top, tolerance? " + anrTolerance);
                                    }
                                    if (!isAppInForeground) anrTolerance += 99999;
                                    long markerStartTime = currentTime - markerAge;
                                    Log.d("UI_THREAD_MONITOR", "Marker : " + markerStartTime + " Touch Event " + getLastInteractionTime());
                                    // killSleepMs is subtracted because the kill path sleeps that
                                    // long before killing, so the process ends near the unshifted
                                    // deadline.
                                    marker.killTimeMs = Math.max(markerStartTime, getLastInteractionTime()) + (anrThresholdMs + anrTolerance) - killSleepMs;
                                } else {
                                    // Touches queued: the deadline counts from the oldest queued
                                    // touch instead of the marker. With threshold 5000 and a touch
                                    // 3000 ms ago, remaining is 2000 and the deadline is now +
                                    // 2000 - 250.
                                    long lastTouch = getLastTouchDownTime();
                                    Log.d("UI_THREAD_MONITOR", "Last Interaction was touch Down");
                                    long timeSinceLastInteraction = currentTime - lastTouch;
                                    if (timeSinceLastInteraction >= anrThresholdMs) {
                                        marker.killTimeMs = currentTime;
                                        Log.d("UI_THREAD_MONITOR", "Last Interaction was " + timeSinceLastInteraction + " ms Ago Should probably Kill...");
                                    } else {
                                        long remainingTimeBeforeKill = anrThresholdMs - timeSinceLastInteraction;
                                        marker.killTimeMs = currentTime + remainingTimeBeforeKill - killSleepMs;
                                        Log.d("UI_THREAD_MONITOR", "Should kill after " + remainingTimeBeforeKill + " ms");
                                    }
                                }
                            }
                            Log.d("UI_THREAD_MONITOR", "Final Kill MS " + marker.killTimeMs);
                            // Recomputed after the decision work above, so the reported age
                            // includes the time spent on it.
                            long currentMarkerAge = (System.nanoTime() - markerStart) / 1_000_000;
                            // Only the first pass that sees a given marker over the threshold
                            // builds the crash report and logs the detection event; later passes
                            // for the same hang only re-check the kill deadline.
                            if (lastReportedMarkerTime != marker.markerPostedNanos) {
                                Log.d("UI_THREAD_MONITOR", "ANR DETECTED  ,marker AGE " + currentMarkerAge);

                                buildAnrReport(PerformanceObserver.this, markerAge, currentMarkerAge, getRecentInteractionAgeMs(), touchedPointers.size(), marker.killTimeMs, anrTolerance, isAppInForeground);
                                logAnrEvent(currentMarkerAge, anrTolerance, isAppInForeground, "perfObserver_anrDetected", marker.killTimeMs);
                                lastReportedMarkerTime = marker.markerPostedNanos;
                            }
                            if (killEnabled) {
                                if (marker.killTimeMs <= currentTime) {
                                    // Dumps the main and GL thread stacks to the crash reporter
                                    // before the confirmed event is logged and the process exits.
                                    reportAnr(markerAge);


                                    logAnrEvent(currentMarkerAge, anrTolerance, isAppInForeground, "perfObserver_anrCrashConfirmed", marker.killTimeMs);
                                    Log.d("UI_THREAD_MONITOR", "Killing");
                                    try {
                                        Thread.sleep(killSleepMs);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();

                                    }
                                    Log.d("UI_THREAD_MONITOR", "Killed");
                                    // Three exit calls in turn; the return is reached only if none
                                    // of them ended the process.
                                    Process.killProcess(Process.myPid());
                                    Runtime.getRuntime().exit(0);
                                    System.exit(0);
                                    return;
                                }


                            } else if (marker.killTimeMs <= currentTime) {
                                // ANR DETECTED but killing disabled
                                Log.d("UI_THREAD_MONITOR", "ANR detected, kill condition hit but killing is disabled");
                            }
                        }
                    }
                    // Also runs after a hang pass that did not kill, so the deadline is re-checked
                    // each tick until the marker runs or the kill fires.
                    PlatformService.sleepThread((int) pollIntervalMs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The analytics start event is logged only after the thread has started; Thread.start
         * throws if it is called twice on the same thread.
         */
        @Override
        public synchronized void start() {
            super.start();
            logStartEvent();
        }

        /**
         * Head start in ms that is subtracted from computed kill deadlines and then slept before
         * the kill.
         */
        public long killSleepMs = 250;

        /**
         * Configures and starts an ANRWatchDog that ticks at pollIntervalMs. Its interceptor
         * decides how long to postpone each stall it sees, and its listener performs the kill. The
         * parameters shadow the fields, so the interceptor uses the bypass flags as passed here,
         * but takes the invalid-screen tolerance from the field.
         */
        public void startLegacyWatchdog(boolean bypassForegroundCheck, boolean bypassTouchCheck, boolean bypassInteractionChecks, long noInputToleranceMs) {

            Log.d("ANR_WATCHDOG", "Started legacy watch dog monitor");
            // One-element arrays let the anonymous callbacks keep mutable state between calls.
            final long[] lastReportedAt = {0};
            final long[] lastAnrDuration = {0};
            legacyWatchdog = new ANRWatchDog((int) pollIntervalMs);

            legacyWatchdog.setANRInterceptor(new ANRWatchDog.ANRInterceptor() {
                @Override
                public long intercept(long duration) {
                    // Returning a huge postponement keeps a terminated monitor from ever reaching
                    // the listener.
                    if (stopped) return Integer.MAX_VALUE;
                    Log.d("ANR_WATCHDOG", "Intercepted , Duration " + duration + " ms");
                    long anrTolerance = 0;
                    // Under the threshold no tolerance is added and the value returned below is
                    // positive, so the watchdog waits and asks again.
                    if (duration >= anrThresholdMs) {

                        // ANR DETECTED
                        long currentTime = System.currentTimeMillis();
                        boolean isAppInForeground = ExtensionManager.isInForeground || bypassForegroundCheck;

                        Log.d("ANR_WATCHDOG", "ANR Detected , Duration " + duration + " ms");
                        if (!bypassInteractionChecks) {
                            if (touchedPointers.isEmpty()) {
                                int flags = ((Activity) ExtensionManager.activityContext).getWindow().getAttributes().flags;
                                boolean isTouchable = (flags & ((0x00000010))) == 0 || bypassTouchCheck;

                                Log.d("ANR_WATCHDOG", "is Touchable ? " + isTouchable + " is in foreground ? " + isAppInForeground);
                                if (!isScreenNameValid(screenName)) {
                                    anrTolerance += UIThreadMonitor.this.noInputToleranceMs;
                                    if (!isTouchable) anrTolerance += 99999;  //Anr Tolerance while touch disabled is more
                                    Log.d("ANR_WATCHDOG", "Default Activity on Top, tolerance? " + anrTolerance);

                                }
                                if (!isAppInForeground) anrTolerance += 99999;
                            } else {
                                long lastTouch = getLastTouchDownTime();
                                Log.d("ANR_WATCHDOG", "Last Interaction was touch Down");
                                long timeSinceLastInteraction = currentTime - lastTouch;
                                if (timeSinceLastInteraction >= anrThresholdMs) {
                                    Log.d("ANR_WATCHDOG", "Last Interaction was " + timeSinceLastInteraction + " ms Ago Should probably Kill...");
                                } else {
                                    long remainingTimeBeforeKill = anrThresholdMs - timeSinceLastInteraction;
                                    // Unlike the polling path, the remaining time is folded into
                                    // the tolerance, which lengthens the postponement returned
                                    // below.
                                    anrTolerance += remainingTimeBeforeKill;
                                    Log.d("ANR_WATCHDOG", "Should kill after " + remainingTimeBeforeKill + " ms");
                                }
                            }
                        }
                        // One report per stall: a new report needs more time since the last report
                        // than the current stall has lasted, so a stall that keeps growing is
                        // reported once.
                        if ((System.currentTimeMillis() - lastReportedAt[0]) > duration) {
                            // Deadline estimate for the report only; the real kill happens when
                            // the listener fires. With threshold 5000, tolerance 0, duration 5100
                            // and tick 50: min(-100, 50) = -100, giving now - 100.
                            long killTimeMs = (long) (currentTime + Math.min(anrThresholdMs + anrTolerance - duration, pollIntervalMs));
                            buildAnrReport(PerformanceObserver.this, duration, duration, getRecentInteractionAge(UIThreadMonitor.this), touchedPointers.size(), killTimeMs, noInputToleranceMs, isAppInForeground);
                            recordAnrEvent(UIThreadMonitor.this, duration, noInputToleranceMs, isAppInForeground, "perfObserver_anrDetected", killTimeMs);
                            lastReportedAt[0] = System.currentTimeMillis();
                        }
                    }
                    lastAnrDuration[0] = duration;
                    // Capped at pollIntervalMs so the watchdog re-checks each tick. With threshold
                    // 5000, tolerance 0 and duration 5000 the result is 0, which makes ANRWatchDog
                    // report; duration 1000 gives min(4000, 50) = 50 ms more wait.
                    return (long) Math.min(anrThresholdMs + anrTolerance - duration, pollIntervalMs);
                }
            });
            // Runs once the interceptor stops postponing. It reports the last stall duration the
            // interceptor saw, logs the confirmed event with the current time as kill time, waits
            // killSleepMs and exits the process.
            legacyWatchdog.setANRListener(new ANRWatchDog.ANRListener() {
                @Override
                public void onAppNotResponding(ANRError error) {
                    if (stopped) return;
                    reportAnr(lastAnrDuration[0]);
                    recordAnrEvent(UIThreadMonitor.this, lastAnrDuration[0], noInputToleranceMs, ExtensionManager.isInForeground, "perfObserver_anrCrashConfirmed", System.currentTimeMillis());
                    Log.d("ANR_WATCHDOG", "Killing");
                    try {
                        Thread.sleep(getKillDelayMs(UIThreadMonitor.this));
                    } catch (InterruptedException e) {
                        e.printStackTrace();

                    }
                    Log.d("ANR_WATCHDOG", "Killed");
                    Process.killProcess(Process.myPid());
                    Runtime.getRuntime().exit(0);
                    System.exit(0);
                }
            });
            // The watchdog keeps running even while a debugger is attached.
            legacyWatchdog.setIgnoreDebugger(true);
            legacyWatchdog.start();


        }

        /**
         * Sets the stop flag and interrupts the legacy watchdog; the polling loop leaves at its
         * next check of stopped.
         */
        public void terminate() {
            stopped = true;
            if (legacyWatchdog != null) {
                legacyWatchdog.interrupt();
            }
        }
    }

    /**
     * Static entry point that both kill paths call before exiting.
     */
    public static void reportAnr(long anrDuration) {
        logMainThreadStacks(anrDuration);
    }

    /**
     * False for null, for empty and for names containing "androidlauncher" or "not_set" in any
     * case, so the default "not_set" counts as invalid until setScreenName is called.
     */
    public final boolean isScreenNameValid(String screenName) {
        return screenName != null && !screenName.isEmpty() && !screenName.toLowerCase().contains("androidlauncher") && !screenName.toLowerCase().contains("not_set");
    }

    /**
     * Builds a text dump of the main-thread and GL-thread stacks followed by the hang figures, and
     * sends it to firebaseProvider both as the user id and inside a recorded Throwable. Every path
     * returns "stack_trace_missing", and the shown callers ignore the result.
     */
    public final String formatAnrDetails(long anrDuration, long markerAge, long interactionTime, int touchedPointerSize, long killTimeMs, long anrTolerance, boolean isAppInForeground) {
        try {
            StringBuilder builder = new StringBuilder();

            Thread mainThread = Looper.getMainLooper().getThread();
            // May be null, in which case only the main thread is dumped.
            Thread glThread = ExtensionGDX.getMainThread();
            StackTraceElement[] stackTraceElement = Looper.getMainLooper().getThread().getStackTrace();
            builder.append("tname:").append("main").append(" state:").append(mainThread.getState()).append("\n");
            for (int i = 0; i < stackTraceElement.length; i++) {
                builder.append(stackTraceElement[i].toString()).append("\n");
            }
            if (glThread != null) {
                StackTraceElement[] st = glThread.getStackTrace();
                builder.append("tname:").append("glthread").append(" state:").append(glThread.getState()).append("\n");
                for (int i = 0; i < st.length; i++) {
                    builder.append(st[i].toString()).append("\n");
                }
            }
            // Labels and values are joined with no separator, so a line reads like
            // "markerAge5200".
            builder.append("markerAge").append(markerAge).append("\n");
            builder.append("recentInteractionAge").append(interactionTime).append("\n");
            builder.append("touchedPoints").append(touchedPointerSize).append("\n");
            builder.append("killTime").append(killTimeMs).append("\n");
            builder.append("no_input_tolerance").append(anrTolerance).append("\n");
            builder.append("isInForeground").append(isAppInForeground).append("\n");
            ExtensionManager.firebaseProvider.setUserId(builder.toString());
            ExtensionManager.firebaseProvider.recordException(new Throwable("App Not Responding for " + anrDuration + " MS @" + builder));

            return "stack_trace_missing";
        } catch (Exception e) {
            e.printStackTrace();
        }


        return "stack_trace_missing";
    }


    /**
     * Same stack dump as formatAnrDetails without the hang figures; reached through reportAnr just
     * before a kill.
     */
    public static void logMainThreadStacks(long anrDuration) {
        try {
            StringBuilder builder = new StringBuilder();

            Thread mainThread = Looper.getMainLooper().getThread();
            Thread glThread = ExtensionGDX.getMainThread();
            StackTraceElement[] stackTraceElement = Looper.getMainLooper().getThread().getStackTrace();
            builder.append("tname:").append("main").append(" state:").append(mainThread.getState()).append("\n");
            for (int i = 0; i < stackTraceElement.length; i++) {
                builder.append(stackTraceElement[i].toString()).append("\n");
            }
            if (glThread != null) {
                StackTraceElement[] st = glThread.getStackTrace();
                builder.append("tname:").append("glthread").append(" state:").append(glThread.getState()).append("\n");
                for (int i = 0; i < st.length; i++) {
                    builder.append(st[i].toString()).append("\n");
                }
            }

            ExtensionManager.firebaseProvider.setUserId(builder.toString());
            ExtensionManager.firebaseProvider.recordException(new Throwable("App Not Responding for " + anrDuration + " MS @" + builder));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The static accessors below each read or write one field; the setters return the value they
     * were given.
     */
    public static UIThreadMonitor getUiThreadMonitor(PerformanceObserver eObject) {
        return eObject.uiThreadMonitor;
    }

    public static Handler getMainHandler(PerformanceObserver instance) {
        return instance.mainHandler;
    }

    public static boolean isThermalUnavailable(PerformanceObserver instance) {
        return instance.thermalUnavailable;
    }

    public static boolean setThermalUnavailable(PerformanceObserver instance, boolean thermalUnavailable) {
        instance.thermalUnavailable = thermalUnavailable;
        return thermalUnavailable;
    }


    public static long getLastMemoryPollTime(PerformanceObserver instance) {
        return instance.lastMemoryPollTime;
    }

    public static long setLastMemoryPollTime(PerformanceObserver instance, long lastMemoryPollTime) {
        instance.lastMemoryPollTime = lastMemoryPollTime;
        return lastMemoryPollTime;
    }

    public static Context getContext(PerformanceObserver instance) {
        return instance.context;
    }

    public static float getThermalHeadroomThreshold(PerformanceObserver instance) {
        return instance.thermalHeadroomThreshold;
    }

    public static float setThermalHeadroomThreshold(PerformanceObserver instance, float threshold) {
        instance.thermalHeadroomThreshold = threshold;
        return threshold;
    }

    public static float setUsedHeapMb(PerformanceObserver instance, float usedHeapMb) {
        instance.usedHeapMb = usedHeapMb;
        return usedHeapMb;
    }

    public static float setMaxHeapMb(PerformanceObserver instance, float maxHeapMb) {
        instance.maxHeapMb = maxHeapMb;
        return maxHeapMb;
    }

    public static float setAvailableRamMb(PerformanceObserver instance, float availableRamMb) {
        instance.availableRamMb = availableRamMb;
        return availableRamMb;
    }

    public static boolean isScreenNameValid(PerformanceObserver instance, String screenName) {
        return instance.isScreenNameValid(screenName);
    }

    public static String getScreenName(PerformanceObserver instance) {
        return instance.screenName;
    }

    public static long getLastTouchTime() {
        return lastTouchTime;
    }

    public static long getKillDelayMs(UIThreadMonitor instance) {
        return instance.killSleepMs;
    }

    public static float setTotalRamMb(PerformanceObserver instance, float totalRamMb) {
        instance.totalRamMb = totalRamMb;
        return totalRamMb;
    }

    public static float setAvailableHeapMb(PerformanceObserver instance, float availableHeapMb) {
        instance.availableHeapMb = availableHeapMb;
        return availableHeapMb;
    }

    public static void recordAnrEvent(UIThreadMonitor uiThreadMonitor, long markerAge, long noInputToleranceMs, boolean isAppInForeground, String anrEvent, long killTimeMs) {
        uiThreadMonitor.logAnrEvent(markerAge, noInputToleranceMs, isAppInForeground, anrEvent, killTimeMs);
    }

    public static String buildAnrReport(PerformanceObserver instance, long detectionDuration, long markerAgeMs, long recentInteractionAgeMs, int touchedPointersSize, long timeStamp, long tolerance, boolean isAppInForeground) {
        return instance.formatAnrDetails(detectionDuration, markerAgeMs, recentInteractionAgeMs, touchedPointersSize, timeStamp, tolerance, isAppInForeground);
    }

    public static long getRecentInteractionAge(UIThreadMonitor uiThreadMonitor) {
        return uiThreadMonitor.getRecentInteractionAgeMs();
    }

    public static boolean setBypassInteractionChecks(UIThreadMonitor uiThreadMonitor, boolean bypassInteractionChecks) {
        uiThreadMonitor.bypassInteractionChecks = bypassInteractionChecks;
        return bypassInteractionChecks;
    }

    public static boolean setBypassTouchCheck(UIThreadMonitor uiThreadMonitor, boolean bypassTouchCheck) {
        uiThreadMonitor.bypassTouchCheck = bypassTouchCheck;
        return bypassTouchCheck;
    }

    public static boolean setBypassForegroundCheck(UIThreadMonitor uiThreadMonitor, boolean bypassForegroundCheck) {
        uiThreadMonitor.bypassForegroundCheck = bypassForegroundCheck;
        return bypassForegroundCheck;
    }

    public static float setPollIntervalMs(UIThreadMonitor uiThreadMonitor, float tickMs) {
        uiThreadMonitor.pollIntervalMs = tickMs;
        return tickMs;
    }

    public static long setAnrThresholdMs(UIThreadMonitor uiThreadMonitor, long anrMs) {
        uiThreadMonitor.anrThresholdMs = anrMs;
        return anrMs;
    }

    public static boolean setKillEnabled(UIThreadMonitor uiThreadMonitor, boolean boolean1) {
        uiThreadMonitor.killEnabled = boolean1;
        return boolean1;

    }

    public static float getPollIntervalMs(UIThreadMonitor uiThreadMonitor) {
        return uiThreadMonitor.pollIntervalMs;
    }

    public static long getAnrThresholdMs(UIThreadMonitor uiThreadMonitor) {
        return uiThreadMonitor.anrThresholdMs;
    }

    public static boolean isBypassForegroundCheck(UIThreadMonitor uiThreadMonitor) {
        return uiThreadMonitor.bypassForegroundCheck;
    }

    public static boolean isBypassTouchCheck(UIThreadMonitor uiThreadMonitor) {
        return uiThreadMonitor.bypassTouchCheck;
    }

    public static boolean isBypassInteractionChecks(UIThreadMonitor uiThreadMonitor) {
        return uiThreadMonitor.bypassInteractionChecks;
    }

    public static long getNoInputToleranceMs(UIThreadMonitor uiThreadMonitor) {
        return uiThreadMonitor.noInputToleranceMs;
    }

    public static boolean setLegacyWatchdogEnabled(UIThreadMonitor uiThreadMonitor, boolean legacyWatchdogEnabled) {
        uiThreadMonitor.legacyWatchdogEnabled = legacyWatchdogEnabled;
        return legacyWatchdogEnabled;
    }

    public static boolean isLegacyWatchdogEnabled(UIThreadMonitor uiThreadMonitor) {
        return uiThreadMonitor.legacyWatchdogEnabled;
    }

    public static boolean isStopped(UIThreadMonitor uiThreadMonitor) {
        return uiThreadMonitor.stopped;
    }


    public static AtomicLong getMarkerStartNanos(MarkerTask markerTask) {
        return markerTask.markerStartNanos;
    }

    public static long getMarkerPostedNanos(MarkerTask markerTask) {
        return markerTask.markerPostedNanos;
    }

    /**
     * Applies a new UI monitor config at run time and does nothing when no monitor was built. A
     * false "enabled" terminates the monitor and skips the rest; a failure partway leaves the
     * settings applied so far in place.
     */
    public void updateConfig(JSONObject jsonObject) {
        if (uiThreadMonitor != null) {
            try {
                if (!jsonObject.getBoolean("enabled")) {
                    uiThreadMonitor.terminate();
                    return;
                }

                setKillEnabled(uiThreadMonitor, jsonObject.getBoolean("kill"));
                setPollIntervalMs(uiThreadMonitor, jsonObject.has("tick_ms") ? jsonObject.getLong("tick_ms") : 50);
                // The polling path reads these fields live. A legacy watchdog that is already
                // running keeps the bypass flags it was started with, but its interceptor reads
                // the updated threshold, tick and tolerance fields.
                setAnrThresholdMs(uiThreadMonitor, jsonObject.getInt("anr_detect_threshold_time_ms"));

                setBypassForegroundCheck(uiThreadMonitor, jsonObject.has("bypassForegroundCheck") && jsonObject.getBoolean("bypassForegroundCheck"));
                setBypassTouchCheck(uiThreadMonitor, jsonObject.has("bypassTouchCheck") && jsonObject.getBoolean("bypassTouchCheck"));
                setBypassInteractionChecks(uiThreadMonitor, jsonObject.has("bypassInteractionChecks") && jsonObject.getBoolean("bypassInteractionChecks"));
                setNoInputToleranceMs(uiThreadMonitor, jsonObject.has("no_input_tolerance_ms") ? jsonObject.getLong("no_input_tolerance_ms") : 0);

                setLegacyWatchdogEnabled(uiThreadMonitor, jsonObject.has("useLegacyANRWatchdog") && jsonObject.getBoolean("useLegacyANRWatchdog"));

                // A watchdog is created only when none exists yet.
                if (isLegacyWatchdogEnabled(uiThreadMonitor)) {
                    if (uiThreadMonitor.legacyWatchdog == null) {
                        Log.d("ANR_WATCHDOG", "APP-INIT>> Started legacy watch dog monitor");
                        // The current monitor is paused before the legacy watchdog is started,
                        // and the looper hook is removed so no more markers are posted.
                        uiThreadMonitor.paused = true;
                        uiThreadMonitor.startLegacyWatchdog(
                                isBypassForegroundCheck(uiThreadMonitor),
                                isBypassTouchCheck(uiThreadMonitor),
                                isBypassInteractionChecks(uiThreadMonitor),
                                getNoInputToleranceMs(uiThreadMonitor));
                        Looper.getMainLooper().setMessageLogging(null);


                    }
                } else {
                    Log.d("ANR_WATCHDOG", "APP-INIT>> Disabled legacy watch dog monitor");
                    if (uiThreadMonitor.legacyWatchdog != null) {
                        uiThreadMonitor.legacyWatchdog.interrupt();
                    }
                    // Thread.start may be called only once per thread. If the polling thread has
                    // run before, it throws here, and the catch ends the update before the looper
                    // hook below is installed.
                    uiThreadMonitor.start();
                    Log.d("ANR_WATCHDOG", "APP-INIT>> Enabled Message logging monitor");
                    // Posts a marker whenever the main looper logs the start of a message dispatch
                    Looper.getMainLooper().setMessageLogging(new Printer() {
                        @Override
                        public void println(String x) {
                            if (x.length() > 15) {
                                if (x.charAt(0) == '>' && x.charAt(5) == ' ' && x.charAt(6) == 'D' && x.charAt(16) == 'g') {

                                    getUiThreadMonitor(PerformanceObserver.this).postMarker();

                                }
                            }
                        }
                    });


                }


            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Setter used by updateConfig; the new tolerance affects the next deadline the polling path
     * computes.
     */
    public static long setNoInputToleranceMs(UIThreadMonitor uiThreadMonitor, long noInputToleranceMs) {
        uiThreadMonitor.noInputToleranceMs = noInputToleranceMs;
        return noInputToleranceMs;
    }
}
