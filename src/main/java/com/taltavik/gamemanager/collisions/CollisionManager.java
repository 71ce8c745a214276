/*
 * Keeps a table of named collision layers, each with an index, a debug color and a row and column
 * in a matrix saying which layer pairs may collide, and runs one collision pass per frame.
 * registerDefaultLayers adds every layer with addLayer before calling setLayerCollisions, which
 * requires its layers to exist already. checkCollisions tests the player against collidable
 * bullets, then enemies in the grid cells listed by PolygonMap against active bullets, then pairs
 * of entities inside those cells, and finally runs the bullet manager's own check. The static
 * firstObject, secondObject and resolvedCollisionPairs are shared by these stages, so a pair key
 * handled in one stage is skipped by later stages of the same pass.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.HashSet;
import com.taltavik.platform.Iterator;

public class CollisionManager {
	/**
	 * These three maps are filled together by addLayer; a layer's index is the matrix size at the
	 * moment it was added.
	 */
	static public DictionaryKeyValue<String, Integer> layerIndexByName = new DictionaryKeyValue<>();
	static public DictionaryKeyValue<Integer, Color> layerColorByIndex = new DictionaryKeyValue<>();
	static public DictionaryKeyValue<Integer, String> layerNameByIndex = new DictionaryKeyValue<>();

	/**
	 * Entry [a][b] is 1 when layers a and b may collide; it starts as 0 by 0 and grows by one row
	 * and column per layer.
	 */
	static public int[][] layerCollisionMatrix = new int[0][0];

	/**
	 * Reassigned to each grid cell's entity map during checkCollisions; its key array is kept in
	 * gridKeys.
	 */
	public static DictionaryKeyValue entityById = new DictionaryKeyValue<Integer, Entity>();
	public static HashSet cellEntities = new HashSet<Entity>();

	// Pair keys of objects already tested during the current pass.
	public static DictionaryKeyValue resolvedCollisionPairs = new DictionaryKeyValue<Integer, Integer>();
	/**
	 * Counts outer and inner iterations of the within-cell pair loop only.
	 */
	public static int collisionQueries;
	public static int collisionCount;

	/**
	 * Scratch state for the current pass, overwritten stage by stage and nulled by deallocate.
	 */
	public static Object[] gridKeys;
	public static GameObject firstObject;
	public static GameObject secondObject;
	public static int[] gridCellIndices;

	public static void addLayer(String name, Color color) {
		if (layerIndexByName.containsKey(name)) {
			Debug.logWithLevel(name + "already exists unable to create new one", (short) 2);
			return;
		}
		// Example: with three layers the matrix is 3 by 3, so the new layer gets index 3 and the
		// matrix becomes 4 by 4.
		int index = CollisionManager.layerCollisionMatrix.length;
		layerIndexByName.put(name, index);
		layerColorByIndex.put(index, color);
		layerNameByIndex.put(index, name);

		// The old values are copied and the new row and column stay 0, so a new layer collides
		// with nothing until setLayerCollisions marks it.
		int[][] newLayerCollisionMatrix = new int[CollisionManager.layerCollisionMatrix.length + 1][CollisionManager.layerCollisionMatrix.length + 1];
		for (int i = 0; i < CollisionManager.layerCollisionMatrix.length; i++) {
			for (int j = 0; j < CollisionManager.layerCollisionMatrix.length; j++) {
				newLayerCollisionMatrix[i][j] = CollisionManager.layerCollisionMatrix[i][j];
			}
		}
		CollisionManager.layerCollisionMatrix = newLayerCollisionMatrix;
	}

	public static void checkCollisions() {
		// Without a camera rectangle the whole pass is skipped, including the bullet manager's
		// check and the timing stat.
		if (CameraController.cameraRect == null)
			return;

		long startTime = System.currentTimeMillis();
		// Cleared each pass so pair keys only suppress repeats within this frame.
		resolvedCollisionPairs.clear();

		if (Debug.topLevelDebug) DebugScreenDisplay.collisionLog.clear();
		collisionCount = 0;
		collisionQueries = 0;

		// Camera width and height are handed to assignCells and checkCollision under these names.
		int tileSize = (int) CameraController.getWidth();
		int poolBounds = (int) CameraController.getHeight();

		CustomBulletManager bm = CustomBulletManager.getInstance();
		PolygonMap polygonMap = PolygonMap.getInstance();
		// prepareFrame runs before any bullet is checked, so the cells reflect this frame.
		bm.prepareFrame();

		ArrayList bullets = bm.getCollidableEntities();

		// Menus have no player (nor a player query); their bullets, if any, have no player to hit.
		Player player = ViewGameplay.playerQuery == null ? null : ViewGameplay.playerQuery.getPlayer();
		// With no player, no cells are assigned for it, but checkCollision below is still called
		// with a null player.
		if (player != null) bm.assignCells(player, polygonMap.cameraPosition, tileSize, poolBounds);

		int eliminated = 0;
		int collideableBullets = 0;

		for (int i = 0; i < bullets.size(); i++) {
			CustomBullet b = (CustomBullet) bullets.get(i);
			firstObject = player;

			// Bullets rejected by the bullet manager's test are only counted in eliminated.
			if (bm.checkCollision(player, b, polygonMap.cameraPosition, tileSize, poolBounds)) {
				secondObject = b;
				collideableBullets++;

				if (secondObject.collision != null) {
					// Bullets without a collision shape, or not updated last frame, are skipped
					// before any layer test.
					if (!secondObject.wasUpdatedLastFrame()) continue;
				} else {
					continue;
				}

				if (firstObject.collision == null) continue;
				// Both layer indices must lie inside the matrix; pairs whose layers are not marked
				// 1 are skipped.
				if (layerCollisionMatrix[firstObject.collision.layerIndex][secondObject.collision.layerIndex] != 1)
					continue;

				// A pair key already recorded this pass means another stage has handled this pair.
				int pairKey = Utility.symmetricPair(firstObject.UID, secondObject.UID);
				if (resolvedCollisionPairs.containsKey(pairKey)) continue;

				collisionCount++;

				if (Debug.topLevelDebug) DebugScreenDisplay.logCollision(firstObject, secondObject);

				// The key is recorded before the overlap test, so a pair that does not overlap is
				// also not tested again this pass.
				resolvedCollisionPairs.put(pairKey, 1);
				firstObject.clearCollisions();
				secondObject.clearCollisions();
				// The second handler runs only if both collision shapes survive the first handler,
				// since onCollision may remove one.
				if (firstObject.collision.overlaps(secondObject.collision)) {
					firstObject.onCollision(secondObject);
					if (firstObject.collision != null) {
						if (secondObject.collision != null) {
							secondObject.onCollision(firstObject);
							if (!(firstObject.collision == null)) {
								if (!(secondObject.collision == null)) {

								}
							}
						}
					}
				}

			} else {
				eliminated++;
			}
		}

		// Cell indices come from PolygonMap; indices outside the grid are skipped below.
		gridCellIndices = PolygonMap.updateCellIds;
		if (gridCellIndices != null) {
			int enemies = 0;
			int bulletsPerGrid = 0;
			for (int g = 0; g < gridCellIndices.length; g++) {
				// Example: with 16 cells, indices 0 to 15 are handled and -1 or 16 are ignored.
				if (gridCellIndices[g] >= 0 && gridCellIndices[g] <= polygonMap.spatialGrid.cells.length - 1) {
					entityById = polygonMap.spatialGrid.getCell(gridCellIndices[g]).getEntitiesByUidInteger();
					gridKeys = entityById.keys();
					cellEntities = polygonMap.spatialGrid.getCell(gridCellIndices[g]).getEnemies();

					// The full active bullet list is tested against every enemy in every listed
					// cell.
					ArrayList l = bm.getActiveBullets();

					bulletsPerGrid = l.size();
					// Enemies vs bullets.
					for (Iterator it = cellEntities.iterator(); it.advance(); ) {
						enemies++;
						Entity enemy = (Entity) it.getCurrent();
						firstObject = (GameObject) enemy;
						// The enemy's cells are assigned before its bullets are checked.
						bm.assignCells(enemy, polygonMap.cameraPosition, tileSize, poolBounds);

						for (int i = 0; i < l.size(); i++) {
							CustomBullet b = (CustomBullet) l.get(i);
							if (bm.checkCollision(player, b, polygonMap.cameraPosition, tileSize, poolBounds)) {
								secondObject = b;
								collideableBullets++;

								if (secondObject.collision != null) {
									if (!secondObject.wasUpdatedLastFrame()) continue;
								} else {
									continue;
								}

								if (firstObject.collision == null) continue;
								if (layerCollisionMatrix[firstObject.collision.layerIndex][secondObject.collision.layerIndex] != 1)
									continue;

								int pairKey = Utility.symmetricPair(firstObject.UID, secondObject.UID);
								if (resolvedCollisionPairs.containsKey(pairKey)) continue;

								collisionCount++;

								if (Debug.topLevelDebug) DebugScreenDisplay.logCollision(firstObject, secondObject);

								resolvedCollisionPairs.put(pairKey, 1);
								firstObject.clearCollisions();
								secondObject.clearCollisions();
								if (firstObject.collision.overlaps(secondObject.collision)) {
									firstObject.onCollision(secondObject);
									if (firstObject.collision != null) {
										if (secondObject.collision != null) {
											secondObject.onCollision(firstObject);
											if (!(firstObject.collision == null)) {
												if (!(secondObject.collision == null)) {

												}
											}
										}
									}
								}

							} else {
								eliminated++;
							}
						}
					}

					// Every pair of entities within the cell.
					for (int i = 0; i < gridKeys.length; i++) {
						collisionQueries++;
						Entity o = (Entity) entityById.get((Integer) gridKeys[i]);
						firstObject = o.gameObject;
						if (firstObject.collision == null) continue;
						// An object not updated last frame is skipped as first member of every
						// pair in this cell.
						if (!firstObject.wasUpdatedLastFrame()) continue;

						for (int j = i + 1; j < gridKeys.length; j++) {
							collisionQueries++;

							Entity o2 = (Entity) entityById.get((Integer) gridKeys[j]);
							secondObject = o2.gameObject;
							if (secondObject.collision == null) continue;
							if (!secondObject.wasUpdatedLastFrame()) continue;
							// Checked again because an earlier onCollision in this inner loop can
							// clear the first object's shape.
							if (firstObject.collision == null) continue;
							if (layerCollisionMatrix[firstObject.collision.layerIndex][secondObject.collision.layerIndex] != 1)
								continue;
							int pairKey = Utility.symmetricPair(firstObject.UID, secondObject.UID);
							if (resolvedCollisionPairs.containsKey(pairKey)) continue;
							collisionCount++;

							if (Debug.topLevelDebug) DebugScreenDisplay.logCollision(firstObject, secondObject);

							resolvedCollisionPairs.put(pairKey, 1);
							firstObject.clearCollisions();
							secondObject.clearCollisions();

							if (firstObject.collision.overlaps(secondObject.collision)) {
								firstObject.onCollision(secondObject);
								if (firstObject.collision != null) {
									if (secondObject.collision != null) {
										secondObject.onCollision(firstObject);
										if (!(firstObject.collision == null)) {
											if (!(secondObject.collision == null)) {

											}
										}
									}
								}
							}
						}
					}
				}
			}
			// enemies sums over all listed cells, so an enemy listed in two cells counts twice;
			// bulletsPerGrid holds the active bullet count from the last valid cell.
			DebugScreenDisplay.logFillStat("enemiesInScreen", enemies);
			DebugScreenDisplay.logFillStat("bulletSuccess", bulletsPerGrid);
		}

		// The bullet manager's own collision pass runs after all stages above.
		bm.checkCollisions(PolygonMap.getInstance().cameraPosition);
		long time = System.currentTimeMillis() - startTime;

		if (Debug.topLevelDebug) {
			DebugScreenDisplay.logFillStat("collisionCount", collisionCount);
			DebugScreenDisplay.logFillStat("collisionQueries", collisionQueries);
			DebugScreenDisplay.logFillStat("bulletEliminations", eliminated);
			DebugScreenDisplay.logFillStat("bulletSuccess", collideableBullets);
		}


		// Logged whether or not debug is on, unlike the counts above.
		DebugScreenDisplay.logFillStat("collisionTime", time);
	}

	/**
	 * An unknown index logs a warning and falls back to black.
	 */
	public static Color getLayerColor(int index) {
		Color color = layerColorByIndex.get(index);
		if (color == null) {
			Debug.logWithLevel("No Layer Found With index " + index + " setting to Default", (short) 2);
			return Color.BLACK;
		}
		return color;
	}

	/**
	 * An unknown name falls back to defaultLayer's index; if that is missing too, unboxing null
	 * throws and the catch returns -1.
	 */
	public static int getLayerIndex(String name) {
		try {
			Integer index = layerIndexByName.get(name);
			if (index == null) {
				Debug.logWithLevel("No Layer Found With Name " + name + " setting to Default", (short) 2);
				return layerIndexByName.get("defaultLayer");
			}
			return index;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Only per-pass state is reset; the layer maps and matrix are kept.
	 */
	public static void deallocate() {
		entityById.clear();
		resolvedCollisionPairs.clear();
		firstObject = null;
		secondObject = null;
		gridKeys = null;
		gridCellIndices = null;
	}

	/**
	 * Call order fixes the indices: defaultLayer is 0, playerLayer 1, and onlyWithPlayer, the
	 * twentieth, is 19.
	 */
	public static void registerDefaultLayers() {
		addLayer("defaultLayer", Color.SCARLET);
		Color playerColor = Color.YELLOW;
		addLayer("playerLayer", playerColor);
		addLayer("playerBullet", Color.CHARTREUSE);
		addLayer("enemyLayer", Color.NAVY);
		addLayer("enemyBulletDestroyable", Color.GOLDENROD);
		addLayer("enemyBulletNonDestroyable", Color.PINK);
		addLayer("playerExplosion", Color.ROYAL);
		addLayer("enemyExplosion", Color.RED);
		addLayer("layerPowerUp", Color.DARK_GRAY);
		addLayer("rideableVehicle", Color.PURPLE);
		Color switchColor = Color.FOREST;
		addLayer("switch", switchColor);
		addLayer("switch_with_bullet", switchColor);
		addLayer("environmentalDamage", Color.GOLD);
		addLayer("bulletCollidePlatform", Color.TAN);
		addLayer("bulletIgnorePlatform", Color.LIME);
		addLayer("enemyRide", Color.TEAL);
		// This layer is never passed to setLayerCollisions, so its row stays all 0; its color is
		// fully transparent.
		addLayer("ignoreCollisions", new Color(1f, 1f, 1f, 0f));
		addLayer("explosiveObject", Color.SLATE);
		addLayer("switch_with_enemy", Color.ORANGE);
		addLayer("onlyWithPlayer", playerColor);
		setLayerCollisions("playerLayer", "enemyLayer", "enemyBulletDestroyable", "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch", "switch_with_bullet", "onlyWithPlayer");
		setLayerCollisions("playerBullet", "enemyLayer", "enemyBulletDestroyable", "environmentalDamage", "switch_with_bullet");
		setLayerCollisions("enemyLayer", "rideableVehicle", "environmentalDamage");
		setLayerCollisions("enemyRide", "rideableVehicle", "environmentalDamage", "switch", "enemyLayer");
		setLayerCollisions("enemyBulletDestroyable", "rideableVehicle", "environmentalDamage");
		setLayerCollisions("layerPowerUp", "rideableVehicle");
		setLayerCollisions("rideableVehicle", "environmentalDamage", "switch", "switch_with_bullet", "onlyWithPlayer");
		setLayerCollisions("bulletCollidePlatform", "playerLayer", "playerBullet", "enemyLayer", "enemyBulletDestroyable", "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch");
		setLayerCollisions("bulletIgnorePlatform", "playerLayer", "enemyLayer", "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch", "switch_with_bullet");
		setLayerCollisions("playerExplosion", "enemyLayer", "layerPowerUp", "playerBullet", "enemyBulletDestroyable", "enemyBulletNonDestroyable");
		setLayerCollisions("enemyExplosion", "playerLayer", "rideableVehicle");
		// Listing explosiveObject against itself marks the matrix diagonal, so two explosive
		// objects can collide.
		setLayerCollisions("explosiveObject", "explosiveObject", "playerExplosion", "playerBullet", "enemyBulletDestroyable", "enemyBulletNonDestroyable", "rideableVehicle", "enemyRide", "playerLayer", "enemyLayer");
		setLayerCollisions("enemyBulletNonDestroyable", "playerLayer", "rideableVehicle", "environmentalDamage", "bulletCollidePlatform");
		setLayerCollisions("switch_with_enemy", "enemyLayer", "bulletCollidePlatform", "bulletIgnorePlatform");
	}


	/**
	 * Marks each pair in both directions, keeping the matrix symmetric; it only sets entries to 1
	 * and never clears them. An unknown name throws, leaving entries for earlier names in the list
	 * already set.
	 */
	public static void setLayerCollisions(String layerName, String... layers) {
		Integer layer1Index = layerIndexByName.get(layerName);
		if (layer1Index == null) {
			throw new RuntimeException("CollisionManager : Layer With Name " + layerName + " does not exists");
		}
		for (int i = 0; i < layers.length; i++) {
			Integer layer2Index = layerIndexByName.get(layers[i]);
			if (layer2Index == null) {
				throw new RuntimeException("CollisionManager : Layer With Name " + layers[i] + " does not exists");
			}

			layerCollisionMatrix[layer1Index][layer2Index] = 1;
			layerCollisionMatrix[layer2Index][layer1Index] = 1;
		}

	}

}
