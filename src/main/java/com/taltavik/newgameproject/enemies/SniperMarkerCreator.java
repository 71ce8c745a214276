/*
 * Spawns a fixed batch of type-1 SniperMarkers at timed intervals while active. readSettings reads
 * the batch size and a comma-separated list of interval seconds. initialize wraps those intervals
 * in a NumberPool and starts a Timer with the first value drawn. On each update while active with
 * markers left, the timer advances. When it expires, the next interval is drawn, the timer
 * restarts and one marker is spawned and added to the map. An activation by cinematic or switch
 * refills the remaining count to the original total.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;

public class SniperMarkerCreator extends GameObject {
    public int remainingCount;
    public int totalCount;

    public Float[] timeIntervals;
    public float currentInterval;
    public Timer timer;

    public boolean active;
    public static ConfigrationAttributes configs;

    public SniperMarkerCreator(EntityMapInfo entityMapInfo) {
        super(336, entityMapInfo);
        readSettings();
        initialize();
        // Bounds are offsets from the creator's position, in the order left, top, right, bottom.
        // For example, position.x 100 with bounds[0] -50 gives left 50.
        setBounds(entityMapInfo);
    }

    private void setBounds(EntityMapInfo entityMapInfo) {
        float left = position.x + entityMapInfo.bounds[0];
        float right = position.x + entityMapInfo.bounds[2];
        float top = position.y + entityMapInfo.bounds[1];
        float bottom = position.y + entityMapInfo.bounds[3];

        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public static void _deallocateStatic() {
        if (configs != null)
            configs.dispose();
        configs = null;
    }

    public static void _initStatic() {
        configs = null;
    }

    @Override
    public void resetGameObject() {

    }

    public NumberPool<Float> intervalPool;

    public void readSettings() {

        if (configs == null) {
            // The creator keeps its own static config but reads the same CSV file as SniperMarker.
            configs = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/SniperMarkerMissile.csv");
        }

        //totalcount
        if (entityMapInfo.attributes.containsKey("count")) {
            remainingCount = Integer.parseInt(entityMapInfo.attributes.get("count"));
        } else {
            remainingCount = configs.count;
        }
        totalCount = remainingCount;
        // Float.parseFloat accepts a trailing f, so the default parses to 1.0, 2.5 and 0.5
        // seconds.
        String intervals = entityMapInfo.attributes.getOrDefault("timeInterval", "1f,2.5f,0.5f");

        String[] arr = Utility.splitString(intervals, ",");

        timeIntervals = new Float[arr.length];
        for (int i = 0; i < timeIntervals.length; i++) {
            timeIntervals[i] = Float.parseFloat(arr[i]);
        }

    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        // The re-entrancy guard makes a nested call through super._deallocateClass a no-op.
        if (deallocating) return;
        deallocating = true;

        intervalPool = null;
        timeIntervals = null;
        if (timer != null)
            timer.clearDead();
        timer = null;
        super._deallocateClass();


        deallocating = false;
    }

    @Override
    public void animationEvent(int eventId, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int stateId) {

    }

    public void initialize() {
        intervalPool = new NumberPool<>(timeIntervals);

        currentInterval = (Float) intervalPool.next();
        timer = new Timer(currentInterval);
        timer.start();
    }

    @Override
    public void onCinematicEvent(String name, String[] params, Cinematic cinematic) {
        super.onCinematicEvent(name, params, cinematic);

        if (name.equals("activate")) {
            active = true;

            // Re-activating restores the full count, so each activation runs a fresh batch of
            // totalCount markers.
            remainingCount = totalCount;
        } else if (name.equals("deactivate")) {
            active = false;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String eventName, float value) {
        if (eventName.equals("activate")) {
            // The count is refilled whether the switch turns the creator on or off. Only a value
            // of 1 turns it on.
            active = value == 1;

            remainingCount = totalCount;
        }
    }

    @Override
    public boolean onCollision(GameObject otherGameObject) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {

    }

    @Override
    public void update() {
        if (!active) return;

        // Once the batch is spent, spawning stops until an activation event refills
        // remainingCount.
        if (remainingCount == 0) {
            return;
        }

        if (timer.advance(deltaTime)) {
            //Spawn and reset timer

            currentInterval = (Float) intervalPool.next();
            // The timer is restarted and then given the freshly drawn interval, so the next wait
            // uses the new value.
            timer.start();
            timer.setDurationSeconds(currentInterval);


            spawnMarker();
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void deallocate() {

    }

    public final void spawnMarker() {
        // The marker reuses this creator's entityMapInfo, so its HP, damage and ranges come from
        // the creator's attributes. Type 1 also places it around the nearest player instead of at
        // the map position.
        Entity e = new SniperMarker(1, entityMapInfo);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), e, e.entityMapInfo.name, e.entityMapInfo.attributes);
        remainingCount--;
    }

}
