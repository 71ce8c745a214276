package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * Drives a list of waves, spawning them in order or in pool order, with a timer gap between waves;
 * it can loop, rewind for a later switch activation, or end itself and notify its "belongsTo"
 * entity.
 */
public class WaveManager extends GameObject implements EntityLifecycleListener {

    public static ConfigrationAttributes config;
    public ArrayList<Wave> waves;
    public ArrayList<WaveManagerSpawnPoint> spawnPoints;
    public String[] intervals;
    public int startWaveAt;
    public Timer waveTimer;
    public boolean isLoop;
    public boolean activated;
    public Entity targetEntity;
    public boolean isSequence;
    public int sequenceIndex;
    public int completedWaves;
    public boolean activatedFromWaveSwitch;
    public int waveCursor = 0;
    public EntityCreatorAlphaGuns2 ec;
    public int loopCount;
    public float hpIncreasePercent;

    public Wave currentWave;
    public NumberPool<Integer> waveNumberPool;
    public boolean deallocating = false;

    public WaveManager(EntityMapInfo mapInfo) {
        super(99998,mapInfo);
        loadConfig();
        readConfig(mapInfo.attributes);
        waves = new ArrayList<>();
        spawnPoints = new ArrayList<>();
        // The first interval bound seeds the timer, so the interval string must hold at least one
        // number that parses as a float, or construction throws.
        waveTimer = new Timer(Float.parseFloat(intervals[0]));
        loopCount=1;
        ec = new EntityCreatorAlphaGuns2();
        // With sequencing, both counters skip ahead so that startWaveAt of 3 begins at index 2 and
        // counts two waves as already done; without sequencing, startWaveAt has no effect.
        if (startWaveAt > 1 && isSequence) {
            completedWaves = startWaveAt - 1;
            sequenceIndex = startWaveAt - 1;
        }

    }

    /**
     * Initializes NumberPool for waves when isSequence is false.
     */
    private void createWaveNumberPool() {
        // The pool holds indices 0..size-1 into the waves list, so it must be built after sorting
        // and after every wave has been assigned.
        int size = waves.size();
        Integer[] numbers = new Integer[size];
        for (int i = 0; i < size; i++) {
            numbers[i] = i;
        }
        waveNumberPool = new NumberPool<>(numbers);
    }

    /**
     * Deallocates static config for WaveManager class.
     */
    public static void _deallocateStatic() {
        if (config != null)
            config.dispose();
        config = null;
    }

    public static void _initStatic() {
        config = null;
    }

