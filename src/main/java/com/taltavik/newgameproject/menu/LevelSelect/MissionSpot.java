/*
 * Shows one mission marker on the level-select map, drawn and hit-tested through a Spine skeleton.
 * The constructor places it at the map position and picks a starting animation from the spot type
 * and the level's boss flag. It then steps the animation three times and builds a CollisionSpine
 * from that skeleton. update copies the scale and interactable fields into the skeleton and
 * animation each frame. When an animation state completes, the marker switches to a follow-up
 * animation and calls playLevelEntry on its LevelSelectArea, so setLevelSelectArea must have been
 * called first.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Level;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class MissionSpot extends GameObject {

    public int missionType;
    /**
     * Each id is the hash of an animation name, computed once when the class loads and passed to
     * animation.setAnimation.
     */
    public static final int bossLockIconId = PlatformService.hashString("bossLockIcon");
    public static final int bossOpenedId = PlatformService.hashString("bossOpened");
    public static final int bossOpened1Id = PlatformService.hashString("bossOpened1");
    public static final int bossRunningWheelId = PlatformService.hashString("bossRunningWeel");
    public static final int levelOpenedId = PlatformService.hashString("levelOpened");
    public static final int popUpId = PlatformService.hashString("popUp");
    public static final int levelRunningWheelId = PlatformService.hashString("levelRunningWeel");
    public static final int levelOpened1Id = PlatformService.hashString("levelOpened1");
    public static final int lockIconId = PlatformService.hashString("lockIcon");

    /**
     * Set only while _deallocateClass runs, so a call that comes back through LevelSelectArea
     * returns at once instead of tearing down twice.
     */
    public boolean deallocating = false;
    public LevelSelectArea levelSelectArea;
    public Bone bone;
    /**
     * Passed to animation.setLooping on every update; showPopUp clears it and playStateAnimation
     * sets it again.
     */
    public boolean interactable = true;
    public Level level;
    public String comingSoonText = "Coming Soon";
    /**
     * Only stored by setBoneScale; update applies it to the root bone, so a change takes effect on
     * the next update.
     */
    public float scale = 1f;

    public MissionSpot(int id, EntityMapInfo currentMapInfo, int spotType, Level level) {
        super(id, currentMapInfo);

        // The layout must be loaded before the SkeletonAnimation below reads
        // BitmapCacher.levelSelectLayoutSkeleton.
        BitmapCacher.loadLevelSelectLayout();

        this.position = new Point(currentMapInfo.position[0], currentMapInfo.position[1]);
        this.level = level;
        animation = new SkeletonAnimation(this, BitmapCacher.levelSelectLayoutSkeleton);
        missionType = spotType;
        // level is assigned above because playStateAnimation reads level.bossLevel.
        playStateAnimation(spotType);
        cacheBone();
        // The skeleton is advanced three times before CollisionSpine is built from it, so the
        // collision starts from the advanced pose.
        animation.update();
        animation.update();
        animation.update();
        collision = new CollisionSpine(animation.skeleton.skeleton);
    }

    public void setLevelSelectArea(LevelSelectArea levelSelectArea) {
        this.levelSelectArea = levelSelectArea;
    }

    /**
     * Leaves bone unchanged when the animation or its skeleton is null.
     */
    public void cacheBone() {
        if (animation != null && animation.skeleton != null) {
            bone = animation.skeleton.skeleton.getRootBone();
        }
    }

    public void setBoneScale(float value) {
        scale = value;
    }

    /**
     * Type 0 selects an opened animation, type 1 a lock icon, and any other value a third
     * animation. For example, type 2 on a non-boss level plays levelOpenedId, and on a boss level
     * it plays bossRunningWheelId.
     */
    public void playStateAnimation(int type) {
        interactable = true;
        if (type == 0) {
            if (level.bossLevel) {
                animation.setAnimation(bossOpenedId, false, -1);
            } else {
                animation.setAnimation(levelOpened1Id, false, -1);
            }
            return;
        }
        if (type == 1) {
            if (level.bossLevel) {
                animation.setAnimation(bossLockIconId, false, -1);
            } else {
                animation.setAnimation(lockIconId, false, -1);
            }
            return;
        }
        if (level.bossLevel) {
            animation.setAnimation(bossRunningWheelId, false, -1);
        } else {
            animation.setAnimation(levelOpenedId, false, -1);
        }
    }

    public void showPopUp() {
        interactable = false;
        // The pop-up is the only animation here started with true and 1 instead of false and -1.
        animation.setAnimation(popUpId, true, 1);
    }

    @Override
    public void animationEvent(int id, float time, String animationName) {

    }

    @Override
    public void _deallocateClass() {
        // This guard makes a nested call from levelSelectArea a no-op.
        if (deallocating) {
            return;
        }

        this.deallocating = true;
        this.bone = null;
        this.level = null;
        if (levelSelectArea != null) {
            // The teardown cascades into the owning area before the reference is dropped.
            levelSelectArea._deallocateClass();
        }
        levelSelectArea = null;
        super._deallocateClass();
        // The flag is cleared again, so a later call runs the full teardown once more.
        this.deallocating = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationStateComplete(int stateId) {
        // High-area levels stop here, with no follow-up animation and no call to playLevelEntry.
        if (level.highArea) {
            return;
        }

        // For example, missionType 0 on a non-boss level moves on to levelRunningWheelId. Type 1
        // replays its lock icon through playStateAnimation.
        if (missionType != 1) {
            if (level.bossLevel) {
                animation.setAnimation(bossOpenedId, false, -1);
            } else {
                animation.setAnimation(levelRunningWheelId, false, -1);
            }
        } else {
            playStateAnimation(missionType);
        }
        // levelSelectArea must be set at this point; it is null before setLevelSelectArea is
        // called and after _deallocateClass.
        levelSelectArea.playLevelEntry();

    }

    @Override
    public void onGUIExternalEvent(int id) {
        super.onGUIExternalEvent(id);
        // Any GUI event restores the state animation for the stored missionType, which also makes
        // the spot interactable again.
        playStateAnimation(missionType);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, animation.skeleton.skeleton, cameraPos);
    }

    @Override
    public void update() {
        // The scale is reapplied every frame, so whatever the animation writes to the root bone's
        // scale is replaced by the field.
        animation.skeleton.skeleton.getRootBone().setScale(scale);
        animation.setLooping(interactable);
        collision.updateBounds();
    }




}
