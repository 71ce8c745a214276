/*
 * Intro screen that shows three centred lines of text over a black overlay. It fades the text in
 * while a timer runs, then fades the overlay and text out together before handing over to the
 * loading screen. load() makes the overlay opaque, starts the timer and sets the game's time scale
 * to zero; reset() sets the time scale back to 1. updateScreen() drives the fade each frame, and
 * drawForeground() paints the overlay and then the text.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class ScreenFadeIn extends Screen
{
    public boolean disposing = false;
    public Timer timer;
    public ViewGameplay gameplayView;

    /**
     * Overlay alpha from 0 to 255; it starts at 255 in load() and falls by 2 per frame after the
     * timer ends.
     */
    public int fadeAlpha;
    public String[] introLines;
    /**
     * Rises by 3 per frame while the timer runs, capped at 255, and then follows fadeAlpha down.
     */
    public int textAlpha;
    public GameFont font;
    public boolean fadeComplete;

    public ScreenFadeIn(int viewId, GameView gameplayView)
    {
        super(viewId, gameplayView);
        this.gameplayView = (ViewGameplay) gameplayView;

        introLines = new String[]{
                "July 30 2701",
                "Earth is under attack & humanity is at the edge of extinction.",
                "A soldier named Max rises out of nowhere to be the last hope of saving the World."
        };

        // If the font fails to load, the exception is only printed and font stays null.
        try {
            font = new GameFont("fonts/prologueFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTouchDown(int pointerNo, int touchX, int touchY) {

    }

    @Override
    public void updateScreen()
    {
        updateFade();
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int id, int subId, String[] params) {

    }

    public final void drawIntroText(PolygonSpriteBatch batch) {
        float textX = (float)(GameManager.screenWidth / 2);
        float lineY = GameManager.screenHeight * 0.4f;
        int lineSpacing = 20;

        for (int line = 0; line < this.introLines.length; ++line) {
            // Each line is centred on its own width: a 300-wide line on a 720-wide screen starts
            // at x 210.
            textX = (float)(GameManager.screenWidth / 2) - this.font.measureWidth(this.introLines[line]) / 2;
            float textY = lineY - this.font.getLineHeight() / 2;
            this.font.drawWithColor(this.introLines[line], batch, textX, textY, 255, 255, 255, this.textAlpha, 1.0F);
            // Starting at 40% of the screen height, each line moves lineY by the font's line
            // height plus 20.
            lineY += this.font.getLineHeight() + lineSpacing;
        }

    }

    public final void updateFade() {

            // advanceFrame() returning true ends the timer; that frame only stops it, and fading
            // out starts on the next frame.
            if ( this.timer.advanceFrame() ) {
                this.timer.stop();
                fadeComplete = true;
            }
            else if (fadeComplete) {
                // Once the overlay is fully faded, controllers resume and the loading screen is
                // shown; returning skips the text update.
                if (this.fadeAlpha == 0) {
                    ControllerManager.resume();
                    ViewGameplay.showLoadingScreen();
                    return;
                }

                // 255 reaches 0 after 128 frames of -2, clamped on the last step (1 - 2 = -1
                // becomes 0).
                this.fadeAlpha -= 2;
                if (this.fadeAlpha < 0) {
                    this.fadeAlpha = 0;
                }
                this.textAlpha = this.fadeAlpha;
            }

        // Applies only while the timer runs: from 0, text reaches the cap of 255 after 85 frames
        // (85 × 3).
        if (this.timer.isRunning()) {
            this.textAlpha += 3;
            if (this.textAlpha > 255) {
                this.textAlpha = 255;
            }
        }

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

        if (font != null) {
            font.dispose();
        }
        font = null;

        if (gameplayView != null) {
            gameplayView.clearSubViews();
        }
        gameplayView = null;

        if (timer != null) {
            timer.clearDead();
        }
        this.timer = null;

        introLines = null;

        super.releaseResources();
        disposing = false;
    }

    @Override
    public void onAnimationStateComplete(int trackIndex) {

    }

    @Override
    public void load() {
        fadeComplete = false;
        fadeAlpha = 255;
        timer = new Timer(9.0f);
        timer.start();
        // Time scale stays zero while the intro plays until reset() restores it to 1.
        Game.timeScale = 0f;
    }

    @Override
    public void reset() {
        Game.timeScale = 1.0f;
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

    }

    @Override
    public void drawForeground(PolygonSpriteBatch polygonSpriteBatch) {

        // The black overlay is drawn first, so the text stays on top of it.
        Bitmap.drawPixelInt(polygonSpriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0,0,0, fadeAlpha);
        drawIntroText(polygonSpriteBatch);

    }

    @Override
    public void onTouchDrag(int pointerNo, int touchX, int touchY) {

    }

    @Override
    public void onTouchUp(int pointerNo, int touchX, int touchY) {

    }
}
