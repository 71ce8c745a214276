package com.taltavik.riextensions.cloudsync2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import devicestandin.Backend;
import devicestandin.CloudSaves;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class CloudSyncManagerTest {
	private Backend backend;
	private Device device;

	@Before
	public void startAtTheLevelMap() throws Exception {
		backend = Backend.start();
		device = Device.start(AndroidLauncher.class, 480, 800);
		device.frames(60);
		reachTheLevelMap();
	}

	@After
	public void close() {
		device.close();
		backend.stop();
	}

	/**
	 * The player signs in with the phone's Google account: the save goes up to the cloud-sync host. Signed in on another
	 * phone, the player gets that save: downloaded and restored.
	 */
	@Test
	public void aSaveIsUploadedOnSignInAndDownloadedOnAnotherPhone() throws Exception {
		assertEquals("[true, false]", signIn().toString());
		CloudSaves.Save uploaded = backend.cloudSaves.accounts.get(Device.ACCOUNT);
		assertEquals(Utility.getInstallationId(), uploaded.installation);

		// this phone plays the other one: the account's save is now that of a player it has never been
		backend.cloudSaves.accounts.put(Device.ACCOUNT, new CloudSaves.Save(uploaded.zip, "first-phone", "Pixel 8"));
		Object before = GameManager.currentView;
		assertEquals("[true, true]", signIn().toString());
		assertEquals(1, backend.received(CloudSaves.HOST, "/cloudSync/download.php").size());
		for (int frame = 0; frame < 3000 && GameManager.currentView == before; frame++) {
			device.frame(); // the game restarts on the restored save
		}
		assertTrue(GameManager.currentView instanceof ViewLevelSelect && GameManager.currentView != before);
		assertArrayEquals(uploaded.zip, Gdx.files.local("downloaded_cloud_sync.zip").readBytes()); // restored from it
	}

	/**
	 * Another phone saved to the account meanwhile: the next launch shows both saves, and the player keeps this phone's,
	 * which then goes up as the account's save. Each card names its phone and when it was played.
	 */
	@Test
	public void differingSavesOpenTheConflictViewAndThePlayersChoiceIsKept() throws Exception {
		signIn();
		byte[] other = backend.cloudSaves.accounts.get(Device.ACCOUNT).zip;
		backend.cloudSaves.accounts.put(Device.ACCOUNT, new CloudSaves.Save(other, "another-phone", "Pixel 8"));
		device.relaunch();
		device.framesUntil(() -> ExtensionGDX.currentView instanceof ViewCloudSyncConflict, 3000);
		device.frames(30);
		device.screenshot(new File("target/shots/cloud-conflict.png"));
		ViewCloudSyncConflict view = (ViewCloudSyncConflict) ExtensionGDX.currentView;
		StringPosition cloudTitle = (StringPosition) view.cloudDataPositions.get(0);
		assertEquals("Pixel 8", cloudTitle.text); // the cloud's card names its phone
		assertTrue(cloudTitle.bone.getY() * view.panelBone.getY() > 0); // at a size that shows
		for (int tap = 0; tap < 10 && "another-phone".equals(backend.cloudSaves.accounts.get(Device.ACCOUNT).installation); tap++) {
			device.tap(184, 495); // "THIS DEVICE", again if the panel was not yet waiting for it
			device.frames(30);
		}
		assertEquals(Utility.getInstallationId(), backend.cloudSaves.accounts.get(Device.ACCOUNT).installation);
		for (int frame = 0; frame < 3000 && !(GameManager.currentView instanceof ViewLevelSelect); frame++) {
			device.frame(); // the game goes on to the level map
		}
	}

	/** A phone without a Google account: the sign-in ends in its error, and nothing is saved for an account. */
	@Test
	public void withoutAnAccountOnThePhoneTheSignInFails() throws Exception {
		AccountManager.get(RuntimeEnvironment.getApplication()).removeAccountExplicitly(new Account(Device.ACCOUNT, "com.google"));
		assertEquals("[false, false]", signIn().toString());
		assertTrue(backend.cloudSaves.accounts.isEmpty());
	}

	private void reachTheLevelMap() throws Exception {
		device.relaunch();
		device.framesUntil(() -> GameManager.currentView instanceof ViewLevelSelect && !CloudSyncManager.initPending, 3000);
		assertTrue(GameManager.currentView instanceof ViewLevelSelect);
		for (int settled = 0, frame = 0; settled < 120 && frame < 3000; frame++) {
			device.frame(); // the launch's cloud syncs are done (consent may start the sync twice)
			settled = CloudSyncManager.initPending ? 0 : settled + 1;
		}
	}

	/** Signs in with Google as the level map's save popup does; what the sign-in reported: success and a fresh restore. */
	private List<Boolean> signIn() {
		List<Boolean> result = new CopyOnWriteArrayList<>();
		CloudSyncManager.signInWithGoogle(new SignInListener() {
			public void onProgress(float progress) {
			}

			public void onUserInfo(HashMap userInfo, Texture texture) {
			}

			public void onComplete(boolean wasSuccessful, boolean isFresh) {
				result.add(wasSuccessful);
				result.add(isFresh);
			}
		});
		device.framesUntil(() -> !result.isEmpty(), 3000);
		return result;
	}
}
