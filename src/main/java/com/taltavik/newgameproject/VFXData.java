/*
 * Describes one visual effect by which of its five fields is set, and spawns the matching kind of
 * entity. Specs come from prefixed strings through parseSpecWithType, or from a name or id with an
 * explicit type number, 1 to 5. Particle effects and sprites are preloaded while parsing, so
 * spawning them later does not load assets. spawnWithTrailIndex checks the fields in a fixed
 * order: additive spine, spine, sprite, particle, trail. The first field that is set decides what
 * spawns.
 */
package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

public class VFXData {

    /**
     * The unset values are 0 for the ids, null for the names and -999 for the trail; only the
     * first set field by spawn priority is used.
     */
    public int spineId = 0;
    public int additiveSpineId = 0;
    public String particleEffectName = null;
    public String spriteName = null;
    public int trailId = -999;

    public static Entity spawn(VFXData vfxData, float x, float y, boolean isFollow, int track, float rotation, float scaleX, boolean isFlip, Entity owner, boolean useParentScale, Bone sourceBone) {
        // Passes a trail index of -1, so any trail effect uses the default spawn rather than a
        // template.
        return spawnWithTrailIndex(vfxData, x, y, isFollow, track, rotation, scaleX, isFlip, owner, useParentScale, sourceBone, -1);
    }

    /**
     * Returns null when no field is set, or when a particle effect is skipped because the player
     * has not finished loading.
     */
    public static Entity spawnWithTrailIndex(VFXData vfxData, float x, float y, boolean isFollow, int track, float rotation, float scaleX, boolean isFlip, Entity owner, boolean useParentScale, Bone sourceBone, int trailInfoData) {
        Entity effect = null;
        if (vfxData.additiveSpineId != 0) {
            //spawn additive
            effect = AdditiveVFX.createAdditiveVFX(vfxData.additiveSpineId, x, y, isFollow, track, rotation, scaleX, isFlip, 1, 1, 1, 1, 1, owner, useParentScale, sourceBone);
        } else if (vfxData.spineId != 0) {
            // The VFX's moveWithBone argument receives useParentScale rather than isFollow, and
            // the effect always starts centred with an opaque white tint.
            effect = VFX.createVFX(vfxData.spineId, x, y, useParentScale, track, rotation, scaleX, isFlip, 1, 1, 1, 1, sourceBone, owner, true, false);
        } else if (vfxData.spriteName != null) {
            // The sprite name is hashed again at spawn time to find its preloaded frames.
            int id = PlatformService.hashString(vfxData.spriteName);
            effect = SpriteVFX.spawnFromEntity(id, x, y, useParentScale, track, rotation, scaleX, isFlip, 1, 1, 1, 1, sourceBone, owner, -1);
        } else if (vfxData.particleEffectName != null && Game.isLoadingUniqueLevelHasPlayerLoadedAlready) {
            ParticleFX particleFX = ParticleFX.create(vfxData.particleEffectName, x, y, useParentScale, 1, rotation, scaleX, false, 255, 255, 255, 255, sourceBone, owner, false, false, true);
            effect = particleFX;
            if (particleFX != null) {
                // The particle effect is set to remove itself when it completes, so nothing has to
                // clean it up.
                particleFX.setRemoveOnComplete();
            }
        } else if (vfxData.trailId != -999) {
            TrailJsonData effectTrailJsonData = null;
            // A template is used only when a real index was given and templates exist. If the
            // lookup misses, the default trail is spawned with 40 as its second argument.
            if(trailInfoData != -1 && Trail.templates != null)    effectTrailJsonData = Trail.templates.get(trailInfoData);
            if (effectTrailJsonData == null) effect = Trail.spawnDefault(vfxData.trailId, 40, x, y, useParentScale, scaleX, sourceBone, owner);
            else effect = Trail.spawnFromData(Trail.templates.get(trailInfoData), x, y, useParentScale, sourceBone, owner);
        }
        return effect;
    }

    public static Entity spawnAtPoint(VFXData vfxData, Point point, boolean isFollow, int track, float rotation, float scaleX, boolean isFlip, Entity owner, boolean useParentScale, Bone sourceBone) {
        return spawn(vfxData, point.x, point.y, isFollow, track, rotation, scaleX, isFlip, owner, useParentScale, sourceBone);
    }

    public static Entity spawnAtPointWithTrailIndex(VFXData vfxData, Point point, boolean isFollow, int track, float rotation, float scaleX, boolean isFlip, Entity owner, boolean useParentScale, Bone sourceBone, int trailInfoData) {
        return spawnWithTrailIndex(vfxData, point.x, point.y, isFollow, track, rotation, scaleX, isFlip, owner, useParentScale, sourceBone, trailInfoData);
    }


