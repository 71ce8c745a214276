/*
 * Runs a player support drone that looks for the nearest targetable object within 5000 units,
 * turns its turret bone toward it and fires rockets when the shoot animation raises event 10. The
 * constructor reads ammo and damage from shop item text, caches two skeleton bones and starts the
 * fly animation. After that, delayedUpdate refreshes the target, update aims the turret or idles,
 * and animationStateComplete switches between fly and shoot loops. Each rocket that spawns costs
 * one ammo. At zero ammo the destroyed animation plays, and its completion removes the drone from
 * the player. The static config is read during construction, so loadConfig has to run before an
 * instance is built.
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
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.playerbullets.Rocket;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.RocketLauncher1;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.SpineSkeleton;

public class HeavyDrone extends Drone{

    /**
     * Result of the last delayedUpdate search. When it is null, fireRocket does nothing and update
     * takes the idle branch.
     */
    public Entity target;
    /**
     * Aim angle in degrees from the aim bone to the target. Both update and fireRocket write it.
     */
    public float angle;
    /**
     * Shared by every instance and read in the constructor for loop counts and death explosions.
     */
    public static ConfigrationAttributes config;
    /**
     * Created on the first shot and used only as the source of rocket visuals: hit effect, trails
     * and animation id.
     */
    public RocketLauncher1 rocketLauncher;

    public HeavyDrone(Player player , float x, float y) {
        super(player, 87, x, y);

        // Item text index 1 holds the ammo count and index 0 the damage. Parsing throws
        // NumberFormatException if the text is not numeric.
        String ammo = InformationCenter.getItemText(1, "heavyDrone");
        String damage = InformationCenter.getItemText(0, "heavyDrone");
        this.ammo = Integer.parseInt(ammo);
        this.damage = Float.parseFloat(damage);
        maxAmmo = this.ammo;

        callDelayedUpdateEvery(30);

        // bone13 is the point that rockets spawn from and aim from. heavyBone is the turret that
        // update rotates.
        aimBone = animation.skeleton.skeleton.findBone("bone13");
        turretBone = animation.skeleton.skeleton.findBone("heavyBone");
        // A 0.1 mix in both directions makes fly and shoot cross-fade instead of cutting.
        animation.skeleton.setMixByIndex(Constants.PlayerDrone.heavyDroneFlyId, Constants.PlayerDrone.heavyDroneShootId, 0.1f);
        animation.skeleton.setMixByIndex(Constants.PlayerDrone.heavyDroneShootId, Constants.PlayerDrone.heavyDroneFlyId, 0.1f);

        // Loop counts have to be read before the setAnimation call below uses standloop.
        loadAnimations();
        createDieExplosions(config);
        animation.setAnimation(Constants.PlayerDrone.heavyDroneFlyId, false, standloop);
        bonePosition = new Point();
    }

    private void loadAnimations() {
        standloop = readIntConfig(config, "standLoop");
        attackloop = readIntConfig(config, "attackLoop");
    }

    private void fireRocket() {
        if(target == null)
            return;

        // Uses its own local Point rather than the bonePosition field that update reuses.
        Point bonePosition = new Point(aimBone.getWorldX(), aimBone.getWorldY());

        angle = (float)Utility.angleBetweenPoints(bonePosition, target.position);

        // Screen y grows downward (bounds put top at y - 100), so the sine is negated. For
        // example, angle 90 gives ux = 0 and uy = -1, which sends the rocket straight up.
        float ux = Utility.cosDegrees(angle);
        float uy = -Utility.sinDegrees(angle);

        if(rocketLauncher == null){
            rocketLauncher = (RocketLauncher1) RocketLauncher1.createGun(player);
        }

        // Visuals are borrowed from the launcher. Position, direction, a scale of 0.7 of the
        // drone, rotation angle - 180, damage and a draw order one above the drone come from this
        // drone.
        bulletData.hitEffect = rocketLauncher.bulletData.hitEffect;
        bulletData.trailName = rocketLauncher.bulletData.trailName;
        bulletData.animId = rocketLauncher.bulletData.animId;
        bulletData.waterTrailName = rocketLauncher.bulletData.waterTrailName;
        bulletData.setMotionValues(bonePosition.x, bonePosition.y, ux, uy, getScaleX() * .7f, getScaleY() * .7f, angle - 180, damage, false, drawOrder + 1);
        bulletData.ownerEntity = this;
        Bullet b = Rocket.spawn(bulletData);

        if(b != null)
            b.scoreGiven = true;

        // Spawn may return null. Ammo is spent only for a rocket that really spawned, and never
        // while Debug.infiniteAmmo is on.
        if(b != null && !Debug.infiniteAmmo)
            ammo --;
    }

    /**
     * Disposes the shared config, whereas clearConfig only drops the reference.
     */
    public static void _deallocateStatic() {
        if(config != null)config.dispose();
        config = null;
    }

    /**
     * If the player already has a drone with id 87, refills it and returns false. Otherwise builds
     * one at the player's position, registers it under a name made unique by its UID, and returns
     * true.
     */
    public static boolean trySpawn(Player player) {
        // A drone of this type is already active
        if(player.hasDrone(87)){
            player.refillDrone(87);
            return false;
        }
        Drone heavyDrone = new HeavyDrone(player, player.position.x, player.position.y);
        Drone.addDrone(player, heavyDrone, "HeavyDrone" + heavyDrone.UID);
        return true;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void deallocate() {

    }

    public static void clearConfig() { config = null; }

    public static void loadConfig() {
        config = new ConfigrationAttributes("Configs/GameObjects/Player/Drone/HeavyDrone.csv");
    }
    public boolean deallocating = false;

    public Bone aimBone, turretBone;
    @Override
    public void playLoopAnimation() {
        animation.setAnimation(Constants.PlayerDrone.heavyDroneFlyId, true, -1);
    }

    @Override
    public void playStandAnimation() {
        animation.setAnimation(Constants.PlayerDrone.heavyDroneFlyId, true, standloop);
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entrant deallocation
        if(deallocating)return;
        deallocating = true;
        target = null;
        aimBone = null;
        turretBone = null;
        if (bonePosition != null) bonePosition.dispose();
        bonePosition = null;

        // The flag is cleared after the superclass runs, so a later deallocation is not blocked.
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int i, float v, String s) {
        // Events 60 and 70 drive the death explosions. Event 10 is the shot fired inside the shoot
        // animation.
        if(i == 60){
            dieExplosions.onTimerEnd();
        }
        else if(i == 70){
            dieExplosions.onFinished();
            dieExplosions.spawnBurstAtAllBones();
        }
        else if(i == 10){
            fireRocket();
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // The destroyed check comes first so that its completion removes the drone. An empty drone
        // finishing any other track then starts the destroyed animation with one loop.
        if(trackIndex == Constants.PlayerDrone.destroyed2Id) {
            setRemove(true);
            player.removeDrone(this);
        }
        else if(ammo <= 0){
            animation.setAnimation(Constants.PlayerDrone.destroyed2Id, false, 1);
        }
        else if(trackIndex == Constants.PlayerDrone.heavyDroneFlyId){
            // Shoots only with a target and an unlocked camera. Otherwise it flies again, so
            // attacks pause while the camera is locked.
            if(target != null && !isCameraLocked())
                animation.setAnimation(Constants.PlayerDrone.heavyDroneShootId, false, attackloop);
            else
                animation.setAnimation(Constants.PlayerDrone.heavyDroneFlyId, true, standloop);
        }
        else if(trackIndex == Constants.PlayerDrone.heavyDroneShootId){
            animation.setAnimation(Constants.PlayerDrone.heavyDroneFlyId, false, standloop);
        }
    }

    @Override
    public void createAnimation() {
        BitmapCacher.loadHeavyDrone();
        animation = new SkeletonAnimation(this, BitmapCacher.heavyDroneSkeleton, true);
    }

    @Override
    public void delayedUpdate() {
        // Runs at the interval set by callDelayedUpdateEvery(30), so the target can be stale
        // between searches.
        target = PolygonMap.getInstance().findTargetableObject(position, 5000, null);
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

    @Override
    public void update() {
        // The turret goal starts from the angle stored by the previous aim, before this.angle is
        // recomputed below. When facing left it is mirrored to 180 - angle so the flipped skeleton
        // still points at the target.
        float angle = this.angle;
        if(ammo <= 0)
            animation.setAnimation(Constants.PlayerDrone.destroyed2Id, false, 1);
        else if(target != null){
            bonePosition.setXY(aimBone.getWorldX(), aimBone.getWorldY());

            this.angle = (float)Utility.angleBetweenPoints(bonePosition, target.position);
            faceTarget(target);

            if(facingDirection == -1)
                angle = 180 - angle;
        }
        else {
            // With no target, facing follows the player and the turret goal returns to 0.
            animation.setAnimation(Constants.PlayerDrone.heavyDroneFlyId, false, standloop);
            syncFacingWithPlayer();
            angle = 0;
        }
        if(dieExplosions != null)
            dieExplosions.update();

        // Blends the turret's current rotation toward the goal with factor 0.05 on each update, so
        // it swings gradually instead of snapping.
        angle = Utility.lerpAngle(turretBone.getRotation(), angle, 0.05f);
        turretBone.setRotation(angle);
        animation.skeleton.skeleton.setFlipX(facingDirection == -1);
        animation.update();
    }

    @Override
    public void updateObjectBounds() {
        // Fixed 200 by 200 box centred on the drone.
        left = position.x -100;
        right = position.x +100;
        top = position.y -100;
        bottom = position.y +100;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Always counts as inside any rect, and collisions are always declined below.
        return true;
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }
}
