/*
 * Defines a player drone that flies beside the player, picks up a target from the map during
 * delayed updates, and fires homing bullets from a muzzle bone whenever its animation raises an
 * event on track 10. Spine animation completions drive a small state machine. It flies, attacks if
 * there is a target and the camera is unlocked, then flies again. Once ammo runs out it plays a
 * destruction animation, after which the drone removes itself. loadConfig must run before any
 * instance is built, since the constructor reads loop values from the static config.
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
import com.taltavik.newgameproject.bullets.playerbullets.HomingBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.HomingGun;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.SpineSkeleton;

public class ChaserDrone extends Drone {

    /**
     * Shared by every instance. loadConfig fills it, _deallocateStatic disposes it, and
     * unloadConfig only drops the reference.
     */
    public static ConfigrationAttributes config;

    /**
     * A nested _deallocateClass call made while super._deallocateClass is still running returns at
     * once instead of repeating the cleanup.
     */
    public boolean deallocateGuard = false;

    public Bone muzzleBone;
    /**
     * animationStateComplete compares finished animation indices against this to detect the end of
     * an attack.
     */
    public int attackAnim = Constants.PlayerDrone.healerDroneShootId;
    public Entity target;
    public HomingGun homingGun;
    public ChaserDrone(Player player,float x,float y)
    {
        super(player,88, x,y);
        // Ammo and damage come from entries 1 and 0 of the chaserDrone shop text, and parsing
        // throws if that text is missing or not numeric.
        this.maxAmmo = ammo = Integer.parseInt(InformationCenter.getItemText(1,"chaserDrone"));
        damage = Float.parseFloat(InformationCenter.getItemText(0,"chaserDrone"));
        // The animation already exists because the Drone constructor called createAnimation, and
        // this bone's world position is where shots spawn.
        muzzleBone = animation.skeleton.skeleton.findBone("bone13");
        // Needs config to be non-null, because readIntConfig has no null check and runs before
        // createDieExplosions gets to its own check.
        loadAnimationLoops();

        createDieExplosions(config);
        // Both directions between fly and attack get a 0.1 mix, so switching either way blends
        // instead of cutting.
        animation.skeleton.setMixByIndex(Constants.PlayerDrone.healerDroneFlyId, attackAnim, 0.1f);
        animation.skeleton.setMixByIndex(attackAnim, Constants.PlayerDrone.healerDroneFlyId, 0.1f);
        animation.setAnimation(Constants.PlayerDrone.healerDroneFlyId,false,standloop);
    }
    public static void _deallocateStatic(){
        if(config!=null)config.dispose();
        config = null;
    }
    public static boolean trySpawn(Player p) {
        // If the player already holds type 88, this calls consumeDrone and returns false instead
        // of adding another drone.
        if(p.hasDrone(88)){p.consumeDrone(88); return false;}
        ChaserDrone d = new ChaserDrone(p,p.position.x,p.position.y);
        Drone.addDrone(p, d, "ChaserDrone" + d.UID);
        return true;
    }
    public static void unloadConfig() { config = null;}
    public static void loadConfig()
    {
        config = new ConfigrationAttributes("Configs/GameObjects/Player/Drone/ChaserDrone.csv");
    }
    @Override public void playLoopAnimation() { animation.setAnimation(Constants.PlayerDrone.healerDroneFlyId,true, -1);}
    @Override public void playStandAnimation() { animation.setAnimation(Constants.PlayerDrone.healerDroneFlyId,true, standloop);}
    @Override
    public void _deallocateClass() {
        if(deallocateGuard) return;
        deallocateGuard = true;
        muzzleBone = null;
        target = null;

        super._deallocateClass();
        deallocateGuard = false;

    }
    @Override
    public void deallocate() {

    }

    @Override
    public void animationEvent(int trackId, float time, String eventName) {
        // Track 60 and 70 events drive the death explosions, while track 10 events fire shots, so
        // firing stays in step with the attack animation.
        if(trackId==60){
            dieExplosions.onTimerEnd();
        }else if(trackId==70){
            dieExplosions.onFinished();
            dieExplosions.spawnBurstAtAllBones();
        }
      else if(trackId==10){
            fireBullet();
        }
    }
    @Override
    public void animationStateComplete(int _animPlayedIndex) {

        // Order matters. A finished destruction animation removes the drone from the game and from
        // the player, and otherwise an empty drone starts destruction before any fly or attack
        // choice is made.
        if(_animPlayedIndex==Constants.PlayerDrone.destroyed3Id){setRemove(true); player.removeDrone(this);}
        else if(ammo<=0){animation.setAnimation(Constants.PlayerDrone.destroyed3Id,false,1);}
        else if(_animPlayedIndex==Constants.PlayerDrone.healerDroneFlyId){
            // An attack only starts at the end of a fly cycle, with a target and an unlocked
            // camera; otherwise flying repeats.
            if(target!=null && !isCameraLocked()){animation.setAnimation(attackAnim, false,attackloop);}
            else animation.setAnimation(Constants.PlayerDrone.healerDroneFlyId,true,standloop);
        }else if(_animPlayedIndex==attackAnim){
            animation.setAnimation(Constants.PlayerDrone.healerDroneFlyId, false,standloop);
        }
    }
    @Override public void createAnimation() {
        BitmapCacher.loadChaserDrone();
        this.animation = new SkeletonAnimation(this, BitmapCacher.chaserDroneSkeleton, true);
    }
    @Override public void resetGameObject() {}
    /**
     * Refreshes the target by a map search from the drone's position with 5000 passed in. The
     * result may be null, which update and fireBullet both check.
     */
    @Override public void delayedUpdate(){ target = PolygonMap.getInstance().findTargetableObject(position,5000, null);}
    @Override public boolean onCollision(GameObject other) {return false;}
    @Override public boolean areObjectBoundsInsideRect(Rect r) { return true;}
    @Override public void updateObjectBounds(){
        // Uses a fixed 200 by 200 box centred on the drone. For example, position (500, 300) gives
        // left 400, right 600, top 200, bottom 400.
        left = position.x-100; right = position.x+100; top = position.y-100; bottom = position.y+100;}
    @Override public void paintDebug(PolygonSpriteBatch gSpriteBatch, Point cameraPos) {}

    @Override
    public void paint(PolygonSpriteBatch gSpriteBatch, Point cameraPos) {
        // The ammo icon and count go first, so the skeleton is painted over them.
        paintBody(gSpriteBatch,cameraPos);
        SpineSkeleton.drawSkeletonAtPoint(gSpriteBatch,animation.skeleton.skeleton,cameraPos);
    }

    @Override public void update(){
        // While empty, this requests the destruction animation every frame. Otherwise the drone
        // turns toward its target, or with none it keeps the fly animation and copies the player's
        // facing.
        if(ammo<=0)
            animation.setAnimation(Constants.PlayerDrone.destroyed3Id,false,1);
        else {
           if(target!=null){
               faceTarget(target);
           }else{
               animation.setAnimation(Constants.PlayerDrone.healerDroneFlyId, false,standloop);
               syncFacingWithPlayer();
           }
        }
        if(dieExplosions!=null)dieExplosions.update();
        // The flip uses facingDirection as just updated above, so the skeleton mirrors when it
        // faces left (-1).
        animation.skeleton.skeleton.setFlipX(facingDirection==-1);
        animation.update();
    }

    public final void loadAnimationLoops() {
        standloop = readIntConfig(config,"standLoop");
        attackloop = readIntConfig(config,"attackLoop");
    }
    public final void fireBullet() {
       if(target==null) return;
        float ax = muzzleBone.getWorldX() ;
        float ay = muzzleBone.getWorldY() ;

        // Shots are only horizontal: a facing of 1 fires at 0 degrees and any other value fires at
        // 180.
        float angle = facingDirection==1?0:180;

        // shift the spawn point 10 units off the muzzle, depending on the firing angle
        float x = ax+(10* (angle==90?-facingDirection:angle==270?facingDirection:0));
        // Since angle here is only 0 or 180, the x shift on the previous line is always 0 and y is
        // always reduced by 10.
        float y = ay+(10* (angle==0 || angle==180?-1:0));
        // Facing left gives vx = cos 180 = -1 and vy = -sin 180, about 0, a unit velocity pointing
        // left.
        float vx = Utility.cosDegrees(angle);
        float vy = -Utility.sinDegrees(angle);

        // The bullet's sprite angle is the travel angle plus half a turn, so 0 becomes 180.
        float bulletAngle = Utility.normalizeAngle(angle+180);
        // The drone itself is passed as ownerEntity.
        bulletData.ownerEntity = this;

        // The homing gun is fetched lazily on the first shot and reused afterwards. Its hit
        // effect, trail, water trail and bullet animation are copied onto this drone's bulletData.
        if(homingGun==null) homingGun=(HomingGun)HomingGun.fromSupplies(player);
        bulletData.hitEffect = homingGun.bulletData.hitEffect ;
        bulletData.trailName = homingGun.bulletData.trailName ;
        bulletData.waterTrailName = homingGun.bulletData.waterTrailName ;
        bulletData.animId = homingGun.bulletData.animId;
        // Bullets are 0.7 of the drone's scale and use a draw order one below the drone's.
        bulletData.setMotionValues(x,y,vx,vy,getScaleX()*0.7f,getScaleY()*0.7f,bulletAngle,damage,false,drawOrder - 1);
        Bullet b = HomingBullet.acquire(bulletData);
        // Ammo drops only when acquire actually returned a bullet and the debug infinite-ammo flag
        // is off, so a failed acquire costs nothing.
        if(b!=null&& !Debug.infiniteAmmo) ammo--;
        if(b!=null) b.scoreGiven = true;
    }

}
