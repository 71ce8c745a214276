/*
 * One state of a multi-state button. It holds an on and an off bitmap, on and off text decorations
 * found by name, and actions read from a JSON file under stateKey. The first constructor loads the
 * bitmaps relative to the parent's map file and parses the actions. linkTexts must be called
 * later, once the named texts exist as entities. onTap selects the on look and deselect the off
 * look, while onToggle runs the actions. The second constructor copies another state with offset
 * text copies and shares its bitmaps and actions; sharesBitmaps stops deallocate from disposing
 * bitmaps the source still owns.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextUnlockInfo;
import com.taltavik.platform.Bitmap;

public class GUIButtonState {

    public Bitmap currentBitmap , onBitmap, offBitmap;
    public DecorationText onText, offText;
    public String  onTextName, offTextName, jsonPath, stateKey;
    public boolean isOn;
    public ButtonAction[] actions;

    public GUIButtonState(String onBitmap, String offBitmap, String onText, String offText, String stateKey, String path, GUIButtonMultiState parent) {
        PolygonMap polygonMap = PolygonMap.getInstance();
        // The bitmap key is whatever follows the last "gameData/" (9 characters), and the folder
        // is the map path without ".map". For example, "x/gameData/ui/off.png" with
        // "menus/main.map" gives "ui/off.png" in "menus/main". Without "gameData/", lastIndexOf
        // returns -1, so the first 8 characters are dropped.
        this.offBitmap = polygonMap.getBitmap(offBitmap.substring( offBitmap.lastIndexOf("gameData/") + 9), parent.entityMapInfo.mapPath.substring(0, parent.entityMapInfo.mapPath.lastIndexOf(".map")));
        this.onBitmap = polygonMap.getBitmap(onBitmap.substring( onBitmap.lastIndexOf("gameData/") + 9), parent.entityMapInfo.mapPath.substring(0, parent.entityMapInfo.mapPath.lastIndexOf(".map")));
        if(this.offBitmap != null) Entity.downScaleTexture(this.offBitmap);
        if(this.onBitmap != null) Entity.downScaleTexture(this.onBitmap);

        this.stateKey = stateKey;


        this.onTextName = onText;
        this.offTextName = offText;
        this.jsonPath = path;
        // stateKey must already be set, because loadActions looks up this state's entry with it.
        loadActions(path, parent);
        isOn = false;
        selectBitmap(isOn);
    }

    public boolean deallocating =false;
    /**
     * True only for copies made with the second constructor.
     */
    private boolean sharesBitmaps = false;

    public void deallocate(){
        if (deallocating) return;
        deallocating = true;
        if (onText != null) onText._deallocateClass();
        onText = null;
        if (offText != null) offText._deallocateClass();
        offText = null;
        // currentBitmap always aliases onBitmap or offBitmap, so it is only cleared here. Copies
        // made with the second constructor share these bitmaps with their source and leave them
        // to the source.
        currentBitmap = null;
        if (onBitmap != null && !sharesBitmaps) onBitmap.dispose();
        // The identity check avoids disposing a single bitmap twice when the on and off paths
        // resolved to the same object.
        if (offBitmap != null && offBitmap != onBitmap && !sharesBitmaps) offBitmap.dispose();
        onBitmap = null;
        offBitmap = null;
        actions = null;

        deallocating = false;
    }


    /**
     * A null actions array, left when the JSON has no entry for this state, makes this a no-op.
     */
    public void runActions(GUIButtonAbstract button) {
        if (actions == null)
            return;

        for (int i = 0; i < actions.length; i++) {
            actions[i].perform(PolygonMap.getInstance(), button);
        }
    }

    /**
     * The flag goes straight to setHidden, so true hides the text. refreshVisibility relies on
     * this by passing !isOn for the on-text.
     */
    public void setOffTextVisible(boolean isVisible){
        if(offText!=null) offText.setHidden(isVisible);
    }

    public void setOnTextVisible(boolean isVisible){
        if(onText!=null) onText.setHidden(isVisible);
    }
    /**
     * The names can only be resolved after the map has created its entities. When both texts
     * exist, the on-text copies the off-text's anchor ratios so both line up the same way.
     */
    public void linkTexts(){
        onText = (DecorationText)PolygonMap.entitiesByName.get(onTextName);
        offText = (DecorationText)PolygonMap.entitiesByName.get(offTextName);
        if(onText !=null)
            onText.setRemove(true);
        if(offText!=null)
            offText.setRemove(true);
        if(onText !=null && offText !=null){
            onText.anchorRatioY= offText.anchorRatioY;
            onText.anchorRatioX= offText.anchorRatioX;
        }
    }

    /**
     * Marks the state on; the pointer, coordinates and button are not used here.
     */
    public void onTap(int pointer, int x, int y, GUIButtonAbstract button) {
        isOn = true;
        selectBitmap(isOn);
        refreshVisibility();
    }

    public void onToggle(GUIButtonAbstract button){
        runActions(button);
    }

    /**
     * Only the "on" object under stateKey is read here. A null path or a missing key leaves
     * actions null.
     */
    public void loadActions(String path, GUIButtonMultiState parent) {
        if (path != null) {
            JsonValue allActions = new JsonReader().parse(Gdx.files.internal(path));
            JsonValue currentState = allActions.get(stateKey);
            if (currentState != null) {
                actions = parseActions(currentState.get("on"), parent);
            }
        }
    }

    /**
     * Returns the off bitmap so the caller can show it.
     */
    public Bitmap deselect(GUIButtonAbstract button){

        isOn = false;
        selectBitmap(isOn);
        refreshVisibility();
        return currentBitmap;
    }
    /**
     * The index only reaches texts that are DecorationTextUnlockInfo, where it becomes the
     * currency type.
     */
    public void setUnlockIndex(int index){
        if(onText != null && onText instanceof DecorationTextUnlockInfo){
            ((DecorationTextUnlockInfo) onText).setCurrencyType(index);
        }
        if(offText != null && offText instanceof DecorationTextUnlockInfo){
            ((DecorationTextUnlockInfo) offText).setCurrencyType(index);
        }
    }
    public void refreshVisibility(){
        setOnTextVisible(!isOn);
        setOffTextVisible(isOn);
    }

    /**
     * Each child's name is split on '|' and its first part picks the action type, while the
     * child's string value is the argument. For example, "openShop|2": "weapons" gives
     * ButtonAction.create("openShop", "weapons", parent). A null input returns null rather than an
     * empty array.
     */
    public ButtonAction[] parseActions(JsonValue actions, GUIButtonMultiState parent) {
        if(actions == null) return null;
        ButtonAction[] actionsLocal = new ButtonAction[actions.size];
        for (int i = 0; i < actions.size; i++) {
            JsonValue value = actions.get(i);
            String[] strs = Utility.splitString(value.name, "\\|");
            actionsLocal[i] = ButtonAction.create(strs[0], actions.getString(i), parent);
        }
        return actionsLocal;
    }

    public Bitmap selectBitmap( boolean isOn){
        Bitmap bitmap;
        bitmap = isOn ? onBitmap : offBitmap;
        currentBitmap = bitmap;
        return bitmap;
    }

    public void updateTexts(GUIButtonAbstract button) {
        if (onText != null) onText.update();
        if (offText != null) offText.update();
    }

    /**
     * This constructor never calls selectBitmap, so currentBitmap stays null and isOn false until
     * a tap, deselect or select call.
     */
    public GUIButtonState( GUIButtonState other, float xOffset, float yOffset, GUIButtonMultiState parent, int currencyType) {
        offBitmap = other.offBitmap;
        onBitmap = other.onBitmap;
        stateKey = other.stateKey;
        sharesBitmaps = true;
        if(offBitmap != null) Entity.downScaleTexture(offBitmap);
        if(onBitmap != null) Entity.downScaleTexture(onBitmap);

        // Unlock-info texts are rebuilt from the source's map info, shifted by the offset, marked
        // as GUI, linked to the new parent and added as its children. Plain texts are rebuilt
        // without an offset and are not added as children.
        if(other.onText != null) {
            if (other.onText instanceof DecorationTextUnlockInfo) {
                onText = (DecorationText) new DecorationTextUnlockInfo(other.onText.entityMapInfo);
                onText.position.x += xOffset;
                onText.position.y += yOffset;
                onText.isGUIEntity = true;
                ((DecorationTextUnlockInfo) onText).linkedButton = parent;
                ((DecorationTextUnlockInfo) onText).dataKey = ((DecorationTextUnlockInfo) other.onText).dataKey;
                ((DecorationTextUnlockInfo) onText).currencyType = currencyType;
                parent.addChild(onText);
                Debug.logInfo(onText.position + " ON TEXT POS");
            }else {
                onText =  new DecorationText(other.onText.entityMapInfo);
            }
        }
        if(other.offText != null) {
            if (other.offText instanceof DecorationTextUnlockInfo) {
                offText = (DecorationText) new DecorationTextUnlockInfo(other.offText.entityMapInfo);
                offText.position.x += xOffset;
                offText.position.y += yOffset;
                offText.isGUIEntity = true;
                ((DecorationTextUnlockInfo) offText).linkedButton = parent;
                ((DecorationTextUnlockInfo) offText).setCurrencyType(currencyType);
                ((DecorationTextUnlockInfo) offText).dataKey = ((DecorationTextUnlockInfo) other.offText).dataKey;
                parent.addChild(offText);
                Debug.logInfo(offText.position + " OFF TEXT POS");
            }else {
                offText = new DecorationText(other.offText.entityMapInfo);
            }
        }

        this.onBitmap = other.onBitmap;
        this.offBitmap = other.offBitmap;
        this.onTextName = other.onTextName;
        this.offTextName = other.offTextName;
        this.jsonPath = other.jsonPath;
        // The action array is shared with the source; deallocate only drops this reference.
        this.actions = other.actions;
    }



}
