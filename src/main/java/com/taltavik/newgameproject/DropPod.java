/*
 * Implements a drop pod that flies toward a landing point, lands with a camera shake, releases the
 * player, and then disappears. The point is target shifted up by the player's dropPodOffsetY, and
 * the pod snaps to it once within 20 units. Skeleton events drive the sequence: event 1 places the
 * player at target, event 2 draws the pod behind the player and frees it, and event 36 triggers
 * the explosion and landing effect. Completing the land animation starts a one-second idle timer,
 * after which the disappear animation plays and its completion deactivates the pod. Until a caller
 * sets active, update and paint skip the skeleton entirely.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.SpineSkeleton;

public class DropPod extends GameObject {
    public boolean active;
    public boolean landed = false;
    public boolean deallocating = false;
    public Point target;
    public Player player;
    public Timer idleTimer;
    public VFX landingEffect;
    public int explosionWidth;
    public int explosionHeight;

    public ExplosionFrame explosion;

    public DropPod(EntityMapInfo entityMapInfo, Player player) {
        super(348, entityMapInfo);
        setup();
        explosion = new ExplosionFrame();
        this.player = player;
    }

    public DropPod(Player player) {
        super(348);
        setup();
        explosion = new ExplosionFrame();
        this.player = player;
    }

    private void setup() {
        name = "DropPod";

        BitmapCacher.loadDropPod();
        animation = new SkeletonAnimation(this, BitmapCacher.dropPodSkeleton);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        maxVelocityY = 30;
        gravity = 5;
        target = new Point();
        idleTimer = new Timer(1.0F);
        // Units per unit of deltaTime along the unit direction vector.
        movementSpeed = 35;
        damage = 10f;
        // The explosion area is 1.5 times the frame plus 100 in width, e.g. a 200x100 frame gives
        // 400x150.
        explosionWidth = (int) (animation.getFrameWidth() * 1.5 + 100);
        explosionHeight = (int) (animation.getFrameHeight() * 1.5);
    }

    /**
     * Returns the x component of the unit vector toward (x1, y1); at zero distance it is 0/0,
     * which yields NaN.
     */
    public final float directionX(int x1, int y1) {
        float xDist = x1 - position.x;
        float zDist = y1 - position.y;
        double distance = Math.sqrt(xDist * xDist + zDist * zDist);

        return (float) (xDist / distance);
    }

    /**
     * The y counterpart of directionX, with the same zero-distance case.
     */
    public final float directionY(int x1, int y1) {
        float zDist = y1 - position.y;
        float xDist = x1 - position.x;
        double distance = Math.sqrt(xDist * xDist + zDist * zDist);

        return (float) (zDist / distance);
    }

    /**
     * Snaps to the landing point within 20 units. The stored y keeps the offset, so the pod
     * rests at the point it approached.
     */
    public final boolean snapToGround() {
        if(!isOnGround) // snap onto the landing point once close enough
        {
            // Example: target (500, 800) with offset 100 gives a landing point of (500, 700).
            Point groundY = new Point(target.x, target.y - player.dropPodOffsetY);
            if (Utility.distanceBetween(position, groundY) <= 20) {
                isOnGround = true;
                position.x = groundY.x;
                position.y = groundY.y;
                return true;
            }
        }
        return false;
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard; the flag is cleared at the end so teardown can run again later.
        if (deallocating) {
            return;
        }
        deallocating = true;

        if (player != null) {
            // Teardown cascades into the referenced player, the target, the timer, the landing
            // effect and the explosion.
            player._deallocateClass();
        }
        player = null;
        if (target != null) {
            target.dispose();
        }
        target = null;
        if (idleTimer != null) {
            idleTimer.clearDead();
        }
        idleTimer = null;
        if (landingEffect != null) {
            landingEffect._deallocateClass();
        }
        landingEffect = null;
        if (explosion != null) {
            explosion._deallocateClass();
        }
        explosion = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int id, float trackIndex, String event) {
        // Moves the player to the unshifted target while the pod rests at the offset point.
        if (id == 1) {
            player.placeAt(target.x, target.y);
        }
        if (id == 2) {
            // Draws two layers below the player so the emerging player appears in front, with the
            // landing effect one layer lower still.
            drawOrder = player.drawOrder - 2;
            if(landingEffect != null) landingEffect.drawOrder = drawOrder - 1;
            player.insideDropPod = false;
        }
        if (id == 36) {
            // Damage 10 is set in setup.
            explosion.spawnXY(position, explosionWidth, explosionHeight, "playerExplosion", damage, null, 1.2f);
            // The effect is placed at the bottom edge of the pod's collision box.
            landingEffect = VFX.createVFX(VFX.POD_LAND, position.x, collision.getMaxY(), 1, this);
            if (landingEffect != null) landingEffect.drawOrder = drawOrder - 1;
        }
    }

    @Override
    public void animationStateComplete(int animation) {
        // Land completion begins the idle wait, and disappear completion ends the pod's active
        // life.
        if (animation == Constants.DROP_POD.landId) {
            idleTimer.start();
        } else if (animation == Constants.DROP_POD.disapearId) {
            landingEffect = null;
            active = false;
        }
    }

    @Override
    public void deallocate() {
        if (animation != null) {
            animation.deallocate();
        }
        animation = null;
        if (collision != null) {
            collision.deallocate();
        }
        landingEffect = null;
        player = null;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect region) {
        // Returning true for every region keeps region checks from ever excluding the pod.
        return true;
    }

    @Override
    public boolean onCollision(GameObject collider) {
        return false;
    }

    @Override
    public void onAwake() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch,Point cameraPoint) {
        // Bounds are drawn even while the pod is inactive.
        drawBounds(polygonSpriteBatch,cameraPoint);

        if (!active) return;
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, animation.skeleton.skeleton, cameraPoint);

        collision.debugDraw(polygonSpriteBatch, cameraPoint);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        if(!active) return;

        if(!isOnGround){
            // Direction is recomputed each frame, so the pod moves 35 times deltaTime along a unit
            // vector toward the landing point.
            velocity.x = directionX((int) target.x,(int) (target.y - player.dropPodOffsetY));
            velocity.y = directionY((int) target.x,(int) (target.y -  player.dropPodOffsetY));
            position.x += movementSpeed * velocity.x * deltaTime;
            position.y += movementSpeed * velocity.y * deltaTime;
        }
        // Runs after moving, so a step that ends within 20 units snaps on the same frame.
        snapToGround();
        // The landed flag limits the camera shake and land animation to the first grounded frame.
        if (isOnGround && !landed) {
            //play camera effect of ground force
            CameraController.playEffect(300, 25, 20);
            landed = true;
            // Skips restarting the land animation if it is already playing.
            if (animation.currentAnimation != Constants.DROP_POD.landId)
                animation.setAnimation(Constants.DROP_POD.landId, false, 1);
        }
        // idleTimer is started by land completion; when it elapses it is stopped, so disappear is
        // set only once.
        if (idleTimer.advance(deltaTime)) {
            idleTimer.stop();
            animation.setAnimation(Constants.DROP_POD.disapearId, false, 1);
        }

        animation.update();
        collision.updateBounds();
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }
}
