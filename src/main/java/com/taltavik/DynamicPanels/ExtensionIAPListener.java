/*
 * Callbacks: onPurchase gets a product id and purchase; onPurchaseError a string.
 */
package com.taltavik.DynamicPanels;

import com.taltavik.riextensions.iap.IAPPurchase;

public interface ExtensionIAPListener {
    public  void onPurchase(String productId, IAPPurchase purchase);
    public void onPurchaseError(String s);
}
