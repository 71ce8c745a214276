/*
 * Entity that shows a slow-motion effect on a target entity. startSlowMo plays the loop animation
 * once and starts a timer. While the effect is active, update follows the target and advances the
 * animation, and paint queues the animation and a countdown label with SlowMoDrawOrder instead of
 * drawing them. When timer.advanceFrame returns true, the effect sound plays and the timer stops;
 * finishing the start or loop animation ends the effect.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.SoundManager;

public class SlowMoVisuals extends Entity {


    public Entity target;
    public boolean isEnding;
    public int startAnimation;
    public int loopAnimation;
    public int activeAnimation;

    public boolean isActive;

    /**
     * timer, drawInfo and target are not created in this class and must be assigned before
     * startSlowMo, update or paint runs.
     */
    public Timer timer;

    public SlowMoDrawInfo drawInfo;

    public void startSlowMo(boolean end) {
        // Calls made while the effect is active are ignored, so the timer is not restarted partway
        // through.
        if (!isActive) {
            isActive = true;
            isEnding = end;
            animation.setAnimation(loopAnimation, false, 1);
            timer.start();
            SoundManager.stopSound(383);
        }
    }

    public void playSlowMoEffect() {
        SoundManager.stopSound(383);
        SoundManager.playSoundSimple(384, false);
        isEnding = true;
        animation.setAnimation(loopAnimation, false, 1);
        animation.skeleton.stopAllSounds();
    }

    public void setTarget(Entity e) {
        target = e;
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPos) {


        if (isActive) {
            // Shows the remaining seconds, duration minus elapsed, rounded to 2 decimals.
            String visualLabel="slowMo: " + Utility.roundToDecimals(timer.getDurationSeconds() - timer.getSeconds(), 2);
            drawInfo.label = visualLabel;
            drawInfo.animation = animation;
            // The same drawInfo object is refilled and queued on each painted frame, and
            // SlowMoDrawOrder removes it after drawing.
            drawInfo.showLabel = animation.currentAnimation==startAnimation || animation.currentAnimation==activeAnimation;
            if (SlowMoDrawOrder.instance != null) {
                SlowMoDrawOrder.instance.addDrawInfo(drawInfo);
            }
        }
    }

    @Override
    public void update() {
        // The timer is advanced on every update, whether or not the effect is active.
        if (timer.advanceFrame()) {
            playSlowMoEffect();
            timer.stop();
        }
        if (isActive) {
            position.copyFrom(target.position );
            animation.update();
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String key, float val) {
        switch (key) {
            case "drawOrder":
                position.z = drawOrder = val;
                break;

        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String key, String value) {

    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void animationStateComplete(int animationID) {
        // Either animation finishing ends the effect; isEnding is not checked here.
        if (animationID == startAnimation) {
            isActive = false;
        } else if (animationID == loopAnimation) {
            isActive = false;
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }
}
