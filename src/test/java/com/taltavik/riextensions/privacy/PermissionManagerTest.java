package com.taltavik.riextensions.privacy;

import static com.taltavik.newgameproject.views.ViewLevelSelectTest.levelMap;
import static com.taltavik.newgameproject.views.ViewLevelSelectTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.views.ViewCredits;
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

	/** The credits' privacy button, where the player asks for the privacy options, shows the backend's permission page. */
	@Test
	public void thePrivacyButtonShowsTheServersPermissionPage() throws Exception {
		Backend backend = Backend.start();
		Device device = levelMap();
		device.tap(60, 778); // CREDITS
		until(device, ViewCredits.class, 60);
		device.framesUntil(() -> ((ViewCredits) GameManager.currentView).online && PermissionManager.permissionHtml != null, 3000);
		assertTrue(Utility.isPrivacyOptionsRequired()); // the credits show the privacy button

		device.tap(43, 80); // PRIVACY
		assertTrue(PermissionManager.permissionDialog.isShowing());
		WebView page = PermissionManager.permissionDialog.findViewById(R.id.webview);
		assertEquals(Backend.text("permission.html").replace("\n", ""), shadowOf(page).getLastLoadDataWithBaseURL().data);
		device.close();
		backend.stop();
	}
}
