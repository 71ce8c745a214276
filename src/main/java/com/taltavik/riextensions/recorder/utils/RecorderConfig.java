/*
 * Holds the recorder's limits, rates, upload settings and view ids as mutable static fields with
 * built-in defaults, and lets a JSON document override them through applyConfig. applyConfig reads
 * three optional sections through the get...Or helpers, which keep the current value when a key is
 * absent or unreadable. It then recomputes the three frame-derived fields from the possibly
 * changed fps and buffer duration, so readers see consistent derived values only after applyConfig
 * returns.
 */
package com.taltavik.riextensions.recorder.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RecorderConfig {

    //change these parameters if needed
    public static int maxSkeleton =50;
    public static int maxFonts =50;
    public static int maxBitmaps = 30;
    public static int maxDecopolyMoving= 20;

    public static long maxUploadBytes = 5000000; //bytes of the files to be uplodaed
    public static long maxRecorderBytesPerFile =500000;
    public static long maxRecordingBytesPerSession = 5000000;
    public static long maxMemoryBufferBytes = 3000000;

    public static int maxHistorySessions = 5; // files upto going back 5 game sessions


    public static int maxQueuedEvents = 1000;

    public static int recordingFps = 30;
    public static int recordingBufferDuration = 30;// Time in seconds


    public static int uploadTimeThresholdSeconds = 20; //frequency of sending batch data to server

    //recording config starts
    public static int workerDelayMsForPostReq = 5000;
    public static String uploadUrl ="https://upload.example/recorder.php";

    public static boolean syncFlushOnFocusLoss = false;

    public static int viewIdGameplay = 500;
    public static int viewIdPlayback = 600;
    public static int paintOrderNormal = 1;
    //recording config ends

    public static int autoFlushFrameCount = (int)(recordingBufferDuration*0.2f) * recordingFps;

    public static int recordingBufferFrames = recordingBufferDuration * recordingFps;

    //calculate game frame to skip
    public static int frameSkipInterval =  (int) (60.0f / recordingFps);

    /**
     * Returns false without changing anything when "enabled" is missing or is not the string
     * "true" in any letter case; otherwise it returns true even if whole sections fail. Each
     * section has its own try, so a missing section leaves only its own fields untouched, and
     * within a section the keys read before a failure keep their new values.
     */
    public static boolean applyConfig(JSONObject config){
        try {
            if(!Boolean.parseBoolean(config.getString("enabled")))
                return false;
            try { JSONObject containerConfig = config.getJSONObject("container_config");
                maxSkeleton = getIntOr(containerConfig, "max_skeleton", maxSkeleton);
                maxFonts = getIntOr(containerConfig, "max_fonts", maxFonts);
                maxBitmaps = getIntOr(containerConfig, "max_bitmaps", maxBitmaps);
                maxDecopolyMoving = getIntOr(containerConfig, "max_decopoly_moving", maxDecopolyMoving);
                maxHistorySessions = getIntOr(containerConfig, "max_history_sessions", maxHistorySessions);
            } catch (Exception e){e.printStackTrace();}
            try { JSONObject fileSizeconfig = config.getJSONObject("filesize_config");
                maxUploadBytes = getLongOr(fileSizeconfig, "max_upload_bytes", maxUploadBytes);
                maxRecorderBytesPerFile = getLongOr(fileSizeconfig, "max_recorder_bytes_per_file", maxRecorderBytesPerFile);
                maxRecordingBytesPerSession = getLongOr(fileSizeconfig, "max_recording_bytes_per_session", maxRecordingBytesPerSession);
                maxMemoryBufferBytes = getLongOr(fileSizeconfig, "max_memory_buffer_bytes", maxMemoryBufferBytes);
            } catch (Exception e){e.printStackTrace();}
            // The default auto-flush length comes from the buffer duration before recording_config
            // can change it: a config setting the buffer to 60 without auto_flush_duration still
            // flushes every 6 seconds.
            int autoFlushDurationInSeconds  = (int)(recordingBufferDuration*0.2f);
            try{ JSONObject recordingConfig = config.getJSONObject("recording_config");
                uploadUrl = getStringOr(recordingConfig, "url", uploadUrl);
                uploadTimeThresholdSeconds = getIntOr(recordingConfig, "upload_time_threshold_in_seconds", uploadTimeThresholdSeconds);
                workerDelayMsForPostReq = getIntOr(recordingConfig, "worker_delay_ms_for_post_req", workerDelayMsForPostReq);
                recordingFps = getIntOr(recordingConfig, "recording_fps", recordingFps);
                recordingBufferDuration = getIntOr(recordingConfig, "recording_buffer_duration", recordingBufferDuration);
                autoFlushDurationInSeconds = getIntOr(recordingConfig, "auto_flush_duration", autoFlushDurationInSeconds);
                // Unlike the other keys, an absent key here resets the flag to false instead of
                // keeping its current value.
                syncFlushOnFocusLoss = getBooleanOr(recordingConfig, "sync_flush_on_focus_loss", false);
                viewIdGameplay = getIntOr(recordingConfig,"view_id_gameplay_",viewIdGameplay);
                viewIdPlayback = getIntOr(recordingConfig,"view_id_playback",viewIdPlayback);
                paintOrderNormal = getIntOr(recordingConfig,"paint_order_normal",paintOrderNormal);
            } catch (Exception e){e.printStackTrace();}
            // Done after all sections so that a new recording_fps rescales every frame count: fps
            // 20 with the other defaults gives 6*20=120, 30*20=600 and a skip interval of 3.
            autoFlushFrameCount = autoFlushDurationInSeconds * recordingFps;
            recordingBufferFrames = recordingBufferDuration * recordingFps;
            frameSkipInterval =  (int) (60.0f /recordingFps);
        } catch (Exception e){e.printStackTrace(); return false;}
        return true;
    }

    /**
     * A key that is present but fails conversion is printed, not thrown, and the fallback is
     * returned, so these helpers never pass a JSONException to applyConfig.
     */
    public static boolean getBooleanOr(JSONObject containerConfig, String attributeName, boolean alternateValue) {
        try { return containerConfig.has(attributeName) ? containerConfig.getBoolean(attributeName) : alternateValue;
        } catch (JSONException e) {
            e.printStackTrace();
            return alternateValue;
        }

    }

    public static int getIntOr(JSONObject containerConfig, String attributeName, int alternateValue) {
        try { return containerConfig.has(attributeName) ? containerConfig.getInt(attributeName) : alternateValue;
        } catch (JSONException e) {
            e.printStackTrace();
            return alternateValue;
        }
    }

    public static long getLongOr(JSONObject containerConfig, String attributeName, long alternateValue) {
        try { return containerConfig.has(attributeName) ? containerConfig.getInt(attributeName) : alternateValue;
        } catch (JSONException e) {
            e.printStackTrace();
            return alternateValue;
        }

    }

    public static String getStringOr(JSONObject containerConfig, String attributeName, String alternateValue) {
        try { return containerConfig.has(attributeName) ? containerConfig.getString(attributeName) : alternateValue;
        } catch (JSONException e) {
            e.printStackTrace();
            return alternateValue;
        }

    }
}
