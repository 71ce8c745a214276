package com.taltavik.newgameproject.views;

import static com.taltavik.newgameproject.views.ViewLevelSelectTest.levelMap;
import static com.taltavik.newgameproject.views.ViewLevelSelectTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.newgameproject.player.PlayerProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class ViewSkinSelectTest {
	Backend backend;
	Device device;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
	}

	@After
	public void stop() {
		device.close();
		backend.stop();
	}

	/** The loadout of level 1: its P2 panel opened with the coin and watch-ad buttons under it. */
	void openPlaneTwo() {
		device.tap(237, 706);
		until(device, ViewSkinSelect.class, 120);
		device.tap(153, 411);
		device.frames(20);
	}

	/**
	 * A player with 2500 coins buys P2 (1000) and the AIRSTRIKE x2 booster (1000) in the loadout: the coins go down,
	 * both are owned, P1 and P2 are equipped in turn, PLAY opens the level, and after a relaunch both are still owned.
	 */
	@Test
	public void aPlaneAndABoosterBoughtWithCoinsStayOwnedAfterARelaunch() throws Exception {
		device = levelMap("CoinsCollected", "2500");
		openPlaneTwo();
		device.tap(133, 459);
		device.frames(10);
		assertEquals(1500, ScoreManager.getCoins());
		assertTrue(GameData.skin2Purchased && GameData.skin2Equipped);
		assertEquals("P2", PlayerProfile.getPlayerId());
		device.drag(400, 255, 100, 255, 10);
		device.frames(30);
		ViewSkinSelect loadout = (ViewSkinSelect) GameManager.currentView;
		tap(loadout.boosterBones[5]);
		device.frames(20);
		tap(loadout.boosterSkeletons[5].skeleton.findBone("coin"));
		device.frames(10);
		assertEquals(500, ScoreManager.getCoins());
		assertTrue(GameData.booster6Purchased);
		device.tap(66, 411);
		assertEquals("P1", PlayerProfile.getPlayerId());
		device.tap(153, 411);
		assertTrue(GameData.skin2Equipped && !GameData.skin1Equipped);
		device.tap(240, 87);
		until(device, ViewGameplay.class, 60);
		device.relaunch();
		until(device, ViewLevelSelect.class, 900);
		assertTrue(GameData.skin2Purchased && GameData.booster6Purchased);
		assertEquals(500, ScoreManager.getCoins());
	}

	/** A tap on a bone of the loadout's skeletons, from its design position (720x1280) to the screen's pixels. */
	void tap(Bone bone) {
		device.tap((int) (bone.getWorldX() * device.width / GameManager.screenWidth), (int) (bone.getWorldY() * device.height / GameManager.screenHeight));
	}

	/** With 200 coins, the 1000-coin P2 is refused: nothing is spent or owned, and the coin packs open instead. */
	@Test
	public void tooFewCoinsBuyNothingAndOpenTheCoinPacks() throws Exception {
		device = levelMap();
		openPlaneTwo();
		assertNull(ViewSkinSelect.activeScreen);
		device.tap(133, 459);
		device.frames(10);
		assertEquals(200, ScoreManager.getCoins());
		assertFalse(GameData.skin2Purchased);
		assertTrue(ViewSkinSelect.activeScreen instanceof DynamicPackScreen);
	}
}
