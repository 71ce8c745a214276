package com.taltavik.DynamicPanels;

/**
 * Called with the id of a bundle once it has finished loading.
 */
public interface AssetBundleManagerListner {
    void onBundleLoaded(String bundleId);
}
