/*
 * Plain holder grouping three asset files with a priority, animation names and a scale that
 * defaults to 1.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import java.io.File;

public class BackgroundSpineAssets {
    public File atlasFile, skeletonFile, textureFile;
    public int priority;
    public String[] animationNames;
    public float scale=1;
}
