/*
 * Defines the unlimited variant of the chaser drone. It shares the chaser skeleton, muzzle bone,
 * map targeting and fly/attack state machine, but registers as type 881 and shoots with a second
 * animation. Its fireBullet never lowers ammo, so the out-of-ammo destruction path runs only if
 * ammo is changed from outside this class. The ammo readout shows a fixed glyph instead of a
 * count. As with the limited drone, loadConfig must run before construction.
 */
package com.taltavik.newgameproject.player.drone;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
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
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.HomingGun;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.SpineSkeleton;

public class ChaserDroneUnlimited extends Drone {

    /**
     * This static is separate from ChaserDrone.config, although loadConfig reads the same CSV
     * file. This class has no method that disposes or clears it.
     */
    public static ConfigrationAttributes config;

    public boolean deallocateGuard = false;

    public Entity target;
    public HomingGun homingGun;
    public Bone muzzleBone;
    /**
     * The constructor sets its fly/attack mixes for this second shooting index, and
     * animationStateComplete compares finished indices against it.
     */
    public int attackAnim = Constants.PlayerDrone.healerDroneShoot2Id;
    public ChaserDroneUnlimited(Player player,float x,float y)
    {
        super(player,881, x,y);
         // Ammo still comes from the chaserDrone shop entry even though firing here never spends
         // it. It only feeds the empty checks in update and animationStateComplete.
         maxAmmo = ammo = Integer.parseInt(InformationCenter.getItemText(1,"chaserDrone"));
        damage = Float.parseFloat(InformationCenter.getItemText(0,"chaserDrone"));
        muzzleBone = animation.skeleton.skeleton.findBone("bone13");

        // Requires config to be loaded already, because readIntConfig has no null check.
        loadAnimationLoops();
        createDieExplosions(config);
        animation.skeleton.setMixByIndex(Constants.PlayerDrone.healerDroneFlyId, attackAnim, 0.1f);
        animation.skeleton.setMixByIndex(attackAnim, Constants.PlayerDrone.healerDroneFlyId, 0.1f);
        animation.setAnimation(Constants.PlayerDrone.healerDroneFlyId,false,standloop);
    }
    public static boolean trySpawn(Player p) {
        // If the player already holds type 881, consumeDrone is called and nothing is added, and
        // false tells the caller that no drone spawned.
        if(p.hasDrone(881)){p.consumeDrone(881); return false;}
        ChaserDroneUnlimited d = new ChaserDroneUnlimited(p,p.position.x,p.position.y);
        Drone.addDrone(p, d, "ChaserDroneUnlimited" + d.UID);
        return true;
    }
    public static void loadConfig() {
        config = new ConfigrationAttributes("Configs/GameObjects/Player/Drone/ChaserDrone.csv");
    }
    private void loadAnimationLoops() {
        // These values become the third setAnimation argument for the fly and attack animations
        // respectively.
        standloop = readIntConfig(config,"standLoop");
        attackloop = readIntConfig(config,"attackLoop");
    }
    private void fireBullet() {
        if(target==null) return;
        float ax = muzzleBone.getWorldX() ;
        float ay = muzzleBone.getWorldY() ;

        // With angle limited to 0 or 180, the x term below is always 0 and y always drops by 10.
        float angle = facingDirection==1?0:180;

        // shift the spawn point 10 units off the muzzle, depending on the firing angle
        float x = ax+(10* (angle==90?-facingDirection:angle==270?facingDirection:0));
        float y = ay+(10* (angle==0 || angle==180?-1:0));
        float vx = Utility.cosDegrees(angle);
        float vy = -Utility.sinDegrees(angle);

        // Facing left, 180 + 180 = 360 goes through normalizeAngle before it becomes the bullet's
        // angle.
        float bulletAngle = Utility.normalizeAngle(angle+180);
        // This is set again on each shot because the same bulletData instance is refilled every
        // time.
        bulletData.ownerEntity = this;

        // Reuses the homing gun's hit effect, trail, water trail and bullet animation. It is fetched
        // once and then kept.
        if(homingGun==null)homingGun=(HomingGun)HomingGun.fromSupplies(player);
        bulletData.hitEffect = homingGun.bulletData.hitEffect ;
        bulletData.trailName = homingGun.bulletData.trailName ;
        bulletData.waterTrailName = homingGun.bulletData.waterTrailName ;
        bulletData.animId = homingGun.bulletData.animId;
        // Scale is 0.7 of the drone's and draw order sits one below the drone's, before
        // HomingBullet.acquire reads the filled data.
        bulletData.setMotionValues(x,y,vx,vy,getScaleX()*0.7f,getScaleY()*0.7f,bulletAngle,damage,false,drawOrder - 1);
        Bullet b = HomingBullet.acquire(bulletData);
         // Ammo is left unchanged here, unlike ChaserDrone.fireBullet, so the drone keeps firing
         // for as long as it has a target.
         if(b!=null)b.scoreGiven = true;
    }
    @Override public void playLoopAnimation() { animation.setAnimation(Constants.PlayerDrone.healerDroneFlyId,true, -1);}
    @Override public void drawAmmoCount(PolygonSpriteBatch gSpriteBatch, Point cameraPos, float py, float px) {
        // Draws the '`' character from the booster font at the same offsets Drone.drawAmmoCount
        // uses for the number.
        HUDManager.boosterFont.drawWithColor(String.valueOf('`'), gSpriteBatch,px-cameraPos.x, py-cameraPos.y-HUDManager.boosterFont.lineHeight/2-5,255,255,255,255,1.5f);
    }
    @Override public void playStandAnimation() { animation.setAnimation(Constants.PlayerDrone.healerDroneFlyId,true, standloop);}
    @Override
    public void _deallocateClass() {
        // Makes a nested call during super._deallocateClass return immediately instead of cleaning
        // up twice.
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
        // Track 60 and 70 events drive the death explosions, and track 10 events trigger a shot.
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

        // A finished destruction animation removes the drone. Otherwise the empty check comes
        // before any fly or attack choice.
        if(_animPlayedIndex==Constants.PlayerDrone.destroyed3Id){setRemove(true); player.removeDrone(this);}
        else if(ammo<=0){animation.setAnimation(Constants.PlayerDrone.destroyed3Id,false,1);}
        else if(_animPlayedIndex==Constants.PlayerDrone.healerDroneFlyId){
            // An attack starts only after a fly cycle ends, with a target and an unlocked camera.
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
     * The map search may return null, which update and fireBullet both handle.
     */
    @Override public void delayedUpdate(){ target = PolygonMap.getInstance().findTargetableObject(position,5000, null);}
    @Override public boolean onCollision(GameObject other) {return false;}
    @Override public boolean areObjectBoundsInsideRect(Rect r) { return true;}
    @Override public void updateObjectBounds(){
        // The box is 200 by 200 around position. For example, (0, 0) gives left -100, right 100,
        // top -100, bottom 100.
        left = position.x-100; right = position.x+100; top = position.y-100; bottom = position.y+100;}
    @Override public void paintDebug(PolygonSpriteBatch gSpriteBatch, Point cameraPos) {}

    @Override
    public void paint(PolygonSpriteBatch gSpriteBatch, Point cameraPos) {
        paintBody(gSpriteBatch,cameraPos);
        SpineSkeleton.drawSkeletonAtPoint(gSpriteBatch,animation.skeleton.skeleton,cameraPos);
    }

    @Override public void update(){
        // With ammo, the drone faces its target or, with no target, holds the fly animation and
        // copies the player's facing. The flip then follows facingDirection.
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
        animation.skeleton.skeleton.setFlipX(facingDirection==-1);
        animation.update();
    }

}
