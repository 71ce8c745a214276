/*
 * Slides leftPos up and rightPos down by 6 units per update until each reaches its end value, then
 * waits on a half-second Timer before entering state 1. State 2 slides them back to their starts
 * and leads to state 3. Construction starts the animation at once, and onStart's setState(0) runs
 * resetPositions before the first update.
 */
package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;

public class ScreenAnimImageDoor extends ScreenAnim {
    public float leftPos;
    public float rightPos;
    public float rightStart;
    public float rightEnd;

    public Timer timer;
    public boolean resetting = false;
    public float leftStart;
    public float leftEnd;

    public ScreenAnimImageDoor(){
        super.start();
        state = 0;
    }
    public void reset(){
        if(resetting){
            return;
        }
        resetting = true;

        if(timer != null){
            timer.clearDead();
        }
        timer = null;

        super.reset();
        resetting = false;
    }
    @Override
    public void release() {

    }

    @Override
    public void onStart() {
        setState(0);
        disposed = false;
        timer = new Timer(0.5f);
        timer.start();
    }
    /**
     * The bounds are ordered first, so argument order does not matter: ease(100, 0, t) and ease(0,
     * 100, t) both use start 0 and end 100, giving 0 + 100 * smootherStep(0, 100, t).
     */
    public final float ease(float startVal , float endVal , float time){
        float start = startVal < endVal ? startVal : endVal;
        float end = start == startVal ? endVal : startVal;
        float diff = (end - start);
        float value = start + diff * Utility.smootherStep(start , end , time);
        return value;
    }

    @Override
    public void onRender(PolygonSpriteBatch polygonSpriteBatch) {
        ease(leftStart , leftEnd , leftPos);
        ease(rightStart , rightEnd , rightPos);
    }

    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case 0 -> {
                resetPositions();
            }
            case 1 -> {
                resetLeftStart();
            }
        }

    }

    @Override
    public void onUpdate() {
        int state = getState();
        switch (state) {
            case 0 -> {
                // Each step moves 6 units and clamps at leftEnd, so from leftPos -20 toward 0 the
                // values are -14, -8, -2, then 0 on the fourth update; rightPos clamps the same
                // way from above at rightEnd.
                leftPos += 6;
                leftPos = leftPos < leftEnd ? leftPos : leftEnd;
                rightPos -= 6;
                rightPos = rightPos > rightEnd ? rightPos :  rightEnd;
                boolean finishState = leftPos == leftEnd && rightPos == rightEnd;
                // Because && short-circuits, advanceFrame is only called once both positions sit
                // exactly at their ends.
                if(finishState && timer.advanceFrame()){
                    setState(1);
                }
            }
            case 1 -> {



            }
            // In state 2 the halves move apart and the clamps are reversed; state 3 is entered
            // once both are back at their starts.
            case 2 -> {
                leftPos -= (6);
                leftPos = leftPos < leftStart ? leftStart : leftPos;
                rightPos += (6);
                rightPos = rightPos > rightStart ? rightStart : rightPos;
                if(leftPos == leftStart && rightPos == rightStart){
                    setState(3);
                }
            }
        }
    }

    public final void resetPositions() {
        // Only leftEnd, leftPos, rightStart and rightPos change here; leftStart and rightEnd keep
        // whatever values they already hold.
        leftEnd = 0;
        leftPos = leftStart;
        rightStart = GameManager.screenHeight;
        rightPos = rightStart;
    }

    public final void resetLeftStart() {
        leftStart = 0;
    }
}
