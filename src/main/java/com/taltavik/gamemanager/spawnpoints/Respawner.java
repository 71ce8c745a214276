/*
 * Chooses where a player comes back after dying, keeping all working state in static fields that
 * initialize must set up before use and that reset or release tear down. findRespawnPoint tries
 * four sources in order. The first is the last recorded SafePoint, if it is on screen and clear.
 * Next comes a ground point under the player. Then it takes the candidate nearest the player from
 * points gathered on collision polygons in the visible grid cells. Last it falls back to the safe
 * point or the camera centre. isValidSpawn filters candidates, and pointValidity records per point
 * whether SpawnPointInfo.set marks the result usable.
 */
package com.taltavik.gamemanager.spawnpoints;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class Respawner {

    /**
     * Layer names of dontSpawn polygons seen in the current collection pass; later polygons with
     * the same layer name are skipped.
     */
    public static ArrayList dontSpawnIds;
    /**
     * Layer names already handled in the current pass, so a polygon reached from several grid
     * cells, or several polygons sharing a layer name, yield candidates once.
     */
    public static ArrayList processedIds;
    /**
     * Maps each accepted candidate point to whether a respawn there counts as usable; filled by
     * markPointValid and read by SpawnPointInfo.set.
     */
    public static DictionaryKeyValue pointValidity;
    public static Point respawnPoint;
    public static ArrayList gameObjectCandidates, spawnPointCandidates;
    public static Entity dummyEntity;
    /**
     * When true, respawnArea came from setRespawnArea; findRespawnPoint then neither copies camera
     * bounds into it nor accepts the plain ground point.
     */
    public static boolean hasRespawnArea;
    public static Rect respawnArea;
    /**
     * Set by SafePoint when touched or first seen on screen; tried first by findRespawnPoint.
     */
    public static SafePoint lastSafePoint;
    /**
     * Single result object reused by every findRespawnPoint call, so a caller's reference changes
     * on the next call.
     */
    public static SpawnPointInfo spawnInfo;


    /**
     * Deallocates the owned objects and nulls every reference; initialize must run again before
     * findRespawnPoint, which uses respawnArea, spawnInfo and the lists without null checks.
     */
    public static void reset() {
        if (dummyEntity != null) {
            dummyEntity._deallocateClass();
        }
        dummyEntity = null;
        if (dontSpawnIds != null) {
            dontSpawnIds.clear();
        }
        dontSpawnIds = null;
        if (processedIds != null) {
            processedIds.clear();
        }
        processedIds = null;
        if (gameObjectCandidates != null) {
            // Each non-null candidate is deallocated before the list is emptied; null slots are
            // skipped.
            for (int i = 0; i < gameObjectCandidates.size(); i++) {
                if (gameObjectCandidates.get(i) != null)
                    ((GameObject) gameObjectCandidates.get(i))._deallocateClass();
            }
            gameObjectCandidates.clear();
        }
        gameObjectCandidates = null;
        if (spawnPointCandidates != null) {
            for (int i = 0; i < spawnPointCandidates.size(); i++) {
                if (spawnPointCandidates.get(i) != null)
                    ((Point) spawnPointCandidates.get(i)).dispose();
            }
            spawnPointCandidates.clear();
        }
        spawnPointCandidates = null;
        if (lastSafePoint != null) {
            lastSafePoint._deallocateClass();
        }
        lastSafePoint = null;
        if (respawnPoint != null) {
            respawnPoint.dispose();
        }
        respawnPoint = null;
        spawnInfo = null;

        if (respawnArea != null) {
            respawnArea.finishUpdate();
        }
        respawnArea = null;
        pointValidity = null;
    }

    public static void initialize() {
        // A do-nothing Entity, passed as the source when notifyRespawnTrigger sends an event to a
        // parent object.
        dummyEntity = new Entity() {
            @Override
            public void resetEntity() {

            }

            @Override
            public void update() {

            }

            @Override
            public void delayedUpdate() {

            }

            @Override
            public void paint(PolygonSpriteBatch pbo, Point point) {

            }

            @Override
            public void animationEvent(int i, float v, String s) {

            }

            @Override
            public void animationStateComplete(int i) {

            }
        };
        dummyEntity.ID = 959;
        hasRespawnArea = false;
        dontSpawnIds = new ArrayList();
        processedIds = new ArrayList();
        gameObjectCandidates = new ArrayList();
        spawnPointCandidates = new ArrayList();
        lastSafePoint = null;
        respawnPoint = null;
        spawnInfo = new SpawnPointInfo();
        // Starts empty so ensureRespawnArea sees zero width; with hasRespawnArea false,
        // findRespawnPoint fills it from the camera.
        respawnArea = new Rect();
        pointValidity = new DictionaryKeyValue();
    }

    /**
     * Builds fresh objects without deallocating the old ones, unlike reset.
     */
    public static void reinitialize() {
        initialize();
    }

    public static DictionaryKeyValue getPointValidity() {
        return pointValidity;
    }

    /**
     * Snaps the point's y to the nearest value in the polygon's vertical range at point.x, then
     * adds it only if isValidSpawn accepts the moved point; the point is changed in place even
     * when rejected.
     */
    public static void trySpawnPoint(Player player, Point point, CollisionPoly poly) {
        point.y = Utility.nearestValue(poly.getYRange(point.x), point.y);
        boolean valid = isValidSpawn(point, false);
        if (valid) {
            player.respawnPoints.add(point);
            markPointValid(poly, point);
        }
    }

    /**
     * Adds the point without snapping or validating when player.type is 2 or 3 or a polygon exists
     * at y + 10; otherwise trySpawnPoint snaps and validates it. markPointValid is skipped when
     * poly is null.
     */
    public static void addRespawnCandidate(Player player, CollisionPoly poly, Point point) {
        CollisionPoly uppercp = getPolyAbove(point);
        if ((player.type == 3 || player.type == 2) || uppercp != null) {
            player.respawnPoints.add(point);
            if (poly != null) {
                markPointValid(poly, point);
            }
        } else {
            trySpawnPoint(player, point, poly);
        }
    }

    /**
     * Records true when there is no polygon or the polygon has a decorationMoving; a point on a
     * polygon whose decorationMoving is null is recorded false.
     */
    public static void markPointValid(CollisionPoly poly, Point point) {
        pointValidity.put(point, poly == null || poly.decorationMoving != null);
    }

    /**
     * Sends external event 10, with dummyEntity as source, only when the polygon is a death
     * collider whose moving decoration's parent has ID 4003; any other polygon is ignored.
     */
    public static void notifyRespawnTrigger(CollisionPoly poly) {
        if (poly.deathCollider && poly.decorationMoving != null && poly.decorationMoving.parent != null && poly.decorationMoving.parent.ID == 4003) {
            poly.decorationMoving.parent.onExternalEvent(10, dummyEntity);
        }
    }

    /**
     * With zero width the field is pointed at PolygonMap.paintRect itself, so the overlap test in
     * collectSpawnCandidates has a rectangle.
     */
    public static void ensureRespawnArea() {
        if (respawnArea.getWidth() == 0) {
            respawnArea = PolygonMap.paintRect;
        }
    }

    /**
     * Empties the player's candidates and all pass state but keeps the lists allocated; each is
     * null-checked, so this is callable after reset.
     */
    public static void clearLists(Player player) {
        if (player != null && player.respawnPoints != null)
            player.respawnPoints.clear();
        if (dontSpawnIds != null) {
            dontSpawnIds.clear();
        }
        if (processedIds != null)
            processedIds.clear();
        if (gameObjectCandidates != null)
            gameObjectCandidates.clear();
        if (spawnPointCandidates != null)
            spawnPointCandidates.clear();
        if (pointValidity != null) {
            pointValidity.clear();
        }
    }

    /**
     * Discards every message, so all log calls here produce no output; their string arguments are
     * still built.
     */
    public static void log(String s) {
    }

    /**
     * Clears the lists, frees dummyEntity and forgets the safe and respawn points without
     * deallocating them; lists and spawnInfo stay allocated.
     */
    public static void release(Player player) {

        clearLists(player);
        if (dummyEntity != null)
            dummyEntity.deallocate();
        dummyEntity = null;
        lastSafePoint = null;
        respawnPoint = null;
    }

    /**
     * Returns an anchor copy when movementState is 2 or 3, and null when the player is off
     * paintRect. Otherwise it probes below the centre by half the collision height plus 2, e.g. y
     * 300 with height 100 probes y 352, and accepts the probe if isValidSpawn passes. A spawnable,
     * non-hazard polygon must be there, or, failing that, the player must be able to spawn without
     * ground. Accepted points are also appended to player.respawnPoints.
     */
    public static Point findGroundPoint(Player player) {
        if (player.movementState == 3 || player.movementState == 2) {
            return getAnchorPoint(player);
        }

        if (!Utility.entityIntersectsRect(player, PolygonMap.paintRect)) {
            return null;
        }
        Point findPoint = new Point(player.position.x, player.position.y + player.collision.getHeight() / 2 + 2);
        CollisionPoly poly = PolygonMap.getInstance().getPolygonAt(findPoint.x, findPoint.y);
        if (poly != null && !poly.dontSpawn && !poly.deathCollider && !poly.hurtNoCollisionCollider && !poly.shock) {
            boolean valid = isValidSpawn(findPoint, false);
            if (valid) {
                player.respawnPoints.add(findPoint);
                markPointValid(poly, findPoint);
                return findPoint;
            }
        } else if (player.canSpawnWithoutGround() && isValidSpawn(findPoint, false)) {
            player.respawnPoints.add(findPoint);
            markPointValid(poly, findPoint);
            return findPoint;
        }
        return null;
    }

    /**
     * With a respawn area, a ground point findGroundPoint already appended is discarded so only
     * area candidates remain. The returned list is player.respawnPoints itself.
     */
    public static ArrayList getCandidateSpawns(Player player) {
        if (hasRespawnArea)
            player.respawnPoints.clear();
        collectSpawnCandidates(player);
        return player.respawnPoints;
    }

    public static long getNanoTime() {
        return System.nanoTime();
    }

    /**
     * Returns the index of the non-null point closest to the player; 0 when the list is empty or
     * holds only nulls, so callers check the size first.
     */
    public static int findNearestIndex(Player player, ArrayList listToIterate) {
        int index = 0;
        float dist = Float.MAX_VALUE;
        for (int i = 0; i < listToIterate.size(); i++) {
            if (listToIterate.get(i) != null) {
                float distance = Utility.distanceBetween(player.position, ((Point) listToIterate.get(i)));
                if (distance < dist) {
                    index = i;
                    dist = distance;
                }
            }
        }
        return index;
    }

    /**
     * For each unprocessed, non-hazard polygon in the cells in view that overlaps respawnArea,
     * takes up to three points on its top edge. The edge must lie between CameraController.getY()
     * + 200 and getBottom(). Each point that passes isValidSpawn goes to addRespawnCandidate.
     */
    public static void collectSpawnCandidates(Player player) {
        int[] cellsArray = PolygonMap.getInstance().spatialGrid.getCellIdsInView();
        DictionaryKeyValue[] collisionPolyList = new DictionaryKeyValue[cellsArray.length];
        for (int i = 0; i < cellsArray.length; i++) {
            // A cell id the grid cannot index is caught here, leaving that entry null.
            try {
                collisionPolyList[i] = PolygonMap.getInstance().spatialGrid.getCell(cellsArray[i]).getPolygons();
            } catch (ArrayIndexOutOfBoundsException e) {
                log("Grid cell out of bounds - You might  be using Free scroller !!!");
            }
            log("Cells in  screen  = " + cellsArray[i]);
            log("Collision Poly in screen  = " + collisionPolyList[i]);
        }
        for (int i = 0; i < collisionPolyList.length; i++) {
            // cells that could not be read above are skipped
            if (collisionPolyList[i] == null) {
                continue;
            }
            Object[] keys = collisionPolyList[i].keys();

            for (int j = 0; j < keys.length; j++) {
                CollisionPoly polygon = (CollisionPoly) collisionPolyList[i].get(((Integer) keys[j]));
                // A dontSpawn polygon blocks only same-layer polygons reached after it in this
                // pass, and its layer is never marked processed.
                if (polygon.dontSpawn) {
                    log("Collider is dontSpawn !!" + polygon.layerName);
                    dontSpawnIds.add(polygon.layerName);
                } else if ((dontSpawnIds.contains(polygon.layerName))) {
                    log("Collider will be ignored since its dontSpawn");
                } else if ((!processedIds.contains(polygon.layerName)) && !(polygon.shock) && !(polygon.deathCollider) && !(polygon.hurtNoCollisionCollider) && !(polygon.hurtCollider)) {
                    processedIds.add(polygon.layerName);
                    if (polygon.overlapsRect(respawnArea)) {
                        log("Processing Collision ==> " + collisionPolyList[i].get(((Integer) keys[j])));
                        float spawnX;
                        float spawnX2;
                        float spawnX3;
                        // The polygon spans the whole view, so points go at the middle and one
                        // fifth in from each camera edge. Example: camera 100 to 900, bounds 0 to
                        // 1200 with getWidth 1200 gives leftOutside 300, rightOutside 100, width
                        // 800, so x = 500, 260 and 740.
                        if (polygon.boundsMinX < CameraController.getX() && polygon.boundsMaxX > CameraController.getRight()) {
                            float leftOutside = polygon.boundsMaxX - CameraController.getRight();
                            float rightOutside = CameraController.getX() - polygon.boundsMinX;
                            float width = Math.abs(polygon.getWidth() - rightOutside - leftOutside);
                            spawnX = CameraController.getX() + (width / 2);
                            spawnX2 = CameraController.getX() + (width / 5);
                            spawnX3 = CameraController.getRight() - (width / 5);
                        } else {
                            float x;
                            // The polygon sticks out on the right only, so the point goes mid-way
                            // across the visible part; e.g. minX 600 with camera right 900 gives x
                            // = 600 + 150 = 750.
                            if (polygon.boundsMinX < CameraController.getRight() && polygon.boundsMinX > CameraController.getX()
                                    && polygon.boundsMaxX > CameraController.getRight()) {
                                x = CameraController.getRight() - polygon.boundsMinX;
                                spawnX = polygon.boundsMinX + x / 2;
                            } else if (polygon.boundsMaxX > CameraController.getX() && polygon.boundsMaxX < CameraController.getRight()
                                    && polygon.boundsMinX < CameraController.getX()) {
                                // Mirror case, sticking out on the left only: the midpoint between
                                // the camera's x and maxX.
                                x = polygon.boundsMaxX - CameraController.getX();
                                spawnX = polygon.boundsMaxX - (x / 2);
                            } else {
                                // Any other horizontal placement, including a polygon wholly
                                // inside the view, uses the first entry of position.
                                spawnX = polygon.position[0];
                            }
                            // Zero marks the two extra points as absent, so the test below adds
                            // them only in the whole-view case.
                            spawnX2 = 0;
                            spawnX3 = 0;
                        }
                        if (polygon.boundsMinY > CameraController.getY() + 200 && polygon.boundsMinY < CameraController.getBottom()) {
                            Point p0 = new Point(spawnX, polygon.boundsMinY);
                            if (isValidSpawn(p0, false)) {
                                addRespawnCandidate(player, polygon, p0);
                            }

                            if (spawnX2 != 0 && spawnX3 != 0) {
                                p0 = new Point(spawnX2, polygon.boundsMinY);
                                if (isValidSpawn(p0, false)) {
                                    addRespawnCandidate(player, polygon, p0);
                                }
                                p0 = new Point(spawnX3, polygon.boundsMinY);
                                if (isValidSpawn(p0, false)) {
                                    addRespawnCandidate(player, polygon, p0);
                                }
                            }

                        }
                    }
                } else {
                    log("Collider already Processed !!" + polygon.layerName);
                }
            }
        }
    }

    /**
     * Used by findGroundPoint for movementState 2 or 3, so the result stays at the first recorded
     * anchor while player.anchorPoint is non-null.
     */
    public static Point getAnchorPoint(Player player) {
        if (player.anchorPoint == null) {
            // This stores a copy of the current position as the anchor. Every call returns a new
            // copy of the anchor.
            player.anchorPoint = new Point(player.position);
        }
        return new Point(player.anchorPoint);

    }

    /**
     * Type codes given to spawnInfo: 3 for the safe point or camera centre, 1 for the ground
     * point, 2 for an area candidate.
     */
    public static SpawnPointInfo findRespawnPoint(Player player) {
        long startTime = startTimer();
        if (!hasRespawnArea) {
            CameraController.copyBoundsTo(respawnArea);
        }
        ensureRespawnArea();
        clearLists(player);

        // The safe point wins only when on screen and clear; usable is then decided by its
        // parent's ID or bossSceneVfx, overriding what set computed.
        if (lastSafePoint != null && Utility.entityIntersectsRect(lastSafePoint, PolygonMap.paintRect) && isValidSpawn(lastSafePoint.position, false)) {
            respawnPoint = lastSafePoint.position;
            spawnInfo.set(respawnPoint, 3);
            int id = lastSafePoint.parent.ID;
            spawnInfo.usable = id == 9999 || id == 301 || id == 9991 || id == 9001 || lastSafePoint.bossSceneVfx;
            return spawnInfo;
        } else if ((respawnPoint = findGroundPoint(player)) != null && !hasRespawnArea) {
            logElapsed(startTime);
            spawnInfo.set(respawnPoint, 1);
            return spawnInfo;
        } else {
            spawnPointCandidates = getCandidateSpawns(player);
            // With no candidates the safe point is used even off screen. Notification is on, so a
            // blocking death collider whose decoration parent has ID 4003 gets event 10. Without a
            // safe point the camera centre is used unchecked.
            if (spawnPointCandidates.size() == 0) {
                log("Will spawn at last known SAFEPOINT");
                if (lastSafePoint == null) {
                    respawnPoint = new Point(CameraController.getCenterX(), CameraController.getCenterY());
                    spawnInfo.set(respawnPoint, 3);
                } else {
                    respawnPoint = (lastSafePoint.position);
                    isValidSpawn(respawnPoint, true);
                    // Only a parent ID of 9001 attaches the safe point as parentEntity.
                    if (lastSafePoint.parent.ID == 9001) {
                        spawnInfo.setWithEntity(respawnPoint, 3, lastSafePoint);
                    } else {
                        spawnInfo.set(respawnPoint, 3);
                    }
                    spawnInfo.usable = lastSafePoint.parent.ID == 301 || lastSafePoint.parent.ID == 9991 || lastSafePoint.parent.ID == 9001;
                }
            } else {
                int index = findNearestIndex(player, spawnPointCandidates);
                respawnPoint = (Point) spawnPointCandidates.get(index);
                spawnInfo.set(respawnPoint, 2);
            }
        }
        log("Respawn pos = " + respawnPoint.toString());
        logElapsed(startTime);
        return spawnInfo;
    }

    /**
     * Rejects the point if findObjectInRange finds an object within range 160, or if a polygon
     * exists at y - 75 or y - 25. It also rejects it if the polygon at y + 10 is a death, hurt or
     * shock collider. With shouldNotify, the blocking polygon is passed to notifyRespawnTrigger.
     */
    public static boolean isValidSpawn(Point point, boolean shouldNotify) {
        GameObject go = PolygonMap.getInstance().findObjectInRange(point, 160, null);
        log("Go = " + go);
        if (go != null) {
            return false;
        }
        CollisionPoly polyAbove = PolygonMap.getInstance().getPolygonAt(point.x, point.y - 75);
        if (polyAbove == null) {
            polyAbove = PolygonMap.getInstance().getPolygonAt(point.x, point.y - 25);
        }
        if (polyAbove != null) {
            if (shouldNotify) {
                notifyRespawnTrigger(polyAbove);
            }
            return false;
        }
        CollisionPoly colPoly = PolygonMap.getInstance().getPolygonAt(point.x, point.y + 10);
        if (colPoly != null && (colPoly.deathCollider || colPoly.hurtNoCollisionCollider || colPoly.shock || colPoly.hurtCollider)) {
            if (shouldNotify) {
                notifyRespawnTrigger(colPoly);
            }
            return false;
        }
        return true;
    }

    /**
     * Looks up the polygon at y + 10, the same offset isValidSpawn uses for its hazard check; the
     * conditional returns the lookup unchanged.
     */
    public static CollisionPoly getPolyAbove(Point point) {
        CollisionPoly polyAbove = PolygonMap.getInstance().getPolygonAt(point.x, point.y + 10);
        return polyAbove == null ? null : polyAbove;
    }

    /**
     * Keeps the given Rect itself and marks the area as set; it stays set until initialize runs.
     */
    public static void setRespawnArea(Rect respawnArea) {
        hasRespawnArea = true;
        Respawner.respawnArea = respawnArea;
    }

    /**
     * Unlike release, keeps dummyEntity and respawnPoint; dropping lastSafePoint makes the next
     * search skip the safe-point branch.
     */
    public static void resetForPlayer(Player player) {
        clearLists(player);
        lastSafePoint = null;
    }

    /**
     * Timing helpers whose output goes to log and is therefore dropped.
     */
    public static long startTimer() {
        long startTime = getNanoTime();
        log("Start Time = " + startTime);
        log("Start Time in millis = " + (startTime / 1000000));
        return startTime;
    }

    public static void logElapsed(long startTime) {
        long timeElapsed = getNanoTime() - startTime;
        log("End Time = " + timeElapsed);
        log("End Time in millis = " + (timeElapsed / 1000000));
        log("Total execution time in millis : " + timeElapsed / 1000000.0);
    }

    /**
     * Search result: point holds the chosen position, type the branch code, usable the respawn
     * flag, and parentEntity the safe point when one is attached.
     */
    static public class SpawnPointInfo {

        public Entity parentEntity;
        public boolean usable;
        public Point point;
        public int type;

        /**
         * point is allocated once here and written into by every set call.
         */
        public SpawnPointInfo() {
            point = new Point();
        }

        /**
         * parentEntity is not cleared, so it keeps the last entity attached by setWithEntity
         * across later set calls.
         */
        public void clear() {
            point.x = 0;
            point.y = 0;
            type = 0;
            usable = false;
        }

        /**
         * usable is true only if pointValidity holds true for this point, or whenever
         * SimpleObject's instance has a non-zero baseSpeed.x.
         */
        public void set(Point point, int type) {
            clear();
            this.point.set(point);
            this.type = type;
            this.usable = getPointValidity().get(point) != null ? (boolean)getPointValidity().get(point) : false;
            if(SimpleObject.getInstance()!=null && SimpleObject.getInstance().baseSpeed.x != 0)
                usable = true;
        }

        public void setWithEntity(Point point, int type, Entity parentEntity) {
            clear();
            set(point, type);
            this.parentEntity = parentEntity;
        }

    }

}
