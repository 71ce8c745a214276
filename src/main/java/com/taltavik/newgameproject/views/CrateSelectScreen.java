/*
 * A screen subclass that passes its id, UI mapping and GUIGameView straight to the GuiScreens
 * constructor.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;

class CrateSelectScreen extends GuiScreens {

    public CrateSelectScreen(int id, String[] uIMapping, GUIGameView gameView) {
        super(id, uIMapping, gameView);
    }
}
