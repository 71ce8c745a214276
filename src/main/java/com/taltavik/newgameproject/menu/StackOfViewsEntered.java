/*
 * Keeps a static back stack of screen ids for menu navigation. initialize or resetStack must run
 * before the other calls, since they use views without a null check, except clearStack. pushView
 * records the screen being left, popView returns the one to go back to, and lastViewId links the
 * two so that a screen reached by going back is not pushed again.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.Constants;
import com.taltavik.platform.ArrayList;

public class StackOfViewsEntered {

    public static ArrayList views;
    public static int lastViewId;

    public static void initialize() {
        views = new ArrayList<>();
        lastViewId = 0;
    }

    public static void clearStack() {
        if (views != null)
            views.clear();
    }

    public static int peekView() {
        // Requires a non-empty stack; it reads the last entry without removing it.
        return (int) views.get(views.size() - 1);
    }

    public static void resetStack() {
        views = new ArrayList<>();
    }

    public static int popView() {
        // An empty stack falls back to the main menu. Otherwise the top id is removed, returned,
        // and saved as lastViewId for pushView's check.
        if (views.size() <= 0) return Constants.GUIScreenID.SCREEN_MAIN_MENU;
        Integer viewID = (Integer) views.get(views.size() - 1);
        views.remove(viewID);
        lastViewId = viewID;
        return viewID;
    }

    public static void pushView(int lastViewToPushInStack, int screenIDBeforeSwitchingToNewScreen) {//last view to push , current Id
        // The push is skipped for screens 500 and 506, the upgrade demo and the open-crate screen,
        // for a screen identical to the current one, and when the current screen is the one last
        // popped, so going back does not add it again.
        if (lastViewToPushInStack == 500
                || lastViewToPushInStack == 506
                || lastViewToPushInStack == Constants.GUIScreenID.SCREEN_DEMO_FOR_UPGRADE
                || lastViewToPushInStack == Constants.GUIScreenID.SCREEN_OPEN_CRATE
                || screenIDBeforeSwitchingToNewScreen == lastViewToPushInStack
                || lastViewId == screenIDBeforeSwitchingToNewScreen
        ) return;
        else {
            // A view already on the stack trims entries after it instead of adding a duplicate;
            // entries are removed at the same index until none remain after it.
            if (views.contains(new Integer(lastViewToPushInStack))) {
                // Example: with [10, 20, 30] and 20 pushed, limit is 2 and index 2 is removed
                // until the stack is [10, 20].
                int limit = views.indexOf(lastViewToPushInStack) + 1;
                for (int index = limit; index < views.size(); ) {
                    views.removeAt(index);
                }
            } else {
                views.add(lastViewToPushInStack);
            }
        }
    }
}
