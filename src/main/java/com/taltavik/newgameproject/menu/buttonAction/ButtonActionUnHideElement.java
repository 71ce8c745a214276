/*
 * Makes one named entity visible when pressed by clearing its hide flag and, for polygon
 * decorations, also calling setVisible(true).
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;

public class ButtonActionUnHideElement extends ButtonAction {

    public ButtonActionUnHideElement(String command) {
        // Resolved once by name. An unknown name gives null, which perform tolerates because the
        // instanceof test below is also false for null.
        target = (Entity) PolygonMap.entitiesByName.get(command);
    }

    public boolean initialized = false;
    public Entity target;

    @Override
    public void perform(PolygonMap map, GUIButtonAbstract button) {
        if (target != null) {
            target.hide = false;
        }

        if (target instanceof DecorationPolygon) {
            ((DecorationPolygon) target).setVisible(true);
        }
    }
}
