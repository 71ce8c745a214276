/*
 * Reads a pallete's scale, bone name and its click, idle and purchased animation names from a JSON
 * object. Every key is optional, and a missing key leaves its field at the default: scale 0,
 * strings null.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicShopPallete {
    public float scale = 0;
    public String boneName;
    public String clickAnim;
    public String idleAnim;
    public String purchasedAnim;

    public DynamicShopPallete(JSONObject object) {
        if (object.has("scale")) {
            try {
                // The value is read as a string and then parsed, so "1.5" gives 1.5f. A
                // non-numeric string throws NumberFormatException, which the JSONException handler
                // does not catch.
                scale = Float.parseFloat(object.getString("scale"));
            } catch (JSONException e) {
                // A failure on one key is printed, and the remaining keys are still read.
                e.printStackTrace();
            }
        }
        if (object.has("bone_name")) {
            try {
                boneName = object.getString("bone_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (object.has("clickAnim")) {
            try {
                clickAnim = object.getString("clickAnim");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (object.has("idleAnim")) {
            try {
                idleAnim = object.getString("idleAnim");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (object.has("purchasedAnim")) {
            try {
                purchasedAnim = object.getString("purchasedAnim");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
