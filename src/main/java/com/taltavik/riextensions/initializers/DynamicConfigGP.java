package com.taltavik.riextensions.initializers;

import com.taltavik.riextensions.interfaces.platformproviders.DynamicConfig;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;

import org.json.JSONObject;

/**
 * A thin wrapper over DynamicConfigManager; fetch resets, apply then registers the dynamic IAP
 * manager, which parses the offers, and reset notifies listeners.
 */
public class DynamicConfigGP extends DynamicConfig {
    @Override
    public void fetch() {
        DynamicConfigManager.reset();
    }

    @Override
    public void apply(JSONObject dynamicConfigSettings) {
        DynamicConfigManager.applyServerConfig(dynamicConfigSettings);
        DynamicIAPManager.getInstance().registerListener();
    }

    @Override
    public void reset() {
        DynamicConfigManager.notifyListeners();
    }
}
