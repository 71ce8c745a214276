package com.taltavik.riextensions.interfaces.platformproviders;

import com.taltavik.platform.DictionaryKeyValue;

/**
 * Defines the contract for ad services across various platforms.
 * <p>
 * This class should be extended and implemented by platform-specific classes to define the behavior
 * of ad services, including configuration, enabling/disabling, loading, and showing ads.
 * </p>
 */
public abstract class Ads {

    /**
     * Sets the configuration for the ad service.
     * <p>
     * This method should be overridden to provide specific configuration details that are
     * required to set up the ad service on the platform.
     * </p>
     *
     * @param isDebug  Whether to enable debug mode for the ad service.
     * @param config   The configuration parameters to be used by the ad service.
     */
    abstract public void setConfig(boolean isDebug, DictionaryKeyValue config);

    /**
     * Enables or disables the ad service.
     *
     * @param isEnabled Whether to enable the ad service.
     */
    abstract public void setEnabled(boolean isEnabled);

    /**
     * Loads an ad.
     */
    abstract public void load();

    /**
     * Shows a previously loaded ad.
     */
    abstract public void show();
}
