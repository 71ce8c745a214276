/*
 * Receives Firebase Cloud Messaging callbacks and turns each data message into a delayed styled
 * local notification plus a ping sent through NotificationManager. onMessageReceived copies the
 * data map into a DictionaryKeyValue for PushMessageManager listeners, then calls showNotification
 * with a time-derived id. If the title or message field cannot be read, showNotification instead
 * pings "fcmMessageError" with the raw data and records a Crashlytics exception. onDeletedMessages
 * pings "fcmMessageDeleted" on a new thread, and onNewToken passes each new token to
 * ExtensionManager.
 */
package com.taltavik.riextensions.pushmessage.util;

import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.Map;

import org.json.JSONObject;

public class PushMessagingService extends FirebaseMessagingService {

    /**
     * Prefixes the text so these lines can be picked out in the shared Debug log.
     */
    public static void logDebug(String message) {
        Debug.log("PushMessagingService >>> " + message);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        System.out.println("MESSAGE RECEIVED: " + message.getData());
        super.onMessageReceived(message);
        try {
            // Messages carrying this key end processing here, so they reach neither the listeners
            // nor the notification code.
            if (message.getData().containsKey("af-uinstall-tracking")) {
                return;
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        // With no activity available while backgrounded, the service itself becomes the shared
        // context that later ExtensionManager code can use.
        if (!ExtensionManager.isInForeground && ExtensionManager.activityContext == null) {
            ExtensionManager.activityContext = this;
        }
        DictionaryKeyValue payloadData = new DictionaryKeyValue();
        for (String key : message.getData().keySet()) {
            payloadData.put(key, message.getData().get(key));
        }
        logDebug("payload received via FCM " + payloadData);
        PushMessageManager.notifyListener(payloadData);

        // Masking to the low 28 bits keeps the cast result non-negative, from 0 to 268435455, so
        // the id never turns negative.
        int id = (int) (System.currentTimeMillis() & 0xfffffff);
        showNotification(message, id);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        // The ping runs on a new thread, so this callback returns without waiting for it.
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                int id = (int) (System.currentTimeMillis() & 0xfffffff);
                NotificationManager.sendNotificationPingAsync(
                        "fcmMessageDeleted",
                        PushMessagingService.this,
                        createIntent(),
                        8L,
                        id + "_ri_notification_received_onDeletedMessage",
                        null
                );
            }

            // The deleted-message ping has no message content, so every content extra is an empty
            // string and only the id and timing fields carry values.
            public final Intent createIntent() {
                int id = (int) (System.currentTimeMillis() & 0xfffffff);
                Intent pushIntent = new Intent();
                pushIntent.putExtra("ID", id);
                pushIntent.putExtra("title", "");
                pushIntent.putExtra("content", "");
                pushIntent.putExtra("image_url", "");
                pushIntent.putExtra("banner", "");
                pushIntent.putExtra("banner_expanded", "");
                pushIntent.putExtra("payload_data", "");
                pushIntent.putExtra("delay", "5000");
                pushIntent.putExtra("scheduleTime", System.currentTimeMillis() + "");
                return pushIntent;
            }
        };
        new Thread(r).start();
    }

    /**
     * Returns the default both when the key is missing and when reading it as a string throws, so
     * optional fields never abort showNotification.
     */
    public static String getStringOrDefault(JSONObject json, String key, String defaultValue) {
        if (json.has(key)) {
            try {
                return json.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public final void showNotification(RemoteMessage message, final int id) {
        try {

            // title and message are read with getString, which throws when either key is absent.
            // That sends control to the catch block, so no styled notification is scheduled.
            JSONObject json = new JSONObject(message.getData());
            String title = json.getString("title");
            String content = json.getString("message");
            String imageUrl = getStringOrDefault(json, "image_url", null);
            String tvBannerImage = getStringOrDefault(json, "tv_banner", null);
            String banner = getStringOrDefault(json, "banner", null);
            String bannerExpanded = getStringOrDefault(json, "banner_expanded", null);
            String customStyle = getStringOrDefault(json, "customStyle", null);
            String payloadData = getStringOrDefault(json, "payload_data", null);

            // Each optional field that is missing arrives here as null, and the 5000L delay
            // matches the "delay" extra put on the ping intent.
            NotificationManager.scheduleStyledNotification(this, id, 5000L, title, content, imageUrl, tvBannerImage, banner, bannerExpanded, customStyle, payloadData);

            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    NotificationManager.sendNotificationPingAsync(
                            "fcmMessageReceived",
                            PushMessagingService.this,
                            createIntent(id),
                            8L,
                            id + "_ri_notification_received_onMessageReceived",
                            null
                    );
                }

                public final Intent createIntent(int id) {
                    Intent pushIntent = new Intent();
                    pushIntent.putExtra("ID", id);
                    pushIntent.putExtra("title", title);
                    pushIntent.putExtra("content", content);
                    pushIntent.putExtra("image_url", imageUrl);
                    pushIntent.putExtra("banner", banner);
                    pushIntent.putExtra("banner_expanded", bannerExpanded);
                    pushIntent.putExtra("payload_data", payloadData);
                    pushIntent.putExtra("delay", "5000");
                    pushIntent.putExtra("scheduleTime", System.currentTimeMillis() + "");
                    return pushIntent;
                }
            };
            // Unlike onDeletedMessages, this Runnable runs on the calling thread.
            r.run();
        } catch (Exception e) {
            try {
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        NotificationManager.sendNotificationPingAsync(
                                "fcmMessageError",
                                PushMessagingService.this,
                                createIntent(id),
                                8L,
                                id + "_ri_notification_received_onMessageReceived",
                                null
                        );
                    }

                    // Because the message could not be parsed, every raw data entry is copied as
                    // its own string extra instead of the named fields.
                    public final Intent createIntent(int id) {
                        Intent pushIntent = new Intent();
                        pushIntent.putExtra("ID", id);
                        pushIntent.putExtra("delay", "5000");
                        Map<String, String> data = message.getData();
                        for (String key : data.keySet()) {
                            String value = data.get(key);
                            try {
                                pushIntent.putExtra(key, value);
                            } catch (Exception e1) {
                                throw new RuntimeException(e1);
                            }
                        }
                        pushIntent.putExtra("scheduleTime", System.currentTimeMillis() + "");
                        return pushIntent;
                    }
                };
                r.run();
                // Only the original exception's message is kept, so the Crashlytics report carries
                // no stack trace of the parse failure.
                Throwable exception = new Throwable(e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(exception);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * @param token : The new token.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        System.out.println("PushMessagingService:-> New Token Generated");
        // The token is stored through ExtensionManager.setNotificationId, so a refreshed token
        // replaces the earlier value there.
        ExtensionManager.setNotificationId(token);
    }
}
