/*
 * Plays a one-shot watch skeleton animation at a fixed point, drawn just above the player, and
 * reports back to the entity that created it. Each update advances the animation. When the
 * animation state completes, it sets finished, sends event 615 with itself to the owner and marks
 * itself for removal. It is always updated, always counts as inside any rect, and ignores
 * collisions.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class Watch extends GameObject {

    public Entity owner;
    public boolean finished;
    public boolean deallocating = false;
    public Watch(float x, float y, Entity owner) {
        super(349);
        BitmapCacher.loadWatch();
        this.position = new Point(x, y);
        BitmapCacher.loadWatch();
        this.animation = new SkeletonAnimation(this, BitmapCacher.watchSkeleton);
        this.owner = owner;

        // Needs a player in ViewGameplay.playerQuery at construction; the draw order is taken
        // once, one above the player's, and does not follow later changes.
        drawOrder = ViewGameplay.playerQuery.getPlayer().drawOrder + 1;
    }

    @Override
    public void _deallocateClass() {
        // If the owner's deallocation leads back here, the nested call returns at once;
        // deallocating this watch also deallocates its owner.
        if (deallocating)
            return;

        deallocating = true;

        if (owner != null)
            owner._deallocateClass();
        owner = null;
        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cDPoint) {
        // hide skips drawing only; update still advances the animation.
        if (hide) return;
        SpineSkeleton.drawSkeletonAtPoint(g, animation.skeleton.skeleton, cDPoint);
    }

    @Override
    public void updateObjectBounds() {

    }

    @Override
    public void paintDebug(PolygonSpriteBatch g, Point cDPoint) {

    }

    @Override
    public void update() {
        animation.update();
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        return true;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void deallocate() {
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void animationStateComplete(int animationID) {
        finished = true;
        if (owner != null)
            owner.onExternalEvent(615, this);
        this.setRemove(true);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String command, float param) {

    }

}
