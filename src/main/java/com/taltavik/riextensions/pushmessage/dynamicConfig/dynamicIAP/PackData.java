/*
 * Parses one pack entry from JSON: its SKU, bounding box, subscription flag and "key|value" output
 * ids, kept both parsed in outputMap and as raw text.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.platform.DictionaryKeyValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackData {
    public String skuId;
    public String boundingBox;
    public boolean subscriptionProduct;
    public String outputIdsRaw;
    public DictionaryKeyValue<String, String> outputMap = new DictionaryKeyValue<>();

    public PackData(JSONObject jsonObject) {
        try {
            if (jsonObject.has("sku_id")) {
                skuId = jsonObject.getString("sku_id");
            }

            // Read after sku_id, so parent_sku_id wins when both are present.
            if (jsonObject.has("parent_sku_id")) {
                skuId = jsonObject.getString("parent_sku_id");
            }

            if (jsonObject.has("boundingBox")) {
                boundingBox = jsonObject.getString("boundingBox");
            }
            if (jsonObject.has("isSubscriptionProduct")) {
                subscriptionProduct = jsonObject.getBoolean("isSubscriptionProduct");
            }
            if (jsonObject.has("output_ids")) {
                outputIdsRaw = jsonObject.getString("output_ids");
                JSONArray op = jsonObject.getJSONArray("output_ids");
                // ["gems|10"] maps "gems" to "10", and an entry without "|" throws
                // ArrayIndexOutOfBoundsException.
                for (int j = 0; j < op.length(); j++) {
                    String[] temp = op.getString(j).split("\\|");
                    outputMap.put(temp[0], temp[1]);
                }

            } else {
                // An empty string here marks that the entry had no output ids.
                outputIdsRaw = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
