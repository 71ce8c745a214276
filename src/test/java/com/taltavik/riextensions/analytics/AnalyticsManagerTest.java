package com.taltavik.riextensions.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.AnalyticsClientImpl;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;
import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventDB;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventsTableRow;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsAgentRoomDBClient;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBManager;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBUploadTask;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBUploadTaskResult;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsMigrationUploadWorker;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
    private static final String ANALYTICS = "analytics.example";
    private static final String UPLOAD = "/Analytics/analytics_all_games.php";

    @After
    public void backOnline() {
        ExtensionManager.networkDisabled = false;
    }

    /**
     * The player closes the game while the analytics server fails the game's own uploads: the upload worker the SDK
     * leaves runs when due and sends the queued events.
     */
    @Test
    @Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
    public void leavingTheGameTheUploadWorkerSendsTheQueuedEvents() throws Exception {
        Backend backend = Backend.start();
        backend.route(ANALYTICS, UPLOAD, request -> String.valueOf(request.param("requestSource")).endsWith("_DBRoomWorker")
                ? Backend.utf8("{\"response\":\"ok\"}") : null);
        Device device = Device.start(AndroidLauncher.class, 480, 800);
        device.frames(60);
        device.relaunch(); // the first launch goes to the tutorial level
        run(device, () -> GameManager.currentView instanceof ViewLevelSelect && RIAnalyticsAgentRoomDBClient.initialized);
        device.relaunch(); // the player closes the game at the level map and starts it again
        run(device, () -> workerState() == WorkInfo.State.SUCCEEDED);

        Backend.Request batch = null;
        for (Backend.Request request : backend.received(ANALYTICS, UPLOAD)) {
            batch = String.valueOf(request.param("requestSource")).endsWith("_DBRoomWorker") ? request : batch;
        }
        assertTrue(batch != null && !batch.param("data").isEmpty());
        String[] range = batch.param("eventRange").split("-"); // sent: no longer queued
        String rows = rows();
        for (long uid = Long.parseLong(range[0]); uid <= Long.parseLong(range[1]); uid++) {
            assertFalse(rows.contains("uid=" + uid + " "));
        }
        device.close();
        backend.stop();
    }

    @Test
    public void gameEventsAreQueuedInTheDatabaseAndKeptWhenAnUploadFailsForTheNextOne() throws Exception {
        Backend backend = Backend.start();
        backend.route(ANALYTICS, UPLOAD, request -> null); // the analytics server fails at first
        AndroidApplication activity = Robolectric.buildActivity(AndroidApplication.class).create().get();
        Gdx.app = activity; // the game's libGDX side is up, as when the launcher starts the SDK
        Gdx.files = new DefaultAndroidFiles(activity.getAssets(), activity, false);
        ExtensionManager.onCreateActivity(activity); // the launcher's calls (AndroidLauncher.initializeSdks)
        RIAnalyticsHelper.setClient(new AnalyticsClientImpl());
        ExtensionManager.initExtension(activity, new DictionaryKeyValue(), null);
        ExtensionManager.networkDisabled = true; // offline launch: no config server answers
        // the app-init config the last online launch cached, naming the analytics server
        Utility.putPrefString("com.taltavik.non_cloud_prefs", "appInitializeJson", "{\"ri_analytics_db_config\":"
                + "{\"enabled\":\"true\",\"remaining_data_dump_upload_threshold_ms\":\"1000\","
                + "\"url\":\"https://" + ANALYTICS + UPLOAD + "\",\"auto_upload_interval_ms\":\"-1\"}}");
        AppInitializeConfig.initialize(false);
        assertEquals("https://" + ANALYTICS + UPLOAD, AppInitializeConfig.getInstance().getDbAnalyticsUrl());

        ExtensionGDX.setInitDone(true);
        RemoteConfigManager.setListener(state -> { });
        AnalyticsManager.init();

        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("level", "3");
        AnalyticsManager.logEvent("level_clear", params, true);
        waitFor(() -> rows().contains("\"level_clear_ri\""));

        RIAnalyticsAgentRoomDBClient.requestUpload("test");
        waitFor(() -> backend.received(ANALYTICS, UPLOAD).size() == 1);
        Thread.sleep(500); // the failed answer read
        String rows = rows();
        assertTrue(rows, rows.contains("\"eventName\":\"level_clear_ri\"") && rows.contains("\"level\":\"3\""));

        backend.route(ANALYTICS, UPLOAD, request -> Backend.utf8("{\"response\":\"ok\"}")); // back up: the next try sends them
        RIAnalyticsAgentRoomDBClient.requestUpload("test");
        waitFor(() -> !rows().contains("\"level_clear_ri\""));
        assertFalse(rows().contains("\"level_clear_ri\""));
        backend.stop();
    }

    /** Three events queued, one sent: the upload answers the two still queued. */
    @Test
    public void anUploadOfPartOfTheQueueCountsTheRowsLeftOnce() throws Exception {
        Backend backend = Backend.start();
        Context context = RuntimeEnvironment.getApplication();
        RIAnalyticEventDB database = new RIAnalyticsDBManager(context).getDatabase();
        RIAnalyticsDBUploadTaskResult result = CompletableFuture.supplyAsync(() -> {
            for (int i = 0; i < 3; i++) {
                database.accessor().insertEvent(new RIAnalyticEventsTableRow("{\"eventName\":\"e" + i + "\"}"));
            }
            return new RIAnalyticsDBUploadTask(database, context.getSharedPreferences("stats", 0), null)
                    .upload(1, "https://" + ANALYTICS + UPLOAD, "test", "");
        }).join();
        assertTrue(result.isSuccess());
        assertEquals(2, result.getRemaining());
        backend.stop();
    }

    /**
     * After an update the old file cache is migrated by a worker the phone runs with the game closed: of the cached
     * events it sends only those not listed as uploaded, though that list is longer than one request.
     */
    @Test
    public void theMigrationWorkerSendsOnlyTheOldCacheEventsNotUploaded() throws Exception {
        Backend backend = Backend.start();
        backend.route(ANALYTICS, UPLOAD, request -> Backend.utf8("{\"response\":\"ok\"}"));
        Context context = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(context);
        ExtensionManager.activityContext = null; // the worker's process: the game is not running
        Files.writeString(new File(context.getFilesDir(), "analyticsReport_cached").toPath(), "e1\ne2\ne3\ne4\n");
        Files.writeString(new File(context.getFilesDir(), "analyticsReport_uploaded").toPath(), "e1\ne2\ne3\n");
        RIAnalyticsMigrationUploadWorker.enqueueMigrationUpload(context, "https://" + ANALYTICS + UPLOAD, "", 2, 0);
        UUID work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("analytics_migration_worker").get().get(0).getId();
        WorkManagerTestInitHelper.getTestDriver(context).setInitialDelayMet(work);
        WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(work);

        StringBuilder sent = new StringBuilder();
        for (Backend.Request request : backend.received(ANALYTICS, UPLOAD)) {
            sent.append(new Base64EncoderAndroid().decode(request.param("data")));
        }
        assertEquals("e4\n", sent.toString());
        backend.stop();
    }

    /** After an update the SDK's start uploads the old file cache: of its events only those not listed as uploaded. */
    @Test
    public void startingTheSdkSendsOnlyTheOldCacheEventsNotUploaded() throws Exception {
        Backend backend = Backend.start();
        backend.route(ANALYTICS, UPLOAD, request -> Backend.utf8("{\"response\":\"ok\"}"));
        AndroidApplication activity = Robolectric.buildActivity(AndroidApplication.class).create().get();
        WorkManagerTestInitHelper.initializeTestWorkManager(activity);
        Gdx.app = activity;
        Gdx.files = new DefaultAndroidFiles(activity.getAssets(), activity, false);
        Gdx.files.local("analyticsReport_cached").writeString("e1\ne2\ne3\ne4\n", false);
        Gdx.files.local("analyticsReport_uploaded").writeString("e1\ne2\ne3\n", false);
        ExtensionManager.onCreateActivity(activity);
        ExtensionManager.initExtension(activity, new DictionaryKeyValue(), null);
        ExtensionManager.networkDisabled = true; // the app-init config the last online launch cached
        Utility.putPrefString("com.taltavik.non_cloud_prefs", "appInitializeJson", "{\"ri_analytics_db_config\":"
                + "{\"enabled\":\"true\",\"remaining_data_dump_upload_threshold_ms\":\"0\","
                + "\"url\":\"https://" + ANALYTICS + UPLOAD + "\",\"auto_upload_interval_ms\":\"-1\"}}");
        AppInitializeConfig.initialize(false);
        ExtensionGDX.setInitDone(true);
        RemoteConfigManager.setListener(state -> { });
        RIAnalyticsAgentRoomDBClient.cacheDrained = false; // a new process: the old cache not yet uploaded
        AnalyticsManager.init();
        waitFor(() -> !Gdx.files.local("analyticsReport_uploaded").exists());

        StringBuilder sent = new StringBuilder(); // the old cache's events among the uploads
        for (Backend.Request request : backend.received(ANALYTICS, UPLOAD)) {
            for (String line : new Base64EncoderAndroid().decode(request.param("data")).split("\n")) {
                sent.append(line.matches("e\\d") ? line + "\n" : "");
            }
        }
        assertEquals("e4\n", sent.toString());
        backend.stop();
    }

    private static WorkInfo.State workerState() {
        try {
            List<WorkInfo> workers = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                    .getWorkInfosForUniqueWork("analytics_db_worker").get();
            return workers.isEmpty() ? null : workers.get(0).getState();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String rows() { // Room answers off the main thread only
        return CompletableFuture.supplyAsync(() -> {
            StringBuilder all = new StringBuilder();
            for (RIAnalyticEventsTableRow row : RIAnalyticsAgentRoomDBClient.getDbAccessor().getEventsBatch(100000)) {
                all.append("uid=").append(row.uid).append(' ').append(row.eventJson).append('\n');
            }
            return all.toString();
        }).join();
    }

    private static void run(Device device, BooleanSupplier done) {
        for (int frame = 0; frame < 1500 && !done.getAsBoolean(); frame++) {
            device.frame();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
