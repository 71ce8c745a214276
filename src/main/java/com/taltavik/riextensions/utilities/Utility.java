/*
 * Static helpers shared by the extension modules of an Android game that can also run on a libGDX
 * desktop build. They send HTTPS requests whose JSON replies can carry commands to store, clear or
 * log remote-config and analytics data. They also download, copy, zip and read files, and read and
 * write SharedPreferences with writes gated by CloudSyncManager. Other helpers collect device, app
 * and identity details into the parameter dictionary sent with server requests. Most helpers reach
 * the platform through ExtensionManager.activityContext, so it must be set first, and initialize
 * resets the cached preferences, response codes and background executor.
 */
package com.taltavik.riextensions.utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.github.anrwatchdog.EventLogger;
import com.google.android.ump.ConsentInformation;
import com.taltavik.DesktopStub;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.appsflyer.AppsFlyerManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.initializers.ModuleInstanceProvider;
import com.taltavik.riextensions.privacy.ConsentDialogue;
import com.taltavik.riextensions.privacy.GDPR;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.recorder.workers.RecordingUploadWorker;
import com.taltavik.platform.DictionaryKeyValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Utility class
 *
 */
@SuppressWarnings("ALL")
public class Utility {

    /**
     * Cache filled by getAppVersion from an asset text file; null until the first call, and never
     * reset by initialize.
     */
    public static String extVersion;
    /**
     * Cached installation id; null means getInstallationId will resolve it again from preferences,
     * and resetUuid puts it back to null.
     */
    public static String uuid;

    /**
     * Opened lazily by getExtensionPrefs; initialize sets it to null so the next access reopens it
     * through the current context.
     */
    public static SharedPreferences extensionPrefs;
    /**
     * Opened lazily by getAppPrefs under a name built from the app name; initialize clears it.
     */
    public static SharedPreferences appPrefs;
    /**
     * Default logical game size of 800 by 480, reported by buildPostParams as gameScreenWidth and
     * gameScreenHeight.
     */
    public static int gameWidth = 800;
    public static int gameHeight = 480;

    /**
     * Preference keys that buildPostParams never copies from stored preferences into the request
     * parameters.
     */
    public static ArrayList ignoredKeys;

    /**
     * Maps the caller's index from fetchServerResponseCoded to the response code string of the
     * latest request made with that index.
     */
    public static DictionaryKeyValue serverResponseCodes;
    /**
     * Opened lazily by getWorkerStatsPrefs; cleared by initialize.
     */
    public static SharedPreferences workerStatsPrefs;
    /**
     * Single background thread, so tasks passed to executeAsync run one at a time in submission
     * order.
     */
    public static ExecutorService executorService;

    /**
     * The ExtensionManager.sessionStartTime that gameTimeCounted belongs to; a different value
     * tells getGameTimeSpent that a new session began.
     */
    private static long gameTimeSessionStart;
    /**
     * Milliseconds of the current session already added to the stored total by earlier
     * getGameTimeSpent calls.
     */
    private static long gameTimeCounted;

    /**
     * Resets cached state and starts a fresh single-thread executor
     */
    public static void initialize() {
        // A fresh dictionary drops response codes recorded before this call.
        serverResponseCodes = new DictionaryKeyValue();
        // getIgnoredKeys builds the list only while the field is null, so repeated initialize
        // calls keep the existing list.
        ignoredKeys = getIgnoredKeys();
        ExecutorService previousExecutor = executorService;
        if (previousExecutor != null) {
            // shutdownNow interrupts the running task and discards queued ones, so work queued
            // before re-initialization does not run on the old thread.
            previousExecutor.shutdownNow();
        }
        // executeAsync depends on this line; before the first initialize call executorService is
        // null and execute would throw.
        executorService = Executors.newSingleThreadExecutor();
        // Nulling the cached preferences makes each lazy getter reopen its file on its next call.
        workerStatsPrefs = null;
        appPrefs = null;
        extensionPrefs = null;
    }

    public static void executeAsync(Runnable runnable) {
        // The runnable runs later on the single executor thread, after any tasks queued before it.
        executorService.execute(runnable);
    }

    public static void logAndRunOnMainThread(String str, Runnable runnable) {
        // Logs the tag joined by an underscore to whether the caller is on the main thread, for
        // example "tag_false" from a worker thread.
        EventLogger.e(str + "_" + isOnMainThread());
        // On the main thread the runnable runs synchronously before this method returns; otherwise
        // it is posted and the method returns at once, which requires activityContext to be an
        // Activity.
        if (isOnMainThread()) {
            runnable.run();
        } else {
            ((Activity) ExtensionManager.activityContext).runOnUiThread(runnable);
        }
    }
    public static void runOnUiThreadIfNeeded(Runnable runnable) {
        // Same dispatch as logAndRunOnMainThread without the log line.
        if (isOnMainThread()) {
            runnable.run();
        } else {
            ((Activity) ExtensionManager.activityContext).runOnUiThread(runnable);
        }
    }

    /**
     * Returns the language code of the first configured locale, or the default locale's when that
     * is null; any exception, such as a missing context, yields an empty string.
     */
    public static String getDeviceLanguage() {
        String language = "";
        try {
            Locale locale;
            locale = ((Context) ExtensionManager.activityContext).getResources().getConfiguration().getLocales().get(0);

            if (locale != null) {
                language = locale.getLanguage();
            } else {
                language = Locale.getDefault().getLanguage();
            }
        } catch (Exception e) {
        }
        return language;
    }

    public static void runOnMainThread(Runnable runnable) {
        // Behaves exactly like runOnUiThreadIfNeeded.
        if (isOnMainThread()) {
            runnable.run();
        } else {
            ((Activity) ExtensionManager.activityContext).runOnUiThread(runnable);
        }
    }

    public static boolean isOnMainThread() {
        // A thread without a looper gets null from myLooper, so the result is false for plain
        // worker threads.
        return Looper.myLooper() == Looper.getMainLooper();
    }


    /**
     * Holds the outcome of one request, and its constructor also applies any commands carried in
     * the reply body.
     */
    public static class ServerResponseMetaData {

        public String url;
        public String responseBody;
        /**
         * Decimal HTTP status on success or redirect, the exception message on failure, and null
         * for requests sent through fetchUrl without a body.
         */
        public String responseCode;

