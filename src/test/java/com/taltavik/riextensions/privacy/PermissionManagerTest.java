package com.taltavik.riextensions.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class PermissionManagerTest {

	/** The credits' privacy button, where privacy options are asked for, shows the backend's permission page. */
	@Test
	public void thePrivacyButtonShowsTheServersPermissionPage() throws Exception {
		Backend backend = Backend.start();
		Device device = Device.start(AndroidLauncher.class, 480, 800);
		device.frames(60);
		device.relaunch(); // the first launch goes to the tutorial level
		for (int frame = 0; frame < 1500 && !(GameManager.currentView instanceof ViewLevelSelect
				&& PermissionManager.permissionHtml != null); frame++) {
			device.frame();
		}
		assertTrue(Utility.isPrivacyOptionsRequired()); // the credits show the privacy button

		PermissionManager.showPermissionDialog(true); // the button's call (ViewCredits)
		device.frames(2);
		assertTrue(PermissionManager.permissionDialog.isShowing());
		WebView page = PermissionManager.permissionDialog.findViewById(R.id.webview);
		assertEquals(Backend.text("permission.html").replace("\n", ""), shadowOf(page).getLastLoadDataWithBaseURL().data);
		device.close();
		backend.stop();
	}
}
