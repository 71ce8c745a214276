/*
 * Pooled player bomb dropped during an air strike. spawn takes an instance from the shared static
 * pool, initFromData resets it from a BulletData and the CSV-backed config, and the bomb is
 * registered with the PolygonMap entity and object lists. Each frame updateBullet moves it in a
 * straight line, and checkCollisionAhead first waits out a 0.22 second timer, then probes terrain
 * and destroys the bomb on contact. Enemy hits go through onCollision, which shares the
 * AirStrikePlane.hitEnemies map, so an enemy already recorded there is not damaged again.
 * onDestroy hands the instance back to the pool, and _deallocateStatic tears down the config and
 * every pooled instance.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.player.AirStrikePlane;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class AirStrikeBomb extends Bullet
{

    /**
     * Loaded once by the first constructed instance and shared by every bomb; _initStatic clears
     * it and _deallocateStatic disposes it.
     */
    public static ConfigrationAttributes config;
    /**
     * Must be assigned before spawn is called, since spawn dereferences it without a check.
     */
    public static ObjectPool pool;
    /**
     * Grace timer restarted for 0.22 seconds on every spawn; while it runs, checkCollisionAhead
     * skips the terrain probe.
     */
    public Timer lifeTimer4;
    /**
     * Guards _deallocateClass against re-entering itself while the superclass teardown runs.
     */
    public boolean releasing = false;

    public AirStrikeBomb() {
        super(115, 1);
        // loadConfig must come before applyConfigAttributes, because config is static and stays
        // null until the first instance loads it.
        loadConfig();
        applyConfigAttributes(config);
        this.animation = new SkeletonAnimation(this, BitmapCacher.spareSkeleton4);
        if (this.animation.skeleton != null) {
            this.boneAttachment = this.animation.skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        this.collision.setLayer("playerBullet");
        this.lifeTimer4 = new Timer(0.22f);
        this.scoreValue = 312;
    }

    public static void _deallocateStatic(){
        if (config != null) config.dispose();
        config = null;
        if (pool != null) {
            // Every list in the pool is walked, so instances that are handed out are deallocated
            // along with free ones; each list is then cleared and the pool disposed.
            Object[] o = pool.pools.values();
            for(int s = 0 ; s < pool.pools.size() ; s++){
                ArrayList l = (ArrayList)o[s];
                for(int i = 0 ; i < l.size() ; i++){
                    if(l.get(i) != null)
                        ((AirStrikeBomb)l.get(i))._deallocateClass();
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

    public static AirStrikeBomb spawn(BulletData bulletData)
    {
        // An exhausted pool yields null; the empty pool is logged and the caller receives null
        // instead of a bomb.
        AirStrikeBomb bullet = (AirStrikeBomb) pool.obtain(AirStrikeBomb.class);
        if (bullet == null) {
            logPoolEmpty("AirStrikeBomb");
            return null;
        }
        bullet.initFromData(bulletData);
        PolygonMap.getInstance().addEntity(bullet);
        PolygonMap.getInstance().gameObjects.add(bullet);
        return bullet;
    }


    private void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/AirStrikeBomb.csv");
        }
    }

    @Override
    public void onBulletDestroyed() {
        setRemove(true);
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

    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, animation.skeleton.skeleton, cameraPos);
    }

    @Override
    public void updateBullet() {
        // Gravity is not applied here. Example: velocity (0, 1), movementSpeed 500, deltaTime
        // 0.016 moves the bomb 8 units down per frame.
        position.y += velocity.y * movementSpeed * deltaTime;
        position.x += velocity.x * movementSpeed * deltaTime;
    }

    @Override
    public boolean shouldUpdateObject(Rect onUpdateRect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect updateRect) {
        return true;
    }



    @Override
    public void _deallocateClass() {
        if (releasing) return;
        releasing = true;
        if (lifeTimer4 != null) lifeTimer4.clearDead();
        lifeTimer4 = null;
        super._deallocateClass();
        releasing = false;
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public void checkBoundsAndDestroy() {
        // Bounds-based removal is held back until the bomb is more than 300 units below the
        // camera's bottom edge; with bottom 1000, only y > 1300 reaches the inherited check.
        if(position.y > CameraController.getBottom() + 300){
            super.checkBoundsAndDestroy();
        }
    }


    @Override
    public void checkCollisionAhead() {
        // On the frame where advance reports completion the timer is stopped, so later frames fall
        // through to the probe.
        if(lifeTimer4.isRunning()){
            if(lifeTimer4.advance(deltaTime)) lifeTimer4.stop();
            return;
        }
        // The probe point is one full velocity step ahead, not scaled by deltaTime or
        // movementSpeed.
        float predictedX = position.x + velocity.x;
        float predictedY = position.y + velocity.y;
        // Type 2 bombs also match polygons flagged FLAG_IGNORE_ENEMY_BULLETS; every other type
        // matches death polygons only.
        int mask = (type == 2)? CollisionPoly.FLAG_DEATH | CollisionPoly.FLAG_IGNORE_ENEMY_BULLETS :  CollisionPoly.FLAG_DEATH;
        CollisionPoly p = PolygonMap.getInstance().getPolygonAtWithMask(predictedX, predictedY, mask);
        if(p != null) {
            // A polygon that lets player bullets through is dropped unless it is marked as
            // obstructing air-strike bombs.
            if(hasPolyFlag(p) && !p.obstructsAirStrikeBomb) p = null;
        }
        if(p != null && !p.ignoresBullets) {
            // A polygon that ignores rising bullets does not stop the bomb while isPastOldY holds.
            if(p.ignoresRisingBullets && isPastOldY()){
                return;
            }
            isOnGround = true;
            destroyBullet();
        }
    }

    public final boolean hasPolyFlag(CollisionPoly p) {
        int t = (CollisionPoly.FLAG_IGNORE_PLAYER_BULLETS);
        return (p.flags & t) != 0;
    }

    public void initFromData(BulletData data) {
        initialize();
        loadFromData(data);
        animation.skeleton.skeleton.setToSetupPose();
        // The usesJetParticles flag picks between the two animations. The single update applies
        // the pose before the root bone is scaled.
        int state = (usesJetParticles) ? Constants.BulletState.airStrike2CrId : Constants.BulletState.airStrike23Id;
        this.animation.setAnimation(state, true, -1);
        this.animation.update();
        animation.skeleton.skeleton.getRootBone().setScale(data.scaleX,data.scaleY);
        // These config values are assigned after loadFromData, so they override anything the data
        // set for the same fields.
        maxHP = currentHP = config.hp;
        movementSpeed = config.speed;
        gravity = config.gravity;
        maxVelocityY = config.maxDownwardVelocity;
        data.rotation = 180 - rotation;

        setRemove(false);
        reset();
        updateObjectBounds();
        collision.updateBounds();
        this.collision.setLayer("playerBullet");
        // Restarting the timer on each spawn gives a reused pooled bomb the same grace period as a
        // new one.
        this.lifeTimer4.setDurationSeconds(0.22f);
        this.lifeTimer4.start();
        setupOnSpawn(data);
    }

    @Override
    public boolean onCollision(GameObject obj) {
        // An enemy whose UID is already in the shared map takes no damage here; a new enemy is
        // recorded first, then damaged.
        if (AirStrikePlane.hitEnemies.get(obj.getUID()) == null) {
            AirStrikePlane.hitEnemies.put(obj.getUID(), obj);
            dealDamageTo(obj);
        }
        return false;
    }
}
