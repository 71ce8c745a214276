/*
 * Opens a loot crate of the configured kind, buying it first when the player owns none.
 * parseConfig reads the kind, quantity and currency once, at construction. perform dispatches on
 * the kind, and each branch takes one of three paths: open an owned crate, open a bought one when
 * ShopManagerV2.getCreditCost reports success, or show the shortage message. The class also
 * listens for ad events, and a failed ad grants one common crate.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.ViewOpenCrate;

class ButtonActionOpenCrate extends ButtonAction implements AdEventListener {

    public String crateType;
    public int quantity;
    public int cost;
    public ButtonActionOpenCrate(String data) {
        parseConfig(data);
    }
    public boolean pending = false;

    private void parseConfig(String data) {
        // data has the form "kind|quantity|currency", for example "rareCrate|1|X". The quantity
        // must parse as an integer, and cost receives the currency type of the third field, which
        // later calls use as a currency type.
        String[] configData =Utility.splitString( data, "\\|" );
        crateType = configData[0];
        quantity = Integer.parseInt( configData[1]);
        cost = PlayerWallet.getCurrencyType(configData[2]);
    }

    @Override
    public void perform(PolygonMap p, GUIButtonAbstract g) {
        // Only legendaryCrate, rareCrate and commonCrate are handled; any other kind makes perform
        // do nothing. ViewOpenCrate gets false when an owned crate is opened and true after a
        // purchase.
        if (crateType.equals("legendaryCrate")){
            if(PlayerProfile.getLegendaryLootCrates() > 0 ){
                //Open the Legendary LootCrate
                ViewOpenCrate.openLegendaryCrate(false);

            }else{
                //Must Buy The Crate
                int funcStatus = ShopManagerV2.getCreditCost( crateType,quantity,cost );

                // A status other than 2 or 4 ends with no feedback. The shortage message takes
                // cost as the currency type and the crate's cost value for that quantity.
                if( funcStatus == 2 ){
                    //Sufficient Money for the Transaction
                    ViewOpenCrate.openLegendaryCrate(true);
                } else if( funcStatus == 4 ){
                    //Insufficient Money for the Transaction
                    int transactionCurrencyType = cost;
                    ShopManagerV2.showInsufficientCurrency(transactionCurrencyType, null,  InformationCenter.getCostValue( crateType, quantity, transactionCurrencyType ) );
                }

            }
        }else if (crateType.equals("rareCrate")){

            if(PlayerProfile.getRareLootCrates() > 0 ){
                //Open the Rare LootCrate
                ViewOpenCrate.openRareCrate(false);

            }else{
                //Must Buy The Crate
                int funcStatus = ShopManagerV2.getCreditCost( crateType,quantity,cost );

                if( funcStatus == 2 ){
                    //Sufficient Money for the Transaction
                    ViewOpenCrate.openRareCrate(true);
                } else if( funcStatus == 4 ){
                    //Insufficient Money for the Transaction
                    int transactionCurrencyType = cost;
                    ShopManagerV2.showInsufficientCurrency(transactionCurrencyType, null,  InformationCenter.getCostValue( crateType, quantity, transactionCurrencyType ) );
                }

            }

        }else if (crateType.equals("commonCrate")){
            openCommonCrate();
        }
    }

    /**
     * Runs the owned-or-buy flow for common crates using the fields set by parseConfig.
     */
    public void openCommonCrate()  {

        if(PlayerProfile.getCommonLootCrates() > 0 ){
            //Open the Common Loot Crate
            ViewOpenCrate.openCommonCrate(false);
        }else{
            //Must Buy The Crate
            int funcStatus = ShopManagerV2.getCreditCost( crateType,quantity,cost );

            if( funcStatus == 2 ){
                //Sufficient Money for the Transaction
                ViewOpenCrate.openCommonCrate(true);
            } else if( funcStatus == 4 ){
                //Insufficient Money for the Transaction
                int transactionCurrencyType = cost;
                ShopManagerV2.showInsufficientCurrency(transactionCurrencyType, null,  InformationCenter.getCostValue( crateType, quantity, transactionCurrencyType ) );

            }
        }

    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdFailed() {
        // A failed ad still grants one common crate; loaded and closed events are ignored.
        PlayerProfile.addCommonLootCrates(1);
    }
}
