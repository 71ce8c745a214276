/*
 * Armory view where guns and gadgets are picked, with a GunSelectScreen (id 2004) as its base
 * screen. The constructor lays out the side pack buttons, may show the next starter pack, and
 * starts either the armory tutorial or the crate tutorial. Touch drags and releases are also sent
 * to SidePacksManager. onScreensCreated loads the per-item tutorial table, equips and activates
 * smg1 unless rewards are ignored, and opens this view's scrolling category. The static
 * swapPending and cinematicActive flags are shared with applyInitialSettings and cleared by
 * resetStatics, and deallocate clears the shared selection and the tutorial.
 */
package com.taltavik.newgameproject.menu.viewCharacterSelect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GameTutorial;
import com.taltavik.newgameproject.menu.GuiScreenStarterPack;
import com.taltavik.newgameproject.menu.GunSelectView.GunSelectScreen;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

public class ViewGunAndGadgetSelect extends GUIGameView {
    /**
     * Makes the next applyInitialSettings skip the exit cinematic; that call consumes it by
     * setting it back to false.
     */
    public static boolean swapPending = false;
    /**
     * Maps a selected item id to a '|'-separated string whose first field names a Switch_v2
     * entity; it is loaded in onScreensCreated and dropped by clearStatics, so
     * activateTutorialSwitch needs onScreensCreated to have run first.
     */
    public static DictionaryKeyValue tutorialPlayerData;
    /**
     * Becomes true when applyInitialSettings attaches the exit cinematic to a button; the
     * constructor and resetStatics clear it.
     */
    public static boolean cinematicActive = false;

    /**
     * Set by showFirstTutorial once its early exits pass; deallocate drops the tutorial reference
     * only when this is true.
     */
    public boolean tutorialActive;
    /**
     * Re-entry guard for clearSubViews.
     */
    public boolean isUpdating = false;
    public int currentStep = 0;

    public ViewGunAndGadgetSelect(int viewID) {
        super(viewID);
        BitmapCacher.loadCurrencyIcons();

        // The starter pack screen (id 2010) is built without map files of its own.
        starterPack = new GuiScreenStarterPack(2010, null, this);
        // Both statics are cleared on each construction, so a new view starts with no pending swap
        // or cinematic.
        ViewGunAndGadgetSelect.cinematicActive = false;
        ViewGunAndGadgetSelect.swapPending = false;
        // Pack button layout is derived from GameManager.screenWidth and screenHeight, e.g. 720 and 1280
        // give 72 and 960.
        SidePacksManager.buildPackButtons((int) (GameManager.screenWidth * 0.10f), (int) (GameManager.screenHeight * 0.75f));
        // Pack buttons are used only when the current screen has map files; renderUI applies the
        // same test before drawing them.
        if (currentScreen2.mapFiles != null)
            SidePacksManager.showNextStarterPack(this);
        // Screen 2004 is the GunSelectScreen from setupContent; while smg4 is not yet visible in
        // InformationCenter the armory tutorial starts and the button selector moves to the
        // tutorial's target.
        if (currentScreen2.screenId == 2004 && !InformationCenter.isVisible("smg4")){
            showArmoryTutorial();
            buttonSelector.setSelected((SelectableButton) tutorial.target);
        }else if (currentScreen2.equals(baseScreen)) {
            showFirstTutorial();
        }
    }

    public static void resetStatics() {
        swapPending = false;
        cinematicActive = false;
    }

    public static void activateTutorialSwitch() {
        // Nothing happens until smg1 is visible in InformationCenter, or while no selected item
        // has an entry in the table.
        if (!InformationCenter.isVisible("smg1"))
            return;
        if (GUIData.getSelectedItemId() != null && tutorialPlayerData.containsKey(GUIData.getSelectedItemId())) {
            String config = (String) tutorialPlayerData.get(GUIData.getSelectedItemId());
            // Only the part before the first '|' is used: a value "doorA|x" names the entity
            // "doorA". The lookup is cast without a check, so each entry must name an existing
            // Switch_v2.
            String switchName = config.split("\\|")[0];
            ((Switch_v2) PolygonMap.entitiesByName.get(switchName)).activate();
            ViewGameplay.playerQuery.refresh();

        }
    }

