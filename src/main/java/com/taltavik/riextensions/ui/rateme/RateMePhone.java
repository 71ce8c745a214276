/*
 * Inert game view built with no name and zero passed to its base: every input handler and the
 * completion check return false, and rendering, updating and deallocation do nothing.
 */
package com.taltavik.riextensions.ui.rateme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.GameView;

public class RateMePhone extends GameView {
    /**
     * Protected, so only this package and subclasses can create it.
     */
    protected RateMePhone() {
        super(null, 0, null);
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return false;
    }

    @Override
    public boolean isComplete() {
        return false;
    }

    @Override
    public void renderView(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public boolean onTouchDown(int p, float x, float y) {
        return false;
    }

    @Override
    public boolean onTouchUp(int p, float x, float y) {
        return false;
    }

    @Override
    public void updateView() {

    }

    @Override
    public void deallocate() {

    }
}
