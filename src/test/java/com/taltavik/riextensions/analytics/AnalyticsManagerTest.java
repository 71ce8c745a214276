package com.taltavik.riextensions.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.AnalyticsClientImpl;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventsTableRow;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsAgentRoomDBClient;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    @After
    public void backOnline() {
        ExtensionManager.networkDisabled = false;
    }

    @Test
    public void gameEventsAreQueuedInTheDatabaseAndKeptWhenNoUploadSucceeds() throws Exception {
        AndroidApplication activity = Robolectric.buildActivity(AndroidApplication.class).create().get();
        Gdx.app = activity; // the game's libGDX side is up, as when the launcher starts the SDK
        Gdx.files = new DefaultAndroidFiles(activity.getAssets(), activity, false);
        ExtensionManager.onCreateActivity(activity); // the launcher's calls (AndroidLauncher.initializeSdks)
        RIAnalyticsHelper.setClient(new AnalyticsClientImpl());
        ExtensionManager.initExtension(activity, new DictionaryKeyValue(), null);
        ExtensionManager.networkDisabled = true; // offline launch: no server answers
        // the app-init config the last online launch cached, naming the analytics server
        Utility.putPrefString("com.taltavik.non_cloud_prefs", "appInitializeJson", "{\"ri_analytics_db_config\":"
                + "{\"enabled\":\"true\",\"remaining_data_dump_upload_threshold_ms\":\"1000\","
                + "\"url\":\"http://127.0.0.1:9/analytics\",\"auto_upload_interval_ms\":\"-1\"}}");
        AppInitializeConfig.initialize(false);
        assertEquals("http://127.0.0.1:9/analytics", AppInitializeConfig.getInstance().getDbAnalyticsUrl());

        ExtensionGDX.setInitDone(true);
        RemoteConfigManager.setListener(state -> { });
        AnalyticsManager.init();

        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("level", "3");
        AnalyticsManager.logEvent("level_clear", params, true);
        waitFor(() -> rows().contains("\"level_clear_ri\""));

        RIAnalyticsAgentRoomDBClient.requestUpload("test");
        Thread.sleep(1500); // the upload finds no server
        String rows = rows();
        assertTrue(rows, rows.contains("\"eventName\":\"level_clear_ri\"") && rows.contains("\"level\":\"3\""));
    }

    private static String rows() { // Room answers off the main thread only
        return CompletableFuture.supplyAsync(() -> {
            StringBuilder all = new StringBuilder();
            for (RIAnalyticEventsTableRow row : RIAnalyticsAgentRoomDBClient.getDbAccessor().getEventsBatch(1000)) {
                all.append(row.eventJson).append('\n');
            }
            return all.toString();
        }).join();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
