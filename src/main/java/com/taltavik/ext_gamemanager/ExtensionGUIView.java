/*
 * A game view whose hooks are all empty: it implements the skeleton animation callbacks and the
 * view lifecycle, input and render methods without doing anything. Every key and touch handler
 * returns false, as does isComplete, so the view never reports itself finished.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ExtensionGUIView extends GameView implements AnimationEventListener {
    /**
     * Passes null, zero and null to the superclass constructor, since this view keeps no state of
     * its own.
     */
    protected ExtensionGUIView() {
        super(null, 0, null);
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String s) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loop) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }

    public void keyTyped(int key) {

    }

    @Override
    public boolean onKeyDown(int key) {
        return false;
    }

    @Override
    public boolean onKeyUp(int key) {
        return false;
    }

    @Override
    public boolean onTouchDown(int x, float y, float pressure) {
        return false;
    }

    @Override
    public boolean onTouchUp(int x, float y, float pressure) {
        return false;
    }

    @Override
    public boolean isComplete() {
        return false;
    }

    @Override
    public void updateView() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void renderView(PolygonSpriteBatch batch) {

    }
}
