/*
 * Holds a group of map entities and brings them into play one at a time, scaling their health and
 * placing them at spawn points owned by its waveManager. At map load, assignEntitiesToWaves
 * attaches each buffered entity to the wave named by its "parentWave" attribute. For sequence
 * waves it then puts them in order_in_wave order. Play runs as startWave, then spawnNextEntity,
 * then addEntityToMap. After that, update drives updateTimedSpawn and advanceSpawn until the
 * counters show every entity started. Events 606 and 607 keep aliveCount current, and checkWaveEnd
 * or checkSingleEntityEnd uses it to call finishWave. All waves share one static config, plus the
 * name tables in PolygonMap.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.ChildParentManager;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class Wave
        extends GameObject implements EntityLifecycleListener {

    public int spawnCount;
    /**
     * Handed to waveManager.setInterval when the wave starts.
     */
    public float delay;
    /**
     * When true, entities spawn in list order, walked by currentIndex. Otherwise indexPool
     * supplies each index.
     */
    public boolean isSequence;
    public WaveManager waveManager;

    public ArrayList entities;
    /**
     * totalCount is fixed at entities.size() in startWave. remainingCount is always recomputed as
     * totalCount minus spawnedCount, and spawnedCount is raised before each spawn, so it counts
     * spawns already begun.
     */
    public int totalCount;
    public int remainingCount;
    public int currentIndex;
    public int spawnedCount;
    /**
     * Raised by event 606 and lowered by 607, like aliveCount. spawnLimit is checked against this
     * value.
     */
    public int totalSpawned;
    public boolean isActive;
    public Entity currentEntity;
    /**
     * Rebuilt with a fresh random duration on every spawn. updateTimedSpawn advances it to decide
     * when the next entity comes.
     */
    public Timer spawnTimer;
    public NumberPool indexPool;
    /**
     * The min and max spawn gap as text, taken from an attribute such as "1.5-3". Each spawn
     * parses index 0 and index 1, so the text needs both parts around a "-".
     */
    public String[] intervalRange;

    public int aliveCount, spawnLimit;
    /**
     * Set by the mere presence of the attribute; its value is never read.
     */
    public boolean countAsSurvival;
    public ArrayList waveEndSwitches;
    public boolean waitForEnemiesToDie;
    /**
     * isPassed marks that spawnLimit is in force. deallocating stops _deallocateClass from running
     * again while it is already running.
     */
    public boolean isPassed = false,
            deallocating = false;

    /**
     * Shared by every Wave and loaded by the first constructor. _deallocateStatic drops it so the
     * next construction reloads it.
     */
    public static ConfigrationAttributes config;

    /**
     * Entities waiting for their warning effect, keyed by that effect's UID and read back in
     * onVFXComplete.
     */
    public DictionaryKeyValue pendingEntities;

    /**
     * loadConfig must run before readSpawnSettings, because every setting the map leaves out falls
     * back to a config value.
     */
    public Wave(EntityMapInfo info) {
        super(-1, info);
        loadConfig();
        pendingEntities = new DictionaryKeyValue();
        readSpawnSettings(info.attributes);
        entities = new ArrayList();
        registerForlifecycleListener(this);
    }

    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Wave.csv");
    }

    /**
     * Map attributes override config defaults. Boolean.parseBoolean gives false for any text other
     * than "true" in any case, so waitForEnemiesToDie is on only when the attribute is missing or
     * says true.
     */
    private void readSpawnSettings(DictionaryKeyValue attributes) {
        intervalRange = Utility.splitString(
                attributes.containsKey("intervalBetweenTwoObjects") ? (String) attributes.get("intervalBetweenTwoObjects") : config.intervalBetweenTwoObjects, "-"
        );

        isSequence = attributes.containsKey("isSequence") ? Boolean.parseBoolean((String) attributes.get("isSequence")) : config.isSequence;
        countAsSurvival = attributes.containsKey("countAsSurvivalWave");
        waitForEnemiesToDie = Boolean.parseBoolean((String) attributes.getOrDefault("waitForEnemiesToDie", "true"));

        if (attributes.containsKey("limitSpawnedEnemies")) {
            isPassed = true;
            spawnLimit = Integer.parseInt((String) attributes.get("limitSpawnedEnemies"));
        }
    }

    /**
     * Copies wave-related map attributes onto the entity and returns the wave name it asked for.
     * The comma-separated "spawnlocations" names are matched later in findSpawnPoint.
     */
    public static String applyEntityProperties(Entity entity) {
        String waveName = entity.entityMapInfo.attributes.get("parentWave");
        entity.spawnPointsFromWave = Utility.splitString(
                entity.entityMapInfo.attributes.get("spawnlocations"), ","
        );

        if (entity.entityMapInfo.attributes.get("scale") != null) {
            entity.setScale(Float.parseFloat(entity.entityMapInfo.attributes.get("scale")));
        }
        return waveName;
    }

    /**
     * Entities without an order attribute get order 0. In a sequence wave, two of them collide in
     * sortEntitiesByOrder.
     */
    public static void readOrderInWave(Entity entity) {
        entity.order_in_wave = Integer.parseInt(
                entity.entityMapInfo.attributes.getOrDefault("order_in_wave", "0")
        );
    }

    /**
     * Entities whose wave name matches no entry in wavesByName are skipped entirely: they join no
     * wave and get no createdAllObjects call.
     */
    public static void assignEntitiesToWaves(DictionaryKeyValue mapBuffer) {
        Object[] keys = mapBuffer.keys();
        for (int i = 0; i < keys.length; i++) {
            Entity entity = (Entity) mapBuffer.get(keys[i]);
            String waveName = applyEntityProperties(entity);
            Wave wave = (Wave) PolygonMap.wavesByName.get(waveName);
            if (wave != null) {
                wave.addEntity(entity);
                readOrderInWave(entity);
                entity.createdAllObjects();
            }
        }

        // Sorting waits until every entity has been attached, because a slot check needs the final
        // count.
        Iterator it = PolygonMap.wavesByName.keyIterator();
        while (it.advance()) {
            if (((Wave) PolygonMap.wavesByName.get(it.getCurrent())).isSequence) {
                ((Wave) PolygonMap.wavesByName.get(it.getCurrent())).sortEntitiesByOrder();
            }
        }
    }

    /**
     * Places each entity at the index given by its order_in_wave. For example, three entities with
     * orders 2, 0 and 1 come out as 0, 1, 2. A repeated order throws a RuntimeException, since
     * only an index error is caught. An order outside 0 to count-1 is logged instead, and the slot
     * nobody claimed is stored as null, so the list keeps its length.
     */
    public final void sortEntitiesByOrder() {
        int count = entities.size();
        Entity[] sorted = new Entity[count];

        for (int i = 0; i < entities.size(); i++) {
            Entity entity = (Entity) entities.get(i);
            try {
                int order = entity.order_in_wave;
                if (sorted[order] != null) {
                    throw new RuntimeException(
                            "Order In Wave slot is not empty: " + entity + ", " + name + ", order:" + entity.order_in_wave
                    );
                }
                sorted[order] = entity;
            } catch (ArrayIndexOutOfBoundsException e) {
                GameError.logError(name + ": invalid order_in_wave: " + entity.order_in_wave + ", " + entity.name);
            }
        }

        entities.clear();
        for (int i = 0; i < count; i++) {
            Entity entity = sorted[i];
            entities.add(entity);
        }
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    /**
     * Gives the pool the list indices 0 to size-1. It must be rebuilt whenever entities changes
     * size.
     */
    public final void createIndexPool() {
        int size = entities.size();
        Integer[] indices = new Integer[size];
        for (int i = 0; i < size; i++) {
            indices[i] = i;
        }
        indexPool = new NumberPool(indices);
    }

    /**
     * The pre-increment counts the first spawn before it happens: with 5 entities and spawnedCount
     * 0, spawnedCount becomes 1 and remainingCount 4. waveManager must be set before this call.
     */
    public void startWave() {
        if (countAsSurvival) HUDManager.resetWaveInfo();
        totalCount = entities.size();
        if (!isSequence) createIndexPool();
        remainingCount = totalCount - ++spawnedCount;
        isActive = true;
        waveManager.setInterval(delay);
        spawnNextEntity();
    }

    public final void spawnNextEntity() {
        // Sequence branch: currentIndex walks the sorted list.
        if (isSequence && currentIndex < entities.size()) {
            currentEntity = (Entity) entities.get(currentIndex);
            final float health = currentEntity.maxHP;
            // Health grows linearly with the manager's loop count. For example, 100 HP at
            // loopCount 2 and 10 percent gives 100 + 2 × 100 × 0.1 = 120. The result is written
            // back into maxHP.
            final float totalHealth = health + waveManager.loopCount * health * (waveManager.hpIncreasePercent / 100.0F);
            currentEntity.maxHP = totalHealth;

            // In survival mode, enemies also get the selected mission's multiplier. resetHP is
            // given the multiplied value.
            if (LevelInfo.currentGameMode.isSurvival && currentEntity.isEnemy) {
                currentEntity.maxHP = totalHealth * AreaInfo.selectedLevelArea.missionInfo.hpMultiplier;
                currentEntity.resetHP(currentEntity.maxHP);
            }

            currentEntity.currentHP = currentEntity.maxHP;
            currentEntity.setRemove(false);
            currentEntity.parentWave = this;

            if (currentEntity.enemy != null) currentEntity.enemy.enemyNotNormalSpawn = true;

            // Sends the entity event 606, the same key this wave's own onExternalEvent counts as a
            // spawn.
            currentEntity.onExternalEvent(606, currentEntity);

            // findSpawnPoint hands back the point's own position object, so its coordinates are
            // saved here and put back once the entity has been placed.
            Point position = findSpawnPoint().position;
            float spawnX = position.x, spawnY = position.y;

            // SpawnAtPlayerX wins over SpawnAtPlayerY when both are set. Only the one axis is
            // moved to the player, and the other stays at the spawn point.
            if (currentEntity.SpawnAtPlayerX) {
                position.x = ViewGameplay.playerQuery.getPlayer().position.x;
            } else if (currentEntity.SpawnAtPlayerY) {
                position.y = ViewGameplay.playerQuery.getPlayer().position.y;
            }

            // Parachute spawns are always positioned and get a 10-second landing timer. Without a
            // parachute, entities with ID 9992 keep their own position.
            if (currentEntity.entityMapInfo.attributes.get("spawnWithParachute") != null) {
                currentEntity.position.set(position);
                currentEntity.createParachuteObject();
                if (currentEntity.enemy != null) currentEntity.enemy.landingTimer.setDurationSeconds(10.0F);
            } else if (currentEntity.ID != 9992) {
                currentEntity.position.set(position);
            }
            position.x = spawnX;
            position.y = spawnY;

            if (currentEntity.enemy != null) currentEntity.enemy.faceTowardPlayerAlt();

            currentEntity.onExternalEvent(604, waveManager);

            if (currentEntity.pathWay != null) {
                currentEntity.pathWay.reset(currentEntity, -1);
            }

            // The next spawn gap is drawn by PlatformService.randomFloat from the two parsed
            // bounds in intervalRange.
            spawnTimer = new Timer(
                    PlatformService.randomFloat(Float.parseFloat(intervalRange[0]), Float.parseFloat(intervalRange[1]))
            );
            spawnTimer.start();
            addEntityToMap();
        } else if (spawnedCount <= entities.size()) {
            currentIndex = (int) indexPool.next();

            currentEntity = (Entity) entities.get(currentIndex);
            final float health = currentEntity.maxHP;
            final float totalHealth = health + waveManager.loopCount * health * (waveManager.hpIncreasePercent / 100.0F);
            currentEntity.maxHP = totalHealth;
            // Unlike the sequence branch, currentHP is set before the survival multiplier, and the
            // enemy turns toward the player before it is placed, not after.
            currentEntity.currentHP = totalHealth;

            if (LevelInfo.currentGameMode.isSurvival && currentEntity.isEnemy) {
                currentEntity.maxHP = totalHealth * AreaInfo.selectedLevelArea.missionInfo.hpMultiplier;
                currentEntity.resetHP(currentEntity.maxHP);
            }

            currentEntity.setRemove(false);
            currentEntity.parentWave = this;

            if (currentEntity.enemy != null) {
                currentEntity.enemy.enemyNotNormalSpawn = true;
                currentEntity.enemy.faceTowardPlayerAlt();
            }

            currentEntity.onExternalEvent(606, currentEntity);

            Point position = findSpawnPoint().position;
            float spawnX = position.x, spawnY = position.y;

            if (currentEntity.SpawnAtPlayerX) {
                position.x = ViewGameplay.playerQuery.getPlayer().position.x;
            } else if (currentEntity.SpawnAtPlayerY) {
                position.y = ViewGameplay.playerQuery.getPlayer().position.y;
            }

            if (currentEntity.entityMapInfo.attributes.get("spawnWithParachute") != null) {
                currentEntity.position.set(position);
                currentEntity.createParachuteObject();
                if (currentEntity.enemy != null) currentEntity.enemy.landingTimer.setDurationSeconds(10.0F);
            } else if (currentEntity.ID != 9992) {
                currentEntity.position.set(position);
            }
            position.x = spawnX;
            position.y = spawnY;

            currentEntity.onExternalEvent(604, waveManager);

            if (currentEntity.pathWay != null) {
                currentEntity.pathWay.reset(currentEntity, -1);
            }

            spawnTimer = new Timer(PlatformService.randomFloat(Float.parseFloat(intervalRange[0]), Float.parseFloat(intervalRange[1])));
            spawnTimer.start();
            addEntityToMap();
        }
    }

    /**
     * Entities with ID 9992 never enter the map. They advance straight to the next spawn, or check
     * for the wave's end when none remain, so a run of them is handled within one call through
     * advanceSpawn. Entities with ID 44 are neither added nor advanced here.
     */
    public final void addEntityToMap() {
        if (currentEntity.ID == 9992) {

            if (remainingCount > 0) {
                spawnTimer.stop();
                advanceSpawn();
            } else if (remainingCount <= 0) {
                checkWaveEnd();
            }
        } else if (currentEntity.ID != 44) {
            Entity temp = null;
            // Only ID 432 entities with showWarningLine get a screen-spanning effect. It runs at
            // the entity's x, or its y, with the other coordinate at the screen centre.
            if (currentEntity.ID == 432 && currentEntity.showWarningLine) {
                if (currentEntity.SpawnAtPlayerX) {
                    temp = VFX.createVFX(
                            VFX.SPAWN_EFFECT_X,
                            currentEntity.position.x,
                            Utility.screenToWorldY(GameManager.screenHeight / 2.0F),
                            120,
                            5,
                            this
                    );
                } else if (currentEntity.SpawnAtPlayerY) {
                    temp = VFX.createVFX(
                            VFX.SPAWN_EFFECT_Y,
                            Utility.screenToWorldX(GameManager.screenWidth / 2.0F),
                            currentEntity.position.y,
                            120,
                            5,
                            this
                    );
                }
            }
            // Entities announced by a warning effect are added once the effect completes
            if (temp != null) {
                System.out.println("Adding TO list = " + temp.UID + " currentGameEntity " + currentEntity);
                pendingEntities.put(temp.UID, currentEntity);
            } else {
                // The entity is registered under the wave's own map-info name and attributes.
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), currentEntity, entityMapInfo.name, entityMapInfo.attributes);
            }
        }
    }

    /**
     * Example: with totalCount 5 and spawnedCount 2, spawnedCount becomes 3 and remainingCount 2.
     */
    public final void advanceSpawn() {
        remainingCount = totalCount - ++spawnedCount;
        currentIndex++;
        spawnNextEntity();
    }

    public boolean isAllSpawned() {
        // True once spawnedCount reaches the list size, even if the last spawn has only just
        // begun.
        return entities != null && spawnedCount >= entities.size();
    }

    public final boolean isClearedOfEnemies() {
        // aliveCount rises and falls with events 606 and 607. When waitForEnemiesToDie is off, a
        // wave counts as clear at once.
        return !waitForEnemiesToDie || aliveCount <= 0;
    }


    // Check if wave should end and remove or reset it
    public final void checkWaveEnd() {
        // There are three outcomes. A non-looping wave that is clear removes itself. A looping
        // wave that is clear resets. A looping wave that is its manager's only wave resets even
        // while enemies live. In any other case nothing happens, and the check repeats next
        // update.
        if (isAllSpawned() && !waveManager.isLoop && isClearedOfEnemies()) {
            setRemove(true);
            finishWave();
        } else if (isAllSpawned() && waveManager.isLoop && isClearedOfEnemies()) {
            resetEntity();
            finishWave();
        } else if (isAllSpawned() && waveManager.isLoop && waveManager.waves.size() == 1) {
            resetEntity();
            finishWave();
        }
    }

    // Controls timed spawning logic
    public final void updateTimedSpawn() {
        if (remainingCount > 0) {
            // While the limit is reached, the timer doesn't advance, so spawning pauses. With a
            // limit of 3, three 606 events pause it, and one 607 resumes it.
            if (isPassed && totalSpawned >= spawnLimit) return;

            // deltaTime is the frame step held by the GameObject base.
            if (spawnTimer != null && spawnTimer.advance(deltaTime)) {

                spawnTimer.stop();
                advanceSpawn();
            }
        } else checkWaveEnd(); // No more to spawn, check if this wave is finished
    }

    /**
     * Stops the pending spawn, then reports the end.
     */
    public final void finishWave() {
        if (spawnTimer != null)
            spawnTimer.stop();

        if (countAsSurvival) {
            PlayerProfile.incrementSessionCount();
            // When this survival wave unlocks an area, every player gets victory and the method
            // returns early, skipping the wave-end switches and the manager's timer reset.
            if (LevelInfo.currentGameMode.isSurvival && AreaInfo.isAreaUnlocked(PlayerProfile.getSessionCount())) {
                Iterator it = ViewGameplay.playerQuery.getPlayers().iterator();
                while (it.advance()) {
                    ((Player) it.getCurrent()).stateManager.victory();
                }
                return;
            } else {
                HUDManager.setWaveProgress(waveManager.waveTimer.getDurationSeconds());
            }
        }

        triggerWaveEndSwitches();
        waveManager.resetWaveTimer();
    }

    /**
     * Activates each switch listed in the "waveEndSwitch" attribute, in list order.
     */
    public final void triggerWaveEndSwitches() {
        if (waveEndSwitches != null) {
            Iterator it = waveEndSwitches.iterator();
            while (it.advance()) {
                ((Switch_v2) it.getCurrent()).activate();
            }
        }
    }

    @Override
    public void resetEntity() {
        totalCount = 0;
        remainingCount = 0;
        currentIndex = 0;
        spawnedCount = 0;
        isActive = false;

        if (spawnTimer != null) spawnTimer.stop();
    }

    public void activate() {
        isActive = true;
    }

    public void deactivate() {
        isActive = false;
    }

    /**
     * Used instead of the timer path when the wave holds exactly one entity. startWave then leaves
     * remainingCount at 0, so the end check applies at once, with the same three outcomes as
     * checkWaveEnd.
     */
    public final void checkSingleEntityEnd() {
        if (remainingCount <= 0) {
            if (!waveManager.isLoop && isClearedOfEnemies()) {
                setRemove(true);
                finishWave();
            } else if (waveManager.isLoop && isClearedOfEnemies()) {
                resetEntity();
                finishWave();
            } else if (waveManager.isLoop && waveManager.waves.size() == 1) {
                resetEntity();
                finishWave();
            }
        }
    }

    @Override
    public void update() {
        if (isActive) {
            if (entities.size() == 1) {
                checkSingleEntityEnd();
            } else {
                updateTimedSpawn();
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Draws only in debug mode, showing the live enemy count.
        if (!Debug.topLevelDebug) return;

        if (isActive && Debug.topLevelDebug) {
            DebugScreenDisplay.logHStat(this, aliveCount);
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect entityBounds) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect entityBounds) {
        // The wave counts as on screen exactly when its manager is activated.
        return waveManager.activated;
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        // Waves are kept out of the spatial grid cells.
        return false;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    /**
     * Rebuilds each ordinary entity from its stored map info through waveManager.ec, at the same
     * list index, and re-registers it by name. Boss objects and ID 9992 entities are kept as they
     * are.
     */
    public void prepareEntities() {
        for (int i = 0; i < entities.size(); i++) {
            Entity temp = (Entity) entities.get(i);
            if (Constants.isBossObject(temp.ID) || temp.ID == 9992) {

            } else {
                EntityMapInfo entityMapInfo = temp.storedEntityMapInfo;
                entities.removeAt(i);
                Entity gameObject = waveManager.ec.getGameObject(PolygonMap.getInstance(), entityMapInfo);
                entities.insert(i, gameObject);
                PolygonMap.entitiesByName.put(gameObject.name, gameObject);
            }
        }

        // The second pass starts only after every replacement is in entitiesByName. It links
        // parents, finishes setup and re-reads the wave attributes. applyEntityProperties'
        // returned wave name is ignored here, and the list is not re-sorted.
        for (int i = 0; i < entities.size(); i++) {
            Entity temp = (Entity) entities.get(i);
            if (Constants.isBossObject(temp.ID) || temp.ID == 9992) {

            } else {
                ChildParentManager.linkParent(temp);

                temp.createdAllObjects();

                applyEntityProperties(temp);
                readOrderInWave(temp);
            }
        }
        // Path ways are attached to the rebuilt entities, not to the ones they replaced.
        PathWay.attachToEntities(PolygonMap.getInstance().pathWays, entities);
    }

    @Override
    public void _deallocateClass() {
        // A nested call that comes back while this one is running returns at once. The flag is
        // cleared at the end so a later call runs in full.
        if (deallocating) return;
        deallocating = true;

        // The wave also tears down its manager and its end switches.
        if (waveManager != null) waveManager._deallocateClass();
        waveManager = null;

        if (spawnTimer != null)
            spawnTimer.clearDead();
        spawnTimer = null;

        indexPool = null;

        if (waveEndSwitches != null) {
            for (int i = 0; i < waveEndSwitches.size(); i++) {
                if (waveEndSwitches.get(i) != null) {
                    ((Switch_v2) waveEndSwitches.get(i))._deallocateClass();
                }
            }
            waveEndSwitches.clear();
        }
        waveEndSwitches = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int i, float n, String s) {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onAwake() {

    }

    /**
     * Each switch name is looked up once in entitiesByName, so the named switches must already be
     * registered there.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (entityMapInfo.attributes.containsKey("waveEndSwitch")) {
            waveEndSwitches = new ArrayList();
            String[] array = Utility.splitString(entityMapInfo.attributes.get("waveEndSwitch"), ",");
            for (int i = 0; i < array.length; i++) {
                Switch_v2 s = (Switch_v2) PolygonMap.entitiesByName.get(array[i]);
                waveEndSwitches.add(s);
            }
        }
    }

    /**
     * Lets a switch impose the same spawn cap as the "limitSpawnedEnemies" attribute while play is
     * running.
     */
    @Override
    public void onSwitchEvent(Switch_v2 s, String key, float value) {
        if (key.equals("limitSpawnedEnemies")) {
            isPassed = true;
            spawnLimit = (int) value;
        }
    }

    @Override
    public void onEntityEvent(int eventId, Entity entity, Object[] params) {

    }

    @Override
    public void onExternalEvent(int key2, Entity entity) {
        super.onExternalEvent(key2, entity);
        // Event 606 marks a spawn and 607 a departure. Both counters move together.
        if (key2 == 606) {
            aliveCount++;
            totalSpawned++;
        } else if (key2 == 607) {
            aliveCount--;
            totalSpawned--;
        }
    }

    @Override
    public void onVFXComplete(VFX vfx, int referenceId) {
        System.out.println("VFX oomplete = " + vfx.UID + " anim " + PlatformService.getStringByHash(referenceId));
        super.onVFXComplete(vfx, referenceId);
        // An entity held back for its warning effect enters the map only when the effect with the
        // matching UID completes.
        Entity entity = (Entity) pendingEntities.get(vfx.UID);

        if (entity != null) {
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), entity, entityMapInfo.name, entityMapInfo.attributes);
        }
    }

    @Override
    public void onEntityAdded(Entity entity) {

    }

    @Override
    public void onEntityRemoved(Entity entity) {

    }

    /**
     * Candidates are active spawn points whose names match the entity's listed locations, ignoring
     * case. A point listed twice is added twice, which doubles its chance in the random pick.
     */
    public GameObject findSpawnPoint() {
        ArrayList array = new ArrayList();

        String[] spawnPointsName = currentEntity.spawnPointsFromWave;

        for (int n = 0; n < spawnPointsName.length; n++) {
            String name = spawnPointsName[n];

            for (int i = 0; i < waveManager.spawnPoints.size(); i++) {
                WaveManagerSpawnPoint temp = waveManager.spawnPoints.get(i);

                if (temp.activated && temp.name.equalsIgnoreCase(name)) array.add(temp);
            }
        }

        int size = array.size();
        if (size > 0) {
            // This list only considers SpawnAtPlayerX, choosing the point nearest the player in x.
            // The 9999 start means points farther than that are never picked that way, and the
            // code then falls back to a random point.
            if (currentEntity.SpawnAtPlayerX) {
                float diff = 9999;
                int curr = -1;
                for (int i = 0; i < array.size(); i++) {
                    Entity temp = (Entity) array.get(i);
                    float diff2 = Math.abs(ViewGameplay.playerQuery.getPlayer().position.x - temp.position.x);
                    if (diff2 < diff) {
                        diff = diff2;
                        curr = i;
                    }
                }

                if (curr >= 0) return (GameObject) array.get(curr);
            }

            return (GameObject) array.get(PlatformService.randomIntBelow(array.size()));
        }

        // When no named point matches, every active point of the manager becomes a candidate. Both
        // SpawnAtPlayerX and SpawnAtPlayerY get a nearest-point choice here.
        if (waveManager.spawnPoints.size() > 0 && waveManager.spawnPoints.get(0) != null) {
            ArrayList convert = new ArrayList();
            for (int i = 0; i < waveManager.spawnPoints.size(); i++) {
                if (waveManager.spawnPoints.get(i).activated) convert.add(waveManager.spawnPoints.get(i));
            }

            if (currentEntity.SpawnAtPlayerX) {
                float diff = 9999;
                int curr = -1;
                for (int i = 0; i < convert.size(); i++) {
                    Entity temp = (Entity) convert.get(i);
                    float diff2 = Math.abs(ViewGameplay.playerQuery.getPlayer().position.x - temp.position.x);
                    if (diff2 < diff) {
                        diff = diff2;
                        curr = i;
                    }
                }

                if (curr >= 0) return (GameObject) convert.get(curr);
                else return (GameObject) convert.get(PlatformService.randomIntBelow(convert.size()));
            } else if (currentEntity.SpawnAtPlayerY) {
                float diff = 9999;
                int curr = -1;
                for (int i = 0; i < convert.size(); i++) {
                    Entity temp = (Entity) convert.get(i);
                    float diff2 = Math.abs(ViewGameplay.playerQuery.getPlayer().position.y - temp.position.y);
                    if (diff2 < diff) {
                        diff = diff2;
                        curr = i;
                    }
                }

                if (curr >= 0) return (GameObject) convert.get(curr);
                else return (GameObject) convert.get(PlatformService.randomIntBelow(convert.size()));
            }
            return (GameObject) convert.get(PlatformService.randomIntBelow(convert.size()));
        }

        // Last resort, used when the manager has no spawn points or its first one is null: the
        // manager itself serves as the spawn origin.
        return waveManager;
    }

    /**
     * Disposes the shared config. The next Wave constructor reloads it through loadConfig.
     */
    public static void _deallocateStatic() {
        if (config != null) config.dispose();
        config = null;
    }

    public static void _initStatic() {
        config = null;
    }

}
