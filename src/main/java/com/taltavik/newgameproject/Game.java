/*
 * Holds the game's global state as static fields and connects the engine, views, ads, remote
 * config and purchases. initialize loads local JSON configs and fonts, builds the start view, and
 * creates the one Game object that receives callbacks from remote config, in-app purchases, the
 * ANR watchdog and the ad manager. changeView maps integer view ids to new view objects, and
 * changeViewWithAds decides whether an interstitial runs before that switch. A rewarded ad starts
 * in showRewardedAd, which stores the listener and the reward name; the reward is then granted in
 * onAdDismissed. When remote config changes, onStateChanged first copies its values
 * (loadRemoteConfig) and then parses them into the static fields (applyRemoteConfig).
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.LevelRangeValue;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.ChangeViewOnThread;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.LowEndDeviceConfigManager;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.localization.StringsOnBitmapManager;
import com.taltavik.newgameproject.LeaderboardSprint.LeaderboardValues;
import com.taltavik.newgameproject.LeaderboardSprint.PlayerDataManager;
import com.taltavik.newgameproject.LeaderboardSprint.ViewLeaderBoard;
import com.taltavik.newgameproject.dynamicConfig.PlayerBagPack;
import com.taltavik.newgameproject.dynamicConfig.SubscriptionPurchaseManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.HtmlSupportView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.ViewStory;
import com.taltavik.newgameproject.menu.ViewSurvival;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewCharacterSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewControlsMapping;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.newgameproject.player.StaminaRecharger;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.SkillsTracker;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.shop.ViewOpenCrate;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.newgameproject.views.ViewCrateSelect;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewGunTry;
import com.taltavik.newgameproject.views.ViewHelp;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSkinSelect;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.newgameproject.views.ViewTitle;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PostNotificationRuntimePermissionManager;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDogListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdManagerEvents;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.PerformanceObserver;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.MessageListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Utility;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static methods work on shared state only, so they can run before any instance exists. The
 * instance methods are callbacks, and the instance fields translationEnabled and rewardEarned
 * belong to whichever object the caller was given.
 */
public class Game implements AdManagerEvents, RemoteConfigListener, MessageListener, ANRWatchDogListener {


