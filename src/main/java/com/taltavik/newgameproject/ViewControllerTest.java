/*
 * Hosts a single ScreenControllerConfig screen inside a GameView. It draws the screen's background
 * in the game pass and its foreground in the UI pass, ticks it on each logic update and passes
 * pointer input to it. Every other view callback does nothing.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.screens.ScreenControllerConfig;

class ViewControllerTest extends GameView {

    public Screen screen;

    public ViewControllerTest() {
        // The screen is built with 1 and this view, then paused at once, before the first tick.
        screen = new ScreenControllerConfig(1, this);

        screen.pause();
    }

    @Override
    public void renderGame(PolygonSpriteBatch spriteBatch, float deltaTimeInSeconds) {
        screen.drawBackground(spriteBatch);
    }

    @Override
    public void updateLogic() { screen.tick(); }

    @Override
    public void unloadResources() { }

    @Override
    public void updateGame() { }

    @Override
    public void deallocate() { }

    @Override
    public void initialize() { }



    @Override
    public void onPointerDown(int x, int y) { }

    /**
     * Only the x coordinate reaches the screen, as a key press on pointer up and as a key release
     * on pointer move.
     */
    @Override
    public void onPointerUp(int x, int y) { screen.onKey(x); }

    @Override
    public void onPointerMoved(int x, int y) { screen.onKeyRelease(x); }

    @Override
    public void renderUI(PolygonSpriteBatch spriteBatch) {
        screen.drawForeground(spriteBatch);
    }

    @Override
    public void onTouchDown(int x, int y, int touchCount) { }

    @Override
    public void onTouchDragged(int x, int y, int touchCount) { }

    @Override
    public void onTouchUp(int x, int y, int touchCount) { }

    @Override
    public void onCommand(int commandType, int commandIndex, String[] args) { }

    @Override
    public void onTextInput(int number, String text) {

    }

    @Override
    public void render3D(ModelBatch g) {

    }
}
