/*
 * Hides a named entity by setting its hide flag; decoration polygons are also made invisible.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;

public class ButtonActionHideElement extends ButtonAction {

    public Entity target;
    public ButtonActionHideElement(String data) {
        target = (Entity)PolygonMap.entitiesByName.get(data);
    }

    public boolean wasHidden = false;

    @Override
    public void perform(PolygonMap p, GUIButtonAbstract g) {
        // The lookup returns null for an unknown name, and both steps then do nothing, since
        // instanceof is false for null.
        if(target !=null){
            target.hide = true;
        }

        if(target instanceof DecorationPolygon){
            ((DecorationPolygon) target).setVisible( false );
        }
    }
}