    /**
     * Maps a level index to its booster cost JSON. It is built from the local booster cost file in
     * initialize and rebuilt from remote config by loadBoosterCosts.
     */
    public static DictionaryKeyValue<Integer, JSONObject> boosterCostMap;
    /**
     * Reset to 1 by initializeGame.
     */
    public static float timeScale = 1f;
    public static boolean debugEnabled = true;
    public static GameFont fontGroup2;
    public static GameFont mainFontGroup;
    public static GameFont fontGroup1;
    public static GameFont fontGroup3;
    public static GameFont fontGroup4;
    public static GameFont fontGroup5;
    public static boolean highlightBoosters = true;
    public static GameFont playerIdFont;
    public static GameFont symbolFont;
    /**
     * Overwritten by the remote key "freeBoosterLevelCap" when that key parses as an integer.
     */
    public static int freeBoosterLevelCap = 3;
    /**
     * Replaced with the device language in applyRemoteConfig. When translation is enabled, the
     * value "es" selects the Spanish locale there.
     */
    public static String defaultLanguageCode = "es";
    public static boolean ready = false;
    public static boolean paused = false;
    /**
     * When true, shop ids 515, 517 and 518 all open shop 519, initialize sets adFree, and
     * initializeManagers disables ads.
     */
    public static boolean premiumUnlocked;
    public static boolean adFreeUnlocked;
    public static boolean debugMode;
    public static boolean initialized;
    public static int levelLimit = 50;
    public static boolean adsInitialized = false;
    public static boolean adsLoaded;
    public static JSONObject hpConfig;
    /**
     * initialize resets this to 12, and the remote key "rateMeLevel" may then replace it.
     */
    public static int rateMeLevel = 12;
    public static GameView gameView;
    /**
     * Set by initializeManagers and removeAds. While true, changeViewWithAds shows no interstitial
     * and only switches the view.
     */
    public static boolean adsDisabled = false;
    /**
     * Set by onRewardEarned and cleared by onAdFailedToLoad and initializeGame.
     */
    public static boolean adShowing;
    public static boolean skipAdsOnce = false;
    public static float minTimeStep = 0.2f;
    public static float maxDistance = 10000;
    public static float pixelsPerUnit = 100;
    public static float defaultSpeed = 1f;
    public static int ingameCount;
    public static boolean resumed = false;
    public static boolean loadingAssets = false;
    /**
     * Target view saved by changeViewWithAds. In this class only onAdFailedToLoad switches to it,
     * by queuing it with ChangeViewOnThread.
     */
    public static int pendingViewId = -1;
    /**
     * Set back to -1 by onAdClosed and onAdError.
     */
    public static int pendingAdAction = -1;
    public static Game instance;
    public static Vector2 dragOffset;
    public static Vector2 touchPosition;
    public static boolean levelAdPending = false;
    /**
     * Set only when a "start" or "middle" ad is shown on the way from gameplay to level select.
     */
    public static boolean interstitialPending;
    public static boolean loadingComplete = false;
    public static boolean loadingLevel = false;
    public static boolean assetsLoaded;
    public static boolean viewsLoaded;
    /**
     * Parsed from the remote string "cloudSyncBtnPosition". An empty value keeps the previous
     * position.
     */
    public static ScreenPoint cloudSyncButtonPos;
    public static ScreenPoint cloudSyncLvlSelectButtonPos;
    public static ScreenPoint cloudSyncMenuButtonPos;
    public static boolean showPlayerId = true;
    public static boolean remoteConfigLoaded;
    /**
     * Defaults to false for every level. isCloudSyncEnabled casts its value for the current level
     * to Boolean, so the remote data must keep it a boolean.
     */
    public static LevelRangeValue saveProgressBtnLvlRange = new LevelRangeValue("boolean", false);
    public static String cloudSyncSignInLabel;
    public static boolean gameStarted = false;
    public static int lastFrameCount;
    public static boolean ignoreRewards = true;
    public static boolean adFree = false;
    /**
     * Listener of the rewarded ad in progress. onAdDismissed and initializeGame clear it.
     */
    public static AdEventListener adEventListener;
    /**
     * Read from the remote key named by Constants.deleteOldLevelsBuffer. A value that is not an
     * integer leaves the default of 10.
     */
    public static int remoteConfigLimit = 10;
    public static int lastLevel;
    public static int sessionCount;
    public static boolean configLoaded;
    /**
     * Server reply of downloadPreloadedBundles: comma-separated checksums, matched by position to
     * the locally stored bundles. It is null from the start of that call until the reply arrives.
     */
    public static String bundleNames;
    public static int bundleVersion = 221;
    /**
     * Taken from the remote key "enableQuickshop". Boolean.parseBoolean turns an empty or missing
     * value into false.
     */
    public static boolean quickShopEnabled = true;
    // Switches of this build's features, and the cost scales of the shop
    public static boolean shopEnabled = true;
    public static boolean boosterCostsEnabled = true;
    public static boolean dynamicPacksEnabled = true;
    public static boolean dynamicConfigDisabled = false;
    public static boolean sidePacksDisabled = false;
    public static boolean compactUI = false;
    public static boolean skipBoosterIcon = false;
    public static boolean showNextButton = false;
    public static boolean clearDataEnabled = false;
    public static boolean testMode = false;
    public static boolean isTestBuild = false;
    public static boolean debugOverride = false;
    public static boolean deferPrefsFlush = false;
    public static boolean isLoadingUniqueLevelHasPlayerLoadedAlready = false;
    public static String flavor = "";
    public static float goldCostScale = 1f;
    public static float premiumCostScale = 1f;
    public static float tokenCostScale = 1f;
    public static float volume = 1f;
    public static JSONObject leaderboardConfig;
    /**
     * Set by showRewardedAd and granted through PlayerProfile.grantStoreReward in onAdDismissed.
     */
    public static String pendingRewardName;
    /**
     * Stays null until the first loadRemoteConfig. getRemoteConfigString reads it without a null
     * check, so remote config must arrive before any applyRemoteConfig call.
     */
    public static com.taltavik.platform.DictionaryKeyValue remoteConfigValues;
    public static JSONObject activationEventConfig;
    /**
     * Stays 0 until remote config sets it. With 0, the level check in changeViewWithAds skips the
     * ad logic only for a negative last unlocked level.
     */
    public static int interstitialLevelCap;
    public static JSONObject boosterValuesConfig;
    public static JSONObject boosterCostConfig;
    public static JSONObject saveMeWatchAdConfig;
    public boolean translationEnabled;
    /**
     * Set by onAdDismissed and used once by onAdFailedToLoad to play a sound and clear itself.
     */
    public boolean rewardEarned;

    public static void trackEvent(String eventName) {
    }

    public static void trackIntEvent(String title, int val) {
    }

    public static void logEventWithCount(String name, int value) {
    }

    /**
     * Vibrates both motors of the given pad at the same strength, and only while
     * PlayerProfile.vibrationEnabled is on.
     */
    public static void reportProgress(int controllerId, float intensity) {
        if (!PlayerProfile.vibrationEnabled) return;
        PlatformService.vibrateGamePad(intensity, intensity, controllerId);
    }

    /**
     * Same as reportProgress, but with separate left and right strengths.
     */
    public static void reportProgressPair(int controllerId, float left, float right) {
        if (!PlayerProfile.vibrationEnabled) return;
        PlatformService.vibrateGamePad(left, right, controllerId);
    }

    /**
     * Expects two or three numeric strings: a controller id that is multiplied by 1000, a left
     * strength and an optional right strength. For example, {"1", "0.5", "0.25"} vibrates
     * controller 1000 with left 0.5 and right 0.25. Fewer than two entries throws an index error,
     * and text that is not a number throws NumberFormatException.
     */
    public static void reportProgressFromStrings(String[] strings) {
        float controllerId = Float.parseFloat(strings[0]);
        float powerLeft = Float.parseFloat(strings[1]);
        float powerRight = strings.length == 3 ? Float.parseFloat(strings[2]) : powerLeft;
        reportProgressPair((int) (controllerId * 1000f), powerLeft, powerRight);
    }

