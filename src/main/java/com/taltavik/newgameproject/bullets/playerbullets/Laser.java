/*
 * Runs a continuous laser beam anchored to its owning player. Each frame, updateBullet moves the
 * origin to the player's gun bone and follows the aim angle. It first stretches laserEnd to the
 * edge of PolygonMap.bulletRemoveRect, then shortens it to the nearest overlapping terrain
 * polygon, or to a live object closer to the player. The collision shape is a four-vertex quad
 * rebuilt from position and laserEnd, and it also feeds the object's left/right/top/bottom bounds.
 * paintBullet tiles the current animation frame along the beam. Finishing animation state 1 parks
 * the beam and marks it for removal, and onDestroy returns it to the shared pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.player.guns.LaserGun;
import com.taltavik.newgameproject.player.guns.ThunderGun;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpriteFrame;

/**
 * laserEnd is not allocated by the constructor, and updateEndPoint, setEndPoint and
 * updateFromEntityBounds all write into it, so it must hold a Point before the first updateBullet.
 */
public class Laser extends Bullet {


    /**
     * Shared by every Laser, and disposed and nulled by _deallocateStatic.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * Shared pool. onDestroy releases instances into it, and _deallocateStatic deallocates every
     * Laser it still holds.
     */
    public static ObjectPool pool = null;
    /**
     * Re-entrancy guard: set for the duration of _deallocateClass, so a nested call during
     * super._deallocateClass returns at once.
     */
    public boolean isDeallocating = false;
    /**
     * frameCounter2 counts frames and wraps after 1000 to drive the sway. paintBullet draws the
     * beam only while lockedRotation equals the player's current aim angle.
     */
    public int frameCounter2, lockedRotation;
    /**
     * Only its sign is flipped here, so the sway amplitude is whatever value it already holds; at
     * zero the beam does not sway.
     */
    public float swayOffset;
    /**
     * laserEnd is the visible and colliding end of the beam. edgePoint tracks the screen-edge end,
     * which paintBullet nudges outward and isAtEdge compares against.
     */
    public Point laserEnd, edgePoint;
    /**
     * originPoint, farPoint and the three corners are scratch points reused by computeEdgePoint,
     * so the diagonal edge search allocates nothing for its inputs.
     */
    public Point originPoint = new Point();
    public Point farPoint = new Point();
    public Point corner1 = new Point();
    public Point corner2 = new Point();
    public Point corner3 = new Point();
    /**
     * Positioned at laserEnd and rotated 90 degrees past the beam each update; its spine output is
     * switched on only when the beam stops short of the screen edge.
     */
    public AdditiveVFX laserVfx;
    /**
     * Cached result of isAtEdge, refreshed only while the player is shooting or charging.
     */
    public boolean atEdge;
    /**
     * Copies of origin and end handed to getIntersections in updateFromEntityBounds, so that call
     * cannot alter position or laserEnd.
     */
    public Point scratchStart = new Point(), scratchEnd = new Point();
    /**
     * Back reference to the firing gun; detachGun clears the gun's link to this beam through it.
     */
    public Gun gun;
    /**
     * Four prebuilt animations, each made from two frame sets taken from BitmapCacher.
     */
    public FrameAnimation frameAnimationOne, frameAnimationTwo, frameAnimationThree, frameAnimationFour;

    /**
     * Restarted whenever the aim angle changes. While it runs, paintBullet draws nothing.
     */
    public Timer chargeTimer;

    public Laser() {
        super(120, 1);
        frameAnimationOne = new FrameAnimation(this);
        frameAnimationOne.addFrames(BitmapCacher.spareFrames2, 100);
        frameAnimationOne.addFrames(BitmapCacher.spareFrames3, 25);
        frameAnimationTwo = new FrameAnimation(this);
        frameAnimationTwo.addFrames(BitmapCacher.fireTrailFrames, 100);
        frameAnimationTwo.addFrames(BitmapCacher.spareFrames1, 25);
        frameAnimationThree = new FrameAnimation(this);
        frameAnimationThree.addFrames(BitmapCacher.spareFrames6, 100);
        frameAnimationThree.addFrames(BitmapCacher.spareFrames7, 25);
        frameAnimationFour = new FrameAnimation(this);
        frameAnimationFour.addFrames(BitmapCacher.spareFrames4,100);
        frameAnimationFour.addFrames(BitmapCacher.spareFrames5, 25);
        edgePoint = new Point();
        // Created with 0f, then restarted from updateBullet on every rotation change.
        chargeTimer = new Timer(0f);
        this.doesShockDamage = true;
    }

    /**
     * Left empty because the beam is repositioned from the player every frame instead of
     * travelling.
     */
    @Override
    public void checkCollisionAhead() {

    }

    @Override
    public void moveWithSimpleObject() {

    }

    /**
     * Only state 1, the end animation started by startEndAnimation, tears the beam down; other
     * states are ignored.
     */
    @Override
    public void animationStateComplete(int stateIndex) {

        if (stateIndex == 1) {
            setRemove(true);
            // Float.MIN_VALUE is the smallest positive float, so this collapses the origin, the
            // end and every quad vertex to one point just above zero.
            laserEnd.x = laserEnd.y = this.position.x = this.position.y = Float.MIN_VALUE;
            collision.poly.position[0] = collision.poly.position[1] = Float.MIN_VALUE;
            collision.poly.vertices[0].x = collision.poly.vertices[0].y = Float.MIN_VALUE;
            collision.poly.vertices[1].x = collision.poly.vertices[1].y = Float.MIN_VALUE;
            collision.poly.vertices[2].x = collision.poly.vertices[2].y = Float.MIN_VALUE;
            collision.poly.vertices[3].x = collision.poly.vertices[3].y = Float.MIN_VALUE;
            // Recomputed so the zero-size quad also shrinks left/right/top/bottom, and the removed
            // beam no longer occupies its old area.
            updateBoundsFromPoints(collision.poly.vertices);
            // Clears the gun's reference before removal, so the gun cannot keep driving a finished
            // beam.
            detachGun();
            isPaintSuppressed = true;
            laserVfx.setRemove(true);
        }
    }

