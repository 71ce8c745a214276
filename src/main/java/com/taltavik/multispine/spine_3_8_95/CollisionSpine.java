/*
 * Provides hit testing and debug drawing for a skeleton through a SkeletonBounds built from its
 * bounding-box attachments. The bounds are a snapshot: the constructors fill them once, and
 * updateBounds must be called again after the pose changes. Until then, the hit tests and size
 * getters report the old pose. Point queries test the axis-aligned box first and only then the
 * polygons.
 */
package com.taltavik.multispine.spine_3_8_95;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.gamemanager.Point;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.riextensions.utilities.Debug;

public class CollisionSpine {
    public boolean enabled = false;
    public Point pointA = new Point();
    public Point pointB = new Point();
    public Point pointC = new Point();
    public Point pointD = new Point();
    public SkeletonBounds bounds = new SkeletonBounds();
    public Skeleton skeleton;

    public CollisionSpine(Skeleton skeleton) {
        this(skeleton, null);
    }

    public CollisionSpine(Skeleton skeleton, String name) {
        this.skeleton = skeleton;
        updateBounds();
    }

    public float getWidth() {
        return this.bounds.getWidth();
    }

    public float getHeight() {
        return this.bounds.getHeight();
    }

    public float getMinX() {
        return this.bounds.getMinX();
    }

    public float getMinY() {
        return this.bounds.getMinY();
    }

    public boolean hasAttachmentAt(float x, float y) {
        // The box check rejects distant points before the per-polygon test runs. A point inside
        // the box but outside every polygon still returns false.
        return this.bounds.aabbContainsPoint(x, y) && this.bounds.containsPoint(x, y) != null;
    }

    public String getAttachmentNameAt(float x, float y) {
        Attachment attachment;
        // Returns the empty string, not null, when no polygon contains the point.
        return this.bounds.aabbContainsPoint(x, y) && (attachment = this.bounds.containsPoint(x, y)) != null ? attachment.getName() : "";
    }

    /**
     * Draws nothing unless Debug.enabled is set. Each polygon's flat x,y array is drawn as a red
     * polyline of size / 2 points, with -point.x and -point.y passed as the offset.
     */
    public void drawDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (Debug.enabled) {
            Array<FloatArray> polygons = this.bounds.getPolygons();
            for (int i = 0; i < polygons.size; i++) {
                FloatArray polygon = polygons.get(i);
                Color color = Color.RED;
                Bitmap.drawPolyline(polygonSpriteBatch, polygon.items, 1, polygon.size / 2, (int) (color.r * 255.0f), (int) (color.g * 255.0f), (int) (color.b * 255.0f), (int) (color.a * 255.0f), -point.x, -point.y);
            }
        }
    }

    public void updateBounds() {
        // The true argument also recomputes the axis-aligned bounds, which aabbContainsPoint and
        // the width, height and min getters read.
        this.bounds.update(this.skeleton, true);
    }
}
