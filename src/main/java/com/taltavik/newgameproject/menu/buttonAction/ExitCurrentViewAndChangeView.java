/*
 * Button action that switches the game to the view named in its data, and does nothing when that
 * view is already current. If the current view has a cinematic string configured, the actions
 * parsed from that string run first, and the button's cinematic-end actions are replaced with a
 * "changeView>" action for the target view. The switch then happens when the button's
 * cinematic-finish handler fires. If no cinematic is configured, the target view is pushed at
 * once.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;

public class ExitCurrentViewAndChangeView extends ButtonAction{

    public String viewName;
    public boolean initiated = false;
    public ExitCurrentViewAndChangeView(String viewName) {
        this.viewName = viewName;
    }
    @Override
    public void perform(PolygonMap polygonMap, GUIButtonAbstract polygonActionRequesting) {

        int screenID = Constants.getScreenIdForName(viewName);
        int currentViewID = GameManager.currentView.viewId;
        // Views are compared by numeric screen ID, so asking for the view already shown does
        // nothing.
        if(screenID==currentViewID) return;

        String cinematicEvt = Constants.GUI_VIEW_INITIAL_SETTINGS.getNoCinematic(currentViewID);

        // A null string from the view settings means there is no cinematic to wait for, so the
        // view can be pushed straight away.
        if(cinematicEvt == null){ //no cinematic to wait on


            for (int i = 0; i < 20; i++) {

            }
            Game.pushView(Constants.getScreenIdForName(viewName));

        } else {

            ButtonAction[] cinematicAction = Utility.parseButtonActions(cinematicEvt,polygonActionRequesting);
            // switch views once the cinematic has ended
            polygonActionRequesting.priorityCinematicEnd = ((GUIGameView)GameManager.currentView).pendingScreenName;
            polygonActionRequesting.cinematicEndActions = Utility.parseButtonActions("changeView>"+viewName, polygonActionRequesting);


            //now execute the action requested
            for (int i = 0; i < cinematicAction.length; i++) {
                cinematicAction[i].perform(polygonMap,polygonActionRequesting);
            }

        }

    }
}
