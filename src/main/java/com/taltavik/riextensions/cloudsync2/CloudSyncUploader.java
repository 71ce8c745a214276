/*
 * Uploads the synced preference data to the cloud-sync server as a multipart POST, and when the
 * app pauses it chooses between posting at once and leaving the upload to a WorkManager job.
 * submitPauseUpload hands the work to one background thread, which runs performPauseUpload. That
 * method cancels any pending worker and compares the time since the last recorded upload with a
 * threshold. It always schedules a fallback worker, and it also posts directly, but only once the
 * threshold has passed. performUploadTask builds the parameters and the zip, records the upload
 * time and sends them through postMultipartUpload, which the worker also calls; state such as the
 * last upload time lives in static fields, and that time is also kept in preferences.
 */
package com.taltavik.riextensions.cloudsync2;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * All members are static, so every caller shares one executor and one pair of upload timestamps.
 */
public class CloudSyncUploader {

    /**
     * Added to every worker delay, so even the shortest scheduled worker starts at least this many
     * seconds after it is enqueued.
     */
    public static int baseDelaySeconds = 1;
    /**
     * Minimum gap between direct uploads, compared in whole seconds against lastUploadTime in
     * performPauseUpload.
     */
    public static long uploadThresholdSeconds = 2; // one upload request is allowed in these many seconds
    /**
     * Applied to each connection in postMultipartUpload, together with the read timeout below; 30
     * * 1000 is 30 seconds.
     */
    public static int connectTimeoutMillis = 30 * 1000;
    public static int readTimeoutMillis = 30 * 1000;

    /**
     * One thread, so pause uploads submitted in quick succession run one after another and never
     * overlap.
     */
    public static ExecutorService uploadExecutor;

    /**
     * Epoch millis at which the deferred worker is expected to run, or -1 when no deferral is
     * pending; in this code it is only written, in performPauseUpload.
     */
    public static long nextUploadTime;
    /**
     * Epoch millis of the last upload attempt, or -1 when none is stored; it is read back from
     * preferences so the threshold still holds after the process restarts.
     */
    public static long lastUploadTime;

