/*
 * Map-placed spawner that, while active, advances a timer by deltaTime and, each time it fires,
 * picks a random entry from objectIds. The constructor runs initBounds before
 * readSpawnerAttributes, because width and height are taken from the bounds set there, and
 * parseObjectIds then fills objectIds. spawnObject works out a spawn position from the camera view
 * for global spawners or inside the bounds. A count attribute limits the total, and removeWhenDone
 * detaches the spawner once the count is used up and no children remain.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class ObjectSpawner extends GameObject {

    /**
     * Default of 2 when the map has no spawnInterval attribute; passed to the Timer constructor.
     */
    public int spawnInterval = 2;
    public boolean active = true;
    /**
     * isGlobal, spawnInBounds and spawnSingleObject are presence flags: any value, even "false",
     * turns them on.
     */
    public boolean isGlobal;
    public int[] objectIds;
    public boolean spawnInBounds;
    public boolean spawnSingleObject;
    public int width;
    public int height;
    public Entity spawnedEntity;

    public Timer spawnTimer;
    public boolean hasCount;
    public int totalCount;
    public int remainingCount;
    public Rect viewRect = new Rect();
    public boolean deallocating = false;
    /**
     * Static and shared by every spawner; _deallocateStatic disposes it.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * Becomes -1 when either scale axis is negative.
     */
    public int direction = 1;

    public ObjectSpawner(EntityMapInfo entityMapInfo) {
        super(345, entityMapInfo);

        initBounds(entityMapInfo);
        readSpawnerAttributes(entityMapInfo.attributes);
        parseObjectIds(entityMapInfo.attributes.get("objects"));
        // The countdown starts at construction whether or not the spawner is active.
        spawnTimer.start();

    }

    private void initBounds(EntityMapInfo entityMapInfo) {
        if (entityMapInfo.scale[0] < 0 || entityMapInfo.scale[1] < 0) {
            this.direction = -1;
        }

        // Mirrored spawners swap which of bounds[0] and bounds[2] becomes left and right.
        if (direction == -1) {
            this.left = position.x + entityMapInfo.bounds[2];
            this.right = position.x + entityMapInfo.bounds[0];
        } else {
            this.left = position.x + entityMapInfo.bounds[0];
            this.right = position.x + entityMapInfo.bounds[2];
        }
        this.bottom = position.y + entityMapInfo.bounds[3];
        this.top = position.y + entityMapInfo.bounds[1];
    }

    private void readSpawnerAttributes(DictionaryKeyValue map) {
        if (map.containsKey("spawnInterval")) {
            // A non-numeric value throws NumberFormatException from the constructor.
            spawnInterval = Integer.parseInt((String) map.get("spawnInterval"));
        }
        if (map.containsKey("isGlobal")) {
            isGlobal = true;
        }
        if (map.containsKey("spawnInBounds")) {
            spawnInBounds = true;
        }
        if (map.containsKey("spawnSingleObject")) {
            spawnSingleObject = true;
        }
        if (map.containsKey("count")) {
            hasCount = true;
            // remainingCount starts at totalCount, and reset restores it.
            totalCount = Integer.parseInt((String) map.get("count"));
            remainingCount = totalCount;
        }
        // Created after spawnInterval is read so the attribute's value is used.
        spawnTimer = new Timer(spawnInterval);
        // Relies on left, right, top and bottom set by initBounds; fractions are truncated to int.
        width = (int) (right - left);
        height = (int) (bottom - top);
    }

    public static void _deallocateStatic() {
        if(configAttributes != null) configAttributes.dispose();
        configAttributes = null;
    }

    public static void _initStatic() {
        configAttributes = null;

    }

    public final void parseObjectIds(String ids) {
        ArrayList<Integer> list = new ArrayList<>();

        // Matching is case-insensitive containment; matching entries become 47 and all others are
        // dropped, so no match leaves an empty array and update returns early.
        String[] idArray = Utility.splitString(ids, ",");

        for (String id : idArray) {
            if (id.toUpperCase().contains("enemySmallBugBotCrawler".toUpperCase()))
                list.add(47);

        }

        objectIds = new int[list.size()];

        for (int i = 0; i < list.size(); i++) {
            objectIds[i] = list.get(i);
        }
    }

    public final void removeWhenDone() {
        // Removal needs all three: a count limit, no spawns left, and no children remaining.
        if (hasCount && remainingCount <= 0 && childrenList.size() <= 0) {
            setRemove(true);
            breakFromParent();
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Global spawners count as inside any rect.
        return super.areObjectBoundsInsideRect(rect) || isGlobal;
    }

    @Override
    public void onSwitchEvent(Switch_v2 switch_v2, String activateOrDeactivate, float state){
        // Only "activate" events change the flag: a state of exactly 1 activates, any other value
        // deactivates, and other event names are ignored.
        if(activateOrDeactivate.equalsIgnoreCase("activate"))
            active = state == 1f;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        // Draws only when the top-level debug flag is set.
        if (!Debug.topLevelDebug) return;
        drawBounds(polyBatch, cameraPoint);
        Bitmap.drawPixel(polyBatch, position.x - cameraPoint.x - 25, position.y - cameraPoint.y - 25, 50, 50, 175, 175, 175, 255);
        Bitmap.drawPixel(polyBatch, position.x - cameraPoint.x - 3, position.y - cameraPoint.y - 3, 6, 6, 255, 0, 255, 255);
        drawBounds(polyBatch, cameraPoint);
    }

    public final void spawnObject(int id) {
        Point spawnPosition = new Point(position.x, position.y);

        if (spawnSingleObject) {
            // In single-object mode nothing happens while the previous entity exists and is not
            // marked for removal.
            if (spawnedEntity != null && !spawnedEntity.shouldRemove()) return;
        }

        if (isGlobal) {
            CameraController.copyBoundsTo(viewRect);
            // x is the view's x plus randomIntBelow(32) times 25, and y is 20 less than the view's
            // y.
            spawnPosition.x = viewRect.getX() + (PlatformService.randomIntBelow(32) * 25);
            spawnPosition.y = viewRect.getY() - 20;
        } else if (spawnInBounds) {
            // Uses the width and height of the bounds to size the random range inside
            // the bounds.
            int maxx = (int) Math.abs(right - left);
            int maxy = (int) Math.abs(bottom - top);
            // randomIntBelow is given the absolute width and height, so the offsets start at left
            // and top.
            spawnPosition.x = left + PlatformService.randomIntBelow(maxx);
            spawnPosition.y = top + PlatformService.randomIntBelow(maxy);
        }
    }

    public final void trySpawn(int id) {
        if (hasCount) {
            if (remainingCount > 0) {
                // Picks its own random index into objectIds; remainingCount only drops when a
                // spawn is attempted.
                spawnObject(objectIds[PlatformService.randomIntBelow(objectIds.length)]);
                remainingCount--;
            }
        } else spawnObject(objectIds[PlatformService.randomIntBelow(objectIds.length)]);
    }

    @Override
    public void reset() {
        remainingCount = totalCount;
    }

    @Override
    public void _deallocateClass() {
        // The flag stops re-entry if deallocation loops back here, and it is cleared once
        // everything is released.
        if (deallocating) return;
        deallocating = true;

        if (this.spawnTimer != null) this.spawnTimer.clearDead();
        this.spawnTimer = null;
        objectIds = null;

        if (spawnedEntity != null) spawnedEntity._deallocateClass();
        spawnedEntity = null;

        if (viewRect != null) viewRect.finishUpdate();
        viewRect = null;
        // The base class deallocates last, after this class's fields are cleared.
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        saveOldParameters();
        // Runs before the active check, so an inactive spawner with nothing left still removes
        // itself.
        removeWhenDone();
        if (!active) return;
        if (objectIds.length <= 0) return;
        if (spawnTimer.advance(deltaTime)) {
            trySpawn(PlatformService.randomIntBelow(objectIds.length));
        }

        // Children are updated only when the early returns above are not taken.
        updateChildren();
    }

    @Override
    public void updateObjectBounds() {
        try {
            // width and height are ints, so halving is integer division: a width of 101 gives 50
            // on each side.
            this.left = this.position.x - this.width / 2;
            this.right = this.position.x + this.width / 2;
            this.top = this.position.y - this.height / 2;
            this.bottom = this.position.y + this.height / 2;
        } catch (Exception e) {
            Debug.logInfo("ID ................ " + ID);
            e.printStackTrace();
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
}
