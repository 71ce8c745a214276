package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop;

import java.io.File;

/**
 * Holder for the downloaded pallete skeleton asset files.
 */
public class DynamicShopPalleteAssets {
    /**
     * The pallete's json/atlas/skel/png files plus its scale.
     */
    public File jsonFile;
    public File atlasFile;
    public File skelFile;
    public File pngFile;
    public float scale = 1.0f;
}
