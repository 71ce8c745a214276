/*
 * Runs a full-screen game catalogue shown as rows of game tiles. Static helpers load a JSON store
 * config, make sure the asset bundle it names is present and matches its checksum, and then show
 * the store view. Instance methods update, render and route key and touch input for that view.
 * Every move, tap and key changes the static selectedGame through selectGame, and openGame passes
 * the chosen game to its referral link, first freeing tile images on low-RAM devices. dispose
 * restores the rotated camera and frees bitmaps, fonts and tiles.
 */
package com.taltavik.riextensions.pushmessage.mockStore;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.Point;
import com.taltavik.ext_gamemanager.Sound;
import com.taltavik.ext_gamemanager.Timer;
import com.taltavik.ext_gamemanager.assetbundles.AssetBundleManagerListner;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.ProgressSpinnerAndroid;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class MockStoreManager {

    /**
     * Layout tuning values in screen units. imageScale is recomputed in selectGame so the header
     * image fits bottomMenuHeight, which has no initializer here and so starts at 0 unless
     * assigned.
     */
    public static float
        fontScale = 0.5f,
        imageScale = 0.568f,
        selectedScale = 0.34f,
        zoomFactor = 1.1f,
        topMenuScale = 0.2f,
        topMenuAngle = 45.0f,
        textOffset = 11.0f,
        rowSpacing = 25.0f,
        bottomMenuScale = 0.8f,
        bottomMenuHeight;
    /**
     * repeatActive gates onKeyDown and is set when holdTimer fires. touchInProgress blocks a
     * second touch-down until touch-up. purchaseInProgress stops openGame from running twice at
     * once. showingPleaseWait switches render to the wait screen once releaseImages has run.
     */
    public boolean
        repeatActive,
        touchHeld,
        touchInProgress,
        purchaseInProgress,
        showingPleaseWait;
    /**
     * Key code that actionTimer keeps repeating through handleKeyRepeat; -999 means none.
     */
    public int pendingKey;
    public static GdxGameFont footerFont;
    /**
     * While cameraResetPending is set, update recentres the camera every frame and dispose undoes
     * the camera rotation. configRequested keeps openStore from starting a second config-loading
     * thread. storeReady lets openStore skip all bundle checks.
     */
    public static boolean
            cameraResetPending,
        configRequested, storeReady;
    public static Point cameraOrigin;
    public static float startX;
    public static float textScale = 1.0f, screenWidth = 1280.0f, screenHeight = 720.0f;
    public static Point lastTouchPoint = new Point();
    /**
     * Holds key codes currently held down, so onKeyDown ignores a key that is already down until
     * onKeyUp removes it.
     */
    public HashSet pressedKeys;
    /**
     * Default config endpoint, replaced in loadConfig when remote config gives a non-empty
     * "mockstoreURL".
     */
    public static String configUrl = "https://store.example/javaMockstore/index2.php";
    public static ProgressSpinnerAndroid progressSpinner;
    public Bitmap filledStar, emptyStar;
    public static Bitmap backgroundBitmap, placeholderBitmap;
    public Camera camera;
    public Timer holdTimer;
    public Timer actionTimer;
    public ArrayList rows;
    public static GameInfo selectedGame;
    public static ArrayList cachedAssets = new ArrayList();
    public static float pixelScale;
    public static boolean progressSpinnerVisible, assetBundleReady;
    /**
     * Parsed store config, null until a load succeeds; the code reads the name and "checksum" of
     * assetsInfo.assetBundleInfo[0] from it.
     */
    public static JsonValue storeConfig;
    /**
     * When true, loadConfig parses riStoreConfig.json from internal files instead of posting to
     * the server.
     */
    public static boolean useLocalConfig;
    public GdxGameFont gameFont;
    public static GdxGameFont titleFont;
    public SmoothScrollingPoint scroller;
    public static ExecutorService executorService;
    public static String spotName;
    public static String serverEventUrl = "https://events.example/Analytics/fireServerSideEvents.php";
    public static int invalidIndex = -1;
    public Sound clickSound;
    public RowInfo activeRow;
    public float iconScale;
    /**
     * Sets progressSpinnerVisible so that hideProgressSpinner acts, and builds a new spinner when
     * the last one was dismissed and nulled.
     */
    public static void showProgressSpinner() {
        progressSpinnerVisible = true;
        CloudSyncUtils.logDebugUntagged("showProgressSpinner");
        if (progressSpinner == null)
            progressSpinner = new ProgressSpinnerAndroid(true);

        progressSpinner.setMessage2("Please wait...");

        progressSpinner.setVisible(true);
    }

    /**
     * Takes one of three paths. If storeReady is set, or the bundle is flagged ready and
     * preloaded, view 15 is shown at once. If a config exists, the bundle download starts and the
     * view opens when the listener reports it. With no config, the user is asked to retry and the
     * config loads on a background thread. Each path hides the spinner before returning; the guard
     * in hideProgressSpinner makes the second call harmless.
     */
    public static void openStore() {
        showProgressSpinner();

        if (storeReady) {
            reportMoreGamesClick();
            ExtensionGDX.showView(15);
        } else {
            // Both assetBundleReady and the preloaded check are needed here; a bundle that is on
            // disk but not flagged ready falls through to the checksum check below.
            if ((assetBundleReady && storeConfig != null) && AssetsBundleManager.isPreloaded(storeConfig.get("assetsInfo").get("assetBundleInfo").get(0).name.replace(".zip", ""))) {
                reportMoreGamesClick();
                ExtensionGDX.showView(15);
            } else {
                if (storeConfig != null) {
                    final String bundleName = storeConfig.get("assetsInfo").get("assetBundleInfo").get(0).name.replace(".zip", "");
                    final String checksum = storeConfig.get("assetsInfo").get("assetBundleInfo").get(0).getString("checksum");
                    // A preloaded bundle whose stored checksum differs from the config's checksum
                    // has its files deleted before the preload check that follows.
                    if (AssetsBundleManager.isPreloaded(bundleName) && !((String) AssetsBundleManager.bundleChecksums.get(bundleName)).equals(checksum))
                        AssetsBundleManager.deleteBundleFiles(bundleName);

                    if (!AssetsBundleManager.isPreloaded(bundleName)) {
                        AssetsBundleManager.preloadBundle(bundleName, false, false, storeConfig.get("assetsInfo").get("assetBundleInfo").get(0));
                        // The listener sees every bundle event. Only the event for this bundle
                        // marks it ready, opens the view and unregisters the listener, so the view
                        // opens once.
                        AssetsBundleManager.registerListener(new AssetBundleManagerListner() {
                            @Override
                            public void onBundleEvent(String downloadedBundleName) {
                                if (bundleName.equals(downloadedBundleName)) {
                                    MockStoreManager.setAssetBundleReady(true);
                                    MockStoreManager.reportMoreGamesClick();
                                    ExtensionGDX.showView(15);
                                    AssetsBundleManager.unregisterListener(this);
                                }
                            }
                        });
                    } else
                        ExtensionGDX.gameClient.showDialogBox("Currently unavailable", "Please try again Later.", true, new DialogBoxButtonInfo("Ok"));
                } else {
                    ExtensionGDX.gameClient.showDialogBox("Currently unavailable","Please try again Later.", true, new DialogBoxButtonInfo("Ok"));
                    // If a load is already running, only the message is shown. Otherwise the flag
                    // is set before the thread starts and cleared in finally, so a failed load
                    // still lets a later openStore try again.
                    if(configRequested){
                    hideProgressSpinner();
                    return;}
                    configRequested = true;
                    hideProgressSpinner();
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // Passing true makes loadConfig start any bundle preload with
                                // immediate set to true.
                                loadConfig(true);
                            } finally {
                                configRequested = false;
                            }
                        }
                    }).start();
                }
            }
        }

        hideProgressSpinner();
    }

    /**
     * Builds a referrer string that uses iconPath as both utm_source and utm_campaign. It drops
     * the first character of the encoded parameter string, URL-encodes the rest, appends it to
     * headerUrl as "&referrer=" and hands that to the install-referrer provider. The link opened
     * is always the plain headerUrl. An encoding failure only skips the referrer report.
     */
    public static void openReferralLink(GameInfo gameInfo) {
        DictionaryKeyValue referrerData = new DictionaryKeyValue();
        referrerData.put("utm_source", gameInfo.iconPath);
        referrerData.put("utm_campaign", gameInfo.iconPath);

        try {
            String encodedData = URLEncoder.encode(Utility.encodeParams(referrerData).substring(1), "UTF-8");
            String refLink = gameInfo.headerUrl + "&referrer=" + encodedData;
            ExtensionManager.installReferrerProvider.onReferrerReceived(refLink);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Utility.openLink(gameInfo.headerUrl);
    }

    /**
     * Stores the flag and returns the value it stored.
     */
    public static boolean setAssetBundleReady(boolean ready) {
        assetBundleReady = ready;
        return ready;
    }

    public static void reopenStore() {
        openStore();
    }

    public static void reportMoreGamesClick() {
        sendMoreGamesEvent();
    }

    /**
     * Stores the flag and returns the value it stored.
     */
    public static boolean setConfigRequested(boolean requested) {
        configRequested = requested;
        return requested;
    }

    public static void startGameFromManager(MockStoreManager manager, GameInfo gameInfo) {
        manager.openGame(gameInfo);
    }

    public static void openGameLink(GameInfo info) {
        openReferralLink(info);
    }

    /**
     * Sets the given manager's purchaseInProgress and returns the value stored.
     */
    public static boolean setPurchaseInProgress(MockStoreManager manager, boolean inProgress) {
        manager.purchaseInProgress = inProgress;
        return inProgress;
    }

    /**
     * Any exception from analytics is swallowed, so a failed event never stops the store from
     * opening.
     */
    public static void sendMoreGamesEvent() {
        try {
            DictionaryKeyValue param = new DictionaryKeyValue();
            param.put("spot", spotName);
            AnalyticsManager.logEvent("more_games_button_click_ri", param, true);
        } catch (Exception e) {

        }

    }

    /**
     * Euclidean distance; for example, (0,0) to (3,4) gives 5.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Makes a blocking network call unless useLocalConfig is set, so callers run it off the render
     * thread. A null or empty response leaves any earlier storeConfig in place. With a config
     * loaded, it starts the bundle download if the bundle is neither downloading nor present;
     * otherwise it marks the bundle ready at once.
     */
    public static void loadConfig(boolean immediate) {
        if (!useLocalConfig) {
            DictionaryKeyValue params = Utility.getPostParamsWithFlag(true);
            String paramString = Utility.encodeParams(params);
            // Two keys differing only in case are read: "mockstoreURL" updates configUrl, and
            // "mockStoreURL" picks the request URL, falling back to configUrl.
            if (!RemoteConfigManager.getStringOrDefault("mockstoreURL", "").equals(""))
                configUrl = RemoteConfigManager.getStringOrDefault("mockstoreURL", configUrl);

            String response = Utility.getServerResponse(RemoteConfigManager.getStringOrDefault("mockStoreURL", configUrl), paramString, "POST");
            if ((response != null) && !response.equals(""))
                storeConfig = new JsonReader().parse(response);

        } else
            storeConfig = new JsonReader().parse(Gdx.files.getFileHandle("riStoreConfig.json", Files.FileType.Internal));

        if (storeConfig != null) {
            final String bundleName = storeConfig.get("assetsInfo").get("assetBundleInfo").get(0).name.replace(".zip", "");
            String checksum = storeConfig.get("assetsInfo").get("assetBundleInfo").get(0).getString("checksum");
            if (AssetsBundleManager.isPreloaded(bundleName) && !((String) AssetsBundleManager.bundleChecksums.get(bundleName)).equals(checksum))
                AssetsBundleManager.deleteBundleFiles(bundleName);

            // Skipping bundles that are already preloading keeps a second download of the same
            // bundle from starting. The else branch sets assetBundleReady even while a download is
            // still running.
            if (!AssetsBundleManager.isPreloading(bundleName) && !AssetsBundleManager.isPreloaded(bundleName)) {
                AssetsBundleManager.preloadBundle(bundleName, immediate, immediate, storeConfig.get("assetsInfo").get("assetBundleInfo").get(0));
                AssetsBundleManager.registerListener(new AssetBundleManagerListner() {
                    @Override
                    public void onBundleEvent(String downloadedBundleName) {
                        if (bundleName.equals(downloadedBundleName)) {
                            MockStoreManager.setAssetBundleReady(true);
                            AssetsBundleManager.unregisterListener(this);
                        }
                    }
                });
            } else
                assetBundleReady = true;
        }
    }

    /**
     * Returns early when no spinner is shown, so extra calls do nothing. Nulling the spinner makes
     * the next showProgressSpinner create a new one.
     */
    public static void hideProgressSpinner() {

        if (!progressSpinnerVisible)
            return;

        CloudSyncUtils.logDebugUntagged("hideProgressSpinner");
        progressSpinnerVisible = false;
        progressSpinner.setVisible(false);
        progressSpinner.dismissAsync();
        progressSpinner = null;
    }

    /**
     * Sends a blocking JSON POST made of the default post params plus a fixed service name,
     * package and session data. Under eventParameters it nests the game's iconPath as campaign_id,
     * its name and its headerUrl. day_num and android_id are copied only when the default params
     * contain them. The event is built even when server-side events are disabled, but nothing is
     * sent then.
     */
    public static void sendServerSideEvent(String eventName, GameInfo info) {
        DictionaryKeyValue params = Utility.getPostParamsDefault();
        params.put("serverSideServiceName", "mockstore");
        params.put("eventName", eventName);
        params.put("spot", spotName);
        params.put("sessionTimeStamp", Long.toString(RIAnalyticsAgent.sessionStartTime));
        params.put("packageName", "com.example.mockstore");
        params.put("countryISO", RIAnalyticsHelper.getCountry());
        DictionaryKeyValue eventParams = new DictionaryKeyValue();
        eventParams.put("campaign_id", info.iconPath);
        eventParams.put("game_name", info.gameName);
        eventParams.put("url", info.headerUrl);
        if (params.containsKey("day_num"))
            eventParams.put("day_num", (String) params.get("day_num"));
        if (params.containsKey("android_id"))
            eventParams.put("android_id", (String) params.get("android_id"));
        eventParams.put("session_num", (String) params.get("launchCount"));
        params.put("eventParameters", new JSONObject(eventParams.map));
        try {
            if (ExtensionManager.disableServerSideEvents)
                return;

            serverEventUrl = RemoteConfigManager.getStringOrDefault("serverSideEventUrl", serverEventUrl);
            URL url = new URL(serverEventUrl);
            JSONObject body = new JSONObject(params.map);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Waits up to 15 s to connect and 10 s for a read.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(body.toString().getBytes("UTF-8"));
            outputStream.close();
            // Reading the status code makes the request complete; the response body is ignored and
            // any error is only printed.
            connection.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new thread for each call, so the caller never waits on the network.
     */
    public static void sendServerSideEventAsync(String eventName, GameInfo info) {
        new Thread(() -> sendServerSideEvent(eventName, info)).start();
    }

    /**
     * Finds the selected tile in its row by identity and selects the one before it; for example,
     * index 2 becomes index 1. At index 0 nothing happens. The row is laid out from the left and
     * then recentred.
     */
    public final void moveLeft() {
        for (int i = 0; i < ((RowInfo) rows.get(selectedGame.slot)).gameInfos.size(); ++i) {
            if (((RowInfo) rows.get(selectedGame.slot)).gameInfos.get(i) == selectedGame) {
                if (i != 0) {
                    selectGame(((RowInfo) rows.get(selectedGame.slot)).gameInfos.get(i - 1));
                    refreshSelectedRow();
                    ((RowInfo) rows.get(selectedGame.slot)).recenter();
                }
                break;
            }
        }
    }

    /**
     * Mirrors moveLeft: it selects the next tile unless the selected tile is last, then lays out
     * the row and snaps it to its start.
     */
    public final void moveRight() {
        for (int i = 0; i < ((RowInfo) this.rows.get(this.selectedGame.slot)).gameInfos.size(); ++i) {
            if (((RowInfo) rows.get(selectedGame.slot)).gameInfos.get(i) == selectedGame) {
                if (i != ((RowInfo) this.rows.get(this.selectedGame.slot)).gameInfos.size() - 1) {
                    selectGame(((RowInfo) this.rows.get(this.selectedGame.slot)).gameInfos.get(i + 1));
                    refreshSelectedRow();
                    ((RowInfo) this.rows.get(this.selectedGame.slot)).snapToStart();
                }
                break;
            }
        }
    }

    /**
     * Selects the first tile of the next row that is on screen; on the last row, or when no tile
     * is visible, nothing changes. The old row resets if its tile was at index 0 and is otherwise
     * laid out from the right. The new row resets or is laid out from the left in the same way.
     */
    public final void moveDown() {
        if (selectedGame.slot != rows.size() - 1) {
            RowInfo nextRow = (RowInfo) rows.get(selectedGame.slot + 1);
            int index = selectedGame.index;
            int slot = selectedGame.slot;
            for (int i = 0; i < nextRow.gameInfos.size(); ++i) {
                GameInfo gameInfo = nextRow.gameInfos.get(i);
                if (gameInfo.isOnScreen()) {
                    selectGame(gameInfo);
                    if (index == 0)
                        ((RowInfo) rows.get(slot)).resetPosition();
                    else
                        ((RowInfo) rows.get(slot)).layoutFromRight();

                    if (selectedGame.index == 0)
                        nextRow.resetPosition();
                    else
                        nextRow.layoutFromLeft();

                    // Shifts the scroller by the gap between the first two rows' offsets; with
                    // offsets 300 and 100 it moves by 200. rows must hold at least two entries,
                    // which the last-row check ensures.
                    this.scroller.offsetBy(((RowInfo) rows.get(0)).currentOffset - ((RowInfo) rows.get(1)).currentOffset);
                    return;
                }
            }
        }
    }

    /**
     * Works like moveDown toward the row above, with nothing done on row 0.
     */
    public final void moveUp() {
        if (selectedGame.slot != 0) {
            RowInfo upperRow = (RowInfo) rows.get(selectedGame.slot - 1);
            int index = selectedGame.index;
            int slot = selectedGame.slot;
            for (int i = 0; i < upperRow.gameInfos.size(); ++i) {
                GameInfo gameInfo = upperRow.gameInfos.get(i);
                if (gameInfo.isOnScreen()) {
                    selectGame(gameInfo);
                    if (index == 0)
                        ((RowInfo) rows.get(slot)).resetPosition();
                    else
                        ((RowInfo) rows.get(slot)).layoutFromRight();

                    if (selectedGame.index == 0)
                        upperRow.resetPosition();
                    else
                        upperRow.layoutFromLeft();

                    // Uses the same row gap as moveDown with the sign flipped, so one step down
                    // and one step up cancel.
                    this.scroller.offsetBy(-(((RowInfo) rows.get(0)).currentOffset - ((RowInfo) rows.get(1)).currentOffset));
                    break;
                }
            }
        }
    }

    /**
     * Unselects the previous tile: on Fire TV it shrinks back, it loses its icon flag, its row is
     * unselected and its header image is released. The new tile is then flagged, repositioned,
     * zoomed on Fire TV, and the virtual mouse moves to it. The click sound plays only when a
     * previous tile existed. imageScale then fits the header width to bottomMenuHeight; for
     * example, 200 / 400 gives 0.5.
     */
    public void selectGame(final GameInfo gameInfo) {
        System.out.println("Selecting object;;;;;;" + gameInfo.gameName);
        boolean prevSelected;
        if ((prevSelected = selectedGame != null)) {
            if(ExtensionManager.isFireTv )
            selectedGame.setScrollOffset(selectedScale);

            selectedGame.hasIcon = false;
            ((RowInfo) rows.get(selectedGame.slot)).selected = false;
            selectedGame.releaseHeaderImage();
        }

        selectedGame = gameInfo;
        gameInfo.hasIcon = true;
        gameInfo.updatePosition();

        if(ExtensionManager.isFireTv)
        selectedGame.setScrollOffset(selectedScale*zoomFactor);

        ((RowInfo) rows.get(selectedGame.slot)).selected = true;
        lastTouchPoint.x = gameInfo.guiObject.getX();
        lastTouchPoint.y = gameInfo.guiObject.getY();

        ExtensionGDX.onMouseMove(gameInfo.guiObject.getX(), gameInfo.guiObject.getY());
        if (prevSelected)
            clickSound.play(0.5f, false);

        if (selectedGame.headerImage != null)
            imageScale = bottomMenuHeight / selectedGame.headerImage.getWidth();

    }

    /**
     * Called every frame. holdTimer firing turns key repeat on, actionTimer re-runs the pending
     * key, and the scroller's delta is added to every row's targetOffset so all rows scroll
     * together.
     */
    public void update() {
        if (this.holdTimer.tick()) {
            this.holdTimer.startUnlessInfinite();
            this.repeatActive = true;
        }

        if (this.actionTimer.tick()) {
            // With no key pending the timer stops, and handleKeyRepeat below returns at once.
            if (this.pendingKey == -999)
                this.actionTimer.stop();

            this.handleKeyRepeat();
        }

        int i;
        for (i = 0; i < this.rows.size(); ++i)
            ((RowInfo) this.rows.get(i)).update();

        if (this.scroller != null) {
            this.scroller.update();
            float delta = this.scroller.getDelta();
            if (delta != 0.0F)
                for (i = 0; i < this.rows.size(); ++i)
                    (( RowInfo )this.rows.get( i )).targetOffset += delta;
        }

        if (cameraResetPending) {
            Vector3 position = this.camera.position;
            if (position != null) {
                position.set(screenWidth / 2.0F, screenHeight / 2.0F, 0.0F);
                this.camera.update();
            }
        }
    }
    /**
     * Shows the wait screen and frees the header image. Each tile's first bitmap is swapped for
     * the placeholder before being disposed, so render never draws a disposed bitmap. Tiles
     * already showing the placeholder are skipped, so the shared placeholder is never disposed
     * here. A per-tile try lets one failure leave the rest untouched.
     */
    public void releaseImages() {
        this.showingPleaseWait = true;
        if (selectedGame != null)
            selectedGame.releaseHeaderImage();

        for (int i = 0; i < rows.size(); ++i) {
            for (int j = 0; j < ((RowInfo) rows.get(i)).gameInfos.size(); ++j)
                try {
                    if (((RowInfo) rows.get(i)).gameInfos.get(j).guiObject.bitmaps[0] != placeholderBitmap)
                        try {
                            Bitmap bitmap = ((RowInfo) rows.get(i)).gameInfos.get(j).guiObject.bitmaps[0];
                            ((RowInfo) rows.get(i)).gameInfos.get(j).guiObject.bitmaps[0] = placeholderBitmap;
                            bitmap.dispose();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Frees store resources. Each disposal has its own try, so one failure does not stop later
     * steps, and shared static fields are nulled for the next opening.
     */
    public void dispose() {
        if (cameraResetPending) {
            cameraResetPending = false;
            // Rotates -90 degrees about the view direction to undo the store's rotation, then
            // restores the position saved in cameraOrigin.
            ExtensionGDX.gameClient.getViewport().getCamera().rotate(ExtensionGDX.gameClient.getViewport().getCamera().direction, -90.0F);
            ExtensionGDX.gameClient.getViewport().getCamera().update();
            ExtensionGDX.gameClient.getViewport().getCamera().position.set(cameraOrigin.x, cameraOrigin.y, 0.0F);
            ExtensionGDX.gameClient.getViewport().getCamera().update();
        }
        ExtensionGDX.gameClient.onStoreClosed();

        try {
            executorService.shutdownNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.clickSound.clip.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            backgroundBitmap.dispose();
            placeholderBitmap.dispose();
            this.filledStar.dispose();
            this.emptyStar.dispose();
            this.gameFont.bitmapFont.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            footerFont.bitmapFont.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        footerFont = null;
        titleFont = null;
        for (int i = 0; i < this.rows.size(); ++i) {
            for (int j = 0; j < ((RowInfo) this.rows.get(i)).gameInfos.size(); ++j)
                try {
                    ((RowInfo) this.rows.get(i)).gameInfos.get(j).deallocate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        cachedAssets.clear();
        this.rows.clear();
        executorService = null;
        this.gameFont = null;
        backgroundBitmap = null;
        selectedGame = null;
        placeholderBitmap = null;
    }

    /**
     * Ignores a key that is already held or any key while repeat is off. Otherwise it records the
     * key and acts on it once at once; later steps come from actionTimer.
     */
    public void onKeyDown(int keyCode) {
        if (this.pressedKeys.contains(keyCode))
            return;

        if (!this.repeatActive)
            return;

        this.pressedKeys.add(keyCode);
        this.pendingKey = keyCode;
        this.handleKeyRepeat();
    }

    /**
     * The three opening key codes start the selected game off the render thread whether or not
     * repeat is active. When repeat is active, key-up turns it off, restarts holdTimer, stops
     * actionTimer and clears pendingKey.
     */
    public void onKeyUp(final int keyCode) {

        // these key codes open the selected game
        if (keyCode == 108 || keyCode == 118 || keyCode == 66) {
            Utility.executeAsync(new Runnable() {

                @Override
                public void run() {
                    selectedGame.trackClick();
                    startGameFromManager(MockStoreManager.this, selectedGame);
                }
            });
        }
        this.pressedKeys.remove(keyCode);
        if (!this.repeatActive)
            return;

        this.repeatActive = false;
        this.holdTimer.startUnlessInfinite();
        this.actionTimer.stop();
        if (this.pendingKey == keyCode)
            this.pendingKey = -999;
        else
            this.pendingKey = -999;

    }

    // -999 means that no key is pending
    public void handleKeyRepeat() {
        // Each direction moves the selection and re-arms actionTimer for the next step, so holding
        // a key keeps moving. Any other code clears pendingKey and stops the timer. Only
        // horizontal moves catch exceptions.
        if (this.pendingKey == -999)
            return;

        if (this.pendingKey == 117) {
            try {
                this.moveRight();
            } catch (Exception e) {
                e.printStackTrace();
            }

            System.out.println("HERE 2");
            this.actionTimer.startUnlessInfinite();
        } else if (this.pendingKey == 116) {
            try {
                this.moveLeft();
            } catch (Exception e) {
                e.printStackTrace();
            }

            System.out.println("HERE 1");
            this.actionTimer.startUnlessInfinite();
        } else if (this.pendingKey == 114) {
            this.moveUp();
            System.out.println("HERE 3");
            this.actionTimer.startUnlessInfinite();
        } else if (this.pendingKey == 115) {
            System.out.println("HERE 4");
            this.moveDown();
            this.actionTimer.startUnlessInfinite();
        } else {
            this.pendingKey = -999;
            this.actionTimer.stop();
        }

    }

    /**
     * purchaseInProgress turns away a second call until the first finishes. On a device whose
     * total RAM is at or below the threshold, tile images are released first. Off the main thread,
     * the release is posted to the main thread, and a new thread waits 1 s before opening the link
     * and clearing the flag. On the main thread, the release and the link run straight away.
     */
    public final void openGame(GameInfo game) {
        if (this.purchaseInProgress)
            return;

        purchaseInProgress = true;
        if (Utility.getTotalRam() <= GameInfo.imageQualityThreshold) {
            if (Thread.currentThread().getId() != ExtensionGDX.mainThreadId) {
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        MockStoreManager.this.releaseImages();
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(1000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                MockStoreManager.openGameLink(game);
                                MockStoreManager.setPurchaseInProgress(MockStoreManager.this, false);
                            }
                        }).start();
                    }
                });
            } else {
                releaseImages();
                openReferralLink(game);
                purchaseInProgress = false;
            }
        } else {
            openReferralLink(game);
            purchaseInProgress = false;
        }
    }

    /**
     * Lays out the selected game's row from the left.
     */
    public void refreshSelectedRow() {
        ((RowInfo) rows.get(selectedGame.slot)).layoutFromLeft();
    }

    /**
     * Draws either the wait screen or the catalogue. The background quad starts at -0.2 of the
     * screen and spans 1.4 of it, so for a width of 1280 it covers x from -256 to 1536. The rows,
     * the bottom band and the selected game's details are drawn over it.
     */
    public void render(PolygonSpriteBatch spriteBatch) {
        if (this.showingPleaseWait) {
            Bitmap.drawQuad(spriteBatch, -screenWidth * 0.2F, 0.2F * -screenHeight, screenWidth * 1.4F, screenHeight * 1.4F, 31, 32, 29, 255);
            titleFont.draw(spriteBatch, "Please Wait", (int) (screenWidth * 0.5F) - titleFont.measureWidth("Please Wait", textScale) / 2.0F, (int) (screenHeight * 0.5F), textScale);
        } else {
            Bitmap.drawQuad(spriteBatch, -screenWidth * 0.2F, 0.2F * -screenHeight, screenWidth * 1.4F, screenHeight * 1.4F, 31, 32, 29, 255);

            for (int i = 0; i < this.rows.size(); ++i)
                ((RowInfo) this.rows.get(i)).render(spriteBatch);

            Bitmap.drawQuad(spriteBatch, -100.0F, 0.0F, screenWidth * 1.1F, bottomMenuHeight, 31, 32, 29, 255);
            if (selectedGame != null && selectedGame.headerImage != null) {
                // The two half offsets add up to the full scaled height, so the image's left edge
                // lands at screenWidth - height*imageScale; for example, 1280 - 200*0.5 gives
                // 1180.
                float imageX = screenWidth - (float) selectedGame.headerImage.getHeight() * imageScale / 2.0F;
                if (screenWidth > screenHeight) {
                    Bitmap.draw(spriteBatch, selectedGame.headerImage, imageX - (float) selectedGame.headerImage.getHeight() * imageScale / 2.0F, 0.0F, imageScale);
                } else {
                    Bitmap.draw(spriteBatch, selectedGame.headerImage, screenWidth / 2.0F - (float) selectedGame.headerImage.getHeight() * imageScale * 0.3F, 0.0F, imageScale);
                }
            }

            float y = screenHeight * 0.05F;
            titleFont.draw(spriteBatch, "Appstore-Games", (int) (screenWidth * 0.04F), (int) y + 10, textScale);
            if (selectedGame != null) {
                y = y + gameFont.measureHeight(0.4F) + rowSpacing + 20.0F / pixelScale;
                gameFont.draw(spriteBatch, selectedGame.gameName, (int) (screenWidth * 0.04F), (int) y, textScale);
                y += rowSpacing;
                float offset = selectedGame.scrollPosition;
                y += (float) this.emptyStar.getWidth() * iconScale / 2.0F;
                y += 15.0F / pixelScale;

                // Draws five stars from scrollPosition. Whole units fill whole stars, and the
                // remainder scales the filled star's extent. For 3.5, stars 0 to 2 are full, star
                // 3 is at half extent and star 4 gets 0.
                for (int i = 0; i < 5; ++i) {
                    float x = startX + (float) (this.emptyStar.getHeight() * i) * 1.0F * iconScale;
                    Bitmap.draw(spriteBatch, this.emptyStar, x, y, iconScale);
                    if (offset >= 1.0F) {
                        Bitmap.drawSprite(spriteBatch, this.filledStar, x, y, 0.0F, 0.0F, this.filledStar.getHeight(), this.filledStar.getWidth(), 255, 255, 255, 255, 0.0F, 0.0F, 0.0F, iconScale, iconScale);
                        --offset;
                    } else {
                        Bitmap.drawSprite(spriteBatch, this.filledStar, x, y, 0.0F, 0.0F, (float) ((int) ((float) this.filledStar.getHeight() * offset)), this.filledStar.getWidth(), 255, 255, 255, 255, 0.0F, 0.0F, 0.0F, iconScale, iconScale);
                        offset = 0.0F;
                    }
                }

                // Places the title in parentheses 5.5 star widths to the right, centred on the
                // star row.
                this.gameFont.draw(spriteBatch, "(" + selectedGame.title + ")", (float) this.emptyStar.getHeight() * 5.5F * 1.0F * iconScale + screenWidth * 0.04F, y + (float) this.emptyStar.getWidth() / 2.0F * iconScale - this.gameFont.measureHeight(fontScale) / 2.0F, fontScale);
                selectedGame.textBox.draw(spriteBatch, screenWidth * 0.04F + selectedGame.textBox.width / 2.0F, y + (float) this.emptyStar.getWidth() * iconScale + rowSpacing, 1.0F, 150, 150, 150, 255);
            }

        }
    }

    /**
     * Ignored on Fire TV and while a touch is active. It records the press point for tap detection
     * in onTouchUp. The row under the point takes the touch and becomes activeRow, the scroller
     * always gets it, and every row is told about the hover.
     */
    public void onTouchDown(int pointer, float x, float y) {

        if (!ExtensionManager.isFireTv) {
            if (this.touchInProgress)
                return;

            this.touchInProgress = true;
            this.touchHeld = true;
            lastTouchPoint.x = x;
            lastTouchPoint.y = y;

            int i;
            for (i = 0; i < this.rows.size(); ++i) {
                if (((RowInfo) this.rows.get(i)).isInView(x, y)) {
                    this.activeRow = ((RowInfo) this.rows.get(i));
                    ((RowInfo) this.rows.get(i)).onTouchDown(pointer, (int) x, (int) y);
                }
            }

            if (this.scroller != null)
                this.scroller.onTouchDown(pointer, (int) x, (int) y);

            for (i = 0; i < this.rows.size(); ++i)
                ((RowInfo) this.rows.get(i)).onHover(x, y);
        }
    }

    public void onTouchUp(int pointer, float x, float y) {
        // A release within 5 px on both axes, with y below bottomMenuHeight, opens the selected
        // game at once; this check runs on Fire TV as well.
        if ((Math.abs(x -lastTouchPoint.x)<5.0f)&&(Math.abs(y-lastTouchPoint.y)<5.0f)&& y<bottomMenuHeight) {
            this.touchInProgress = false;
            if(selectedGame!=null){
                openGame(selectedGame);
                selectedGame.trackClick();
            }
            return;
        }
        if (!ExtensionManager.isFireTv) {
            this.touchInProgress = false;
            // The pressed row gets the release as a move and is then cleared; with no row pressed,
            // the release goes to the scroller.
            if (this.activeRow != null) {
                this.activeRow.onTouchMove(pointer, (int) x, (int) y);
                this.activeRow = null;
            } else {
                this.scroller.onTouchMove(pointer, (int) x, (int) y);
            }

            // A release within 30 px of the press counts as a tap on the tile under it. That tile
            // is selected on the render thread and opened off it.
            if (distance(MockStoreManager.lastTouchPoint.x, MockStoreManager.lastTouchPoint.y, x, y) < 30.0F) {
                for (int i = 0; i < this.rows.size(); ++i) {
                    if (((RowInfo) this.rows.get(i)).isInView(x, y)) {
                        for (int j = 0; j < ((RowInfo) this.rows.get(i)).gameInfos.size(); ++j) {
                            if (((RowInfo) this.rows.get(i)).gameInfos.get(j).guiObject.containsPoint(x, y)) {
                                final int finalI = i;
                                final int finalJ = j;
                                Gdx.app.postRunnable(new Runnable() {
                                    public void run() {
                                        MockStoreManager.this.selectGame(((RowInfo) MockStoreManager.this.rows.get( finalI )).gameInfos.get( finalJ ));
                                        // Captures the tile right after selecting it, so the
                                        // background task opens this tile even if the selection
                                        // changes before it runs.
                                        final GameInfo tapped = MockStoreManager.selectedGame;
                                        Utility.executeAsync(new Runnable() {
                                            public void run() {
                                                tapped.trackClick();
                                                MockStoreManager.startGameFromManager(MockStoreManager.this, tapped);
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

}
