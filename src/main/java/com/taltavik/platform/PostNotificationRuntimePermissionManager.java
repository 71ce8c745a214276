/*
 * Decides when to ask the player for permission to post notifications, and whether to show a
 * rationale dialog first. parseConfig fills the static thresholds from a JSON string and resets
 * the per-session counter. tryShowDialog then checks the launch and level-clear conditions, a
 * per-session cap and a lifetime cap kept in Storage under "maxNoOfCountShown". Until parseConfig
 * succeeds, the Integer.MAX_VALUE defaults make the launch check fail for practically any launch
 * count, so nothing is shown.
 */
package com.taltavik.platform;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PostNotificationRuntimePermissionManager {
    public static int launchCountThreshold = Integer.MAX_VALUE, launchCountInterval = Integer.MAX_VALUE;
    public static int levelClearThreshold = 0, levelClearInterval = Integer.MAX_VALUE;
    public static String title,message;
    public static int notificationId = 10021;
    public static int maxTimesShownPerSession = 1, maxTimesShownPerGameLife = 0;
    public static int sessionShowCount = 0;
    /**
     * Each condition is a floor plus an interval. With greaterThanEqual 3 and interval 2, launches
     * 4, 6 and 8 pass, while 3 and 5 do not. An interval of 0 throws ArithmeticException, which
     * the Throwable catch absorbs.
     */
    public static void tryShowDialog(int levelClear)
    {
        try
        {
            if(ExtensionManager.launchCount < launchCountThreshold ||levelClear < levelClearThreshold ||ExtensionManager.launchCount % launchCountInterval != 0||levelClear % levelClearInterval != 0||sessionShowCount >= maxTimesShownPerSession)
            {
                return;
            }
            // Only a stored count above the limit blocks, so a count equal to
            // maxTimesShownPerGameLife still passes. With the default limit of 0, only a stored
            // count of 0 gets through.
            if(Integer.parseInt(Storage.getString("maxNoOfCountShown","0")) > maxTimesShownPerGameLife)
            {
                return;
            }
            // When no rationale is needed, or no title or message was configured, the system
            // request is made directly. Both paths count the attempt before acting.
            if(!NotificationManager.shouldShowPermissionRationale() || title == null || message == null)
            {
                sessionShowCount += 1;
                incrementShownCount();
                NotificationManager.requestNotificationPermission();
                return;
            }
            sessionShowCount += 1;
            incrementShownCount();
            System.out.println("notifications>>> inside creating Dialogbox");
            PlatformService.showDialogWithButtons(10021, title, message, new String[]{"Yes","Skip"});
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
    }
    public static void incrementShownCount()
    {
         int maxNoOfCountShown = Integer.parseInt(Storage.getString("maxNoOfCountShown","0"));
         maxNoOfCountShown += 1;
         Storage.putString("maxNoOfCountShown",""+maxNoOfCountShown);
    }
    /**
     * title and message are optional and keep their earlier values when absent. The other keys are
     * required: a missing one throws JSONException partway, so fields assigned before it are
     * updated and later ones are left unchanged.
     */
    public static void parseConfig(String postNotificationRunTimePermissionConfig)
    {
        try
        {
            sessionShowCount = 0;
            if(postNotificationRunTimePermissionConfig == null || postNotificationRunTimePermissionConfig == "")
            {
                return;
            }
            JSONObject permissionConfigJson = new JSONObject(postNotificationRunTimePermissionConfig);
            if (permissionConfigJson.has("title")) {
                title = permissionConfigJson.getString("title");
            }
            if (permissionConfigJson.has("message")) {
                message = permissionConfigJson.getString("message");
            }
            JSONObject launchCountConfig = permissionConfigJson.getJSONObject("launchCountCondition");
            launchCountThreshold = launchCountConfig.getInt("greaterThanEqual");
            launchCountInterval = launchCountConfig.getInt("interval");
            JSONObject levelClearConfig = permissionConfigJson.getJSONObject("levelClearCondition");
            levelClearThreshold = levelClearConfig.getInt("greaterThanEqual");
            levelClearInterval = levelClearConfig.getInt("interval");
            maxTimesShownPerGameLife = permissionConfigJson.getInt("maxTimesToShowThroughOutGameLife");
            maxTimesShownPerSession = permissionConfigJson.getInt("maxTimesToShowInASession");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

}
