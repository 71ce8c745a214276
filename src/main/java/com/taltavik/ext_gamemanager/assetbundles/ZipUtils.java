/*
 * Decides whether a path is ignored. After its backslashes become slashes, it is ignored if it
 * contains any name in AssetsBundleManager.extraBundleNames, each passed through its own replace
 * first; a null list ignores nothing.
 */
package com.taltavik.ext_gamemanager.assetbundles;

class ZipUtils {
    ZipUtils() {
    }

    public static boolean isIgnoredPath(String str) {
        if (AssetsBundleManager.extraBundleNames == null) {
            return false;
        }
        for (int i = 0; i < AssetsBundleManager.extraBundleNames.length; i++) {
            if (str.replace("\\", "/").contains(AssetsBundleManager.extraBundleNames[i].replace("//", "\\"))) {
                return true;
            }
        }
        return false;
    }
}