    /**
     * Vertices are offsets from position. The side offset (sin, cos) * 30 is perpendicular to the
     * beam direction (cos, -sin), which gives a strip 60 units wide. For example, at rotation 0
     * the offsets are (0, -30) and (0, 30) at both ends. At rotation 90 they become (-30, 0) and
     * (30, 0).
     */
    @Override
    public void updateCollisionBox() {
        collision.poly.position[0] = position.x;
        collision.poly.position[1] = position.y;
        // Vertices 0 and 1 are the two sides at the origin. Vertices 2 and 3 are the opposite
        // sides at laserEnd, listed so that the four points go around the quad in order.
        collision.poly.vertices[0].x = Utility.sinDegrees(rotation) * -30;
        collision.poly.vertices[0].y = -30 * Utility.cosDegrees(rotation);
        collision.poly.vertices[1].x = Utility.sinDegrees(rotation) * 30;
        collision.poly.vertices[1].y = 30 * Utility.cosDegrees(rotation);
        collision.poly.vertices[2].x = laserEnd.x - position.x + Utility.sinDegrees(rotation) * 30;
        collision.poly.vertices[2].y = laserEnd.y - position.y + Utility.cosDegrees(rotation) * 30;
        collision.poly.vertices[3].x = laserEnd.x - position.x - Utility.sinDegrees(rotation) * 30;
        collision.poly.vertices[3].y = laserEnd.y - position.y - Utility.cosDegrees(rotation) * 30;

        // Keeps the broad-phase bounds in step with the new quad; both the grid lookup and the
        // overlap tests depend on them.
        updateBoundsFromPoints(collision.poly.vertices);
    }

    /**
     * Uses the existing vertices as they stand and does not rebuild them from position or
     * laserEnd.
     */
    @Override
    public void updateObjectBounds() {
        updateBoundsFromPoints(collision.poly.vertices);
    }

    /**
     * Falls back to position only before laserEnd has been assigned.
     */
    @Override
    public Point getSpawnPosition() {
        return laserEnd == null ? position : laserEnd;
    }

    @Override
    public void playImpactEffects() {
    }

