package com.taltavik.riextensions.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.iap.billing.InAppBillingImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IAPTest {

    private AndroidApplication activity;

    @Before
    public void openTheStore() throws Exception {
        activity = Robolectric.buildActivity(AndroidApplication.class).create().get();
        Gdx.app = activity; // the game's libGDX side is up, as when the player shops
        ExtensionManager.onCreateActivity(activity); // the launcher's lifecycle calls
        ExtensionManager.initExtension(activity, new DictionaryKeyValue(), null);
        BillingClient.testProducts.clear();
        BillingClient.testPurchases.clear();
        BillingClient.testProducts.add(new ProductDetails("{\"productId\":\"remove_ads\",\"type\":\"inapp\","
                + "\"name\":\"No ads\",\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"$1.99\","
                + "\"priceAmountMicros\":1990000,\"priceCurrencyCode\":\"USD\"}}"));
        IAP.initialize(); // connects to the store on its own thread
        IAP.executor.submit(() -> { }).get(10, TimeUnit.SECONDS); // that thread is done with it
        assertTrue(InAppBillingImpl.isBillingReady());
        IAP.setPendingPurchases(restored -> { });
    }

    @Test
    public void aPurchaseTheStoreDoesNotChargeGrantsNothing() throws Exception {
        IAPPurchaseResponse response = buy("remove_ads");

        assertNull(response); // cancelled by the store: no purchase to hand on
        assertNull(IAP.getPendingPurchase("remove_ads"));
        assertEquals(0, InAppBillingImpl.getGlobalPurchases().keys().length);
        assertFalse(IAP.isPremiumUser());
    }

    @Test
    public void aPaidPurchaseThatCannotBeVerifiedOfflineIsKeptPendingNotGranted() throws Exception {
        // only this test's own call puts a payment in the store stand-in
        BillingClient.testPurchases.add(new Purchase("{\"productId\":\"remove_ads\",\"purchaseToken\":\"tok-1\","
                + "\"packageName\":\"com.taltavik.skyforce1945\",\"purchaseState\":1}", "sig"));
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        IAPPurchaseResponse response = buy("remove_ads");

        assertNull(response.purchase);
        assertEquals(105, response.responseCode);
        assertEquals(IAPVerificationResponse.noInternetStatus, response.serverVerificationResponse.responseStatus);
        assertNotNull(IAP.getPendingPurchase("remove_ads")); // claimed on a later launch
        assertEquals(0, InAppBillingImpl.getGlobalPurchases().keys().length);
    }

    @Test
    public void aPaidPurchaseIsGrantedWhenTheValidationServerIsUnreachableAndKeptForReVerification() throws Exception {
        BillingClient.testPurchases.add(new Purchase("{\"productId\":\"remove_ads\",\"purchaseToken\":\"tok-2\","
                + "\"packageName\":\"com.taltavik.skyforce1945\",\"purchaseState\":1}", "sig"));
        ExtensionManager.networkDisabled = true; // online, but no validation server answers
        try {
            IAPPurchaseResponse response = buy("remove_ads");

            assertEquals("tok-2", ((Purchase) response.purchase.purchase).getPurchaseToken());
            assertEquals(IAPVerificationResponse.serverResponseFailedStatus, response.serverVerificationResponse.responseStatus);
            assertNotNull(InAppBillingImpl.getGlobalPurchases().get("remove_ads")); // owned now
            assertNull(IAP.getPendingPurchase("remove_ads"));
            assertTrue(IapUtil.getUnverifiedPurchases().containsKey("remove_ads@tok-2")); // checked again later
        } finally {
            ExtensionManager.networkDisabled = false;
        }
    }

    /** The player taps "buy": the flow runs off the main thread and launches the store on it. */
    private static IAPPurchaseResponse buy(String productId) throws Exception {
        CompletableFuture<IAPPurchaseResponse> answer = CompletableFuture.supplyAsync(
                () -> IAP.purchaseProductWithFlags(productId, false, true));
        long end = System.currentTimeMillis() + 20000;
        while (!answer.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return answer.get(1, TimeUnit.SECONDS);
    }
}
