/*
 * Static helpers that move an enemy against the level's collision polygons: gravity, forward wall
 * and ledge probing, ground snapping with slope rotation, damage from hurt or death colliders, and
 * drawing. updatePhysics applies gravity and then ground alignment. updateHorizontalMovement runs
 * the wall check and then either moves the enemy or reverses it. The helpers share state through
 * the enemy's fields, such as isOnGround, canMoveForward and the remembered side and below
 * polygons that later probes prefer.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class EnemyUtils {
    public static void applyGravity(Enemy enemy) {
        // Enemies whose parent has ID 111 or is a respawn object get no gravity. Boss parents and
        // ID 9991 first detach the enemy and then fall.
        if (enemy.parent.ID == 111 || Constants.isRespawnObject(enemy.parent.ID)) {
            return;
        }
        if(Constants.isBossObject(enemy.parent.ID) || enemy.parent.ID == 9991){
            enemy.breakFromParent();
        }
        if (enemy.isOnGround) {
            return;
        }
        // Example: gravity 1000 with deltaTime 0.02 adds 20 to velocity.y, which is clamped at
        // maxVelocityY. position.y then moves by velocity.y times deltaTime.
        enemy.velocity.y += (enemy.gravity * enemy.deltaTime);

        if (enemy.velocity.y > enemy.maxVelocityY) {
            enemy.velocity.y = enemy.maxVelocityY;
        }

        enemy.position.y += enemy.velocity.y * enemy.deltaTime;
    }

    public static void updatePhysics(Enemy enemy, boolean handleRotation) {
        applyGravity(enemy);
        alignToGroundRotating(enemy, handleRotation);
    }

    /**
     * Probes the leading edge, x plus movingDirection times half the collision width, at
     * position.y plus 0.5, 0.6 and 0.75 of the collision height. It is true if any probe finds a
     * polygon under the mask; x 100, width 40, direction 1 probes x 120. Boss or respawn parents
     * that have collision test only their own collision at the first probe.
     */
    public static boolean isBlockedAhead(Enemy enemy) {
        PolygonMap pm = PolygonMap.getInstance();
        CollisionPoly poly = pm.getPolygonAtWithMask(
                enemy.position.x + (enemy.movingDirection * (enemy.collision.getWidth() * 0.5f)),
                enemy.position.y + (enemy.collision.getHeight() / 2),
                CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_DEATH);

        if(Constants.isBossObject(enemy.parent.ID) || Constants.isRespawnObject(enemy.parent.ID)){
            if(((GameObject) enemy.parent).collision != null){
                return ((GameObject) enemy.parent).collision.containsPoint(
                        enemy.position.x + (enemy.movingDirection * (enemy.collision.getWidth() * 0.5f)),
                        enemy.position.y + (enemy.collision.getHeight() / 2));
            }
        }

        return ((poly) != null || PolygonMap.getInstance().getPolygonAtWithMask(
                enemy.position.x + (enemy.movingDirection * (enemy.collision.getWidth() * 0.5f)),
                enemy.position.y + (enemy.collision.getHeight() * .6f),
                CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_DEATH) != null ||
                PolygonMap.getInstance().getPolygonAtWithMask(
                        enemy.position.x + (enemy.movingDirection * (enemy.collision.getWidth() * 0.5f)),
                        enemy.position.y + (enemy.collision.getHeight() * .75f),
                        CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_DEATH) != null
        );
    }

    public static void checkWallCollision(Enemy enemy) {
        // Probes one frame's movement beyond the leading edge at position.y, preferring the side
        // polygon found last time.
        CollisionPoly p = PolygonMap.getInstance().getPolygonAtWithMaskAndPreference(enemy.position.x + (((enemy.collision.getWidth() / 2) + (enemy.velocity.x * enemy.deltaTime)) *
                        enemy.movingDirection),
                enemy.position.y,
                CollisionPoly.FLAG_IGNORE_ENEMY,
                enemy.sideCollisionPoly
        );

        if (p == null) {
            // With nothing ahead, movement continues while airborne, while dead, while keepRunning
            // is set, or when isBlockedAhead reports a hit.
            enemy.canMoveForward = !enemy.isOnGround || enemy.currentHP <= 0.0f || enemy.isKeepRunning() || isBlockedAhead(enemy);
            return;
        } else {
            enemy.sideCollisionPoly = p;
            // A death collider turns the enemy toward it and deals 999 damage, and the wall
            // handling below still runs.
            if (p.deathCollider) {
                enemy.facingDirection = (p.position[0] > enemy.position.x ? 1 : -1);
                enemy.takeDamage(null, 999);
            }
            // Hurt-without-collision polygons damage the enemy but let it pass through.
            if (p.hurtNoCollisionCollider) {
                enemy.canMoveForward = true;
                enemy.takeDamage(null, p.damage);
                return;
            }
        }

        // Intersections come as (x, slope) pairs, so the loop steps by 2 and keeps the x closest
        // to where the leading edge will be next frame.
        float[] a = p.getHorizontalIntersections(enemy.position.y);
        int closestIndex = 0;

        for (int i = 2; i < a.length; i += 2) {
            if (Math.abs(enemy.position.x + ((enemy.movingDirection * enemy.collision.getWidth()) / 2) + (enemy.velocity.x * enemy.movingDirection * enemy.deltaTime) - a[closestIndex])
                    > Math.abs(enemy.position.x + ((enemy.movingDirection * enemy.collision.getWidth()) / 2) + (enemy.velocity.x * enemy.movingDirection * enemy.deltaTime) - a[i])) {
                closestIndex = i;
            }
        }

        float slope = a[closestIndex + 1] * enemy.movingDirection;
        // A direction-signed slope between 0 and -60 halts the enemy in place. Any other wall
        // snaps it back so its leading edge touches the intersection: intersection 200, width 40,
        // direction 1 gives x 180. Both cases clear canMoveForward, which makes
        // updateHorizontalMovement turn the enemy around.
        if (slope < 0.0f && slope > -60.0f) {
            enemy.canMoveForward = false;
            enemy.velocity.x = 0;

        } else {
            enemy.position.x = a[closestIndex] + ((-enemy.movingDirection * enemy.collision.getWidth()) / 2);
            enemy.canMoveForward = false;

        }
    }

    /**
     * Returns Utility.negatedAngle from the given point to the player's target point.
     */
    public static float distanceToPlayer(float offsetX, float offsetY, Player player) {
        return (float) (Utility.negatedAngle(offsetX, offsetY, player.targetPoint.x, player.targetPoint.y));
    }

    public static float distanceTo(Enemy enemy, float offsetX, float offsetY) {
        return (float) (Utility.negatedAngle(offsetX, offsetY, enemy.player.targetPoint.x, enemy.player.targetPoint.y));
    }

    /**
     * Logs an error and returns -1 when the bone is missing, so callers receive -1 for that case.
     */
    public static float distanceToBone(Enemy enemy, Bone spineBone) {
        if (spineBone == null) {
            GameError.logError("Bone Not found for enemy " + enemy);
            return -1;
        }
        return distanceTo(enemy, spineBone.getWorldX(), spineBone.getWorldY());
    }

    public static void drawEnemy(Enemy enemy, PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, enemy.animation.skeleton.skeleton, point);
        // The tint is set after drawing, so it shows from the next draw on.
        if (enemy.tintColor != null) {
            enemy.animation.skeleton.skeleton.setColor(enemy.tintColor);
        }
        if (enemy.collision != null) {
            enemy.collision.debugDraw(polygonSpriteBatch, point);
        }
    }

    public static void updateHorizontalMovement(Enemy enemy) {
        checkWallCollision(enemy);
        if (!enemy.canMoveForward) {
            enemy.movingDirection = -enemy.movingDirection;
            enemy.facingDirection = -enemy.facingDirection;
        } else {
            moveHorizontally(enemy);
        }
    }

    public static void updateGroundContact(Enemy enemy) {
        alignToGround(enemy, enemy.collision.getHeight(), true);
    }

    /**
     * Probes at the enemy's x and at position.y plus half the given height. Boss or respawn
     * parents with collision are treated as grounded without probing.
     */
    public static void alignToGround(Enemy enemy, float enemyHeight, boolean isRotating) {
        Point p = enemy.position;
        float ex = p.x;
        float ey = p.y;
        float cy = ey + enemyHeight / 2;

        if ((Constants.isBossObject(enemy.parent.ID) || Constants.isRespawnObject(enemy.parent.ID)) && ((GameObject) enemy.parent).collision != null) {
            enemy.isOnGround = true;
            return;
        }
        DictionaryKeyValue collisionsUnderEnemy = PolygonMap.getInstance().getEntitiesAt(ex, cy);

        // With more than one polygon at the probe point, each hurt collider that contains the
        // point deals its damage; humans take it through takeDamageFromCollider.
        if (collisionsUnderEnemy != null && collisionsUnderEnemy.size() > 1) {

            Iterator it = collisionsUnderEnemy.keyIterator();
            while (it.advance()) {
                CollisionPoly collider = (CollisionPoly) collisionsUnderEnemy.get(it.getCurrent());
                if (collider.hurtNoCollisionCollider || collider.hurtCollider) {
                    if(!collider.containsPoint2(ex, cy))
                        continue;
                    if(enemy.isHuman){
                        enemy.takeDamageFromCollider(collider, collider.damage);
                    }
                    else {
                        enemy.takeDamage(null, collider.damage);
                    }
                }
            }
        }

        // The below polygon found last time is preferred, which keeps the enemy on the same
        // surface where polygons overlap.
        CollisionPoly p2 = PolygonMap.getInstance().getPolygonAtWithMaskAndPreference(ex, cy, CollisionPoly.FLAG_IGNORE_ENEMY, enemy.belowCollisionPoly);
        int closestIndex = 0;
        if (p2 != null) {
            enemy.belowCollisionPoly = p2;
            // A death collider turns the enemy away from it, deals 9999 damage and returns without
            // changing isOnGround.
            if (p2.deathCollider) {
                enemy.movingDirection = p2.position[0] > enemy.position.x ? 1 : -1;
                enemy.facingDirection = -1 * enemy.movingDirection;
                enemy.takeDamage(null, 9999);
                return;
            } else if (p2.shock) {
                if(enemy.isHuman){
                    enemy.takeDamageFromCollider(p2, p2.damage);
                }
                else {
                    enemy.takeDamage(null, p2.damage);
                }
            }
              else if (p2.hurtCollider ||p2.hurtNoCollisionCollider ) {
                  if(enemy.isHuman){
                      enemy.takeDamageFromCollider(p2, p2.damage);
                  }
                  else {
                      enemy.takeDamage(null, p2.damage);
                  }
                // Hurt-without-collision ground damages the enemy and drops it instead of
                // supporting it.
                if (p2.hurtNoCollisionCollider) {
                    enemy.isOnGround = false;
                    return;
                }
            } else if (p2.isMoving && p2.moveEnemy) {
                if(enemy.parent != null && enemy.parent.ID == 111){
                    enemy.landFromParachute();
                }
                p2.decorationMoving.addChild(enemy);
            }

            // Vertical intersections come as (y, slope) pairs, and the surface nearest position.y
            // is chosen.
            float[] a = p2.getVerticalIntersections(ex);
            float ma = Math.abs(enemy.position.y - a[closestIndex]);
            for (int i = 2; i < a.length; i += 2) {
                float a1 = Math.abs(enemy.position.y - a[i]);
                if (a1 < ma) {
                    closestIndex = i;
                    ma = a1;
                }
            }

            float slope = a[closestIndex + 1];
            // A slope of 90 is treated as flat. Otherwise it is signed against the moving
            // direction and wrapped so the lerp takes the short way; rotation 10 with slope 350
            // gives -10.
            float actualSlope = slope == 90 ? 0 : (-enemy.movingDirection * slope);
            if (Math.abs(enemy.rotation - actualSlope) > 180) {
                actualSlope = actualSlope - 360;
            }
            // Slopes beyond 70 are not snapped to and leave isOnGround unchanged; stunned humans
            // bounce by reversing velocity.x.
            if (Math.abs(actualSlope) > 70) {
                if ((enemy.isHuman) && enemy.isStunnedAnim()) {
                    enemy.velocity.x = -enemy.velocity.x;
                }
                return;
            }
            if (isRotating) {
                // Eases 40 percent of the way toward the slope on each call, so rotation 0 heading
                // for 20 becomes 8.
                enemy.rotation = Utility.lerp(enemy.rotation, actualSlope, 0.4f);
            }
            // Snaps the probe point onto the surface, rounded up: an intersection at 300 with
            // height 50 gives 275.
            enemy.position.y = (float) Math.ceil((a[closestIndex] - enemyHeight / 2));
            enemy.isOnGround = true;
            return;
        }
        enemy.isOnGround = false;
    }

    public static void alignToGroundRotating(Enemy em, boolean isRotating) {
        alignToGround(em, em.collision.getHeight(), isRotating);
    }

    public static void moveHorizontally(Enemy em) {
        // velocity.x acts as a speed, and movingDirection supplies the sign.
        em.position.x += (em.movingDirection * em.velocity.x * em.deltaTime);
    }
}
