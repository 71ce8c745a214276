/*
 * Connects the game to GameClientInterface by mapping each call onto static game state in Game,
 * GameManager, Storage, PlatformService and GameGDX. Many queries return fixed values such as
 * null, 0, false or empty arrays, and several lifecycle calls have empty bodies. refresh and
 * onPause share GameManager.currentView: each clears or tears down the current view, disposes
 * pending lists through ListsToDisposeLists, and then calls Game.changeView with a fixed id.
 * Preference writes, localized strings and the property map all go through the same Storage.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtDialogBoxInterface;
import com.taltavik.ext_gamemanager.GameClientInterface;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.ViewDownloader;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.HashMap;
import java.util.Map;

public class ExtensionGameClientInterface implements GameClientInterface {

    @Override
    public String getVersion() {return null;}

    @Override
    public void initialize() { }

    @Override
    public void start() {
        GameGDX.instance.platform.onPause();
    }

    @Override
    public void stop() {

    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void reset() {

    }

    @Override
    public void exit(){
        PlatformService.clearPendingState ();
    }


    @Override
    public void openUrl(String originalURL) {
        Storage.removeKey(originalURL);
    }

    @Override
    public void setPreference(String key, String value) {
        // Values written here can be read back through getProperties and getLocalizedString,
        // because both read the same Storage.
        Storage.putString(key, value);
    }

    @Override
    public Map getSettings() {
        // Every value is a string. The float scales get a trailing "f", so 0.5f turns into "0.5"
        // by string conversion and then "0.5f", and readers must parse these as text.
        Map m = new HashMap();
        m.put("headingBoneScale", 0.5f + "f");
        m.put("overAllFontScale", 0.8f + "f");
        // Holds the screen width as text.
        m.put("textBoxWidth", GameManager.screenWidth + "");
        return m;
    }

    @Override
    public Object getNativeHandle() {
        return null;
    }

    @Override
   public void refresh() {
        // The view is copied to a local and the static field is cleared before deallocate, so
        // GameManager.currentView and getGameView no longer return a view while it is being torn
        // down.
        final GameView v = GameManager.currentView;

        GameManager.currentView = null;
        if (v != null) v.deallocate();

        // Progress is reset to 0 so the next view starts counting from zero.
        ViewDownloader.setProgress(0.0f);

        // Dispose failures are printed and swallowed, so Game.changeView below still runs even if
        // a list fails to dispose.
        try {
            ListsToDisposeLists.disposeAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 505 is the same value that getLevel returns.
        Game.changeView(505);
    }

    @Override
    public void saveState() {

    }

    @Override
    public int getBuildNumber() {
        return 0;
    }



    @Override
    public void setMuted(boolean muted) {
        // Acts only while debug is on. setMuted(true) sets debugEnabled to false, calls
        // Debug.enableDebug and sets debugOverride. setMuted(false) leaves debugEnabled true and
        // changes nothing. Once debugEnabled is false, every later call does nothing, and
        // isPaused, which reads the same flag, returns false.
        if (Game.debugEnabled == true) {
            Game.debugEnabled = !muted;
            if (muted == true) {
                Debug.enableDebug ();
                Game.debugOverride = true;
            }
        }
    }

    @Override
    public int getLevel() {
        // Matches the view id that refresh switches to.
        return 505;
    }

    @Override
    public String[] getTags() {
        return new String[0];
    }

    @Override
    public int getDifficulty() {
        return GameGDX.instance.getDesignWidth ();
    }

    @Override
    public int getScreenWidth() {
        // The design width, as getDifficulty gives it.
        return GameGDX.instance.getDesignWidth();
    }

    @Override
    public int getScreenHeight() {
        return GameGDX.instance.getDesignHeight();
    }



    @Override
    public String[] getAssetNames() {
        // The single name is the first entry of getBundleNames, with slashes written as
        // underscores.
        String[] assets = new String[] {"maps_episode1_area01_mission06"};
        return assets;
    }

    @Override
    public DictionaryKeyValue getCounters() {
        // A new empty dictionary on each call, so nothing added to it is kept.
        return new DictionaryKeyValue();
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public boolean isPaused() {
        return Game.debugEnabled;
    }

    @Override
    public void setCameraOffset(float x, float y) {

    }

    @Override
    public void setOrientation(int orientation) {
        // The orientation value is passed unchanged to Game.changeView as a view id.
        Game.changeView(orientation);
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void clearCache() {
    }

    @Override
    public int getRetryCount() {
        // Gives the current view's loading style only when a view exists and ads are not disabled.
        // Otherwise it gives -1, so callers can test for a negative value.
        if (GameManager.currentView != null && !Game.adsDisabled) {
            return GameManager.currentView.getLoadingStyle();
        }
        return -1;
    }

    @Override
    public boolean isEnabled() {
        // False when no dialog is showing and currentView is null.
        if (DynamicConfigClient.isAnyShowing() || (GameManager.currentView != null && GameManager.currentView.getSubViews().size() > 0)) {
            // Also true when the current view holds at least one sub-view, even if no dialog is
            // showing.
            return true;
        }
        return false;
    }

    @Override
    public void pause() {
        PlatformService.showConsentBlankBox();
    }

    @Override
    public void resume() {
    }

    @Override
    public void showDialogBox(String messageId, String message, boolean isCancellabe, DialogBoxButtonInfo... buttons) {
        // messageId is used twice, once hashed into a numeric id and once as text. Unlike
        // createDialogBox, this method drops the dialog that showDialog returns.
        PlatformService.showDialog(PlatformService.hashString(messageId), messageId, message, isCancellabe, buttons);
    }

    @Override
    public void onPause() {

        // With a current view, the reload runs only when that view's id is 500 and the active
        // gameplay screen's id is 400, and any other view leaves onPause without effect. With no
        // current view, the other branch tears down Game.gameView instead.
        if (GameManager.currentView != null) {
            if (GameManager.currentView.viewId == 500 && ViewGameplay.activeScreen != null && ViewGameplay.activeScreen.id == 400) {

                // Gdx.app.postRunnable defers the teardown to the render thread at a later frame,
                // so it does not run inside the pause callback itself.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // currentView is read again inside the runnable because it may have
                        // changed between posting and running. If it is already null, nothing is
                        // deallocated and only a message is printed.
                        GameView v = GameManager.currentView;
                        GameManager.currentView = null;
                        if (v != null) {
                            v.deallocate();
                        } else System.out.println("WEW");

                        // System.gc only asks the JVM to collect, so the old view's memory may be
                        // freed before the next view loads.
                        System.gc();
                        Game.changeView(999);
                        // After the switch to view 999, progress is set from
                        // ScreenLoading.loadProgress, whereas refresh sets it to 0.
                        ViewDownloader.setProgress(ScreenLoading.loadProgress);
                    }
                });
            }
        } else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Failures during dispose are printed and swallowed, as in refresh, so the
                    // switch to view 999 still follows.
                    if (Game.gameView != null) {
                        Game.gameView.deallocate();
                    }
                    try {
                        ListsToDisposeLists.disposeAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Game.changeView(999);
                }
            });

        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public String getLocalizedString(String text, String fallback) {
        // Looks the text up as a key in the same Storage that setPreference writes, with fallback
        // passed as the default.
        return Storage.getString(text, fallback);
    }

    @Override
    public String[] getBundleNames() {
        // Once Game.resumed is set, no bundles are reported. Otherwise each call builds a new
        // array of map paths, episode1 area01 mission06 through mission220.
        if (Game.resumed) {
            return new String[0];
        }
        return new  String[] {
            "maps/episode1/area01/mission06","maps/episode1/area01/mission07","maps/episode1/area01/mission08","maps/episode1/area01/mission09","maps/episode1/area01/mission10","maps/episode1/area01/mission11","maps/episode1/area01/mission12","maps/episode1/area01/mission13","maps/episode1/area01/mission14","maps/episode1/area01/mission15","maps/episode1/area01/mission16","maps/episode1/area01/mission17","maps/episode1/area01/mission18","maps/episode1/area01/mission19","maps/episode1/area01/mission20","maps/episode1/area01/mission21","maps/episode1/area01/mission22","maps/episode1/area01/mission23","maps/episode1/area01/mission24","maps/episode1/area01/mission25","maps/episode1/area01/mission26","maps/episode1/area01/mission27","maps/episode1/area01/mission28","maps/episode1/area01/mission29","maps/episode1/area01/mission30","maps/episode1/area01/mission31","maps/episode1/area01/mission32","maps/episode1/area01/mission33","maps/episode1/area01/mission34","maps/episode1/area01/mission35","maps/episode1/area01/mission36","maps/episode1/area01/mission37","maps/episode1/area01/mission38","maps/episode1/area01/mission39","maps/episode1/area01/mission40","maps/episode1/area01/mission41","maps/episode1/area01/mission42","maps/episode1/area01/mission43","maps/episode1/area01/mission44","maps/episode1/area01/mission45","maps/episode1/area01/mission46","maps/episode1/area01/mission47","maps/episode1/area01/mission48","maps/episode1/area01/mission49","maps/episode1/area01/mission50","maps/episode1/area01/mission51","maps/episode1/area01/mission52","maps/episode1/area01/mission53","maps/episode1/area01/mission54","maps/episode1/area01/mission55","maps/episode1/area01/mission56","maps/episode1/area01/mission57","maps/episode1/area01/mission58","maps/episode1/area01/mission59","maps/episode1/area01/mission60","maps/episode1/area01/mission61","maps/episode1/area01/mission62","maps/episode1/area01/mission63","maps/episode1/area01/mission64","maps/episode1/area01/mission65","maps/episode1/area01/mission66","maps/episode1/area01/mission67","maps/episode1/area01/mission68","maps/episode1/area01/mission69","maps/episode1/area01/mission70","maps/episode1/area01/mission71","maps/episode1/area01/mission72","maps/episode1/area01/mission73","maps/episode1/area01/mission74","maps/episode1/area01/mission75","maps/episode1/area01/mission76","maps/episode1/area01/mission77","maps/episode1/area01/mission78","maps/episode1/area01/mission79","maps/episode1/area01/mission80","maps/episode1/area01/mission81","maps/episode1/area01/mission82","maps/episode1/area01/mission83","maps/episode1/area01/mission84","maps/episode1/area01/mission85","maps/episode1/area01/mission86","maps/episode1/area01/mission87","maps/episode1/area01/mission88","maps/episode1/area01/mission89","maps/episode1/area01/mission90","maps/episode1/area01/mission91","maps/episode1/area01/mission92","maps/episode1/area01/mission93","maps/episode1/area01/mission94","maps/episode1/area01/mission95","maps/episode1/area01/mission96","maps/episode1/area01/mission97","maps/episode1/area01/mission98","maps/episode1/area01/mission99","maps/episode1/area01/mission100","maps/episode1/area01/mission101","maps/episode1/area01/mission102","maps/episode1/area01/mission103","maps/episode1/area01/mission104","maps/episode1/area01/mission105","maps/episode1/area01/mission106","maps/episode1/area01/mission107","maps/episode1/area01/mission108","maps/episode1/area01/mission109","maps/episode1/area01/mission110","maps/episode1/area01/mission111","maps/episode1/area01/mission112","maps/episode1/area01/mission113","maps/episode1/area01/mission114","maps/episode1/area01/mission115","maps/episode1/area01/mission116","maps/episode1/area01/mission117","maps/episode1/area01/mission118","maps/episode1/area01/mission119","maps/episode1/area01/mission120","maps/episode1/area01/mission121","maps/episode1/area01/mission122","maps/episode1/area01/mission123","maps/episode1/area01/mission124","maps/episode1/area01/mission125","maps/episode1/area01/mission126","maps/episode1/area01/mission127","maps/episode1/area01/mission128","maps/episode1/area01/mission129","maps/episode1/area01/mission130","maps/episode1/area01/mission131","maps/episode1/area01/mission132","maps/episode1/area01/mission133","maps/episode1/area01/mission134","maps/episode1/area01/mission135","maps/episode1/area01/mission136","maps/episode1/area01/mission137","maps/episode1/area01/mission138","maps/episode1/area01/mission139","maps/episode1/area01/mission140","maps/episode1/area01/mission141","maps/episode1/area01/mission142","maps/episode1/area01/mission143","maps/episode1/area01/mission144","maps/episode1/area01/mission145","maps/episode1/area01/mission146","maps/episode1/area01/mission147","maps/episode1/area01/mission148","maps/episode1/area01/mission149","maps/episode1/area01/mission150","maps/episode1/area01/mission151","maps/episode1/area01/mission152","maps/episode1/area01/mission153","maps/episode1/area01/mission154","maps/episode1/area01/mission155","maps/episode1/area01/mission156","maps/episode1/area01/mission157","maps/episode1/area01/mission158","maps/episode1/area01/mission159","maps/episode1/area01/mission160","maps/episode1/area01/mission161","maps/episode1/area01/mission162","maps/episode1/area01/mission163","maps/episode1/area01/mission164","maps/episode1/area01/mission165","maps/episode1/area01/mission166","maps/episode1/area01/mission167","maps/episode1/area01/mission168","maps/episode1/area01/mission169","maps/episode1/area01/mission170","maps/episode1/area01/mission171","maps/episode1/area01/mission172","maps/episode1/area01/mission173","maps/episode1/area01/mission174","maps/episode1/area01/mission175","maps/episode1/area01/mission176","maps/episode1/area01/mission177","maps/episode1/area01/mission178","maps/episode1/area01/mission179","maps/episode1/area01/mission180","maps/episode1/area01/mission181","maps/episode1/area01/mission182","maps/episode1/area01/mission183","maps/episode1/area01/mission184","maps/episode1/area01/mission185","maps/episode1/area01/mission186","maps/episode1/area01/mission187","maps/episode1/area01/mission188","maps/episode1/area01/mission189","maps/episode1/area01/mission190","maps/episode1/area01/mission191","maps/episode1/area01/mission192","maps/episode1/area01/mission193","maps/episode1/area01/mission194","maps/episode1/area01/mission195","maps/episode1/area01/mission196","maps/episode1/area01/mission197","maps/episode1/area01/mission198","maps/episode1/area01/mission199","maps/episode1/area01/mission200","maps/episode1/area01/mission201","maps/episode1/area01/mission202","maps/episode1/area01/mission203","maps/episode1/area01/mission204","maps/episode1/area01/mission205","maps/episode1/area01/mission206","maps/episode1/area01/mission207","maps/episode1/area01/mission208","maps/episode1/area01/mission209","maps/episode1/area01/mission210","maps/episode1/area01/mission211","maps/episode1/area01/mission212","maps/episode1/area01/mission213","maps/episode1/area01/mission214","maps/episode1/area01/mission215","maps/episode1/area01/mission216","maps/episode1/area01/mission217","maps/episode1/area01/mission218","maps/episode1/area01/mission219","maps/episode1/area01/mission220"
        };
    }

    @Override
    public String[] getSupportedLanguages() {
        return new String[0];
    }

    @Override
    public void flushCache() {

    }

    @Override
    public HashMap getCache() {
        // A new empty map on each call, so nothing put into it is kept.
        return new HashMap();
    }

    @Override
    public boolean isConnected() {
        // The client always reports itself as not connected.
        return false;
    }


    @Override
    public String getPlatformName() {

        return "00000000-0000-0000-0000-000000000000";
    }

    @Override
    public Map getProperties() {
        // Returns what Storage holds, including any values written through setPreference.
        return Storage.getAllPrefs ();
    }

    @Override
    public Object loadResource(int type, int resourceId, int sourceId) {
        return null;
    }

    @Override
    public Object createObject(int objectType, int objectId, int objectCategory) {
        return null;
    }

    @Override
    public ExtDialogBoxInterface createDialogBox(String messageId, String message, boolean isCancellabe, DialogBoxButtonInfo... buttons) {
        // Makes the same call as showDialogBox, but hands back the dialog so the caller can keep
        // hold of it.
        return PlatformService.showDialog(PlatformService.hashString(messageId), messageId, message, isCancellabe, buttons);
    }


    @Override
    public GameViewInterface getGameView() {
        // Null after refresh, and after onPause's posted runnable has cleared it.
        return GameManager.currentView;
    }

    @Override
    public Viewport getViewport() {

        return null;
    }

    @Override
    public int getOverlayAlpha() {
        // The same dim as the game's own dialogs (DialogBoxView).
        return 130;
    }

    @Override
    public boolean isMuted() {
        // Reads the sound-effects setting from PlayerProfile. setMuted does not affect it, because
        // setMuted only changes debug flags.
        return !PlayerProfile.isSfxAudible();
    }

    @Override
    public int getLastLevelUnlocked() {
        // Delegates to LevelInfo.
        return LevelInfo.getLastUnlockedLevel();
    }
}
