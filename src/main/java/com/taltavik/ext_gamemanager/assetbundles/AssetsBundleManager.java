/*
 * Downloads, checks and unzips asset bundles, and keeps track of which bundles are on the device,
 * using only static state shared by the game thread, the render thread and several worker threads.
 * A file path is first mapped to a bundle name by resolveBundleName. Then verifyBundle or
 * getBundleFile decides whether the file can load now or a download must be queued through
 * queueChainDownload. preloadBundle tries a packaged zip, then a local zip, and then a server
 * download in downloadBundle; every path that succeeds ends in onBundleReady, which registers the
 * checksum on the render thread. A bundle counts as preloaded only while it has an entry in
 * bundleChecksums. Eviction uses an access buffer of recently used bundles, trimmed by
 * cleanAccessBuffer, and per-bundle markers that updateLastAccess increases until the files are
 * deleted. initialize must run before anything else, and most entry points call it lazily.
 */
package com.taltavik.ext_gamemanager.assetbundles;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.NetJavaImpl;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.FileDownloader;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.ext_gamemanager.LoadResources;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.Timer;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.DictionaryKeyValueConcurrent;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/*
	The AssetsBundleManager class will help downloading asset bundles, validating their checksum, unzipping them and then mark them as preloaded
 */
public class AssetsBundleManager {

    public static boolean connected;
    /**
     * Maps internal asset paths to true once verifyBundle has found them; verifyBundle clears it
     * when it grows past 150 entries, and getBundleFile reads it.
     */
    public static DictionaryKeyValue fileExistsCache;

    /**
     * Ordered bundle list from the game client, filled in initialize; its order drives the chain
     * map, last-access ordering and size prediction.
     */
    public static String[] bundleNames;
    /**
     * Second list from the game client; resolveBundleName checks it after bundleNames, and
     * buildChainMap places it before bundleNames.
     */
    public static String[] preloadBundleNames;
    /**
     * Names used for background preloading, history and the delete buffer; case-insensitive
     * membership in this array gates those lists.
     */
    public static String[] allBundleNames;
    public static String[] extraBundleNames;

    /**
     * Single-thread executor for file deletions; initialize replaces it with a new one.
     */
    public static ExecutorService deleteExecutor;
    /**
     * Single-thread executor that runs chain preloads, so only one chain is downloading at any
     * time.
     */
    public static ExecutorService downloadExecutor;
    /**
     * Single-thread executor that serialises access-buffer updates and cleanup, so those lists are
     * not reordered concurrently.
     */
    public static ExecutorService chainExecutor;
    /**
     * Listener objects notified with a bundle name after extraction; stays null until the first
     * registerListener call.
     */
    public static ArrayList listeners;

    /**
     * View id that queueChainDownload binds to the next missing bundle and then resets to -1; -1
     * means no view switch is pending.
     */
    public static int pendingViewId;
    /**
     * Text of the last server checksum JSON passed to initializeChecksums.
     */
    public static String serverJson;
    /**
     * Created once by createNetImpl, which initialize calls.
     */
    public static NetJavaImpl netImpl;

    /**
     * In this map we store pairs where:
     * <p>
     * KEY: name of the bundle
     * <br>VALUE: checksum we got while downloading it
     */
    public static DictionaryKeyValueConcurrent bundleChecksums;
    /**
     * Bundle name to eviction marker, stored as a string number; "-999" pins a bundle so
     * updateLastAccess never counts it toward deletion.
     */
    public static DictionaryKeyValueConcurrent bundleMarkers;
    /**
     * Recently used bundle names, oldest first; updateAccessBuffer moves a name to the end, and
     * cleanAccessBuffer evicts from the front.
     */
    public static ArrayList accessBuffer;
    /**
     * Names of bundles whose files were deleted, saved under "delete_buffer"; a bundle leaves this
     * list when it becomes ready again.
     */
    public static ArrayList deleteBuffer;
    /**
     * Registered bundles that also appear in allBundleNames; preloadOfflineBundles preloads only
     * names missing from this list on a first pass.
     */
    public static ArrayList backgroundHistory;

    /**
     * Bundle name to the view id to switch to once that bundle is extracted; the first id queued
     * for a bundle wins.
     */
    public static DictionaryKeyValueTyped gameViewIds = new DictionaryKeyValueTyped();

    /**
     * Bundle name to the view that is deallocated when the switch to the downloaded bundle
     * happens.
     */
    public static DictionaryKeyValueTyped gameViews = new DictionaryKeyValueTyped();

    /**
     * Bundles whose preload has started and not ended; a key here makes preloadBundle refuse to
     * start a second preload.
     */
    public static DictionaryKeyValueTyped preloadingBundles;
    /**
     * Bundles that a foreground caller joined while a background preload was running; a failure
     * then still shows the error dialog after the retry loop.
     */
    public static DictionaryKeyValueTyped foregroundPreloads;
    /**
     * Bundle name to its active FileDownloader, so progress can be shown or hidden from other
     * calls.
     */
    public static DictionaryKeyValueTyped downloaders;
    /**
     * Old preference key; initialize moves its value under doubleBufferKey.
     */
    public static String preloadedBundlesKey = "preloaded_assets_bundles";
    /**
     * Preference key for the persisted "name,checksum,marker" records joined by "|".
     */
    public static String doubleBufferKey = "preloaded_assets_bundles_double_buffer";
    public static String historyKey = "background_preloaded_bundles_history";
    /**
     * "<bundle>.zip" to the array of following bundle file names, at most maxChainLength long,
     * built by buildChainMap.
     */
    public static DictionaryKeyValueTyped chainedBundles;
    /**
     * FIFO used by QueuedPreloadTask: the head entry is the preload currently running, and
     * finishing it starts the next one.
     */
    public static ArrayList pendingTasks = new ArrayList();
    /**
     * Last bundle passed to updateAccessBuffer; repeated access to the same bundle skips the
     * reordering and marker work.
     */
    public static String currentBundle;
    /**
     * Checksums of the packaged default bundles read in initialize; a registered bundle whose
     * checksum matches is served from internal assets.
     */
    public static DictionaryKeyValueTyped expectedChecksums;
    public static String lastBundleName = "";
    /**
     * Bundle names whose chain preload is running, checked before and inside the submitted task so
     * the same chain is not queued twice.
     */
    public static DictionaryKeyValueTyped chainInProgress;

    /**
     * Set false in initialize and set true by initializeChecksums; preloadOfflineBundles waits on
     * it.
     */
    public static boolean ready = true;
    public static boolean initialized = false;
    /**
     * Number of following bundles that each chain-map entry lists.
     */
    public static int maxChainLength = 10;

    /**
     * Download-buffer limit in MB for non-premium users; the premium value below is used when IAP
     * reports a premium user.
     */
    public static int downloadBufferMb = 250;
    public static int premiumDownloadBufferMb = 250;
    /**
     * Access-buffer limit in MB; cleanAccessBuffer deletes the oldest bundles until the measured
     * size is at or below it.
     */
    public static int accessBufferMb = 150;
    public static int premiumAccessBufferMb = 150;
    /**
     * A marker reaching this count makes updateLastAccess delete the bundle's extracted files;
     * with 3 a bundle survives two passes and goes on the third.
     */
    public static int maxMarkerCount = 3;
    /**
     * Bundle names whose marker setMarker forces to "-999"; initialize replaces it with the game
     * client's map.
     */
    public static DictionaryKeyValue unavailableBundles = new DictionaryKeyValue();
    /**
     * "<bundle>.zip" to size as returned by the server; updateLastAccess adds these and compares
     * them with a byte limit.
     */
    public static DictionaryKeyValue bundleSizes = new DictionaryKeyValue();

    /**
     * One-shot guard for the error dialog; showDownloadError clears it before showing, and
     * initialize or setDialogShown re-enables it.
     */
    public static boolean canShowErrorDialog = true;
    /**
     * Extra ordered bundle names; resolveBundleName checks them last, and updateLastAccess and
     * fetchBundleSizes continue through them after bundleNames.
     */
    public static ArrayList chainBundleList = new ArrayList();

