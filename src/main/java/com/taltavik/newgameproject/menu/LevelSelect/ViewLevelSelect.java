/*
 * Runs the level-select GUI screen on top of GUIGameView. The constructor registers three
 * cinematic button actions, selects game mode 1001, clears the current level and creates gesture
 * input; deallocate clears that input again. setupContent builds a LevelSelectScreen and fills the
 * base class's hidden, shown and screen button name lists. Swipes go to currentScreen2, command
 * 2021 opens a cinematic from a dialog, and updateView moves the selection to the start button
 * when it lands on either of two named buttons.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GameTutorial;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

public class ViewLevelSelect extends GUIGameView {

    public ViewLevelSelect() {
        super(Constants.GUIScreenID.SCREEN_LEVEL_SELECT);

        // Three actions, each written as "playCinematic>" followed by a cinematic node name and
        // separated by commas.
        buttonActions = Utility.parseButtonActions("playCinematic>s_Cinematic_Node.003,playCinematic>s_Cinematic_Node.001,playCinematic>s_Cinematic_Node.007", null);

        LevelInfo.selectGameModeById(1001);
        LevelInfo.clearCurrentLevel();
        PlatformService.createGesture();

        // A tutorial is only rebuilt when one already exists; if tutorial is null here, none is
        // created.
        if (tutorial != null) {
            tutorial = null;
            // The four target names pair by index with the four messages, for example "s_button_1"
            // with the START message. The two labels pair with the two colours.
            tutorial = new GameTutorial(10000,
                    new String[]{"levelSelectMainlevelSelectArea.000".toUpperCase(), "s_GUI_Button.014", "s_GUI_MultiStateButton.017", "s_button_1"},
                    new String[]{"Select your first mission.", "You are low on Airstrike Gadget, click here to buy it.", "Press buy to purchase airstrike.", "Press START to start the mission. \n GOOD LUCK!"},
                    new String[]{"START", "buy"},
                    new Color[]{Color.GREEN, Color.GREEN});

            tutorial.drawOverlay = false;
        }

    }

    @Override
    public void initialize() {
        // If a priority button is hidden but on screen and its name contains the toggle name, it
        // gets a press and a release. The early return then skips super.initialize for that call.
        ArrayList<SelectableButton> buttons = buttonSelector.getPriorityButtons();
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                if (!buttons.get(i).isVisible() && ButtonSelector.isOnScreen(buttons.get(i))) {
                    if (buttons.get(i).toString().contains("s_GUI_ButtonToggle.001")) {
                        buttons.get(i).press();
                        buttons.get(i).release();
                        return;
                    }
                }
            }
        }
        super.initialize();
    }

    @Override
    public void renderUI(PolygonSpriteBatch spriteBatch) {

        super.renderUI(spriteBatch);

    }

    @Override
    public void onCommand(int command, int id, String[] extra) {

        switch (command) {
            case 2021:

                ((DialogBoxView) GameManager.currentView.getSubViews().get(0)).closeButton.visible = true;
                Cinematic cinematic = (Cinematic) PolygonMap.entitiesByName.get("upperPanel_Cinematic_Node.013");

                // A missing cinematic entity (null) or an activation failure only prints a stack
                // trace; the command still ends normally.
                try {
                    cinematic.activate();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            default:
                super.onCommand(command, id, extra);
                break;
        }
    }

    @Override
    public void setupContent() {
        // The screen gets id 2006, the map files registered for this view's id, and this view as
        // its owner.
        baseScreen = new LevelSelectScreen(2006, Constants.GUI_VIEW_INITIAL_SETTINGS.getMapFiles(viewId), this);

        // The tutorial target is one of the hidden button names added below.
        tutorialTargetName = "1-1-1";

        hiddenButtonNames.add("s_button_1");
        hiddenButtonNames.add("1-1-1");
        hiddenButtonNames.add("1-2-1");
        hiddenButtonNames.add("1-3-1");
        hiddenButtonNames.add("1-4-1");
        hiddenButtonNames.add("1-5-1");
        hiddenButtonNames.add("1-6-1");
        hiddenButtonNames.add("1-7-1");
        hiddenButtonNames.add("1-8-1");
        hiddenButtonNames.add("1-9-1");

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

        // These names go into screenButtonNames, the third list, apart from the shown multi-state
        // buttons above.
        screenButtonNames.add("s_GUI_Button.35882");
        screenButtonNames.add("s_GUI_Button.35885");
        screenButtonNames.add("s_GUI_Button.35883");
        screenButtonNames.add("s_GUI_Button.35884");
        screenButtonNames.add("s_GUI_Button.001");

        screenButtonNames.add("s_GUI_Button.009");
        screenButtonNames.add("upperPanel_GUI_Button.008");

    }

    @Override
    public void initScreens() {
        // The camera controller is switched on before the base class builds its screens.
        CameraController.isActive = true;
        super.initScreens();
    }

    @Override
    public void loadAll() {
        super.loadAll();
    }

    @Override
    public void paintButtonSelector(PolygonSpriteBatch spriteBatch) {
        // With no PolygonMap instance the selector is never drawn.
        if (PolygonMap.getInstance() != null) {
            // cx is the horizontal camera travel since the last frame; for example, a move from x
            // 100 to 100.5 gives 0.5 and hides the selector for that frame.
            float cx = Math.abs(PolygonMap.getInstance().lastCameraPosition.x - PolygonMap.getInstance().cameraPosition.x);
            float cy = Math.abs(PolygonMap.getInstance().lastCameraPosition.x - PolygonMap.getInstance().cameraPosition.x);

            // only draw the selector while the camera is not moving horizontally
            if (!(cx > 0)) {
                super.paintButtonSelector(spriteBatch);
            }
        }
    }

    @Override
    public void deallocate() {
        super.deallocate();
        // This releases the gesture input created in the constructor, after the base teardown.
        PlatformService.clearGesture();
    }

    @Override
    public void updateView() {

        SelectableButton button = buttonSelector.getSelectedButton();

        // With no selected button, the view leaves the selection as it is.
        if (button == null) return;

        if (button.isVisible() || !ButtonSelector.isOnScreen(button)) {

            // A selected button that is visible or off screen and whose name contains .053 or .054
            // is replaced by "s_button_1".
            if (button.toString().contains("s_GUI_MultiStateButton.053") || button.toString().contains("s_GUI_MultiStateButton.054")) {
                buttonSelector.selectByName("s_button_1");
            }
        }

    }

    @Override
    public int getLoadingStyle() {
        // This view reports -1 as its loading style.
        return -1;
    }

    @Override
    public void onPointerDown(int direction, int pointer) {
        Debug.logInfo("HAND SWIPE " + direction);

        // Passes the swipe on to the current screen.
        if(currentScreen2 != null) {
            // Swipe handling is left to the screen; if currentScreen2 is null, only the log line
            // runs.
            currentScreen2.onSwipe(direction, pointer);
        }
    }

    @Override
    public void onPointerMoved(int screenX, int screenY) {
        super.onPointerMoved(screenX, screenY);
    }
}
