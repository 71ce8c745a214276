package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.screens.ScreenPause;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

/**
 * The overlays of a level, each reached the way a player reaches it: the game's first launch goes from the splash
 * into the first level, where these run (screen 480x800; taps in screen pixels).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class ViewGameplayOverlaysTest {
	private Backend backend;
	private Device device;

	@Before
	public void firstLaunchPlaysTheFirstLevel() throws Exception {
		backend = Backend.start();
		device = Device.start(AndroidLauncher.class, 480, 800);
		framesUntil(() -> GameManager.currentView instanceof ViewGameplay && ViewGameplay.currentScreen4 == null, 900);
	}

	@After
	public void close() {
		device.close();
		backend.stop();
	}

	private void framesUntil(java.util.function.BooleanSupplier done, int most) {
		for (int frame = 0; frame < most && !done.getAsBoolean(); frame++) {
			device.frame();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The pause button opens the pause screen; resume counts down back into play, exit goes to the level map. */
	@Test
	public void pauseResumesThePlayOrQuitsToTheLevelMap() {
		device.tap(444, 32);
		device.frames(10);
		assertTrue(ViewGameplay.currentScreen4 instanceof ScreenPause);
		device.tap(240, 287); // resume
		framesUntil(() -> ViewGameplay.currentScreen4 == null, 200);

		device.tap(444, 32);
		device.frames(10);
		device.tap(240, 512); // exit
		framesUntil(() -> GameManager.currentView instanceof ViewLevelSelect, 200);
	}

	/**
	 * Offline with no offline levels in the wallet, the level is walled; try again does nothing while offline and
	 * lets the player back in once the phone is online.
	 */
	@Test
	public void theNoInternetWallHoldsTheLevelUntilThePhoneIsOnline() {
		device.network(false);
		framesUntil(() -> ViewGameplay.currentScreen4 == ViewGameplay.noInternetScreen, 200);
		device.frames(30);
		device.tap(143, 487); // try again
		device.frames(40);
		assertSame(ViewGameplay.noInternetScreen, ViewGameplay.currentScreen4);
		device.network(true);
		device.tap(143, 487);
		device.frames(40);
		assertNull(ViewGameplay.currentScreen4);
	}
}