    /**
     * Returns true only when the bundle was already registered or was extracted from a zip on the
     * device; it returns false when a preload is in progress or a download was started. A
     * synchronous download also ends with false, and preloadBundleSync finds the bundle registered
     * on its next attempt once onBundleReady has run.
     */
    public static boolean preloadBundle(final String packedBundleName, final boolean backgroundMode, boolean asyncDownload, final JsonValue teaseBundleInfoJson) {
        if (!isInitialized()) initialize();

        // Example: "levels/world1.zip" gives the folder "levels/world1" and the key
        // "levels_world1"; every map in this class is keyed by the underscore form.
        final String bundleFolderName = packedBundleName.replace(".zip", "");

        final String bundleName = bundleFolderName.replace("/", "_");

        try {
            if (isPreloaded(bundleName)) {
                if (Debug.enabled) System.out.println("[ABM-E] Asset Bundle already preloaded:" + bundleName);

                return true;
            }

            // A second caller for a bundle already in progress gets false; a foreground caller
            // joins the running download and shows its progress instead of starting a new one.
            if (preloadingBundles.containsKey(bundleName)) {
                if (!backgroundMode) {
                    foregroundPreloads.put(bundleName, bundleFolderName);

                    FileDownloader downloader = (FileDownloader) downloaders.get(bundleName);
                    if (downloader != null)
                        downloader.startProgressMonitor(bundleName, false);
                    if (Debug.enabled) System.out.println("[ABM-E] Preloading on foregroud:" + bundleName);
                }

                if (Debug.enabled) System.out.println("[ABM-E] Asset Bundle already preloading:" + bundleName);

                return false;
            }

            if (Debug.enabled) System.out.println("[ABM-E] Preloading Asset bundle:" + bundleName);

            // Marked before any extraction or download, so concurrent callers take the branch
            // above instead of starting a duplicate.
            markPreloading(bundleName, "");

            // The zip packaged with the app is tried first; it extracts into local storage, and
            // onBundleReady then registers it with an empty checksum.
            FileHandle internalBundle = Gdx.files.internal("assets_bundles/" + bundleFolderName + ".zip");
            if (internalBundle.exists()) {
                if (Debug.enabled) System.out.println("[ABM-E] Asset bundle found in internal storage: " + bundleFolderName);
                // Extracted only while the bundle is still unregistered; markPreloading does not
                // add to bundleChecksums.
                if (!isPreloaded(bundleName)) {

                    if (unzipBundle(internalBundle, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator)) {
                        onBundleReady(bundleName, "");
                        notifyExtracted(bundleName);
                        return true;
                    } else {
                        if (Debug.enabled)
                            System.out.println("[ABM-E] Asset bundle unzip failed: " + bundleFolderName);
                    }
                }
            }

            // A zip left in local storage is tried next; it is deleted whether extraction succeeds
            // or fails, and a failure falls through to a download.
            FileHandle bigObbBundle = Gdx.files.local("assets_bundles/" + bundleFolderName + ".zip");
            if (bigObbBundle.exists()) {
                if (Debug.enabled) System.out.println("[ABM-E] Asset bundle found in local storage: " + bundleFolderName);
                if (!isPreloaded(bundleName)) {
                    if (unzipBundle(bigObbBundle, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator)) {
                        onBundleReady(bundleName, "");
                        notifyExtracted(bundleName);
                        bigObbBundle.delete();
                        return true;
                    }
                }

                if (Debug.enabled) System.out.println("[ABM-E] Asset bundle unzip failed, deleting...: " + bundleFolderName);

                bigObbBundle.delete();
            }

            // With asyncDownload the download runs on its own thread; listeners are notified when
            // that thread ends, whatever the outcome.
            if (asyncDownload) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startDownload(bundleFolderName, bundleName, backgroundMode, teaseBundleInfoJson);

                        notifyExtracted(bundleName);
                    }
                }).start();

            } else {
                // Without asyncDownload the download blocks the calling thread for up to three
                // tries.
                downloadBundle(bundleFolderName, bundleName, backgroundMode, teaseBundleInfoJson);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Runs downloadBundle on the thread that calls it.
     */
    public static void startDownload(String bundleFolderName, String bundleName, boolean backgroundMode, JsonValue jSONObject) {
        downloadBundle(bundleFolderName, bundleName, backgroundMode, jSONObject);
    }

    /**
     * Hides every progress bar and drops this bundle's downloader; names containing "mockStore"
     * never show a dialog, and only the first error shows one until the guard is reset.
     */
    public static void showDownloadError(final String bundleName, final int reason, final String details) {
        cancelDownloaders(bundleName);

        if (!bundleName.contains("mockStore"))
            if (canShowErrorDialog) {
                canShowErrorDialog = false;
                showDownloadErrorDialog(bundleName, reason, details);
            }
    }

    /**
     * Every preload path that succeeds calls this after extraction.
     */
    public static void notifyExtracted(String bundleName) {
        notifyListeners(bundleName);
    }

    /**
     * Tries up to 3 times, with a 3 second pause between tries. Each try fetches the bundle info,
     * preloads the dependencies, downloads with FileDownloader, checks the MD5 and unzips. The
     * reason codes passed to showDownloadError are 3 for no internet, 1 for an unzip failure, 2
     * when the tries run out while online, and 4 for an exception or a failure after a foreground
     * caller joined.
     */
    public static void downloadBundle(String bundleFolderName, final String bundleName, boolean backgroundMode, JsonValue teaseBundleInfoJson) {
        int localTries = 3;
        String errorDetails = "";
        // stays true unless the outcome was already handled inside the loop
        boolean hasErrored = true;
        // The label lets the dependency loop end the whole retry loop.
        retryLoop:
        while (localTries > 0) {
            try {
                // Reset on every try, so a single success clears the flag even after earlier
                // failures.
                hasErrored = true;
                String response = null;
                // Desktop builds skip the connectivity check; on other platforms, being offline
                // costs one try unless it is the last one.
                if (!PlatformService.isDesktop() && !Utility.isNetworkConnected()) {
                    if (localTries <= 1) {
                        if (Debug.enabled)
                            System.out.println("[ABM-E] Max tries over..no internet" + bundleName + " is On bg " + backgroundMode + " TID " + Thread.currentThread().getId());
                        if (!backgroundMode) showDownloadError(bundleName, 3, "");
                        removePreloading(bundleName);
                        errorDetails = "noInternet";
                        break;
                    }
                } else {
                    JsonValue jsonObject = teaseBundleInfoJson;
                    if (jsonObject == null) {
                        // On devices the package-name prefix is replaced by the encoded device
                        // parameters; on desktop the string grows, e.g.
                        // "&packageName=P&appVersion=V&k=v", before
                        // "&bundleName=levels/world1.zip" is added.
                        String postData = "&packageName=" + getPackageName();
                        if (!PlatformService.isDesktop()) {
                            DictionaryKeyValue deviceHeaders = Utility.getPostParamsWithFlag(true);
                            postData = Utility.encodeParams(deviceHeaders);
                        } else {
                            postData += "&appVersion=" + Utility.getAppVersion();

                            HashMap<String, String> extraInfo = ExtensionGDX.gameClient.getCache();
                            if (extraInfo != null) {
                                for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
                                    postData += "&" + entry.getKey() + "=" + entry.getValue();
                                }
                            }
                        }

                        postData += "&bundleName=" + bundleFolderName + ".zip";

                        int timeoutMs = AppInitializeConfig.getInstance().getAssetBundleManagerTimeout();

                        if (Debug.enabled) {
                            System.out.println("[ABM-E] " + bundleFolderName + " :: Contacting Server: https://assets.example/RemoteAssets/getAssetBundle.php");

                            System.out.println("[ABM-E] Waiting For Server Response.. timeout is " + timeoutMs + "ms");
                        }

                        long timer = PlatformService.getTimeMillis();
                        PlatformService service = new PlatformService();
                        // A null response leaves jsonObject null, so this try downloads nothing
                        // and only counts down.
                        response = service.getStringFromServerPost("https://assets.example/RemoteAssets/getAssetBundle.php", postData, timeoutMs);
                        if (response != null)
                            jsonObject = new JsonReader().parse(response);


                        if (Debug.enabled)
                            System.out.println("[ABM-E] " + bundleFolderName + " server Response timeTaken: " + (PlatformService.getTimeMillis() - timer));


                        if (Debug.enabled) System.out.println("[ABM-E] RESPONSE: " + response);
                    }

                    if (jsonObject != null) {
                        // JsonValue.getString and getLong throw when a key is missing, so info
                        // without url, checksum or filesize ends in the catch below as reason 4.
                        String downloadUrl = jsonObject.getString("url");
                        String checksum = jsonObject.getString("checksum");
                        long fileSize = jsonObject.getLong("filesize");

                        // Dependencies are preloaded one by one on this thread; a dependency for
                        // which preload returns false ends the whole download with empty details.
                        if (jsonObject.has("dependencies")) {
                            JsonValue jsonArray = jsonObject.get("dependencies");
                            for (int depIndex = 0; depIndex < jsonArray.size; depIndex++) {
                                String bundleDependency = jsonArray.getString(depIndex);
                                if (!preload(bundleDependency, backgroundMode, false)) {
                                    if (Debug.enabled)
                                        System.out.println("[ABM-E] Dependency not preloaded: " + bundleDependency);
                                    errorDetails = "";
                                    break retryLoop;
                                }
                            }
                        }

                        // A background download uses 1 part and a foreground download 3; the count
                        // is set on the downloader before downloadFile runs.
                        int partCount = 1;
                        FileDownloader downloader = new FileDownloader(partCount);


                        if (!backgroundMode) {
                            partCount = 3;
                            downloader.partCount = partCount;
                        }

                        // Registered before the download so that preloadBundle and
                        // cancelDownloaders can reach its progress display.
                        downloaders.put(bundleName, downloader);

                        downloader.downloadFile(bundleFolderName, downloadUrl, Gdx.files.local("assets_bundles/" + bundleFolderName + ".zip"), fileSize, backgroundMode);
                        // The MD5 of this local file is compared right after downloadFile returns.
                        FileHandle bundle_internal = Gdx.files.local("assets_bundles/" + bundleFolderName + ".zip");

                        boolean checksumSuccess = false;
                        try {
                            // md5Checksum returns "" on a read error, and that never equals a
                            // 32-character server checksum.
                            String checkString = md5Checksum(bundle_internal);
                            if (checkString.equals(checksum)) {
                                checksumSuccess = true;
                            }
                        } catch (GdxRuntimeException ex) {
                            ex.printStackTrace();
                        }

                        // A mismatch deletes the zip and clears the in-progress mark, then falls
                        // through to the try counter, so the next try downloads the file again.
                        if (!checksumSuccess) {
                            if (Debug.enabled)
                                System.out.println("[ABM-E] Incorrect bundle checksum: " + md5Checksum(bundle_internal) + " :" + bundleFolderName);
                            bundle_internal.delete();
                            removePreloading(bundleName);
                        } else if (bundle_internal.exists()) {
                            if (Debug.enabled)
                                System.out.println("[ABM-E] Asset bundle found in remote storage: " + bundleFolderName);

                            // The zip is extracted before onBundleReady registers the bundle, so
                            // isPreloaded never reports a bundle whose files are still being
                            // written.
                            if (unzipBundle(bundle_internal, Gdx.files.getLocalStoragePath() + "assets_bundles_extracted/")) {

                                onBundleReady(bundleName, checksum);

                                notifyExtracted(bundleName);
                                // Once extracted, the zip is removed in the background.
                                deleteFileAsync(bundle_internal);

                                // Without a registered view there is no view to switch to; the
                                // bundle is extracted, so no error is reported after the loop.
                                if (gameViewIds.get(bundleName) == null) {
                                    hasErrored = false;
                                    errorDetails = "noViewToSet";
                                    break;
                                }

                                // -1 means the bundle was queued without a view to switch to.
                                final int gameViewId = (int) gameViewIds.get(bundleName);

                                if (gameViewId != -1) {
                                    // The view switches only for a foreground download, or for a
                                    // background one that a foreground caller joined.
                                    if (!backgroundMode || foregroundPreloads.containsKey(bundleName)) {
                                        if (Debug.enabled) System.out.println("[ABM-E] Setting gameView:" + gameViewId);
                                        ExtensionGDX.gameClient.onPause();
                                        // The old view is deallocated and the orientation is set
                                        // on the render thread, where view objects are used.
                                        Gdx.app.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                GameViewInterface gvi = (GameViewInterface) getGameViews().get(bundleName);

                                                try {
                                                    if (gvi != null) {
                                                        gvi.deallocate();
                                                    }
                                                    getGameViews().remove(bundleName);

                                                    // An empty name hides every progress bar but removes
                                                    // no downloader key; the next line drops this
                                                    // bundle's downloader.
                                                    cancelDownloads("");
                                                    getDownloaders().remove(bundleName);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }

                                                ExtensionGDX.gameClient.setOrientation(gameViewId);
                                            }
                                        });
                                    }
                                }

                                // Success clears the flag, so the block after the loop does not
                                // report an error.
                                hasErrored = false;

                                // Both view requests are consumed, so a later preload of the same
                                // bundle does not switch views again.
                                foregroundPreloads.remove(bundleName);
                                gameViewIds.remove(bundleName);

                                errorDetails = "unzipSuccess";
                            } else {
                                // The unzip failure is reported here for foreground downloads, so
                                // the flag is cleared to avoid a second dialog after the loop.
                                hasErrored = false;
                                deleteFileAsync(bundle_internal);
                                removePreloading(bundleName);

                                if (Debug.enabled)
                                    System.out.println("[ABM-E] unzip failed.." + bundleName + " is On bg " + backgroundMode);

                                if (!backgroundMode) showDownloadError(bundleName, 1, "");

                                downloaders.remove(bundleName);

                                errorDetails = "unzipFailed";
                            }

                            // The loop ends after any unzip attempt, whether it succeeded or
                            // failed.
                            break;
                        }
                    }

                    // Last try while online: foreground callers see reason 2 with the raw server
                    // response in the details.
                    if (localTries <= 1) {
                        if (Debug.enabled)
                            System.out.println("[ABM-E] Max tries over..but internet is connected" + bundleName + " is On bg " + backgroundMode);
                        if (!backgroundMode)
                            showDownloadError(bundleName, 2, "serverResponse_" + response);
                        removePreloading(bundleName);
                        errorDetails = "triesOver";
                        break;
                    }
                }

                if (Debug.enabled)
                    System.out.println("[ABM-E] Current Try " + localTries + " over.." + bundleName + " is On bg " + backgroundMode + " TID " + Thread.currentThread().getId());
                // The last try always breaks before this point, so three tries sleep at most
                // twice, about 6 seconds in total.
                localTries--;

                PlatformService.sleepThread(3000);
            } catch (Exception ex) {
                removePreloading(bundleName);

                if (!backgroundMode) {
                    showDownloadError(bundleName, 4, "");
                    hasErrored = false;
                }

                ex.printStackTrace();
                errorDetails = "exception";
                break;
            }
        }

        // This covers a background download that a foreground caller joined. Example: the checksum
        // fails three times, the loop shows nothing because backgroundMode is true, and the dialog
        // appears here with details "triesOver".
        if (foregroundPreloads.containsKey(bundleName) && hasErrored) {
            cancelDownloaders(bundleName);
            downloaders.remove(bundleName);

            foregroundPreloads.remove(bundleName);

            showDownloadError(bundleName, 4, errorDetails);
        }
    }

    /**
     * Deletes the extracted folder, whose path is the name with "_" turned into "/", trying up to
     * 10 times 5 ms apart. The bundle is then forgotten unless its checksum equals the expected
     * default, in which case it stays registered and is served from internal assets. Saving the
     * state and recording the deletion happen on the render thread.
     */
    public static void deleteBundleFiles(final String bundleName) {
        try {
            long st = System.currentTimeMillis();

            FileHandle bundleDirectory = Gdx.files.local("assets_bundles_extracted/" + bundleName.replace("_", "/"));
            int tryCount = 0;

            while (bundleDirectory.exists() && tryCount < 10) {
                tryCount++;
                PlatformService.sleepThread(5);
                if (Debug.enabled) System.out.println("[ABM-E] Deleting: " + bundleName);

                bundleDirectory.deleteDirectory();
            }

            long et = System.currentTimeMillis();
            if (Debug.enabled)
                System.out.println("[ABM-E] Deletion: Took " + (et - st) + " For Bundle " + bundleName);

            try {
                // If either checksum is missing, the comparison throws and the catch forgets the
                // bundle as well.
                if (!((String) bundleChecksums.get(bundleName)).equals(
                        (String) expectedChecksums.get(bundleName))
                ) {
                    removeBundle(bundleName);
                }
            } catch (Exception ex) {
                removeBundle(bundleName);
            }

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    saveBundleState();

                    markForDeletion(bundleName);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removing the checksum makes isPreloaded false; a "-999" marker is kept, so a pinned bundle
     * stays pinned if it is registered again.
     */
    public static void removeBundle(String bundleName) {
        bundleChecksums.remove(bundleName);

        if (!"-999".equals((String) bundleMarkers.get(bundleName))) {
            bundleMarkers.remove(bundleName);
        }
    }

    public static boolean checkBundle(String filePath, HashMap dest) {
        return verifyBundle(filePath, dest, null);
    }

    /**
     * Records the access, re-checks that the extracted files still exist, and then queues a
     * foreground preload and a chain preload. It returns true only when the bundle was missing and
     * the chain task was submitted, which tells the caller not to load the file yet.
     */
    public static boolean queueChainDownload(final String filePath, final JsonValue teaseSheetJsonInfo) {
        updateAccessBuffer(filePath);
        // Example: "levels_Scene_2" becomes "levels/Scene/2" and then "levels/Scene_2", so an
        // underscore that belongs after "Scene" in a folder name is restored.
        String relativePathName = filePath.replace("_", "/");
        relativePathName = relativePathName.replace("Scene/", "Scene_");
        FileHandle extractedFile = Gdx.files.local("assets_bundles_extracted/" + relativePathName);
        if (!extractedFile.exists()) {
            // The bundle is registered but its files are gone. It stays registered only when its
            // checksum matches the packaged default, because then getBundleFile reads internal
            // assets; otherwise it is unregistered and persisted so it will download again.
            if (isPreloaded(filePath)) {
                if (expectedChecksums.containsKey(filePath)) {
                    try {
                        String serverChecksum = (String) bundleChecksums.get(filePath);
                        String localChecksum = (String) expectedChecksums.get(filePath);
                        if (!serverChecksum.equals(localChecksum)) {
                            updateDoubleBuffer(filePath);
                        }
                    } catch (Exception ex) {
                        updateDoubleBuffer(filePath);
                    }
                } else {
                    updateDoubleBuffer(filePath);
                }
            }
        }
        if (!isPreloaded(filePath)) {
            // A view change requested before this point is bound to this bundle, so the view
            // switches after extraction; the id is consumed once. Meanwhile the game shows its
            // download view.
            if (AssetsBundleManager.pendingViewId != -1) {

                // The preload is asynchronous and in foreground mode; the game is paused until the
                // switch to the bound view happens after extraction.
                queueBundle(filePath, AssetsBundleManager.pendingViewId, ExtensionGDX.gameClient.getGameView(), true, teaseSheetJsonInfo);
                AssetsBundleManager.pendingViewId = -1;
                ExtensionGDX.gameClient.onPause();
            } else {
                queueBundle(filePath, -1, null, true, teaseSheetJsonInfo);
            }

            // The check runs before submitting and again inside the task, because earlier tasks on
            // the single-thread executor may start the same chain first.
            if (chainInProgress.containsKey(filePath)) {
                if (Debug.enabled)
                    System.out.println("[ABM-E]-[DOUBLE_BUFFER] skipping chained download since its already in progress");
                return false;
            }

            downloadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (getChainInProgress().containsKey(filePath)) {
                            if (Debug.enabled)
                                System.out.println("[ABM-E]-[DOUBLE_BUFFER] skipping chained download since its already in progress");
                            return;
                        }

                        // The key is set for the length of the chain preload on the download
                        // executor.
                        getChainInProgress().put(filePath, "");
                        chainPreload(filePath);
                        getChainInProgress().remove(filePath);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            return true;
        } else {
            if (chainInProgress.containsKey(filePath)) {
                if (Debug.enabled)
                    System.out.println("[ABM-E]-[DOUBLE_BUFFER] skipping chained download since its already in progress");
                return false;
            }

            // The bundle is already registered, so only the chain ahead of it is preloaded, and
            // the method returns false.
            downloadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (getChainInProgress().containsKey(filePath)) {
                            if (Debug.enabled)
                                System.out.println("[ABM-E]-[DOUBLE_BUFFER] skipping chained download since its already in progress");
                            return;
                        }

                        getChainInProgress().put(filePath, "");

                        chainPreload(filePath);

                        getChainInProgress().remove(filePath);
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                }
            });
        }

        return false;
    }

    public static void chainPreload(String startingLevel) {
        preloadChain(startingLevel);
    }

    /**
     * The download buffer is the total from calculateDownloadBufferSize minus the measured access
     * buffer. Example: a total of 400 MB with 120 MB accessed gives 280, and with a 250 MB limit
     * the chain does not start. Each missing bundle in the chain downloads on this thread; after
     * the loop, the chain continues recursively from its last entry.
     */
    public static void preloadChain(String startingLevel) {

        DictionaryKeyValue temp = new DictionaryKeyValue();
        final float accessBufferSize = computeAccessBufferSize(accessBuffer, temp);

        float totalBufferSize = ExtensionManager.calculateDownloadBufferSize(ExtensionManager.getActivityContext());

        float chainedBufferSize = totalBufferSize - accessBufferSize;

        if (Debug.enabled)
            System.out.println("[ABM-E]-[DOUBLE_BUFFER][CHAINING]" + " access_buffer_size = " + accessBufferSize + ", download_buffer_size = " + chainedBufferSize + " ,assets_bundles_extracted_size = " + totalBufferSize);

        if (chainedBufferSize >= getDownloadBufferLimit()) {
            Debug.log("[ABM-E]-[DOUBLE_BUFFER] unable to download chain..." + chainedBufferSize + " Download buffer Size exceed by = " + (getDownloadBufferLimit() - chainedBufferSize) + "MB ,  bundle = " + startingLevel);
            return;
        }

        // Chain keys carry ".zip"; buildChainMap must have filled the map, or chainList is null
        // and nothing happens.
        String[] chainList = (String[]) chainedBundles.get(startingLevel + ".zip");
        if (chainList != null) {
            for (final String bundle : chainList) {


                final String name = bundle.replace(".zip", "");

                // Bundles that are already registered or in progress are skipped without counting
                // against the chain.
                if (!isPreloaded(name) && !isPreloading(name)) {
                    Debug.log("[ABM-E]" + "  Is Preloaded " + isPreloaded(name) + " Is Preloading" + isPreloading(name));

                    // asyncDownload false makes the download run on this executor thread, so the
                    // loop moves on only after the try loop ends.
                    preloadAsync(name, true, false);

                    totalBufferSize = ExtensionManager.calculateDownloadBufferSize(ExtensionManager.getActivityContext());
                    // The size is measured again after each download, so the chain stops as soon
                    // as the downloaded bundles fill the limit.
                    chainedBufferSize = totalBufferSize - accessBufferSize;
                    if (chainedBufferSize >= getDownloadBufferLimit()) {
                        Debug.log("[ABM-E] max directory size exceeded " + chainedBufferSize + " Diff = " + (getDownloadBufferLimit() - chainedBufferSize));
                        return;
                    }

                    final boolean[] waiting = {false};
                    final boolean[] faliure = {false};

                    // libGDX runs posted runnables in order, so this check runs after the
                    // registration that onBundleReady posted earlier.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (!isPreloaded(name)) {
                                Debug.log("[ABM-E]-[DOUBLE_BUFFER] Chained Bundle download interrupted.." + name);
                                faliure[0] = true;
                            }

                            waiting[0] = true;
                        }
                    });


                    // This busy wait blocks until the render thread answers, so preloadChain must
                    // never run on the render thread.
                    while (!waiting[0]) {
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }

                    // One bundle that fails stops the rest of the chain.
                    if (faliure[0]) return;
                }
            }

            totalBufferSize = ExtensionManager.calculateDownloadBufferSize(ExtensionManager.getActivityContext());
            chainedBufferSize = totalBufferSize - accessBufferSize;
            // Example: the entry for bundle 0 lists bundles 1 to 10, so the recursion starts again
            // from bundle 10 and covers bundles 11 to 20.
            if (chainedBufferSize < getDownloadBufferLimit() && chainList.length > 1) {
                preloadChain(chainList[(chainList.length - 1)].replace(".zip", ""));
            }
        }
    }

    /**
     * The asyncDownload flag is passed through unchanged; with false the download runs on the
     * caller's thread.
     */
    public static void preloadAsync(final String bundleName, final boolean backgroundMode, final boolean asyncDownload) {
        preloadIfNeeded(bundleName, backgroundMode, asyncDownload, null);
    }

    /**
     * Registering is what marks the bundle as preloaded; a bundle seen for the first time gets
     * marker "0", which setMarker may turn into "-999".
     */
    public static void registerChecksum(String name, String crc) {
        bundleChecksums.put(name, crc);

        if (!bundleMarkers.containsKey(name)) {
            setMarker(name, "0");
        }
    }

    public static void preloadIfNeeded(final String bundleName, final boolean backgroundMode, final boolean asyncDownLoad, final JsonValue teaseBundleInfoJson) {
        if (!isPreloaded(bundleName)) {
            preloadBundle(bundleName, backgroundMode, asyncDownLoad, teaseBundleInfoJson);
        }
    }

    /**
     * Calls preload up to 3 times, 3 seconds apart. Example: call 1 downloads the bundle and
     * returns false, and call 2 finds it registered and returns true.
     */
    public static boolean preloadBundleSync(String bundleName, boolean backgroundMode) {
        int localTries = 3;

        if (!isPreloaded(bundleName)) {
            while (localTries > 0) {

                final boolean bundlePreloaded = preload(bundleName, backgroundMode, false);

                if (bundlePreloaded) {
                    return true;
                } else {
                    localTries--;
                    if (localTries > 0) {
                        PlatformService.sleepThread(3000);
                    }
                }
            }

            if (Debug.enabled && Debug.enabled)
                System.out.println("[ABM-E] Assets bundle preloading failed: " + bundleName + " TID " + Thread.currentThread().getId());
        }

        return false;
    }

    public static boolean tryPreloadBundle(String bundleName, boolean backgroundMode) {
        return preloadBundleSync(bundleName, backgroundMode);
    }

    /**
     * Access-buffer limit in MB, used by cleanAccessBuffer.
     */
    public static float getMaxBufferSize() {
        return getAccessBufferLimit();
    }

    /**
     * Backslashes become "/" and one leading and one trailing slash are removed, e.g.
     * "\levels\world1\bg.png" becomes "levels/world1/bg.png". Paths already inside the extracted
     * folder return null. Names are checked in bundleNames, then preloadBundleNames, then
     * chainBundleList.
     */
    public static String resolveBundleName(String filePath) {
        String processedPath = filePath.replace('\\', '/');

        if (processedPath.startsWith("/")) {
            processedPath = processedPath.substring(1);
        }
        if (processedPath.endsWith("/")) processedPath = processedPath.substring(0, processedPath.length() - 1);

        if (processedPath.contains("assets_bundles_extracted")) return null;

        for (int bundleIndex = 0; bundleIndex < bundleNames.length; bundleIndex++) {
            if (processedPath.contains(bundleNames[bundleIndex])) {
                int suffixIndex = processedPath.indexOf(bundleNames[bundleIndex]) + bundleNames[bundleIndex].length();

                // Only the first occurrence is tested, and it must be followed by the end, a space
                // or "/". So "levels/world1" matches "levels/world1/bg.png" but not
                // "levels/world10/bg.png".
                if (suffixIndex == processedPath.length() || processedPath.charAt(suffixIndex) == ' ' || processedPath.charAt(suffixIndex) == '/') {
                    // A name ending in "/" names a group, and the last segment of the path is
                    // appended before "/" is turned into "_".
                    if (bundleNames[bundleIndex].endsWith("/")) {
                        String relativeName = bundleNames[bundleIndex] + processedPath.substring(processedPath.lastIndexOf("/") + 1);
                        return relativeName.replace("/", "_");
                    } else {
                        return bundleNames[bundleIndex].replace("/", "_");
                    }
                }
            }
        }

        for (int fallbackIndex = 0; fallbackIndex < preloadBundleNames.length; fallbackIndex++) {
            if (processedPath.contains(preloadBundleNames[fallbackIndex])) {
                int endIndex = processedPath.indexOf(preloadBundleNames[fallbackIndex]) + preloadBundleNames[fallbackIndex].length();
                if (endIndex == processedPath.length() || processedPath.charAt(endIndex) == ' ' || processedPath.charAt(endIndex) == '/') {
                    if (preloadBundleNames[fallbackIndex].endsWith("/")) {
                        String shortName = preloadBundleNames[fallbackIndex] + processedPath.substring(processedPath.lastIndexOf("/") + 1);
                        return shortName.replace("/", "_");
                    } else {
                        return preloadBundleNames[fallbackIndex].replace("/", "_");
                    }
                }
            }
        }

        for (int chainIndex = 0; chainIndex < chainBundleList.size(); chainIndex++) {
            String chainName = (String) chainBundleList.get(chainIndex);
            if (processedPath.contains(chainName)) {
                int chainEndIndex = processedPath.indexOf(chainName) + chainName.length();
                if (chainEndIndex == processedPath.length() || processedPath.charAt(chainEndIndex) == ' ' || processedPath.charAt(chainEndIndex) == '/') {
                    if (chainName.endsWith("/")) {
                        String chainedShortName = chainName + processedPath.substring(processedPath.lastIndexOf("/") + 1);
                        return chainedShortName.replace("/", "_");
                    } else {
                        return chainName.replace("/", "_");
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the extracted copy when the bundle is registered with a checksum other than its
     * packaged default. Otherwise it returns the internal asset if it exists, and otherwise the
     * path under local extracted storage, which may not exist yet.
     */
    public static FileHandle getBundleFile(String filePath) {
        if (!isInitialized()) initialize();

        String bundleKey = resolveBundleName(filePath);

        if (bundleKey != null) {
            if (isPreloaded(bundleKey)) {
                try {
                    String serverChecksum = (String) bundleChecksums.get(bundleKey);
                    String expectedChecksum = (String) expectedChecksums.get(bundleKey);
                    // Equal checksums mean the packaged copy is current, so the lookup falls
                    // through to internal assets.
                    if (serverChecksum.equals(expectedChecksum)) ;
                    else {
                        FileHandle extractedFile = Gdx.files.local("assets_bundles_extracted/" + filePath);

                        if (extractedFile.exists()) {

                            return extractedFile;
                        }
                    }
                } catch (Exception ex) {
                    FileHandle extractedFile = Gdx.files.local("assets_bundles_extracted/" + filePath);

                    if (extractedFile.exists()) {

                        return extractedFile;
                    }
                }
            }
        }

        FileHandle assetsDirFile = Gdx.files.internal(filePath);

        // A cached true from verifyBundle wins; otherwise the existence test on the internal file
        // decides.
        if ((boolean) fileExistsCache.getOrDefault(assetsDirFile.path(), assetsDirFile.exists())) {
            return assetsDirFile;
        } else {

            return Gdx.files.local("assets_bundles_extracted/" + filePath);
        }
    }

    public static void clearPreloading(String bundleName) {
        removePreloading(bundleName);
    }

    public static void markPreloading(String name, String value) {
        preloadingBundles.put(name, value);
    }

    public static void removePreloading(String bundleName) {
        preloadingBundles.remove(bundleName);
    }

    public static void updateChecksum(String bundleName, String crc) {
        registerChecksum(bundleName, crc);
    }

    public static void markForDeletion(String bundleName) {
        recordDeletion(bundleName);
    }

    /**
     * Only names found in allBundleNames are recorded, each once. Brackets and spaces are stripped
     * from toString to store a comma list, which loadDeleteBuffer splits again.
     */
    public static void recordDeletion(String bundleName) {
        try {
            if (GameManagerUtility.anyContainsIgnoreCase(allBundleNames, bundleName) && !deleteBuffer.contains(bundleName)) {
                deleteBuffer.add(bundleName);
                savePrefValue("delete_buffer", deleteBuffer.toString().replace("[", "").replace("]", "").replace(" ", ""));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns at once unless initialize has run. It builds the chain map, starts the premium
     * restore, and then on a worker thread waits for the remote config and for initializeChecksums
     * before it preloads.
     */
    public static void preloadOfflineBundles() {
        if (!isInitialized()) {
            return;
        }

        buildChainMap(null);

        startOfflinePreload();

        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList leftOverBundles = new ArrayList();
                try {
                    while (!ready || !isInitialized() || !RemoteConfigManager.isInitialized())
                        Utility.sleepMillis(100);


                    ArrayList leftOver = new ArrayList();

                    // Bundles not yet in the history are preloaded in the background on a first
                    // pass. Bundles in the history that were accessed, not deleted and are now
                    // unregistered, for example after a checksum change, are collected for the
                    // pass below.
                    for (int index = 0; index < getAllBundleNames().length; index++) {
                        String bundle = getAllBundleNames()[index].replace(".zip", "");

                        if (isNotInHistory(bundle)) {
                            boolean preloaded = preloadBundleSync(bundle, true);
                            if (!preloaded) leftOverBundles.add(bundle);
                        } else if (!getDeleteBuffer().contains(bundle) && getAccessBuffer().contains(bundle)) {
                            if (!isPreloaded(bundle)) {
                                leftOver.add(bundle);
                            }
                        }
                    }

                    if (leftOver.count() != 0) {
                        int maxPreloads = 3;
                        try {
                            maxPreloads = Integer.parseInt(Storage.getValue("checksum_changed_preload_count", "3"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        int accessBufferIndex = getAccessBuffer().size() - 1;
                        // The scan runs from the most recent access, and count rises for every
                        // entry examined, not only for each preload. Example: with a limit of 3, a
                        // buffer [a,b,c,d] and only a left over, the scan checks d, c and b and
                        // never reaches a.
                        for (int count = 0; accessBufferIndex >= 0 && count < maxPreloads; count++, accessBufferIndex--) {
                            String bundle = (String) getAccessBuffer().get(accessBufferIndex);

                            if (leftOver.contains((String) getAccessBuffer().get(accessBufferIndex))) {
                                boolean preloaded = preloadBundleSync(bundle, true);
                                if (!preloaded) {
                                    leftOverBundles.add(bundle);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (leftOverBundles.size() > 0) {
                    Timer preloadTimer = new Timer(1f);
                    preloadTimer.startUnlessInfinite();

                    // 9999 is used when the remote value is missing or is not a number.
                    int remainingTries = 9999;
                    try {
                        remainingTries = Integer.parseInt(RemoteConfigManager.getString("max_offline_preload_tries"));
                    } catch (Exception e) {
                    }

                    // Only the first leftover is retried, once per timer tick; later leftovers
                    // wait until it succeeds or the tries run out.
                    while (leftOverBundles.size() > 0 && remainingTries > 0) {
                        if (preloadTimer.tick()) {
                            remainingTries--;
                            String bundle = (String) leftOverBundles.get(0);
                            boolean preloaded = preloadBundleSync(bundle, true);

                            if (preloaded) leftOverBundles.remove(bundle);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Runs only for premium users. It skips an empty chain map, and while storageSizeMap is
     * non-null it waits for initialize to finish before restoring.
     */
    public static void startOfflinePreload() {
        if (!IAP.isPremiumUser()) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getChainMap() != null) {
                    if (getChainMap().size() == 0) {
                        return;
                    }
                }

                while (!isInitializationComplete() && ExtensionManager.storageSizeMap != null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    startRestore();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    public static void startRestore() {
        restoreLastAccess();
    }

    /**
     * Example: keys a and b give the names [a, b] and the list "a.zip|b.zip".
     */
    public static BundlesMetaData getBundlesMetaData() {

        Object[] newBuffer = bundleChecksums.keys();
        String meta = "";
        String[] allBundleNames = new String[newBuffer.length];

        for (int i = 0; i < newBuffer.length; i++) {
            if (i != newBuffer.length - 1)
                meta += newBuffer[i] + ".zip" + "|";
            else
                meta += newBuffer[i] + ".zip";

            allBundleNames[i] = (String) newBuffer[i];
        }

        return new BundlesMetaData(allBundleNames, meta);
    }

    public static float getCachedSize(ArrayList bundles, DictionaryKeyValue cache) {
        return sumCachedSizes(bundles, cache);
    }

    /**
     * Adds byte sizes from the cache that computeAccessBufferSize filled, counting missing names
     * as 0, and converts the total to MB with formatSizeMb.
     */
    public static float sumCachedSizes(ArrayList bundlesList, DictionaryKeyValue cachedSizes) {
        long totalSize = 0;
        for (int index = 0; index < bundlesList.size(); index++) {
            totalSize += (long) cachedSizes.getOrDefault((String) bundlesList.get(index), (long) 0);
        }

        return Float.parseFloat(ExtensionManager.formatSizeMb(totalSize));
    }

    public static float getAccessBufferSize(ArrayList bundleList, DictionaryKeyValue cache) {
        return computeAccessBufferSize(bundleList, cache);
    }

    /**
     * Works on a copy, because other threads may change the access buffer during the disk walk. On
     * non-Android platforms each entry is measured under local storage.
     */
    public static float computeAccessBufferSize(ArrayList bundleList, DictionaryKeyValue cache) {
        long elapsedStart = System.currentTimeMillis();

        long sizeInBytes = 0;
        try {
            ArrayList bundleCopy = new ArrayList(bundleList);

            for (int index = 0; index < bundleCopy.size(); index++) {
                String bundleName = (String) bundleCopy.get(index);
                // Empty names occur because splitting an empty saved list on "," yields one ""
                // entry.
                if (!bundleName.isEmpty()) {
                    String relativePath = "assets_bundles_extracted/" + bundleName.replace("_", "/");
                    // On Android the folder lies under the app's files directory; on other
                    // platforms it lies under libGDX local storage.
                    long bundleSize = folderSize(PlatformService.isAndroidPlatform() ? new File(((Context) ExtensionManager.activityContext).getFilesDir(), relativePath) : Gdx.files.local(relativePath).file());

                    sizeInBytes += bundleSize;
                    // Caches the byte size of each bundle so cleanAccessBuffer can recompute the
                    // total without walking the disk again.
                    cache.put(bundleName, bundleSize);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        long elapsedEnd = System.currentTimeMillis();

        if (Debug.enabled) System.out.println("[ABM-E] access buffer size calculation took " + (elapsedEnd - elapsedStart));

        return Float.parseFloat(ExtensionManager.formatSizeMb(sizeInBytes));
    }

    /**
     * Acts only when no access buffer was saved. It preloads the last accessed bundle, or the
     * first name in bundleNames, on a new thread, and runs its chain on this thread.
     */
    public static void restoreLastAccess() {
        if (loadPref("access_buffer", "").equals("")) {
            if (Storage.getValue("lastAccessBundle", "").equals("")) {
                preloadBundleOnNewThread(bundleNames[0].replace("/", "_"));
                chainPreload(bundleNames[0].replace("/", "_"));
            } else {
                preloadBundleOnNewThread(Storage.getValue("lastAccessBundle", ""));
                chainPreload(Storage.getValue("lastAccessBundle", ""));
            }
        }
    }

    // preloads the bundle on a new thread if it is not preloaded yet
    public static void preloadBundleOnNewThread(final String lastAccessedBundle) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isPreloaded(lastAccessedBundle)) {
                        preloadBundleSync(lastAccessedBundle, true);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    public static ArrayList getAccessBuffer() {
        return accessBuffer;
    }

    public static void createNetImpl() {
        if (netImpl == null) {
            netImpl = new NetJavaImpl(20);
        }
    }

    public static String getPackageName() {
        return Utility.getPackageName();
    }

    public static void queueForDeletion(final String toDelete) {
        addToDeleteBuffer(toDelete);
    }

    /**
     * Removes the name from the delete buffer and persists it; onBundleReady calls this through
     * queueForDeletion, so a bundle that becomes ready again leaves the list.
     */
    public static void addToDeleteBuffer(String bundleName) {
        try {
            deleteBuffer.remove(bundleName);
            savePreference("delete_buffer", deleteBuffer.toString().replace("[", "").replace("]", "").replace(" ", ""));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void forgetBundle(final String bundleName) {
        removeBundle(bundleName);
    }

    public static void cancelDownloads(final String bundleName) {
        cancelDownloaders(bundleName);
    }

    /**
     * Assigns the guard; showDownloadErrorDialog passes true, so a later failure may show another
     * dialog.
     */
    public static boolean setDialogShown(boolean b) {
        return canShowErrorDialog = b;
    }

    /**
     * After this isInitialized is false, so the next isPreloaded, preloadBundle or getBundleFile
     * call runs initialize again.
     */
    public static void resetState() {
        fileExistsCache = null;
        serverJson = null;
        bundleChecksums = null;
        chainInProgress = null;
        ready = false;
        initialized = false;
        currentBundle = null;
    }

    public static DictionaryKeyValueTyped getDownloaders() {
        return downloaders;
    }

    public static DictionaryKeyValueTyped getExpectedChecksums() {
        return expectedChecksums;
    }


    /**
     * True as soon as bundleChecksums exists, partway through initialize, so the isPreloaded calls
     * made inside initialize do not call it again.
     */
    public static boolean isInitialized() {
        return initialized || bundleChecksums != null;
    }

    /**
     * True only once initialize has reached its last line.
     */
    public static boolean isInitializationComplete() {
        return initialized;
    }

    public static String getCurrentBundle() {
        return currentBundle;
    }

    public static String setCurrentBundle(String bundleName) {
        return currentBundle = bundleName;
    }

    public static ExecutorService getDeleteExecutor() {
        return deleteExecutor;
    }

    /**
     * Hides the progress bar of every downloader but removes only the named one.
     */
    public static void cancelDownloaders(final String bundleName) {
        if (downloaders != null) {
            for (Object name : downloaders.keys()) {
                FileDownloader downloader = (FileDownloader) downloaders.get((String) name);
                if (downloader != null) downloader.hideProgressBar(false);
            }

            downloaders.remove(bundleName);
        }
    }

    public static DictionaryKeyValueTyped getChainMap() {
        return chainedBundles;
    }

    /**
     * Joins preloadBundleNames and then bundleNames. Each entry maps to the next names, up to
     * maxChainLength. Example: [a,b,c] gives a to [b.zip, c.zip], b to [c.zip] and c to an empty
     * array. Entries whose name contains latest are not rewritten.
     */
    public static void buildChainMap(String latest) {
        String[] chainBundleNames = new String[bundleNames.length + preloadBundleNames.length];

        java.util.ArrayList combined = new java.util.ArrayList();
        combined.addAll(Arrays.asList(preloadBundleNames));
        combined.addAll(Arrays.asList(bundleNames));

        chainBundleNames = (String[]) combined.toArray(chainBundleNames);

        int index = 0;

        while (index < chainBundleNames.length) {
            String primaryBundle = chainBundleNames[index].replace("/", "_");

            // The array is sized to the entries that remain, so the inner loop, which breaks at
            // the end of the list, never writes past it.
            int maxChain = maxChainLength;
            if (chainBundleNames.length - index - 1 <= maxChainLength)
                maxChain = chainBundleNames.length - index - 1;

            String[] nextBundles = new String[maxChain];
            for (int chainIndex = 1; chainIndex <= maxChainLength; chainIndex++) {
                if (index + chainIndex >= chainBundleNames.length) break;

                try {
                    String candidate = chainBundleNames[index + chainIndex];
                    nextBundles[chainIndex - 1] = (candidate.replace("/", "_") + ".zip").intern();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (latest == null || !primaryBundle.contains(latest)) {

                chainedBundles.put((primaryBundle + ".zip").intern(), nextBundles);
            }

            if (++index >= chainBundleNames.length) {
                break;
            }
        }
    }

    public static String[] getAllBundleNames() {
        return allBundleNames;
    }

    public static float getAccessBufferLimit() {
        return IAP.isPremiumUser() ? premiumAccessBufferMb : accessBufferMb;
    }

    public static float getDownloadBufferLimit() {
        return IAP.isPremiumUser() ? premiumDownloadBufferMb : downloadBufferMb;
    }

    /**
     * On the delete executor it waits 3 seconds before each attempt and makes up to 10 attempts,
     * about 30 seconds at most, while the file still exists.
     */
    public static void deleteFileAsync(final FileHandle fh) {
        deleteExecutor.submit(new Runnable() {
            @Override
            public void run() {
                int maxTries = 10;
                int currentTry = 0;
                while (fh.exists() && currentTry < maxTries) {
                    currentTry++;
                    PlatformService.sleepThread(3000);
                    fh.delete();
                }

                if (Debug.enabled) System.out.println("[ABM-E] MAX TRIES = " + currentTry + " " + fh.file().getPath());
            }
        });
    }

    /**
     * Keeps "lastAccessBundle" at the furthest bundle reached, by its position in bundleNames or
     * else in chainBundleList; a later name replaces it and an earlier one does not. Example: with
     * "levels_world3" stored, "levels_world2" leaves it unchanged. The method then raises eviction
     * markers for bundles outside the predicted chain.
     */
    public static void updateLastAccess(String levelName) {
        String lastAccessBundleName = Storage.getValue("lastAccessBundle", "");

        if (lastAccessBundleName.equals("")) {
            Storage.save("lastAccessBundle", levelName);
        } else {
            int lastAccessedIndex = indexOfBundle(bundleNames, lastAccessBundleName.replace("_", "/"));
            int currentBundleIndex = indexOfBundle(bundleNames, levelName.replace("_", "/"));

            if (lastAccessedIndex == -1) {
                int lastAccessedIndex2 = chainBundleList.indexOf(lastAccessBundleName);

                if (currentBundleIndex == -1) {
                    int currentBundleIndex2 = chainBundleList.indexOf(levelName);

                    if (lastAccessedIndex2 < currentBundleIndex2) {
                        Storage.save("lastAccessBundle", levelName);
                    }
                }

            } else {
                if (currentBundleIndex != -1 && lastAccessedIndex < currentBundleIndex) {
                    Storage.save("lastAccessBundle", levelName);
                }
            }
        }

        // Without known sizes or a network, the chain cannot be predicted, so no markers change.
        if (bundleSizes.size() == 0 || !Utility.isNetworkConnected())
            return;

        // MB to bytes, e.g. 250 MB gives 262,144,000 bytes.
        float maxDownloadBufferSize = getDownloadBufferLimit() * 1024 * 1024;

        int levelIndex = indexOfBundle(bundleNames, levelName.replace(".zip", "").replace("_", "/"));

        int newlevelIndex = levelIndex + 1;

        ArrayList bundlesInChain = new ArrayList();

        float approxChainSize = 0;

        if (levelIndex != -1) {
            // The predicted chain takes the bundles after the current level until their summed
            // size passes the download limit; bundles with unknown size count as 0.
            while (approxChainSize <= maxDownloadBufferSize && newlevelIndex < bundleNames.length) {
                String chainedBundleName = bundleNames[newlevelIndex];
                chainedBundleName = chainedBundleName.replace("/", "_");
                bundlesInChain.add(chainedBundleName);
                approxChainSize += (int) bundleSizes.getOrDefault(chainedBundleName + ".zip", 0);

                newlevelIndex++;
            }
        }

        int chainListIndex;
        if (newlevelIndex == -1) {
            chainListIndex = 0;
        } else {
            // Position of the current level in chainBundleList, -1 when it is absent, so after the
            // increment the walk starts just after it or at index 0.
            chainListIndex = chainBundleList.indexOf(levelName.replace(".zip", "").replace("_", "/"));
        }
        chainListIndex++;

        if (approxChainSize <= maxDownloadBufferSize && chainBundleList != null) {
            if (chainBundleList.size() != 0) {
                while (approxChainSize <= maxDownloadBufferSize && chainListIndex < chainBundleList.size()) {
                    String chainedBundleName = (String) chainBundleList.get(chainListIndex);
                    chainedBundleName = chainedBundleName.replace("/", "_");
                    bundlesInChain.add(chainedBundleName);
                    approxChainSize += (int) bundleSizes.getOrDefault(chainedBundleName + ".zip", 0);

                    chainListIndex++;
                }
            }
        }

        System.out.println("[ABM-E]-[DOUBLE_BUFFER][marker] bundles in chain: " + bundlesInChain.toString());

        Object[] buffer = bundleChecksums.keys();
        String deletedBundles = "";
        for (int i = 0; i < buffer.length; i++) {
            if (buffer[i].toString().equals(levelName)) continue;

            // Markers rise only for registered bundles that are not the current level, not in the
            // predicted chain and not in the access buffer.
            if (!bundlesInChain.contains(buffer[i].toString()))
                if (!accessBuffer.contains((String) buffer[i])) {
                    //add marker

                    String bundleName = (String) buffer[i];
                    // A bundle without a marker reads as -1 and becomes 0 here; "-999" is written
                    // back unchanged. Example: "1" becomes 2, and on the next call 3 reaches
                    // maxMarkerCount and the files are deleted.
                    int marker = Integer.parseInt((String) bundleMarkers.getOrDefault(bundleName, "-1"));

                    if (!((String) bundleMarkers.getOrDefault(bundleName, "0")).equals("-999"))
                        marker++;

                    bundleMarkers.put(bundleName, marker + "");

                    if (marker >= maxMarkerCount) {
                        if (!levelName.replace(".zip", "").equals(buffer[i].toString().replace(".zip", ""))) {
                            // delete the bundle once its marker reached the limit

                            deletedBundles += buffer[i].toString() + ",";

                            System.out.println("[ABM-E]-[DOUBLE_BUFFER][marker]" + "Deleting: " + buffer[i] + " with marker: " + marker);

                            deleteBundleFiles((String) buffer[i]);
                        }
                    }
                }
        }

        buffer = bundleMarkers.keys();
        for (int i = 0; i < buffer.length; i++) {
            if (accessBuffer.contains(buffer[i].toString())) continue;

            String status = ((String) bundleMarkers.getOrDefault((String) buffer[i], "0")).equals("-999") ? "LevelNotAvailable" : "Marked";

            if (!status.equals("LevelNotAvailable"))
                System.out.println("[ABM-E]-[DOUBLE_BUFFER][marker] " + buffer[i] + " : " + (((String) bundleMarkers.getOrDefault((String) buffer[i], "0")) + ""));
        }

        // One analytics event lists every bundle deleted in this pass.
        if (!deletedBundles.equals("")) {
            DictionaryKeyValue data = new DictionaryKeyValue();
            data.put("bundlesDeleted", deletedBundles);
            AnalyticsManager.logEvent("levelsDeletedFromDownloadBuffer", data, false);
        }

    }

    /**
     * Linear search; returns -1 for a null or empty array, and matches null entries when value is
     * null.
     */
    public static int indexOfBundle(String[] arr, String value) {
        if (arr == null || arr.length == 0) return -1;

        if (value == null) {
            for (int i = 0; i < arr.length; i++) if (arr[i] == null) return i;
        } else {
            for (int i = 0; i < arr.length; i++) if (value.equals(arr[i])) return i;
        }

        return -1;
    }

    /**
     * Initializes the manager state; called lazily on first use.
     */
    public static void initialize() {
        // Collections are built before the first isPreloaded call below; bundleChecksums in
        // particular must exist first, or isInitialized would start initialize again.
        bundleSizes = new DictionaryKeyValue();
        createNetImpl();
        fileExistsCache = new DictionaryKeyValue();
        ready = false;
        expectedChecksums = new DictionaryKeyValueTyped();
        bundleNames = ExtensionGDX.gameClient.getBundleNames();
        preloadBundleNames = ExtensionGDX.gameClient.getTags();
        allBundleNames = ExtensionGDX.gameClient.getAssetNames();
        extraBundleNames = ExtensionGDX.gameClient.getSupportedLanguages();
        unavailableBundles = ExtensionGDX.gameClient.getCounters();

        // Moves saved values out of the ExtensionGDX preferences into the non-cloud preferences;
        // the old preloaded list is copied under doubleBufferKey and its key is removed.
        if (!PlatformService.isDesktop()) {
            migratePref(preloadedBundlesKey, null);
            savePrefValue(doubleBufferKey, loadPref(preloadedBundlesKey, null));
            Utility.removePref("com.taltavik.non_cloud_prefs", preloadedBundlesKey);

            migratePref("delete_buffer", "");
            migratePref("access_buffer", "");
            migratePref("bundle_cache_counter", "");
            migratePref(historyKey, "");
        }

        FileDownloader.progressDialogShown = false;
        canShowErrorDialog = true;

        pendingTasks = new ArrayList();
        foregroundPreloads = new DictionaryKeyValueTyped();
        bundleChecksums = new DictionaryKeyValueConcurrent();
        preloadingBundles = new DictionaryKeyValueTyped();
        bundleMarkers = new DictionaryKeyValueConcurrent();
        downloaders = new DictionaryKeyValueTyped();
        chainedBundles = new DictionaryKeyValueTyped();
        backgroundHistory = new ArrayList();
        chainInProgress = new DictionaryKeyValueTyped();

        // shutdownNow drops the tasks still queued on the old executors, so work queued before a
        // re-initialize does not run.
        try {
            if (deleteExecutor != null) {
                if (!deleteExecutor.isShutdown()) {
                    deleteExecutor.shutdownNow();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        deleteExecutor = Executors.newSingleThreadExecutor();

        if (downloadExecutor != null) {
            try {
                downloadExecutor.shutdownNow();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        downloadExecutor = Executors.newSingleThreadExecutor();

        try {
            if (chainExecutor != null) {
                if (!chainExecutor.isShutdown()) {
                    chainExecutor.shutdownNow();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        chainExecutor = Executors.newSingleThreadExecutor();

        // Default bundles read from the packaged list are registered as preloaded with marker
        // "-999" and stored as expected checksums.
        if (preloadBundleNames != null && preloadBundleNames.length > 0) {
            DictionaryKeyValueTyped scenes = LoadResources.loadProperties("default_assets_bundles_list.txt");

            Object[] scenesArray = scenes.keys();

            for (int i = 0; i < scenesArray.length; i++) {
                String sceneName = (String) scenesArray[i];

                if (!isPreloaded(sceneName)) {
                    expectedChecksums.put(sceneName, ((String) scenes.get(sceneName)));
                    registerDefault(sceneName, (String) scenes.get(sceneName), true);
                }
            }
        }

        // Order matters: saved bundles are registered first, then the delete and access lists and
        // the history are loaded, and saveDoubleBuffer writes back the merged state.
        loadDoubleBuffer();
        loadDeleteBuffer();
        loadAccessBuffer();

        loadHistory();

        saveDoubleBuffer();

        try {
            DictionaryKeyValue temp = new DictionaryKeyValue();
            final float accessBufferSize = computeAccessBufferSize(accessBuffer, temp);
            float totalBufferSize = ExtensionManager.calculateDownloadBufferSize(ExtensionManager.getActivityContext());
            DictionaryKeyValue data = new DictionaryKeyValue();
            data.put("BUNDLE_ACCESSED_BUFFER_SIZE_MB", accessBufferSize + "");
            data.put("BUNDLE_DOWNLOAD_BUFFER_SIZE_MB", (totalBufferSize - accessBufferSize) + "");
            data.put("ASSETS_BUNDLES_EXTRACTED_SIZE_IN_MB", totalBufferSize + "");
            AnalyticsManager.logEvent("assetsBundleManager_initialized", data, false);
        } catch (Exception ex) {

        }

        // Size lookup for the bundleNames list; it completes before initialized turns true.
        fetchBundleSizes(true, false);

        initialized = true;
    }

    /**
     * Moves a value only when it is present and differs from the default; with a null default any
     * stored value is moved.
     */
    public static void migratePref(final String key, final String defaultVal) {
        String data = ExtensionGDX.loadPreference(key, defaultVal);
        if (data != null && !data.equals(defaultVal)) {

            Utility.putPrefString("com.taltavik.non_cloud_prefs", key, data);
            ExtensionGDX.removePreference(key);
        }
    }

    /**
     * preLoaded pins the bundle with "-999", so eviction never counts it; an existing marker is
     * kept.
     */
    public static void registerDefault(String bundleName, String crc, boolean preLoaded) {
        bundleChecksums.put(bundleName, crc);

        if (!bundleMarkers.containsKey(bundleName)) {
            if (preLoaded)
                setMarker(bundleName, "-999");
            else
                setMarker(bundleName, "0");
        }
    }


    /**
     * Keeps the saved order and drops duplicates; an empty saved value leaves a single "" entry,
     * which the size and cleanup code skip.
     */
    public static void loadAccessBuffer() {
        try {
            accessBuffer = new ArrayList();
            String accessBufferValue = loadPref("access_buffer", "");

            if (accessBufferValue != null) {
                String[] history = accessBufferValue.replace(" ", "").split(",");

                for (int i = 0; i < history.length; i++) {
                    if (!accessBuffer.contains(history[i]))
                        accessBuffer.add(history[i]);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds every registered bundle that appears in allBundleNames to the history and persists it;
     * entries are only added, never removed.
     */
    public static void cleanHistory() {
        Object[] buffer = bundleChecksums.keys();

        for (int i = 0; i < buffer.length; i++) {
            addHistoryBundle((String) buffer[i]);
        }

        savePrefValue(historyKey, backgroundHistory.toString().replace("[", "").replace("]", "").replace(" ", ""));
    }

    public static void setDownloadBufferMb(int downloadBufferMb) {
        AssetsBundleManager.downloadBufferMb = downloadBufferMb;
    }

    public static void setPremiumDownloadBufferMb(int premiumDownloadBufferMb) {
        AssetsBundleManager.premiumDownloadBufferMb = premiumDownloadBufferMb;
    }

    public static void setAccessBufferMb(int accessBufferMb) {
        AssetsBundleManager.accessBufferMb = accessBufferMb;
    }

    public static void setPremiumAccessBufferMb(int premiumAccessBufferMb) {
        AssetsBundleManager.premiumAccessBufferMb = premiumAccessBufferMb;
    }

    /**
     * The first view id and view queued for a bundle are kept; the preload then starts in the
     * foreground on its own thread.
     */
    public static void queueBundle(String filePath, int viewId, GameViewInterface gvi, boolean startProgress, final JsonValue teaseSheetJsonInfo) {
        if (viewId != -1 && !gameViewIds.containsKey(filePath)) {
            gameViewIds.put(filePath, viewId);
        }

        if (gvi != null && !gameViews.containsKey(filePath)) {
            gameViews.put(filePath, gvi);
        }

        preloadIfNeeded(filePath, false, true, teaseSheetJsonInfo);
    }

    public static DictionaryKeyValueTyped getGameViews() {
        return gameViews;
    }

    public static boolean preload(String bundleName, boolean backgroundMode, boolean asyncDownload) {
        return preloadBundle(bundleName, backgroundMode, asyncDownload, null);
    }

    /**
     * Holds the registered bundle names both as an array and as a "|"-joined list with ".zip"
     * suffixes.
     */
    public static class BundlesMetaData {
        public String[] bundleNames;
        public String bundleListString;

        public BundlesMetaData(String[] bundleNames, String bundleListString) {
            this.bundleNames = bundleNames;
            this.bundleListString = bundleListString;
        }
    }

    /**
     * Pauses the game, and shows a dialog only when the current view is null or its priority
     * differs from the game client's getLevel value. When no dialog is shown, the guard stays off
     * until initialize or setDialogShown resets it.
     */
    public static void showDownloadErrorDialog(final String bundleName, final int reason, final String details) {
        if (Debug.enabled)
            System.out.println("[ABM-E] Setting gameView:" + "Menu View");
        ExtensionGDX.gameClient.onPause();

        final GameViewInterface gvi = ExtensionGDX.gameClient.getGameView();

        final int menuViewId = ExtensionGDX.gameClient.getLevel();

        if (gvi == null || gvi.getPriority() != menuViewId) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    ExtensionGDX.gameClient.refresh();

                    setDialogShown(true);

                    // The "exception" details select the error message; every other cause shows
                    // the connection message.
                    if (details.equals("exception")) {
                        ExtensionGDX.gameClient.createDialogBox("Error", "You seem to have encountered an error, please contact us at support@games.example", true, new DialogBoxButtonInfo("Ok"));
                    } else {
                        ExtensionGDX.gameClient.createDialogBox("No Internet Connection", "Please check your internet connection and try again later. ", true, new DialogBoxButtonInfo("Ok"));
                    }

                    DictionaryKeyValue data = new DictionaryKeyValue();
                    data.put("reason", reason);
                    data.put("bundle", bundleName);
                    data.put("details", details);
                    AnalyticsManager.logEvent("downloadFailed", data, false);
                }
            });
        }
    }

    /**
     * Returns true only when at least one file entry was written, so a zip with only folders gives
     * false. Entry names with backslashes are turned into "/" paths under the target directory.
     */
    public static boolean unzipBundle(FileHandle file, String directory) {
        boolean unzipped = false;

        File dir = new File(directory);
        // If directory does not exists
        if (!dir.exists())
            dir.mkdirs();
        //buffer for read and write data to file
        byte[] buffer = new byte[1024];
        try {
            ZipInputStream zis = new ZipInputStream(file.read());
            ZipEntry ze = zis.getNextEntry();
            while (ze != null) {
                File file2 = new File(directory, ze.getName().replace("\\", "/"));
                // An entry whose canonical path falls outside the target directory stops
                // extraction and returns false; files written before it remain.
                if (!isInsideDirectory(dir, file2)) {
                    zis.close();
                    return false;
                }
                File filedir = null;

                if (ze.isDirectory())
                    filedir = file2;
                else
                    filedir = file2.getParentFile();

                // The parent folder must exist or be created; a failure to create it returns
                // false.
                if (filedir.isDirectory() || filedir.mkdirs()) {
                    if (!ze.isDirectory()) {
                        FileOutputStream fos = new FileOutputStream(file2);
                        int i;
                        while ((i = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, i);
                        }
                        fos.close();
                        unzipped = true;
                    }
                } else {
                    return false;
                }

                zis.closeEntry();
                ze = zis.getNextEntry();
            }
            zis.closeEntry();
            zis.close();
            file.read().close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return unzipped;
    }


    /**
     * Canonical paths resolve ".." and links; the prefix ends with a separator, so "/a/bundles2"
     * is not taken as inside "/a/bundles".
     */
    private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * Returns true when the caller must not load the file now, either because its bundle is being
     * fetched or because it is missing everywhere. A file that belongs to no bundle, or whose path
     * isIgnoredPath skips, is looked up in internal assets instead.
     */
    public static boolean verifyBundle(String filePath, HashMap dest, JsonValue teaseJsonSheetInfo) {
        if (!isInitialized()) initialize();

        String name = resolveBundleName(filePath);

        if (name != null && !ZipUtils.isIgnoredPath(filePath)) {
            return queueChainDownload(name, teaseJsonSheetInfo);
        } else {
            FileHandle fileHandle = Gdx.files.internal(filePath);

            if (fileHandle.exists()) {
                // The cache is emptied once it exceeds 150 paths and then refills.
                if (fileExistsCache.size() > 150) {
                    fileExistsCache.clear();
                }
                fileExistsCache.put(fileHandle.path(), true);

                return false;
            } else {
                if (Debug.enabled)
                    System.out.println("[ABM-E] This file is missing from bundles please add it: " + filePath);

                // The caller's map is told the file was not found.
                if (dest != null) dest.put("fileNotFound", "true");

                return true;
            }
        }
    }

    public static DictionaryKeyValueTyped getChainInProgress() {
        return chainInProgress;
    }

    public static boolean isNotHistoryBundle(String bundleName) {
        return !backgroundHistory.contains(bundleName);
    }

    public static boolean isNotInHistory(String bundleName) {
        return isNotHistoryBundle(bundleName);
    }

    /**
     * Null values are ignored; desktop uses the ExtensionGDX preferences and other platforms use
     * the non-cloud preference file.
     */
    public static void savePrefValue(String key, String value) {
        if (value == null) return;

        if (PlatformService.isDesktop())
            ExtensionGDX.savePreference(key, value);
        else
            Utility.putPrefString("com.taltavik.non_cloud_prefs", key, value);

    }

    /**
     * Format is "name,checksum[,marker]" records joined by "|". Example:
     * "levels_world1,ab12,2|levels_world2,cd34" gives markers 2 and 0. Nothing is registered when
     * the extracted folder is missing.
     */
    public static void loadDoubleBuffer() {
        String bufferRawData = loadPref(doubleBufferKey, null);

        if (bufferRawData == null) {
            return;
        }

        FileHandle metaFile = Gdx.files.local("assets_bundles_extracted");
        if (!metaFile.exists()) return;

        String[] bundles = GameManagerUtility.split(bufferRawData, "\\|");

        if (bundles.length > 0) {

            for (int index = 0; index < bundles.length; index++) {
                String[] data = GameManagerUtility.split(bundles[index], ",");
                // Records without a checksum field are skipped.
                if (1 < data.length) {
                    String asset = data[1];

                    if (data.length == 3) {
                        // The marker is set before registerChecksum, which keeps an existing
                        // marker instead of resetting it to "0".
                        setMarker(data[0], data[2]);
                    } else {
                        setMarker(data[0], "0");
                    }

                    registerChecksum(data[0], asset);
                }
            }
        }
    }

    /**
     * Writes the same "name,checksum,marker|..." format that loadDoubleBuffer reads, looking up
     * each checksum by its key.
     */
    public static void saveBundleState() {
        Object[] buffer = bundleChecksums.keys();
        String data = "";

        for (int i = 0; i < buffer.length; i++) {
            String marker = (String) bundleMarkers.getOrDefault((String) buffer[i], "0");
            String value = (String) bundleChecksums.get((String) buffer[i]);

            data += (String) buffer[i] + "," + value + "," + marker;

            if (i != buffer.length - 1) data += "|";
        }

        savePrefValue(doubleBufferKey, data);
    }

    /**
     * An empty value becomes "0"; names containing "mockStore" or listed in unavailableBundles
     * always get "-999".
     */
    public static void setMarker(String bundleName, String value) {
        if (value.isEmpty()) value = "0";

        if (!bundleName.contains("mockStore")) {
            //check if not available
            if (unavailableBundles != null && unavailableBundles.containsKey(bundleName)) {
                value = "-999";
            }
        } else {
            //marker kill it
            value = "-999";
        }

        bundleMarkers.put(bundleName, value + "");

        if (!value.equals("-999"))
            System.out.println("[ABM-E]-[DOUBLE_BUFFER][marker] adding " + bundleName + " count " + value);
    }

    public static String loadPref(String key, String defaultValue) {
        if (PlatformService.isDesktop()) {
            return ExtensionGDX.loadPreference(key, defaultValue);
        } else {
            return Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", key, defaultValue);
        }
    }

    /**
     * Recursive byte count; a missing path, or a folder whose listing fails, counts as 0.
     */
    public static long folderSize(File directory) {
        long size = 0;

        if (directory != null) {
            if (!directory.exists()) return 0;

            if (directory.isFile()) return directory.length();

            File[] files = directory.listFiles();

            if (files == null) return 0;

            for (File file : files) {
                size += folderSize(file);
            }
        }

        return size;
    }

    /**
     * Lowercase hex MD5 padded to 32 characters, since BigInteger drops leading zero digits; any
     * error returns "".
     */
    public static String md5Checksum(FileHandle file) {
        String checksum = "";
        try {
            byte[] buffer = new byte[1024 * 16];
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream is = file.read();
            int read;
            while ((read = is.read(buffer)) > 0) {
                md.update(buffer, 0, read);
            }

            byte[] md5 = md.digest();
            BigInteger bigInt = new BigInteger(1, md5);
            checksum = bigInt.toString(16);

            while (checksum.length() < 32) {
                checksum = "0" + checksum;
            }

            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
        return checksum;
    }

    public static void loadDeleteBuffer() {
        try {
            deleteBuffer = new ArrayList();
            String deleteBufferValue = loadPref("delete_buffer", "");

            if (deleteBufferValue != null) {
                String[] history = deleteBufferValue.replace(" ", "").split(",");

                for (int i = 0; i < history.length; i++) {
                    if (!deleteBuffer.contains(history[i]))
                        deleteBuffer.add(history[i]);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static ArrayList getDeleteBuffer() {
        return deleteBuffer;
    }

    public static void savePreference(String key, String value) {
        savePrefValue(key, value);
    }

    /**
     * Compares the stored checksums with the server's and forgets the bundles whose checksum changed.
     */
    public static void initializeChecksums(final String[] bundles, final JSONObject json, boolean multiThread) {
        try{
            if (json != null) {
                serverJson = json.toString();

                // The comparison runs on the render thread. With multiThread the caller waits for
                // it, which must not happen on the render thread; otherwise ready turns true
                // later.
                if (bundles.length > 0) {
                    final boolean[] waiting = {false};

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                for (int i = 0; i < bundles.length; i++) {
                                    // Only bundles already registered are compared.
                                    if (!bundleChecksums.containsKey(bundles[i])) continue;

                                    String serverChecksum;
                                    // The server value for "<name>.zip" is either an object with a
                                    // "checksum" field or a plain string.
                                    try {
                                        serverChecksum = json.getJSONObject(bundles[i]+".zip").getString("checksum");
                                    } catch (Exception e) {
                                        try {
                                            serverChecksum = json.getString(bundles[i]+".zip");
                                        } catch (JSONException ex) {
                                            ex.printStackTrace();
                                            continue;
                                        }
                                    }

                                    boolean isMockStore = false;
                                    try {
                                        // A default bundle that the server reports as "bundle not
                                        // found" keeps its registration and its packaged files.
                                        if(getExpectedChecksums().containsKey(bundles[i]) && serverChecksum.toLowerCase().contains("bundle not found")){
                                            continue;
                                        }

                                        isMockStore = bundles[i].toLowerCase().contains("mockstore");
                                    } catch (Exception ex) {
                                    }

                                    if (isMockStore) {
                                        continue;
                                    }

                                    String localChecksum = (String) bundleChecksums.get(bundles[i]);
                                    // A changed checksum only unregisters the bundle; its files
                                    // stay until eviction, and the next access downloads it again.
                                    if (!localChecksum.equals(serverChecksum)) {
                                        forgetBundle(bundles[i]);
                                    }
                                }



                                // Persists the result, refreshes the history and opens the gate
                                // for preloadOfflineBundles.
                                saveBundleState();
                                reloadHistory();
                                ready = true;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Set after the try block, so the waiting caller is released even when
                            // the comparison throws.
                            waiting[0] = true;
                        }
                    });

                    if (multiThread) {
                        while (!waiting[0]) {
                            PlatformService.sleepThread(16);
                        }
                    }
                } else {
                    ready = true;
                }
            } else {
                ready = true;
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Null entries are skipped; when no sizes are known yet, sizes are fetched on the calling
     * thread, including the chain list.
     */
    public static void notifyListeners(String bundleName) {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) == null) continue;

                ((AssetBundleManagerListner) (listeners.get(i))).onBundleEvent(bundleName);
            }
        }

        if (bundleSizes.isEmpty()) {
            fetchBundleSizes(true, true);
        }
    }


    public static void registerListener(AssetBundleManagerListner listener) {
        if (listener == null) return;

        if (listeners == null) listeners = new ArrayList();

        listeners.add(listener);
    }

    public static void unregisterListener(AssetBundleManagerListner listener) {
        if (listeners == null || listener == null) return;

        listeners.remove(listener);
    }

    /**
     * All bookkeeping runs on the render thread. The history is refreshed before this bundle is
     * registered, so it joins the history on a later refresh. When the checksum matches the
     * packaged default, the extracted copy is deleted and internal assets are used.
     */
    public static void onBundleReady(final String bundleName, final String checksum) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                queueForDeletion(bundleName);
                reloadHistory();
                updateChecksum(bundleName, checksum);
                clearPreloading(bundleName);


                try {
                    if (getExpectedChecksums().containsKey(bundleName) && checksum.equals(getExpectedChecksums().get(bundleName))) {

                        getDeleteExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                deleteBundleFiles(bundleName);
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                persistDoubleBuffer();
            }
        });
    }

    // moves the bundle to the end of the access buffer and updates the download buffer markers
    public static void updateAccessBuffer(final String bundleName) {
        // Runs on the chain executor, so access updates are applied one at a time and in the order
        // they were called.
        chainExecutor.submit(new Runnable() {
            @Override
            public void run() {

                if (!bundleName.equals(getCurrentBundle())) {
                    try {
                        // Markers are updated only for a bundle new to the access buffer that is
                        // not pinned with "-999".
                        if (!getAccessBuffer().contains(bundleName) && (bundleMarkers.containsKey(bundleName) && !((String) bundleMarkers.get(bundleName)).equals("-999") || !bundleMarkers.containsKey(bundleName))) {
                            updateLastAccess(bundleName);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Removing and re-adding moves the name to the end, the most recent slot.
                    getAccessBuffer().remove(bundleName);

                    getAccessBuffer().add(bundleName);

                    savePreference("access_buffer", getAccessBuffer().toString().replace("[", "").replace("]", "").replace(" ", ""));

                    try {
                        // The rest of this block only logs the access buffer and the registered
                        // bundles outside it.
                        System.out.println("[ABM-E]-[DOUBLE_BUFFER][UPDATE] Update Operation - Access Buffer " + getAccessBuffer());
                        try {
                            Object[] buffer = bundleChecksums.keys();

                            ArrayList newBuffer = new ArrayList();
                            for (int i = 0; i < buffer.length; i++) {
                                newBuffer.add((String) buffer[i]);
                            }


                            newBuffer.list.removeAll(getAccessBuffer().list);
                            System.out.println("[ABM-E]-[DOUBLE_BUFFER][UPDATE] Update Operation - Download Buffer " + newBuffer);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {

                    }
                }

                setCurrentBundle(bundleName);
            }
        });
    }

    public static void persistDoubleBuffer() {
        saveDoubleBuffer();
    }

    /**
     * Pairs the i-th key with the i-th value from keys() and values(), and drops the trailing "|".
     */
    public static void saveDoubleBuffer() {
        Object[] buffer = bundleChecksums.keys();
        Object[] checksums = bundleChecksums.values();

        String data = "";

        for (int i = 0; i < buffer.length; i++) {
            String marker = (String) bundleMarkers.getOrDefault(buffer[i].toString(), "0");
            String value = i < checksums.length ? checksums[i].toString() : "";
            data += buffer[i] + "," + value + "," + marker + "|";
        }

        if (data.length() == 0) {
            savePrefValue(doubleBufferKey, "");
        }else{
            savePrefValue(doubleBufferKey, data.substring(0, data.length() - 1));
        }
    }

    /**
     * Unregisters the bundle and writes the remaining records in the same format as
     * saveDoubleBuffer.
     */
    public static void updateDoubleBuffer(String bundleName) {
        removeBundle(bundleName);

        Object[] buffer = bundleChecksums.keys();
        Object[] checksums = bundleChecksums.values();

        String data = "";

        for (int i = 0; i < buffer.length; i++) {
            String value = i < checksums.length ? checksums[i].toString() : "";
            String marker = (String) bundleMarkers.getOrDefault(buffer[i].toString(), "0");
            data += buffer[i] + "," + value + "," + marker + "|";
        }

        if (data.length() == 0) {
            savePrefValue(doubleBufferKey, "");
        } else {
            savePrefValue(doubleBufferKey, data.substring(0, data.length() - 1));
        }
    }

    /**
     * True when the file's bundle is not on the device yet (its download is then queued) or the file
     * is missing everywhere; the caller should not load it now.
     */
    public static boolean isBundleUnavailable(String name) {
        return checkBundle(name, null);
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void reloadHistory() {
        cleanHistory();
    }

    /**
     * Tests registration only, not whether the files exist on disk.
     */
    public static boolean isPreloaded(String name) {
        if (!isInitialized()) initialize();

        return bundleChecksums.containsKey(name);
    }

    public static boolean isPreloading(String nextBundle) {
        if (!isInitialized()) initialize();

        return preloadingBundles.containsKey(nextBundle);
    }

    /**
     * Only names found in allBundleNames are added, each once.
     */
    public static void addHistoryBundle(String bundle) {
        try {
            boolean isOnForeground = GameManagerUtility.anyContainsIgnoreCase(allBundleNames, bundle);

            if (!backgroundHistory.contains(bundle) && isOnForeground) {
                backgroundHistory.add(bundle);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void runCleanup() {
        cleanAccessBuffer();
    }

    /**
     * On the chain executor it measures the access buffer and evicts from the oldest end, deleting
     * files until the size is at or below the access limit. Example: a 150 MB limit, 180 MB used
     * and a 40 MB oldest bundle leaves 140 MB and stops.
     */
    public static void cleanAccessBuffer() {
        chainExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (Debug.enabled) {

                    System.out.println("[ABM-E]-[DOUBLE_BUFFER][DELETE] Delete Operation - Access Buffer " + getAccessBuffer());


                    try {
                        Object[] buffer = bundleChecksums.keys();

                        ArrayList newBuffer = new ArrayList();
                        for (int i = 0; i < buffer.length; i++) {
                            newBuffer.add((String) buffer[i]);
                        }
                        newBuffer.list.removeAll(getAccessBuffer().list);
                        System.out.println("[ABM-E]-[DOUBLE_BUFFER][DELETE] Delete Operation - Download Buffer " + newBuffer);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }


                DictionaryKeyValue temp = new DictionaryKeyValue();
                float accessBufferSize = getAccessBufferSize(getAccessBuffer(), temp);

                float totalBufferSize = ExtensionManager.calculateDownloadBufferSize(ExtensionManager.getActivityContext());

                final float downloadBufferSize = totalBufferSize - accessBufferSize;

                if (Debug.enabled) {
                    System.out.println("[ABM-E]-[DOUBLE_BUFFER][DELETE] access_buffer_size = " + accessBufferSize + ", download_buffer_size = " + downloadBufferSize + " ,assets_bundles_extracted_size = " + totalBufferSize);
                }

                final float max = getMaxBufferSize();

                ArrayList bundlesToRemove = new ArrayList();
                final ArrayList cacheCopy = new ArrayList(getAccessBuffer());
                // The loop reads the live list, while removals go to cacheCopy and bundlesToRemove
                // and are applied after the loop.
                for (int i = 0; i < getAccessBuffer().size(); i++) {
                    if (accessBufferSize <= max) break;

                    String bundle = (String) getAccessBuffer().get(i);

                    String bundle2 = null;


                    if (Debug.enabled)
                        System.out.println("[ABM-E] Proceed To delete " + bundle + " ,currentSize =" + accessBufferSize + " max size " + max);

                    if (!bundle.isEmpty()) {
                        deleteBundleFiles(bundle);

                        // deleteBundleFiles unregisters synchronously, so this check sees the
                        // result; a default bundle that stays registered also stays in the list.
                        if (!isPreloaded(bundle)) {
                            bundle2 = bundle;
                            bundlesToRemove.add(bundle);

                            cacheCopy.remove(bundle);
                        }
                    }

                    // Recomputed from the cached per-bundle sizes, without walking the disk again.
                    float sizeOfUpButton = getCachedSize(cacheCopy, temp);

                    if (bundle2 != null) {
                        try {
                            DictionaryKeyValue data = new DictionaryKeyValue();
                            data.put("bundleName", bundle2 + "");
                            data.put("BUNDLE_ACCESSED_BUFFER_SIZE_MB", sizeOfUpButton + "");
                            data.put("BUNDLE_DOWNLOAD_BUFFER_SIZE_MB", downloadBufferSize + "");
                            data.put("ASSETS_BUNDLES_EXTRACTED_SIZE_IN_MB", totalBufferSize + "");

                            AnalyticsManager.logEvent("assetsBundleManager_bundleDeleted", data, false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    accessBufferSize = sizeOfUpButton;


                }

                getAccessBuffer().list.removeAll(bundlesToRemove.list);
                System.out.println("[ABM-E]-Delete Access Buffer Updated = " + bundlesToRemove);
                savePreference("access_buffer", getAccessBuffer().toString().replace("[", "").replace("]", "").replace(" ", ""));
            }
        });
    }

    public static void loadHistory() {
        try {
            String bufferData = loadPref(historyKey, "");

            if (bufferData != null) {
                String[] bundles = bufferData.replace(" ", "").split(",");

                for (int i = 0; i < bundles.length; i++) {
                    addHistoryBundle(bundles[i]);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Desktop builds skip this. The request lists bundles as "a.zip|b.zip", and the reply is sizes
     * separated by commas in the same order. Example: the reply "1200,not found" stores only a.zip
     * at 1200. Values that are "not found" or not integers are skipped.
     */
    public static void fetchBundleSizes(final boolean foregroundBundle, final boolean trueChain) {
        if (PlatformService.isDesktop()) {
            return;
        }

        DictionaryKeyValue postData = Utility.getPostParamsWithFlag(true);
        postData.put("getFilesizeOfBundles", "true");

        final StringBuilder bundlesString = new StringBuilder(512);

        boolean isFirst = true;
        if (foregroundBundle && bundleNames != null) {
            for (int i = 0; i < bundleNames.length; i++) {
                String bundleName = bundleNames[i];
                if (bundleName == null || bundleName.isEmpty()) {
                    continue; // Skip null or empty bundle names
                }

                if (!isFirst) {
                    bundlesString.append('|');
                }

                bundlesString.append(bundleName.replace("/", "_"));
                bundlesString.append(".zip");
                isFirst = false;
            }
        }

        if (trueChain && chainBundleList != null) {
            for (int i = 0; i < chainBundleList.size(); i++) {
                String bundleName = (String) chainBundleList.get(i);
                if (bundleName == null || bundleName.isEmpty()) {
                    continue; // Skip null or empty bundle names
                }

                if (!isFirst) {
                    bundlesString.append('|');
                }

                bundlesString.append(bundleName.replace("/", "_"));
                bundlesString.append(".zip");
                isFirst = false;
            }
        }

        String bundleNamesString = bundlesString.toString();

        if(bundleNamesString.isEmpty()){
            return;
        }

        postData.put("bundleName",bundleNamesString);

        String postString = Utility.encodeParams(postData);


        int timeout = AppInitializeConfig.getInstance().getAssetBundleManagerTimeout();

        if (Debug.enabled) {
            System.out.println("[ABM-E] " + bundleNamesString + " :: Contacting Server: https://assets.example/RemoteAssets/getAssetBundle.php");

            System.out.println("[ABM-E] Waiting For Server Response.. timeout is " + timeout + "ms");
        }

        PlatformService service = new PlatformService();
        String response = service.getStringFromServerPost("https://assets.example/RemoteAssets/getAssetBundle.php", postString, timeout);

        if(response != null && response.contains(",")){
            String[] sizes = response.split(",");
            String[] bundles = bundleNamesString.split("\\|");

            // Pairs are taken only up to the shorter list, so a short reply leaves the remaining
            // sizes unknown.
            int min = Math.min(sizes.length, bundles.length);

            for(int i = 0; i < min; i++){
                if(!sizes[i].contains("not found")){
                    try{
                        bundleSizes.put(bundles[i], Integer.valueOf(sizes[i]));
                    } catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
