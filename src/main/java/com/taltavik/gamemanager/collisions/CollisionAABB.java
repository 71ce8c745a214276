/*
 * Axis-aligned box collision tied to a GameObject owner, with integer bounds. updateBounds centres
 * a box on the owner's position, sized from the current animation frame times the scale, then
 * shrinkBounds trims each axis by a percentage; resizeBounds does the same from a caller-given
 * size. Line and segment tests walk the four edges (minX,minY)→(maxX,minY)→(maxX,maxY)→(minX,maxY)
 * and back, reusing pointA and pointB as scratch edge endpoints and one intersections list as the
 * result buffer, so each call overwrites the previous result. overlaps tests box against box
 * directly and hands any other shape to that shape's own overlaps.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class CollisionAABB extends Collision {
    // position of bounds
    public boolean disposing3 = false;
    public GameObject owner;
    public int minX; // Min X
    public int minY; // Min Y
    public int maxX; // Max X
    public int maxY; // Max Y
    /**
     * Total percent of the axis length removed, split half to each side by shrinkBounds.
     */
    public int shrinkPercentX; //shrink value in x direction
    public int shrinkPercentY; // shrink value in y direction

    /**
     * Multiplies the animation frame size in updateBounds and the given size in resizeBounds;
     * starts at 1.
     */
    public float scaleX;
    public float scaleY;

    /**
     * Scratch edge endpoints, overwritten on every intersection call.
     */
    public Point pointA;
    public Point pointB;
    public ArrayList intersections ;


    public CollisionAABB(GameObject owner) {
        this(owner, 0, 0);
    }

    public CollisionAABB(GameObject owner, int shrinkPercentX, int shrinkPercentY) {
        instanceId = nextInstanceId++;
        this.owner = owner;
        this.shrinkPercentX = shrinkPercentX;
        this.shrinkPercentY = shrinkPercentY;
        // Self-reference lets overlaps in any shape recognise a box through collision.aabb.
        aabb = this;
        scaleX = 1.0f;
        scaleY = 1.0f;

        pointA = new Point();
        pointB = new Point();
        intersections = new ArrayList();
    }

    @Override
    public void release(){
        if(disposing3) return;
        disposing3 = true;
        {
            if(owner != null) owner._deallocateClass();
            owner = null;

            if(pointA != null) pointA.dispose();
            pointA = null;

            if(pointB != null) pointB.dispose();
            pointB = null;

            // Disposes the points left from the last intersectLine result before the list is
            // dropped.
            if(intersections != null){
                for(int i =0; i < intersections.size(); i++){
                    if(intersections.get(i) != null)
                        ((Point)intersections.get(i)).dispose();
                }
                intersections.clear();
            }
            intersections = null;

        }
        // The base release then calls aabb.release() on this same object; that call returns at
        // once because disposing3 is still true, which is why the flag is cleared only afterwards.
        super.release();
        disposing3 = false;
    }

    @Override
    public float getMinX() {
        return minX;
    }

    @Override
    public float getMaxX() {
        return maxX;
    }

    @Override
    public float getMinY() {
        return minY;
    }

    @Override
    public float getMaxY() {
        return maxY;
    }

    @Override
    public float getWidth() {
        return maxX - minX;
    }

    @Override
    public float getHeight() {
        return maxY - minY;
    }

    @Override
    public ArrayList intersectLine(Point l1A, Point l1B) {

        final float _minX = minX;
        final float _maxX = maxX;
        final float _minY = minY;
        final float _maxY = maxY;

        // Corner coordinates as x,y pairs; the modulo below closes the last edge, e.g. i=6 joins
        // (minX,maxY) to points[0],points[1] = (minX,minY).
        float[] points = { _minX, _minY, _maxX, _minY, _maxX, _maxY, _minX, _maxY };

        Point l2A, l2B;
        intersections.clear();

        for (int i = 0; i < points.length; i += 2) {
            l2A = pointA;
            l2A.x = points[i];
            l2A.y = points[i + 1];
            l2B = pointB;
            l2B.x = points[(i + 2) % points.length];
            l2B.y = points[(i + 3) % points.length];
            // A null result means no hit on this edge, so up to four points are collected.
            Point intersection = Utility.lineIntersectionPoints(l2A, l2B, l1A, l1B);
            if (intersection != null)
                intersections.add(intersection);
        }
        return intersections;
    }

    /**
     * segment line intersection. intPoint is actual intersection point. intersect holds the edge of the collision bounds that the
     * segment actually intersects
     *
     * @param l1A
     * @param l1B
     * @param intersectA
     * @param intersectB
     * @param intPoint
     * @return
     */
    @Override
    public boolean intersectSegment(Point l1A, Point l1B, Point intersectA, Point intersectB, Point intPoint) {

        final float _minX = minX;
        final float _maxX = maxX;
        final float _minY = minY;
        final float _maxY = maxY;

        float[] points = { _minX, _minY, _maxX, _minY, _maxX, _maxY, _minX, _maxY };

        for (int i = 0; i < points.length; i += 2) {
            Point l2A = pointA;
            l2A.x = points[i];
            l2A.y = points[i + 1];
            Point l2B = pointB;
            l2B.x = points[(i + 2) % points.length];
            l2B.y = points[(i + 3) % points.length];
            Point intersection = Utility.lineIntersectionPoints(l2A, l2B, l1A, l1B);
            // Returns on the first edge hit in corner order, which is not necessarily the hit
            // nearest l1A; intersectA and intersectB receive that edge's endpoints.
            if (intersection != null) {
                // set points and return true
                intPoint.copyFrom(intersection);
                intersectA.copyFrom(pointA);
                intersectB.copyFrom(pointB);
                return true;
            }

        }
        return false;

    }

    @Override
    public float[] getXRange(float y) {
        // The y argument is ignored: a box has the same x extent at every height.
        return new float[] { minX, maxX };
    }

    @Override
    public float[] getYRange(float x) {
        return new float[] { minY, maxY };
    }

    @Override
    public boolean overlaps(Collision collision) {
        CollisionAABB bounds = collision.aabb;
        if (bounds != null) {
            // Strict comparisons, so boxes that only share an edge do not overlap.
            if (minX < bounds.maxX && maxX > bounds.minX && minY < bounds.maxY && maxY > bounds.minY) {
                return true;
            }
        } else {
            // Any other shape does the test from its side with this box; a Collision with no typed
            // field set yields false.
            if (collision.spine != null)
                return collision.overlaps(this);
            else if (collision.poly != null)
                return collision.overlaps(this);
            else if (collision.spineAABB != null)
                return collision.overlaps(this);
        }

        return false;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Strict comparisons put points on the edges outside.
        return x > minX && x < maxX && y > minY && y < maxY;
    }

    @Override
    public void debugDraw(final PolygonSpriteBatch g, final Point cPos) {
        if (Debug.collisionsAndPaths) {
            final float _minX = minX;
            final float _maxX = maxX;
            final float _minY = minY;
            final float _maxY = maxY;

            float[] vertices = { _minX, _minY, _maxX, _minY, _maxX, _maxY, _minX, _maxY };

            // Colour channels are scaled from 0..1 to 0..255, and the negative camera position
            // offsets the outline into screen space.
            Bitmap.drawPolyline(g, vertices, (int)CameraController.lineWidth, 4, (int)(debugColor.r * 255f), (int)(debugColor.g * 255f), (int)(debugColor.b * 255f), (int)(debugColor.a * 255f), -cPos.x, -cPos.y);
        }
    }

    @Override
    public void updateBounds() { // Update collision coordinates to follow the position of the associated object across frames
        // Requires owner.animation to be set.
        int w = (int) (owner.animation.getFrameWidth() * scaleX);
        int h = (int) (owner.animation.getFrameHeight() * scaleY); // w and h are the animation size scaled for the collision box

        // Integer halving drops odd pixels: a width of 11 gives hw=5, so the box spans 10.
        int hw = w / 2;
        int hh = h / 2;

        Point position = owner.position;

        int px = (int) position.x;
        int py = (int) position.y;

        // minX truncates the float sum while maxX adds to the truncated position: x=10.7, hw=5
        // gives minX=(int)5.7=5 and maxX=10+5=15.
        minX = (int) (position.x - hw);
        maxX = px + hw;

        minY = py - hh;
        maxY = (int) (position.y + hh);

        // The bounds are rebuilt from the position before shrinking, so the percentage never
        // compounds across frames.
        shrinkBounds(shrinkPercentX, shrinkPercentY);
    }

    public boolean isUnset() {
        // Two states count as unset: all bounds zero, or the inverted 99999/-99999 pattern.
        return (getMinX() == 0 && getMaxX() == 0 && getMinY() == 0 && getMaxY() == 0) || getMinX() == 99999 && getMaxX() == -99999
                && getMinY() == 99999 && getMaxY() == -99999;
    }

    /**
     * Converts an absolute shrink into a percent of the current height: y=100, minY=80, height 40,
     * shrinkY=20 gives bottomShrink=90-80=10 and pct=10*200/40=50, which shrinkBounds turns back
     * into 10 per side.
     */
    public void setShrinkPercentY(float shrinkY) {
        float offsetY = owner.position.y;
        float bottomShrink = (float) (int) (offsetY - shrinkY / 2) - minY;

        double pct = bottomShrink * 200 / getHeight();

        shrinkPercentY = (int) pct;
    }

    public void setUniformScale(float scale) {
        scaleX = scale;
        scaleY = scale;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setShrinkPercentX(float shrinkX) {
        float offsetX = owner.position.x;
        float xShrink = (float) (int) (offsetX - shrinkX / 2) - minX;

        double pct = xShrink * 200 / getWidth();

        shrinkPercentX = (int) pct;
    }

    public void shrinkBounds(int pctX, int pctY) {
        int localMaxX = maxX;
        int localMinX = minX;
        int localMaxY = maxY;
        int localMinY = minY;
        // Integer maths removing half the percentage from each side: width 100 with pct 20 gives
        // shrinkX=10, leaving 80; a negative pct grows the box.
        int shrinkX = ((localMaxX - localMinX) * pctX) / 2 / 100;
        minX = localMinX + shrinkX;
        maxX = localMaxX - shrinkX;

        int shrinkY = ((localMaxY - localMinY) * pctY) / 2 / 100;
        minY = localMinY + shrinkY;
        maxY = localMaxY - shrinkY;
    }

    public void resizeBounds(float w, float h) {
        // Same steps as updateBounds, but the size comes from the caller instead of the animation
        // frame.
        int tempW = (int) (w * scaleX);
        int tempH = (int) (h * scaleY); // w and h scaled for the collision box

        int hw = tempW / 2;
        int hh = tempH / 2;

        Point position = owner.position;

        int px = (int) position.x;
        int py = (int) position.y;

        minX = (int) (position.x - hw);
        maxX = px + hw;

        minY = py - hh;
        maxY = (int) (position.y + hh);

        shrinkBounds(shrinkPercentX, shrinkPercentY);
    }
}
