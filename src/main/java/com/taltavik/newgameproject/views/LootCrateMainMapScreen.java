/*
 * A public screen that passes its id, UI mapping and ViewOpenCrate view straight to the GuiScreens
 * constructor.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.shop.ViewOpenCrate;

public class LootCrateMainMapScreen extends GuiScreens {

    public LootCrateMainMapScreen(int id, String[] uIMapping, ViewOpenCrate gameView) {
        super(id, uIMapping, gameView);
    }
}
