/*
 * Runs the main menu view: the constructor resets menu state, enables the disposal lists, builds
 * the side pack buttons and picks which popup screen to show first. A pending daily reward gets
 * its screen, the starter pack is shown at most once while starterPackShown stays set, and
 * otherwise the next active side pack is shown. Rendering and touches are forwarded to the side
 * pack manager, the loot crate buttons and the daily pack display. initialize asks the player
 * whether to quit when no button sits at one fixed point; a 0 answer sets quitConfirmed, and the
 * next updateLogic disposes everything and refreshes the game.
 */
package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DailyRewards;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.DailyPackDisplay;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GuiScreenDailyReward;
import com.taltavik.newgameproject.menu.GuiScreenStarterPack;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.MenuLootCrateButtonManager;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class ViewMenu extends GUIGameView {
    public static boolean quitConfirmed;

    /**
     * Static, so it survives new ViewMenu instances; resetStatics does not clear it, which keeps
     * the starter pack from showing again on a later menu visit.
     */
    public static boolean starterPackShown;
    /**
     * When non-null at unload time, unloadResources plays a sound, stores "done" under this key
     * and clears it.
     */
    public static String pendingStorageKey;
    public static boolean menuShown;
    public boolean updating = false;

    public ViewMenu() {
        super(Constants.GUIScreenID.SCREEN_MAIN_MENU);
        // Enables the disposal lists so exitGame's disposeAll has something to release; exitGame
        // disables them again.
        ListsToDisposeLists.setEnabled(true);
        tutorial = null;
        menuShown = true;

        if(!Game.sidePacksDisabled){
            SidePacksManager.init();
        }
        SoundManager.stopAllSounds();
        this.buttonActions = Utility.parseButtonActions(Constants.GUI_VIEW_INITIAL_SETTINGS.getCinematicForScreen(viewId), null);
        this.pendingScreenName = "characterAnim_Cinematic_Node.027";
        // Entering the main menu empties the stack of entered views.
        StackOfViewsEntered.clearStack();
        quitConfirmed = false;
        GUIData.setSelectedItemId(null);
        GUIData.setSelectedLevel(-999);

        // If the daily reward and the starter pack both apply, setScreen is called twice, daily
        // reward first.
        if (DailyRewards.rewardPending) {
            setScreen(new GuiScreenDailyReward(20000,null, this));
        }
        starterPack = new GuiScreenStarterPack(2010, null, this);
        // Side packs are placed at 10% of GameManager.screenWidth and 75% of GameManager.screenHeight,
        // truncated to ints.
        SidePacksManager.buildPackButtons((int)(GameManager.screenWidth * 0.1f), (int)(GameManager.screenHeight * 0.75f));
        // The starter pack takes priority only when its packInfo exists and it has not been shown
        // yet; side pack buttons are hidden while it is up. Otherwise the first active side pack,
        // if any, is shown.
        if(!starterPackShown && starterPack.starterPack.packInfo != null){
            starterPackShown = true;
            SidePacksManager.setPackButtonsHidden(true);
            setScreen(starterPack);
        }else if(SidePacksManager.getFirstActivePack() != null){
            SidePacksManager.showNextStarterPack(this);
        }
        ((Entity) PolygonMap.entitiesByName.get("menu_GUI_Button.004")).hide = true;
        ((Entity) PolygonMap.entitiesByName.get("menu_new.001")).hide = true;
        GameGDX.instance.callPlatform();
    }

    /**
     * Only the quit flag is reset; starterPackShown, pendingStorageKey and menuShown keep their
     * values.
     */
    public static void resetStatics() {
        quitConfirmed = false;
    }

    /**
     * Disposes the tracked lists before deallocating the view. An exception skips the rest of the
     * try block, including disabling the lists, but refreshGame still runs.
     */
    private void exitGame() {
        try {
            ListsToDisposeLists.disposeAll();
            GameManager.currentView.deallocate();
            ListsToDisposeLists.setEnabled(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        PlatformService.refreshGame();
    }

    public static void clearStatics() {
    }

    @Override
    public void initialize() {
        try {
            // With no button entity at that screen point a quit dialog opens instead of normal
            // initialization; its answer comes back through onCommand with QUIT_EVENT, where "Yes"
            // at index 0 arrives as value 0.
            Entity ent = PolygonMap.getInstance().getButtonAt(74, 679);
            if (ent == null) {
                String[] strings = new String[2];
                strings[0] = "Yes";
                strings[1] = "No";
                PlatformService.showDialogWithButtons(Constants.QUIT_EVENT, "Quit?", "Do you want to quit?", strings);
            } else {
                super.initialize();
            }
        } catch (Exception e) {
            // Exceptions from the lookup or the dialog are printed and swallowed, so initialize
            // returns without rethrowing.
            e.printStackTrace();
        }
    }

    @Override
    public int getLoadingStyle() {
        return -1;
    }

    @Override
    public void onEnter() {
        super.onEnter();
    }

    @Override
    public void renderGame(PolygonSpriteBatch polygonSpriteBatch, float x) {
        if (quitConfirmed) return;
        super.renderGame(polygonSpriteBatch, x);
    }

    @Override
    public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {
        if (quitConfirmed) return;
        super.renderUI(polygonSpriteBatch);

        // Pack buttons are drawn after the base UI so they appear over it, and only while some
        // side pack is active.
        if(SidePacksManager.getFirstActivePack() != null){
            SidePacksManager.renderPackButtons(polygonSpriteBatch);
        }
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        super.onTouchDragged(pointer, x, y);
        // A drag both scrolls the side packs and is passed to the daily pack display as a click at
        // the drag position.
        SidePacksManager.setPackScrollX(x, y);
        if (dailyPackDisplay != null) dailyPackDisplay.handleClick(x, y);
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        super.onTouchUp(pointer, x, y);
        // Every touch release is offered to the side packs and then to the loot crate buttons,
        // whatever the base view did with it.
        SidePacksManager.onPackTouched(x, y);
        MenuLootCrateButtonManager.handleTouch(pointer, x, y);
    }

    @Override
    public void updateView() {

    }

    @Override
    public void unloadResources() {
        // The sound and the storage write (which marks the key done) run once, because the key is
        // cleared afterwards.
        if( pendingStorageKey != null ){
        	SoundManager.playSoundSimple(153, false);
        	Storage.putString(pendingStorageKey, "done");
        	pendingStorageKey = null;
        }
        super.unloadResources();
    }
    
    @Override
    public void updateLogic() {
    	// Returns right after exiting, so super.updateLogic never runs on a deallocated view.
    	if( quitConfirmed ){
            exitGame();
            return;
        }
        super.updateLogic();
    }

    @Override
    public void clearSubViews() {
        // Guards against re-entrant calls
        if (updating) return;
        updating = true;
        super.clearSubViews();
        updating = false;
    }

    @Override
    public void onCommand(int messageType, int value, String[] strings) {
        if (messageType == Constants.QUIT_EVENT) {
            if (value == 0) {
                quitConfirmed = true;
            }
        } else {
            super.onCommand(messageType, value, strings);
        }
    }

    @Override
    public void setupContent() {
        baseScreen = new GuiScreens(2001, Constants.GUI_VIEW_INITIAL_SETTINGS.getMapFiles(viewId), this);
        // Names the entity the tutorial points at, and two extra screen buttons registered with
        // the base view.
        tutorialTargetName = "menu_GUI_Button.001";
        this.screenButtonNames.add("setting_GUI_Button.004");
        this.screenButtonNames.add("upperPanel_GUI_Button.008");
    }

    @Override
    public void initScreens() {
        super.initScreens();
        PolygonMap.screenOffset = new Point(CameraController.getX(), CameraController.getY());
    }

    @Override
    public void onScreensCreated() {
        super.onScreensCreated();
        // Looked up only once screens exist; if the entity is absent the field is null and
        // onTouchDragged skips it.
        dailyPackDisplay = (DailyPackDisplay) PolygonMap.entitiesByName.get("menu_dailyPackDisplay");
    }

    @Override
    public void deallocate() {
        // Loot crate buttons are released before the base view deallocates.
        MenuLootCrateButtonManager.deallocate();
        super.deallocate();
    }
}
