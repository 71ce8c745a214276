/*
 * Answers point hit tests against the bounding-box attachments of one skeleton and, in debug mode,
 * draws their outlines. A SkeletonBounds holds polygons computed from the skeleton's current pose.
 * updateBounds recomputes them, and the hit-test and extent getters read whatever the last update
 * left.
 */
package com.taltavik.multispine.spine_3_5_51;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.gamemanager.Point;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.riextensions.utilities.Debug;

public class CollisionSpine {
    public SkeletonBounds bounds;
    public Skeleton skeleton;
    public boolean enabled = false;

    public CollisionSpine(Skeleton skeleton) {
        this(skeleton, null);
    }

    public CollisionSpine(Skeleton skeleton, String skinName) {
        // The served SkeletonBounds takes every bounding box; no caller passes a skin name.
        bounds = new SkeletonBounds();
        this.skeleton = skeleton;
        // Filling the bounds here means hit tests work right after construction, before any
        // explicit update.
        updateBounds();
    }


    public float getWidth() {
        return bounds.getWidth();
    }

    /**
     * The cheap box test runs first, and the polygon test runs only on a box hit; a miss at either
     * stage returns the empty string, not null.
     */
    public String attachmentNameAt(float x, float y) {
        if (bounds.aabbContainsPoint(x, y)) {
            Attachment attachment = bounds.containsPoint(x, y);
            if (attachment != null)
                return attachment.getName();
        }
        return "";
    }

    public float getHeight() {
        return bounds.getHeight();
    }

    public float getMinX() {
        return bounds.getMinX();
    }

    public float getMinY() {
        return bounds.getMinY();
    }

    /**
     * Uses the same two-stage test as attachmentNameAt, reduced to whether any polygon contains
     * the point.
     */
    public boolean hitsAttachment(float x, float y) {
        boolean hitsPoly = bounds.aabbContainsPoint(x, y);
        if (!hitsPoly)
            return false;
        return bounds.containsPoint(x, y) != null;
    }

    public Point pointA = new Point();
    public Point pointB = new Point();

    public Point pointC = new Point();
    public Point pointD = new Point();

    // Draws the bounding polygons, only in debug mode
    public void drawBounds(PolygonSpriteBatch mSpriteBatch, Point position) {
        if (!Debug.enabled) return;
        Array<FloatArray> polys = bounds.getPolygons();

        for (int i = 0; i < polys.size; i++) {
            FloatArray floatArray = polys.get(i);
            Color color = Color.RED;
            // Each polygon is a flat x,y list, so size/2 is its vertex count; color channels are
            // scaled from 0–1 to 0–255, and the position is negated into a drawing offset.
            Bitmap.drawPolyline(mSpriteBatch, floatArray.items, 3, floatArray.size / 2, (int) (color.r * 255f), (int) (color.g * 255), (int) (color.b * 255), (int) (color.a * 255), -position.x, -position.y);
        }

    }

    /**
     * Must run again after the skeleton's pose changes, or hit tests and extents keep using the
     * old polygons.
     */
    public void updateBounds() {
        bounds.update(skeleton, true);
    }

}
