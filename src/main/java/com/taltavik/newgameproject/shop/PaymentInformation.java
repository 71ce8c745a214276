/*
 * Carries one payment request: its id, product, amount, item and currency type, price, the
 * listener told of the outcome, and any attached in-app purchase.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.riextensions.iap.IAPPurchase;

public class PaymentInformation {

    public PaymentManagerListener listener;
    public IAPPurchase purchase;
    public int requestId;

    public int itemType;
    public String productId;
    public int amount;
    public int currencyType;
    public float price;
    public boolean processed = false;

    public IAPPurchase getPurchase() {
        return purchase;
    }

    public void setPurchase(IAPPurchase purchase) {
        this.purchase = purchase;
    }

    /**
     * Only the request id is set here; configure must run before PaymentManager.processPayment,
     * which reads the currency type, price and listener.
     */
    public PaymentInformation(int requestId) {
        this.requestId = requestId;

    }

    public void configure(String productId, int productAmount, int itemType, int currencyType, PaymentManagerListener listener, float price) {
        this.productId = productId;
        this.amount = productAmount;

        this.itemType = itemType;
        this.currencyType = currencyType;
        this.listener = listener;
        this.price = price;
    }


}
