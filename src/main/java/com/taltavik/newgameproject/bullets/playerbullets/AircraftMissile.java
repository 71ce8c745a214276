/*
 * Pooled player missile with two flight modes chosen at spawn. A diving missile falls under
 * gravity at half movementSpeed with rotation 90 from the start. A non-diving missile first drops
 * under plain gravity, and once its animation chain reaches airStrike13Id it flies horizontally
 * instead. spawn pulls an instance from the static pool, runs initFromData and registers it with
 * the PolygonMap lists, and onDestroy returns it to the pool. On destruction painting is
 * suppressed and an in-air explosion may be created at the "bloodBone" position.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class AircraftMissile extends Bullet
{

    /**
     * Loaded on first construction. The constructor does not call applyConfigAttributes, so
     * initFromData copies damage, speed, gravity and the velocity cap from it explicitly.
     */
    public static ConfigrationAttributes config;
    public static ObjectPool pool;
    public boolean releasing = false;
    /**
     * Set on every spawn; it is checked first in updateBullet, so it fixes the flight mode for the
     * missile's whole life.
     */
    public boolean diving;

    public AircraftMissile() {
        super(113, 1);
        loadConfig();
        this.animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if (this.animation.skeleton != null) {
            this.boneAttachment = this.animation.skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        this.collision.setLayer("playerBullet");

    }

    public static void _deallocateStatic(){
        if (config != null) config.dispose();
        config = null;
        if (pool != null) {
            Object[] o = pool.pools.values();
            for(int s = 0 ; s < pool.pools.size() ; s++){
                ArrayList l = (ArrayList)o[s];
                for(int i = 0 ; i < l.size() ; i++){
                    if(l.get(i) != null)
                        ((AircraftMissile)l.get(i))._deallocateClass();
                }
                l.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic()
    {
        config = null;
        pool = null;
    }

    public static AircraftMissile spawn(BulletData bulletData,boolean diving)
    {
        // Returns null, after logging, when the pool has no free instance.
        AircraftMissile bullet = (AircraftMissile) pool.obtain(AircraftMissile.class);
        if (bullet == null) {
            logPoolEmpty("AircraftMissile");
            return null;
        }
        bullet.initFromData(bulletData, diving);
        PolygonMap.getInstance().addEntity(bullet);
        PolygonMap.getInstance().gameObjects.add(bullet);
        return bullet;
    }

    private void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/AircraftMissile.csv");
        }
    }

    @Override
    public void onBulletDestroyed() {
        isPaintSuppressed = true;
        // The explosion is created only when there is no impactVFX, the explosion is not yet
        // handled, and the missile still overlaps PolygonMap.objectRemoveRect.
        if (impactVFX == null && !explosionHandled && Utility.entityIntersectsRect(this, PolygonMap.objectRemoveRect)) {
            VFX.createVFX(VFX.IN_AIR_EXPLOSION, boneAttachment.getWorldX(), boneAttachment.getWorldY(), false, 1, this);
        }
    }

    @Override
    public void onBulletCollided(GameObject gameObject) {
    }

    @Override
    public void onBulletHitEntity(GameObject enemy) {

    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int i) {
        // Chains the animations airStrike11Id, then airStrike12Id, then airStrike13Id; reaching
        // airStrike13Id switches a non-diving missile to horizontal flight.
        if(i == Constants.BulletState.airStrike11Id)
            this.animation.setAnimation(Constants.BulletState.airStrike12Id, false,1);
        else if (i == Constants.BulletState.airStrike12Id) {
            this.animation.setAnimation(Constants.BulletState.airStrike13Id, false, -1);
        }
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, animation.skeleton.skeleton, cameraPos);
    }

    @Override
    public void updateBullet() {
        // Diving takes priority over the animation check, so a diving missile never takes the
        // horizontal branch even though it plays airStrike13Id. Example: velocity.y 400, deltaTime
        // 0.02, movementSpeed 2 gives 400*0.02*2/2 = 8 units.
        if(diving){
            applyGravity();
            position.y += velocity.y * deltaTime * movementSpeed/2;
        }else if(animation.currentAnimation == Constants.BulletState.airStrike13Id){
            // Horizontal flight applies no gravity and leaves y unchanged.
            position.x += velocity.x * movementSpeed * deltaTime;
        }else{
            applyGravity();
            // Before the chain ends, the drop uses raw velocity with no movementSpeed factor.
            position.y += velocity.y * deltaTime;
        }
    }


    @Override
    public void _deallocateClass() {
        // Stops a nested call from running the superclass teardown twice.
        if (releasing) return;
        releasing = true;
        super._deallocateClass();
        releasing = false;
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    public void initFromData(BulletData data, boolean dive) {
        initialize();
        loadFromData(data);
        // The owner is taken from ownerEntity in the data.
        ownerEntity = data.ownerEntity;
        diving = dive;
        animation.skeleton.skeleton.setToSetupPose();
        if(diving) {
            animation.setAnimation(Constants.BulletState.airStrike13Id, false, -1);
            // Diving missiles start directly at airStrike13Id facing 90 degrees; the non-diving
            // path keeps the rotation loadFromData set.
            rotation = 90;
        }
        else {
            animation.setAnimation(Constants.BulletState.airStrike11Id, false,1);
        }
        animation.skeleton.skeleton.getRootBone().setScale(data.scaleX,data.scaleY);
        // A nonzero hp in the data overrides the configured hp. Zero falls back to
        // config.hp.
        currentHP = maxHP = (data.hp == 0) ? config.hp : data.hp;
        damage = config.damage;
        movementSpeed = config.speed;
        gravity = config.gravity;
        maxVelocityY =  config.maxDownwardVelocity;

        setRemove(false);
        // onBulletDestroyed suppresses painting, so a reused pooled missile has to be made visible
        // again here.
        isPaintSuppressed = false;
        reset();
        updateObjectBounds();
        collision.updateBounds();
        this.collision.setLayer("playerBullet");
        setupOnSpawn(data);
    }
}