    /**
     * Order matters. The animation is advanced first so a finished end animation can fire. The
     * origin and rotation are refreshed next. Then the end is pushed to the screen edge, candidate
     * hits are gathered against that full-length quad, and the end is finally pulled back to the
     * nearest hit.
     */
    @Override
    public void updateBullet() {

        // animationStateComplete can fire from inside this call and park the beam before the rest
        // of the frame runs.
        animation.update();
        clearCollisions();
        // The value wraps to 0 after reaching 1001. So 999 and then 0 are both multiples of 3, and
        // the sway flips two frames apart at the wrap.
        frameCounter2++;
        if (frameCounter2 > 1000) {
            frameCounter2 = 0;
        }
        // Fires on counter values 0, 3, 6 and so on.
        if (frameCounter2 % 3 == 0) {
            swayOffset *= -1.0f; //Sway the laser bullet left to right every 3 frames
        }
        // Runs before rotation is reassigned below, so the bone is chosen from the previous
        // frame's angle.
        updatePositionFromPlayer();
        // A dead owner freezes laserEnd and only starts the end animation. The VFX update and box
        // rebuild below the branch still run.
        if (ownerPlayer.isDead()) {
            this.explosionHandled = true;
            startEndAnimation();
        } else {
            // The rotation always mirrors the player's aim and never evolves by itself.
            this.rotation = ownerPlayer.getAimAngle();
           

            // oldRotation is compared but not assigned in this method.
            if (this.oldRotation != this.rotation) {
                chargeTimer.start();
            }

            // Stopping the timer here is what lets paintBullet draw again after an aim change.
            if (chargeTimer.advance(1))
                chargeTimer.stop();


            // The VFX sprite is oriented 90 degrees from the beam axis.
            if (this.laserVfx != null) {
                this.laserVfx.rotation = this.rotation + 90f;
            }
            // laserEnd now sits on the screen edge, so the quad built next spans everything up to
            // the edge for the hit search.
            updateEndPoint(rotation);
            updateCollisionBox();
            isPaintSuppressed = false;
            GameObject hitObject = null;
            Point endPoint = null;
            float closestDist = Float.MAX_VALUE;

            // Scans every object registered in each grid cell listed in cellID. Only one candidate
            // survives: the live, overlapping object nearest the player.
            for (int n = 0; n < cellID.length; n++) {

                DictionaryKeyValue keyValue = PolygonMap.getInstance().spatialGrid.getCell(cellID[n]).gameObjectsByUidInteger;
                Iterator<Object> keyIter = keyValue.keyIterator();
                while (keyIter.advance()) {

                    GameObject hitEnemy = (GameObject) keyValue.get(keyIter.getCurrent());
                    // Each scanned object's collision state is reset here, even when it does not
                    // overlap the beam.
                    hitEnemy.clearCollisions();

                    if(hitEnemy.collision == null) {
                        if (Debug.topLevelDebug) DebugScreenDisplay.showToast("enemy.collision was null for " + hitEnemy,1000);
                    }
                    if (hitEnemy.collision != null) {
                        if (hitEnemy.collision.overlaps(this.collision)) {
                            // Dead objects are skipped so the beam passes through them.
                            if (hitEnemy.currentHP > 0) {
                                // Squared distance keeps the same order as real distance without a
                                // square root. It is measured from the player, not from the beam
                                // origin. Strict comparison means the first object found wins a
                                // tie.
                                float dist = Utility.squaredDistanceBetween(ownerPlayer.position, hitEnemy.position);
                                if (closestDist > dist) {
                                    closestDist = dist;
                                    hitObject = hitEnemy;
                                }
                            }
                        }
                    }

                }

            }


            //Check for terrain poly intersections, starting from the screen edge
            endPoint = computeEdgePoint(this.rotation);
            // endPoint starts as the screen edge, and any terrain crossing nearer the origin
            // replaces it.
            float closestSqDist = Float.MAX_VALUE;
            for (int x = 0; x < cellID.length; x++) {
                // Unlike the object scan above, this loop checks each cell index before reading
                // the cell.
                if (PolygonMap.getInstance().spatialGrid.isValidCellIndex(cellID[x])) {

                    DictionaryKeyValue kv = PolygonMap.getInstance().spatialGrid.getCell(cellID[x]).getPolygons();
                    Iterator<Object> kvIter = kv.keyIterator();

                    while (kvIter.advance()) {
                        CollisionPoly poly = (CollisionPoly) kv.get(kvIter.getCurrent());
                        if (poly.overlaps(this.collision)) {
                            // Polygons flagged ignoresBullets are skipped even though they overlap
                            // the beam.
                            if(poly.ignoresBullets){
                                continue;
                            }
                            // A new Point per candidate is needed because endPoint may keep a
                            // reference to it after the loop.
                            Point intersection = new Point();
                            float verticalDistToIntersection = Float.MAX_VALUE;
                            // Horizontal beams only need x, because setEndPoint reads only pt.x at
                            // 0 and 180. The polygon's x-span at the beam's row is reduced to the
                            // value nearest the origin. Vertical beams below work the same way
                            // with y.
                            if (this.rotation == 0 || this.rotation == 180) {
                                float[] xRange = poly.getXRange(position.y);
                                intersection.x = Utility.nearestValue(xRange, position.x);
                                verticalDistToIntersection = Math.abs(position.x - intersection.x);
                            } else if (this.rotation == 90 || this.rotation == 270) {
                                float[] yRange = poly.getYRange(position.x);
                                intersection.y = Utility.nearestValue(yRange, position.y);
                                verticalDistToIntersection = Math.abs(position.y - intersection.y);
                            } else {
                                // Diagonal beams intersect the polygon with the whole quad and
                                // keep the crossing nearest the origin. With no crossings the
                                // distance stays Float.MAX_VALUE, which squares to Infinity, so
                                // that polygon is never chosen.
                                ArrayList<Point> intersections = poly.findIntersections(this.collision.poly);
                                Point nearest = new Point();
                                float minDistToIntersection = Float.MAX_VALUE;
                                Iterator<Point> iter = intersections.iterator();
                                while (iter.advance()) {
                                    Point p = (Point) iter.getCurrent();
                                    float distToInter = Utility.distanceBetween(this.position, p);
                                    if (distToInter < minDistToIntersection) {
                                        minDistToIntersection = distToInter;
                                        nearest.set(p);
                                    }
                                }
                                verticalDistToIntersection = minDistToIntersection;
                                intersection.set(nearest);
                            }
                            // Squared so it can be compared against closestSqDist, a squared
                            // distance.
                            verticalDistToIntersection *= verticalDistToIntersection; //Square
                            if (closestSqDist > verticalDistToIntersection) // If the distance SQUARED is less than the closest distance so far
                            {
                                closestSqDist = verticalDistToIntersection;
                                endPoint = intersection;
                            }
                        }
                    }
                }
            }
            // computeLaserEnd keeps the terrain or edge end unless the object's surface is nearer
            // the player.
            if (hitObject != null) {
                endPoint = computeLaserEnd(hitObject, endPoint);
            }

            // setEndPoint ignores null, which computeEdgePoint returns for an unexpected rotation.
            // In that case laserEnd keeps the screen-edge value set earlier this frame.
            setEndPoint(endPoint);
            // Assigns the same Point object, so later writes to laserEnd also move the VFX.
            this.laserVfx.position = this.laserEnd;
        }

        // Runs for a dead owner too, so the VFX keeps animating and the quad follows the refreshed
        // origin.
        this.laserVfx.update();
        updateCollisionBox();
    }


    @Override
    public void markHitObject(GameObject obj) {
    }

