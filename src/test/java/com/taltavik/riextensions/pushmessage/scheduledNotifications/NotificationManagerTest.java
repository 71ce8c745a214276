package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.os.Looper;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {

    @Test
    public void aComeBackNotificationFromTheRemoteConfigIsShownWhenItsTimeComes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.activityContext = activity;
        Utility.initialize();
        Storage.save("notificationPingURL", "http://127.0.0.1:9/ping"); // app-init setting: no ping server here
        ExtensionGDX.setInitDone(true);
        RemoteConfigManager.setListener(state -> { });
        RemoteConfigManager.init();
        RemoteConfigManager.applyConfig(new JSONObject("{\"remote_config\":{\"notificationConfig\":"
                + "\"{\\\"24\\\":{\\\"title\\\":\\\"Squad needs you\\\",\\\"message\\\":[\\\"The boss is back\\\"]}}\"}}"),
                RemoteConfigManager.RemoteConfigState.online);

        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        long inHours = (alarm.triggerAtTime - System.currentTimeMillis()) / 3600000;
        assertEquals(23, inHours, 1); // a day later

        ExtensionManager.isInForeground = false; // the player has left the game
        alarm.operation.send();
        android.app.NotificationManager shown = (android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(shown).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<Notification> all = shadowOf(shown).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("Squad needs you", all.get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
