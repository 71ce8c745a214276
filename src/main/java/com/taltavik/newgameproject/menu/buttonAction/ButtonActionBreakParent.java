/*
 * Detaches a named entity from its parent. The entity is resolved by name at construction and
 * perform calls breakFromParent on it, so the name must resolve at that point.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;

public class ButtonActionBreakParent extends ButtonAction {
    public Entity parent;

    public ButtonActionBreakParent(String data){
        parent = (Entity)PolygonMap.entitiesByName.get(data);
    }
    public boolean broken = false;
    @Override
    public void perform(PolygonMap p, GUIButtonAbstract g) {
        parent.breakFromParent();
    }
}
