/*
 * A daily-reward GUI screen that hands touches, painting and resets to a GuiDailyRewardManager,
 * and gives key input to its own ButtonSelector. While the screen is shown the game view's shared
 * selector is paused, and it resumes on hide, so only one selector handles keys. Key events for
 * the selected button become a synthetic press and release at that button's coordinates, reusing
 * the touch handlers.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GuiDailyRewardManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.shop.SidePacksManager;

public class GuiScreenDailyReward extends GuiScreens{
    public GuiDailyRewardManager rewardManager;
    public ButtonSelector buttonSelector;
    public boolean deallocated = false;

    public GuiScreenDailyReward(int id, String[] mapLabels, GUIGameView gameView) {
        super(id, mapLabels, gameView);
        // The shared static resources are loaded before the manager is created, and the manager
        // uses them.
        GuiDailyRewardManager.loadResources();
        rewardManager = new GuiDailyRewardManager();
        buttonSelector = new ButtonSelector();
    }
    /**
     * Asks SidePacksManager to show the next starter pack and returns to the base screen when it
     * reports nothing to show. The current view is cast before the null check, so it must be a
     * GUIGameView.
     */
    public static void checkSidePacks() {
        boolean shouldShow = SidePacksManager.showNextStarterPack((GUIGameView) GameManager.currentView);

        //--Nothing to show, go back to base screen.
        if (!shouldShow) {
            if (GameManager.currentView != null) {
                ((GUIGameView) GameManager.currentView).switchToBaseScreen();
            }
        }
    }

    @Override
    public void release() {
        // The same re-entry guard as the other screens: the flag is cleared at the end, so a later
        // call only reruns the superclass release.
        if (deallocated) return;
        deallocated = true;

        if (rewardManager != null) rewardManager.dispose();
        rewardManager = null;

        if (buttonSelector != null) buttonSelector.dispose();
        buttonSelector = null;

        super.release();
        deallocated = false;
    }

    @Override
    public void onSkeletonEvent(int trackId, float time, String eventName) {

    }

    @Override
    public void onSkeletonComplete(int trackId) {

    }

    @Override
    public void exitScreen(boolean isOpenScreenAnimation) {
        // The manager is deallocated but its reference is kept; release disposes of it later.
        if (rewardManager != null) rewardManager.deallocate();
        super.exitScreen(isOpenScreenAnimation);
    }

    @Override
    public void onShow() {
        super.onShow();
        if (rewardManager != null) {
            rewardManager.hidePalete();
        }
        if (buttonSelector != null) {
            gameView.buttonSelector.pause();
            // Only the static collect button is registered with this screen's selector.
            buttonSelector.addGuiObject(GuiDailyRewardManager.collectButton);
        }
    }

    @Override
    public void onHide() {
        if (gameView.buttonSelector != null) gameView.buttonSelector.resume();
    }

    @Override
    public void onKeyPressed(int keyPressed) {
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(keyPressed);
            // key 118 activates the selected button
            if (keyPressed == 118 && buttonSelector.getSelectedButton() != null) {
                onPressEvent(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
                // After the synthetic press, the manager's collision boxes are added to the
                // selector again, with false as the flag.
                buttonSelector.addBoundingBoxes(GuiDailyRewardManager.collision, false);
            }
        }
    }

    @Override
    public void onKeyReleased(int keyPressed) {
        if (buttonSelector != null) {
            buttonSelector.onKeyReleased(keyPressed);
            if (keyPressed == 118 && buttonSelector.getSelectedButton() != null) {
                onReleaseEvent(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void paintDebugMap(PolygonSpriteBatch spriteBatch) {
        super.paintDebugMap(spriteBatch);
        if (rewardManager != null) rewardManager.render(spriteBatch);
        if (buttonSelector != null) buttonSelector.render(spriteBatch);
    }

    @Override
    public void onDragEvent(int sx, int x, int y) {

    }

    @Override
    public void onPressEvent(int sx, int x, int y) {
        if (rewardManager != null) rewardManager.onPress(x, y);

    }

    @Override
    public boolean onReleaseEvent(int sx, int x, int y) {
        if (rewardManager != null) rewardManager.onPointerUp(x, y);
        return false;
    }
    @Override
    public void resetScreen() {
        // On reset the selector updates before the manager, after the superclass reset.
        super.resetScreen();
        if (buttonSelector != null) buttonSelector.update();
        if (rewardManager != null) rewardManager.update();
    }
}
