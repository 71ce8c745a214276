/*
 * Upgrade-level button whose purchaseState doubles as its level. Each press on a visible button
 * selects that level in GUIData and sends GUI event 8000 through the map, the same event id
 * EquipButton reacts to. Visibility follows whether the item can be purchased at that level, and
 * lastState is 0 while that level is queued in ItemBuilder and 1 otherwise.
 */
package com.taltavik.newgameproject.menu.multiStateButtons;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttons.GUIButtonMultiState;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;

public class GUIButtonUpgrades extends GUIButtonMultiState {

    public GUIButtonUpgrades(EntityMapInfo entityMapInfo, int id, int ID) {
        super(entityMapInfo, id, ID);
    }

    @Override
    public void onPressedEvent(int pointer, int x, int y) {
        if (hide) {
            return;
        }

        // When clicks are stopped only the parent's press handling is skipped; the level selection
        // and the event still happen.
        if (!clickStopped) {
            super.onPressedEvent(pointer, x, y);
        }

        // Data bars read this selection in getActiveValue to pick their upgrade preview.
        GUIData.setSelectedLevel(this.purchaseState);

        PolygonMap.getInstance().sendGUIExternalEvent(8000);
    }

    @Override
    public void onReleasedEvent(int pointer, int x, int y) {
        if (hide || clickStopped) {
            return;
        }

        super.onReleasedEvent(pointer, x, y);
    }

    @Override
    public void updateImages() {
        super.updateImages();

        // Hides whenever this level cannot be bought, then recomputes the state from the current
        // lastState.
        hide = !InformationCenter.canPurchase(pendingData, purchaseState);
        updateState(pendingData, purchaseState, lastState, false);
    }

    @Override
    public String getInitialStateName() {
        return "jsonFiles/upgradeButton.json";
    }

    @Override
    public void refreshFromGUIData() {
        if (typeIsCurrent) {
            pendingData = GUIData.getSelectedItemId();
        }
        // 0 marks a queued upgrade and 1 anything else, for the state lookup in updateState.
        if (ItemBuilder.isQueued(pendingData, purchaseState)) {
            lastState = 0;
        } else {
            lastState = 1;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        super.paint(polygonSpriteBatch, cameraPos);
    }
}
