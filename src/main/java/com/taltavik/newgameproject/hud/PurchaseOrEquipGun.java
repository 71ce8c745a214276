package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIData;

public class PurchaseOrEquipGun {
    public boolean selected = false;
    public GUIObject gunButton;

    public PurchaseOrEquipGun() {
        // The button sits at 10% of GameManager.screenWidth and 50% of GameManager.screenHeight, using the
        // current level's store item bitmap.
        gunButton = GUIObject.createFromBitmap(1000, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.5f, GUIData.getStoreItemBitmap(LevelInfo.getCurrentLevel().storeItem));
    }
}