    /**
     * Records the move from the current view to viewId on the view stack. The current view is then
     * asked to act on the id rather than being switched here, so a current view must exist.
     */
    public static void pushView(int viewId) {
        StackOfViewsEntered.pushView(GameManager.currentView.viewId, viewId);
        GameManager.currentView.setPendingAction(viewId);
    }

    /**
     * Every branch that sets the current view replaces the current view with a new instance. An id
     * without a case leaves the current view unchanged, but the requested view id and pending bundle id
     * are still overwritten.
     */
    public static void changeView(int viewId) {
        // Any target except 500 (ViewGameplay) resets the gameplay tick count to 1. Switching into
        // gameplay keeps the count it had.
        if (viewId != 500) ViewGameplay.gameplayTickCount = 1;
        // Both ids are stored before the switch, so the view manager and the asset bundle manager
        // see the target even when no case matches it.
        GameManager.requestedViewId = viewId;
        AssetsBundleManager.pendingViewId = viewId;
        switch (viewId) {
            case 500: //ViewGameplay
                GameManager.currentView = new ViewGameplay();
                break;
            case 540: //ViewTitle
                GameManager.currentView = new ViewTitle();
                break;
            case 505: //ViewLevelSelect
                GameManager.currentView = new ViewLevelSelect();
                break;
            case 502: //ViewCredits
                GameManager.currentView = new ViewCredits();
                break;
            case 999:
                GameManager.currentView = new ViewDownloader();
                break;
            case 516: //ViewSplash
                GameManager.currentView = new ViewSplash();
                break;

            case 517: //ViewShop
                // A premium player lands on shop 519 instead of the requested shop.
                if(premiumUnlocked) {
                    GameManager.currentView = new ViewShop(519);
                }else {
                    GameManager.currentView = new ViewShop(517);
                }
                break;

            case 518: //ViewShop
                if(premiumUnlocked) {
                    GameManager.currentView = new ViewShop(519);
                }else {
                    GameManager.currentView = new ViewShop(518);
                }
                break;

            case 519: //ViewShop
                GameManager.currentView = new ViewShop(519);
                break;

            case 515: //ViewShop
                if(premiumUnlocked) {
                    GameManager.currentView = new ViewShop(519);
                }else {
                    GameManager.currentView = new ViewShop(515);
                }
                break;
            case 523: //view controls map
                GameManager.currentView = new ViewControlsMapping();
                break;

            case 12121: //ViewSkinSelect
                GameManager.currentView = new ViewSkinSelect();
                break;

            case 524: //ViewGunTry
                GameManager.currentView = new ViewGunTry();
                break;


            case 504: //ViewHelp
                GameManager.currentView = new ViewHelp();
                break;


            case 525: //ViewOpenCrate
                GameManager.currentView = new ViewOpenCrate();
                break;

            case 526: //ViewCrateSelect
            case 527:
            case 528:
            case 529:
                // These four ids share one crate select view, which gets the id to tell them
                // apart.
                GameManager.currentView = new ViewCrateSelect(viewId);
                break;

            case 508: //ViewMenu
                GameManager.currentView = new ViewMenu();
                break;

            case 509: //ViewCharacterSelect
                GameManager.currentView = new ViewCharacterSelect();
                break;

            case 514: //ViewSurvival
                // The survival flag is set before the view is built, and nothing in this class
                // clears it.
                ViewSurvival.isActive = true;
                GameManager.currentView = new ViewSurvival();
                break;
            case 510: //ViewLeaderBoard
                GameManager.currentView = new ViewLeaderBoard();
                break;
            case 99999:
                GameManager.currentView = new ViewTest();
                break;
            case 506: //ViewStory
                // Story mode needs a current level. Without one, the player is sent to level
                // select.
                if (LevelInfo.getCurrentLevel() == null) {
                    GameManager.currentView = new ViewLevelSelect();
                } else {
                    GameManager.currentView = ViewStory.createGameplayView();
                }
                break;
            case 530: //HtmlSupportView
                GameManager.currentView = new HtmlSupportView();
                break;
            default:
                break;
        }

        // Every id except the splash id 516 asks the platform for the keyboard, including ids
        // without a case.
        if (viewId != 516) {
            GameGDX.instance.platform.showKeyboard();
        }
    }

    /**
     * True only when cloud sync is enabled and the remote level range allows the save-progress
     * button on the current level.
     */
    public static boolean isCloudSyncEnabled() {
        return CloudSyncManager.cloudSyncEnabled && (Boolean) saveProgressBtnLvlRange.getForCurrentLevel();
    }