    /**
     * @param id is a spine ID, string hash or trail ID
     * @param effectType same as ones provided to parseSpecWithType
     */
    public static VFXData createFromId(int id, int effectType) {
        // An unknown effectType leaves every field unset, so the result spawns nothing.
        VFXData data = new VFXData();

        // Types 3 and 4 turn the hash back into a string, because particles and sprites are looked
        // up by name.
        if (effectType == 1) data.spineId = id;
        else if (effectType == 2) data.additiveSpineId = id;
        else if (effectType == 3) data.particleEffectName = PlatformService.getStringByHash(id);
        else if (effectType == 4) data.spriteName = PlatformService.getStringByHash(id);
        else if (effectType == 5) data.trailId = id;

        return data;
    }

    /**
     * @param name is a spine name, particle effect name, sprite name or trail name
     * @param effectType same as ones provided to parseSpecWithType
     */
    public static VFXData createFromName(String name, int effectType) {
        // The spine types store the hashed name, while particle and sprite types keep the raw
        // string and trails store Trail's type for the name.
        VFXData data = new VFXData();

        if (effectType == 1) data.spineId = PlatformService.hashString(name);
        else if (effectType == 2) data.additiveSpineId = PlatformService.hashString(name);
        else if (effectType == 3) data.particleEffectName = name;
        else if (effectType == 4) data.spriteName = name;
        else if (effectType == 5) data.trailId = Trail.typeFromName(name);

        return data;
    }

    /**
     * Loads the effect from the particleEffects image folder. A RuntimeException is logged at
     * level 2 and reported as false, which makes parsing return null.
     */
    public static boolean preloadParticleEffect(String particleEffectName) {
        try {
            ParticleEffectManager.getInstance().preloadEffect("Images/GameObjects/particleEffects/" + particleEffectName);
        } catch (RuntimeException ex) {
            try {
                ex.printStackTrace();
                Debug.logWithLevel("VFXData Effect Missing: " + particleEffectName, (short) 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * Loads frames only when the frame table exists and has no entry for this name yet, and then
     * registers a frame speed of 1000. It returns true even if loading throws an IOException.
     */
    public static boolean preloadSprite(String name) {
        int nameHash = PlatformService.hashString(name);
        if (SpriteVFX.spriteFrames != null && SpriteVFX.spriteFrames.get(nameHash) == null) {
            try {
                SpriteVFX.spriteFrames.put(nameHash, SpriteFrame.loadFrames("Images/Sprites/" + name));
                int hash = PlatformService.hashString(name);
                SpriteVFX.frameSpeeds.put(hash, 1000);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }

    /**
     * With no prefix, a name is treated as an additive spine (type 2).
     */
    public static VFXData parseSpec(String effectName) { return parseSpecWithType(effectName, 2); }

    /**
     * @param effectName can be spine/[spineName], additiveSpine/[spineName], timelineFX/[particleEffectName], trailSprite/[trailName] or sprite/[spriteName]
     * @param defaultEffectType can be spine(1), additive spine(2), particle effects(3), sprite(4) or trail(5)
     */
    public static VFXData parseSpecWithType(String effectName, int defaultEffectType) {
        // A null name or "---" means no effect at all.
        if (effectName == null || effectName.equals("---")) return null;
        // Each prefix is cut by its length, so "spine/" removes 6 characters and "spine/blast"
        // gives "blast".
        if (effectName.startsWith("spine/")) return createFromName(effectName.substring(6), 1);
        if (effectName.startsWith("additiveSpine/")) return createFromName(effectName.substring(14), 2);
        if (effectName.startsWith("timelineFX/")) {
            String psEffect = effectName.substring(11);
            boolean success = preloadParticleEffect(psEffect);
            if (!success) return null;
            return createFromName(psEffect, 3);
        }
        if (effectName.startsWith("trailSprite/")) return createFromName(effectName.substring(12), 5);
        if (effectName.startsWith("sprite/")) {
            String spriteName = effectName.substring(7);
            boolean success = preloadSprite(spriteName);
            if (!success) return null;
            return createFromName(spriteName, 4);
        }
        // An unprefixed name with default type 3 is also preloaded; other default types are passed
        // on without loading anything.
        if (defaultEffectType == 3) {
            boolean success = preloadParticleEffect(effectName);
            if (!success) return null;
        }
        return createFromName(effectName, defaultEffectType);
    }

}
