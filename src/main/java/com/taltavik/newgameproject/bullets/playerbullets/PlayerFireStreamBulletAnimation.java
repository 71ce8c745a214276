/*
 * Drives the visible part of the player's fire gun. It follows the owner's gun bone and, at
 * intervals, spawns PlayerFireStreamBulletCollider hitboxes that carry the damage. Each update
 * copies the bone position and gun angle onto itself and its particle effect. While fireTimer
 * runs, each spawnTimer interval writes position, direction, hp, draw order and damage into the
 * reused bulletData and spawns a collider. When fireTimer elapses, releaseFireGun detaches the gun
 * and winds the effect down. Completion of the particle effect, or leaving the bullet remove rect,
 * stops the looping sound. Configuration is loaded once into static fields shared by all
 * instances.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.SoundCallBack;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.player.guns.FireGun;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Sound;

public class PlayerFireStreamBulletAnimation extends Bullet implements SoundCallBack {

    //static data
    public static ConfigrationAttributes attributes;
    public static ObjectPool bulletPool;

    //instance data
    public Timer fireTimer;
    public boolean deallocating = false;
    public FireGun fireGun;
    /**
     * Both anim names are read from the CSV in loadConfig and parsed once as VFX specs, so every
     * instance shares them.
     */
    public static String animName;
    public static String criticalAnimName;
    public ParticleFX particleFx;
    public Timer tickTimer;
    public Timer spawnTimer;
    public BulletData bulletData;
    /**
     * A value of -1 from onSound means no sound instance was started; loopSound then stays unset.
     */
    public long soundId;
    public Sound loopSound;
    public float currentVolume;
    /**
     * This is 1 after the sound starts and 0 after releaseFireGun; updateBullet moves
     * currentVolume toward it each frame.
     */
    public int volumeTarget;

    //static setup

    /** Releases cached configuration and recycles all player fire-stream emitters. */
    public static void _deallocateStatic() {
        if (attributes != null) attributes.dispose();
        attributes = null;
        if (bulletPool != null) {
            Object[] objects = bulletPool.pools.values();
            for (int i = 0; i < bulletPool.pools.size(); i++) {
                ArrayList array = (ArrayList) objects[i];
                for (int j = 0; j < array.size(); j++) {
                    if (array.get(j) != null) {
                        ((PlayerFireStreamBulletAnimation) array.get(j))._deallocateClass();
                    }
                }
                array.clear();
            }
            bulletPool.dispose();
        }
        bulletPool = null;

    }

    public static void _initStatic() {
        attributes = null;
        bulletPool = null;
    }

    public PlayerFireStreamBulletAnimation() {
        super(116, 1);
        isAdditiveAnim = false;


        // loadConfig must run before applyConfigAttributes, because the static attributes are null
        // until the first instance loads them.
        loadConfig();

        applyConfigAttributes(attributes);

        scoreValue = 13;
        // fireTimer limits how long colliders are spawned, spawnTimer spaces the spawns, and
        // tickTimer sets how often hitObjects is cleared.
        this.fireTimer = new Timer(0.4f);
        this.tickTimer = new Timer(0.1f);
        this.spawnTimer = new Timer(0.3f);
        // One BulletData is reused and overwritten for every collider this emitter spawns, instead
        // of allocating one per spawn.
        this.bulletData = new BulletData();
    }

    private void loadConfig() {
        // Only the first instance constructed reads the CSV; later instances reuse the static
        // result.
        if (attributes == null) {
            ConfigrationAttributes attributes1 = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/FireGun.csv");
            attributes = attributes1;
            animName = attributes1.attributes.get("anim");
            criticalAnimName = attributes1.attributes.get("criticalAnim");
            VFXData.parseSpecWithType(animName, 3);
            VFXData.parseSpecWithType(criticalAnimName, 3);
        }
    }


    @Override
    public void onBulletDestroyed() {
    }

    @Override
    public void onBulletCollided(GameObject gameObject) {
    }

    @Override
    public void onBulletHitEntity(GameObject gameObject) {
    }


    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point point) {

        particleFx.paint(polygonSpriteBatch, point);
    }

    @Override
    public void playImpactEffects() {
        if (additiveVFXId != 0) {
            AdditiveVFX.createAdditiveVFX(additiveVFXId, this.getSpawnPosition(), false, 1, rotation, getScaleX() * 0.4f, false, this);
        }
    }

    @Override
    public void updateAnimation() {
    }

    @Override
    public void updateBullet() {
        Bone boneFrom;
        // ownerPlayer must already be set before the first update, since both the bone and the
        // angle are read from it.
        if (ownerPlayer.usesSecondaryGunBone()) {
            boneFrom = ownerPlayer.getSecondaryGunBone();
        } else {
            boneFrom = ownerPlayer.getGunBone();
        }
        position.x = boneFrom.getWorldX();
        position.y = boneFrom.getWorldY();
        this.rotation = ownerPlayer.getGunAngle();

        particleFx.setBone(boneFrom);
        // The timeline is driven by the gun angle mapped as 90 minus rotation. For example,
        // rotation 0 gives 90 and rotation 90 gives 0.
        particleFx.setTimelinePosition(-this.rotation + 90);
        particleFx.update();

        if (fireTimer.advance(deltaTime)) {
            releaseFireGun();
            // Stopping the timer right after it elapses means the release runs once, and later
            // spawn checks see it as not running.
            fireTimer.stop();
        }

        if (spawnTimer.advance(deltaTime)) {

            // This is a unit direction with y negated. For example, rotation 90 gives (0, -1) and
            // rotation 0 gives (1, 0).
            float x = Utility.cosDegrees(rotation);
            float y = -Utility.sinDegrees(rotation);
            // In the collider's data row, spawn x/y go in x/y and the direction in
            // velocityX/velocityY.
            bulletData.x = position.x;
            bulletData.y = position.y;
            bulletData.velocityX = x;
            bulletData.velocityY = y;
            bulletData.hp = maxHP;
            bulletData.drawOrder = drawOrder + 1;
            bulletData.damage = damage;
            bulletData.useGravity = usesJetParticles;

            // After release, spawnTimer keeps elapsing but no more colliders are created.
            if (this.fireTimer.isRunning()) {
                PlayerFireStreamBulletCollider.createFromPool(bulletData);
            }


        }


        if (tickTimer.advance(deltaTime)) {
            // Clearing the hit list on each tick interval lets objects already hit count as hits
            // again.
            hitObjects.clear();
        }

        if (loopSound != null) {
            // currentVolume moves 10% of the way to the target each frame. For example, from 0.1
            // toward 1 it becomes 0.19, then 0.271.
            currentVolume = Utility.lerp(currentVolume, volumeTarget, 0.1f);
            loopSound.updateInstanceVolume(soundId, currentVolume);
        }
    }

    @Override
    public void _deallocateClass() {
        if (deallocating)
            return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    /**
     * Stops the loop sound and destroys the emitter once it
     * leaves the bullet remove rect.
     */
    @Override
    public void checkBoundsAndDestroy() {
        // The test uses the fixed 20-by-20 box set in updateObjectBounds around the gun-bone
        // position.
        boolean intersectsBulletRemoveRect = Utility.entityIntersectsRect(this, PolygonMap.bulletRemoveRect);
        if (!intersectsBulletRemoveRect) {

            if (loopSound != null) {
                loopSound.stopInstance(soundId);
            }
            explosionHandled = true;
            destroyBullet();
        }
    }

    @Override
    public void updateCollisionBox() {
    }

    @Override
    public void animationEvent(int event, float trackTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int stateIndex) {

    }

    @Override
    public void checkCollisionAhead() {

    }

    public void setFireGun(FireGun fireGun) {
        this.fireGun = fireGun;
    }

    public void releaseFireGun() {
        // This acts only while a gun is attached, and it clears the attachment itself, so later
        // calls do nothing. Setting the effect to remove on complete later leads to
        // particleEffectComplete.
        if (fireGun != null) {
            fireGun.setFireStream(null);
            setFireGun(null);
            particleFx.stopTimelineFX();
            particleFx.setRemoveOnComplete();
            volumeTarget = 0;
        }
    }

    @Override
    public void onDestroy() {
        bulletPool.release(this);
        // If the emitter is destroyed before fireTimer elapses, this still detaches it from the
        // gun and stops the timer.
        if (fireTimer.isRunning()) {
            releaseFireGun();
            fireTimer.stop();
        }

    }

    @Override
    public void particleEffectComplete(ParticleEffect particleEffect) {
        if (loopSound != null) {
            loopSound.stopInstance(soundId);
        }
        // Completion of the particle effect is the normal point where the emitter ends: the sound
        // stops and removal is flagged.
        setRemove(true);
    }

    @Override
    public void onSound(int id, long soundInstanceId, float volume) {
        soundId = soundInstanceId;
        // Only a real instance id adopts the sound and starts the fade-in from 0.1.
        if (soundInstanceId != -1) {
            loopSound = SoundManager.getSound(id);
            currentVolume = 0.1f;
            volumeTarget = 1;
            loopSound.updateInstanceVolume(soundId, 0.1f);
        }
    }

    @Override
    public void updateObjectBounds() {

        // A fixed box 10 units each side of the position. For example, position (100, 50) gives
        // left 90, right 110, top 40 and bottom 60.
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }
}
