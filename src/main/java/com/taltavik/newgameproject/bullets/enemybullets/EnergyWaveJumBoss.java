/*
 * A wave bullet like EnergyWave but built on its own skeleton, which the constructor loads first.
 * It stays still, skips look-ahead collision and uses a collision box fitted to the skeleton. When
 * any animation state completes it destroys itself and returns to its static pool. Its update
 * bounds are padded by two box sizes on each side.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.SpineSkeleton;

public class EnergyWaveJumBoss extends Bullet {
    public static ObjectPool pool;
    
    public boolean isDeallocating = false;

    public EnergyWaveJumBoss() {
        super(621, 2);
        // Loading must come first, because jumBossWaveSkeleton is read on the next line.
        BitmapCacher.loadJumBossWave();
        animation = new SkeletonAnimation(this,BitmapCacher.jumBossWaveSkeleton);
        if(animation.skeleton!=null)
            boneAttachment = animation.skeleton.skeleton.findBone("bloodBone");
        isAdditiveAnim = true;
        collision = new CollisionSpineAABB(animation.skeleton.skeleton,this);
    }

    @Override
    public void onBulletDestroyed() {
        isPaintSuppressed = true;
    }

    @Override
    public void onBulletCollided(GameObject me) {

    }

    @Override
    public void onBulletHitEntity(GameObject me) {

    }

    @Override
    public void _deallocateClass() {
        // The guard makes a nested call made during deallocation return at once.
        if(isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void checkCollisionAhead() {

    }

    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Point cameraPos) {
        SpineSkeleton.drawSkeletonAtPoint(spriteBatch, animation.skeleton.skeleton, cameraPos);
    }

    @Override
    public void playImpactEffects() {
        // Marks the impact as handled without playing any effect.
        explosionHandled = true;
    }

    @Override
    public void updateBullet() {}

    @Override
    public void animationStateComplete(int trackIndex) {
        // The end of any animation track ends the wave.
        destroyBullet();
    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String event) {

    }

    @Override
    public void onDestroy() {
        EnergyWaveJumBoss.pool.release(this);
    }

    @Override
    public void updateObjectBounds() {
        // For example, minY 200, maxY 240 and height 40 give top 120 and bottom 320.
        left = collision.getMinX() - collision.getWidth() * 2;
        right = collision.getMaxX() + collision.getWidth() * 2;
        top = collision.getMinY() - collision.getHeight() * 2;
        bottom= collision.getMaxY() + collision.getHeight() * 2;
    }

    @Override
    public void onAnimationEnd(VFXData vfxData) {

    }
}
