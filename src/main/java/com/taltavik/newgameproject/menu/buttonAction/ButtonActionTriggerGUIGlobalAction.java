/*
 * Forwards a press to a named GlobalGUIAction entity. The command is "entityName|subcommand", and
 * only a subcommand containing "checkAllButtonsOff" does anything, calling runIfNoneToggled.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.GlobalGUIAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;

public class ButtonActionTriggerGUIGlobalAction extends ButtonAction{

    public ButtonActionTriggerGUIGlobalAction(String command) {
        globalAction = (GlobalGUIAction) PolygonMap.entitiesByName.get(Utility.splitString(command,"\\|")[0]);
        // The command is split once per field and needs at least two fields.
        this.command = Utility.splitString(command,"\\|")[1];
    }

    public boolean initialized = false;
    public GlobalGUIAction globalAction;
    public String command;

    @Override
    public void perform(PolygonMap map, GUIButtonAbstract button) {
        if(command.contains("checkAllButtonsOff")){
            globalAction.runIfNoneToggled();
        }
    }
}
