package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AirstrikeBooster;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.AircraftMissile;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.LeaderboardSprint.ViewLeaderBoard;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

/**
 * The overlays of a level, each reached the way a player reaches it: the game's first launch goes from the splash
 * into the first level, where these run (screen 480x800; taps in screen pixels).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class ViewGameplayOverlaysTest {
	private Backend backend;
	private Device device;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
	}

	/** The game's first launch plays the tutorial level. */
	private void firstLaunch() throws Exception {
		device = Device.start(AndroidLauncher.class, 480, 800);
		framesUntil(() -> GameManager.currentView instanceof ViewGameplay && ViewGameplay.activeScreen == null, 900);
	}

	/** From the level map after a relaunch, the level's loadout and its PLAY, into the level's play. */
	private void play(int levelId, String... saved) throws Exception {
		device = ViewLevelSelectTest.levelMap(saved);
		Gdx.app.postRunnable(() -> {
			LevelInfo.startLevelById(levelId);
			Game.pushView(12121);
		});
		device.frames(120);
		device.tap(240, 87); // PLAY
		framesUntil(() -> GameManager.currentView instanceof ViewGameplay && ViewGameplay.activeScreen == null, 900);
	}

	/** A tap on the middle of a control, from its design position (720x1280) to the screen's pixels. */
	private void tap(GUIObject control) {
		device.tap((int) ((control.getX() + control.getX2()) / 2 * device.width / GameManager.screenWidth),
				(int) ((control.getY() + control.getY2()) / 2 * device.height / GameManager.screenHeight));
	}

	@After
	public void close() {
		device.close();
		backend.stop();
	}

	private void framesUntil(java.util.function.BooleanSupplier done, int most) {
		assertTrue(device.framesUntil(done, most));
	}

	/**
	 * The pause button opens the pause screen; resume counts down back into play; the phone's back key opens it too,
	 * and exit goes to the level map.
	 */
	@Test
	public void pauseResumesThePlayOrQuitsToTheLevelMap() throws Exception {
		firstLaunch();
		device.tap(444, 32);
		device.frames(10);
		assertTrue(ViewGameplay.activeScreen instanceof ScreenPause);
		device.tap(240, 287); // resume
		framesUntil(() -> ViewGameplay.activeScreen == null, 200);

		device.back();
		device.frames(10);
		assertTrue(ViewGameplay.activeScreen instanceof ScreenPause);
		device.tap(240, 512); // exit
		framesUntil(() -> GameManager.currentView instanceof ViewLevelSelect, 200);
	}

	/**
	 * Offline with no offline levels in the wallet, the level is walled; try again does nothing while offline and
	 * lets the player back in once the phone is online.
	 */
	@Test
	public void theNoInternetWallHoldsTheLevelUntilThePhoneIsOnline() throws Exception {
		firstLaunch();
		device.network(false);
		framesUntil(() -> ViewGameplay.activeScreen == ViewGameplay.noInternetScreen, 200);
		device.frames(30);
		device.tap(143, 487); // try again
		device.frames(40);
		assertSame(ViewGameplay.noInternetScreen, ViewGameplay.activeScreen);
		device.network(true);
		device.tap(143, 487);
		device.frames(40);
		assertNull(ViewGameplay.activeScreen);
	}

	/**
	 * On a second launch (the game asks for a rating on even launches), a level from the server's rate-me level on
	 * ends in the level clear with the rate-us panel: five stars submitted open the store's page of the game; then
	 * its leaderboard button (shown from the server's threshold level on) opens the leaderboard.
	 */
	@Test
	public void theLevelClearsFiveStarsGoToTheStorePageAndItsLeaderboardButtonOpensTheLeaderboard() throws Exception {
		ScreenLevelClear levelClear = levelClearWithRating();
		device.tap(331, 431); // the fifth star
		assertEquals(5, levelClear.userRating);
		tap(levelClear.closeButton); // SUBMIT
		device.frames(5);
		Intent store = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.taltavik.skyforce1945", store.getDataString());
		assertEquals("rated", Storage.getString("rateApp", "NA"));
		tap(levelClear.leaderboardButton);
		framesUntil(() -> GameManager.currentView instanceof ViewLeaderBoard, 200);
	}

	/** Fewer stars submitted on the rate-us panel are logged as a bad rating and thanked in the game's dialog. */
	@Test
	public void theLevelClearsFewerStarsAreThanked() throws Exception {
		ScreenLevelClear levelClear = levelClearWithRating();
		device.tap(240, 431); // the third star
		tap(levelClear.closeButton); // SUBMIT
		device.frames(5);
		assertEquals(3, levelClear.userRating);
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		DialogBoxView thanks = (DialogBoxView) GameManager.currentView.subViews.get(GameManager.currentView.subViews.size() - 1);
		assertEquals("Thank you for rating.", thanks.messageBox.textLines[0].text.trim());
	}

	private ScreenLevelClear levelClearWithRating() throws Exception {
		StringBuilder answer = new StringBuilder("{\"remote_config\":" + Backend.text("remote_config.json")
				.replace("\"rateMeLevel\": \"12\"", "\"rateMeLevel\": \"0\"").replace("\"leaderboardLevelThreshold\": 5", "\"leaderboardLevelThreshold\": 1"));
		for (String name : backend.feedback) {
			answer.append(",").append(Backend.text(name), 1, Backend.text(name).length() - 1);
		}
		backend.route("backend.example", "/BackendManager/BackendManager.php", request -> Backend.utf8(answer + "}"));
		play(0);
		framesUntil(() -> ViewGameplay.activeScreen == ViewGameplay.levelClearScreen, 1500);
		ScreenLevelClear levelClear = (ScreenLevelClear) ViewGameplay.levelClearScreen;
		assertTrue(levelClear.showRating);
		device.frames(60);
		return levelClear;
	}

	/** The boss level's first wave ends in the boss warning (its map's showWarning event). */
	@Test
	public void theBossLevelsFirstWaveEndsInTheBossWarning() throws Exception {
		play(2);
		framesUntil(() -> ViewGameplay.activeScreen instanceof ScreenWarning, 1500);
	}

	/**
	 * With the air strike (the booster the loadout equips first) in stock, the booster button's tap sends the air
	 * strike plane over the screen, where it hits the enemies; the stock goes one down.
	 */
	@Test
	public void theBoosterButtonSendsTheAirStrike() throws Exception {
		play(1, "AirstrikeCount", "2");
		ViewGameplay level = ViewGameplay.getInstance();
		framesUntil(() -> PolygonMap.getInstance().enemies.size() > 0, 300);
		int stock = level.airStrikeBoosters;
		tap(level.boosterButton);
		assertEquals(stock - 1, level.airStrikeBoosters);
		framesUntil(() -> AirstrikeBooster.hitObjects.size() > 0, 300);
	}

	/**
	 * The tutorial's helicopter, shot down, offers itself as a ride: the jump key boards it, and the key pressed in
	 * the ride fires its missile.
	 */
	@Test
	public void theShotDownHelicopterIsBoardedAndFiresItsMissile() throws Exception {
		firstLaunch();
		framesUntil(() -> ViewGameplay.playerQuery.getPlayer().rideToEnter != null, 600);
		device.press(KeyEvent.KEYCODE_SPACE);
		framesUntil(() -> ViewGameplay.playerQuery.getPlayer() instanceof PlayerAircraft
				&& ((PlayerAircraft) ViewGameplay.playerQuery.getPlayer()).mode == PlayerAircraft.Mode.FLY, 300);
		device.press(KeyEvent.KEYCODE_SPACE);
		boolean fired = false;
		for (int i = 0; i < PolygonMap.getInstance().gameObjects.size(); i++) {
			fired |= PolygonMap.getInstance().gameObjects.get(i) instanceof AircraftMissile;
		}
		assertTrue(fired);
	}

	/**
	 * A map's enemy that the player boards directly (its directPlayerRide, without playerRide) is built with that
	 * ride.
	 */
	@Test
	public void anEnemyBoardedDirectlyIsBuiltWithItsRide() throws Exception {
		firstLaunch();
		DictionaryKeyValue row = new DictionaryKeyValue(); // the tutorial map's helicopter, boarded directly
		row.put("name", "enemyCustomAnim_aircraft");
		row.put("mapPath", PolygonMap.getInstance().mapFilePaths[0]);
		row.put("position", "(360,-60,15)");
		row.put("rotation", "(0,0,0)");
		row.put("scale", "(1,1,1)");
		row.put("attributes", "HP=20;directPlayerRide=41;attached_spine_animation_path=ride");
		Enemy[] heli = new Enemy[1];
		Gdx.app.postRunnable(() -> heli[0] = (Enemy) PolygonMap.getInstance().createEnemyCustomAnimation(row));
		device.frame();
		assertTrue(heli[0].directRide);
		assertEquals(41, heli[0].rideId);
	}

	/** An enemy bullet (its art has no blood bone) that is destroyed plays its spawner's impact effect. */
	@Test
	public void anEnemyBulletPlaysItsImpactEffect() throws Exception {
		firstLaunch();
		BulletData data = new BulletData(); // as a bullet spawner fills it
		data.hitEffect = VFXData.parseSpec("additiveSpine/_powerUpBrk");
		Point at = ViewGameplay.playerQuery.getPlayer().position; // it hits the plane
		data.setMotionValues(at.x, at.y, 0, 1, 1, 1, 0, 1, false, 16);
		data.hp = 1;
		CustomBullet[] bullet = new CustomBullet[1];
		Gdx.app.postRunnable(() -> {
			bullet[0] = CustomBullet.spawn(data);
			bullet[0].destroyBullet();
		});
		device.frame();
		boolean played = false;
		for (int i = 0; i < PolygonMap.getInstance().entityList.size(); i++) {
			Object effect = PolygonMap.getInstance().entityList.get(i);
			played |= effect instanceof AdditiveVFX && ((AdditiveVFX) effect).name.equals("Caller-" + bullet[0].name);
		}
		assertTrue(played);
	}
}
