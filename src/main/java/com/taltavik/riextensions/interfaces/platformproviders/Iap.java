package com.taltavik.riextensions.interfaces.platformproviders;

/**
 * Interface for in-app purchase (IAP) services across various platforms.
 * <p>
 * This class should be extended and implemented by platform-specific classes to define the behavior
 * of in-app purchase services, including initialization and restoring purchases.
 * </p>
 */
public abstract class Iap {

    /**
     * Initializes the IAP service.
     */
    abstract public void init();

    /**
     * Restores previously made purchases.
     */
    abstract public void restorePurchases();

    /**
     * Called when the activity is created; nothing to do by default.
     */
    public void onCreate() {
    }
}
