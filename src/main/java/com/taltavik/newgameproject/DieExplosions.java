/*
 * Spawns explosion effects around an owner game object at bones whose names contain "explosion".
 * Both constructors collect those bones. collectExplosionBones may then replace the burst bone set
 * with bones named in the owner's skeleton events whose integer value is 70. After start, each
 * update advances the timer. When the timer fires, one random bone gets either a named particle
 * effect or a VFX entity, depending on useParticleFx, which only the constructor taking particle
 * names sets. spawnBurstAtAllBones places the named particle at every spawn bone at once.
 * deallocate also deallocates the owner.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.PlatformService;

public class DieExplosions {
    public int[] vfxIds;
    public Timer timer;
    public Array explosionBones;
    public Array spawnBones;
    public String[] particleNames;
    public String particleName;
    public int explosionCount;
    public int duration;
    public GameObject owner;
    public boolean isDeallocating = false;
    public int burstCount = 2;
    public boolean useParticleFx = false;

    /**
     * With this constructor, particles are used instead of VFX ids: random explosions pick from
     * particleNames, and bursts use name.
     */
    public DieExplosions(GameObject owner, int[] vfxIds, int duration, float seconds, Array<Bone> bones, String[] particleNames, String name){
        this.owner = owner;
        this.vfxIds = vfxIds;
        this.duration = duration;
        this.timer = new Timer(seconds);
        findExplosionBones(bones);
        collectExplosionBones();
        this.particleNames = particleNames;
        this.particleName = name;
        useParticleFx = true;
    }

    public void deallocate() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        explosionBones = null;
        spawnBones =  null;
        if(timer!=null) {
            timer.clearDead();
        }
        timer =  null;
        if(owner!=null) {
            // Tearing this helper down also tears down its owner.
            owner._deallocateClass();
        }
        owner =  null;
        isDeallocating = false;
    }

    public void spawnBurstAtAllBones() {
            for (int i = 0; i < spawnBones.size; i++) {
                final Bone b = (Bone) spawnBones.get(i);
                // Bursts spawn only in particle mode. When Game.loadingLevel is false, the whole
                // loop stops at the first bone.
                if (useParticleFx) {

                    if (!Game.loadingLevel) return;
                    ParticleFX createdFX = ParticleFX.create(particleName, b.getWorldX(), b.getWorldY(), false, 1,
                            0, b.getWorldScaleX(), false, 255,
                            255, 255, 255, b, owner, false, false, true);

                    if (createdFX != null) {
                        // Each created effect removes itself when it completes and copies the
                        // bone's local scale.
                        createdFX.setRemoveOnComplete();
                        createdFX.setScale(b.getScaleX(), b.getScaleY());
                    }
                }
            }
        }

    // Starts the explosion timer; update() then spawns a random explosion each time it runs out.
    public void start() {
        timer.start();
    }

    public void onTimerEnd(){

    }

    public final void collectExplosionBones() {
        // The burst set starts as the same Array as explosionBones. Each event whose integer value
        // is 70 and whose string is not empty replaces it with a new Array of the comma-separated,
        // trimmed bone names, so the last such event wins.
        spawnBones =  explosionBones;
        Array<EventData> events = owner.animation.skeleton.skeleton.getData().getEvents();
        for(int i = 0;i<events.size;i++){
            EventData eventData = events.get(i);
            if(eventData.getInt() == 70){
                String bs = eventData.getString();
                if(bs!=null && !bs.isEmpty()){
                    String[] boneSubTokens = Utility.splitString(bs,",");
                    spawnBones = new Array();
                    for(int j = 0;j<boneSubTokens.length;j++){
                        Bone bone = owner.animation.skeleton.skeleton.findBone(boneSubTokens[j].trim());
                        spawnBones.add(bone);
                    }
                }
            }
        }
    }

    public final void spawnRandomExplosion() {

        // One bone is chosen uniformly from the explosion bones on each call.
        int randomIndex = PlatformService.randomIntBelow(explosionBones.size);
        Bone spawnBone = (Bone) explosionBones.get(randomIndex);
        if(useParticleFx) {
            if (!Game.loadingLevel) return;
            ParticleFX createdFX = ParticleFX.create(particleNames[PlatformService.randomIntBelow(vfxIds.length)], spawnBone.getWorldX(), spawnBone.getWorldY(), false, 1,
                    0, spawnBone.getWorldScaleX(), false, 255,
                    255, 255, 255, spawnBone, owner, false, false, true);
            if(createdFX!=null){
                createdFX.setRemoveOnComplete();
                createdFX.setScale(spawnBone.getScaleX(), spawnBone.getScaleY());
            }
        }else {
            // In VFX mode, a random id is spawned on the bone with the owner attached, and the
            // entity is scaled to the bone's local scale.
            Entity vfx = VFX.createVFX(vfxIds[PlatformService.randomIntBelow(vfxIds.length)], spawnBone, false, 1, owner);
            if(vfx!=null){
                vfx.setScale(spawnBone.getScaleX(),spawnBone.getScaleY());
            }
        }

    }

    public final void findExplosionBones(Array bones) {
        explosionBones =  new Array();
        for(int i = 0;i<bones.size;i++){
            Bone b = (Bone) bones.get(i);
            // Spine bones print as their names, and the match on "explosion" is a case-sensitive
            // substring check.
            String name = b.toString();
            if(name.contains("explosion")){
                explosionBones.add(bones.get(i));
            }
        }
    }

    public void onFinished(){

    }

    public void update() {
        // Each time advanceFrame returns true, the count goes up and one random explosion spawns.
        if (timer.advanceFrame()){
            explosionCount++;
            spawnRandomExplosion();
        }
    }

    /**
     * This constructor leaves useParticleFx false, so explosions come from the VFX ids, and
     * spawnBurstAtAllBones spawns nothing.
     */
    public DieExplosions(GameObject owner, int[] vfxIds, int duration, float seconds, Array<Bone> bones){
        this.owner = owner;
        this.vfxIds = vfxIds;
        this.duration = duration;
        this.timer = new Timer(seconds);
        findExplosionBones(bones);
        collectExplosionBones();
    }
}
