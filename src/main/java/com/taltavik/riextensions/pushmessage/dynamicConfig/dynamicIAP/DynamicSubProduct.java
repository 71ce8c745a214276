/*
 * Represents the subscription offer. It extends DynamicIAPProduct with a default plan, per-plan
 * SubData and background skeleton files. The constructor sets the static subsEnabled flag, which
 * every instance shares, and fills subData under the keys weekly, monthly, quarterly and annual.
 * getComboOutputs maps a plan SKU to its unlocks. downloadFiles copies or downloads the listed
 * assets into the subscription directory, stopping at the first invalid path or failed transfer;
 * otherwise it then points every skeleton and icon file at its expected location.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicSubProduct extends DynamicIAPProduct {

    public String defaultPlan;
    /**
     * This is static, so the last instance built from JSON with subs_data sets it for all
     * instances.
     */
    public static boolean subsEnabled;
    public File bgSkeletonAtlasFile, bgSkeletonPngFile, bgSkeletonJsonFile, bgSkeletonSkelFile;
    public DictionaryKeyValueTyped<String, SubData> subData = new DictionaryKeyValueTyped<String, SubData>();

    public DynamicSubProduct(JSONObject jsonObject, String nameGroup) {
        super(jsonObject, nameGroup);
        // Both fields are assigned after the parent constructor has run, so these values replace
        // anything it set.
        itemName = "Subscription";
        keepAfterPurchase = true;

        if (jsonObject.has("defaultPlanToSet")) {
            try {
                defaultPlan = jsonObject.getString("defaultPlanToSet");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (jsonObject.has("subs_data")) {
            try {

                // This is false only when "enabled" is false and no subscription purchase is
                // recorded. A missing "enabled" throws JSONException, which skips all the plan
                // parsing below.
                if (!jsonObject.getJSONObject("subs_data").getBoolean("enabled") && Utility.getAppPrefs(true)
                        .getString("dynamicSubPurchased", "").equals("")) {
                    subsEnabled = false;
                } else {
                    subsEnabled = true;
                }

                if (jsonObject.getJSONObject("subs_data").has("weekly")) {
                    // The four plans pass 7, 30, 90 and 365 to SubData as its second argument.
                    subData.put("weekly", new SubData(jsonObject.getJSONObject("subs_data").getJSONObject("weekly"), 7));
                }

                if (jsonObject.getJSONObject("subs_data").has("monthly")) {
                    subData.put("monthly", new SubData(jsonObject.getJSONObject("subs_data").getJSONObject("monthly"), 30));
                }

                if (jsonObject.getJSONObject("subs_data").has("quarterly")) {
                    subData.put("quarterly", new SubData(jsonObject.getJSONObject("subs_data").getJSONObject("quarterly"), 90));
                }

                if (jsonObject.getJSONObject("subs_data").has("yearly")) {
                    // The JSON key "yearly" is stored under "annual", so lookups must use
                    // "annual".
                    subData.put("annual", new SubData(jsonObject.getJSONObject("subs_data").getJSONObject("yearly"), 365));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public DictionaryKeyValue getComboOutputs(String id) {
        // Scans the plans and returns the unlocks of the first plan whose skuId equals id, or null
        // if none matches.
        Object[] subIds = subData.keys();
        for (int i = 0; i < subIds.length; i++) {
            SubData sub = subData.get((String) subIds[i]);
            if (sub.skuId.equals(id)) {
                return sub.subscriptionUnlocks;
            }
        }
        return null;
    }


    @Override
    public void downloadFiles(JSONArray fileList) {
        // Ends up as the last listed file name that contains "icon". When there is none, icon.png
        // is used.
        String iconFileName = "";
        try {

            for (int x = 0; x < fileList.length(); x++) {
                String url = fileList.getString(x);
                // The file name is the text after the last '/'. A URL with no '/' is used whole.
                String fileName = url.substring(url.lastIndexOf('/') + 1);

                if (fileName.contains("icon")) iconFileName = fileName;

                File toFile;
                // A missing, empty or "null" assetId places files directly in the subscription
                // directory. The skeleton paths below follow the same rule.
                if (assetId != null && !assetId.equals("") && !assetId.equals("null")) {
                    // For example, assetId "a1" with a URL containing "/bg/x.png" is saved to
                    // <subIapDir>/a1/bg/x.png.
                    if (url.contains("/button/")) {
                        toFile = new File(DynamicIAPManager.getInstance().getSubIapDir() + "/" + assetId + "/button/" + fileName);
                    } else if (url.contains("/bg/")) {
                        toFile = new File(DynamicIAPManager.getInstance().getSubIapDir() + "/" + assetId + "/bg/" + fileName);
                    } else {
                        toFile = new File(DynamicIAPManager.getInstance().getSubIapDir() + "/" + assetId + "/" + fileName);
                    }
                } else {
                    toFile = new File(DynamicIAPManager.getInstance().getSubIapDir() + "/" + fileName);
                }

                // Rejects a target whose canonical path leaves the subscription directory, such as
                // an assetId containing "..". The return skips the remaining files and the
                // file-field assignments below, so those fields keep their earlier values.
                if (!isInsideDir(new File(DynamicIAPManager.getInstance().getSubIapDir()), toFile)) {
                    DynamicIAPManager.log("Invalid file path " + url);
                    return;
                }

                // A file that already exists is not fetched again, so new content under the same
                // name is ignored. URLs starting with "assets/" are copied from bundled assets
                // rather than downloaded.
                if (!toFile.exists()) {
                    if (url.startsWith("assets/")) {
                        if (!Utility.copyAssetFile(url, toFile.getPath())) {
                            DynamicIAPManager.log("Failed to copy file " + url);
                            return;
                        }
                    } else {
                        if (!Utility.downloadFile(url, toFile.getPath())) {
                            DynamicIAPManager.log("Failed to download file " + url);
                            return;
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The assetId folder is used only under the same rule as above. Otherwise the paths sit
        // directly in the subscription directory.
        String assetPath = (assetId != null && !assetId.equals("") && !assetId.equals("null")) ? "/" + assetId : "";
        skeletonAtlasFile = new File(DynamicIAPManager.getInstance().getSubIapDir() + assetPath + "/skeleton.atlas");
        skeletonPngFile = new File(DynamicIAPManager.getInstance().getSubIapDir() + assetPath + "/skeleton.png");
        skeletonJsonFile = new File(DynamicIAPManager.getInstance().getSubIapDir() + assetPath + "/skeleton.json");
        skeletonSkelFile = new File(DynamicIAPManager.getInstance().getSubIapDir() + assetPath + "/skeleton.skel");
        buttonSkeletonAtlasFile = new File(DynamicIAPManager.getInstance().getSubIapDir() + assetPath + "/button/skeleton.atlas");
        buttonSkeletonPngFile = new File(DynamicIAPManager.getInstance().getSubIapDir() + assetPath + "/button/skeleton.png");
        buttonSkeletonJsonFile = new File(DynamicIAPManager.getInstance().getSubIapDir() + assetPath + "/button/skeleton.json");
        buttonSkeletonSkelFile = new File(DynamicIAPManager.getInstance().getSubIapDir() + assetPath + "/button/skeleton.skel");
        bgSkeletonAtlasFile = new File(DynamicIAPManager.getInstance().getSubIapDir() + assetPath + "/bg/skeleton.atlas");
        bgSkeletonPngFile = new File(DynamicIAPManager.getInstance().getSubIapDir() + assetPath + "/bg/skeleton.png");
        bgSkeletonJsonFile = new File(DynamicIAPManager.getInstance().getSubIapDir() + assetPath + "/bg/skeleton.json");
        bgSkeletonSkelFile = new File(DynamicIAPManager.getInstance().getSubIapDir() + assetPath + "/bg/skeleton.skel");

        if (iconFileName.equalsIgnoreCase("")) {
            iconFile = new File(DynamicIAPManager.getInstance().getSubIapDir() + assetPath + "/icon.png");
        } else {
            iconFile = new File(DynamicIAPManager.getInstance().getSubIapDir() + assetPath + "/" + iconFileName);
        }

    }

    /**
     * The trailing separator makes a sibling such as ".../subdynamiciap2" fail the check against
     * ".../subdynamiciap". The directory itself also fails, and an IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
