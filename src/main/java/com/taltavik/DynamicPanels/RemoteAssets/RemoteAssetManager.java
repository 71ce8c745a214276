/*
 * Keeps static indexes of remote assets by id and by type, the asset id equipped for each type,
 * and a path replacement table that replacePath consults. loadAll must run first, since it creates
 * every map; it rebuilds them from stored preferences. For each asset it reads the JSON from
 * PanelManager, remote config or preferences, loads the bundle, registers the asset and re-equips
 * it if its flag is set. Registering adds an asset's load replacements for good, while equipping
 * adds its equip replacements and unequipping removes them again.
 */
package com.taltavik.DynamicPanels.RemoteAssets;

import com.taltavik.DynamicPanels.PanelManager;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.utilities.Debug;

import java.util.Map;

import org.json.JSONObject;

public class RemoteAssetManager {
    public static DictionaryKeyValueTyped<String, RemoteAsset> assetsById;
    public static DictionaryKeyValueTyped<String, ArrayList<RemoteAsset>> assetsByType;
    public static DictionaryKeyValueTyped<String, String> equippedAssets;
    public static DictionaryKeyValueTyped<String, String> pathReplacements;
    public static ArrayList<String> remoteAssetKeys;

    public static void register(RemoteAsset asset) {
        // A repeated id is ignored, so the first asset registered with that id keeps its entry and
        // its load replacements.
        if (!assetsById.containsKey(asset.id)) {
            assetsById.put(asset.id, asset);

            ArrayList<RemoteAsset> assetsOfSameType = assetsByType.get(asset.type);
            if (assetsOfSameType == null) {
                assetsOfSameType = new ArrayList<>();
            }

            assetsOfSameType.add(asset);

            assetsByType.put(asset.type, assetsOfSameType);
            applyLoadReplacements(asset);
        }
    }

    public static String replacePath(String path) {
        // A path with no replacement comes back unchanged, so callers can pass every path through
        // this method.
        if (pathReplacements != null && pathReplacements.get(path) != null) {
            String newPath = pathReplacements.get(path);
            Debug.print("Replacing Path..." + path + " with " + newPath, Debug.DEBUG_LEVEL);
            return newPath;
        }
        return path;
    }


    public static void equipAsset(String type, String assetId) {
        RemoteAsset currentEquippedAssetType = assetsById.get(assetId);

        // The previous asset for the type is unequipped before the new replacements are written,
        // so keys shared by both end up pointing at the new asset's paths instead of being removed
        // afterwards.
        if (equippedAssets.get(type) != null) {
            if (currentEquippedAssetType != null) {
                currentEquippedAssetType.unequip();
            }
            unequipAsset(equippedAssets.get(type));
        }

        if (currentEquippedAssetType != null) {
            DictionaryKeyValueTyped<String, String> assetsToReplaceOnEquip = currentEquippedAssetType.assetsToReplaceOnEquip;
            Object[] keys = assetsToReplaceOnEquip.getAllKeys();
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                pathReplacements.put(key, assetsToReplaceOnEquip.get(key));
            }
            currentEquippedAssetType.equip();
        }

        // The type is recorded even when the id is not registered; a later equip for that type
        // then finds nothing to unequip for it.
        equippedAssets.put(type, assetId);
    }

    public static void loadAll () {
        assetsById = new DictionaryKeyValueTyped<>();
        assetsByType = new DictionaryKeyValueTyped<>();
        pathReplacements = new DictionaryKeyValueTyped<>();
        equippedAssets = new DictionaryKeyValueTyped<>();
        remoteAssetKeys = new ArrayList<>();

        Map<String, ?> allKeys = ExtensionGDX.getAllPreferences();
        for (String key : allKeys.keySet()) {
            if (key == null) {
                continue;
            }
            // Equipped flags are stored under the id plus "_isEquipped" and are skipped here so
            // they are not parsed as asset JSON.
            boolean isRemoteAnalyticsKey = key.startsWith("remoteAsset_") && !key.endsWith("_isEquipped");

            if (isRemoteAnalyticsKey) {
                // The key is listed before resolveConfig runs, which lets resolveConfig prefer
                // PanelManager's in-memory asset for it.
                if (!remoteAssetKeys.contains(key)) {
                    remoteAssetKeys.add(key);
                }
                try {
                    String assetValue = resolveConfig(key);
                    RemoteAsset asset = new RemoteAsset(new JSONObject(assetValue));
                    asset.loadBundle();
                    register(asset);
                    if (asset.isEquipped()) {
                        equipAsset(asset.type, asset.id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }

            if(key.startsWith("expired_")) {
                PanelManager.addExpiredKey(key);
            }
        }
    }


    public static String resolveConfig(String key) {
        // Sources are tried in order: the PanelManager asset when the key is listed, then the
        // remote config value, then the stored preference. If none exists the result is null, and
        // the JSON parse in loadAll fails inside its catch.
        if (PanelManager.remoteAssets.get(key) != null && remoteAssetKeys.contains(key)) {
            RemoteAsset remoteAsset = PanelManager.remoteAssets.get(key);
            return remoteAsset.json.toString();
        }
        if (RemoteConfigManager.configValues != null && RemoteConfigManager.configValues.get(key) != null) {
            return (String) RemoteConfigManager.configValues.get(key);
        }
        return ExtensionGDX.getPreference(key, null);
    }

    public static void applyLoadReplacements(RemoteAsset asset) {
        DictionaryKeyValueTyped<String, String> assetsToReplaceOnLoad = asset.assetsToReplaceOnLoad;
        Object[] keys = assetsToReplaceOnLoad.getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            // A load replacement overwrites any earlier entry for the same path and is removed
            // later only if the same path is also one of an equipped asset's equip replacements.
            pathReplacements.put(key, assetsToReplaceOnLoad.get(key));
        }
    }

    public static void unequipAsset(String assetId) {
        RemoteAsset currentEquippedAssetType = assetsById.get(assetId);
        if (currentEquippedAssetType != null) {
            currentEquippedAssetType.unequip();
            Object[] keys = currentEquippedAssetType.assetsToReplaceOnEquip.getAllKeys();
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                // The key is removed outright, so a load replacement for the same path is lost as
                // well rather than restored.
                pathReplacements.remove(key);
            }
        }
    }
}
