/*
 * Static helpers that move a game object each frame against the polygon map held by the PolygonMap
 * singleton. Gravity integrates vertical velocity and position. Ground, surface and wall probes
 * query polygons at points around the collision box and write back position, rotation, isOnGround,
 * canMoveForward and the cached below and side polygons. The cached polygons are passed back as
 * the preferred polygon in later lookups, so each result depends on what earlier calls stored.
 * updatePhysics runs gravity before the ground snap, so this frame's fall is corrected to the
 * surface within the same call.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;

public class GameObjectUtils {

    /**
     * Velocity is updated and clamped first, and only then moves the position, so the clamp also
     * caps distance per frame. The step is skipped while grounded or while parented to an object
     * whose ID is 111. Example: gravity 1000, deltaTime 0.016 and velocity.y 0 give velocity 16,
     * and y grows by 0.256.
     */
    public static void applyGravity(GameObject gameObject) {
        if (!gameObject.isOnGround && (gameObject.parent == null || gameObject.parent.ID != 111)) {
            gameObject.velocity.y += gameObject.gravity * gameObject.deltaTime;
            // Only positive (downward, since ground is probed below the centre) speed is capped;
            // upward speed is not limited.
            if (gameObject.velocity.y > gameObject.maxVelocityY) {
                gameObject.velocity.y = gameObject.maxVelocityY;
            }

            gameObject.position.y += gameObject.velocity.y * gameObject.deltaTime;
        }
    }

    /**
     * Gravity must come before the snap, because the snap re-tests the moved position and sets the
     * isOnGround value that applyGravity reads on the next frame.
     */
    public static void updatePhysics(GameObject gameObject) {
        applyGravity(gameObject);
        snapToGround(gameObject);
    }

    /**
     * Probes the leading edge, half a width ahead of the centre in movingDirection, at 0.5, 0.6
     * and 0.75 of the height below the centre; any hit counts. With x 100, width 40, height 60 and
     * direction -1, the probes sit at x 80 and y offsets 30, 36 and 45.
     */
    public static boolean hasGroundAhead(GameObject gameObject) {
        return PolygonMap.getInstance().getPolygonAtWithMask(
                gameObject.position.x + gameObject.movingDirection * gameObject.collision.getWidth() * .5f,
                gameObject.position.y + gameObject.collision.getHeight()/2,
                CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_DEATH) != null ||
                PolygonMap.getInstance().getPolygonAtWithMask(
                        gameObject.position.x + gameObject.movingDirection * gameObject.collision.getWidth() * .5f,
                        gameObject.position.y + gameObject.collision.getHeight() * .6f,
                        CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_DEATH) != null ||
                PolygonMap.getInstance().getPolygonAtWithMask(
                gameObject.position.x + gameObject.movingDirection * gameObject.collision.getWidth() * .5f,
                gameObject.position.y + gameObject.collision.getHeight() * .75f,
                CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_DEATH) != null;
    }

    /**
     * Probes one full width plus this frame's horizontal travel ahead of the centre, at centre
     * height.
     */
    public static void handleWallCollision(GameObject gameObject) {
        CollisionPoly sideCollisionPoly = PolygonMap.getInstance().getPolygonAtWithMaskAndPreference(
                gameObject.position.x + (gameObject.collision.getWidth() + gameObject.velocity.x * gameObject.deltaTime) * gameObject.movingDirection,
                gameObject.position.y,
                CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_DEATH,
                gameObject.sideCollisionPoly);

        if (sideCollisionPoly == null) {
            // With no wall found, a grounded object with HP left may advance only if floor lies
            // ahead, so it stops at ledges; airborne or dead objects are never blocked here.
            if (gameObject.isOnGround && gameObject.currentHP > 0) {
                gameObject.canMoveForward = hasGroundAhead(gameObject);
            } else {
                gameObject.canMoveForward = true;
            }
            return;
        }

        // Cached before the bullet test, so the next lookup prefers this polygon even when a
        // bullet passes through it.
        gameObject.sideCollisionPoly = sideCollisionPoly;
        if (gameObject.isBullet && sideCollisionPoly.ignoresBullets) {
            gameObject.canMoveForward = true;
            return;
        }

        // The array holds pairs: an x coordinate at each even index and a second value after it,
        // tested at the range check below. At least one pair is assumed.
        float[] intersections = sideCollisionPoly.getHorizontalIntersections(gameObject.position.y);

        int closestIntersectionIndex = 0;

        // Picks the pair whose x is nearest the leading edge (half a width ahead) shifted by
        // velocity.x in movingDirection.
        for (int i = 2; i < intersections.length; i += 2) {
            if (Math.abs(gameObject.position.x + gameObject.collision.getWidth() / 2 * gameObject.movingDirection + gameObject.velocity.x * gameObject.movingDirection - intersections[closestIntersectionIndex])
                    > Math.abs(gameObject.position.x + (gameObject.collision.getWidth() / 2) * gameObject.movingDirection + gameObject.velocity.x * gameObject.movingDirection - intersections[i]))
                closestIntersectionIndex = i;
        }
        // When the paired value times movingDirection lies strictly between -60 and 0, the object
        // is only stopped; otherwise it is also pushed back so its leading edge meets the
        // intersection. Example: intersection x 200, width 40, direction 1 puts x at 180.
        if (intersections[closestIntersectionIndex + 1] * gameObject.movingDirection < 0 && intersections[closestIntersectionIndex + 1] * gameObject.movingDirection > -60)
            gameObject.canMoveForward = false;
        else {
            gameObject.position.x = intersections[closestIntersectionIndex] + (-gameObject.movingDirection) * gameObject.collision.getWidth() / 2;
            gameObject.canMoveForward = false;
        }
    }

    /**
     * Probes at the bottom centre of the collision box. On a hit, it takes the value from the
     * polygon's y range at that x that is nearest the feet, and it rounds the centre up to a whole
     * pixel. Example: height 50 and surface y 300.4 give position.y = ceil(275.4) = 276. A miss
     * clears isOnGround but keeps the cached belowCollisionPoly.
     */
    public static CollisionPoly snapToGround(GameObject gameObject) {
        float cX = gameObject.position.x;
        float cY = gameObject.position.y + gameObject.collision.getHeight() / 2;

        CollisionPoly collisionPoly = PolygonMap.getInstance().getPolygonAtWithMaskAndPreference(cX, cY, CollisionPoly.FLAG_IGNORE_ENEMY, gameObject.belowCollisionPoly);

        if (collisionPoly != null) {
            float y = Utility.nearestValue(collisionPoly.getYRange(cX), cY);
            gameObject.position.y = (float) Math.ceil(y - gameObject.collision.getHeight() / 2);

            gameObject.isOnGround = true;
            gameObject.belowCollisionPoly = collisionPoly;

            return collisionPoly;
        }

        gameObject.isOnGround = false;
        return null;
    }

    /**
     * Like snapToSurface, but it also eases rotation toward the paired value of the chosen
     * intersection. The height falls back to (bottom - top) times the Y scale when there is no
     * collision box. The hit is stored in sideCollisionPoly, so the below polygon used as
     * preference is not updated here.
     */
    public static CollisionPoly alignToSurfaceRotated(GameObject gameObject, int mask) {
        float cX = gameObject.position.x;
        float height = (gameObject.collision == null) ? (gameObject.bottom - gameObject.top) * gameObject.getScaleY() : gameObject.collision.getHeight();
        float cY = gameObject.position.y + height / 2;

        CollisionPoly collisionPoly = PolygonMap.getInstance().getPolygonAtWithMaskAndPreference(cX, cY, mask, gameObject.belowCollisionPoly);

        if (collisionPoly != null) {
            gameObject.sideCollisionPoly = collisionPoly;
            int closestIntersectionIndex = 0;
            float[] y = collisionPoly.getVerticalIntersections(cX);
            // The nearest intersection is measured from position.y, the centre, not from the probe
            // point cY; at least one pair is assumed.
            float minDiff = Math.abs(gameObject.position.y - y[closestIntersectionIndex]);
            for (int i = 2; i < y.length; i += 2) {
                float diff = Math.abs(gameObject.position.y - y[i]);
                if (diff < minDiff) {
                    minDiff = diff;
                    closestIntersectionIndex = i;
                }
            }
            float finalR;
            // A paired value of exactly 90 gives rotation 0; any other value is multiplied by
            // -movingDirection.
            if (y[closestIntersectionIndex + 1] == 90)
                finalR = 0;
            else
                finalR = y[closestIntersectionIndex + 1] * -gameObject.movingDirection;

            // Shifting the target down by 360 when it is more than 180 away keeps the ease on the
            // short arc for targets above rotation. Example: rotation 10 and target 350 give
            // target -10.
            if (Math.abs(gameObject.rotation - finalR) > 180)
                finalR -= 360;

            gameObject.rotation = Utility.lerp(gameObject.rotation, finalR, .4f);
            gameObject.position.y = (float) Math.ceil(y[closestIntersectionIndex] - height / 2);
            gameObject.isOnGround = true;
            return collisionPoly;
        }

        gameObject.isOnGround = false;
        return null;
    }

    /**
     * Same probe and nearest-intersection choice as alignToSurfaceRotated, but rotation is left
     * alone; the caller supplies the mask.
     */
    public static CollisionPoly snapToSurface(GameObject gameObject, int mask) {
        float cX = gameObject.position.x;
        float height = (gameObject.collision == null) ? (gameObject.bottom - gameObject.top) * gameObject.getScaleY()
                : gameObject.collision.getHeight();
        float cY = gameObject.position.y + height / 2;

        CollisionPoly collisionPoly = PolygonMap.getInstance().getPolygonAtWithMaskAndPreference(cX, cY, mask, gameObject.belowCollisionPoly);

        if (collisionPoly != null) {
            gameObject.sideCollisionPoly = collisionPoly;
            int closestIntersectionIndex = 0;
            float[] y = collisionPoly.getVerticalIntersections(cX);
            float minDiff = Math.abs(gameObject.position.y - y[closestIntersectionIndex]);
            for (int i = 2; i < y.length; i += 2) {
                float diff = Math.abs(gameObject.position.y - y[i]);
                if (diff < minDiff) {
                    minDiff = diff;
                    closestIntersectionIndex = i;
                }
            }

            gameObject.position.y = (float) Math.ceil(y[closestIntersectionIndex] - height / 2);
            gameObject.isOnGround = true;
            return collisionPoly;
        }

        gameObject.isOnGround = false;
        return null;
    }

    public static void applyHorizontalVelocity(GameObject gameObject) {
        // velocity.x is used as a magnitude, and movingDirection alone supplies the sign.
        gameObject.position.x += gameObject.movingDirection * gameObject.velocity.x * gameObject.deltaTime;
    }
}
