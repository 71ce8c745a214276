/*
 * Schedules local notifications as AlarmManager broadcasts to AlarmReceiver, each alarm keyed by
 * an integer id that is also the PendingIntent request code. scheduleNotification and
 * scheduleRichNotification pack the title, text and optional rich fields into intent extras and
 * pass them to setAlarm. cancelNotification rebuilds a matching PendingIntent to remove one alarm.
 * JSON batches take ids from 1000 upward and store the next free id in Storage, so
 * cancelCustomNotifications can later cancel that whole range. Every method reads
 * ExtensionManager.activityContext, so it must already be set, and the permission methods require
 * it to be an Activity.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Storage;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Schedules, cancels and builds alarm-driven notifications that are delivered to AlarmReceiver,
 * using ExtensionManager.activityContext as the context.
 */
public class NotificationManager
{

    public static void cancelNotification(int id)
    {
        System.out.println("Cancelling notification with id = " + id);
        // Android matches PendingIntents by component and request code and ignores extras, so the
        // ID extra does not change which alarm is found.
        Intent notificationIntent = new Intent((Context) ExtensionManager.activityContext, AlarmReceiver.class);
        notificationIntent.putExtra("ID",id);

        PendingIntent broadcast;
        // FLAG_IMMUTABLE exists only from API 23, so older versions use FLAG_UPDATE_CURRENT alone;
        // the flags mirror those in setAlarm.
        if (Build.VERSION.SDK_INT >= 23)
            broadcast = PendingIntent.getBroadcast((Context) ExtensionManager.activityContext, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            broadcast = PendingIntent.getBroadcast((Context) ExtensionManager.activityContext, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) ((Context) ExtensionManager.activityContext).getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null)
        {
            // Removes any alarm whose PendingIntent equals this one; if nothing was scheduled for
            // the id, nothing happens.
            alarmManager.cancel(broadcast);
        }
    }

    // Cancels every notification scheduled from JSON, ids 1000 up to the stored next id
    public static void cancelCustomNotifications()
    {
        int _id = 1000;
        // The stored value is the first id that scheduleNotificationsFromJson has not used. With
        // nothing stored, the default 1000 makes the loop run zero times. For example, a stored
        // "1003" cancels 1000, 1001 and 1002, and a non-numeric value makes parseInt throw.
        int id = Integer.parseInt( Storage.getValue("custom_notif_ids", "1000"));
        while(_id < id)
        {
            cancelNotification(_id);
            _id++;
        }
    }

    public static void scheduleNotification(int ID, long d, String title, String text)
    {
        System.out.println("Scheduling Notification: " + ID +  " Title : " + title + " Content: " + text);

        Intent notificationIntent = new Intent((Context) ExtensionManager.activityContext, AlarmReceiver.class);

        notificationIntent.putExtra("ID",ID);
        notificationIntent.putExtra("title",title);
        notificationIntent.putExtra("content",text);

        // The delay and the scheduling time are stored as strings, not longs, so a reader must
        // parse them; added together they give the intended fire time.
        notificationIntent.putExtra("delay", d + "");
        notificationIntent.putExtra("scheduleTime", System.currentTimeMillis() + "");

        setAlarm(ID, notificationIntent, d);
    }

    /**
     * Works like scheduleNotification but also carries the optional rich fields; a null argument
     * becomes a null extra.
     */
    public static void scheduleRichNotification(int ID, long d, String title, String text, String imageUrl, String bigPicImageUrl, String bigTextMsg, String payloadData)
    {

        System.out.println("Scheduling Notification: " + ID +  " Title : " + title + " Content: " + text);

        Intent notificationIntent = new Intent((Context) ExtensionManager.activityContext, AlarmReceiver.class);

        notificationIntent.putExtra("ID",ID);
        notificationIntent.putExtra("title",title);
        notificationIntent.putExtra("content",text);

        notificationIntent.putExtra("image_url",imageUrl);
        notificationIntent.putExtra("banner",bigPicImageUrl);
        notificationIntent.putExtra("banner_expanded",bigTextMsg);
        notificationIntent.putExtra("payload_data",payloadData);


        notificationIntent.putExtra("delay", d + "");
        notificationIntent.putExtra("scheduleTime", System.currentTimeMillis() + "");

        setAlarm(ID, notificationIntent, d);
    }

