package com.taltavik.ext_gamemanager.assetbundles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static com.taltavik.newgameproject.views.ViewLevelSelectTest.levelMap;
import static com.taltavik.newgameproject.views.ViewLevelSelectTest.until;

import android.app.ProgressDialog;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ViewDownloader;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewSkinSelect;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class AssetsBundleManagerTest {

	/** From the splash on, the levels past those the game ships are fetched as bundles; their files are read from there. */
	@Test
	public void aLevelsBundleIsDownloadedExtractedAndItsFilesRead() throws Exception {
		Backend backend = Backend.start();
		Device device = Device.start(AndroidLauncher.class, 480, 800);
		String bundle = "maps_episode1_area01_mission06";
		List<Backend.Request> downloads = backend.received("assets.example", "/RemoteAssets/bundles/" + bundle + ".zip");
		device.framesUntil(() -> downloads.size() == 1 && AssetsBundleManager.isPreloaded(bundle), 1500);
		assertEquals(1, downloads.size());
		assertTrue(AssetsBundleManager.isPreloaded(bundle)); // extracted

		FileHandle map = AssetsBundleManager.getBundleFile("maps/episode1/area01/mission06/mission06.map");
		assertEquals(Files.FileType.Local, map.type()); // the extracted copy
		assertArrayEquals(Backend.file("bundles/maps/episode1/area01/mission06/mission06.map"), map.readBytes());
		device.close();
		backend.stop();
	}

	/** A launch that finds a bundle's zip in local storage, not yet extracted (the last launch closed first), extracts it. */
	@Test
	public void aBundlesZipLeftInLocalStorageIsExtractedNotDownloadedAgain() throws Exception {
		Backend backend = Backend.start();
		String bundle = "maps_episode1_area01_mission06";
		String url = "https://assets.example/RemoteAssets/bundles/" + bundle + ".zip";
		File zip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "assets_bundles/" + bundle + ".zip");
		zip.getParentFile().mkdirs();
		try (InputStream in = new URL(url).openStream()) { // the zip the server sends, as a download saved it
			java.nio.file.Files.write(zip.toPath(), in.readAllBytes());
		}
		List<Backend.Request> downloads = backend.received("assets.example", "/RemoteAssets/bundles/" + bundle + ".zip");
		downloads.clear();
		Device device = Device.start(AndroidLauncher.class, 480, 800);
		device.framesUntil(() -> !zip.exists() && AssetsBundleManager.isInitialized() && AssetsBundleManager.isPreloaded(bundle), 1500);
		assertTrue(AssetsBundleManager.isPreloaded(bundle));
		assertEquals(0, downloads.size()); // extracted from the zip it had
		assertArrayEquals(Backend.file("bundles/maps/episode1/area01/mission06/mission06.map"),
				AssetsBundleManager.getBundleFile("maps/episode1/area01/mission06/mission06.map").readBytes());
		device.close();
		backend.stop();
	}

	/**
	 * Level 4 (mission07) is not on the device: its load queues the bundle, the download view names the level while the
	 * progress dialog counts the download, then the level loads from the extracted bundle and plays.
	 */
	@Test
	public void aLaterLevelsLoadShowsTheDownloadViewThenPlaysFromItsBundle() throws Exception {
		Backend backend = Backend.start();
		Device device = levelMap("lastLevelUnlocked_NEW", "5"); // levels up to level 4 cleared or unlocked
		device.frames(30); // the map has scrolled to the current level
		device.tap(280, 615);
		until(device, ViewSkinSelect.class, 120);
		device.tap(240, 87); // PLAY
		until(device, ViewDownloader.class, 300);
		device.frames(30); // a few seconds' download on the phone's slow network
		assertTrue(GameManager.currentView instanceof ViewDownloader);
		ProgressDialog progress = AndroidProgressDialogBox.getInstance().progressDialog;
		assertTrue(progress.isShowing() && ShadowDialog.getLatestDialog() == progress);
		until(device, ViewGameplay.class, 300);
		for (int frame = 0; frame < 600 && ViewGameplay.activeScreen != null; frame++) {
			device.frame(); // the level loads
		}
		assertEquals(null, ViewGameplay.activeScreen); // in play
		assertEquals("07", LevelInfo.getCurrentLevel().getMission());
		assertEquals(1, backend.received("assets.example", "/RemoteAssets/bundles/maps_episode1_area01_mission07.zip").size());
		assertEquals(Files.FileType.Local, AssetsBundleManager.getBundleFile(LevelInfo.getMapPath(LevelInfo.getCurrentLevel())).type());
		assertTrue(PolygonMap.entitiesByName.containsKey("Wave_Manager1")); // the bundle's map, its waves
		assertFalse(progress.isShowing());
		device.close();
		backend.stop();
	}
}
