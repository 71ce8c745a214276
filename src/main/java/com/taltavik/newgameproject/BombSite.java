/*
 * Models a bomb that falls under gravity, settles on the ground and idles until external events
 * drive it. Event 616 arms it with a blink animation. That animation chains into a blink loop and
 * then a destroyed animation, whose end removes the bomb, sends event 617 to the player and shows
 * game over. Event 614 disarms it through a defused animation back to idle. Animation events 60
 * and 70 forward to a DieExplosions helper that bursts effects at the skeleton bones. The config,
 * armed flag and bombEntity are static and shared by every bomb site; _initStatic and
 * _deallocateStatic reset them.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class BombSite extends GameObject {
    /**
     * Loaded lazily, once for all instances, by loadConfig. It is released in _deallocateStatic.
     */
    public static ConfigrationAttributes configAttributes = null;
    public static Entity bombEntity = null;
    /**
     * A single static flag: with several bomb sites, the most recent start, stop or explode call
     * sets it for all of them.
     */
    public static boolean armed = false;
    public int blinkLoops;

    public DieExplosions dieExplosions;
    public BombSite(EntityMapInfo mapInfo)
    {
        super(350, mapInfo);
        // Order matters here. The config must be loaded before applyMapInfo falls back to it, and
        // the animation must exist before initExplosions reads its bones.
        BitmapCacher.loadBombSite();
        loadConfig();
        applyMapInfo(mapInfo);
        this.animation = new SkeletonAnimation(this, BitmapCacher.bombSiteSkeleton);
        armed = false;
        this.animation.setAnimation(Constants.BOMB.idleId,false,-1);
        this.collision = new CollisionAABB(this);
        this.collision.setLayer("layerPowerUp");
        initExplosions(configAttributes);
    }

    public static void loadConfig(){
        // Returns early when already loaded, so later bombs reuse the same config object.
        if(configAttributes != null) return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/BombSite.csv");
    }

    private void applyMapInfo(EntityMapInfo mapInfo) {
        // Map attributes override the config for gravity and maximum downward velocity.
        if(mapInfo.attributes.containsKey("gravity"))
            this.gravity = Float.parseFloat(mapInfo.attributes.get("gravity"));
        else this.gravity = configAttributes.gravity;

        if(mapInfo.attributes.containsKey("maxDownwardVelocity"))
            this.maxVelocityY = Float.parseFloat(mapInfo.attributes.get("maxDownwardVelocity"));
        else this.maxVelocityY = configAttributes.maxDownwardVelocity;

        // The blink loop count is read once, then passed to the blink animation each time the bomb
        // is armed.
        blinkLoops = (int) getConfigFloat("blinkLoop");

        this.platform_canBeSkipped = true;
    }

    public static void _deallocateStatic(){
        if(bombEntity != null) bombEntity._deallocateClass();
        bombEntity = null;
        if(configAttributes != null)
            configAttributes.dispose();
        configAttributes = null;
    }

    public static void _initStatic(){
        configAttributes = null;
        bombEntity = null;
        armed = false;
    }

    public final void startBlink(){
        // Arming also drops any stored bombEntity reference.
        armed = true;
        bombEntity = null;
        this.animation.setAnimation(Constants.BOMB.blinkId,false, blinkLoops);
    }

    public final void stopBlink(){
        armed = false;
        this.animation.setAnimation(Constants.BOMB.bombDefusedId,false, 1);
    }

    public final void explode(){
        this.animation.setAnimation(Constants.BOMB.destroyedId,false,1);
        armed = false;
    }

    public final float getConfigFloat(String token){
        // Returns the map attribute if set, else the config value. A token missing from both makes
        // parseFloat receive null and throw.
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(token, configAttributes.attributes.get(token)));
    }

    public void initExplosions(ConfigrationAttributes ca){
        Array skeletonBonesList = this.animation.skeleton.skeleton.getBones();
        if(ca != null){
            String[] names;
            // Without a configured list, two default names are used. Each name is hashed, so
            // DieExplosions gets IDs rather than strings.
            if(ca.explosionNames != null) names = Utility.splitString(ca.explosionNames, ",");
            else names = new String[]{"smallBlast","inAirExplosionBIG"};
            int[] hashes = new int[names.length];
            for(int i = 0; i < names.length; i++){
                hashes[i] = PlatformService.hashString(names[i]);
            }

            int vfxId;
            if(ca.explosionVfxName != null) vfxId = PlatformService.hashString(ca.explosionVfxName);
            else vfxId = VFX.SMALL_BLAST;

            float duration;
            // A zero duration counts as unset and becomes 0.2.
            if(ca.explosionDuration == 0) duration = 0.2f;
            else duration = ca.explosionDuration;

            dieExplosions = new DieExplosions(this, hashes,vfxId,duration, skeletonBonesList);
        }
    }

    @Override
    public void animationEvent(int i, float v, String label) {
        // Animation event 60 calls onTimerEnd. Event 70 finishes the explosions and bursts effects
        // at every bone.
        if(i == 60){
            dieExplosions.onTimerEnd();
        }else if(i == 70){
            dieExplosions.onFinished();
            dieExplosions.spawnBurstAtAllBones();
        }
    }

    @Override
    public boolean onCollision(GameObject collider) {
        return false;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationStateComplete(int i) {
        // Drives the chain blink → blink loop → destroyed → removal and game over; a finished
        // defused animation returns to idle.
        if(i == Constants.BOMB.blinkId){
            this.animation.setAnimation(Constants.BOMB.blinkLoopId,false,1);
        }else if(i == Constants.BOMB.blinkLoopId){
            explode();
        }else if(i == Constants.BOMB.destroyedId){
            setRemove(true);
            ViewGameplay.playerQuery.sendEvent(617, this);
            ViewGameplay.getInstance().showGameOver();
        }else if(i == Constants.BOMB.bombDefusedId){
            this.animation.setAnimation(Constants.BOMB.idleId,false,-1);
        }
    }

    @Override
    public void onExternalEvent(int eventID, Entity sender) {
        // The base handling runs first; only events 616 and 614 change the blink state.
        super.onExternalEvent(eventID, sender);
        switch (eventID){
            case 616:{
                startBlink();
                break;
            }
            case 614:{
                stopBlink();
                break;
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point point) {
        SpineSkeleton.drawSkeletonAtPoint(spriteBatch, this.animation.skeleton.skeleton, point);
        this.collision.debugDraw(spriteBatch,point);
    }

    @Override
    public void update() {
        // Gravity and ground snapping run before the animation and bounds are updated, so the
        // drawn pose and collision box follow this frame's position.
        GameObjectUtils.applyGravity(this);
        GameObjectUtils.snapToGround(this);
        if(dieExplosions != null) dieExplosions.update();
        this.animation.update();
        this.collision.updateBounds();
    }

    @Override
    public void deallocate() {

    }

    public boolean deallocating = false;
    @Override
    public void _deallocateClass()
    {
        // Guards against re-entry: a nested call made while this one is still running returns at
        // once.
        if(deallocating) return;

        deallocating = true;
        if(this.dieExplosions != null)
            this.dieExplosions.deallocate();

        this.dieExplosions = null;

        //do not just call deallocate as it does nothing.
        super._deallocateClass();
        deallocating = false;
    }
}
