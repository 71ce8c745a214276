package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class ViewGameplayTest {

	/**
	 * Level 1 started from the loadout, as the level map starts it: the plane shoots the waves down
	 * by itself, picks up the coins that fall onto it, the last wave's end wins the level and the
	 * level clear shows; the next level is unlocked and the coins are stored, and a relaunch reads
	 * them back.
	 */
	@Test
	public void aLevelPlayedFromTheLoadoutEndsInTheLevelClear() throws Exception {
		Backend backend = Backend.start();
		Device device = Device.start(AndroidLauncher.class, 480, 800);
		device.frames(60);
		device.relaunch(); // past the first launch's tutorial
		device.framesUntil(() -> GameManager.currentView instanceof ViewLevelSelect, 3000);
		Gdx.app.postRunnable(() -> {
			LevelInfo.startLevelById(1);
			Game.pushView(12121);
		});
		for (int frame = 0; frame < 120; frame++) {
			device.frame();
		}
		assertTrue(GameManager.currentView instanceof ViewSkinSelect);
		device.tap(240, 87); // PLAY
		device.framesUntil(() -> ViewGameplay.levelClearScreen != null && ViewGameplay.activeScreen == ViewGameplay.levelClearScreen, 2400);
		assertTrue(ViewGameplay.levelClearScreen != null && ViewGameplay.activeScreen == ViewGameplay.levelClearScreen);
		assertEquals(3, LevelInfo.getLastUnlockedLevel()); // level 2 (index 2) unlocked, stored as its index + 1
		int coins = ScoreManager.getCoins();
		assertEquals(coins, Integer.parseInt(Storage.getString("CoinsCollected", "0")), 1); // stored by the level clear (a coin picked up in the frame the level ends comes after)

		device.relaunch();
		device.framesUntil(() -> GameManager.currentView instanceof ViewLevelSelect, 900);
		assertEquals(Integer.parseInt(Storage.getString("CoinsCollected", "0")), ScoreManager.getCoins());
		assertEquals(3, LevelInfo.getLastUnlockedLevel());
		device.close();
		backend.stop();
	}

	/**
	 * The tutorial level that the first launch loads, lost: each time the enemies' fire takes the plane's last
	 * health a life is spent and the plane comes back with a machine-gun drone, which fires; once the last life is gone the
	 * save-me offer shows, and its countdown running out (the offer declined) ends the level in game over, the
	 * level not won.
	 */
	@Test
	public void aLevelLostEndsThroughSaveMeInGameOver() throws Exception {
		Backend backend = Backend.start();
		Device device = Device.start(AndroidLauncher.class, 480, 800);
		device.frames(60); // the splash is up
		for (int frame = 0; frame < 900 && !(GameManager.currentView instanceof ViewGameplay && ViewGameplay.activeScreen == null); frame++) {
			device.frame(); // the tutorial loads
		}
		int unlocked = LevelInfo.getLastUnlockedLevel();
		Player plane = ViewGameplay.playerQuery.getPlayer();
		PlayerProfile.setLives(2); // two lives to lose, before the level's enemies are all shot down
		for (int lives = PlayerProfile.getLives(); lives > 0; lives--) {
			plane.currentHP = 1; // one hit from the end
			for (int frame = 0; frame < 600 && !plane.isDead(); frame++) {
				device.frame(); // the enemies' fire takes it
			}
			for (int frame = 0; frame < 300 && plane.isDead() && ViewGameplay.activeScreen == null; frame++) {
				device.frame(); // the die state's wait, then the respawn
			}
			assertEquals(lives - 1, PlayerProfile.getLives());
			if (lives > 1) {
				assertEquals(plane.maxHP, plane.currentHP, 0); // back in the air
				assertTrue(plane.hasDrone(86)); // with the machine-gun drone
				device.frames(30); // its guns start again
				assertTrue(isFiring(plane));
				boolean droneFired = false;
				for (int frame = 0; frame < 120 && !droneFired; frame++) {
					device.frame();
					for (int i = 0; i < PolygonMap.getInstance().gameObjects.size(); i++) {
						droneFired |= PolygonMap.getInstance().gameObjects.get(i) instanceof PlayerMachineGunBullet;
					}
				}
				assertTrue(droneFired); // the drone's machine-gun bullets fly
			}
		}
		assertSame(ViewGameplay.shopScreen, ViewGameplay.activeScreen); // save-me
		for (int frame = 0; frame < 1500 && ViewGameplay.activeScreen != ViewGameplay.gameOverScreen; frame++) {
			device.frame(); // its countdown runs out
		}
		assertSame(ViewGameplay.gameOverScreen, ViewGameplay.activeScreen);
		assertEquals(unlocked, LevelInfo.getLastUnlockedLevel());
		device.close();
		backend.stop();
	}

	/**
	 * The boss level (level 2 of levelInfo.json): its boss (an isBoss enemy) takes the plane's bullets, pooled
	 * bullets that hit it before hitting it again, until it is shot down and the level is won.
	 */
	@Test
	public void theBossLevelPlaysToItsEnd() throws Exception {
		Backend backend = Backend.start();
		Device device = Device.start(AndroidLauncher.class, 480, 800);
		device.frames(60);
		device.relaunch(); // past the first launch's tutorial
		device.framesUntil(() -> GameManager.currentView instanceof ViewLevelSelect, 3000);
		Gdx.app.postRunnable(() -> {
			LevelInfo.startLevelById(2);
			Game.pushView(12121);
		});
		device.frames(120);
		device.tap(240, 87); // PLAY
		EnemyCustomAnim boss = null;
		for (int frame = 0; frame < 1200 && boss == null; frame++) {
			device.frame();
			for (int i = 0; GameManager.currentView instanceof ViewGameplay && PolygonMap.getInstance().enemies != null && i < PolygonMap.getInstance().enemies.size(); i++) {
				EnemyCustomAnim enemy = (EnemyCustomAnim) PolygonMap.getInstance().enemies.get(i);
				boss = enemy.isFacingTarget ? enemy : boss;
			}
		}
		assertTrue(LevelInfo.getCurrentLevel().bossLevel && boss != null);
		device.framesUntil(() -> ViewGameplay.activeScreen == ViewGameplay.levelClearScreen, 2400);
		assertSame(ViewGameplay.levelClearScreen, ViewGameplay.activeScreen);
		assertTrue(boss.currentHP <= 0);
		device.close();
		backend.stop();
	}

	private static boolean isFiring(Player plane) {
		for (int i = 0; i < plane.childrenList.size(); i++) {
			Entity child = (Entity) plane.childrenList.get(i);
			if (child.ID == 353 && ((BulletSpawner) child).spawnTimer.isRunning()) {
				return true; // its bullet spawner runs
			}
		}
		return false;
	}
}
