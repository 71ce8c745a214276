/*
 * A falling parachute object that drops under gravity, settles on ground polygons and removes
 * itself when its open or close animation ends. Tuning values come from a CSV loaded once into a
 * static shared by every instance, and per-entity map attributes can override them. The
 * constructor must load that config before reading attributes, because missing attributes fall
 * back to it. Each update applies gravity, snaps to the ground while it has no children, and plays
 * the close animation once it has children and is grounded. It drifts with the platform's base
 * speed except during the flying animation.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

public class Parachute extends GameObject {

    public boolean isDeallocating=false;
    public static ConfigrationAttributes configAttributes;
    public static Bitmap sprite;

    /**
     * Disposes and clears the shared config, so the next constructed parachute reloads the CSV
     * through loadConfigs.
     */
    public static void _deallocateStatic() {
        if (configAttributes != null) configAttributes.dispose();
        configAttributes = null;
    }

    public static void _initStatic() {
        configAttributes = null;
    }

    public Parachute(EntityMapInfo mapInfo) {
        super(111, mapInfo);
        loadConfigs();
        BitmapCacher.loadParachute();
        readAttributes(mapInfo.attributes);
        initComponents();
    }

    /**
     * Each value is parsed from its string attribute when present, otherwise taken from the shared
     * config; a non-numeric string makes Float.parseFloat throw, which aborts construction.
     */
    private void readAttributes(DictionaryKeyValue attributes) {
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : configAttributes.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : configAttributes.maxDownwardVelocity;
    }

    /**
     * Works for any game object, not only parachutes: it probes the map at the object's bottom
     * edge (y plus half its collision height), picks the nearest surface below the x position,
     * then eases the rotation toward the surface slope and rests the bottom edge on it.
     */
    public static void snapToGround(GameObject gameObject) {
        float x = gameObject.position.x;
        float y = gameObject.position.y + (gameObject.collision.getHeight() / 2f);


        CollisionPoly gp = PolygonMap.getInstance().getPolygonAtWithMask(x, y, CollisionPoly.FLAG_HURT_NO_COLLISION);
        int index = 0;
        if (gp != null) {
            // The array holds pairs of surface y and surface angle, so the loop below steps by 2
            // and reads the angle at index + 1. For example, with [100, 10, 300, 0] and position.y
            // 280, the distances are 180 and 20, so index becomes 2 and the target angle is 0.
            float[] intersections = gp.getVerticalIntersections(x);
            float diff = Math.abs(gameObject.position.y - intersections[0]);
            for (int i = 2; i < intersections.length; i += 2) {
                float d = Math.abs(gameObject.position.y - intersections[i]);
                if (d < diff) {
                    index = i;
                    diff = d;
                }
            }
            //rotate to match target angle
            float targetAngle = intersections[index + 1];
            if (targetAngle == 90) { //do not balance on walls
                targetAngle = 0;
            } else {
                // The slope angle is mirrored by the facing direction, so the object tilts the
                // same way relative to the ground whichever way it moves.
                targetAngle = targetAngle * -gameObject.movingDirection;

            }
            //choose an angle to balance taking shortest path
            if (Math.abs(gameObject.rotation - targetAngle) > 180) {
                // Example: rotation 10 and target 200 differ by 190, so the target becomes -160
                // and the object turns 170 degrees the other way instead.
                targetAngle-=360f;

            }
            gameObject.rotation = Utility.lerp(gameObject.rotation, targetAngle, 0.4f);
            // Rounds up so the object never ends partly inside the ground. With a surface at 300.2
            // and a height of 50, y becomes 276.
            gameObject.position.y = (float) Math.ceil(intersections[index] - (gameObject.collision.getHeight() / 2f));
            gameObject.isOnGround = true;
        } else {
            // No ground polygon lies under the object, so gravity keeps acting on the next update.
            gameObject.isOnGround = false;
        }
    }

    @Override
    public void animationStateComplete(int aniId) {
        // Both the open and the close animation are played once, so the parachute is removed as
        // soon as either one finishes.
        if (aniId == (Constants.PARACHUTE.autoId) || aniId == Constants.PARACHUTE.manualId)
            setRemove(true);
    }

    public void loadConfigs() {
        // The config is shared through a static field, so only the first instance, or the first
        // after _deallocateStatic, reads the file.
        if (configAttributes != null) return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/parachute.csv");
    }

    @Override
    public void update() {
        GameObjectUtils.applyGravity(this);
        // Ground snapping and bounds updates run only while nothing is attached; once children
        // exist, the parachute no longer snaps itself.
        if (childrenList == null || childrenList.size() == 0) {
            snapToGround(this);
        }
        if (childrenList != null && isOnGround)
            playCloseAnimation();
        if (animation.currentAnimation != Constants.PARACHUTE.flyId)
            moveWithPlatform();
        animation.update();
        if (childrenList == null || childrenList.size() == 0)
            collision.updateBounds();
    }

    private void moveWithPlatform() {
        if (SimpleObject.getInstance() == null)
            return;
        position.x -= SimpleObject.getInstance().baseSpeed.x * deltaTime;
        position.y -= SimpleObject.getInstance().baseSpeed.y * deltaTime;
    }

    @Override
    public void animationEvent(int trackIndex, float trackTimeElapsed, String eventName) {

    }


    @Override
    public void delayedUpdate() {

    }

    @Override
    public void deallocate() {
        // sprite is static, so this disposes it for every instance, not just this one.
        if (sprite != null)
            sprite.dispose();
        sprite = null;
    }


    @Override
    public void updateObjectBounds() {
        left = position.x - (animation.getFrameWidth() * getScaleX()) / 2;
        right = position.x + (animation.getFrameWidth() * getScaleX()) / 2;
        bottom = position.y + (animation.getFrameHeight() * getScaleY()) / 2;
        // The box is asymmetric: it reaches half a frame height below the position but four scaled
        // frame heights above it.
        top = position.y - (animation.getFrameHeight() * getScaleY() * 4);
    }

    public void initComponents() {
        animation = new SkeletonAnimation(this, BitmapCacher.parachuteSkeleton);
        animation.setAnimation(Constants.PARACHUTE.flyId, false, -1);
        // Game.ignoreRewards chooses a plain bounding box; otherwise the collision follows the
        // skeleton's own shapes.
        if(Game.ignoreRewards) {
            collision = new CollisionAABB(this);
        }else {
            collision = new CollisionSpine(animation.skeleton.skeleton);
        }
        animation.update();
        animation.update();
    }

    public final void playCloseAnimation() {
        animation.setAnimation(Constants.PARACHUTE.manualId, false, 1);
    }

    public void playOpenAnimation() {
        animation.setAnimation(Constants.PARACHUTE.autoId, false, 1);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, animation.skeleton.skeleton, cameraPosition);
        // The tint is set after drawing, so a changed tintColor shows from the next paint.
        if (tintColor != null) { //add effects
            animation.skeleton.skeleton.setColor(tintColor);
        }
        if (collision != null)
            collision.debugDraw(polygonSpriteBatch, cameraPosition);
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void _deallocateClass() {
        // A re-entrant call made while super._deallocateClass runs returns at once instead of
        // deallocating twice.
        if (isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }
}
