/*
 * Base for cosmetic debris that falls, bounces, settles flat on surfaces and then lingers. All
 * subclasses share one ObjectPool built by initPools, which must run before any spawn. update runs
 * a three-stage state machine: airborne with gravity and surface snapping, landed while rotation
 * eases toward a flat angle, and settled where the piece only drifts with its platform and checks
 * bounds. onDestroy resets the instance and hands it back to the pool; initParticle must be called
 * on each reuse because reset leaves landed and settled untouched.
 */
package com.taltavik.gamemanager.permanence;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public abstract class PermanenceParticle extends GameObject {

    /**
     * Pool sizes per subclass; initPools allocates one more than each, matching the subclasses'
     * recycle check on a count of at most one.
     */
    public static int spinePoolSize = 50;
    public static int bulletShellPoolSize = 15;
    public static int bloodPoolSize = 15;
    public static ObjectPool pool;
    public Bitmap bitmap;
    public float angularVelocity, bounciness, friction, settleTime;
    public float targetRotation, startRotation;
    public boolean settled, landed;
    public float randomYOffset;
    public float platformSpeed;
    public boolean mirrored;  // atlas region is stored rotated

    public static void initPools() {
        // Runs once; later calls keep the existing pool. On failure the exception is only logged,
        // so pool may remain partly set up.
        if (pool != null) return;

        try {
            pool = new ObjectPool();
            pool.preallocate(SpinePermanenceParticle.class, spinePoolSize + 1);
            pool.preallocate(PlayerBulletShell.class, bulletShellPoolSize + 1);
            pool.preallocate(BloodSplatter.class, bloodPoolSize + 1);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for PermanenceParticle");
            e.printStackTrace();
        }
    }

    public void initParticle(Bitmap b, float rot, float sx, float sy, float px, float py,
            float vx, float vy, float angularVelocity, float bounciness, float friction, float drawOrder) {
        this.bitmap = b;
        this.position.setXYZ(px, py, 0);

        this.velocity.y = vy;
        this.velocity.x = vx;

        // Every particle falls with the same gravity, and vertical speed is capped at 20.
        gravity = 1f;
        maxVelocityY = 20f;

        this.rotation = rot;
        setScale(sx, sy);

        this.drawOrder = drawOrder;
        this.angularVelocity = angularVelocity;
        this.bounciness = bounciness;
        this.friction = friction;

        landed = false;
        settled = false;

        // Per-instance vertical jitter in [-20, 20] used by paint and as the z target, so
        // identical debris does not stack on one line.
        randomYOffset = PlatformService.randomFloat(-20, 20);
    }

    @Override
    public void onDestroy() {
        // Reset before release so a pooled object holds no parent link, velocity or remove flag
        // when it is handed out again.
        reset();
        pool.release(this);
    }

    @Override
    public void updateObjectBounds() {
        // Bounds use the unscaled bitmap size, so scaled particles have a box larger or smaller
        // than what is drawn.
        left = position.x - bitmap.getWidth() / 2;
        right = position.x + bitmap.getWidth() / 2;
        top = position.y - bitmap.getHeight() / 2;
        bottom = position.y + bitmap.getHeight() / 2;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPos) {
        Bitmap.drawBitmapRotated(spriteBatch, bitmap,
                position.x - cameraPos.x - bitmap.getWidth() / 2, position.y - cameraPos.y
                        - bitmap.getHeight() / 2 + randomYOffset, bitmap.getWidth() / 2,
                bitmap.getHeight() / 2, this.rotation, getScaleX(), getScaleY());
    }

    @Override
    public void reset() {
        breakFromParent();
        setRemove(false);
        setScale(1f);
        // Only the reference to the shared bitmap is dropped; the Bitmap and its texture stay intact.
        bitmap = null;
        position.setXY(0, 0);
        velocity.y = velocity.x = 0;
        gravity = 0;
        maxVelocityY = 0;
        drawOrder = 0;
        angularVelocity = 0;
        platformSpeed = 0;
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void delayedUpdate() {
    }

    private void advancePosition() {
        // Horizontal motion adds the carrying platform's sliding speed, so debris rides
        // conveyor-like surfaces even after landing.
        position.x += (velocity.x + platformSpeed) * deltaTime;
    }

    @Override
    public void update() {
        // Settled: only drift and let the subclass decide on removal via checkBounds.
        if (settled) {
            advancePosition();
            checkBounds();
            return;
        }
        if (landed) {
            advancePosition();
            // settleTime grows 0.1 per frame as the lerp factor; once within 20 degrees of the
            // target the angle snaps and the particle is settled.
            rotation = Utility.lerpAngle(startRotation, targetRotation, settleTime);
            settleTime += 0.1f;
            if (Math.abs(rotation - targetRotation) < 20) {
                rotation = targetRotation;
                settled = true;
            }
            return;
        }

        GameObjectUtils.applyGravity(gameObject);
        CollisionPoly poly = GameObjectUtils.snapToSurface(gameObject, CollisionPoly.FLAG_IGNORE_BULLETS);
        // Detach every airborne frame and reattach below only if the surface polygon belongs to a
        // moving decoration, so the parent always matches the current surface.
        breakFromParent();
        if (poly != null) {
            platformSpeed = poly.playerSlidingSpeed;
            if (poly.decorationMoving != null) {
                poly.decorationMoving.addChild(this);
            }
        }

        rotation += angularVelocity * deltaTime;
        advancePosition();
        position.z = Utility.lerp(position.z, randomYOffset, 0.1f);
        if (isOnGround) {
            // Reflects vertical speed scaled by bounciness, e.g. vy 5 with 0.6 gives -3, which is
            // above 2 and bounces; vy 3 gives -1.8 and lands.
            velocity.y = -velocity.y * bounciness;
            if (Math.abs(velocity.y) > 2) {
                isOnGround = false;
                velocity.x -= velocity.x * friction;
                // On a bounce the particle is turned to face its new direction of travel.
                rotation = Utility.angleDegrees(velocity.y, velocity.x) + angularVelocity * deltaTime;
            } else {
                landed = true;
                velocity.x = 0;
                startRotation = Utility.normalizeAngle(rotation);
                // Faster spinners start the ease further along, so they settle sooner.
                settleTime = angularVelocity * 0.01f;
                if (!mirrored) {
                    // Picks the nearer resting angle, e.g. 300 gives 0 and 120 gives 180. Rotated
                    // atlas regions rest on 90 or 270 instead, since their image is turned a
                    // quarter turn.
                    if ((startRotation < 90) || (startRotation > 270)) {
                        targetRotation = 0;
                    } else {
                        targetRotation = 180;
                    }
                } else {
                    if ((startRotation > 0) && (startRotation < 180)) {
                        targetRotation = 90;
                    } else {
                        targetRotation = 270;
                    }
                }
            }
        }
    }

    /**
     * Hook for subclasses; the base never removes a settled particle.
     */
    public void checkBounds() {
    }

    @Override
    public void animationStateComplete(int track) {
    }

    @Override
    public void animationEvent(int trackId, float time, String event) {

    }

    /**
     * Protected so only subclasses, created through the pool, construct instances.
     */
    protected PermanenceParticle() {
        super(0);
    }
}
