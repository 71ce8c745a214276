/*
 * Hosts RankUpObject as a menu screen. onShow() starts its rank sequence and swaps the view's
 * button selector for one holding the claim bounding box. resetScreen() drives its per-frame
 * update, and onHide() restores the view's selector along with its earlier selection. Touches and
 * the selection key reach RankUpObject as presses at a point.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;

public class ScreenRankUp extends GuiScreens {

    public RankUpObject rankUpObject;
    public ButtonSelector buttonSelector;
    public SelectableButton selectedButton;
    /**
     * Set by onShow() so that the next resetScreen() saves the current selection and moves to the
     * claim box.
     */
    public boolean pendingSelection;

    public ScreenRankUp(int hash, String[] files, GUIGameView view) {
        super(hash, files, view);
        rankUpObject = new RankUpObject(view);

        buttonSelector = new ButtonSelector();
    }

    /**
     * Stops release() from re-entering itself while it runs.
     */
    public boolean disposing = false;

    @Override
    public void release() {
        if (disposing) return;
        disposing = true;

        if (rankUpObject != null) rankUpObject._deallocateClass();
        rankUpObject = null;

        if (buttonSelector != null) buttonSelector.dispose();
        buttonSelector = null;

        super.release();
        disposing = false;
    }

    @Override
    public void onSkeletonEvent(int trackIndex, float time, String name) {

    }

    @Override
    public void onSkeletonComplete(int trackIndex) {

    }

    @Override
    public void exitScreen(boolean destroy) {
        rankUpObject.deallocate();
        super.exitScreen(destroy);
    }

    @Override
    public void onShow() {
        super.onShow();
        rankUpObject.view = gameView;
        rankUpObject.loadPendingRanks();

        if (buttonSelector != null) {
            // The view's selector is paused so that only this screen's selector responds while the
            // panel is open.
            gameView.buttonSelector.pause();
            buttonSelector.addBoundingBoxes(rankUpObject.collision, true);

            pendingSelection = true;
        }
    }

    @Override
    public void onHide() {
        if (gameView.buttonSelector != null) {
            gameView.buttonSelector.resume();
            gameView.buttonSelector.forceSelect(selectedButton);
        }
    }

    @Override
    public void onKeyPressed(int key) {
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(key);

            // Key code 118 acts as a press at the selected button's position, so RankUpObject's
            // claim check applies to it just as it does to a touch.
            if (key == 118) {
                if (this.buttonSelector.getSelectedButton() != null) {
                    onPressEvent(0, (int) this.buttonSelector.getSelectedButton().getX(), (int) this.buttonSelector.getSelectedButton().getY());
                }
            }
        }
    }

    @Override
    public void onKeyReleased(int key) {
        if (buttonSelector != null) {
            buttonSelector.onKeyReleased(key);

            if (key == 118) {
                if (this.buttonSelector.getSelectedButton() != null) {
                    onReleaseEvent(0, (int) this.buttonSelector.getSelectedButton().getX(), (int) this.buttonSelector.getSelectedButton().getY());
                }
            }
        }
    }

    @Override
    public void onScroll(int y, int yaw) {
        if (buttonSelector != null) buttonSelector.onIdleUpdate(y, yaw);
    }

    @Override
    public void paintDebugMap(PolygonSpriteBatch spriteBatch) {
        super.paintDebugMap(spriteBatch);
        rankUpObject.paintOnGUI(spriteBatch);

        if (buttonSelector != null) {
            // The selection highlight is drawn only while the claim is idle or being pressed.
            if (RankUpObject.mainSkeleton.currentAnimationId == RankUpObject.claimIdleAnim || RankUpObject.mainSkeleton.currentAnimationId == RankUpObject.claimPressAnim) {
                buttonSelector.render(spriteBatch);
            }
        }
    }

    @Override
    public void onDragEvent(int id, int x, int y) {

    }

    @Override
    public void onPressEvent(int id, int x, int y) {
        rankUpObject.onBoundingBoxEvent(x, y);
    }

    @Override
    public boolean onReleaseEvent(int id, int x, int y) {
        rankUpObject.onTouchReleased(x, y);
        return false;
    }

    @Override
    public void resetScreen() {
        if (buttonSelector != null) buttonSelector.update();
        super.resetScreen();

        if (pendingSelection) {
            selectedButton = buttonSelector.getSelectedButton();
            buttonSelector.selectByName("boundingbox");
            pendingSelection = false;
        }
        rankUpObject.update();
    }

}
