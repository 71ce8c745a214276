/*
 * Implements a booster that sits on the player's body bone and removes itself when its timer runs
 * out. The constructor runs initialize, which reads float settings from the entity's own map
 * attributes with the shared booster config as fallback. It also starts a static timer and stores
 * two lerp values in static fields that outlive the object. Each update re-anchors the magnet to
 * the player and checks the timer; activate ends it early with the same teardown. On destroy it
 * calls HUDManager.enablePowerUp with "magnet".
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

public class MagnetBooster extends  BoosterParent {

    /**
     * Static, so constructing a new magnet replaces the timer of any earlier one; activate and
     * update both stop this shared instance.
     */
    public static Timer shieldTimer;
    /**
     * Static copies of the CoinLerpX and CoinLerpY settings, written in initialize and still set
     * after the magnet is removed.
     */
    public static float coinLerpX;
    public static float coinLerpY;
    public ConfigrationAttributes configAttributes;

    /**
     * The per-entity map attribute wins and the booster config value for the same key is the
     * fallback; if both give null, Float.parseFloat(null) throws NullPointerException, and
     * non-numeric text throws NumberFormatException.
     */
    private float getFloatAttribute(String key) {
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(key, configAttributes.attributes.get(key)));
    }

    @Override
    public void activate() {
        // Stopping the timer here keeps update from running its expiry branch again, and the
        // overlay is reset as on natural expiry.
        shieldTimer.stop();
        setRemove(true);
        ViewGameplay.getInstance().resetBoosterOverlay();
    }

    public void initialize() {
        // Must be set before any getFloatAttribute call below, since that method falls back to it.
        configAttributes = BitmapCacher.boosterConfig;

        animation = new SkeletonAnimation(this, BitmapCacher.boostersSkeleton);
        animation.skeleton.setAnimationByName("magnet", true);

        collision = new CollisionAABB(this);
        collision.aabb.shrinkPercentX = 0;
        collision.aabb.shrinkPercentY = 0;
        collision.setLayer("playerLayer");

        coinLerpX = getFloatAttribute("CoinLerpX");
        coinLerpY = getFloatAttribute("CoinLerpY");
        // The duration comes from the ShieldTimer setting and the countdown begins at
        // construction.
        shieldTimer = new Timer(getFloatAttribute("ShieldTimer"));
        shieldTimer.start();

        //place the magnet next to the player
        Player player = ViewGameplay.playerQuery.getPlayer();
        // Initial placement offset by the player's collision width and height; the first update
        // overwrites it with the body bone position.
        this.position.x = player.position.x + player.collision.getWidth();
        this.position.y = player.position.y + player.collision.getHeight();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HUDManager.enablePowerUp("magnet");
    }


    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        //draw animatedSkeleton
        this.animation.skeleton.skeleton.getRootBone().setRotation(-90);
        // The root bone rotation of -90 is set again on every paint, just before drawing.
        SpineSkeleton.drawSkeletonAtPoint(polyBatch, this.animation.skeleton.skeleton, cameraPoint);

        collision.debugDraw(polyBatch, cameraPoint);//draw debugAABB
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public boolean onCollision(GameObject obj) {
        // Collisions never report a hit for this object.
        return false;
    }

    @Override
    public void update() {
        animation.update();
        collision.updateBounds();//AABB
        Entity player = ViewGameplay.playerQuery.getPlayer();
        // Follows the world position of the player's "body" bone, looked up twice per frame.
        position.x = player.animation.skeleton.skeleton.findBone("body").getWorldX();
        position.y = player.animation.skeleton.skeleton.findBone("body").getWorldY();
        // The isRunning check means advanceFrame is only called while the timer runs; when it
        // reports completion the magnet gets the same teardown as activate.
        if (shieldTimer.isRunning() && shieldTimer.advanceFrame()) {
            shieldTimer.stop();
            setRemove(true);
            ViewGameplay.getInstance().resetBoosterOverlay();
        }

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void updateObjectBounds() {
        // Bounds are centred on position, with half the collision width and height on each side.
        this.left = this.position.x - this.collision.getWidth() / 2;
        this.right = this.position.x + this.collision.getWidth() / 2;
        this.top = this.position.y - this.collision.getHeight() / 2;
        this.bottom = this.position.y + this.collision.getHeight() / 2;
    }

    public MagnetBooster(int id, EntityMapInfo ee) {
        super(id, ee);
        // initialize runs only after the base constructor has finished.
        initialize();
    }
}