    /**
     * Throws a NullPointerException when there is no current view. The null check above only
     * guards the previous view id record, and deallocate is still called on the saved view.
     */
    public static void changeViewWithAds(int viewId) {
        // Records the outgoing view id, then detaches and frees the old view before any new view
        // is built. The target id is saved in pendingViewId so an ad callback can switch to it
        // later.
        if (GameManager.currentView != null) {
            GameManager.previousViewId = GameManager.currentView.viewId;

        }
        GameView currentView = GameManager.currentView;
        GameManager.currentView = null;
        ListsToDisposeLists.disposeAll();
        currentView.deallocate();
        pendingViewId = viewId;

        if(LevelInfo.getLastUnlockedLevel() < interstitialLevelCap) { // no interstitials until the player passes the level cap
            changeView(viewId);
            return;
        }

        // Interstitials run only while GameManager.firstLaunch is true. Otherwise every target
        // switches at once.
        if (GameManager.firstLaunch) {
            // Going from gameplay to level select prefers a ready "start" ad, then a ready
            // "middle" ad. Showing one starts a download of the other so the next transition has
            // one ready. No changeView happens in these two branches, so the switch is left to the
            // ad callbacks.
            if (currentView instanceof ViewGameplay && viewId == Constants.GUIScreenID.SCREEN_LEVEL_SELECT) {
                if (!adsDisabled && AdManager.hasReadyAd("start")) {
                    interstitialPending = true;
                    AdManager.showAd("start");
                    AdManager.downloadAd("middle");
                } else if (!adsDisabled && AdManager.hasReadyAd("middle")) {
                    interstitialPending = true;
                    AdManager.showAd("middle");
                    AdManager.downloadAd("start");
                } else {
                    changeView(viewId);
                    AdManager.downloadAd("start");
                    AdManager.downloadAd("middle");
                }
            } else {
                // Entering gameplay from any other view follows the same preference, but does not
                // set interstitialPending.
                if (viewId == 500) {


                    if (!adsDisabled && AdManager.hasReadyAd("start")) {
                        AdManager.showAd("start");
                        AdManager.downloadAd("middle");
                    } else if (!adsDisabled && AdManager.hasReadyAd("middle")) {
                        AdManager.showAd("middle");
                        AdManager.downloadAd("start");
                    } else {
                        changeView(viewId);
                        AdManager.downloadAd("start");
                        AdManager.downloadAd("middle");
                    }
                } else {
                    changeView(viewId);
                }
            }
        } else {
            changeView(viewId);
        }
    }

    /**
     * A missing key gives an empty string. The cast assumes every stored value is a String.
     */
    public static String getRemoteConfigString(String key) {
        String value = (String) remoteConfigValues.get(key);
        return value == null ? "" : value;
    }

    /**
     * Sends the names of the locally stored preloaded bundles to the asset server, and drops the
     * stored checksum of each bundle whose reported version no longer matches. bundleNames is
     * cleared first, and the call returns at once when no bundle list is stored or the extracted
     * folder is missing.
     */
    public static void downloadPreloadedBundles() {
        bundleNames = null;
        String preLoadedBundles = Storage.getString("preloaded_assets_bundles", null);
        if (preLoadedBundles == null || !Gdx.files.local("assets_bundles_extracted").exists()) {
            return;
        }
        String[] bundleEntries = com.taltavik.gamemanager.Utility.splitString(preLoadedBundles, "\\|");
        String bundleNamesRequest = "";

        // Each stored entry is "name,…" and entries are joined with "|". For example, "a,1|b,2"
        // becomes the request "a.zip|b.zip", with no "|" after the last name.
        if (bundleEntries.length > 0) {
            for (int i = 0; i < bundleEntries.length; i++) {
                String[] bundleData = com.taltavik.gamemanager.Utility.splitString(bundleEntries[i], ",");

                if (i != bundleEntries.length - 1) {
                    bundleNamesRequest += (bundleData[0] + ".zip") + "|";
                } else {
                    bundleNamesRequest += (bundleData[0] + ".zip");
                }
            }
        }
        String finalBundleNamesRequest = bundleNamesRequest;
        // The server request blocks, so it runs on a worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String bundlePostRequest;
                // Off desktop, the request carries the device's default post parameters. On
                // desktop, a fixed package name and app version are sent instead.
                if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
                    bundlePostRequest = Utility.encodeParams(Utility.getPostParamsDefault());
                } else {
                    bundlePostRequest = "&packageName=com.example.game";
                    bundlePostRequest += "&appVersion=330";
                }

                bundlePostRequest += "&bundleName=" + finalBundleNamesRequest;

                bundleNames = PlatformService.postToServer("https://remote-assets.example/RemoteAssets/getAssetBundle.php", bundlePostRequest + "&initialize=true");

                // The stored list is read again on the worker thread. If it is gone or the folder
                // was removed, nothing is compared.
                String preLoadedBundles = Storage.getString("preloaded_assets_bundles", null);
                if (preLoadedBundles == null || !Gdx.files.local("assets_bundles_extracted").exists()) {
                    return;
                }
                // Keeps the first field of each entry, which is the bundle name, in the same order
                // as the request, so position i pairs with the i-th checksum in the reply.
                String[] storedEntries = com.taltavik.gamemanager.Utility.splitToArrayList(preLoadedBundles, "|", new ArrayList<String>());
                String[] localBundleNames = new String[storedEntries.length];
                if (storedEntries.length > 0) {
                    for (int i = 0; i < storedEntries.length; i++) {
                        localBundleNames[i] = com.taltavik.gamemanager.Utility.splitToArrayList(storedEntries[i], ",", new ArrayList<String>())[0];
                    }
                }

