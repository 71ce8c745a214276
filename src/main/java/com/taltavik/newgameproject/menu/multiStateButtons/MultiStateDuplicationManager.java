/*
 * Turns one purchase button into a row of three: the original plus two copies priced in the PC and
 * USD currencies. Each copy is a child of the original and is registered by name in
 * PolygonMap.entitiesByName. The constructor puts the buttons into slots by currency, with the
 * original at slot 1, and records each button's starting point in positions. applyState picks
 * which buttons show for a shop state name; enableButtons and updateButtonStates then set
 * visibility from each button's cost and call layoutButtons, which moves the visible ones. release
 * frees all three buttons and nulls both arrays, so the other methods, which read buttons, must
 * not run after it.
 */
package com.taltavik.newgameproject.menu.multiStateButtons;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.buttons.GUIButtonState;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextUnlockInfo;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;

public class MultiStateDuplicationManager {
    public GUIButtonPurchaseAndUnlock mainButton;
    public GUIButtonPurchaseAndUnlock pcButton;
    public GUIButtonPurchaseAndUnlock usdButton;

    /**
     * Indexed by currency type: slot 1 is the original button, and each copy sits at the slot
     * equal to its lastState.
     */
    public GUIButtonPurchaseAndUnlock[] buttons;
    /**
     * Index 0 holds the original's starting point; the constructor shows how the other two are
     * filled.
     */
    public Point[] positions;
    /**
     * Set only while release runs, so a nested call to release returns at once.
     */
    public boolean updating = false;

    public MultiStateDuplicationManager(GUIButtonPurchaseAndUnlock guiButton) {

        // initArrays must run first: it allocates both arrays and sets the original's lastState to
        // 1, which setUnlockInfoOnStates and the slot assignment below both read.
        initArrays(guiButton);

        setUnlockInfoOnStates(guiButton);

        GUIButtonPurchaseAndUnlock button = guiButton;
        buttons[button.lastState] = button;

        // Each copy stores itself in buttons at its currency slot. The positions loop below reads
        // all three slots, so PC and USD must map to the two slots other than 1.
        pcButton = createVariantButton(guiButton, "PC");
        usdButton = createVariantButton(guiButton, "USD");

        //set up buttons with original button.
        mainButton = guiButton;

        //set up positions
        for (int i = 0; i < buttons.length; i++) {
            // Filled in reverse, then the first two are swapped. With buttons A, B, C in slots 0,
            // 1, 2, this gives positions = [B, C, A], so positions[0] is the original's point.
            positions[2 - i] = new Point(buttons[i].position.x, buttons[i].position.y);
        }

        Point temp = positions[1];
        positions[1] = positions[0];
        positions[0] = temp;

    }

    /**
     * The updating flag turns any call that arrives while the buttons are being freed into an
     * immediate return, so one release pass frees each button at most once.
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

    /**
     * Paired with detachChildButtons around every layout pass.
     */
    public final void attachChildButtons() {
        mainButton.addChild(pcButton);
        mainButton.addChild(usdButton);
    }