    public static void clearStatics() {
        tutorialPlayerData = null;
    }

    @Override
    public void initialize() {

        super.initialize();
    }

    @Override
    public void renderUI(PolygonSpriteBatch batch) {
        super.renderUI(batch);
        if (currentScreen2.mapFiles != null) SidePacksManager.renderPackButtons(batch);
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        // Drags go only to the pack strip; the base class drag handling is not called here.
        SidePacksManager.setPackScrollX(x, y);
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        super.onTouchUp(pointer, x, y);
        // The screens get the release first, then the pack buttons get the same point.
        SidePacksManager.onPackTouched(x, y);
    }

    @Override
    public void onPointerMoved(int x, int y) {
        super.onPointerMoved(x, y);
    }

    @Override
    public void setupContent() {
        baseScreen = new GunSelectScreen(2004, Constants.GUI_VIEW_INITIAL_SETTINGS.getMapFiles(viewId), this);
        // The same name is the final target in both armory tutorial scripts.
        tutorialTargetName = "ref.png";

        hiddenButtonNames.add("GUI_MultiStateButton.010");
        screenButtonNames.add("upperPanel_GUI_Button.008");
    }

    @Override
    public void applyInitialSettings(GUIButtonAbstract button) {
        // A pending swap applies base settings with no button and strips the cinematic end node
        // from this button, then clears the flag so it affects one call only.
        if (swapPending) {
            super.applyInitialSettings(null);
            button.priorityCinematicEnd = null;
            swapPending = false;
        } else {
            // -999 means no pending action; when one exists, nothing is applied to the button at
            // all.
            if (getPendingAction() != -999) {
                return;
            }
            // Without a swap the button gets an exit cinematic ending at Cinematic_Node.001, and
            // its end action returns to the last view.
            button.priorityCinematicEnd = "Cinematic_Node.001";
            cinematicActive = true;
            button.cinematicEndActions = Utility.parseButtonActions("changeView>lastView", button);
            super.applyInitialSettings(button);
        }
    }

    @Override
    public void onScreensCreated() {
        // Reloaded each time the screens are created, replacing any table left from before.
        tutorialPlayerData = LoadResources.loadKeyValues("Configs/menu/playerForTuts.csv");

        String itemId = GUIData.getSelectedItemId();

        if(!Game.ignoreRewards){
            // Unless rewards are ignored, the player's inventory is set up and smg1 is both
            // equipped and made the active gun, each call building its own smg1 through
            // createGunByName.
            PlayerInventory.setupInventory(ViewGameplay.playerQuery.getPlayer());

            PlayerInventory.equipGun(GunAndMeleeItems.createGunByName("smg1"), ViewGameplay.playerQuery.getPlayer());
            PlayerInventory.switchActiveGun(GunAndMeleeItems.createGunByName("smg1"), ViewGameplay.playerQuery.getPlayer());

        }

        scrollingButtonManager.setCategory(viewId, itemId, this);


        if(!Game.ignoreRewards){
            ViewGameplay.playerQuery.refresh();
        }

    }

    @Override
    public void deallocate() {

        // The tutorial is deallocated whenever present; the reference itself is cleared only when
        // showFirstTutorial set tutorialActive.
        if (tutorial != null) tutorial.deallocate();
        if (tutorialActive) tutorial = null;
        GUIData.setSelectedItemId(null);
        GUIData.setSelectedLevel(-999);
        // Sounds stop before the base teardown runs.
        SoundManager.stopAllSounds();
        super.deallocate();

    }

    @Override
    public void updateView() {
    }

