/*
 * A GUI screen that hosts a ScreenAdjustControll and forwards to it the screen's show, hide,
 * reset, painting, skeleton callbacks and touch events. The constructor replaces the shared
 * BitmapCacher.spareBitmap2 image, builds the controller and resets ControllerManager. Every
 * forwarding method dereferences adjustController, so none may run after release has nulled it.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.screens.ScreenAdjustControll;
import com.taltavik.platform.Bitmap;

public class GuiScreenControllerSelect extends GuiScreens {
    public boolean deallocated = false;
    public ScreenAdjustControll adjustController;

    public GuiScreenControllerSelect(int id, String[] mapLabels, GUIGameView gameView) {
        super(id, mapLabels, gameView);
        BitmapCacher.spareBitmap2 = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");
        adjustController = new ScreenAdjustControll(id, this.gameView);
        ControllerManager.reset(false);
    }

    /**
     * The flag stops re-entry while super.release calls back; it is cleared at the end, so a later
     * call finds adjustController already null and skips it.
     */
    @Override
    public void release() {
        if (deallocated) return;
        deallocated = true;

        if (adjustController != null) adjustController.releaseResources();
        adjustController = null;

        super.release();
        deallocated = false;
    }

    @Override
    public void onSkeletonEvent(int trackId, float time, String eventName) {
        adjustController.onAnimationEvent(trackId, time, eventName);
    }

    @Override
    public void onSkeletonComplete(int trackId) {
        adjustController.onAnimationStateComplete(trackId);
    }

    /**
     * reopenPending is a static flag, set before the controller loads.
     */
    @Override
    public void onShow() {
        super.onShow();
        ScreenAdjustControll.reopenPending = true;
        adjustController.load();
    }

    /**
     * Only resets the controller; the superclass onHide is not called.
     */
    @Override
    public void onHide() {
        adjustController.reset();
    }

    @Override
    public void paintMap(PolygonSpriteBatch spriteBatch) {
        // The controller is drawn after the map so it appears on top.
        super.paintMap(spriteBatch);
        adjustController.drawForeground(spriteBatch);

    }

    @Override
    public void onDragEvent(int sx, int x, int y) {
        adjustController.onTouchDrag(sx, x, y);
    }

    @Override
    public void onPressEvent(int sx, int x, int y) {
        adjustController.onTouchDown(sx, x, y);
    }

    /**
     * Always reports false, whatever the controller did with the touch.
     */
    @Override
    public boolean onReleaseEvent(int sx, int x, int y) {
        adjustController.onTouchUp(sx, x, y);
        return false;
    }

    @Override
    public void resetScreen() {
        super.resetScreen();
        adjustController.reset();
    }

}
