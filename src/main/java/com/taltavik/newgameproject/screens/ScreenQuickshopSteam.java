/*
 * Shows the quick shop owned by HUDManager as a screen over the gameplay map. load turns on input
 * remapping, builds a ButtonSelector from the shop's collision boxes, and opens the shop. After
 * that, touches, frame updates and drawing are forwarded to the shop, while keys drive the
 * selector. reset leaves through cleanupShop, which switches the gameplay screen back to null.
 * Each forwarding call skips the shop when HUDManager.quickShop is null, but load does not.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.QuickShop;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.InputToGameMapper;

public class ScreenQuickshopSteam extends Screen {
    /**
     * Turns off remapping, removes the overlay by switching the gameplay screen to null, resets
     * the controllers, and silences sound and music.
     */
    public static void cleanupShop() {
        InputToGameMapper.setRemapping(false);
        ViewGameplay.switchScreen(null);
        ControllerManager.resetAll();
        SoundManager.pauseAll();
        MusicManager.stopImmediately();
    }

    @Override
    public void onTouchDown(int pointerID, int x, int y) {
        // The touch coordinates are passed to the shop's onSizeChanged; nothing happens when no
        // shop exists.
        QuickShop quickShop = HUDManager.quickShop;
        if (quickShop != null) {
            quickShop.onSizeChanged(x, y);
        }
    }

    @Override
    public void updateScreen() {
        ButtonSelector buttonSelector = this.buttonSelector;
        if (buttonSelector != null) {
            buttonSelector.update();
        }
        // The shop is updated after the selector on each frame.
        QuickShop quickShop = HUDManager.quickShop;
        if (quickShop != null) {
            quickShop.updateShop();
        }
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onCommand(int command, int buttonIndex, String[] args) {
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void onAnimationStateComplete(int animID) {
    }

    @Override
    public void load() {
        // The selector is rebuilt on every load from the shop's current collision boxes, so
        // HUDManager.quickShop must be set before load runs.
        InputToGameMapper.setRemapping(true);
        MusicManager.stopMusic();
        SoundManager.updateSounds();
        this.buttonSelector = new ButtonSelector();
        this.buttonSelector.addBoundingBoxes(HUDManager.quickShop.collision, true);
        HUDManager.quickShop.openShop();
    }

    @Override
    public void reset() {
        InputToGameMapper.setRemapping(false);
        // After remapping is turned off, cleanupShop switches the gameplay screen back to null.
        cleanupShop();
    }

    @Override
    public void pause() {
    }

    @Override
    public void onKey(int key) {
        ButtonSelector buttonSelector = this.buttonSelector;
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(key);
            // A press of key 118 goes to the empty onTouchUp; the release sends the selected
            // button's position to onTouchDown, which forwards it to the shop.
            if (key == 118 && this.buttonSelector.getSelectedButton() != null) {
                onTouchUp(0, (int) this.buttonSelector.getSelectedButton().getX(), (int) this.buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onKeyRelease(int key) {
        ButtonSelector buttonSelector = this.buttonSelector;
        if (buttonSelector != null) {
            buttonSelector.onKeyReleased(key);
            if (key == 118 && this.buttonSelector.getSelectedButton() != null) {
                onTouchDown(0, (int) this.buttonSelector.getSelectedButton().getX(), (int) this.buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onResize(int width, int height) {
        ButtonSelector buttonSelector = this.buttonSelector;
        if (buttonSelector != null) {
            buttonSelector.onIdleUpdate(width, height);
        }
    }

    @Override
    public void onTouchDrag(int pointerID, int x, int y) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onTouchUp(int pointerID, int x, int y) {
    }

    @Override
    public void drawBackground(PolygonSpriteBatch pbg) {
        ViewGameplay.getInstance().paintMap(pbg);
    }

    @Override
    public void drawForeground(PolygonSpriteBatch pbg) {
        // Stretches the shop background over the whole screen.
        Bitmap.drawBitmapRotated(pbg, BitmapCacher.spareBitmap1, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, GameManager.screenWidth, GameManager.screenHeight);
        QuickShop quickShop = HUDManager.quickShop;
        if (quickShop != null) {
            // The shop is drawn over the background, and the selector is drawn last on top of it.
            quickShop.render(pbg);
        }
        ButtonSelector buttonSelector = this.buttonSelector;
        if (buttonSelector != null) {
            buttonSelector.render(pbg);
        }
    }

    public ScreenQuickshopSteam(int id, GameView gv) {
        // pause() is empty here, so construction sets nothing else up; all setup happens in load.
        super(id, gv);
        pause();
    }
}
