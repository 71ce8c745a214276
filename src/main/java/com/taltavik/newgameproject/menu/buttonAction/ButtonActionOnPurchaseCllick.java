/*
 * Handles a click on a purchasable item. If no target view is configured and the item is active,
 * the click is a buy: it checks funds, then shows a maximum notice, prices a gadget, asks for
 * confirmation, or reports a shortage. Otherwise, inside a GUIGameView, it queues a view change
 * for when a cinematic ends, records the selected item and runs the view's own button actions. The
 * constructor also decides whether the button is hidden, based on the item's status in
 * InformationCenter.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.GUIButtonMultiState;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.PlatformService;

public class ButtonActionOnPurchaseCllick extends ButtonAction {
    public boolean purchased = false;
    public String viewName;
    public ButtonActionOnPurchaseCllick(String data,GUIButtonAbstract g) {
        // "buy" leaves viewName null, which perform treats as a buy request rather than
        // navigation.
        if(!data.equals("buy")){
            viewName = data;
        }
        if(g != null){
            if(g.guiTag != null && !(g instanceof GUIButtonMultiState)){
                // Only buttons that have a guiTag and are not multi-state are touched. They are
                // hidden unless the tag exists and is visible or active.
                g.hide = !(InformationCenter.exists(g.guiTag) && (InformationCenter.isVisible(g.guiTag) || InformationCenter.isActive(g.guiTag)));
            }
        }
    }

    @Override
    public void perform(PolygonMap p, GUIButtonAbstract g) {
        String tag = g.pendingData;

        // pendingData takes priority; guiTag is used only when pendingData is null and the tag
        // exists.
        if(tag == null && InformationCenter.exists(g.guiTag))
            tag = g.guiTag;

        if ( viewName == null && InformationCenter.isActive(tag)) {

            // lastState is forced to 1 first, so the affordability check and the shortage message
            // both use currency 1, and the button keeps that value afterwards.
            g.lastState = 1;


            if(PlayerWallet.canAfford(InformationCenter.getCostValue(g.pendingData,g.purchaseState, 1), g.lastState)){
                if(g.purchaseState ==100 && InformationCenter.isMaxed(g.pendingData)) {

                    PlatformService.showInfoDialog("Sorry.", "Maximum "+InformationCenter.getMaxLevel(g.pendingData) + " " + InformationCenter.getPluralName(g.pendingData)+" allowed.");
                    return;
                }
                if(InformationCenter.getCategory(g.pendingData) == 9) // 9: gadgets
                    ShopManagerV2.getItemCost(g.pendingData, g.purchaseState, g.lastState);
                else
                    PlatformService.createDialog(2005,"Purchase "+InformationCenter.getSubtitle(tag)+"?","Do you wish to purchase "+InformationCenter.getSubtitle(tag)+"?",new String[]{"Yes","No"},
                        new String[]{g.name, "purchase" + ">"+"normalPurchase"});
            } else{
                int cost = (int) InformationCenter.getCostValue(g.pendingData,g.purchaseState, g.lastState);
                ShopManagerV2.showInsufficientCurrency(g.lastState,g.name,cost);
            }
            return;
        }
        if(GameManager.currentView instanceof GUIGameView){
            GUIGameView gv = (GUIGameView)GameManager.currentView;
            String targetView = viewName;
            if (gv.buttonActions != null) {
                if (targetView == null || targetView.equalsIgnoreCase("buy"))
                    targetView = viewForItemType(g.pendingData);

            }
            //after cinematic ends change view to the above mentioned View
            g.priorityCinematicEnd = gv.pendingScreenName;
            // The view change is stored on the button, to run when the cinematic ends. For
            // example, a rifle (category 1) with no viewName in a view that has buttonActions
            // gives "changeView>rifle".
            g.cinematicEndActions = Utility.parseButtonActions("changeView>"+targetView,g);
            
            GUIData.setSelectedItemId(tag);

            if (gv.buttonActions != null){
                for(int i = 0; i < gv.buttonActions.length; i++)
                    gv.buttonActions[i].perform(p,g);
            } else{
                if(InformationCenter.getCategory(tag) == 0) { // 0: character
                    Game.pushView(Constants.GUIScreenID.SCREEN_CHARACTER_SELECTION);
                }
            }
        }
    }

    /**
     * Get the view for the particular item type of an item.
     * @param itemName
     */
    public String viewForItemType(String itemName) {
        // The returned name feeds the changeView action built in perform; categories outside the
        // listed five give "0".
        int itemType = InformationCenter.getCategory(itemName);
        switch(itemType){
            case 1:
                return "rifle";
            case 7:
                return "pistol";
            case 0:
                return "character";
            case 8:
                return "melee";
            case 9:
                return "gadgets";
            default:
                return "0";
        }
    }
}
