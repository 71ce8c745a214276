/*
 * Refreshes one text decoration with the selected item's build time or price when a button with ID
 * 1003 is pressed, passing along that button's purchase and last states. The decoration is looked
 * up by name once in the constructor, so it must already be registered in
 * PolygonMap.entitiesByName when the action is built.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextBuildTimeOfItem;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextRCOfSelectedItem;
import com.taltavik.newgameproject.menu.multiStateButtons.GUIButtonUpgrades;

/**
 * Sets current selected item info of item(gun/gadget) on decoration text.
 */
public class ButtonActionSetItemInfoToDecoText extends ButtonAction {
    public boolean enabled = false;

    public ButtonActionSetItemInfoToDecoText(String command) {
        // The command is the decoration's entity name; an unknown name leaves textDecoration null,
        // and an entity that is not a DecorationText fails the cast here.
        textDecoration = (DecorationText) PolygonMap.entitiesByName.get(command);
    }

    public DecorationText textDecoration;

    @Override
    public void perform(PolygonMap map, GUIButtonAbstract button) {
        // Only ID 1003 is handled, and that ID is assumed to belong to a GUIButtonUpgrades; every
        // other button does nothing.
        if (button.ID == 1003) {
            GUIButtonUpgrades buttonUpgrades = (GUIButtonUpgrades) button;
            // The decoration kind is chosen by a substring of its name, with build time tested
            // first. The name must match the concrete class or the cast fails, and a name
            // containing neither substring does nothing.
            if (textDecoration.name.contains("itemBuildTime")) {
                DecorationTextBuildTimeOfItem decorationTextBuildTimeOfItem = (DecorationTextBuildTimeOfItem) textDecoration;
                decorationTextBuildTimeOfItem.setBuildTime(GUIData.getSelectedItemId(), buttonUpgrades.purchaseState, buttonUpgrades.lastState);
            } else if (textDecoration.name.contains("itemRC")) {
                DecorationTextRCOfSelectedItem decorationTextRCOfSelectedItem = (DecorationTextRCOfSelectedItem) textDecoration;
                decorationTextRCOfSelectedItem.updatePriceText(GUIData.getSelectedItemId(), buttonUpgrades.purchaseState, buttonUpgrades.lastState);
            }
        }
    }
}
