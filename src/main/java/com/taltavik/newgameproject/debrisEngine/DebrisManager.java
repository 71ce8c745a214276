/*
 * Spawns Debris sprites from a skeleton's bones. registerBones looks up the bones named in a
 * comma-separated string once, and caches the array under that exact string. spawnDebris then
 * makes one Debris per cached bone, using the bone's world position, scale and rotation. Each
 * sprite gets random X and Y velocities and a bitmap path taken from the slot attachment of the
 * same name. The constructor makes sure the Debris pool exists.
 */
package com.taltavik.newgameproject.debrisEngine;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class DebrisManager {
    public DictionaryKeyValue bonesByName;
    public BulletData bulletData;

    public DebrisManager() {
        bonesByName = new DictionaryKeyValue<>();
        Debris.createPool();
        bulletData = new BulletData();

    }

    public void registerBones(String debris, Animation animation) {
        String[] boneData = Utility.splitSafe(debris, ",");
        Bone bones[];
        // shouldUseAllBones always returns true, so every listed name is used. For example,
        // "a,b,c" yields three bones.
        int numBone = (shouldUseAllBones()) ? boneData.length : boneData.length / 2;
        bones = new Bone[numBone];
        for (int i = 0; i < bones.length; i++) {
            bones[i] = animation.skeleton.skeleton.findBone(boneData[i]);
        }
        // The key is the raw string, so spawnDebris must later be passed the identical string.
        bonesByName.put(debris, bones);
    }

    public void spawnDebris(String attachments, Animation animation) {
        Bone bones[] = (Bone[]) bonesByName.get(attachments);
        for (int i = 0; i < bones.length; i++) {
            Bone bone = bones[i];

            // Every "skeleton" in the path is replaced. For example, "Tanks/skeleton" with
            // attachment "wheel" gives "Tanks/debris/wheel". The slot is looked up by the bone's
            // name.
            String path = animation.skeleton.skeletonPath.replace("skeleton", "debris/")+animation.skeleton.skeleton.findSlot(bone.getData().getName()).getAttachment().getName();
            // One BulletData is reused for every spawn. This works because applyBulletData copies
            // its fields into the Debris straight away.
            bulletData.setBasicMotion(bone.getWorldX(), bone.getWorldY(), randomOffset(), randomOffset(), bone.getScaleX(), bone.getScaleY(), bone.getWorldRotationX());
            Debris.spawn(path, bulletData);

        }
    }

    public final boolean shouldUseAllBones() {
        return true;
    }

    public float randomOffset(){
        // An integer offset between -3 and 3, returned as a float and used as a starting velocity.
        return PlatformService.randomIntInRange(-3,3);
    }
}
