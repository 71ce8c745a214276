/*
 * Services the extension needs from the host game: screen and viewport data, settings and caches,
 * dialogs and loading screens, lifecycle control, player progress and platform details.
 * Implementations supply every abstract method, while the notification methods at the end have
 * empty default bodies.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.utils.viewport.Viewport;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.HashMap;
import java.util.Map;

public interface GameClientInterface {

    String[] getBundleNames();

    Object getNativeHandle();

    /**
     * Buttons are varargs, so any number, including none, may be passed.
     */
    void showDialogBox(String messageId, String message, boolean isCancellabe, DialogBoxButtonInfo... buttons);

    void clearCache();

    void hideLoading();

    String[] getAssetNames();

    void start();

    int getBuildNumber();

    String[] getTags();

    boolean isEnabled();

    /**
     * Settings and properties come back as raw Map types, so callers cast keys and values
     * themselves.
     */
    Map getSettings();

    GameViewInterface getGameView();

    int getScreenHeight();

    void stop();

    String getLocalizedString(String text, String fallback);

    void pause();

    void resume();

    boolean isAvailable();

    void reset();

    Viewport getViewport();

    String getVersion();

    int getScreenWidth();

    void setPreference(String key, String value);

    void saveState();

    void refresh();

    int getDifficulty();

    String[] getSupportedLanguages();

    boolean isPaused();

    void openUrl(String url);

    int getLevel();

    void showLoading();

    Map getProperties();

    DictionaryKeyValue getCounters();

    void flushCache();

    boolean isConnected();

    Object createObject(int x,int y,int id);

    Object loadResource(int type, int resourceID,int buildDevices);

    /**
     * Takes the same arguments as showDialogBox but returns an ExtDialogBoxInterface that the
     * caller can keep.
     */
    ExtDialogBoxInterface createDialogBox(String messageId, String message, boolean isCancellabe, DialogBoxButtonInfo... buttons);

    void onResume();

    void exit();

    void setMuted(boolean muted);

    int getRetryCount();

    String getPlatformName();

    String getUserId();

    void setCameraOffset(float dx, float dy);

    void setOrientation(int orientation);

    /**
     * Unlike the other key-value getters, which return Map or DictionaryKeyValue, this one returns
     * a HashMap.
     */
    HashMap getCache();

    void initialize();

    void onPause();

    /**
     * Alpha (0-255) of the dark overlay drawn behind the extension's dialogs.
     */
    int getOverlayAlpha();

    boolean isMuted();

    /**
     * Index of the last level the player has unlocked.
     */
    int getLastLevelUnlocked();

    // Events the extension reports to the game; a game that has nothing to do on one keeps the
    // empty default.

    default void onButtonClick() {
    }

    default void dismiss() {
    }

    default void onInputClosed() {
    }

    default void onStoreClosed() {
    }

    default void onViewCreated() {
    }

    default void onViewReleased() {
    }

    default void onViewDeallocated() {
    }

    default void onHdmiConnected() {
    }

    default void onHdmiDisconnected() {
    }
}
