package com.taltavik.riextensions.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class PerformanceObserverTest {

	/**
	 * The app-init config starts the ANR watchdog (report after 4 s, fatal after 8 s) and the performance observer; the
	 * main thread then hangs for 16 s: the game keeps the time of the fatal hang, and the next launch reports it.
	 */
	@Test
	public void aHungMainThreadIsKeptAndReportedOnTheNextLaunch() throws Exception {
		Backend backend = Backend.start();
		Device device = Device.start(AndroidLauncher.class, 480, 800);
		device.framesUntil(() -> ExtensionManager.performanceObserver != null && ExtensionGDX.isInitDone(), 3000);
		assertTrue(ExtensionManager.performanceObserver.uiThreadMonitorEnabled); // from the app-init config
		assertEquals("na", Utility.getExtensionString("anrCrashed", "na"));

		new Handler(Looper.getMainLooper()).post(() -> sleep(16000));
		shadowOf(Looper.getMainLooper()).idle();
		String hang = Utility.getExtensionString("anrCrashed", "na");
		assertNotEquals("na", hang);

		reachTheLevelMap(device);
		assertNotEquals(hang, Utility.getExtensionString("anrCrashed", "na")); // reported once, then dropped
		device.close();
		backend.stop();
	}

	/** The manifest's start-up entry runs the observer's initializer, as the process starts on a phone. */
	@Test
	public void theStartupEntryStartsTheObserver() {
		PerformanceObserver.reset();
		Robolectric.setupContentProvider(InitializationProvider.class, "com.taltavik.skyforce1945.androidx-startup");
		PerformanceObserver observer = PerformanceObserver.instance;
		observer.shutdown(); // its watchdog ends the process on a 4.6 s hang: not this test's JVM
		assertTrue(observer.enabled && observer.uiThreadMonitorEnabled);
	}

	/** The player starts the game again, and goes on to the level map once the SDK has started. */
	private static void reachTheLevelMap(Device device) throws Exception {
		device.relaunch();
		device.framesUntil(() -> GameManager.currentView instanceof ViewLevelSelect && ExtensionGDX.isInitDone(), 3000);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
