/*
 * Runs a timed fade to black over the gameplay map before switching levels. load must run before
 * updateScreen, because it creates and starts the two-second fadeTimer that updateFade advances on
 * every frame. While that timer runs nothing changes. After it fires, updateFade raises alpha and
 * drawForeground paints a full-screen black rectangle with that alpha over the map drawn by
 * drawBackground.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

/**
 * Fades the gameplay to black, then restarts from the first level and switches to view 506.
 */
public class ScreenFadeOut extends Screen {
    /**
     * Created and started in load; updateFade dereferences it without a null check, so load has to
     * run before the first updateScreen.
     */
    public Timer fadeTimer;
    public ViewGameplay gameplayView;
    public boolean fading;
    public int alpha;

    public ScreenFadeOut(int screenID, GameView gameView) {
        super(screenID, gameView);
        // The cast throws ClassCastException if this screen is built for any other kind of view.
        this.gameplayView = (ViewGameplay) gameView;
    }

    @Override
    public void onTouchDown(int touchX, int touchY, int id) {

    }

    @Override
    public void updateScreen() {
        updateFade();
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onCommand(int commandType, int param, String[] message) {

    }

    public final void updateFade() {
        // The frame the timer fires, the fade phase begins at alpha 0, and stopping the timer
        // keeps this branch from firing again.
        if(fadeTimer.advanceFrame()){
            fadeTimer.stop();
            fading = true;
            alpha = 0;
        }else{
            if(fading){
                // The level switch is checked before the increment, so the fully black frame is
                // drawn once first. Alpha goes 0, 2, …, 254, then 256 clamped to 255, which is 128
                // raised frames before the switch.
                if(alpha == 255){
                    LevelInfo.getCurrentLevel().setCompleted(true);
                    LevelInfo.startLevelById(1);
                    LevelInfo.unlockLevelOne();
                    Game.pushView(506);
                    return;
                }

                alpha += 2;
                if(alpha > 255) alpha = 255;
            }
        }
    }

    public boolean deallocating = false;

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }


    @Override
    public void releaseResources(){
        // Guards against re-entry while a release is already in progress; the flag is cleared at
        // the end so a later release can run.
        if (deallocating)
            return;

        deallocating = true;
        if(gameplayView != null)
            gameplayView.clearSubViews();

        this.gameplayView = null;
        if(fadeTimer != null)
            fadeTimer.clearDead();

        fadeTimer = null;

        super.releaseResources();
        deallocating = false;
    }

    @Override
    public void onAnimationStateComplete(int animationState) {

    }

    @Override
    public void load() {
        // Clearing fading lets a reloaded screen start again in the waiting phase with no overlay.
        fadeTimer = null;
        fading = false;
        fadeTimer = new Timer(2.0f);

        fadeTimer.start();
    }

    @Override
    public void reset() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void onKey(int keyCode) {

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
        // The overlay is drawn only in the fade phase, so the map shows untouched while fadeTimer
        // runs.
        if(fading){
            Bitmap.drawPixelInt(polygonSpriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, alpha);
        }
    }

    @Override
    public void onTouchDrag(int touchX, int touchY, int id) {

    }

    @Override
    public void onTouchUp(int touchX, int touchY, int id) {

    }
}
