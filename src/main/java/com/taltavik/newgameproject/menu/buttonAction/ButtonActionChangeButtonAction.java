/*
 * Replaces the action list of a named normal button. data has the form "buttonName|actions", and
 * the actions part encodes ',' as '@' and '>' as '#' so it can sit inside an outer action string.
 * Those characters are restored before setActions receives the list on each perform.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.GUIButtonNormal;

public class ButtonActionChangeButtonAction extends ButtonAction {

    public String newAction;
    public GUIButtonNormal button;

    public ButtonActionChangeButtonAction(String data) {
        String[] input = Utility.splitString( data, "\\|" );

        button = (GUIButtonNormal)PolygonMap.entitiesByName.get(input[0]);
        newAction = input[1].replace("@",",").replace("#", ">");
    }

    public boolean pending = false;

    @Override
    public void perform(PolygonMap p, GUIButtonAbstract g) {
        button.setActions(newAction);
    }
}
