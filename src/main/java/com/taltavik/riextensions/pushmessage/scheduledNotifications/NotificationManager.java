/*
 * Schedules local notifications as AlarmManager broadcasts to AlarmReceiver, keyed by an integer
 * ID that is also the PendingIntent request code, so the same ID can later cancel or replace the
 * alarm. Plain, styled and JSON-driven schedules all build an Intent of extras and pass it to
 * setAlarm. JSON schedules take IDs from 1000 upward and save the next free ID so that
 * cancelCustomNotifications can cancel them. When a notification is shown, the ping methods send
 * its extras and device context to a URL read from shared preferences, either by posting directly
 * with a WorkManager job as backup or only through a queued job. The static executor must be
 * created by resetNotificationExecutor before background scheduling is used.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;
import com.taltavik.riextensions.utilities.ContextUtilities;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationManager {

    /**
     * Single-thread executor for background scheduling; it is null until resetNotificationExecutor
     * creates it, so scheduleNotificationMaybeAsync with isAsync true needs that call first.
     */
    public static ExecutorService executor ;

    /**
     * Puts the extras that AlarmReceiver and the ping methods read on the Intent, then sets an
     * alarm delayInMillis from now; delay and scheduleTime are stored as strings, which is why the
     * pings read them back with getStringExtra. Calling again with the same ID replaces the
     * earlier alarm and its extras.
     */
    public static void scheduleNotification(int ID, long delayInMillis, String title, String message) {

        System.out.println("Scheduling Notification: "
                + ID + " Title : " + title + " Content: " + message + " delayInMillis: " + formatDelay(delayInMillis));

        // The Intent and the alarm are built from the activity context held by ExtensionManager,
        // not from a caller-supplied context.
        Context context = (Context) ExtensionManager.activityContext;

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("ID", ID);

        intent.putExtra("title", title);
        intent.putExtra("content", message);
        intent.putExtra("delay", "" + delayInMillis);
        intent.putExtra("scheduleTime", "" + System.currentTimeMillis());
        setAlarm(context, ID, intent, delayInMillis);
    }

    public static void scheduleNotificationDirect(int ID, long delayInMillis, String title, String message) {
        scheduleNotification(ID, delayInMillis, title, message);
    }

    public static boolean isSuccessResponse(String responseText) {
        return isOkResponse(responseText);
    }

    /**
     * Rebuilds a PendingIntent with the same component and request code that setAlarm used.
     * PendingIntent matching ignores extras, so setting only the ID extra is enough to cancel any
     * alarm scheduled under this ID.
     */
    public static void cancelNotification(int ID) {
        System.out.println("Cancelling notification with id = " + ID);

        Context context = (Context) ExtensionManager.activityContext;

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("ID", ID);
        PendingIntent pi = PendingIntent.getBroadcast(context, ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (manager != null)
            manager.cancel(pi);
    }

    /**
     * Cancels every WorkManager job carrying the tag, such as a ping job that a successful direct
     * post has made redundant; exceptions, for example from an uninitialised WorkManager, are only
     * printed.
     */
    public static void cancelWorkByTag(Context context,String tag) {
        try {
            WorkManager.getInstance(context).cancelAllWorkByTag(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelCustomNotifications(){
        // Notifications scheduled from JSON use IDs from 1000 up to the stored counter
        int customNotifIds =Integer.parseInt(Storage.getValue("custom_notif_ids","1000"));
        // Example: after three JSON entries the counter is 1003, so IDs 1000 to 1002 are
        // cancelled; with no stored value the default of 1000 leaves the loop empty. The stored
        // text must parse as an int, or parseInt throws.
        for (int i = 1000; i < customNotifIds; i++) {
            cancelNotification(i);
        }
    }

    /**
     * Sends a ping for a shown notification on a new thread. It packs the intent's extras into a
     * JSON payload and first enqueues a WorkManager job tagged with requestSource as a backup. It
     * then posts the same data directly and cancels that job when the server answers ok.
     * initialDelay is passed to the job in seconds. The listener's onComplete runs at the end
     * after success or any exception.
     */
    public static void sendNotificationPingAsync(final String eventName, final Context context, final Intent intent, final long initialDelay, final String requestSource, final TaskCompletionListener completionListener) {
        final String defaultUrl = "https://analytics.example/Analytics/push_notification.php";
        // A missing preference falls back to a built-in URL for the direct post here, while
        // enqueuePingWork reads the same preference with an empty default and skips queuing when
        // it is unset.
        final String notificationPingURL = getPreferenceString(context,"notificationPingURL",defaultUrl);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    Debug.log("<<ALARM>>SCHEDULING NOTIFICATION PING " + requestSource);
                    final JSONObject data = new JSONObject();
                    // The ID falls back to 999 when the intent carries none; scheduleTime and
                    // delay are the strings that the scheduling methods stored.
                    data.put("ID",intent.getIntExtra("ID",999));
                    data.put("scheduleTime",intent.getStringExtra("scheduleTime"));
                    data.put("shownTime",System.currentTimeMillis());
                    data.put("delayInMS",intent.getStringExtra("delay"));
                    data.put("title",intent.getStringExtra("title"));
                    data.put("content",intent.getStringExtra("content"));
                    // Optional extras are added only when present and non-null, so the payload
                    // leaves those keys out.
                    if(intent.hasExtra("downloadedImages") && intent.getStringExtra("downloadedImages") != null)
                        data.put("downloadedImages",intent.getStringExtra("downloadedImages"));
                    if(intent.hasExtra("payload_data") && intent.getStringExtra("payload_data") != null )
                        data.put("payload_data",intent.getStringExtra("payload_data"));

                    DictionaryKeyValue contextInfo = ContextUtilities.getContextInfo(context);
                    contextInfo.put("eventName",eventName);
                    // A failureReason, when the caller put one on the intent, goes into the
                    // request parameters rather than into the payload.
                    if(intent.hasExtra("failureReason")){
                        contextInfo.put("failureReason",intent.getStringExtra("failureReason"));
                    }
                    String params = Utility.encodeParams(contextInfo);
                    Debug.log("<<ALARM>>PARAMS: " + params);
                    String payload = data.toString();

                    // enqueuePingWork returns true on every path, so the direct post below always
                    // runs; the queued job stays as the fallback unless the post succeeds.
                    boolean shouldExecuteDirectly = enqueuePingWork(context,payload,params,initialDelay,requestSource);
                    if(shouldExecuteDirectly){
                        // The payload is URL-encoded because params is a form-encoded string; the
                        // postRequest_ prefix tells this direct post apart from the worker, which
                        // sends uploadWorker as its source.
                        params += "&payload="+ URLEncoder.encode(payload,"UTF-8");
                        params += "&requestSource=postRequest_" + requestSource;
                        params += "&simplifiedJSONResponse=true";
                        String response = RIAnalyticsHelper.sendHttpRequest(notificationPingURL, 10000, 10000, params, "POST");
                        Debug.log("<<ALARM>>Response: " + response);
                        // Only an ok reply cancels the backup job; a failed or unparsable reply
                        // leaves the job queued under its network constraint.
                        if (isSuccessResponse(response)) {
                            cancelWorkByTag(context,requestSource);
                        }
                    }
                } catch (Exception e) {
                    Debug.log("<<ALARM>>ERROR FETCHING REQ PARAMS");
                    // An Error thrown by the recording call is caught and printed, so it does not
                    // propagate out of the thread.
                    try{
                        ExtensionManager.firebaseProvider.recordException(e);
                    }catch(Error error){error.printStackTrace();}
                    e.printStackTrace();
                }finally {
                    if(completionListener != null){
                        completionListener.onComplete();
                    }
                }
            }
        };
        Thread thread = new Thread(task);
        thread.start();
    }

    /**
     * Legacy ping path. When no ping URL is stored it does nothing. Otherwise it builds the
     * payload on a new thread and only enqueues a NotificationPingWorkerLegacy job, with no direct
     * post and no completion callback. The delay goes under the key delay, and no failureReason or
     * eventName is added.
     */
    public static void sendNotificationPingInBackground(final Context context, final Intent intent) {
        final String defaultUrl = "";
        final String notificationPingURL = getPreferenceString(context,"notificationPingURL",defaultUrl);

        if(notificationPingURL.equals("")){
            Debug.log("<<ALARM>>NOT SCHEDULING NOTIFICATION PING, URL undefined");
        }else{
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Debug.log("<<ALARM>>SCHEDULING NOTIFICATION PING");
                        final JSONObject data = new JSONObject();
                        data.put("ID",intent.getIntExtra("ID",999));
                        data.put("scheduleTime",intent.getStringExtra("scheduleTime"));
                        data.put("shownTime",System.currentTimeMillis());
                        data.put("delay",intent.getStringExtra("delay"));
                        data.put("title",intent.getStringExtra("title"));
                        data.put("content",intent.getStringExtra("content"));
                        if(intent.hasExtra("payload_data") && intent.getStringExtra("payload_data") != null )
                            data.put("payload_data",intent.getStringExtra("payload_data"));

                        DictionaryKeyValue contextInfo = ContextUtilities.getContextInfo(context);

                        // When the context info is null, no ping is queued at all.
                        if(contextInfo != null){
                            String params = Utility.encodeParams(contextInfo);
                            Debug.log("<<ALARM>>PARAMS: " + params);
                            String payload = data.toString();
                            enqueueLegacyPingWork(context,payload,params,"ri_notification_received_legacy");
                        }
                    } catch (Exception e) {
                        Debug.log("<<ALARM>>ERROR FETCHING REQ PARAMS");
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Returns the extension's private preferences file, or null when the lookup throws, so callers
     * such as getPreferenceString must cope with null.
     */
    public static SharedPreferences getNotificationPreferences(Context context) {
        SharedPreferences preferences = null;
        try {
            preferences = context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return preferences;
    }

    /**
     * Formats milliseconds for log output using the two largest non-zero units. Examples:
     * 3,725,000 ms is 3725 s, which gives 1 h, 2 m and 5 s and prints 1h:2m; 125,000 ms prints
     * 2m:5s; 1,500 ms prints 1s because the remainder is truncated; 450 ms has 0 whole seconds, so
     * millis100 is 4 and it prints 0.4s.
     */
    public static String formatDelay(long delay) {

        // Integer division by 1000 happens before the int cast, so any delay up to about 24,855
        // days fits.
        int seconds = (int) (delay / (1000));
        int hours = seconds / 3600;
        int minutes = (seconds - (hours * 3600)) / 60;
        seconds = seconds - (hours * 3600 + minutes * 60);

        // Tenths of a second, used only when the delay is under one second, where the value is 0
        // to 9.
        int millis100 = (int) (delay / 100);

        String displayTime = "";
        if (hours != 0) {
            //display in hours & minutes
            displayTime = hours + "h:" + minutes + "m";
        } else if (minutes != 0) {
            //display in minutes and seconds
            displayTime = minutes + "m:" + seconds + "s";
        } else {
            if (seconds <= 0) {
                displayTime = "0." + millis100 + "s";
            } else {
                displayTime = seconds + "s";
            }
        }
        return displayTime;
    }

    /**
     * Cancels the JSON-scheduled alarms and then replaces the executor. shutdownNow interrupts a
     * running schedule task and discards queued ones, so schedules submitted before the reset may
     * never set their alarm. The new single-thread executor keeps later submissions in order.
     */
    public static void resetNotificationExecutor() {

        cancelCustomNotifications();

        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }

        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * True only for a JSON object whose response field is exactly ok; null, non-JSON text or any
     * other value gives false. Example: {"response":"ok"} is true, {"response":"OK"} is false.
     */
    public static boolean isOkResponse(String str) {

        if (str != null) {

            try {
                JSONObject json = new JSONObject(str);

                if (json.has("response") && json.getString("response").equals("ok")) {
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Returns defaultValue for a null key or for the text null in any letter case. If the
     * preferences object is null or reading throws, the exception is swallowed and an empty string
     * is returned instead of defaultValue.
     */
    public static String getPreferenceString(Context context,String key,String defaultValue) {
        String str = "";
        try {
            if(key == null || key.equalsIgnoreCase("null"))
                return defaultValue;
            SharedPreferences preferences = getNotificationPreferences(context);
            str = preferences.getString(key, defaultValue);
        } catch (Exception e) {
        }
        return str;
    }

    public static void scheduleNotificationInBackground(final int ID, final long delayInMillis, final String title, final String message) {
        scheduleNotificationMaybeAsync(ID, delayInMillis, title, message, true);
    }

    /**
     * With isAsync true the call runs on the shared executor in submission order and needs
     * resetNotificationExecutor to have run first; otherwise it schedules on the caller's thread.
     */
    public static void scheduleNotificationMaybeAsync(final int ID, final long delayInMillis, final String title, final String message, boolean isAsync) {
        if (isAsync) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    scheduleNotificationDirect(ID, delayInMillis, title, message);
                }
            });
        } else {
            scheduleNotification(ID, delayInMillis, title, message);

        }
    }

    /**
     * Adds the styling extras (image, banners, custom style and payload data) to the same extras
     * that scheduleNotification sets; null style values are stored as null extras. The Intent is
     * built from the activity context, while the context argument only supplies the AlarmManager.
     */
    public static void scheduleStyledNotification(final Context context,int ID, long delayInMillis, String title, String message, String imageUrl, String TVBANNER, String BANNER, String TVbannerExpanded, String customStyle, String payloadData) {
        System.out.println("Scheduling Notification: "
                + ID + " Title : " + title + " Content: " + message + " delayInMillis: " + formatDelay(delayInMillis));

        Context context1 = (Context) ExtensionManager.activityContext;

        Intent intent = new Intent(context1, AlarmReceiver.class);
        intent.putExtra("ID", ID);

        intent.putExtra("title", title);
        intent.putExtra("content", message);
        intent.putExtra("image_url", imageUrl);
        intent.putExtra("tv_banner", TVBANNER);
        intent.putExtra("banner", BANNER);
        intent.putExtra("banner_expanded", TVbannerExpanded);
        intent.putExtra("payload_data", payloadData);

        intent.putExtra("delay", "" + delayInMillis);
        intent.putExtra("scheduleTime", "" + System.currentTimeMillis());
        intent.putExtra("customStyle", customStyle);
        setAlarm(context, ID, intent, delayInMillis);
    }

    /**
     * Wraps the intent in a broadcast PendingIntent whose request code is the ID.
     * FLAG_UPDATE_CURRENT overwrites the extras of an existing PendingIntent with that ID, and
     * setting an alarm with a matching PendingIntent replaces the earlier one, so each ID has at
     * most one pending alarm. Android 12 and later require a mutability flag such as
     * FLAG_IMMUTABLE.
     */
    public static void setAlarm(Context context, int ID, Intent intent, long delayInMillis) {
        PendingIntent pi = PendingIntent.getBroadcast((Context) ExtensionManager.activityContext, ID, intent, PendingIntent.FLAG_UPDATE_CURRENT  | PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP counts in wall-clock time and wakes the device; set() lets the system defer
        // delivery, so the trigger time is not exact.
        long triggerTime = System.currentTimeMillis() + delayInMillis;

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (manager != null)
            manager.set(AlarmManager.RTC_WAKEUP, triggerTime, pi);
    }

    /**
     * Each top-level key is a delay in hours, and its object gives a title, an array of candidate
     * messages and optional styling fields. IDs start at 1000 and rise by one per key in iteration
     * order. The next free ID is saved only after every key succeeds, so a parse error partway
     * leaves the earlier alarms set but the counter unchanged.
     */
    public static void scheduleNotificationsFromJson(final Context context,String jsonString){
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> keyset = json.keys();
            int ID = 1000;
            while (keyset.hasNext()) {
                // Example: key 1.5 becomes 1.5 × 3,600,000 = 5,400,000 ms; a non-numeric key
                // throws NumberFormatException and ends the loop.
                String key = keyset.next();

                // keys are delays in hours
                long keyValue = (long) (Float.parseFloat(key) * 60 * 60 * 1000);

                JSONObject object = json.getJSONObject(key);
                String title = object.getString("title");
                JSONArray messageArray = object.getJSONArray("message");
                // One message is chosen from the array by GameManagerUtility.randomInt, given the
                // array length; a missing title or message throws and ends scheduling.
                String message = messageArray.getString(GameManagerUtility.randomInt(messageArray.length()));
                String imageUrl = object.has("image_url") ? object.getString("image_url") : null;
                String TVBANNER = object.has("tv_banner") ? object.getString("tv_banner") : null;
                String BANNER = object.has("banner") ? object.getString("banner") : null;
                String TVbannerExpanded = object.has("banner_expanded") ? object.getString("banner_expanded") : null;
                String customStyle = object.has("customStyle") ? object.getString("customStyle") : null;
                // When payload_data is missing, an empty JSON object is used, so the extra holds
                // {} rather than null.
                JSONObject payload_dataObject = new JSONObject();
                if(object.has("payload_data")){
                    payload_dataObject = object.getJSONObject("payload_data");
                }
                scheduleStyledNotification(context,ID++, keyValue, title, message,imageUrl,TVBANNER,BANNER,TVbannerExpanded,customStyle,payload_dataObject.toString());
            }
            // Example: three keys leave ID at 1003, which cancelCustomNotifications later uses as
            // its exclusive upper bound.
            Storage.save("custom_notif_ids",ID+"");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void scheduleStoredNotifications(String jsonString) { scheduleNotificationsFromJson((Context) ExtensionManager.activityContext,jsonString); }

    /**
     * Queues a NotificationPingWorker that needs a network connection, waits delayInSeconds
     * seconds, then uploads the payload to the stored ping URL, with every given tag added.
     * Returns true on every path, including when it skips because the payload is null or no URL is
     * stored, and when enqueueing throws.
     */
    public static boolean enqueuePingWork(Context context,final String payload,final String requestParams,final long delayInSeconds,final String... tags){
        try {
            final String defaultUrl = "";
            final String notificationPingURL = getPreferenceString(context, "notificationPingURL", defaultUrl);
            if (payload == null || notificationPingURL.equals("")) return true;

            final Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            OneTimeWorkRequest.Builder workerBuilder =
                    new OneTimeWorkRequest.Builder(NotificationPingWorker.class);

            Data data = new Data.Builder()
                    .putString("url", getPreferenceString(context, "notificationPingURL", ""))
                    .putString("payload", payload)
                    .putString("scheduleTime", "" + System.currentTimeMillis())
                    .putString("requestParams", requestParams)
                    .build();

            workerBuilder.setInputData(data);
            for(int i=0;i<tags.length;i++){
                workerBuilder.addTag(tags[i]);
            }

            OneTimeWorkRequest workRequest = workerBuilder
                    .setConstraints(constraints)
                    .setInitialDelay(delayInSeconds, TimeUnit.SECONDS)
                    .build();

            WorkManager workManager = WorkManager.getInstance(context);
            workManager.enqueue(workRequest);
        }catch (Exception e){
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Works like enqueuePingWork but uses NotificationPingWorkerLegacy with a fixed five-second
     * delay, and gets WorkManager from the activity context rather than from the argument. Always
     * returns true.
     */
    public static boolean enqueueLegacyPingWork(Context context,final String payload,final String requestParams,final String... tags){
        try{
            final String notificationPingURL = getPreferenceString(context, "notificationPingURL", "");
            if(payload == null || notificationPingURL.equals("")) return true;
            final Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

            OneTimeWorkRequest.Builder workerBuilder =
                    new OneTimeWorkRequest.Builder(NotificationPingWorkerLegacy.class);

            Data data = new Data.Builder()
                    .putString("url", getPreferenceString(context, "notificationPingURL", ""))
                    .putString("payload", payload)
                    .putString("scheduleTime", "" + System.currentTimeMillis())
                    .putString("requestParams", requestParams)
                    .build();

            workerBuilder.setInputData(data);
            for(int i=0;i<tags.length;i++){
                workerBuilder.addTag(tags[i]);
            }

            OneTimeWorkRequest workRequest = workerBuilder
                    .setConstraints(constraints)
                    .setInitialDelay(5, TimeUnit.SECONDS)
                    .build();
            WorkManager workManager = WorkManager.getInstance((Context) ExtensionManager.activityContext);
            workManager.enqueue(workRequest);
        }catch(Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * On Android 13 (API 33) and later, asks for POST_NOTIFICATIONS when it is not yet granted,
     * logging the request first. The result arrives through the activity's permission callback
     * with request code 501. On earlier versions no runtime request is needed and nothing happens.
     */
    public static void requestNotificationPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    (Activity) ExtensionManager.activityContext, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                AnalyticsManager.logPermissionRequested(Manifest.permission.POST_NOTIFICATIONS);
                ActivityCompat.requestPermissions(
                        (Activity) ExtensionManager.activityContext, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 501);
            }
        }
    }

    /**
     * True when the system advises showing an explanation before asking again, typically after an
     * earlier denial; the activity context must be an Activity.
     */
    public static boolean shouldShowPermissionRationale() {
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity) ExtensionManager.activityContext, Manifest.permission.POST_NOTIFICATIONS);
    }
}
