/*
 * Passes its id, UI mapping and ViewGunTry view straight to GuiScreens and adds nothing else.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;

class GunTryScreen extends GuiScreens {

    public GunTryScreen(int id, String[] uIMapping, ViewGunTry gameView) {
        super(id, uIMapping, gameView);
    }
}