    /**
     * Sets the currency type of every non-null on and off text of the given button to its
     * lastState. A non-null text that is not a DecorationTextUnlockInfo makes the cast throw.
     */
    public final void setUnlockInfoOnStates(GUIButtonPurchaseAndUnlock guiButton) {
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

    /**
     * Builds a copy of guiButton named after it with _PC or _USD appended, registers it under that
     * name and adds it as a child of guiButton. configureVariant must run before the state loop,
     * because it sets the copy's position, its currency slot and the empty states array that the
     * loop fills.
     */
    public final GUIButtonPurchaseAndUnlock createVariantButton(GUIButtonPurchaseAndUnlock guiButton, String s) {
        GUIButtonPurchaseAndUnlock variant = new GUIButtonPurchaseAndUnlock(guiButton, guiButton.name + "_" + s);
        configureVariant(guiButton, s, variant);

        PolygonMap.entitiesByName.put(variant.name, variant);

        guiButton.addChild(variant);

        buttons[variant.lastState] = variant;
        for (int i = 0; i < variant.states.length; i++) {
            if(guiButton.states[i].equals("canUnlockByRank")){
                Debug.logInfo("STOP");
            }
            // Each copied state is shifted by the copy's offset from the original and tagged with
            // the copy's currency. If the copy shares the original's y and sits one width to the
            // right, the offset is (width, 0).
            variant.states[i] = new GUIButtonState(guiButton.states[i], variant.position.x - guiButton.position.x, variant.position.y - guiButton.position.y, variant, PlayerWallet.getCurrencyType(s));
        }
        return variant;
    }

    /**
     * Looks each button up by name in PolygonMap.entitiesByName, so it relies on each button's
     * name being registered there.
     */
    public void hideAllButtons() {
        ((Entity) PolygonMap.entitiesByName.get(buttons[0].name)).hide = true;
        ((Entity) PolygonMap.entitiesByName.get(buttons[1].name)).hide = true;
        ((Entity) PolygonMap.entitiesByName.get(buttons[2].name)).hide = true;
    }

    /**
     * Slot 1 holds the original button, so only it stays visible.
     */
    public final void showMiddleButtonOnly(){
        ((Entity) PolygonMap.entitiesByName.get(buttons[0].name)).hide = true;
        ((Entity) PolygonMap.entitiesByName.get(buttons[1].name)).hide = false;
        ((Entity) PolygonMap.entitiesByName.get(buttons[2].name)).hide = true;
    }

    public final void initArrays(GUIButtonPurchaseAndUnlock guiButton) {
        buttons = new GUIButtonPurchaseAndUnlock[3];
        positions = new Point[3];
        guiButton.initialized = true;
        guiButton.lastState = 1;
    }

    /**
     * Maps a shop state name to which buttons show. Unlock-by-rank and purchased show only the
     * original, and share states do the same. Unlock states enable all three with cost-based
     * visibility. Speed-build states show a button only when its build time in its own currency is
     * non-zero. The buy and build group is handled below, and any other name shows all three.
     */
    public void applyState(String stateName) {
        if (stateName.equals("canUnlockByRank")) {
            showMiddleButtonOnly();
        } else if (stateName.equals("purchased")) {
            showMiddleButtonOnly();
        } else if (stateName.equals("canPurchase") ||
                stateName.equals("insufficientPurchaseCredits") ||
                stateName.equals("canUpgrade") ||
                stateName.equals("canBuild") ||
                stateName.equals("insufficientBuildCredits")) {
            // On the premium path the copies are hidden and laid out, and then enableButtons runs.
            // It calls updateButtonStates, which shows again any copy with a non-zero cost in its
            // currency.
            if (Game.premiumUnlocked) {
                //hide the currency variants
                pcButton.hide = true;
                usdButton.hide = true;
                layoutButtons();
                EquipButton.equipHidden = false;
                mainButton.currentState.selectBitmap(false);
                mainButton.purchaseKey = stateName;
                pcButton.purchaseKey = pcButton.getStateName();
                usdButton.purchaseKey = usdButton.getStateName();
                enableButtons();
                return;
            }
            boolean buildNowSet = false;
            // Category 9 skips the build-now check. Otherwise a non-zero cost in currency 1, or
            // failing that in currency 0, switches the original to the singleBuildNow state.
            if(InformationCenter.getCategory(mainButton.pendingData) != 9) {
                if (InformationCenter.getCostValue(mainButton.pendingData, mainButton.purchaseState, 1) != 0) {
                    mainButton.setActiveState("singleBuildNow", false);
                    buildNowSet = true;
                } else if (InformationCenter.getCostValue(mainButton.pendingData, mainButton.purchaseState, 0) != 0) {
                    mainButton.setActiveState("singleBuildNow", false);
                    buildNowSet = true;
                }
            }
            // With no build-now cost, a free item hides the original entirely, and any other item
            // shows BuyNow.
            if (!buildNowSet) {
                if(InformationCenter.isFree(mainButton.pendingData, mainButton.purchaseState))
                {
                    mainButton.hide = true;
                }
                else {
                    mainButton.setActiveState("BuyNow", false);
                }
            }
            //hide the currency variants
            pcButton.hide = true;
            usdButton.hide = true;
            layoutButtons();
            EquipButton.equipHidden = false;
            mainButton.currentState.selectBitmap(false);
            // Unlike the premium path, enableButtons is not called here, so visibility stays as
            // set above.
            mainButton.purchaseKey = stateName;
            pcButton.purchaseKey = pcButton.getStateName();
            usdButton.purchaseKey = usdButton.getStateName();
            return;
        } else if (stateName.contains("fbShare")) {
            hideAllButtons();
            mainButton.hide = false;
            layoutButtons();
        } else if (stateName.equals("canUnlock") ||
                stateName.equals("insufficientUnlockCredits")) {
            mainButton.purchaseKey = stateName;
            pcButton.purchaseKey = pcButton.getStateName();
            usdButton.purchaseKey = usdButton.getStateName();
            enableButtons();
        } else if (stateName.equals("insufficientSpeedBuildCredits") ||
                stateName.equals("canSpeedBuild")) {
            //special handling for building
            for (int i = 0; i < buttons.length; i++) {
                // A purchaseState of -999 hides the button without asking for a build time.
                if (buttons[i].purchaseState != -999 && InformationCenter.getBuildTime(buttons[i].pendingData, buttons[i].purchaseState, buttons[i].lastState) != 0) {
                    buttons[i].setHidden(false);
                } else {
                    buttons[i].setHidden(true);
                }
            }
        } else {
            for (int i = 0; i < buttons.length; i++) {
                buttons[i].hide = false;
            }
        }
    }

    public final void detachChildButtons() {
        mainButton.removeChild(pcButton);
        mainButton.removeChild(usdButton);
    }

    public void refreshAllButtons() {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].refreshFromGUIData();
        }
    }

    /**
     * Moves the buttons while the copies are detached and reattaches them afterwards. For buy and
     * build states, visible buttons go left to right, starting one button width left of panel2's
     * left edge: with panel2.left 500 and width 40, the first goes to x 460 and the next to 500.
     * Other states stack the visible buttons at positions[0].x, the k-th one at positions[k].y.
     * Finally the original's texts take the y of the PC copy's matching texts.
     */
    public void layoutButtons() {
        detachChildButtons();
        Entity panel2 = (Entity) PolygonMap.entitiesByName.get("panel2");
        float startX = panel2.left - mainButton.collider.getWidth();
        int visibleButtons = 0;
        if (mainButton.currentState.stateKey.equals("canPurchase") ||
                mainButton.currentState.stateKey.equals("insufficientPurchaseCredits") ||
                mainButton.currentState.stateKey.equals("canBuild") ||
                mainButton.currentState.stateKey.equals("insufficientBuildCredits")) {

            int buttonIndex = 0;

            //count visible buttons
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i].hide == false) {
                    visibleButtons = visibleButtons + 1;
                }
            }

            if (visibleButtons == 2) {
                startX = panel2.left - mainButton.collider.getWidth();
            }

            //visible buttons are laid out side by side; a single one goes to the main button's map position
            for (int i = 0; i < buttons.length; i++) {
                if (visibleButtons != 1 && buttons[i].hide == false) {
                    buttons[i].moveTo(startX, positions[buttonIndex].y);
                    buttonIndex = buttonIndex + 1;
                    startX += buttons[i].collider.getWidth();
                } else if (visibleButtons == 1) {
                    // buttonIndex stays 0 here, so every button, hidden ones included, moves to
                    // the original's map x at positions[0].y.
                    buttons[i].moveTo(mainButton.entityMapInfo.position[0], positions[buttonIndex].y);
                }
            }
        } else {
            for (int i = 0; i < buttons.length; i++) {
                if (!buttons[i].hide) {
                    buttons[i].moveTo(positions[0].x, positions[visibleButtons].y);
                    visibleButtons++;
                }
            }
        }
        attachChildButtons();

        // Requires the PC copy's matching states to have non-null texts wherever the original's
        // texts are non-null.
        for (int i = 0; i < mainButton.states.length; i++) {
            GUIButtonState state = mainButton.states[i];
            if (state.onText != null) {
                state.onText.position.y = pcButton.states[i].onText.position.y;
            }

            if (state.offText != null) {
                state.offText.position.y = pcButton.states[i].offText.position.y;
            }
        }
    }

    /**
     * Switches every button to its stored purchaseKey with animation and refreshes its icon, then
     * leaves visibility and layout to updateButtonStates. purchaseKey must therefore be set on all
     * three buttons first, as applyState does.
     */
    public void enableButtons() {
        EquipButton.equipHidden = true;
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].isRefreshing = true;
            buttons[i].setActiveState(buttons[i].purchaseKey, true);
            buttons[i].iconBitmap = buttons[i].currentState.selectBitmap(false);
        }
        updateButtonStates();
    }

    /**
     * Offsets the copy by (lastState - 1) button widths: with original x 100 and width 40, slot 0
     * lands at 60 and slot 2 at 140.
     */
    public final void configureVariant(GUIButtonPurchaseAndUnlock guiButton, String checkIdentifier, GUIButtonPurchaseAndUnlock variant) {
        variant.entityMapInfo.name = guiButton.name + "_" + checkIdentifier;
        variant.initialized = true;
        variant.lastState = PlayerWallet.getCurrencyType(checkIdentifier);
        variant.position.x = guiButton.position.x + (variant.lastState - 1) * guiButton.collider.getWidth();
        variant.collider.setPosition(variant.position.x, variant.position.y);
        // Left empty here; createVariantButton fills it.
        variant.states = new GUIButtonState[guiButton.states.length];
        variant.isGUIEntity = true;
    }

    /**
     * Shows a button only when its purchaseState is not -999 and its cost in its own currency is
     * non-zero. It then resets lastState to the slot index, so slot and currency stay equal, and
     * lays the row out again.
     */
    public void updateButtonStates() {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].purchaseState != -999 && InformationCenter.getCostValue(buttons[i].pendingData, buttons[i].purchaseState, buttons[i].lastState) != 0) {
                buttons[i].setHidden(false);
                buttons[i].lastState = i;
            } else {
                buttons[i].setHidden(true);
                buttons[i].lastState = i;
            }
        }
        layoutButtons();
    }

}