    public static void initUploader() {
        // Calling this again replaces the executor, so the lazy call in submitPauseUpload runs it
        // only when the field is still null.
        uploadExecutor = Executors.newSingleThreadExecutor();
        nextUploadTime = -1;
        // The stored value is text; if it is not numeric, parseLong throws, and in
        // submitPauseUpload that exception is swallowed by its outer catch.
        lastUploadTime = Long.parseLong(Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "cloudSync_lastUploadTime", "-1"));
    }

    /**
     * save last upload time in shared pref, so that next time the threshold check is done even if the app was killed
     */
    public static void markUploadTime() {
        lastUploadTime = System.currentTimeMillis();
        // Stored as a decimal string so that initUploader can parse it back with Long.parseLong.
        Utility.putPrefString("com.taltavik.non_cloud_prefs", "cloudSync_lastUploadTime", "" + lastUploadTime);
    }

    /**
     * submit pause upload task to executor service
     */
    public static void submitPauseUpload() {
        try {
            CloudSyncUtils.logDebug("performUploadTask on pause", CloudSyncUploader.class);

            // Creates the executor and loads the stored timestamp the first time a pause upload is
            // requested.
            if (uploadExecutor == null) {
                initUploader();
            }

            // The upload runs off the calling thread, so this method returns before any network
            // work starts.
            uploadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // On desktop builds nothing is uploaded.
                        if (!PlatformService.isDesktop())
                            triggerPauseUpload();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * only called when immediate safe upload to be done on pause
     */
    public static void triggerPauseUpload() {
        performPauseUpload();
    }

    /**
     * do the actual things that are required to upload data prefs files
     *
     * @param info this info is used to generate post params
     * @param tag  tag to show in logs
     * @return null if a cancel is detected or in case of network issues, else return response string
     */
    public static String performUploadTask(SendPrefsToCloudInfo info, String tag) {

        // Start time of the whole task; it is used only for the duration logs at the end.
        long startTime = System.currentTimeMillis();
        CloudSyncUtils.logDebug(tag + "(performUploadTaskActual) start", CloudSyncUploader.class);

        // The base parameters come from Utility with the flag set to true, whereas the worker path
        // in scheduleWorkManagerJob passes false.
        DictionaryKeyValue postParam = Utility.getPostParamsWithFlag(true);

        String spot = info.getTriggerReason();

        if (spot != null)
            postParam.put("cloudSyncSpot", spot);

        postParam.put("cloudSyncV2", "true");

        // Exactly one identity branch is taken: a table id, a fresh sign-in, or the account
        // strings stored in preferences.
        if (info.cloudSyncTableId > 0) {
            postParam.put("cloudSyncTableID", info.cloudSyncTableId);
            postParam.put("cloudSyncTableType", info.dataType);
        }
        //check if no-auto sign-in
        else if (info.signIn) {
            // For a fresh sign-in the order of preference is amazonInfo, then googleInfo, then
            // facebookInfo, and only the first non-null one is sent.
            if (info.amazonInfo != null) {
                postParam.put("amazonInfo", info.amazonInfo.toString());
                CloudSyncUtils.logDebug(tag + "postParam added amazonInfo=" + info.amazonInfo.toString(), CloudSyncManager.class);
            } else if (info.googleInfo != null) {
                postParam.put("googleInfo", info.googleInfo.toString());
                CloudSyncUtils.logDebug(tag + "postParam added googleInfo=" + info.googleInfo.toString(), CloudSyncManager.class);
            } else if (info.facebookInfo != null) {
                postParam.put("facebookInfo", info.facebookInfo.toString());
                CloudSyncUtils.logDebug(tag + "postParam added facebookInfo=" + info.facebookInfo.toString(), CloudSyncManager.class);
            }

            //explicitly tell the server that this is a fresh login
            postParam.put("isNewLogin", true);
            CloudSyncUtils.logDebug(tag + "isNewLogin=true", CloudSyncManager.class);

        } else {

            // "---" is the default that means nothing is stored for that account.
            String facebookInfo = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
            String googleInfo = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
            String amazonInfo = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");

            //check if FACEBOOK  , Not sign-in case
            if (!facebookInfo.equalsIgnoreCase("---")) {
                // Unlike the sign-in branch, the stored strings are checked in the order facebook,
                // google, amazon, and only the first one found is sent.
                postParam.put("facebookInfo", facebookInfo);
                CloudSyncUtils.logDebug(tag + "postParam added facebookInfo=" + facebookInfo, CloudSyncManager.class);
            }

            //check if GOOGLE  , no-Auto sign-in case
            else if (!googleInfo.equalsIgnoreCase("---")) {
                postParam.put("googleInfo", googleInfo);
                CloudSyncUtils.logDebug(tag + "postParam added googleInfo=" + googleInfo, CloudSyncManager.class);
            }
            //check if AMAZON  , no-Auto sign-in case
            else if (!amazonInfo.equalsIgnoreCase("---")) {
                postParam.put("amazonInfo", amazonInfo);
                CloudSyncUtils.logDebug(tag + "postParam added amazonInfo=" + amazonInfo, CloudSyncManager.class);
            }

            /* handle sign-out case*/
            if (info.signOut) {
                postParam.put("signOut", "true");
                CloudSyncUtils.logDebug(tag + "postParam added signOut=true", CloudSyncManager.class);
            }
        }

        /* handle the case when conflict data was selected */
        String selectedData = info.selectedConflictData;

        // When true, the local data is zipped and sent as a file part; otherwise only the form
        // fields go out.
        boolean uploadFile = true;

        if (selectedData != null) { //new conflict data selected
            postParam.put("selectedData", selectedData);
            CloudSyncUtils.logDebug(tag + "postParam added selectedData=" + info.selectedConflictData, CloudSyncManager.class);
            // Choosing the "cloud" side of a conflict means the server copy wins, so no local zip
            // is built and the files list stays empty.
            if (info.selectedConflictData.equals("cloud"))
                uploadFile = false;
        }

        // Stays empty when no file is uploaded; postMultipartUpload then writes only the parameter
        // parts.
        ArrayList<File> files = new ArrayList<>();

        // The activity context is needed to build the zip from the app's data.
        Context ctx = (Context) ExtensionManager.activityContext;

        /* creating zip file for metadata files */
        if (uploadFile) {

            CloudSyncAnalytics.reportDataUploading(info);

            // Whenever this returns null, the code below cancels the worker and the method returns
            // null before anything is posted.
            File zipFile = CloudSyncUtils.createUploadZip(ctx, tag);

            // The forceSync block below only reads values out of the zip for debug logs and does
            // not change the request.
            if (CloudSyncManager.forceSync && zipFile != null) {
                CloudSyncUtils.logDebug(tag + " peekDebugs getXmlValueFromZip sendPrefsFileToCloud", CloudSyncUtils.class);
                CloudSyncUtils.logDebug("peekDebugs " + tag, CloudSyncUtils.class);
                /*currentMetaRestaurant*/
                String getXmlValueFromZip_currentMetaRestaurant = CloudSyncUtils.readStringFromZip(zipFile.getPath(), "com.taltavik.CookingStarChef.xml", "currentMetaRestaurant");
                CloudSyncUtils.logDebug("getXmlValueFromZip extracted from xml file: currentMetaRestaurant " + getXmlValueFromZip_currentMetaRestaurant, CloudSyncUtils.class);
                // If the zip holds no current restaurant key, "1" is used, so the next lookup
                // becomes "metaRestaurant1noOfWins".
                if (getXmlValueFromZip_currentMetaRestaurant == null)
                    getXmlValueFromZip_currentMetaRestaurant = "1";
                String getXmlValueFromZip_noOfWins = CloudSyncUtils.readStringFromZip(zipFile.getPath(), "com.taltavik.CookingStarChef.xml", "metaRestaurant" + getXmlValueFromZip_currentMetaRestaurant + "noOfWins");
                CloudSyncUtils.logDebug(tag + "peekDebugs getXmlValueFromZip extracted from xml file: noOfWins " + (getXmlValueFromZip_noOfWins != null ? getXmlValueFromZip_noOfWins : "1"), CloudSyncUtils.class);
                CloudSyncUtils.logDebug(tag + "peekDebugs getXmlValueFromZip extracted from xml file: launchCount " + CloudSyncUtils.readStringFromZip(zipFile.getPath(), "com.taltavik.extension.xml", "launchCount"), CloudSyncUtils.class);
            }

            // This null check comes after the forceSync debug block, which skips its reads when
            // there is no zip.
            if (zipFile == null) {

                // Pending worker uploads are cancelled here as well, not only after a successful
                // post.
                cancelWorker(tag);

                return null;
            } else
                files.add(zipFile);
        }

        // This check only runs for requests that ask for timeout checks, and it comes before the
        // upload time is marked, so a request stopped here does not count against the threshold.
        if (info.checkForTimeOut && CloudSyncManager.checkTimeOut(tag + "beforeZipUpload"))
            return null;

        long currTime = System.currentTimeMillis();

        // The time is marked before the POST, so the threshold counts attempts: a post that fails
        // still delays the next direct upload by uploadThresholdSeconds.
        markUploadTime();

        CloudSyncUtils.logDebug(tag + "(markUploadTime()) " + ((System.currentTimeMillis() - currTime)), CloudSyncUploader.class);

        currTime = System.currentTimeMillis();

        // postMultipartUpload later splits this string on "&" and "=" to turn each pair into its
        // own multipart field.
        String postParamString = Utility.encodeParams(postParam);

        CloudSyncUtils.logDebug(tag + "POST_PARAMS " + postParamString, CloudSyncUtils.class);

        try {

            // A non-null result means the body of any HTTP reply was read, error statuses
            // included; null means the call was cancelled or threw.
            String serverResponse = postMultipartUpload(CloudSyncUtils.serverUrl, postParamString, files, tag, info);
            if (serverResponse != null) {
                try {
                    // Once the server has answered, the fallback worker scheduled by
                    // performPauseUpload is no longer needed.
                    cancelWorker(tag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            CloudSyncUtils.logDebug("<<perform uploadTaskActual (Done):" + (System.currentTimeMillis() - startTime), CloudSyncUploader.class);

            return serverResponse;

        } catch (Error e) {
            // Only Errors are caught here, because postMultipartUpload catches its own Exceptions
            // and returns null instead.
            CloudSyncUtils.logDebug("<<ERROR perform uploadTaskActual:" + (System.currentTimeMillis() - startTime), CloudSyncUploader.class);

            e.printStackTrace();
            return null;
        }
    }

    /**
     * Cancels every enqueued request carrying the tag that enqueueWorkRequest adds, however many
     * are pending.
     */
    public static void cancelWorker(String tag) {

        CloudSyncUtils.logDebug(tag + "cancel worker thread", CloudSyncUploader.class);
        WorkManagerHelper.cancelWorkByTag("CLOUD_SYNC_WORKER");
    }

    /**
     * Method to Upload file with data to server
     *
     * @param urlStr     url of server
     * @param postParam  postParam to be sent along with file
     * @param filesToUpload files
     * @param tag tag to be used in logs
     *
     * @return null if a cancel(checked by info.checkForTimeOut) is detected or in case of upload failure, else return response string
     */
    public static String postMultipartUpload(String urlStr, String postParam, ArrayList<File> filesToUpload, String tag, SendPrefsToCloudInfo info) {

        // When focus is ignored nothing is sent and the caller sees the same null as a failed
        // upload.
        if (ExtensionManager.isFocusIgnored) return null;

        CloudSyncUtils.logDebug(tag + "(uploading..)(" + urlStr + ", " + filesToUpload + ")", CloudSyncUploader.class);

        HttpURLConnection connection = null;

        try {

            long startTime = System.currentTimeMillis();

            URL url = new URL(urlStr);
            if (urlStr.contains("https://")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }

            CloudSyncUtils.logDebug(tag + "(uploading..connection successful)" + (System.currentTimeMillis() - startTime), CloudSyncUploader.class);

            startTime = System.currentTimeMillis();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.setConnectTimeout(connectTimeoutMillis);
            connection.setReadTimeout(readTimeoutMillis);

            // The same boundary text opens every part and, with a trailing "--", closes the body,
            // so it must match the Content-Type header below.
            String boundary = "*****";

            connection.setRequestProperty("enctype", "multipart/form-data");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            // Opening the output stream is what makes the connection; the timeout check right
            // after it can still abandon the request before any body is written.
            OutputStream os = connection.getOutputStream();

            CloudSyncUtils.logDebug(tag + ":(uploading..getOutPutStream()):" + (System.currentTimeMillis() - startTime), CloudSyncUploader.class);

            // When info is null, as in the worker, no timeout checks are made anywhere in this
            // method.
            if (info != null && info.checkForTimeOut && CloudSyncManager.checkTimeOut(tag + "afterConnectionGetOutPutStream")) {
                if (os != null)
                    os.close();
                connection.disconnect();

                return null;
            }

            long t = System.currentTimeMillis();

            DataOutputStream outputStream = new DataOutputStream(os);

            CloudSyncUtils.logDebug(tag + ":(uploading..genDataOutputStream()):" + (System.currentTimeMillis() - t), CloudSyncUploader.class);

            long currTime = System.currentTimeMillis();

            // Only the first file in the list is sent, under the field name "file"; an empty list
            // gives a body made only of parameter parts.
            if (filesToUpload.size() > 0) {

                File file = filesToUpload.get(0);

                FileInputStream fileInputStream = new FileInputStream(file);

                outputStream.writeBytes("--" + boundary + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + "\r\n");
                outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + "\r\n");
                outputStream.writeBytes("\r\n");


                // available() is used as the size hint for the buffer, so a zero-length file gives
                // a zero-size buffer, the first read returns 0, and the loop is skipped.
                int bytesAvailable = fileInputStream.available();

                int maxBufferSize = 1024 * 512;
                // The copy is done in chunks of at most 512 KiB (1024 * 512 bytes), so a large zip
                // is never held in one array.
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];

                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                long bytesWritten = 0;

                // The loop ends when read returns 0 or -1.
                while (bytesRead > 0) {

                    bytesWritten += bytesRead;

                    outputStream.write(buffer, 0, bufferSize);

                    // After each chunk the next read is sized again, and a timeout check may abort
                    // the copy partway through.
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                    //abort if the upload has timed out
                    if (info != null && info.checkForTimeOut && CloudSyncManager.checkTimeOut(tag + "duringDataUpload")) {
                        if (os != null)
                            os.close();
                        connection.disconnect();
                        fileInputStream.close();
                        return null;
                    }
                }

                // The CRLF ends the file part before the next boundary line.
                outputStream.writeBytes("\r\n");
                fileInputStream.close();
                CloudSyncUtils.logDebug(tag + ":(uploading..bytes written)" + bytesWritten + " Bytes : " + (System.currentTimeMillis() - currTime), CloudSyncUploader.class);
            }

            currTime = System.currentTimeMillis();

            // Each "name=value" pair becomes its own form-data part, and its value is sent as it
            // stands in the encoded string, without being decoded.
            String[] splitPostParamArray = postParam.split("&");

            CloudSyncUtils.logDebug(tag + ":(uploading..post param split):" + ((System.currentTimeMillis() - currTime)), CloudSyncUploader.class);

            currTime = System.currentTimeMillis();

            for (int i = 0; i < splitPostParamArray.length; i++) {

                if (splitPostParamArray[i].contains("=")) {

                    // For "a=1&b=" the part a carries 1, while b is skipped because split drops
                    // the trailing empty string and leaves only one element.
                    String[] splitStr = splitPostParamArray[i].split("=");

                    // Entries without a value, or without any "=", are skipped but still pass the
                    // timeout check below.
                    if (splitStr.length >= 2) {

                        String name = splitStr[0];
                        String value = splitStr[1];

                        outputStream.writeBytes("--" + boundary + "\r\n");
                        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + "\r\n");
                        outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + "\r\n");
                        outputStream.writeBytes("\r\n");
                        // writeBytes writes only the low byte of each char, which works for the
                        // ASCII text of an encoded parameter string.
                        outputStream.writeBytes(value);
                        outputStream.writeBytes("\r\n");
                    }
                }
                if (info != null && info.checkForTimeOut && CloudSyncManager.checkTimeOut(tag + "duringDataUploadPostParamWrite")) {
                    if (os != null)
                        os.close();
                    connection.disconnect();
                    outputStream.close();
                    return null;
                }
            }

            // The closing boundary, with its trailing "--", marks the end of the multipart body.
            outputStream.writeBytes("--" + boundary + "--" + "\r\n");

            outputStream.flush();
            outputStream.close();

            CloudSyncUtils.logDebug(tag + "<<Cloud Sync Upload :(uploading..Post written)" + (System.currentTimeMillis() - currTime), CloudSyncUploader.class);
            currTime = System.currentTimeMillis();

            // The body is already written by this point; getResponseCode below waits for the
            // server's reply.
            connection.connect();

            BufferedReader reader;

            // Any status below 400 is read from the input stream and anything else from the error
            // stream, so a failure body is still returned as a string.
            if (connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                InputStream inputStream = connection.getInputStream();
                InputStreamReader inputSR = new InputStreamReader(inputStream);
                reader = new BufferedReader(inputSR);
            } else {
                InputStream errorStream = connection.getErrorStream();
                InputStreamReader errorSR = new InputStreamReader(errorStream);
                reader = new BufferedReader(errorSR);
            }

            StringBuilder response = new StringBuilder();
            String line;

            // Lines are joined without separators, so any newlines in the reply are lost.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }

            reader.close();

            String serverResponse = response.toString();

            CloudSyncUtils.logDebug(tag + "Server response:" + serverResponse, CloudSyncUploader.class);

            CloudSyncUtils.logDebug(tag + "Cloud Sync Upload :(Response Received..)" + (System.currentTimeMillis() - currTime), CloudSyncUploader.class);

            try {
                // Failures in handling the response metadata are logged and do not change the
                // returned response.
                new Utility.ServerResponseMetaData(urlStr, serverResponse, "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The finally block still runs after this return and disconnects.
            return serverResponse;

        } catch (Exception e) {
            // Any exception, including a failed connect, a timeout or a bad URL, ends in null.
            e.printStackTrace();
            return null;
        } finally {
            // Disconnecting here covers every exit path, the early timeout returns included.
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * do the actual work that is needed to be done on pause, ie decide immediate upload or scheduling
     */
    public static void performPauseUpload() {

        // cancel the request on worker thread. next request should be done by this thread only
        cancelWorker("onPauseUpload");

        // This happens after cancelWorker, so the worker enqueued below is the only one left
        // pending.
        long ts_millis = System.currentTimeMillis();

        // toSeconds truncates: 1999 ms elapsed counts as 1 s, leaving a 1 s delay, so the worker
        // starts after 1 + 1 = 2 s.
        long timePassedSinceLastRequest_s = TimeUnit.MILLISECONDS.toSeconds(ts_millis - lastUploadTime);

        CloudSyncUtils.logDebug("timePassedSinceLastRequest_s: " + timePassedSinceLastRequest_s, CloudSyncUtils.class);
        // The elapsed time is negative only when the stored time is later than now; it then counts
        // as exactly the threshold, which sends the method down the immediate path. A stored -1
        // instead gives a huge positive gap and also takes that path.
        if (timePassedSinceLastRequest_s < 0) //if last request time corrupt or first request
        {
            timePassedSinceLastRequest_s = uploadThresholdSeconds;
        }

        // With a 2 s threshold, an upload 0.5 s ago gives 0 s elapsed and a 2 s delay, while one 5
        // s ago gives -3, which means an immediate upload.
        long required_upload_delay_s = uploadThresholdSeconds - timePassedSinceLastRequest_s;


        // Inside the threshold there is no direct post; only a worker is enqueued, for the rest of
        // the threshold plus baseDelaySeconds.
        if (required_upload_delay_s > 0) {
            long nextUploadTimeInMs = TimeUnit.SECONDS.toMillis(required_upload_delay_s);
            nextUploadTime = System.currentTimeMillis() + nextUploadTimeInMs;

            // The int cast is safe here because the delay is at most uploadThresholdSeconds.
            scheduleWorkManagerJob("Scheduling Worker Since post restricted by threshold: " + (baseDelaySeconds + required_upload_delay_s) + " sec", (int) required_upload_delay_s + baseDelaySeconds);
        } else {
            // No deferral is pending because the upload happens now.
            nextUploadTime = -1;

            // The worker is enqueued before the direct post as a fallback; performUploadTask
            // cancels it once the server replies, or when no zip can be built.
            scheduleWorkManagerJob("Scheduling Reliable Worker, Threshold exceeded", baseDelaySeconds);

            //call Post
            SendPrefsToCloudInfo info = new SendPrefsToCloudInfo();

            info.onPauseUpload = true;

            // This call runs on the single executor thread, so the response handling below waits
            // for the whole network round trip.
            String response = performUploadTask(info, info.generateCodeTag());

            // check if call to server was success
            JsonValue jsonResponse = CloudSyncManager.parseJson(response);

            // The response is reported even when it is null, before its status is checked.
            CloudSyncAnalytics.reportUploadResponse(response, info);

            // The uploaded event is reported only when CloudSyncManager.isStatusOk accepts the
            // parsed reply.
            if (CloudSyncManager.isStatusOk(jsonResponse)) {

                CloudSyncAnalytics.reportDataUploaded(info);
            }
        }


    }

    public static void scheduleWorkManagerJob(String tag, int delaySeconds) {

        CloudSyncUtils.logDebug("scheduleWorkManagerJOB: " + tag, CloudSyncUploader.class);

        //adding same post params as was passed to server
        DictionaryKeyValue postParam = Utility.getPostParamsWithFlag(false);

        // The worker request carries only the base parameters, the marker for this version and the
        // stored account string; sign-in, sign-out, table and conflict choices are never added.
        postParam.put("cloudSyncV2", "true");

        // The same "---" sentinel and facebook, google, amazon order as the non-sign-in branch of
        // performUploadTask decide which account string is sent.
        String facebookInfo = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
        String googleInfo = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
        String amazonInfo = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");

        //check if FACEBOOK  , Not sign-in case
        if (!facebookInfo.equalsIgnoreCase("---")) {
            postParam.put("facebookInfo", facebookInfo);
            CloudSyncUtils.logDebug("postParam added facebookInfo=" + facebookInfo, CloudSyncManager.class);
        }

        //check if GOOGLE  , no-Auto sign-in case
        else if (!googleInfo.equalsIgnoreCase("---")) {
            postParam.put("googleInfo", googleInfo);
            CloudSyncUtils.logDebug("postParam added googleInfo=" + googleInfo, CloudSyncManager.class);
        }
        //check if AMAZON  , no-Auto sign-in case
        else if (!amazonInfo.equalsIgnoreCase("---")) {
            postParam.put("amazonInfo", amazonInfo);
            CloudSyncUtils.logDebug("postParam added amazonInfo=" + amazonInfo, CloudSyncManager.class);
        }

        // The server can tell worker uploads apart by this flag, and CloudSyncWorker adds
        // requestSource and cloudSyncSpot on top of it.
        postParam.put("sentByWorkerThread", true);

        String postParams = Utility.encodeParams(postParam);

        // The parameters are fixed when the job is enqueued, while the zip is built later inside
        // the worker when it runs.
        enqueueWorkRequest(delaySeconds, CloudSyncUtils.serverUrl, postParams);
    }


    /**
     * Common function to enqueue worker
     *
     * @param delaySeconds Delay in seconds
     * @param serverUrl    server url
     * @param postParams   post params
     */
    public static void enqueueWorkRequest(int delaySeconds, String serverUrl, String postParams) {

        try {
            // Without a connection the request stays pending until the network returns, so the
            // real start can come later than the delay.
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            OneTimeWorkRequest.Builder workBuilder = new OneTimeWorkRequest.Builder(CloudSyncWorker.class);

            // These keys are the ones CloudSyncWorker.doWork reads; isDebugBuild is true on test
            // devices or once initialSyncDone is set.
            Data workInputData = new Data.Builder()
                    .putString("url", serverUrl)
                    .putBoolean("isDebugBuild", ExtensionManager.isTestDevice || CloudSyncManager.initialSyncDone)
                    .putString("requestParams", postParams)
                    .build();

            workBuilder.setInputData(workInputData);
            // cancelWorker depends on this tag to cancel pending uploads.
            workBuilder.addTag("CLOUD_SYNC_WORKER");

            OneTimeWorkRequest oneTimeWORK = workBuilder
                    .setConstraints(constraints) // if net is not connected, request will be put in pending state and will be executed automatically if net comes back
                    .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
                    .build();

            // Every call enqueues a new one-time request, so several can be pending together until
            // one of the tag cancels removes them.
            WorkManager.getInstance((Context) ExtensionManager.activityContext).enqueue(oneTimeWORK);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
