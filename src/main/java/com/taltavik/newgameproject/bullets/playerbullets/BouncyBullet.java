/*
 * Pooled player bullet that bounces off terrain instead of using an ahead-check. Each frame,
 * bounceVertical and then bounceHorizontal probe the PolygonMap just beyond the bullet's edges. A
 * floor hit snaps the bullet onto the surface and plays bounceState. That state's animation events
 * freeze the velocity and then relaunch it upward, and idleState plays once bounceState completes.
 * Wall hits reverse horizontal velocity and are counted, and the sixth one destroys the bullet.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class BouncyBullet extends Bullet
{

    public static ConfigrationAttributes config;
    public static ObjectPool pool;
    public boolean releasing = false;
    public int idleState, bounceState;
    /**
     * Holds the velocity while it is frozen between animation events 1 and 2.
     */
    public Point savedVelocity;
    /**
     * Counts wall bounces only; floor bounces never change it.
     */
    public int bounceCount = 0;

    public BouncyBullet() {
        super(114, 1);
        loadConfig();
        applyConfigAttributes(config);
        this.animation = new SkeletonAnimation(this, BitmapCacher.spareSkeleton4);
        if (this.animation.skeleton != null) {
            this.boneAttachment = this.animation.skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionAABB(this,0,0);
        this.collision.setLayer("playerBullet");
        this.scoreValue = 15;
        savedVelocity = new Point();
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
                        ((BouncyBullet)l.get(i))._deallocateClass();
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

    private void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/Bouncy.csv");
        }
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
    public void applyDamage(float damage, GameObject hitGameObject) {
        // Plays sound 229 only for non-immune enemies; this override does not call
        // super.applyDamage.
        if(hitGameObject.isEnemy && !hitGameObject.enemy.isImmune) {
            SoundManager.playSoundWithVolume(229, volume, false);
        }
    }

    @Override
    public void animationStateComplete(int animationID) {
        if(animationID == bounceState){
            this.animation.setAnimation(idleState, false, -1);
        }
    }

    @Override
    public void animationEvent(int eventIndex, float time, String eventName) {
        // Event 1 copies velocity aside and zeroes it, so the bullet stands still until event 2.
        if (eventIndex == 1) {
            savedVelocity.set(velocity);
            velocity.clear();
        }
        if (eventIndex == 2) {
            velocity.set(savedVelocity);
            // Example: movementSpeed 300, maxVelocityY 600, saved velocity (-120, 250). x becomes
            // -300, raised to movementSpeed with its sign kept. y is below 600, so it becomes
            // -600, an upward launch at the cap; a saved y of 600 or more is simply negated.
            velocity.x =(Math.abs(velocity.x)<movementSpeed) ? Utility.signNonZero(velocity.x)*movementSpeed : velocity.x;
            velocity.y = (velocity.y < maxVelocityY) ? -maxVelocityY : -velocity.y;
        }
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, animation.skeleton.skeleton, cameraPos);
    }

    /**
     * Left empty so terrain contact is handled only by the bounce methods.
     */
    @Override
    public void checkCollisionAhead() {

    }

    @Override
    public void applyGravity() {
        velocity.y += gravity * deltaTime;
        // Caps downward speed at maxVelocityY; upward speed is not limited here.
        if(velocity.y > maxVelocityY ){
            velocity.y = maxVelocityY;
        }
    }

    @Override
    public void updateBullet() {
        // Vertical runs first, so the horizontal probe uses the y after any floor snap.
        bounceVertical();
        bounceHorizontal();
    }
    public final void bounceHorizontal(){
        PolygonMap map = PolygonMap.getInstance();
        // Zero horizontal velocity counts as leftward, so the probe then checks the left edge.
        int signX = (velocity.x*deltaTime>0)? 1 : -1;
        // Probes the leading edge plus this frame's step. Example: x 100, width 20, velocity.x
        // 300, deltaTime 0.02 gives 100 + 10 + 6 = 116.
        CollisionPoly p = map.getPolygonAt(position.x + ((collision.getWidth()/2.0f)*signX)+velocity.x*deltaTime, position.y);
        if(p!=null && !p.ignoresBullets){
            velocity.x = -velocity.x;
            bounceCount++;
            // Five wall reversals are survived; the sixth calls destroyBullet.
            if(bounceCount > 5){
                destroyBullet();
            }
        }else{
            position.x += velocity.x*deltaTime;
        }
    }
    public final void bounceVertical(){
        PolygonMap map = PolygonMap.getInstance();
        boolean up = velocity.y < 0;
        // The probe starts at top when rising and at bottom when falling, one frame's step ahead.
        CollisionPoly p = map.getPolygonAt(position.x, (up ? top:bottom) + velocity.y*deltaTime);
        if(p!=null && !p.ignoresBullets) {
            // Snaps to the polygon's y-range value nearest the probe, then shifts by half the
            // collision height so the bullet's edge, not its center, rests on the surface.
            float y = Utility.nearestValue(p.getYRange(p.valueW), (up ? top:bottom) + velocity.y*deltaTime);
            y = y - ((collision.getHeight()/2.0f)*((up)?-1:1));
            position.y = y;
            if(up){
                // A ceiling hit replaces the upward velocity with a tiny positive value, so
                // gravity takes over from there.
                velocity.y = 2* deltaTime;
            }else{
                // The relaunch comes from this animation's event 2, not from this method.
                this.animation.setAnimation(bounceState,false, 1);
            }
        }else{
            // In free flight gravity is applied first, then the bullet moves by the clamped
            // velocity.
            applyGravity();
            position.y += velocity.y*deltaTime;
        }

    }


    @Override
    public void _deallocateClass() {
        if (releasing) return;
        releasing = true;
        // savedVelocity is disposed and dropped before the base teardown; the releasing flag keeps
        // this from running twice.
        if (savedVelocity != null) savedVelocity.dispose();
        savedVelocity = null;
        super._deallocateClass();
        releasing = false;
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }
}
