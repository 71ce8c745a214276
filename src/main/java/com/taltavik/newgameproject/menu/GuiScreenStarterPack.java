/*
 * Shows one starter pack over a dimmed backdrop and routes touch, key and scroll input to it.
 * setActivePack hands pack data to the StarterPackObject, starts its animation and unhides every
 * pack in SidePacksManager. While shown, this screen's own ButtonSelector holds the pack's
 * collision boxes and the game view's selector is paused; onHide resumes that selector and starts
 * the side-pack touch cooldown. A selected button can be triggered by key 118, which is replayed
 * as a press or release at the button's position. release frees the pack and the selector, which
 * leaves most handlers inert.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.shop.ActivePacksAndTimeInfo;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Iterator;

public class GuiScreenStarterPack extends GuiScreens {
    public StarterPackObject starterPack;
    public ButtonSelector buttonSelector;
    public boolean disposing8 = false;

    public GuiScreenStarterPack(int id, String[] nextTransitionViews, GUIGameView gameView) {
        super(id, nextTransitionViews, gameView);
        starterPack = new StarterPackObject(this);
        buttonSelector = new ButtonSelector();
    }

    public void setActivePack(ActivePacksAndTimeInfo pack){
        starterPack.packInfo = pack;
        starterPack.playPackAnimation();
        // The chosen pack is unhidden directly, and then again through the loop if it is also a
        // value in allPacks.
        pack.isHidden = false;
        Iterator iterator = SidePacksManager.allPacks.keyIterator();
        while (iterator.advance()) {
            SidePacksManager.allPacks.get(iterator.getCurrent()).isHidden = false;
        }
    }

    @Override
    public void release() {
        // A nested call made while release is running returns at once; the flag is cleared at the
        // end so a later call runs again.
        if (disposing8) {
            return;
        }
        disposing8 = true;
        if (starterPack != null) {
            starterPack.releaseResources();
        }
        starterPack = null;

        if (buttonSelector != null) {
            buttonSelector.dispose();
        }
        buttonSelector = null;

        super.release();
        disposing8 = false;
    }

    @Override
    public void onSkeletonEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void onSkeletonComplete(int trackIndex) {

    }

    @Override
    public void exitScreen(boolean isScreenActive) {
        super.exitScreen(isScreenActive);
        if (starterPack != null)
            starterPack.deallocate();
    }

    @Override
    public void onShow() {
        // Both fields are null after release, so showing a released screen registers nothing and
        // leaves the game view's selector running.
        if (buttonSelector != null && starterPack != null) {
            starterPack.soundStarted = false;
            // Pausing the game view's selector keeps it from acting on input while this screen's
            // selector owns it; onHide resumes it.
            gameView.buttonSelector.pause();
            buttonSelector.addBoundingBoxes(starterPack.collision, true);
        }
    }

    @Override
    public void onHide() {
        SidePacksManager.touchCooldown.start();
        if(gameView.buttonSelector != null){
            gameView.buttonSelector.resume();
        }
    }

    @Override
    public void onKeyPressed(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(keyCode);
            // Turns key 118 into the same path as a touch, so starterPack.onTapped gets the
            // selected button's coordinates truncated to int.
            if (keyCode == 118 && buttonSelector.getSelectedButton() != null) {
                onPressEvent(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onKeyReleased(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.onKeyReleased(keyCode);
            // The replayed release goes to onReleaseEvent, which takes no action and returns
            // false.
            if (keyCode == 118 && buttonSelector.getSelectedButton() != null) {
                onReleaseEvent(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onDragEvent(int pointer, int x, int y) {

    }

    @Override
    public void onScroll(int x, int y) {
        if (buttonSelector != null)
            buttonSelector.onIdleUpdate(x, y);
    }

    @Override
    public void onPressEvent(int pointer, int x, int y) {
        // starterPack is not null-checked here, so this must not run after release.
        starterPack.onTapped(pointer, x, y);
    }

    @Override
    public boolean onReleaseEvent(int pointer, int x, int y) {
        return false;
    }

    @Override
    public void paintDebugMap(PolygonSpriteBatch polygonSpriteBatch) {
        super.paintDebugMap(polygonSpriteBatch);
        // Fills a rectangle sized by GameManager.screenWidth and GameManager.screenHeight with black at
        // alpha 210, dimming what is behind the pack.
        Bitmap.drawPixel(polygonSpriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 210);
        // Drawn after the dimming fill so the pack sits above it, with the selector's highlight on
        // top.
        starterPack.render(polygonSpriteBatch);
        if (buttonSelector != null)
            buttonSelector.render(polygonSpriteBatch);

    }
    @Override
    public void resetScreen() {
        super.resetScreen();
        // Like onPressEvent, this needs starterPack and so must not run after release.
        starterPack.update();
        if (buttonSelector != null)
            buttonSelector.update();

    }
}
