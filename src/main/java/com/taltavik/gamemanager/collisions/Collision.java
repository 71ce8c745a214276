/*
 * Abstract base for collision shapes; each subclass supplies bounds, line and segment
 * intersection, range queries, overlap and point tests, debug drawing and bound updates. The four
 * typed fields spine, aabb, spineAABB and poly let callers tell which concrete shape a Collision
 * is by checking which one is non-null, and CollisionAABB points aabb at itself. Layer index and
 * debug colour come from CollisionManager: they start at the "defaultLayer" layer and change
 * through setLayer. release releases and clears every typed field under a re-entry guard.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;

abstract public class Collision {

    /**
     * Shared by all instances; subclass constructors take the current value and then increment it,
     * so ids start at 1.
     */
    public static int nextInstanceId = 1; //counts collisions created
    public int instanceId;  //id of collision
    public CollisionSpine spine;
    public CollisionAABB aabb;
    public CollisionSpineAABB spineAABB;
    public CollisionPoly poly;
    public String layerName; //string name of layer
    public int layerIndex; //int index of layer
    /**
     * Assigning layerIndex inside the initializer makes the index and colour start out matching
     * the same default layer before any subclass constructor runs.
     */
    public Color debugColor = CollisionManager.getLayerColor(layerIndex = CollisionManager.getLayerIndex("defaultLayer"));
    public boolean disposing = false;

    public static void initialize() {

    }
    public void release(){
        // The guard matters because aabb can point back at this object, so aabb.release() below
        // would otherwise recurse into a release already in progress.
        if(disposing) return;
        disposing = true;
        {
            debugColor = null;

            if (aabb != null) aabb.release();
            aabb = null;

            if (spine != null) spine.release();
            spine = null;

            if (spineAABB != null) spineAABB.release();
            spineAABB = null;

            if(poly != null) poly.release();
            poly = null;

        }
        // The flag only blocks re-entry during this call; clearing it lets a later release run
        // again.
        disposing = false;
    }
    /**
     * Unlike release, this only drops the references and calls release on none of the sub-shapes.
     */
    public void deallocate(){
        aabb = null;
        spine = null;
        spineAABB = null;
        poly = null;
        layerName = null;
    }

    public abstract float getMaxY();

    public abstract float getHeight();

    public abstract float getMinX() ;

    /**
     * Delegates to intersectLine, so the result list belongs to the subclass's implementation.
     */
    public ArrayList getIntersections(Point pointA, Point pointB) {
        return intersectLine(pointA, pointB);
    }

    public abstract ArrayList intersectLine(Point pointA, Point pointB);

    /**
     * Segment line intersection. pointA, pointB define the segment.
     * intersectA, intersectB define the edge the segment intersected.
     * intPoint is the actual intersection point.
     */
    public abstract boolean intersectSegment(Point pointA, Point pointB, Point intersectA, Point intersectB, Point intPoint);

    public abstract float[] getXRange(float y);

    public abstract float[] getYRange(float x) ;

    public abstract float getMaxX();

    public abstract float getMinY();

    public abstract float getWidth();

    public abstract boolean overlaps(Collision collision);

    public abstract boolean containsPoint(float pointX, float pointY);

    public abstract void debugDraw(final PolygonSpriteBatch g, final Point cPos);

    public abstract void updateBounds(); // Update coordinates of Collision to follow the position of the associated object

    public void setLayer(String layerName) {
        // The index and colour are looked up and updated together so debug drawing always matches
        // the layer.
        layerIndex = CollisionManager.getLayerIndex(layerName);
        debugColor = CollisionManager.getLayerColor(layerIndex);
    }

}
