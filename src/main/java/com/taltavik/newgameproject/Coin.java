/*
 * A collectible coin, created in bursts by spawnCoins or singly by spawnCoin and added to the
 * map's entity list. Each update moves it by its velocity. Once the player touches it, it is
 * pulled toward the player with a growing blend factor and collected within 20 units, which adds
 * to the score, plays a sound and marks it for removal. A running MagnetBooster shield timer also
 * pulls it toward the player.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class Coin extends GameObject {

    /**
     * Both hashes come from the same name, so the idle loop reuses the collect animation.
     */
    public static final int collectAnimation = PlatformService.hashString("coin");
    public static final int idleAnimation = PlatformService.hashString("coin");

    public boolean collected;
    public boolean attracted;
    public float lerpFactor;

    public Coin(EntityMapInfo mapData) {
        super(359, mapData);
    }

    public static void spawnCoins(Point position) {
        // Spawns 30 to 50 coins around the position, each with a random x velocity in -1 to 1 and
        // y velocity in 1.5 to 2, drawn 5 above the player's draw order.
        int howMany = PlatformService.randomIntInRange(30, 50);
        Coin[] coins = new Coin[howMany];
        for (int i = 0; i < howMany; i++) {
            coins[i] = new Coin(position.x + PlatformService.randomIntInRange(-60, 60), position.y + PlatformService.randomIntInRange(-50, 50));
            coins[i].velocity = new Point(PlatformService.randomFloat(-1.0f, 1.0f), PlatformService.randomFloat(1.5f, 2.0f));
            PolygonMap.getInstance().entityList.add(coins[i]);
            coins[i].drawOrder = ViewGameplay.playerQuery.getPlayer().drawOrder + 5;
        }
    }

    public static Coin spawnCoin(float x, float y) {
        Coin coin = new Coin(x, y);

        PolygonMap.getInstance().entityList.add(coin);
        return coin;
    }

    /**
     * Unlike the map constructor, this one builds its own skeleton, AABB collision on the
     * player-only layer and sound, and starts with lerpFactor 0.3 and y velocity 1.5.
     */
    public Coin(float x, float y) {
        super(359);

        this.position.setXY(x, y);
        this.velocity.setXY(0, 1.5f);

        this.animation = new SkeletonAnimation(this, BitmapCacher.powerUpSkeleton);
        animation.setAnimation(collectAnimation, false, 1);

        this.collision = new CollisionAABB(this);

        CollisionAABB aabb = (CollisionAABB)this.collision;
        aabb.shrinkPercentX = -1500;
        aabb.shrinkPercentY = -1500;

        this.collision.setLayer("onlyWithPlayer");

        lerpFactor = 0.3f;
        SoundManager.loadSound(111, "audio/player/coinCollected.ogg");
        this.animation.skeleton.setTimeScale(3);
    }

    public void delayedUpdate() {

    }

    /**
     * Setting collected makes onCollision return at once on any later call while the coin waits
     * for removal.
     */
    public final void collect() {
        this.collected = true;
        this.collision.setLayer("ignoreCollisions");
        //Add to score
        ScoreManager.incrementCoins();
        //Play coin sound
        SoundManager.playSoundWithVolume(111, 1.0f, false);
        //Mark for removal
        this.setRemove(true);
    }

    @Override
    public void animationStateComplete(int trackID) {
        if (trackID == collectAnimation) {
            this.animation.setAnimation(idleAnimation, true, -1);
        }
    }

    @Override
    public void animationEvent(int trackID, float time, String eventName) {

    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean onCollision(GameObject obj) {
        if (this.collected) return false;

        // Only an object with ID 100 that isPlayer accepts starts the attraction; the coin is
        // collected in update, not here.
        if (obj.ID == 100) {
            if (ViewGameplay.playerQuery.isPlayer(obj)) {
                //activate lerp tween towards player
                this.attracted = true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch pbb, Point cameraPoint) {
        SpineSkeleton.drawSkeletonAtPoint(pbb, animation.skeleton.skeleton, cameraPoint);
        this.collision.debugDraw(pbb, cameraPoint);
    }

    @Override
    public void update() {

        Entity player = ViewGameplay.playerQuery.getPlayer();

        if (!this.attracted && !ViewGameplay.inputBlocked) {
            PolygonMap.frameIndex++;
        } else {

            // Pull the coin towards the player
            float squaredDist = Utility.squaredDistanceBetween(player.position, this.position);

            this.position.x = Utility.lerp(this.position.x, player.position.x, lerpFactor);
            this.position.y = Utility.lerp(this.position.y, player.position.y, lerpFactor);
            // The blend factor grows by 0.01 each frame, so the pull tightens the longer it runs.
            lerpFactor += 0.01f;

            if (squaredDist < 400)
                collect();
        }


        // Velocity is applied every frame, scaled by deltaTime, whether or not the coin is
        // attracted.
        this.position.x += this.velocity.x * deltaTime;
        this.position.y += this.velocity.y * deltaTime;

        this.animation.setFrame(3);
        this.collision.updateBounds();



        // Magnet pull, applied after movement, with per-axis factors taken from MagnetBooster.
        if (MagnetBooster.shieldTimer != null && MagnetBooster.shieldTimer.isRunning()) {
            Entity player1 = ViewGameplay.playerQuery.getPlayer();
            this.position.x = MathUtils.lerp(this.position.x, player1.position.x, MagnetBooster.coinLerpX);
            this.position.y = MathUtils.lerp(this.position.y, player1.position.y, MagnetBooster.coinLerpY);
        }
    }

}