    /**
     * Reusing an ID returns the same PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras,
     * so scheduling an existing ID again overwrites the earlier alarm rather than adding a second
     * one.
     */
    public static void setAlarm(int ID, Intent intent, long d)
    {
        PendingIntent refreshIntent;
        if (Build.VERSION.SDK_INT >= 23)
            refreshIntent = PendingIntent.getBroadcast((Context) ExtensionManager.activityContext, ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            refreshIntent = PendingIntent.getBroadcast((Context) ExtensionManager.activityContext, ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // d is a relative delay in milliseconds; for example, d = 3600000 fires one hour after
        // this call.
        long alarmTime = System.currentTimeMillis() + d;
        AlarmManager alarmManager = (AlarmManager) ((Context) ExtensionManager.activityContext).getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null)
        {
            // Type 0 is AlarmManager.RTC_WAKEUP, meaning wall-clock time that wakes the device;
            // set() lets the system defer delivery on newer Android versions.
            alarmManager.set(0, alarmTime, refreshIntent);
        }
    }

    /**
     * Each top-level key is a delay in hours written as a decimal string. It maps to an object
     * holding a title and a message array, with optional image_url, banner, banner_expanded and
     * payload fields.
     */
    public static void scheduleNotificationsFromJson(String jsonString)
    {
        try
        {
            // Parses the string.
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> iter = json.keys();

            // Ids start at 1000, the base that cancelCustomNotifications counts from, and increase
            // by one per key in the order the iterator returns them.
            int id = 1000;

            while(iter.hasNext())
            {
                String key = iter.next();

                float hours = Float.parseFloat(key);
                // For example, the key "1.5" gives 1.5*60*60*1000 = 5400000 ms; the cast drops any
                // fractional milliseconds.
                long millis = (long) (hours*60*60*1000);

                JSONObject jsonObject = json.getJSONObject(key);

                String title = jsonObject.getString("title");
                JSONArray jsonArrayMessage = jsonObject.getJSONArray("message");
                // One message is picked per entry, with GameManagerUtility.randomInt given the
                // array length to choose the index.
                String message = jsonArrayMessage.getString(GameManagerUtility.randomInt(jsonArrayMessage.length()));

                String imageUrl = jsonObject.has("image_url") ? jsonObject.getString("image_url") : null;
                String bannerUrl = jsonObject.has("banner") ? jsonObject.getString("banner") : null;
                String bannerExpanded = jsonObject.has("banner_expanded") ? jsonObject.getString("banner_expanded") : null;

                // Without a payload an empty object is used, so payload_data is either the string
                // "{}" or the given object serialized.
                JSONObject payload = new JSONObject();
                if (jsonObject.has("payload"))
                {
                    payload = jsonObject.getJSONObject("payload");
                }

                scheduleRichNotification(id, millis, title, message, imageUrl, bannerUrl, bannerExpanded, payload.toString());
                id++;
            }

            // This runs only after every entry is scheduled. An exception skips it, leaving the
            // earlier stored value in place while any entries already scheduled stay set.
            Storage.save("custom_notif_ids", id+"");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public static void requestNotificationPermission()
    {

        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU); on earlier
        // versions no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            if (ContextCompat.checkSelfPermission((Activity) ExtensionManager.activityContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                AnalyticsManager.logPermissionRequest(Manifest.permission.POST_NOTIFICATIONS);
                // The request code 501 identifies this request in the activity's permission result
                // callback; no result is read here.
                ActivityCompat.requestPermissions((Activity) ExtensionManager.activityContext, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 501);
            }
        }
    }

    public static boolean shouldShowPermissionRationale()
    {
        // Returns true once the user has denied the permission without asking not to be asked
        // again, and false before the first request or after a permanent denial.
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity) ExtensionManager.activityContext, Manifest.permission.POST_NOTIFICATIONS);
    }
}
