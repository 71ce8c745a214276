/*
 * Builds and draws a ribbon-shaped trail behind a bullet entity or one of its bones, as a strip of
 * textured quads. setup binds a pooled instance to an entity, picks a texture or frame animation,
 * and resets every point to the entity's position. update, called each frame, moves the centre
 * points. draw then turns each pair of neighbouring centre points into one quad. With pointCount
 * below 10 the points chase one another by lerping; otherwise they replay head positions sampled
 * on a timer into a pooled history list, and since every per-point array holds 16 entries,
 * pointCount must not exceed 16.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class BitmapTrail {
    /**
     * Two triangles over the quad's four vertices (0 left-down, 1 left-up, 2 right-up, 3
     * right-down), sharing the 1-to-3 diagonal.
     */
    public static final short[] triangleIndices = {0, 1, 3, 3, 1, 2};
    /**
     * Four vertices of five floats each (x, y, packed colour, u, v), shared by every instance and
     * refilled for each segment just before its draw call.
     */
    public static final float[] vertices = new float[20];
    /**
     * Centre line of the trail: index 0 is the head and higher indices trail further behind, with
     * only the first pointCount entries used.
     */
    public Point[] points;
    /**
     * Edge points stored unrotated, halfWidth to the left (rightPoints: to the right) of each
     * centre point along x; draw applies the segment rotation to them.
     */
    public Point[] leftPoints;
    public Point[] rightPoints;
    /**
     * Current head position; draw writes vertices relative to it and offsets the mesh by origin
     * minus camera.
     */
    public Point origin;
    /**
     * Next pointPool slot to reuse in history mode; it wraps to 0 at the pool size and setup does
     * not reset it.
     */
    public int writeIndex;
    /**
     * Lerp factor for the first following point in chase mode; each later point uses smoothingStep
     * less.
     */
    public float smoothing;

    public float smoothingStep;    //step for lerping
    public int pointCount;
    public int halfWidth;
    /**
     * History mode's sampled head positions, oldest first, at most pointCount long, holding Point
     * objects taken from pointPool.
     */
    public ArrayList<Point> history;
    /**
     * Reusable Points for history, so sampling allocates nothing per frame.
     */
    public ArrayList<Point> pointPool;
    public Bone bone;
    public FrameAnimation animation;
    public Bitmap texture;
    public Entity entity;
    public int alpha;

    public Timer sampleTimer = new Timer(0.01f);

    public BitmapTrail() {
        writeIndex = 0;
        halfWidth = 8;
        smoothingStep = 0.01f;
        smoothing = 0.2f;
        pointCount = 5;
        alpha = 255;
        origin = new Point();
        points = new Point[16];
        leftPoints = new Point[16];
        rightPoints = new Point[16];

        for (int i = 0; i < points.length; i++) {
            points[i] = new Point(0, 0);
            leftPoints[i] = new Point(0, 0);
            rightPoints[i] = new Point(0, 0);
        }

        history = new ArrayList<>();
        pointPool = new ArrayList<>();
    }

    /**
     * Resetting all 16 points to the entity's position stops samples left from a previous bullet
     * from drawing as a long streak on the first frame.
     */
    public void setup(BulletTrailMetaData trailMetaData, Entity entity) {
        sampleTimer.start();
        bone = trailMetaData.bone;
        this.entity = entity;

        // A name found in animationsByName selects an animated trail and clears texture. Otherwise
        // the name is read as "trail" plus a 1-based index, so "trail3" gives trailTextures[2].
        // Any exception, such as a non-numeric name or an index outside the array, falls back to
        // trailTextures[0].
        try {
            animation = BulletTrailPool.animationsByName.get(trailMetaData.trailName);
            if (animation == null)
                texture = BulletTrailPool.trailTextures[Integer.parseInt(trailMetaData.trailName.replace("trail", "")) - 1];
            else
                texture = null;

        } catch (Exception e) {
            texture = BulletTrailPool.trailTextures[0];
        }

        pointCount = trailMetaData.pointCount;
        for (int i = 0; i < points.length; i++) {
            points[i].x = entity.position.x;
            points[i].y = entity.position.y;

            leftPoints[i].x = entity.position.x;
            leftPoints[i].y = entity.position.y;

            rightPoints[i].x = entity.position.x;
            rightPoints[i].y = entity.position.y;
        }

        // Two-point trails lerp far more slowly: 0.04 minus the 0.01 step gives 0.03 for the
        // single tail point, against 0.19 with the default.
        if (trailMetaData.pointCount == 2)
            smoothing = 0.04f;
        else
            smoothing = 0.2f;

        alpha = trailMetaData.alpha;

        halfWidth = trailMetaData.halfWidth;

        // The pool is rebuilt only when its size differs from pointCount, keeping it as large as
        // the most entries history can hold.
        history.clear();

        if (pointPool.size() != pointCount) {
            pointPool.clear();
            for (int i = 0; i < pointCount; i++) {
                pointPool.add(new Point(0, 0));
            }
        }
    }

    /**
     * Draws one quad per pair of neighbouring points, so pointCount points give pointCount minus 1
     * quads and fewer than 2 points draw nothing.
     */
    public void draw(PolygonSpriteBatch g, Point cam) {
        // With the debug flag set, first draws each segment's rotated left-to-right edge and its
        // centre line.
        if (Debug.topLevelDebug) {
            //drawn based on rotation of left and right points
            for (int i = 0; i < pointCount - 1; i++) {
                float rotation = 90f + (float) Utility.angleBetweenPoints(points[i], points[i + 1]);
                float ax = Utility.rotatedX(points[i].x, points[i].y, leftPoints[i].x, leftPoints[i].y, rotation);
                float ay = Utility.rotatedY(points[i].x, points[i].y, leftPoints[i].x, leftPoints[i].y, rotation);
                float bx = Utility.rotatedX(points[i].x, points[i].y, rightPoints[i].x, rightPoints[i].y, rotation);
                float by = Utility.rotatedY(points[i].x, points[i].y, rightPoints[i].x, rightPoints[i].y, rotation);
                Bitmap.drawLineSegment(g, ax - cam.x, ay - cam.y, bx - cam.x, by - cam.y, 5, 0, 255, 0, 255);
                Bitmap.drawLineSegment(g, points[i].x - cam.x, points[i].y - cam.y, points[i + 1].x - cam.x, points[i + 1].y - cam.y, 5, 0, 255, 0, 255);
            }

        }

        // Vertex colour is plain white; alpha is passed separately to the mesh draw.
        float color = Color.WHITE.toFloatBits();
        for (int i = 0; i < pointCount - 1; i++) {
            // This segment's rotation is applied to both of its ends, including the point it
            // shares with the next segment.
            float rotation = 90f+(float) Utility.angleBetweenPoints(points[i], points[i+1]);

            //LEFT-DOWN
            vertices[0] = Utility.rotatedX(points[i+0].x, points[i+0].y, leftPoints[i+0].x, leftPoints[i+0].y, rotation ) - origin.x;
            vertices[1] = Utility.rotatedY(points[i+0].x, points[i+0].y, leftPoints[i+0].x, leftPoints[i+0].y, rotation ) - origin.y;
            vertices[2] = color;
            // u runs along the trail as i/(pointCount-1): with 5 points, segment 1 spans u 0.25 to
            // 0.5. v is 0 on the left edge and 1 on the right, so one texture stretches over the
            // whole trail.
            vertices[3] = i * (1 / (float) (pointCount - 1));
            vertices[4] = 0;

            //LEFT-UP
            vertices[5] = Utility.rotatedX(points[i+1].x, points[i+1].y, leftPoints[i+1].x, leftPoints[i+1].y, rotation ) - origin.x;
            vertices[6] = Utility.rotatedY(points[i+1].x, points[i+1].y, leftPoints[i+1].x, leftPoints[i+1].y, rotation ) - origin.y;
            vertices[7] = color;
            vertices[8] = (i+1) * (1 / (float) (pointCount - 1));
            vertices[9] = 0;

            //RIGHT-UP
            vertices[10] = Utility.rotatedX(points[i+1].x, points[i+1].y, rightPoints[i+1].x, rightPoints[i+1].y, rotation) - origin.x;
            vertices[11] = Utility.rotatedY(points[i+1].x, points[i+1].y, rightPoints[i+1].x, rightPoints[i+1].y, rotation) - origin.y;
            vertices[12] = color;
            vertices[13] = (i+1) * (1 / (float) (pointCount - 1));
            vertices[14] = 1;

            //RIGHT-DOWN
            vertices[15] = Utility.rotatedX(points[i].x, points[i].y, rightPoints[i].x, rightPoints[i].y, rotation) - origin.x;
            vertices[16] = Utility.rotatedY(points[i].x, points[i].y, rightPoints[i].x, rightPoints[i].y, rotation) - origin.y;
            vertices[17] = color;
            vertices[18] = i * (1 / (float) (pointCount - 1));
            vertices[19] = 1;

            // A null texture means setup found an animation, so that animation's current frame
            // image is drawn instead.
            if (texture != null)
                Bitmap.drawMeshDebug(g, vertices, origin.x - cam.x, origin.y - cam.y, 0, 0, 1f, 1f, triangleIndices, texture, 255, 255, 255, alpha);
            else
                Bitmap.drawMeshDebug(g, vertices, origin.x - cam.x, origin.y - cam.y, 0, 0, 1f, 1f, triangleIndices, animation.frames[animation.currentAnimation][animation.currentFrame].image, 255, 255, 255, alpha);
        }
    }

    /**
     * Call once per frame before draw.
     */
    public void update() {
        if (animation != null)
            animation.update();

        if (pointCount < 10) {
            // A bone, when set, takes priority over the entity position for the head.
            if (bone != null) {
                origin.x = bone.getWorldX();
                origin.y = bone.getWorldY();
            } else {
                origin.x = entity.position.x;
                origin.y = entity.position.y;
            }

            //update first point to origin
            this.points[0].x = origin.x;
            this.points[0].y = origin.y;
            this.leftPoints[0].x = origin.x - halfWidth;
            this.leftPoints[0].y = origin.y;
            this.rightPoints[0].x = origin.x + halfWidth;
            this.rightPoints[0].y = origin.y;

            //lerp subsequent points
            float lerpValue = smoothing;
            for (int i = 1; i < pointCount; i++) {
                lerpValue = lerpValue - smoothingStep;

                this.points[i].x = Utility.lerp(this.points[i].x, this.points[(i - 1)].x, lerpValue);
                this.points[i].y = Utility.lerp(this.points[i].y, this.points[(i - 1)].y, lerpValue);

                leftPoints[i].x = points[i].x - halfWidth;
                leftPoints[i].y = points[i].y;
                rightPoints[i].x = points[i].x + halfWidth;
                rightPoints[i].y = points[i].y;

            }
        } else {
            if (bone != null) {
                origin.x = bone.getWorldX();
                origin.y = bone.getWorldY();
            } else {
                origin.x = entity.position.x;
                origin.y = entity.position.y;
            }

            // Reuses a pool Point for the new sample; once history exceeds pointCount, its front
            // (oldest) entry is removed, keeping at most pointCount samples.
            if (sampleTimer.advanceFrame()) {
                Point historyItem = pointPool.get(writeIndex % pointPool.size());

                historyItem.x = origin.x;
                historyItem.y = origin.y;

                history.add(historyItem);            //object pooling
                writeIndex++;

                if (history.size() > pointCount) {
                    history.removeAt(0);            //similar to queue
                }

                if (writeIndex >= pointPool.size())
                    writeIndex = 0;

            }


            // Head and origin take the newest sample, not the live bone or entity position read
            // above.
            if (history.count() > 0) {
                origin.x = history.get(history.count() - 1).x;
                origin.y = history.get(history.count() - 1).y;
                this.points[0].x = origin.x;
                this.points[0].y = origin.y;
                this.leftPoints[0].x = origin.x - halfWidth;
                this.leftPoints[0].y = origin.y;
                this.rightPoints[0].x = origin.x + halfWidth;
                this.rightPoints[0].y = origin.y;
            }

            // newest sample is points[0], older samples follow
            int i = 1;
            for (int historyIndex = history.count() - 2; historyIndex >= 0; historyIndex--) {
                this.points[i].x = history.get(historyIndex).x;
                this.points[i].y = history.get(historyIndex).y;
                leftPoints[i].x = points[i].x - halfWidth;
                leftPoints[i].y = points[i].y;
                rightPoints[i].x = points[i].x + halfWidth;
                rightPoints[i].y = points[i].y;
                i++;
            }
        }

    }

    /**
     * setup, update and draw all read these fields, so the instance cannot be used again after
     * this.
     */
    public void deallocate() {
        origin = null;
        points = null;
        leftPoints = null;
        rightPoints = null;
    }
}
