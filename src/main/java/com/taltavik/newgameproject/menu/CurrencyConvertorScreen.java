/*
 * Hosts a CurrencyConvertorObject as a GUI screen and routes screen callbacks to it. onShow
 * initializes the object, pauses the view's selector and gives the object's bounding boxes to a
 * local ButtonSelector; onHide frees the object and resumes the view's selector. Skeleton
 * completion events are forwarded to the object, which is where the button actions take effect.
 * Touch release and the selected-button key both lead to handleTouchDown, so keyboard input and
 * touch input follow the same path.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;

public class CurrencyConvertorScreen extends GuiScreens {

    public CurrencyConvertorObject convertorObject;
    public ButtonSelector buttonSelector;

    public CurrencyConvertorScreen(int screenId, String[] assetPack, GUIGameView gameView) {
        super(screenId, assetPack, gameView);

        // The object is only constructed here; its assets load later, in onShow, through
        // initialize.
        convertorObject = new CurrencyConvertorObject();

        buttonSelector = new ButtonSelector();
    }

    public boolean disposed = false;

    /**
     * The disposed flag blocks re-entry during teardown and is cleared afterwards, so a later
     * release runs again.
     */
    @Override
    public void release() {
        if (disposed)
            return;

        disposed = true;

        if (convertorObject != null)
            convertorObject._deallocateClass();
        convertorObject = null;

        if (buttonSelector != null)
            buttonSelector.dispose();
        buttonSelector = null;

        super.release();

        disposed = false;
    }

    @Override
    public void onSkeletonEvent(int animationIndex, float time, String eventName) {

    }

    @Override
    public void onSkeletonComplete(int animationIndex) {
        convertorObject.animationStateComplete(animationIndex);
    }

    @Override
    public void exitScreen(boolean openPreviousScreen) {
        // Both exitScreen and onHide call deallocate; its own null check makes the second call do
        // nothing.
        convertorObject.deallocate();
    }

    @Override
    public void onShow() {
        super.onShow();

        convertorObject.initialize(gameView);

        if (buttonSelector != null) {
            // The view-wide selector is paused so that only this screen's selector reacts to keys
            // while the panel is shown.
            gameView.buttonSelector.pause();
            buttonSelector.addBoundingBoxes(convertorObject.collisionSpine, true);
        }
    }

    @Override
    public void onHide() {
        convertorObject.deallocate();
        if (gameView.buttonSelector != null) gameView.buttonSelector.resume();
    }

    @Override
    public void onKeyPressed(int keycode) {
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(keycode);
            // Keycode 118 with a selected button becomes a synthetic press at that button's
            // position; the matching release in onKeyReleased is the event that triggers the
            // button.
            if (keycode == 118 && buttonSelector.getSelectedButton() != null)
                onPressEvent(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
        }
    }

    @Override
    public void resetScreen() {
        super.resetScreen();
        convertorObject.update();
        if (buttonSelector != null) buttonSelector.update();
    }

    @Override
    public void onKeyReleased(int keycode) {
        if (buttonSelector != null) {
            buttonSelector.onKeyReleased(keycode);
            if (keycode == 118 && buttonSelector.getSelectedButton() != null)
                onReleaseEvent(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
        }
    }

    @Override
    public void paintDebugMap(PolygonSpriteBatch polyBatch) {
        super.paintDebugMap(polyBatch);
        convertorObject.paintOnGUI(polyBatch);

        if (buttonSelector != null) buttonSelector.render(polyBatch);
    }

    @Override
    public void onDragEvent(int pointer, int x, int y) {

    }

    @Override
    public void onPressEvent(int pointer, int x, int y) {
        // handleTouchUp does nothing, so a press alone has no effect; the action starts on
        // release.
        convertorObject.handleTouchUp(x, y);
    }

    @Override
    public boolean onReleaseEvent(int pointer, int x, int y) {

        // The release starts the touched button's press animation through handleTouchDown.
        convertorObject.handleTouchDown(x, y);
        return false;
    }
}
