package com.taltavik.riextensions.cloudsync2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.utils.JsonReader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncUtilsTest {

    private Activity activity;

    @Before
    public void savedGameOnThisDevice() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.activityContext = activity;
        Gdx.files = new DefaultAndroidFiles(activity.getAssets(), activity, false); // the game's libGDX is up
        activity.getFilesDir(); // and with it the app's files folder
        Utility.initialize();
        activity.getSharedPreferences("com.taltavik.Strike_Squad", 0).edit()
                .putString("RC", "40").putString("pushToken", "device-1").commit();
        Utility.putPrefString("com.taltavik.non_cloud_prefs", "install_timestamp", "123");
        // the cloud-sync block of the app-init config
        AppInitializeConfig.getInstance().parseCloudSyncConfig(new JSONObject("{"
                + "\"keysToExcludeWhileUploading\":{\"com.taltavik.Strike_Squad.xml\":[\"pushToken\"]},"
                + "\"keysToExcludeAfterDownloading\":{\"com.taltavik.Strike_Squad.xml\":[\"pushToken\"]},"
                + "\"filesToIncludeBeforeUploading\":[\"all\"], \"filesToIncludeAfterDownloading\":[\"all\"],"
                + "\"filesToExcludeBeforeUploading\":[\"com.taltavik.non_cloud_prefs.xml\"],"
                + "\"filesToExcludeAfterDownloading\":[\"com.taltavik.non_cloud_prefs.xml\"]}"));
    }

    @Test
    public void theCloudSaveCarriesTheGameSaveWithoutDeviceDataOrExcludedKeys() throws Exception {
        File upload = CloudSyncUtils.createUploadZip(activity, "test");

        Map<String, String> entries = new HashMap<>();
        try (ZipFile zip = new ZipFile(upload)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                entries.put(entry.getName(), new String(zip.getInputStream(entry).readAllBytes()));
            }
        }
        String save = entries.get("com.taltavik.Strike_Squad.xml");
        assertTrue(entries.keySet().toString(), save != null && save.contains("name=\"RC\">40<"));
        assertFalse(save.contains("pushToken"));
        assertFalse(entries.containsKey("com.taltavik.non_cloud_prefs.xml"));
        // the device's own save is left as it was
        assertEquals("device-1", activity.getSharedPreferences("com.taltavik.Strike_Squad", 0).getString("pushToken", null));
    }

    @Test
    public void restoringTheCloudSaveReplacesTheGameSaveButKeepsThisDevicesOwnValues() throws Exception {
        File cloudCopy = File.createTempFile("cloud", ".zip");
        Files.copy(CloudSyncUtils.createUploadZip(activity, "test").toPath(), cloudCopy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // this device has played on since: less progress, its own token and install data
        activity.getSharedPreferences("com.taltavik.Strike_Squad", 0).edit()
                .putString("RC", "5").putString("pushToken", "device-2").putString("tutorialDone", "true").commit();
        Utility.putPrefString("com.taltavik.non_cloud_prefs", "install_timestamp", "999");

        assertTrue(CloudSyncUtils.restorePrefsFromZip(cloudCopy,
                new JsonReader().parse("{\"installation_id\":\"inst-A\"}"), new SendPrefsToCloudInfo()));

        android.content.SharedPreferences save = activity.getSharedPreferences("com.taltavik.Strike_Squad", 0);
        assertEquals("40", save.getString("RC", null));
        assertEquals(null, save.getString("tutorialDone", null)); // only what the cloud holds
        assertEquals("device-2", save.getString("pushToken", null));
        assertEquals("999", Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "install_timestamp", null));
        CloudSyncManager.appRestarting = false;
    }
}
