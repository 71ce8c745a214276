/*
 * Gameplay screen that advances the gameplay view every frame and paints the polygon map behind
 * it. Any key press or touch-up skips the current cinematic. The static cinematic is set outside
 * this class; while it is non-null, input activates it and clears the gameplay screen.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.views.ViewGameplay;

public class ScreenBossFight extends Screen {
    public boolean disposing = false;
    public ViewGameplay gameplayView;
    /**
     * Static and shared; disposeCinematic() deallocates and clears it, while resetCinematic() only
     * drops the reference.
     */
    public static Cinematic cinematic;

    public ScreenBossFight(int viewId, GameView parent) {
        super(viewId, parent);
        this.gameplayView = (ViewGameplay) parent;
    }

    public static void disposeCinematic(){
        if(cinematic != null){
            cinematic._deallocateClass();
        }
        cinematic = null;
    }

    public static void resetCinematic(){
        cinematic = null;
    }

    @Override
    public void onTouchDown(int pointerNo, int touchX, int touchY) {

    }

    @Override
    public void updateScreen() {
        // onCinematicEnd() runs on every frame and only advances gameplay.
        onCinematicEnd();
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int id, int subId, String[] params) {

    }

    public final void onCinematicEnd(){
        gameplayView.updateGameplay();
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void releaseResources() {
        // The flag stops re-entry during super.releaseResources() and is cleared afterwards so a
        // later release can run.
        if (disposing) return;
        disposing = true;

        if (gameplayView != null) {
            gameplayView.clearSubViews();
        }
        gameplayView = null;

        super.releaseResources();
        disposing = false;
    }

    @Override
    public void onAnimationStateComplete(int trackIndex) {

    }

    @Override
    public void load() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void onKey(int keyCode) {
        // With no cinematic set, input does nothing. Otherwise the cinematic is activated before
        // the gameplay screen is switched to none.
        if(cinematic != null)
        {
            cinematic.activate();
            ViewGameplay.switchScreen(null);
        }
    }

    @Override
    public void onKeyRelease(int keyCode) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void drawBackground(PolygonSpriteBatch polygonSpriteBatch) {
        PolygonMap.getInstance().paint(polygonSpriteBatch);
    }

    @Override
    public void drawForeground(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void onTouchDrag(int pointerNo, int touchX, int touchY) {

    }

    @Override
    public void onTouchUp(int pointerNo, int touchX, int touchY)
    {
        // Same skip as onKey, triggered by lifting a touch.
        if(cinematic != null)
        {
            cinematic.activate();
            ViewGameplay.switchScreen(null);
        }
    }
}
