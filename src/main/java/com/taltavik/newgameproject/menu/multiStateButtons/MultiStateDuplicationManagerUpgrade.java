/*
 * Does the same three-button duplication as the purchase manager, for upgrade confirmation
 * buttons: the original sits at slot 1, and copies for PC and USD are registered by name and added
 * as its children. Each button also gets a fixed stateIndex (PC 0, original 1, USD 2), which
 * UpgradeConfirmationButton.refreshFromGUIData uses as lastState when the item is not queued.
 * Visibility is decided in updateButtonStates, reached through updateStates from the button's
 * updateImages. Nothing here moves the buttons after construction.
 */
package com.taltavik.newgameproject.menu.multiStateButtons;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.menu.buttons.GUIButtonState;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextUnlockInfo;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;

public class MultiStateDuplicationManagerUpgrade {
    public UpgradeConfirmationButton mainButton;
    public UpgradeConfirmationButton pcButton;
    public UpgradeConfirmationButton usdButton;

    public UpgradeConfirmationButton[] buttons;
    public Point[] positions;
    /**
     * Reentry guard for release: UpgradeConfirmationButton._deallocateClass calls release, and
     * release frees that same button.
     */
    public boolean updating = false;



    public MultiStateDuplicationManagerUpgrade(UpgradeConfirmationButton guiButton) {

        initArrays(guiButton);

        setUnlockInfoOnStates(guiButton);

        UpgradeConfirmationButton button = guiButton;
        buttons[button.lastState] = button;

        // A copy's slot comes from getCurrencyType, while its stateIndex is fixed here.
        pcButton = createVariantButton(guiButton, "PC");
        pcButton.stateIndex = 0;
        usdButton = createVariantButton(guiButton, "USD");
        usdButton.stateIndex = 2;

        //set up buttons with original button.
        mainButton = guiButton;
        mainButton.stateIndex = 1;

        //set up positions
        for (int i = 0; i < buttons.length; i++) {
            // After the swap below, positions holds the points of slots 1, 2 and 0, in that order.
            positions[2 - i] = new Point(buttons[i].position.x, buttons[i].position.y);
        }

        Point temp = positions[1];
        positions[1] = positions[0];
        positions[0] = temp;

    }

    /**
     * Freeing the original calls back into release, and the updating flag turns that call into an
     * immediate return.
     */
    public void release() {
        if (updating) {
            return;
        }
        updating = true;
        buttons = null;
        positions = null;
        if (mainButton != null) {
            mainButton._deallocateClass();
        }
        mainButton = null;

        if (pcButton != null) {
            pcButton._deallocateClass();
        }
        pcButton = null;

        if (usdButton != null) {
            usdButton._deallocateClass();
        }
        usdButton = null;
        updating = false;

    }

    public final void setUnlockInfoOnStates(UpgradeConfirmationButton guiButton) {
        for (int i = 0; i < guiButton.states.length; i++) {
            DecorationText entity = guiButton.states[i].onText;
            if (entity != null) {
                DecorationTextUnlockInfo decorationTextUnlockInfo = (DecorationTextUnlockInfo) guiButton.states[i].onText;
                decorationTextUnlockInfo.setCurrencyType(guiButton.lastState);
            }

            entity = guiButton.states[i].offText;
            if (entity != null) {
                DecorationTextUnlockInfo decorationTextUnlockInfo = (DecorationTextUnlockInfo) guiButton.states[i].offText;
                decorationTextUnlockInfo.setCurrencyType(guiButton.lastState);
            }
        }
    }

    public final UpgradeConfirmationButton createVariantButton(UpgradeConfirmationButton guiButton, String s) {
        UpgradeConfirmationButton variant = new UpgradeConfirmationButton(guiButton, guiButton.name + "_" + s);
        configureVariant(guiButton, s, variant);

        PolygonMap.entitiesByName.put(variant.name, variant);

        guiButton.addChild(variant);

        buttons[variant.lastState] = variant;
        for (int i = 0; i < variant.states.length; i++) {
            variant.states[i] = new GUIButtonState(guiButton.states[i], variant.position.x - guiButton.position.x, variant.position.y - guiButton.position.y, variant, PlayerWallet.getCurrencyType(s));
        }
        return variant;
    }

    public final void initArrays(UpgradeConfirmationButton guiButton) {
        buttons = new UpgradeConfirmationButton[3];
        positions = new Point[3];
        guiButton.initialized = true;
        guiButton.lastState = 1;
    }

    public void refreshAllButtons() {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].refreshFromGUIData();
        }
    }

    public final void configureVariant(UpgradeConfirmationButton guiButton, String checkIdentifier, UpgradeConfirmationButton variant) {
        variant.entityMapInfo.name = guiButton.name + "_" + checkIdentifier;
        variant.initialized = true;
        variant.lastState = PlayerWallet.getCurrencyType(checkIdentifier);
        // Mirrors the purchase manager with the offset subtracted: with original x 100 and width
        // 40, slot 0 lands at 140 and slot 2 at 60.
        variant.position.x = guiButton.position.x - (variant.lastState - 1) * guiButton.collider.getWidth();
        variant.collider.setPosition(variant.position.x, variant.position.y);
        variant.states = new GUIButtonState[guiButton.states.length];
        variant.isGUIEntity = true;
    }

    /**
     * A button whose level is below 100 and that InformationCenter.tryUpgrade rejects is hidden
     * first. Otherwise a non-zero cost in its currency shows it, with lastState 0 while the item
     * is queued and the slot index otherwise, and a zero cost hides it. For a queued item that
     * InformationCenter.hasItem reports, every button except the original is hidden.
     */
    public void updateButtonStates() {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].purchaseState != -999 && buttons[i].purchaseState < 100 && buttons[i].pendingData != null
                    && !InformationCenter.tryUpgrade(buttons[i].pendingData, buttons[i].purchaseState)) {
                buttons[i].setHidden(true);
            } else if (buttons[i].purchaseState != -999 && InformationCenter.getCostValue(buttons[i].pendingData, buttons[i].purchaseState, buttons[i].lastState) != 0) {
                if (ItemBuilder.isQueued(buttons[i].pendingData,buttons[i].purchaseState)) {
                    buttons[i].setHidden(false);
                    buttons[i].lastState = 0;
                } else {
                    buttons[i].setHidden(false);
                    buttons[i].lastState = i;
                }
            } else {
                buttons[i].setHidden(true);
                buttons[i].lastState = i;
            }

            //queued items keep only the main button visible
            if (buttons[i].pendingData != null && buttons[i].purchaseState != -999 && InformationCenter.hasItem(buttons[i].pendingData)) {
                if (ItemBuilder.isQueued(buttons[i].pendingData, buttons[i].purchaseState))
                    if (!buttons[i].equals(mainButton))
                        buttons[i].hide = true;
            }
        }
    }

    /**
     * Entry point used by UpgradeConfirmationButton.updateImages.
     */
    public void updateStates() {
        updateButtonStates();
    }
}
