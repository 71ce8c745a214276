/*
 * Builds the settings for a skeleton that is attached to a bone, from a JSON resource object, and
 * makes sure the listed files are on disk under the cache directory. The constructor reads the
 * scale, bone and animation, and calls downloadFiles only when a "files" array is present.
 * downloadFiles fetches each missing file, then points the four skeleton file fields at fixed
 * names in the asset's folder. Without "files", the file fields stay null.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.utilities.Utility;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings for a downloaded skeleton that is attached onto a bone.
 *
 * The object:
 * <ul>
 *   <li>Knows which folder/name to use on disk</li>
 *   <li>Knows scale, placement bone and animation to set</li>
 *   <li>Copies or downloads the listed files and points at the skeleton files (atlas/png/json/skel)</li>
 * </ul>
 */
public class SkeletonToAttachInfo {
    public File atlasFile;
    public File skelFile;
    public File jsonFile;
    public File pngFile;

    public float importScale = 1;
    public float displayScale = 1;

    public String folderName;
    public String assetName;

    public String placementBone;
    /** Name of the animation to set. */
    public String animToSet;

    public SkeletonToAttachInfo(String folderName, String assetName, JSONObject resources) {
        try {
            this.folderName = folderName;
            this.assetName = assetName;
            if (resources.has("import_scale")) {
                importScale = Float.parseFloat(resources.getString("import_scale"));
            }
            // When both keys are present, "scale" is read second and wins. For example,
            // import_scale "2" with scale "0.5" leaves importScale at 0.5.
            if (resources.has("scale")) {
                importScale = Float.parseFloat(resources.getString("scale"));
            }
            if (resources.has("placementBone")) {
                placementBone = resources.getString("placementBone");
            }
            if (resources.has("animToSet")) {
                animToSet = resources.getString("animToSet");
            }
            // Files are fetched last because downloadFiles builds its paths from folderName and
            // assetName, which are set above.
            if (resources.has("files")) {
                JSONArray files = resources.getJSONArray("files");
                downloadFiles(files);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies bundled assets or downloads remote files into the cache folder; stops at the first failure.
     */
    public final void downloadFiles(JSONArray files) {
        try {
            for (int i = 0; i < files.length(); i++) {
                String srcURL = files.getString(i);
                // The file name is everything after the last slash, so "assets/shop/skeleton.png"
                // gives "skeleton.png". A source with no slash keeps its whole text, because
                // lastIndexOf returns -1.
                String fileName = srcURL.substring(srcURL.lastIndexOf('/') + 1);
                String destPath;
                // A null folder name, an empty one or the literal text "null" drops the folder
                // level, so the file goes to cacheDirectory/assetName/fileName.
                if (folderName == null || folderName.equals("") || folderName.equals("null")) {
                    destPath = DynamicIAPManager.cacheDirectory + "/" + assetName + "/" + fileName;
                } else {
                    destPath = DynamicIAPManager.cacheDirectory + "/" + folderName + "/" + assetName + "/" + fileName;
                }
                // Files that already exist on disk are skipped, so repeated calls do not fetch
                // them again.
                if (!new File(destPath).exists()) {
                    boolean success;
                    // Sources starting with "assets/" are copied from bundled assets. Anything
                    // else is passed to Utility.downloadFile as a URL.
                    if (srcURL.startsWith("assets/")) {
                        success = Utility.copyAssetFile(srcURL, destPath);
                        if (!success) {
                            DynamicIAPManager.log("Failed to copy file " + srcURL);
                            // Returning here also skips the file-field assignments below, so those
                            // fields keep their previous values, which are null on a first call.
                            return;
                        }
                    } else {
                        success = Utility.downloadFile(srcURL, destPath);
                        if (!success) {
                            DynamicIAPManager.log("Failed to download file " + srcURL);
                            return;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String skeletonFolder;
        if (folderName == null || folderName.equals("") || folderName.equals("null")) {
            skeletonFolder = DynamicIAPManager.cacheDirectory + "/" + assetName;
        } else {
            skeletonFolder = DynamicIAPManager.cacheDirectory + "/" + folderName + "/" + assetName;
        }
        // The fields always point at files named skeleton.* in the asset folder, whatever names
        // were listed. They are set even when those files do not exist, and also after a
        // JSONException ends the loop.
        atlasFile = new File(skeletonFolder + "//skeleton.atlas");
        pngFile = new File(skeletonFolder + "//skeleton.png");
        jsonFile = new File(skeletonFolder + "//skeleton.json");
        skelFile = new File(skeletonFolder + "//skeleton.skel");
    }
}
