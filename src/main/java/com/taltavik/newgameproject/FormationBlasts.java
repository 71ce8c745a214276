/*
 * Holds a spine skeleton whose bones A1, A2 and so on, through group F, mark spots where visual
 * effects spawn, and keeps it pinned to an origin bone. Each animation event string becomes a
 * FormationBlastSet that parses the blend mode, effect, interval, optional looping and target
 * bones. Every update moves the skeleton to the origin, advances it, and lets each set's timer
 * decide when its next bone fires an effect scaled by both the bone's and the origin's world
 * scale.
 */
package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class FormationBlasts implements AnimationEventListener {

    public SpineSkeleton skeleton;
    public ArrayList groupA, groupB, groupC, groupD, groupE, groupF;
    public final Bone origin;
    public ArrayList blastSets;
    public Entity owner;

    public FormationBlasts(Bone startPosition, SkeletonResources resources, Entity owner) {
        skeleton = new SpineSkeleton(this, resources);

        groupA = collectBones("A", skeleton.skeleton);
        groupB = collectBones("B", skeleton.skeleton);
        groupC = collectBones("C", skeleton.skeleton);
        groupD = collectBones("D", skeleton.skeleton);
        groupE = collectBones("E", skeleton.skeleton);
        groupF = collectBones("F", skeleton.skeleton);

        origin = startPosition;
        blastSets = new ArrayList();
        this.owner = owner;
    }

    public static ArrayList boneGroupOf(FormationBlasts blasts, String phase) {
        return blasts.getBoneGroup(phase);
    }

    public static Bone getOrigin(FormationBlasts blasts) {
        return blasts.origin;
    }

    public static Entity getOwner(FormationBlasts blasts) {
        return blasts.owner;
    }


    public void playAnimation(String name) {
        // Names "tank4" and "tank2", in any case, are ignored and play nothing.
        if(!(name.equalsIgnoreCase("tank4") || name.equalsIgnoreCase("tank2"))) {
            skeleton.playAnimationByName(name, 1);
            skeleton.update();
        }
    }

    /**
     * Collects Bones with specific name pattern from skeleton, <prefix><index>
     */
    public final ArrayList collectBones(String prefix, Skeleton skeleton) {
        ArrayList list = new ArrayList();

        //Collect Bones A1 to A<last> from Skeleton
        Bone bone = skeleton.findBone(prefix + 1);
        // Lookup stops at the first missing index, so bones A1, A2 and A4 yield only A1 and A2,
        // and a missing A1 gives an empty list.
        int index = 2;
        while (bone != null) {
            list.add(bone);
            bone = skeleton.findBone(prefix + index);
            index++;
        }
        return list;
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {
        //Format: BlendType(additive or other)|EffectName|delay between activations|[loopCount|[loop|]]bones
        String[] vfxData = Utility.splitSafe(eventName, "|");
        // Each event adds one more set, which starts timing at once and is advanced by update.
        FormationBlastSet fx = new FormationBlastSet(vfxData);
        blastSets.add(fx);
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int nextTrackIndex) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }

    /**
     * Returns Specific Bone List
     */
    public final ArrayList getBoneGroup(String phase) {
        // Returns null for any string other than the six single letters.
        switch (phase) {
            case "A": return groupA;
            case "B": return groupB;
            case "C": return groupC;
            case "D": return groupD;
            case "E": return groupE;
            case "F": return groupF;
        }
        return null;
    }

    public void update() {
        // The skeleton is placed at the origin bone's world position before it updates, so blasts
        // follow that bone.
        skeleton.skeleton.setX(origin.getWorldX());
        skeleton.skeleton.setY(origin.getWorldY());
        skeleton.update();


        for (int i = 0, n = blastSets.size(); i < n; i++) {
            FormationBlastSet fx = (FormationBlastSet) blastSets.get(i);
            // Sets advance with the owner's frame time, so a set fires in step with the owner's
            // own updates.
            if (fx.timer.advance(owner.deltaTime)) {
                fx.fire();
            }
        }
    }


    public class FormationBlastSet {
        public int blendMode;

        public int effectId;

        public boolean loop = false;

        public int loopCount = 1;

        public ArrayList bones;

        public Timer timer;

        public int nextIndex;


        /**
         * This class parses data and keeps track of what bone is to be activated in a timed sequence.
         */
        public FormationBlastSet(String[] vfxData) {
            //Parse Loop Data
            switch (vfxData.length){
                // With five fields, index 3 is the loop count; with six, index 4 also sets loop;
                // with four, the defaults of no loop and count 1 stay.
                case 5:
                    loopCount = Integer.parseInt(vfxData[3]); break;
                case 6:
                    loop = Boolean.parseBoolean(vfxData[4]);
                    loopCount = Integer.parseInt(vfxData[3]);
            }

            //Set blend mode
            blendMode = (vfxData[0].equals("additive")) ? 1 : 0;
            //Set Effect Index
            effectId = PlatformService.hashString(vfxData[1]);
            //Set Timer, between active time of two consecutive bones
            timer = new Timer(Float.parseFloat(vfxData[2]));
            timer.start();


            //Collect the reference of bones from Skeleton
            bones = new ArrayList();

            String lastData = vfxData[vfxData.length-1];
            // A list like "A1,A3" picks named bones from the group given by the first name's first
            // letter, here A, in the listed order; a single letter such as "B" takes the whole
            // group B.
            if(lastData.contains(",") || lastData.length()>1) {
                String[] boneNames = lastData.split(",");
                addBonesByName(getBoneGroup(String.valueOf((boneNames[0]).charAt(0))), boneNames);
            } else {
                loadBones(lastData);
            }

            nextIndex = 0;
        }

        public final void loadBones(String boneName) {
            ArrayList boneList = getBoneGroup(boneName);
            bones.addAll(boneList);
        }

        public final void addBonesByName(ArrayList boneList, String[] boneNames) {
            for(String name : boneNames) {
                for(int i = 0, n = boneList.size(); i < n; i++) {
                    Bone bone = (Bone) boneList.get(i);
                    // Names absent from the group are skipped silently, and only the first
                    // matching bone is added per name.
                    if(bone.getData().getName().equals(name)) {
                        bones.add(bone);
                        break;
                    }
                }
            }
        }

        public void fire() {
            // A zero interval fires every bone at once and stops the timer; otherwise each elapsed
            // interval fires the next bone, and the timer stops after the last, so 3 bones at 0.2
            // take three intervals.
            if (timer.getDurationSeconds() == 0) {
                nextIndex = bones.size();
                for (int i = 0; i < nextIndex; i++) {
                    spawnEffect((Bone) bones.get(i));
                }
                timer.stop();
            } else {

                spawnEffect((Bone) bones.get(nextIndex));
                nextIndex++;
                if(nextIndex == bones.size()) timer.stop();


            }
        }

        public final void spawnEffect(Bone bone) {
            if (blendMode != 1) {
                // Effect scale is the bone's world scale times the origin's, so a bone at 0.5
                // under an origin at 2 gives 1.
                VFX.createVFX(effectId, bone, loop, loopCount, bone.getWorldScaleX() * getOrigin(FormationBlasts.this).getWorldScaleX(),getOwner(FormationBlasts.this));
            } else {
                AdditiveVFX.createAdditiveVFX(effectId, loopCount, (bone.getWorldScaleX() * getOrigin(FormationBlasts.this).getWorldScaleX()), false, getOwner(FormationBlasts.this),loop,bone);
            }
        }
    }
}
