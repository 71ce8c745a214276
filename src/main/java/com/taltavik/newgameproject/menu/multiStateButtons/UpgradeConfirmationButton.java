/*
 * A multi-state confirm button that, once all objects are created, builds a
 * MultiStateDuplicationManagerUpgrade to add PC and USD copies of itself. It reads its item and
 * level from GUIData and picks lastState from the item's queue status or from its stateIndex. It
 * passes lastState to the active state as the unlock index and forwards image updates and external
 * GUI events to the manager.
 */
package com.taltavik.newgameproject.menu.multiStateButtons;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttons.GUIButtonMultiState;
import com.taltavik.newgameproject.menu.buttons.GUIButtonState;
import com.taltavik.newgameproject.shop.ItemBuilder;

public class UpgradeConfirmationButton extends GUIButtonMultiState{
    public int stateIndex;

    public MultiStateDuplicationManagerUpgrade manager;
    /**
     * Stops the nested call that manager.release makes when it frees this same button.
     */
    public boolean deallocating12 = false;

    public UpgradeConfirmationButton(EntityMapInfo mapInfoX, int x, int y) {
        super(mapInfoX, x, y);
        // Only a button with isBlocked set creates a manager in onCreatedAllObjects.
        this.isBlocked = true;
        this.typeIsCurrent = true;
        this.quantityIsCurrent = true;
    }

    public UpgradeConfirmationButton(UpgradeConfirmationButton guiButton, String s) {super(guiButton,s);

    }

    @Override
    public void _deallocateClass() {
        if (deallocating12) {
            return;
        }
        deallocating12 = true;
        if (manager != null) {
            manager.release();
        }
        manager = null;
        super._deallocateClass();
        deallocating12 = false;
    }

    @Override
    public void updateImages() {
        super.updateImages();
        if(manager!=null) {
            manager.updateStates();
        }
    }

    @Override
    public String getInitialStateName() {
        return "jsonFiles/confirmButton.json";
    }

    @Override
    public void onCreatedAllObjects() {
        if (!isBlocked) {
            return;
        }
        super.onCreatedAllObjects();

        if (collider == null) {
            return;
        }


        // A failure is printed and swallowed, leaving manager null, so the other overrides skip
        // it.
        try {
            manager = new MultiStateDuplicationManagerUpgrade(this);

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }


    @Override
    public void onGUIExternalEvent(int eventID) {
        super.onGUIExternalEvent(eventID);
        if (manager != null) {
            manager.refreshAllButtons();
        }
    }

    @Override
    public void refreshFromGUIData() {
        if (typeIsCurrent) {
            pendingData = GUIData.getSelectedItemId();
        }
        if (quantityIsCurrent) {
            purchaseState = GUIData.getSelectedLevel();
        }
        // A queued item forces currency slot 0; otherwise the stateIndex set by the manager is
        // used.
        if(ItemBuilder.isQueued(pendingData,purchaseState))
        {
            lastState = 0;
        }else {
            lastState = stateIndex;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        super.paint(polygonSpriteBatch, point);
    }


    @Override
    public void setActiveState(String stateKey, boolean animate) {
        // A null key leaves the current state and isPending as they were.
        if (stateKey == null) {
            return;
        }
        isPending = false;
        super.setActiveState(stateKey, animate);
        // Runs after super, so the unlock index goes on the state that was just made current.
        GUIButtonState state = currentState;
        if(state!=null)
            state.setUnlockIndex(lastState);

    }
}
