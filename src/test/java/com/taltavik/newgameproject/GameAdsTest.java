package com.taltavik.newgameproject;

import static com.taltavik.newgameproject.views.ViewLevelSelectTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSkinSelect;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.ViewHouseAd;
import com.taltavik.riextensions.admanager.implementations.AdmobAd;
import com.taltavik.riextensions.admanager.implementations.AdmobVideoAd;
import com.taltavik.riextensions.admanager.implementations.ServersideAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

/** Ads from the backend's waterfall, shown where the player's taps lead the game to ask for them. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class GameAdsTest {
	private Backend backend;
	private Device device;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
	}

	/**
	 * From the first launch, which goes into the tutorial, the player plays on: the tutorial's NEXT and PLAY start
	 * level 1 (two levels unlocked, below the server's cap of 3) without an ad; level 1's NEXT and PLAY, past the cap,
	 * show the waterfall's interstitial before level 2.
	 */
	@Test
	public void pastTheLevelCapPlayAfterALevelClearShowsAnInterstitialFirst() throws Exception {
		AdManager.lastAdShownTime = 0; // a new process: no ad shown yet (this JVM keeps the statics of earlier tests' games)
		device = Device.start(AndroidLauncher.class, 480, 800);
		nextLevel();
		device.tap(240, 87); // PLAY
		until(device, ViewGameplay.class, 120);
		nextLevel();
		assertEquals(0, AdManager.lastAdShownTime); // no ad below the cap
		assertTrue(AdManager.getReadyAds().get("start") instanceof AdmobAd); // the waterfall's first network
		device.tap(240, 87); // PLAY
		run(() -> AdManager.lastAdShownTime > 0, 600); // shown and closed
		assertFalse(AdManager.hasReadyAd("start"));
		until(device, ViewGameplay.class, 120);
		assertEquals(2, LevelInfo.getCurrentLevel().getIndex());
	}

	/** The level in play ends in its level clear, whose NEXT opens the next level's loadout. */
	private void nextLevel() {
		run(() -> ViewGameplay.levelClearScreen != null && ViewGameplay.activeScreen == ViewGameplay.levelClearScreen, 2400);
		device.frames(40);
		device.tap(240, 637); // NEXT
		until(device, ViewSkinSelect.class, 120);
	}

	/**
	 * The player leaves the first launch's tutorial and starts the game again; in the first level's loadout, P2's
	 * watch-ad button plays the rewarded ad, which buys P2: owned and equipped, no coins spent.
	 */
	@Test
	public void aWatchedAdBuysTheLoadoutsPlane() throws Exception {
		device = Device.start(AndroidLauncher.class, 480, 800);
		device.frames(900); // in the tutorial, after the game's start-up
		device.relaunch();
		until(device, ViewLevelSelect.class, 900);
		device.tap(237, 706);
		until(device, ViewSkinSelect.class, 120);
		device.tap(153, 411); // P2's panel
		device.frames(20);
		run(() -> AdManager.hasReadyAd("video1"), 900);
		assertTrue(AdManager.getReadyAds().get("video1") instanceof AdmobVideoAd);
		int coins = ScoreManager.getCoins();
		device.tap(173, 459); // its watch-ad button
		run(() -> GameData.skin2Purchased, 60);
		assertTrue(GameData.skin2Equipped);
		assertEquals(coins, ScoreManager.getCoins());
		assertFalse(AdManager.hasReadyAd("video1"));
	}

	/**
	 * The house ad (the "middle" spot's first network) shows its looping video; while the game is paused the video
	 * pauses with it, and it plays on when the game resumes.
	 */
	@Test
	public void theHouseAdsVideoPausesWithTheGameAndPlaysOnWhenItResumes() throws Exception {
		ViewHouseAd ad = houseAd(null);
		assertTrue(device.framesUntil(() -> ad.isActive, 60));
		assertTrue(ad.videoPlayer.isPlaying());
		ExtensionManager.onPauseActivity(ExtensionManager.activityContext);
		assertFalse(ad.videoPlayer.isPlaying());
		ExtensionManager.onResumeActivity(ExtensionManager.activityContext);
		assertTrue(ad.videoPlayer.isPlaying());
	}

	/** A house ad whose close button's image is missing closes at once, as its close button would, and the game plays on. */
	@Test
	public void aHouseAdWithAMissingFileClosesAndTheGamePlaysOn() throws Exception {
		houseAd("cancel.png");
		assertTrue(device.framesUntil(() -> ExtensionGDX.currentView == null, 60));
		assertFalse(ExtensionGDX.hasBlockingView());
		assertTrue(AdManager.state != AdManager.AdStates.showing);
	}

	/** From the first launch, in the tutorial: the "middle" spot's house ad, downloaded, the given file of it deleted, shown. */
	private ViewHouseAd houseAd(String missing) throws Exception {
		AdManager.lastAdShownTime = 0;
		AdManager.firstAdIntervalSeconds = 0; // no wait from the start-up, however long the frames took
		device = Device.start(AndroidLauncher.class, 480, 800);
		device.frames(900);
		AdManager.downloadAd("middle");
		run(() -> AdManager.hasReadyAd("middle"), 600);
		if (missing != null) {
			Gdx.files.local(((ServersideAd) AdManager.getReadyAds().get("middle")).params.get("directory_path") + missing).delete();
		}
		AdManager.showAd("middle");
		run(() -> ExtensionGDX.currentView instanceof ViewHouseAd, 60);
		return (ViewHouseAd) ExtensionGDX.currentView;
	}

	private void run(BooleanSupplier done, int frames) {
		assertTrue(device.framesUntil(done, frames));
	}

	@After
	public void close() {
		device.close();
		backend.stop();
	}
}
