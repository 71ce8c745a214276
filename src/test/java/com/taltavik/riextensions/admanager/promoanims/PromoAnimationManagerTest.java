package com.taltavik.riextensions.admanager.promoanims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.views.ViewLevelSelect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
		for (int frame = 0; frame < 3000 && !(GameManager.currentView instanceof ViewLevelSelect && PromoAnimationManager.spots != null
				&& PromoAnimationManager.findSpot("level_select").loaded); frame++) {
			device.frame();
		}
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
}
