/*
 * Plays a full-screen red Spine overlay: start switches it on and plays the enter animation,
 * updateEffect advances the skeleton each frame while active, and drawEffect draws it unless debug
 * hiding is on or the camera is locked. When any animation completes, the exit animation is
 * started and active is cleared, so that exit is then neither updated nor drawn.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenRedEffect implements AnimationEventListener {
    public SpineSkeleton skeleton;
    public int ENTER_ANIMATION;
    public int LOOP_ANIMATION;
    public int EXIT_ANIMATION;

    public int effectType;
    public boolean active;

    public ScreenRedEffect(int effectType) {
        BitmapCacher.loadRedScreen();
        skeleton = new SpineSkeleton(this, BitmapCacher.redScreenSkeleton);
        skeleton.skeleton.setPosition(GameManager.screenWidth/2, GameManager.screenHeight/2);
        // Height over width; a 2400 by 1080 screen gives about 2.22, so the root bone is stretched
        // to 1.3 on x while y stays 1.
        float ratio = (float) Gdx.app.getGraphics().getHeight() / Gdx.app.getGraphics().getWidth();

        // Taller screens stretch the effect wider
        if(ratio > 2.11f){
            skeleton.skeleton.getRootBone().setScale(1.3f, 1);
            
        }else if(ratio > 2.0f){
            skeleton.skeleton.getRootBone().setScale(1.25f, 1);

        }else if(ratio > 1.78f){
            skeleton.skeleton.getRootBone().setScale(1.2f, 1);

        }else {
            skeleton.skeleton.getRootBone().setScale(1.05f, 1);
        }
            
        this.effectType = effectType;
        ENTER_ANIMATION = PlatformService.hashString("hp_enter");
        LOOP_ANIMATION = PlatformService.hashString("hp_loop");
        EXIT_ANIMATION = PlatformService.hashString("hp_exit");
    }

    private void playExitAnimation()
    {
        skeleton.playAnimation(EXIT_ANIMATION, 1);
    }

    private void playEnterAnimation()
    {
        skeleton.playAnimation(ENTER_ANIMATION, 1);
    }

    public void drawEffect(PolygonSpriteBatch spriteBatch){
        if(!active)return;

        if(!Debug.hideGameObjects)
        {
            if(!CameraController.isLocked())
                SpineSkeleton.drawSkeleton(spriteBatch, skeleton.skeleton);
        }

    }
    @Override
    public void animationEventOfSkeleton(int animIndex, float trackTime, String animName) {

    }
    @Override
    public void animationInterruptedOfSkeleton(int animIndex, int trackIndex) {

    }
    @Override
    public void animationStateCompleteOfSkeleton(int animIndex) {
        playExitAnimation();
        active = false;
    }

    public void start() {
        // Effect type 102 also plays a camera effect with these values; other types show only the
        // overlay.
        if(effectType == 102) CameraController.playEffect(300,30, 30);
        active = true;
        playEnterAnimation();
    }

    public void stop() {
        // Leaves active set, so the overlay keeps updating and drawing until this exit animation
        // completes.
        playExitAnimation();
    }

    public void updateEffect(){
        if(active){
            skeleton.update();
            // The root rotation is set to 90 every active frame, after the skeleton update.
            skeleton.skeleton.getRootBone().setRotation(90);
        }
    }
}