    /**
     * Draws the beam as a row of frame tiles from position to laserEnd. Nothing is drawn while
     * charging, while the player is swapping, or while lockedRotation differs from the aim angle.
     */
    @Override
    public void paintBullet(PolygonSpriteBatch polyBatch, Point cam) {
        // Returning here also skips the gun sound update at the end of the method.
        if(chargeTimer.isRunning()){
            return;
        }
        float length = 0;

        //Move the edge point outward while the player is firing or charging
        if ((ownerPlayer.isShooting() && !ownerPlayer.isDead()) || ownerPlayer.isCharging()) {
            // Each paint moves edgePoint 12 units past the edge set during update, matching
            // setEndPoint's 12-unit push. For example, at rotation 0 with bulletRemoveRect.right
            // at 1000, edgePoint.x and laserEnd.x both reach 1012 when nothing is hit, so atEdge
            // becomes true.
            advanceEdgePoint();
            atEdge = isAtEdge();
        }
        // Returning from inside this branch means updateSound runs only on frames where the beam
        // is not drawn.
        if (!ownerPlayer.isSwapping() && lockedRotation == ownerPlayer.getAimAngle()) {
            if (this.rotation == 0 || this.rotation == 180) {
                length = Math.abs(position.x - laserEnd.x);
            } else if (this.rotation == 90 || this.rotation == 270) {
                length = Math.abs(position.y - laserEnd.y);
            } else {
                length = Utility.distanceBetween(this.position, laserEnd);
            }
            // An unobstructed beam is drawn 200 units past its end so it visibly runs off screen.
            if (atEdge) {
                length += 200.0f;
            }
            SpriteFrame frame = animation.frames[animation.currentAnimation][animation.currentFrame];
            // The beam is split into whole frame widths plus a partial tile. For example, a length
            // of 250 with a frame width of 100 gives count 2 and lastLength 50, so count becomes 3
            // and the last tile is 50 wide.
            int count = (int) (length / animation.getFrameWidth());
            float lastLength = length % animation.getFrameWidth();
            if (lastLength != 0f) {
                count++;
            }
            // The same angle both steps each tile's centre along the beam and rotates each tile.
            float angleRad = (float) Utility.negatedAngle(this.position.x, this.position.y, laserEnd.x, laserEnd.y);
            for (int i = 0; i < count; i++) {
                // Tile i starts i frame widths along the beam. y is lifted by half the frame
                // height to match the vertical pivot passed to drawFrameAt.
                float centreX = position.x + (animation.getFrameWidth() * i) * Utility.cosDegrees(angleRad);
                float centreY = position.y - animation.getFrameHeight() / 2 - (animation.getFrameWidth() * i) * Utility.sinDegrees(angleRad);
                // Only the final tile is clipped to the remainder; every other tile uses the full
                // image width.
                if (lastLength != 0f && i == count - 1) {
                    length     = lastLength;
                } else {
                    length = frame.image.getWidth();
                }
                // The thickness scale comes from scoreValue and usesJetParticles. It is -1 for any
                // scoreValue other than 5 or 6.
                float scaleY = getLaserWidth();
                Bitmap.drawFrameAt(polyBatch, frame, centreX, centreY, 0, 0, (int)length, frame.image.getHeight(), 0, animation.getFrameHeight() / 2, angleRad, 1, scaleY, cam);
            }
            //Add or remove spine vfx
            if (laserVfx != null && !atEdge) {
                // Spine VFX are produced at the end point only when the beam stops on something
                // short of the screen edge.
                laserVfx.turnOnSpineVFXCreation();
                AdditiveObjectManager.addSkeleton(1, this.laserVfx.animation.skeleton);
            } else if (laserVfx != null) {
                laserVfx.turnOffSpineVFXCreation();
            }
            return;
        }
        // Reached when the beam is not drawn because of swapping or a rotation mismatch.
        PlayerInventory.getActiveGun(this.ownerPlayer).updateSound();
    }

    /**
     * scoreValue 6 yields 1 or 0.4 and scoreValue 5 yields 1.5 or 0.6, with the larger value
     * whenever usesJetParticles is set.
     */
    public final float getLaserWidth() {
        if (scoreValue == 6) {
            return usesJetParticles  ? 1f : 0.4f;
        } else if (scoreValue == 5) {
            return usesJetParticles ? 1.5f : 0.6f;
        } else {
            return -1f;
        }
    }

    /**
     * Disposes the owned points and the VFX, then nulls them, so a later updateBullet or
     * paintBullet on this instance would dereference null.
     */
    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        // Set before disposal begins, so the guard is already active if super._deallocateClass
        // calls back in.
        isDeallocating = true;
        if (laserEnd != null) {
            laserEnd.dispose();
        }
        laserEnd = null;
        if (laserVfx != null) {
            laserVfx._deallocateClass();
        }
        laserVfx = null;
        if (edgePoint != null) {
            edgePoint.dispose();
        }
        edgePoint = null;
        if (originPoint != null) {
            originPoint.dispose();
        }
        originPoint = null;
        if (farPoint != null) {
            farPoint.dispose();
        }
        farPoint = null;
        if (corner1 != null) {
            corner1.dispose();
        }
        corner1 = null;
        if (corner2 != null) {
            corner2.dispose();
        }
        corner2 = null;
        if (corner3 != null) {
            corner3.dispose();
        }
        corner3 = null;

