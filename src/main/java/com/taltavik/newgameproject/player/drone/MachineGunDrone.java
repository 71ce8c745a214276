/*
 * Runs a two-barrel player support drone that targets the nearest object within 5000 units. It
 * fires machine-gun bullets from bones shoot1 and shoot2 when the animation raises events 9 and
 * 10. Construction reads ammo and damage from shop item text, caches bones, parses impact effects
 * and starts flying. After that, delayedUpdate refreshes the target, update eases the left and
 * right arm bones toward it or idles, and animationStateComplete switches between fly and shoot.
 * Each spawned bullet costs one ammo. At zero, update plays the destroyed animation, and its
 * completion removes the drone from the player.
 */
package com.taltavik.newgameproject.player.drone;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.MachineGun5;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.SpineSkeleton;

public class MachineGunDrone extends Drone{

    /**
     * Set by delayedUpdate and null when no object is in range. fireBullet then returns without
     * firing, and update idles.
     */
    public Entity target;
    public static ConfigrationAttributes config;
    /**
     * Obtained on the first shot through fromSupplies and used only for its trail names.
     */
    public MachineGun5 machineGun;
    public final VFXData impactEffect;
    /**
     * Hit effect attached to every bullet this drone fires.
     */
    public VFXData energyImpactEffect;

    public MachineGunDrone(Player player, float x, float y) {
        super(player, 86, x, y);

        String ammo = InformationCenter.getItemText(1, "machineGunDrone");
        // setAmmo sets current and maximum ammo to the same parsed count.
        setAmmo(Integer.parseInt(ammo));

        callDelayedUpdateEvery(30);
        String damage = InformationCenter.getItemText(0, "machineGunDrone");
        this.damage = Float.parseFloat(damage);

        // Loop counts are read before the setAnimation call below needs standloop.
        loadAnimations();
        createDieExplosions(config);

        // shoot1 and shoot2 are the two muzzles that alternate on events 9 and 10. leftBone and
        // rightBone are the arms that update rotates.
        shootBone1 = animation.skeleton.skeleton.findBone("shoot1");
        shootBone2 = animation.skeleton.skeleton.findBone("shoot2");
        leftBone = animation.skeleton.skeleton.findBone("leftBone");
        rightBone = animation.skeleton.skeleton.findBone("rightBone");
        // A 0.1 mix both ways makes fly and shoot blend when they swap.
        animation.skeleton.setMixByIndex(Constants.PlayerDrone.machineGunDroneFlyId, Constants.PlayerDrone.machineGunDroneShootId, 0.1f);
        animation.skeleton.setMixByIndex(Constants.PlayerDrone.machineGunDroneShootId, Constants.PlayerDrone.machineGunDroneFlyId, 0.1f);
        animation.setAnimation(Constants.PlayerDrone.machineGunDroneFlyId, false, standloop);
        bonePosition = new Point();

        impactEffect = VFXData.parseSpecWithType("playerMachineGun_impact1", 2);
        energyImpactEffect = VFXData.parseSpecWithType("energyBall_impact75", 2);
    }

    private void loadAnimations() {
        standloop = readIntConfig(config, "standLoop");
        attackloop = readIntConfig(config, "attackLoop");
    }

    public float angle;
    /**
     * Fires one bullet from the given muzzle bone toward the target. The y component is negated
     * because screen y grows downward. For example, angle 0 gives ux = 1 and uy = 0, which is
     * straight right.
     */
    public final void fireBullet(Bone bone) {
        if(target == null)
            return;

        float bx = bone.getWorldX(), by = bone.getWorldY();
        angle = (float) Utility.negatedAngle(bx, by, target.position.x, target.position.y);

        float ux = Utility.cosDegrees(angle);
        float uy = -Utility.sinDegrees(angle);

        if(machineGun == null)
            machineGun = (MachineGun5) MachineGun5.fromSupplies(player);


        // Bullets use the drone's own animation id and the energy hit effect. Only the trails come
        // from the machine gun, and the scale is the drone's full scale.
        bulletData.hitEffect = energyImpactEffect;
        bulletData.trailName = machineGun.bulletData.trailName;
        bulletData.animId = Constants.BulletState.droneMachineGunId;
        bulletData.waterTrailName = machineGun.bulletData.waterTrailName;
        bulletData.setMotionValues(bx, by, ux, uy, getScaleX() * 1.0f, getScaleY() * 1.0f, angle - 180, damage, false, drawOrder + 1);
        bulletData.ownerEntity = this;
        Bullet b = PlayerMachineGunBullet.spawn(bulletData);

        // Ammo drops only when a bullet really spawned and Debug.infiniteAmmo is off.
        if(b != null)
            b.scoreGiven = true;

        if(b != null && !Debug.infiniteAmmo)
            ammo --;
    }

    public Bone shootBone1, shootBone2, leftBone, rightBone;

    /**
     * Disposes the shared config. clearConfig just forgets it without disposing.
     */
    public static void _deallocateStatic() {
        if(config != null)config.dispose();
        config = null;
    }

