package com.taltavik.riextensions.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.views.ViewLevelSelect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class RIGamePlayRecorderTest {

	/** The game started and relaunched, on the level map, with the recorder running (the server's config starts it). */
	static Device recording() throws Exception {
		Device device = Device.start(AndroidLauncher.class, 480, 800);
		device.frames(60);
		device.relaunch();
		device.framesUntil(() -> GameManager.currentView instanceof ViewLevelSelect && RIGamePlayRecorder.metaRecorded, 3000);
		assertTrue(RIGamePlayRecorder.metaRecorded); // recording
		return device;
	}

	/**
	 * The remote config's ri_recorder_config starts the recorder; when the player leaves the game the recording is
	 * written, and its upload worker sends it to the recorder's upload host.
	 */
	@Test
	public void aRecordingIsUploadedWhenThePlayerLeaves() throws Exception {
		Backend backend = Backend.start();
		Device device = recording();
		device.frames(120); // the launch's start-up is over
		device.away(5000);
		device.framesUntil(() -> !backend.received("upload.example", "/recorder.php").isEmpty(), 3000);
		assertFalse(backend.received("upload.example", "/recorder.php").isEmpty());
		assertTrue(backend.received("upload.example", "/recorder.php").get(0).text().contains("filename=\""));
		device.close();
		backend.stop();
	}

	/**
	 * Text the SDK's font draws inside the screen, right of its left edge, goes into the recording: the recorder
	 * counts it and takes a text track for it.
	 */
	@Test
	public void aTextDrawnRightOfTheLeftEdgeIsRecorded() throws Exception {
		Backend backend = Backend.start();
		Device device = recording();
		int texts = (Integer) RIGamePlayRecorder.counters.getOrDefault("text", 0);
		Gdx.app.postRunnable(() -> {
			PolygonSpriteBatch batch = new PolygonSpriteBatch();
			batch.begin();
			Bitmap.drawText(batch, "Rate us", 300, 200); // the SDK's GameFont draws it
			batch.end();
			batch.dispose();
		});
		device.frame();
		assertEquals(texts + 1, RIGamePlayRecorder.counters.getOrDefault("text", 0));
		assertNotNull(RIGamePlayRecorder.getContainer("text#" + texts)); // its text track
		device.close();
		backend.stop();
	}
}
