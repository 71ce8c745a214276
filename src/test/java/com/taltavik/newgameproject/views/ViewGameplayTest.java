package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.platform.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class ViewGameplayTest {

	/**
	 * Level 1 started from the loadout, as the level map starts it: the plane shoots the waves down
	 * by itself, picks up the coins that fall onto it, the last wave's end wins the level and the
	 * level clear shows; the next level is unlocked and the coins are stored, and a relaunch reads
	 * them back.
	 */
	@Test
	public void aLevelPlayedFromTheLoadoutEndsInTheLevelClear() throws Exception {
		Backend backend = Backend.start();
		Device device = Device.start(AndroidLauncher.class, 480, 800);
		device.frames(60);
		device.relaunch(); // past the first launch's tutorial
		while (!(GameManager.currentView instanceof ViewLevelSelect)) {
			device.frame();
		}
		Gdx.app.postRunnable(() -> {
			LevelInfo.startLevelById(1);
			Game.pushView(12121);
		});
		for (int frame = 0; frame < 120; frame++) {
			device.frame();
		}
		assertTrue(GameManager.currentView instanceof ViewSkinSelect);
		device.tap(240, 87); // PLAY
		for (int frame = 0; frame < 2400 && (ViewGameplay.levelClearScreen == null || ViewGameplay.currentScreen4 != ViewGameplay.levelClearScreen); frame++) {
			device.frame();
		}
		assertTrue(ViewGameplay.levelClearScreen != null && ViewGameplay.currentScreen4 == ViewGameplay.levelClearScreen);
		assertEquals(3, LevelInfo.getLastUnlockedLevel()); // level 2 (index 2) unlocked, stored as its index + 1
		int coins = ScoreManager.getCoins();
		assertEquals(coins, Integer.parseInt(Storage.getString("CoinsCollected", "0")), 1); // stored by the level clear (a coin picked up in the frame the level ends comes after)

		device.relaunch();
		for (int frame = 0; frame < 900 && !(GameManager.currentView instanceof ViewLevelSelect); frame++) {
			device.frame();
		}
		assertEquals(Integer.parseInt(Storage.getString("CoinsCollected", "0")), ScoreManager.getCoins());
		assertEquals(3, LevelInfo.getLastUnlockedLevel());
		device.close();
		backend.stop();
	}
}
