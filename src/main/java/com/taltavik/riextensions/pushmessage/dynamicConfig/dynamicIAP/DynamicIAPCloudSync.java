/*
 * Turns a cloud JSON array of IAP product entries into a map from product id to that product's
 * output key/value pairs, then prunes the map and hands it on. startSync stores the array in
 * static state, replaces the shared instance and runs onCloudSyncComplete on the caller's thread.
 * That method parses every element synchronously and then starts runInBackground. The worker
 * thread asks IAP for product info, drops products returned without a price, passes any remaining
 * outputs to DynamicIAPManager.updateIapOutputs and records a completion flag. Both the normal
 * path and the exception paths end by calling DynamicIAPManager.listener.onSyncFinished.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicIAPCloudSync {

    public static JSONArray cloudJson;
    /**
     * Maps each product id to a dictionary of output key to value; parseProductOutputs fills it
     * and the worker thread prunes it.
     */
    public DictionaryKeyValue productOutputs = new DictionaryKeyValue();
    public static DynamicIAPCloudSync instance;

    public final void onCloudSyncComplete() {


        if (cloudJson != null) {
            try {

                // Parse Objects
                for (int i = 0; i < cloudJson.length(); i++) {
                    JSONObject objectToBeParsed = cloudJson.getJSONObject(i);
                    // parseProductOutputs catches its own errors, so one bad entry does not stop
                    // the loop; only getJSONObject failing on a non-object element jumps to the
                    // catch below.
                    parseProductOutputs(objectToBeParsed);
                }

                // Continue With Background Saving.
                runInBackground();

            } catch (Exception e1) {
                e1.printStackTrace();
                log("Exception onCloudSyncComplete");
                DynamicIAPManager.listener.onSyncFinished();
            }
        } else {
            log("Json null onCloudSyncComplete");
            DynamicIAPManager.listener.onSyncFinished();
        }


    }

    public final void parseProductOutputs(JSONObject object) {
        try {

            if (object != null) {

                // Entries lacking either key are skipped without any log.
                if (object.has("iap_product_id") && object.has("output_ids")) {

                    String productId = object.getString("iap_product_id");
                    JSONArray outputs = object.getJSONArray("output_ids");
                    DictionaryKeyValue outputItemValue = new DictionaryKeyValue();

                    for (int i = 0; i < outputs.length(); i++) {
                        String value = outputs.getString(i);
                        // split takes a regex, so the pipe is escaped. For "coins|100" the key is
                        // "coins" and the value is "100", and anything after a second pipe is
                        // ignored. An entry with no pipe throws on inputArr[1]; the catch below
                        // absorbs it before the put, so that product gets no outputs at all.
                        String[] inputArr = value.split("\\|");
                        outputItemValue.put(inputArr[0],inputArr[1]);
                    }

                    this.productOutputs.put(productId, outputItemValue);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void runInBackground () {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The product ids are the map's keys, copied into a String array for the IAP
                    // lookup.
                    Object[] products = getProductOutputs(DynamicIAPCloudSync.this).keys();
                    String[] productIds = new String[products.length];

                    for (int i = 0; i < products.length; i++) {
                        String value = (String) products[i];
                        productIds[i] = value;
                    }

                    IAPProduct[] iapProducts = IAP.getProductInfoById(productIds);

                    // Drop outputs of products that came back without a price.
                    if (iapProducts != null) {
                        for (int i = 0; i < iapProducts.length; i++) {
                            // A product whose info came back without a price has its outputs
                            // removed by product id, so only priced products reach
                            // DynamicIAPManager.
                            if (iapProducts[i].price == null) {
                                getProductOutputs(DynamicIAPCloudSync.this).remove(iapProducts[i].productId);
                            }
                        }
                    }

                    // updateIapOutputs is skipped when nothing is left, but the completion flag is
                    // still written and the listener is still notified.
                    if (!getProductOutputs(DynamicIAPCloudSync.this).map.isEmpty())
                        DynamicIAPManager.instance.updateIapOutputs(getProductOutputs(DynamicIAPCloudSync.this));

                    logTo(DynamicIAPCloudSync.this,"SaveData onCloudSyncComplete");
                    Utility.putExtensionString("DynamicIAPCloudSync", "true");
                    DynamicIAPManager.listener.onSyncFinished();

                } catch (Exception e) {
                    logTo(DynamicIAPCloudSync.this,"Exception onCloudSyncComplete");
                    DynamicIAPManager.listener.onSyncFinished();
                    e.printStackTrace();
                }
            }
        }).start();
    }





    // Getters.
    public static DictionaryKeyValue getProductOutputs(DynamicIAPCloudSync sync) {
        return sync.productOutputs;
    }

    // --------------------------------------------------;
    // Debugging:
    // --------------------------------------------------;
    public final void log(String message) {
        Debug.log("<<IAPCloudSync>> " + message);
    }

    public static void logTo (DynamicIAPCloudSync sync, String msg) {
        sync.log(msg);
    }

    /**
     * Each call discards the previous instance and its parsed outputs and starts again from the
     * given array; the parse finishes before this returns, and the IAP lookup runs after it.
     */
    public static void startSync(JSONArray json) {
        instance = null;
        cloudJson = null;

        cloudJson = json;
        instance = new DynamicIAPCloudSync();

        instance.log("init called");

        instance.onCloudSyncComplete();

    }

}
