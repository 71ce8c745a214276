/*
 * Holds a title and message template parsed from a "title|message" command. On each press it fills
 * the placeholders from the button's pending item and, when showDialog is set, shows the result in
 * a platform info dialog.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.PlatformService;

/**
 * Shows a message.
 */
public class ButtonActionShowMessage extends ButtonAction {

    /**
     * This form leaves showDialog false, so pressing builds the text but shows nothing. Both
     * constructors read two pipe-separated fields.
     */
    public ButtonActionShowMessage(String command) {
        String[] arr = Utility.splitString(command, "\\|");
        title = arr[0];
        message = arr[1];
    }

    public ButtonActionShowMessage(String command, boolean showDialog) {
        String[] arr = Utility.splitString(command, "\\|");
        title = arr[0];
        message = arr[1];
        this.showDialog = showDialog;
    }

    public boolean showDialog;
    public boolean initialized = false;
    public String title, message;

    @Override
    public void perform(PolygonMap map, GUIButtonAbstract button) {

        // The replacement works on copies, so the stored text keeps its placeholders and each
        // press shows the current item's name and rank.
        String shownTitle = title.replace("itemName", InformationCenter.getName(button.pendingData));
        String shownMessage = message.replace("itemName", InformationCenter.getName(button.pendingData));
        // Only the message gets the rank placeholder; for example "Unlocks at rank unlockRank"
        // with level 5 becomes "Unlocks at rank 5".
        shownMessage = shownMessage.replace("unlockRank", "" + InformationCenter.getLevel(button.pendingData));

        if (showDialog) {
            PlatformService.showInfoDialog(shownTitle, shownMessage);
        }
    }
}
