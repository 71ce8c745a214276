/*
 * Acts as the controls-mapping settings screen, working on static copies of the player's settings.
 * The constructor calls loadSettings, which copies vibration, sound and music volume, and the
 * primary and secondary key mappings from PlayerProfile and the input mapper into static fields.
 * saveSettings writes those fields back and runs from initialize. mappingMode picks which mapping
 * applyControlsMapping clears and which GUI event refreshMappingView sends; the first updateLogic
 * sends that event once. A quit answer of 0 sets quitConfirmed, which stops rendering and makes
 * the next updateLogic deallocate the current view and refresh the game.
 */
package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class ViewControlsMapping extends GUIGameView {

    /**
     * 1 means the primary mapping and 2 the secondary one; any other value makes
     * applyControlsMapping clear neither, and refreshMappingView treats it like 2.
     */
    public static int mappingMode = 1;
    public static float soundVolume;
    public static float musicVolume;
    public static boolean vibrationOn;
    /**
     * Holds the result of copy() on the input mapper's primary mapping, taken in loadSettings;
     * saveSettings hands it back with setKeyMapping.
     */
    public static DictionaryKeyValue keyMapping;
    public static DictionaryKeyValue keyMappingAlt;
    /**
     * Static, so the flag is shared by every instance; the constructor resets it so a fresh screen
     * does not exit at once.
     */
    public static boolean quitConfirmed;

    /**
     * Stays false until the first updateLogic, which then sends the mapping-view event exactly
     * once per instance.
     */
    public boolean mappingRefreshed;
    public boolean updating = false;

    public ViewControlsMapping() {
        super(Constants.GUIScreenID.SCREEN_CONTROL_MAPPING);
        SoundManager.stopAllSounds();
        this.buttonActions = Utility.parseButtonActions(Constants.GUI_VIEW_INITIAL_SETTINGS.getCinematicForScreen(viewId), null);
        quitConfirmed = false;
        GUIData.setSelectedItemId(null);
        GUIData.setSelectedLevel(-999);
        mappingMode = 1;
        // Runs after the flags are reset, so the static fields start from the player's current
        // settings.
        loadSettings();
    }

    public static void clearStatics() {
        keyMapping = null;
        keyMappingAlt = null;
    }

    /**
     * Sends one of two external GUI events, picked by whether mappingMode is 1.
     */
    public static void refreshMappingView() {
        if (mappingMode == 1) {
            PolygonMap.getInstance().sendGUIExternalEvent(8004);
        } else {
            PolygonMap.getInstance().sendGUIExternalEvent(8003);
        }
    }

    /**
     * Pushes every static setting back to PlayerProfile and the input mapper; each key mapping is
     * set first and then reset, primary before secondary.
     */
    public static void saveSettings() {
        if (vibrationOn) {
            PlayerProfile.vibrationEnabled = true;
        } else {
            PlayerProfile.vibrationEnabled = false;
        }
        PlayerProfile.setSfxVolume(soundVolume);
        PlayerProfile.setMusicVolume(musicVolume, true, null);
        GameGDX.inputMapper.setKeyMapping(keyMapping);
        GameGDX.inputMapper.resetKeyMapping();

        GameGDX.inputMapper.setSecondaryKeyMapping(keyMappingAlt);
        GameGDX.inputMapper.resetSecondaryMapping();
    }

    public static void loadSettings() {
        vibrationOn = PlayerProfile.isVibrationEnabled();
        ViewControlsMapping.soundVolume = PlayerProfile.sfxMultiplier;
        ViewControlsMapping.musicVolume = PlayerProfile.musicMultiplier;
        keyMapping = GameGDX.inputMapper.getKeyMapping().copy();
        keyMappingAlt = GameGDX.inputMapper.getSecondaryKeyMapping().copy();
    }

    /**
     * Clears the live mapping on the input mapper for the selected mode, not the static copies,
     * then refreshes the view to match.
     */
    public static void applyControlsMapping() {
        if( mappingMode == 1 ){
            GameGDX.inputMapper.clearKeyMapping();
        }
        else if( mappingMode == 2 ){
            GameGDX.inputMapper.clearSecondaryMapping();
        }
        refreshMappingView();
    }


    @Override
    public void initialize() {
        // Any key capture still in progress is stopped before the settings are written back.
        if( GameGDX.inputMapper.isListening() )
            GameGDX.inputMapper.stopListening();

        saveSettings();
        super.initialize();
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
        // Once quit is confirmed nothing more is drawn, while updateLogic tears the view down.
        if (quitConfirmed) return;
        super.renderGame(polygonSpriteBatch, x);
    }

    @Override
    public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {
        if (quitConfirmed) return;
        super.renderUI(polygonSpriteBatch);
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        super.onTouchDragged(pointer, x, y);
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        super.onTouchUp(pointer, x, y);
    }

    @Override
    public void updateView() {

    }

    @Override
    public void updateLogic() {
        if( !mappingRefreshed ){
            mappingRefreshed = true;
            refreshMappingView();
        }

        // Returns before super.updateLogic, so no normal view logic runs on the frame the view is
        // deallocated.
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
            // Only a value of 0 confirms the quit; any other answer leaves the flag as it was.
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
    }

    @Override
    public void initScreens() {
        super.initScreens();
        PolygonMap.screenOffset = new Point(CameraController.getX(), CameraController.getY());
    }

    @Override
    public void onScreensCreated() {
        super.onScreensCreated();
    }

    /**
     * An exception from deallocate is printed and swallowed, so PlatformService.refreshGame still
     * runs.
     */
    public final void exitGame() {
        try {
            GameManager.currentView.deallocate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        PlatformService.refreshGame();
    }
}