        // The flag is cleared only after the superclass finishes, so the instance can be
        // deallocated again later.
        super._deallocateClass();
        isDeallocating = false;

    }

    /**
     * Every pooled Laser is deallocated and each pool list is cleared before the pool itself is
     * disposed. Both statics end up null.
     */
    public static void _deallocateStatic() {
        if (configAttributes != null)
            configAttributes.dispose();
        configAttributes = null;
        if (pool != null) {
            Object lists[] = pool.pools.values();
            ArrayList list;

            // pool.pools.values() and pool.pools.size() are read from the same map, so i indexes
            // the lists array.
            for (int i = 0; i < pool.pools.size(); i++) {
                list = (ArrayList) lists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null)
                        ((Laser) list.get(j))._deallocateClass();
                }
                list.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    /**
     * Passes whatever pool currently holds to Bullet.registerPool, then resets both statics to
     * null.
     */
    public static void _initStatic() {
        Bullet.registerPool(pool, Laser.class);
        configAttributes = null;
        pool = null;
    }


    public static void resetStatic() {
    }

    @Override
    public void onBulletHitEntity(GameObject enemy) {

    }

    /**
     * Records accuracy at most once per laser, and only after hasHitTarget is set; scoreGiven
     * blocks repeat hits.
     */
    @Override
    public void onBulletCollided(GameObject target) {

        if(!scoreGiven && hasHitTarget){
            ScoreManager.accuracy.recordHit(scoreValue);
            scoreGiven = true;
        }
    }

    @Override
    public void onBulletDestroyed() {
        // Only an exhausted beam, with currentHP zero or below, is marked for removal.
        if(currentHP <= 0)
            setRemove(true);
    }

    /**
     * Only event 12 is handled: it re-fits the end against the calling entity's collision bounds.
     */
    @Override
    public void onExternalEvent(int eventID, Entity caller) {
        if (eventID == EVENT_SPINE_BOUNDS_ADDED) {
            updateFromEntityBounds(caller);
        }
    }

    /**
     * Fits laserEnd to the surface of the given entity's collision. Unlike computeLaserEnd, the
     * result replaces laserEnd without checking whether it is nearer than the current end. The VFX
     * and quad are then refreshed to match.
     */
    public final void updateFromEntityBounds(Entity entity) {

        if(entity == null || entity.gameObject == null) {
            return;
        }
        // Works on a copy so the axis that is not recomputed keeps laserEnd's value until
        // setEndPoint runs.
        Point endPoint = new Point(laserEnd);
        GameObject gameObject = entity.gameObject;
        float minX, maxX, minY, maxY;

        // Spine-based collisions are clipped to the segment from the origin to laserEnd, and the
        // crossings' bounding box is used. Every other collision uses its own bounds.
        if (gameObject.collision instanceof CollisionSpine || gameObject.collision instanceof CollisionSpineAABB) {
            scratchStart.copyFrom(position);
            scratchEnd.copyFrom(laserEnd);
            ArrayList<Point> intersections = gameObject.collision.getIntersections(scratchStart, scratchEnd);
            // The box starts inverted at Integer.MAX_VALUE and Integer.MIN_VALUE converted to
            // float, so an empty intersection list leaves these sentinels in place.
            minX = Integer.MAX_VALUE;
            maxX = Integer.MIN_VALUE;
            minY = Integer.MAX_VALUE;
            maxY = Integer.MIN_VALUE;
            for (int j = 0; j < intersections.size(); j++) {
                Point intersection = intersections.get(j);

                if (intersection.x < minX) {
                    minX = intersection.x;
                }

                if (intersection.x > maxX) {
                    maxX = intersection.x;
                }

                if (intersection.y < minY) {
                    minY = intersection.y;
                }

                if (intersection.y > maxY) {
                    maxY = intersection.y;
                }

            }
        } else {
            minX = gameObject.collision.getMinX();
            maxX = gameObject.collision.getMaxX();
            minY = gameObject.collision.getMinY();
            maxY = gameObject.collision.getMaxY();
        }

        float x;
        float y;
        // The y axis grows downward, so 270 points toward larger y and 90 toward smaller y.
        if (rotation == 0 || rotation == 180) {
            x = Utility.nearestValue(new float[]{minX, maxX}, position.x);

            // A side behind the origin is replaced with a point 100 units ahead. For example, with
            // position.x 500, rotation 0 and a nearest side at 450, (450 - 500) * 1 < 0, so x
            // becomes 600.
            if ((x - position.x) * ((rotation == 0 ? 1 : -1)) < 0) {
                x = position.x + 100 * (rotation == 0 ? 1 : -1);
            }
            endPoint.x = x;
        } else if (rotation == 90 || rotation == 270) {

            y = Utility.nearestValue(new float[]{minY, maxY}, position.y);

            if ((y - position.y) * ((rotation == 270 ? 1 : -1)) < 0) {
                y = position.y + 100 * (rotation == 270 ? 1 : -1);
            }
            endPoint.y = y;
        } else {
            // Diagonal beams clamp x and y separately. x is treated as rightward for rotations up
            // to 90 or from 270, and y as downward for rotations from 180.
            x = Utility.nearestValue(new float[]{minX, maxX}, position.x);
            if ((x - position.x) * ((rotation <= 90 || rotation >= 270 ? 1 : -1)) < 0) {
                x = position.x + 100 * (rotation <= 90 || rotation >= 270 ? 1 : -1);
            }
            endPoint.x = x;

            y = Utility.nearestValue(new float[]{minY, maxY}, position.y);
            if ((y - position.y) * ((rotation >= 180 ? 1 : -1)) < 0) {
                y = position.y + 100 * (rotation >= 180 ? 1 : -1);
            }
            endPoint.y = y;
        }
        // setEndPoint pushes the fitted point 12 more units along the beam before it is stored.
        setEndPoint(endPoint);
        laserVfx.position = laserEnd;
        laserVfx.update();
        updateCollisionBox();

    }

    @Override
    public boolean shouldUpdateObject(Rect screenPadding) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    /**
     * Runs only once; while animation 1 is playing it does nothing. The collision layer is
     * switched so the fading beam stops registering hits.
     */
    public void startEndAnimation()
    {
        if(this.animation.currentAnimation!=1) {
            Entity VFX = this.ownerPlayer.attachedEntity;
            if(VFX != null)
                VFX.setRemove(true);

            // Completion of this state is what animationStateComplete waits for to remove the
            // beam.
            animation.setAnimation(1, false, 1);
            collision.setLayer("ignoreCollisions");
        }
    }

    /**
     * Turns offset vertices into world bounds by adding the polygon position to their extremes.
     * Both the polygon's bounds and the object's left/right/top/bottom are written.
     */
    public final void updateBoundsFromPoints(Point[] vertices) {
        collision.poly.boundsMaxX = right = collision.poly.position[0] + Utility.maxOf(vertices[0].x,vertices[1].x,vertices[2].x,vertices[3].x);
        collision.poly.boundsMinX = left = collision.poly.position[0] + Utility.minOf(vertices[0].x,vertices[1].x,vertices[2].x,vertices[3].x);
        // Because y grows downward, top takes the minimum y and bottom the maximum.
        collision.poly.boundsMinY = top = collision.poly.position[1] + Utility.minOf(vertices[0].y,vertices[1].y,vertices[2].y,vertices[3].y);
        collision.poly.boundsMaxY = bottom = collision.poly.position[1] + Utility.maxOf(vertices[0].y,vertices[1].y,vertices[2].y,vertices[3].y);
    }

    //Places the laser origin at the player's gun bone for the current rotation
    public final void updatePositionFromPlayer() {
        // rotation is truncated to an int before the comparisons. An angle that matches no branch
        // leaves position unchanged.
        int angle = (int) rotation;
        if (ownerPlayer.hasBoneAim()) {
            if (angle == 0 || angle == 180) {
                this.position.x = ownerPlayer.horizontalBone.getWorldX();
                this.position.y = ownerPlayer.horizontalBone.getWorldY();
            } else if (angle == 90) {
                this.position.x = ownerPlayer.upBone.getWorldX();
                this.position.y = ownerPlayer.upBone.getWorldY();
            } else if (angle == 270) {
                this.position.x = ownerPlayer.downBone.getWorldX();
                this.position.y = ownerPlayer.downBone.getWorldY();
            } else {
                // Only the four diagonal angles defined by Player use the aim bone.
                if (angle == Player.getUpRightAngle() || angle == Player.getUpLeftAngle() || angle == Player.getDownRightAngle() || angle == Player.getDownLeftAngle()) {
                    Bone aimBone = ownerPlayer.getAimBone();
                    this.position.x = aimBone.getWorldX();
                    this.position.y =aimBone.getWorldY();
                }
            }
        } else {
            // Without bone aim the sway is applied across the beam: in y for horizontal beams and
            // in x for vertical ones.
            if (angle == 0 || angle == 180) {
                this.position.x = ownerPlayer.getMuzzleBone().getWorldX();
                this.position.y = ownerPlayer.getMuzzleBone().getWorldY() - swayOffset;
            } else if (angle == 90 || angle == 270) {
                // Vertical beams also add the player's vertical velocity to the muzzle y.
                this.position.x = ownerPlayer.getMuzzleBone().getWorldX() - swayOffset;
                this.position.y = ownerPlayer.getMuzzleBone().getWorldY() + ownerPlayer.velocity.y;
            } else if (angle == Player.getUpRightAngle() || angle == Player.getUpLeftAngle() || angle == Player.getDownRightAngle() || angle == Player.getDownLeftAngle()) {
                this.position.x = ownerPlayer.getMuzzleBone().getWorldX();
                this.position.y = ownerPlayer.getMuzzleBone().getWorldY();
            }
        }
        Debug.logDisabled("posX: " + position);
    }

    /**
     * Detaches from the gun before release, so a pooled laser is never still referenced by a gun.
     */
    @Override
    public void onDestroy() {
        detachGun();
        pool.release(this);
    }

    /**
     * gunNumber 5 is cast to LaserGun and 6 to ThunderGun, and each cast clears that gun's beam
     * field. The gun link is dropped in every case.
     */
    public final void detachGun(){
        if(gun != null) {
            if (gun.gunNumber == 5) {
                ((LaserGun) gun).laser = null;
            } else if (gun.gunNumber == 6) {
                ((ThunderGun) gun).beam = null;
            }
        }
        gun = null;
    }

    /**
     * Event id handled by onExternalEvent.
     */
    private static final int EVENT_SPINE_BOUNDS_ADDED = 12;

    /**
     * Exact float equality. It holds only when laserEnd and edgePoint were derived through the
     * same arithmetic, as traced in paintBullet.
     */
    public final boolean isAtEdge() {
        return laserEnd.x == edgePoint.x && laserEnd.y == edgePoint.y;
    }

    /**
     * Moves edgePoint 12 units along the beam each call. Rotations other than the axes and
     * Player's four diagonals leave it unchanged.
     */
    public final void advanceEdgePoint() {
        if (this.rotation == 0 || this.rotation == 180) {
            edgePoint.x += 12 * (this.rotation == 0 ? 1 : -1);
        } else if (this.rotation == 90 || this.rotation == 270) {
            edgePoint.y += 12 * (this.rotation == 270 ? 1 : -1);
        } else {
            // Steps along (cos, -sin) * 12, because the y axis points down.
            if (this.rotation == Player.getUpRightAngle() || this.rotation == Player.getUpLeftAngle() || this.rotation == Player.getDownRightAngle() || this.rotation == Player.getDownLeftAngle()) {
                float speedX = Utility.cosDegrees(this.rotation) * 12;
                float speedY = -Utility.sinDegrees(this.rotation) * 12;
                edgePoint.setXY(edgePoint.x + speedX, edgePoint.y + speedY);
            }
        }
    }

    /**
     * Finds where a ray from the origin leaves bulletRemoveRect. Axis angles return edgePoint
     * itself, so callers then hold an alias of it. Diagonals return a separate point whose value
     * is copied into edgePoint.
     */
    public final Point computeEdgePoint(float laserRotation) {

        int rot = (int) laserRotation;
        // rot is the truncated angle, while the diagonal corner choice below compares the float
        // laserRotation directly.
        if (rot == 0) {
            edgePoint.setXY(PolygonMap.bulletRemoveRect.right, this.position.y);
            return edgePoint;
        } else if (rot == 180) {
            edgePoint.setXY(PolygonMap.bulletRemoveRect.left, this.position.y);
            return edgePoint;
        } else if (rot == 90) {
            edgePoint.setXY(this.position.x, PolygonMap.bulletRemoveRect.top);
            return edgePoint;
        } else if (rot == 270) {
            edgePoint.setXY(this.position.x, PolygonMap.bulletRemoveRect.bottom);
            return edgePoint;
        }
        // Stays null unless the first edge is missed.
        Point fallbackEdge = null;
        if (rot == Player.getUpRightAngle() || rot == Player.getUpLeftAngle() || rot == Player.getDownLeftAngle() || rot == Player.getDownRightAngle()) {
            originPoint.x = this.position.x;
            originPoint.y = this.position.y;
            // A 2048-unit segment stands in for the ray when intersecting the screen edges.
            float farX = originPoint.x + Utility.cosDegrees(laserRotation) * 2048;
            float farY = originPoint.y - Utility.sinDegrees(laserRotation) * 2048;
            farPoint.x = farX;
            farPoint.y = farY;

            // corner1 to corner2 and corner2 to corner3 are the two rect edges a ray in this
            // direction can leave through. For up-right, these are the top edge and then the right
            // edge.
            if (laserRotation == Player.getUpRightAngle()) {
                corner1.setXY(PolygonMap.bulletRemoveRect.getLeft(), PolygonMap.bulletRemoveRect.getTop());
                corner2.setXY(PolygonMap.bulletRemoveRect.getRight(), PolygonMap.bulletRemoveRect.getTop());
                corner3.setXY(PolygonMap.bulletRemoveRect.getRight(), PolygonMap.bulletRemoveRect.getBottom());
            } else if (laserRotation == Player.getUpLeftAngle()) {
                corner1.setXY(PolygonMap.bulletRemoveRect.getRight(), PolygonMap.bulletRemoveRect.getTop());
                corner2.setXY(PolygonMap.bulletRemoveRect.getLeft(), PolygonMap.bulletRemoveRect.getTop());
                corner3.setXY(PolygonMap.bulletRemoveRect.getLeft(), PolygonMap.bulletRemoveRect.getBottom());
            } else if (laserRotation == Player.getDownRightAngle()) {
                corner1.setXY(PolygonMap.bulletRemoveRect.getRight(), PolygonMap.bulletRemoveRect.getTop());
                corner2.setXY(PolygonMap.bulletRemoveRect.getRight(), PolygonMap.bulletRemoveRect.getBottom());
                corner3.setXY(PolygonMap.bulletRemoveRect.getLeft(), PolygonMap.bulletRemoveRect.getBottom());
            } else if (laserRotation == Player.getDownLeftAngle()) {
                corner1.setXY(PolygonMap.bulletRemoveRect.getLeft(), PolygonMap.bulletRemoveRect.getTop());
                corner2.setXY(PolygonMap.bulletRemoveRect.getLeft(), PolygonMap.bulletRemoveRect.getBottom());
                corner3.setXY(PolygonMap.bulletRemoveRect.getRight(), PolygonMap.bulletRemoveRect.getBottom());
            }

        } else {
            Debug.logWithLevel("LASER ROTATION UNEXPECTED: " + laserRotation, (short) 2);
            return null;
        }

        //Try the first screen edge, then the second one
        Point edge = Utility.lineIntersectionPoints(originPoint, farPoint, corner1, corner2);

        if (edge == null) {
            fallbackEdge = Utility.lineIntersectionPoints(originPoint, farPoint, corner2, corner3);
        }

        // Last resort: when neither edge is crossed, the far end of the 2048-unit segment becomes
        // the edge.
        if (edge == null && fallbackEdge == null) {
            Debug.logWithLevel("Laser: Could not find screen edge, failsafe used for rot: " + laserRotation, (short) 2);
            fallbackEdge = new Point(farPoint);
        }
        // When set, the fallback always replaces the first result.
        if (fallbackEdge != null) {
            edge = fallbackEdge;
        }
        // Keeps edgePoint in step so advanceEdgePoint and isAtEdge work from the same value.
        edgePoint.copyFrom(edge);
        return edge;
    }

    /**
     * Returns a fresh Point copied from the point nearest the target by straight-line distance;
     * the first of equal candidates wins. An empty list returns a Point the loop never set.
     */
    public final Point nearestPoint(ArrayList<Point> points, Point target) {
        Iterator<Point> iter = points.iterator();
        Point nearest = new Point();
        float minDistToIntersection = Float.MAX_VALUE;
        while (iter.advance()) {
            Point p = (Point) iter.getCurrent();
            float distToInter = Utility.distanceBetween(target, p);
            if (distToInter < minDistToIntersection) {
                minDistToIntersection = distToInter;
                nearest.set(p);
            }
        }
        return nearest;
    }

    /**
     * Returns the object's surface point when it is nearer the owner than currentEnd along the
     * beam's axis, and currentEnd otherwise. Rotations other than the axes and the four diagonals
     * return currentEnd unchanged.
     */
    public Point computeLaserEnd(GameObject hitObject, Point currentEnd) {
        Point desiredLaserEndPoint = currentEnd; //Current probable end
        if (hitObject != null) {
            Point objectAdjustedIntersection = new Point();
            if (rotation == 0 || rotation == 180) {
                // getXRange at the beam's centre row. A null result means that row misses the
                // object's shape, so the quad's top and bottom rows are tried instead.
                float xRange[] = hitObject.collision.getXRange(this.position.y);
                if (xRange != null) {
                    objectAdjustedIntersection.x = Utility.nearestValue(xRange, this.position.x);
                } else {
                    //Check the top and bottom edges of the laser box
                    float left = Float.MAX_VALUE, right = Float.MAX_VALUE;
                    // Float.MAX_VALUE marks a row with no span.
                    float range[] = hitObject.collision.getXRange(collision.getMinY());
                    if (range != null) {
                        left = Utility.nearestValue(range, this.position.x);
                    }
                    range = hitObject.collision.getXRange(collision.getMaxY());
                    if (range != null) {
                        right = Utility.nearestValue(range, this.position.x);
                    }
                    // When no row hits, the side of the object's bounding box nearer the origin is
                    // used.
                    if (left == Float.MAX_VALUE && right == Float.MAX_VALUE) {
                        objectAdjustedIntersection.x = Utility.nearestValue(new float[]{hitObject.collision.getMinX(), hitObject.collision.getMaxX()}, this.position.x);
                    } else if (left != Float.MAX_VALUE && right != Float.MAX_VALUE) {
                        // When both rows hit, rotation 0 takes the larger x and 180 the smaller.
                        if (rotation == 0) {
                            objectAdjustedIntersection.x = left > right ? left : right;
                        } else {
                            objectAdjustedIntersection.x = left < right ? left : right;
                        }
                    } else {
                        objectAdjustedIntersection.x = left == Float.MAX_VALUE ? right : left;
                    }
                }
                // A point behind the origin is replaced by one 100 units ahead, as in
                // updateFromEntityBounds.
                int directionSign = (rotation == 0 ? 1 : -1);
                if ((objectAdjustedIntersection.x - this.position.x) * directionSign < 0) {
                    objectAdjustedIntersection.x = this.position.x + 100 * directionSign;
                }
                // The comparison measures x distance from the player, not from the beam origin.
                // For example, with player.x 100, currentEnd.x 900 and an object point at 400, 300
                // < 800, so the object point wins.
                if (Math.abs(objectAdjustedIntersection.x - ownerPlayer.position.x) < Math.abs(desiredLaserEndPoint.x - ownerPlayer.position.x)) {
                    desiredLaserEndPoint = objectAdjustedIntersection;
                }
            } else if (rotation == 90 || rotation == 270) {
                // Same scheme along y. down samples the quad's maxX edge and up its minX edge.
                float yRange[] = hitObject.collision.getYRange(this.position.x);
                if (yRange != null) {
                    objectAdjustedIntersection.y = Utility.nearestValue(yRange, this.position.y);
                } else {
                    //Check the left and right edges of the laser box
                    float down = Float.MAX_VALUE, up = Float.MAX_VALUE;
                    // A null range leaves the Float.MAX_VALUE sentinel in place.
                    float range[] = hitObject.collision.getYRange(collision.getMaxX());
                    if (range != null) {
                        down = Utility.nearestValue(range, this.position.y);
                    }
                    range = hitObject.collision.getYRange(collision.getMinX());
                    if (range != null) {
                        up = Utility.nearestValue(range, this.position.y);
                    }
                    if (down == Float.MAX_VALUE && up == Float.MAX_VALUE) {
                        objectAdjustedIntersection.y = Utility.nearestValue(new float[]{hitObject.collision.getMinY(), hitObject.collision.getMaxY()}, this.position.y);
                    } else if (down != Float.MAX_VALUE && up != Float.MAX_VALUE) {
                        // When both hit, rotation 90 takes the smaller y and 270 the larger.
                        if (rotation == 90) {
                            objectAdjustedIntersection.y = down < up ? down : up;
                        } else {
                            objectAdjustedIntersection.y = down > up ? down : up;
                        }
                    } else {
                        objectAdjustedIntersection.y = down == Float.MAX_VALUE ? up : down;
                    }
                }
                // 270 points toward larger y, matching advanceEdgePoint and setEndPoint.
                int directionSign = (rotation == 270 ? 1 : -1);
                if ((objectAdjustedIntersection.y - this.position.y) * directionSign < 0) {
                    objectAdjustedIntersection.y = this.position.y + 100 * directionSign;
                }
                // Accepted only if nearer the player in y than the current end.
                if (Math.abs(objectAdjustedIntersection.y - ownerPlayer.position.y) < Math.abs(desiredLaserEndPoint.y - ownerPlayer.position.y)) {
                    desiredLaserEndPoint = objectAdjustedIntersection;
                }
            } else if (rotation == Player.getUpRightAngle() || rotation == Player.getUpLeftAngle() || rotation == Player.getDownRightAngle() || rotation == Player.getDownLeftAngle()) {
                //For diagonal rotation, intersect with the laser line and take the point nearest to the laser origin
                ArrayList<Point> intersections = hitObject.collision.intersectLine(this.position, this.laserEnd);
                // Intersections are taken against origin-to-laserEnd, which still holds the full
                // screen-edge end at this point in updateBullet.
                if (intersections.size() > 0) {
                    objectAdjustedIntersection = this.nearestPoint(intersections, this.position);
                }
                // Straight-line distance from the player decides between the object point and
                // currentEnd.
                if (Utility.distanceBetween(ownerPlayer.position, objectAdjustedIntersection) < Utility.distanceBetween(ownerPlayer.position, currentEnd)) {
                    desiredLaserEndPoint = objectAdjustedIntersection;
                }
            }
        }
        // May be currentEnd itself, the edge alias or a terrain point; setEndPoint copies the
        // value into laserEnd.
        return desiredLaserEndPoint;
    }

    /**
     * Sets the end point of the laser from the given point, pushed 12 units further along the beam
     *
     */
    public final void setEndPoint(Point pt) {
        // Null leaves laserEnd unchanged.
        if(pt == null)
                return;
        // Axis cases write only one coordinate. The other keeps what updateEndPoint stored, which
        // is the origin's row or column. For example, rotation 180 with pt.x 300 gives laserEnd.x
        // 288.
        if (rotation == 0 || rotation == 180) {
            laserEnd.x = pt.x + 12 * (rotation == 0 ? 1 : -1);
        } else if (rotation == 90 || rotation == 270) {
            laserEnd.y = pt.y + 12 * (rotation == 270 ? 1 : -1);
        } else {
            // Only Player's four diagonal angles are handled; any other angle leaves laserEnd as
            // it was.
            if (rotation == Player.getUpRightAngle() || rotation == Player.getUpLeftAngle() || rotation == Player.getDownRightAngle() || rotation == Player.getDownLeftAngle()) {
                float speedX = Utility.cosDegrees(rotation) * 12;
                float speedY = -Utility.sinDegrees(rotation) * 12;
                laserEnd.setXY(pt.x + speedX, pt.y + speedY);
            }
        }
    }

    /**
     * calculate laser end from player aim angle
     * @param rotation aim angle
     */
    public final void updateEndPoint(float rotation){
        // Resets laserEnd to the full screen-edge end every frame, before the hit tests shorten
        // it.
        Point computeEdge = computeEdgePoint(rotation);
        laserEnd.copyFrom(computeEdge);
    }

}
