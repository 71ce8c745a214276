/*
 * A state that flips between on and off each time it is toggled and runs separate "on" and "off"
 * action lists from the JSON. When checkConditionName is set, updateTexts recomputes isOn from a
 * GUIData condition on every update, which overrides the toggled value. deselect is overridden to
 * return the current bitmap without changing anything, so the state keeps its value when the
 * parent calls it.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.platform.Bitmap;

public class GUIButtonStateToggle extends GUIButtonState {

    public ButtonAction[] onActions;
    public ButtonAction[] offActions;
    public String checkConditionName;

    public GUIButtonStateToggle(String onBitmap, String offBitmap, String onText, String offText, String stateKey, String path, EntityMapInfo entityMapInfo, GUIButtonMultiState buttonParent) {
        super(onBitmap, offBitmap, onText, offText, stateKey, path, buttonParent);
        JsonReader reader = new JsonReader();
        JsonValue jsonValue = reader.parse(Gdx.files.internal(path));
        // The file is read again here without the null check used in loadActions, so path and its
        // stateKey entry must both exist.
        if (jsonValue.get(stateKey).has("checkCondition")) {
            checkConditionName = jsonValue.get(stateKey).getString("checkCondition");
        }
        // Only the presence of the "restrictOff" key matters; its value is ignored.
        restrictOff = jsonValue.get(stateKey).has("restrictOff");
    }

    public boolean restrictOff;

    public boolean deallocating4 =false;

    @Override
    public void deallocate(){
        if (deallocating4) return;
        deallocating4 = true;
        onActions = null;
        offActions = null;
        super.deallocate();
        deallocating4 = false;
    }

    @Override
    public void runActions( GUIButtonAbstract button) {
        ButtonAction[] actionsLocal = null;
        // onToggle flips isOn before calling this, so switching on runs onActions and switching
        // off runs offActions.
        if (isOn) {
            actionsLocal = onActions;
        } else {
            actionsLocal = offActions;
        }
        if (actionsLocal == null)
            return;

        for (int i = 0; i < actionsLocal.length; i++) {
            actionsLocal[i].perform(PolygonMap.getInstance(), button);
        }
    }

    @Override
    public void onTap(int pointer, int x, int y, GUIButtonAbstract button) {
        // A tap does not change isOn; it only reapplies the current look and pushes it to the
        // button's icon.
        selectBitmap(isOn);
        refreshVisibility();
        button.iconBitmap = currentBitmap;
    }

    @Override
    public void onToggle( GUIButtonAbstract button){
        isOn = !isOn;
        selectBitmap(isOn);
        refreshVisibility();
        // The overridden deselect returns currentBitmap without resetting it, so the flipped state
        // is kept.
        deselect(button);

        runActions(button);
        button.iconBitmap = currentBitmap;
    }

    @Override
    public void loadActions(String path, GUIButtonMultiState parent) {
        if (path != null) {
            JsonValue allActions = new JsonReader().parse(Gdx.files.internal(path));
            JsonValue currentState = allActions.get(stateKey);
            if (currentState != null) {
                onActions = parseActions(currentState.get("on"), parent);
                offActions= parseActions(currentState.get("off"), parent);
            }
        }
    }

    @Override
    public Bitmap deselect( GUIButtonAbstract button) {
        return currentBitmap;
    }

    @Override
    public void updateTexts(GUIButtonAbstract button) {
        super.updateTexts(button);
        // Each update, the condition's result replaces any toggled value, along with the bitmap
        // and the text visibility.
        if (checkConditionName != null) {
            isOn = GUIData.evaluateButtonCondition(button,checkConditionName);
            button.iconBitmap = selectBitmap(isOn);
            refreshVisibility();
        }
    }

}
