package com.taltavik.riextensions.pushmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.riextensions.pushmessage.util.PushMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class PushMessageManagerTest {

	/**
	 * The backend's answer holds a dialog (served for this test: it stops the game until pressed), which shows and is pressed, and the
	 * remote config's daily notification, which is scheduled; a push message comes in, is scheduled in 5 s, and is posted
	 * when its alarm comes due while the player is away.
	 */
	@Test
	public void notificationsAreScheduledAndPostedWhenDue() throws Exception {
		Backend backend = Backend.start();
		backend.feedback.add("server_dialog.json");
		Device device = Device.start(AndroidLauncher.class, 480, 800);
		device.frames(60);
		device.relaunch(); // past the first launch's tutorial
		device.framesUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 3000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New planes", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the player presses OK; the game goes on
		device.framesUntil(() -> GameManager.currentView instanceof ViewLevelSelect, 3000);
		assertTrue(scheduledTitles().contains("Squadron waiting"));

		Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
		message.putExtra("title", "Double coins");
		message.putExtra("message", "Double coins all weekend");
		Robolectric.buildService(PushMessagingService.class, message).create().startCommand(0, 1);
		device.framesUntil(() -> scheduledTitles().contains("Double coins"), 3000);
		device.away(8000);
		List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Double coins", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		device.close();
		backend.stop();
	}

	private static List<String> scheduledTitles() {
		List<String> titles = new ArrayList<>();
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			titles.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("title"));
		}
		return titles;
	}
}
