/*
 * Runs a background polling loop that asks ExtensionManager to refetch server feedback once a
 * configured number of minutes has passed since the last reset. The age of the cached response
 * counts as a head start toward that threshold. The constructor loads limits from
 * AppInitializeConfig, resets the timer and sets the head start; run then ticks every loopSleepMs.
 * Failed refetches are retried with exponential back-off up to maxRetryCount, and then the timer
 * restarts. onServerResponse restarts the timer, and the static requestRefetch flag makes the next
 * resumeUpdates force an immediate refetch.
 */
package com.taltavik.riextensions;

import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;

public class BackEndManagerResponseUpdateThread extends Thread{

    public int retryCount;
    public int maxRetryCount;
    public boolean hasError;
    public boolean stopped;
    public long loopSleepMs;
    public long startTime;
    public float thresholdMinutes;
    public long baseBackoffMs;
    public long maxBackoffMs;
    /**
     * Zero means no back-off wait is pending; otherwise this is the wall-clock time before which
     * no refetch is attempted.
     */
    public long retryNotBefore; 
    public long headStartMs;

    /**
     * Written by pause and resumeUpdates and read each tick by the run loop.
     */
    public volatile boolean paused;
    public long backOffDelay;
    public static boolean refetchPending;


    public void markStopped() { this.stopped = true; }

    public static void log(String msg){
        System.out.println("BackEndManagerResponseUpdateThread>>" + msg);
    }

    public BackEndManagerResponseUpdateThread(JSONObject serverResponse){
        loadConfig();    
        // reset zeroes headStartMs, so it must run before the head start is computed below.
        reset("init");
        try {
            // Without a cached response the refetch threshold counts as already exceeded
            if(serverResponse==null) headStartMs = Integer.MAX_VALUE;
            else{
                long serverResponseTimestamp = serverResponse.getLong("response_timestamp");
                // The head start is the cached response's age; e.g. a response 10 min old with a
                // 30 min threshold triggers a refetch after about 20 more minutes.
                headStartMs = System.currentTimeMillis() - serverResponseTimestamp;
            }
        }catch(Exception e){
            // A missing or unreadable timestamp gives no head start, so the full threshold must
            // elapse.
            headStartMs = 0;
        }
        log("Started...head start ms is " + headStartMs);
    }

    public final long elapsedSinceReset() {
        return System.currentTimeMillis() - startTime;
    }

    public final void loadConfig(){
        maxRetryCount = AppInitializeConfig.getInstance().getMaxRetries();
        loopSleepMs = AppInitializeConfig.getInstance().getTickMs();
        baseBackoffMs = AppInitializeConfig.getInstance().getMinRetryThresholdMs();
        maxBackoffMs = AppInitializeConfig.getInstance().getMaxRetryThresholdMs();
        thresholdMinutes = AppInitializeConfig.getInstance().getRefetchThresholdInMins();
    }

    @Override
    public void run() {
        // Any exception ends the loop silently, so the thread stops for good.
        try {
            while(true){
                if(hasError) break;
                if(this.stopped) break;
                if(paused) {
                    log("Paused "+ elapsedSinceReset());
                    // resumeUpdates interrupts this thread to end this near-endless wait.
                    PlatformService.sleepThread(Integer.MAX_VALUE);
                }
                long effectiveElapsedMs = elapsedSinceReset() + headStartMs;
                float effectiveElapsedMin = (effectiveElapsedMs /(60 * 1000f));
                if(effectiveElapsedMin >= thresholdMinutes){
                    // While a back-off wait is pending, ticks only check whether it has passed;
                    // the retry itself happens on the first tick after the wait is cleared.
                    if(retryNotBefore != 0L){
                        if (System.currentTimeMillis() > retryNotBefore){
                            retryNotBefore = 0L;
                        }
                    }else{
                        log("Threshold Exceeded "+ effectiveElapsedMs);
                        // Without a network no attempt is made and no retry is counted; the check
                        // repeats on the next tick.
                        if(Utility.isNetworkConnected()){
                            if(!ExtensionManager.refetchServerFeedback("responseUpdateThreadTimeout")){
                                retryCount++;
                                // After maxRetryCount failures the timer restarts, so the next
                                // attempt waits a full threshold.
                                if( retryCount > maxRetryCount){
                                    reset("update");
                                    log("Failed, Retry Count Exceeded , Will Retry After " + thresholdMinutes + " mins");
                                }else{
                                    // Exponential back-off, capped at maxBackoffMs
                                    backOffDelay = Math.min(baseBackoffMs * (1L << retryCount), maxBackoffMs);
                                    log("Failed, Retry Count "+ retryCount+" , backOffDelay " + backOffDelay);
                                    retryNotBefore = System.currentTimeMillis() + backOffDelay;
                                }
                            }else{
                                // Success does not reset the timer here; onServerResponse does
                                // that.
                                log("Success "+ effectiveElapsedMs);
                            }
                        }
                    }
                }
                PlatformService.sleepThread((int) loopSleepMs);
                backOffDelay = 0;
            }
        } catch (Exception e) {
        }
    }


    public void pause(){
        try{
            log("Paused");
            paused = true;
        }catch(Exception e){
            hasError =true;
        }
    }

    public void resumeUpdates(){
        if(refetchPending){
            refetchPending = false;
            // Setting the head start to the full threshold makes the next tick exceed it at once;
            // e.g. 30 minutes becomes 1,800,000 ms.
            headStartMs = (long) (thresholdMinutes * 60 * 1000);
            ExtensionManager.skipDynamicConfig = true;
        }
        try{
            log("Resumed");
            paused = false;
            this.interrupt();
        }catch(Exception e){
            hasError =true;
        }
    }

    public void onServerResponse(){
        log("Reset on Server response");
        reset("refetch");
    }

    public final void reset(String msg){
        headStartMs = 0L;
        retryCount = 0;
        backOffDelay = 0;
        startTime = 	System.currentTimeMillis();
        log("Reset " + msg);
    }

    public static void requestRefetch(){
        refetchPending = true;
    }
}
