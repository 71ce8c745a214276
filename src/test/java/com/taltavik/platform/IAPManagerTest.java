package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.riextensions.iap.IAP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;
import devicestandin.StartGame;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class IAPManagerTest {

	/**
	 * At the level map the player buys "no ads" as the no-internet screen offers it: billing started with the game and
	 * its listeners, the store lists the product but nobody pays, so the game shows its failure dialog and grants nothing.
	 */
	@Test
	public void anUnpaidPurchaseShowsTheFailureDialogAndGrantsNothing() throws Exception {
		BillingClient.testProducts.clear();
		BillingClient.testPurchases.clear();
		BillingClient.testProducts.add(new ProductDetails("{\"productId\":\"remove_ads\",\"type\":\"inapp\",\"name\":\"No ads\","
				+ "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"$1.99\",\"priceAmountMicros\":1990000,\"priceCurrencyCode\":\"USD\"}}"));
		Backend backend = StartGame.startBackend();
		Device device = Device.start(AndroidLauncher.class, 480, 800);
		device.frames(60);
		device.relaunch();
		for (int frame = 0; frame < 900 && !(GameManager.currentView instanceof ViewLevelSelect && IAP.isInitialized()); frame++) {
			device.frame();
		}
		assertTrue(IAP.isInitialized()); // billing told the game that the owned purchases are known

		IAPManager.buyWithListener("remove_ads", sku -> Game.removeAds(), false);
		DialogBoxView dialog = null;
		for (int frame = 0; frame < 300 && dialog == null; frame++) {
			device.frame();
			for (int i = 0; i < GameManager.currentView.getSubViews().size(); i++) {
				if (GameManager.currentView.getSubViews().get(i) instanceof DialogBoxView) {
					dialog = (DialogBoxView) GameManager.currentView.getSubViews().get(i);
				}
			}
		}
		assertEquals("Cancelled", dialog.titleBox.textLines[0].text.trim());
		assertFalse(IAPManager.hasRemovedAds());
		device.close();
		backend.stop();
	}
}
