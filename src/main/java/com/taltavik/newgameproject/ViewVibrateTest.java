/*
 * Gamepad vibration test view whose only active callback is onPointerMoved. A move with x of 109
 * asks for a weak, long rumble and x of 108 a strong, short one; all other callbacks are empty.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.PlatformService;

class ViewVibrateTest extends GameView {

    @Override
    public void initialize() {

    }

    @Override
    public void renderGame(PolygonSpriteBatch ex, float offsetX) {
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
        // Both motor arguments get the same strength: 0.2 with a duration argument of 5000, or 0.9
        // with 200. Any other x does nothing, and each repeated move event at the same x calls
        // vibrateGamePad again.
        if (x == 109) {
            PlatformService.vibrateGamePad(0.2f, 0.2f, 5000);
        } else if (x == 108) {
            PlatformService.vibrateGamePad(0.9f, 0.9f, 200);
        }
    }

    @Override
    public void deallocate() {

    }
}
