/*
 * Runs a trial of one named gun on its own map. openGunTryView stores the calling view and the gun
 * name in statics, then pushes this screen. setupContent loads scales and builds the map screen;
 * onScreensCreated then creates the HUD, gives the player supplies and inventory, equips the gun
 * and creates the static pause button. Touch and key events go to the superclass first and then to
 * ControllerManager. A pause dialog with id 2022 is requested on entry, on every updateGame call
 * and on pause-button taps, and its result 1 goes back to the stored view.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class ViewGunTry extends GUIGameView {

    /**
     * Static, so it lives on after the instance; onScreensCreated creates it and clearStatics
     * unloads it.
     */
    public static GUIObject pauseButton;
    public static String gunId;
    /**
     * Set by openGunTryView to the view that was current, and pushed again by
     * returnToPreviousView.
     */
    public static int returnViewId;
    /**
     * Guards clearSubViews against being entered again while it runs.
     */
    public boolean disposing12 = false;

    public ViewGunTry() {
        super(524);
        // The controller is bound to the gameplay player here already; onScreensCreated binds it
        // again after ControllerManager.reset.
        ControllerManager.setControllerListener(ViewGameplay.playerQuery.getPlayer(), ViewGameplay.playerQuery.getPlayer().playerIndex);
    }


    public static void clearStatics() {
        if (pauseButton != null) pauseButton.unload();
        pauseButton = null;
    }

    /**
     * Must be called from the view to return to, because returnViewId and gunId are captured
     * before the push and this screen reads them later.
     */
    public static void openGunTryView() {
        returnViewId = GameManager.currentView.viewId;
        gunId = GUIData.getTryGunName();
        Game.pushView(Constants.GUIScreenID.SCREEN_DEMO_FOR_UPGRADE);
    }

    @Override
    public void initialize() {
        showPauseMenu();
    }

    @Override
    public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {
        super.renderUI(polygonSpriteBatch);

        ControllerManager.paint(polygonSpriteBatch);

        pauseButton.draw(polygonSpriteBatch);
    }

    @Override
    public void updateGame() {
        // Asks for the pause menu on every call; showPauseMenu does nothing while subViews is not
        // empty.
        showPauseMenu();
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        super.onTouchDown(pointer, x, y);
        ControllerManager.onHold(pointer, x, y);
    }


    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        super.onTouchDragged(pointer, x, y);
        ControllerManager.onRelease(pointer, x, y);

    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        super.onTouchUp(pointer, x, y);
        ControllerManager.onMove(pointer, x, y);

        // The tap test runs after ControllerManager has handled the same event.
        if (pauseButton.contains(x, y)) {
            showPauseMenu();
        }
    }

    @Override
    public void removeSubView(GuiSubGameView gsg) {
        super.removeSubView(gsg);
        // Closing any sub-view resumes the music and every sound that showPauseMenu paused
        // (stopImmediately and pauseAll resume, despite their names), as ScreenPause's exit does.
        MusicManager.stopImmediately();
        SoundManager.pauseAll();
    }

    @Override
    public void onCommand(int commandId, int result, String[] args) {
        // 2022 matches the dialog created in showPauseMenu; only result 1 leaves, popping the
        // stack of entered views before pushing the stored view.
        if (commandId == 2022 && result == 1) {
            StackOfViewsEntered.popView();
            returnToPreviousView();
        }
    }

    @Override
    public void setupContent() {
        BitmapCacher.loadScales("Configs/GameObjects/Scales.csv");
        // The try map plays with the game's first level as its current level, as a survival mode
        // does; building the view cleared it.
        LevelInfo.startLevelById(0);
        baseScreen = new GunTryScreen(
                2012,
                Constants.GUI_VIEW_INITIAL_SETTINGS.getMapFiles(this.viewId),
                this
        );
    }

    @Override
    public void onScreensCreated() {
        super.onScreensCreated();
        HUDManager.createInstance();
        // The map's player gets its guns and inventory as a level's loading gives them.
        PlayerSupplies.initializeMaps();
        PlayerSupplies.registerPlayer(ViewGameplay.playerQuery.getPlayer());
        PlayerInventory.setupInventory(ViewGameplay.playerQuery.getPlayer());
        // gunId must name a gun that createGunByName can build; its bullets are preloaded before
        // the gun is equipped.
        Gun g = GunAndMeleeItems.createGunByName(gunId);
        GunAndMeleeItems.preloadBullets(g.gunId);
        // Secondary-tier guns also load power-up assets, using their number and their two extra
        // names.
        if (g.tier == Gun.SLOT_SECONDARY) {
            PlayerInventory.loadPowerUpAssets(g.gunNumber, g.extraNameA, g.extraNameB);
        }
        ControllerManager.reset(false);
        // The listener is bound again after reset(false), which was called just before.
        ControllerManager.setControllerListener(ViewGameplay.playerQuery.getPlayer(), ViewGameplay.playerQuery.getPlayer().playerIndex);

        // The gun is equipped first and then switched to, which makes it the active gun.
        PlayerInventory.equipGun(g, ViewGameplay.playerQuery.getPlayer());
        PlayerInventory.switchActiveGun(g, ViewGameplay.playerQuery.getPlayer());
        Bitmap temp = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");
        // Placed at half the screen width, with y at half the icon's height.
        pauseButton = GUIObject.createFromBitmap(111, GameManager.screenWidth / 2, temp.getHeight() / 2, temp);
    }

    @Override
    public void deallocate() {
        // The map's bullets are dropped as the view is left, as a level's exits do: Exit only sets
        // the pending view, and the try gun can still fire in that frame's update.
        CustomBulletManager.getInstance().dispose();
        super.deallocate();
        // The try-gun record is cleared only after the superclass has deallocated.
        GUIData.clearTryGun(gunId);
    }

    @Override
    public void updateView() {
        ControllerManager.updateAll();
    }

    @Override
    public void clearSubViews() {
        if (disposing12) return;
        disposing12 = true;
        super.clearSubViews();
        disposing12 = false;
    }

    public void returnToPreviousView() {
        Game.pushView(returnViewId);
    }

    /**
     * Does nothing while a sub-view is open; otherwise it stops the music, updates the sounds and
     * opens the native dialog whose result comes back through onCommand.
     */
    public final void showPauseMenu() {
        if (subViews.size() > 0)
            return;
        MusicManager.stopMusic();
        SoundManager.updateSounds();
        PlatformService.createDialog(2022, "PAUSED", "PAUSED GAME", new String[]{"Resume", " Exit"}, new String[]{});
    }

    @Override
    public void onPointerUp(int keyCode, int event) {
        super.onPointerUp(keyCode, event);
        ControllerManager.onButtonPressed(keyCode, event);

    }

    @Override
    public void onPointerMoved(int keyCode, int event) {
        super.onPointerMoved(keyCode, event);
        ControllerManager.onButtonReleased(keyCode, event);
    }
}
