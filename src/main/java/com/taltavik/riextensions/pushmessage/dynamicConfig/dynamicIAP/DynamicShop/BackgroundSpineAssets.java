package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop;

import java.io.File;

/**
 * Holder for background skeleton asset files.
 */
public class BackgroundSpineAssets {
    public File jsonFile;
    public File atlasFile;
    public File skelFile;
    public File pngFile;
    public float scale = 1.0f;
    /** Animation names. */
    public String[] animNames;
    /**
     * Number of pages this background covers.
     */
    public int pageCount;
}
