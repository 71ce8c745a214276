/*
 * Decides whether to record gameplay and handles uploading recordings afterwards. loadConfig takes
 * a JSON config string, or fetches one when given null. parseConfig then fills the launch-count
 * bounds, delay and expiry, and collects level_ids, last_level_played and record_full_game into
 * params. dispatchRecording waits briefly for a listener, checks shouldRecord, sleeps for the
 * delay and passes params to onRecordingReady. uploadRecordings and ZipUploadTask run separately,
 * zipping recording files, uploading the zips and deleting what has been uploaded.
 */
package com.taltavik.riextensions.recording;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordingManager {

    public static RecordingManager instance;
    public RecordingListener listener;

    public JSONObject config;

    /**
     * -1 means unset for all three; shouldRecord and dispatchRecording show how that value plays
     * out.
     */
    public int minLaunchCount, maxLaunchCount, delay;
    /**
     * Epoch milliseconds, compared with System.currentTimeMillis; -1 disables expiry.
     */
    public long expireTime;
    public String[] levelIds;
    public String lastLevelPlayed;
    /**
     * Values handed to the listener by dispatchRecording; loadConfig rebuilds this on each call.
     */
    public DictionaryKeyValue params;

    public static RecordingManager getInstance(){
        if (instance == null) {
            instance = new RecordingManager();
        }
        return instance;
    }

    public RecordingManager(){
        minLaunchCount = maxLaunchCount = delay = -1;
        expireTime = -1;
        levelIds = null;
        lastLevelPlayed = null;
        params = null;
    }

    /**
     * Runs entirely on the caller's thread, including any URL fetch and the waits in
     * dispatchRecording.
     */
    public void loadConfig(String recordingConfig) {
        try {
            params = new DictionaryKeyValue();
            // A null argument falls back to fetching the config over the network.
            String response = recordingConfig != null ? recordingConfig : Utility.fetchUrl("https://recordings.example/DynamicConfiguration/GameplayRecording/record_config.php");

            // With no response, config keeps its previous value (null on a first load), so
            // parseConfig does nothing and dispatchRecording uses the fields as they were.
            // Malformed JSON throws here and skips both steps.
            if (response != null)
                config = new JSONObject(response);

            parseConfig();

            dispatchRecording();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseConfig(){

        if (config == null)
            return;

        // Each key is read in its own try, so a missing or mistyped key leaves that field at its
        // previous value without affecting the others.
        if (config.has("minimum_launch_count")){
            try {
                minLaunchCount = config.getInt("minimum_launch_count");
            }catch (Exception e){}
        }

        if (config.has("maximum_launch_count")){
            try {
                maxLaunchCount = config.getInt("maximum_launch_count");
            }catch (Exception e){}
        }

        if (config.has("delay")){
            try {
                delay = config.getInt("delay");
            }catch (Exception e){}
        }

        if (config.has("expire_on_time")){
            try {
                expireTime = config.getLong("expire_on_time");
            }catch (Exception e){}
        }

        if (config.has("wifi_enabled")){
            try {
                Boolean wifi_enabled = config.getBoolean("wifi_enabled");
                //todo: process wifi_enabled params
            }catch (Exception e){}
        }

        if(config.has("record_ids")){
            try {
                JSONArray recordIds = config.getJSONArray("record_ids");
                String value = null;
                for(int i = 0; i < recordIds.length(); i++){
                    value = recordIds.getString(i);
                    if(value != null){
                        switch (value){
                            case "position":
                                //todo: process position params
                                break;
                            case "scale":
                                //todo: process scale params
                                break;
                            case "bounds":
                                //todo: process bounds params
                                break;
                            case "input":
                                //todo: process input params
                                break;
                        }
                    }
                }
            }catch (Exception e){}
        }

        if(config.has("level_ids")){
            try {
                JSONArray jsonArray = config.getJSONArray("level_ids");

                // Entries are trimmed, so " 12 " becomes "12".
                levelIds = new String[jsonArray.length()];
                String value = null;
                for(int i = 0; i < jsonArray.length();i++){
                    value = jsonArray.getString(i);
                    if(value != null){
                        levelIds[i] = value.trim();
                    }
                }

                // levelIds is replaced even for an empty array, but only a non-empty one goes into
                // params.
                if(levelIds != null && levelIds.length > 0)
                    params.put("level_ids", levelIds);

            }catch (Exception e){}
        }
        if(config.has("last_level_played")){
            try {
                String value = config.getString("last_level_played");
                lastLevelPlayed = value;

                // The field takes any string, but params only receives a non-empty one.
                if(value != null && !value.isEmpty()){
                    params.put("last_level_played", lastLevelPlayed);
                }
            }catch (Exception e){}
        }

        if(config.has("record_full_game")){
            try {
                Boolean recordFullGame = config.getBoolean("record_full_game");
                params.put("record_full_game", recordFullGame);
            }catch (Exception e){}
        }


    }

    public final void dispatchRecording(){

        int retries = 2;
        // Gives a listener up to two one-second waits to appear; if it is still null, nothing is
        // dispatched.
        while (listener == null && retries > 0){
            --retries;
            Utility.sleepMillis(1000);
        }

        if (shouldRecord()) {
            if (listener != null) {

                // delay is in milliseconds. A negative value other than -1 makes Thread.sleep
                // throw IllegalArgumentException, which this catch does not handle. It therefore
                // reaches loadConfig's catch, and onRecordingReady is not called.
                if (delay != -1) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                listener.onRecordingReady(params);
            }
        }
    }

    public static void uploadRecordings(){
        // Clearing the singleton means the next getInstance builds a fresh manager with every
        // field back at -1 or null; a listener set on the old one is dropped.
        instance = null;
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A relative path, so it resolves against the process working directory.
                        File f = new File("gameplay_recordings");
                        File[] files;

                        if (f.exists() && f.isDirectory()) {
                            files = f.listFiles();
                            for (File file : files) {
                                // Zips left from earlier runs are deleted only after a successful
                                // upload, so a failed upload is tried again on a later call.
                                if (file.getPath().endsWith(".zip")) {
                                    boolean successUpload = Utility.uploadFile("https://recordings.example/DynamicConfiguration/GameplayRecording/record_upload.php", file.getPath());
                                    if (successUpload){
                                        File filetoDelete = new File(file.getPath());
                                        if (filetoDelete.exists()) {
                                            filetoDelete.delete();
                                        }
                                    }
                                    continue;
                                }

                                File zippedFile = new File(file.getPath() + ".zip");
                                // Without an existing zip, the file is zipped, the original
                                // deleted, and the zip uploaded and then deleted on success; a
                                // failed zip keeps the original. If a zip already exists, the
                                // original is deleted without rezipping, and the zip is left for
                                // the .zip branch.
                                if (!zippedFile.exists()) {
                                    boolean success = Utility.zipFile(file.getPath(), file.getPath() + ".zip");
                                    if (success) {
                                        file.delete();
                                        if (Utility.uploadFile("https://recordings.example/DynamicConfiguration/GameplayRecording/record_upload.php", file.getPath() + ".zip")){
                                            File filetoDelete = new File(file.getPath() + ".zip");
                                            if (filetoDelete.exists()) {
                                                filetoDelete.delete();
                                            }
                                        }
                                    }
                                }
                                else{
                                    file.delete();
                                }


                            }
                        }
                    }catch (Exception e){}
                }
            }).start();
        }catch (Exception e){}
    }

    /**
     * With minLaunchCount 2, maxLaunchCount 5 and no expiry, a launchCount of 3 records and 6 does
     * not. Left at -1, maxLaunchCount fails any launchCount of 0 or more, so recording needs
     * maximum_launch_count in the config, while a minLaunchCount of -1 admits every count from -1
     * up.
     */
    public boolean shouldRecord() {
        boolean minLaunch, maxLaunch, expiry;

        minLaunch = ExtensionManager.launchCount >= minLaunchCount;
        maxLaunch = ExtensionManager.launchCount <= maxLaunchCount;
        expiry = expireTime == -1 || expireTime > System.currentTimeMillis();

        if (minLaunch && maxLaunch && expiry)
            return true;

        return false;
    }

    /**
     * Zips one file that the caller sets before run, deletes the original, uploads the zip and
     * deletes it after a successful upload; does nothing when file is null or missing.
     */
    public static class ZipUploadTask implements Runnable {
        public File file;

        public ZipUploadTask() {
        }

        @Override
        public void run() {
            if (this.file != null && this.file.exists()) {
                boolean success = Utility.zipFile(this.file.getPath(), this.file.getPath() + ".zip");
                if (success) {
                    this.file.delete();
                    if (Utility.uploadFile("https://recordings.example/DynamicConfiguration/GameplayRecording/record_upload.php", this.file.getPath() + ".zip")) {
                        File filetoDelete = new File(this.file.getPath() + ".zip");
                        if (filetoDelete.exists()) {
                            filetoDelete.delete();
                        }
                    }
                }
            }
        }
    }
}
