package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.riextensions.BackEndManagerResponseUpdateThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class AndroidLauncherTest {

	/**
	 * The game started from its launcher shows the splash; the first launch goes on to the tutorial level, so the
	 * player closes it during the splash and starts it again: the remote config comes from the backend, the
	 * splash hands over to the level map, and only the new launch's backend update thread runs.
	 */
	@Test
	public void startedFromTheLauncherTheGameReachesTheLevelMap() throws Exception {
		Backend backend = Backend.start();
		Device device = Device.start(AndroidLauncher.class, 480, 800);
		device.frames(60);
		assertTrue(GameManager.currentView instanceof ViewSplash);
		device.relaunch();
		device.framesUntil(() -> GameManager.currentView instanceof ViewLevelSelect, 900);
		assertTrue(GameManager.currentView instanceof ViewLevelSelect);
		assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof BackEndManagerResponseUpdateThread
				&& !((BackEndManagerResponseUpdateThread) thread).stopped).count()); // the first launch's update thread was stopped
		device.close();
		backend.stop();
	}

	/**
	 * The remote config's online values reach the game, also after the offline state came first, and a value the server
	 * changes reaches it at the next start.
	 */
	@Test
	public void theServersRemoteConfigReachesTheGameAtEachStart() throws Exception {
		Backend backend = Backend.start();
		Device device = Device.start(AndroidLauncher.class, 480, 800);
		device.framesUntil(() -> Game.interstitialLevelCap == 3, 900);
		assertEquals(3, Game.interstitialLevelCap); // the server's "interstitalLevelCap"; the defaults have none
		String config = Backend.text("remote_config.json").replace("\"rateMeLevel\": \"12\"", "\"rateMeLevel\": \"7\"");
		backend.route("backend.example", "/BackendManager/BackendManager.php", request -> Backend.utf8("{\"remote_config\":" + config + "}"));
		device.relaunch();
		device.framesUntil(() -> Game.rateMeLevel == 7, 900);
		assertEquals(7, Game.rateMeLevel);
		device.close();
		backend.stop();
	}
}
