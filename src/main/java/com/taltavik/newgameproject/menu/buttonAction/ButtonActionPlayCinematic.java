/*
 * Starts a named cinematic, resolved from entitiesByName at construction. With a clicking button
 * it calls activateWithTrigger with the button's name; without one it calls plain activate. An
 * unknown name makes perform do nothing.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;

public class ButtonActionPlayCinematic extends ButtonAction {

    public Cinematic cinematic;
    public String cinematicId;
    public ButtonActionPlayCinematic(String data) {
        cinematic = (Cinematic)PolygonMap.entitiesByName.get(data);
        cinematicId = data;
    }

    public boolean pending = false;

    @Override
    public void perform(PolygonMap p, GUIButtonAbstract g) {
        if(g!=null && cinematic !=null){
            cinematic.activateWithTrigger( g.name );
        }else if(cinematic !=null){
            cinematic.activate();
        }
    }
}
