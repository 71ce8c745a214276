/*
 * Keeps per-frame bookkeeping for bullets in one shared instance. update walks collidableEntities
 * and then activeBullets. It advances each enabled CustomBullet, removes those reporting
 * shouldRemove and queues visible ones into cachedEntities, which paint then draws as trails and
 * bodies. checkCollisions pairs bullets, or static entities when no bullet is active, with
 * collidable entities whose layers the CollisionManager matrix allows, and calls onCollision on
 * both sides. A three-level grid, with cells a half, a quarter and an eighth of a given width and
 * height, lets assignCells record the cells an entity covers and checkCollision test whether a
 * bullet's cell lies among them at every level. Grid sizes, buckets and cell caches are shared
 * fields, so computeCellSize must run with the same width and height before each grid query, and
 * prepareFrame empties the caches between frames.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class CustomBulletManager {
    /**
     * Created lazily by getInstance; dispose resets its contents but keeps this same object.
     */
    public static CustomBulletManager instance;
    /**
     * Walked second in update; when non-empty, its entries replace static entities as the outer
     * side of checkCollisions.
     */
    public ArrayList activeBullets;
    /**
     * Walked first in update, where every non-null entry is cast to CustomBullet; also the inner
     * side of every pair in checkCollisions.
     */
    public ArrayList collidableEntities;
    public ArrayList newEntities;
    public ArrayList staticEntities;
    /**
     * Rebuilt each update from the on-screen bullets that addBullet accepts; only these get bodies
     * drawn in paint.
     */
    public ArrayList cachedEntities;
    public DictionaryKeyValue lookupDictionary,bulletsById,
            bulletCache,trailDictionary,pendingDictionary;
    /**
     * Written by computeCellSize for one level at a time; cellOffsetY holds that level's row
     * count.
     */
    public int cellWidth,cellHeight,gridColumns,cellOffsetY;
    /**
     * Per-level caches of an entity's centre cell, slotted by UID % cacheSize, where 0 means
     * empty.
     */
    public short[] cellIndexCache0, cellIndexCache1, cellIndexCache2;
    public int cacheSize = 0;
    /**
     * Divisors 2, 4 and 8 for grid levels 0 to 2; with w = 800 they give cell widths 400, 200 and
     * 100.
     */
    public static final int[] cellSizes = {
            (int) Math.pow(2, 1), (int) Math.pow(2, 2),(int) Math.pow(2, 3)
    };
    /**
     * Cells covered by the entity last passed to assignCells, one array per level; each level
     * starts as the single cell 0.
     */
    public int[][] cellBuckets = new int[3][1];
    // UID slots of bullets already queued for painting this frame; -1 marks a free slot
    public int[] uidSlots = new int[2000];

    public CustomBulletManager(){
        initialize();
        allocateCaches();
    }
    public static CustomBulletManager getInstance(){
        if(instance == null) instance = new CustomBulletManager();
        return instance;
    }

    /**
     * Queues a bullet for painting at most once per frame: slot UID % 2000 must be free, and
     * update frees it just before processing the bullet. A second bullet landing in a taken slot,
     * such as UIDs 5 and 2005, is not queued that frame.
     */
    public final void addBullet(CustomBullet entity) {
        if (uidSlots[entity.UID % uidSlots.length] == -1) {
            cachedEntities.add(entity);
            uidSlots[entity.UID % uidSlots.length] = entity.UID;
            // Track painted entities in debug mode
            if (Debug.topLevelDebug) {
                DebugScreenDisplay.logPaintedEntity(entity);
            }
        }


    }

    /**
     * Entities added here only get their trail drawn, in the next paint call.
     */
    public void addEntity(Entity entity) {
        newEntities.add(entity);
    }

    /**
     * Records the cells the entity's bounds cover relative to p1 at levels 0, 1 and 2, leaving the
     * shared sizes at level 2. checkCollision later compares against these buckets, so it has to
     * use the same w and h.
     */
    public void assignCells(Entity entity, Point p1, int w, int h){
        computeCellSize(0,w,h);
        cellBuckets[0] = getCellIndices(entity,p1);

        computeCellSize(1,w,h);
        cellBuckets[1] = getCellIndices(entity,p1);

        computeCellSize(2,w,h);
        cellBuckets[2] = getCellIndices(entity,p1);
    }

    /**
     * Splits w by h into a grid of 2^(index+1) by 2^(index+1) cells. Example: w = 800, h = 600 and
     * index 1 give cells 200 by 150 and 4 columns and 4 rows. Callers divide by these sizes, so w
     * and h need to be at least the divisor to keep them nonzero.
     */
    public final void computeCellSize(int index,float w, float h){
        cellWidth = (int) (w / cellSizes[index]);
        cellHeight = (int) (h / cellSizes[index]);
        gridColumns = (int) (w/ cellWidth);
        cellOffsetY = (int) (h/ cellHeight);
    }

    /**
     * Replaces every list and dictionary with a fresh empty one, frees all UID slots and allocates
     * new zeroed caches.
     */
    public void dispose() {
        initialize();
        allocateCaches();
    }


    /**
     * Returns true only when, at all three levels, the bullet's centre cell is one of the cells
     * stored by the last assignCells call. The first level without a match returns false. The
     * centre cell can come from the cache rather than the current position until prepareFrame
     * runs.
     */
    public boolean checkCollision(Entity other, Bullet bullet,Point p1,int w, int h) {
        for (int i = 0; i < 3; i++) {
            // Needed because getCellIndex reads the shared cellWidth, cellHeight and gridColumns
            // when its cache misses.
            computeCellSize(i,w,h);
            int[] otherBucket = cellBuckets[i];
            int idx = getCellIndex(i,bullet, p1);
            boolean found = false;
            for (int seg : otherBucket) {
                if (idx == seg) {
                    found = true;
                    break;
                }
            }
            if (!found) return false;
        }
        return true;
    }

    /**
     * A pair is tested only if both sides have a collision, the collidable side was updated last
     * frame and the layer matrix holds 1 for their layers. With bullets present, each bullet is
     * tested against each collidable entity, followed by the static entity at the bullet's index.
     */
    public void checkCollisions(Point p) {
        int size1 = activeBullets.size();
        int size2 = collidableEntities.size();
        if (size1 == 0) {
            for (int i = 0; i < staticEntities.size(); i++) {
                GameObject entity1 = (GameObject) staticEntities.get(i);
                for (int j = 0; j < size2; j++) {
                    GameObject entity2 = (GameObject) collidableEntities.get(j);
                    if (entity2.collision == null || entity1.collision == null) continue;
                    if(!entity2.wasUpdatedLastFrame()) continue;

                    int layer1 = entity1.collision.layerIndex;
                    int layer2 = entity2.collision.layerIndex;
                    if (CollisionManager.layerCollisionMatrix[layer1][layer2] != 1) continue;

                    Collision c1 = entity1.collision;
                    Collision c2 = entity2.collision;

                    if (c1.overlaps(c2)) {
                        entity1.onCollision(entity2);
                        // The first handler can leave a collision null, and then the second side
                        // is not notified.
                        if(entity1.collision == null || entity2.collision == null) continue;
                        entity2.onCollision(entity1);
                    }
                }
            }
            return;
        }
        for (int i = 0; i < size1; i++) {
            GameObject entity1 = (GameObject) activeBullets.get(i);
            for (int j = 0; j < size2; j++) {
                // Reloads the bullet because the static branch below replaced entity1 on the
                // previous pass of this loop.
                entity1 = (GameObject) activeBullets.get(i);
                GameObject entity2 = (GameObject) collidableEntities.get(j);
                if (entity2.collision == null || entity1.collision == null) continue;
                if(!entity2.wasUpdatedLastFrame()) continue;

                int layer1 = entity1.collision.layerIndex;
                int layer2 = entity2.collision.layerIndex;
                if (CollisionManager.layerCollisionMatrix[layer1][layer2] != 1) continue;

                Collision c1 = entity1.collision;
                Collision c2 = entity2.collision;

                if (c1.overlaps(c2)) {
                    entity1.onCollision(entity2);
                    // Continuing here also skips the static entity check for this collidable
                    // entity.
                    if (entity1.collision == null || entity2.collision == null) continue;
                    entity2.onCollision(entity1);
                    if(entity1.collision == null || entity2.collision == null) continue;
                }

                // The static entity at the same index takes entity1's place for the remaining checks
                if (staticEntities.size() > i) {
                    // Statics are reached only through bullet indices, so with 3 bullets only
                    // static entities 0 to 2 are tested.
                    entity1 = (GameObject) staticEntities.get(i);
                    if (entity2.collision == null || entity1.collision == null) continue;
                    if(!entity2.wasUpdatedLastFrame()) continue;

                    int layer3 = entity1.collision.layerIndex;
                    int layer22 = entity2.collision.layerIndex;
                    if (CollisionManager.layerCollisionMatrix[layer3][layer22] != 1)
                        continue;

                    Collision c3 = entity1.collision;
                    Collision c22 = entity2.collision;

                    if (c3.overlaps(c22)) {
                        entity1.onCollision(entity2);
                        if (entity1.collision == null || entity2.collision == null) continue;
                        entity2.onCollision(entity1);
                    }
                }


            }
        }
    }


    /**
     * New short arrays start at 0, which getCellIndex reads as an empty slot.
     */
    public void allocateCaches() {
        this.cacheSize =  800;
        cellIndexCache0 = new short[cacheSize];
        cellIndexCache1 = new short[cacheSize];
        cellIndexCache2 = new short[cacheSize];
    }
    /**
     * Empties the cached cell indices, so each bullet's cells are computed from where it is this
     * frame.
     */
    public void prepareFrame() {
        java.util.Arrays.fill(cellIndexCache0, (short) 0);
        java.util.Arrays.fill(cellIndexCache1, (short) 0);
        java.util.Arrays.fill(cellIndexCache2, (short) 0);
    }

    /**
     * This leaves the caches untouched; the constructor and dispose call allocateCaches after it.
     */
    public void initialize(){
        newEntities = new ArrayList();
        collidableEntities = new ArrayList();
        activeBullets = new ArrayList();
        staticEntities = new ArrayList();
        cachedEntities = new ArrayList();
        bulletsById = new DictionaryKeyValue();
        pendingDictionary = new DictionaryKeyValue();
        trailDictionary = new DictionaryKeyValue();
        lookupDictionary = new DictionaryKeyValue();
        bulletCache = new DictionaryKeyValue();
        bulletCache = new DictionaryKeyValue();
        
        // Mark every UID slot free
        for (int i = 0; i < uidSlots.length; i++) {
            // uidSlots already exists here because its field initializer runs before the
            // constructor calls initialize.
            uidSlots[i] = -1;
        }

    }

    public ArrayList getCollidableEntities(){
        return collidableEntities;
    }

    /**
     * Maps the entity's bounds, offset by cameraPosition, onto the current level's grid and
     * returns every covered cell in column-major order. Example: cells 10 by 10, 4 columns, bounds
     * left 5, top 5, right 25, bottom 15 give corner cells 0, 4 and 2, hence 3 columns by 2 rows
     * and the result {0, 4, 1, 5, 2, 6}.
     */
    public final int[] getCellIndices(Entity me, Point cameraPosition) {
        int columns = gridColumns;
        float originX = cameraPosition.x;
        float originY = cameraPosition.y;

        float meLeft = me.left - originX;
        float meTop = me.top - originY;
        float meRight = me.right - originX;
        float meBottom = me.bottom - originY;

        // The cast applies before the division, so offsets truncate toward zero; an offset of -5
        // lands in column 0 just like +5.
        int leftIndex = (int) meLeft / cellWidth;
        int topIndex = (int) meTop / cellHeight;
        int rightIndex = (int) meRight / cellWidth;
        int bottomIndex = (int) meBottom / cellHeight;

        int topLeftIndex = leftIndex + topIndex * columns;
        int bottomLeftIndex = leftIndex + bottomIndex * columns;
        int topRightIndex = rightIndex + topIndex * columns;

        if (topLeftIndex == bottomLeftIndex && bottomLeftIndex == topRightIndex) {
            // Entity is fully within a single cell
            return new int[]{topLeftIndex};
        }

        // Column span comes from the top edge's corner difference, row span from the left edge's
        // difference divided by the column count.
        int columnsSpanned = Math.abs(topLeftIndex - topRightIndex) + 1;
        int rowsSpanned = Math.abs(topLeftIndex - bottomLeftIndex) / columns + 1;

        int[] cellIndices = new int[columnsSpanned * rowsSpanned];
        int index = 0;
        for (int col = 0; col < columnsSpanned; col++) {
            cellIndices[index++] = topLeftIndex;
            int rowIndex = topLeftIndex;
            for (int row = 1; row < rowsSpanned; row++) {
                rowIndex += columns;
                cellIndices[index++] = rowIndex;
            }
            topLeftIndex++;
        }
        return cellIndices;
    }

    /**
     * Results are cached per level in a slot chosen by UID % cacheSize, so two entities whose UIDs
     * differ by a multiple of 800 share a slot. Once filled, a slot is returned without
     * recomputing until prepareFrame empties it. allocateCaches must run before the first
     * call, or cacheSize is 0 and the modulo throws.
     */
    public final int getCellIndex(int cacheIdx,Entity me, Point cameraPosition) {
        // Check cache first
        short cachedIndex = -999;
        switch (cacheIdx){
            case 0:
                // A stored 0 can't be told from an empty slot, so an entity in cell 0 is
                // recomputed on every call.
                cachedIndex = cellIndexCache0[me.UID % cacheSize] != 0 ?  cellIndexCache0[me.UID % cacheSize] : -999;
                break;
            case 1:
                cachedIndex = cellIndexCache1[me.UID % cacheSize] != 0 ?  cellIndexCache1[me.UID % cacheSize] : -999;
                break;
            case 2:
                cachedIndex = cellIndexCache2[me.UID % cacheSize] != 0 ?  cellIndexCache2[me.UID % cacheSize] : -999;
                break;

        }

        if (cachedIndex != -999) {
            return cachedIndex;
        }

        // Only the position point is used, not the bounds, so a large entity still maps to a
        // single cell per level.
        Point p1 = me.position;
        float p2X = p1.x - cameraPosition.x;
        float p2Y = p1.y - cameraPosition.y;
        // Example: offset (250, 160) with cells 200 by 150 and 4 columns gives 1 + 1 * 4 = 5,
        // narrowed to short to fit the caches.
        short idx = (short) ((int)p2X / cellWidth + (int)p2Y / cellHeight * gridColumns);
        // Cache the result
        switch (cacheIdx){
            case 0:
                cellIndexCache0[me.UID % cacheSize] = idx;
                break;
            case 1:
                cellIndexCache1[me.UID % cacheSize] = idx;
                break;
            case 2:
                cellIndexCache2[me.UID % cacheSize] = idx;
                break;
        }
        return idx;
    }

