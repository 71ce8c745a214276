/*
 * Runnable that deletes one bundle's extracted files via deleteBundleFiles, using bundleName.
 */
package com.taltavik.ext_gamemanager.assetbundles;

class DeleteBundleFilesTask implements Runnable {
    public String bundleName;

    @Override
    public void run() {
        AssetsBundleManager.deleteBundleFiles(this.bundleName);
    }
}
