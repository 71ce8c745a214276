/*
 * Receives bundle events, each delivered as a single string.
 */
package com.taltavik.ext_gamemanager.assetbundles;

public interface AssetBundleManagerListner {

    public void onBundleEvent(String str);
}
