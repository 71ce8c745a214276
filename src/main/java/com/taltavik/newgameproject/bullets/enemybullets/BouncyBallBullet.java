/*
 * Pooled bouncing enemy projectile. spawnBall takes an instance from the pool, configures it from
 * BulletData, and registers it in the map's entity and collision lists. Each update resolves wall
 * contact and applies gravity, and it re-aligns the ball to surfaces while it falls fast. On every
 * ground contact the ball is relaunched with a fresh vertical speed and its launch speed
 * horizontally. A blocked ball with ground ahead destroys itself. BulletData.isVisible switches
 * the ball to the player-bullet layer at full launch speed; otherwise it stays on an enemy layer
 * with a randomly reduced launch speed.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class BouncyBallBullet extends Bullet {
    public static ObjectPool pool;
    public static ConfigrationAttributes attributes;
    public boolean isDeallocating = false;
    /**
     * Horizontal speed restored at each bounce; it is fixed once in setup.
     */
    public float launchSpeed;
    /**
     * When true, every bounce uses exactly maxVelocityY; when false, a random height is drawn on
     * each bounce.
     */
    public boolean bouncesHigh;

    public BouncyBallBullet() {
        super(606, 2);

        loadAttributes();
        applyConfigAttributes(attributes);

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);

        SpineSkeleton skeleton = animation.skeleton;
        if (skeleton != null) {
            boneAttachment = skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
    }

    public static void _deallocateStatic() {
        if (attributes != null)
            attributes.dispose();
        attributes = null;
        if (pool != null) {
            Object[] poolObjects = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList objectsPerPool = (ArrayList) poolObjects[i];
                for (int j = 0; j < objectsPerPool.size(); j++) {
                    if (objectsPerPool.get(j) != null) {
                        ((BouncyBallBullet) objectsPerPool.get(j))._deallocateClass();
                    }
                }
                objectsPerPool.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        attributes = null;
        pool = null;
    }

    public static BouncyBallBullet spawnBall(BulletData data) {

        // A null from obtain means no free instance. The spawn is logged and skipped, so callers
        // must handle a null return.
        BouncyBallBullet bouncyBallBullet = (BouncyBallBullet) pool.obtain(BouncyBallBullet.class);
        if (bouncyBallBullet == null) {
            logPoolEmpty("BouncyBallBullet");
            return null;
        }
        bouncyBallBullet.setup(data);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bouncyBallBullet, null);
        return bouncyBallBullet;

    }

    public static void loadAttributes() {
        if (attributes != null)
            return;

        attributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletBouncyBall.csv");
    }

    @Override
    public void onBulletDestroyed() {
        isPaintSuppressed = true;

    }

    @Override
    public void onBulletCollided(GameObject entity) {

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
        GameObjectUtils.handleWallCollision(this);
        GameObjectUtils.applyGravity(gameObject);

        // Surface alignment runs only while velocity.y exceeds half the cap, for example above 10
        // when maxVelocityY is 20, and it ignores bullet collision flags.
        if (velocity.y > maxVelocityY/2f)
            GameObjectUtils.alignToSurfaceRotated(gameObject, CollisionPoly.FLAG_IGNORE_BULLETS|CollisionPoly.FLAG_IGNORE_ENEMY_BULLETS);

        if (canMoveForward) {
            // Each ground contact starts a new bounce
            if (isOnGround) {
                if (bouncesHigh) velocity.y = -maxVelocityY;
                else
                    velocity.y = -PlatformService.randomIntInRange((int) maxVelocityY, (int) maxVelocityY + 10);

                movementSpeed = launchSpeed;

                velocity.x = facingDirection * movementSpeed;

                // The launch's vertical step is applied here, and isOnGround is cleared so this
                // branch does not repeat until ground contact is set again.
                position.y += velocity.y * deltaTime;
                isOnGround = false;
            }

            // velocity.x already holds facingDirection times movementSpeed, so speed counts twice:
            // with launchSpeed 3 and facing 1 the step is 9 × deltaTime.
            position.x += movementSpeed * velocity.x * deltaTime;
            // The skeleton is flipped while the ball moves toward positive x.
            animation.skeleton.skeleton.setFlipX(velocity.x > 0);
        }
        else if (GameObjectUtils.hasGroundAhead(this)){
            destroyBullet();
        }
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void checkBoundsAndDestroy() {

    }

    public void setup(BulletData data) {
        // initialize and loadFromData run first, because the steps below read velocity and scale
        // after they are applied.
        initialize();
        loadFromData(data);

        animation.skeleton.skeleton.setToSetupPose();
        animation.setAnimation(Constants.BulletState.spikyBallId, false, -1);
        animation.update();
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        // A value of 0 in hp or speed falls back to the CSV attribute.
        float hp = data.hp;
        // Example: data.hp 0 with a CSV hp of 30 gives 30 for both current and max HP.
        if (data.hp == 0)
            hp = attributes.hp;

        currentHP = hp;
        maxHP = hp;

        if (data.speed == 0)
            movementSpeed = attributes.speed;
        else
            movementSpeed = data.speed;

        gravity = attributes.gravity;
        maxVelocityY = attributes.maxDownwardVelocity;
        // Truncates to int: 1.0 gives 1 and -1.0 gives -1, but 0.9 gives 0, which zeroes the
        // horizontal bounce speed.
        facingDirection = (int) velocity.x;
        // A new velocity object replaces the old one, keeping x scaled by 1.5 with a fixed -6
        // vertical start; for example, x 1 becomes (1.5, -6).
        velocity = new Point(velocity.x * 1.5f, -6f);

        if (data.isVisible) {
            launchSpeed = movementSpeed;
        } else {
            // Hidden balls launch at a random multiple of a tenth of the speed; for example, speed
            // 4 and a roll of 7 give 2.8.
            launchSpeed =movementSpeed * PlatformService.randomIntInRange(5, 10) * 0.1f;
        }
        setRemove(false);
        reset();
        updateObjectBounds();
        isPaintSuppressed = false;
        // The destroyable attribute is stored in lockedToOwner and chooses between the two enemy
        // collision layers.
        lockedToOwner = attributes.destroyable;
        type = 2;
        // Visible balls become type 1 on the player-bullet layer; all others stay type 2.
        if (data.isVisible) {
            type = 1;
            collision.setLayer("playerBullet");
        } else
            collision.setLayer(lockedToOwner ? "enemyBulletDestroyable" : "enemyBulletNonDestroyable");
        // Called last, after the type and collision layer are final.
        setupOnSpawn(data);

    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public void animationEvent(int trackIndex, float normalisedTime, String name) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

}
