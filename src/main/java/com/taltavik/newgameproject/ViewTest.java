/*
 * Minimal test view that draws "TEST" at (100, 100) in the game layer and pushes view 500 when a
 * touch is dragged with a pointer id below 100; every other callback is empty.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.Bitmap;

class ViewTest extends GameView {
    public ViewTest() {
    }

    @Override
    public void initialize() {
    }

    @Override
    public void renderGame(PolygonSpriteBatch g, float offsetX) {
        Bitmap.drawText(g, "TEST", 100.0f, 100.0f);
    }

    @Override
    public void render3D(ModelBatch g) {
    }

    @Override
    public void renderUI(PolygonSpriteBatch ex) {
    }

    @Override
    public void updateGame() {
    }

    @Override
    public void onTouchDown(int x, int y, int pID) {
    }

    @Override
    public void onTouchDragged(int x, int y, int pID) {
        // Runs on every drag event that meets the condition, so one continuous drag calls pushView
        // repeatedly.
        if (pID < 100) Game.pushView(500);
    }

    @Override
    public void onTouchUp(int x, int y, int pID) {
    }

    @Override
    public void unloadResources() {
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void onTextInput(int sourceViewID, String message) {
    }

    @Override
    public void onCommand(int sourceID, int command, String[] param) {
    }

    @Override
    public void onPointerDown(int x, int y) {
    }

    @Override
    public void onPointerUp(int x, int y) {
    }

    @Override
    public void onPointerMoved(int x, int y) {
    }

    @Override
    public void deallocate() {
    }
}
