/*
 * Moves and steers bullets each frame. Both steering methods first set a unit velocity from the
 * current rotation and advance the bullet. They then turn its rotation toward a target by
 * rotationSpeed times deltaTime.
 */
package com.taltavik.newgameproject.bullets;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;

public class BulletUtils {
    /**
     * Aims at the target's bone when targetBoneChaserBullet is set, and at its position otherwise.
     */
    public static void steerTowardEntity(Bullet b, Entity targetEntity, float rotationSpeed) {
        b.velocity.x = -Utility.cosDegrees(b.rotation);
        b.velocity.y = Utility.sinDegrees(b.rotation);

        moveBullet(b);

        float targetX = targetEntity.position.x;
        float targetY = targetEntity.position.y;

        if (targetEntity.targetBoneChaserBullet != null) {
            targetX = targetEntity.targetBoneChaserBullet.getWorldX();
            targetY = targetEntity.targetBoneChaserBullet.getWorldY();
        }

        float angleToTarget = (float) Utility.negatedAngle(targetX, targetY, b.position.x, b.position.y);

        b.rotation = Utility.lerpAngle(b.rotation, angleToTarget, rotationSpeed * b.deltaTime);
    }

    public static void steerTowardPoint(Bullet b, Point targetPosition, float rotationSpeed) {
        b.velocity.x = -Utility.cosDegrees(b.rotation);
        b.velocity.y = Utility.sinDegrees(b.rotation);

        moveBullet(b);

        float angleToTarget = (float) Utility.angleBetweenPoints(targetPosition, b.position);

        angleToTarget = Utility.normalizeAngle(angleToTarget);

        // Example: a rotation of 350 and a target of 10 differ by 340, so the target becomes 370
        // and the lerp crosses 360 rather than turning back through 180.
        float rotationDifference = Math.abs(b.rotation - angleToTarget);

        // Shifts the target by 360 toward the current rotation when the gap is 180 or more so the
        // lerp turns the shorter way round.
        if (rotationDifference >= 180) {
            angleToTarget = b.rotation > angleToTarget ? angleToTarget + 360 : angleToTarget - 360;
        }

        b.rotation = Utility.lerp(b.rotation, angleToTarget, rotationSpeed * b.deltaTime);
    }

    public static void orbitAroundPoint(Bullet b, Point origin, float radius, float rotationSpeed) {
        // extraDamageRate serves as the orbit angle in degrees and advances each call; position is
        // set directly, not through velocity.
        b.extraDamageRate += rotationSpeed * b.deltaTime;
        b.position.x = origin.x + Utility.cosDegrees(b.extraDamageRate) * radius;
        b.position.y = origin.y + radius * Utility.sinDegrees(b.extraDamageRate);
    }

    public static void moveBullet(Bullet b) {
        advancePosition(b, b.movementSpeed);
    }

    /**
     * Distance per call is velocity times speed times deltaTime, so a unit velocity at speed 300
     * with deltaTime 0.016 moves about 4.8 units.
     */
    public static void advancePosition(Bullet b, float speed) {
        b.position.x += b.velocity.x * speed * b.deltaTime;
        b.position.y += b.velocity.y * speed * b.deltaTime;
    }
}