        public ServerResponseMetaData(String url, String responseBody, String responseCode) {
            this.url = url;
            this.responseBody = responseBody;
            this.responseCode = responseCode;
            // A null url, as in the failed-redirect case, skips reply processing entirely.
            if (url != null) {
                try {
                    // responses from other urls may carry commands for analytics and remote config
                    if (!url.equals("https://mobile-backend.example/BackendManager/BackendManager.php")) {
                        // A null or non-JSON body makes this constructor throw, and the catch
                        // below swallows it, so plain-text replies are kept without processing.
                        JSONObject rootJson = new JSONObject(responseBody);
                        // Each handler catches its own exceptions, so a malformed section does not
                        // stop the later ones; they run in this fixed order: log, store, clear
                        // keys, clear all, user properties.
                        handleLogData(rootJson);
                        handleStoreData(rootJson);
                        handleClearData(rootJson);
                        handleClearAll(rootJson);
                        processUserProperties(rootJson);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Thin wrappers keep the handler names used by the constructor separate from the workers that
     * do the parsing.
     */
    public static void handleClearData(JSONObject json) {
        clearData(json);
    }

    public static void handleClearAll(JSONObject json) {
        clearAllData(json);
    }

    public static void handleStoreData(JSONObject json) {
        storeData(json);
    }

    public static void handleLogData(JSONObject json) {
        processLogData(json);
    }

    public static void clearData(JSONObject rootJson) {
        try {
            if (rootJson.has("clear_data")) {
                // getString returns the nested object's JSON text, which is parsed again, so the
                // value may be an object or a string holding JSON.
                JSONObject json = new JSONObject(rootJson.getString("clear_data"));
                // Only the keys matter here; each one, for example "a" from
                // {"clear_data":{"a":"1"}}, is cleared from remote config and its value is only
                // logged.
                DictionaryKeyValue dict = RemoteConfigManager.jsonToDictionary(json);
                if (dict != null) {
                    Object[] keys = dict.keys();
                    for (Object key : keys) {
                        Debug.log("CLEAR_DATA |---- Key: " + key + ", Value: " + dict.get(key));
                        if (dict.containsKey(key.toString()))
                            RemoteConfigManager.clearConfigData((String) key);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Clear Data");
        }
    }

    public static void clearAllData(JSONObject rootJson) {
        try {
            // Only the presence of "clear_all" matters; its value is never read.
            if (rootJson.has("clear_all"))
                RemoteConfigManager.clearAllConfigData(false);
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Clear All Data");
        }
    }

    public static void storeData(JSONObject rootJson) {
        try {
            if (rootJson.has("store_data")) {
                // Every key in the nested object is written to remote config storage with its
                // value.
                JSONObject json = new JSONObject(rootJson.getString("store_data"));
                DictionaryKeyValue dict = RemoteConfigManager.jsonToDictionary(json);
                if (dict != null) {
                    Object[] keys = dict.keys();
                    for (Object key : keys) {
                        Debug.log("STORE_DATA |---- Key: " + key + ", Value: " + dict.get(key));
                        // The String casts mean a value that jsonToDictionary hands back as
                        // another type throws, and the outer catch then skips all remaining keys.
                        if (dict.containsKey(key.toString()))
                            RemoteConfigManager.storeConfigData((String) key, (String) dict.get(key));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Store Data");
        }
    }

    public static void processUserProperties(JSONObject rootJson) {
        try {
            // The whole nested object is passed on at once rather than key by key.
            if (rootJson.has("user_property"))
                AnalyticsManager.setUserProperty(new JSONObject(rootJson.getString("user_property")));
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Exception while tagging user properties");
        }
    }

    public static void processLogData(JSONObject rootJson) {
        try {
            // Failures are only printed, since this section has no log line of its own.
            if (rootJson.has("log_data"))
                AnalyticsManager.logServerEvents(new JSONObject(rootJson.getString("log_data")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getServerResponse(String workerUrl, String postData, String requestType) {
        // Returns the body only; null when networking is disabled or the request failed.
        if (ExtensionManager.networkDisabled) return null;
        ServerResponseMetaData meta = sendServerRequest(workerUrl, postData, requestType);
        return meta.responseBody;
    }

    public static String fetchServerResponseCoded(String workerUrl, String postData, String requestType, int index) {
        // Created lazily so codes can be recorded even when initialize has not run.
        if (serverResponseCodes == null) {
            serverResponseCodes = new DictionaryKeyValue();
        }
        if (ExtensionManager.networkDisabled) return null;
        ServerResponseMetaData meta = sendServerRequest(workerUrl, postData, requestType);
        // No code is recorded for body-less requests or exceptions without a message; a later call
        // with the same index overwrites the earlier code.
        if (meta.responseCode != null) {
            serverResponseCodes.put(index, meta.responseCode);
        }
        return meta.responseBody;
    }

    public static ServerResponseMetaData sendServerRequest(String workerUrl, String postData, String requestType) {
        // The only path that returns null; every other outcome returns a metadata object.
        if (ExtensionManager.networkDisabled) return null;

        workerUrl = workerUrl != null && workerUrl.startsWith("http://") ? workerUrl.replace("http://", "https://") : workerUrl;
        Debug.log("connection server: " + workerUrl);

        // Without a body the request is a plain GET through fetchUrl, and the metadata carries no
        // response code.
        if (postData == null)
            return new ServerResponseMetaData(workerUrl, fetchUrl(workerUrl), null);

        try {
            URL url = new URL(workerUrl);
            // A url that does not resolve to HTTPS fails this cast, which the catch turns into
            // error metadata.
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

            // requestType is used verbatim as the method, for example "POST".
            conn.setRequestMethod(requestType);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Connect and read timeouts come from the remote app initialization config.
            conn.setConnectTimeout(AppInitializeConfig.getInstance().getResponseConnectionTimeout());
            conn.setReadTimeout(AppInitializeConfig.getInstance().getResponseReadTimeout());

            // Debug-only logging of form fields: "a=1&b=2" logs "a ==> 1" and "b ==> 2", and a
            // value containing '=' is shown only up to that sign.
            if (Debug.enabled) {
                String[] params = postData.split("&");
                for (int i = 0; i < params.length; i++) {
                    if (params[i].contains("=")) {
                        String[] equalParams = params[i].split("=");
                        if (equalParams.length >= 2)
                            Debug.log(equalParams[0] + " ==> " + equalParams[1]);
                    }
                }
            }

            // The body is written as UTF-8 and the stream closed before the status is read;
            // reading the status is what completes the exchange.
            byte[] outputInBytes = postData.getBytes("utf-8");
            OutputStream os = conn.getOutputStream();
            os.write(outputInBytes);
            os.flush();
            os.close();

            // connect is ignored when getOutputStream has already opened the connection.
            conn.connect();
            int status = conn.getResponseCode();

            switch (status) {
                // On 301 or 302 the Location target is fetched again with GET through fetchUrl, so
                // the body is not resent; the metadata carries the new url and the original
                // status.
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                    Map<String, List<String>> map = conn.getHeaderFields();
                    if (map != null && map.size() != 0) {
                        // A header map without "Location" makes get return null and the chained
                        // get(0) throw, which the catch turns into error metadata.
                        String newUrl = map.get("Location").get(0);
                        if (newUrl != null)
                            return new ServerResponseMetaData(newUrl, fetchUrl(newUrl),""+status);
                    }
                    // With no headers the metadata is all null, so its constructor processes
                    // nothing.
                    return new ServerResponseMetaData(null, null, null);
            }

            // For error statuses such as 404 getInputStream throws an IOException, so those
            // replies end in the catch with the message as the code.
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer buffer = new StringBuffer();
            String str;
            // Lines are joined without separators, so a multi-line body arrives as one line.
            while ((str = br.readLine()) != null)
                buffer.append(str);
            br.close();
            String responseData = buffer.toString();
            Debug.log("Server response: " + workerUrl + ": " + responseData);
            return new ServerResponseMetaData(workerUrl, responseData, ""+status);
        } catch (Exception ex) {
            System.out.println("error in conn1:" + ex);
            ex.printStackTrace();
            // On failure the body is null and the response code field holds the exception message
            // instead of a status.
            return new ServerResponseMetaData(workerUrl, null, (ex.getMessage()));
        }
    }


    public static DictionaryKeyValue getResponseCodes() {
        // Returns the live dictionary, so later coded requests change what the caller sees.
        return serverResponseCodes;
    }

    /**
     * Returns the decoded image, or null when the request, the decode or even memory allocation
     * fails, since Throwable is caught; decodeStream itself returns null for data it cannot
     * decode.
     */
    public static Bitmap downloadBitmap(String url) {
        Debug.log("Downloading bitmap:" + url);
        Bitmap bmImg = null;
        URL myfileurl = null;
        try {
            url = url != null && url.startsWith("http://") ? url.replace("http://", "https://") : url;
            myfileurl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myfileurl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            bmImg = BitmapFactory.decodeStream(conn.getInputStream());
        } catch (Throwable e) {
            bmImg = null;
            e.printStackTrace();
        }
        return bmImg;

    }

    /**
     * Uploads one file as a multipart post; true when the server answered.
     */
    public static boolean uploadFile(String url, String filePath) {
        // The single path is wrapped in a list for RecordingUploadWorker, and success means only
        // that its upload call returned a non-null value.
        ArrayList<File> files = new ArrayList<>();
        files.add(new File(filePath));
        return RecordingUploadWorker.uploadFileToServer(url, "", files) != null;
    }

    /**
     * Zips one file into zipPath; false when either can't be read or written.
     */
    public static boolean zipFile(String filePath, String zipPath) {
        // Try-with-resources closes both streams, and closing the zip stream finishes the entry
        // and writes the archive directory; an existing file at zipPath is overwritten.
        try (ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipPath));
             FileInputStream in = new FileInputStream(filePath)) {
            // The entry takes only the base name, so "/data/logs/run.txt" is stored as "run.txt".
            zipOut.putNextEntry(new ZipEntry(new File(filePath).getName()));
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1)
                zipOut.write(buffer, 0, length);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Downloads with GET and returns true when the target file exists after copying; an error
     * status throws from getInputStream and yields false.
     */
    public static boolean downloadFile(String urlStr, String filePath) {
        urlStr = urlStr != null && urlStr.startsWith("http://") ? urlStr.replace("http://", "https://") : urlStr;

        Debug.log("Utility.java >>> downloadFileFromServer(" + urlStr + ", " + filePath + ")");
        File fileSave = new File(filePath);

        HttpURLConnection conn = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            inputStream = conn.getInputStream();

            (fileSave.getParentFile()).mkdirs();
            fileSave.createNewFile();

            // Opening a FileOutputStream truncates any earlier content at filePath.
            outputStream = new FileOutputStream(filePath);
            int bytesRead = -1;
            byte[] buffer = new byte[16 * 1024];
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
            // The finally block still runs after this return, closing both streams and
            // disconnecting.
            return fileSave.exists();
        } catch (Exception e) {
            Debug.log("Utility>> Exception while downloading file from server");
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
                if (conn != null)
                    conn.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Desktop counterpart of readFile: assets come from libGDX internal files, other files from
     * the local storage directory, and a missing local file yields null.
     */
    public static String readGdxFile(boolean isAsset, String fileName) {
        InputStream inputStream = null;
        try {

            File myDir = new File(Gdx.files.getLocalStoragePath());
            File file = new File(myDir, fileName);
            if (isAsset)
                inputStream = Gdx.files.internal(fileName).read();
            else if (file.exists())
                inputStream = new FileInputStream(file);
            else
                return null;

            // Assets are sized from available(), local files from their length on disk.
            int size = isAsset ? inputStream.available() : (int) file.length();

            byte[] buffer = new byte[size];

            try {
                inputStream.read(buffer);
            } finally {
                inputStream.close();
            }

            // Non-asset files are read again through a Scanner whose "\\A" delimiter returns the
            // whole file as one token; an empty file makes next throw, so the method returns null.
            return isAsset ? new String(buffer, "UTF-8") : new Scanner(file).useDelimiter("\\A").next();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream may already be closed here; closing again is harmless for these streams.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String readFile(boolean isAsset, String fileName) {
        // Desktop builds delegate to readGdxFile; Android reads assets through the AssetManager
        // and other files from the app's files directory.
        if (PlatformService.isDesktop()) return readGdxFile(isAsset, fileName);
        InputStream inputStream = null;
        String data = null;
        try {
            File myDir = ((Context) ExtensionManager.activityContext).getFilesDir();
            File file = new File(myDir, fileName);
            if (isAsset)
                inputStream = ((Context) ExtensionManager.activityContext).getAssets().open(fileName);
            else if (file.exists())
                inputStream = new FileInputStream(file);
            else
                return data;

            // Same sizing rule as readGdxFile: available() for assets, file length otherwise.
            int size = isAsset ? inputStream.available() : (int) file.length();

            byte[] buffer = new byte[size];

            try {
                inputStream.read(buffer);
            } finally {
                inputStream.close();
            }

            // As in readGdxFile, an empty non-asset file makes Scanner.next throw and data stays
            // null.
            data = isAsset ? new String(buffer, "UTF-8") : new Scanner(file).useDelimiter("\\A").next();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    public static String readStream(InputStream inputStream) throws IOException {
        // Uses the default charset and closes the stream through the reader when done.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder out = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            // Every line gets a trailing newline, so "a\r\nb" becomes "a\nb\n" and a non-empty
            // result always ends with a newline.
            out.append(line).append("\n");
        }
        reader.close();
        return out.toString();
    }

    public static String readAssetText(String file) throws IOException {
        // Requires activityContext to be an Activity; the second close after readStream has no
        // further effect.
        InputStream inputStream = ((Activity) ExtensionManager.activityContext).getAssets().open(file);
        String temp = readStream(inputStream);
        inputStream.close();
        return temp;
    }


    public static boolean copyAssetFile(String fileIn, String fileOut) {
        // Desktop builds copy through libGDX instead of the AssetManager.
        if (PlatformService.isDesktop()) return copyGdxFile(fileIn, fileOut);
        Debug.log("Utility >>> copyFileFromAssets(" + fileIn + "," + fileOut + ")");
        // AssetManager paths are relative to the assets root, so "assets/data/a.json" becomes
        // "data/a.json".
        fileIn = fileIn.replace("assets/", "");

        // fileOut must contain a '/'; without one, substring receives -1 and throws before the
        // try, so the exception reaches the caller.
        File dirs = new File(fileOut.substring(0, fileOut.lastIndexOf("/")));
        File file = new File(fileOut);

        if (!dirs.exists()) {
            try {
                dirs.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The empty target is created up front; the copy below overwrites it either way.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            //open file for reading
            in = ((Context) ExtensionManager.activityContext).getAssets().open(fileIn);
            out = new FileOutputStream(file);

            //copy
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Returns true after the copy completes; the finally block still closes both streams.
            return file.exists();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same steps as copyAssetFile, with the source opened from libGDX internal files.
     */
    public static boolean copyGdxFile(String fileIn, String fileOut) {
        Debug.log("Utility >>> copyFileFromAssets(" + fileIn + "," + fileOut + ")");
        // Strips the "assets/" prefix, as in copyAssetFile.
        fileIn = fileIn.replace("assets/", "");

        // Same '/' requirement on fileOut as copyAssetFile.
        File dirs = new File(fileOut.substring(0, fileOut.lastIndexOf("/")));
        File file = new File(fileOut);

        if (!dirs.exists()) {
            try {
                dirs.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            //open file for reading
            in = Gdx.files.internal(fileIn).read();
            out = new FileOutputStream(file);

            //copy
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Returns true after the copy; streams are closed in the finally block.
            return file.exists();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    public static void deleteRecursive(File file) {
        Debug.log("Deleting " + file.getPath());
        // Children are deleted first because File.delete fails on a non-empty directory; the
        // delete results are not checked.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File child : files)
                deleteRecursive(child);
        }

        file.delete();
    }

    /**
     * Generate Random integer
     */
    public static int randomInt(int range) {
        // Returns a value from 0 to range - 1; range must be positive or nextInt throws
        // IllegalArgumentException.
        Random randomGen = new Random();
        return randomGen.nextInt(range);
    }

    /**
     * Generate Random string of three random integers below the given bound
     */
    public static String randomString(int length) {
        // The argument is a bound, not a length: three values below it are concatenated, so a
        // bound of 100 could give 7, 42 and 0 as "7420".
        String s = "";
        for (int i = 0; i < 3; i++) {
            s += Utility.randomInt(length);
        }
        return s;
    }

    /**
     * Returns URL-encoded parameters string
     */
    public static String encodeParams(DictionaryKeyValue dictionary) {
        // Every pair is prefixed with "&", so the result starts with "&" unless the dictionary is
        // empty; for example a key "a" with value "x y" gives "&a=x+y".
        long start = System.currentTimeMillis();
        String postparams = "";
        Object[] keys = dictionary.keys();
        for (int i = 0; i < keys.length; i++) {
            // A pair that fails, such as a non-String key failing the cast, is skipped while the
            // rest are still encoded.
            try {
                postparams += "&" + URLEncoder.encode((String) keys[i], "UTF-8") + "=" + URLEncoder.encode(
                        dictionary.get(keys[i]) + "", "UTF-8");
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        // The encoding time is added to InitTracker's totals.
        InitTracker.addEncryptTime(System.currentTimeMillis() - start);
        return postparams;
    }

    public static void openLink(String link) {
        // Alias of openUrl.
        openUrl(link);
    }

    public static void openUrl(String url) {
        try {
            // Upgrades http, then opens the link with ACTION_VIEW; only ActivityNotFoundException
            // is caught, so any other failure reaches the caller.
            url = url != null && url.startsWith("http://") ? url.replace("http://", "https://") : url;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // For market links the intent is pinned to a specific activity; otherwise the system
            // resolves the handler normally.
            ComponentName componentName = findMarketActivity(url, i);
            if (componentName != null)
                i.setComponent(componentName);
            ((Context) ExtensionManager.activityContext).startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static ComponentName findMarketActivity(String pUrl, Intent intent) {
        try {

            // Only market links are matched; the first resolving activity whose package name
            // contains "android" is chosen, and null is returned when none does.
            if (pUrl.contains("market://")) {
                PackageManager pm = ((Context) ExtensionManager.activityContext).getPackageManager();
                List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

                for (ResolveInfo info : list) {
                    ActivityInfo activityInfo = info.activityInfo;
                    String packageName = activityInfo.applicationInfo.packageName;
                    if (packageName.contains("android")) {
                        return new ComponentName(packageName, activityInfo.name);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getTodayDateString() {
        Calendar cal = Calendar.getInstance();
        // Two-digit day, two-digit month and four-digit year joined by underscores, in the
        // device's time zone; getDaysSinceFirstLaunch parses this same pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy");
        return sdf.format(cal.getTime());
    }

    /**
     * Parses the text that List.toString produces, so "[a, b]" becomes a list of "a" and "b"; null
     * or "[]" gives an empty list.
     */
    public static java.util.ArrayList parseStringList(String str) {
        if (str == null || str.equals("[]")) {
            return new java.util.ArrayList();
        }
        // The first and last characters are dropped without checking that they are brackets, and
        // an element that itself contains ", " is split apart.
        String[] split = str.substring(1, str.length() - 1).split(", ");
        // Covers a two-character string other than "[]", which leaves no content between the ends.
        if (split.length == 1 && split[0].isEmpty()) {
            return new java.util.ArrayList();
        }
        return new java.util.ArrayList(Arrays.asList(split));
    }

    public static String getStringFromPrefs(String prefsName, String key, String defaultValue) {
        // A null key or the literal text "null" in any case returns the default without touching
        // preferences.
        return (key == null || key.equalsIgnoreCase("null")) ? defaultValue : getPrefs(prefsName).getString(key, defaultValue);
    }

    public static String getStringFromPrefsWithContext(String prefsName, String key, String defaultValue, Context context) {
        // Same as getStringFromPrefs but reads through the given context instead of the extension
        // manager's.
        return (key == null || key.equalsIgnoreCase("null")) ? defaultValue : getPrefsWithContext(prefsName, context).getString(key, defaultValue);
    }

    public static void putPrefString(String prefsName, String key, String value) {
        // Keys that are null or the text "null" are ignored without any write.
        if (!(key == null || key.equalsIgnoreCase("null"))) {
            SharedPreferences.Editor edit = getPrefs(prefsName).edit();
            edit.putString(key, value);

            // When CloudSyncManager reports this preferences file as blocked, the editor is
            // abandoned uncommitted, so the write does not happen.
            if (CloudSyncManager.isPrefsSyncBlocked(prefsName)) return;
            edit.commit();
        }
    }

    public static void putExtensionString(String key, String value) {
        if (key != null && !key.equalsIgnoreCase("null")) {
            SharedPreferences.Editor edit = getExtensionPrefs().edit();
            edit.putString(key, value);
            // The extension preferences are checked with a null file name.
            if (CloudSyncManager.isPrefsSyncBlocked(null)) return;
            edit.commit();
        }
    }

    public static void clearPrefsAndFile(String prefName) {
        // The preferences are opened before the name check, which only guards the clear and the
        // file deletion.
        SharedPreferences prefs = getPrefs(prefName);
        if (prefName != null && !prefName.equalsIgnoreCase("null")) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.clear();
            // When blocked, neither the clear nor the file deletion happens.
            if (CloudSyncManager.isPrefsSyncBlocked(prefName)) return;
            edit.commit();
            deletePrefsFile((Context) ExtensionManager.activityContext, prefName);
        }
    }

    public static void deletePrefsFile(Context ctx, String prefsName) {
        // The XML path is built from the parent of the files directory plus shared_prefs and the
        // given name; the result of delete is not checked.
        File pdir = new File(ctx.getFilesDir().getParent() + "/shared_prefs/" + prefsName + ".xml");
        pdir.delete();
    }

    public static void removePref(String prefsName, String key) {
        if (!(key == null || key.equalsIgnoreCase("null"))) {
            SharedPreferences.Editor edit = getPrefs(prefsName).edit();
            edit.remove(key);
            // Same rule as putPrefString: a blocked file leaves the removal uncommitted.
            if (CloudSyncManager.isPrefsSyncBlocked(prefsName)) return;
            edit.commit();
        }
    }

    public static void removeFromExtensionPrefs(String key) {
        if (key != null && !key.equalsIgnoreCase("null")) {
            SharedPreferences.Editor edit = getExtensionPrefs().edit();
            // Commits without consulting CloudSyncManager, unlike putExtensionString.
            edit.remove(key).commit();
        }
    }

    public static String getInstalledApps() {
        try {
            // Any failure from the platform provider falls back to this app's own package name.
            return ExtensionManager.platformInfoProvider.getInstalledApps();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return getPackageName();
    }

    public static String getExtensionString(String key, String def) {
        // Same null and "null" key rule as getStringFromPrefs.
        return (key == null || key.equalsIgnoreCase("null")) ? def : getExtensionPrefs().getString(key, def);
    }

    public static SharedPreferences getExtensionPrefs() {
        // Opened once with mode 0, which is MODE_PRIVATE, and cached until initialize clears it.
        return extensionPrefs == null ? extensionPrefs = ((Context) ExtensionManager.activityContext).getSharedPreferences("com.taltavik.extension", 0) : extensionPrefs;
    }

    public static SharedPreferences getPrefs(String str) {
        // Falls back to the application context, so preferences can be read before an activity
        // context exists; the result is not cached here.
        Context activityContext = ExtensionManager.getActivityContext();
        if (activityContext == null) activityContext = ExtensionManager.getAppContext();
        return activityContext.getSharedPreferences(str, 0);
    }

    public static SharedPreferences getWorkerStatsPrefs() {
        // Lazily opened and cached in workerStatsPrefs until initialize clears it.
        return workerStatsPrefs == null ? workerStatsPrefs = ((Context) ExtensionManager.activityContext).getSharedPreferences("com.taltavik.db_worker_stats", 0) : workerStatsPrefs;
    }

    public static SharedPreferences getPrefsWithContext(String str, Context context) {
        // Uses the caller's context, for code that runs without the extension manager's.
        return context.getSharedPreferences(str, 0);
    }

    public static boolean isNetworkConnected() {
        // Not wrapped in a try, so a missing or non-Activity context throws to the caller.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) ((Activity) ExtensionManager.activityContext).getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isWifiConnected() {
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) ((Activity) ExtensionManager.activityContext).getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // True when the active network is Wi-Fi, even if it is still connecting; any exception
            // yields false.
            return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Real display width including system bars, less the width of a left display cutout, or the
     * right one when the left is zero, from API 29 on; for example 2400 px with an 80 px left
     * cutout gives 2320.
     */
    public static int getScreenWidth() {
        DisplayMetrics metrics = null;
        getGameWidth();

        int width;
        try {
            metrics = new DisplayMetrics();
            ((Activity) ExtensionManager.activityContext).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

            // to handle the cutout
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if ((((Activity) ExtensionManager.activityContext).getWindowManager().getDefaultDisplay().getCutout() != null)) {
                    int cutout = ((Activity) ExtensionManager.activityContext).getWindowManager().getDefaultDisplay().getCutout().getBoundingRectLeft().width() != 0 ? ((Activity) ExtensionManager.activityContext).getWindowManager().getDefaultDisplay().getCutout().getBoundingRectLeft().width() : ((Activity) ExtensionManager.activityContext).getWindowManager().getDefaultDisplay().getCutout().getBoundingRectRight().width();
                    width = metrics.widthPixels - cutout;
                } else width = metrics.widthPixels;
            } else width = metrics.widthPixels;

        } catch (Exception ex) {
            ((Activity) ExtensionManager.activityContext).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            // The fallback repeats the metrics read and ignores any cutout.
            width = metrics.widthPixels;
        }
        return width;
    }

    /**
     * Real display height including system bars, less the height of a top cutout from API 29 on;
     * for example 1080 px with a 100 px top cutout gives 980.
     */
    public static int getScreenHeight() {
        DisplayMetrics metrics = null;
        getGameHeight();

        int height;
        try {
            metrics = new DisplayMetrics();
            ((Activity) ExtensionManager.activityContext).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

            // to handle the cutout
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if ((((Activity) ExtensionManager.activityContext).getWindowManager().getDefaultDisplay().getCutout() != null)) {
                    int cutout = ((Activity) ExtensionManager.activityContext).getWindowManager().getDefaultDisplay().getCutout().getBoundingRectTop().height();
                    height = metrics.heightPixels - cutout;
                } else
                    height = metrics.heightPixels;
            } else
                height = metrics.heightPixels;
        } catch (Exception ex) {
            ((Activity) ExtensionManager.activityContext).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            // The fallback repeats the metrics read and ignores any cutout.
            height = metrics.heightPixels;
        }
        return height;
    }

    public static int getGameHeight() {
        return gameHeight;
    }

    public static int getGameWidth() {
        return gameWidth;
    }



    /**
     * Return App name
     */
    public static String getAppName() {
        if (PlatformService.isDesktop()) return DesktopStub.appInfo.appName;
        // Reads the label through its resource id; when the manifest label is a literal rather
        // than a string resource, labelRes is 0 and getString throws.
        return ((Context) ExtensionManager.activityContext).getString(((Context) ExtensionManager.activityContext).getApplicationInfo().labelRes);
    }

    /**
     * Return App version code
     */
    public static String getAppVersionCode() {
        if (PlatformService.isDesktop()) return DesktopStub.appInfo.versionCode;
        int versionCode = -1;
        try {
            // Uses the integer versionCode field; any failure leaves the value -1, returned as
            // "-1".
            PackageInfo info = ((Context) ExtensionManager.activityContext).getPackageManager().getPackageInfo(((Context) ExtensionManager.activityContext).getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return versionCode + "";
    }

    /**
     * Return App version  name
     */
    public static String getAppVersionName() {
        String versionName = "";
        try {
            PackageInfo info = ((Context) ExtensionManager.activityContext).getPackageManager().getPackageInfo(((Context) ExtensionManager.activityContext).getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Concatenation turns a null versionName into the text "null"; a lookup failure returns an
        // empty string.
        return versionName + "";
    }

    public static String getPackageName() {
        if (PlatformService.isDesktop()) return DesktopStub.appInfo.packageName;
        return ((Context) ExtensionManager.activityContext).getPackageName();
    }

    public static String getBuildType() {
        // Desktop builds ask the game client, Android builds the platform info provider.
        if (PlatformService.isDesktop()) return ExtensionGDX.gameClient.getPlatformName();
        return ExtensionManager.platformInfoProvider.getPlatformName();
    }

    public static long getElapsedTime() {
        // Milliseconds since ExtensionManager.sessionStartTime.
        return System.currentTimeMillis() - ExtensionManager.sessionStartTime;
    }

    /**
     * Save game time
     */
    public static long getGameTimeSpent() {
        // Each call adds only the session time not yet counted by an earlier call in this session.
        long timeStored = Long.parseLong(Storage.getValue("GameTimeSpent", "0"));
        long elapsed = getElapsedTime();
        // A changed session start means none of the new session has been counted yet, so the
        // counted part restarts at zero.
        if (gameTimeSessionStart != ExtensionManager.sessionStartTime) {
            gameTimeSessionStart = ExtensionManager.sessionStartTime;
            gameTimeCounted = 0;
        }
        // Only uncounted time is added: with 1000 stored and 300 elapsed the first call saves 1300
        // and counts 300; at 500 elapsed the next saves 1300 + 500 - 300 = 1500.
        long total = timeStored + elapsed - gameTimeCounted;
        gameTimeCounted = elapsed;
        Storage.save("GameTimeSpent", "" + total);
        return total;
    }

    public static int hashString(String str) {
        // Starts at 17 and multiplies by 31 per character, adding each one-character string's
        // hash, which equals the character value; "ab" gives 17*31+97=624, then 624*31+98=19442.
        int h = 17;
        for (int i = 0; i < str.length(); i++) {
            h = h * 31 + str.substring(i, (i + 1)).hashCode();
        }
        // Overflow wraps, and negative results are negated; Integer.MIN_VALUE negates to itself
        // and stays negative.
        return h >= 0 ? h : -h;
    }

    public static String getDeviceModelName() {
        // A model that already contains the manufacturer name, compared case-sensitively, is
        // returned alone; otherwise the result is manufacturer, a space, then model.
        if (getModel().contains(getManufacturer())) return getModel();
        return getManufacturer() + " " + getModel();
    }

    public static void logError(String tag, Throwable ex) {
    }

    public static float roundToDecimals(float value, int decimals) {
        // The factor is 10^decimals, so 3.14159 with 2 decimals gives round(314.159)=314, and
        // 314/100 = 3.14.
        float factor = (int) Math.pow(10.0, decimals);
        return Math.round(value * factor) / factor;
    }

    public static void showToast(final String message, final int duration) {
        // Posted to the main thread when needed, since toasts must be created on a looper thread.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // 2000 is short, 3000 is passed through, anything else is long
                int androidDuration = (duration == 2000) ? Toast.LENGTH_SHORT : (duration == 4000) ? Toast.LENGTH_LONG : (duration == 3000) ? 3000 : Toast.LENGTH_LONG;
                // The message is shown with a leading space added.
                Toast.makeText((Context) ExtensionManager.activityContext, " " + message, androidDuration).show();
            }
        });
    }

    public static void sleepMillis(int n) {
        try {
            // The interrupt is only printed; catching InterruptedException clears the thread's
            // interrupt flag.
            Thread.sleep(n);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the url with GET, following redirects
     */
    public static String fetchUrl(String urlStr) {
        // Returns the body joined without line breaks, or null when networking is disabled or any
        // step fails.
        if (ExtensionManager.networkDisabled) return null;

        StringBuffer buffer;
        buffer = new StringBuffer();

        urlStr = urlStr != null && urlStr.startsWith("http://") ? urlStr.replace("http://", "https://") : urlStr;
        HttpsURLConnection connection = null;
        try {
            URL url = new URL(urlStr);
            // As in sendServerRequest, a url that does not resolve to HTTPS fails this cast and
            // the method returns null.
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.connect();
            int status = connection.getResponseCode();
            switch (status) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                    Map<String, List<String>> map = connection.getHeaderFields();
                    if (map == null || map.size() == 0)
                        return null;
                    // A redirect is followed by calling fetchUrl again on the Location value,
                    // which is upgraded to https in turn.
                    String newUrl = map.get("Location").get(0);
                    return fetchUrl(newUrl);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();
            return buffer.toString();
        } catch (Exception ex) {
            System.out.println("error in conn0:" + ex);
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Resolves the id in order: a server-assigned id, then a stored RI_UUID, then an older
     * non-synced id, and only then a newly generated one; each choice is saved as RI_UUID in the
     * extension preferences.
     */
    public static String getInstallationId() {
        if (uuid == null) {
            synchronized (Utility.class) {
                String serverUuid = getStringFromPrefs("com.taltavik.non_cloud_prefs", "uidFromServer", "---");
                // "---" is the default used to mean no value is stored.
                if (!serverUuid.equals("---")) {
                    putExtensionString("RI_UUID", serverUuid);
                    uuid = serverUuid;
                    // The server id is removed after it is copied, so the migration happens once.
                    removePref("com.taltavik.non_cloud_prefs", "uidFromServer");
                } else {
                    if ((uuid = Utility.getExtensionString("RI_UUID", null)) == null) {
                        String generatedUUID = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "RI_NON_SYNCED_RI_UUID", "---");
                        if (!generatedUUID.equals("---")) {
                            putExtensionString("RI_UUID", generatedUUID);
                            uuid = generatedUUID;
                            // The non-synced id is removed after migration, so later calls read
                            // RI_UUID instead.
                            removePref("com.taltavik.non_cloud_prefs", "RI_NON_SYNCED_RI_UUID");
                        } else {
                            String newUuid = generateUuid("");
                            putExtensionString("RI_UUID", newUuid);
                            uuid = newUuid;
                        }
                    }
                }
            }
        }
        return uuid;
    }

    public static void resetUuid() {
        // The next getInstallationId call resolves the id again from preferences.
        uuid = null;
    }

    public static String generateUuid(String deviceId) {
        try {
            // A random UUID with its dashes removed, 32 hex characters, so isUuid returns false
            // for its output; deviceId is used only in the fallback hash.
            return UUID.randomUUID().toString().replace("-", "");
        } catch (Exception ex) {
            return hashString(deviceId + Utility.randomString(100)) + "";
        }
    }

    public static boolean isUuid(String uidString) {
        if (uidString == null)
            return false;

        try {
            // Checks only total length 36, five dash-separated groups, an 8-character first group
            // and a 12-character last group; middle group lengths and hex digits are not checked.
            if (uidString.length() == 36) {
                String[] split = uidString.split("-");
                if (split.length == 5 && split[0].length() == 8 && split[4].length() == 12) {
                    return true;
                }
            }
        } catch (Exception ex) {}
        return false;
    }


    public static String getDeviceUid() {
        // Creates the platform info provider on demand, so this works before the extension manager
        // has set one.
        if (ExtensionManager.platformInfoProvider == null) {
            ExtensionManager.platformInfoProvider = ModuleInstanceProvider.createPlatformInfo();
        }
        // Returns the provider's getStoreName value.
        return ExtensionManager.platformInfoProvider.getStoreName();
    }

    /**
     * Returns Android ID
     */
    public static String getAndroidId() {
        // Without user consent an empty string is returned and the Android ID is never read.
        if (ExtensionManager.userConsent) {
            String androidId = "";
            try {
                androidId = Settings.Secure.getString(((Context) ExtensionManager.activityContext).getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return androidId;
        } else {
            return "";
        }
    }

    public static String getTrackingParam() {
        String deviceId = getDeviceUid();
        // "0" only when the value is exactly "NA"; anything else, including null, gives "1".
        if (deviceId != null && deviceId.equals("NA")) {
            return "0";
        } else {
            return "1";
        }
    }

    public static double parsePrice(String price) {
        // Keeps only digits, commas and dots: "$1,299.00" becomes "1,299.00", the ".00" is cut to
        // "1,299", the comma removed, and the result is 1299.0.
        String cleanedPrice = price.replaceAll("[^\\d,.]+", "").trim();
        if (price.endsWith(".00")) {
            cleanedPrice = cleanedPrice.substring(0, cleanedPrice.lastIndexOf("."));
        }
        // Parsed as a float and widened to double; a price with no digits leaves an empty string
        // and parseFloat throws NumberFormatException to the caller.
        return Float.parseFloat(price.contains(",") ? cleanedPrice.replace(",", "") : cleanedPrice);
    }

    public static String getAppVersion() {
        if (extVersion == null) {
            try {
                // If the asset cannot be read, extVersion stays null and the trim below throws.
                extVersion = Utility.readAssetText("extVerInfo.txt");
                // Every "M" is removed, then only the part after the first colon is kept, so
                // "label:valueM" becomes "value".
                extVersion = extVersion.replace("M", "");
                String arr[] = extVersion.split(":");

                // A string without a colon is used whole; with several colons only the second
                // field is kept.
                if(arr.length==1) extVersion = arr[0];
                else extVersion = arr[1];
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return extVersion.trim();
    }

    public static ArrayList getIgnoredKeys() {
        // Built once and shared; callers receive the same list object each time.
        if (ignoredKeys == null) {
            ignoredKeys = new ArrayList();
            ignoredKeys.add("appInitializeJson");
            ignoredKeys.add("iap_dynamic_config");
            ignoredKeys.add("promo_action_json");
            ignoredKeys.add("DynamicNotificationPayload");
            ignoredKeys.add("ServerResponse");
            ignoredKeys.add("RI_UUID");
        }
        return ignoredKeys;
    }

    /**
     * Later puts overwrite earlier ones, so stored preferences and remote-config values can
     * replace the device fields set first, and registered tags are removed last; managerName is
     * not read.
     */
    public static DictionaryKeyValue buildPostParams(boolean isSingleRequest, String managerName) {
        long startTime = System.currentTimeMillis();
        DictionaryKeyValue postParams = new DictionaryKeyValue();
        postParams.put("platform", "android");
        postParams.put("appName", getAppName() + "");
        postParams.put("appVersion", getAppVersionCode() + "");
        postParams.put("screenWidth", getScreenWidth() + "");
        postParams.put("screenHeight", getScreenHeight() + "");
        postParams.put("gameScreenWidth", getGameWidth() + "");
        postParams.put("gameScreenHeight", getGameHeight() + "");
        postParams.put("version", getAppVersion());
        postParams.put("customUA", getDeviceInfo() + "");
        postParams.put("deviceModelName", getDeviceModelName());
        postParams.put("deviceRam", getTotalRam() + "");
        postParams.put("launchCount", Utility.getExtensionString("launchCount", "1"));
        postParams.put("appVersionName", getAppVersionName() + "");

        try {
            // A failure getting the notification signature only omits that field.
            postParams.put("notificationSignature", PushMessageManager.getSignature(null));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        postParams.put("packageName", getPackageName());
        postParams.put("buildType", getBuildType());
        postParams.put("deviceModel", getModel());
        postParams.put("osVersion", android.os.Build.VERSION.RELEASE);
        // Stored as a Boolean, not as text.
        postParams.put("isMinimalized", ExtensionManager.platformInfoProvider.isMinimalized());
        postParams.put("trackingParam", getTrackingParam());

        postParams.put("deviceLanguage", Utility.getDeviceLanguage());
        postParams.put("day_num", ExtensionManager.getDayNumber());
        postParams.put("installed_apps", getInstalledApps());
        postParams.put("installation_id", getInstallationId());
        postParams.put("notification_id", ExtensionManager.getNotificationId());

        //firebase analytics
        postParams.put("user_pseudo_id_firebase", AnalyticsManager.getPseudoId());
        postParams.put("appsFlyerID", AppsFlyerManager.getAppsFlyerId());
        try {
            postParams.put("isChildDirectedGame", ExtensionManager.platformInfoProvider.isMinimalized());
        } catch (Exception ex) {
        }
        String installTime = ExtensionManager.installTimestamp;
        if (installTime != null) {
            postParams.put("install_timestamp", installTime);
        }
        // Add the telephony country code
        String telcCountry = Utility.getNetworkCountry();
        // Uses "not_available" when the network country is unknown.
        postParams.put("telephony_country", telcCountry != null ? telcCountry : "not_available");
        // These identifiers are included only with user consent.
        if (ExtensionManager.userConsent) {
            postParams.put("android_id", Utility.getAndroidId());
            postParams.put("appSet_id", ExtensionManager.getAppSetId());
            postParams.put("deviceUID", Utility.getDeviceUid() + "");
        }
        try {
            // When the installation id is non-empty and the provider reports minimalized, it
            // replaces any deviceUID set above.
            if (!Utility.getInstallationId().equals("") && ExtensionManager.platformInfoProvider.isMinimalized())
                postParams.put("deviceUID", Utility.getInstallationId());
        } catch (Exception ex) {
        }

        try {
            if (ExtensionManager.getInstallSource() != null) {
                postParams.put("installedFromSource", ExtensionManager.getInstallSource());
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }

        try {
            // Remote-config keys with the "postParam_" prefix are sent without it, so
            // "postParam_segment" is sent as "segment".
            Set<String> remoteConfigKeys = (Set<String>) RemoteConfigManager.getKeysWithPrefix("postParam_");
            for (String key : remoteConfigKeys) {
                postParams.put(key.replace("postParam_", ""), RemoteConfigManager.getString(key));
            }
        } catch (Exception ex) {
            Debug.log("Failed to append Remote config post params");
        }

        try {
            DictionaryKeyValue dictionaryKeyValue = ExtensionManager.sessionData;
            // A null session value throws on toString and stops the copy of the remaining entries.
            Object[] arr = dictionaryKeyValue.keys();
            for (Object str : arr)
                postParams.put(str.toString(), dictionaryKeyValue.get(str).toString());
        } catch (Exception ex) {
            Debug.log("Failed to append intent extras post param");
        }

        Map<String, Object> sharedPrefsMap = new HashMap<>();

        // Only single requests carry stored preferences: extension, app and non-cloud files, each
        // filtered through the ignored keys.
        if (isSingleRequest) {
            sharedPrefsMap.putAll(getExtensionPrefs().getAll());
            for (Map.Entry<String, Object> entry : sharedPrefsMap.entrySet()) {
                if (entry == null || entry.getKey() == null) continue;
                if (!getIgnoredKeys().contains(entry.getKey()))
                    postParams.put(entry.getKey(), entry.getValue());
                else
                    Log.d("PostParams", "Ignoring request parameter " + entry.getKey());
            }
        }

        if (isSingleRequest) {
            SharedPreferences prefs = getAppPrefs(true);
            sharedPrefsMap.clear();
            sharedPrefsMap.putAll(prefs.getAll());
            for (Map.Entry<String, Object> entry : sharedPrefsMap.entrySet()) {
                if (entry == null || entry.getKey() == null) continue;
                if (!getIgnoredKeys().contains(entry.getKey()))
                    postParams.put(entry.getKey(), entry.getValue());
                else
                    Log.d("PostParams", "Ignoring request parameter " + entry.getKey());
            }
        }

        if (isSingleRequest) {
            SharedPreferences prefs = getPrefs("com.taltavik.non_cloud_prefs");
            sharedPrefsMap.putAll(prefs.getAll());
            for (Map.Entry<String, Object> entry : sharedPrefsMap.entrySet()) {
                if (entry == null || entry.getKey() == null) continue;
                if (!getIgnoredKeys().contains(entry.getKey()))
                    postParams.put(entry.getKey(), entry.getValue());
                else
                    Log.d("PostParams", "Ignoring request parameter " + entry.getKey());
            }
        }

        Map<String, String> remoteConfigmap = new HashMap<>();
        try {
            // Remote-config preferences are always included and skip the ignored-key filter; a
            // non-String value fails its cast and silently ends this loop.
            SharedPreferences prefs = getPrefs("_remote_config_");
            sharedPrefsMap.clear();
            sharedPrefsMap.putAll(prefs.getAll());
            for (Map.Entry<String, Object> entry : sharedPrefsMap.entrySet()) {
                if (entry == null || entry.getKey() == null) continue;
                postParams.put(entry.getKey(), entry.getValue());
                remoteConfigmap.put(entry.getKey(), (String) entry.getValue());
            }
        } catch (Exception ex) {
        }

        try {
            // The key array is a snapshot, so removing entries during the loop does not disturb
            // the iteration.
            Object[] keys = postParams.keys();
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                if (ExtensionManager.isTagRegistered(key))
                    postParams.remove(key);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.d("initTracker", "" + (System.currentTimeMillis() - startTime));
        // The build time is recorded in InitTracker.
        InitTracker.addRequestTime(System.currentTimeMillis() - startTime);
        return postParams;
    }

    public static DictionaryKeyValue getPostParams() {
        // Builds parameters without any stored preferences.
        return getPostParamsWithFlag(false);
    }

    /**
     * Returns Post Parameters bundle
     */
    public static DictionaryKeyValue getPostParamsWithFlag(boolean isSingleRequest) {
        // Passes an empty managerName, which buildPostParams does not use.
        return buildPostParams(isSingleRequest, "");
    }

    /**
     * Returns Post Parameters bundle
     */
    public static DictionaryKeyValue getPostParamsDefault() {
        // Same result as getPostParams.
        return getPostParamsWithFlag(false);
    }

    public static String getDeviceInfo() {
        // Model, brand followed directly by "Android", device, manufacturer and SDK level,
        // separated by "; ".
        return "" + android.os.Build.MODEL + "; " + android.os.Build.BRAND + "Android; " + android.os.Build.DEVICE + "; " + getManufacturer() + "; " + android.os.Build.VERSION.SDK_INT;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }


    public static String getDaysSinceFirstLaunch() {
        String dateString = Utility.getTodayDateString();
        // Without a stored first launch date, today is used and the result is "0".
        String first_launch_date = Utility.getExtensionString("firstLaunchDate", dateString);
        SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy");
        try {
            Date firstDate = sdf.parse(first_launch_date);
            Date secondDate = sdf.parse(dateString);
            long diff = secondDate.getTime() - firstDate.getTime();
            // Both dates are parsed at local midnight, and the millisecond difference is truncated
            // to whole days.
            long l = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            return String.valueOf(l);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "0";
    }

    public static Object[] expandArray(Object[] arr, int extraSize) {
        // The extra trailing slots are null.
        Object[] newArr = new Object[arr.length + extraSize];
        System.arraycopy(arr, 0, newArr, 0, arr.length);
        return newArr;
    }

    /**
     * Return total size of RAM in GB
     */
    public static float getTotalRam() {
        ActivityManager actManager = (ActivityManager) ((Activity) ExtensionManager.activityContext).getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // Converts total memory in bytes to gibibytes, so 4294967296 bytes gives 4.0.
        return bytesToGb(memInfo.totalMem);
    }

    public static float bytesToGb(long bytes) {
        return (bytes / (1024f) / (1024f) / (1024f));
    }

    public static void clearPrefs(String str) {
        if (str != null && !str.equalsIgnoreCase("null")) {
            SharedPreferences prefs = getPrefs(str);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            // A blocked preferences file is left uncleared.
            if (CloudSyncManager.isPrefsSyncBlocked(str)) return;
            editor.commit();
        }
    }

    public static SharedPreferences getAppPrefs(boolean asDefault) {
        if (appPrefs == null) {
            boolean alreadySet = false;
            String temp_appName = "";

            // An appNameKey entry takes priority over the app label.
            if (ExtensionManager.idsDictionary.containsKey("appNameKey")) {
                temp_appName = ExtensionManager.idsDictionary.get("appNameKey").toString();
                alreadySet = true;
            }

            if (!alreadySet)
                temp_appName = getAppName();

            // Spaces become underscores, so an app named "My Game" uses the file name with
            // "My_Game" as its suffix.
            temp_appName = temp_appName.replace(" ", "_");
            // Cached until initialize clears appPrefs; asDefault is not read.
            appPrefs = ((Context) ExtensionManager.activityContext).getSharedPreferences("com.taltavik." + temp_appName, Context.MODE_PRIVATE);
        }
        return appPrefs;
    }

    public static String getNetworkCountry() {
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) ((Context) ExtensionManager.activityContext).getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager != null) {
                String country = telephonyManager.getNetworkCountryIso();
                if (country != null && !country.isEmpty()) {
                    // Upper-cased ISO country code of the current network; null when there is no
                    // manager, no value or an exception.
                    return country.toUpperCase();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getNetworkOperatorName() {
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) ((Context) ExtensionManager.activityContext).getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager != null) {
                // Returns the operator name, which may be empty; "NA" only when there is no
                // manager or an exception.
                return telephonyManager.getNetworkOperatorName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "NA";
    }

    public static boolean isConsentRequired() {
        ConsentInformation consentInformation = ConsentDialogue.consentInformation;
        // True once consent information exists and its privacy-options status is anything other
        // than NOT_REQUIRED, including unknown.
        if (consentInformation != null && consentInformation.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED)
            return true;
        return false;
    }

    public static boolean isPrivacyOptionsRequired() {
        boolean privacyOptionsRequired = false;
        // With the flag set, the consent library decides, but only when the country is unknown or
        // in a GDPR region; otherwise the result stays false.
        if (AppInitializeConfig.getInstance().sdkFlagM) {
            //checking for privacy options but need to confirm that consent is required
            if (ExtensionManager.countryCode == null || GDPR.isConsentRequired(ExtensionManager.countryCode))
                privacyOptionsRequired = isConsentRequired();
        } else {
            // With the flag off, an unknown country, meaning null, "NA" or empty, counts as
            // requiring privacy options, as does a GDPR country; the null check comes first so the
            // later calls cannot dereference null.
            privacyOptionsRequired = ExtensionManager.countryCode == null ||
                    ExtensionManager.countryCode.equals("NA") ||
                    ExtensionManager.countryCode.isEmpty() ||
                    GDPR.isConsentRequired(ExtensionManager.countryCode);

        }
        return privacyOptionsRequired;
    }

    public static String getCountryForLocation() {
        System.out.println("<<Permission>> Asking for location");
        String country = null;
        // The network country is tried first and is already upper-cased.
        country = Utility.getNetworkCountry();
        if (country != null) {
            return country;
        }

        System.out.println("<<Permission>> Asking for location via app init config...");
        // The app initialization config is used next and its value upper-cased; an empty config
        // value is returned as an empty string, and a missing one as null.
        country = AppInitializeConfig.getInstance().getCountry();
        if (country != null && !country.isEmpty()) {
            System.out.println("<<Permission>> got country via app init config ..." + country);
            return country.toUpperCase();
        }

        return country;
    }
}
