/*
 * Keeps track of downloadable zip bundles of mission maps: which are extracted on disk, which are
 * still downloading, and which view to show once each is ready. initBundles reloads the saved set
 * of extracted bundles from Storage and drops entries whose version differs from
 * Game.bundleVersions. It then chains each mission bundle to the next one and starts a background
 * preload of the initial bundle. requestBundle is the entry point for asset loading; when a path's
 * bundle is not extracted, it registers a view to return to, switches the screen, and starts
 * tryPreloadBundle, which leads to downloadBundleWithRetries (server lookup, FileDownloader, MD5
 * check, unzip, save, posted view switch). All state is static and is shared by callers, the
 * background download threads, and runnables posted to the render thread; most entry points call
 * initBundles first when preloadedBundles is still null.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetsBundleManager {
    /**
     * Maps a bundle id (the path with '/' replaced by '_' and no ".zip") to its saved version or
     * checksum string. It is persisted under "preloaded_assets_bundles" as
     * "id,version|id,version". It stays null until initBundles runs, and several methods treat
     * that null as the signal to initialize.
     */
    public static DictionaryKeyValue<String, String> preloadedBundles;
    /**
     * Ids whose download or extraction is under way; the value is always "". tryPreloadBundle adds
     * the entry before doing any work, and downloadBundleWithRetries removes it when it ends, so a
     * later request can start over.
     */
    public static DictionaryKeyValue<String, String> preloadingBundles;
    /**
     * Active FileDownloader per local bundle id. It is registered before the download starts so
     * that a later foreground request can find the downloader and move it out of the background.
     */
    public static DictionaryKeyValue<String, FileDownloader> downloaders;
    /**
     * Keyed by bundle id plus ".zip"; each value lists the bundles that requestBundle queues after
     * that one.
     */
    public static DictionaryKeyValue<String, String[]> bundleDependencies;
    /**
     * View id to switch to once a bundle is extracted. registerBundleView keeps only the first id
     * registered for a bundle.
     */
    public static DictionaryKeyValue<String, Integer> bundleViewIds = new DictionaryKeyValue<String, Integer>();
    /**
     * View that was current when the bundle was requested; the posted switch in
     * downloadBundleWithRetries deallocates it before setting the new view.
     */
    public static DictionaryKeyValue<String, GameView> bundleViews = new DictionaryKeyValue<String, GameView>();
    /**
     * Path prefixes that getBundleNameForPath tests in order. The list starts at mission06, so
     * paths under earlier missions map to no bundle id.
     */
    public static String[] episode1Missions = { "maps/episode1/area01/mission06", "maps/episode1/area01/mission07",
            "maps/episode1/area01/mission08", "maps/episode1/area01/mission09", "maps/episode1/area01/mission10",
            "maps/episode1/area01/mission11", "maps/episode1/area01/mission12", "maps/episode1/area01/mission13",
            "maps/episode1/area01/mission14", "maps/episode1/area01/mission15", "maps/episode1/area01/mission16",
            "maps/episode1/area01/mission17", "maps/episode1/area01/mission18", "maps/episode1/area01/mission19",
            "maps/episode1/area01/mission20", "maps/episode1/area01/mission21", "maps/episode1/area01/mission22",
            "maps/episode1/area01/mission23", "maps/episode1/area01/mission24", "maps/episode1/area01/mission25",
            "maps/episode1/area01/mission26", "maps/episode1/area01/mission27", "maps/episode1/area01/mission28",
            "maps/episode1/area01/mission29", "maps/episode1/area01/mission30", "maps/episode1/area01/mission31",
            "maps/episode1/area01/mission32", "maps/episode1/area01/mission33", "maps/episode1/area01/mission34",
            "maps/episode1/area01/mission35", "maps/episode1/area01/mission36", "maps/episode1/area01/mission37",
            "maps/episode1/area01/mission38", "maps/episode1/area01/mission39", "maps/episode1/area01/mission40",
            "maps/episode1/area01/mission41", "maps/episode1/area01/mission42", "maps/episode1/area01/mission43",
            "maps/episode1/area01/mission44", "maps/episode1/area01/mission45", "maps/episode1/area01/mission46",
            "maps/episode1/area01/mission47", "maps/episode1/area01/mission48", "maps/episode1/area01/mission49",
            "maps/episode1/area01/mission50", "maps/episode1/area01/mission51", "maps/episode1/area01/mission52",
            "maps/episode1/area01/mission53", "maps/episode1/area01/mission54", "maps/episode1/area01/mission55",
            "maps/episode1/area01/mission56","maps/episode1/area01/mission57","maps/episode1/area01/mission58", "maps/episode1/area01/mission59",
            "maps/episode1/area01/mission60","maps/episode1/area01/mission61","maps/episode1/area01/mission62","maps/episode1/area01/mission63","maps/episode1/area01/mission64",
            "maps/episode1/area01/mission65","maps/episode1/area01/mission66","maps/episode1/area01/mission67","maps/episode1/area01/mission68","maps/episode1/area01/mission69","maps/episode1/area01/mission70",
            "maps/episode1/area01/mission71","maps/episode1/area01/mission72","maps/episode1/area01/mission73","maps/episode1/area01/mission74","maps/episode1/area01/mission75","maps/episode1/area01/mission76",
            "maps/episode1/area01/mission77","maps/episode1/area01/mission78","maps/episode1/area01/mission79","maps/episode1/area01/mission80"
    };
    /**
     * Yields a single id, "maps_episode1_area01_mission06", which initBundles fetches in the
     * background at startup.
     */
    public static String[] initialBundles = new String[] {
            episode1Missions[0].replace("/","_"),
    };
    /**
     * Bundles that a foreground request attached to while they were already downloading in the
     * background. downloadBundleWithRetries checks this set to decide whether to switch views
     * after the unzip and whether to report a failure.
     */
    public static DictionaryKeyValue<String, String> foregroundBundles;

    /**
     * Returned untyped so the anonymous runnables can call get and remove on it.
     */
    public static DictionaryKeyValue getBundleViews() {
        return bundleViews;
    }

    public static DictionaryKeyValue getDownloaders() {
        return downloaders;
    }


    public static String[] getInitialBundles(){
        return initialBundles;
    }

    /**
     * Replaces every tracking map with a new empty one, so calling it again discards in-progress
     * records. It also clears FileDownloader.stopped and re-arms menuPending.
     */
    public static void initBundles() {
        FileDownloader.stopped = false;
        menuPending = true;
        foregroundBundles = new DictionaryKeyValue<>();
        preloadedBundles = new DictionaryKeyValue<String,String>();
        preloadingBundles = new DictionaryKeyValue<String,String>();
        downloaders = new DictionaryKeyValue<String, FileDownloader>();
        bundleDependencies = new DictionaryKeyValue<String,String[]>();

        // Saved records are restored only if the extracted folder still exists; otherwise the set
        // stays empty and bundles are fetched again.
        String preloadedBundlesString = Storage.getString("preloaded_assets_bundles", null);
        if (preloadedBundlesString != null) {
            if( Gdx.files.local("assets_bundles_extracted").exists()){
                // Example: "a,1|b" gives preloadedBundles {a:"1", b:""} and splitString [a, b]; an
                // entry without a comma gets an empty version.
                String[] preloaded = Utility.split(preloadedBundlesString, "\\|");
                String[] splitString = new String[preloaded.length];
                if (preloaded.length > 0) {
                    String preloadedString = "";
                    for (int i = 0; i < preloaded.length; i++) {
                        String[] bundleIdVersion = Utility.split(preloaded[i], ",");
                        String bundleVersion = (1 < bundleIdVersion.length) ? bundleIdVersion[1] : "";
                        preloadedBundles.put(bundleIdVersion[0], bundleVersion);
                        splitString[i] = bundleIdVersion[0];

                        if (i != preloaded.length - 1) {
                            preloadedString += bundleIdVersion[0] + ".zip|";
                        } else {
                            preloadedString += bundleIdVersion[0] + ".zip";
                        }
                    }
                }

                // drop saved bundles whose version no longer matches the current one
                String remoteResult = Game.bundleVersions;
                // Without usable remote version data, every saved record is kept as it is.
                if (remoteResult == null || remoteResult.equalsIgnoreCase("Bundle Name not defined")
                        || remoteResult.equalsIgnoreCase("") || remoteResult.equalsIgnoreCase("null")) {
                } else {
                    // Versions are matched by position: the i-th saved bundle is compared with the
                    // i-th remote value. For example, saved "a,1|b,2" against remote "1,3" keeps a
                    // and removes b. When the remote list is shorter, the missing version is "",
                    // so a saved non-empty version is removed.
                    String[] newPreloaded = Utility.split(remoteResult, ",");
                    for (int i = 0; i < splitString.length; i++) {
                        if (preloadedBundles.containsKey(splitString[i])) {
                            String version = (i < newPreloaded.length) ? newPreloaded[i] : "";
                            String oldVersion = preloadedBundles.get(splitString[i]);
                            if (!oldVersion.equals(version)) {
                                preloadedBundles.remove(splitString[i]);
                            }
                        }
                    }
                }
            }
        }

        // Each mission N lists mission N+1, so a request for one mission queues the next;
        // mission80 has no entry and ends the chain.
        bundleDependencies.put("maps_episode1_area01_mission01.zip",new String[]{"maps_episode1_area01_mission02.zip"});
        bundleDependencies.put("maps_episode1_area01_mission02.zip",new String[]{"maps_episode1_area01_mission03.zip"});
        bundleDependencies.put("maps_episode1_area01_mission03.zip",new String[]{"maps_episode1_area01_mission04.zip"});
        bundleDependencies.put("maps_episode1_area01_mission04.zip",new String[]{"maps_episode1_area01_mission05.zip"});
        bundleDependencies.put("maps_episode1_area01_mission05.zip",new String[]{"maps_episode1_area01_mission06.zip"});
        bundleDependencies.put("maps_episode1_area01_mission06.zip",new String[]{"maps_episode1_area01_mission07.zip"});
        bundleDependencies.put("maps_episode1_area01_mission07.zip",new String[]{"maps_episode1_area01_mission08.zip"});
        bundleDependencies.put("maps_episode1_area01_mission08.zip",new String[]{"maps_episode1_area01_mission09.zip"});
        bundleDependencies.put("maps_episode1_area01_mission09.zip",new String[]{"maps_episode1_area01_mission10.zip"});
        bundleDependencies.put("maps_episode1_area01_mission10.zip",new String[]{"maps_episode1_area01_mission11.zip"});
        bundleDependencies.put("maps_episode1_area01_mission11.zip",new String[]{"maps_episode1_area01_mission12.zip"});
        bundleDependencies.put("maps_episode1_area01_mission12.zip",new String[]{"maps_episode1_area01_mission13.zip"});
        bundleDependencies.put("maps_episode1_area01_mission13.zip",new String[]{"maps_episode1_area01_mission14.zip"});
        bundleDependencies.put("maps_episode1_area01_mission14.zip",new String[]{"maps_episode1_area01_mission15.zip"});
        bundleDependencies.put("maps_episode1_area01_mission15.zip",new String[]{"maps_episode1_area01_mission16.zip"});
        bundleDependencies.put("maps_episode1_area01_mission16.zip",new String[]{"maps_episode1_area01_mission17.zip"});
        bundleDependencies.put("maps_episode1_area01_mission17.zip",new String[]{"maps_episode1_area01_mission18.zip"});
        bundleDependencies.put("maps_episode1_area01_mission18.zip",new String[]{"maps_episode1_area01_mission19.zip"});
        bundleDependencies.put("maps_episode1_area01_mission19.zip",new String[]{"maps_episode1_area01_mission20.zip"});
        bundleDependencies.put("maps_episode1_area01_mission20.zip",new String[]{"maps_episode1_area01_mission21.zip"});
        bundleDependencies.put("maps_episode1_area01_mission21.zip",new String[]{"maps_episode1_area01_mission22.zip"});
        bundleDependencies.put("maps_episode1_area01_mission22.zip",new String[]{"maps_episode1_area01_mission23.zip"});
        bundleDependencies.put("maps_episode1_area01_mission23.zip",new String[]{"maps_episode1_area01_mission24.zip"});
        bundleDependencies.put("maps_episode1_area01_mission24.zip",new String[]{"maps_episode1_area01_mission25.zip"});
        bundleDependencies.put("maps_episode1_area01_mission25.zip",new String[]{"maps_episode1_area01_mission26.zip"});
        bundleDependencies.put("maps_episode1_area01_mission26.zip",new String[]{"maps_episode1_area01_mission27.zip"});
        bundleDependencies.put("maps_episode1_area01_mission27.zip",new String[]{"maps_episode1_area01_mission28.zip"});
        bundleDependencies.put("maps_episode1_area01_mission28.zip",new String[]{"maps_episode1_area01_mission29.zip"});
        bundleDependencies.put("maps_episode1_area01_mission29.zip",new String[]{"maps_episode1_area01_mission30.zip"});
        bundleDependencies.put("maps_episode1_area01_mission30.zip",new String[]{"maps_episode1_area01_mission31.zip"});
        bundleDependencies.put("maps_episode1_area01_mission31.zip",new String[]{"maps_episode1_area01_mission32.zip"});
        bundleDependencies.put("maps_episode1_area01_mission32.zip",new String[]{"maps_episode1_area01_mission33.zip"});
        bundleDependencies.put("maps_episode1_area01_mission33.zip",new String[]{"maps_episode1_area01_mission34.zip"});
        bundleDependencies.put("maps_episode1_area01_mission34.zip",new String[]{"maps_episode1_area01_mission35.zip"});
        bundleDependencies.put("maps_episode1_area01_mission35.zip",new String[]{"maps_episode1_area01_mission36.zip"});
        bundleDependencies.put("maps_episode1_area01_mission36.zip",new String[]{"maps_episode1_area01_mission37.zip"});
        bundleDependencies.put("maps_episode1_area01_mission37.zip",new String[]{"maps_episode1_area01_mission38.zip"});
        bundleDependencies.put("maps_episode1_area01_mission38.zip",new String[]{"maps_episode1_area01_mission39.zip"});
        bundleDependencies.put("maps_episode1_area01_mission39.zip",new String[]{"maps_episode1_area01_mission40.zip"});
        bundleDependencies.put("maps_episode1_area01_mission40.zip",new String[]{"maps_episode1_area01_mission41.zip"});
        bundleDependencies.put("maps_episode1_area01_mission41.zip",new String[]{"maps_episode1_area01_mission42.zip"});
        bundleDependencies.put("maps_episode1_area01_mission42.zip",new String[]{"maps_episode1_area01_mission43.zip"});
        bundleDependencies.put("maps_episode1_area01_mission43.zip",new String[]{"maps_episode1_area01_mission44.zip"});
        bundleDependencies.put("maps_episode1_area01_mission44.zip",new String[]{"maps_episode1_area01_mission45.zip"});
        bundleDependencies.put("maps_episode1_area01_mission45.zip",new String[]{"maps_episode1_area01_mission46.zip"});
        bundleDependencies.put("maps_episode1_area01_mission46.zip",new String[]{"maps_episode1_area01_mission47.zip"});
        bundleDependencies.put("maps_episode1_area01_mission47.zip",new String[]{"maps_episode1_area01_mission48.zip"});
        bundleDependencies.put("maps_episode1_area01_mission48.zip",new String[]{"maps_episode1_area01_mission49.zip"});
        bundleDependencies.put("maps_episode1_area01_mission49.zip",new String[]{"maps_episode1_area01_mission50.zip"});
        bundleDependencies.put("maps_episode1_area01_mission50.zip",new String[]{"maps_episode1_area01_mission51.zip"});
        bundleDependencies.put("maps_episode1_area01_mission51.zip",new String[]{"maps_episode1_area01_mission52.zip"});
        bundleDependencies.put("maps_episode1_area01_mission52.zip",new String[]{"maps_episode1_area01_mission53.zip"});
        bundleDependencies.put("maps_episode1_area01_mission53.zip",new String[]{"maps_episode1_area01_mission54.zip"});
        bundleDependencies.put("maps_episode1_area01_mission54.zip",new String[]{"maps_episode1_area01_mission55.zip"});
        bundleDependencies.put("maps_episode1_area01_mission55.zip",new String[]{"maps_episode1_area01_mission56.zip"});
        bundleDependencies.put("maps_episode1_area01_mission56.zip",new String[]{"maps_episode1_area01_mission57.zip"});
        bundleDependencies.put("maps_episode1_area01_mission57.zip",new String[]{"maps_episode1_area01_mission58.zip"});
        bundleDependencies.put("maps_episode1_area01_mission58.zip",new String[]{"maps_episode1_area01_mission59.zip"});
        bundleDependencies.put("maps_episode1_area01_mission59.zip",new String[]{"maps_episode1_area01_mission60.zip"});
        bundleDependencies.put("maps_episode1_area01_mission60.zip",new String[]{"maps_episode1_area01_mission61.zip"});
        bundleDependencies.put("maps_episode1_area01_mission61.zip",new String[]{"maps_episode1_area01_mission62.zip"});
        bundleDependencies.put("maps_episode1_area01_mission62.zip",new String[]{"maps_episode1_area01_mission63.zip"});
        bundleDependencies.put("maps_episode1_area01_mission63.zip",new String[]{"maps_episode1_area01_mission64.zip"});
        bundleDependencies.put("maps_episode1_area01_mission64.zip",new String[]{"maps_episode1_area01_mission65.zip"});
        bundleDependencies.put("maps_episode1_area01_mission65.zip",new String[]{"maps_episode1_area01_mission66.zip"});
        bundleDependencies.put("maps_episode1_area01_mission66.zip",new String[]{"maps_episode1_area01_mission67.zip"});
        bundleDependencies.put("maps_episode1_area01_mission67.zip",new String[]{"maps_episode1_area01_mission68.zip"});
        bundleDependencies.put("maps_episode1_area01_mission68.zip",new String[]{"maps_episode1_area01_mission69.zip"});
        bundleDependencies.put("maps_episode1_area01_mission69.zip",new String[]{"maps_episode1_area01_mission70.zip"});
        bundleDependencies.put("maps_episode1_area01_mission70.zip",new String[]{"maps_episode1_area01_mission71.zip"});
        bundleDependencies.put("maps_episode1_area01_mission71.zip",new String[]{"maps_episode1_area01_mission72.zip"});
        bundleDependencies.put("maps_episode1_area01_mission72.zip",new String[]{"maps_episode1_area01_mission73.zip"});
        bundleDependencies.put("maps_episode1_area01_mission73.zip",new String[]{"maps_episode1_area01_mission74.zip"});
        bundleDependencies.put("maps_episode1_area01_mission74.zip",new String[]{"maps_episode1_area01_mission75.zip"});
        bundleDependencies.put("maps_episode1_area01_mission75.zip",new String[]{"maps_episode1_area01_mission76.zip"});
        bundleDependencies.put("maps_episode1_area01_mission76.zip",new String[]{"maps_episode1_area01_mission77.zip"});
        bundleDependencies.put("maps_episode1_area01_mission77.zip",new String[]{"maps_episode1_area01_mission78.zip"});
        bundleDependencies.put("maps_episode1_area01_mission78.zip",new String[]{"maps_episode1_area01_mission79.zip"});
        bundleDependencies.put("maps_episode1_area01_mission79.zip",new String[]{"maps_episode1_area01_mission80.zip"});

        // Runs on its own thread because preloadBundle blocks through network calls and 3000 ms
        // retry sleeps. Exceptions are only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < getInitialBundles().length; i++) {
                        // Removing ".zip" lets entries be written with or without the extension.
                        String id = getInitialBundles()[i].replace(".zip","");
                        if(!isBundleAvailable(id))
                            preloadBundle(id, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sets every registered downloader inactive, whichever bundle it belongs to, and then removes
     * only the entry keyed by bundleID. When bundleID is "", as cancelBundle("") passes it, no
     * entry is removed.
     */
    public static void cancelDownloads(String bundleID) {
        if(downloaders != null) {
            for (Object bundle:downloaders.keys()) {
                FileDownloader d = downloaders.get((String) bundle);
                if(d != null) {
                    d.setActive(false);
                }
            }
            downloaders.remove(bundleID);
        }
    }

    /**
     * True once a bundle is recorded as extracted; initializes the maps on first use.
     */
    public static boolean isPreloaded(String bundleId) {
        if (preloadedBundles == null) {
            initBundles();
        }

        return preloadedBundles.containsKey(bundleId);
    }

    /**
     * preloadedBundles serves as the initialization flag here, because initBundles creates both
     * maps together.
     */
    public static boolean isPreloading(String bundleId) {
        if (preloadedBundles == null) {
            initBundles();
        }
        return preloadingBundles.containsKey(bundleId);
    }

    public static DictionaryKeyValue getPreloadingBundles(){
        return preloadingBundles;
    }


    public static boolean isBundleAvailable(String bundleID) {
        return isPreloaded(bundleID);
    }

    /**
     * Returns the packaged internal file if it exists. Otherwise, with or without a bundle match,
     * it returns the path under the local "assets_bundles_extracted" folder without checking that
     * the file exists there.
     */
    public static FileHandle getBundleFile(String path) {
        if (preloadedBundles == null) {
            initBundles();
        }

        FileHandle file = Gdx.files.internal(path);
        if (file.exists()) {
            return file;
        }

        String bundleID = getBundleNameForPath(path);
        if (bundleID == null) {
            return Gdx.files.local("assets_bundles_extracted/" + path);
        } else {
            return Gdx.files.local("assets_bundles_extracted/" + path);
        }
    }


    /**
     * Returns true when the caller must wait, either because a download was started or because the
     * path maps to no bundle. Returns false when the file is packaged internally or its bundle is
     * already extracted.
     */
    public static boolean requestBundle(String path) {
        if (preloadedBundles == null) {
            initBundles();
        }
        FileHandle file = Gdx.files.internal(path);
        if(file.exists()) return false;
        String bundleID = getBundleNameForPath(path);
        if (bundleID == null) {
            System.out.println("This file is missing from bundles please add it" + path);
            return true;
        } else {
            // a bundle marked as preloaded whose extracted folder is gone is forgotten again
            file = Gdx.files.local("assets_bundles_extracted/" + bundleID.replace("_","/").replace("Scene/","Scene_"));
            // Rewrites Storage in the same "id,version|..." format after the removal, storing ""
            // when no records are left.
            if(!file.exists() && isPreloaded(bundleID)){
                preloadedBundles.remove(bundleID);
                Object[] keys = preloadedBundles.keys();
                Object[] values = preloadedBundles.values();
                String saveString = "";
                for (int i = 0; i < keys.length; i++) {
                    String val = (i < values.length) ? values[i].toString() : "";
                    saveString += keys[i] + "," + val + "|";
                }
                Storage.putString("preloaded_assets_bundles", saveString.isEmpty() ? "" : saveString.substring(0, saveString.length() - 1));
            }
        }
        if (!isPreloaded(bundleID)) {
            // GameManager.pendingView is consumed here (reset to -1), so only the first request
            // after it was set registers that view; -1 means no view was requested.
            final int viewToSet = GameManager.pendingView;
            if(viewToSet != -1) {
                registerBundleView(bundleID, viewToSet, GameManager.currentView, true);
                GameManager.pendingView = -1;
                if(GameManager.currentView != null){
                    // Only when the current view has id 500 and its screen has id 400 (cast to
                    // ScreenLoading) does it switch to view 999, carrying over the loading
                    // progress. The cast depends on screen id 400 being a ScreenLoading.
                    if(GameManager.currentView.id == 500 && ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.id == 400){
                        ScreenLoading loading = (ScreenLoading) ViewGameplay.currentScreen;
                        // Posted so the view is released and replaced on the render thread, where
                        // libGDX requires graphics resources to be handled.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                GameView current = GameManager.currentView;
                                GameManager.currentView = null;
                                if(current != null) {
                                    current.deallocate();
                                }else{
                                    System.out.println("WEW");
                                }
                                System.gc();
                                Game.setGameView(999);
                                ViewDownloader.setProgress(ScreenLoading.progress);
                            }
                        });
                    }
                }else {
                    // With no current view, the game view is released and the dispose lists are
                    // cleared before switching to view 999.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            GameView current = Game.gameView;
                            if (current != null) {
                                current.deallocate();
                            }
                            try {
                                ListsToDisposeLists.disposeAll();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Game.setGameView(999);
                        }
                    });
                }
            } else{
                // With no pending view, only the download is started and no view switch is
                // registered.
                registerBundleView(bundleID, -1,null, true);
            }
            // Queues each dependency that is not yet extracted, but only while the requested
            // bundle itself is not marked as preloading. preloadBundleIfNeeded with
            // retryImmediatelyIfFailed set downloads on a new thread, so this returns at once.
            String[] dependencies = bundleDependencies.get(bundleID + ".zip");
            if(dependencies != null) {
                for(String dependancy: dependencies) {
                    if(!isPreloaded(dependancy) && !isPreloading(bundleID)) {
                        Debug.logInfo("Is Preloaded " + isPreloaded(bundleID)+" Is Preloading"+isPreloading(bundleID));
                        preloadBundleIfNeeded(dependancy, true,true);
                    }
                }
            }
            return true;
        } else {
            // An already extracted bundle still queues the next mission in its chain.
            String[] dependencies = bundleDependencies.get(bundleID + ".zip");
            if(dependencies != null) {
                for(String dependancy: dependencies) {
                    if(!isPreloaded(dependancy) && !isPreloading(bundleID)) {
                        Debug.logInfo("Is Preloaded " + isPreloaded(bundleID)+" Is Preloading"+isPreloading(bundleID));
                        preloadBundleIfNeeded(dependancy, true,true);
                    }
                }
            }
        }
        return false;
    }

    /**
     * The path is used directly as the key into downloaders.
     */
    public static void cancelBundle(String path) {
        cancelDownloads(path);
    }

    /**
     * Blocks the calling thread for up to three attempts, sleeping 3000 ms between them. Each
     * attempt asks the server for a url, checksum and filesize, downloads, verifies the MD5, and
     * unzips. status records why the loop ended and is passed to onDownloadFailed with reason 4.
     */
    public static void downloadBundleWithRetries(final String remoteBundleID, final String localBundleID, final boolean preload) {
        String status = "";
        // set once the downloaded bundle was unzipped or its unzip failed
        boolean handled = false;
        String downloadURLStr = "https://assets.example/RemoteAssets/getAssetBundle.php";
        boolean tooManyTries = false;
        int retryCount = 3;
        while (retryCount > 0) {
            try {
                // True only on the last attempt (retryCount 1); earlier failures fall through to
                // the decrement and sleep.
                tooManyTries = retryCount <= 1;

                // Without internet, the last attempt gives up; only a foreground request (preload
                // false) reports reason 3.
                if (!ViewDownloader.isInternetAvailable()) {
                    if (tooManyTries) {
                        System.out.println("Max tries over..no internet" + localBundleID +" is On bg "+preload);
                        if(!preload){
                            onDownloadFailed(localBundleID, 3,"");
                        }

                        status = "noInternet";
                        break;
                    }
                } else {
                    // Non-desktop builds send the request parameters gathered by the platform
                    // utility; desktop sends a fixed package name and app version.
                    String headerDataStr = Gdx.app.getType() != Application.ApplicationType.Desktop
                            ? com.taltavik.riextensions.utilities.Utility.toUrlParameters(com.taltavik.riextensions.utilities.Utility.getRequestParameters(false))
                            : "&packageName=com.example.game" + "&appVersion=150";
                    String responseStr = PlatformService.sendPostRequest(downloadURLStr,headerDataStr+"&bundleName="+remoteBundleID + ".zip");

                    // The response must be JSON with "url", "checksum" and "filesize"; a null
                    // response goes straight to the last-try check below.
                    if (responseStr != null) {
                        JsonValue serverResponse = new JsonReader().parse(responseStr);
                        String url = serverResponse.getString("url");
                        String checksum = serverResponse.getString("checksum");
                        long filesize = serverResponse.getLong("filesize");

                        FileDownloader downloader = new FileDownloader(1);
                        // Foreground downloads get priority 3; background ones keep the default.
                        if (!preload) {
                            downloader.priority = 3;
                        }
                        downloaders.put(localBundleID, downloader);
                        // The checksum is computed right after download returns, so this code
                        // relies on the zip being complete by then.
                        downloader.download(remoteBundleID, url, Gdx.files.local("assets_bundles/" + remoteBundleID + ".zip"), filesize, preload);

                        FileHandle file = Gdx.files.local("assets_bundles/" + remoteBundleID + ".zip");
                        boolean checksumMatch = false;
                        try {
                            checksumMatch = computeMd5(file).equals(checksum);
                        } catch (GdxRuntimeException e) {
                            e.printStackTrace();
                        }
                        // A mismatch, including the "" that computeMd5 returns on error, deletes
                        // the zip and leads to another attempt or the last-try report.
                        if (!checksumMatch) {
                            System.out.println("Incorrect bundle checksum: " + computeMd5(file) + " :" + remoteBundleID);
                            deleteBundleFile(file);
                        } else if (file.exists() && checksumMatch) {
                            System.out.println("Asset bundle found in remote storage: " + remoteBundleID);

                            if (unzipBundle(file, Gdx.files.getLocalStoragePath() + "assets_bundles_extracted/")) {
                                // The server checksum is stored as the bundle's version. The save
                                // is posted to the render thread, so isPreloaded can still be
                                // false for a short time afterward.
                                savePreloadedBundle(localBundleID, checksum);
                                deleteBundleFile(file);
                                preloadingBundles.remove(localBundleID);
                                // With no view registered for this bundle, the loop ends here and
                                // no view switch happens.
                                if(bundleViewIds.get(localBundleID) == null){
                                    status = "noViewToSet";
                                    break;
                                }
                                final int viewToSet = bundleViewIds.get(localBundleID);
                                // Switches only if a view was registered and either this is a
                                // foreground download or a foreground request attached to this
                                // background one.
                                if(viewToSet != -1 && (!preload||foregroundBundles.containsKey(localBundleID))){
                                    System.out.println("Setting gameView:"+viewToSet);
                                    PlatformService.prepareForViewChange();
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The view stored when the bundle was requested is
                                            // released, its records are cleared and downloaders
                                            // are deactivated before the new view is set.
                                            GameView view = (GameView) getBundleViews().get(localBundleID);
                                            try {
                                                if(view != null)view.deallocate();
                                                getBundleViews().remove(localBundleID);
                                                cancelBundle("");
                                                getDownloaders().remove(localBundleID);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                ListsToDisposeLists.disposeAll();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            Game.setGameView(viewToSet);
                                        }
                                    });
                                }
                                // handled keeps the check after the loop from reporting a failure
                                // for a bundle that was dealt with.
                                handled = true;
                                foregroundBundles.remove(localBundleID);
                                bundleViewIds.remove(localBundleID);
                                status = "unzipSuccess";
                                break;
                            } else {
                                // On a failed unzip, the zip and the in-progress record are
                                // dropped and a foreground request reports reason 1; no further
                                // attempt is made.
                                handled = true;
                                deleteBundleFile(file);
                                preloadingBundles.remove(localBundleID);
                                System.out.println("unzip failed.." + localBundleID +" is On bg "+preload);
                                if(!preload){
                                    onDownloadFailed(localBundleID, 1,"");
                                }
                                downloaders.remove(localBundleID);
                                status = "unzipFailed";
                                break;
                            }
                        }
                    }
                    // Reached on the last attempt when the response was null, the checksum failed,
                    // or the file was missing. A foreground request reports reason 2 together with
                    // the raw response.
                    if (tooManyTries) {
                        System.out.println("Max tries over..but internet is connected" + localBundleID +" is On bg "+preload);
                        if(!preload){
                            onDownloadFailed(localBundleID, 2,"serverResponse_"+responseStr);
                        }
                        status = "triesOver";
                        break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                status = "";
                break;
            }

            // Printed after every attempt that did not break out of the loop, just before the
            // retry count drops.
            System.out.println("Max tries over.." + localBundleID +" is On bg "+preload);
            retryCount--;
            if (retryCount > 0) {
                PlatformService.sleepThread(3000);
            }
        }

        // A request still waiting in the foreground that was never handled gets reason 4 along
        // with the last status.
        if (foregroundBundles.containsKey(localBundleID) && !handled) {
            downloaders.remove(localBundleID);
            foregroundBundles.remove(localBundleID);
            onDownloadFailed(localBundleID, 4, status);
        }
        // Always cleared so that a later request can start the bundle again.
        preloadingBundles.remove(localBundleID);

    }

    /**
     * Accepts a path or an id, with or without ".zip". For example,
     * "maps/episode1/area01/mission06.zip" gives remote id "maps/episode1/area01/mission06" for
     * the server and local id "maps_episode1_area01_mission06" for the maps. Returns true only if
     * the bundle is already recorded or was extracted here; it returns false when a download is
     * started or already running.
     */
    public static boolean tryPreloadBundle(String bundleName, final boolean preload, boolean retryImmediatelyIfFailed) {
        if (preloadedBundles == null) {
            initBundles();
        }
        final String remoteBundleID = bundleName.replace(".zip", "");
        String bundleID = remoteBundleID.replace("/", "_");
        try {
            final String localBundleID = bundleID;
            if (isPreloaded(localBundleID)) {
                System.out.println("Asset Bundle already preloaded:" + localBundleID);
                return true;
            } else if(preloadingBundles.containsKey(localBundleID)) {

                // A foreground request for a bundle already downloading in the background marks it
                // as awaited and moves its downloader to the foreground, without starting a second
                // download.
                if(!preload){
                    foregroundBundles.put(remoteBundleID,remoteBundleID);
                    FileDownloader downloader = downloaders.get(localBundleID);
                    if(downloader != null){
                        downloader.setBackground(false,localBundleID);
                    }
                    System.out.println("Preloading on foregroud:" + localBundleID);
                }
                System.out.println("Asset Bundle already preloading:" + localBundleID);
                return false;
            } else {
                System.out.println("Preloading Asset bundle:" + localBundleID);
            }

            // Marked before any work, so concurrent calls see the bundle as in progress and do not
            // start it twice.
            preloadingBundles.put(localBundleID, "");
            // A zip packaged with the app is checked first, then one left in local storage by an
            // earlier download.
            FileHandle file = Gdx.files.internal("assets_bundles/" + remoteBundleID + ".zip");

            if (file.exists()) {
                System.out.println("Asset bundle found in internal storage: " + remoteBundleID);
                if (isPreloaded(localBundleID)) {
                    if (unzipBundle(file, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator)) {
                        savePreloadedBundle(localBundleID, "");
                        preloadingBundles.remove(localBundleID);
                        return true;
                    } else {
                        System.out.println("Asset bundle unzip failed: " + remoteBundleID);
                    }
                }

            }

            file = Gdx.files.local("assets_bundles/" + remoteBundleID + ".zip");

            // When the condition below fails, the local zip is deleted and a fresh download
            // follows.
            if (file.exists()) {
                System.out.println("Asset bundle found in local storage: " + remoteBundleID);
                if (isPreloaded(localBundleID) && unzipBundle(file, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator)) {
                    savePreloadedBundle(localBundleID, "");
                    file.delete();
                    preloadingBundles.remove(localBundleID);
                    return true;
                } else {
                    System.out.println("Asset bundle unzip failed, deleting...: " + remoteBundleID);
                    file.delete();
                }

            }

            // With retryImmediatelyIfFailed the download runs on a new thread and this returns
            // false at once; otherwise it runs on the calling thread and blocks through its three
            // attempts.
            if(retryImmediatelyIfFailed) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadBundle(remoteBundleID, localBundleID,preload);
                        getPreloadingBundles().remove(localBundleID);
                    }
                }).start();
            } else{
                downloadBundleWithRetries(remoteBundleID, localBundleID,preload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes on a background thread. The first try comes only after a 3000 ms sleep, and it
     * repeats while the file exists, at most 10 times (about 30 seconds), then logs the count.
     */
    public static void deleteBundleFile(final FileHandle file){
        new Thread(new Runnable() {
            @Override
            public void run() {
                int maxTries = 0;
                while(file.exists() && maxTries < 10){
                    maxTries++;
                    PlatformService.sleepThread(3000);
                    file.delete();
                }
                System.out.println("MAX TRIES = "+maxTries+" "+file.file().getPath());
            }
        }).start();
    }

    /**
     * Limits onDownloadFailed to one switch to view 505 at a time. The posted runnable resets it
     * to true after that switch, and initBundles also resets it.
     */
    public static boolean menuPending = true;

    /**
     * Returns the value it was given, so it can be used inline.
     */
    public static boolean setMenuPending(boolean pending) {
        menuPending = pending;
        return pending;
    }

    /**
     * Reason codes as passed by the callers here: 1 unzip failed, 2 attempts used up with
     * internet, 3 no internet, 4 a foreground request was left unhandled. If the current view
     * already has id 505, nothing is posted and menuPending stays false until initBundles or
     * setMenuPending resets it.
     */
    public static void onDownloadFailed(String bundleName, int reason,String details) {
        cancelDownloads(bundleName);
        if(menuPending) {
            menuPending = false;
            System.out.println("Setting gameView:Menu View");
            PlatformService.prepareForViewChange();
            final GameView currView = GameManager.currentView;
            if (currView != null && currView.id == 505) {

            }else{
                // On the render thread it releases the current view, resets download progress,
                // disposes lists, shows view 505 and a dialog, and then logs a "downloadFailed"
                // analytics event with reason, bundle and details.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        GameView current = GameManager.currentView;
                        GameManager.currentView = null;
                        if (current != null) {
                            current.deallocate();
                        }
                        ViewDownloader.setProgress(0);
                        try {
                            ListsToDisposeLists.disposeAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Game.setGameView(505);
                        setMenuPending(true);
                        PlatformService.showInfoDialog("No Internet Connection", "Please check your internet connection and try again later. ");
                        com.taltavik.platform.DictionaryKeyValue additionalDetails = new com.taltavik.platform.DictionaryKeyValue();
                        additionalDetails.put("reason", Integer.valueOf(reason));
                        additionalDetails.put("bundle", bundleName);
                        additionalDetails.put("details", details);
                        AnalyticsManager.logEvent("downloadFailed", additionalDetails, false);
                    }
                });
            }
        }
    }

    /**
     * Posted to the render thread, where the map update and the Storage write happen later.
     * postRunnable calls run() on the wrapped Thread, so no separate thread starts. For example,
     * {a:"1", b:""} is saved as "a,1|b,". The map always holds at least the new key, so cutting
     * the trailing '|' is always possible.
     */
    public static void savePreloadedBundle(final String key, final String value) {
        Gdx.app.postRunnable(new Thread(new Runnable() {
            @Override
            public void run() {
                preloadedBundles.put(key,value);
                Object[] keys = preloadedBundles.keys();
                Object[] values = preloadedBundles.values();
                String saveString = "";
                for (int i = 0; i < keys.length; i++) {
                    String val = (i < values.length) ? values[i].toString() : "";
                    saveString += keys[i] + "," + val + "|";
                }
                Storage.putString("preloaded_assets_bundles", saveString.substring(0, saveString.length() - 1));
            }
        }));
    }

    /**
     * Makes up to three calls of tryPreloadBundle with retryImmediatelyIfFailed false, each
     * running its own three download attempts, so the server can be tried up to nine times.
     * tryPreloadBundle returns false after a download it ran, so success is seen only on the next
     * pass, once the posted save has recorded the bundle.
     */
    public static void preloadBundleWithRetries(String bundleName, boolean preload) {
        if (!isPreloaded(bundleName)) {
            int retryCount = 3;
            while (retryCount > 0) {
                if (tryPreloadBundle(bundleName, preload,false)) {
                    break;
                }
                retryCount--;
                if (retryCount > 0) {
                    PlatformService.sleepThread(3000);
                }
            }
            // Reaching 0 means no pass returned true.
            if (retryCount == 0) {
                System.out.println("Assets bundle preloading failed: " + bundleName);
            }
        }
    }

    /**
     * Returns true only if at least one file entry was written, so an archive holding only
     * directories returns false. If an IOException occurs partway, the result reflects whatever
     * was written before it.
     */
    public static boolean unzipBundle(FileHandle f, String destinationFolder) {

        File destFolder = new File(destinationFolder);
        if (!destFolder.exists()) {
            destFolder.mkdirs();
        }
        byte[] buffer = new byte[1024];
        boolean status = false;
        try {
            String destPath = destFolder.getCanonicalPath();
            ZipInputStream zis = new ZipInputStream(f.read());
            ZipEntry ze = zis.getNextEntry();

            while (ze != null) {

                // Backslash separators are normalized so archives built on Windows unpack into the
                // same folders.
                String fileName = ze.getName().replace("\\","/");
                File newFile = new File(destinationFolder, fileName);
                // entries must stay inside the destination folder
                String newPath = newFile.getCanonicalPath();
                // For example, an entry "../x" resolves outside destPath, which rejects the whole
                // bundle; files already written stay on disk.
                if (!newPath.equals(destPath) && !newPath.startsWith(destPath + File.separator)) {
                    return false;
                }
                // A directory entry creates itself; a file entry creates its parent directory. The
                // call fails only when the folder is missing and cannot be made.
                File dir = ze.isDirectory() ? newFile : newFile.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    return false;
                }
                if (ze.isDirectory()) {
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                } else {
                    FileOutputStream fos = new FileOutputStream(newFile);
                    int len;
                    // Copies in 1 KB chunks until the current entry's data is exhausted.
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    status = true;
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                }
            }
            zis.closeEntry();
            zis.close();
            f.read().close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return status;
    }


    /**
     * Blocking wrapper; the caller's thread waits through all retries and sleeps.
     */
    public static void preloadBundle(String bundleId,boolean preload) {
        preloadBundleWithRetries(bundleId,preload);
    }

    public static void preloadBundleIfNeeded(String bundleId,boolean preload,boolean retryImmediatelyIfFailed) {
        if (!isPreloaded(bundleId)) {
            tryPreloadBundle(bundleId,preload,retryImmediatelyIfFailed);
        }
    }

    /**
     * Keeps the first view and GameView registered for a bundle, then always starts the download
     * as a foreground request on a new thread.
     */
    public static void registerBundleView(String bundleId,int view,GameView gameView,boolean preload) {
        if(view != -1 && !bundleViewIds.containsKey(bundleId)) {
            bundleViewIds.put(bundleId, view);
        }
        if(gameView != null && !bundleViews.containsKey(bundleId))bundleViews.put(bundleId, gameView);
        preloadBundleIfNeeded(bundleId,false,true);
    }

    /**
     * The inBackground flag is passed on as preload.
     */
    public static void downloadBundle(final String remoteBundleID, final String id,boolean inBackground) {
        downloadBundleWithRetries(remoteBundleID,id,inBackground);
    }

    /**
     * Reads the file in 16 KB chunks into an MD5 digest and formats it as lowercase hex.
     * BigInteger drops leading zeros, so a digest starting with byte 0x0a gives 31 characters,
     * which are padded back to 32. Returns "" on any exception.
     */
    public static String computeMd5(FileHandle file) {
        try {
            int readBytes;
            byte[] buffer = new byte[16384];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream is = file.read();
            while ((readBytes = is.read(buffer)) > 0) {
                digest.update(buffer, 0, readBytes);
            }
            byte[] content = digest.digest();
            String result = new BigInteger(1, content).toString(16);
            while (result.length() < 32) {
                result = "0" + result;
            }
            is.close();
            return result;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Normalizes separators and trims one leading and one trailing '/'. Paths that already point
     * inside the extracted folder return null. A mission prefix matches only when followed by the
     * end of the path, a space, or '/'. For example, "maps/episode1/area01/mission07/tiles.png"
     * gives "maps_episode1_area01_mission07", while a segment such as "mission070" does not match
     * mission07.
     */
    public static String getBundleNameForPath(String path) {
        path = path.replace('\\', '/');
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }

        if (!path.contains("assets_bundles_extracted")) {
            for (int i = 0; i < episode1Missions.length; i++) {
                if(path.contains(episode1Missions[i])) {
                    int endIndex = path.indexOf(episode1Missions[i])+episode1Missions[i].length();
                    if (endIndex == path.length() || path.charAt(endIndex) == ' ' || path.charAt(endIndex) == '/') {
                        // For a prefix that ends in '/', the last segment of the path is appended
                        // before '/' is turned into '_'.
                        if(episode1Missions[i].endsWith("/")){
                            return (episode1Missions[i] + path.substring(path.lastIndexOf("/") + 1)).replace("/","_");
                        }
                        else {
                            return episode1Missions[i].replace("/","_");
                        }
                    }
                }
            }

        }

        return null;
    }

}
