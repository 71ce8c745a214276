/*
 * Defines a pooled enemy machine-gun bullet that moves only through BulletUtils.advancePosition
 * and draws only its main skeleton. The constructor loads the shared CSV config on first use and
 * builds a main animation, which also becomes animation, plus a separate additive animation. It
 * looks up a bloodBone in each skeleton that exists. Bounds checks are left to the base class,
 * except that bullets owned by the entity with ID 48 are checked only while they move.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class MachineGunBullet extends Bullet {
    public static ConfigrationAttributes config = null;
    public boolean deallocating = false;
    /**
     * Final, and paintBullet always draws this skeleton, whatever animation refers to.
     */
    public final SkeletonAnimation mainAnimation;

    public static ObjectPool pool = null;

    /**
     * Stays null unless the main skeleton exists and has this bone.
     */
    public Bone bloodBone;
    /**
     * Stays null unless the additive skeleton exists and has this bone.
     */
    public Bone additiveBloodBone;
    public MachineGunBullet() {
        super(600, 2);

        // A per-instance name made of the simple class name followed by the UID, for example
        // MachineGunBullet7.
        name = getClass().getSimpleName() + getUID();

        loadConfig();
        applyConfigAttributes(config);

        mainAnimation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        animation = mainAnimation;
        // A second skeleton owned by this bullet; paintBullet never draws it.
        additiveAnimation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);

        if (mainAnimation.skeleton != null) {
            bloodBone = mainAnimation.skeleton.skeleton.findBone("bloodBone");
        }

        if (additiveAnimation.skeleton != null) {
            additiveBloodBone = additiveAnimation.skeleton.skeleton.findBone("bloodBone");
        }

        collision = new CollisionAABB(this, 0, 0);
    }

    /**
     * Disposes the shared config, deallocates every non-null bullet in each pooled list, clears
     * the lists, then disposes and drops the pool.
     */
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
                        ((MachineGunBullet)pool.get(i))._deallocateClass();
                }
                pool.clear();
            }
            MachineGunBullet.pool.dispose();
        }
        MachineGunBullet.pool=null;
    }

    public static void _initStatic(){
        config = null;
        pool=null;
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
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, mainAnimation.skeleton.skeleton, cameraPoint);
    }

    @Override
    public void updateBullet() {
        BulletUtils.advancePosition(bullet, 1.0F);
    }

    /**
     * Empty override, so no debug shapes are drawn for this bullet.
     */
    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
    }

    @Override
    public void _deallocateClass() {
        if(deallocating)
            return;
        deallocating = true;
        // Same guard as the other bullets: a call that comes back during base teardown returns at
        // once, and clearing the flag allows a later run.
        super._deallocateClass();

        deallocating = false;
    }

    // Bullets of the entity with ID 48 are only bounds-checked while they are moving
    @Override
    public void checkBoundsAndDestroy() {
            // With no owner, the base check applies unchanged.
            if(ownerEntity == null){
                super.checkBoundsAndDestroy();
                return;
            }
            if(ownerEntity.ID == 48){
                // A stationary bullet from that owner skips the bounds check, so it is not
                // destroyed here for leaving the bounds.
                if(!velocity.isZero())
                    super.checkBoundsAndDestroy();
            }
            else{
                super.checkBoundsAndDestroy();
            }
    }

    @Override public void onDestroy() {
    }

    @Override public void animationEvent(int trackIndex, float time, String eventName) { }
    @Override public void animationStateComplete(int trackIndex) { }

    /**
     * Creates the CSV config only when none exists yet; every instance shares it.
     */
    public static void loadConfig() {
        if(config != null)
            return;

        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletMachineGun.csv");
    }
}
