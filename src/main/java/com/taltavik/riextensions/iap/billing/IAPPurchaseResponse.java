/*
 * Mutable result of one purchase flow: the purchase (null on every failure path in
 * PurchaseUpdatesListener), a numeric response code, an optional secondary code and the server
 * verification response. toString prints all four fields, which the listener uses for its log
 * lines.
 */
package com.taltavik.riextensions.iap.billing;

import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.IAPVerificationResponse;

public class IAPPurchaseResponse {
    public IAPPurchase purchase;
    public int responseCode;
    /**
     * Stays -1 unless a caller sets it; in PurchaseUpdatesListener only the already-owned recovery
     * path sets it, to 103.
     */
    public int secondaryResponseCode = -1;
    public IAPVerificationResponse serverVerificationResponse;

    public IAPPurchaseResponse(IAPPurchase iAPPurchase, int responseCode, IAPVerificationResponse iAPVerificationResponse) {
        this.purchase = iAPPurchase;
        this.responseCode = responseCode;
        this.serverVerificationResponse = iAPVerificationResponse;
    }

    @Override
    public String toString() {
        return "IAPPurchaseResponse{purchase=" + this.purchase + ", serverVerificationResponse=" + this.serverVerificationResponse + ", responseCode=" + this.responseCode + ", secondaryResponseCode=" + this.secondaryResponseCode + "}";
    }
}
