package com.taltavik.riextensions.admanager.promoanims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.ViewHouseAd;
import com.taltavik.riextensions.admanager.implementations.ServersideAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class PromoAnimationManagerTest {

	/**
	 * The backend's notification carries a promo for the level map's spot: it is registered, and its files are fetched
	 * from the promo host into the spot, which is then ready to show.
	 */
	@Test
	public void theBackendsPromoIsRegisteredAndItsSpotLoaded() throws Exception {
		Backend backend = Backend.start();
		Device device = Device.start(AndroidLauncher.class, 480, 800);
		device.frames(60);
		device.relaunch(); // past the first launch's tutorial, to the level map, where the spot would show
		device.framesUntil(() -> GameManager.currentView instanceof ViewLevelSelect && PromoAnimationManager.spots != null
				&& PromoAnimationManager.spots[11] != null // parseSpots assigns the array before it fills it
				&& PromoAnimationManager.findSpot("level_select").loaded, 3000);
		try {
			PromoSpot spot = PromoAnimationManager.findSpot("level_select");
			assertTrue(spot.loaded);
			assertEquals("market://details?id=com.taltavik.squadron", spot.clickUrl);
			for (String file : new String[] {"videothumb.png", "frame.png", "video.webm"}) {
				assertFalse(file, backend.received("promo.example", "/promo/" + file).isEmpty());
			}
		} finally {
			device.close();
			backend.stop();
		}
	}

	/**
	 * The backend's waterfall puts the house ad first for the "middle" interstitial: the ad server's answer and files
	 * fill the spot; shown, the house-ad view opens over the game, and its close button ends it.
	 */
	@Test
	public void theHouseAdFillsTheMiddleSpotAndItsCloseButtonEndsIt() throws Exception {
		Backend backend = Backend.start();
		Device device = Device.start(AndroidLauncher.class, 480, 800);
		device.framesUntil(() -> ExtensionGDX.isInitDone() && AdManager.hasReadyAd("start"), 3000);
		try {
			AdManager.downloadAd("middle");
			device.framesUntil(() -> AdManager.hasReadyAd("middle"), 3000); // fetched from the ad server on a worker thread
			assertTrue(AdManager.getReadyAds().get("middle") instanceof ServersideAd);
			while (AdManager.isWithinFirstInterval(System.currentTimeMillis())) {
				device.frame(); // no interstitial in a session's first seconds
			}
			AdManager.showAd("middle");
			device.framesUntil(() -> ExtensionGDX.currentView instanceof ViewHouseAd, 300);
			device.frames(10);
			device.screenshot(new File("target/shots/house-ad.png"));
			assertTrue(((ViewHouseAd) ExtensionGDX.currentView).isActive);
			device.tap(38, 40); // its close button
			device.frames(5);
			assertTrue(ExtensionGDX.currentView == null);
			assertFalse(backend.received("www.adserver.example", "/adManager/serverside/event.php").isEmpty());
		} finally {
			device.close();
			backend.stop();
		}
	}
}
