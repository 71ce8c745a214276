package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

/** The rules a level's play rests on, on the tutorial level that the first launch loads. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class WaveManagerTest {

	/**
	 * An enemy of the first wave shot down counts a kill and its XP and drops coins and its power-up, which
	 * falls onto the plane and changes its guns; once the last wave's manager ends, its end switch wins the
	 * level and the level clear follows; after the last level, in a first session that never opened the level
	 * map, NEXT opens the credits.
	 */
	@Test
	public void aKillScoresAndDropsCoinsAndTheLastWavesEndWinsTheLevel() throws Exception {
		Backend backend = Backend.start();
		Device device = Device.start(AndroidLauncher.class, 480, 800);
		device.frames(60); // the splash is up
		device.framesUntil(() -> firstEnemyOnScreen() != null, 900); // loading, then the first wave comes in
		EnemyCustomAnim enemy = firstEnemyOnScreen();
		int kills = ComboManager.killCount;
		float xp = ComboManager.pendingXp;
		int coins = countCoins();
		enemy.takeDamage(null, enemy.currentHP); // shot down
		device.frames(2);
		assertEquals(kills + 1, ComboManager.killCount);
		assertTrue(ComboManager.pendingXp > xp);
		assertTrue(countCoins() > coins);
		assertTrue(firstOnMap(PowerUps.class) != null); // and this enemy's power-up
		device.framesUntil(() -> firstOnMap(PowerUps.class) == null, 400); // it falls onto the plane, which picks it up
		assertTrue(firstOnMap(PowerUps.class) == null);
		String gun = firingSpawner();
		assertTrue(gun != null && !gun.equals("playerBulletSpawner1")); // the plane fires its variant's gun

		LevelInfo.currentLevel = (Level) LevelInfo.levels.get(LevelInfo.getLevelCount() - 1); // played as the last level
		((Wave) PolygonMap.wavesByName.get("wave1")).waveManager.endWaveManager(); // the last wave is over
		device.frame();
		assertEquals(24, ViewGameplay.playerQuery.getPlayer().stateManager.currentState.stateTime); // victory
		device.frames(150);
		assertSame(ViewGameplay.levelClearScreen, ViewGameplay.activeScreen);
		device.tap(240, 637); // NEXT
		device.frames(60);
		assertTrue(GameManager.currentView instanceof ViewCredits);
		device.close();
		backend.stop();
	}

	/** A cinematic's action "activate|true", split by its timeline's parser, leaves a wave spawn point on: the value follows the name. */
	@Test
	public void aCinematicActionSetsASpawnPointFromItsValue() throws Exception {
		Backend backend = Backend.start();
		Device device = Device.start(AndroidLauncher.class, 480, 800);
		device.frames(60); // the splash is up
		device.framesUntil(() -> firstEnemyOnScreen() != null, 3000); // loading, then the first wave comes in
		WaveManagerSpawnPoint point = (WaveManagerSpawnPoint) firstOnMap(WaveManagerSpawnPoint.class);
		EntityTimeLineManager cinematic = new EntityTimeLineManager();
		EntityTimeLineManager.parseActionTimeLine(cinematic, new JsonReader().parse("[{action: 'activate|true', time: 2}]"));
		point.currentEntityTimeLineManager = cinematic;
		((CinematicTimeLine) cinematic.timeLines.get(0)).applyFrame(point, 1); // the action's frame
		assertTrue(point.activated);
		device.close();
		backend.stop();
	}

	private static EnemyCustomAnim firstEnemyOnScreen() {
		if (!(GameManager.currentView instanceof ViewGameplay) || ViewGameplay.activeScreen != null || PolygonMap.getInstance().enemies.size() == 0) {
			return null;
		}
		EnemyCustomAnim enemy = (EnemyCustomAnim) PolygonMap.getInstance().enemies.get(0);
		return enemy.wasInsideScreen ? enemy : null;
	}

	private static Object firstOnMap(Class<?> type) {
		for (int i = 0; i < PolygonMap.getInstance().entityList.size(); i++) {
			if (type.isInstance(PolygonMap.getInstance().entityList.get(i))) {
				return PolygonMap.getInstance().entityList.get(i);
			}
		}
		return null;
	}

	private static String firingSpawner() {
		Player plane = ViewGameplay.playerQuery.getPlayer();
		for (int i = 0; i < plane.childrenList.size(); i++) {
			Entity child = (Entity) plane.childrenList.get(i);
			if (child.ID == 353 && ((BulletSpawner) child).spawnTimer.isRunning()) {
				return child.name;
			}
		}
		return null;
	}

	private static int countCoins() {
		int count = 0;
		for (int i = 0; i < PolygonMap.getInstance().entityList.size(); i++) {
			if (PolygonMap.getInstance().entityList.get(i) instanceof Coin) {
				count++;
			}
		}
		return count;
	}
}
