package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.newgameproject.dynamicShop.DynamicShopPallete;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSkinSelect;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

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
public class IAPManagerTest {
	private static final String VALIDATION = "/iap/validate_iap/validate.php";
	private Backend backend;
	private Device device;

	/**
	 * The game is started, relaunched past its first-launch tutorial, up to the level map (the phone's store lists "no ads"
	 * and the backend's offer).
	 */
	@Before
	public void startAtTheLevelMap() throws Exception {
		BillingClient.testPurchases.clear();
		backend = Backend.start();
		device = Device.start(AndroidLauncher.class, 480, 800);
		// The first launch has applied the backend's config, offers included, before the player relaunches.
		device.framesUntil(() -> InitTracker.moduleStatuses.containsKey("DynamicConfig_Process"), 3000);
		reachTheLevelMap();
	}

	@After
	public void close() {
		device.close();
		backend.stop();
	}

	/**
	 * The player buys "no ads" as the no-internet screen offers it: billing started with the game and its listeners, but
	 * nobody pays, so the game shows its failure dialog and grants nothing.
	 */
	@Test
	public void anUnpaidPurchaseShowsTheFailureDialogAndGrantsNothing() {
		assertEquals("Cancelled", buyNoAds());
		assertFalse(IAPManager.hasRemovedAds());
		assertTrue(backend.received("iap-validation.example", VALIDATION).isEmpty());
	}

	/** A purchase the store holds is validated by the studio's host, granted, and still granted after a relaunch. */
	@Test
	public void aValidatedPurchaseIsGrantedAndKeptAfterARelaunch() throws Exception {
		BillingClient.testPurchases.add(new Purchase("{\"productId\":\"remove_ads\",\"purchaseToken\":\"tok-1\",\"orderId\":\"GPA.1\","
				+ "\"packageName\":\"" + Backend.APP + "\",\"purchaseState\":1}", "sig"));
		assertEquals("Success", buyNoAds());
		assertEquals("tok-1", backend.received("iap-validation.example", VALIDATION).get(0).param("purchase_id"));
		for (int frame = 0; frame < 60 && !IAPManager.hasRemovedAds(); frame++) {
			device.frame(); // the listener grants it once the purchase flow has returned
		}
		assertTrue(IAPManager.hasRemovedAds());

		device.relaunch();
		reachTheLevelMap();
		assertTrue(IAPManager.hasRemovedAds());
		assertTrue(Game.adsDisabled);
	}

	/** A receipt the validation host refuses (a purchase of another app) leaves the item ungranted. */
	@Test
	public void aPurchaseTheValidationHostRefusesIsNotGranted() throws Exception {
		BillingClient.testPurchases.add(new Purchase("{\"productId\":\"remove_ads\",\"purchaseToken\":\"tok-2\","
				+ "\"packageName\":\"com.other.game\",\"purchaseState\":1}", "sig"));
		assertEquals("Failed", buyNoAds());
		assertFalse(backend.received("iap-validation.example", VALIDATION).isEmpty());
		assertFalse(IAPManager.hasRemovedAds());
	}

	/**
	 * The backend's offer pack is the loadout's coin packs: with too few coins for P2 they open with the offer; bought
	 * there, nobody pays and the game shows the failure.
	 */
	@Test
	public void theBackendsOfferIsInTheCoinPacksAndAnUnpaidBuyFails() {
		device.tap(237, 706);
		device.frames(60);
		device.tap(153, 411);
		device.frames(20);
		device.tap(133, 459);
		DynamicPackScreen packs = (DynamicPackScreen) ViewSkinSelect.activeScreen;
		device.framesUntil(() -> packs.pallets != null, 3000); // the store's prices come on a worker thread
		device.frames(2); // placed and hit-tested on the next frames
		assertEquals(1, packs.pallets.size());
		DynamicShopPallete offer = (DynamicShopPallete) packs.pallets.get(0);
		assertEquals("offer_pack1", offer.dynamicIAPClient.product.productId);
		tapDesign(offer.anchor.getWorldX(), offer.anchor.getWorldY());
		assertEquals("Cancelled", dialogTitle());
	}

	/**
	 * The backend's offer is at its spot, the level map: its sticker opens the popup with the store's price; bought there,
	 * nobody pays, so the game shows the failure and grants none of the offer's coins.
	 */
	@Test
	public void theOfferPopupOpensAtItsSpotAndAnUnpaidBuyGrantsNothing() {
		// The relaunch's config is applied, its offers priced by the store, and the offer's sticker drawn at its place.
		device.framesUntil(() -> InitTracker.moduleStatuses.get("DynamicConfig_Process") != null && DynamicIAPManager.loaded
				&& !DynamicConfigClient.activeClients.isEmpty() && DynamicConfigClient.activeClients.get(0).guiView != null
				&& DynamicConfigClient.activeClients.get(0).guiView.getX() > 0, 3000);
		DynamicIAPClient offer = DynamicConfigClient.activeClients.get(0);
		assertEquals("level_select", DynamicConfigManager.currentSpotName);
		int coins = ScoreManager.getCoins();
		tapDesign((Float) offer.product.spotPositionX.get(1), (Float) offer.product.spotPositionY.get(1)); // its sticker
		device.frames(30);
		assertEquals(DynamicIAPProduct.State.SHOWING, offer.product.state);
		assertEquals("USD:1.99", offer.priceText);
		tapDesign(offer.product.positionX, offer.product.positionY);
		assertEquals("Cancelled", dialogTitle());
		assertEquals(coins, ScoreManager.getCoins());
		assertNotEquals(DynamicIAPProduct.State.PURCHASED, offer.product.state);
	}

	/** A tap at a point of the game's design screen (720x1280). */
	private void tapDesign(float x, float y) {
		device.tap((int) (x * device.width / GameManager.screenWidth), (int) (y * device.height / GameManager.screenHeight));
	}

	private void reachTheLevelMap() throws Exception {
		device.relaunch();
		device.framesUntil(() -> GameManager.currentView instanceof ViewLevelSelect && IAP.isInitialized(), 3000);
		assertTrue(IAP.isInitialized()); // billing told the game that the owned purchases are known
	}

	/** Buys "no ads" with the no-internet screen's listener; the title of the dialog the game then shows. */
	private String buyNoAds() {
		IAPManager.buyWithListener("remove_ads", sku -> Game.removeAds(), false);
		return dialogTitle();
	}

	/** The title of the dialog the game shows within 300 frames. */
	private String dialogTitle() {
		for (int frame = 0; frame < 300; frame++) {
			device.frame();
			for (int i = 0; i < GameManager.currentView.getSubViews().size(); i++) {
				if (GameManager.currentView.getSubViews().get(i) instanceof DialogBoxView) {
					device.frames(10); // drawn: its images are loaded on the render thread
					return ((DialogBoxView) GameManager.currentView.getSubViews().get(i)).titleBox.textLines[0].text.trim();
				}
			}
		}
		return null;
	}
}
