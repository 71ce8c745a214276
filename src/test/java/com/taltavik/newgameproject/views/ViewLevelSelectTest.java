package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.newgameproject.LeaderboardSprint.LeaderBoardInfoScore;
import com.taltavik.newgameproject.LeaderboardSprint.ViewLeaderBoard;
import com.taltavik.newgameproject.android.AndroidLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class ViewLevelSelectTest {
	Backend backend;
	Device device;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
	}

	@After
	public void stop() {
		device.close();
		backend.stop();
	}

	/**
	 * The game from its launcher to the level map as a player gets there: started, closed during the splash (the first
	 * launch goes on to the tutorial) and started again; saved holds key/value pairs that earlier play stored.
	 */
	public static Device levelMap(String... saved) throws Exception {
		SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.taltavik.Strike_Squad", 0).edit();
		for (int i = 0; i < saved.length; i += 2) {
			prefs.putString(saved[i], saved[i + 1]);
		}
		prefs.commit();
		Device device = Device.start(AndroidLauncher.class, 480, 800);
		device.frames(60);
		device.relaunch();
		until(device, ViewLevelSelect.class, 900);
		return device;
	}

	public static void until(Device device, Class<?> view, int frames) {
		assertTrue(view.getSimpleName() + " not open", device.framesUntil(() -> view.isInstance(GameManager.currentView), frames));
	}

	/** Level 1's button, after the relaunch, plays its press and opens the loadout. */
	@Test
	public void aLevelButtonOpensTheLoadoutAfterARelaunch() throws Exception {
		device = levelMap();
		device.tap(237, 706);
		until(device, ViewSkinSelect.class, 120);
	}

	/** The phone's back key on the level map asks whether to quit (dialog 123); YES closes the game. */
	@Test
	public void theBackKeyOnTheLevelMapOpensTheExitDialogAndYesQuits() throws Exception {
		device = levelMap();
		device.back();
		device.frames(30);
		assertEquals(1, GameManager.currentView.subViews.size());
		DialogBoxView dialog = (DialogBoxView) GameManager.currentView.subViews.get(0);
		assertEquals(123, dialog.viewId);
		AndroidLauncher launcher = (AndroidLauncher) Gdx.app;
		device.tap(163, 463);
		device.framesUntil(() -> launcher.isFinishing(), 60);
		assertTrue(launcher.isFinishing());
	}

	/** CREDITS opens the credits, which scroll up and follow a drag; the back key returns to the level map. */
	@Test
	public void creditsScrollAndTheBackKeyReturnsToTheLevelMap() throws Exception {
		device = levelMap();
		device.tap(60, 778);
		until(device, ViewCredits.class, 60);
		ViewCredits credits = (ViewCredits) GameManager.currentView;
		float start = credits.scrollY;
		device.frames(30);
		assertTrue(credits.scrollY < start - 25);
		float before = credits.scrollY;
		device.drag(240, 600, 240, 300, 10);
		assertTrue(credits.scrollY < before - 150);
		device.back();
		until(device, ViewLevelSelect.class, 30);
	}

	/**
	 * With level 6 unlocked the level map shows the leaderboard button; the leaderboard asks the player's name, sends
	 * the player's top scores to the scores server and shows its answer: the others' scores, and the player's own
	 * score at the top of level 1, which beats them.
	 */
	@Test
	public void theLeaderboardShowsTheScoresServersAnswerWithThePlayersOwn() throws Exception {
		device = levelMap("lastLevelUnlocked_NEW", "6", "levelTopScores", "{0=95000}");
		device.tap(240, 125);
		until(device, ViewLeaderBoard.class, 60);
		device.framesUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30);
		device.text("Pilot7"); // typed into the name prompt
		device.tap(241, 465); // its OK
		device.framesUntil(() -> ViewLeaderBoard.getScoresForLevel(1) != null, 3000);
		assertEquals("1|95000;", backend.received("scores.example", "/Leaderboards/skyforce1945.php").get(0).param("submitScore"));
		LeaderBoardInfoScore leader = (LeaderBoardInfoScore) ViewLeaderBoard.getScoresForLevel(0).get(0);
		assertEquals("Pilot7", leader.name);
		assertEquals(95000, leader.score);
		assertEquals("Maverick", ((LeaderBoardInfoScore) ViewLeaderBoard.getScoresForLevel(0).get(1)).name);
		assertEquals(2, ViewLeaderBoard.getScoresForLevel(1).size());
	}

	/**
	 * With cloud sync on (the app-init config) and a level chosen, the level map shows the save button, its provider
	 * strip telling that no account is signed in: the loadout's back key returns there, and the button opens the
	 * save-your-progress dialog, which its X closes.
	 */
	@Test
	public void theCloudSaveButtonOpensTheSaveDialog() throws Exception {
		device = levelMap();
		device.tap(237, 706);
		until(device, ViewSkinSelect.class, 120);
		device.back();
		until(device, ViewLevelSelect.class, 60);
		ViewLevelSelect map = (ViewLevelSelect) GameManager.currentView;
		assertEquals("saveYourProgress", map.saveProgressButton.skeleton.skeleton.findSlot("botton").getAttachment().getName());
		device.tap(120, 720);
		device.frames(40);
		assertTrue(map.saveProgressPopUp.active);
		device.tap(356, 299); // its X
		device.frames(40);
		assertFalse(map.saveProgressPopUp.active);
	}
}
