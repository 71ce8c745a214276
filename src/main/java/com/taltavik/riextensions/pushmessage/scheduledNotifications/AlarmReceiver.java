/*
 * Receives a scheduled alarm broadcast, decides whether a local notification should be shown, and
 * reports each outcome through NotificationManager pings. onReceive keeps the broadcast alive with
 * goAsync and moves its checks to a new thread. There it reports receipt, requires a "delay"
 * extra, skips the alarm when the app is in the foreground or notifications are disabled, saves
 * the alarm's fields to SharedPreferences and starts SendNotification. SendNotification downloads
 * or decodes the images named in the extras in the background, then picks a layout (Fire TV,
 * custom style, big picture, banner or plain text) and posts the notification. The success and
 * failure reporters finish the shared pendingResult, which ends the broadcast.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

import java.util.Arrays;

import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {


    /**
     * Set by goAsync in onReceive and read by both record methods, including those called from the
     * inner SendNotification task. The broadcast stays open until finish() is called on it, so it
     * must be assigned before the worker thread can report anything.
     */
    private PendingResult pendingResult;
    /**
     * Stores the reason as the "failureReason" extra and sends a "notificationImpressionFailed"
     * ping. The broadcast is finished only in the ping's completion callback, so it stays open
     * until the ping completes. The ping key is the ID, then "_ri_notification_received_", then
     * the reason with its spaces removed. For example, ID 7 with "App in foreground" gives
     * "7_ri_notification_received_Appinforeground".
     */
    private void recordImpressionFailure(final Intent intent, final String reason, final Context context) {
        try {
            intent.putExtra("failureReason", reason);
            NotificationManager.sendNotificationPingAsync("notificationImpressionFailed", context, intent,
                    8L, intent.getIntExtra("ID", 0) + "_ri_notification_received_" + reason.replace(" ", ""), new TaskCompletionListener() {
                        @Override
                        public void onComplete() {
                            if (pendingResult != null) {
                                Debug.log("<<ALARM>> Finishing Broadcast receiver , Impression Failed , Reason : " + reason);
                                pendingResult.finish();
                            }
                        }
                    });
        } catch (Exception ignored) {
        }


    }

    /**
     * Unlike the failure path, this passes no listener and finishes the broadcast right after the
     * ping is queued, without waiting for it. The key is the ID followed by
     * "_async_task_completed".
     */
    private void recordImpression(final Intent intent, final Context context) {
        try {
            NotificationManager.sendNotificationPingAsync("notificationImpression", context, intent,
                    8L, intent.getIntExtra("ID", 0) + "_async_task_completed", null);
            if (pendingResult != null) {
                Debug.log("<<ALARM>> Finishing Broadcast receiver , Impression successful");
                pendingResult.finish();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs on the receiver's thread. goAsync has to be called here, before returning, so the later
     * background thread and AsyncTask can still finish the broadcast. Every check after that runs
     * on a new thread.
     */
    @Override
    public void onReceive(Context context, Intent i) {
        Debug.log("<<ALARM>>Received pending intent with context = " + context + " and intent = " + i);
        Debug.log("<<ALARM>>ID = " + i.getIntExtra("ID", 999));
        pendingResult = goAsync();
        final Intent intent = i;
        final Context context1 = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String delay = intent.getStringExtra("delay");
                    if (delay != null) {
                        try {
                            // The receipt ping goes out before any of the checks, so an alarm
                            // carrying a delay is reported even if it is suppressed later. Its own
                            // errors are swallowed so that they cannot stop the notification.
                            NotificationManager.sendNotificationPingAsync("notificationAlarmReceived", context1, intent,
                                    8L, intent.getIntExtra("ID", 0) + "_ri_notification_received_onReceiveAlarm", null);
                        } catch (Exception ignored) {
                        }

                        // Alarms that fire while the app is in the foreground are not shown and
                        // are reported as failures instead.
                        if (!ExtensionManager.isInForeground) {
                            boolean areNotificationsEnabled = NotificationManagerCompat.from(context1).areNotificationsEnabled();
                            if (areNotificationsEnabled) {
                                // Saves the alarm under "alarm_notification_received_<ID>" (ID
                                // defaults to 999), with delay, title, content and payload_data
                                // joined by "|". A missing extra is written as the text "null".
                                // commit() writes synchronously, which is acceptable because this
                                // runs on the worker thread.
                                SharedPreferences preferences = context1.getSharedPreferences("com.taltavik.extension", 0);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("alarm_notification_received_" + intent.getIntExtra("ID", 999), intent.getStringExtra("delay") + "|" + intent.getStringExtra("title") + "|" + intent.getStringExtra("content") + "|" + intent.getStringExtra("payload_data"));
                                editor.commit();
                                try {
                                    // If payload_data is absent or is not JSON, the exception is
                                    // swallowed and the notification is still sent. Only the
                                    // legacy ping is skipped.
                                    JSONObject payloadData = new JSONObject(intent.getStringExtra("payload_data"));
                                    if (payloadData.has("fireLegacyEvent")) {
                                        if (intent.getStringExtra("scheduleTime") != null) {
                                            // The legacy ping runs only when the payload has
                                            // "fireLegacyEvent" and the intent carries
                                            // "scheduleTime". It is given a copy of the intent, so
                                            // extras added later do not reach it.
                                            NotificationManager.sendNotificationPingInBackground(context1, new Intent(intent));
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                                new SendNotification(context1, intent).execute();
                            } else {
                                recordImpressionFailure(intent, "Permission Denied", context1);
                            }
                        } else {
                            recordImpressionFailure(intent, "App in foreground", context1);
                        }
                    } else {
                        recordImpressionFailure(intent, "delay param missing", context1);
                    }
                } catch (Exception e) {
                    // Any other error becomes a failure ping that uses the exception message as
                    // the reason.
                    recordImpressionFailure(intent, e.getMessage(), context1);
                }
            }
        }).start();

    }

    /**
     * Inner (non-static) class, so it can call the receiver's record methods and reach
     * pendingResult. doInBackground gathers the bitmaps, and onPostExecute turns them into the
     * posted notification.
     */
    @SuppressLint("StaticFieldLeak")
    public class SendNotification extends AsyncTask<Void, Void, DictionaryKeyValueTyped<String, Bitmap>> {
        private Context context;
        Intent intent;
        /**
         * Average colour of the "image_url" bitmap. It is set only when that bitmap loads, and it
         * is read only in the branch that requires that bitmap.
         */
        int pixelColor;

        public SendNotification(Context context, Intent intent) {
            this.context = context;
            // Works on its own copy of the intent, so the "downloadedImages" extra added after
            // posting stays on this copy.
            this.intent = new Intent(intent);
        }

        /**
         * Collects bitmaps under the keys background, icon, image_url, tv_banner, banner and
         * banner_expanded. Each source sits in its own try, so one bad image does not drop the
         * others. In each JSON object "url" wins over "base64". The result is null only if the
         * outer block throws.
         */
        @Override
        protected DictionaryKeyValueTyped<String, Bitmap> doInBackground(Void... voids) {
            try {
                DictionaryKeyValueTyped<String, Bitmap> downloadedImages = new DictionaryKeyValueTyped<>();

                try {
                    // The non-short-circuit & still calls getStringExtra when the extra is absent.
                    // That call returns null, so the condition comes out the same as with &&.
                    if (intent.hasExtra("customStyle") & intent.getStringExtra("customStyle") != null) {
                        JSONObject style = new JSONObject(intent.getStringExtra("customStyle"));

                        if (style.has("background")) {
                            JSONObject backgroundObject = style.getJSONObject("background");

                            // Handle background
                            if (backgroundObject.has("url")) {
                                String backgroundURL = backgroundObject.getString("url");
                                Bitmap background = Utility.downloadBitmap(backgroundURL);
                                downloadedImages.put("background", background);
                            } else if (backgroundObject.has("base64")) {
                                String backgroundBase64 = backgroundObject.getString("base64");
                                // Invalid base64 throws IllegalArgumentException, which the catch
                                // handles. BitmapFactory returns null for bytes that are not a
                                // decodable image.
                                byte[] decodedString = Base64.decode(backgroundBase64, Base64.DEFAULT);
                                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                downloadedImages.put("background", decodedByte);
                            }
                        }
                        if (style.has("icon")) {
                            JSONObject iconObject = style.getJSONObject("icon");

                            // Handle Icon
                            if (iconObject.has("url")) {
                                String iconURL = iconObject.getString("url");
                                Bitmap icon = Utility.downloadBitmap(iconURL);
                                downloadedImages.put("icon", icon);
                            } else if (iconObject.has("base64")) {
                                String iconBase64 = iconObject.getString("base64");
                                byte[] decodedString = Base64.decode(iconBase64, Base64.DEFAULT);
                                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                downloadedImages.put("icon", decodedByte);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Unlike the other images, "image_url" is a plain URL string, not a JSON object.
                try {
                    String urlString = null;
                    if (intent.hasExtra("image_url")) urlString = intent.getStringExtra("image_url");
                    Bitmap bitmap = null;
                    if (urlString != null) bitmap = Utility.downloadBitmap(urlString);
                    if (bitmap != null) {
                        // The colour is taken only from a non-null bitmap, before the bitmap is
                        // stored.
                        pixelColor = getPixelColor(bitmap);
                        downloadedImages.put("image_url", bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Same shape as "background": a JSON object holding either "url" or "base64".
                    if (intent.hasExtra("tv_banner") & intent.getStringExtra("tv_banner") != null) {
                        JSONObject banner_obj = new JSONObject(intent.getStringExtra("tv_banner"));
                        if (banner_obj.has("url")) {
                            String banner = banner_obj.getString("url");
                            Bitmap bitmap = Utility.downloadBitmap(banner);
                            downloadedImages.put("tv_banner", bitmap);
                        } else if (banner_obj.has("base64")) {
                            String tv_banner64Format = banner_obj.getString("base64");
                            byte[] tvbannerdecodedString = Base64.decode(tv_banner64Format, Base64.DEFAULT);
                            Bitmap tv_banner_decodedByte = BitmapFactory.decodeByteArray(tvbannerdecodedString, 0, tvbannerdecodedString.length);
                            downloadedImages.put("tv_banner", tv_banner_decodedByte);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (intent.hasExtra("banner") & intent.getStringExtra("banner") != null) {
                        JSONObject banner_obj = new JSONObject(intent.getStringExtra("banner"));
                        if (banner_obj.has("url")) {
                            String banner = banner_obj.getString("url");
                            Bitmap bitmap = Utility.downloadBitmap(banner);
                            downloadedImages.put("banner", bitmap);
                        } else if (banner_obj.has("base64")) {
                            String bannerbase64Format = banner_obj.getString("base64");
                            byte[] bannerDecodedString = Base64.decode(bannerbase64Format, Base64.DEFAULT);
                            Bitmap bannerdecodedByte = BitmapFactory.decodeByteArray(bannerDecodedString, 0, bannerDecodedString.length);
                            downloadedImages.put("banner", bannerdecodedByte);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Uses && where the sibling blocks use &; the result is the same.
                    if (intent.hasExtra("banner_expanded") && intent.getStringExtra("banner_expanded") != null) {

                        JSONObject banner_expanded_obj = new JSONObject(intent.getStringExtra("banner_expanded"));
                        if (banner_expanded_obj.has("url")) {
                            String banner_expanded = banner_expanded_obj.getString("url");
                            Bitmap bitmap = Utility.downloadBitmap(banner_expanded);
                            downloadedImages.put("banner_expanded", bitmap);
                        } else if (banner_expanded_obj.has("base64")) {
                            String expandedBannerbase64Format = banner_expanded_obj.getString("base64");
                            byte[] expandedBannerDecodedString = Base64.decode(expandedBannerbase64Format, Base64.DEFAULT);
                            Bitmap expandedBannerdecodedByte = BitmapFactory.decodeByteArray(expandedBannerDecodedString, 0, expandedBannerDecodedString.length);
                            downloadedImages.put("banner_expanded", expandedBannerdecodedByte);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return downloadedImages;
            } catch (Exception exception) {
                exception.printStackTrace();
            }


            return null;
        }

        // Average colour of the bitmap, obtained by scaling it down to a single pixel.
        private int getPixelColor(Bitmap bitmap) {
            // Only the 1×1 copy is recycled. The source bitmap must stay valid because
            // onPostExecute shows it.
            Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
            int color = bitmap1.getPixel(0, 0);
            bitmap1.recycle();
            return color;
        }

        /**
         * Runs after doInBackground and checks the layouts in priority order: Fire TV, a custom
         * style with a background bitmap, image_url with non-empty content, banners, then plain
         * big text. Any exception, including a null map from doInBackground, is reported as a
         * failure.
         */
        @Override
        protected void onPostExecute(DictionaryKeyValueTyped<String, Bitmap> downloadedImages) {
            super.onPostExecute(downloadedImages);

            try {
                String CHANNEL_ID = "default";
                // Masking to the low 28 bits makes the cast to int non-negative. The value is used
                // only as the PendingIntent request code, so each notification gets its own
                // PendingIntent. The posted notification's id comes from the "ID" extra.
                int NOTIFICATION_ID = (int) (System.currentTimeMillis() & 0xfffffff);
                android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


                // Notification channels exist from API 26 on. On those versions the channel's
                // importance, raised here to HIGH, takes the place of the builder priority set
                // below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "General Updates", importance);
                    channel.setDescription("Default");
                    channel.setImportance(android.app.NotificationManager.IMPORTANCE_HIGH);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(channel);
                    }

                }
                String title = intent.getStringExtra("title");
                String content = intent.getStringExtra("content");
                NotificationCompat.Builder builderNotification = new NotificationCompat.Builder(context, CHANNEL_ID);


                // String.matches requires a full match, so only the exact model "AFTN" or the Fire
                // TV feature flag selects this branch. That branch shows tv_banner as a big
                // picture, or falls back to big text with the bundled large icon.
                if (Build.MODEL.matches("AFTN") || context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) {
                    if (downloadedImages.get("tv_banner") != null) {
                        Bitmap tv_banner = downloadedImages.get("tv_banner");

                        builderNotification.setContentText(intent.getStringExtra("content"));
                        builderNotification.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(tv_banner)
                                .bigLargeIcon((Bitmap) null));
                    } else {
                        builderNotification.setContentText(intent.getStringExtra("content"));
                        builderNotification.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
                        builderNotification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large_icon));
                    }
                    builderNotification.setSmallIcon(R.drawable.notification_small_icon);
                    builderNotification.setContentTitle(title);
                } else


                    // Check and use custom style for the notification.
                    if (intent.hasExtra("customStyle")
                            && intent.getStringExtra("customStyle") != null
                            && downloadedImages.get("background") != null) {


                        // This branch requires a background bitmap. The layout that includes an
                        // icon is used only when the icon bitmap loaded.
                        RemoteViews remoteViews = downloadedImages.get("icon") != null ? new RemoteViews(context.getPackageName(), R.layout.custom_notification_with_icon) : new RemoteViews(context.getPackageName(), R.layout.custom_notification);


                        remoteViews.setTextViewText(R.id.notification_title, title);
                        remoteViews.setTextViewText(R.id.notification_message, content);
                        if (downloadedImages.get("background") != null) {
                            remoteViews.setImageViewBitmap(R.id.notification_background, downloadedImages.get("background"));
                        }
                        if (downloadedImages.get("icon") != null) {
                            remoteViews.setImageViewBitmap(R.id.notification_icon, downloadedImages.get("icon"));

                        }

                        //Handle Colors
                        try {
                            JSONObject style = new JSONObject(intent.getStringExtra("customStyle"));

                            // The background object is present here, because a background bitmap
                            // is stored only when "background" exists. Colours share one try, so
                            // an invalid background colour also skips the title and message
                            // colours.
                            JSONObject backgroundObject = style.getJSONObject("background");

                            if (backgroundObject.has("color")) {
                                remoteViews.setInt(R.id.notification_root, "setBackgroundColor", Color.parseColor(backgroundObject.getString("color")));
                            }
                            if (style.has("titleColor")) {
                                remoteViews.setTextColor(R.id.notification_title, Color.parseColor(style.getString("titleColor")));
                            }
                            if (style.has("messageColor")) {
                                remoteViews.setTextColor(R.id.notification_message, Color.parseColor(style.getString("messageColor")));
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        builderNotification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large_icon));
                        builderNotification.setSmallIcon(R.drawable.notification_small_icon);
                        builderNotification.setCustomContentView(remoteViews);
                        builderNotification.setCustomBigContentView(remoteViews);
                        builderNotification.setContentTitle(title);
                        builderNotification.setContentText(content);
                        builderNotification.build();

                    } else if (downloadedImages != null && downloadedImages.size() > 0) {
                        // Requires the image_url bitmap and non-empty content. The image becomes
                        // both the big picture and the large icon, and the notification is tinted
                        // with its average colour.
                        if (downloadedImages.get("image_url") != null && content != null && !content.equals("")) {
                            builderNotification.setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(downloadedImages.get("image_url"))
                                    .bigLargeIcon((Bitmap) null));
                            builderNotification.setColorized(true);
                            builderNotification.setColor(pixelColor);
                            builderNotification.setContentText(intent.getStringExtra("content"));

                            builderNotification.setLargeIcon(downloadedImages.get("image_url"));

                        } else {
                            // Banner layouts: the collapsed image fills the heads-up and collapsed
                            // views, and the expanded image fills the big view.
                            if (downloadedImages.get("banner") != null || downloadedImages.get("banner_expanded") != null) {
                                Bitmap notificationCollapsedImage = downloadedImages.get("banner");
                                Bitmap notificationExpandedImage = downloadedImages.get("banner_expanded");

                                RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.banner_notification_heads_up);
                                RemoteViews collapsedView = new RemoteViews(context.getPackageName(), R.layout.banner_notification_collapsed);
                                RemoteViews bigPictureViewWithoutLogo = new RemoteViews(context.getPackageName(), R.layout.banner_notification_expanded);

                                expandedView.setImageViewBitmap(R.id.notification_banner, notificationCollapsedImage);
                                collapsedView.setImageViewBitmap(R.id.notification_banner, notificationCollapsedImage);
                                bigPictureViewWithoutLogo.setImageViewBitmap(R.id.notification_banner, notificationExpandedImage);

                                if (notificationCollapsedImage != null && notificationExpandedImage != null) {
                                    // With both banners present, all three custom views are used.
                                    builderNotification.setStyle(new NotificationCompat.BigPictureStyle());
                                    builderNotification.setCustomHeadsUpContentView(expandedView);
                                    builderNotification.setCustomContentView(collapsedView);
                                    builderNotification.setCustomBigContentView(bigPictureViewWithoutLogo);
                                } else if (notificationCollapsedImage != null) {
                                    // With only the collapsed banner, it serves as both the normal
                                    // and the expanded view.
                                    builderNotification.setStyle(new NotificationCompat.BigPictureStyle());
                                    builderNotification.setCustomHeadsUpContentView(expandedView);
                                    builderNotification.setContent(collapsedView);
                                    builderNotification.setCustomBigContentView(collapsedView);
                                } else if (notificationExpandedImage != null) {

                                    // With only the expanded banner, the standard big-picture
                                    // style is used instead of custom views.
                                    builderNotification.setStyle(new NotificationCompat.BigPictureStyle()
                                            .bigPicture(notificationExpandedImage)
                                            .bigLargeIcon((Bitmap) null));

                                    builderNotification.setContentText(intent.getStringExtra("content"));

                                }
                            } else {
                                // The map has images, but none of them fits these layouts, so the
                                // notification falls back to plain big text.
                                builderNotification.setContentText(intent.getStringExtra("content"));
                                builderNotification.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
                                builderNotification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large_icon));
                            }

                        }

                        // The title and small icon are set here for every sub-branch of the image
                        // case.
                        builderNotification.setContentTitle(title);
                        builderNotification.setSmallIcon(R.drawable.notification_small_icon);
                    } else {
                        // Reached when the map is empty.
                        builderNotification.setContentText(intent.getStringExtra("content"));
                        builderNotification.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
                        builderNotification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large_icon));

                        builderNotification.setContentTitle(title);
                        builderNotification.setSmallIcon(R.drawable.notification_small_icon);

                    }

                // Priority only takes effect below API 26; channel importance governs above.
                builderNotification.setPriority(NotificationCompat.PRIORITY_MAX);
                builderNotification.setAutoCancel(true);


                // Tapping opens the app's launch activity and passes the alarm's ID, title,
                // content, delay and payload. CLEAR_TOP|SINGLE_TOP reuse an existing instance at
                // the top of the stack.
                Intent intent1 = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

                if (intent1 != null) {
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent1.putExtra("ID", intent.getIntExtra("ID", 0));
                    intent1.putExtra("title", intent.getStringExtra("title"));
                    intent1.putExtra("content", intent.getStringExtra("content"));
                    intent1.putExtra("delay", intent.getStringExtra("delay"));
                    if (intent.hasExtra("payload_data")) {
                        String payloadData = intent.getStringExtra("payload_data");
                        // Payload is forwarded only when it is non-empty.
                        if (payloadData != null && !payloadData.isEmpty()) {
                            intent1.putExtra("payload_data", payloadData);
                        }
                    }
                }

                // UPDATE_CURRENT with the time-based request code keeps earlier notifications'
                // extras intact. FLAG_IMMUTABLE is required on API 31 and later.
                PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), NOTIFICATION_ID,
                        intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builderNotification.setContentIntent(pendingIntent);
                if (notificationManager != null) {

                    // Uses the alarm's "ID" extra (default 0), so a second alarm with the same ID
                    // replaces the earlier notification.
                    notificationManager.notify(intent.getIntExtra("ID", 0), builderNotification.build());

                    if (downloadedImages != null) {
                        // Records which images loaded as a comma-separated list; for example, keys
                        // [icon, image_url] become "icon,image_url".
                        intent.putExtra("downloadedImages", Arrays.toString(downloadedImages.keys()).replace("[", "")
                                .replace("]", "").replace(" ", ""));
                    }


                    // Reached only after a successful notify. If notificationManager is null,
                    // nothing is recorded.
                    recordImpression(intent, context);

                }
            } catch (Exception e) {
                // Concatenating with "" turns a null message into "null", so
                // recordImpressionFailure always receives a non-null reason here.
                recordImpressionFailure(intent, "" + e.getMessage(), context);
                e.printStackTrace();
            }
        }
    }


}
