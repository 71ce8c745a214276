package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.utils.viewport.Viewport;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Services the game client gives the extension: bundles, dialogs, screen, lifecycle, settings and
 * persistence.
 */
public interface GameClientInterface {

    String[] getBundleNames();

    Object getContext();

    void postDialog(String title, String message, boolean hasTextInput, DialogBoxButtonInfo... buttons);

    void clearCache();

    void hideLoadingView();

    String[] getLocalBundleNames();

    void start();

    String getBuildNumber();

    String[] getRemoteBundleNames();

    boolean isEnabled();

    Map getSettings();

    GameViewInterface getGameView();

    int getScreenHeight();

    void stop();

    String getString(String key, String defaultValue);

    void pause();

    void resume();

    boolean isMuted();

    void onBackPressed();

    Viewport getViewport();

    String getAppVersion();

    int getScreenWidth();

    void setPreference(String key, String value);

    void saveGame();

    void loadGame();

    int getGameWidth();

    String[] getPreloadBundleNames();

    boolean isPaused();

    void openURL(String url);

    int getGameHeight();

    void showBanner();

    Map getUserInfo();

    DictionaryKeyValue getStats();

    void hideBanner();

    boolean isDebug();

    /**
     * Creates a game-side object at (x, y) from an id defined by the game.
     */
    Object createObject(int x,int y,int id);

    /**
     * The meaning of type, resourceID and buildDevices is up to the implementing game.
     */
    Object loadResource(int type, int resourceID,int buildDevices);

    ExtDialogBoxInterface showDialog(String title, String message, boolean hasTextInput, DialogBoxButtonInfo... buttons);

    void reloadGame();

    void exitGame();

    void setMuted(boolean muted);

    int getOrientation();

    String getAppId();

    int getVersionCode();

    void setCameraOffset(float dx, float dy);

    void setOrientation(int orientation);

    HashMap getCache();

    void onGameStart();

    void onGameEnd();
}
