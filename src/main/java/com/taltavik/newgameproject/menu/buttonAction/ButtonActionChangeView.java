/*
 * Moves the menu to another screen, either a named one or the last one popped from
 * StackOfViewsEntered. If the current view is a GUIGameView with a scrolling category manager, the
 * switch happens inside that view as a category change. Otherwise the game pushes a whole new
 * view.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;

public class ButtonActionChangeView extends ButtonAction {

    public int viewId;
    public boolean returnToLastView;

    public ButtonActionChangeView(String data) {
        // "lastView" is still passed to getScreenIdForName, but once returnToLastView is set,
        // perform never reads the resulting viewId.
        viewId = Constants.getScreenIdForName(data);
        if (data.equals("lastView")) returnToLastView = true;
    }

    public boolean pending = false;

    @Override
    public void perform(PolygonMap p, GUIButtonAbstract g) {

        if(returnToLastView) {
            // This branch checks that the current view is a GUIGameView before casting it.
            if (GameManager.currentView instanceof GUIGameView && ((GUIGameView) GameManager.currentView).scrollingButtonManager != null)
                ((GUIGameView) GameManager.currentView).scrollingButtonManager.changeCategory(StackOfViewsEntered.popView());
            else
                Game.pushView(StackOfViewsEntered.popView());
        }else{
            if(GameManager.currentView instanceof GUIGameView && ((GUIGameView) GameManager.currentView).scrollingButtonManager!=null){
                // When both the current and the target screen report isNeverActive, the manager
                // only selects the category; in every other case it changes the category.
                if(Constants.isNeverActive( GameManager.currentView.viewId ) && Constants.isNeverActive(viewId)){
                    ((GUIGameView) GameManager.currentView).scrollingButtonManager.selectCategory(viewId);
                }else{
                    ((GUIGameView) GameManager.currentView).scrollingButtonManager.changeCategory(viewId);
                }
            } else {
                Game.pushView(viewId);
            }
        }

    }
}
