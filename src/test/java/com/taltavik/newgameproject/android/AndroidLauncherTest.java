package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSplash;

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
	 * player closes it during the splash and starts it again: the remote config comes from the backend and the
	 * splash hands over to the level map.
	 */
	@Test
	public void startedFromTheLauncherTheGameReachesTheLevelMap() throws Exception {
		Backend backend = Backend.start();
		Device device = Device.start(AndroidLauncher.class, 480, 800);
		device.frames(60);
		assertTrue(GameManager.currentView instanceof ViewSplash);
		device.relaunch();
		for (int frame = 0; frame < 900 && !(GameManager.currentView instanceof ViewLevelSelect); frame++) {
			device.frame();
		}
		assertTrue(GameManager.currentView instanceof ViewLevelSelect);
		device.close();
		backend.stop();
	}
}
