/*
 * Plays the animated scene shown by a TutorialPanel, starting the animation named by the map's
 * sceneName and falling back to airStrike. It draws and updates only while isPlaying, which the
 * panel sets on activation. External event 12 clears isPlaying and marks the scene for removal
 * once the panel in ScreenTutorial.tutorialPanel has reached its maximum. Each completed animation
 * pass restarts the scene animation with looping on.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.screens.ScreenTutorial;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class TutorialScene extends GameObject {
    //region Static Fields
    public static int instanceCount;
    //endregion

    //region Fields
    public int sceneId;
    public boolean isPlaying;
    public boolean disposed = false;
    //endregion

    //region Constructor
    public TutorialScene(EntityMapInfo mapInfo) {
        super(430, mapInfo);
        // The static counter gives each instance a distinct name; _initStatic resets it to 0.
        this.name = "TutorialScene" + (TutorialScene.instanceCount++);
        BitmapCacher.loadTutorialScene();
        initialize();
        updateObjectBounds();
    }
    //endregion

    //region Static Methods
    public static void _initStatic() {
        TutorialScene.instanceCount = 0;
    }

    public static void _deallocateStatic() {
    }
    //endregion

    //region Methods
    public boolean isFinished() {
        // Returns false in every case, so the panel's isSceneDone checks and the guard in paint
        // never stop anything.
        return false;
    }

    @Override
    public void _deallocateClass() {
        if (this.disposed) return;
        this.disposed = true;

        super._deallocateClass();
        this.disposed = false;
    }

    @Override
    public void animationEvent(int i, float v, String s) {
    }

    @Override
    public void animationStateComplete(int animId) {
        // Restarts the scene animation with looping on, whichever animation completed.
        this.animation.setAnimation(this.sceneId, true, -1);
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void resetGameObject() {
    }

    public void initialize() {
        this.animation = new SkeletonAnimation(this, BitmapCacher.tutorialSceneSkeleton);
        // The scale comes from the first entry of the map scale.
        this.animation.skeleton.skeleton.getRootBone().setScale(this.entityMapInfo.scale[0]);
        int minLoopCount = Integer.parseInt(this.entityMapInfo.attributes.getOrDefault("minLoopCount", "3"));
        String sceneName = this.entityMapInfo.attributes.getOrDefault("sceneName", "airStrike");
        // The hash of the scene name serves as the animation id.
        this.sceneId = PlatformService.hashString(sceneName);
        // If playing the named scene fails, the airStrike animation is used instead, and sceneId
        // takes its hash so the looping replay uses it too.
        try {
            this.animation.setAnimation(this.sceneId, false, minLoopCount);
        } catch (Exception e) {
            this.sceneId = PlatformService.hashString("airStrike");
            this.animation.setAnimation(this.sceneId, false, minLoopCount);
        }

        this.collision = new CollisionAABB(this);
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void onExternalEvent(int eventId, Entity sender) {
        if (eventId == 12) {
            // Relies on ScreenTutorial.tutorialPanel, which TutorialPanel.activate sets before the
            // scene plays.
            this.setRemove(ScreenTutorial.tutorialPanel.isMaxActivationReached());
            // Clearing isPlaying stops update and paint here and makes the panel play its end
            // animation on its next update.
            this.isPlaying = false;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (isFinished()) return;
        if (this.isPlaying) SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, this.animation.skeleton.skeleton, point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (Debug.collisionsAndPaths) this.collision.debugDraw(polygonSpriteBatch, point);
    }

    @Override
    public void update() {
        // The animation only advances while the panel has the scene playing, so an idle scene
        // keeps its pose.
        if (this.isPlaying) {
            this.animation.update();
            this.collision.updateBounds();
        }
    }

    //endregion
}
