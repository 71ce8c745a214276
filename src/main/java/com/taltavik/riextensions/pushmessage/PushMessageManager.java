/*
 * Handles notifications and actions delivered in server feedback, and obtains the Firebase
 * messaging token. startServerFetch runs fetchServerNotifications on a new thread, which waits for
 * ExtensionManager.serverFeedback, validates its notification and dialog entries, then starts
 * promo animations. A new notification is compared by signature with the one saved under
 * "notification" and replaces it when they differ. The saved copy is checked for expiry and
 * remaining launches before its simplified_promo action goes to doAction. doAction dispatches on
 * the action type to dialogs, URLs, exit or promo registration, and the static listeners and
 * fetchThread are shared by all these calls.
 */
package com.taltavik.riextensions.pushmessage;

import android.app.Activity;
import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.interfaces.TaskCompletionCallback;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageManager
{
    /**
     * Holds the latest fetch thread so the next startServerFetch can interrupt it if it is still
     * running.
     */
    public static Thread fetchThread;
    public static PushMessageListener messageListener;
    /**
     * When set, exit actions call this instead of finishing the activity.
     */
    public static PushMessageExitListener exitListener;

    /**
     * Enabling also requests a token through connectFcm; disabling sets the notification id to
     * "NA". Any exception, e.g. from a missing provider, is only printed.
     */
    public static void setFcmEnabled(boolean enabled)
    {
        try
        {
            ExtensionManager.firebaseProvider.setAnalyticsEnabled(enabled);
            if (enabled)
            {
                connectFcm();
            } else
            {
                ExtensionManager.setNotificationId("NA");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void setExitListener(PushMessageExitListener listener)
    {
        exitListener = listener;
    }

    public static void setMessageListener(PushMessageListener listener)
    {
        messageListener = listener;
    }

    /**
     * A live earlier fetch is interrupted before a new thread starts; how that thread reacts
     * depends on whether its current wait responds to interruption.
     */
    public static void startServerFetch()
    {
        try
        {
            if (fetchThread != null)
            {
                if (fetchThread.isAlive())
                {
                    fetchThread.interrupt();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        fetchThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    fetchServerNotifications();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        fetchThread.start();
    }

    /**
     * Returns true only when the feedback holds a "notification" object that passes
     * isValidNotification. Only the exact error text "Notification already exists" clears
     * PromoAnimationManager.waitingForRegistration. Example: {"notification_ERROR":"x"} leaves
     * notification null, so validation fails and false is returned.
     */
    public static boolean processServerNotification(JSONObject serverFeedback)
    {
        try
        {
            JSONObject notification = null;
            boolean hasNotification = false;
            if (serverFeedback.has("notification"))
            {
                try
                {
                    notification = serverFeedback.getJSONObject("notification");
                    hasNotification = true;
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            } else
            {
                if (serverFeedback.has("notification_ERROR"))
                {
                    try
                    {
                        String msg = serverFeedback.getString("notification_ERROR");
                        if (msg.equals("Notification already exists"))
                        {
                            PromoAnimationManager.waitingForRegistration = false;
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            if (isValidNotification(notification))
            {
                logMessage("Received notification via SERVER");
                // hasNotification is true whenever notification is non-null, so playSound is
                // always true on this path.
                onNewNotification(notification, hasNotification);
                return true;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public static void deleteStoredKey(String key)
    {
        try
        {
            Utility.removeFromExtensionPrefs(key);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * NoClassDefFoundError is caught so builds without the Firebase classes only log here and do
     * not crash.
     */
    public static void connectFcm()
    {
        try
        {
            Debug.log("Connecting to FCM");

            registerFcmToken();
        } catch (NoClassDefFoundError noClassDefFoundError)
        {
            Debug.log("Firebase is not implemented for this project");
            noClassDefFoundError.printStackTrace();
        }
    }

    public static void logMessage(String message)
    {
        Debug.log("PushMessageManager >>> " + message);
    }

    /**
     * Every missing key is added to one log message instead of stopping at the first. A valid
     * object needs signature, maximum_launch_count, expire_on_time and notification_type, and
     * their values are not checked. null is invalid and logs nothing. Example: an object with only
     * signature logs two problems and returns false.
     */
    public static boolean isValidNotification(JSONObject notification)
    {
        if (notification == null)
        {
            return false;
        }
        String log = "";
        try
        {
            if (!notification.has("signature"))
            {
                log += "signature key is missing.\n";
            }
            if (!notification.has("maximum_launch_count") || !notification.has("expire_on_time"))
            {
                log += "maximum_launch_count and/or expire_on_time keys is missing. Provide both.\n";
            }
            if (!notification.has("notification_type"))
            {
                log += "notification_type key is missing.\n";
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (log.length() > 0)
        {
            log = "******************************Notification has following problems******************************************* : \n" + log;
            logMessage(log);
        }
        return log.equals("");
    }

    /**
     * type falls back to "Unknown" when absent, so such actions reach the unknown-type branch.
     * Only url actions use the optional thread field, and only promo actions use playSound.
     */
    public static void doAction(JSONObject actionData, boolean playSound)
    {
        logMessage("doAction(" + actionData + ")");
        String type = "Unknown";
        boolean isInUiThread = false;
        try
        {
            type = actionData.getString("type");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        try
        {
            if (actionData.has("thread"))
            {
                String thread = actionData.getString("thread");
                isInUiThread = thread.equals("ui");
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }


        if (type.equals("dialogbox"))
        {
            try
            {
                DialogboxManager.showDialogbox(actionData.getJSONObject("dialogbox"));
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        } else if (type.equals("url"))
        {
            Runnable r = new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        openUrl(actionData.getString("url"));
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            // The thread choice changes behaviour: openUrl opens the link on the main thread but
            // sends a POST request on any other thread.
            if (isInUiThread)
            {
                Utility.runOnMainThread(r);
            } else
            {
                r.run();
            }
        } else if (type.equals("exit"))
        {
            logMessage("inside exit");
            // A listener is called on the current thread; without one, the activity is finished on
            // the main thread.
            if (exitListener != null)
            {
                logMessage("ExitListener NOT NULL");
                exitListener.onExit();
            } else
            {
                Utility.runOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            logMessage("ExitListener NULL");
                            ((Activity) ExtensionManager.activityContext).finish();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else if (type.equals("promo"))
        {
            // With playSound false, promo actions are skipped entirely.
            if (playSound)
            {
                try
                {
                    PromoAnimationManager.registerPromoAction(actionData);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        } else
        {
            logMessage("Unknown action type : " + type);
        }
    }

    /**
     * Elements are dispatched in order. An element that is not an object is skipped with its
     * exception printed, and the loop continues.
     */
    public static void doActions(JSONArray actions, boolean playSound)
    {
        logMessage("doActions(" + actions + ")");
        for (int i = 0; i < actions.length(); i++)
        {
            try
            {
                doAction(actions.getJSONObject(i), playSound);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Polls for server feedback once a second. waitTime drops by 1000 per pass from 30000, so the
     * wait is bounded by 30 seconds.
     */
    public static void fetchServerNotifications()
    {
        // Fetch Notifications from server
        long waitTime = 30000;
        // Exits as soon as feedback appears or after 30 passes; feedback may still be null
        // afterwards.
        while (ExtensionManager.serverFeedback == null && waitTime > 0)
        {
            waitTime -= 1000L;
            Utility.sleepMillis(1000);
        }
        // Reported started only after the wait, and reported complete below whether or not
        // feedback arrived.
        InitTracker.onModuleStarted("getNotifFromServer");

        if (ExtensionManager.serverFeedback == null)
        {
            logMessage("Failed to get ad orders from server");
        }

        JSONObject feedback = ExtensionManager.serverFeedback;
        // With null feedback, notification and dialog handling are skipped but
        // PromoAnimationManager.init still runs.
        if (feedback != null)
        {
            processServerNotification(feedback);
            try
            {
                JSONObject dialogJson = null;
                if (ExtensionManager.serverFeedback.has("dialog"))
                {
                    dialogJson = ExtensionManager.serverFeedback.getJSONObject("dialog");

                }
                // A dialog must carry the same keys as a notification to be processed; a missing
                // "dialog" entry leaves null, which fails validation.
                if (isValidNotification(dialogJson))
                {
                    logMessage("Has Dialog to process");
                    DialogboxManager.processDialog(dialogJson);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }


        // The module's success or failure depends only on PromoAnimationManager.init, since errors
        // above are caught separately.
        try
        {
            PromoAnimationManager.init();
            InitTracker.onModuleComplete("getNotifFromServer", InitTracker.status.success);
        } catch (Exception e)
        {
            InitTracker.onModuleComplete("getNotifFromServer", InitTracker.status.failed);
            e.printStackTrace();
        }
    }

    /**
     * The token is set as the notification id at once. Saving it and passing it to the AppsFlyer
     * uninstall service happen on a background thread.
     */
    public static void registerFcmToken()
    {
        ExtensionManager.firebaseProvider.fetchRemoteConfig(new TaskCompletionCallback()
        {
            @Override
            public void onSuccess(String... message)
            {
                // The first string given to the success callback is taken as the token.
                final String token = message[0];
                ExtensionManager.setNotificationId(token);

                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Storage.save("last_fetched_firebase_token", token);
                        Debug.log("Token Obtained : " + token);

                        try
                        {
                            // The uninstall token is sent only on a platform that is not
                            // restricted and when the remote config enables the service.
                            if (!ExtensionManager.platformInfoProvider.isRestrictedPlatform() && AppInitializeConfig.getInstance().enabledAppsFlyerUninstallService)
                            {
                                ExtensionManager.appsFlyerProvider.updateUninstallToken((Context) ExtensionManager.activityContext, token);
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }

            @Override
            public void onFailure(String... message)
            {

            }
        });
    }

    /**
     * Returns null when nothing is stored.
     */
    public static String getStoredNotification()
    {
        return Utility.getExtensionString("notification", null);
    }

    /**
     * Returns the string "null", never null, when the app version changed, nothing is stored, or
     * parsing or the signature lookup fails. A null argument falls back to the stored
     * notification.
     */
    public static String getSignature(String storedNotification)
    {
        try
        {
            if (ExtensionManager.isVersionChanged)
            {
                return "null";
            }
            JSONObject notification;
            if (storedNotification == null)
            {
                storedNotification = getStoredNotification();
                if (storedNotification == null)
                {
                    return "null";
                } else
                {
                    notification = new JSONObject(storedNotification);
                }
            } else
            {
                notification = new JSONObject(storedNotification);
            }

            return notification.getString("signature");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return "null";
    }

    /**
     * On the main thread the link is opened for the user; on any other thread the URL is requested
     * with POST.
     */
    public static void openUrl(String url)
    {
        logMessage("startURL(" + url + ")");
        if (Utility.isOnMainThread())
        {
            Utility.openLink(url);
        } else
        {
            Utility.getServerResponse(url, null, "POST");
        }
    }

    /**
     * With no listener the message is dropped; exceptions thrown by the listener are printed and
     * swallowed.
     */
    public static void notifyListener(DictionaryKeyValue message)
    {
        try
        {
            if (messageListener != null)
            {
                messageListener.onMessage(message);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * expire_on_time is a string of epoch milliseconds compared with the current clock. Example:
     * "1000" with the clock past 1000 returns true and, with deleteOnExpire, removes storedKey.
     */
    public static boolean isExpired(JSONObject payload, String storedKey, boolean deleteOnExpire)
    {
        try
        {
            long currentMilli = System.currentTimeMillis();
            long expiryTime = Long.parseLong(payload.getString("expire_on_time"));
            boolean expired = currentMilli > expiryTime;
            if (expired && deleteOnExpire)
            {
                deleteStoredKey(storedKey);
            }
            return expired;
        } catch (Exception e)
        {
            e.printStackTrace();
            // A missing or unparsable time counts as expired and deletes the key even when
            // deleteOnExpire is false.
            deleteStoredKey(storedKey);
            return true;
        }
    }

    /**
     * With decrement, the payload object itself is changed and rewritten under storedKey. A
     * missing or unparsable count counts as reached.
     */
    public static boolean isLaunchLimitReached(JSONObject payload, String storedKey, boolean decrement)
    {
        try
        {
            int launchLimit = Integer.parseInt(payload.getString("maximum_launch_count"));
            if (decrement)
            {
                payload.put("maximum_launch_count", launchLimit - 1);
                Utility.putExtensionString(storedKey, payload.toString());
            }
            // Tests the count from before the decrement. A stored 1 gives false and saves 0; the
            // next call gives true and saves -1.
            return launchLimit <= 0;
        } catch (Exception e)
        {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Both checks run before the condition, so the launch count is decremented and saved even when
     * the payload is already expired.
     */
    public static void handleSimplifiedPromo(final JSONObject payload, boolean playSound)
    {
        boolean expired = isExpired(payload, "notification", true);
        boolean launchLimitReached = isLaunchLimitReached(payload, "notification", true);
        if (!expired && !launchLimitReached)
        {
            //Notification is valid and registered for the current session.
            try
            {
                doAction(payload.getJSONObject("simplified_promo"), playSound);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * A stored notification whose signature matches is kept, so its decremented launch count
     * carries over to later deliveries. Otherwise the incoming one is stored and used.
     */
    public static void onNewNotification(final JSONObject notification, boolean playSound)
    {
        logMessage("receivedNewNotification(" + notification + ")");
        try
        {
            logMessage("isAppInForeground : " + ExtensionManager.isInForeground);

            JSONObject storedNotification = null;
            // A failed read of the stored notification skips saving the new one
            boolean storeNotification = true;
            try
            {
                String storedNotificationStr = Storage.getValue("notification", null);
                if (storedNotificationStr != null)
                {
                    storedNotification = new JSONObject(storedNotificationStr);
                    // Signatures are compared ignoring case. On a mismatch the old copy is dropped
                    // and waitingForRegistration is set.
                    if (!storedNotification.getString("signature").equalsIgnoreCase(notification.getString("signature")))
                    {
                        PromoAnimationManager.waitingForRegistration = true;
                        deleteStoredKey("notification");
                        storedNotification = null;
                    } else
                    {
                        PromoAnimationManager.waitingForRegistration = false;
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                storeNotification = false;
            }

            // The saved incoming object becomes the payload whose count handleSimplifiedPromo
            // decrements.
            if (storedNotification == null && storeNotification)
            {
                try
                {
                    storedNotification = notification;
                    Storage.save("notification", storedNotification.toString());
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // Falls back to the incoming notification when storing was skipped after a failed
            // read.
            handleSimplifiedPromo(storedNotification == null ? notification : storedNotification, playSound);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
