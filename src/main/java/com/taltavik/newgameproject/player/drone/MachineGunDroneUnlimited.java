/*
 * Runs a two-barrel machine-gun support drone, player drone id 861, built from the alternate
 * machine gun skeleton. Firing never spends ammo. It reads ammo and damage from the same
 * machineGunDrone shop text as the limited drone, and its HUD ammo slot shows a fixed glyph rather
 * than a count. delayedUpdate picks the nearest target within 5000 units, and update eases both
 * arm bones toward it or idles. animationStateComplete switches between fly and shoot. Animation
 * events 9 and 10 fire from two muzzles, and events 60 and 70 drive the death explosions.
 */
package com.taltavik.newgameproject.player.drone;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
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
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.MachineGun5;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.SpineSkeleton;

public class MachineGunDroneUnlimited extends Drone{

    /**
     * Nearest targetable object from the last search. It is null when none is in range.
     */
    public Entity target;
    public static ConfigrationAttributes config;
    public MachineGun5 machineGun;
    /**
     * Hit effect given to every bullet.
     */
    public VFXData impactEffect;

    public MachineGunDroneUnlimited(Player player, float x, float y) {
        super(player, 861, x, y);

        // Ammo is parsed and stored, but nothing in this class lowers it. The destroyed branch in
        // update is therefore reached only if ammo is already zero or less.
        String ammo = InformationCenter.getItemText(1, "machineGunDrone");
        this.ammo = Integer.parseInt(ammo);
        maxAmmo = this.ammo;

        callDelayedUpdateEvery(30);
        String damage = InformationCenter.getItemText(0, "machineGunDrone");
        this.damage = Float.parseFloat(damage);

        loadAnimations();
        // The shared config has to be loaded before construction because loop counts and death
        // explosions read it here.
        createDieExplosions(config);

        // shoot1 and shoot2 are the muzzles that events 9 and 10 alternate between. leftBone and
        // rightBone are the arms that update rotates.
        shootBone1 = animation.skeleton.skeleton.findBone("shoot1");
        shootBone2 = animation.skeleton.skeleton.findBone("shoot2");
        leftBone = animation.skeleton.skeleton.findBone("leftBone");
        rightBone = animation.skeleton.skeleton.findBone("rightBone");
        animation.skeleton.setMixByIndex(Constants.PlayerDrone.machineGunDroneFlyId, Constants.PlayerDrone.machineGunDroneShootId, 0.1f);
        animation.skeleton.setMixByIndex(Constants.PlayerDrone.machineGunDroneShootId, Constants.PlayerDrone.machineGunDroneFlyId, 0.1f);
        animation.setAnimation(Constants.PlayerDrone.machineGunDroneFlyId, false, standloop);
        bonePosition = new Point();

        impactEffect = VFXData.parseSpecWithType("playerMachineGun_impact1", 2);
    }

    private void loadAnimations() {
        standloop = readIntConfig(config, "standLoop");
        attackloop = readIntConfig(config, "attackLoop");
    }

    public float angle;
    /**
     * Spawns one bullet from the given muzzle toward the target. With uy negated for the downward
     * screen y, angle 180 gives ux = -1 and uy = 0, which is straight left.
     */
    private void fireBullet(Bone bone) {
        if(target == null)
            return;

        float bx = bone.getWorldX(), by = bone.getWorldY();
        angle = (float) Utility.negatedAngle(bx, by, target.position.x, target.position.y);

        float ux = Utility.cosDegrees(angle);
        float uy = -Utility.sinDegrees(angle);

        if(machineGun == null)
            machineGun = (MachineGun5) MachineGun5.fromSupplies(player);

        // Uses its own hit effect and the playerMgDroneId animation, and borrows only trail names
        // from the machine gun.
        bulletData.hitEffect = impactEffect;
        bulletData.trailName = machineGun.bulletData.trailName;
        bulletData.animId = Constants.BulletState.playerMgDroneId;
        bulletData.waterTrailName = machineGun.bulletData.waterTrailName;
        bulletData.setMotionValues(bx, by, ux, uy, getScaleX() * 1.0f, getScaleY() * 1.0f, angle - 180, damage, false, drawOrder + 1);
        bulletData.ownerEntity = this;
        Bullet b = PlayerMachineGunBullet.spawn(bulletData);

        // Only marks the bullet. No ammo is spent, which is what keeps this drone firing.
        if(b != null)
            b.scoreGiven = true;
    }

