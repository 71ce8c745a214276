/*
 * Loads a map from text or binary map files into entities, collision polygons, paths and waves,
 * places them in a spatial grid, and runs them each frame. load parses the files, then
 * initFromList creates every record and buildGrid links them and fills the grid. Each update
 * derives several rects from the camera, updates the entities that fall in range, and rebuilds the
 * draw lists that paint and paintGUI then render. The query methods read the cell id arrays that
 * update computes. The live map is shared through the static instance field, which createInstance
 * sets and clearStatics disposes.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.DecorationAnimationMoving;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.gamemanager.decorations.DecorationTimelineFX;
import com.taltavik.gamemanager.decorations.DecorationTimelineFXMoving;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.WaveManagerSpawnPoint;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.GUIDecoImages;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GameTutorial;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.customDecorations.DecoAnimCharacterSkin;
import com.taltavik.newgameproject.menu.customDecorations.DecoAnimPlayerClip;
import com.taltavik.newgameproject.menu.customDecorations.DecorationImagePlayerInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationImageRecommendedGun;
import com.taltavik.newgameproject.menu.customDecorations.DecorationImageSelectionPanel;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextCrateCost;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextCrateNumber;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextInGameRank;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextItemInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextLootCrateRemainingTime;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextPlayerInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextPlayerStaminaNum;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextRCOfSelectedItem;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextStaminaCompletionTime;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextStaminaStatus;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextUnlockInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextWeaponParts;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.menu.customDecorations.LevelSelectAreaImage;
import com.taltavik.newgameproject.menu.customDecorations.LowGadgetIndicator;
import com.taltavik.newgameproject.menu.customDecorations.VeryLowIndicator;
import com.taltavik.newgameproject.menu.guiDatabar.GUIDataBarUpgradable;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.BinaryFileReader;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.FileReader;
import com.taltavik.platform.HashSet;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.platform.StringFileReader;

import java.util.Collections;
import java.util.Set;

//loads a map's entities and keeps them in a spatial grid
public class PolygonMap {
    /**
     * Cell indices from spatialGrid.getCellIdsInView, refreshed each update; getEnemiesOnScreen
     * and findNearestEnemy read them without a range check, so update must run before those calls.
     */
    public static int[] visibleCellIds;
    /**
     * Refreshed in every update; the targeting queries and the special-entity pass skip any index
     * below 0 or past the end of spatialGrid.cells.
     */
    public static int[] updateCellIds; //Cells around update rect
    /**
     * Filled in update and replaced by screen-bound cells while DebugEntityEditor is active; the
     * static-entity pass in update draws its entities from these cells.
     */
    public static int[] paintCellIds; //Cells around paint rect
    /**
     * Name-keyed registries shared as statics; initCollections creates them, the create methods
     * and entity creator fill them, buildGrid hands them to the linking steps, and clearStatics
     * deallocates their values.
     */
    public static DictionaryKeyValue entitiesByName, extraDictionary, wavesByName, gameObjectsByName, overlayObjectsByName;
    /**
     * Each update copies the camera bounds into these and scales them differently: updateRect
     * picks entities to update, paintRect picks entities to draw and limits targeting, and the
     * others are drawn as debug outlines in paint.
     */
    public static Rect updateRect, soundRect, objectRemoveRect, bulletRemoveRect, paintRect;
    /**
     * Set from the exception message caught in parseEntityLists, getFont or getBitmap; a later
     * success does not clear it, only resetStatics does.
     */
    public static String lastErrorMessage;
    public static GUIButtonAbstract activeButton;
    public static ArrayList dataBars;
    /**
     * All five are zeroed by resetCounters, which load calls after a map is built and paintGUI
     * calls on every GUI draw.
     */
    public static int frameIndex, spawnIndex, drawCounter, updateCounter, paintCounter;
    public static float timeScale;
    public static PolygonMap instance;
    /**
     * Added to touch coordinates in getButtonAt and passed as the paint offset in
     * paintEntitiesLayer; resetStatics gives it its starting value.
     */
    public static Point screenOffset;

    /**
     * Keyed by UID so a special entity found in several update cells is updated only once per
     * frame; update clears it after that pass.
     */
    public DictionaryKeyValue updatedThisFrame = new DictionaryKeyValue<>();
    public String[] mapFilePaths;
    public Set globalIdSet;
    public Set uniqueIdSet;
    /**
     * Slot table indexed by UID modulo its length, where -1 means free; addDynamicEntity fills a
     * slot so an entity reached through several cells joins the draw list once. UIDs 42 and 10042
     * share slot 42, so whichever is added second is skipped that frame.
     */
    public int[] entityIdTable;
    /**
     * Same slot scheme as entityIdTable, used by addGlobalEntity for entities flagged
     * isGlobalEntity; both tables are allocated only in buildGrid.
     */
    public int[] globalIdTable;
    /**
     * Caches keyed by asset name and filled lazily by getBitmap, getFont and getSkeletonResources;
     * dispose releases every cached value. cellCollisions holds the polygon dictionary of the cell
     * read by the latest polygon lookup.
     */
    public DictionaryKeyValue bitmapCache, fontCache, skeletonCache, pathWays, cellCollisions;
    /**
     * entityList holds every entity update walks each frame; buttonList is what getButtonAt
     * searches for touch hits.
     */
    public LinkedList entityList, buttonList;
    /**
     * dynamicEntities, globalEntities, cachedEntities and lateEntities are cleared at the start of
     * each update; staticEntities are placed in grid cells once and picked up per frame through
     * paintCellIds; candidateUids is scratch space for findFirstCandidate.
     */
    public ArrayList extraList, gameObjects, dynamicEntities, staticEntities, guiEntities, cachedEntities, globalEntities, collisionPolys, enemies, lateEntities, scrollableButtons, candidateUids;
    /**
     * parseMapInfo replaces this with the attributes of the MAPINFO record; createEntities reads
     * levelType, cashMultiplier and xpMultiplier from it.
     */
    public DictionaryKeyValue mapInfo = new DictionaryKeyValue<>();
    /**
     * Subtracted from entity positions when drawing; parseMapInfo moves it to the top-left corner
     * of the map bounds.
     */
    public Point cameraPosition, lastCameraPosition;
    /**
     * Placeholder bounds from initCollections until parseMapInfo replaces them; buildGrid sizes
     * the grid from them and leaves out static entities whose bounds fall outside.
     */
    public Rect mapBounds;
    public String mapSuffix, mapFolder;
    public Grid spatialGrid;
    public MessageQueue messageQueue;
    /**
     * Cleared by load; when set, createDecorationImage skips images whose z position is 18 or
     * more.
     */
    public boolean reloadRequired;
    public HashSet entityNames, seenSet; //names of registered entities
    public DictionaryKeyValue candidateByUid;
    /**
     * Reset to 0 at the start of each update; updateGridCell adds one for every cell visited by a
     * global entity that needs regridding or removal.
     */
    public int globalEntityCount;
    /**
     * mapType is the value passed to load; 101 and 102 switch atlas loading, entity placement and
     * the end-of-update step. entityListSize is the dynamic draw-list size after update, and
     * totalEntityCount is refreshed in paint.
     */
    public int activeCount, entityListSize, totalEntityCount, mapType;
    /**
     * Guards dispose against a nested call; dispose sets it back to false when it finishes.
     */
    public boolean disposed;

    /**
     * Builds an empty map; no collections exist until load runs initCollections, so load must come
     * before any query or update.
     */
    public PolygonMap() {
        disposed = false;
        globalEntityCount = 0;
    }

    /**
     * Returns null until createInstance runs, and again after clearStatics or resetStatics.
     */
    public static PolygonMap getInstance() {
        return instance;
    }

    /**
     * Tears down every static: it deallocates values in the four name registries, finishes the
     * camera rects, deallocates the active button and data bars, and disposes the instance last.
     * Unlike resetStatics, it leaves dataBars null and screenOffset unchanged.
     */
    public static void clearStatics() {
        // Atlas packages are released before any entity is deallocated.
        Bitmap.disposePackages();
        if (entitiesByName != null) {
            // Walks the keys and fetches each value; null values are skipped, so a registry may
            // hold null entries.
            for (Iterator iterator = entitiesByName.keyIterator(); iterator.advance(); ) {
                if (entitiesByName.get(iterator.getCurrent()) != null) {
                    ((Entity) entitiesByName.get(iterator.getCurrent()))._deallocateClass();
                }
            }
            entitiesByName.clear();
        }
        entitiesByName = null;

        if (wavesByName != null) {
            for (Iterator iterator = wavesByName.keyIterator(); iterator.advance(); ) {
                if (wavesByName.get(iterator.getCurrent()) != null) {
                    ((Wave) wavesByName.get(iterator.getCurrent()))._deallocateClass();
                }
            }
            wavesByName.clear();
        }
        wavesByName = null;

        if (gameObjectsByName != null) {
            for (Iterator iterator = gameObjectsByName.keyIterator(); iterator.advance(); ) {
                if (gameObjectsByName.get(iterator.getCurrent()) != null) {
                    ((GameObject) gameObjectsByName.get(iterator.getCurrent()))._deallocateClass();
                }
            }
            gameObjectsByName.clear();
        }
        gameObjectsByName = null;

        if (overlayObjectsByName != null) {
            for (Iterator iterator = overlayObjectsByName.keyIterator(); iterator.advance(); ) {
                if (overlayObjectsByName.get(iterator.getCurrent()) != null) {
                    ((GameObject) overlayObjectsByName.get(iterator.getCurrent()))._deallocateClass();
                }
            }
            overlayObjectsByName.clear();
        }
        overlayObjectsByName = null;

        // Each rect is finished before its reference is dropped, so a rect is never left
        // half-updated.
        if (updateRect != null) {
            updateRect.finishUpdate();
        }
        updateRect = null;
        if (soundRect != null) {
            soundRect.finishUpdate();
        }
        soundRect = null;
        if (objectRemoveRect != null) {
            objectRemoveRect.finishUpdate();
        }
        objectRemoveRect = null;
        if (bulletRemoveRect != null) {
            bulletRemoveRect.finishUpdate();
        }
        bulletRemoveRect = null;
        if (paintRect != null) {
            paintRect.finishUpdate();
        }
        paintRect = null;
        visibleCellIds = null;
        updateCellIds = null;
        paintCellIds = null;
        if (activeButton != null) {
            activeButton._deallocateClass();
        }
        activeButton = null;

        if (dataBars != null) {
            for (int i = 0; i < dataBars.size(); i++) {
                if (dataBars.get(i) != null) {
                    ((GUIDataBarUpgradable) dataBars.get(i))._deallocateClass();
                }
            }
            dataBars.clear();
        }

        dataBars = null;
        // The instance is disposed after the statics it shares have been cleared, which releases
        // its caches, lists and grid.
        if (instance != null) {
            instance.dispose();
        }
        instance = null;
    }

    /**
     * Drops every static reference without deallocating anything, then gives dataBars a fresh
     * empty list and screenOffset its starting offset; clearStatics is the path that also
     * deallocates.
     */
    public static void resetStatics() {
        entitiesByName = null;
        wavesByName = null;
        gameObjectsByName = null;
        overlayObjectsByName = null;
        updateRect = null;
        soundRect = null;
        objectRemoveRect = null;
        bulletRemoveRect = null;
        paintRect = null;
        lastErrorMessage = null;
        visibleCellIds = null;
        updateCellIds = null;
        paintCellIds = null;
        activeButton = null;
        dataBars = new ArrayList<GUIDataBarUpgradable>();
        screenOffset = new Point(-2713, -737, 0);
        instance = null;
    }

    /**
     * timeScale is set to 0, not 1, so anything scaling time by it sees zero until it is set
     * again.
     */
    public static void resetCounters() {
        frameIndex = 0;
        spawnIndex = 0;
        timeScale = 0.0f;
        drawCounter = 0;
        updateCounter = 0;
        paintCounter = 0;
    }

    /**
     * Replaces any previous instance without disposing it.
     */
    public static PolygonMap createInstance() {
        instance = new PolygonMap();
        return instance;
    }

    /**
     * Maps the point to a cell index and returns that cell's polygon dictionary, the same one the
     * getPolygonAt methods search. An index below 0 or past the last cell gives null.
     */
    public DictionaryKeyValue getEntitiesAt(float x, float y) {
        int cellId = spatialGrid.getCellIndex(x, y);
        if (cellId >= 0 && cellId <= spatialGrid.cells.length - 1) {
            GridCell cell = spatialGrid.getCell(cellId);
            DictionaryKeyValue polygons = cell.getPolygons();
            return polygons;
        }

        return null;
    }

    /**
     * Chooses a subclass from the "data" attribute: "playerSkin" gives a character skin, and
     * "victoryClipPose" gives a player clip unless Game.ignoreRewards is set. Every other value,
     * or a missing key, returns null so that createDecorationAnimation builds a plain or moving
     * decoration.
     */
    public DecorationAnimation createSkinAnimation(SkeletonResources skeletonRes, EntityMapInfo mapInfo) {
        if (mapInfo.attributes.get("data") == null) {
            return null;
        }

        if (mapInfo.attributes.getOrDefault("data", "").equals("playerSkin")) {
            return new DecoAnimCharacterSkin(skeletonRes, mapInfo);
        } else if (mapInfo.attributes.get("data").equals("victoryClipPose")) {
            if (Game.ignoreRewards) {
                return null;
            }
            return new DecoAnimPlayerClip(skeletonRes, mapInfo);
        } else {
            return null;
        }
    }

    /**
     * Tests run in this order and the first match wins, so the name checks come before any data
     * check. For example, data "itemInfoPanel" matches the "itemInfo" test and yields
     * DecorationImagePlayerInfo even if the name contains "panel". A null result makes
     * createDecorationImage fall back to a plain or GUI image.
     */
    public final DecorationImage createImageByType(EntityMapInfo mapInfo) {
        if (mapInfo.name.contains("TextBoxForSideMissions")) {
            return new TextShowingPlayerSideMission(mapInfo);
        }
        if (mapInfo.name.contains("GoldRewardsForSurvival")) {
            return new GoldRewardsForSurvival(mapInfo);
        }
        // getOrDefault with "" makes a missing "data" key fail every contains test instead of
        // throwing.
        if (mapInfo.attributes.getOrDefault("data", "").contains("playerInfo") || mapInfo.attributes.getOrDefault("data", "").contains("itemInfo")) {
            return new DecorationImagePlayerInfo(mapInfo);
        } else if (mapInfo.attributes.getOrDefault("data", "").contains("adDownload")) {
            return new DecorationImageADDOWNLOAD(mapInfo);
        } else if (mapInfo.attributes.getOrDefault("data", "").contains("selectionPanel")) {
            return new DecorationImageSelectionPanel(mapInfo);
        } else if (mapInfo.name.contains("panel") && mapInfo.attributes.containsKey("levelName")) {
            return new LevelSelectAreaImage(mapInfo);
        } else if (mapInfo.attributes.containsKey("data") && mapInfo.attributes.get("data").contains("recommeded")) {
            return new DecorationImageRecommendedGun(mapInfo);
        } else if (mapInfo.attributes.containsKey("data") && mapInfo.attributes.get("data").contains("veryLow")) {
            return new VeryLowIndicator(mapInfo);
        } else if (mapInfo.attributes.containsKey("data") && mapInfo.attributes.get("data").contains("low")) {
            return new LowGadgetIndicator(mapInfo);
        } else {
            return null;
        }
    }

    /**
     * Exact matches are tried first, then substring matches in order. For example,
     * "playerInfoRank" contains "playerInfo" and stops there, never reaching the "inGameRank"
     * test. A missing key becomes "", which matches nothing and returns null, so
     * createDecorationText builds a plain DecorationText.
     */
    public final DecorationText createTextByType(EntityMapInfo mapInfo) {
        String data = mapInfo.attributes.getOrDefault("data", "");
        if (data.equals("staminaStatusText")) {
            return new DecorationTextStaminaStatus(mapInfo);
        } else if (data.equals("noOfStaminaText")) {
            return new DecorationTextPlayerStaminaNum(mapInfo);
        } else if (data.equals("weaponPartOfSelectedItem")) {
            return new DecorationTextWeaponParts(mapInfo);
        } else if (data.equals("staminaBarCompletionTime")) {
            return new DecorationTextStaminaCompletionTime(mapInfo);
        } else if (data.equals("lootCrateRemainingTime")) {
            return new DecorationTextLootCrateRemainingTime(mapInfo);
        } else if (data.equals("crateCost")) {
            return new DecorationTextCrateCost(mapInfo);
        } else if (data.equals("crateNumber")) {
            return new DecorationTextCrateNumber(mapInfo);
        } else if (data.toUpperCase().equals("itemRC".toUpperCase())) {
            return new DecorationTextRCOfSelectedItem(mapInfo);
        } else if (data.contains("playerInfo")) {
            return new DecorationTextPlayerInfo(mapInfo);
        } else if (data.contains("itemInfo")) {
            return new DecorationTextItemInfo(mapInfo);
        } else if (data.contains("unlockRankInfo") || data.contains("itemPriceAndUnlockRank") || data.contains("itemPriceAndPurchaseInfo") || data.contains("itemSpeedBuild")) {
            return new DecorationTextUnlockInfo(mapInfo);
        } else if (data.contains("inGameRank") || data.contains("levelName")) {
            return new DecorationTextInGameRank(mapInfo);
        }
        return null;
    }

    public Rect getMapBounds() {
        return mapBounds;
    }

    /**
     * Collects live EnemyCustomAnim objects from the visible cells whose left or right edge lies
     * within the camera's x range. An enemy spanning two cells appears in both dictionaries, so
     * the contains check keeps a single copy. For example, with the camera at x 200 to 1000, an
     * enemy from 100 to 300 counts because its right edge is inside.
     */
    public ArrayList getEnemiesOnScreen() {
        ArrayList enemiesOnScreen = new ArrayList();
        for (int i = 0; i < visibleCellIds.length; i++) {
            GridCell cell = spatialGrid.getCell(visibleCellIds[i]);
            DictionaryKeyValue dictionary = cell.getGameObjectsByUidInteger();
            for (Iterator iterator = dictionary.keyIterator(); iterator.advance(); ) {
                Integer uid = (Integer) iterator.getCurrent();
                Entity entity = (GameObject) dictionary.get(uid);
                if (entity instanceof EnemyCustomAnim) {
                    if (enemiesOnScreen.contains(entity)){
                        continue;
                    }

                    if ((entity.left >= CameraController.getX() && entity.left <= CameraController.getRight())
                            || (entity.right >= CameraController.getX() && entity.right <= CameraController.getRight())) {
                        // Enemies with zero or negative HP are left out of the result.
                        if (entity.currentHP > 0) {
                            enemiesOnScreen.add(dictionary.get(uid));
                        }
                    }
                }
            }
        }
        return enemiesOnScreen;
    }

    /**
     * Uses the same "data" rules as createSkinAnimation, but both accepted cases build an
     * EnemyCustomAnim; null lets createEnemyCustomAnimation build the default one.
     */
    public EnemyCustomAnim createEnemySkin(SkeletonResources skeletonRes, EntityMapInfo mapInfo) {
        if (mapInfo.attributes.get("data") == null) {
            return null;
        }

        if (mapInfo.attributes.getOrDefault("data", "").equals("playerSkin")) {
            return new EnemyCustomAnim(skeletonRes, mapInfo);
        } else if (mapInfo.attributes.get("data").equals("victoryClipPose")) {
            if (Game.ignoreRewards) {
                return null;
            }
            return new EnemyCustomAnim(skeletonRes, mapInfo);
        } else {
            return null;
        }
    }

    /**
     * Returns the nearest EnemyCustomAnim in the visible cells whose left or right edge lies
     * within the camera's x range. It excludes thisEntity and anything in ignoredEntities, and
     * returns null when nothing qualifies.
     */
    public GameObject findNearestEnemy(GameObject thisEntity, ArrayList ignoredEntities) {
        ArrayList<GameObject> potentialTargets = new ArrayList<GameObject>();
        GameObject closestObject = null;
        float closestDistance = Float.MAX_VALUE;
        for (int i = 0; i < visibleCellIds.length; i++) {
            GridCell cell = spatialGrid.getCell(visibleCellIds[i]);
            DictionaryKeyValue entities = cell.getGameObjectsByUidInteger();
            for (Iterator entityIterator = entities.keyIterator(); entityIterator.advance(); ) {
                GameObject checkEntity = (GameObject) entities.get(entityIterator.getCurrent());
                if (checkEntity instanceof EnemyCustomAnim) {
                    if (potentialTargets.contains(checkEntity)){
                        continue;
                    }


                    if ((checkEntity.left >= CameraController.getX() && checkEntity.left <= CameraController.getRight())
                            || (checkEntity.right >= CameraController.getX() && checkEntity.right <= CameraController.getRight())) {
                        // Dead enemies get Float.MAX_VALUE. Because the test below is strict and
                        // closestDistance starts at MAX_VALUE, a dead enemy can never be chosen.
                        float distance = checkEntity.currentHP > 0 ? Utility.distanceBetween(thisEntity.position, checkEntity.position) : Float.MAX_VALUE;

                        if (!(checkEntity).equals(thisEntity) && (ignoredEntities == null || !ignoredEntities.contains(checkEntity)) && distance < closestDistance) {
                            closestDistance = distance;
                            closestObject = checkEntity;
                        }
                    }
                }
            }
        }
        return closestObject;
    }

    /**
     * Searches the update cells for the closest targetable, non-immune object whose position is
     * inside paintRect. The object must have HP above 0 and lie strictly within distance of pos,
     * and its UID must not be in ignoreList. Returns null when none qualifies.
     */
    public GameObject findTargetableObject(Point pos, float distance, ArrayList ignoreList) {
        GameObject closestObject = null;
        float closestDistance = Float.MAX_VALUE;
        for (int i = 0; i < updateCellIds.length; i++) {
            if(updateCellIds[i] < 0 || updateCellIds[i] >= spatialGrid.cells.length){
                continue;
            }
            GridCell cell = spatialGrid.getCell(updateCellIds[i]);
            DictionaryKeyValue entities = cell.getGameObjectsByUidInteger();
            for (Iterator entityIterator = entities.keyIterator(); entityIterator.advance(); ) {
                GameObject checkEntity = (GameObject) entities.get(entityIterator.getCurrent());
                // The paintRect test limits targets to what is drawn, even though the cells come
                // from the larger update area.
                if (!checkEntity.targetable || !checkEntity.isPositionInsideRect(paintRect) || checkEntity.isImmune) {
                    continue;
                }
                boolean containsEntity = false;
                if (ignoreList != null) {
                    for (int k = 0; k < ignoreList.size(); k++) {

                        // ignoreList holds UIDs as Integers; the cast unboxes them, so any element
                        // of another type throws ClassCastException.
                        if (checkEntity.getUID() == (int) ignoreList.get(k)) {
                            containsEntity = true;
                            break;
                        }
                    }
                }
                if (containsEntity) {
                    continue;
                }
                // Squared distances avoid a square root. With distance 10, an object at offset
                // (6,8) gives 100, which is not below 100, so it is excluded, while (6,7) gives 85
                // and is kept.
                float distanceToEntity = Utility.squaredDistanceBetween(pos, checkEntity.position);
                // HP is read through gameObject, which buildGrid points at the object itself.
                if (checkEntity.gameObject.currentHP > 0 && distanceToEntity < distance * distance && distanceToEntity < closestDistance) {
                    closestDistance = distanceToEntity;
                    closestObject = checkEntity;
                }
            }
        }

        return closestObject;
    }

    /**
     * Same search as findTargetableObject, with the extra rule that only objects flagged isEnemy
     * are considered.
     */
    public GameObject findNearestEnemyInRange(Point pos, float distance, ArrayList ignoreList) {
        GameObject closestObject = null;
        float closestDistance = Float.MAX_VALUE;
        for (int i = 0; i < updateCellIds.length; i++) {
            if(updateCellIds[i] < 0 || updateCellIds[i] >= spatialGrid.cells.length){
                continue;
            }
            GridCell cell = spatialGrid.getCell(updateCellIds[i]);
            DictionaryKeyValue entities = cell.getGameObjectsByUidInteger();
            for (Iterator entityIterator = entities.keyIterator(); entityIterator.advance(); ) {
                GameObject checkEntity = (GameObject) entities.get(entityIterator.getCurrent());
                if (!checkEntity.targetable || !checkEntity.isPositionInsideRect(paintRect) || checkEntity.isImmune || !checkEntity.isEnemy) {
                    continue;
                }

                if (ignoreList != null) {
                    boolean containsEntity = false;
                    for (int k = 0; k < ignoreList.size(); k++) {
                        if (checkEntity.getUID() == (int) ignoreList.get(k)) {
                            containsEntity = true;
                            break;
                        }
                    }

                    if (containsEntity) {
                        continue;
                    }

                }
                float distanceToEntity = Utility.squaredDistanceBetween(pos, checkEntity.position);
                if (checkEntity.gameObject.currentHP > 0 && distanceToEntity < distance * distance && distanceToEntity < closestDistance) {
                    closestDistance = distanceToEntity;
                    closestObject = checkEntity;
                }
            }
        }

        return closestObject;
    }

    public GameObject findObjectInRange(Point position, float range, ArrayList collectedFrom) {
        GameObject collectible = null;


        return collectible;
    }

    /**
     * Gathers every targetable object in the update cells whose position is inside paintRect and
     * whose UID is not ignored, then returns one chosen at random, or null if none. Unlike the
     * nearest-target queries, it does not filter on HP, immunity or distance. The shared candidate
     * collections are cleared on entry, so each call discards the previous call's results.
     */
    public GameObject findFirstCandidate(ArrayList ignoreUids) {
        candidateByUid.clear();
        candidateUids.clear();

        for (int i = 0; i < updateCellIds.length; i++) {
            if(updateCellIds[i] <0 || updateCellIds[i] >= spatialGrid.cells.length){
                continue;
            }

            GridCell cell = spatialGrid.getCell(updateCellIds[i]);
            DictionaryKeyValue entities = cell.getGameObjectsByUidInteger();
            for (Iterator entityIterator = entities.keyIterator(); entityIterator.advance(); ) {
                GameObject checkEntity = (GameObject) entities.get(entityIterator.getCurrent());
                if (!checkEntity.targetable || !checkEntity.isPositionInsideRect(paintRect)) {
                    continue;
                }

                if (ignoreUids != null) {
                    boolean containsEntity = false;
                    for (int k = 0; k < ignoreUids.size(); k++) {
                        if (checkEntity.getUID() == (int) ignoreUids.get(k)) {
                            containsEntity = true;
                            break;
                        }
                    }

                    if (containsEntity) {
                        continue;
                    }

                }

                // An object lying in two cells is met twice; keying by UID keeps one entry, so
                // each object has one chance in the draw.
                if (!candidateByUid.containsKey(checkEntity.UID)) {
                    candidateByUid.put(checkEntity.UID, checkEntity.gameObject);
                    candidateUids.add(checkEntity.UID);
                }
            }
        }

        if(candidateByUid.size() == 0){
            return null;
        }else{
            // candidateUids keeps the order in which objects were first met, so the random index
            // maps directly to one candidate.
            int uidIndex = PlatformService.randomIntBelow(candidateUids.size());
            Integer uid = (Integer) candidateUids.get(uidIndex);
            return (GameObject) candidateByUid.get(uid);
        }
    }

    /**
     * Creates fresh per-map collections and also replaces the static name registries and camera
     * rects, dropping any previous ones without deallocating them. It runs inside load before any
     * entity is parsed or created.
     */
    public final void initCollections() {
        seenSet = new HashSet();
        lateEntities = new ArrayList();
        dataBars = new ArrayList<GUIDataBarUpgradable>();
        bitmapCache = new DictionaryKeyValue();
        fontCache = new DictionaryKeyValue();
        skeletonCache = new DictionaryKeyValue();
        entityList = new LinkedList();
        staticEntities = new ArrayList();
        collisionPolys = new ArrayList();
        buttonList = new LinkedList();
        extraList = new ArrayList();
        gameObjects = new ArrayList();
        dynamicEntities = new ArrayList();
        globalEntities = new ArrayList();
        cachedEntities = new ArrayList();
        guiEntities = new ArrayList();
        uniqueIdSet = new java.util.HashSet<>();
        enemies = new ArrayList();
        entitiesByName = new DictionaryKeyValue<String, Entity>();
        gameObjectsByName = new DictionaryKeyValue<String, GameObject>();
        wavesByName = new DictionaryKeyValue<String, Wave>();
        overlayObjectsByName = new DictionaryKeyValue<String, GameObject>();
        pathWays = new DictionaryKeyValue<String, PathWay>();
        entityNames = new HashSet();
        // CinematicManager is reset here, so cinematic nodes created by the following load start
        // from an empty state.
        CinematicManager.init();
        cameraPosition = new Point(0, 0);
        lastCameraPosition = new Point(0, 0);
        // Placeholder bounds until a MAPINFO record is parsed; if a map has none, buildGrid sizes
        // the grid from these.
        mapBounds = new Rect(-9999999, -9999999, 9999999, 9999999);
        updateRect = new Rect();
        soundRect = new Rect();
        objectRemoveRect = new Rect();
        bulletRemoveRect = new Rect();
        paintRect = new Rect();
        paintRect.setIndex(1001);

        scrollableButtons = new ArrayList<GUIButtonScrollable>();

        candidateByUid = new DictionaryKeyValue();
        candidateUids = new ArrayList();
        String i = Game.bundleNames;//value is not used
    }

    /**
     * Frees the previous runtime atlas packer, strips a leading "/" from each path, and splits off
     * an optional "|" part that marks that file's entities as GUI. Unless mapType is 102, it loads
     * the atlas in the map's sibling "package" or "gameData" folder. It then finishes packing,
     * resets collections, parses the files and builds the map. For example,
     * "/levels/a/map.map|gui" loads "levels/a/map.map" as GUI, with its atlas in
     * "levels/a/package".
     */
    public void load(int mapType, String[] pathsToLoad, Bitmap[] bitmapsToLoad, String mapSuffix, String mapFolder, PolygonMapEntityCreator entityCreator) {
        this.reloadRequired = false;
        this.mapType = mapType;
        mapFilePaths = new String[pathsToLoad.length];
        boolean[] isGUI = new boolean[mapFilePaths.length];
        if (Bitmap.runtimePacker != null) {
            Bitmap.runtimePacker.dispose();
        }
        Bitmap.runtimePacker = null;
        for (int i = 0; i < pathsToLoad.length; i++) {
            if (pathsToLoad[i].startsWith("/")) {
                pathsToLoad[i] = pathsToLoad[i].substring(1);
            }
            String[] split = Utility.splitString(pathsToLoad[i], "\\|");
            mapFilePaths[i] = split[0];
            if (split.length > 1) {
                isGUI[i] = true;
            }

            if (mapType != 102) {
                if (Bitmap.disableRuntimePacking) {
                    // A path without any "/" makes lastIndexOf return -1, and substring then
                    // throws StringIndexOutOfBoundsException.
                    String folderPath = mapFilePaths[i].substring(0, mapFilePaths[i].lastIndexOf("/")) + "/package";
                    Bitmap.loadAtlas(folderPath);
                } else {
                    String folderPath = mapFilePaths[i].substring(0, mapFilePaths[i].lastIndexOf("/")) + "/gameData";
                    Bitmap.loadAndPackAtlas(folderPath);
                }
            }
        }

        // Packing is finished only after every map's atlas has been queued, so all images share
        // one packing pass.
        if (Bitmap.runtimePacker != null) {
            Bitmap.runtimePacker.finishPacking();
        }
        initCollections();
        ArrayList mapEntities = parseEntityLists(mapFilePaths, isGUI);
        // When no record was parsed, loading stops here: no entity is created, the grid and
        // message queue stay unbuilt, and the counters keep their old values.
        if (mapEntities.size() == 0) {
            return; //no entity found in the list
        }
        initFromList(mapEntities, bitmapsToLoad, mapSuffix, mapFolder, entityCreator);
        resetCounters();
    }

    /**
     * Returns the highest-priority CollisionPoly containing the coordinates supplied
     *
     * @param x X coordinate of the point
     * @param y Y coordinate of the point
     * @return the CollisionPoly found to contain the coordinates supplied, or null
     */
    public CollisionPoly getPolygonAt(float x, float y) {
        // Every containing polygon gets the query point in valueW/valueX, not just the one
        // returned. Because the priority test is strict, the first polygon found wins ties. The
        // cell's dictionary is kept in cellCollisions, which dispose releases later.
        CollisionPoly selectedPoly = null;
        int cellId = spatialGrid.getCellIndex(x, y);
        if (cellId >= 0 && cellId <= spatialGrid.cells.length - 1) {
            GridCell cell = spatialGrid.getCell(cellId);
            cellCollisions = cell.getPolygons();
            for (Iterator iterator = cellCollisions.keyIterator(); iterator.advance(); ) {
                CollisionPoly polygon = (CollisionPoly) cellCollisions.get(iterator.getCurrent());
                if (polygon.containsPoint2(x, y)) {
                    polygon.valueW = x;
                    polygon.valueX = y;
                    if (selectedPoly == null || polygon.getPriority() > selectedPoly.getPriority()) {
                        selectedPoly = polygon;
                    }
                }
            }
        }

        return selectedPoly;
    }

    /**
     * Same lookup as getPolygonAt, except that polygons whose flags share any bit with mask are
     * skipped. With mask 0b100, flags 0b110 are skipped and 0b011 are considered; a mask of 0
     * skips nothing.
     */
    public CollisionPoly getPolygonAtWithMask(float x, float y, int mask) {
        CollisionPoly selectedPoly = null;
        int cellId = spatialGrid.getCellIndex(x, y);
        if (cellId >= 0 && cellId <= spatialGrid.cells.length - 1) {
            GridCell cell = spatialGrid.getCell(cellId);
            cellCollisions = cell.getPolygons();
            for (Iterator iterator = cellCollisions.keyIterator(); iterator.advance(); ) {
                CollisionPoly polygon = (CollisionPoly) cellCollisions.get(iterator.getCurrent());
                if ((polygon.flags & mask) != 0) {
                    continue;
                }

                if (polygon.containsPoint2(x, y)) {
                    polygon.valueW = x;
                    polygon.valueX = y;
                    if (selectedPoly == null || polygon.getPriority() > selectedPoly.getPriority()) {
                        selectedPoly = polygon;
                    }
                }
            }
        }

        return selectedPoly;
    }

    /**
     * If preferredPoly contains the point, it is returned at once, even when its flags match mask
     * or a higher-priority polygon also covers the point. Otherwise the masked grid search runs.
     */
    public CollisionPoly getPolygonAtWithMaskAndPreference(float x, float y, int mask, CollisionPoly preferredPoly) {
        if (preferredPoly != null && preferredPoly.containsPoint2(x, y)) {
            preferredPoly.valueW = x;
            preferredPoly.valueX = y;
            return preferredPoly;
        }

        CollisionPoly selectedPoly = null;
        int cellId = spatialGrid.getCellIndex(x, y);
        if (cellId >= 0 && cellId <= spatialGrid.cells.length - 1) {
            GridCell cell = spatialGrid.getCell(cellId);
            cellCollisions = cell.getPolygons();
            for (Iterator iterator = cellCollisions.keyIterator(); iterator.advance(); ) {
                CollisionPoly polygon = (CollisionPoly) cellCollisions.get(iterator.getCurrent());
                if ((polygon.flags & mask) != 0) {
                    continue;
                }

                if (polygon.containsPoint2(x, y)) {
                    polygon.valueW = x;
                    polygon.valueX = y;
                    if (selectedPoly == null || polygon.getPriority() > selectedPoly.getPriority()) {
                        selectedPoly = polygon;
                    }
                }
            }
        }
        return selectedPoly;
    }

    /**
     * Returns check whenever it still contains the point, without comparing priorities or reading
     * the grid; otherwise it falls back to the same search as getPolygonAt.
     */
    public CollisionPoly getPolygonAtPreferring(float x, float y, CollisionPoly check) {
        if (check != null && check.containsPoint2(x, y)) {
            check.valueW = x;
            check.valueX = y;
            return check;
        }

        CollisionPoly selectedPoly = null;
        int cellId = spatialGrid.getCellIndex(x, y);
        if (cellId >= 0 && cellId <= spatialGrid.cells.length - 1) {
            GridCell cell = spatialGrid.getCell(cellId);
            cellCollisions = cell.getPolygons();
            for (Iterator iterator = cellCollisions.keyIterator(); iterator.advance(); ) {
                CollisionPoly polygon = (CollisionPoly) cellCollisions.get(iterator.getCurrent());
                if (polygon.containsPoint2(x, y)) {
                    polygon.valueW = x;
                    polygon.valueX = y;
                    if (selectedPoly == null || polygon.getPriority() > selectedPoly.getPriority()) {
                        selectedPoly = polygon;
                    }
                }
            }
        }

        return selectedPoly;
    }

    /**
     * The sc argument is replaced, not used. The path is the map file's folder, then mapFolder,
     * then name: pathName "levels/a/map.map" with mapFolder "hd" and name "hero" gives
     * "levels/a/hd/hero".
     */
    public final SkeletonResources createSkeleton(SkeletonResources sc, String name, String pathName) {
        Debug.logInfo("Loading: " + name);
        name = pathName.substring(0, pathName.lastIndexOf('/')) + "/" + mapFolder + '/' + name;
        sc = new SkeletonResources(name, 1);
        return sc;
    }

    /**
     * Creates the first MAPINFO record before anything else, so that the map bounds, camera start
     * and mapInfo attributes exist before other entities are built. Next it sets the level state
     * and combo multipliers, then creates the remaining records in file order.
     */
    public final void createEntities(PolygonMapEntityCreator entityCreator, ArrayList entitiesList) {
        for (int i = 0; i < entitiesList.size(); i++) {
            DictionaryKeyValue entityAttrs = (DictionaryKeyValue) entitiesList.get(i);
            String currentType = ((String) entityAttrs.get("type")).trim().toUpperCase();
            if (currentType.equals("MAPINFO")) {
                createEntity(entityCreator, entityAttrs);
                // The record is removed so the second loop does not create it again; the break
                // means any further MAPINFO records are created in the second loop like other
                // records.
                entitiesList.removeAt(i);
                break;
            }
        }

        if (mapInfo != null && mapInfo.get("levelType") != null) {
            // levelType is matched without regard to case; any value other than air or water takes
            // the last branch.
            if (((String) mapInfo.get("levelType")).equalsIgnoreCase("air")) {
                LevelInfo.stateId = 22;
            } else if (((String) mapInfo.get("levelType")).equalsIgnoreCase("water")) {
                LevelInfo.stateId = 11;
            } else {
                LevelInfo.stateId = 33;
            }
        }

        if (LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.bossMode) {
            ComboManager.setBaseMultiplier(AreaInfo.selectedLevelArea.missionLimit);
            ComboManager.setXpScale(AreaInfo.selectedLevelArea.missionScore);
        } else {
            // Outside boss mode, missing keys fall back to "5" and "1"; a non-numeric value makes
            // parseFloat throw NumberFormatException.
            ComboManager.setBaseMultiplier(Float.parseFloat((String) mapInfo.getOrDefault("cashMultiplier", "5")));
            ComboManager.setXpScale(Float.parseFloat((String) mapInfo.getOrDefault("xpMultiplier", "1")));
        }

        for (int j = 0; j < entitiesList.size(); j++) {
            createEntity(entityCreator, (DictionaryKeyValue) entitiesList.get(j));
        }
    }

    /**
     * Reads records from each map file. A record starts at a "=====###=====" line and ends at
     * "=====***=====", and each line between them is a "key:value" attribute. A readable ".map"
     * file is read as text; otherwise the matching ".bin" file is read in binary. Each record also
     * gets its mapPath and, for GUI-marked files, isGUIEntity "true".
     */
    public final ArrayList parseEntityLists(String[] mapFileNames, boolean[] isGUIEntity) {
        ArrayList rawEntities = new ArrayList();
        FileReader mapStream = null;
        try {
            for (int i = 0; i < mapFileNames.length; i++) {
                Debug.logInfo("loadEntitiesToLoadList : " + mapFileNames[i]);
                if (LoadResources.exists(mapFileNames[i])) {
                    Debug.logWithLevel("Loading..." + mapFileNames[i], (short) 64);
                    mapStream = new StringFileReader(mapFileNames[i]);
                } else {
                    Debug.logWithLevel("Loading..." + mapFileNames[i].replace(".map", ".bin"), (short) 64);
                    mapStream = new BinaryFileReader(mapFileNames[i].replace(".map", ".bin"));
                }

                String currentLine = null;
                while ((currentLine = mapStream.readLine()) != null) {
                    // Every line that is not the start marker, including blank lines, is ignored
                    // between records.
                    if (currentLine.trim().equals("") || !currentLine.trim().equals("=====###=====")) {
                        continue;
                    }
                    // A record can hold at most 100 attribute lines; a 101st throws
                    // ArrayIndexOutOfBoundsException, which the outer catch handles.
                    String[] tempAttributes = new String[100];
                    int elements = 0;
                    while (true) {
                        // If the file ends inside a record, readLine gives null, trim throws
                        // NullPointerException, and the outer catch ends parsing.
                        String attributeLine = mapStream.readLine();
                        if (attributeLine.trim().equals("=====***=====")) {
                            String[] attrs = new String[elements];
                            System.arraycopy(tempAttributes, 0, attrs, 0, elements);
                            DictionaryKeyValue currentEntityAttributes = Utility.parseKeyValueMap(attrs, ":");
                            currentEntityAttributes.put("mapPath", mapFileNames[i]);
                            rawEntities.add(currentEntityAttributes);
                            // The flag is added after the dictionary is in the list, but it is the
                            // same object, so the stored record carries it.
                            if (isGUIEntity[i]) {
                                currentEntityAttributes.put("isGUIEntity", "true");
                            }
                            break;
                        }
                        tempAttributes[elements] = attributeLine;
                        elements++;
                    }
                }

                Debug.logInfo("closing Reader");
                mapStream.close();
            }
        } catch (Exception e) {
            StackTraceElement[] elements = e.getStackTrace();
            Debug.logInfo("EXCEPTION CAUGHT: " + e.getMessage());
            for (int j = 0; j < elements.length; j++) {
                Debug.logInfo("" + elements[j]);
            }
            if (mapStream != null) {
                try {
                    Debug.logInfo("closing Reader");
                    mapStream.close();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            lastErrorMessage = e.getMessage();
            e.printStackTrace();
        }

        Debug.logInfo("loadEntitiesToLoadList size : " + rawEntities.size());

        return rawEntities;
    }

    /**
     * Draws in this order: dynamic entities (already sorted by update), global entities, bullets,
     * then cached entities, so later groups are drawn over earlier ones. Entities marked for
     * removal are skipped. Debug overlays, rect outlines and the grid are drawn when their debug
     * flags are set; collision polygons are handed to paintCollisionPolys on every call.
     */
    public void paint(PolygonSpriteBatch batch) {
        if (Debug.topLevelDebug) {
            DebugScreenDisplay.logFillStat("total entities", "" + entityList.size());
            if (mapType == 101) {
                if (LevelInfo.getCurrentLevel() != null) {
                    DebugScreenDisplay.logHStat("map ", LevelInfo.getCurrentLevel().getName());
                }
            }
        }
        totalEntityCount = dynamicEntities.size() + (globalEntities.size());


                for (int i = 0; i < dynamicEntities.size(); i++) {
                    Entity entity = (Entity) (dynamicEntities.get(i));
                    if (!entity.shouldRemove()) {
                        entity.paintEntity(batch, cameraPosition);
                        if(Debug.topLevelDebug && !DebugEntityEditor.isActive){
                            entity.entityPaintDebug(batch, cameraPosition);
                        }

                        if (Debug.topLevelDebug && Debug.showEntityProperties) {
                            float xPos = entity.position.x - cameraPosition.x;
                            float yPos = (entity.position.y - cameraPosition.y) - 100;
                            // Each debug property line is drawn 25 units lower in y than the one
                            // before, starting 100 below the entity's screen y.
                            for (Iterator iterator = entity.entityProperiesDebug.iterator(); iterator.advance(); yPos = yPos - 25) {
                                Bitmap.drawTextScaled(batch, (String) iterator.getCurrent(), xPos, yPos, 0.9f);
                            }
                        }

                        if (Debug.entityNames && entity.name != null && entity.position != null) {
                            Bitmap.drawTextAt(batch, entity.name, entity.position.x, entity.position.y, cameraPosition);
                        }
                    }
                }
                for (int i = 0; i < globalEntities.size(); i++) {
                    Entity entity = (Entity) (globalEntities.get(i));
                    if (!entity.shouldRemove()) {
                        entity.paintEntity(batch, cameraPosition);
                        if(Debug.topLevelDebug && !DebugEntityEditor.isActive){
                            entity.entityPaintDebug(batch, cameraPosition);
                        }

                        if (Debug.topLevelDebug && Debug.showEntityProperties) {
                            float xPos = entity.position.x - cameraPosition.x;
                            float yPos = (entity.position.y - cameraPosition.y) - 100;
                            for (Iterator iterator = entity.entityProperiesDebug.iterator(); iterator.advance(); yPos = yPos - 25) {
                                Bitmap.drawTextScaled(batch, (String) iterator.getCurrent(), xPos, yPos, 0.9f);
                            }
                        }

                        if (Debug.entityNames && entity.name != null && entity.position != null) {
                            Bitmap.drawTextAt(batch, entity.name, entity.position.x, entity.position.y, cameraPosition);
                        }
                    }

                }

                // Bullets are drawn between global and cached entities, so cached entities appear
                // over them.
                CustomBulletManager.getInstance().paint(batch);

                for (int i = 0; i < cachedEntities.size(); i++) {
                    Entity entity = (Entity) (cachedEntities.get(i));
                    if (!entity.shouldRemove()) {
                        entity.paintFromCache(batch, cameraPosition);
                        if(Debug.topLevelDebug && !DebugEntityEditor.isActive){
                            entity.entityPaintDebug(batch, cameraPosition);
                        }
                    }
                }

                if (Debug.topLevelDebug) {
                    CinematicManager.paintActive(batch, cameraPosition);
                    CinematicManager.paintAll(batch, cameraPosition);
                }


                if(Debug.topLevelDebug && !DebugEntityEditor.isActive){
                    updateRect.drawWithLabel(batch, "updateRect", cameraPosition,0,255,0, 255, CameraController.lineWidth);
                    soundRect.drawWithLabel(batch, "soundRect", cameraPosition,0,255,255, 255, CameraController.lineWidth);
                    paintRect.drawWithLabel(batch, "paintRect", cameraPosition, 0, 255, 0, 255, CameraController.lineWidth);
                    objectRemoveRect.drawWithLabel(batch, "objectRemoveRect", cameraPosition, 255, 0, 0, 255, CameraController.lineWidth);
                    bulletRemoveRect.drawWithLabel(batch, "bulletRemoveRect", cameraPosition, 255, 0, 0, 255, CameraController.lineWidth);
                }

                if(Debug.showGrid) {
                    spatialGrid.drawCells(batch, cameraPosition);
                }
                paintCollisionPolys(batch);
    }

    /**
     * Calls debugDraw on every collision polygon with the current camera position; the size is
     * read once before the loop.
     */
    public void paintCollisionPolys(PolygonSpriteBatch batch) {
        int len = collisionPolys.size();
        for (int i = 0; i < len; i++) {
            ((CollisionPoly) collisionPolys.get(i)).debugDraw(batch, cameraPosition);
        }
    }

    /**
     * Paints every GUI entity in list order, offset by the static screenOffset rather than the
     * camera.
     */
    public void paintEntitiesLayer(PolygonSpriteBatch batch) {
        boolean doPaint = false;
        for (int i = 0; i < guiEntities.size(); i++) {
            Entity entity = (Entity) guiEntities.get(i);
            if (entity.ID == 1007) {
                if (!doPaint) {
                    doPaint = true;
                }
            } else {
                if (doPaint) {
                    doPaint = false;
                }
            }
            entity.paint(batch, PolygonMap.screenOffset);
        }
    }

    /**
     * Counters are zeroed on each GUI draw. The queued text messages are drawn after all GUI
     * entities, so they appear on top.
     */
    public void paintGUI(PolygonSpriteBatch batch) {
        PolygonMap.resetCounters();

        for (int i = 0; i < guiEntities.size(); i++) {
            Entity entity = (Entity) guiEntities.get(i);
            entity.paintOnGUI(batch);
        }
        messageQueue.draw(batch);
    }

    /**
     * Releases cached bitmaps, fonts and skeletons, collision polygons and path ways. It
     * deallocates entities held in the game object, GUI, enemy, static, scrollable-button and late
     * lists, then nulls every per-map field. entityList and dynamicEntities are only dropped, not
     * deallocated. A nested call made while this runs returns at once, and after it finishes a
     * later call runs the whole sequence again.
     */
    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        if (bitmapCache != null) {
            for (Iterator iterator = bitmapCache.keyIterator(); iterator.advance(); ) {
                if (bitmapCache.get(iterator.getCurrent()) != null) {
                    ((Bitmap) bitmapCache.get(iterator.getCurrent())).dispose();
                }
            }

            bitmapCache.clear();
        }

        bitmapCache = null;
        if (fontCache != null) {
            for (Iterator iterator = fontCache.keyIterator(); iterator.advance(); ) {
                if (fontCache.get(iterator.getCurrent()) != null) {
                    ((GameFont) fontCache.get(iterator.getCurrent())).dispose();
                }
            }
            fontCache.clear();
        }

        fontCache = null;
        if (skeletonCache != null) {
            for (Iterator iterator = skeletonCache.keyIterator(); iterator.advance(); ) {
                if (skeletonCache.get(iterator.getCurrent()) != null) {
                    ((SkeletonResources) skeletonCache.get(iterator.getCurrent())).dispose();
                }
            }
            skeletonCache.clear();
        }

        skeletonCache = null;
        entityList = null;
        buttonList = null;
        if (collisionPolys != null) {
            for (int i = 0; i < collisionPolys.size(); i++) {
                if (collisionPolys.get(i) != null) {
                    ((CollisionPoly) collisionPolys.get(i)).release();
                }
            }
            collisionPolys.clear();
        }

        collisionPolys = null;
        if (extraList != null) {
            extraList.clear();
        }
        extraList = null;
        if (gameObjects != null) {
            for (int i = 0; i < gameObjects.size(); i++) {
                if (gameObjects.get(i) != null) {
                    ((GameObject) gameObjects.get(i))._deallocateClass();
                }
            }
            gameObjects.clear();
        }

        gameObjects = null;
        if (guiEntities != null) {
            for (int i = 0; i < guiEntities.size(); i++) {
                if (guiEntities.get(i) != null) {
                    ((Entity) guiEntities.get(i))._deallocateClass();
                }
            }
            guiEntities.clear();
        }

        guiEntities = null;
        if (enemies != null) {
            for (int i = 0; i < enemies.size(); i++) {
                if (enemies.get(i) != null) {
                    ((Enemy) enemies.get(i))._deallocateClass();
                }
            }
            enemies.clear();
        }

        enemies = null;
        if (staticEntities != null) {
            for (int i = 0; i < staticEntities.size(); i++) {
                if (staticEntities.get(i) != null) {
                    ((Entity) staticEntities.get(i))._deallocateClass();
                }
            }
            staticEntities.clear();
        }

        staticEntities = null;
        dynamicEntities = null;
        if (pathWays != null) {
            for (Iterator iterator = pathWays.keyIterator(); iterator.advance(); ) {
                if (pathWays.get(iterator.getCurrent()) != null) {
                    ((PathWay) pathWays.get(iterator.getCurrent())).dispose();
                }
            }
            pathWays.clear();
        }

        pathWays = null;
        if (cameraPosition != null) {
            cameraPosition.dispose();
        }
        cameraPosition = null;
        if (lastCameraPosition != null) {
            lastCameraPosition.dispose();
        }
        lastCameraPosition = null;
        if (mapBounds != null) {
            mapBounds.finishUpdate();
        }
        mapBounds = null;
        mapInfo = null;
        if (spatialGrid != null) {
            spatialGrid.releaseResources();
        }
        spatialGrid = null;
        if (messageQueue != null) {
            messageQueue.release();
        }
        messageQueue = null;
        if (scrollableButtons != null) {
            for (int i = 0; i < scrollableButtons.size(); i++) {
                if (scrollableButtons.get(i) != null) {
                    ((GUIButtonScrollable) scrollableButtons.get(i))._deallocateClass();
                }
            }
            scrollableButtons.clear();
        }

        scrollableButtons = null;
        uniqueIdSet = null;
        // cellCollisions is the dictionary kept by the most recent polygon lookup; its polygons
        // are released and the dictionary cleared here.
        if (cellCollisions != null) {
            for (Iterator iterator = cellCollisions.keyIterator(); iterator.advance(); ) {
                if (cellCollisions.get(iterator.getCurrent()) != null) {
                    ((CollisionPoly) cellCollisions.get(iterator.getCurrent())).release();
                }
            }
            cellCollisions.clear();
        }

        cellCollisions = null;
        if (lateEntities != null) {
            for (int i = 0; i < lateEntities.size(); i++) {
                if (lateEntities.get(i) != null) {
                    ((Entity) lateEntities.get(i))._deallocateClass();
                }
            }
            lateEntities.clear();
        }
        lateEntities = null;
        disposed = false;
    }

    /**
     * Registers any preloaded bitmaps under their file names, without folder or ".png":
     * "ui/icons/star.png" is cached as "star". It then removes every "." from the suffix (".hd"
     * becomes "hd") and records the folder before creating entities, because getBitmap and getFont
     * build paths from both. The grid is built only after every record exists.
     */
    public final void initFromList(ArrayList entitiesList, Bitmap[] arr, String mapSuffix, String mapFolder, PolygonMapEntityCreator entityCreator) {
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                Bitmap bitmap = arr[i];
                String path = arr[i].path;
                path = path.substring(path.lastIndexOf("/") + 1).replace(".png", "");
                bitmapCache.put(path, bitmap);
            }
        }

        this.mapSuffix = mapSuffix.replace(".", "");
        this.mapFolder = mapFolder;

        createEntities(entityCreator, entitiesList);
        buildGrid();

        messageQueue = new MessageQueue();
    }

    /**
     * In-place quicksort of entList between indices in1 and in2, ascending by drawOrder; entities
     * with equal drawOrder may change places between frames. For example, [3,1,2] uses pivot 1,
     * swaps to [1,3,2], then sorts the range from index 1 with pivot 3 to reach [1,2,3]. in1 and
     * in2 must be valid indices, which sortEntities ensures by skipping empty lists.
     */
    public void sortByDrawOrder(int in1, int in2, ArrayList entList) {
        int start = in1;
        int finish = in2;
        Entity pivot = (Entity) entList.get(((finish - start) / 2) + start);
        while (start <= finish) {
            // The scans stop at any element equal to the pivot, so the pivot itself bounds both
            // scans and keeps the indices within the range.
            while (((Entity) entList.get(start)).drawOrder < pivot.drawOrder) {
                start++;
            }
            while (((Entity) entList.get(finish)).drawOrder > pivot.drawOrder) {
                finish--;
            }

            if (start <= finish) {
                swapEntries(start, finish, entList);
                start++;
                finish--;
            }
        }
        if (in1 < finish) {
            sortByDrawOrder(in1, finish, entList);
        }
        if (start < in2) {
            sortByDrawOrder(start, in2, entList);
        }
    }

    /**
     * Swaps directly in the wrapper's backing list.
     */
    public final void swapEntries(int firstID, int secondID, ArrayList entList) {
        Collections.swap(entList.list, firstID, secondID);
    }

    /**
     * Fonts are cached by file name alone, so two maps asking for the same name share the first
     * one loaded. A font that fails to load returns null, is not cached, and is tried again on the
     * next call.
     */
    public GameFont getFont(String fntName, String mapPath) {
        GameFont font = null;
        try {
            font = (GameFont) fontCache.get(fntName);
            if (font == null) {
                // The path is the map file's folder, then mapFolder, then the font name: mapPath
                // "levels/a/map.map" with mapFolder "hd" and fntName "main.fnt" gives
                // "levels/a/hd/main.fnt".
                font = new GameFont(mapPath.substring(0, mapPath.lastIndexOf('/')) + "/" + mapFolder + '/' + fntName);
                fontCache.put(fntName, font);
            }
        } catch (Exception e) {
            Debug.logInfo("================= exception message: " + e.getMessage());
            lastErrorMessage = e.getMessage();
        }

        return font;
    }

    public void drawText(String text, int fontID, Point point, Point offset, int r, int g, int b) {
        // The text is only queued here; it is drawn by messageQueue.draw in paintGUI.
        messageQueue.addMessage(text, fontID, point, offset, r, g, b, 1f);
    }

    public SkeletonResources getSkeletonResources(String skeletonName, String mapPath) {
        //the normalized name below is not used
        String dummyString = "";
        if (skeletonName.startsWith("/")) {
            dummyString = skeletonName.substring(1, skeletonName.length() - 1);
        } else {
            dummyString = skeletonName;
        }
        if (dummyString.endsWith("/")) {
            dummyString.substring(0, dummyString.length() - 2);
        }
        try {
            // The cache key is the skeleton name exactly as given, so "hero" and "/hero" are
            // loaded and cached separately. A failure prints the stack trace and returns null.
            SkeletonResources skeletonRes = (SkeletonResources) skeletonCache.get(skeletonName);
            if (skeletonRes == null) {
                skeletonRes = createSkeleton(new SkeletonResources(), skeletonName, mapPath);
                skeletonCache.put(skeletonName, skeletonRes);
                skeletonRes.setPath(skeletonName);
            }
            return skeletonRes;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void addDynamicEntity(Entity entity) {
        // The slot is freed when update reaches this entity and, for static entities, before the
        // paint-cell pass, so each entity is added at most once per frame. A negative UID gives a
        // negative remainder and throws ArrayIndexOutOfBoundsException.
        if(entityIdTable[entity.UID % entityIdTable.length] == -1)
        {
            dynamicEntities.add(entity);
            entityIdTable[entity.UID % entityIdTable.length] = entity.UID;
            if (Debug.topLevelDebug) {
                DebugScreenDisplay.logPaintedEntity(entity);
            }
        }
    }

    /**
     * Builds the expected path from the map folder, possibly replaced through Bitmap.remaps, and
     * returns the cached bitmap by name if there is one. If the image is neither in a packed atlas
     * nor present as a file, the suffixed variant is loaded instead. Failures return null and set
     * lastErrorMessage.
     */
    public Bitmap getBitmap(String bitmapName, String mapPath) {
        String local = "";
        // With a null mapPath the cache is still consulted, but a miss throws at the constructor
        // call; the catch turns that into a null result.
        if (mapPath != null) {
            if (Bitmap.remaps.containsKey(mapPath.substring(0, mapPath.lastIndexOf('/')) + "/" + mapFolder + '/' + bitmapName + ".png")) {
                local = (String) Bitmap.remaps.get(mapPath.substring(0, mapPath.lastIndexOf('/')) + "/" + mapFolder + '/' + bitmapName + ".png");
            } else {
                local = mapPath.substring(0, mapPath.lastIndexOf('/')) + "/" + mapFolder + '/' + bitmapName + ".png";
            }
        }
        Bitmap bitmap = null;
        try {
            bitmap = (Bitmap) bitmapCache.get(bitmapName);
            if (bitmap == null) {
                boolean isImageLowResolutionMapSupported = false;
                boolean isImagePackedForRuntime = Bitmap.isInPackedAtlas(local);
                if (!isImagePackedForRuntime) {
                    isImageLowResolutionMapSupported = !LoadResources.exists(local);
                }
                if (isImageLowResolutionMapSupported) {
                    // With mapSuffix "hd", "tree" becomes "tree.hd"; the cache key below strips
                    // the suffix again, so the next lookup of "tree" hits the cache.
                    bitmapName += '.' + mapSuffix;
                }
                bitmap = new Bitmap(mapPath.substring(0, mapPath.lastIndexOf('/')) + "/" + mapFolder + '/' + bitmapName);

                if (isImageLowResolutionMapSupported) {
                    bitmap.setWrap(1, 1);

                } else {
                    bitmap.setWrap(2, 2);
                }
                bitmapCache.put(bitmapName.replace('.' + mapSuffix, ""), bitmap);
            }
        } catch (Exception e) {
            Debug.logInfo("================= exception message: " + e.getMessage());
            e.printStackTrace();

            lastErrorMessage = e.getMessage();
        }

        return bitmap;
    }

    /**
     * Before buildGrid the grid is null, so entities added then go only into entityList;
     * afterwards they are also placed in their cells.
     */
    public void addEntity(Entity entity) {
        entityList.add(entity);
        if (spatialGrid != null)
            spatialGrid.addEntityToCells(entity);
    }

    /**
     * Removes the entity from each listed cell by UID. A bad cell index is logged with its name
     * and skipped, and the remaining cells are still processed.
     */
    public void removeFromCells(Entity entity) {
        for (int j = 0; j < entity.cellID.length; j++) {

            try {
                spatialGrid.getCell(entity.cellID[j]).getEntitiesByUidInteger().remove(entity.UIDInteger);
            } catch (IndexOutOfBoundsException e) {
                Debug.logWithLevel("IndexOutOfBoundsException Caught : Removing " + entity.name + " from " + entity.cellID[j], (short) 4);
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves entities flagged isGUIEntity out of this frame's sorted dynamic list into guiEntities,
     * keeping their draw order.
     */
    public void moveGUIEntities() {
        //remove previous list of gui objects.
        guiEntities.clear();
        for (int i = 0; i < dynamicEntities.size(); i++) {
            Entity entity = (Entity) dynamicEntities.get(i);
            if (entity.isGUIEntity) {
                guiEntities.add(entity);
                dynamicEntities.remove(entity);
                // The removal shifts the next entity into index i; stepping back ensures it is
                // checked. For [A(gui), B], A is moved and i goes to -1, so B is checked next at
                // index 0.
                i--;
            }
        }
    }

    /**
     * When the entity needs regridding or removal, it is taken out of every cell it was filed
     * under: the explosion-frame map for ID 309, the enemy list for enemies, and the entity and
     * game-object dictionaries for game objects. update re-files it after its move. A cell id
     * outside the grid marks the entity for removal (except ID 100) and stops at once.
     */
    public void updateGridCell(Entity entity) {
        if (entity.cellID != null) {
            for (int i = 0; i < entity.cellID.length; i++) {
                if (entity.shouldUpdateGridCell() || entity.shouldRemove()) {
                    if (entity.isGlobalEntity) {
                        globalEntityCount++;
                    }
                    if (entity.cellID[i] >= 0 && entity.cellID[i] <= spatialGrid.cells.length - 1) {
                        if (entity.ID == 309) {
                            spatialGrid.getCell(entity.cellID[i]).getExplosionFramesByUid().remove(entity.UIDInteger);
                        }
                        if (entity.isEnemy) {
                            spatialGrid.getCell(entity.cellID[i]).getEnemies().remove(entity);
                        }
                        if (entity.gameObject != null) {
                            spatialGrid.getCell(entity.cellID[i]).getEntitiesByUidInteger().remove(entity.UIDInteger);
                            spatialGrid.getCell(entity.cellID[i]).getGameObjectsByUidInteger().remove(entity.UIDInteger);
                        }
                    } else {
                        if (entity.ID != 100) {
                            entity.setRemove(true);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Bounds are refreshed first so the cells chosen match the current position; entities without
     * a gameObject are not put in the grid.
     */
    public void addGameObject(Entity entity) {
        entity.updateObjectBounds();
        if (entity.gameObject != null) {
            spatialGrid.addEntityToCells(entity);
        }
    }

    public void registerName(Entity entity) {
        entityNames.add(entity.name);
    }

    /**
     * Linking runs before any grid work: parents and children, path ways, collider bindings, the
     * cinematic notice, and waves, spawn points and their game objects. The grid then covers
     * mapBounds. Static entities inside the bounds go in first, each cell builds its arrays, and
     * then collision polygons and game objects are added. The UID slot tables are allocated last,
     * so addDynamicEntity and addGlobalEntity can run only after this.
     */
    public final void buildGrid() {
        ChildParentManager.linkParents(entityList, entitiesByName, staticEntities, gameObjectsByName);
        PathWay.attachAll(pathWays);
        CollisionPoly.bindToEntities(collisionPolys);
        CinematicManager.notifyCreatedAllObjects();
        WaveManager.assignWaves(wavesByName);
        WaveManager.assignSpawnPoints(overlayObjectsByName);
        Wave.assignEntitiesToWaves(gameObjectsByName);
        spatialGrid = new Grid(mapBounds.getLeft(), mapBounds.getTop(), mapBounds.getWidth(), mapBounds.getHeight());

        for (int i = 0; i < staticEntities.size(); i++) {
            // Static entities whose bounds leave the map rect are logged and kept out of the grid,
            // so they are never drawn through the paint-cell pass.
            if (((Entity) staticEntities.get(i)).areObjectBoundsInsideRect(mapBounds)) {
                spatialGrid.addEntity((Entity) staticEntities.get(i));
            } else {
                Debug.logMessage(" Ignoring  " + ((Entity) staticEntities.get(i)).name, (short) 1, "\u001b[30m", "\u001b[46m");
            }
        }
        // Cell arrays are built once, after every static entity has been added and before polygons
        // and game objects are added.
        for (int i = 0; i < spatialGrid.cells.length; i++) {
            spatialGrid.cells[i].buildEntityArrays();
        }

        for (int i = 0; i < collisionPolys.size(); i++) {
            spatialGrid.addPolygon((CollisionPoly) collisionPolys.get(i));
        }

        // Each game object's gameObject field is pointed at itself, which the targeting queries
        // and updateGridCell rely on when reading HP or choosing dictionaries.
        for (int i = 0; i < gameObjects.size(); i++) {
            if (((GameObject) gameObjects.get(i)).ID == 9991) {
                Debug.logInfo("This is Wrong");
            }
            ((GameObject) gameObjects.get(i)).updateObjectBounds();
            ((GameObject) gameObjects.get(i)).gameObject = (GameObject) gameObjects.get(i);
            spatialGrid.addEntityToCells((Entity) gameObjects.get(i));
        }

        entityIdTable = new int[10000];
        for (int i = 0; i < entityIdTable.length; i++) {
            entityIdTable[i] = -1;
        }

        globalIdSet = new java.util.HashSet();
        globalIdTable = new int[10000];
        for (int i = 0; i < globalIdTable.length; i++) {
            globalIdTable[i] = -1;
        }
    }

    /**
     * Same one-per-frame slot check as addDynamicEntity, using globalIdTable and globalEntities.
     */
    public final void addGlobalEntity(Entity entity) {
        if(globalIdTable[entity.UID % globalIdTable.length] == -1){
            globalEntities.add(entity);
            globalIdTable[entity.UID % globalIdTable.length] = entity.UID;
            if (Debug.topLevelDebug) {
                DebugScreenDisplay.logPaintedEntity(entity);
            }
        }
    }

    /**
     * Sorts only the dynamic list; global and cached entities keep their insertion order.
     */
    public final void sortEntities() {
        if (dynamicEntities.size() > 0) {
            sortByDrawOrder(0, dynamicEntities.size() - 1, dynamicEntities);
        }
    }

    /**
     * Tells every entity, static entity and wave that the whole map now exists. Exceptions from
     * entityList entries are caught and printed only in debug, while those from static entities or
     * waves propagate. For a non-empty map of type 101 with no active additive managers, it then
     * adds the two additive managers.
     */
    public void createAllObjects() {
        for (int i = 0; i < entityList.size(); i++) {
            try {
                ((Entity) entityList.get(i)).createdAllObjects();
            } catch (Exception e) {
                if (Debug.topLevelDebug) {
                    e.printStackTrace();
                }
            }
        }
        for (int i = 0; i < staticEntities.size(); i++) {
            ((Entity) staticEntities.get(i)).createdAllObjects();
        }
        Iterator iterator = wavesByName.keyIterator();
        while (iterator.advance()) {
            String str = (String) iterator.getCurrent();
            ((Wave) wavesByName.get(str)).createdAllObjects();
        }

        DecorationPolygon.groupDecorations();

        if (entityList.size() != 0 && mapType == 101 && AdditiveObjectManager.activeManagers.size() == 0) {
            addAdditiveObjects();
        }
    }

    /**
     * Offsets the touch by screenOffset and tests each button in list order. Buttons without a
     * collider are considered only for IDs 1006, 1007 and 1009. Returns the chosen hit, or null
     * when nothing is hit or there is no button list.
     */
    public GUIButtonAbstract getButtonAt(int x, int y) {
        LinkedList buttons = this.buttonList;
        GUIButtonAbstract selectedButton = null;
        if (buttons == null) {
            return null;
        }
        int touchX = (int) (x + screenOffset.x);
        int touchY = (int) (y + screenOffset.y);
        Iterator iterator = new Iterator<>(buttons.listIterator());
        while (iterator.advance()) {
            GUIButtonAbstract button = (GUIButtonAbstract) iterator.getCurrent();
            if (button.collider == null) {
                int buttonId = button.ID;
                if (buttonId != 1006 && buttonId != 1007 && buttonId != 1009) {
                    continue;
                }
            }
            if (button.containsPoint(touchX, touchY)) {
                // A later hit replaces the current one outright when the current button has no
                // collider. Otherwise it replaces it only with a strictly greater z, using the
                // later button's collider z or, without a collider, its position z. For example,
                // current z 5 against a new collider at z 7 switches; z 5 keeps the earlier
                // button.
                if (selectedButton != null) {
                    CollisionPoly selectedPoly = selectedButton.collider;
                    if (selectedPoly != null) {
                        CollisionPoly buttonPoly = button.collider;
                        // keep the current selection unless this button lies in front of it
                        if ((buttonPoly != null || !(button.position.z > selectedPoly.position[2]))
                                && (buttonPoly == null || !(buttonPoly.position[2] > selectedPoly.position[2]))) {
                            continue;
                        }
                    }
                }
                selectedButton = button;
            }
        }
        return selectedButton;
    }

    /**
     * Forwards the event to every non-null entity in entityList and then to the tutorial, if one
     * exists; with no entity list nothing is sent.
     */
    public void sendGUIExternalEvent(int eventId) {
        LinkedList entities = this.entityList;
        if (entities == null) {
            return;
        }
        Iterator iterator = new Iterator<>(entities.listIterator());
        while (iterator.advance()) {
            Entity entity = (Entity) iterator.getCurrent();
            if (entity != null) {
                entity.onGUIExternalEvent(eventId);
            }
        }
        GameTutorial tutorial = GUIGameView.tutorial;
        if (tutorial != null) {
            tutorial.onGUIExternalEvent(eventId);
        }
    }

    /**
     * Creates two AdditiveObjectManager entities at the player's x and y, one at z minus 1 and one
     * at z plus 1, so one sits behind the player and one in front. A new position array is
     * assigned before the second manager is built, so the first array is not changed. Both join
     * entityList only.
     */
    public final void addAdditiveObjects() {
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.rotation = new float[3];
        mapInfo.scale = new float[]{1.0f, 1.0f, 1.0f};
        mapInfo.tintColor = new float[]{255.0f, 255.0f, 255.0f, 255.0f};
        mapInfo.attributes = new DictionaryKeyValue<>();
        mapInfo.position = new float[]{ViewGameplay.playerEntity.position.x, ViewGameplay.playerEntity.position.y, ViewGameplay.playerEntity.position.z - 1.0f};
        AdditiveObjectManager manager = new AdditiveObjectManager(mapInfo);
        getInstance().entityList.add(manager);
        mapInfo.position = new float[]{ViewGameplay.playerEntity.position.x, ViewGameplay.playerEntity.position.y, ViewGameplay.playerEntity.position.z + 1.0f};
        AdditiveObjectManager frontManager = new AdditiveObjectManager(mapInfo);
        getInstance().entityList.add(frontManager);
    }

    /**
     * Runs one frame of the map. It clears the per-frame draw lists, derives the rects and cell
     * ids from the camera, and updates or sleeps each entity in entityList. Then come the bullets,
     * cinematics and special cell entities, after which static entities in the paint cells are
     * collected. Finally the dynamic list is sorted and split for GUI use.
     */
    public void update() {
        if (Debug.topLevelDebug) {
            DebugScreenDisplay.entitiesUpdatedCount = 0;
            DebugScreenDisplay.updatedEntities.clear();
            DebugScreenDisplay.paintedEntities.clear();
        }
        dynamicEntities.clear();
        globalEntities.clear();
        cachedEntities.clear();
        lateEntities.clear();

        activeCount = 0;
        // With no camera rect the frame stops after the lists are cleared, so paint draws no
        // entities for that frame.
        if(CameraController.cameraRect == null){
            PlatformService.logError("CamNull ", new NullPointerException());
            return;
        }
        CameraController.copyBoundsTo(updateRect); //updateRect is larger than camRect
        CameraController.scaleRectToView(updateRect);
        // The update area is the view-scaled camera rect scaled by 1.8; soundRect is widened
        // slightly from its view scale, and bulletRemoveRect is shrunk to 0.97.
        updateRect.setScale(1.8f, 1.8f);

        CameraController.copyBoundsTo(soundRect);
        CameraController.scaleRectToView(soundRect);
        soundRect.setScale(soundRect.getScaleX() * 1.01f, soundRect.getScaleY() * 1.01f);

        CameraController.copyBoundsTo(objectRemoveRect);
        CameraController.scaleRectToView(objectRemoveRect);
        // Game mode 1002 gives objectRemoveRect a scale of 1.3 instead of 1.2.
        if (LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.modeId == 1002) {
            objectRemoveRect.setScale(1.3f, 1.3f);

        } else {
            objectRemoveRect.setScale(1.2f, 1.2f);
        }


        CameraController.copyBoundsTo(bulletRemoveRect);
        CameraController.scaleRectToView(bulletRemoveRect);
        bulletRemoveRect.setUniformScale(0.97f);
        // paintRect is not scaled to the view, only by 1.1 from the raw camera bounds.
        CameraController.copyBoundsTo(paintRect);
        paintRect.setScale(1.1f, 1.1f);

        visibleCellIds = spatialGrid.getCellIdsInView();

        updateCellIds = spatialGrid.getCellIdsAround(updateRect.getScaleX(), updateRect.getScaleX());
        paintCellIds = spatialGrid.getCellIdsAround(paintRect.getScaleX(), paintRect.getScaleY());
        // While the entity editor is active, both rects are set to the exact screen bounds in
        // world units, and their scale becomes the screen's world width over updateRect's width.
        // For example, a screen 1920 units wide over an updateRect 960 wide gives scale 2.
        if(DebugEntityEditor.isActive){
            float leftBound = Utility.screenToWorldX(0);
            float rightBound = Utility.screenToWorldX(GameManager.screenWidth);
            float topBound = Utility.screenToWorldY(0);
            float bottomBound = Utility.screenToWorldY(GameManager.screenHeight);
            float scale = (rightBound - leftBound)/updateRect.getWidth();
            updateRect.setUniformScale(scale);
            paintRect.setUniformScale(scale);
            updateRect.left = leftBound;
            updateRect.right = rightBound;
            updateRect.top = topBound;
            updateRect.bottom = bottomBound;

            paintRect.left = leftBound;
            paintRect.right = rightBound;
            paintRect.top = topBound;
            paintRect.bottom = bottomBound;
            //cells covering the visible screen
            updateCellIds = spatialGrid.getCellIdsForBounds(leftBound,rightBound, topBound, bottomBound);
            paintCellIds = spatialGrid.getCellIdsForBounds(leftBound,rightBound, topBound, bottomBound);
        }

        WaveManagerSpawnPoint.captureCameraState();

        Iterator iterator = new Iterator<Entity>(entityList.listIterator());
        // beginBatch and endBatch bracket the loop, during which iterator.remove deletes entries
        // from entityList.
        entityList.beginBatch();

        this.globalEntityCount = 0;
        Entity e = null;
        while (iterator.advance()) {
            e = (Entity) iterator.getCurrent();
            if (e == null) {
                continue;
            }
            try {
                if (!e.isGlobalEntity) {
                    // Freeing the slot first lets this entity be added to a draw list again this
                    // frame.
                    entityIdTable[e.UID % entityIdTable.length] = -1;
                } else {
                    globalIdTable[e.UID % globalIdTable.length] = -1;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Entities inside updateRect and not disabled are updated; wakeUp runs on the first
            // frame an entity is back in range, and sleep runs when it leaves.
            if (e.shouldUpdateObject(updateRect) && !e.isDisabled) {
                if (!e.wasUpdatedLastFrame()) {
                    e.wakeUp();
                }

                // The entity is taken out of its old cells before it moves and is put back into
                // its new cells after updateObjectBounds below.
                updateGridCell(e);

                // With Game.debugEnabled, exceptions from updateEntity propagate; otherwise they
                // are logged and the loop continues. In editor mode the debug path updates no
                // entity, while the normal path still updates CustomVFX entities.
                if (Game.debugEnabled) {
                    if(!DebugEntityEditor.isActive) {
                        e.updateEntity();
                    }
                } else {
                    try {
                        if(!DebugEntityEditor.isActive) {
                            e.updateEntity();
                        } else {
                            if(e instanceof CustomVFX){
                                e.updateEntity();
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        PlatformService.logError("EntityException", exception);
                    }
                }
                if (Debug.topLevelDebug) {
                    DebugScreenDisplay.entitiesUpdatedCount++;
                    DebugScreenDisplay.logUpdatedEntity(e);
                }
                // An entity flagged during its update is destroyed and removed, its game object's
                // children are removed, and the game object leaves gameObjects before the entity
                // can be queued for drawing.
                if (e.shouldRemove()) {
                    e.destroy();
                    iterator.remove();
                    Entity goTemp = e.gameObject;
                    if (goTemp != null) {
                        goTemp.removeChildrenOnSelfRemove();
                        gameObjects.remove(goTemp);
                    }
                    continue;
                }
                // Only entities whose bounds meet paintRect are queued, as global or dynamic
                // according to isGlobalEntity.
                if (e.areObjectBoundsInsideRect(paintRect)) {
                    if (!e.isGlobalEntity){
                        addDynamicEntity(e);
                    }else{
                        addGlobalEntity(e);
                    }

                }
                e.updateObjectBounds();
                if (e.gameObject != null) {
                    spatialGrid.addEntityToCells(e);
                }
            } else {
                // A flagged entity outside the update area is also removed here, and
                // updateGridCell then clears it from its cells.
                if (e.shouldRemove()) {
                    e.destroy();
                    iterator.remove();
                    Entity goTemp = e.gameObject;
                    if (goTemp != null) {
                        goTemp.removeChildrenOnSelfRemove();
                        gameObjects.remove(goTemp);
                    }
                    updateGridCell(e);
                } else {
                    if (e.wasUpdatedLastFrame()) {
                        e.sleep();
                    }
                    e.updateObjectBounds();
                }
            }
        }
        CustomBulletManager.getInstance().update();
        if(!DebugEntityEditor.isActive){
            CinematicManager.updateActive();
        }
        int[] cellIds = updateCellIds;


            // Special entities of the update cells are updated once each, keyed by UID, and only
            // when their refreshed bounds meet updateRect.
            for (int cellIndex : cellIds) {
                if(cellIndex < 0 || cellIndex > spatialGrid.cells.length -1) continue;
                GridCell cell = spatialGrid.getCell(cellIndex);

                for(int i = 0; i < cell.getSpecialEntityCount(); i++){
                    Entity entity = cell.getSpecialEntity(i);
                    entity.updateObjectBounds();
                    if(entity.areObjectBoundsInsideRect(updateRect)){
                        if (updatedThisFrame.get(entity.getUID()) == null){
                            updatedThisFrame.put(entity.getUID(), 1);
                            entity.updateEntity();
                        }
                    }
                }
            }
        updatedThisFrame.clear();

        // Static entity slots are freed so the paint-cell pass below can add them. A decoration
        // lying in two paint cells still joins the draw list only once.
        for (int i = 0; i < staticEntities.size(); i++) {
            Entity ent = (Entity)staticEntities.get(i);
            entityIdTable[ent.UID % entityIdTable.length] = -1;
        }


            int cellIds2[] = paintCellIds;
            // Static entities found in the paint cells are queued for drawing when their bounds
            // meet paintRect.
            for (int cellIndex : cellIds2) {
                if(cellIndex < 0 || cellIndex > spatialGrid.cells.length -1) continue;
                GridCell cell = spatialGrid.getCell(cellIndex);

                for(int i = 0; i < cell.getEntityCount(); i++){
                    Entity entity = cell.getEntity(i);
                    if(entity.areObjectBoundsInsideRect(paintRect)){
                        addDynamicEntity(entity);
                    }
                }
            }

        // Sorting happens after every dynamic entity is queued, so moveGUIEntities below receives
        // the list already in draw order.
        sortEntities();
        entityList.endBatch();
        entityListSize = dynamicEntities.size();
        // Map type 101 loads particle effect sounds instead of splitting off GUI entities, so its
        // guiEntities are not refilled here.
        if (mapType != 101) {
            moveGUIEntities();
        } else {
            ParticleEffectManager.loadEffectSounds();
        }
    }

    /**
     * Parses a collider record: position and bounds are float lists, vertices and edges are groups
     * written as "(..),(..)" split at "),(", and attributes are "key=value" pairs split at ";". It
     * then hands everything to createPolygon.
     */
    public final CollisionPoly createCollisionPoly(DictionaryKeyValue collisionMap) {
        String name = (String) collisionMap.get("name");
        float[] position = Utility.parseFloatArray((String) collisionMap.get("position"));
        float[] bounds = Utility.parseFloatArray((String) collisionMap.get("bounds"));
        String[] arr = Utility.splitSafe((String) collisionMap.get("vertices"), "),(");
        float[][] vertices = Utility.parseFloatMatrix(arr);
        arr = Utility.splitSafe((String) collisionMap.get("edges"), "),(");
        float[][] edges = Utility.parseFloatMatrix(arr);
        arr = Utility.splitSafe((String) collisionMap.get("attributes"), ";");
        DictionaryKeyValue attributes = Utility.parseKeyValueMap(arr, "=");
        return createPolygon(name, position, bounds, vertices, edges, attributes);

    }

    /**
     * Updates the message queue and every GUI entity. Entities flagged for removal leave
     * guiEntities and the entity dictionaries of their cells.
     */
    public void updateGUIEntities() {
        messageQueue.update();
        for (int i = 0; i < guiEntities.size(); i++) {
            Entity entity = (Entity) guiEntities.get(i);
            entity.updateEntity();
            if (entity.shouldRemove()) {
                guiEntities.removeAt(i);
                if (entity.cellID != null) {
                    for (int j = 0; j < entity.cellID.length; j++) {
                        (spatialGrid.getCell(entity.cellID[j])).getEntitiesByUidInteger().remove(entity.UIDInteger);
                    }
                }
                continue;
            }
        }
    }

    /**
     * Orders the vertices from the edge list, builds the polygon's box from bounds offsets
     * relative to position, and appends the polygon to collisionPolys. Only buildGrid puts
     * polygons into the grid. For example, position (100,50) with bounds (-10,-5,20,15) gives x 90
     * to 120 and y 45 to 65.
     */
    public final CollisionPoly createPolygon(String name, float position[], float[] bounds,
                                        float[][] _vertices, float[][] _edges, DictionaryKeyValue attributes) {
        float[][] vertices = Utility.orderHullVertices(_vertices, _edges);
        float minX = position[0] + bounds[0];
        float maxX = position[0] + bounds[2];
        float minY = position[1] + bounds[1];
        float maxY = position[1] + bounds[3];
        CollisionPoly selectedPoly = new CollisionPoly(name, position, vertices, minX, maxX, minY, maxY, attributes);
        if (!Utility.isPolygonInside(selectedPoly, 15)) {
            Debug.logInfo("Collision poly " + name + " may cause problems in collision detection due to it's complex shape");
        }
        // hasTooManySides is the negation of the same isPolygonInside test used in the log message
        // above.
        selectedPoly.hasTooManySides = !Utility.isPolygonInside(selectedPoly, 15);


        collisionPolys.add(selectedPoly);
        return selectedPoly;
    }

    /**
     * A record with "isTimelineFX" becomes a timeline effect. Otherwise a special skin from
     * createSkinAnimation is returned without being placed in any list or the name registry. A
     * "moving" subType joins both entityList and staticEntities. Any other animation joins
     * staticEntities when mapType is 101 and entityList otherwise, and is then registered by name.
     */
    public Entity createDecorationAnimation(DictionaryKeyValue animMap) {
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.loadSpine(this, animMap);
        if (mapInfo.attributes.get("isTimelineFX") != null) {
            return createDecorationTimelineFX(mapInfo);
        }
        String name = (String) animMap.get("name");
        Debug.logInfo("createDecorationAnimation: " + name);
        SkeletonResources skeletonRes = getSkeletonResources(mapInfo.attachedSpinePath, mapInfo.mapPath);
        DecorationAnimation decoration = createSkinAnimation(skeletonRes, mapInfo);
        if (decoration == null) {
            if (mapInfo.attributes.getOrDefault("subType", "---").toLowerCase().equals("moving")) {
                decoration = new DecorationAnimationMoving(skeletonRes, mapInfo);
                entityList.add(decoration);
                staticEntities.add(decoration);
            } else {
                decoration = new DecorationAnimation(skeletonRes, mapInfo);
                if (mapType == 101) {
                    staticEntities.add(decoration);
                } else {
                    entityList.add(decoration);
                }
            }
            entitiesByName.put(name, decoration);
        }
        return decoration;

    }

    /**
     * Returns null for images filtered out: clouds on the level select screen when rewards are
     * ignored, low-end images, high-z images during a reload, images whose "showWhen" storage key
     * is absent, and images whose "hideWhen" key is present. Survivors are typed, registered by
     * name and placed in a list.
     */
    public DecorationImage createDecorationImage(DictionaryKeyValue imgMap) {
        if (mapType == 101) {
            Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        }

        String name = (String) imgMap.get("name");
        DecorationImage image = null;
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.loadBasic(this, imgMap);
        if(Game.ignoreRewards && mapInfo.mapPath.contains("LevelSelectScreen") && name.contains("cloud")) {
            return null;
        }
        if(mapInfo.lowEndDevice || (reloadRequired && mapInfo.position[2] >= 18)){
            return null;
        }

        if (mapInfo.attributes.containsKey("showWhen")) {
            String key = mapInfo.attributes.get("showWhen");
            if (Storage.getString(key, null) == null) {
                Debug.logInfo(name + " not initializing because storage doesn't have the key " + key);
                return null;
            }
        }
        if (mapInfo.attributes.containsKey("hideWhen")) {
            String key = mapInfo.attributes.get("hideWhen");
            if (Storage.getString(key, null) != null) {
                Debug.logInfo(name + " not initializing because storage have the key " + key);
                return null;
            }
        }

        image = createImageByType(mapInfo);
        if (image == null) {
            // isGUIEntity is set by parseEntityLists for files marked with "|", so their untyped
            // images become GUIDecoImages.
            if(!mapInfo.rawAttributes.containsKey("isGUIEntity")) {
                image = new DecorationImage(mapInfo);
            } else {
                image = new GUIDecoImages(mapInfo);
            }
        }
        entitiesByName.put(name, image);
        // With mapType 100 on a level select screen, "cloud3" becomes static while "panel2" joins
        // entityList. Map type 101 always makes images static.
        if (mapType != 101 && (!mapInfo.mapPath.contains("LevelSelectScreen") || name.contains("panel")) ) {
            entityList.add(image);
        } else {
            staticEntities.add(image);

        }
        Bitmap.resetPacking();
        return image;

    }

    /**
     * A "moving" polygon, matched without regard to case, joins entityList only and is not
     * registered by name; any other polygon is registered and made static.
     */
    public DecorationPolygon createDecorationPolygon(DictionaryKeyValue polyMap) {
        if (mapType == 101) {
            Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        }

        String name = (String) polyMap.get("name");
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.loadPolygon(this, polyMap);
        DecorationPolygon polygon = new DecorationPolygon(mapInfo);
        if (mapInfo.attributes != null) {
            String subType = mapInfo.attributes.get("subType");
            if (subType != null && subType.equalsIgnoreCase("moving")) {
                entityList.add(polygon);
                return polygon;
            }
        }

        entitiesByName.put(name, polygon);
        staticEntities.add(polygon);
        Bitmap.resetPacking();
        return polygon;


    }


    /**
     * The text type comes from createTextByType, falling back to DecorationText. Map type 101
     * makes it static, others put it in entityList, and every text is registered by name.
     */
    public final DecorationText createDecorationText(DictionaryKeyValue textMap) {
        DecorationText text = null;
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.loadBasic(this, textMap);
        String name = mapInfo.name;
        text = createTextByType(mapInfo);
        if (text == null) {
            text = new DecorationText(mapInfo);
        }

        if (mapType != 101)
            entityList.add(text);
        else {
            staticEntities.add(text);
        }
        entitiesByName.put(name, text);
        return text;
    }

    /**
     * A "moving" subType, matched without regard to case, joins both entityList and
     * staticEntities; otherwise placement follows mapType as in createDecorationAnimation.
     */
    public Entity createDecorationTimelineFX(EntityMapInfo mapInfo) {
        String name = mapInfo.name;
        Debug.logInfo("createDecorationTimelineFX: " + name);
        DecorationTimelineFX timeline = null;
        String subType = mapInfo.attributes.getOrDefault("subType", "---").toLowerCase();
        if (subType.equals("moving")) {
            timeline = new DecorationTimelineFXMoving(mapInfo);
            entityList.add(timeline);
            staticEntities.add(timeline);
        } else {
            timeline = new DecorationTimelineFX(mapInfo);
            if (mapType == 101) {
                staticEntities.add(timeline);
            } else {
                entityList.add(timeline);
            }
        }

        entitiesByName.put(name, timeline);
        return timeline;
    }

    /**
     * Builds an EnemyCustomAnim from the record's skeleton, using createEnemySkin's result when it
     * gives one; the result is not added to any list or registry here.
     */
    public Entity createEnemyCustomAnimation(DictionaryKeyValue animMap) {
        Debug.logInfo("createEnemyCustomAnimation: " + (String) animMap.get("name"));
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.loadSpine(this, animMap);
        SkeletonResources skeletonRes = getSkeletonResources(mapInfo.attachedSpinePath, mapInfo.mapPath);
        EnemyCustomAnim anim = createEnemySkin(skeletonRes, mapInfo);
        mapInfo.attributes.getOrDefault("subType", "---").toLowerCase();
        return anim == null ? new EnemyCustomAnim(skeletonRes, mapInfo) : anim;
    }


    /**
     * Dispatches one record on its trimmed, upper-cased "type". A record with a "lowEndDevice" key
     * is skipped whatever its value. Decorations and lights get create() and the creator's
     * callback. Types handled by the creator are ignored when entityCreator is null. A missing
     * "type" throws NullPointerException.
     */
    public final void createEntity(PolygonMapEntityCreator entityCreator, DictionaryKeyValue entityAttrs) {
        String type = ((String) entityAttrs.get("type")).trim().toUpperCase();
        Debug.logInfo( "createEntity:: type:"+ type +", name:"+ ((String) entityAttrs.get("name")));
        if((entityAttrs.containsKey("lowEndDevice"))){
            return;
        }

        Entity entity = null;
        switch (type) {
            case "STATICLIGHT":
                entity = createStaticLight(entityAttrs);
                entity.create();
                if (entityCreator != null) {
                    entityCreator.onEntityCreatedEvent(this, entity);
                }
                break;
            case "WAVE_MANAGER":
            case "WAVE":
            case "GAMEOBJECT":
            case "SPAWNPOINT":
            case "SPAWNPOINTPLAYER":
                if (entityCreator != null) {
                    entityCreator.createGameObject(this, entityAttrs);
                }
                break;
            case "PATH":
                PathWay pathway = new PathWay(entityAttrs);
                pathWays.put(pathway.name, pathway);
                break;
            case "DECORATIONIMAGE":
                entity = createDecorationImage(entityAttrs);
                // A null image means createDecorationImage filtered the record out, so neither
                // create nor the callback runs.
                if (entity == null) {
                    return;
                }
                entity.create();
                if (entityCreator != null) {
                    entityCreator.onEntityCreatedEvent(this, entity);
                }
                break;
            case "DECORATIONPOLYGON":
                String attr = (String) entityAttrs.get("attributes");
                String[] arr = Utility.splitSafe(attr, ";");
                DictionaryKeyValue attrsMap = Utility.parseKeyValueMap(arr, "=");
                entity = createDecorationPolygon(entityAttrs);
                if (entity == null) {
                    return;
                }
                entity.create();
                if (entityCreator != null) {
                    entityCreator.onEntityCreatedEvent(this, entity);
                }
                break;

            case "DECORATIONTEXT":
                entity = createDecorationText(entityAttrs);
                entity.create();
                if (entityCreator != null) {
                    entityCreator.onEntityCreatedEvent(this, entity);
                }
                break;

            case "DECORATIONANIMATION":
                entity = createDecorationAnimation(entityAttrs);
                entity.create();
                if (entityCreator != null) {
                    entityCreator.onEntityCreatedEvent(this, entity);
                }
                break;

            case "COLLIDER":
                CollisionPoly colPoly = createCollisionPoly(entityAttrs);
                if (entityCreator != null) {
                    entityCreator.onColliderCreatedEvent(colPoly, entityAttrs);
                }
                break;
            case "CINEMATICNODE":
                if (entityCreator != null) {
                    entityCreator.createCustomObject(this, entityAttrs, type);
                }
                break;

            case "CAMRECT":
                if (entityCreator != null) {
                    entityCreator.createCustomObject(this, entityAttrs, type);
                }
                break;

            case "CAMNODE":
                if (entityCreator != null) {
                    entityCreator.createCustomObject(this, entityAttrs, type);
                }
                break;

            case "MAPINFO":
                parseMapInfo(entityAttrs);
                break;

            default:
                // Unknown types containing "GUI", such as "GUIBUTTON", go to createGUIEntity; all
                // other unknown types go to createCustomObject.
                if (type.contains("GUI")) {
                    if (entityCreator != null) {
                        entityCreator.createGUIEntity(this, entityAttrs, type);
                    }
                } else {
                    if (entityCreator != null) {
                        entityCreator.createCustomObject(this, entityAttrs, type);
                    }
                }
        }

    }

    /**
     * Takes the min and max x and y of the vertices, offsets them by position to form mapBounds,
     * moves the camera to the bounds' top-left corner, and replaces mapInfo with the parsed
     * attributes. For example, vertices (0,0), (800,0), (800,600), (0,600) at position (100,200)
     * give bounds from (100,200), 800 wide and 600 high.
     */
    public final void parseMapInfo(DictionaryKeyValue mapInfo) {
        String polygonName = (String) mapInfo.get("name");
        float[] position = Utility.parseFloatArray((String) mapInfo.get("position"));
        float[][] vertices = Utility.parseFloatMatrix(Utility.splitSafe((String) mapInfo.get("vertices"), "),("));
        String arr[] = Utility.splitSafe((String) mapInfo.get("attributes"), ";");
        DictionaryKeyValue attributes = Utility.parseKeyValueMap(arr, "=");
        //calculate bounds
        float left = vertices[0][0];
        float right = left;
        // Both extremes start at the first vertex, so a vertex cannot be both below the minimum
        // and above the maximum, and else-if is enough.
        for (int i = 1; i < vertices.length; i++) {
            if (vertices[i][0] < left) {
                left = vertices[i][0]; //min
            } else if (vertices[i][0] > right) {
                right = vertices[i][0]; //max
            }
        }

        float top = vertices[0][1];
        float bottom = top;
        for (int i = 1; i < vertices.length; i++) {
            if (vertices[i][1] < top) {
                top = vertices[i][1]; //min
            } else if (vertices[i][1] > bottom) {
                bottom = vertices[i][1]; //max
            }
        }
        mapBounds = new Rect(position[0] + left, position[1] + top, right - left, bottom - top);
        cameraPosition.x = mapBounds.getLeft();
        cameraPosition.y = mapBounds.getTop();

        PolygonMap.this.mapInfo = attributes;
    }


    /**
     * Lights are always static and registered by name, so they reach the draw list only through
     * the grid's paint cells.
     */
    public final StaticLight createStaticLight(DictionaryKeyValue lightMap) {
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.loadPolygon(this, lightMap);
        StaticLight ambientLight = new StaticLight(mapInfo);
        staticEntities.add(ambientLight);
        entitiesByName.put(mapInfo.name, ambientLight);
        return ambientLight;
    }

    /**
     * Delegates to the bullet manager; bullets are not stored in the map.
     */
    public ArrayList getBullets() {
        return CustomBulletManager.getInstance().getCollidableEntities();
    }
}
