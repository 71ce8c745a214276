/*
 * Describes a purchase whose reward is still due: product id, retry flag, extras and, once owned,
 * the billing purchase. toString writes "id|retry|extras" with spaces removed for Storage, and
 * parse reads it back, setting parseFailed when it cannot.
 */
package com.taltavik.riextensions.iap;

import com.taltavik.platform.DictionaryKeyValue;

public class PendingIAPInfo {
    public String productId;
    public IAPPurchase purchase;
    public boolean retry;
    public DictionaryKeyValue extras;
    public boolean parseFailed;

    public PendingIAPInfo(String productId, boolean autoRetry, DictionaryKeyValue extras){
        this.productId = productId;
        this.retry = autoRetry;
        this.extras = extras;
    }

    /**
     * A null purchase or key, or any parse error, is caught and sets parseFailed; fields already
     * set are kept.
     */
    public PendingIAPInfo(IAPPurchase purchase, String key){
        try{
            this.purchase = purchase;
            this.productId = purchase.productId;

            parse(key);
        }catch (Exception e){
            parseFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * Example: "gems|true|{a=1,b=2}" gives id "gems", retry true and extras a=1, b=2. Retry text
     * other than "true" reads as false. Saved null extras become "null", which has no "=", so
     * kv[1] throws.
     */
    public void parse(String text) {
            String[] d = text.split("\\|");
            // With fewer than three parts, the fields are left unchanged.
            if (d.length < 3) parseFailed = true;
            else{
                this.productId = d[0];
                this.retry = Boolean.parseBoolean(d[1]);

                String[] extras = d[2].replace("{", "").replace("}", "").replace(" ", "").split(",");
                this.extras = new DictionaryKeyValue();
                for (int i = 0; i < extras.length; i++) {
                    String[] kv = extras[i].split("=");
                    this.extras.put(kv[0], kv[1]);
                }
            }
    }

    @Override
    public String toString() {
        String str = "" + productId + "|" + retry + "|" + extras;
        str = str.replace(" ", "");
        return str;
    }
}
