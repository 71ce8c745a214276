/*
 * Represents a dynamic IAP product that also parses numbered packs from "pack_Data" into packs,
 * keyed "pack_1" to "pack_n".
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipleDynamicIAP extends DynamicIAPProduct {

    public DictionaryKeyValueTyped<String, PackData> packs = new DictionaryKeyValueTyped<>();

    public MultipleDynamicIAP(JSONObject jsonObject, String nameGroup) {
        super(jsonObject, nameGroup);
        try {
            if (jsonObject.has("pack_Data")) {
                // Keys are built from the entry count. Two entries read pack_1 and pack_2, but
                // entries named pack_1 and pack_3 throw at pack_2, which leaves only pack_1.
                for (int i = 0; i < jsonObject.getJSONObject("pack_Data").length(); i++)
                    packs.put("pack_" + (i + 1), new PackData(jsonObject.getJSONObject("pack_Data").getJSONObject("pack_" + (i + 1))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
