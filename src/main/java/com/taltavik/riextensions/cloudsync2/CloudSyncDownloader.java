/*
 * Downloads a cloud-sync zip to the fixed local file downloaded_cloud_sync.zip and restores shared
 * preferences from it. downloadFromServer has to run first, because replaceFromServer reads that
 * same file and returns false when it is missing. Both methods report success as a boolean.
 */
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.FileDownloader;
import com.taltavik.ext_gamemanager.TimeOutChecker;

import java.io.File;

public class CloudSyncDownloader {


    public static boolean downloadFromServer(JsonValue json, TimeOutChecker timeOutChecker) {
        // json must supply "filesize" and "url"; the size is passed to the downloader together
        // with the target file.
        FileDownloader downloading = new FileDownloader(1);

        downloading.timeOutChecker = timeOutChecker;

        long time = System.currentTimeMillis();

        int size = json.getInt("filesize");

        boolean response = downloading.downloadFile(null, json.getString("url"), Gdx.files.local("downloaded_cloud_sync.zip"), size, true);

        CloudSyncUtils.logDebug("downloaded: " + response, CloudSyncDownloader.class);

        CloudSyncUtils.logDebug("downloadFile time taken : " + (System.currentTimeMillis() - time), CloudSyncDownloader.class);

        // In forceSync mode a few values are read from the downloaded zip only to be logged; they
        // do not change the result. A missing currentMetaRestaurant defaults to "1", which builds
        // the key "metaRestaurant1noOfWins".
        if (CloudSyncManager.forceSync) {
            FileHandle fileHandle = Gdx.files.local("downloaded_cloud_sync.zip");
            File file = fileHandle.file();
            CloudSyncUtils.logDebug("peekDebugs getXmlValueFromZip fetchCloudSyncZipFromServer", CloudSyncUtils.class);
            String metaRest = CloudSyncUtils.readStringFromZip(file.getPath(), "com.taltavik.CookingStarChef.xml", "currentMetaRestaurant");
            if (metaRest == null) metaRest = "1";
            CloudSyncUtils.logDebug("peekDebugs getXmlValueFromZip extracted from xml file: metaRest " + metaRest, CloudSyncUtils.class);
            String noOfWins = CloudSyncUtils.readStringFromZip(file.getPath(), "com.taltavik.CookingStarChef.xml", "metaRestaurant" + metaRest + "noOfWins");
            if (noOfWins == null) noOfWins = "1";
            CloudSyncUtils.logDebug("peekDebugs getXmlValueFromZip extracted from xml file: noOfWins " + noOfWins, CloudSyncUtils.class);
            String launchCount = CloudSyncUtils.readStringFromZip(file.getPath(), "com.taltavik.extension.xml", "launchCount");
            CloudSyncUtils.logDebug("peekDebugs getXmlValueFromZip extracted from xml file: launchCount " + launchCount, CloudSyncUtils.class);
        }

        return response;
    }

    /**
     * Any exception from the restore is caught, logged and turned into false, so callers only see
     * the boolean.
     */
    public static boolean replaceFromServer(SendPrefsToCloudInfo info, JsonValue report) {
        CloudSyncUtils.log("replaceCloudSyncZipFromServer " + info);

        boolean status = false;

        try {

            FileHandle handle = Gdx.files.local("downloaded_cloud_sync.zip");

            if (handle.exists()) {
                status = CloudSyncUtils.restorePrefsFromZip(handle.file(), report, info);
            } else {
                CloudSyncUtils.logDebug("downloaded_cloud_sync.zip not found", CloudSyncUtils.class);
            }

        } catch (Exception e) {
            status = false;
            CloudSyncUtils.logDebug("replaceCloudSyncZip FAILED " + e.getMessage(), CloudSyncUtils.class);
            e.printStackTrace();
        }

        return status;
    }
}