    /**
     * Loads and caches configuration data for WaveManager from the CSV file.
     * Skips reloading if config is already loaded.
     */
    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/WaveManager.csv");
    }

    /**
     * Reads wave-related configuration from entity attributes or using defaults from config.
     * Initializes wave interval, looping, sequencing, and activation behavior.
     */
    private void readConfig(DictionaryKeyValue attributes) {
        // The interval string uses "-" between bounds, so "2-5" gives a random range of 2 to 5
        // seconds when createTimer gets -1, and a starting timer of 2.
        String timeInterval = attributes.containsKey("intervalBetweenTwoWaves") ? (String) attributes.get("intervalBetweenTwoWaves") : config.intervalBetweenTwoWaves;
        intervals = Utility.splitString(timeInterval,"-");
        isLoop = attributes.containsKey("isLoop") ? Boolean.parseBoolean((String) attributes.get("isLoop")) : config.isLoop;
        isSequence = attributes.containsKey("isSequence") ? Boolean.parseBoolean((String) attributes.get("isSequence")) : config.isSequence;
        activatedFromWaveSwitch = attributes.containsKey("isActivatedFormWaveSwitch") ? Boolean.parseBoolean((String) attributes.get("isActivatedFormWaveSwitch")) : config.isActivatedFormWaveSwitch;
        // A missing startWaveAt means 1, the first wave, and anything that is not an integer
        // throws.
        startWaveAt = Integer.parseInt((String)attributes.getOrDefault("startWaveAt","1"));
        // Each completed loop adds this percentage of the base health to the next waves' enemies.
        hpIncreasePercent = Float.parseFloat((String) attributes.getOrDefault("hpIncreasePercent", "0"));

    }

    /**
     * Assigns waves to their respective WaveManagers based on their 'belongsTo' attribute.
     */
    public static void assignWaves(DictionaryKeyValue waves) {
        Object[] keys = waves.keys();
        for (int i = 0; i < keys.length; i++) {
            Wave wave = (Wave) waves.get(keys[i]);
            // A wave whose "belongsTo" names no WaveManager is still parsed but is left
            // unassigned.
            String name = wave.entityMapInfo.attributes.get("belongsTo");
            WaveManager manager = (WaveManager) PolygonMap.entitiesByName.get(name);
            if (wave.entityMapInfo.attributes.get("delayForNextWave") != null) {
                wave.delay = Float.parseFloat(wave.entityMapInfo.attributes.get("delayForNextWave"));
            }
            if (wave.entityMapInfo.attributes.get("waveNumber")!=null) {
                // waveNumber becomes spawnCount, the key used for sorting; waves without it keep
                // their existing spawnCount.
                wave.spawnCount= Integer.parseInt(wave.entityMapInfo.attributes.get("waveNumber"));

            }
            if (manager != null) {
                manager.addWave(wave, manager);
            }
        }
    }

    /**
     * Assigns spawn points to respective WaveManagers based on 'belongsTo' attribute in entity data.
     * Supports multiple manager assignments separated by commas.
     */
    public static void assignSpawnPoints(DictionaryKeyValue spawnPoints) {
        Object[] keys = spawnPoints.keys();
        for (int i = 0; i < keys.length; i++) {
            WaveManagerSpawnPoint sp = (WaveManagerSpawnPoint) spawnPoints.get(keys[i]);
            String names = sp.entityMapInfo.attributes.get("belongsTo");
            // One spawn point can serve several managers, listed with commas, and each of them
            // gets the same instance.
            String[] split = Utility.splitString(names,",");

            for (int j = 0; j < split.length; j++) {
                WaveManager manager = (WaveManager) PolygonMap.entitiesByName.get(split[j]);
                if (manager != null) {
                    manager.addSpawnPoint(sp);
                }
            }
        }
    }

    /**
     * Bubble sort by spawnCount that keeps waves with equal numbers in their order; swapping is
     * done by removing and inserting because the list has no set operation.
     */
    public static void sortWavesByNumber(ArrayList<Wave> wavesMap) {
        int n = wavesMap.size();

        for (int i = 0; i < n; i++) {
            for (int j = 1; j < (n - i); j++) {
                if (wavesMap.get(j - 1).spawnCount > wavesMap.get(j).spawnCount) {
                    Wave w1 = wavesMap.get(j - 1);
                    Wave w2 = wavesMap.get(j);

                    // After removing j-1, inserting w2 there puts the list back to full length
                    // before slot j is replaced with w1.
                    wavesMap.removeAt(j - 1);
                    wavesMap.insert(j - 1, w2);

                    wavesMap.removeAt(j);
                    wavesMap.insert(j, w1);
                }
            }
        }
    }

    /**
     * Adds a new WaveManagerSpawnPoint to the spawn point list.
     *
     * @param sp The spawn point to be added.
     */
    public void addSpawnPoint(WaveManagerSpawnPoint sp) {
        spawnPoints.add(sp);

    }

    /**
     * Adds a Wave to the list of waves managed by this WaveManager.
     *
     * @param wave       The wave to be added.
     * @param maimanager The WaveManager to which this wave belongs.
     */
    public void addWave(Wave wave, WaveManager maimanager) {
        wave.waveManager = maimanager;
        waves.add(wave);
    }

    /**
     * Checks whether the current wave sequence is complete.
     * If all waves have been completed, it either loops or ends the WaveManager based on config.
     *
     * @return true if all waves have been completed, false otherwise.
     */
    public boolean advanceIfFinished() {

        // Without looping, finishing every wave either ends the manager or, under switch control,
        // rewinds everything and waits for the next activation.
        if (!isLoop && completedWaves >= waves.size()) {
            if (!activatedFromWaveSwitch) {
                //end manager if not activated from switch
                endWaveManager();
            } else {
                for (int i = 0; i < waves.size(); i++) {
                    waves.get(i).prepareEntities();
                }
                completedWaves = 0;
                sequenceIndex = 0;
                activated = false;
            }
            return true;
        } else if (completedWaves >= waves.size()) {
            loopCount++;
            completedWaves = 0;
            sequenceIndex = 0;
            for (int i = 0; i < waves.size(); i++) {
                waves.get(i).prepareEntities();
            }
            spawnCurrentWave();
            return true;
        }
        return false;
    }


    // Starts the next wave, either in sequence order or picked from the number pool
    public final void spawnCurrentWave() {

        // If sequencing has already gone past the last wave, control falls through to the pool
        // branch, which needs waveNumberPool to exist.
        if (isSequence && sequenceIndex<waves.size()) {
            Wave wave = waves.get(sequenceIndex);
            // Waves are added to the map only on the first loop, so later loops reuse the same
            // entity and do not add it twice.
            if(loopCount==1) {
                // add wave entity to polygon map on the first loop
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), wave, entityMapInfo.name, entityMapInfo.attributes);
            }
            wave.reset();
            // Clears any earlier removal flag so that a reused wave stays in the map.
            wave.setRemove(false);
            currentWave = wave;
            wave.startWave();
        } else if (completedWaves < waves.size()) {
            int waveIndex = (int) waveNumberPool.next();
            Wave wave = waves.get(waveIndex);
            if(loopCount==1) {
                // add wave entity to polygon map on the first loop
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), wave, entityMapInfo.name, entityMapInfo.attributes);
            }
            wave.reset();
            wave.setRemove(false);
            currentWave = wave;
            wave.startWave();
        }
    }

    public void setInterval(float time) {
        waveTimer = createTimer(time);
    }

    /**
     * Ends the WaveManager by resuming camera updates, notifying the target entity,
     * and marking the manager for removal.
     */
    public void endWaveManager() {
        //resumed camera and player on wave cameraLock ends
        CameraController.resumeUpdates();
        ViewGameplay.playerQuery.setLocked(false);
        findTargetEntity();
        // Event 604 tells the owning entity that this manager has finished.
        if (targetEntity != null)
            targetEntity.onExternalEvent(604, this);
        setRemove(true);

    }

    /**
     * Deallocates and cleans up all allocated memory for the WaveManager, including waves and spawn points.
     */
    @Override
    public void _deallocateClass() {
        // Guard against re-entry: a wave's own deallocation can call back into its manager.
        if (deallocating) return;
        deallocating = true;

        if (waves != null) {
            for (int i = 0; i < waves.size(); i++) {
                if (waves.get(i) != null) waves.get(i)._deallocateClass();
            }
            waves.clear();
        }
        waves = null;

        if (spawnPoints != null) {
            for (int i = 0; i < spawnPoints.size(); i++) {
                if (spawnPoints.get(i) != null) spawnPoints.get(i)._deallocateClass();
            }
            spawnPoints.clear();
        }
        spawnPoints = null;

        ec = null;
        waveNumberPool = null;

        // currentWave is normally also in waves, so it can be deallocated twice; the per-class
        // deallocation code has to tolerate that.
        if (currentWave != null) {
            currentWave._deallocateClass();
        }
        currentWave = null;

        super._deallocateClass();
        deallocating = false;
    }

    /**
     * Finds and assigns the target Switch entity using the 'belongsTo' attribute from the entity map info.
     * Logs an error if the target entity is not found in the polygon map.
     */
    public void findTargetEntity() {
        String keyName = entityMapInfo.attributes.get("belongsTo");
        targetEntity = (Entity) PolygonMap.entitiesByName.get(keyName);
        if (targetEntity == null)
            Debug.logInfo("ERORR :Exist Switch Not Found!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! " + keyName);
    }


    /**
     * Returns whether the WaveManager is currently activated.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect activationBounds) {
        // Activation bounds are ignored; only the activated flag decides.
        return activated;
    }

    /**
     * Creates a Timer with the given time interval.
     * If time is -1, generates a random time between the two configured interval bounds.
     *
     * @param time The desired time interval for the timer.
     * @return A new Timer instance with the specified or random time.
     */
    public Timer createTimer(float time) {
        // -1 is the marker for a random time, which needs two interval bounds; a single bound
        // would fail on intervals[1].
        if (time == -1)
            return new Timer(PlatformService.randomFloat(Float.parseFloat(intervals[0]), Float.parseFloat(intervals[1])));
        else
            return new Timer(time);
    }

    /**
     * Starts the spawning of waves. If not using a sequential spawn, initializes a random wave selection pool.
     * Waves are also sorted based on their spawn numbers before activation.
     */
    public final void startWaves() {
        // Sorting has to happen before the pool is created and before spawning, because both use
        // list indices.
        sortWaves();
        if(!isSequence)
            createWaveNumberPool();
        spawnCurrentWave();
    }

    @Override
    public void onEntityEvent(int eventID, Entity entity, Object[] extraData) {
    }

    /**
     * Deactivates the WaveManager, pausing all wave-related logic.
     * If there is a current wave active, it is also deactivated.
     */
    public void pauseWaves() {
        activated = false;
        if (currentWave != null)
            currentWave.deactivate();
    }

    @Override
    public void onEntityAdded(Entity entity) {
    }

    /**
     * Resets all waves by preparing their entities again for future spawning.
     */
    public void resetWaves() {
        for (int i = 0; i < waves.size(); i++) {
            waves.get(i).prepareEntities();
        }
    }

    @Override
    public void onEntityRemoved(Entity entity) {
    }

    // Sorts the waves in ascending order based on their spawnCount (wave number)
    public final void sortWaves() {
        sortWavesByNumber(waves);
    }

    /**
     * Starts the wave interval timer.
     */
    public void resetWaveTimer() {
        waveTimer.start();
    }

    /**
     * Handles external switch-based control of the WaveManager.
     * Supports activation, pausing, resuming, camera lock, scaling, and rotation via switch events.
     *
     * @param s      The Switch entity that triggered the event.
     * @param event  The name of the switch event ("activation", "pause", "resume", etc).
     * @param action The value associated with the event (e.g., 1 for activate, 0 for end).
     */
    @Override
    public void onSwitchEvent(Switch_v2 s, String event, float action) {
        if (event.equalsIgnoreCase("activation")) {
            // The !activated check keeps repeated activation signals from starting the waves
            // again.
            if (action == 1 && !activated) {
                Debug.logInfo("Activate WaveManager: " + this);
                activated = true;
                startWaves();
            } else if(action == 0) {
                endWaveManager();
            }
        }

        if (event.equalsIgnoreCase("pause") && action == 1) {
            Debug.logInfo("Pause WaveManager: " + this);
            activated = false;
            // While the timer between waves is running the wave is taken to be done, so only a
            // wave in progress gets deactivated.
            if (currentWave != null)
                if (!waveTimer.isRunning()) {
                    currentWave.deactivate();
                }
        }

        if (event.equalsIgnoreCase("resume") && action == 1) {
            Debug.logInfo("Resume WaveManager: " + this);
            activated = true;
            if (currentWave != null)
                if (!waveTimer.isRunning()) {
                    currentWave.activate();
                }
        }

        if (event.equalsIgnoreCase("lockScreenAndPlayer")) {
            if (action == 1) {
                CameraController.pauseUpdates();

                // Locking the player goes with freezing the camera; endWaveManager resumes the
                // camera and unlocks the player.
                ViewGameplay.playerQuery.setLocked(true);
            } else if (action == 0) {
                CameraController.resumeUpdates();
                ViewGameplay.playerQuery.setLocked(false);
            }
        }

        if(event.equalsIgnoreCase("scale")){
            setScale(action);
        }
        if(event.equalsIgnoreCase("rotation")){
            rotation = (action);
        }
    }

    /**
     * Sets the keep-alive flag for the WaveManager based on 'keepAlive' attribute.
     * If enabled, the entity will persist in polygon map registry.
     */
    @Override
    public void setKeepAlive() {
        // keepAlive defaults to true, so managers register their name unless the map sets it to
        // false.
        keepAlive = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("keepAlive","true"));
        if(keepAlive)
            PolygonMap.getInstance().registerName(this);
    }

    @Override
    public boolean shouldUpdateObject(Rect activationBounds) {
        // Marked global so it updates every frame wherever the camera is.
        isGlobalEntity = true;
        return true;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        if (!activated)
            return;

        // The timer runs between waves; when it finishes, the wave counts as done and the next one
        // starts.
        if (waveTimer.advance(deltaTime)) {

            waveTimer.stop();

            sequenceIndex++;
            completedWaves++;

            // advanceIfFinished already spawns the next wave when it loops, so spawning here only
            // when it returns false avoids spawning twice.
            if (!advanceIfFinished()) {
                spawnCurrentWave();
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraDrawPosition) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void onAwake() {

    }
}
