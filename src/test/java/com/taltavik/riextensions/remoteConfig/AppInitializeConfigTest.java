package com.taltavik.riextensions.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class AppInitializeConfigTest {

	/** The launch asks the config server for the app-init config; its sections turn the SDK's modules on. */
	@Test
	public void theAppInitConfigFromTheServerTurnsTheModulesOn() throws Exception {
		Backend backend = Backend.start();
		Device device = Device.start(AndroidLauncher.class, 480, 800);
		device.framesUntil(() -> InitTracker.moduleStatuses.containsKey("AnalyseStorage"), 900);
		assertEquals(1, backend.received("config.example", "/DynamicConfiguration/AppInitializeConfig/").size());
		for (String module : new String[] {"AppInitConfig_init", "AppsFlyerManager_init", "RIAnalyticsAgent_init",
				"ri_analytics_db_client", "getInstallSourceInfo"}) {
			assertEquals(module, InitTracker.status.success, InitTracker.moduleStatuses.get(module));
		}
		assertEquals("com.android.vending", ExtensionManager.getInstallSource());
		assertTrue(AppInitializeConfig.getInstance().isAnalyticsEnabled());
		assertEquals(4000, AppInitializeConfig.getInstance().anrReportTime);
		assertTrue(ExtensionManager.performanceObserver != null);
		// cloud sync is on: its first sync went to the cloud-sync server
		assertTrue(CloudSyncManager.isCloudSyncEnabled());
		assertFalse(backend.received("cloud-sync.example", "/cloudSync/index.php").isEmpty());
		device.close();
		backend.stop();
	}
}
