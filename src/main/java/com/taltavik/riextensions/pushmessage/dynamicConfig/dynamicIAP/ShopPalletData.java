/*
 * Locates a shop pallet's skeleton files and reads its optional import scale and bone name from
 * JSON.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopPalletData {
    public File jsonFile, atlasFile, pngFile, skelFile;
    public float importScale;
    public String boneName;

    public ShopPalletData(String dir, String palletID, JSONObject jsonObject) {
        // The files only name paths, and their existence is not checked. For dir "/d" and palletID
        // "p1", the atlas is /d/shopPallet/p1/skeleton.atlas.
        this.atlasFile = new File(dir + "/shopPallet/" + palletID + "/skeleton.atlas");
        this.pngFile = new File(dir + "/shopPallet/" + palletID + "/skeleton.png");
        this.jsonFile = new File(dir + "/shopPallet/" + palletID + "/skeleton.json");
        this.skelFile = new File(dir + "/shopPallet/" + palletID + "/skeleton.skel");
        // importScale stays 0 when absent. A non-numeric string throws NumberFormatException,
        // which the JSONException catch does not handle.
        if (jsonObject.has("import_scale")) {
            try {
                importScale = Float.parseFloat(jsonObject.getString("import_scale"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("bone_name")) {
            try {
                boneName = jsonObject.getString("bone_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
