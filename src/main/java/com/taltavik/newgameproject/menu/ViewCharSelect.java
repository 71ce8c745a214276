/*
 * Runs the character-select game view by handing its work to a ScreenCharSelect built with id 1
 * when the view is created. The background is drawn in the game pass, the foreground in the UI
 * pass, and the screen is ticked in the logic update. Input, command, 3D, resource and
 * deallocation hooks are all empty, so input reaches the screen through no method of this view.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.screens.ScreenCharSelect;

public class ViewCharSelect extends GameView {
    public Screen screen = new ScreenCharSelect(1,this);
    @Override
    public void initialize() {

    }

    @Override
    public void renderGame(PolygonSpriteBatch spriteBatch, float cameraOffset) {
        // The background is drawn here and the foreground in renderUI, so the screen's two layers
        // straddle the game and UI passes; cameraOffset is not used.
        screen.drawBackground(spriteBatch);
    }

    @Override
    public void render3D(ModelBatch spriteBatch) {

    }

    @Override
    public void renderUI(PolygonSpriteBatch spriteBatch) {
        screen.drawForeground(spriteBatch);
    }

    @Override
    public void updateGame() {

    }

    @Override
    public void updateLogic() {
        // The screen's per-frame logic runs from updateLogic; updateGame is left empty.
        screen.tick();
    }

    @Override
    public void onTextInput(int eventID, String message) {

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
    public void onTouchDragged(int pointer, int x, int y) {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

    }

    @Override
    public void onCommand(int receiverID, int senderID, String[] messages) {

    }

    @Override
    public void unloadResources() {

    }

    @Override
    public void deallocate() {

    }


    @Override
    public void onTouchUp(int pointer, int x, int y) {

    }
}
