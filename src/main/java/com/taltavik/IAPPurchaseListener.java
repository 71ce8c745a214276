package com.taltavik;

/**
 * Told when a purchase started through IAPManager.buyWithListener went through.
 */
public interface IAPPurchaseListener {
    void onPurchase(String sku);
}
