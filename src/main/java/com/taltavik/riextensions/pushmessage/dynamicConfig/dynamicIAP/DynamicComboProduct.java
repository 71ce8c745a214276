/*
 * Holds one combo item parsed from server JSON and, after evaluateProducts, the store SKU, bundle
 * data and any purchase for its id. The constructor reads optional layout fields and "key|value"
 * output ids into outputIds. evaluateProducts then queries IAP by id and records a purchase flag
 * in extension storage.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicComboProduct {
    /**
     * boundingBox defaults to empty, while priceBone stays null unless the JSON has it.
     */
    public String id, boundingBox = "", groupName, priceBone;
    public float priceFontScale = 1.0f;
    public boolean consumable;
    public DynamicIAPProduct.ActionType actionType = DynamicIAPProduct.ActionType.NONE;
    public DictionaryKeyValue outputIds;

    public String sku, bundleId, bundleSuffix;
    public IAPPurchase purchase;

    public DynamicComboProduct(JSONObject comboItemData, String groupName) {
        try {
            this.groupName = groupName;
            outputIds = new DictionaryKeyValue();
            id = comboItemData.getString("id");
            if (comboItemData.has("boundingBox"))
                boundingBox = comboItemData.getString("boundingBox");
            if (comboItemData.has("priceBone"))
                priceBone = comboItemData.getString("priceBone");
            // The value is read as a string and parsed. A non-numeric value throws
            // NumberFormatException, which the JSONException catch does not handle.
            if (comboItemData.has("price_font_scale"))
                priceFontScale = Float.parseFloat(comboItemData.getString("price_font_scale"));

            if (comboItemData.has("actionType")) {
                // Only "shop" is recognized, and any other value keeps NONE.
                switch (comboItemData.getString("actionType")) {
                    case "shop":
                        actionType = DynamicIAPProduct.ActionType.SHOP;
                        break;

                }
            }
            // Only the key's presence counts, so {"isConsumable": false} still makes the item
            // consumable.
            consumable = comboItemData.has("isConsumable");
            if (comboItemData.has("output_ids")) {
                JSONArray jsonArray = comboItemData.getJSONArray("output_ids");

                for (int i = 0; i < jsonArray.length(); i++) {
                    String s;
                    try {
                        s = jsonArray.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        s = null;
                    }
                    // "coins|500" maps "coins" to "500". For "a|b|c", "a" maps to "b" and "c" is
                    // dropped.
                    outputIds.put(s.split("\\|")[0], s.split("\\|")[1]);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This is empty, so the messages in evaluateProducts are discarded.
     */
    public final void log(String s) {
    }

    public void evaluateProducts() {
        try {
            log("Evaluate IAP Products getProductInfo");
            IAPProduct[] products = IAP.getProductInfoById(new String[]{id});
            log("IAP Products Info " + (products != null));
            for (int i = 0;
                 products != null && i < products.length;
                 i++) {
                // The cache key needs at least five "@"-separated parts. For "a@b@c@d@e", sku is
                // "a", bundleId is "d" and bundleSuffix is "e". If part 0 is "name(x)", sku keeps
                // the text from "(" onward, giving "(x)".
                String[] priceMeta = products[i].getCacheKey().split("@");

                String sku;
                if (priceMeta[0].contains("(")) {
                    sku = priceMeta[0].substring(priceMeta[0].indexOf("("));
                } else {
                    sku = priceMeta[0];
                }
                String bundleId = priceMeta[3];

                // When several products come back, these fields end up holding the last product's
                // values, and purchase is overwritten even with null.
                this.sku = sku;
                this.bundleId = bundleId;
                this.bundleSuffix = priceMeta[4];

                IAPPurchase purchase = products[i].purchase;
                if (purchase != null) {
                    Utility.putExtensionString("Dynamic_" + purchase.productId, "true");
                }

                this.purchase = purchase;
            }

        } catch (Exception e) {
            log("evaluate IAP Products exception");
            e.printStackTrace();
        }
    }

    /**
     * This is true only after evaluateProducts has found a purchase for the last product it
     * processed.
     */
    public boolean hasPurchase() {
        return purchase != null;
    }

}