                // The comparison is posted to the render thread, so bundleChecksums is only
                // changed there.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Null, empty, "null" and the "not defined" reply all leave every checksum
                        // as it is.
                        if (bundleNames == null || bundleNames.equalsIgnoreCase("Bundle Name not defined") || bundleNames.equalsIgnoreCase("") || bundleNames.equalsIgnoreCase("null")) {
                            return;
                        }

                        bundleNames = bundleNames.trim();
                        String[] versions = com.taltavik.gamemanager.Utility.splitString(bundleNames, ",");
                        // drop the stored checksum of every bundle whose server version differs
                        for (int i = 0; i < localBundleNames.length; i++) {

                            if (AssetsBundleManager.bundleChecksums.containsKey(localBundleNames[i])) {
                                // A bundle with no matching position in the reply is compared with
                                // an empty string. For local bundles [a, b] and a reply "v1", a
                                // non-empty checksum stored for b is removed.
                                String cs = i < versions.length ? versions[i] : "";
                                if (!((String) AssetsBundleManager.bundleChecksums.get(localBundleNames[i])).equals(cs)) {
                                    AssetsBundleManager.bundleChecksums.remove(localBundleNames[i]);
                                }

                            }
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Startup: loads local configs, creates the Game instance and registers it, loads the fonts,
     * resets per-run state in initializeGame, and only then builds the start view and loads game
     * and player data.
     */
    public static void initialize() {

        OfflineLevelWallet.loadOfflineLevelCount();
        LowEndDeviceConfigManager.init();
        configLoaded = false;
        // Each launch copies the remote config it is given first (loadRemoteConfig), as configLoaded
        // waits for it again.
        remoteConfigValues = null;
        LeaderboardValues.load();
        LocalizationManager.init(LocalizationManager.locale.english);

        // Local copy of the save-me ad config. applyRemoteConfig replaces it only when the remote
        // value is not empty.
        try {
            saveMeWatchAdConfig = new JSONObject(Gdx.files.internal("jsonFiles/saveMe_watchAd.json").readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Each key is split on "-" and each part is parsed as one level index, so the key
            // "2-4" fills levels 2 and 4, not 3. The pass below then copies level 2's object to
            // level 3.
            boosterCostMap = new DictionaryKeyValue();
            JSONObject costJson = new JSONObject(Gdx.files.internal("Configs/BoosterCost.json").readString());
            Iterator<String> keys = costJson.keys();
            while (keys.hasNext()) {
                String levels = keys.next();
                String[] levelNamr = levels.split("-");
                for (int i = 0; i < levelNamr.length; i++) {
                    int index = Integer.parseInt(levelNamr[i]);
                    JSONObject ob = costJson.getJSONObject(levels);
                    boosterCostMap.put(index, ob);
                }
            }

            // levels without their own entry reuse the costs of the previous level
            JSONObject prev = null;
            // Fills the missing indexes from 0 to levelCount-1. Levels before the first listed one
            // stay without an entry.
            for (int i = 0; i < ViewLevelSelect.levelCount; i++) {
                JSONObject cost = boosterCostMap.get(i);
                if (cost != null) {
                    prev = cost;
                } else if (prev != null) {
                    boosterCostMap.put(i, prev);
                }
            }

            // Off desktop, booster values come only from the remote key "boosterValues".
            if(Gdx.app.getType() == Application.ApplicationType.Desktop)
                boosterValuesConfig = new JSONObject(Gdx.files.internal("Configs/BoosterValues.json").readString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        rateMeLevel = 12;
        // This object is the one given to remote config, purchases and the ANR watchdog.
        // initializeGame, called below, replaces instance, and the replacement is the one given to
        // AdManager.
        instance = new Game();

        RemoteConfigManager.setListener(instance);
        IAP.setMessageListener(instance);
        ExtensionManager.setAnrListener(instance);

        if (premiumUnlocked) {
            GameFont.separator = "";
            adFree = true;
        }


        ListsToDisposeLists.setEnabled(false);

        Selector.initialize();
        if (!debugEnabled) {
            Debug.enableDebug();
        }
        // All fonts share one try, so the first font that fails to load leaves it and every font
        // after it null.
        try {
            mainFontGroup = new GameFont("fonts/fonts");
            fontGroup1 = new GameFont("fonts/1/fonts");
            fontGroup2 = new GameFont("fonts/2/fonts");
            fontGroup3 = new GameFont("fonts/3/fonts");
            fontGroup4 = new GameFont("fonts/4/fonts");
            fontGroup5 = new GameFont("fonts/5/fonts");
            playerIdFont = new GameFont("fonts/PlayerIdFont/fonts");
            symbolFont = new GameFont("fonts/fontSymbol/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        Debug.logMask = 231;
        // Must run before the start view is built and before AdManager gets its listener, because
        // it resets the shared state and replaces instance.
        initializeGame();

        GameManager.currentView = GameStart.createStartView();
        AdManager.setListener(instance);
        AdManager.downloadAd("video1");

        GameData.reloadData();
        PlayerDataManager.load();

        // Reports an ANR that onAnrReport stored during an earlier run. The stored value is
        // removed before logging, so each crash is reported once.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            String s = Utility.getExtensionString("anrCrashed", "na");
            if (!s.equals("na")) {
                Utility.removeFromExtensionPrefs("anrCrashed");
                com.taltavik.platform.DictionaryKeyValue dictionaryKeyValue = new com.taltavik.platform.DictionaryKeyValue();
                dictionaryKeyValue.put("crash_time", s);
                AnalyticsManager.logEvent("anrCrashConfirmedFromStorage", dictionaryKeyValue, false);
            }
        }
    }

    /**
     * Resets per-run state: view remapping, the item queue, cached GUI assets, ad flags, the time
     * scale, the ad listener and the touch vectors. initialized is set to false here, and nothing
     * in this class sets it back to true.
     */
    public static void initializeGame() {
        initialized = false;
        instance = new Game();
        InputToGameMapper.setRemapping(true);

        ItemBuilder.initQueue();
        GuiViewAssetCacher.load();

        adShowing = false;
        timeScale = 1f;
        adEventListener = null;
        dragOffset = new Vector2();
        touchPosition = new Vector2();
    }

    public static void initializeManagers() {
        // The bundle check is started first; it runs on its own thread while the loads below go
        // on.
        downloadPreloadedBundles();

        PlatformService.getTodayDate();
        AchievementsStorageClass.load();
        DailyRewards.load();
        PlayerRankInfo.loadRanks();
        IAPManager.initProducts();
        InformationCenter.initialize();
        PlayerProfile.loadProfile();
        InformationCenter.refreshRankItems();
        GunSlotAndEquip.resetGunLists();
        PlayerProfile.grantFirstRankReward();
        StoreConstants.initStatLabels();
        PlayerWallet.loadBalances();
        PlayerInventory.resetInventory();
        StackOfViewsEntered.resetStack();
        GunSlotAndEquip.onLoadComplete();
        StaminaRecharger.loadRechargeState();
        SkillsTracker.loadSkills();
        CommonLootCrateBuilder.loadRechargeTime();
        RareLootCrateBuilder.loadRechargeState();

        CollisionManager.registerDefaultLayers();
        LevelInfo.initForEpisode(1);
        ItemBuilder.loadQueue();
        PlayerBagPack.initAmounts();

        // Ads are off when purchases report them removed, or when the player is adFree or premium.
        // The choice is then saved in AdManager or undone.
        adsDisabled = IAPManager.hasRemovedAds();
        if (adFree || premiumUnlocked)
            adsDisabled = true;

        if (adsDisabled) {
            AdManager.disableInterstitialsAndSave();
        } else {
            AdManager.enableInterstitials();
        }

        Debug.logWithLevel("disable Ads:" + adsDisabled, (short) 1);
        // Only with ads on are the "start" and "nativeAd1" slots requested ahead of time.
        if (!adsDisabled) {
            AdManager.downloadAd("start");
            AdManager.downloadAd("nativeAd1");
        }
        // Subscriptions are restored on a worker thread, and any failure is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SubscriptionPurchaseManager.restoreSubscriptions();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Desktop always reports no connection, so showRewardedAd lets desktop through with a separate
     * PlatformService.isDesktop check.
     */
    public static boolean isInternetAvailable() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            return false;
        } else {
            return Utility.isNetworkConnected();
        }
    }

    /**
     * Starts a rewarded ad with no listener. The reward is still granted through
     * pendingRewardName.
     */
    public static void showRewardedVideo(String name, String reason) {
        showRewardedAd(name, null, reason);
    }

    public static boolean isAnyVideoReady() {
        return AdManager.hasReadyAd("video1") || AdManager.hasReadyAd("video2") || AdManager.hasReadyAd("video3");
    }

    /**
     * Rebuilds boosterCostMap from the remote boosterCostConfig with the same rules as initialize:
     * "-"-separated level keys, then gaps filled from the previous level. A null config keeps the
     * current map, but a parse failure leaves a partly built new map.
     */
    public static void loadBoosterCosts() {
        try {
            if (boosterCostConfig != null) {
                boosterCostMap = new DictionaryKeyValue();
                Iterator<String> keys = boosterCostConfig.keys();
                while (keys.hasNext()) {
                    String levels = keys.next();

                    String[] levelNamr = levels.split("-");
                    for (int i = 0; i < levelNamr.length; i++) {
                        int index = Integer.parseInt(levelNamr[i]);
                        JSONObject ob = boosterCostConfig.getJSONObject(levels);
                        boosterCostMap.put(index, ob);
                    }

                }

                JSONObject prev = null;
                for (int i = 0; i < ViewLevelSelect.levelCount; i++) {
                    JSONObject cost = boosterCostMap.get(i);
                    if (cost != null) {
                        prev = cost;
                    } else {
                        if (prev != null) {
                            boosterCostMap.put(i, prev);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playButtonSound() {
        SoundManager.playSoundSimple(157, false);
    }

    @Override
    public void onAdLoaded() {
    }

    /**
     * Every call copies the config values of its state. Only later calls mark the remote config as
     * loaded.
     */
    public static void loadRemoteConfig(RemoteConfigManager.RemoteConfigState state) {
        if (remoteConfigValues != null) {
            System.out.println("[LOAD TIME] populateRemoteConfigValues " + state);
            remoteConfigLoaded = true;
        }
        remoteConfigValues = RemoteConfigManager.getConfigCopy();
    }

    /**
     * Saves the removal under "REMOVE_ADS", turns interstitials off and keeps ads disabled for the
     * rest of the run.
     */
    public static void removeAds() {
        Storage.putString("REMOVE_ADS", "true");
        AdManager.disableInterstitialsAndSave();
        adsDisabled = true;
    }

    /**
     * Shows a rewarded video and grants the named store reward when the ad is dismissed. adFree
     * players get no ad and no callback.
     */
    public static void showRewardedAd(String name, AdEventListener eventListener, String reason) {
        if (adFree)
            return;
        adEventListener = eventListener;
        // With no connection off desktop, the listener gets onAdClosed and a dialog is shown. No
        // reward name is stored.
        if (!isInternetAvailable() && !PlatformService.isDesktop()) {
            if (adEventListener != null) {
                adEventListener.onAdClosed();
            }
            Debug.logInfo("NO INTERNET SO LISTNER SET TO NULL");
            PlatformService.showInfoDialog("No Internet Connection.", "Please Connect to Internet");
            return;
        }
        pendingRewardName = name;
        // Desktop skips the ad itself: onAdDismissed grants the reward and calls the listener's
        // onAdFailed, then onAdFailedToLoad plays the reward sound and queues pendingViewId.
        if (PlatformService.isDesktop()) {
            instance.onAdDismissed();
            instance.onAdFailedToLoad();
            return;
        }
        // Logs the placement, plus the level index while gameplay (500) is on screen. An analytics
        // failure does not stop the ad.
        try {
            com.taltavik.platform.DictionaryKeyValue extraValues = new com.taltavik.platform.DictionaryKeyValue();
            extraValues.put("place", "" + reason);
            if (GameManager.currentView != null) {
                if (GameManager.currentView.viewId == 500) {
                    extraValues.put("level", "" + LevelInfo.getCurrentLevel().getIndex());
                }
            }
            AnalyticsManager.logEvent("rewarded_ad", extraValues, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Prefers "video1", then "video2". Showing one requests the other, so a video is usually
        // ready next time.
        if (AdManager.hasReadyAd("video1")) {
            Debug.logInfo("//**  Showing video1 for reward = " + name);
            AdManager.showAd("video1");
            AdManager.downloadAd("video2");
        } else if (AdManager.hasReadyAd("video2")) {
            Debug.logInfo("//** Showing video2");
            AdManager.showAd("video2");
            AdManager.downloadAd("video1");
        } else {
            Debug.logInfo("NO VIDEO DOWNLOAD");
            AdManager.downloadAd("video1");
            PlatformService.showInfoDialog("No Video", "Sorry No Video Available try after sometime.");
            if (adEventListener != null) {
                adEventListener.onAdLoaded();
            }
        }
    }

    /**
     * Plays the reward sound only once after onAdDismissed, clears adShowing, and queues the view
     * saved by changeViewWithAds. That is -1 if none was saved.
     */
    @Override
    public void onAdFailedToLoad() {
        GameGDX.instance.platform.showKeyboard();
        if(rewardEarned) {
            SoundManager.playSoundSimple(153, false);
            rewardEarned = false;
        }
        Debug.logWithLevel("onReturnFromAdEvent ", (short) 1);
        adShowing = false;
        ChangeViewOnThread.queueViewChange(pendingViewId);
    }

    @Override
    public void onAdShown(String adName) {
        Debug.logInfo("onAdDownloadEvent(" + adName + ")");
        if (GameManager.currentView != null) {
            GameManager.currentView.onNamedEvent(adName);
        }
    }

    @Override
    public void onStateChanged(RemoteConfigManager.RemoteConfigState state) {
        loadRemoteConfig(state);
        applyRemoteConfig(state);
    }

    @Override
    public void onAdClosed() {
        Debug.logInfo("//** User Skipped Video");
        pendingAdAction = -1;
    }

    @Override
    public void onMessage(String header, String description) {
        PlatformService.showInfoDialog(header, description);
    }

    /**
     * The main thread has been blocked for the report time: its stacks go to the crash reporter.
     */
    @Override
    public void onAnrWarning(long reportTime) {
        PerformanceObserver.reportAnr(reportTime);
    }

    /**
     * Blocked for the fatal time: the time is kept, and the next launch reports it (initialize).
     */
    @Override
    public void onAnrReport(ANRError error) {
        Utility.putExtensionString("anrCrashed", "" + System.currentTimeMillis());
    }

    /**
     * Marks an ad as showing until onAdFailedToLoad clears it.
     */
    @Override
    public void onRewardEarned(String name) {
        adShowing = true;
        Debug.logWithLevel("onadshown", (short) 1);
    }

    /**
     * The listener is told through onAdFailed and a sound is played only when a listener is set.
     * The stored reward is granted whenever a name is set, and the listener is always cleared.
     */
    @Override
    public void onAdDismissed() {
        if(adEventListener!=null){
            adEventListener.onAdFailed();
            try {
                SoundManager.playSoundWithVolume(222, 1, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        rewardEarned = true;
        if (pendingRewardName != null)
            PlayerProfile.grantStoreReward(pendingRewardName);
        adEventListener = null;
    }

    @Override
    public void onAdError(String action) {
        if (GameManager.currentView != null) {
            GameManager.currentView.onNamedAction(action);
        }
        Debug.logInfo("onAdDownloadFailed(" + action + ")");
        pendingAdAction = -1;
    }

    /**
     * Each key or group of keys is parsed in its own try, so a bad value keeps the previous field
     * value and only skips the other keys in the same try. configLoaded is set at the end even
     * when some parses failed.
     */
    public void applyRemoteConfig(RemoteConfigManager.RemoteConfigState state) {
        String value;
        try {
            cloudSyncSignInLabel = getRemoteConfigString("cloudSyncSignInButton");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            value = getRemoteConfigString("cloudSyncBtnPosition");
            if (value != null && !value.equals("")) {
                cloudSyncButtonPos = new ScreenPoint(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            value = getRemoteConfigString("cloudSyncBtnPositionLvlSelect");
            if (value != null && !value.equals("")) {
                cloudSyncLvlSelectButtonPos = new ScreenPoint(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            value = getRemoteConfigString("cloudSyncBtnPositionMenu");
            if (value != null && !value.equals("")) {
                cloudSyncMenuButtonPos = new ScreenPoint(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            saveProgressBtnLvlRange.loadFromRemoteConfig("saveProgressBtnLvlRange");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            OfflineLevelWallet.loadRemoteConfig(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PostNotificationRuntimePermissionManager.parseConfig(RemoteConfigManager.getStringOrDefault("postNotificationPermissionCondition", null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LowEndDeviceConfigManager.load();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These three share one try: bad leaderboard JSON also skips activation_event, while
        // quickShopEnabled has already been set.
        try {
            quickShopEnabled = Boolean.parseBoolean(getRemoteConfigString("enableQuickshop"));
            leaderboardConfig = new JSONObject(getRemoteConfigString("leaderboardValues"));

            activationEventConfig = new JSONObject(getRemoteConfigString("activation_event"));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // An empty or missing showPlayerID, or any error, shows the player id.
        try {
            if (!getRemoteConfigString("showPlayerID").equals("")) {
                showPlayerId = Boolean.parseBoolean(getRemoteConfigString("showPlayerID"));
            } else {
                showPlayerId = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showPlayerId = true;
        }
        // Only NumberFormatException is caught here, and it keeps the default limit.
        try {
            remoteConfigLimit = Integer.parseInt(getRemoteConfigString(Constants.deleteOldLevelsBuffer));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            translationEnabled = Boolean.parseBoolean(getRemoteConfigString("enableTranslation"));
            // The language is the device's; the translation below is chosen by it.
            defaultLanguageCode = com.taltavik.riextensions.utilities.Utility.getDeviceLanguage();

            // Locale loading runs on a worker thread. With translation off, English is loaded.
            // With it on, Spanish is loaded only for the device language "es", and any other
            // language keeps the English from initialize. StringsOnBitmapManager.load runs after
            // each choice.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!translationEnabled) {
                        try {
                            LocalizationManager.initLocale(LocalizationManager.locale.english);
                            StringsOnBitmapManager.load();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (defaultLanguageCode.equals("es")) {
                            try {
                                LocalizationManager.initLocale(LocalizationManager.locale.spanish);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    StringsOnBitmapManager.load();
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A missing or bad value keeps the cap at its last value, which is 0 before the first
            // successful parse.
            interstitialLevelCap = Integer.parseInt(getRemoteConfigString("interstitalLevelCap"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These keys are parsed in order, so the first failure leaves every later field unchanged.
        // boosterCostConfig is only stored here; loadBoosterCosts is what turns it into
        // boosterCostMap.
        try {
            hpConfig = new JSONObject(getRemoteConfigString("hpJson"));
            rateMeLevel = Integer.parseInt(getRemoteConfigString("rateMeLevel"));
            if (!getRemoteConfigString("saveMe_watchAd").equals("")) {
                saveMeWatchAdConfig = new JSONObject(getRemoteConfigString("saveMe_watchAd"));
            }

            boosterCostConfig = new JSONObject(getRemoteConfigString("boosterCost"));
            boosterValuesConfig = new JSONObject(getRemoteConfigString("boosterValues"));
            highlightBoosters = Boolean.parseBoolean(getRemoteConfigString("highlightBooster"));
            freeBoosterLevelCap = Integer.parseInt(getRemoteConfigString("freeBoosterLevelCap"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        configLoaded = true;


    }
}
