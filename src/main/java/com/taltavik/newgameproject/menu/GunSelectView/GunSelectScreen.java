/*
 * Screen that keeps the base show behaviour and, once its content has loaded, switches the game
 * view's scrolling button manager to this screen's category with the currently selected item id.
 */
package com.taltavik.newgameproject.menu.GunSelectView;

import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;

public class GunSelectScreen extends GuiScreens {
    public GunSelectScreen(int baseViewID, String[] mapFileNames, GUIGameView gameView) {
        super(baseViewID, mapFileNames, gameView);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onLoadComplete() {
        // The manager is optional; without one the load finishes with no category change.
        if (gameView.scrollingButtonManager != null) {
            gameView.scrollingButtonManager.setCategory(screenId, GUIData.getSelectedItemId(), gameView);
        }
    }
}
