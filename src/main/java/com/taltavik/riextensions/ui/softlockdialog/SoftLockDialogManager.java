package com.taltavik.riextensions.ui.softlockdialog;

import android.content.Context;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;

/***
 * <p>SoftLockDialog Format: </p>
 * <ol>
 *     <li><p>folder: SoftLock</p></li>
 *     <li><p>files</p></li>
 *     <ul>
 *         <li><p>skeleton.png</p></li>
 *         <li><p>skeleton.atlas</p></li>
 *         <li><p>skeleton.json or skeleton.skel</p></li>
 *     </ul>
 * </ol>
 * <p> If file url is of folder from assets than use "assets/path_to_file", for download single file use file urls directly;</p>
 */
public class SoftLockDialogManager {
    /**
     * After load this holds the portrait or landscape subtree when one applies, otherwise the
     * whole config. It is null when no config was given.
     */
    public static JsonValue config;
    public static boolean ready;

    /**
     * Private per-app directory, which getDir creates when missing.
     */
    public static String getDirPath(String folderName) {
        return ((Context) ExtensionManager.activityContext).getDir(folderName, Context.MODE_PRIVATE).getPath();
    }

    /**
     * All three files must be present, and either skeleton.json or skeleton.skel satisfies the
     * skeleton check.
     */
    public static boolean filesExist() {
        String path = getDirPath("SoftLock");
        // check json/skel file
        if (!(new File(path + "/skeleton.json").exists() || new File(path + "/skeleton.skel").exists()))
            return false;
        // check atlas file
        if (!(new File(path + "/skeleton.atlas").exists()))
            return false;
        // check png file
        if (!(new File(path + "/skeleton.png").exists()))
            return false;

        return true;
    }

    public static void copyDialogFiles(JsonValue dialogData) {
        JsonValue files = dialogData.get("files");
        for (int f = 0; f < files.size; f++) {
            String fileURL = files.getString(f);
            // The target name keeps the URL's extension after the last dot, so "x/y.atlas" becomes
            // skeleton.atlas. A URL with no dot makes lastIndexOf return -1 and substring throw.
            String fileExt = fileURL.substring(fileURL.lastIndexOf("."));
            String filePath = getDirPath("SoftLock") + "/skeleton" + fileExt;
            File file = new File(filePath);
            System.out.println(" writing file: " + fileURL + " to file " + filePath);
            // copy or download the file if it does not exist
            if (!file.exists()) {
                if (fileURL.startsWith("assets/")) {
                    if (!Utility.copyAssetFile(fileURL, filePath)) {
                        DynamicIAPManager.log("Failed to copy file " + fileURL);
                        // The first failure stops the loop and later files are not fetched. The
                        // filesExist check in load then clears the signature.
                        return;
                    }
                } else {
                    if (!Utility.downloadFile(fileURL, filePath)) {
                        DynamicIAPManager.log("Failed to download file " + fileURL);
                        return;
                    }
                }
            }
        }
    }

    public static void load(JsonValue config) {
        // ready and config are reset first so a null config leaves the dialog disabled.
        ready = false;
        SoftLockDialogManager.config = null;
        if (config == null) return;
        SoftLockDialogManager.config = config;

        // A GDX screen height below the client's height picks "portrait", and above it picks
        // "landscape". Equal heights or a missing key keep the whole config.
        if (ExtensionGDX.getScreenHeight() < ExtensionGDX.gameClient.getScreenHeight() && SoftLockDialogManager.config.has("portrait")) {
            SoftLockDialogManager.config = SoftLockDialogManager.config.get("portrait");
        } else if (ExtensionGDX.getScreenHeight() > ExtensionGDX.gameClient.getScreenHeight() && SoftLockDialogManager.config.has("landscape")) {
            SoftLockDialogManager.config = SoftLockDialogManager.config.get("landscape");
        }

        /* if signature changed
            - Delete existing files
            - download new files
            - save latest signature
        */
        String lastSignature = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "softLockSignature", "");
        // The signature is read from the top-level config parameter, not from the orientation
        // subtree.
        String currentSignature = config.getString("signature");
        if (!lastSignature.equals(currentSignature)) {
            Utility.deleteRecursive(new File(getDirPath("SoftLock")));
            copyDialogFiles(SoftLockDialogManager.config);
            // The signature is saved even when a copy failed. The check below removes it again, so
            // the next load retries.
            Utility.putPrefString("com.taltavik.non_cloud_prefs", "softLockSignature", config.getString("signature"));
        }

        if (filesExist()) ready = true;
        // clear the saved signature if files don't exist so they are fetched again
        else Utility.removePref("com.taltavik.non_cloud_prefs", "softLockSignature");
    }


}
