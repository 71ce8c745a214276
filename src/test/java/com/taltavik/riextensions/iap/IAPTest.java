package com.taltavik.riextensions.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.iap.billing.InAppBillingImpl;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IAPTest {

    @Test
    public void aPurchaseTheStoreDoesNotChargeGrantsNothing() throws Exception {
        ExtensionManager.activityContext = Robolectric.buildActivity(Activity.class).setup().get();
        Utility.initialize();
        BillingClient.testProducts.add(new ProductDetails("{\"productId\":\"remove_ads\",\"type\":\"inapp\","
                + "\"name\":\"No ads\",\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"$1.99\","
                + "\"priceAmountMicros\":1990000,\"priceCurrencyCode\":\"USD\"}}"));
        InAppBillingImpl.initBilling();
        assertTrue(InAppBillingImpl.isBillingReady());
        IAP.setPendingPurchases(restored -> { });

        // the player taps "buy": the flow runs off the main thread and launches the store on it
        CompletableFuture<IAPPurchaseResponse> answer = CompletableFuture.supplyAsync(
                () -> IAP.purchaseProductWithFlags("remove_ads", false, true));
        long end = System.currentTimeMillis() + 20000;
        while (!answer.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        IAPPurchaseResponse response = answer.get(1, TimeUnit.SECONDS);

        assertNull(response); // cancelled by the store: no purchase to hand on
        assertNull(IAP.getPendingPurchase("remove_ads"));
        assertEquals(0, InAppBillingImpl.getGlobalPurchases().keys().length);
        assertFalse(IAP.isPremiumUser());
    }
}
