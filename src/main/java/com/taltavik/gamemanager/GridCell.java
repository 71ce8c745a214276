/*
 * Holds what falls inside one grid rectangle. That covers collision polygons keyed by instance id,
 * entity lists that buildEntityArrays turns into fixed arrays, lookup tables keyed by uid, and a
 * set of enemies. Grid creates each cell from its index and fills it through addPolygon, addEntity
 * and addGameObject. The get methods return the live collections, and some of these are null after
 * deallocate.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.HashSet;

public class GridCell {
    public int index;
    public int row;
    public int column;
    public float minX;
    public float maxX;
    public float minY;
    public float maxY;
    public DictionaryKeyValue polygons;
    public ArrayList entities =  new ArrayList();
    public ArrayList decorationAnimations =  new ArrayList();
    public Entity[] staticEntities;
    public Entity[] specialEntities;
    public HashSet enemies =  new HashSet();
    public float centerX;
    public float centerY;

    public DictionaryKeyValue entitiesByUidInteger =  new DictionaryKeyValue();
    public DictionaryKeyValue gameObjectsByUidInteger =  new DictionaryKeyValue();
    public DictionaryKeyValue explosionFramesByUid =  new DictionaryKeyValue();
    public boolean busy = false;


    /**
     * Derives row and column from the row-major index. Index 9 with 4 columns is row 2, column 1,
     * so with 960 wide cells minX is originX + 960.
     */
    public GridCell(int index, int columns, int cellWidth, int cellHeight, float originX, float originY) {
        polygons = new DictionaryKeyValue();
        this.index = index;
        this.row = index / columns;
        this.column = index % columns;

        minX = originX + column * cellWidth;
        maxX = minX + cellWidth;

        minY = originY + row * cellHeight;
        maxY = minY + cellHeight;

        // cellWidth / 2 is integer division, so an odd width of 961 puts the centre 480 units in,
        // not 480.5.
        centerX = minX + cellWidth / 2;
        centerY = minY + cellHeight / 2;

    }

    public void addPolygon(CollisionPoly poly) {
        // Keyed by instanceId, so adding the same polygon twice keeps one entry.
        polygons.put(poly.instanceId, poly);
    }

    /**
     * Entities collect in lists here. getEntity and getSpecialEntity read arrays that only see
     * these entities after buildEntityArrays.
     */
    public void addEntity(Entity e) {
        entities.add(e);
        if (e.ID == 99913) {
            decorationAnimations.add(e);
        }
    }

    /**
     * Each table is filled on its own condition, so one entity can land in several of them.
     * Non-bullets that pass the check go into the uid table, targetable ones add their game
     * object, ID 309 goes into the explosion table keyed by UID, and enemies join the enemy set.
     */
    public void addGameObject(Entity e) {
        if(!e.isBullet && e.shouldAddGameObjectToCell())entitiesByUidInteger.put(e.UIDInteger, e);
        if (e.targetable) {
            gameObjectsByUidInteger.put(e.UIDInteger, e.gameObject);
        }
        if (e.ID == 309) {
            explosionFramesByUid.put(e.UID, e);
        }
        if (e.isEnemy) {
            enemies.add(e);

        }
    }

    /**
     * Copies both lists into arrays and empties the lists, so entities added later wait in the
     * lists until the next call. Calling it again replaces the arrays with only those newer
     * entities.
     */
    public void buildEntityArrays() {
        staticEntities = new Entity[entities.size()];
        for (int i = 0; i < staticEntities.length; i++) {
            staticEntities[i] = (Entity) (entities.get(i));
        }
        entities.clear();
        specialEntities = new Entity[decorationAnimations.size()];
        for (int i = 0; i < specialEntities.length; i++) {
            specialEntities[i] = (Entity) (decorationAnimations.get(i));
        }
        decorationAnimations.clear();
    }

    /**
     * Clears and drops only the polygon table and the three uid tables. The entity arrays, entity
     * lists and enemy set are left as they are.
     */
    public void deallocate() {
        if (polygons != null) polygons.clear();
        polygons = null;

        if (entitiesByUidInteger != null) entitiesByUidInteger.clear();
        if (explosionFramesByUid != null) explosionFramesByUid.clear();
        if (gameObjectsByUidInteger != null) gameObjectsByUidInteger.clear();
        explosionFramesByUid = null;
        entitiesByUidInteger = null;
        gameObjectsByUidInteger = null;
    }


    public DictionaryKeyValue getPolygons() {
        return polygons;
    }

    /**
     * Valid only after buildEntityArrays, because before that specialEntities is null.
     */
    public Entity getSpecialEntity(int index) {
        return specialEntities[index];
    }

    public Entity getEntity(int index) {
        return staticEntities[index];
    }

    public int getSpecialEntityCount() {
        return specialEntities.length;
    }

    public int getEntityCount() {
        return staticEntities.length;
    }

    public HashSet getEnemies() {
        return enemies;
    }

    public DictionaryKeyValue getExplosionFramesByUid() {
        return explosionFramesByUid;
    }

    public DictionaryKeyValue getEntitiesByUidInteger() {
        return entitiesByUidInteger;
    }

    public DictionaryKeyValue getGameObjectsByUidInteger() {
        return gameObjectsByUidInteger;
    }

    /**
     * Draws the four edges shifted by the camera position, using CameraController's line width and
     * colour 255, 69, 0 at full alpha.
     */
    public void drawBounds(PolygonSpriteBatch pb, Point cameraPos) {
        Bitmap.drawLineSegment(pb, minX - cameraPos.x, minY - cameraPos.y, minX - cameraPos.x, maxY - cameraPos.y, (int) CameraController.lineWidth, 255, 69, 0, 255);
        Bitmap.drawLineSegment(pb, maxX - cameraPos.x, minY - cameraPos.y, maxX - cameraPos.x, maxY - cameraPos.y, (int) CameraController.lineWidth, 255, 69, 0, 255);
        Bitmap.drawLineSegment(pb, maxX - cameraPos.x, minY - cameraPos.y, minX - cameraPos.x, minY - cameraPos.y, (int) CameraController.lineWidth, 255, 69, 0, 255);
        Bitmap.drawLineSegment(pb, maxX - cameraPos.x, maxY - cameraPos.y, minX - cameraPos.x, maxY - cameraPos.y, (int) CameraController.lineWidth, 255, 69, 0, 255);
    }
}
