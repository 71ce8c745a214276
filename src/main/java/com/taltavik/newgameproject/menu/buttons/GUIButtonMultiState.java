/*
 * A menu button whose look and behaviour come from GUIButtonState objects. initFromInfo creates
 * one state per entry of the textureAndTextObjects attribute, each with on and off bitmaps and
 * texts, and reads guiTag, which parseData splits into item id, level and currency. updateState
 * maps the InformationCenter purchase state of that item to a state key. setActiveState then makes
 * the matching state current, picks its bitmap and pushes the key to an optional duplication
 * manager. External event 8000 re-reads the GUIData selection and recomputes the state, and event
 * 8002 hides the duplicated buttons. Taps and releases go to currentState, which
 * onCreatedAllObjects sets to the first state.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.multiStateButtons.GUIButtonPurchaseAndUnlock;
import com.taltavik.newgameproject.menu.multiStateButtons.MultiStateDuplicationManager;
import com.taltavik.newgameproject.menu.multiStateButtons.UpgradeConfirmationButton;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Bitmap;

public class GUIButtonMultiState extends GUIButtonAbstract {

    /**
     * The active state. Painting, input, text updates and the tutorial measurements all read it.
     */
    public GUIButtonState currentState;
    /**
     * Set when guiTag asks for the current selection. refreshFromGUIData re-reads only the fields
     * whose flag is set.
     */
    public boolean typeIsCurrent;
    public boolean quantityIsCurrent;
    public boolean isPending;
    public GUIButtonState[] states;
    public Point offset;
    public boolean isBlocked;
    /**
     * When set, activating a state does not clear hide, and purchase state 11 shows
     * canUnlockByRank instead of hiding the button.
     */
    public boolean rankGated;
    /**
     * Set from updateState's forceRefresh. It makes setActiveState rebuild even when the key is
     * unchanged, and it is cleared at the end of setActiveState.
     */
    public boolean isRefreshing;
    public MultiStateDuplicationManager duplicationManager;
    public boolean isDeallocating = false;
    public boolean initialized;

    public GUIButtonMultiState(EntityMapInfo mapInfo, int objectId, int gridId) {
        super(mapInfo, objectId, gridId);
        parseData();

    }

    /**
     * states must already be filled by the superclass copy, because its first state is activated
     * before guiTag is parsed again.
     */
    public GUIButtonMultiState(GUIButtonMultiState original, String identifier) {
        super(original, identifier);
        setActiveState(states[0].stateKey, false);
        parseData();
    }

    @Override
    public void paintContent(PolygonSpriteBatch gLSpriteBatch, Point cameraPoint) {
        if (hide) {
            return;
        }

        // With no state bitmap, the generic icon is drawn instead. Both are centred on position,
        // pivot at their centre, and scaled by scale times scaleFactor.
        if (currentState.currentBitmap == null) {
            Bitmap.drawBitmapRotated(gLSpriteBatch, iconBitmap, position.x - cameraPoint.x - iconBitmap.getWidth() / 2, position.y - cameraPoint.y - iconBitmap.getHeight() / 2, iconBitmap.getWidth() / 2, iconBitmap.getHeight() / 2, rotation, getScaleX() * scaleFactor, getScaleY() * scaleFactor);
        } else {
            Bitmap.drawBitmapRotated(gLSpriteBatch, currentState.currentBitmap, position.x - cameraPoint.x - currentState.currentBitmap.getWidth() / 2, position.y - cameraPoint.y - currentState.currentBitmap.getHeight() / 2, currentState.currentBitmap.getWidth() / 2, currentState.currentBitmap.getHeight() / 2, rotation, getScaleX() * scaleFactor, getScaleY() * scaleFactor);

        }
        // Only the text matching the state's isOn flag is painted.
        if (currentState != null && currentState.offText != null && !currentState.isOn) {
            currentState.offText.paint(gLSpriteBatch, cameraPoint);
        }

        if (currentState != null && currentState.onText != null && currentState.isOn) {

            currentState.onText.paint(gLSpriteBatch, cameraPoint);
        }

    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;

        isDeallocating = true;

        // Only the current state is deallocated; the others are released just by dropping the
        // array.
        states = null;

        if (currentState != null) {
            currentState.deallocate();
            currentState = null;
        }

        if (duplicationManager != null) {
            duplicationManager.release();
            duplicationManager = null;
        }

        if (offset != null) {
            offset.dispose();
            offset = null;
        }

        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void onPressedEvent(int pointer, int x, int y) {
        if (hide || clickStopped)
            return;

        // The current state decides what a tap does and receives this button.
        currentState.onTap(pointer, x, y, this);

    }

    @Override
    public void onPressedAt(int x, int y, int pointerId) {

    }

    @Override
    public void onReleasedEvent(int pointer, int x, int y) {
        if (hide || clickStopped)
            return;
        // Toggles the current state first, then deselects it.
        currentState.onToggle(this);
        currentState.deselect(this);
    }

    @Override
    public void onStateChanged() {
        currentState.deselect(this);
    }

    @Override
    public float getWidth() {
        // The 009 button reports half width while its bitmap path contains Promote, and getY
        // raises it by 30 in the same case.
        if (name != null && name.equals("GUI_MultiStateButton.009")) {
            if (currentState != null && currentState.currentBitmap != null && currentState.currentBitmap.path.contains("Promote")) {
                return super.getWidth() / 2;
            }
        }
        return super.getWidth();
    }

    @Override
    public void initFromInfo(EntityMapInfo mapInfo) {

        properties = mapInfo.attributes;
        // Entries are separated by ';' and shaped key=onBitmap,offBitmap[,onText[,offText]]. For
        // example, "buy=a.png,b.png,t1" gives state buy with on text t1 and an empty off text.
        String[] textureText = (Utility.splitString((String) mapInfo.rawAttributes.get("textureAndTextObjects"), ";"));

        states = new GUIButtonState[textureText.length];

        if (properties.get("hideCondition") != null) {
            String hideConditionData = (String) properties.get("hideCondition");
            hideConditions = Utility.splitString(hideConditionData, "\\|");
        }

        // Defaults to "" when there is no data attribute. parseData then finds no '|' and gets a
        // single field.
        guiTag = mapInfo.attributes.getOrDefault("data", "");

        String initialStateName = getInitialStateName();

        for (int i = 0; i < textureText.length; i++) {
            String[] selectedTexture = Utility.splitString(textureText[i], "=");

            String buttonState = selectedTexture[0];
            String[] stateData = Utility.splitString(selectedTexture[1], ",");
            String onTextCNC = stateData.length > 2 ? stateData[2] : "";
            String offTextCNC = stateData.length > 3 ? stateData[3] : "";

            // Bitmap names are resolved under mapDataPath/gameData/.
            String onBitmapName = properties.get("mapDataPath") + "/" + "gameData/" + stateData[0];
            String offBitmapName = properties.get("mapDataPath") + "/" + "gameData/" + stateData[1];

            GUIButtonState buttonStateInEnum;

            // Keys containing "toggle" in any case become toggle states, which also receive
            // mapInfo.
            if (!buttonState.toLowerCase().contains("toggle")) {
                buttonStateInEnum = new GUIButtonState(onBitmapName, offBitmapName, onTextCNC, offTextCNC, buttonState, initialStateName, this);
            } else {
                buttonStateInEnum = new GUIButtonStateToggle(onBitmapName, offBitmapName, onTextCNC, offTextCNC, buttonState, initialStateName, mapInfo, this);
            }

            states[i] = buttonStateInEnum;
        }
    }

    @Override
    public float getHeightForTutorial() {
        if (currentState != null && currentState.currentBitmap != null) {
            // These two states use a tenth of the offset. For example, bitmap height 100 gives an
            // offset of 30, which becomes 3.
            if (currentState.stateKey.equals("singleBuildNow") || currentState.stateKey.equals("BuyNow"))
                return getTutorialHeightOffset() * 0.1f;
            else
                return getTutorialHeightOffset();
        }

        return 0;
    }

    @Override
    public float getTutorialHeightOffset() {
        if (currentState != null && currentState.currentBitmap != null) {
            // 30 percent of the current bitmap's size, or 0 when there is no bitmap.
            return currentState.currentBitmap.getHeight() * 0.3f;
        }

        return 0;
    }

    @Override
    public float getTutorialWidthOffset() {
        if (currentState != null && currentState.currentBitmap != null) {
            return currentState.currentBitmap.getWidth() * 0.3f;
        }

        return 0;
    }

    @Override
    public void updateImages() {

        // Texts are updated first, then the hide conditions are checked again on every image
        // update.
        if (currentState != null)
            currentState.updateTexts(this);

        if (hideConditions != null) {
            for (int i = 0; i < hideConditions.length; i++) {

                // Each checked condition overwrites hide until one of them holds.
                hide = GUIData.evaluateButtonCondition(this, hideConditions[i]);
                if (hide) {
                    break;
                }
            }
        }
    }

    /**
     * Returns null here. A non-null name is given to each state at construction and makes
     * onCreatedAllObjects load that state's actions.
     */
    public String getInitialStateName() {
        return null;
    }

    /**
     * Maps the purchase state to a key without changing anything. It differs from updateState in
     * places: code 3 gives canUnlock, and code 4 checks visibility without the purchaseState 100
     * test.
     */
    public String getStateName() {

        switch (InformationCenter.getPurchaseState(pendingData, purchaseState, lastState, 0)) {
            case 1:
                return "canUpgrade";
            case 2:
                if (this instanceof GUIButtonPurchaseAndUnlock && lastState != 2 && InformationCenter.getCategory(pendingData) != 9)
                    return "canBuild";
                return "canPurchase";
            case 3:
                return "canUnlock";
            case 4:
                if (!InformationCenter.isNew(pendingData))
                    return "insufficientUnlockCredits";
                if (!InformationCenter.isVisible(pendingData)) {
                    if (this instanceof GUIButtonPurchaseAndUnlock && lastState != 2 && InformationCenter.getCategory(pendingData) != 9)
                        return "insufficientBuildCredits";
                    return "insufficientPurchaseCredits";
                }
                return "insufficientUpgradeCredits";
            case 5:
                return "purchased";
            case 9:
                if (PlayerWallet.canAfford(InformationCenter.getBuildTime(pendingData, purchaseState, lastState), lastState))
                    return "canSpeedBuild";
                return "insufficientSpeedBuildCredits";
            case 10:
                return "unlocked";
            case 11:
                return "canUnlock";
            case 12:
                return "upgradeFull";
            case 13:
                return "slotFull";
            case 14:
                return "noInfo";
            case 15:
                return "canUnlockByRank";

        }

        return null;
    }

    /**
     * Makes both texts of every state visible again; setActiveState relies on this before choosing
     * a state.
     */
    public void resetStates() {

        for (GUIButtonState state : states) {
            state.setOnTextVisible(true);
            state.setOffTextVisible(true);
        }
    }

    public void parseData() {

        // guiTag must not be null here. A non-numeric level field makes Integer.parseInt throw.
        String[] data = Utility.splitString(guiTag, "\\|");

        if (data[0].contains("current")) {
            typeIsCurrent = true;
            pendingData = GUIData.getSelectedItemId();
        } else {
            pendingData = data[0];
        }

        if (data.length > 1) {
            if (data[1].contains("current")) {
                purchaseState = GUIData.getSelectedLevel();
                quantityIsCurrent = true;
            } else {
                purchaseState = Integer.parseInt(data[1]);
            }
        } else {
            quantityIsCurrent = true;
            purchaseState = GUIData.getSelectedLevel();
        }

        if (data.length > 2) {
            if (!data[2].contains("current")) {
                lastState = PlayerWallet.getCurrencyType(data[2]);
            }
        }
    }

    public void moveTo(float newX, float newY) {
        // Old parameters are saved before the x coordinate changes, then children and collider are
        // moved to follow.
        saveOldParameters();
        this.position.x = newX;
        updateChildren();
        updateColliderPosition();
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        for (int i = 0; i < states.length; i++) {
            // Each state links its texts, and actions load only when an initial state name exists.
            states[i].linkTexts();
            if (getInitialStateName() != null) {
                states[i].loadActions(getInitialStateName(), this);
            }
        }
        // Activates the first state, with isForced false, so a duplication manager receives its
        // key.
        setActiveState(states[0].stateKey, false);
        if (this instanceof GUIButtonPurchaseAndUnlock) {
            for (int i = 0; i < states.length; i++) {
                Debug.logInfo(" state Name " + states[i].stateKey);
                Debug.logInfo(" state ON TEX  " + states[i].onText);
                Debug.logInfo(" state OFF  TEX  " + states[i].offText);

            }
        }
    }

    @Override
    public void onGUIExternalEvent(int eventID) {

        // Order matters: refresh the selection, refresh the duplicated buttons, force a state
        // update, then lay out.
        if (eventID == 8000) {
            refreshFromGUIData();
            if (duplicationManager != null) {
                duplicationManager.refreshAllButtons();
            }
            updateState(pendingData, purchaseState, lastState, true);
            if (duplicationManager != null) {
                duplicationManager.layoutButtons();
            }
        } else if (8002 == eventID) {
            if (duplicationManager != null) {
                duplicationManager.hideAllButtons();
            }
        }
    }

    /**
     * Leaves fixed values from guiTag untouched.
     */
    public void refreshFromGUIData() {

        if (typeIsCurrent) {
            pendingData = GUIData.getSelectedItemId();
        }

        if (quantityIsCurrent) {
            purchaseState = GUIData.getSelectedLevel();
        }

    }

    public void setActiveState(String state, boolean isForced) {

        // For the same key without a refresh, the state is only pushed to the duplicates (unless
        // forced) and its visibility refreshed.
        if (currentState != null && state.equals(currentState.stateKey) && !isRefreshing) {
            if (duplicationManager != null && !isForced) {
                duplicationManager.applyState(currentState.stateKey);
            }
            currentState.refreshVisibility();
            return;
        }
        // A disabled item keeps whatever state it has.
        if (pendingData != null && !pendingData.equals("") && InformationCenter.isDisabled(pendingData))
            return;
        for (int i = 0; i < states.length; i++) {

            // Runs on every pass of the loop. A key that matches no state still resets every text
            // and triggers a layout, but leaves currentState unchanged.
            resetStates();
            if (states[i].stateKey.equals(state)) {
                if (!rankGated) {
                    hide = false;

                }
                currentState = states[i];

                // isOn survives only while this button is PolygonMap.activeButton.
                if (PolygonMap.activeButton == null || !PolygonMap.activeButton.equals(this)) {
                    currentState.isOn = false;
                }
                currentState.selectBitmap(currentState.isOn);
                states[i].refreshVisibility();

                // isForced only stops the key from reaching the duplicates; layout still runs
                // below.
                if (duplicationManager != null && !isForced) {
                    duplicationManager.applyState(currentState.stateKey);
                }
                break;
            }
        }
        if (duplicationManager != null) {
            duplicationManager.layoutButtons();
        }
        isRefreshing = false;
    }

    public void updateState(String pendingData, int purchaseState, int lastState, boolean forceRefresh) {

        // The parameters shadow the fields. The purchase state is computed from the parameters,
        // while the subclass checks below read this.pendingData and this.lastState.
        isRefreshing = forceRefresh;

        // && binds tighter than ||, so forceRefresh affects only the null check. The empty-id,
        // -999 and not-purchasable tests exit whenever a state is already active.
        if (currentState != null && (!forceRefresh && pendingData == null || purchaseState == -999 || pendingData.equals("") || !InformationCenter.canPurchase(pendingData, purchaseState))) {
            isRefreshing = false;
            currentState.refreshVisibility();
            return;
        }

        switch (InformationCenter.getPurchaseState(pendingData, purchaseState, lastState, 0)) {

            case 1:
                setActiveState("canUpgrade", false);
                break;
            // For a GUIButtonPurchaseAndUnlock, code 2 with lastState 1 and category 3 gives
            // canBuild. Items disabled for sale give fbShare, and categories 9 and 4 give
            // canPurchase.
            case 2:
                if (this instanceof GUIButtonPurchaseAndUnlock) {
                    if (InformationCenter.isDisabledForSale(this.pendingData)) {
                        setActiveState("fbShare", false);
                    } else if (this.lastState != 2 && InformationCenter.getCategory(this.pendingData) != 9 && InformationCenter.getCategory(this.pendingData) != 4) {
                        setActiveState("canBuild", false);
                    } else {
                        setActiveState("canPurchase", false);
                    }
                } else {
                    setActiveState("canPurchase", false);
                }
                break;
            case 3:
                setActiveState("canUnlockByRank", false);
                break;
            // An item that is not new needs unlock credits. A new, invisible item at purchaseState
            // 100 needs build or purchase credits. Otherwise it needs upgrade credits.
            case 4:
                if (!InformationCenter.isNew(pendingData)) {
                    setActiveState("insufficientUnlockCredits", false);
                } else if (!InformationCenter.isVisible(pendingData) && purchaseState == 100) {
                    if (this instanceof GUIButtonPurchaseAndUnlock) {

                        if (InformationCenter.isDisabledForSale(this.pendingData)) {
                            setActiveState("fbShare", false);
                        } else if (this.lastState != 2 && InformationCenter.getCategory(this.pendingData) != 9 && InformationCenter.getCategory(this.pendingData) != 4) {
                            setActiveState("insufficientBuildCredits", false);
                        } else {
                            setActiveState("insufficientPurchaseCredits", false);
                        }

                    } else {
                        setActiveState("insufficientPurchaseCredits", false);
                    }
                } else {
                    setActiveState("insufficientUpgradeCredits", false);
                }
                break;
            case 5:
                setActiveState("purchased", false);
                break;
            case 9:
                // Chooses the speed-build state by whether the wallet can pay the build time in
                // this.lastState's currency.
                if (PlayerWallet.canAfford(InformationCenter.getBuildTime(pendingData, purchaseState, lastState), this.lastState)) {
                    setActiveState("canSpeedBuild", false);
                } else {
                    setActiveState("insufficientSpeedBuildCredits", false);
                }

                break;
            case 10:
                setActiveState("unlocked", false);
                break;
            // Hides the button unless rankGated, in which case canUnlockByRank is shown.
            case 11:
                if (!rankGated) {
                    hide = true;
                } else {
                    setActiveState("canUnlockByRank", false);
                }
                break;
            case 12:
                // An UpgradeConfirmationButton is hidden once its upgrade is full.
                if (this instanceof UpgradeConfirmationButton) {
                    hide = true;
                } else {
                    setActiveState("upgradeFull", false);
                }
                break;
            case 13:
                setActiveState("slotFull", false);
                break;
            case 14:
                setActiveState("noInfo", false);
                break;
            case 15:
                setActiveState("canUnlockByRank", false);
                break;
            // Other codes change nothing, and isRefreshing keeps the value set above.
            default:
                break;
        }

    }

    @Override
    public float getY() {

        if (name != null && name.equals("GUI_MultiStateButton.009")) {
            if (currentState != null && currentState.currentBitmap != null && currentState.currentBitmap.path.contains("Promote")) {
                return super.getY() - 30;
            }
        }

        return super.getY();
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        // Refreshes texts and the hide state before the cinematic timeline moves on.
        updateImages();
    }

    @Override
    public void updateChildren() {
        super.updateChildren();
    }


}