public ArrayList getActiveBullets(){
        return activeBullets;
}

    /**
     * Draws in three passes: cachePaint for each bullet in bulletsById, trails for queued and
     * newly added entities, then debug overlays and bodies for queued entities, so bodies enter
     * the batch after all trails. Entities reporting shouldRemove are skipped in each list pass.
     */
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // The key array is taken once, so the loop covers the keys present at this moment.
        Object[] keys = bulletsById.keys();
        PolygonMap polygonMap = PolygonMap.getInstance();
        for (Object key : keys) {
            ((CustomBullet)bulletsById.get((Integer)key)).cachePaint(polygonSpriteBatch);
        }


        for (int i = 0; i < cachedEntities.size(); i++) {
            Entity el = (Entity) cachedEntities.get(i);
            if (!el.shouldRemove()) {
                el.paintTrail(polygonSpriteBatch, PolygonMap.getInstance().cameraPosition);
            }
        }
        for (int i = 0; i < newEntities.size(); i++) {
            Entity el = (Entity) newEntities.get(i);
            if (!el.shouldRemove()) {
                el.paintTrail(polygonSpriteBatch, polygonMap.cameraPosition);
            }
        }
        // Clearing right after the trail pass means each added entity's trail is drawn once.
        newEntities.clear();
        for (int i = 0; i < cachedEntities.size(); i++) {
            Entity el = (Entity) cachedEntities.get(i);
            if (!el.shouldRemove()) {
                el.entityPaintDebug(polygonSpriteBatch, polygonMap.cameraPosition);
                el.paintFromCache(polygonSpriteBatch, polygonMap.cameraPosition);
            }
        }
    }

    /**
     * Empties the paint queue and bulletsById, then walks both lists with the same steps. Each
     * enabled bullet is woken if it was not updated last frame, moved to its grid cell and updated
     * unless entity updates are paused.
     */
    public void update() {
        cachedEntities.clear();
        Iterator i = collidableEntities.iterator();
        // Counts the list size before any removals made in this pass.
        PolygonMap.drawCounter += collidableEntities.size();
        bulletsById.clear();
        PolygonMap polygonMap = PolygonMap.getInstance();
        while (i.advance()) {
            CustomBullet entity = (CustomBullet) i.getCurrent();
            if (entity == null) continue;
            // Freed for every non-null entry, disabled ones included, so addBullet can queue this
            // bullet again this frame.
            uidSlots[entity.UID % uidSlots.length] = -1; // Remove current UID
            
            if (!entity.isDisabled) {

                 if(!entity.wasUpdatedLastFrame()) {
                     entity.wakeUp();
                 }
                polygonMap.updateGridCell(entity);

                // An exception is logged and the loop goes on, so the bullet still reaches the
                // removal and painting checks below.
                try {
                     if(!DebugEntityEditor.pauseEntityUpdates)
                    entity.updateEntity();
                } catch (Exception e) {
                    e.printStackTrace();
                    PlatformService.logError("BulletException", e);
                }
                if (Debug.topLevelDebug) {
                    DebugScreenDisplay.entitiesUpdatedCount++;
                    DebugScreenDisplay.logUpdatedEntity(entity);
                }
                if (entity.shouldRemove()) {
                    // A removed bullet is destroyed and dropped from this list, and its
                    // gameObject's children and the gameObject itself leave the map; the continue
                    // keeps it out of painting and the spatial grid.
                    entity.destroy();
                    i.remove();
                    Entity eRemove = entity.gameObject;
                    if(eRemove != null){
                        eRemove.removeChildrenOnSelfRemove();
                        polygonMap.gameObjects.remove(eRemove);
                    }
                    continue;
                }
                if(entity.areObjectBoundsInsideRect(PolygonMap.paintRect)) addBullet(entity);
                entity.updateObjectBounds();
                // Only bullets with a gameObject enter the spatial grid.
                if(entity.gameObject != null) {
                    polygonMap.spatialGrid.addEntity(entity);
                }

            }
        }
        // Same steps for activeBullets, except update exceptions are reported through GameError
        // with the entity's text, guarded so a failure there is printed rather than thrown.
        Iterator i2 = activeBullets.iterator();
        while (i2.advance()) {
            CustomBullet entity = (CustomBullet) i2.getCurrent();
            if (entity == null) continue;
            uidSlots[entity.UID % uidSlots.length] = -1;
            if (!entity.isDisabled) {
                if(!entity.wasUpdatedLastFrame()) {
                    entity.wakeUp();
                }

                polygonMap.updateGridCell(entity);
                try {
                    if(!DebugEntityEditor.pauseEntityUpdates)
                    entity.updateEntity();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        GameError.logDebug("Exception in: " + entity);
                    } catch (Exception p) {
                        p.printStackTrace();
                    }
                }
                if (Debug.topLevelDebug) {
                    DebugScreenDisplay.entitiesUpdatedCount++;
                    DebugScreenDisplay.logUpdatedEntity(entity);
                }
                if (entity.shouldRemove()) {
                    entity.destroy();
                    i2.remove();
                    Entity eRemove = entity.gameObject;
                    if(eRemove != null) {
                        eRemove.removeChildrenOnSelfRemove();
                        polygonMap.gameObjects.remove(eRemove);
                    }
                    continue;
                }
                // Queue for painting when on screen
                if(entity.areObjectBoundsInsideRect(PolygonMap.paintRect)) addBullet(entity);
                entity.updateObjectBounds();
                if(entity.gameObject != null) polygonMap.spatialGrid.addEntity(entity);
            }
        }
    }
}
