package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class KomodoMissile extends Bullet {
    public static ConfigrationAttributes config = null;
    public boolean deallocating = false;

    public static ObjectPool pool = null;
    public VFXData impactFX;
    /**
     * Zero means the height is not yet locked; lockTargetY fills it in once.
     */
    public float lockedY;
    /**
     * Must be non-null by the time lockTargetY runs, because its position and collision height are
     * read there.
     */
    public Player target;
    /**
     * Puts lockedY at the target's y minus (true) or plus (false) 30% of the target's collision
     * height.
     */
    public boolean targetBehind;

    public KomodoMissile() {
        super(617,2);

        loadConfig();
        applyConfigAttributes(config);

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);

        if (animation.skeleton != null) {
            boneAttachment = animation.skeleton.skeleton.findBone("bloodBone");
        }

        collision = new CollisionAABB(this, 0, 0);
        this.impactFX = VFXData.parseSpec("timelineFX/air/enemyChaserImpact");
    }

    public static void _deallocateStatic(){
        if(config!=null)
            config.dispose();
        config=null;
        if(pool!=null){
            Object [] allPools = pool.pools.values();
            // Each entry in pool.pools is an ArrayList of missiles; each non-null one is
            // deallocated before the list is cleared.
            for (int p=0; p< KomodoMissile.pool.pools.size(); p++){
                ArrayList pool = (ArrayList) allPools[p];
                for (int i=0; i<pool.size(); i++){
                    if(pool.get(i)!=null)
                        ((KomodoMissile)pool.get(i))._deallocateClass();
                }
                pool.clear();
            }
            KomodoMissile.pool.dispose();
        }
        KomodoMissile.pool=null;
    }

    public static void _initStatic(){
        config = null;
        pool=null;
    }

    @Override
    public void onBulletDestroyed() {
        // The effect spawns only when additiveVFXId is 0, impactVFX is null and the missile is
        // inside PolygonMap.objectRemoveRect.
        if(additiveVFXId == 0 && impactVFX == null && Utility.entityIntersectsRect(this, PolygonMap.objectRemoveRect))
            VFXData.spawnAtPoint(impactFX,position,false,1,0.0f,1.0f, false,this,false,null);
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
        // With a camera right of 1000 and a width of 800, the line is at 680; past it, lockTargetY
        // is called every frame but acts only while lockedY is 0.
        if(position.x< CameraController.getRight() - (CameraController.getWidth()*0.4f)){
            lockTargetY();

            // Arrival is accepted within gravity units of lockedY; vertical motion then stops and
            // the missile moves toward negative x at movementSpeed.
            if(Math.abs(position.y - lockedY) <= gravity){
                velocity.y = 0;
                velocity.x = -movementSpeed;
            }
        }

        BulletUtils.advancePosition(bullet, 1.0F);
    }

    @Override
    public void _deallocateClass() {
        if(deallocating)
            return;
        deallocating = true;

        super._deallocateClass();

        deallocating=false;
    }

    // Locks the target height once, slightly above or below the target, and moves vertically towards it.
    public final void lockTargetY() {
        if(lockedY != 0)
            return;

        // With a target y of 500 and a collision height of 100, lockedY is 470 when targetBehind
        // is set and 530 otherwise.
        if(targetBehind)
            lockedY = target.position.y - (target.collision.getHeight()*0.3f);
        else
            lockedY = target.position.y + (target.collision.getHeight()*0.3f);

        // Vertical speed is gravity in the direction of lockedY and horizontal motion halts, so
        // the missile only climbs or drops until updateBullet releases it.
        velocity.y  = (lockedY > position.y) ? gravity : -gravity;
        velocity.x = 0;
    }

    @Override public void onDestroy() {
        pool.release(this);
    }

    @Override public void animationEvent(int trackIndex, float time, String eventName) {}
    @Override public void animationStateComplete(int trackIndex) {}

    public static void loadConfig() {
        // Created only on the first call; later calls reuse the shared instance.
        if(config == null)
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/KomodoMissile.csv");

    }
}
