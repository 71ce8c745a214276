/*
 * Button action that sets clickStopped on a named button, which is resolved once at construction;
 * an unknown name makes perform a no-op.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;

public class StopClickOfButton extends ButtonAction{

    public GUIButtonAbstract targetButton;
    public boolean initiated = false;
    public StopClickOfButton(String data) {
        targetButton = (GUIButtonAbstract) PolygonMap.entitiesByName.get(data);



    }
    @Override
    public void perform(PolygonMap polygonMap, GUIButtonAbstract polygonActionRequesting) {
        if(targetButton!=null) targetButton.clickStopped = true;

    }
}
