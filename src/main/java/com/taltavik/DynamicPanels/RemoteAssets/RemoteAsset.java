/*
 * Describes one downloadable asset built from JSON: its id, type and bundle, optional string
 * attributes, and two maps of original-to-replacement paths, one applied when it loads and one
 * when it is equipped. The equipped flag is kept in preferences under the id plus "_isEquipped",
 * so it survives restarts. RemoteAssetManager reads the path maps, and save registers the asset
 * there and stores its JSON under its id.
 */
package com.taltavik.DynamicPanels.RemoteAssets;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteAsset {

    public String bundle;
    public String id;
    public String type;
    public boolean equipped = false;

    public DictionaryKeyValueTyped<String, String> assetsToReplaceOnEquip;
    public DictionaryKeyValueTyped<String, String> assetsToReplaceOnLoad;
    public DictionaryKeyValueTyped<String, String> attributes;

    public JSONObject json;

    /**
     * "type", "id", "bundle" and both replacement arrays are required, so if any is missing
     * org.json throws and no asset is built; "attributes" is optional and stays empty when absent.
     */
    public RemoteAsset(JSONObject jsonAsset) throws Exception {
        json = jsonAsset;
        type = jsonAsset.getString("type");
        id = jsonAsset.getString("id");
        bundle = jsonAsset.getString("bundle");


        attributes = new DictionaryKeyValueTyped<>();
        if (jsonAsset.has("attributes")) {
            JSONObject attributesArray = jsonAsset.getJSONObject("attributes");

            for (Iterator<String> it = attributesArray.keys(); it.hasNext(); ) {
                String key = it.next();
                String value = attributesArray.getString(key);
                attributes.put(key, value);
            }
        }

        assetsToReplaceOnEquip = new DictionaryKeyValueTyped<>();
        JSONArray replacementsOnEquip = jsonAsset.getJSONArray("assetsToReplaceOnEquip");
        for (int i = 0; i < replacementsOnEquip.length(); i++) {
            JSONObject replacementObj = replacementsOnEquip.getJSONObject(i);
            String original = replacementObj.getString("original");
            String replace = replacementObj.getString("replace");
            assetsToReplaceOnEquip.put(original, replace);
        }

        assetsToReplaceOnLoad = new DictionaryKeyValueTyped<>();
        JSONArray replacementsOnLoad = jsonAsset.getJSONArray("assetsToReplaceOnLoad");
        for (int i = 0; i < replacementsOnLoad.length(); i++) {
            JSONObject replacementObj = replacementsOnLoad.getJSONObject(i);
            String original = replacementObj.getString("original");
            String replace = replacementObj.getString("replace");
            assetsToReplaceOnLoad.put(original, replace);
        }

        // parseBoolean gives true only for "true", ignoring case, so a missing or unexpected
        // preference counts as not equipped.
        equipped = Boolean.parseBoolean(ExtensionGDX.getPreference(id +"_isEquipped", "false"));
    }

    public void loadBundle() {

        String path = bundle;

        // The bundle is loaded only once, but its path is added on every call, with underscores
        // turned into slashes: "skins_winter" becomes "skins/winter".
        if (!AssetsBundleManager.isBundleLoaded(path)) {
            AssetsBundleManager.loadBundle(path);
        }
        AssetsBundleManager.addBundlePath(path.replace("_", "/"));
    }

    public void equip () {
        equipped = true;
        ExtensionGDX.savePreference(id+"_isEquipped", "true");
    }

    public void unequip () {
        equipped = false;
        ExtensionGDX.savePreference(id+"_isEquipped", "false");
    }

    public boolean isEquipped () {
        return equipped;
    }

    /**
     * RemoteAssetManager.loadAll only reloads preference keys that start with "remoteAsset_", so
     * an id without that prefix is saved but not restored on the next load.
     */
    public void save () {
        RemoteAssetManager.register(this);
        ExtensionGDX.savePreference(id, json.toString());
    }
}
