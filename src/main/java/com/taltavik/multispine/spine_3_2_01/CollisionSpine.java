/*
 * Answers hit tests and reports the extent of a 3.2.01 skeleton from the polygons of its
 * bounding-box attachments, held in a SkeletonBounds. The bounds are computed once in the
 * constructor and change only when updateBounds is called. After the skeleton moves or animates,
 * updateBounds has to run before the queries reflect the new pose.
 */
package com.taltavik.multispine.spine_3_2_01;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.gamemanager.Point;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.riextensions.utilities.Debug;

public
class CollisionSpine {
    public boolean enabled = false;
    public Point pointOne = new Point();
    public Point pointTwo = new Point();
    public Point pointThree = new Point();
    public Point pointFour = new Point();
    public SkeletonBounds bounds = new SkeletonBounds();
    public Skeleton skeleton;

    public
    CollisionSpine(Skeleton skeleton) {
        this(skeleton, null);
    }

    public CollisionSpine(Skeleton skeleton, String formatPath) {
        this.skeleton = skeleton;
        updateBounds();
    }

    public float getHeight() {
        return bounds.getHeight();
    }

    /**
     * Returns "" rather than null when the point lies outside the box or inside no polygon; the
     * cheap box test runs before the polygon search.
     */
    public String getAttachmentNameAt(float x, float y) {
        String name = "";
        if (bounds.aabbContainsPoint(x, y)) {
            Attachment attachment = bounds.containsPoint(x, y);
            if (attachment != null) {
                name = attachment.getName();
            }
        }
        return name;
    }

    public float getWidth() {
        return bounds.getWidth();
    }

    /**
     * getX and getY give the minimum corner of the combined box from the last updateBounds, and
     * getWidth and getHeight give its size.
     */
    public float getX() {
        return bounds.getMinX();
    }

    public float getY() {
        return bounds.getMinY();
    }

    /**
     * The bounding-box check runs first, so the polygons are only queried for points that pass it.
     */
    public boolean hitsAttachment(float x, float y) {
        return (bounds.aabbContainsPoint(x, y) && bounds.containsPoint(x, y) != null);
    }

    public void drawDebug(PolygonSpriteBatch polygonSpriteBatch, Point offsetPos) {
        if (Debug.enabled) {
            Array<FloatArray> shapes = bounds.getPolygons();
            for (int i = 0; i < shapes.size; i++) {
                FloatArray shape = shapes.get(i);
                // Each polygon holds flat x,y pairs, so its vertex count is size / 2. The offsets
                // are negated, so the shapes are drawn shifted back by offsetPos.
                Bitmap.drawPolyline(polygonSpriteBatch, shape.items, 3, shape.size / 2, (int) (Color.RED.r * 255), (int) (Color.RED.g * 255), (int) (Color.RED.b * 255), (int) (Color.RED.a * 255), -offsetPos.x, -offsetPos.y);
            }
        }
    }

    /**
     * The boolean passed to update is set to true on every call.
     */
    public void updateBounds() {
        // In the Spine runtime this flag also recomputes the axis-aligned box that getX, getY,
        // getWidth, getHeight and aabbContainsPoint read.
        bounds.update(skeleton, true);
    }
}
