/*
 * Defines a pooled enemy laser bullet whose settings come from a BulletData record at spawn time.
 * spawnFromPool takes an instance from the static pool, runs initFromData and registers the bullet
 * in the map's entity and collision lists; if the pool gives nothing, it logs and returns null.
 * initFromData resets the base state, loads the data and selects the animation. It then applies HP
 * and speed overrides over the CSV config and picks a collision layer and type from isVisible and
 * frameCounter, finishing with setupOnSpawn. Each update only advances the position.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class LaserBullet extends Bullet {
    public static ConfigrationAttributes config = null;
    public static ObjectPool pool = null;
    public boolean deallocating = false;

    public LaserBullet() {
        super(605,2);

        loadConfig();
        applyConfigAttributes(config);

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton,true);

        if (animation.skeleton != null) {
            boneAttachment = animation.skeleton.skeleton.findBone("bloodBone");
        }

        collision = new CollisionAABB(this, 0, 0);
    }

    public static void _deallocateStatic(){
        if(config!=null)
            config.dispose();
        config=null;
        if(pool!=null){
            Object [] allPools = pool.pools.values();
            for (int p=0;p<pool.pools.size();p++){
                ArrayList pool = (ArrayList) allPools[p];
                for (int i=0; i<pool.size(); i++){
                    if(pool.get(i)!=null)
                        ((LaserBullet)pool.get(i))._deallocateClass();
                }
                pool.clear();
            }
            LaserBullet.pool.dispose();
        }
        LaserBullet.pool=null;
    }

    public static void _initStatic(){
        config = null;
        pool=null;
    }

    public static LaserBullet spawnFromPool(BulletData data) {
        // Returns null when the pool yields no instance, so callers must check the result.
        LaserBullet bullet = (LaserBullet) pool.obtain(LaserBullet.class);
        if (bullet == null) {
            logPoolEmpty("LaserBullet");
            return null;
        }
        bullet.initFromData(data);
        // Registration comes after initFromData, so the lists receive a bullet that already has
        // its final layer and bounds.
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);

        return bullet;
    }

    @Override
    public void onBulletDestroyed() {
        isPaintSuppressed = true;
    }

    @Override
    public void onBulletCollided(GameObject gameObject) {

    }

    @Override
    public void onBulletHitEntity(GameObject gameObject) {

    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, animation.skeleton.skeleton, cameraPoint);
    }

    @Override
    public void updateBullet() {
        BulletUtils.advancePosition(bullet, 1.0F);
    }

    @Override
    public void _deallocateClass() {
        if(deallocating)
            return;
        deallocating = true;

        super._deallocateClass();

        deallocating = false;
    }

    public static void loadConfig() {
        if(config != null)
            return;

        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletLaser.csv");
    }

    public void initFromData(BulletData data){
        // Base state is reset first, then the data is applied on top of it.
        initialize();
        loadFromData(data);

        // Returns the bones to the setup pose so a reused instance starts from a neutral pose.
        animation.skeleton.skeleton.setToSetupPose();

        // An animId of zero selects the default animation state; otherwise the value itself is
        // the state played.
        if(data.animId == 0)
            animation.setAnimation(Constants.BulletState.playerMachineGunId,true,-1);
        else
            animation.setAnimation(data.animId,true,-1);

        // A maxHits of 0 leaves additiveVFXId unchanged.
        if(data.maxHits != 0) additiveVFXId = data.maxHits;
        // The animation is updated before its frame height is read, and y then shifts by half that
        // height; a height of 40 moves y by 20.
        animation.update();
        position.y = position.y + (animation.getFrameHeight()/2);

        // Copies the entity's scale onto the root bone so the drawn skeleton matches it.
        this.animation.skeleton.skeleton.getRootBone().setScaleX(getScaleX());
        this.animation.skeleton.skeleton.getRootBone().setScaleY(getScaleY());

        // hp overrides the configured HP when nonzero, and speed overrides the configured
        // speed the same way.
        currentHP = data.hp == 0
                ? config.hp
                : data.hp;
        // maxHP starts equal to the chosen HP; a data.hp of 0 with a config.hp of 5 gives 5 out of
        // 5.
        maxHP = currentHP;

        movementSpeed = data.speed == 0
                ? config.speed
                : data.speed;
        // The data's velocity is scaled by the chosen speed; (1, -0.5) at speed 300 becomes (300,
        // -150).
        velocity.x *= movementSpeed;
        velocity.y *= movementSpeed;

        // Clears the removal flag and shows the sprite again, undoing what onBulletDestroyed set
        // during a previous use.
        setRemove(false);
        isPaintSuppressed = false;

        // The life timer starts and the bounds refresh only after the position, scale and speed
        // changes above.
        lifeTimer.start();
        updateObjectBounds();

        // A frameCounter of 0 takes the config's destroyable flag, 1 forces true, and any other
        // value leaves false.
        boolean lockedToOwner = false;
        if(data.frameCounter == 0)
            lockedToOwner = config.destroyable;
        else if(data.frameCounter == 1)
            lockedToOwner = true;

        this.lockedToOwner = lockedToOwner;


        // isVisible takes priority: it puts the bullet on the playerBullet layer with type 1.
        // Otherwise type stays 2, and lockedToOwner chooses between the destroyable and
        // non-destroyable enemy layers.
        type = 2;
        if(data.isVisible){
            collision.setLayer("playerBullet");
            type = 1;
        }
        else if(lockedToOwner){
            collision.setLayer("enemyBulletDestroyable");
        }
        else {
            collision.setLayer("enemyBulletNonDestroyable");
        }

        // Runs last, after the layer, timers and bounds are in place.
        setupOnSpawn(data);
    }

    @Override public void onDestroy() {
        pool.release(this);
    }

    @Override public void animationEvent(int trackIndex, float time, String eventName) {}
    @Override public void animationStateComplete(int trackIndex) {}
}
