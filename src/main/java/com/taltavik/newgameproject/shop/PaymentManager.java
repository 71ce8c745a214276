/*
 * Routes a configured PaymentInformation either to the in-app purchase manager or to the player's
 * wallet, and reports wallet outcomes to the request's listener as a status code. The routing is
 * static; the instance field is only handled by destroyInstance and clearInstance.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.IAPManager;

public class PaymentManager {

    public static PaymentManager instance;

    public boolean destroyed;

    public PaymentManager() {
    }


    public static void destroyInstance() {
        if (instance != null) {
            // Unlike clearInstance, this calls release on the old instance before dropping the
            // reference.
            instance.release();
        }
        instance = null;
    }

    public static void clearInstance() {
        instance = null;
    }


    public static void processPayment(PaymentInformation info) {
        // currency type 2 is paid through the in-app purchase flow, the rest from the wallet
        if (info.currencyType == 2) {
            IAPManager.requestPurchase(info, "");
        } else {
            if (PlayerWallet.canAfford(info.price, info.currencyType)) {
                // The price is truncated when spent, so a price of 12.9 is checked as 12.9 but
                // spends 12.
                PlayerWallet.spendCurrency((int) info.price, info.currencyType);
                // Wallet payments report 101 after spending and 105 when the balance is too small;
                // the in-app branch reports nothing here.
                notifyListener(info, 101);
            } else {
                notifyListener(info, 105);
            }
        }
    }

    public static void notifyListener(PaymentInformation purchase, int status) {
        // The listener set by configure must be non-null.
        purchase.listener.onPaymentResult(purchase, status);
    }

    public void release() {
        if (destroyed) {
            return;
        }
        destroyed = false;

    }
}
