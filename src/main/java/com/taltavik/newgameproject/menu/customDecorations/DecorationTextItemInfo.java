/*
 * Shows one piece of shop information, chosen by the key after ">" in the "data" attribute, most
 * often about the item GUIData has selected. updateText maps that key to text drawn from
 * InformationCenter and StoreConstants. It runs in the constructor for price keys, on GUI events
 * 8000 and 8001, and on every update while Constants.isNeverActive holds for the current view.
 * Keys that depend on a selected item leave the text untouched while nothing is selected.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;

public class DecorationTextItemInfo extends DecorationText {

    public String dataKey;
    public boolean deallocating = false;

    public DecorationTextItemInfo(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        dataKey = entityMapInfo.attributes.get("data");

        // Only the second ">"-separated segment is kept, e.g. "shop>priceRC|gun1" gives
        // "priceRC|gun1".
        if (dataKey != null)
            dataKey = Utility.splitString(dataKey, ">")[1];
        // Price keys get their text at construction. Other keys wait for the first event or
        // update.
        if (dataKey != null && dataKey.contains("price"))
            updateText();

    }

    /**
     * Branches are tested in order and the first match wins. Several of them call methods on
     * dataKey, so this needs the "data" attribute to be present. A key that matches no branch
     * leaves the text unchanged.
     */
    public void updateText() {
        if (GUIData.getSelectedItemId() != null && dataKey.equals("itemSelected")) {
            setText(InformationCenter.getSubtitle(GUIData.getSelectedItemId()) + "");
        } else if (dataKey.contains("gunTryCost")) {
            setText((int) InformationCenter.getCostValue("enterGunTryMap", 100, 1) + "");
        } else if (GUIData.getSelectedItemId() != null && dataKey.equals("typeOfCrate")) {
            String type = InformationCenter.getInformation(GUIData.getSelectedItemId()).weaponType;
            // Each crate type maps to a single font character; "epic" and "legendary" share the
            // same one. Other types leave the text as it was.
            if (type.toLowerCase().equals("common")) {
                setText(";");
            } else if (type.toLowerCase().equals("rare")) {
                setText("[");
            } else if (type.toLowerCase().equals("epic")) {
                setText("_");
            } else if (type.toLowerCase().equals("legendary")) {
                setText("_");
            }
        } else if (GUIData.getSelectedItemId() != null && dataKey.equals("itemSelectedWithClass")) {
            String itemName = InformationCenter.getName(GUIData.getSelectedItemId()).toUpperCase();
            setText(itemName + "");
        } else if (GUIData.getSelectedItemId() != null && dataKey.equals("gunClassType")) {
            setText("");
        } else if (dataKey.contains("priceRC")) {
            // Example: "priceRC|gun1" splits into ["priceRC", "gun1"]. The cost of "gun1" is
            // looked up, truncated to int and shown after a leading space.
            String[] keys = Utility.splitString(dataKey, "\\|");
            float cost = InformationCenter.getCostValue(keys[1], 100, 1);
            int v = (int) cost;
            setText(" " + v);
        } else if (GUIData.getSelectedItemId() != null && dataKey.equals("unlockInfo")) {
            setText(InformationCenter.getSubtitle(GUIData.getSelectedItemId()) + "");
        } else if (GUIData.getSelectedItemId() != null && dataKey.equals("description")) {
            int category = InformationCenter.getCategory(GUIData.getSelectedItemId());
            // Only items in category 9 show their icon name; every other category clears the text.
            if (category == 9) {
                String iconName = InformationCenter.getIconName(GUIData.getSelectedItemId()) + "";
                setText(iconName);
            } else
                setText("");
        } else if (GUIData.getSelectedItemId() != null && dataKey.contains("attributeName")) {
            // Example: "attributeName|3" gives power 3. The category picks the prefix: 7 or 1
            // gives "GUN_", 8 gives "MELEE_", 0 gives "CHARACTER_", and any other takes the item
            // id up to the first "X". The label is then looked up, e.g. as "GUN_3".
            int key = InformationCenter.getCategory(GUIData.getSelectedItemId());
            int power = Integer.parseInt(Utility.splitString(dataKey, "\\|")[1]);
            String prefix = "";

            if (key == 7 || key == 1) {

                prefix = "GUN_";
            } else if (key == 8) {
                prefix = "MELEE_";
            } else if (key == 0) {
                prefix = "CHARACTER_";
            } else {
                String[] temp = Utility.splitString(GUIData.getSelectedItemId(), "X");
                prefix = temp[0] + "_";
            }

            // The label is shown only when that power level can be purchased. Otherwise the text
            // is cleared and the element hidden.
            if (InformationCenter.canPurchase(GUIData.getSelectedItemId(), power)) {
                setText(StoreConstants.statLabels.get(prefix + power) + "");
                setHidden(false);
            } else {
                setText("");
                setHidden(true);
            }
        }
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onGUIExternalEvent(int id) {
        super.onGUIExternalEvent(id);
        // Events 8000 and 8001 refresh the text. After that, with an item selected, "power" and
        // "itemSelected" elements snap back to their map y position, and "power" also clears its
        // text.
        if (id == 8001 || id == 8000) {
            updateText();
        }
        if (GUIData.getSelectedItemId() != null && dataKey.equals("power")) {
            this.position.y = entityMapInfo.position[1];
            setText("");
        } else if (GUIData.getSelectedItemId() != null && dataKey.equals("itemSelected")) {
            this.position.y = entityMapInfo.position[1];
        }
    }

    @Override
    public void update() {
        // Hidden elements skip both the base update and the refresh.
        if (hideUpdateAndPaint) return;
        super.update();

        if (Constants.isNeverActive(GameManager.currentView.viewId)) {
            updateText();
        }
    }
}
