package com.taltavik.ext_gamemanager.assetbundles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.newgameproject.android.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
		for (int frame = 0; frame < 1500 && !(downloads.size() == 1 && AssetsBundleManager.isPreloaded(bundle)); frame++) {
			device.frame();
		}
		assertEquals(1, downloads.size());
		assertTrue(AssetsBundleManager.isPreloaded(bundle)); // extracted

		FileHandle map = AssetsBundleManager.getBundleFile("maps/episode1/area01/mission06/mission06.map");
		assertEquals(Files.FileType.Local, map.type()); // the extracted copy
		assertArrayEquals(Backend.file("bundles/maps/episode1/area01/mission06/mission06.map"), map.readBytes());
		device.close();
		backend.stop();
	}
}
