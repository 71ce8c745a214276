/*
 * A pooled player bullet type with a per-type static config and the shared spareSkeleton4
 * skeleton, collided through a CollisionSpineAABB. It can hold a children list of further
 * WideGunBullets, which is not filled in this class. Those children share the parent's scoreGiven
 * flag and are torn down along with the parent. Each update moves the bullet through BulletUtils
 * and applies its X scale to the skeleton's root bone. onDestroy returns the instance to
 * bulletPool, and _deallocateStatic disposes the config and all pooled instances.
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

public class WideGunBullet extends Bullet {

    public static ConfigrationAttributes config;
    public static ObjectPool bulletPool;
    /**
     * Each non-null entry is cast to WideGunBullet when read, so the list may hold only that type.
     */
    public ArrayList children;
    /**
     * Set for the whole teardown, so re-entry through a child that refers back to this bullet
     * returns at once.
     */
    public boolean isDeallocating = false;

    public WideGunBullet() {
        super(106, 1);

        // Loads the config before it is read, because config is null on the first construction.
        loadConfig();
        applyConfigAttributes(config);

        animation = new SkeletonAnimation(this, BitmapCacher.spareSkeleton4);
        if(animation.skeleton != null)
        {
            this.boneAttachment = animation.skeleton.skeleton.findBone("bloodBone");
        }

        // The collision box is built over the skeleton after the animation exists.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);

        scoreValue = 10;
    }

    public static void _deallocateStatic() {
        if (config != null) config.dispose();
        config = null;

        if (bulletPool != null) {
            java.lang.Object[] arrayList = bulletPool.pools.values();
            for (int j = 0; j < bulletPool.pools.size(); j++) {
                ArrayList<java.lang.Object> pl = (ArrayList<java.lang.Object>) arrayList[j];
                for (int i = 0; i < pl.size(); i++) {
                    // Teardown is by cast to WideGunBullet. Null slots are skipped, and each list
                    // is cleared before the pool is disposed.
                    if (pl.get(i) != null) ((WideGunBullet) pl.get(i))._deallocateClass();
                }
                pl.clear();
            }
            bulletPool.dispose();
        }
        bulletPool = null;
    }

    public static void _initStatic() {
        config = null;
        bulletPool = null;
    }

    private void loadConfig() {
        if (config != null) {
            return;
        }
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/WideGun.csv");
    }


    @Override
    public void onDestroy() {
        bulletPool.release(this);
    }

    @Override
    public void animationStateComplete(int animation) {
    }

    @Override
    public void animationEvent(int index, float time, String event) {
    }

    @Override
    public void onBulletHitEntity(GameObject entity) {
    }


    @Override
    public void onBulletCollided(GameObject what) {
    }

    @Override
    public void onBulletDestroyed() {
    }

    @Override
    public void updateBullet() {

        BulletUtils.moveBullet(this);

        // Spine's one-argument Bone.setScale sets both axes, so the skeleton is scaled uniformly
        // by the bullet's X scale. The Y scale is not used.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX());
    }

    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        SpineSkeleton.drawSkeletonAtPoint(spriteBatch, animation.skeleton.skeleton, cameraPoint);
    }

    @Override
    public void setScoreGiven(boolean scoreGiven) {
        // The flag is copied to every non-null child, so a parent and its children share one
        // scored state. For example, scoring the parent marks all its children as scored too.
        this.scoreGiven = scoreGiven;
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                Bullet b = (WideGunBullet) children.get(i);
                if (b != null) b.scoreGiven = scoreGiven;
            }
        }
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        // Children are torn down first and the list is then cleared and dropped. isDeallocating is
        // already true at this point, so a child that reaches back here stops at once.
        if(children != null) {
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) != null) ((WideGunBullet) children.get(i))._deallocateClass();
            }
            children.clear();
        }
        children = null;
        super._deallocateClass();
        isDeallocating = false;
    }

}
