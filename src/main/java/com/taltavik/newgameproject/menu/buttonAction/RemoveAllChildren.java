/*
 * Button action that removes every child of one entity, which is looked up by name from the
 * action's data.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;

public class RemoveAllChildren extends ButtonAction {

    public Entity target;
    public boolean initiated = false;
    public RemoveAllChildren(String data) {
        // The lookup happens once, at construction, so the named entity must already be in
        // entitiesByName by then.
        target = (Entity) PolygonMap.entitiesByName.get(data);

    }
    @Override
    public void perform(PolygonMap polygonMap, GUIButtonAbstract polygonActionRequesting) {
        target.removeAllChildren();

    }
}
