/*
 * Turns an alarm broadcast into a local notification and, optionally, a delivery ping. When the
 * app is in the background, notifications are enabled and the intent carries a delay, onReceive
 * records the notification's fields in shared preferences. If a schedule time is present, it also
 * gathers app and device parameters on a worker thread and enqueues a WorkManager job to send
 * them. It then starts SendNotification, which loads images in the background and, on the main
 * thread, posts the notification if the app is still not in the foreground. Preference-backed
 * values all come from one private file.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver
{

    /**
     * labelRes is 0 when the manifest label is a plain string instead of a resource, and getString
     * then throws Resources.NotFoundException, which is not caught here.
     */
    public static String getAppName(Context context)
    {
        return context.getString(context.getApplicationInfo().labelRes);
    }

    public static String getVersionCode(Context context)
    {
        // -1 remains when the package lookup fails, so callers get "-1" instead of an exception.
        int version = -1;
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionCode;

        } catch (Exception exc)
        {
            exc.printStackTrace();
        }

        return "" + version;
    }

    public static String getVersionName(Context context)
    {
        // Returns "" when the lookup fails. A package with no versionName yields the text "null"
        // through the string concatenation.
        String versionName = "";
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;

        } catch (Exception exc)
        {
            exc.printStackTrace();
        }

        return "" + versionName;
    }

    public static String getDaysSinceFirstLaunch(Context context)
    {
        // Both the stored firstLaunchDate and Utility.today() are parsed with the dd_MM_yyyy
        // pattern. With no stored date the default is today, giving "0". A value that fails to
        // parse also yields "0".
        String dateToday = Utility.today();
        String firstLaunchDate = getStringPref(context, "firstLaunchDate", dateToday);

        SimpleDateFormat formatter = new SimpleDateFormat("dd_MM_yyyy");
        try
        {
            Date firstDate = formatter.parse(firstLaunchDate);
            Date secondDate = formatter.parse(dateToday);
            long diff = secondDate.getTime() - firstDate.getTime();
            // convert truncates: a difference of 47 hours (169,200,000 ms) gives 1, and 96 hours
            // gives 4.
            long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

            return String.valueOf(days);
        } catch (ParseException exc)
        {
            exc.printStackTrace();
            return "0";
        }
    }

    public static String getAdvertisingId(Context context)
    {
        String adId = "NA";
        // The ad ID is looked up only when the userConsent preference holds exactly "true"; any
        // other value returns "NA".
        if (getStringPref(context, "userConsent", "false").equals("true"))
        {
            AdvertisingIdClient.Info idInfo = null;
            try
            {
                // getAdvertisingIdInfo blocks on a Play services call and throws
                // IllegalStateException on the main thread. This method must therefore run on a
                // worker thread, as scheduleNotificationPing arranges.
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (IOException ignored)
            {
            } catch (IllegalStateException e)
            {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException ignored)
            {
            } catch (GooglePlayServicesRepairableException e)
            {
                e.printStackTrace();
            } catch (SecurityException exc)
            {
                exc.printStackTrace();
            }

            if (idInfo != null)
            {
                // With limit-ad-tracking on, or when a caught exception left idInfo null, the
                // result stays "NA".
                adId = (idInfo.isLimitAdTrackingEnabled()) ? "NA" : idInfo.getId();
            }
        }
        return adId;
    }

    public static SharedPreferences getPreferences(Context context)
    {
        try
        {
            // onReceive writes to the same file name directly, so values it stores are visible
            // here. A null return is turned into "" by getStringPref.
            return context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
        } catch (Exception exc)
        {
            exc.printStackTrace();
            return null;
        }
    }

    // Reads the version string from the extVerInfo.txt asset
    public static String readVersionInfo(Context context)
    {
        String versionInfo = null;

        try
        {
            String info = readAsset(context, "extVerInfo.txt");

            info = info.replace("M", ""); // the M marker is not part of the shown version

            // Example: an asset holding "build:1.4.2M" reads as "build:1.4.2M\n". replace drops
            // every capital M, not only a trailing one, giving "build:1.4.2\n". The split then
            // takes "1.4.2\n", and trim removes the newline that readStream appended. Text without
            // a colon is used whole.
            String[] temp = info.split(":");

            versionInfo = ((temp.length == 1) ? temp[0] : temp[1]);

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // If the asset is missing or unreadable, versionInfo stays null and trim() throws
        // NullPointerException, which makes buildRequestParams return null.
        return versionInfo.trim();
    }

    /**
     * Any exception from a helper, including the one from readVersionInfo, makes the whole result
     * null, so callers must check for null as scheduleNotificationPing does. It calls
     * getAdvertisingId, so it blocks and must stay off the main thread.
     */
    public static DictionaryKeyValue buildRequestParams(Context context)
    {
        try
        {
            DictionaryKeyValue drp = new DictionaryKeyValue();

            drp.put("platform", "android");
            drp.put("appName", "" + getAppName(context));
            drp.put("appVersion", "" + getVersionCode(context));
            drp.put("appVersionName", "" + getVersionName(context));
            drp.put("version", readVersionInfo(context));
            drp.put("packageName", context.getPackageName());
            drp.put("deviceModel", Build.MODEL);
            drp.put("deviceManufacturer", Build.MANUFACTURER);
            drp.put("osVersion", Build.VERSION.RELEASE);
            drp.put("buildType", getStringPref(context, "buildType", "NA"));
            drp.put("launchCount", getStringPref(context, "launchCount", "1"));
            // The number of whole days since the first launch, as text.
            drp.put("day_num", getDaysSinceFirstLaunch(context));
            drp.put("firstSessionTimeStamp", getStringPref(context, "firstSessionTimeStamp", ""));
            drp.put("lastSessionTimeStamp", getStringPref(context, "lastSessionTimeStamp", ""));
            drp.put("deviceUID", getAdvertisingId(context));
            // Missing preferences fall back per key: "NA" for identifiers and buildType, "" for
            // the session timestamps, "1" for launchCount.
            drp.put("installation_id", getStringPref(context, "RI_UUID", "NA"));
            drp.put("notification_id", getStringPref(context, "last_fetched_firebase_token", "NA"));

            return drp;

        } catch (Exception exc)
        {
            exc.printStackTrace();
            return null;
        }
    }

    public static String readAsset(Context context, String filename) throws Exception
    {
        InputStream is = context.getAssets().open(filename);
        String result = readStream(is);
        is.close();

        return result;
    }

    public static String readStream(InputStream is) throws Exception
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        StringBuilder sb = new StringBuilder();
        String line = null;

        while ((line = reader.readLine()) != null)
        {
            // Every line gets a "\n" appended, including the last. So "a\r\nb" comes back as
            // "a\nb\n", and callers trim as needed.
            sb.append(line).append("\n");
        }

        reader.close();

        return sb.toString();
    }

    public static String getStringPref(Context context, String key, String defaultValue)
    {
        try
        {
            // A null key, or the text "null" in any letter case, returns the default without
            // opening preferences.
            if (key == null || key.equalsIgnoreCase("null")) return defaultValue;
            return getPreferences(context).getString(key, defaultValue);
        } catch (Exception exc)
        {
            // Any failure, including a null from getPreferences, yields "" instead of
            // defaultValue. For example, the launchCount lookup then gives "" rather than "1".
            return "";
        }
    }

    public static boolean enqueuePingWork(Context context, String payload, String requestParams, String ...extraParamTags)
    {
        try
        {
            String notificationPingUrl = getStringPref(context, "notificationPingURL", "");

            // Nothing is enqueued without a payload or a configured ping URL, yet true is still
            // returned. The method returns true on every path, even when enqueueing throws.
            if (payload == null || notificationPingUrl.equals(""))
                return true;

            Constraints workConstraints;
            // The job waits for a connected network and starts no sooner than 5 seconds after
            // enqueueing. WorkManager holds the request until these constraints are met.
            workConstraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

            OneTimeWorkRequest.Builder ptRequestBuilder = new OneTimeWorkRequest.Builder(NotificationPingWorker.class);
            Data inputData;
            // scheduleTime here is the enqueue time in epoch milliseconds, separate from the
            // alarm's scheduleTime extra that scheduleNotificationPing puts inside the payload.
            inputData = new Data.Builder()
                    .putString("url", getStringPref(context, "notificationPingURL", ""))
                    .putString("payload", payload)
                    .putString("scheduleTime", "" + System.currentTimeMillis())
                    .putString("requestParams", requestParams).build();
            ptRequestBuilder.setInputData(inputData);

            // Each extra string becomes a WorkManager tag, such as "ri_notification_received", so
            // the request can later be queried or cancelled by tag.
            for(int i=0; i < extraParamTags.length; i++)
            {
                ptRequestBuilder.addTag(extraParamTags[i]);
            }

            OneTimeWorkRequest pingWork = (OneTimeWorkRequest) ptRequestBuilder.setConstraints(workConstraints)
                    .setInitialDelay(5, TimeUnit.SECONDS)
                    .build();
            // Uses ExtensionManager.appContext rather than the context argument.
            WorkManager workManager = WorkManager.getInstance((Context) ExtensionManager.appContext);
            workManager.enqueue(pingWork);

        } catch (Exception exc)
        {
            exc.printStackTrace();
        }
        return true;
    }

    /**
     * An inner class, so it is created from an AlarmReceiver instance, as onReceive does.
     * doInBackground fetches images on a worker thread, and onPostExecute builds the notification
     * from them on the main thread. AsyncTask makes the worker's write to color visible to
     * onPostExecute.
     */
    public class SendNotification extends AsyncTask<Void, Void, DictionaryKeyValueTyped<String, Bitmap>>
    {
        public Context context;
        public Intent intent;

        /**
         * Average colour of the main image, set only when that image loads. It is applied only in
         * the branch that has the image, so its default 0 is never used.
         */
        public int color;

        public SendNotification(Context context, Intent intent)
        {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public DictionaryKeyValueTyped<String, Bitmap> doInBackground(Void... voids) {
            // Each image source sits in its own try, so a failed download or bad JSON for one
            // still leaves the others in the map. The outer catch only returns null if something
            // outside those blocks fails.
            try
            {
                DictionaryKeyValueTyped<String, Bitmap> data = new DictionaryKeyValueTyped<String, Bitmap>();
                try
                {
                    // The image_url extra is a plain URL string. A bitmap entry is put under
                    // "image_url" even when loading gave null.
                    String imageUrl = intent.hasExtra("image_url") ? intent.getStringExtra("image_url") : null;

                    Bitmap image = imageUrl != null
                            ? Utility.loadBitmap(imageUrl)
                            : null;

                    if(image != null)
                        color = getAverageColor(image);

                    data.put("image_url", image);
                } catch (Exception exc)
                {
                    exc.printStackTrace();
                }

                try
                {
                    // The banner extras hold JSON objects with either a "url" to download or
                    // "base64" image data; "url" wins when both are present. Base64 flag 0 is
                    // DEFAULT.
                    if (intent.hasExtra("banner") & (intent.getStringExtra("banner") != null))
                    {
                        JSONObject bannerObj = new JSONObject(intent.getStringExtra("banner"));

                        if (bannerObj.has("url"))
                            data.put("banner", Utility.loadBitmap(bannerObj.getString("url")));
                        else if (bannerObj.has("base64"))
                        {
                            byte[] decodedByte = Base64.decode(bannerObj.getString("base64"), 0);
                            data.put("banner", BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length));
                        }

                    }

                } catch (Exception exc)
                {
                    exc.printStackTrace();
                }

                try
                {
                    // Same handling as for "banner", applied to the expanded banner.
                    if (intent.hasExtra("banner_expanded") && (intent.getStringExtra("banner_expanded") != null))
                    {
                        JSONObject bannerObj = new JSONObject(intent.getStringExtra("banner_expanded"));

                        if (bannerObj.has("url"))
                            data.put("banner_expanded", Utility.loadBitmap(bannerObj.getString("url")));
                        else if (bannerObj.has("base64"))
                        {
                            byte[] decodedByte = Base64.decode(bannerObj.getString("base64"), 0);
                            data.put("banner_expanded", BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length));
                        }
                    }

                } catch (Exception exc)
                {
                    exc.printStackTrace();
                }

                return data;

            } catch (Exception exc)
            {
                exc.printStackTrace();
            }

            return null;
        }

        /**
         * Scaling to 1x1 with filtering blends the pixels into one, which approximates the average
         * ARGB colour. The temporary bitmap is recycled at once to free its memory.
         */
        public final int getAverageColor(Bitmap bitmap)
        {

            Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
            int kolor = bmp.getPixel(0, 0);
            bmp.recycle();
            return kolor;
        }
        @Override
        public void onPostExecute(DictionaryKeyValueTyped<String, Bitmap> data)
        {
            super.onPostExecute(data);
            try
            {
                // The mask keeps the low 28 bits, so the value lies in 0..268,435,455 and the int
                // cast is never negative. It serves as the PendingIntent request code, giving each
                // notification its own PendingIntent so FLAG_UPDATE_CURRENT does not overwrite the
                // extras of an earlier one.
                int NOTIFICATION_ID = (int)(System.currentTimeMillis() & 0xfffffff);

                Debug.log("ExtensionManager.isAppInForeground = " + ExtensionManager.isAppInForeground);


                // The foreground check is repeated because the app may have come to the front
                // while the images loaded. While it is in the foreground, nothing is shown.
                if (!ExtensionManager.isAppInForeground)
                {
                    String id = "default";
                    android.app.NotificationManager manager =
                            (android.app.NotificationManager) context
                                    .getSystemService(Context.NOTIFICATION_SERVICE);

                    NotificationCompat.Builder builder = null;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        // On Android 8.0 and later, channel "default" is registered before the
                        // builder uses it. Importance is raised to HIGH before registration, and
                        // registering an existing channel again leaves its importance unchanged.
                        NotificationChannel mChannel = new NotificationChannel(id, "GAME_STUDIO", android.app.NotificationManager.IMPORTANCE_DEFAULT);
                        mChannel.setDescription("GAME_STUDIO_NOTIFICATION");
                        mChannel.setImportance(android.app.NotificationManager.IMPORTANCE_HIGH);

                        if (manager != null)
                            manager.createNotificationChannel(mChannel);

                        // Before Android 8.0 the channel id passed to the builder is ignored.
                        builder = new NotificationCompat.Builder(context, id);
                    } else
                    {
                        builder = new NotificationCompat.Builder(context, id);
                    }

                    builder.setContentTitle(intent.getStringExtra("title"));

                    // The style chosen below depends on this text. The main image plus non-empty
                    // content gives a big-picture notification tinted with color. Otherwise the
                    // banners are used when present. With neither, the content is shown as big
                    // text beside the bundled large icon.
                    String contentText = intent.getStringExtra("content");

                    // if image or banner is provided
                    if(data != null && data.size() > 0)
                    {
                        // includes the image url and text
                        if( (data.getValue("image_url") != null) && ((contentText != null) && !contentText.equals("")) )
                        {
                            builder.setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(data.getValue("image_url"))
                                    .bigLargeIcon(null));
                            builder.setColorized(true);
                            builder.setColor(color);
                            builder.setContentText(intent.getStringExtra("content"));
                            builder.setLargeIcon(data.getValue("image_url"));

                        }
                        // no image with text: use the banners, if any
                        else
                        {
                            // With neither banner loaded, this falls back to big text, the same as
                            // when no data came back.
                            if((data.getValue("banner") == null) && (data.getValue("banner_expanded") == null))
                            {
                                builder.setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(contentText));
                                builder.setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.notification_large_icon));
                            }
                            else
                            {
                                Bitmap banner = data.getValue("banner");
                                Bitmap bannerExpanded = data.getValue("banner_expanded");

                                // The heads-up and collapsed views both show banner, and the
                                // expanded view shows bannerExpanded. Either bitmap may be null at
                                // this point.
                                RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_banner_heads_up);
                                RemoteViews collapsedView = new RemoteViews(context.getPackageName(), R.layout.notification_banner_collapsed);
                                RemoteViews bannerExpandedView = new RemoteViews(context.getPackageName(), R.layout.notification_banner_expanded);
                                expandedView.setImageViewBitmap(R.id.notification_banner_image, banner);
                                collapsedView.setImageViewBitmap(R.id.notification_banner_image, banner);
                                bannerExpandedView.setImageViewBitmap(R.id.notification_banner_image, bannerExpanded);

                                // Both banners: custom heads-up, collapsed and expanded views.
                                // Banner only: the collapsed view doubles as the expanded content.
                                // Expanded banner only: a plain big picture with the content text
                                // and no custom views.
                                if((banner != null) && (bannerExpanded != null))
                                {
                                    builder.setStyle(new NotificationCompat.BigPictureStyle());
                                    builder.setCustomHeadsUpContentView(expandedView); // heads up notification
                                    builder.setCustomContentView(collapsedView);
                                    builder.setCustomBigContentView(bannerExpandedView);
                                }
                                else if(banner != null)
                                {
                                    builder.setStyle(new NotificationCompat.BigPictureStyle());
                                    builder.setCustomHeadsUpContentView(expandedView); // heads up notification
                                    builder.setContent(collapsedView); //collapsed view
                                    builder.setCustomBigContentView(collapsedView);

                                }
                                else if(bannerExpanded != null)
                                {
                                    builder.setStyle(new NotificationCompat.BigPictureStyle()
                                            .bigPicture(bannerExpanded)
                                            .bigLargeIcon(null));
                                    builder.setContentText(intent.getStringExtra("content"));

                                }

                            }
                        }
                    }
                    else
                    {
                        builder.setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(contentText));
                        builder.setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.notification_large_icon));
                    }


                    // These settings apply in every branch, and subText repeats the content line.
                    // PRIORITY_MAX matters only before Android 8.0, where the channel importance
                    // does not exist.
                    builder.setSmallIcon(R.drawable.notification_small_icon);
                    builder.setSubText(intent.getStringExtra("content"));
                    builder.setPriority(NotificationCompat.PRIORITY_MAX);
                    builder.setAutoCancel(true);


                    // modify intent
                    Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    // The launch intent opens the app's main activity. CLEAR_TOP with SINGLE_TOP
                    // reuses a running instance, which then receives these extras through
                    // onNewIntent instead of being recreated.
                    if (notificationIntent != null)
                    {

                        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP;
                        notificationIntent.setFlags(flags);
                        // ID, title, content, delay and a non-empty payload_data are copied onto
                        // the launch intent.
                        notificationIntent.putExtra("ID", intent.getIntExtra("ID", 0));
                        notificationIntent.putExtra("title", intent.getStringExtra("title"));
                        notificationIntent.putExtra("content", intent.getStringExtra("content"));
                        notificationIntent.putExtra("delay", intent.getStringExtra("delay"));

                        // add payload to the intent
                        if(intent.hasExtra("payload_data"))
                        {
                            String payloadData = intent.getStringExtra("payload_data");
                            if(payloadData != null && !payloadData.isEmpty())
                                notificationIntent.putExtra("payload_data", payloadData);
                        }
                    }

                    PendingIntent pendingIntent;

                    // FLAG_IMMUTABLE is required for apps targeting Android 12 or later.
                    pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                    builder.setContentIntent(pendingIntent);
                    // notify keys the notification by the intent's ID extra (default 0), so an
                    // alarm with the same ID replaces the earlier notification instead of
                    // stacking. NOTIFICATION_ID only keys the PendingIntent.
                    if (manager != null)
                        manager.notify(intent.getIntExtra("ID", 0), builder.build());

                }
            } catch (Exception exc)
            {
                // Any failure while building drops the notification, and it is only logged.
                exc.printStackTrace();
            }
        }
    }

    public final void scheduleNotificationPing(Context context, Intent intent)
    {
        // Checking the URL first avoids starting a thread when no ping can be sent;
        // enqueuePingWork checks again.
        if(getStringPref(context, "notificationPingURL", "").equals(""))
        {
            Debug.log("<<ALARM>>NOT SCHEDULING NOTIFICATION PING, URL undefined");
            return;
        }

        // A new thread is needed because onReceive runs on the main thread, and buildRequestParams
        // looks up the advertising ID, which blocks and is refused on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    Debug.log("<<ALARM>>SCHEDULING NOTIFICATION PING");
                    JSONObject body = new JSONObject();
                    // ID falls back to 999, matching the default that onReceive logs. shownTime is
                    // when this thread ran, in epoch milliseconds.
                    body.put("ID", intent.getIntExtra("ID", 999));
                    body.put("scheduleTime", intent.getStringExtra("scheduleTime"));
                    body.put("shownTime", System.currentTimeMillis());
                    body.put("delay", intent.getStringExtra("delay"));
                    body.put("title", intent.getStringExtra("title"));
                    body.put("content", intent.getStringExtra("content"));
                    body.put("payload", intent.getStringExtra("payload_data"));

                    DictionaryKeyValue reqParams = buildRequestParams(context);
                    // If the params could not be built, no ping is queued and only the log shows
                    // it.
                    if(reqParams != null)
                    {
                        String reqParamStr = Utility.toQueryString(reqParams);
                        Debug.log("<<ALARM>>PARAMS: "+reqParamStr);
                        enqueuePingWork(context, body.toString(), reqParamStr, "ri_notification_received");
                    }
                } catch (Exception exc)
                {
                    Debug.log("<<ALARM>>ERROR FETCHING REQ PARAMS");
                    exc.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Debug.log("<<ALARM>>Received pending intent with context = "+context+" and intent = "+intent);
        Debug.log("<<ALARM>>ID = "+intent.getIntExtra("ID", 999));


        try
        {
            // Data is stored and a ping scheduled only when the app is in the background,
            // notifications are enabled and the intent carries a delay. SendNotification still
            // runs afterwards and repeats the foreground check itself.
            if (!ExtensionManager.isAppInForeground)
            {
                Debug.log("<<ALARM>>HAS PERMISSION = "+NotificationManagerCompat.from(context).areNotificationsEnabled());
                if (NotificationManagerCompat.from(context).areNotificationsEnabled() && intent.getStringExtra("delay") != null)
                {
                    // save the received notification data
                    SharedPreferences.Editor editor = context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE).edit();
                    // Stored as "delay|title|content|payload_data" under
                    // alarm_notification_received_<ID>. For example, ID 7, delay "60", title "Hi",
                    // content "Go" and no payload give key alarm_notification_received_7 with
                    // value "60|Hi|Go|null". apply writes in the background.
                    editor.putString("alarm_notification_received_" + intent.getIntExtra("ID", 999), intent.getStringExtra("delay") + "|" + intent.getStringExtra("title") + "|" + intent.getStringExtra("content") + "|" + intent.getStringExtra("payload_data"));
                    editor.apply();

                    // notifications carrying a schedule time get a ping
                    try
                    {
                        // Only alarms that carry a scheduleTime extra produce a ping. Failures
                        // here are swallowed, so the notification below is still sent.
                        if(intent.getStringExtra("scheduleTime") != null)
                        {
                            scheduleNotificationPing(context, intent);
                        }
                    } catch (Exception ignored) {}
                }
            }
        } catch (Exception exc) { exc.printStackTrace(); }
        // Runs after the try for every broadcast, whatever the checks above decided.
        new SendNotification(context, intent).execute();
    }

}
