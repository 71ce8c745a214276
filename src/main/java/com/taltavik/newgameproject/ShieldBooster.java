/*
 * A shield booster that follows the player's body bone and expires on a timer. initialize, run
 * from the constructor, builds the skeleton and collision box and starts a static shieldTimer
 * whose length comes from the map entry's ShieldTimer attribute or else the booster config. Each
 * update moves the shield onto the player and, once the timer finishes, stops it, flags the object
 * for removal and resets the booster overlay. activate does the same at once and also enables the
 * shield power-up on the HUD, which onDestroy does as well.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class ShieldBooster extends BoosterParent {
    /**
     * Static, so creating a second ShieldBooster replaces the timer the first one reads.
     */
    public static Timer shieldTimer;

    public ConfigrationAttributes config;

    public ShieldBooster(int id, EntityMapInfo mapInfoInstance) {
        super(id, mapInfoInstance);
        initialize();
    }

    @Override
    public void activate() {
        HUDManager.enablePowerUp("shield");
        shieldTimer.stop();
        setRemove(true);
        ViewGameplay.getInstance().resetBoosterOverlay();
    }

    public void initialize() {
        config = BitmapCacher.boosterConfig;

        animation = new SkeletonAnimation(this, BitmapCacher.boosterVfxSkeleton);
        animation.skeleton.setAnimationByName("shield", true);

        collision = new CollisionAABB(this);
        collision.aabb.shrinkPercentX = 0;
        collision.aabb.shrinkPercentY = 0;
        collision.setLayer("playerLayer");

        // The map entry's value wins and the config value is the fallback; if both are absent
        // Float.parseFloat receives null and throws.
        shieldTimer = new Timer(Float.parseFloat(entityMapInfo.attributes.getOrDefault("ShieldTimer", config.attributes.get("ShieldTimer"))));
        shieldTimer.start();

        Player player = ViewGameplay.playerQuery.getPlayer();

        // The first position is offset from the player by one collision width and height; update
        // moves it onto the body bone on the first frame.
        position.x = player.position.x + player.collision.getWidth();
        position.y = player.position.y + player.collision.getHeight();
    }

    @Override
    public void animationEvent(int a, float b, String c) {

    }

    @Override
    public void animationStateComplete(int a) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HUDManager.enablePowerUp("shield");
    }

    @Override
    public void paint(PolygonSpriteBatch ex_spriteBatch, Point offset) {
        // The root is turned to -90 before every draw, then drawn at the camera offset.
        animation.skeleton.skeleton.getRootBone().setRotation(-90);
        SpineSkeleton.drawSkeletonAtPoint(ex_spriteBatch, animation.skeleton.skeleton, offset);
        collision.debugDraw(ex_spriteBatch, offset);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(GameObject g) {
        return false;
    }

    @Override
    public void updateObjectBounds() {
        // Bounds are centred on position with the collision box's full width and height.
        left = position.x - collision.getWidth() / 2;
        right = position.x + collision.getWidth() / 2;
        top = position.y - collision.getHeight() / 2;
        bottom = position.y + collision.getHeight() / 2;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        animation.update();
        collision.updateBounds();

        Entity player = ViewGameplay.playerQuery.getPlayer();

        position.x = player.animation.skeleton.skeleton.findBone("body").getWorldX();
        position.y = player.animation.skeleton.skeleton.findBone("body").getWorldY();

        // The isRunning test skips this after activate has already stopped the timer; when
        // advanceFrame reports true the shield ends the way activate does, without the HUD call.
        if(shieldTimer.isRunning() && shieldTimer.advanceFrame()) {
            shieldTimer.stop();
            setRemove(true);
            ViewGameplay.getInstance().resetBoosterOverlay();

        }
    }
}
