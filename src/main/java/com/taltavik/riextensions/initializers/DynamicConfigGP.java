package com.taltavik.riextensions.initializers;

import com.taltavik.riextensions.interfaces.platformproviders.DynamicConfig;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;

import org.json.JSONObject;

/**
 * A thin wrapper in which each method calls one DynamicConfigManager method; fetch resets and
 * reset notifies listeners.
 */
public class DynamicConfigGP extends DynamicConfig {
    @Override
    public void fetch() {
        DynamicConfigManager.reset();
    }

    @Override
    public void apply(JSONObject dynamicConfigSettings) {
        DynamicConfigManager.applyServerConfig(dynamicConfigSettings);
    }

    @Override
    public void reset() {
        DynamicConfigManager.notifyListeners();
    }
}
