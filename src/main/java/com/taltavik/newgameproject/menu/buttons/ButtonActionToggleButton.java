/*
 * Button action that switches off a set of toggles. It resolves the toggle names once and, on
 * perform, releases each toggle that is currently on.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;

public class ButtonActionToggleButton extends ButtonAction{

    public boolean initiated = false;
    public GUIButtonToggle[] toggles;

    public ButtonActionToggleButton(String data) {

        // Data is a pipe-separated list of entity names; for example "a|b" yields two slots, and a
        // name that does not resolve leaves its slot null.
        String[] temp = Utility.splitString(data,"\\|");
        toggles = new GUIButtonToggle[temp.length];
        for (int i = 0; i < temp.length; i++) {
            toggles[i] = (GUIButtonToggle) PolygonMap.entitiesByName.get(temp[i]);
        }

    }

    @Override
    public void perform(PolygonMap polygonMap, GUIButtonAbstract polygonActionRequesting) {

        for (int i = 0; i < toggles.length; i++) {


                if(toggles[i]!=null && toggles[i].isOn){
                    // canCarry is cleared before a release is simulated at the toggle's own
                    // position with pointer 0; only toggles that are on are touched.
                    toggles[i].canCarry = false;
                    toggles[i].onReleasedEvent(0, (int) toggles[i].position.x, (int) toggles[i].position.y);
                }

        }


    }
}
