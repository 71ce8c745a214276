/*
 * Turns an action keyword and its data string into a ButtonAction that a button later runs through
 * perform. create compares the keyword against a fixed set of names and builds the matching
 * subclass. It hands over the raw data, so each subclass parses its own format. Any keyword not in
 * the set becomes a CustomAction that keeps both the keyword and the data. Only the purchase-click
 * action receives the button when it is created; all others see the button only when perform is
 * called.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.menu.buttons.ButtonActionToggleButton;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;

public abstract class ButtonAction {
    /**
     * Keywords are matched with equals on action, so a null action throws NullPointerException,
     * and a keyword in different case falls through to CustomAction. The button g is passed on
     * only to the purchaseButtonClick action and may be null for every other keyword.
     */
    public static ButtonAction create(String action, String data, GUIButtonAbstract g) {
        if (action.equals("playCinematic")) {
            return new ButtonActionPlayCinematic(data);
        } else if (action.equals("purchase")) {
            return new ButtonActionStartBuild(data);
        } else if (action.equals("changeView")) {
            return new ButtonActionChangeView(data);
        } else if (action.equals("equip")) {
            return new ButtonActionEquip(data);
        } else if (action.equals("unequip")) {
            return new ButtonActionUnEquip(data);
        } else if (action.equals("changeButtonAction")) {
            return new ButtonActionChangeButtonAction(data);
        } else if (action.equals("askUser")) {
            return new ButtonActionAskUser(data);
        } else if (action.equals("toggleButtons")) {
            // toggleButtons and activateWhenOthersOff build the same class from the same data, so
            // the two keywords behave the same here.
            return new ButtonActionToggleButton(data);
        } else if (action.equals("activateWhenOthersOff")) {
            return new ButtonActionToggleButton(data);
        } else if (action.equals("setParent")) {
            return new ButtonActionSetParent(data);
        } else if (action.equals("breakFromParent")) {
            return new ButtonActionBreakParent(data);                       //break the entity from its parent.
        } else if (action.equals("removeAllChildren")) {
            return new RemoveAllChildren(data);
        } else if (action.equals("purchaseButtonClick")) {
            return new ButtonActionOnPurchaseCllick(data, g);
        } else if (action.equals("triggerGlobalAction")) {
            return new ButtonActionTriggerGUIGlobalAction(data);
        } else if (action.equals("showMessage")) {
            return new ButtonActionShowMessage(data);
        } else if (action.equals("spiltBuyButton")) {
            return new ShowBuyButtonsOfAllAvaibleCurrency(data);
        } else if (action.equals("playSound")) {
            return new ButtonActionPlaySound(data);
        } else if (action.equals("exitCurrentViewAndSetView")) {
            return new ExitCurrentViewAndChangeView(data);              //exit current view and set View as view.
        } else if (action.equals("insufficientCredits")) {
            return new ButtonActionInsuffientCreditsMessage(data);      //error message if insufficient credits for purchase.
        } else if (action.equals("stopClick")) {
            return new StopClickOfButton(data);                         //Stop button click
        } else if (action.equals("mappingButton")) {
            return new MappingButton(data);
        } else if (action.equals("allowClickDisableAction")) {
            return new ButtonActionAllowClickButDisableAction(data);
        } else if (action.equals("hide")) {
            return new ButtonActionHideElement(data);
        } else if (action.equals("unhide")) {
            return new ButtonActionUnHideElement(data);
        } else if (action.equals("pausePlayerTutsSwitch")) {
            return new ButttonActionPausePlayerTuts(data);
        } else if (action.equals("openCrate")) {
            return new ButtonActionOpenCrate(data);
        }
        else {
            return new CustomAction(action, data);
        }
    }

    /**
     * Runs the action against the map and the clicked button; implementations in this package
     * differ on whether g may be null.
     */
    public abstract void perform(PolygonMap map, GUIButtonAbstract g);
}
