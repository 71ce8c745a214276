package com.taltavik.riextensions.interfaces.platformproviders;

import org.json.JSONObject;

/**
 * Abstract base class for managing dynamic configuration across platforms.
 * <p>
 * This class should be extended and implemented by platform-specific classes to handle the
 * fetching, applying, and resetting of dynamic configuration values.
 * </p>
 */
public abstract class DynamicConfig {

    /**
     * Fetches the dynamic configuration.
     */
    abstract public void fetch();

    /**
     * Applies the fetched dynamic configuration.
     * @param config The fetched configuration data.
     */
    abstract public void apply(JSONObject config);

    /**
     * Resets the dynamic configuration to its default values.
     */
    abstract public void reset();

    /**
     * Called when the activity is created; nothing to do by default.
     */
    public void onCreate() {
    }
}
