/*
 * Holds one store purchase and reacts to it on construction: a subscription calls
 * IAP.onBillingReady, while another item type, when the remote flag disableAdsForPurchasers is on
 * and the billing state is purchased, turns ads off for the purchaser and logs an analytics event.
 * Exceptions from that reaction are swallowed.
 */
package com.taltavik.riextensions.iap;

import com.android.billingclient.api.Purchase;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.platform.DictionaryKeyValue;

public class IAPPurchase {

    public String orderId;
    public String productId;
    public long purchaseTime;
    public int state;
    public String payload;
    public String token;
    public String originalData;
    public Object purchase;
    public String itemType;
    public String signature, tagName, tagValue;
    public boolean adsDisabled;

    /**
     * If itemType is null, or the purchase object is not a billing Purchase for a non-"subs" item,
     * the thrown exception is caught and nothing more happens. The fields are still set.
     */
    public IAPPurchase(String orderId, String productId, long purchaseTime, int state, String payload,
                       String token, String data, Object purchase, String itemType, String signature) {
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.state = state;
        this.payload = payload;
        this.token = token;
        this.originalData = data;
        this.purchase = purchase;
        this.itemType = itemType;
        this.signature = signature;
        adsDisabled = false;

        try {
            if (itemType.equals("subs")) {
                IAP.onBillingReady();
            } else {
                // 1 is the purchased state of a billing purchase
                if (AppInitializeConfig.getInstance().disableAdsForPurchasers && ((Purchase) this.purchase).getPurchaseState() == 1) {
                    AdManager.disableForPurchaser();

                    // The event carries the order identifiers, time and token, so the disabling
                    // can be traced to one purchase.
                    DictionaryKeyValue p = new DictionaryKeyValue();
                    p.put("orderId", orderId);
                    p.put("productId", productId);
                    p.put("purchaseTime", purchaseTime);
                    p.put("token", token);

                    AnalyticsManager.logRIEvent("interstitialAdsDisabledForPurchaser", p, false);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Only one tag pair is kept, so a second call replaces the first.
     */
    public void setTag(String tagName, String value){
        this.tagName = tagName;
        tagValue = value;
    }

    @Override
    public String toString(){
        // Leaves out signature, tag and adsDisabled.
        return "IAPPurchase [orderId=" + orderId + ", productId=" + productId + ", time=" + purchaseTime + ", state="
                + state + ", payload=" + payload + ", token=" + token  + ", originalData=" + originalData + ",itemType=" + itemType + "]";
    }
}