    /**
     * Returns the new drone. Returns null instead when one with id 86 already exists, in which
     * case that drone is refilled.
     */
    public static Drone trySpawn(Player player) {
        // A drone of this type is already active
        if(player.hasDrone(86)){
            player.refillDrone(86);
            return null;
        }
        Drone drone = new MachineGunDrone(player, player.position.x, player.position.y);
        Drone.addDrone(player, drone, "MachineGunDrone" + drone.UID);
        return drone;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void deallocate() {

    }

    public static void clearConfig() { config = null; }

    /**
     * Instances read this config in their constructor, so it is loaded before any spawn.
     */
    public static void loadConfig() {
        config = new ConfigrationAttributes("Configs/GameObjects/Player/Drone/MachineGunDrone.csv");
    }

    @Override
    public void playLoopAnimation() {
        animation.setAnimation(Constants.PlayerDrone.machineGunDroneFlyId, true, -1);
    }

    @Override
    public void playStandAnimation() {
        animation.setAnimation(Constants.PlayerDrone.machineGunDroneFlyId, true, standloop);
    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        // Guards against re-entrant deallocation
        if(deallocating)return;
        deallocating = true;
        target = null;
        shootBone1 = null;
        shootBone2 = null;
        leftBone = null;
        rightBone = null;
        if (bonePosition != null) bonePosition.dispose();
        bonePosition = null;

        // The guard flag is reset after the superclass call so that a later deallocation still
        // runs.
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int i, float v, String s) {
        // Events 10 and 9 fire from different muzzles, so one shoot loop can release two bullets.
        // Events 60 and 70 drive the death explosions.
        if(i == 60){
            dieExplosions.onTimerEnd();
        }
        else if(i == 70){
            dieExplosions.onFinished();
            dieExplosions.spawnBurstAtAllBones();
        }
        else if(i == 10){
            fireBullet(shootBone2);
        }
        else if(i == 9){
            fireBullet(shootBone1);
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // Running out of ammo is not handled here. update starts the destroyed animation once ammo
        // is zero or less.
        if(trackIndex == Constants.PlayerDrone.destroyedId) {
            setRemove(true);
            player.removeDrone(this);
        }
        else if(trackIndex == Constants.PlayerDrone.machineGunDroneFlyId){
            // Attacks only when a target exists and the camera is not locked. Otherwise it keeps
            // flying with the stand loop count.
            if(target != null && !isCameraLocked())
                animation.setAnimation(Constants.PlayerDrone.machineGunDroneShootId, false, attackloop);
            else
                animation.setAnimation(Constants.PlayerDrone.machineGunDroneFlyId, true, standloop);
        }
        else if(trackIndex == Constants.PlayerDrone.machineGunDroneShootId){
            animation.setAnimation(Constants.PlayerDrone.machineGunDroneFlyId, false, standloop);
        }
    }

    @Override
    public void createAnimation() {
        BitmapCacher.loadMachineGunDrone();
        animation = new SkeletonAnimation(this, BitmapCacher.machineGunDroneSkeleton, true);
    }

    @Override
    public void delayedUpdate() {
        PolygonMap p = PolygonMap.getInstance();
        // Searches within 5000 units of the drone at the interval set by
        // callDelayedUpdateEvery(30).
        target = p.findTargetableObject(position, 5000, null);
    }

    public void setAmmo(int ammo) {
        this.ammo = ammo;
        maxAmmo = ammo;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        paintBody(polygonSpriteBatch, point);
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, animation.skeleton.skeleton, point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {

    }

    public Point bonePosition;
    /**
     * aimAngle is the raw angle to the target from the last update. smoothedAngle is the eased
     * value applied to both arms.
     */
    public float aimAngle, smoothedAngle;

    @Override
    public void update() {
        // The goal starts from the aimAngle stored by the previous update, before it is recomputed
        // below. It is mirrored to 180 - angle when facing left.
        float angle = aimAngle;
        if(ammo <= 0)
            animation.setAnimation(Constants.PlayerDrone.destroyedId, false, 1);
        else if(target != null){
            // The aim is measured from the drone's own position, not from a muzzle bone.
            bonePosition.set(position);

            aimAngle = (float)Utility.angleBetweenPoints(bonePosition, target.position);
            faceTarget(target);

            if(facingDirection == -1)
                angle = 180 - angle;
        }
        else {
            animation.setAnimation(Constants.PlayerDrone.machineGunDroneFlyId, false, standloop);
            syncFacingWithPlayer();
            angle = 0;
        }
        if(dieExplosions != null)
            dieExplosions.update();

        // Eases its own stored angle toward the goal with factor 0.05 per update, independent of
        // the bones' current rotation.
        smoothedAngle = Utility.lerpAngle(smoothedAngle, angle, 0.05f);

        // Both arms get the same rotation plus a fixed 6 degree offset.
        rightBone.setRotation(smoothedAngle + 6) ;
        leftBone.setRotation(smoothedAngle + 6) ;

        animation.skeleton.skeleton.setFlipX(facingDirection == -1);
        animation.update();
    }

    @Override
    public void updateObjectBounds() {
        // Fixed 200 by 200 box around the drone's position.
        left = position.x -100;
        right = position.x +100;
        top = position.y -100;
        bottom = position.y +100;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Always updated and always treated as inside any rect. Collisions are declined.
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }
}
