package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSkinSelect;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.AdmobAd;
import com.taltavik.riextensions.admanager.implementations.AdmobVideoAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

/** Ads from the backend's waterfall, shown where the game asks for them. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class GameAdsTest {
	private Backend backend;
	private Device device;

	@Test
	public void pastTheLevelCapPlayShowsAnInterstitialBeforeTheLevel() throws Exception {
		startAtTheLevelMap("start");
		assertTrue(AdManager.getReadyAds().get("start") instanceof AdmobAd); // the waterfall's first network
		Gdx.app.postRunnable(() -> {
			// what a level clear past the cap leaves: the next level unlocked, interstitials on, its loadout
			LevelInfo.saveLastUnlockedLevel(Game.interstitialLevelCap - 1);
			GameManager.firstLaunch = true;
			Game.pushView(12121);
		});
		run(() -> GameManager.currentView instanceof ViewSkinSelect);
		Gdx.app.postRunnable(() -> Game.pushView(500)); // PLAY
		run(() -> AdManager.lastAdShownTime > 0); // shown and closed
		assertFalse(AdManager.hasReadyAd("start"));
		run(() -> GameManager.currentView instanceof ViewGameplay); // then the level
	}

	@Test
	public void aWatchedAdBuysTheLoadoutsBooster() throws Exception {
		startAtTheLevelMap("video1");
		assertTrue(AdManager.getReadyAds().get("video1") instanceof AdmobVideoAd);
		Gdx.app.postRunnable(() -> Game.pushView(12121)); // the level's button opens the loadout
		run(() -> GameManager.currentView instanceof ViewSkinSelect);
		ViewSkinSelect loadout = (ViewSkinSelect) GameManager.currentView;
		int coins = ScoreManager.getCoins();
		GameData.airstrikeCount = 0;
		Gdx.app.postRunnable(() -> { // the booster's watch-ad button
			Game.pendingRewardName = "BuyBooster_0";
			Game.showRewardedAd("BuyBooster_0", loadout, "BuyBooster_0");
		});
		run(() -> GameData.airstrikeCount == 1);
		assertEquals(coins, ScoreManager.getCoins());
		assertFalse(AdManager.hasReadyAd("video1"));
	}

	/**
	 * The first launch goes to the tutorial level, so the player closes the game during the splash and starts it
	 * again; the ads the first launch still loaded then are dropped by a later start, so the player starts the game
	 * once more at the level map, where the ad loads.
	 */
	private void startAtTheLevelMap(String spot) throws Exception {
		backend = Backend.start();
		device = Device.start(AndroidLauncher.class, 480, 800);
		device.frames(60);
		device.relaunch();
		run(() -> GameManager.currentView instanceof ViewLevelSelect && AdManager.hasReadyAd(spot));
		device.relaunch();
		run(() -> GameManager.currentView instanceof ViewLevelSelect && AdManager.hasReadyAd(spot)
				&& !AdManager.isWithinFirstInterval(System.currentTimeMillis()));
	}

	private void run(BooleanSupplier done) {
		for (int frame = 0; frame < 1500 && !done.getAsBoolean(); frame++) {
			device.frame();
		}
		assertTrue(done.getAsBoolean());
	}

	@After
	public void close() {
		device.close();
		backend.stop();
	}
}
