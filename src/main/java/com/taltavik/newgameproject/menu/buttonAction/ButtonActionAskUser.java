/*
 * Shows a Yes/No confirmation for buying or upgrading the item a button points at, and rebuilds
 * the dialog text from templates on every click. The constructor parses the title, message and
 * response targets once. perform then puts the clicking button's name into slot 0 of
 * responseTargets and refreshes the text through applyPlaceholders. It ends in one of three
 * outcomes: an item-maximum notice, the dialog, or an immediate normal purchase. Gadgets skip all
 * of this and go straight to ShopManagerV2.getItemCost.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.PlatformService;

public class ButtonActionAskUser extends ButtonAction {

    public String[] responseTargets;
    public String title, message;
    public String titleTemplate,messageTemplate; //templates with placeholders, filled in on every click

    public boolean confirmed = false;
    public int dialogId = 2005;

    public ButtonActionAskUser(String data) {
        // data is split on '^', and fields 1, 2 and 3 become the title, message and targets. Field
        // 0 is ignored, so data needs at least four fields or indexing throws.
        title = Utility.splitString(data, "\\^")[1];
        message = Utility.splitString(data, "\\^")[2];

        // In the targets field, '@' stands for ',' and '#' for '>'. For example, "a@b#c" becomes
        // "a,b>c", which splits into "a" and "b>c".
        String s = Utility.splitString(data, "\\^")[3].replace("@",",").replace("#", ">");
        messageTemplate= message;
        titleTemplate = title;
        String responseTarget[] = Utility.splitString(s,",");
        // Index 0 is kept free for the clicking button's name. For ["a","b>c"] the array becomes
        // [null, "a", "b>c"] until perform fills slot 0.
        responseTargets = new String[responseTarget.length+1];
        for(int i=1;i<=responseTarget.length;i++){
            responseTargets[i] = responseTarget[i-1];
        }
    }

    @Override
    public void perform(PolygonMap p, GUIButtonAbstract g) {
        if (InformationCenter.getCategory(g.pendingData) == 9) { // 9: gadgets
            ShopManagerV2.getItemCost(g.pendingData, g.purchaseState, g.lastState);
            return;
        }
        responseTargets[0] = g.name;

        applyPlaceholders(g);

        if(GUIGameView.tutorial!=null) {
            GUIGameView.tutorial.hideTutorial();
        }

        // When purchaseState is 100 and the item is maxed, the maximum notice replaces the dialog.
        // Otherwise a non-premium player with lastState 2 buys at once without being asked.
        if(g.purchaseState ==100 && InformationCenter.isMaxed(g.pendingData)) {
            PlatformService.showInfoDialog("Sorry.", "Maximum "+InformationCenter.getMaxLevel(g.pendingData) + " " + InformationCenter.getPluralName(g.pendingData)+" allowed.");
        }
        else if(Game.premiumUnlocked){
            PlatformService.createDialog(dialogId, title, message, new String[]{"Yes", "No"}, responseTargets);
        }
        else {
            if(g.lastState==2) {
                new ButtonActionStartBuild("normalPurchase").perform(p,g);
            }
            else {
                PlatformService.createDialog(dialogId, title, message, new String[]{"Yes", "No"}, responseTargets);
            }
        }
    }

    public final void applyPlaceholders(GUIButtonAbstract g) {
        // Restarting from the templates lets one action serve many items. After a click, the
        // placeholder words are gone from title and message, so replacing them again would leave
        // the previous item's text.
        message= messageTemplate;
        title = titleTemplate;
        title = title.replace("itemName",InformationCenter.getName(g.pendingData));
        message = message.replace("itemName",InformationCenter.getName(g.pendingData));
        message = message.replace("unlockRank",InformationCenter.getLevel(g.pendingData)+"");
        if(g.lastState==2){
            message = message.replace("itemCost",InformationCenter.getPrice(g.pendingData)+" "+InformationCenter.getCostValue(g.pendingData,g.purchaseState,g.lastState));
        }else{
            message = message.replace("itemCost", PlayerWallet.getCurrencySymbol(g.lastState)+" "+(int)InformationCenter.getCostValue(g.pendingData,g.purchaseState,g.lastState));
        }

        if(ItemBuilder.isQueued(g.pendingData,g.purchaseState) ){
            message = message.replace("speedCost",PlayerWallet.getCurrencySymbol(g.lastState)+" "+InformationCenter.getBuildTime(g.pendingData,g.purchaseState,g.lastState));
        }

        int category= InformationCenter.getCategory(g.pendingData);
        // attributeName is filled only for purchase states other than -999, 100 and 101. The label
        // key is a prefix plus the state: a pistol (category 7) with purchaseState 3 looks up
        // "GUN_3" in StoreConstants.statLabels, while other categories use the item tag as the
        // prefix.
        if(g.purchaseState != -999 && g.purchaseState != 100 && g.purchaseState != 101)
        {
            String attribute ="";
            if(category == 7 || category == 1){ // pistol or rifle
                attribute = "GUN_";
            }else if(category == 8){ // melee
                attribute = "MELEE_";
            }else{
                attribute = g.pendingData + "_";
            }
            attribute +=  g.purchaseState;
            attribute = StoreConstants.statLabels.get(attribute);
            message = message.replace("attributeName", attribute.toLowerCase());
            title =title.replace("attributeName", attribute.toLowerCase());
        }
    }
}
