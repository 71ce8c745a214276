package com.taltavik.riextensions.utilities;

import static org.junit.Assert.assertEquals;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void valuesOutliveARestartAndACloudRestoreRestartDropsWrites() {
        ExtensionManager.activityContext = RuntimeEnvironment.getApplication();
        CloudSyncManager.appRestarting = false;
        Utility.initialize();
        Storage.init();

        Storage.save("backendManagerUrl", "https://127.0.0.1/b");
        Storage.save("noOfAdsShown", "3");
        Storage.remove("noOfAdsShown");

        Utility.initialize(); // a new session reopens the preferences
        assertEquals("https://127.0.0.1/b", Storage.getValue("backendManagerUrl", "none"));
        assertEquals("none", Storage.getValue("noOfAdsShown", "none"));

        // while a cloud restore restarts the app, the restored values must not be overwritten
        CloudSyncManager.appRestarting = true;
        Storage.save("backendManagerUrl", "overwritten");
        CloudSyncManager.appRestarting = false;
        Utility.initialize();
        assertEquals("https://127.0.0.1/b", Storage.getValue("backendManagerUrl", "none"));
    }
}