    @Override
    public void onViewReady() {
    }

    @Override
    public void clearSubViews() {
        // GuiScreens.release calls gameView.clearSubViews, so a nested call that arrives while a
        // clear is running returns at once instead of clearing twice.
        if (isUpdating) {
            return;
        }
        isUpdating = true;
        super.clearSubViews();
        isUpdating = false;
    }

    public void showFirstTutorial() {
        // Ignored rewards and a premium unlock both end here before tutorialActive is set.
        if (Game.ignoreRewards) {
            return;
        }

        if (Game.premiumUnlocked)
            return;
        tutorialActive = true;

        // The first crate tutorial needs the crate unvisited and mission 1 of area 1 completed;
        // any existing tutorial blocks both branches.
        if (tutorial == null && !PlayerProfile.hasVisitedCrate) {
            if (!LevelInfo.getLevelByAreaMission(1, 1).isCompleted()) {
                return;
            }

            tutorial = new GameTutorial(10035, new String[]{"upperPanel_GUI_Button.001"}, new String[]{"A free crate has arrived at the WAREHOUSE, CLICK here to go to the WAREHOUSE."}, new String[]{"WAREHOUSE", "CLICK"}, new Color[]{Color.GREEN, Color.GREEN});
        } else if (tutorial == null && PlayerProfile.currentRank >= 4 && !PlayerProfile.hasVisitedRareCrate) {
            if (!ViewMenu.menuShown)
                return;

            tutorial = new GameTutorial(10035, new String[]{"upperPanel_GUI_Button.001"}, new String[]{"A free crate has arrived at the WAREHOUSE, CLICK here to go to the WAREHOUSE."}, new String[]{}, new Color[]{});
        }
    }

    public void showArmoryTutorial() {
        // Built only when no tutorial exists and smg4 is not yet visible; premium players get a
        // three-step script without the cost and build-time steps, others a five-step one.
        if (tutorial == null && !InformationCenter.isVisible("smg4")) {
            if (Game.premiumUnlocked) {
                tutorial = new GameTutorial(10035, new String[]{"GUI_MultiStateButton.009", "GUI_MultiStateButton.057", "ref.png"}, new String[]{" Click on BUILD NOW button to purchase this weapon.", "press EQUIP button to equip the weapon.", "Click GO to go into the available missions screen."}, new String[]{"BUILD NOW", "SKIP", "EQUIP", "GO"}, new Color[]{Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN});

            } else {
                tutorial = new GameTutorial(10035,
                        new String[]{"GUI_MultiStateButton.009", "GUI_MultiStateButton.009", "GUI_MultiStateButton.009_PC", "GUI_MultiStateButton.057", "ref.png"},
                        new String[]{
                                "This Armory has lots of cool weapons but lets start with SMG-1. \n Click on BUILD NOW to view its cost.",
                                "This gun will cost you 4000 cash. \n Click on BUILD NOW button to start building the weapon.",
                                "Ok Soldier, now the gun is being built by our local vendor which will take sometime. \n" +
                                        "Press SKIP button to skip the building time and import the weapon right now "
                                        + "with 10 gold.",
                                "Ok, the gun is here, press EQUIP button to equip the weapon.",
                                "Click GO to go into the available missions screen."
                        },
                        new String[]{"BUILD NOW", "SKIP", "EQUIP", "GO"}, new Color[]{Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN});
            }

        }
        // showMessage is set on whatever tutorial is present, whether it was built here or before.
        if(tutorial != null)
            tutorial.showMessage = true;

        // Advance the tutorial when smg4 is already queued for building
        if (!Game.premiumUnlocked && tutorial != null && ItemBuilder.isQueued("smg4", 100)) {

            // setStep(2) followed by nextStep passes over the opening BUILD NOW messages, since
            // the order they ask for has already been placed.
            tutorial.setStep(2);
            tutorial.nextStep();
        }
    }

}
