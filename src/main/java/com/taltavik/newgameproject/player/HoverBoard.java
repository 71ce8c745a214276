/*
 * Creates a board entity (ID 310) from map info that carries the player. attachToPlayer() puts the
 * player so its root bone rests on the board's "enemyBullet" bone. Each update() then keeps the
 * board under the player horizontally until the player's isOnHoverBoard flag clears.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.platform.SpineSkeleton;

public class HoverBoard extends GameObject {

    public Player player;
    public Bone bone;
    public boolean attachedToPlayer;
    public boolean deallocating = false;

    public HoverBoard(EntityMapInfo mapInfo) {
        super(310, mapInfo);
        position = new Point(mapInfo.position[0], mapInfo.position[1]);
        animation = new SkeletonAnimation(this, BitmapCacher.spareSkeleton2);
        animation.setAnimation(Constants.BulletState.hoverBoardId, false, -1);
        // This bone is the surface the player is aligned to in attachToPlayer().
        bone = animation.skeleton.skeleton.findBone("enemyBullet");
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayer("bulletIgnorePlatform");
        facingDirection = 1;
    }

    /**
     * Keeps the player's offset between root bone and position. For example, a root bone at y 150
     * with position y 200 gives an offset of -50. With the board bone at 300 the player moves to
     * 350, which puts the root bone at 300.
     */
    public void attachToPlayer(Player player) {
        // keep the player's offset to its root bone, relative to the board's bone
        float diffFromRoot = player.rootBone.getWorldY() - player.position.y;
        player.position.y = bone.getWorldY() - diffFromRoot;
        this.player = player;
        attachedToPlayer = true;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        bone = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject withObject) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, animation.skeleton.skeleton, point);
        collision.debugDraw(polygonSpriteBatch, point);
    }

    @Override
    public void update() {
        // The board follows the player's x while attached and clears the slow-motion visuals
        // target every frame.
        if (attachedToPlayer) {
            position.x = player.position.x;
            player.slowMoVisuals.setTarget(null);
        }
        // Detaching happens after the follow step, so on the frame the player leaves the board it
        // still follows once.
        if (player != null) {
            if (!player.isOnHoverBoard) {
                attachedToPlayer = false;
            }
        }
        GameObjectUtils.updatePhysics(this);
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
        collision.updateBounds();
    }
}
