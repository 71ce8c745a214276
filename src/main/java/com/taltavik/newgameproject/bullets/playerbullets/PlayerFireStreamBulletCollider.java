/*
 * Acts as an invisible, pooled hitbox spawned by the fire-stream emitter. It moves along its
 * velocity at speed 17 until lifeTimer5 elapses, and clears its hit list on each effectTimer
 * interval so it can damage the same targets repeatedly. Its collider is sized as the axis-aligned
 * bounds of a 200-by-100 rectangle turned by the angle stored in extraDamageRate. Painting draws
 * only the collider and bounds outlines.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;

public class PlayerFireStreamBulletCollider extends Bullet {
    public static ObjectPool bulletPool;
    public Timer lifeTimer5;
    public Timer effectTimer;
    /**
     * Records the UID of the most recent collider from createFromPool; it is set before that
     * collider's setup runs.
     */
    public static int lastSpawnedUid;


    public PlayerFireStreamBulletCollider() {
        super(123, 1);
        collision = new CollisionAABB(this);
        collision.setLayer("playerBullet");
        scoreValue = 13;
        lifeTimer5 = new Timer(0.9f);
        this.effectTimer = new Timer(0.5f);
        movementSpeed = 17;
    }


    public static PlayerFireStreamBulletCollider createFromPool(BulletData bulletData) {
        PlayerFireStreamBulletCollider bullet = (PlayerFireStreamBulletCollider) bulletPool.obtain(PlayerFireStreamBulletCollider.class);
        lastSpawnedUid = bullet.UID;
        bullet.setupFromData(bulletData);
        // The bullet is added both as a map entity and to gameObjects, after setup has filled in
        // its position and bounds.
        PolygonMap.getInstance().addEntity(bullet);
        PolygonMap.getInstance().gameObjects.add(bullet);
        return bullet;
    }

    @Override
    public void onBulletDestroyed() {
    }

    @Override
    public void onBulletCollided(GameObject gameObject) {
    }

    @Override
    public void onBulletHitEntity(GameObject gameObject) {
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        collision.debugDraw(polygonSpriteBatch, point);
        drawBounds(polygonSpriteBatch, point);

    }

    @Override
    public void updateAnimation() {
    }

    @Override
    public void updateBullet() {
        if (lifeTimer5.advance(deltaTime)) {
            lifeTimer5.stop();
            setRemove(true);
        }
        if (effectTimer.advance(deltaTime)) {
            hitObjects.clear();
        }
        // Moves the collider by the fixed movementSpeed set in the constructor.
        BulletUtils.advancePosition(this, movementSpeed);


    }

    @Override
    public void updateCollisionBox() {
        // extraDamageRate holds the travel angle in degrees here. For example, 0 gives 200 by 100,
        // 90 gives 100 by 200, and 45 gives about 212 by 212.
        float a = Math.abs(extraDamageRate);
        float rotWidth = Math.abs(Utility.cosDegrees(a)) * 200 + Math.abs(Utility.sinDegrees(a)) * 100;
        float rotHeight = Math.abs(Utility.cosDegrees(a)) * 100 + Math.abs(Utility.sinDegrees(a)) * 200;
        collision.aabb.resizeBounds(Math.abs(rotWidth), Math.abs(rotHeight));
    }

    /**
     * This function refreshes the bullet properties when instantiating an object from the pool.
     */
    public void setupFromData(BulletData bulletData) {

        initialize();

        loadFromData(bulletData);
        currentHP = bulletData.hp;
        maxHP = bulletData.hp;
        setRemove(false);
        // These provisional 200-by-200 bounds around the spawn point are replaced by
        // updateObjectBounds a few steps later.
        left = position.x - 100;
        right = position.x + 100;
        top = position.y - 100;
        bottom = position.y + 100;


        // Horizontal directions are handled without angleDegrees: positive x gives 0 and negative
        // x gives 180. Other cases pass y negated.
        if(velocity.y==0)
        {
            extraDamageRate = velocity.x>0?0:180;
        }
        else {
           extraDamageRate = Utility.angleDegrees(velocity.x,-velocity.y);
        }
        hitObjects.clear();
        // The collider starts at 100 by 100 before updateObjectBounds copies its extents into
        // left, right, top and bottom.
        collision.aabb.resizeBounds(100, 100);
        updateObjectBounds();
        // Restarting both timers gives every reused instance its full lifetime and a fresh
        // hit-clear interval.
        lifeTimer5.start();
        effectTimer.start();
        setupOnSpawn(bulletData);
    }

    @Override
    public void onDestroy() {
        // The life timer is stopped before the instance goes back to the pool; setupFromData
        // restarts it on reuse.
        if (lifeTimer5.isRunning()) {
            lifeTimer5.stop();
        }
        bulletPool.release(this);
    }


    @Override
    public void animationEvent(int event, float trackTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int stateIndex) {

    }

    @Override
    public void updateObjectBounds() {
        // Object bounds follow the collider's current extents rather than the position.
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom = collision.getMaxY();
    }
}
