/*
 * A singleton debug view that changes how fast game logic runs. Key presses arriving through
 * onPointerUp toggle two flags, speedBoost and multiUpdate, and updateLogic applies them on each
 * logic tick: the first blocks the thread for 450 ms, the second runs the current view's
 * updateLogic eight more times. Ending the view through DebugView.end calls onEnd, which clears
 * both flags. Most other callbacks are empty.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class DebugSpeedController extends DebugView {
    public static DebugSpeedController instance;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static DebugSpeedController getInstance() {
        if (instance == null) {
            instance = new DebugSpeedController();
        }
        return instance;
    }

    @Override
    public void initialize() {

    }

    /**
     * Guard for clearSubViews, true only while the superclass version runs.
     */
    public boolean updating3 = false;
    @Override
    public void unloadResources() {
    }

    @Override
    public void updateLogic() {
        if (speedBoost)
        {
            // Blocks the calling thread for 450 ms on every logic tick while speedBoost is on, so
            // fewer ticks happen per second.
            PlatformService.sleepThread(450);
        }
        // runs the current view's logic eight extra times per frame
        if (multiUpdate) {
            GameGDX.instance.gameManager.currentView.updateLogic();
            GameGDX.instance.gameManager.currentView.updateLogic();
            GameGDX.instance.gameManager.currentView.updateLogic();
            GameGDX.instance.gameManager.currentView.updateLogic();
            GameGDX.instance.gameManager.currentView.updateLogic();
            GameGDX.instance.gameManager.currentView.updateLogic();
            GameGDX.instance.gameManager.currentView.updateLogic();
            GameGDX.instance.gameManager.currentView.updateLogic();
        }
    }

    @Override
    public void onBegin(String title) {
    }

    @Override
    public void onEnd(String title) {
        // Both modes are switched off here, so neither stays on after the view is ended.
        speedBoost = false;
        multiUpdate = false;
    }

    @Override
    public void updateGame() {
    }

    @Override
    public void renderGame(PolygonSpriteBatch spriteBatch, float alpha) {

    }

    public int maxSpeed = 400;
    public int defaultSpeed = 80;
    @Override
    public void render3D(ModelBatch batch) {
    }

    @Override
    public void onTextInput(int controllerInstanceId, String eventName) {

    }

    @Override
    public void onCommand(int commandInstanceId, int commandId, String[] arguments) {

    }

    @Override
    public void onTouchDown(int pX, int pY, int pointer) {
    }

    @Override
    public void onTouchDragged(int pX, int pY, int pointer) {

    }

    @Override
    public void onTouchUp(int pX, int pY, int pointer) {

    }

    @Override
    public void onPointerDown(int pX, int pY) {

    }

    @Override
    public void onPointerUp(int keyCode, int action) {
        // The first argument is compared as a key code: 110 toggles speedBoost and 111 toggles
        // multiUpdate, each press flipping the flag; the action argument is ignored.
        if (keyCode == 110)speedBoost=!speedBoost;
        else if (keyCode==111)multiUpdate=!multiUpdate;
    }

    @Override
    public void onPointerMoved(int pX, int pY) {

    }
    public boolean speedBoost, multiUpdate;
    @Override
    public void clearSubViews() {
        // A nested call made while super.clearSubViews runs returns at once instead of recursing.
        if (updating3) return;
        updating3 = true;
        super.clearSubViews();
        updating3 = false;
    }

    @Override
    public void renderUI(PolygonSpriteBatch spriteBatch) {
    }

    @Override
    public void deallocate() {
    }
}
