/*
 * Callback that receives the single IAPPurchaseResponse of a purchase flow begun with
 * PurchaseUpdatesListener.start.
 */
package com.taltavik.riextensions.iap.billing;

public interface RealTimePurchaseResponseListener {
    void onPurchaseResponse(IAPPurchaseResponse iAPPurchaseResponse);
}
