/*
 * Survival menu view that sets up its base screen, button name lists and a set of cinematic
 * actions, clears the current game mode and installs a new PlayerQuery. On initialize it may
 * activate a toggle button instead of running the normal setup, and each view update steers
 * selection away from one multi-state button. On deallocate it clears the active flag and, unless
 * the pending action is 500, resets guns and inventory and reruns the gun slot load hook.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.views.PlayerQuery;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

public class ViewSurvival extends GUIGameView {
    public static boolean isActive;
    public boolean isDeallocating = false;

    public ViewSurvival() {
        super(Constants.GUIScreenID.SCREEN_SURVIVAL);

        // Seven playCinematic actions, parsed from a comma-separated list of action>target pairs.
        buttonActions = Utility.parseButtonActions("playCinematic>Cinematic_Node.003,"
                + "playCinematic>Cinematic_Node.001,"
                + "playCinematic>Cinematic_Node.007,"
                + "playCinematic>Cinematic_Node.018,"
                + "playCinematic>Cinematic_Node.020,"
                + "playCinematic>s_Cinematic_Node.28621,"
                + "playCinematic>s_Cinematic_Node.001"
                , null);


        LevelInfo.currentGameMode = null;
        // A mode picked here applies its loadout to the query's player (none outside a level).
        ViewGameplay.playerQuery = new PlayerQuery();
    }

    public static void clearStatics() {
    }


    @Override
    public void initialize() {
        // Looks for a priority button that reports not visible, is on screen and has a name
        // containing s_GUI_ButtonToggle.001; pressing and releasing it returns early, so
        // super.initialize runs only when no such button is found.
        ArrayList<SelectableButton> allButtons = buttonSelector.getPriorityButtons();
        if (allButtons != null) {
            for (int i = 0; i < allButtons.size(); i++) {
                SelectableButton selectableButton = allButtons.get(i);
                if (!selectableButton.isVisible() && ButtonSelector.isOnScreen(allButtons.get(i))) {
                    if (allButtons.get(i).toString().contains("s_GUI_ButtonToggle.001")) {
                        allButtons.get(i).press();
                        allButtons.get(i).release();
                        return;
                    }
                }
            }
        }

        super.initialize();
    }



    @Override
    public void setupContent() {
        // Base screen id 2007 with the map files configured for this view's id.
        baseScreen = new GuiScreens(2007, Constants.GUI_VIEW_INITIAL_SETTINGS.getMapFiles(viewId), this);
        tutorialTargetName = "survivalOptionPanel_GUI_Button.001";

        // s_button_1 is also where updateView moves the selection.
        hiddenButtonNames.add("s_button_1");


        shownButtonNames.add("s_GUI_MultiStateButton.003");
        shownButtonNames.add("s_GUI_MultiStateButton.022");
        shownButtonNames.add("s_GUI_MultiStateButton.001");
        shownButtonNames.add("s_GUI_MultiStateButton.043");


        shownButtonNames.add("s_GUI_MultiStateButton.068");
        shownButtonNames.add("s_GUI_MultiStateButton.044");
        shownButtonNames.add("s_GUI_MultiStateButton.075");
        shownButtonNames.add("s_GUI_MultiStateButton.017");

        shownButtonNames.add("s_GUI_MultiStateButton");
        shownButtonNames.add("s_GUI_MultiStateButton.011");
        shownButtonNames.add("s_GUI_MultiStateButton.035");
        shownButtonNames.add("s_GUI_MultiStateButton.065");
        shownButtonNames.add("s_GUI_MultiStateButton.034");
        shownButtonNames.add("s_GUI_MultiStateButton.060");


        screenButtonNames.add("s_GUI_Button.35882");
        screenButtonNames.add("s_GUI_Button.35885");
        screenButtonNames.add("s_GUI_Button.35883");
        screenButtonNames.add("s_GUI_Button.35884");
        screenButtonNames.add("s_GUI_Button.001");
        screenButtonNames.add("s_GUI_Button.009");

    }

    @Override
    public void deallocate() {
        isActive = false;
        // The superclass deallocation runs first; the reset that follows is skipped only when the
        // pending action is 500.
        super.deallocate();
        if (getPendingAction() != 500) {
            LevelInfo.resetGunsAndInventory();
            GunSlotAndEquip.onLoadComplete();
        }
    }

    @Override
    public void updateView() {
        SelectableButton button = buttonSelector.getSelectedButton();
        if (button != null) {
            // When s_GUI_MultiStateButton.053 is selected and either reports visible or is off
            // screen, the selection moves to s_button_1.
            if (button.isVisible() || !ButtonSelector.isOnScreen(button)) {
                if (button.toString().contains("s_GUI_MultiStateButton.053")) {
                    buttonSelector.selectByName("s_button_1");
                }
            }
        }
    }

    @Override
    public void clearSubViews() {
        // Guards against re-entry while the superclass clears its sub-views.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        super.clearSubViews();
        isDeallocating = false;
    }

    @Override
    public void onPointerMoved(int x, int y) {
        super.onPointerMoved(x, y);

    }
}
