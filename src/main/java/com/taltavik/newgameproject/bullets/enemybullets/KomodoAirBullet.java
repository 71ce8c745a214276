/*
 * Defines a pooled enemy bullet that, once it passes the top of the view, parks at a new x
 * position and, after a configured wait, drops back down. The constructor calls loadConfig before
 * it builds the Timer, because loadConfig sets waitTime from the CSV's waitTime attribute.
 * updateBullet detects the exit while the y velocity is negative, stops the bullet, moves it to a
 * column from nextSpawnX and starts the timer. When the timer fires, the bullet moves at half
 * movementSpeed. Because the mirrorSide flag is static and shared, the respawn columns alternate
 * across all bullets, not per bullet.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class KomodoAirBullet extends Bullet {
    public static ConfigrationAttributes config = null;
    public boolean deallocating = false;

    public static ObjectPool pool = null;

    /**
     * Static, so the left/middle alternation in nextSpawnX carries over from one bullet to the
     * next; _initStatic resets it to false.
     */
    public static boolean mirrorSide = false;
    /**
     * Parsed from the config on every loadConfig call, then used to size the timer.
     */
    public float waitTime;
    public Timer timer;
    public VFXData impactFX;

    public KomodoAirBullet() {
        super(616,2);

        loadConfig();
        applyConfigAttributes(config);

        // waitTime is already set here because loadConfig ran above; building the timer before
        // that call would give it the default 0.
        timer = new Timer(waitTime);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);

        if (animation.skeleton != null) {
            // Looked up only when the skeleton exists; otherwise boneAttachment is not assigned
            // here.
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
            for (int p=0;p<pool.pools.size();p++){
                ArrayList pool = (ArrayList) allPools[p];
                for (int i=0; i<pool.size(); i++){
                    if(pool.get(i)!=null)
                        ((KomodoAirBullet)pool.get(i))._deallocateClass();
                }
                pool.clear();
            }
            KomodoAirBullet.pool.dispose();
        }
        KomodoAirBullet.pool=null;
    }

    public static void _initStatic(){
        config = null;
        pool=null;
        mirrorSide=false;
    }

    @Override
    public void onBulletDestroyed() {
        // The impact effect spawns only when additiveVFXId is 0, impactVFX is null and the bullet
        // still intersects PolygonMap.objectRemoveRect; the sprite is hidden in every case.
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
        // Once above the top of the view, stop and wait at a new x position before falling back down
        if(velocity.y < 0 && position.y < PolygonMap.paintRect.top - (animation.getFrameHeight()* 0.75)){
            // Undoes this frame's vertical step by subtracting velocity.y times deltaTime, before
            // the velocity is zeroed.
            position.y -= velocity.y*deltaTime;
            velocity.y = 0;
            velocity.x = 0;
            // Picks the respawn column while the bullet is stopped; the timer then counts down
            // waitTime.
            position.x = nextSpawnX();
            rotation = 90;
            timer.start();
        }

        // When the wait ends, the y velocity becomes half of movementSpeed (400 gives 200). The
        // timer then stops, so this branch fires only once per park.
        if(timer.advance(deltaTime)){
            velocity.y = movementSpeed/2.0f;
            timer.stop();
        }

        // Runs every frame, including while the bullet is parked with zero velocity.
        BulletUtils.advancePosition(bullet, 1.0F);
    }

    @Override
    public void _deallocateClass() {
        if(deallocating)
            return;
        deallocating = true;

        // Calls clearDead on the timer, if one exists, before the reference is dropped.
        if(timer!=null)
            timer.clearDead();

        timer = null;

        super._deallocateClass();

        deallocating = false;
    }

    @Override public void onDestroy() {
        pool.release(this);
    }

    @Override public void animationEvent(int trackIndex, float time, String eventName) { }
    @Override public void animationStateComplete(int trackIndex) { }

    /**
     * This is an instance method: the config is created only once, but every call parses waitTime
     * into this instance. Float.parseFloat throws NumberFormatException if the attribute text is
     * not a number.
     */
    public void loadConfig(){
        if(config == null)
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/KomodoAirBullet.csv");

        waitTime = Float.parseFloat(config.attributes.get("waitTime"));
    }

    // Alternates between the left (5%-40%) and middle (40%-70%) parts of the camera width
    public final float nextSpawnX() {
        // The shared flag flips first, so the first call after _initStatic takes the left band.
        // With a camera x of 100 and a width of 1000, the left band runs from 150 to 500 and the
        // middle band from 500 to 800; both bounds are truncated to int.
        mirrorSide = !mirrorSide;

        if(mirrorSide)
            return PlatformService.randomIntInRange((int)(CameraController.getX() + ((5f * CameraController.getWidth()) / 100f)), (int)(CameraController.getX() + ((40f * CameraController.getWidth()) / 100f)));
        else
            return PlatformService.randomIntInRange((int)(CameraController.getX() + ((40f * CameraController.getWidth()) / 100f)), (int)(CameraController.getX() + ((70f * CameraController.getWidth()) / 100f)));
    }
}