    public Bone shootBone1, shootBone2, leftBone, rightBone;

    /**
     * Refills and returns false if a drone with id 861 already exists. Otherwise spawns one at the
     * player, registers it with a UID-based name, and returns true.
     */
    public static boolean trySpawn(Player player) {
        // A drone of this type is already active
        if(player.hasDrone(861)){
            player.refillDrone(861);
            return false;
        }
        Drone drone = new MachineGunDroneUnlimited(player, player.position.x, player.position.y);
        Drone.addDrone(player, drone, "MachineGunDroneUnlimited" + drone.UID);
        return true;
    }

    public static void loadConfig() {
        // Reads the UnlimitedMGDrone sheet. This class has no dispose or clear method for it.
        config = new ConfigrationAttributes("Configs/GameObjects/Player/Drone/UnlimitedMGDrone.csv");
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

        // The flag is cleared after the superclass runs, so a later deallocation is not skipped.
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int i, float v, String s) {
        // Events 60 and 70 handle the death explosion timer and bursts. Events 10 and 9 fire from
        // shoot2 and shoot1.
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
        // Removal happens when the destroyed animation completes. Fly and shoot then alternate
        // while a target exists and the camera is not locked.
        if(trackIndex == Constants.PlayerDrone.destroyedId) {
            setRemove(true);
            player.removeDrone(this);
        }
        else if(trackIndex == Constants.PlayerDrone.machineGunDroneFlyId){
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
        // Loads the machine gun drone assets but builds the animation from the alternate skeleton.
        animation = new SkeletonAnimation(this, BitmapCacher.alternateMachineGunDroneSkeleton, true);
    }

    @Override
    public void delayedUpdate() {
        target = PolygonMap.getInstance().findTargetableObject(position, 5000, null);
    }

    @Override
    public void drawAmmoCount(PolygonSpriteBatch polygonSpriteBatch, Point point, float bottom, float right) {
        // Draws one fixed glyph with the booster font instead of a number. It is placed at the
        // given right and bottom edges minus the camera point and raised by half a line height
        // plus 5, with colour values of 255 and a factor of 1.5.
        GameFont f = HUDManager.boosterFont;
        f.drawWithColor("`", polygonSpriteBatch, right - point.x, bottom - point.y - f.lineHeight/2 - 5, 255,255,255,255,1.5f);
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
    public float aimAngle, smoothedAngle;

    @Override
    public void update() {
        // The goal starts from the previous update's aimAngle, before it is recomputed, and is
        // mirrored when facing left.
        float angle = aimAngle;
        if(ammo <= 0)
            animation.setAnimation(Constants.PlayerDrone.destroyedId, false, 1);
        else if(target != null){
            // Aim is taken from the drone's position rather than a muzzle.
            bonePosition.set(position);

            aimAngle = (float)Utility.angleBetweenPoints(bonePosition, target.position);
            faceTarget(target);

            if(facingDirection == -1)
                angle = 180 - angle;
        }
        else {
            // With no target, facing follows the player and the arms ease back toward 0.
            animation.setAnimation(Constants.PlayerDrone.machineGunDroneFlyId, false, standloop);
            syncFacingWithPlayer();
            angle = 0;
        }
        if(dieExplosions != null)
            dieExplosions.update();

        // Eases the stored angle 0.05 of the way toward the goal on each update.
        smoothedAngle = Utility.lerpAngle(smoothedAngle, angle, 0.05f);

        // Both arms share one rotation with a fixed 6 degree offset.
        rightBone.setRotation(smoothedAngle + 6) ;
        leftBone.setRotation(smoothedAngle + 6) ;

        animation.skeleton.skeleton.setFlipX(facingDirection == -1);
        animation.update();
    }

    @Override
    public void updateObjectBounds() {
        // 200 by 200 box centred on the drone.
        left = position.x -100;
        right = position.x +100;
        top = position.y -100;
        bottom = position.y +100;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Always updated and counted inside any rect. Collisions always return false.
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

    @Override
    public void resetGameObject() {

    }

    @Override
    public void deallocate() {

    }
}
