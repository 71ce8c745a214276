/*
 * Holds the id of one active subscription in IAP.activeSubscriptions.
 */
package com.taltavik.riextensions.iap;

public class ActiveSubscriptionInfo {
    public String subscriptionId;
    public ActiveSubscriptionInfo(String subscriptionId){
        this.subscriptionId = subscriptionId;
    }
}
