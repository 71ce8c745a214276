/*
 * Emits rising bubble sprites on water levels, either from a map-placed point or from a bone on a
 * followed enemy. A fixed pool of bubbleCount points rises each frame by riseSpeed times each
 * bubble's scale. A bubble leaving the paint rect, or rising 100 units above startY, is queued,
 * and delayedUpdate respawns the head of the queue at the source. Once the followed entity is
 * removed, bubbles are no longer recycled. Each is marked arrived as it passes the top, and the
 * generator removes itself when all have arrived. Drawing adds an offset proportional to the
 * camera's distance, scaled by driftSpeed.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class BubbleGenerator extends GameObject implements EntityLifecycleListener {
    public Point[] bubblePoints;
    public boolean []arrived;
    public float startY;
    public boolean[] bubbleFlags;
    /**
     * Each bubble's scale is used both as its draw scale and as a multiplier on its rise speed.
     */
    public float[] bubbleScales;
    /**
     * Negative because Y grows downward, so adding it moves bubbles up.
     */
    public float riseSpeed = -1.1f;
    public float driftSpeed = 0f;
    public int minRandomDelay = 5;
    public int maxRandomDelay = 10;
    public int bubbleCount = 10;

    public float baseScale = 1.0f;
    public float bubbleWidth, bubbleHeight;

    public Bone followBone;
    public GameObject followObject;

    /**
     * Counts bubbles retired after the follower is gone; reaching bubbleCount removes the
     * generator.
     */
    public int arrivedCount;
    public boolean followerGone;
    /**
     * Indices waiting to be respawned. initBubbles puts every index in it, and delayedUpdate takes
     * one at a time.
     */
    public ArrayList bubbleQueue;
    /**
     * -99 marks the debug label offset as not chosen yet; paint replaces it once.
     */
    public int labelOffset=-99;
    public boolean deallocating = false;

    public BubbleGenerator(EntityMapInfo mapInfo) {
        super(347, mapInfo);
        baseScale = this.getScaleX();
        updateObjectBounds();
        if (mapInfo.attributes.containsKey("moveWithPlayer")) {
            // A moveWithPlayer attribute overrides the map z value, which then drives both drift
            // and bounds.
            mapInfo.position[2] = Float.parseFloat(mapInfo.attributes.get("moveWithPlayer"));
            this.position.z = mapInfo.position[2];
        }

        // Only depths beyond ±20 drift. For example, z = 200 gives driftSpeed -0.2, and z = 15
        // gives 0.
        if (Math.abs(mapInfo.position[2]) > 20) {
            driftSpeed = -mapInfo.position[2] / 1000f;
        } else driftSpeed = 0.0f;

        // Sets the respawn cadence for map-placed generators; the bone-following constructor uses
        // 90 instead.
        callDelayedUpdateEvery(120);
        bubbleWidth = BitmapCacher.bubblesBitmap.getWidth();
        bubbleHeight = BitmapCacher.bubblesBitmap.getHeight();
        bubbleQueue = new ArrayList();
        initBubbles();
    }

    public final float randomSpawnDelay() {
        // With the defaults 5 and 10, the result lies between 0.5 and 1.0. For example, 7 gives
        // 0.7.
        return PlatformService.randomIntInRange(minRandomDelay, maxRandomDelay) / 10f;
    }

    public final void initBubbles() {
        bubblePoints = new Point[bubbleCount];
        bubbleScales = new float[bubbleCount];
        arrived = new boolean[bubbleCount];
        // Points start at (0,0) with scale 0, so they neither rise nor show at size until
        // delayedUpdate respawns them.
        for (int i = 0; i < bubblePoints.length; i++) {
            bubblePoints[i] = new Point();
            bubbleQueue.add(i);
        }
    }

    public final boolean isAboveBounds(int index) {
        // A smaller y is higher, so this is true once a bubble is above the top edge of the paint
        // rect.
        return bubblePoints[index].y < (PolygonMap.paintRect.getTop());
    }

    public final boolean isOutOfBounds(int index) {
        return (bubblePoints[index].x < PolygonMap.paintRect.getLeft() ||
                bubblePoints[index].x > PolygonMap.paintRect.getRight() ||
                bubblePoints[index].y > PolygonMap.paintRect.getBottom());
    }

    @Override
    public void deallocate() {
        bubblePoints = null;
        bubbleScales = null;
        BitmapCacher.bubblesBitmap = null;
    }

    public final void respawnBubble(int i) {
        // Each respawn rolls a new scale, so a bubble's speed and size change on every cycle.
        bubbleScales[i] = randomSpawnDelay();
        resetBubblePosition(i);
        // Takes the index out of the queue, so it is not respawned again before it leaves.
        if (bubbleQueue != null && bubbleQueue.contains(i)) bubbleQueue.remove(i);
    }

    public final void resetBubblePosition(int index) {
        if (followBone != null) {
            bubblePoints[index].x = followBone.getWorldX();
            bubblePoints[index].y = followBone.getWorldY();
            // startY is shared by all bubbles and holds the most recent spawn height; the 100-unit
            // check in update measures against it.
            startY = bubblePoints[index].y;
        } else {
            // The chained assignment sets y and startY to position.y; x is then corrected to
            // position.x on the next line.
            bubblePoints[index].x = bubblePoints[index].y = startY = position.y;
            bubblePoints[index].x = position.x;
        }
    }

    @Override
    public void _deallocateClass() {

        // Re-entry guard: a nested call while deallocation is running returns immediately.
        if(deallocating) return;
        deallocating = true;

      bubblePoints = null;
      bubbleScales = null;
      bubbleFlags = null;
      arrived = null;

      // Deallocating the generator also deallocates the followed object.
      if (followObject != null)
      followObject._deallocateClass();
      followObject = null;

      followBone = null;
        if(bubbleQueue != null)
        bubbleQueue.clear();
        bubbleQueue = null;

      super._deallocateClass();

      deallocating = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Once the followed entity is gone this always answers true. Otherwise the followed
        // object's bounds decide, and without one, this object's own.
        if (followerGone) return true;
        if (followObject != null) return followObject.areObjectBoundsInsideRect(rect);
        return super.areObjectBoundsInsideRect(rect);
    }

    @Override
    public void delayedUpdate() {
        // Respawns at most one bubble per delayed tick: the head of the queue.
        if (bubbleQueue.size() > 0) {
            respawnBubble((Integer) bubbleQueue.get(0));
        }
    }

    @Override
    public void onEntityEvent(int eventID, Entity sender, Object[] parameter) {

    }

    @Override
    public void onEntityAdded(Entity entity) {

    }

    @Override
    public void onEntityRemoved(Entity entity) {
        // Any removal notification marks the follower as gone, which switches update from
        // recycling bubbles to retiring them.
        followerGone = true;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point point) {
        if(!LevelInfo.isWaterLevel()) return;
        // Offset grows with the camera's distance. For example, with the camera 100 units right of
        // the generator and driftSpeed -0.2, bubbles shift 20 units left.
        float dxF = (CameraController.getCenterX() - this.position.x) * driftSpeed;
        float dyF = (CameraController.getCenterY() - this.position.y) * driftSpeed;
        for (int i = 0; i < bubblePoints.length; i++) {
            if (arrived[i]) continue;
            // Centres each bubble by subtracting half its scaled size, then converts to screen
            // space by subtracting the camera point.
            Bitmap.drawBitmapRotated(spriteBatch, BitmapCacher.bubblesBitmap, (int) (bubblePoints[i].x - ((bubbleWidth * bubbleScales[i] * baseScale) / 2f) - point.x + dxF), (int) (bubblePoints[i].y - ((bubbleHeight * bubbleScales[i] * baseScale) / 2f) - point.y + dyF), 0, 0, 0, (baseScale) * bubbleScales[i], baseScale * bubbleScales[i]);
            drawBounds(spriteBatch, point);
        }

        if (entityMapInfo != null) {
            Bitmap.drawMarker(spriteBatch, this.position.x - point.x + dxF, this.position.y - point.y + dyF);
        }

        if(followObject != null) {
            // A random offset from 30 to 200 is fixed on first use, so the debug label stays still
            // between frames.
            if(labelOffset==-99)
                labelOffset=  PlatformService.randomIntInRange(30, 200);
            drawString(spriteBatch, "bg: " + followObject.name + ": " + followObject.UID, labelOffset,point);
            Bitmap.drawLine(spriteBatch, this.position.x, this.position.y, followObject.position.x, followObject.position.y, 1,255,0,0,255,point);
        }
    }

    @Override
    public void update() {
        if(!LevelInfo.isWaterLevel()) return;
        // generators placed from the map have no bone to follow
        if (followBone != null) {
            // Keeps the generator on the bone, so resetBubblePosition and the drawn marker follow
            // it.
            position.x = followBone.getWorldX();
            position.y = followBone.getWorldY();
        }
        if (followObject instanceof Enemy){
            Debug.logInfo("bubbleGene: " + followObject + " : " +followObject.UID);
        }
        for (int i = 0; i < bubblePoints.length; i++) {
            // For example, a bubble with scale 0.7 rises 0.77 units per frame.
            bubblePoints[i].y += riseSpeed * bubbleScales[i];
            if (isAboveBounds(i)) {
                // With the follower gone, bubbles above the top are retired, never requeued. Each
                // is counted once, guarded by arrived.
                if (followerGone) {
                    if (!arrived[i]) {
                        arrived[i] = true;
                        if (++arrivedCount == bubbleCount) setRemove(true);
                    }
                }else if(!arrived[i] && startY - bubblePoints[i].y >= 100f && !bubbleQueue.contains(i)){
                    bubbleQueue.add(i);
                }
            } else if (isOutOfBounds(i) && !bubbleQueue.contains(i)) {
                bubbleQueue.add(i);
            }
        }

    }



    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public boolean onCollision(GameObject collider) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public void updateObjectBounds() {
        // Map-placed generators get bounds from the bubble bitmap size and scale, widened by
        // depth.
        if(entityMapInfo != null){
            this.left = this.position.x - (bubbleWidth / 2.0f)* Math.abs(this.getScaleX());
            this.right = this.position.x + (bubbleWidth / 2.0f)* Math.abs(this.getScaleX());
            this.top = this.position.y - (bubbleHeight / 2.0f)* Math.abs(this.getScaleY());
            this.bottom = this.position.y + (bubbleHeight / 2.0f)* Math.abs(this.getScaleY());

            if (Math.abs(entityMapInfo.position[2]) <= 1000) {
                // Widening factor is |z| / (1000 − |z|). For example, z = 500 gives factor 1, so
                // each side grows by half of bubbleWidth + 2.2 × screenWidth, and the top and
                // bottom grow likewise.
                this.left -= (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * ((bubbleWidth + (GameManager.screenWidth * 2.2f)) / 2);
                this.right += (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * ((bubbleWidth + (GameManager.screenWidth * 2.2f)) / 2);

                this.top -= (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * ((bubbleHeight + (GameManager.screenHeight * 2.2f)) / 2);
                this.bottom += (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * ((bubbleHeight + (GameManager.screenHeight * 2.2f)) / 2);
            }
        }else{
            super.updateObjectBounds();
        }
    }

    /**
     * Bone-following generator; it registers with the enemy so the enemy's destruction reaches
     * onEntityRemoved.
     */
    public BubbleGenerator(GameObject enemy, Bone followBone) {
        super(347);
        this.followBone = followBone;
        followObject = enemy;
        // Bone-following generators respawn every 90 rather than 120.
        callDelayedUpdateEvery(90);
        bubbleWidth = BitmapCacher.bubblesBitmap.getWidth();
        bubbleHeight = BitmapCacher.bubblesBitmap.getHeight();
        enemy.registerForlifecycleListener(this);
        bubbleQueue = new ArrayList();
        initBubbles();
    }
}
