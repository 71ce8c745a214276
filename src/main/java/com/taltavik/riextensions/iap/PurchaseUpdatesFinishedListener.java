/*
 * Receives true from IAP's startup task when pendingPurchaseMap is empty after the purchase query.
 */
package com.taltavik.riextensions.iap;

public interface PurchaseUpdatesFinishedListener {
    void onPurchaseUpdatesFinished(boolean success);
}
