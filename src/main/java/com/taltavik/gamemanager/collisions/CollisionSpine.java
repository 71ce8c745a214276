/*
 * Wraps the bounding-box polygons of a Spine skeleton, gathered by a SkeletonBounds, as one
 * Collision shape. updateBounds must run after the skeleton is posed, because every query reads
 * the polygons and axis-aligned box that the last update left in bounds. The query methods treat
 * each polygon as a closed ring of x,y pairs, joining the last vertex back to the first. overlaps
 * picks a test from whichever typed field of the other Collision is set: spine against spine and
 * spine against box are handled here, while polygon and composite shapes get the call handed back
 * to them. The four Point fields are shared scratch for those tests.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class CollisionSpine extends Collision {
    /**
     * Refilled from the skeleton by updateBounds. release sets it to null, so no query may run
     * after release.
     */
    public SkeletonBounds bounds;
    public Skeleton skeleton;

    public CollisionSpine(Skeleton skeleton) {
        this(skeleton, null);
    }

    public CollisionSpine(Skeleton skeleton, String layerName) {
        // Each instance takes the next value of the shared counter as its id.
        this.instanceId = nextInstanceId++;
        bounds = new SkeletonBounds();
        this.skeleton = skeleton;
        // Setting spine to this object lets overlaps on another shape recognise it through
        // other.spine and cast it to CollisionSpine.
        spine = this;
        // Computes the polygons and box at once, so queries work right after construction.
        updateBounds();
    }

    /**
     * True only while release runs, so a nested release reached through super.release returns at
     * once.
     */
    public boolean disposed = false;

    @Override
    public void release() {
        if (disposed) {
            return;
        }
        disposed = true;
        bounds = null;
        skeleton = null;
        // Each scratch point is disposed and nulled. overlaps writes into them, so it cannot be
        // used on this object after release.
        if (lineStart != null) {
            lineStart.dispose();
        }
        lineStart = null;
        if (lineEnd != null) {
            lineEnd.dispose();
        }
        lineEnd = null;
        if (edgeStart != null) {
            edgeStart.dispose();
        }
        edgeStart = null;
        if (edgeEnd != null) {
            edgeEnd.dispose();
        }
        edgeEnd = null;
        super.release();
        disposed = false;

    }

    /**
     * Scratch points that overlaps overwrites for each edge test, so no Point is created per test.
     * After a call they hold only leftovers of the last test.
     */
    public Point lineStart = new Point(), lineEnd = new Point(), edgeStart = new Point(), edgeEnd = new Point();

    @Override
    public float getMaxY() {
        return bounds.getMaxY();
    }

    @Override
    public void updateBounds() {
        // The true argument makes SkeletonBounds recompute its axis-aligned box as well. The
        // min/max, width and height getters, containsPoint and the spine-to-spine rejection all
        // read that box.
        bounds.update(skeleton, true);
    }

    @Override
    public float getHeight() {
        return bounds.getHeight();
    }

    @Override
    public float getMinX() {
        return bounds.getMinX();
    }

    /**
     * Returns an arrayList with the points where the collisionPath intersects with the
     * line passed by parameter
     */
    @Override
    public ArrayList intersectLine(Point a, Point b) {
        // One FloatArray per bounding-box polygon, holding interleaved world x,y values.
        Array polygons = bounds.getPolygons();
        // A new list is built on each call, so a caller may keep it.
        ArrayList results = new ArrayList();
        for (int i = 0; i < polygons.size; i++) {
            // items can be longer than the FloatArray's size, so the loop is bounded by size and
            // not by items.length.
            float[] polygonVertices = ((FloatArray) polygons.get(i)).items;
            int len = ((FloatArray) polygons.get(i)).size;

            for (int j = 0; j < len; j += 2) {
                float lineStartX = polygonVertices[j];
                int nextIndex = j + 2;
                float lineStartY = polygonVertices[j + 1];
                // Wraps the last vertex to the first. With 4 vertices, len is 8, so j = 6 gives
                // nextIndex 8 - 8 = 0, which closes the ring.
                if (nextIndex >= len) {
                    nextIndex = nextIndex - len;
                }
                float lineEndX = polygonVertices[nextIndex];
                float lineEndY = polygonVertices[nextIndex + 1];

                // Every edge is tested against line a-b. A null return means that edge has no
                // intersection.
                Point intersection = Utility.lineIntersection(lineStartX, lineStartY, lineEndX, lineEndY, a.x, a.y, b.x, b.y);
                if (intersection != null) {
                    results.add(intersection);
                }

            }
        }
        return results;
    }

    /**
     * Returns true if any polygon edge intersects the given line; the first intersection found is
     * stored in result and the intersected edge in otherA and otherB.
     */
    @Override
    public boolean intersectSegment(Point a, Point b, Point otherA, Point otherB, Point result) {
        Array polygons = bounds.getPolygons();
        for (int i = 0; i < polygons.size; i++) {
            float[] polygonVertices = ((FloatArray) polygons.get(i)).items;
            int len = ((FloatArray) polygons.get(i)).size;

            for (int j = 0; j < len; j += 2) {
                float lineStartX = polygonVertices[j];
                int nextIndex = j + 2;
                float lineStartY = polygonVertices[j + 1];
                if (nextIndex >= len) {
                    nextIndex = nextIndex - len;
                }
                float lineEndX = polygonVertices[nextIndex];
                float lineEndY = polygonVertices[nextIndex + 1];

                Point intersection = Utility.lineIntersection(lineStartX, lineStartY, lineEndX, lineEndY, a.x, a.y, b.x, b.y);
                // Returns on the first hit in polygon order, then edge order. No distances are
                // compared, so a later crossing that is nearer to a is never reported.
                if (intersection != null) {
                    result.copyFrom(intersection);
                    otherA.setXY(lineStartX, lineStartY);
                    otherB.setXY(lineEndX, lineEndY);
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Returns an array of at most 4 values having all the x positions of the areas intersecting with y=value,
     * or null if there is none
     */
    @Override
    public float[] getXRange(float value) {
        int i = 0;
        // MAX_VALUE marks a slot that was not filled. Callers tell real values from empty slots by
        // this marker.
        float[] results = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        Array polygons = bounds.getPolygons();
        for (int k = 0; k < polygons.size; k++) {
            float[] polygonVertices = ((FloatArray) polygons.get(k)).items;
            int len = ((FloatArray) polygons.get(k)).size;

            // The i < 4 test stops the scan once all four slots are full, even in later polygons.
            for (int j = 0; j < len && i < 4; j += 2) {
                float lineStartX = polygonVertices[j];
                int nextIndex = j + 2;
                float lineStartY = polygonVertices[j + 1];
                if (nextIndex >= len) {
                    nextIndex = nextIndex - len;
                }
                float lineEndX = polygonVertices[nextIndex];
                float lineEndY = polygonVertices[nextIndex + 1];
                // Strict comparisons skip horizontal edges and edges that only touch y = value at
                // an endpoint.
                if ((lineStartY < value && lineEndY > value) || (lineStartY > value && lineEndY < value)) {
                    // For edge (0,0)-(4,8) and value 2: the slope is 8/4 = 2, so x = 2/2 + 0 = 1.
                    // For a vertical edge the float slope is infinite, so the quotient is 0 and x
                    // is lineStartX.
                    results[i++] = (value - lineStartY) / ((lineEndY - lineStartY) / (lineEndX - lineStartX)) + lineStartX;
                }
            }

        }

        // Fires whenever the array fills, including when exactly four crossings exist.
        if (i == 4) {
            Debug.logWithLevel("CANT FIND MORE THAN 4 INTERSECTION POINTS!!!!!", (short) 2);
        }

        // With no crossing the method returns null rather than an all-MAX_VALUE array.
        if (i == 0) {
            return null;
        }
        return results;
    }

    /**
     * Returns an array of at most 4 values having all the y positions of the areas intersecting with x=value,
     * or null if there is none
     */
    @Override
    public float[] getYRange(float value) {
        int i = 0;
        float[] results = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        Array polygons = bounds.getPolygons();
        for (int k = 0; k < polygons.size; k++) {
            float[] polygonVertices = ((FloatArray) polygons.get(k)).items;
            int len = ((FloatArray) polygons.get(k)).size;

            for (int j = 0; j < len && i < 4; j += 2) {
                float lineStartX = polygonVertices[j];
                int nextIndex = j + 2;
                float lineStartY = polygonVertices[j + 1];
                if (nextIndex >= len) {
                    nextIndex = nextIndex - len;
                }
                float lineEndX = polygonVertices[nextIndex];
                float lineEndY = polygonVertices[nextIndex + 1];

                // Strict comparisons skip vertical edges and edges that only touch x = value at an
                // endpoint.
                if ((lineStartX < value && lineEndX > value) || (lineStartX > value && lineEndX < value)) {
                    // For edge (0,0)-(4,8) and value 1: y = 8/4 * (1 - 0) + 0 = 2.
                    results[i++] = (lineEndY - lineStartY) / (lineEndX - lineStartX) * (value - lineStartX) + lineStartY;
                }
            }

        }

        if (i == 4) {
            Debug.logWithLevel("CANT FIND MORE THAN 4 INTERSECTION POINTS!!!!!", (short) 2);
        }

        if (i == 0) {
            return null;
        }
        return results;
    }

    @Override
    public float getMaxX() {
        return bounds.getMaxX();
    }

    @Override
    public float getMinY() {
        return bounds.getMinY();
    }

    @Override
    public float getWidth() {
        return bounds.getWidth();
    }

    @Override
    public boolean overlaps(Collision other) {
        // A non-null spine field identifies the other shape as a CollisionSpine, which makes the
        // cast on the next line valid.
        if (other.spine != null) {
            //Spine to Spine
            if (!bounds.aabbIntersectsSkeleton(((CollisionSpine) other).bounds)) {
                return false;
            }
            Array otherPolygons = other.spine.bounds.getPolygons();
            Array polygons = bounds.getPolygons();
            for (int thisPolIndex = 0; thisPolIndex < polygons.size; thisPolIndex++) {
                float[] polygonVertices = ((FloatArray) polygons.get(thisPolIndex)).items;
                int len = ((FloatArray) polygons.get(thisPolIndex)).size;

                for (int otherPolIndex = 0; otherPolIndex < otherPolygons.size; otherPolIndex++) {
                    float[] otherPolygonVertices = ((FloatArray) otherPolygons.get(otherPolIndex)).items;
                    int otherLen = ((FloatArray) otherPolygons.get(otherPolIndex)).size;

                    // Every edge of each polygon here is tested against every edge of each polygon
                    // there. (j + 2) % len and (j + 3) % len wrap the last edge back to vertex 0.
                    for (int j = 0; j < len; j += 2) {
                        lineStart.x = polygonVertices[j];
                        lineStart.y = polygonVertices[j + 1];
                        lineEnd.x = polygonVertices[(j + 2) % len];
                        lineEnd.y = polygonVertices[(j + 2 + 1) % len];

                        //TRY EVERY OTHER POLY EDGE
                        for (int k = 0; k < otherLen; k += 2) {
                            edgeStart.x = otherPolygonVertices[k];
                            edgeStart.y = otherPolygonVertices[k + 1];
                            edgeEnd.x = otherPolygonVertices[(k + 2) % otherLen];
                            edgeEnd.y = otherPolygonVertices[(k + 2 + 1) % otherLen];
                            if (Utility.segmentsIntersect(lineStart, lineEnd, edgeStart, edgeEnd)) {
                                return true;
                            }
                        }
                    }
                }
            }

            // Edge tests miss one polygon lying wholly inside the other, so a vertex of the other
            // shape inside this one also counts as overlap.
            for (int otherPolIndex = 0; otherPolIndex < otherPolygons.size; otherPolIndex++) {
                float[] otherPolygonVertices = ((FloatArray) otherPolygons.get(otherPolIndex)).items;
                int otherLen = ((FloatArray) otherPolygons.get(otherPolIndex)).size;
                for (int j = 0; j < otherLen; j += 2) {
                    if (containsPoint(otherPolygonVertices[j], otherPolygonVertices[j + 1])) {
                        return true;
                    }
                }
            }

            // The reverse case: a vertex of this shape lying inside the other one.
            for (int thisPolIndex = 0; thisPolIndex < polygons.size; thisPolIndex++) {
                float[] polygonVertices = ((FloatArray) polygons.get(thisPolIndex)).items;
                int len = ((FloatArray) polygons.get(thisPolIndex)).size;
                for (int j = 0; j < len; j += 2) {
                    if (other.containsPoint(polygonVertices[j], polygonVertices[j + 1])) {
                        return true;
                    }
                }
            }

        } else if (other.aabb != null) {
            //Spine - AABB
            CollisionAABB otherAABB = other.aabb;
            // If the boxes are separated on either axis, no polygon can touch the box.
            if (otherAABB.minX > bounds.getMaxX()) {
                return false;
            }
            if (otherAABB.maxX < bounds.getMinX()) {
                return false;
            }
            if (otherAABB.minY > bounds.getMaxY()) {
                return false;
            }
            if (otherAABB.maxY < bounds.getMinY()) {
                return false;
            }

            //The bounding boxes overlap (potential collision)
            Array polygons = bounds.getPolygons();

            for (int thisPolIndex = 0; thisPolIndex < polygons.size; thisPolIndex++) {
                float[] polygonVertices = ((FloatArray) polygons.get(thisPolIndex)).items;
                int len = ((FloatArray) polygons.get(thisPolIndex)).size;

                for (int j = 0; j < len; j += 2) {
                    lineStart.x = polygonVertices[j];
                    lineStart.y = polygonVertices[j + 1];
                    lineEnd.x = polygonVertices[(j + 2) % len];
                    lineEnd.y = polygonVertices[(j + 2 + 1) % len];

                    // The polygon edge is tested against the box's left, right, bottom and top
                    // sides in turn.
                    edgeStart.x = otherAABB.minX;
                    edgeStart.y = otherAABB.minY;
                    edgeEnd.x = otherAABB.minX;
                    edgeEnd.y = otherAABB.maxY;
                    if (Utility.segmentsIntersect(lineStart, lineEnd, edgeStart, edgeEnd)) {
                        return true;
                    }

                    edgeStart.x = otherAABB.maxX;
                    edgeStart.y = otherAABB.minY;
                    edgeEnd.x = otherAABB.maxX;
                    edgeEnd.y = otherAABB.maxY;
                    if (Utility.segmentsIntersect(lineStart, lineEnd, edgeStart, edgeEnd)) {
                        return true;
                    }

                    edgeStart.x = otherAABB.minX;
                    edgeStart.y = otherAABB.minY;
                    edgeEnd.x = otherAABB.maxX;
                    edgeEnd.y = otherAABB.minY;
                    if (Utility.segmentsIntersect(lineStart, lineEnd, edgeStart, edgeEnd)) {
                        return true;
                    }

                    edgeStart.x = otherAABB.minX;
                    edgeStart.y = otherAABB.maxY;
                    edgeEnd.x = otherAABB.maxX;
                    edgeEnd.y = otherAABB.maxY;
                    if (Utility.segmentsIntersect(lineStart, lineEnd, edgeStart, edgeEnd)) {
                        return true;
                    }
                }
            }

            //AABB inside SPINE
            if (containsPoint(otherAABB.minX, otherAABB.maxY)) {
                return true;
            }
            if (containsPoint(otherAABB.minX, otherAABB.minY)) {
                return true;
            }
            if (containsPoint(otherAABB.maxX, otherAABB.maxY)) {
                return true;
            }
            if (containsPoint(otherAABB.maxX, otherAABB.minY)) {
                return true;
            }


            //SPINE inside AABB
            for (int thisPolIndex = 0; thisPolIndex < polygons.size; thisPolIndex++) {
                float[] polygonVertices = ((FloatArray) polygons.get(thisPolIndex)).items;
                int len = ((FloatArray) polygons.get(thisPolIndex)).size;

                for (int j = 0; j < len - 1; j += 2) {
                    lineStart.x = polygonVertices[j];
                    lineStart.y = polygonVertices[j + 1];
                    if (otherAABB.containsPoint(lineStart.x, lineStart.y)) {
                        return true;
                    }
                }
            }

            return false;

        } else if (other.poly != null) {
            return other.overlaps(this);
        } else if (other.spineAABB != null) {
            return other.overlaps(this);
        }

        // Any other kind of shape never overlaps.
        return false;

    }

    @Override
    public boolean containsPoint(float x, float y) {
        // The box check is cheap and rejects most points. SkeletonBounds.containsPoint returns the
        // hit attachment or null.
        return bounds.aabbContainsPoint(x, y) && bounds.containsPoint(x, y) != null;
    }

    @Override
    public void debugDraw(PolygonSpriteBatch spritebatch, Point pos) {
        if (Debug.collisionsAndPaths == false) {
            return;
        }
        Array polygons = bounds.getPolygons();
        for (int i = 0; i < polygons.size; i++) {
            FloatArray polygon = (FloatArray) polygons.get(i);

            // size / 2 is the vertex count. The drawing is offset by -pos into the view.
            Bitmap.drawPolyline(spritebatch, polygon.items, 1, polygon.size / 2, (int) (this.debugColor.r * 255), (int) (this.debugColor.g * 255), (int) (this.debugColor.b * 255), (int) (this.debugColor.a * 255), -pos.x, -pos.y);
        }
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public String getAttachmentNameAt(float x, float y) {
        // Uses the same two-step test as containsPoint. When nothing is hit, the method returns an
        // empty name instead of null.
        if (bounds.aabbContainsPoint(x, y)) {
            Attachment attach = bounds.containsPoint(x, y);
            if (attach != null) {
                return attach.getName();
            }
        }
        return "";
    }
}
