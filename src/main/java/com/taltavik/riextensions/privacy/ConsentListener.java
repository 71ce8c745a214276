/*
 * Callback pair reporting when user consent is given or revoked.
 */
package com.taltavik.riextensions.privacy;

public interface ConsentListener {
    void onConsentGiven();

    void onConsentRevoked();
}
