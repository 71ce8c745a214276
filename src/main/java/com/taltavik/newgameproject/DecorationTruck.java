/*
 * Models an army truck prop that applies physics to itself each update and offers a collision on
 * the rideableVehicle layer. initialize loads the truck skeleton, flips and scales it, and poses
 * it once. It then builds the AABB collision and looks up two bounding-box children and two
 * landing bones. Each update applies physics, advances the animation and refreshes the collision
 * bounds in that order. When a human enemy collides, the truck checks whether the child named
 * "boundingbox" is among the collision's hit children, uses that to choose the landing bone, and
 * snaps the enemy onto that bone's height.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class DecorationTruck extends GameObject {
    public Bone activeBone;
    public Bone bone2, boneA;
    public int boundingBoxIndex;
    public int boundingBox2Index;


    public boolean isDeallocating = false;

    public DecorationTruck(EntityMapInfo e) {
        super(9001, e);

        BitmapCacher.loadArmyTruck();
        initialize();
    }

    public boolean isOverlappingOthers() {
        // Children are matched by instanceId against the child at boundingBox2Index, which
        // initialize resolved from the name "boundingbox".
        Collision child = this.collision.spineAABB.getChild(boundingBox2Index);
        Iterator iterator = this.collision.spineAABB.hitChildren.iterator();

        while (iterator.advance()) {
            Collision bb = ((Collision)iterator.getCurrent());

            if (bb.instanceId == child.instanceId) {
                return true;
            }
        }

        return false;
    }

    public final void landObjectOnTruck(GameObject gameObject) {
        // An overlapping truck lands objects on bone2; otherwise the bone named "A" is used.
        if (isOverlappingOthers()) {
            activeBone = bone2;
        } else {
            activeBone = boneA;
        }

        // The object lands only if it is not already on ground and its position plus half its
        // collision height is past the bone's world Y. Velocity is zeroed and the object is placed
        // so those two values meet: with bone Y 500, height 40 and y 490, 510 passes 500 and y
        // becomes 480.
        if (gameObject.position.y + gameObject.collision.getHeight() / 2 > activeBone.getWorldY() && !gameObject.isOnGround) {
            gameObject.velocity.y = 0;
            gameObject.isOnGround = true;
            gameObject.position.y = activeBone.getWorldY() - gameObject.collision.getHeight() / 2;
        }
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while deallocation is already under way, and drops the bone
        // references.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        bone2 = null;
        boneA = null;
        activeBone = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void animationEvent(int trackId, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int id) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    public void initialize() {
        animation = new SkeletonAnimation(this, BitmapCacher.armyTruckSkeleton, true);
        animation.setAnimation(Constants.ARMY_TRUCK.walkForwardId, false, -1);
        animation.skeleton.skeleton.setFlipX(true);
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        // The skeleton is posed before the collision is built so its bounding boxes have
        // positions. The bones are looked up by name afterwards.
        animation.update();
        collision = new CollisionSpineAABB(animation.skeleton.skeleton,this);
        boundingBox2Index = collision.spineAABB.getChildIndex("boundingbox");
        boundingBoxIndex = collision.spineAABB.getChildIndex("boundingbox2");
        collision.setLayer("rideableVehicle");
        this.gravity = 1;
        this.maxVelocityY = 4;
        bone2 = animation.skeleton.skeleton.findBone("bone2");
        boneA = animation.skeleton.skeleton.findBone("A");
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {

        // Only human enemies are handled, and the method returns false in every case.
        if (gameObject.isEnemy) {
            if (gameObject.enemy.isHuman) {
                {
                    landObjectOnTruck(gameObject);
                }
            }
        }

        return false;
    }


    @Override
    public void paint(PolygonSpriteBatch p, Point cameraPoint) {
        SpineSkeleton.drawSkeletonAtPoint(p, animation.skeleton.skeleton, cameraPoint);
        collision.debugDraw(p, cameraPoint);
    }

    @Override
    public void update() {
        GameObjectUtils.updatePhysics(this);
        animation.update();
        collision.updateBounds();
    }
}
