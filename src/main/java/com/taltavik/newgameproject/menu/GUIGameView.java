/*
 * Abstract base for menu views: it holds one active GuiScreens in currentScreen2 and forwards
 * frame updates, painting, touch, key and resize events to it, while a ButtonSelector handles
 * focus-based button navigation. The constructor loads sounds, bitmaps and pools, calls the
 * subclass's setupContent, then loadAll, which loads the base screen, runs the view's initial
 * cinematics and shows the base screen. The static tutorial, rank-up and other shared screens
 * outlive a single view; while tutorial is non-null, touch and most key input go to it instead of
 * the current screen. updateLogic fills the selector on its first call and afterwards moves focus
 * when listed buttons come on or off screen. clearSubViews and deallocate release the screens and
 * shared resources when the view is torn down.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntitySelector;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAnimated;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.views.PlayerQuery;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

public abstract class GUIGameView extends GameView {
    /**
     * -999 means no touch is being tracked; the field holds the pointer passed to onTouchDragged,
     * and the other touch handlers only react when their pointer matches it.
     */
    public int touchId = -999;
    /**
     * X position of the press that claimed touchId; onTouchDown compares the current x against it
     * to detect a horizontal drag.
     */
    public int touchStartX;

    /**
     * Static, so every view shares it; it is reset to false at each claimed press and each
     * release, and by resetStatics.
     */
    public static boolean dragged = false;

    /**
     * Created by the constructor only when null, so it survives across views until clearStatics or
     * resetStatics clears it.
     */
    public static ScreenRankUp rankUpScreen = null;
    public static GuiScreenControllerSelect controllerSelectScreen = null;
    /**
     * While non-null, touch input goes to the tutorial instead of the screen, and updateLogic
     * skips the hidden/shown button tracking.
     */
    public static GameTutorial tutorial = null;
    public static CurrencyConvertorScreen currencyConvertorScreen = null;
    /**
     * Only released and nulled here; onCommand code 2017 dereferences it without a null check, so
     * it must be set before that callback arrives.
     */
    public static GuiScreenStarterPack starterPack = null;

    public GuiScreens previousScreen;
    /**
     * Receives every forwarded event; each forwarding call checks it for null, and clearSubViews
     * nulls it.
     */
    public GuiScreens currentScreen2;
    /**
     * Screen that loadAll and switchToBaseScreen make current, and that updateToggleButtons
     * compares against; setupContent has to assign it.
     */
    public GuiScreens baseScreen;

    public ScrollingButtonManager scrollingButtonManager;
    public ButtonAction[] buttonActions;
    public String pendingScreenName;

    public ButtonSelector buttonSelector;
    /**
     * Stays false until the first updateLogic pass fills the selector; nothing in this class sets
     * it back to false.
     */
    public boolean selectorInitialized;
    /**
     * Focus saved when a hidden button comes on screen and restored when it leaves; each
     * appearance overwrites it, so only the latest saved focus is kept.
     */
    public SelectableButton lastSelectedButton;
    /**
     * Button name focused on the first updateLogic pass, used only when no tutorial is active.
     */
    public String tutorialTargetName;
    public ArrayList screenButtonNames = new ArrayList(); //Names of the buttons removed from the button selector
    public ArrayList shownButtonNames = new ArrayList(); //Names of the buttons selected when they come on screen
    public ArrayList hiddenButtonNames = new ArrayList(); // Names of all the hidden buttons in this screen
    public DailyPackDisplay dailyPackDisplay;
    public boolean disposing = false;

    /**
     * The button and state lists are parallel: index i of a state list describes index i of its
     * button list, and the states are boxed Booleans.
     */
    public ArrayList shownButtons = new ArrayList(); // Stores reference to shownButtons
    public ArrayList shownButtonStates = new ArrayList(); // True if the shownButton is on screen
    public ArrayList hiddenButtons = new ArrayList(); // Stores reference to hiddenButtons
    public ArrayList hiddenButtonStates = new ArrayList(); // True iff the hiddenButton is on screen

    /**
     * setupContent runs before loadAll because initScreens calls baseScreen.loadScreen(), so the
     * subclass must have built its screens by then.
     */
    public GUIGameView(int id) {

        ListsToDisposeLists.setEnabled(true);

        Bitmap.resetPackingDefault();

        this.viewId = id;
        ViewGameplay.loadStaticConfigs();
        buttonSelector = new ButtonSelector();

        // The full startup load (boss, enemy and shop sounds, cleared default inventory, VFX
        // pools, a new player query) happens only for ids that Constants.isNeverActive accepts or
        // for the demo-for-upgrade screen.
        if (Constants.isNeverActive(id) || id == Constants.GUIScreenID.SCREEN_DEMO_FOR_UPGRADE) {
            SoundManager.loadBossSounds();
            SoundManager.loadStartupSounds();
            SoundManager.loadShopSounds();
            SoundManager.loadEnemySounds();
            SoundManager.loadBulletHitSound();
            BitmapCacher.loadGuiAssets();

            PlayerInventory.clearDefaultInventory();
            VFX.initVFXPool();
            AdditiveVFX.initAdditiveVFXPool();
            FireVFX.initFireVFXPool();
            // The map's player adds itself to this query while it loads.
            ViewGameplay.playerQuery = new PlayerQuery();
        }

        // Runs for every view, whichever branch was taken above.
        BitmapCacher.loadGuiAssets();

        LevelInfo.clearCurrentLevel();

        setupContent();

        LevelInfo.selectGameModeById(1001);

        CameraController.reinitialize();

        // Node tracking stays frozen for every menu view except the demo-for-upgrade screen.
        CameraController.freezeNodeTracking = (id != Constants.GUIScreenID.SCREEN_DEMO_FOR_UPGRADE);
        loadAll();
        SoundManager.loadGuiSounds();
        BitmapCacher.loadNoAds();

        PolygonMap.screenOffset = new Point(-2713.0f, -737.0f, 0.0f);

        DebugEntitySelector.getInstance().end("");

        // Both shared screens are built once and reused across views; the currency convertor below
        // is rebuilt on each construction instead.
        if (rankUpScreen == null) rankUpScreen = new ScreenRankUp(2010,null,this);
        if (controllerSelectScreen == null) controllerSelectScreen = new GuiScreenControllerSelect(1001,null,this);

        // A non-empty stored rankRewardsPending value makes the rank-up screen current at once,
        // replacing the base screen that loadAll just showed; setScreen does not call onHide on
        // that base screen.
        if (!Storage.getString("rankRewardsPending", "").equals(""))setScreen(rankUpScreen);
        // Music switches to track 1 and fades in only when nothing is loaded or a different file
        // is playing, so returning to a menu during menu music does not restart it.
        if (MusicManager.music == null || (MusicManager.music != null && !MusicManager.music.getPath().equals("audio/music/menuMusic/menuMusic.ogg"))) {
            MusicManager.switchMusic(1);
            MusicManager.startFadeIn();
        }
        currencyConvertorScreen = new CurrencyConvertorScreen(2009,null,this);


    }
    /**
     * Nulls the two lazily created screens without releasing them, unlike clearStatics; tutorial,
     * starterPack and the convertor are left untouched.
     */
    public static void resetStatics() {

        dragged = false;
        rankUpScreen = null;
        controllerSelectScreen = null;

    }
    /**
     * Releases each shared screen before nulling it; tutorial is not cleared here.
     */
    public static void clearStatics() {
        if (starterPack != null)starterPack.release();
        if (currencyConvertorScreen != null)currencyConvertorScreen.release();
        currencyConvertorScreen = null;
        starterPack = null;
        if (rankUpScreen != null)rankUpScreen.release();
        rankUpScreen = null;
        if (controllerSelectScreen != null)controllerSelectScreen.release();
        controllerSelectScreen = null;
    }

    /**
     * Returns early while sub-views exist; otherwise it fakes a tap at (74, 679) with pointer
     * -999: onTouchDragged stores -999 as touchId, onTouchUp matches it, so the screen gets
     * onPressEvent, then updateToggleButtons and onReleaseEvent run. With a tutorial active, both
     * calls go to the tutorial instead.
     */
    @Override
    public void initialize() {
        if (subViews.size() > 0) return;
        onTouchDragged(-999, 74, 679);
        onTouchUp(-999, 74, 679);
    }

    /**
     * Paints the screen's map layer first, then the tutorial over it at the map's camera position.
     */
    @Override
    public void renderGame(PolygonSpriteBatch polygonSpriteBatch, float extraTime) {

        if (this.currentScreen2 != null)
            this.currentScreen2.paintMap(polygonSpriteBatch);
        else Debug.logInfo("SCREEN IS NULL");

        if (tutorial != null && PolygonMap.getInstance() != null)
            tutorial.paint(polygonSpriteBatch, PolygonMap.getInstance().cameraPosition);

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {
        if (this.currentScreen2 != null) {
            // While a tutorial is active, the debug-map layer is painted only if the tutorial sets
            // drawOverlay.
            if (tutorial == null || tutorial.drawOverlay == true)
                this.currentScreen2.paintDebugMap(polygonSpriteBatch);
        }
        else Debug.logInfo("SCREEN IS NULL");

        // Tutorial GUI paint errors are printed and swallowed, so the button selector below is
        // still painted in that frame.
        try {
            if (tutorial != null)
                tutorial.paintOnGUI(polygonSpriteBatch);
        } catch (Exception e) {
            e.printStackTrace();
        }
        paintButtonSelector(polygonSpriteBatch);
    }

    @Override
    public void updateGame() {
        if (this.currentScreen2 != null) this.currentScreen2.onUpdate();

    }

    /**
     * Despite its name this acts as the move handler: once the touch moves more than 5 px
     * horizontally from its start, dragged stays true until release.
     */
    @Override
    public void onTouchDown(int pointer, int x, int y) {
        if (tutorial != null) return;
        // Only the pointer claimed at press counts; when no touch is tracked, touchId is -999 and
        // real pointers are ignored.
        if (touchId != pointer) return;
        // Example: start x 100, current x 106 gives |100 - 106| = 6 > 5 and sets dragged; x 104
        // gives 4 and leaves it as it was.
        if (Math.abs(touchStartX - x) > 5) dragged = true;

        if (this.currentScreen2 != null)this.currentScreen2.onDragEvent(pointer, x, y);
    }

    /**
     * Acts as the press handler: the first pointer claims touchId and resets the drag state, and
     * any other pointer is ignored until onTouchUp frees it. A tutorial takes the press without
     * claiming touchId.
     */
    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        if (tutorial != null) {
            tutorial.handlePress(pointer, x, y);
            return;
        }

        if (touchId != -999) return;
        touchId = pointer;
        touchStartX = x;
        dragged = false;

        if (this.currentScreen2 != null)this.currentScreen2.onPressEvent(pointer, x, y);

    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        if (tutorial != null) {
            tutorial.handleRelease(pointer, x, y);
            return;
        }

        if (touchId != pointer) return;
        // Runs before onReleaseEvent and before the active button is cleared below, so it still
        // sees the button that was pressed.
        updateToggleButtons();

        if (this.currentScreen2 != null) this.currentScreen2.onReleaseEvent(pointer, x, y);
        dragged = false;
        PolygonMap.activeButton = null;
        // Freeing the slot lets the next press in onTouchDragged claim it.
        touchId = -999;
    }

    /**
     * Forwards to the screen's back handler; nothing is freed here.
     */
    @Override
    public void unloadResources() {
        if (this.currentScreen2 != null) this.currentScreen2.onBackPressed();
    }

    @Override
    public void onBatchPaint(PolygonSpriteBatch polygonSpriteBatch) {
        if (tutorial != null)
            tutorial.paintSkeleton(polygonSpriteBatch);
    }


    /**
     * On the first call it fills the selector from the map's button list, sets initial focus,
     * removes screenButtonNames and, without a tutorial, resolves the hidden and shown names into
     * the parallel button/state lists. Every call then checks those buttons for on-screen changes
     * and updates the selector, the screen and the subclass's updateView, in that order.
     */
    @Override
    public void updateLogic() {
        if (this.buttonSelector != null && !selectorInitialized) {
            this.buttonSelector.addButtonsFromList(PolygonMap.getInstance().buttonList);
            // A tutorial takes focus ahead of tutorialTargetName.
            if (tutorial != null) {
                this.buttonSelector.forceSelect(tutorial);
            } else if (tutorialTargetName != null) {
                this.buttonSelector.selectByName(tutorialTargetName);
            }
            this.buttonSelector.removeButtons(screenButtonNames);

            if (tutorial == null) {// Do this only when tutorial is off
                for (int i = 0; i < hiddenButtonNames.size(); i++) {
                    SelectableButton h = this.buttonSelector.getButtonByName((String) hiddenButtonNames.get(i));
                    // Names the selector cannot find are skipped in both lists, which keeps button
                    // and state indices aligned.
                    if (h != null) {
                        hiddenButtons.add(h);
                        hiddenButtonStates.add(ButtonSelector.isOnScreen(h));
                    }
                }


                for (int i = 0; i < shownButtonNames.size(); i++) {
                    SelectableButton s = this.buttonSelector.getButtonByName((String) shownButtonNames.get(i));
                    if (s != null) {
                        shownButtons.add(s);
                        shownButtonStates.add(ButtonSelector.isOnScreen(s));
                    }
                }
            }

            selectorInitialized = true;

        }

        if (tutorial == null) {
            if (this.buttonSelector != null && hiddenButtons.size() > 0) {
                for (int i = 0; i < hiddenButtons.size(); i++) {
                    SelectableButton b = (SelectableButton) hiddenButtons.get(i);
                    Boolean wasShownPreviously = (Boolean) hiddenButtonStates.get(i);

                    // Off-to-on change: save the current focus, then force focus onto the hidden
                    // button; removeAt plus insert at the same index replaces the state in place.
                    if (ButtonSelector.isOnScreen(b) && !wasShownPreviously) {
                        hiddenButtonStates.removeAt(i);
                        hiddenButtonStates.insert(i, true);
                        lastSelectedButton = this.buttonSelector.getSelectedButton();
                        this.buttonSelector.forceSelect(b);
                    } else if (!ButtonSelector.isOnScreen(b) && wasShownPreviously) {
                        hiddenButtonStates.removeAt(i);
                        hiddenButtonStates.insert(i, false);

                        this.buttonSelector.forceSelect(lastSelectedButton);
                    }
                }
            }


            if ( this.buttonSelector != null && shownButtons.size() > 0) {
                for (int i = 0; i < shownButtons.size(); i++) {
                    SelectableButton b = (SelectableButton) shownButtons.get(i);
                    Boolean wasShownPreviously = (Boolean) shownButtonStates.get(i);

                    // Shown buttons take focus when they appear but, unlike hidden ones, return
                    // nothing when they leave.
                    if (ButtonSelector.isOnScreen(b) && !wasShownPreviously) {
                        shownButtonStates.removeAt(i);
                        shownButtonStates.insert(i, true);
                        this.buttonSelector.forceSelect(b);
                    } else if (!ButtonSelector.isOnScreen(b) && wasShownPreviously) {
                        shownButtonStates.removeAt(i);
                        shownButtonStates.insert(i, false);
                    }
                }
            }
        }

        if (this.buttonSelector != null) this.buttonSelector.update();
        // Runs every frame; GUILoadingScreen uses this call to reload the view once loading is no
        // longer active.
        if ( this.currentScreen2 != null) this.currentScreen2.resetScreen();
        updateView();
        if(MessageNotificationOnGUIPurchase.isEnabled){ //If flag set then show notification
            // The flag is cleared before showing, so each setting of it shows one message.
            MessageNotificationOnGUIPurchase.isEnabled=false;
            MessageNotificationOnGUIPurchase.showNextMessage();
        }
        if (tutorial != null)
            tutorial.update();


    }

    /**
     * The command code is dropped; only the text reaches the screen's onCommand.
     */
    @Override
    public void onTextInput(int command, String value) {
        if (this.currentScreen2 != null)this.currentScreen2.onCommand(value);
    }

    /**
     * Dispatches platform callbacks by command code; 2012 and 2013 are accepted and ignored, and
     * codes not listed here have no effect.
     */
    @Override
    public void onCommand(int command, int id, String extra[]) {

        if (command == 2012) {
            return;
        }

        if (command == 2013) {
            return;
        }

        // Code 2010, id 0: stores the name from getVeryLowGunName as the selected item, even when
        // null, and looks up its category only when non-null; id 1 triggers a click on the
        // animated button named by extra[0].
        if (command == 2010) {

            if (id == 0) {
                String rootId = GunSlotAndEquip.getVeryLowGunName();
                GUIData.setSelectedItemId(rootId);
                if (rootId != null) {
                    InformationCenter.getCategory(rootId);
                }
            } else if (id == 1) {
                String bgId = extra[0];
                ((GUIButtonAnimated) PolygonMap.entitiesByName.get(bgId)).triggerClick();
            }

            return;
        }


        // Code 2005, id 0: advances any tutorial step, then parses the action string in extra[1]
        // for the button named by extra[0] and performs each action in order; other ids re-show
        // the current tutorial step.
        if (command == 2005) {
            if (id == 0) {
                if (tutorial != null) {
                    tutorial.forceNextStep();
                }
                String button = extra[0];
                GUIButtonAbstract buttonPressed = (GUIButtonAbstract)PolygonMap.entitiesByName.get(button);

                String clickBtnString = extra[1];
                ButtonAction parsed[] = Utility.parseButtonActions(clickBtnString, buttonPressed);
                for (int i = 0; i < parsed.length; i++) {
                    parsed[i].perform(PolygonMap.getInstance(), buttonPressed);
                }


            } else {
                if (tutorial != null)
                    tutorial.showCurrentStep();
            }
            return;
        }

        // Codes 2007 and 2008 differ only in the last getCreditCost argument (1 versus 0); both
        // notify the button named by extra[1] first, and id 1 stops before the cost query.
        if (command == 2007) {
            GUIButtonAbstract b = (GUIButtonAbstract)PolygonMap.entitiesByName.get(extra[1]);
            if (b!=null) b.onLoaded();
            if (id == 1) {
                return;
            }
            ShopManagerV2.getCreditCost(extra[0], 100, 1);
            return;
        }

        if (command == 2008) {
            GUIButtonAbstract b = (GUIButtonAbstract)PolygonMap.entitiesByName.get(extra[1]);
            if (b!=null) b.onLoaded();
            if (id == 1) {
                return;
            }
            ShopManagerV2.getCreditCost(extra[0], 100, 0);
            return;
        }

        if (command == 3){//This is to show notification
            MessageNotificationOnGUIPurchase.showNextMessage();
            return;
        }

        if (command == 2017) {
            starterPack.starterPack.onDialogResult(id, command);
            return;
        }
    }

    /**
     * After each tracked release on the base screen, performs a toggleButtons action on
     * upperPanel_GUI_ButtonToggle.012. An active button blocks it when its ids attribute is
     * missing or contains Setting, or when it is that toggle itself; with no active button the
     * toggle runs. baseScreen must be non-null once a map exists.
     */
    public final void updateToggleButtons(){
        if(PolygonMap.getInstance() != null && PolygonMap.entitiesByName != null) {
            if(PolygonMap.activeButton != null){
                String ids = PolygonMap.activeButton.entityMapInfo.attributes.get("ids");

                if(ids == null || ids.contains("Setting") || PolygonMap.activeButton.name.equals("upperPanel_GUI_ButtonToggle.012")){
                    return;
                }
            }
            if(baseScreen.equals(currentScreen2)){
                ButtonAction buttonActionTemp = ButtonAction.create("toggleButtons", "upperPanel_GUI_ButtonToggle.012", null);
                buttonActionTemp.perform(PolygonMap.getInstance(), null);

            }
        }
    }

    /**
     * Loads the base screen, runs the onViewReady hook, then starts this viewId's initial
     * cinematics, in that order.
     */
    public void initScreens() {
        baseScreen.loadScreen();
        onViewReady();
        runInitialCinematics();
    }

    /**
     * Called by the constructor and by GUILoadingScreen.resetScreen; it ends with the base screen
     * current and shown.
     */
    public void loadAll() {

        initScreens();
        onScreensCreated();
        switchToBaseScreen();
    }

    /**
     * Parses this viewId's initial-settings cinematic string into actions and performs each with
     * the given button; does nothing when no screen is current.
     */
    public void applyInitialSettings(GUIButtonAbstract buttonPressed) {

        if (this.currentScreen2 != null) {
            String cin =Constants.GUI_VIEW_INITIAL_SETTINGS.getCinematicForScreen(viewId);
            ButtonAction firstButtonActions[] = Utility.parseButtonActions(cin, buttonPressed);
            for (int i = 0; i < firstButtonActions.length; i++)
                firstButtonActions[i].perform(PolygonMap.getInstance(), buttonPressed);
        }
    }

    public void onScreensCreated() {//Function to be called after all screens are created


    }

    /**
     * Called from this constructor before loadAll, while the subclass's own field initializers
     * have not yet run, so it must not rely on them.
     */
    public abstract void setupContent();

    /**
     * Called once per updateLogic, after the screen's resetScreen.
     */
    public abstract void updateView();

    /**
     * The selector is drawn only when no sub-views are open.
     */
    public void paintButtonSelector(PolygonSpriteBatch polygonSpriteBatch) {
        if (subViews.size() == 0 && this.buttonSelector != null) this.buttonSelector.render(polygonSpriteBatch);
    }

    /**
     * A null array does nothing and unknown names are skipped; with a button, activation records
     * its name as the trigger. An exception during activation is logged and the loop goes on with
     * the next name.
     */
    public void runCinematics(String cinNames[], GUIButtonAbstract button) {
        if (cinNames == null) return;
        for (int i = 0; i < cinNames.length; i++) {
            Cinematic c = (Cinematic) PolygonMap.entitiesByName.get(cinNames[i]);
            if (c != null) {
                try {
                    if(button == null) {
                        c.activate();
                    } else {
                        c.activateWithTrigger(button.name);
                    }
                }catch (Exception e){
                    Debug.logInfo("Ignore may be in other map");
                }
            }
        }
    }

    public void runInitialCinematics() {
        String cin[] = Constants.GUI_VIEW_INITIAL_SETTINGS.getCinematicNodes(viewId);
        runCinematics(cin, null);
    }

    /**
     * clearSubViews nulls currentScreen2 and previousScreen, so the exitScreen calls below run
     * only if it returned early because a disposal was already in progress.
     */
    @Override
    public void deallocate() {

        BitmapCacher.deallocate();
        clearSubViews();
        DeallocateStatic.deallocateAll();

        if (currentScreen2 != null) {
            this.currentScreen2.exitScreen(true);
        }
        if (previousScreen != null) {
            previousScreen.exitScreen(true);
            previousScreen = null;
        }

        SoundManager.stopAllSounds();
        SoundManager.unloadAll();

        // Music is stopped and freed only when quitting was confirmed or the pending action is 500
        // or 506; otherwise it keeps playing.
        if (ViewMenu.quitConfirmed || getPendingAction() == 500 || getPendingAction() == 506) {
            MusicManager.pauseMusic();
            MusicManager.deallocate();
        }

        GUIData.deallocate();
        GunAndMeleeItems.initAllGuns();
        StaticInitializer.initBulletAndWeaponStatics();

        SoundManager.stopAllSounds();

    }

    /**
     * Hides the outgoing screen first; unlike setScreen, it does not bind gameView on the base
     * screen.
     */
    public void switchToBaseScreen() {
        if (this.currentScreen2 != null) this.currentScreen2.onHide();

        this.currentScreen2 = baseScreen;
        this.currentScreen2.onShow();
    }

    /**
     * Neither hides the outgoing screen nor records it in previousScreen; it binds the new screen
     * to this view before onShow.
     */
    public void setScreen(GuiScreens screen) {
        currentScreen2 = screen;
        currentScreen2.gameView = this;
        currentScreen2.onShow();
    }

    public void onViewReady() {

    }

    /**
     * The disposing flag blocks nested calls while releases run and is cleared at the end so later
     * calls work again.
     */
    @Override
    public void clearSubViews() {
        if(disposing){
            return;
        }
        disposing = true;
        if (currentScreen2 != null) currentScreen2.release();
        this.currentScreen2 = null;

        if (baseScreen != null) baseScreen.release();
        this.baseScreen = null;

        if (this.scrollingButtonManager != null) this.scrollingButtonManager.releaseResources();
        this.scrollingButtonManager = null;

        this.buttonActions = null;

        if ( this.buttonSelector != null) this.buttonSelector.dispose();
        this.buttonSelector = null;

        if (this.previousScreen != null) this.previousScreen.release();
        this.previousScreen = null;
        if (dailyPackDisplay != null) dailyPackDisplay._deallocateClass();
        this.dailyPackDisplay = null;
        disposing = false;
    }

    /**
     * Direction and pointer are passed on to the screen's onSwipe.
     */
    @Override
    public void onPointerDown(int direction, int pointer) {
        if (this.currentScreen2 != null) this.currentScreen2.onSwipe(direction, pointer);
    }

    /**
     * Key press: with a tutorial active and a selector present, only keycode 118 reaches the
     * selector and the screen gets nothing; otherwise the selector, when present, and then the
     * screen receive every key.
     */
    @Override
    public void onPointerUp(int keycode, int repeat) {
        if (this.buttonSelector != null) {
            if(tutorial != null){
                if (keycode == 117) {
                } else if (keycode == 116) {
                } else if (keycode == 116) {
                } else if (keycode == 114) {
                } else if (keycode == 118) {
                    this.buttonSelector.onKeyPressed(keycode);

                }
                return;
            } else {
                this.buttonSelector.onKeyPressed(keycode);
            }
        }
        if (this.currentScreen2 != null) this.currentScreen2.onKeyPressed(keycode);
    }

    /**
     * Key release: with a tutorial active and a selector present, keycodes 114, 116 and 117 pull
     * focus back to the tutorial, 118 reaches the selector, and the screen gets nothing.
     */
    @Override
    public void onPointerMoved(int keycode, int repeat) {
        if (this.buttonSelector != null) {
            if(tutorial != null){
                if (keycode == 117) {
                    this.buttonSelector.forceSelect(tutorial);
                } else if (keycode == 116) {
                    this.buttonSelector.forceSelect(tutorial);
                } else if (keycode == 116) {
                    this.buttonSelector.forceSelect(tutorial);
                } else if (keycode == 114) {
                    this.buttonSelector.forceSelect(tutorial);
                } else if (keycode == 118) {
                    this.buttonSelector.onKeyReleased(keycode);
                }
                return;
            } else {
                this.buttonSelector.onKeyReleased(keycode);
            }
        }
        if (this.currentScreen2 != null) this.currentScreen2.onKeyReleased(keycode);
    }

    /**
     * Width and height are forwarded as the selector's onIdleUpdate and the screen's onScroll
     * arguments.
     */
    @Override
    public void onResize(int width, int height) {
        if (this.buttonSelector != null) this.buttonSelector.onIdleUpdate(width, height);
        if (this.currentScreen2 != null) this.currentScreen2.onScroll(width, height);
    }


}
