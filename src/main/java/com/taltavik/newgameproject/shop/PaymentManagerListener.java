/*
 * Callback that receives a payment request and the status PaymentManager reports for it.
 */
package com.taltavik.newgameproject.shop;

public interface PaymentManagerListener {
    void onPaymentResult(PaymentInformation purchase, int status);
}
