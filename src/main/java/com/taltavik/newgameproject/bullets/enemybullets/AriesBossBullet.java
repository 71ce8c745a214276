/*
 * Homing enemy projectile with no pool: each instance is constructed directly, and all instances
 * share one attribute set loaded lazily from its CSV. Each update first destroys the bullet if its
 * owner has no HP left. It then flies straight along its rotation until maxTime has elapsed and
 * the owning player can be hit, and after that it steers toward the player's aim point. Contact
 * damage is dealt in onCollision, which returns false in every case. Destruction hides the bullet
 * and may spawn an impact effect.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class AriesBossBullet extends Bullet {

    /**
     * Loaded by the first constructor call and reused by every later instance until
     * _deallocateStatic disposes it.
     */
    public static ConfigrationAttributes attributes;
    /**
     * Grows by 16 on each straight-flight update and is compared against maxTime in chasePlayer.
     */
    public int elapsedTime;
    public final VFXData impactEffect;
    public float aimOffset;
    public float maxTime;
    public boolean isDeallocating = false;

    public AriesBossBullet() {
        super(613,2);

        loadAttributes();
        applyConfigAttributes(attributes);


        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);

        SpineSkeleton skeleton = animation.skeleton;
        if (skeleton != null) {
            boneAttachment = skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionAABB(this, 0, 0);
        impactEffect = VFXData.parseSpec("timelineFX/air/enemyChaserImpact");
    }

    public static void _deallocateStatic() {
        if (attributes != null)
            attributes.dispose();
        attributes = null;
    }

    public static void _initStatic() {
        attributes = null;
    }

    /**
     * Does nothing if the attributes are already loaded, so only the first instance after a reset
     * reads the CSV.
     */
    public static void loadAttributes() {
        if (attributes != null)
            return;

        attributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/AriesBossBullet.csv");
    }


    @Override
    public void onBulletDestroyed() {
        isPaintSuppressed = true;
        // An existing additive or impact VFX takes precedence and the shared impact effect is
        // skipped. Otherwise the effect spawns only while the bullet intersects
        // PolygonMap.objectRemoveRect.
        if(additiveVFXId!=0||impactVFX!=null) return;
            if (Utility.entityIntersectsRect(this, PolygonMap.objectRemoveRect)) {
                VFXData.spawnAtPoint(impactEffect, position, false, 1, 0, 1, false, this, false, null);
            }
    }

    @Override
    public void onBulletCollided(GameObject entity) {

    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void onBulletHitEntity(GameObject entity) {

    }

    @Override
    public void paintBullet(PolygonSpriteBatch batch, Point cameraOffset) {
        SpineSkeleton.drawSkeletonAtPoint(batch, animation.skeleton.skeleton, cameraOffset);
    }

    @Override
    public void updateBullet() {
        // An owner at zero HP or below ends the bullet, and chasePlayer below still runs in this
        // same update.
        if (ownerEntity.currentHP <= 0)
            destroyBullet();

        chasePlayer();
    }

    @Override
    public void checkCollisionAhead() {

    }

    @Override
    public void checkBoundsAndDestroy() {

    }

    public final void chasePlayer() {
        // Fly straight along the current rotation until the delay has passed and the player can be targeted
        if (ownerPlayer.isImmune || ownerPlayer.isHidden || !ownerPlayer.canBeHit() || elapsedTime < maxTime) {
            // Unit direction from rotation with x negated; with cosDegrees(0)=1 and
            // sinDegrees(0)=0, rotation 0 gives velocity (-1, 0).
            velocity.x = -Utility.cosDegrees(rotation);
            velocity.y = Utility.sinDegrees(rotation);
            BulletUtils.moveBullet(this);
            // Example: with maxTime 500 the bullet flies straight for 32 updates, because 496 is
            // still below 500 on the 32nd check, and it steers from the 33rd.
            elapsedTime += 16;
            return;
        }
        // Past the delay, steering is handed to BulletUtils with the player's aimPoint and
        // aimOffset, and elapsedTime no longer increases.
        BulletUtils.steerTowardPoint(this, ownerPlayer.aimPoint, aimOffset);
    }

    @Override
    public boolean onCollision(GameObject entity) {
        // Only entities with ID 100 take damage, and only when they are neither shielded nor
        // reported as unable to be hit.
        if (entity.ID == 100) {
            if (!ViewGameplay.playerQuery.isShielded(entity)) {
                if (!ViewGameplay.playerQuery.canBeHit(entity)) return false;
                dealDamageTo(entity);
            }
        }
        return false;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch batch, Point cameraOffset) {
        // The debug overlay shows the bullet's current HP as text.
        drawString(batch, currentHP + "", 0, cameraOffset);
    }

    @Override
    public void animationEvent(int trackIndex, float normalisedTime, String name) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }
}
