/*
 * Iap provider whose init calls IAP.initialize and whose restorePurchases has an empty body.
 */
package com.taltavik.riextensions.initializers;

import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.interfaces.platformproviders.Iap;

public class IapGP extends Iap {

    @Override
    public void init() {
        IAP.initialize();
    }

    @Override
    public void restorePurchases() {

    }
}
