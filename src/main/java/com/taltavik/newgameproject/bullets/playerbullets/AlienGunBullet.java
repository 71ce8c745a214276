/*
 * Minimal pooled player bullet. The constructor loads the shared CSV config once, applies it, and
 * builds a Spine skeleton with an AABB collision taken from it. Movement is delegated entirely to
 * BulletUtils.moveBullet, and the hit and destruction callbacks add no behavior. onDestroy returns
 * the instance to the static pool, and _deallocateStatic disposes the config and deallocates every
 * pooled instance.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class AlienGunBullet extends Bullet
{

    /**
     * Static, so all instances share one parsed config; loadConfig fills it only while it is null.
     */
    public static ConfigrationAttributes config;
    public static ObjectPool pool;
    /**
     * Re-entrancy guard for _deallocateClass.
     */
    public boolean releasing = false;

    public AlienGunBullet() {
        super(118, 1);
        loadConfig();
        applyConfigAttributes(config);
        this.animation = new SkeletonAnimation(this, BitmapCacher.spareSkeleton4);
        if (this.animation.skeleton != null) {
            this.boneAttachment = this.animation.skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        this.scoreValue = 16;
    }

    public static void _deallocateStatic(){
        if (config != null) config.dispose();
        config = null;
        if (pool != null) {
            Object[] o = pool.pools.values();
            for(int s = 0 ; s < pool.pools.size() ; s++){
                ArrayList l = (ArrayList)o[s];
                for(int i = 0 ; i < l.size() ; i++){
                    // Non-null entries in each pooled list are deallocated, then the list is
                    // cleared before the pool is disposed.
                    if(l.get(i) != null)
                        ((AlienGunBullet)l.get(i))._deallocateClass();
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

    @Override
    public void onBulletDestroyed() {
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
        BulletUtils.moveBullet(this);
    }


    @Override
    public void _deallocateClass() {
        if (releasing) return;
        releasing = true;
        super._deallocateClass();
        releasing = false;
    }

    @Override
    public void onDestroy() {
        // Relies on pool having been assigned, since _initStatic sets it to null.
        pool.release(this);
    }

    /**
     * Called from the constructor before applyConfigAttributes. An already loaded config is reused
     * until _deallocateStatic or _initStatic clears it.
     */
    public void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/AlienGunBullet.csv");
        }
    }
}
