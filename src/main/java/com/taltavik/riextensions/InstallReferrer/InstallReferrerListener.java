package com.taltavik.riextensions.InstallReferrer;

/**
 * Told the fulfillment server's answer to a referrer that InstallReferrerReceiver sent.
 */
public interface InstallReferrerListener
{
    void onReferrerResponse(String referrer, String response);
}
