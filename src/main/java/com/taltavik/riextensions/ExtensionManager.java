/*
 * Static hub that connects an activity's lifecycle to the game's ads, purchases, dynamic and
 * remote config, analytics, push and cloud sync services. The expected order is onCreateActivity
 * (providers, executors, main handler), then initExtension (session state, launch count), then
 * startInit, whose initializeSdk starts the remote config wait and core services and, once consent
 * resolves, calls onConsentGiven to fetch server feedback and start analytics, ads and dynamic
 * config on thread init_2. Activity callbacks track foreground state and fan out to
 * lifeCycleListeners. All state sits in static fields shared by the UI thread, init threads and
 * executors.
 */
package com.taltavik.riextensions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.github.anrwatchdog.ANRWatchDogListener;
import com.github.anrwatchdog.EventLogger;
import com.github.anrwatchdog.RIAnrWatchDog;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.InstallReferrer.InstallReferrerUtility;
import com.taltavik.riextensions.InstallReferrer.IntentDataLogger;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.PerformanceObserver;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsAgentRoomDBClient;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsMigrationUploadWorker;
import com.taltavik.riextensions.appsflyer.AppsFlyerManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.cloudsync2.RealUserLoadingGUI;
import com.taltavik.riextensions.initializers.ModuleInstanceProvider;
import com.taltavik.riextensions.interfaces.AudioFocusListener;
import com.taltavik.riextensions.interfaces.CrashSaviourListener;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.interfaces.platformproviders.Ads;
import com.taltavik.riextensions.interfaces.platformproviders.DynamicConfig;
import com.taltavik.riextensions.interfaces.platformproviders.Iap;
import com.taltavik.riextensions.interfaces.platformproviders.InstallReferrerProvider;
import com.taltavik.riextensions.interfaces.platformproviders.PlatformInfoProvider;
import com.taltavik.riextensions.interfaces.sdkproviders.AppsFlyerSDKInterface;
import com.taltavik.riextensions.interfaces.sdkproviders.FirebaseSDKInterface;
import com.taltavik.riextensions.privacy.ConsentDialogue;
import com.taltavik.riextensions.privacy.ConsentListener;
import com.taltavik.riextensions.privacy.GDPR;
import com.taltavik.riextensions.privacy.PermissionManager;
import com.taltavik.riextensions.privacy.PermissionResultListener;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;
import com.taltavik.riextensions.recorder.RIGamePlayRecorder;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.remoteConfig.providers.RIRemoteConfigProvider;
import com.taltavik.riextensions.ui.dialogbox.GetLocalizedText;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.VolumeObserver;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

import java.io.File;
import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class ExtensionManager {

    //region Properties Declaration
    public static Context appContext;
    public static String lastNotificationTag = "";
    /**
     * isVersionChanged is only ever set to true, by the version check in onConsentGiven.
     */
    public static boolean isFirstRun, isVersionChanged;
    public static Object activityContext, baseActivity;
    /**
     * Persisted launch counter, incremented once per initExtension by updateLaunchCount; a value
     * of 1 marks the first launch and triggers the first-open bookkeeping.
     */
    public static int launchCount = 0;
    public static boolean useTestJson = false;
    public static CrashSaviourListener crashSaviourListener;
    public static GetLocalizedText localizedTextProvider;
    /**
     * Time the app went to background, stamped by markStopped and reset to 0 by markResumed;
     * onStartActivity hands it to the session timeout check before clearing it.
     */
    public static long backgroundTimestamp = 0;
    public static ConsentListener consentListener;
    public static ANRWatchDogListener anrListener;
    public static ANRWatchDogListener anrInterceptListener;
    /**
     * Listeners that receive forwarded activity callbacks; onCreateActivity sets it to null and
     * initExtension recreates it empty, so the dispatch methods null-check it before looping.
     */
    public static ArrayList lifeCycleListeners;
    public static ArrayList pendingListeners;
    /**
     * Single-thread executor, so intent handling queued by onConsentGiven and gotNewIntent runs
     * one task at a time in submission order; onCreateActivity replaces it.
     */
    public static ExecutorService backgroundExecutor;
    /**
     * Runs the remote config timeout loop started in initializeSdk; onCreateActivity calls
     * shutdownNow on the previous one, which interrupts a pending wait.
     */
    public static ExecutorService remoteConfigExecutor;
    public static PerformanceObserver performanceObserver;
    public static boolean isPlatformPaused;
    /**
     * Main-looper handler created in onCreateActivity; the delayed touch-block clear is posted on
     * it.
     */
    public static Handler mainHandler;
    /**
     * Tags stored in English lower case and matched by isTagRegistered.
     */
    public static HashSet lowerCaseTags;
    public static Object initParams;
    public static boolean isInitialized;
    public static Iap iapProvider;
    /**
     * Cached clear-flag runnable; keeping one instance lets releaseKeepScreenOn cancel the delayed
     * post that applyKeepScreenOn made.
     */
    public static Runnable hideFlagRunnable;
    public static DynamicConfig dynamicConfigProvider;
    public static Ads adsProvider;
    public static PlatformInfoProvider platformInfoProvider;
    public static FirebaseSDKInterface firebaseProvider;
    public static AppsFlyerSDKInterface appsFlyerProvider;
    public static InstallReferrerProvider installReferrerProvider;
    /**
     * Byte totals filled by calculateDirectorySize during a storage walk; analyzeStorage zeroes
     * them before each walk.
     */
    public static long otherFilesBytes;
    public static long sharedPrefsBytes;
    public static long dynamicIapBytes;
    public static long filesBytes;
    public static long initStartTime;
    /**
     * Set at the end of the network branch of fetchServerFeedback; refetchServerFeedback polls it
     * before making its own request.
     */
    public static boolean isServerFeedbackFetched;
    /**
     * Parsed server response from fetchServerFeedback, or null when the network, the cache and the
     * bundled default all gave nothing parsable.
     */
    public static JSONObject serverFeedback;
    /**
     * Stored response loaded by initializeSdk when the cache's app version name matches the
     * current one.
     */
    public static JSONObject cachedServerResponse;
    /**
     * True when fetchServerFeedback fell back to the stored response because the network request
     * returned nothing.
     */
    public static boolean isCachedResponse;
    public static HdmiListener hdmiListener;
    /**
     * Focus changes pause and resume this thread; shutdownServices and setBackEndResponseThread
     * stop a previous one.
     */
    public static BackEndManagerResponseUpdateThread backEndResponseThread;
    /**
     * When true, the next refetchServerFeedback skips DynamicConfigManager processing and then
     * clears the flag.
     */
    public static boolean skipDynamicConfig,isExiting;
    /**
     * True while applyKeepScreenOn has put FLAG_NOT_TOUCHABLE on the activity window.
     */
    public static boolean isKeepScreenOn;
    public static Intent launchIntent;
    public static DictionaryKeyValue idsDictionary;
    /**
     * While true, the remote config wait loop keeps sleeping without counting time toward its
     * timeout.
     */
    public static boolean  isRemoteConfigPaused;
    public static boolean isFireTv;
    public static boolean isTestDevice;
    /**
     * Days since first launch from Utility.getDaysSinceFirstLaunch, sent as day_num with focus
     * events.
     */
    public static String dayNumber;
    public static DictionaryKeyValue sessionData;
    /**
     * One-shot listener: onPermissionResult calls it for request code 5 and then clears it.
     */
    public static PermissionResultListener permissionResultListener;
    public static long sessionStartTime;
    public static String notificationId="NA";
    public static String adSourceName="NA";
    /**
     * Loaded from the extension string country during initializeSdk; setCountryCode ignores null
     * or empty values.
     */
    public static String  countryCode = "" ;
    public static boolean isInForeground;
    public static String installSource;
    public static boolean userConsent;
    public static String installTimestamp;
    public static int daysSinceInstall; //RETENTION RELATED
    public static DictionaryKeyValueTyped currencySymbols;
    /**
     * When true, onWindowFocusChanged returns at once, skipping analytics, listeners and the
     * back-end thread pause or resume.
     */
    public static boolean isFocusIgnored;
    public static String campaignReferrer;
    /**
     * Maps two event names to prefixes; rebuilt on every onCreateActivity.
     */
    public static HashMap eventPrefixMap;
    /**
     * File or directory name to byte size, recreated by initExtension and filled by
     * calculateDirectorySize; it must exist before any storage walk.
     */
    public static DictionaryKeyValueTyped storageSizeMap;
    public static String pendingDeeplink ="";
    public static boolean isAnalyticsDisabled;
    public static boolean networkDisabled;
    public static boolean disableServerSideEvents;
    public static String appSetId = "NA";

    public static String getAppSetId() {
        return appSetId;
    }

    /**
     * Logs one ri_deeplinking_data event on a new thread, describing the activity's launch intent:
     * the first query parameter of its data URI as a JSON string, the action, the extras as a JSON
     * object and the joined categories. A null intent logs nothing, and any failure is printed and
     * swallowed so the init path continues.
     */
    public static void trackDeeplinkData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // activityContext must be an Activity here; a failed cast lands in the outer
                    // catch and nothing is logged.
                    Intent launchIntent = ((Activity) activityContext).getIntent();

                    DictionaryKeyValue dataDictionary = new DictionaryKeyValue();
                    if (launchIntent == null) {
                        return;
                    }

                    //Enumerate query param
                    Uri d = launchIntent.getData();
                    if(d!=null){
                        Set<String> queryParameterNames = d.getQueryParameterNames();

                        if (queryParameterNames != null) {
                            try {
                                JSONObject queryParams = new JSONObject();
                                // only the first query parameter is recorded
                                Iterator<String> i = queryParameterNames.iterator();
                                while (i.hasNext()) {
                                    String paramName = i.next();
                                    String paramValue = d.getQueryParameter(paramName);
                                    // A null parameter value is stored as the text null so the key
                                    // is still recorded.
                                    queryParams.put(paramName, paramValue == null ? "null" : paramValue);
                                    break;
                                }

                                dataDictionary.put("data", queryParams.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    
                    String action = launchIntent.getAction();
                    if (action != null) {
                        dataDictionary.put("action", action);
                    }

                    Bundle extrasBundle = launchIntent.getExtras();
                    if (extrasBundle != null) {
                        JSONObject extrasDictionary = new JSONObject();
                        Set<String> keys = extrasBundle.keySet();
                        // Each extra is added on its own, so a value that JSONObject rejects drops
                        // only that key.
                        for (String key : keys) {
                            Object value = extrasBundle.get(key);
                            try {
                                extrasDictionary.put(key, value);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        // The extras entry is added only when at least one extra was accepted.
                        if (extrasDictionary.length() >= 1) {
                            dataDictionary.put("extras", extrasDictionary);
                        }
                    }

                    // log category data
                    Set<String> categoriesSet = launchIntent.getCategories();
                    String s = "";
                    if (categoriesSet != null) {
                        for (String category : categoriesSet) {
                            // Categories are concatenated without a separator in set iteration
                            // order; a single category gives just that string.
                            s = s + category;
                        }
                        dataDictionary.put("categories", s);

                    }

                    // The event is sent whenever the intent existed, even if none of the optional
                    // fields were found.
                    AnalyticsManager.logEvent("ri_deeplinking_data", dataDictionary, false);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
    //endregion

    //region Public Methods
    public static void setConsentListener(ConsentListener listener){
        consentListener = listener;
    }

    /**
     * Entry point for the heavy initialization; it relies on the executors, providers and activity
     * set by onCreateActivity and initExtension.
     */
    public static void startInit() {
        isTakingLongTime = false;
        // when called on the main thread, initialization runs on its own thread
        if (Utility.isOnMainThread()) {
            Thread initializerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    runInitialization();
                }
            }, "init_1");
            initializerThread.start();
        } else {
            // Off the main thread, the caller's own thread is renamed init_1 and runs
            // initializeSdk synchronously, so this call blocks until it returns.
            Thread.currentThread().setName("init_1");
            initializeSdk();
        }
    }

    /**
     * Stops any running back-end update thread and then re-initializes the utility layer,
     * AppsFlyerManager, ad executors, promo animations, storage, push fetch, IAP and the
     * notification executor in that order. Each step has its own try so one failure does not skip
     * the rest; storage, push and IAP also catch NoClassDefFoundError, so a failed class load
     * there is printed instead of ending initialization.
     */
    public static void shutdownServices(DictionaryKeyValue dataObj) {


        try {
            // The field is read into a local so a concurrent replacement cannot null it mid-check;
            // the old thread is told a response arrived, interrupted and marked stopped before the
            // field is cleared.
            BackEndManagerResponseUpdateThread temp = backEndResponseThread;
            if (temp != null) {
                temp.onServerResponse();
                temp.interrupt();
                temp.markStopped();
            }
            backEndResponseThread = null;
        } catch (Exception ignored) {

        }
        try {
            Utility.initialize();

        } catch (Exception ignored) {

        }
        try {
            AppsFlyerManager.restart();
        } catch (Exception ignored) {

        }
        try {
            AdManager.createExecutors();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            PromoAnimationManager.init();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Storage.init();
            // buildType is written right after Storage.init, which must run first.
            Storage.save("buildType", Utility.getBuildType());
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {

        }

        try {
            PushMessageManager.startServerFetch();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
            reportException(e);
        }

        // iapProvider is set by onCreateActivity; without it the NullPointerException is caught,
        // printed and reported.
        try {
            iapProvider.init();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            reportException(e);
        }

        try {
            // InitTracker records the start and result of this step, so it appears in the report
            // sent at the end of onConsentGiven.
            InitTracker.onModuleStarted("NotifManager.init");
            NotificationManager.resetNotificationExecutor();
            InitTracker.onModuleComplete("NotifManager.init", InitTracker.status.success);
        } catch (Exception e) {
            InitTracker.onModuleComplete("NotifManager.init", InitTracker.status.failed);
            e.printStackTrace();
        }
    }


    /**
     * Resets per-activity state and must run before initExtension and startInit: it stores the
     * activity, creates each provider through ModuleInstanceProvider, clears listeners, builds the
     * currency symbol table, replaces both executors and creates mainHandler. When the platform
     * info provider reports unsupported, attribution state is reset and consent info is requested
     * on a new thread.
     */
    public static void onCreateActivity(Object activity) {
        performanceObserver = null;
        hideFlagRunnable = null;
        isKeepScreenOn = false;
        activityContext = activity;
        baseActivity = activity;
        eventPrefixMap = new HashMap();
        eventPrefixMap.put("Level_Clear", "level_clear_");
        eventPrefixMap.put("ri_ad_impression", "ad_impression_");
        // Providers are recreated on each activity creation; initExtension, onConsentGiven and the
        // focus and start handlers call them without creating them again.
        adsProvider = ModuleInstanceProvider.createAds();
        dynamicConfigProvider = ModuleInstanceProvider.createDynamicConfig();
        iapProvider = ModuleInstanceProvider.createIap();
        installReferrerProvider = ModuleInstanceProvider.createInstallReferrer();
        platformInfoProvider = ModuleInstanceProvider.createPlatformInfo();
        firebaseProvider = ModuleInstanceProvider.createFirebaseSdk();
        appsFlyerProvider = ModuleInstanceProvider.createAppsFlyerSdk();
        // Scheduled server-fetch and migration-upload work is cancelled at startup;
        // refetchServerFeedback also cancels the fetch work after a successful response.
        ServerResponseFetchWorkerTask.cancelWork((Context) activity);
        RIAnalyticsMigrationUploadWorker.cancelMigrationWork((Context) activity);
        Utility.initialize();
        ConsentDialogue.reset();
        GDPR.loadCountries();

        // markResumed clears backgroundTimestamp and marks the app foreground before the session
        // and trackers are reset.
        markResumed();
        //Init event tracker
        InitTracker.reset();

        RIAnalyticsAgent.resetSession();
        EventLogger.d();
        EventLogger.e("RI_onCreate");

        PushMessageManager.setMessageListener(null);
        PushMessageManager.setExitListener(null);
        if (!platformInfoProvider.isSupported()) {
            AppsFlyerManager.resetState();
        }

        // Listeners are cleared; lifeCycleListeners stays null until initExtension recreates it,
        // and the dispatch methods return early meanwhile.
        crashSaviourListener = null;
        localizedTextProvider = null;
        consentListener = null;
        anrListener = null;
        anrInterceptListener = null;
        lifeCycleListeners = null;
        pendingListeners = null;
        permissionResultListener = null;
        // Currency codes mapped to display symbols, for example BRL to R$.
        currencySymbols = new DictionaryKeyValueTyped();
        currencySymbols.put("USD", "$");
        currencySymbols.put("INR", "₹");
        currencySymbols.put("GBP", "£");
        currencySymbols.put("EUR", "€");
        currencySymbols.put("IDR", "Rp");
        currencySymbols.put("BRL", "R$");

        try {
            if (backgroundExecutor != null) {
                backgroundExecutor.shutdownNow();
            }
            // shutdownNow interrupts any task left from a previous activity before a fresh
            // single-thread executor takes over.
            backgroundExecutor = Executors.newSingleThreadExecutor();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (remoteConfigExecutor != null) {
                remoteConfigExecutor.shutdownNow();
            }
            remoteConfigExecutor = Executors.newSingleThreadExecutor();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Loads and statically initializes AsyncTask on the calling thread; any failure is
            // ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            /* ignored */
        }
        try {
            ExtensionManager.iapProvider.onCreate();
        } catch (Exception ignored) {
        }

        try {
            dynamicConfigProvider.onCreate();
        } catch (Exception ignored) {
        }


        try {
            AnalyticsManager.onStart();
        } catch (Exception ignored) {

        }

        try {
            AdManager.resetState();
        } catch (Exception ignored) {

        }
        try {
            registerHdmiReceiver();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // mainHandler is created only here; applyKeepScreenOn and releaseKeepScreenOn post to and
        // remove from it.
        mainHandler = new Handler(Looper.getMainLooper());

        // The consent request runs on its own thread so onCreateActivity returns without waiting
        // for it.
        if (!platformInfoProvider.isSupported()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ConsentDialogue.requestConsentInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }

    /**
     * From the main thread or a thread whose name contains glthread, the request moves to a new
     * thread; elsewhere it runs on the caller, and the listener is called on whichever thread made
     * the request.
     */
    public static void requestAudioFocusAsync(final AudioFocusListener listener) {
        if (Utility.isOnMainThread() || Thread.currentThread().getName().toLowerCase().contains("glthread")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requestAudioFocusNow(listener);
                }
            }).start();
        } else {
            requestAudioFocus(listener);
        }
    }

    public static void requestAudioFocusNow(AudioFocusListener listener) {
        requestAudioFocus(listener);
    }

    /**
     * Requests music-stream audio focus with the activity as change listener, but only when the
     * app initialize config enables it and the activity implements OnAudioFocusChangeListener;
     * otherwise the listener is not called. The listener receives the raw AudioManager result
     * code, and any throwable is printed.
     */
    public static void requestAudioFocus(AudioFocusListener listener) {
        try {
            if (AppInitializeConfig.getInstance().requestAudioFocus) {
                Object activity = ExtensionManager.activityContext;
                if (activity instanceof AudioManager.OnAudioFocusChangeListener) {
                    final int focusRequestResult = ((AudioManager) ((Activity) activity).getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus((AudioManager.OnAudioFocusChangeListener) ExtensionManager.activityContext, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    System.out.println("<<AUDIO>> EXT " + focusRequestResult);
                    if (listener != null) {
                        listener.onAudioFocusChanged(focusRequestResult);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Forwards onActivityResult to the registered listeners after forcing the English default
     * locale.
     */
    public static void dispatchActivityResult(int reqCode, int resultcode, Object data) {
        Locale.setDefault(Locale.ENGLISH);
        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0) {
            return;
        }
        try {
            // One try surrounds the whole loop, so a listener that throws stops delivery to the
            // listeners after it.
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onActivityResult(reqCode, resultcode, data);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Second init phase, reached from initializeSdk when GDPR.resolveConsent returns true. It
     * resumes the remote config timer and starts thread init_2, which runs its steps in order,
     * most of them guarded so a failure skips only that step; fetchServerFeedback runs before
     * dynamicConfigProvider.apply(serverFeedback), which reads its result. The consent listener is
     * notified right away on the calling thread, before init_2 finishes.
     */
    public static void onConsentGiven(final Object activityCon, final DictionaryKeyValue idsDict) {
        // Undoes the pause set at the end of initializeSdk, so the remote config timeout counts
        // again once consent resolves.
        setRemoteConfigTimerPaused(false);
        InitTracker.onModuleComplete("GDPR", InitTracker.status.success);
        Debug.log("CONSENT STRING:----> initOnConsent");
        Thread initOnConsentThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The day-start event is logged before consent is applied to the SDKs.
                    recordRetentionDay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    GDPR.applyConsentToSdks(userConsent);

                } catch (Exception ignored) {

                }
                try {
                    CloudSyncManager.initCloudSync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (!platformInfoProvider.isSupported()) {
                        if (platformInfoProvider != null) {
                            platformInfoProvider.init();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    InitTracker.onModuleStarted("getInstallSourceInfo");
                    // From API 30 the installer package comes from InstallSourceInfo, earlier from
                    // getInstallerPackageName; a null result or any throwable becomes
                    // UnknownSource.
                    if (Build.VERSION.SDK_INT >= 30) {
                        InstallSourceInfo installSourceInfo = ((Context) activityContext).getPackageManager().getInstallSourceInfo(Utility.getPackageName());
                        String source = installSourceInfo.getInstallingPackageName();
                        setInstallSource(source);
                    } else {
                        setInstallSource(((Context) activityContext).getPackageManager().getInstallerPackageName(((Context) activityContext).getPackageName()));
                    }

                    if (getInstallSource() == null) {
                        setInstallSource("UnknownSource");
                    }

                    InitTracker.onModuleComplete("getInstallSourceInfo", InitTracker.status.success);
                } catch (Throwable ignored) {
                    InitTracker.onModuleComplete("getInstallSourceInfo", InitTracker.status.failed);
                    setInstallSource("UnknownSource");
                    ignored.printStackTrace();
                }

                try {
                    // Loop-back status is handled only when the user consented.
                    if (userConsent) {
                        AppInitializeConfig.getInstance().handleLoopBackStatus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    AppsFlyerManager.getInstance().initialize();
                } catch (Exception ignored) {

                }
                try {
                    String currentVersion = Utility.getAppVersionName();
                    String previousInstalledVersion = Storage.getValue("last_detected_app_version_name", null);

                    // The version counts as changed when the stored name differs from the current
                    // one, or when none is stored but this is not the first launch; for example
                    // stored 1.2 with current 1.3, or nothing stored with launchCount 2.
                    if ((previousInstalledVersion != null && !previousInstalledVersion.equals(currentVersion))) {
                        isVersionChanged = true;
                    } else if (previousInstalledVersion == null && launchCount > 1) { // for versions before version tracking was added
                        isVersionChanged = true;
                    }

                    // Blocks this thread on the network request; the retry thread, if enabled, is
                    // built from serverFeedback as it stands right after the fetch.
                    fetchServerFeedback();
                    if(AppInitializeConfig.getInstance().isRetryEnabled()){
                        setBackEndResponseThread(new BackEndManagerResponseUpdateThread(serverFeedback));
                        getBackEndResponseThread().start();
                    }
                } catch (Exception ignored) {

                }

                try {
                    AnalyticsManager.init();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    AdManager.init();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    dynamicConfigProvider.fetch();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    platformInfoProvider.onServerFeedbackUpdated();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Dynamic config is applied from the fetched feedback, which is null if every
                    // source failed.
                    dynamicConfigProvider.apply(serverFeedback);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    installReferrerProvider.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Queued on the single-thread background executor, so pending notifications
                    // are reported and the launch intent handled before any later gotNewIntent
                    // task.
                    getBackgroundExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            processPendingNotifications();
                            handleIntent(((Activity) activityCon).getIntent());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                firebaseProvider.applyConsent(userConsent);

                try {
                    WorkManagerHelper.flushCompletedWork();
                } catch (Exception ignored) {

                }
                try {
                    InitTracker.onModuleStarted("AnalyseStorage");
                    analyzeStorage((Context) activityContext);
                    InitTracker.onModuleComplete("AnalyseStorage", InitTracker.status.success);
                } catch (Exception ignore) {
                    InitTracker.onModuleComplete("AnalyseStorage", InitTracker.status.failed);
                }

                try {
                    String s = Utility.getDeviceUid();
                    // The cached UID is read with the current UID as default, so a first run with
                    // nothing cached compares equal and logs nothing; later, any change logs
                    // deviceUID_updated, and the current UID is stored either way.
                    String olds = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", ExtensionConstants.cachedDeviceUidKey, s);
                    if (!s.equals(olds)) {
                        DictionaryKeyValue data = new DictionaryKeyValue();
                        data.put("userConsent", userConsent);
                        AnalyticsManager.logEvent("deviceUID_updated", data, false);
                    }
                    Utility.putPrefString("com.taltavik.non_cloud_prefs", ExtensionConstants.cachedDeviceUidKey, s);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The InitTracker report is sent last, after the modules above have recorded their
                // status.
                InitTracker.sendReport();

            }
        }, "init_2");
        initOnConsentThread.start();

        // userConsent decides which callback fires; this runs immediately, not after init_2.
        if (consentListener != null) {
            if (userConsent) {
                consentListener.onConsentGiven();
            } else {
                consentListener.onConsentRevoked();
            }
        }
    }

    /**
     * Notifies the platform provider, marks the app foreground, checks the session timeout and
     * forwards onStart to the listeners.
     */
    public static void onStartActivity() {
        platformInfoProvider.onStart();
        EventLogger.e("RI_onStart");
        Debug.log("ExtensionManager#onStart()");
        Locale.setDefault(Locale.ENGLISH);

        setInForeground(true);
        // Must run before markResumed zeroes backgroundTimestamp; for example a stop at time T and
        // a start at T plus 60000 hand the check a timestamp 60 seconds old.
        AppInitializeConfig.getInstance().checkSessionTimeout(backgroundTimestamp);

        markResumed();

        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0) {
            return;
        }
        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onStart();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * CloudSyncManager.onAppPause runs synchronously; when listeners exist and syncOnPause is set
     * it runs a second time on a new thread. With no listeners the method returns after the first
     * call.
     */
    public static void onPauseActivity(Object activity) {
        Debug.log("ExtensionManager#onPause()");
        Locale.setDefault(Locale.ENGLISH);
        //RI Analytics
        EventLogger.e("RI_onPause");
        RIAnalyticsAgent.onPause();
        CloudSyncManager.onAppPause();
        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0) {
            return;
        }
        if (AppInitializeConfig.getInstance().syncOnPause) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CloudSyncManager.onAppPause();
                }
            }).start();
        }
        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onPause(activity);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * markStopped stamps backgroundTimestamp, which the next onStartActivity uses for the session
     * timeout.
     */
    public static void onStopActivity() {
        EventLogger.e("RI_onStop");

        markStopped();
        Debug.log("ExtensionManager#onStop()");
        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0) {
            return;
        }


        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onStop();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Shuts down the analytics agent, schedules the Room DB exit upload and stops the ad executors
     * before setting isExiting; listeners then get onDestroy.
     */
    public static void onExitActivity(Object activity) {
        performanceObserver = null;

        RIAnalyticsAgent.shutdown();
        RIAnalyticsAgentRoomDBClient.scheduleExitUpload();
        EventLogger.e("RI_onExit");


        AdManager.shutdownExecutors();
        Debug.log("ExtensionManager#onExit()");
        isExiting = true;

        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0) {
            return;
        }

        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onDestroy(activity);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // The list is emptied so no listener receives a later dispatch.
        lifeCycleListeners.clear();
    }

    /**
     * Clears backgroundTimestamp, marks the app foreground and resumes the performance observer if
     * one exists.
     */
    public static void markResumed() {
        backgroundTimestamp = 0;
        isInForeground = true;
        if (performanceObserver != null) {
            performanceObserver.onResume();
        }
    }

    /**
     * Stamps the current time as backgroundTimestamp, marks the app background and pauses the
     * performance observer if one exists.
     */
    public static void markStopped() {
        backgroundTimestamp = System.currentTimeMillis();
        isInForeground = false;
        if (performanceObserver != null) {
            performanceObserver.onPause();
        }
    }

    /**
     * Focus change without extra analytics parameters.
     */
    public static void onFocusChangedSimple(boolean hasFocus, final String activityName, String orientation) {
        onWindowFocusChanged(hasFocus, activityName, orientation, null);
    }

    /**
     * Records a focus change as an analytics event, a synchronous agent event with session_num and
     * day_num plus any extraParams, a Room DB event and listener onStatusChanged calls. Losing
     * focus also notifies the platform provider, flushes pending agent records and pauses the
     * back-end update thread; gaining focus resumes it.
     */
    public static void onWindowFocusChanged(boolean hasFocus, String activityName, String orientation, HashMap<String, String> extraParams) {
        if (isFocusIgnored) {
            return;
        }

        if (platformInfoProvider != null) {
            if (!hasFocus) {
                platformInfoProvider.onFocusLost();
            }
        }


        Debug.log("ExtensionManager#FocusChanged(" + hasFocus + ") Activity : " + activityName);

        try {
            Debug.log("ExtensionManager#onFocusChanged(" + hasFocus + ")");
            DictionaryKeyValue analyticsData = new DictionaryKeyValue();
            analyticsData.put("hasFocus", hasFocus);
            AnalyticsManager.logEvent("onWindowFocusChanged", analyticsData, false, true, null);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("hasFocus", hasFocus + "");
            params.put("currentActivity", activityName + "");
            params.put("session_num", launchCount + "");
            params.put("day_num", dayNumber);

            if (extraParams != null && !extraParams.isEmpty()) {
                // extraParams are added last, so a key such as hasFocus in them overrides the
                // built-in value.
                params.putAll(extraParams);
            }
            RIAnalyticsAgent.logEvent("onWindowFocusChangedSynchronous", params, null);
            RIAnalyticsAgentRoomDBClient.scheduleEvent("onWindowFocusChangedSynchronous", params, null, false);
            if (!hasFocus) {
                //Save pending records to storage
                RIAnalyticsAgent.onFocusLost();
            }
            RIAnalyticsAgentRoomDBClient.onWindowFocusChanged(hasFocus);

            // lifeCycleListeners is not null-checked here; a null list throws into the catch, and
            // since the loop is last in the try nothing else inside it is skipped.
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onStatusChanged(hasFocus, orientation);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // This runs outside the try, so the back-end thread is paused or resumed even when logging
        // failed.
        if (hasFocus) {
            BackEndManagerResponseUpdateThread temp = backEndResponseThread;
            if (temp != null) {
                temp.resumeUpdates();
            }
        } else {
            BackEndManagerResponseUpdateThread temp = backEndResponseThread;
            if (temp != null) {
                temp.pause();
            }
        }

        if (performanceObserver != null) {
            performanceObserver.setScreenName(activityName);
        }

    }

    /**
     * Forwards the back key to the listeners; nothing happens when none are registered.
     */
    public static void onBackKey(Object keyStroke) {
        Debug.log("ExtensionManager#onBackKey()");
        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0) {
            return;
        }

        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onBackKey(keyStroke);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Handles a new intent on the background executor after earlier queued tasks; a missing or
     * shut-down executor makes execute throw, which is printed.
     */
    public static void gotNewIntent(final Intent intent) {
        try {
            backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    processPendingNotifications();
                    handleIntent(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void processPendingNotifications() {

        reportPendingNotifications();
    }

    public static void handleIntent(Intent intent) {
        trackNotificationClick(intent);
    }

    /**
     * Passes the result to the pending listener, then logs each permission as granted or denied.
     */
    public static void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionResultListener != null) {
            // Only request code 5 reaches the one-shot listener, which is cleared after the call;
            // other codes leave it waiting.
            if (requestCode == 5) {
                System.out.println("<<Permission>> onRequestPermissionResult.." + requestCode + "-" + permissions + "-" + grantResults);
                permissionResultListener.onPermissionResult(requestCode, permissions, grantResults);
                permissionResultListener = null;
            }
        }

        try {
            for (int i = 0; i < permissions.length; i++) {
                // An empty grantResults logs every permission as denied, e.g. two permissions with
                // no results log two denials; otherwise each permission is logged by its matching
                // result.
                if (grantResults.length == 0 || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    AnalyticsManager.logPermissionDenied(permissions[i]);
                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    AnalyticsManager.logPermissionGranted(permissions[i]);
                }
            }
        } catch (Exception e) {

        }
    }

    // Whether the activity window currently ignores touch input
    public static boolean isKeepScreenOnSet() {
        return isKeepScreenOn;
    }

    /**
     * Stores and returns the flag; it does not change the window.
     */
    public static boolean setKeepScreenOn(boolean commandFromRI) {
        return isKeepScreenOn = commandFromRI;
    }

    /**
     * When touch blocking is enabled in the app initialize config, sets FLAG_NOT_TOUCHABLE on the
     * activity window from the UI thread. With a positive timeout a clear runnable is posted on
     * mainHandler; for example 3000 ms restores touch input three seconds later unless
     * releaseKeepScreenOn runs first. A timeout of 0 or less keeps the block until release.
     */
    public static void applyKeepScreenOn() {
        if (!AppInitializeConfig.getInstance().isTouchBlockingEnabled()) {
            return;
        }
        Utility.runOnUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                try {
                    setKeepScreenOn(true);
                    ((Activity) activityContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    long resetTime = AppInitializeConfig.getInstance().getTouchBlockingTimeoutMs();
                    if (resetTime > 0) {
                        // The runnable is created once and reused so releaseKeepScreenOn removes
                        // the same instance; repeated calls each add another delayed post of it.
                        if (getHideFlagRunnable() == null) {
                            setHideFlagRunnable(getClearFlagRunnable());
                        }
                        getMainHandler().postDelayed(getHideFlagRunnable(), resetTime);
                    }
                } catch (Exception ignored) {

                }

            }
        });
    }

    /**
     * Clears the not-touchable flag and cancels any pending delayed clear; unlike
     * applyKeepScreenOn it does not check whether touch blocking is enabled.
     */
    public static void releaseKeepScreenOn() {
        Utility.runOnUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                try {
                    setKeepScreenOn(false);
                    ((Activity) activityContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    if (getHideFlagRunnable() != null) {
                        getMainHandler().removeCallbacks(getHideFlagRunnable());
                    }
                } catch (Exception ignored) {

                }

            }
        });
    }

    /**
     * Measures the app's data directory, the parent of the files directory, then logs
     * ri_app_storage_info with total, shared prefs, files, asset bundle and dynamic IAP sizes in
     * megabytes. The walk fills the byte counters and storageSizeMap, so it must run before the
     * fill methods, and storageSizeMap must already exist.
     */
    public static void analyzeStorage(Context context) {
        long start = System.currentTimeMillis();
        dynamicIapBytes = 0;
        filesBytes = 0;
        sharedPrefsBytes = 0;
        otherFilesBytes = 0;

        long totalSize = calculateDirectorySize(context.getFilesDir().getParentFile());

        Log.d("storageAnalyserResult", "App uses " + totalSize + " total bytes Calculated in " + (System.currentTimeMillis() - start) + " MS");
        DictionaryKeyValue data = new DictionaryKeyValue();
        data.put("totalSizeMB", formatSizeMb(totalSize));
        fillSharedPrefsStats(data, storageSizeMap);
        fillFileSizeStats(data, storageSizeMap);
        data.put("dynamiciap", formatSizeMb(dynamicIapBytes));

        Log.d("storageAnalyserResult", data.toString());
        AnalyticsManager.logEvent("ri_app_storage_info", data, false);
    }

    /**
     * Converts bytes to megabytes with three decimals; for example 1572864 gives 1.500, and 500
     * bytes rounds to 0.000, which is returned as 0.
     */
    public static String formatSizeMb(long size) {
        DecimalFormat df = new DecimalFormat("#0.000");
        String number = df.format((size) / (1024.0f * 1024.0f));
        if (number.equals("0.000")) {
            number = "0";
        }
        return number;
    }

    /**
     * Adds the shared prefs total, the two remote config file sizes and each package-prefixed file
     * from storageSizeMap to data; any failure is printed and the entries added so far remain.
     */
    public static void fillSharedPrefsStats(DictionaryKeyValue data, DictionaryKeyValueTyped storageSizeMap) {
        try {
            data.put("shared_prefs_totalSizeMB", formatSizeMb(sharedPrefsBytes));
            // Sizes absent from the map default to 0 and are reported as 0.
            data.put("store_data_keys", formatSizeMb((long) storageSizeMap.getOrDefault("_remote_config_.xml", 0l)));
            data.put("remote_config_keys", formatSizeMb((long) storageSizeMap.getOrDefault("_ri_remote_config_.xml", 0l)));

            Object[] allKeys = storageSizeMap.keys();
            for (int i = 0; i < allKeys.length; i++) {
                String fname = allKeys[i].toString();
                // Backup copies (".bak") are left out. The package prefix is stripped from the
                // key, so "com.taltavik.x.xml" is logged as "x.xml".
                if (fname.contains("com.taltavik.") && !fname.contains(".bak")) {
                    data.put(fname.replace("com.taltavik.", ""), formatSizeMb((long) storageSizeMap.getOrDefault(fname, 0l)));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the files total and the asset bundle and cached analytics report sizes from
     * storageSizeMap, each defaulting to 0.
     */
    public static void fillFileSizeStats(DictionaryKeyValue data, DictionaryKeyValueTyped storageSizeMap) {
        try {
            data.put("files_totalSizeMB", formatSizeMb(filesBytes));
            data.put("assets_bundles", formatSizeMb((long) storageSizeMap.getOrDefault("assets_bundles", 0l)));
            data.put("assets_bundles_extracted", formatSizeMb((long) storageSizeMap.getOrDefault("assets_bundles_extracted", 0l)));
            data.put("analyticsReport_cached", formatSizeMb((long) storageSizeMap.getOrDefault("analyticsReport_cached", 0l)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursive sum of file lengths under directory; directories count only through their
     * contents. Along the way it records the totals of shared_prefs, app_dynamiciap and files, the
     * asset bundle directory totals, and the sizes of files whose names match the listed patterns
     * in storageSizeMap.
     */
    public static long calculateDirectorySize(File directory) {
        long result = 0;
        // A null from listFiles makes the loop throw; onConsentGiven catches that around
        // analyzeStorage, and calculateDownloadBufferSize catches it directly.
        File[] fileList = directory.listFiles();
        for (File file : fileList) {
            String filePath = file.getPath();
            if (file.isDirectory()) {
                long temp = calculateDirectorySize(file);
                result += temp;
                // The counters are assigned rather than added, so the last directory whose path
                // ends this way sets the value.
                if (filePath.endsWith("/shared_prefs")) {
                    sharedPrefsBytes = temp;
                }
                if (filePath.endsWith("/app_dynamiciap")) {
                    dynamicIapBytes = temp;
                }
                if (filePath.endsWith("/files")) {
                    filesBytes = temp;
                }
                // Both bundle directories are keyed by their bare names, the same keys
                // fillFileSizeStats reads.
                if (filePath.endsWith("/assets_bundles") || filePath.endsWith("/assets_bundles_extracted")) {
                    storageSizeMap.put(file.getName(), temp);
                }
            } else {
                result += file.length();
                String filename = file.getName();

                // Name checks run in order and stop at the first match; each stores the file's
                // length under its name.
                if (filename.contains("com.taltavik")) {
                    storageSizeMap.put(filename, file.length());
                } else if (filename.contains("_remote_config_")) {
                    storageSizeMap.put(filename, file.length());
                } else if (filename.contains("_ri_remote_config_")) {
                    storageSizeMap.put(filename, file.length());
                } else if (filename.contains("analyticsReport_cached")) {
                    storageSizeMap.put(filename, file.length());
                }
            }
        }
        // Per-directory sizes are logged only when Debug is enabled.
        if (directory.isDirectory() && Debug.enabled) {
            Log.d("storageAnalyser", directory.getAbsolutePath() + " uses " + result + " bytes");
        }
        return result;
    }

    /**
     * firebaseProvider is set by onCreateActivity; before that this call throws a
     * NullPointerException.
     */
    public static void reportException(Exception e) {

        firebaseProvider.recordException(e);
    }

    public static Context getAppContext() {
        if (appContext != null) {
            return appContext;
        } else {
            return null;
        }
    }

    public static Context getActivityContext() {
        return (Context) activityContext;
    }

    public static void setInstallSource(String source) {
        installSource = source;

    }

    public static String getInstallSource() {
        return installSource;
    }

    public static void setCampaignReferrer(String source) {
        campaignReferrer = source;

    }

    public static String getCampaignReferrer() {
        return campaignReferrer;
    }

    public static void setAppContext(Context context) {
        appContext = context;

    }


    /**
     * Returns the day string, or the Integer 0 when none was computed, so callers receive an
     * Object of either type.
     */
    public static Object getDayNumber() {
        if (dayNumber != null) {
            return dayNumber;
        } else {
            return 0;
        }
    }

    public static void setInForeground(boolean inForeground) {
        isInForeground = inForeground;
    }

    /**
     * Reset to false by startInit; no other code here changes it.
     */
    public static boolean isTakingLongTime;

    // moves a value from cloud storage into the non-cloud preferences
    public static void migrateNonCloudPref(String originalKey, String defaultValue) {
        String riUUID = Storage.getValue(originalKey, defaultValue);
        // Only a value different from the default is moved; for example with an empty default, a
        // stored abc is written to the non-cloud preferences and removed from Storage, while an
        // empty value stays where it is.
        if (riUUID == null || riUUID.equals(defaultValue)) {

        } else {
            Utility.putPrefString("com.taltavik.non_cloud_prefs", originalKey, riUUID);
            Storage.remove(originalKey);
        }
    }

    // moves a value from the non-cloud preferences back into cloud storage
    public static void restoreNonCloudPref(String originalKey, String defaultValue) {
        String riUUID = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", originalKey, defaultValue);
        // Same rule in reverse: a value equal to the default, or missing, leaves both stores
        // unchanged.
        if (riUUID == null || riUUID.equals(defaultValue)) {
        } else {
            Storage.save(originalKey, riUUID);
            Utility.removePref("com.taltavik.non_cloud_prefs", originalKey);
        }
    }

    /**
     * Falls back to NA when the id was set to null.
     */
    public static String getNotificationId() {
        return notificationId != null ? notificationId : "NA";
    }

    /**
     * Each call logs firebase_notification_id_initialized with the new id.
     */
    public static void setNotificationId(String notifId) {
        notificationId = notifId;
        DictionaryKeyValue data = new DictionaryKeyValue();
        data.put("notification_id", notificationId);
        AnalyticsManager.logEvent("firebase_notification_id_initialized", data, false);
    }

    /**
     * Walks the app data directory again to refresh storageSizeMap and returns the extracted asset
     * bundle size in megabytes, for example 2097152 bytes gives 2.0. The byte counters are not
     * zeroed first, only overwritten by the walk.
     */
    public static float calculateDownloadBufferSize(Context context) {
        long start = System.currentTimeMillis();
        File parentDir = context.getFilesDir().getParentFile();
        try {
            calculateDirectorySize(parentDir);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DictionaryKeyValue data = new DictionaryKeyValue();
        fillFileSizeStats(data, storageSizeMap);
        long timeTaken = System.currentTimeMillis() - start;
        if (Debug.enabled) {
            System.out.println("[ABM-E] download buffer size calculation took " + timeTaken);
        }
        // Parses the string formatSizeMb produced; a missing entry was written as 0.
        return Float.parseFloat((String) data.get("assets_bundles_extracted"));
    }

    /**
     * One listener receives both the report and the warning; the interceptor nulls
     * anrInterceptListener after its first warning, so calling this again re-arms the warning.
     */
    public static void setAnrListener(ANRWatchDogListener listener) {
        anrListener = listener;
        anrInterceptListener = listener;
    }

    /**
     * Returns a new runnable on every call.
     */
    public static Runnable getClearFlagRunnable() {
        return createClearFlagRunnable();
    }

    /**
     * Ignored keys count as registered; otherwise the tag is compared in English lower case, so
     * Level_Clear matches a stored level_clear. Before any tag is added the result is false.
     */
    public static boolean isTagRegistered(String tag) {
        boolean isTagRegistered = false;
        if (Utility.getIgnoredKeys().contains(tag)) {
            return true;
        }

        if (lowerCaseTags != null) {
            isTagRegistered = lowerCaseTags.contains(tag.toLowerCase(Locale.ENGLISH));
        }
        return isTagRegistered;
    }

    /**
     * Lower-casing with the English locale keeps matching independent of the device locale;
     * duplicates collapse in the set.
     */
    public static void addLowerCaseTag(String tag) {
        if (lowerCaseTags == null) {
            lowerCaseTags = new HashSet();
        }
        tag = tag.toLowerCase(Locale.ENGLISH);
        lowerCaseTags.add(tag);
    }

    /**
     * The remote config wait loop in initializeSdk reads this flag every 500 ms.
     */
    public static void setRemoteConfigTimerPaused(boolean isPaused) {
        System.out.println("RC timer paused: " + isPaused);
        isRemoteConfigPaused = isPaused;
    }

    public static boolean isRemoteConfigPaused() {
        return isRemoteConfigPaused;
    }

    /**
     * Returns the string extra or defaultValue; the intent must carry an extras bundle, which
     * trackNotificationClick checks before calling.
     */
    public static String getIntentExtra(Intent launchIntent, String key, String defaultValue) {
        String value = null;
        Bundle extras = launchIntent.getExtras();
        value = extras.getString(key, defaultValue);
        return value;

    }

    /**
     * Updates the existing performance observer with the config, or creates one on the main thread
     * with the activity context when none exists yet.
     */
    public static void applyPerformanceConfig(JSONObject data) {
        try {
            if (performanceObserver != null) {
                performanceObserver.updateConfig(data);
            } else {
                Utility.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        performanceObserver = new PerformanceObserver((Context) activityContext, data);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the session clock, marks the app foreground and forwards onResume to the listeners.
     */
    public static void onResumeActivity(Object ctx) {
        sessionStartTime = System.currentTimeMillis();
        Debug.log("ExtensionManager#onResume()");
        EventLogger.e("RI_onResume");
        Locale.setDefault(Locale.ENGLISH);
        markResumed();
        // Restores activityContext to the activity stored at creation, dropping any context
        // assigned since.
        activityContext = baseActivity; // reset

        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0) {
            return;
        }

        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onResume(ctx);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    //region getter/setter
    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static Runnable getHideFlagRunnable() {
        return hideFlagRunnable;
    }

    /**
     * Stores the runnable and returns it.
     */
    public static Runnable setHideFlagRunnable(Runnable runnable) {
        return hideFlagRunnable = runnable;
    }

    public static ExecutorService getBackgroundExecutor() {
        return backgroundExecutor;
    }

    public static void setPlatformPaused(boolean commandFromRI) {
        isPlatformPaused = commandFromRI;
    }

    public static String getAdSourceName() {
        return adSourceName;
    }
    //endregion

    public static Intent getLaunchIntent() {
        return launchIntent;
    }

    public static void setLaunchIntent(Intent launchIntent) {
        ExtensionManager.launchIntent = launchIntent;
    }
    //endregion

    // region Private Methods
    public static void trackNotificationClick(Intent launchIntent) {
        // Logs ri_notificationClicked only for intents whose extras contain delay; title, content
        // and payload_data default to NA, NA and {} when absent. Intents without extras or without
        // delay log nothing.
        try {
            if (launchIntent == null || launchIntent.getExtras() == null) {
                return;
            }

            DictionaryKeyValue data = new DictionaryKeyValue();

            if (launchIntent.getExtras().containsKey("delay")) {

                data.put("delay", getIntentExtra(launchIntent, "delay", "NA"));
                data.put("title", getIntentExtra(launchIntent, "title", "NA"));
                data.put("content", getIntentExtra(launchIntent, "content", "NA"));
                data.put("payload_data", getIntentExtra(launchIntent, "payload_data", "{}"));
            }
           else return;

            AnalyticsManager.logEvent("ri_notificationClicked", data, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the fourth field, or {} when it is the text null; the caller makes sure the field
     * exists.
     */
    public static String getPayload(String[] parts) {
        String payload = parts[3];
        return payload != null && !payload.equals("null") ? parts[3] : "{}";
    }

    // reports notifications stored in preferences as received, then removes their entries
    public static void reportPendingNotifications() {
        // Scans the extension preferences for keys starting with alarm_notification_received_ or
        // notification_received_, logs one ri_notificationReceived event per entry, then removes
        // every matched key through Storage. Values carry delay, title and content, and the alarm
        // form may also carry a payload.
        HashSet processedKeys;
        Map allPrefs;
        Iterator iterator;
        try {
            processedKeys = new HashSet();
            SharedPreferences preferences = Utility.getExtensionPrefs();
            // The preferences are copied into a map first so the later removals cannot disturb the
            // iteration.
            allPrefs = new HashMap();
            allPrefs.putAll(preferences.getAll());
            iterator = allPrefs.entrySet().iterator();
        } catch (Exception e) {
            return;
        }

        try {
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (entry == null || entry.getKey() == null) {
                    continue;
                }
                String key = (String) entry.getKey();
                if (key.startsWith("alarm_notification_received_")) {
                    processedKeys.add(key);
                    // Alarm entries split on the pipe; for example 60|Hi|Body|{} gives delay 60,
                    // title Hi, content Body and payload {}, and with three fields the payload is
                    // {}. Fewer than three fields throws inside the try, so the event is dropped
                    // but the key is still removed.
                    String[] parts = ((String) allPrefs.get(key)).split("\\|");
                    try {
                        DictionaryKeyValue data = new DictionaryKeyValue();
                        data.put("delay", parts[0]);
                        data.put("title", parts[1]);
                        data.put("content", parts[2]);
                        if (parts.length > 3) {
                            data.put("payload", getPayload(parts));
                        } else {
                            data.put("payload", "{}");
                        }
                        AnalyticsManager.logEvent("ri_notificationReceived", data, false);
                    } catch (Exception ignored) {
                    }
                }
                if (key.startsWith("notification_received_")) {
                    processedKeys.add(key);
                    // These entries split on underscores; for example 60_Hi_Body gives delay 60,
                    // title Hi and content Body, and fields after the third are ignored.
                    String[] parts = ((String) allPrefs.get(key)).split("_");
                    try {
                        DictionaryKeyValue data = new DictionaryKeyValue();
                        data.put("delay", parts[0]);
                        data.put("title", parts[1]);
                        data.put("content", parts[2]);
                        AnalyticsManager.logEvent("ri_notificationReceived", data, false);
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception e) {
            return;
        }

        // Keys are removed after the scan; if a value under a matching key is not a String the
        // cast throws, the outer catch returns and no key is removed.
        Iterator keyIterator = processedKeys.iterator();
        while (keyIterator.hasNext()) {
            try {
                Storage.remove((String) keyIterator.next());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills serverFeedback from, in order, the network response, the stored cache when the network
     * fails and the cache's version matches, and the bundled defaultServerFeedback.json. With
     * useTestJson it parses testJson.json instead and skips network, caching and analytics. It
     * logs success or failure events, may enqueue a background fetch for offline users, and sets
     * isServerFeedbackFetched only in the network branch, after all fallbacks.
     */
    public static void fetchServerFeedback() {
        InitTracker.onModuleStarted("getServerFeedback");
        JSONObject tempServerResponse = null;
        serverFeedback = null;
        if (useTestJson) {
            String jsonFromFile = Utility.readFile(true, "testJson.json");
            try {
                serverFeedback = new JSONObject(jsonFromFile);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("ExtensionManager", "Getting String Response From Server ");
            // campaignReferrer is reloaded from Storage before the request parameters are built.
            setCampaignReferrer(Storage.getValue("campaignReferrer", "NA"));

            String postDataInfo = Utility.encodeParams(Utility.getPostParamsWithFlag(true)); // Adding default params
            long startWaitTime = System.currentTimeMillis();
            InitTracker.onModuleStarted("AssetBundleManager_wait");
            // Without the platform service, the request waits in 16 ms sleeps for the asset bundle
            // manager so its bundle list can be sent; the wait has no timeout.
            if (!PlatformService.isEnabled()) {
                while (!AssetsBundleManager.isInitializationComplete()) {
                    Utility.sleepMillis(16);
                }
            }

            if (!PlatformService.isEnabled()) {
                Debug.log("Wait Time>>" + (System.currentTimeMillis() - startWaitTime));
                AssetsBundleManager.BundlesMetaData bundleMetaData = AssetsBundleManager.getBundlesMetaData();
                boolean metaDataAdded = bundleMetaData.bundleListString != null && !bundleMetaData.bundleListString.isEmpty();
                if (metaDataAdded) {
                    // Bundle names and initialize=true are appended only when the bundle list is
                    // non-empty.
                    postDataInfo = postDataInfo + "&bundleName=" + bundleMetaData.bundleListString;
                    postDataInfo = postDataInfo + "&initialize=true";
                }
                InitTracker.onModuleComplete("AssetBundleManager_wait", InitTracker.status.success);
            } else {
                InitTracker.onModuleComplete("AssetBundleManager_wait", InitTracker.status.disabled);
            }
            long startTime = System.currentTimeMillis();
            // Request id 99 keys this call's failure reason in Utility.getResponseCodes().
            // The failure branch below looks it up by the same id.
            String serverResponse = Utility.fetchServerResponseCoded(RIRemoteConfigProvider.getConfigUrl(), postDataInfo, "POST", 99);
            long endTime = System.currentTimeMillis();

            if (serverResponse == null) {
                Debug.log("Failed to get ad orders from server");
                try {
                    DictionaryKeyValue analyticsData = new DictionaryKeyValue();
                    DictionaryKeyValue typedDictionary = Utility.getResponseCodes();
                    if (typedDictionary != null && typedDictionary.containsKey(99)) {
                        analyticsData.put("reason", typedDictionary.get(99));
                    }
                    analyticsData.put("isInternetConnected", Utility.isNetworkConnected());
                    if (installTimestamp != null) {
                        analyticsData.put("install_timestamp", installTimestamp);
                    }
                    AnalyticsManager.logEvent("ri_serverFeedbackFailed", analyticsData, false);
                    if(AppInitializeConfig.getInstance().enableBackendManagerWorkerForOfflineUser) {
                        // The worker gets parameters built with flag false, unlike the true used
                        // for this request.
                        ServerResponseFetchWorkerTask.enqueueWork((Context) ExtensionManager.activityContext, Utility.encodeParams(Utility.getPostParamsWithFlag(false)));
                    }
                } catch (Exception ignored) {

                }
            } else {
                DictionaryKeyValue riEventData = new DictionaryKeyValue();
                riEventData.put("isInternetConnected", Utility.isNetworkConnected());
                // Request time in seconds as a float; for example 1250 ms gives 1.25.
                riEventData.put("timeInSec", (endTime - startTime) / 1000f);
                if (Utility.isNetworkConnected()) {
                    riEventData.put("isWiFi", Utility.isWifiConnected());
                }
                if (installTimestamp != null) {
                    riEventData.put("install_timestamp", installTimestamp);
                }
                AnalyticsManager.logEvent("ri_serverFeedbackReceived", riEventData, false);
            }

            if (AppInitializeConfig.getInstance().isEnableCachedServerResponse()) {
                System.out.println("ResponseCache>> Server response cache is enabled");
                if (serverResponse != null) {
                    isCachedResponse = false;
                    System.out.println("ResponseCache>> Server response will save in cache");
                    try {
                        tempServerResponse = new JSONObject(serverResponse);
                        // The fresh response is stamped with response_timestamp before caching,
                        // and the stamped object is reused as serverFeedback instead of parsing
                        // the text again.
                        tempServerResponse.put("response_timestamp", System.currentTimeMillis());
                        saveServerResponseCache(tempServerResponse.toString());
                    } catch (JSONException e) {
                        // A malformed fresh response is not cached. The parse below fails the
                        // same way, and isServerFeedbackFetched is still set.
                        tempServerResponse = null;
                        e.printStackTrace();
                    }
                } else {
                    String cachedAppVersion = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "last_cached_version_name_backendmanager", "");
                    String curentAppVersion = Utility.getAppVersionName();
                    // A cache written by another app version is discarded rather than used.
                    if (cachedAppVersion.equals(curentAppVersion)) {
                        isCachedResponse = true;
                        System.out.println("ResponseCache>> Server response will read from cache");
                        serverResponse = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "ServerResponse", null);
                    } else {
                        isCachedResponse = false;
                        System.out.println("ResponseCache>> Version does not match for cached Server Response");
                        Utility.removePref("com.taltavik.non_cloud_prefs", "ServerResponse");
                    }

                }

            }

            try {
                if(serverResponse == null) {
                    // The bundled default is read through libGDX internal files only when neither
                    // the network nor the cache gave a response.
                    FileHandle sFile = Gdx.files.internal("defaultServerFeedback.json");
                    if (sFile.exists()) {
                        serverResponse = sFile.readString();
                    }
                }
                if (serverResponse != null) {
                    if (tempServerResponse != null) {
                        serverFeedback = tempServerResponse;
                    } else {
                        serverFeedback = new JSONObject(serverResponse);
                    }

                    Log.d("ExtensionManager", "Successful String response from server ");
                    InitTracker.onModuleComplete("getServerFeedback", InitTracker.status.success);


                    // A cached response carrying isFetchedByWorker is reported together with its
                    // stored response_timestamp.
                    if (isCachedResponse && serverFeedback.has("isFetchedByWorker")) {
                        DictionaryKeyValue riEventData = new DictionaryKeyValue();
                        riEventData.put("isInternetConnected", Utility.isNetworkConnected());
                        riEventData.put("isWiFi", Utility.isWifiConnected());
                        riEventData.put("response_timestamp", serverFeedback.getString("response_timestamp"));
                        AnalyticsManager.logEvent("ri_serverFeedbackReceivedFromWorker", riEventData, false);
                    }

                    // A test-device flag mutes the game client and creates the real-user loading
                    // GUI.
                    if (serverFeedback.has("isTestDevice") && serverFeedback.getBoolean("isTestDevice")) {
                        isTestDevice = true;
                        ExtensionGDX.gameClient.setMuted(isTestDevice);
                        RealUserLoadingGUI.getInstance();
                    }

                } else {
                    InitTracker.onModuleComplete("getServerFeedback", InitTracker.status.failed);
                }

            } catch (Exception e) {
                Debug.log("getServerFeedback Server Response exception");
                e.printStackTrace();
            }
            // Set even when every source failed, so the wait in refetchServerFeedback ends either
            // way.
            isServerFeedbackFetched = true;
        }
    }

    public static void runInitialization() {
        initializeSdk();
    }

    /**
     * Clears the keep-screen flag and the not-touchable window flag; the window call needs the UI
     * thread, which mainHandler supplies.
     */
    public static Runnable createClearFlagRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                setKeepScreenOn(false);
                ((Activity) activityContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        };
    }

    /**
     * Blocking request for the permission HTML; initializeSdk runs it on its own thread.
     */
    public static void fetchPermissionConfig() {
        PermissionManager.permissionHtml = Utility.getServerResponse("https://backend.example/PrivacyPolicyGDPR/permission.php",
                Utility.encodeParams(Utility.getPostParamsWithFlag(true)), "POST");
    }

    /**
     * Logs ri_day_start_D followed by the day number at most once per day, and only while
     * daysSinceInstall is within a non-negative dayStartEventThreshold. For example threshold 7,
     * day 3 and recorded 2 store 3 and log ri_day_start_D3; a second run on day 3 logs nothing,
     * and day 8 logs nothing. The default of -1 lets day 0 log on first run.
     */
    public static void recordRetentionDay() {
        int recordedDay = Integer.parseInt(Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "recordedRetentionDay", "-1"));
        if (AppInitializeConfig.getInstance().dayStartEventThreshold >= 0 && daysSinceInstall <= AppInitializeConfig.getInstance().dayStartEventThreshold) {
            if (daysSinceInstall > recordedDay) {
                System.out.println("new_DAY! " + daysSinceInstall);
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "recordedRetentionDay", "" + daysSinceInstall);
                DictionaryKeyValue data = new DictionaryKeyValue();
                AnalyticsManager.logEvent("ri_day_start_D" + daysSinceInstall, data, false);
            } else {
                System.out.println("new_DAY_Ignored! " + daysSinceInstall);
            }
        }
    }

    /**
     * Reads the stored launch count, adds one and writes it back, so the first launch yields 1; an
     * unreadable value restarts from 0 and becomes 1. On launch 1 the app version code is recorded
     * as firstInstallVersion when absent, and dayNumber is refreshed each time.
     */
    public static void updateLaunchCount() {
        try {
            launchCount = Integer.parseInt(Utility.getExtensionString("launchCount", "0"));
        } catch (Exception e) {
            launchCount = 0;
            Debug.log("EXCEPTION IN LAUNCH COUNT" + e.getMessage());
            e.printStackTrace();
        }


        try {
            launchCount++;
            Utility.putExtensionString("launchCount", launchCount + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (launchCount == 1) {
                if (Utility.getExtensionString("firstInstallVersion", "---").equals("---")) {
                    Utility.putExtensionString("firstInstallVersion", "" + Integer.parseInt(Utility.getAppVersionCode()));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dayNumber = Utility.getDaysSinceFirstLaunch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First init phase, run on thread init_1. It logs deep-link data, stores the launch intent,
     * computes days since install, migrates preferences to non-cloud storage and loads a
     * version-matched cached response, then starts the remote config timeout and initializes
     * remote and app config, intent logging, ad preload, the ANR watchdog, the volume observer and
     * the core services. It pauses the remote config timer, continues into onConsentGiven if
     * consent is already resolved, and sets isInitialized last.
     */
    public static void initializeSdk() {
        try {
            trackDeeplinkData();
        }
        catch (Exception e){
            e.printStackTrace();
        }


        try {
            setLaunchIntent(((Activity) activityContext).getIntent());
            computeDaysSinceInstall();

            // An empty stringFourth resource throws an Error, which the Exception catch below does
            // not handle, so initialization stops here and isInitialized stays false.
            if (((Activity) activityContext).getString(R.string.stringFourth).equals("")) {
                throw new Error("NOTE>> MISSING FACEBOOK CLIENT TOKEN!!!!!!!!! Please add facebookClientToken to string.xml");
            }
            // Cleared before the cache check so a mismatched or unparsable cache leaves it null.
            cachedServerResponse = null;
            try {
                migrateRiUuid();
                migrateNonCloudPref("last_cached_version_name_backendmanager", "");
                migrateNonCloudPref("ServerResponse", null);
                migrateNonCloudPref("appInitializeJson", null);
                // The cache is used only when its stored app version name equals the current one;
                // a missing response string makes the JSONObject constructor throw, which is
                // printed.
                if (Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "last_cached_version_name_backendmanager", "").equals(Utility.getAppVersionName())) {
                    String cachedResponse = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "ServerResponse", null);
                    cachedServerResponse = new JSONObject(cachedResponse);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Remote config timeout in milliseconds, default 15000, replaceable through the
            // remote_config_timeout_ms Storage value; a non-numeric value keeps 15000.
            int configWaitTime = 15000;

            try {
                configWaitTime = Integer.parseInt(Storage.getValue("remote_config_timeout_ms", configWaitTime + ""));
            } catch (Exception e) {
                System.out.println("Timeout is not valid");
            }
            // A one-element array lets the background task change the timeout it loops on.
            final long[] remVal = new long[]{configWaitTime};
            remoteConfigExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    long timer = 0;
                    long startTime = System.currentTimeMillis();
                    try {
                        // the timeout may be replaced by the app initialize config while waiting
                        while (timer < remVal[0]) {
                            // Each tick reloads the timeout from the app initialize config unless
                            // it returns -999; for example a config value of 5000 ends the wait
                            // after ten unpaused ticks.
                            long ts = AppInitializeConfig.getInstance().getRemoteConfigTimeoutMs();
                            if (ts != -999) {
                                remVal[0] = ts;
                            }

                            // Time advances in 500 ms steps only while the timer is not paused, so
                            // waiting for consent does not use up the timeout.
                            Thread.sleep(500);
                            if (!isRemoteConfigPaused()) {
                                timer += 500;
                            }

                        }
                    } catch (
                            InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Runs when the timeout elapses and also after an interrupt, since the catch
                    // falls through to it.
                    RemoteConfigManager.applyCachedConfig(startTime);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // App initialize config is loaded after RemoteConfigManager.init; the following steps
            // read its flags.
            RemoteConfigManager.init();
            long start = System.currentTimeMillis();
            AppInitializeConfig.initialize(false);
            long timeTaken = System.currentTimeMillis() - start;
            Log.d("ExtensionManager", "App Initialize config " + timeTaken);
        } catch (Exception ignored) {
            InitTracker.onModuleComplete("AppInitConfig.init", InitTracker.status.failed);
        }

        try {
            if (AppInitializeConfig.getInstance().logIntentData) {

                try {
                    IntentDataLogger.processIntent();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            reportException(e);
        }

        try {
            if (AppInitializeConfig.getInstance().preloadAdsOnInit) {
                AdManager.preloadWebView();
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportException(e);
        }

        try {
            setupAnrWatchdog();
        } catch (Exception e) {
            e.printStackTrace();
            reportException(e);
        }

        try {
            VolumeObserver.init();
        } catch (Exception e) {
            reportException(e);
            e.printStackTrace();
        }

        // Restarts the core services, stopping any previous back-end update thread.
        shutdownServices(idsDictionary);

        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchPermissionConfig();
            }
        }).start();

        countryCode = Utility.getExtensionString("country","NA");

        // Pauses the remote config timer before consent is resolved; onConsentGiven resumes it.
        setRemoteConfigTimerPaused(true);

        // When consent is not resolved yet, the second phase is not started here.
        if (GDPR.resolveConsent()) {
            onConsentGiven(activityContext, idsDictionary);
        }

        isInitialized = true;
    }

    /**
     * Resets session-level state for a new activity: storage map, tag set, listener lists, flags,
     * launch count and install timestamp, then resets ad, asset bundle, promo, app config and
     * recorder state. Call it after onCreateActivity, whose platformInfoProvider it uses, and
     * before startInit. A null idsDict throws InvalidParameterException after the early fields are
     * already set.
     */
    public static void initExtension(Object activityContext, DictionaryKeyValue idsDict, Object params) {
        storageSizeMap = new DictionaryKeyValueTyped();

        platformInfoProvider.onStart();
        setCampaignReferrer("init");

        CloudSyncUtils.log("initStatic");
        CloudSyncManager.initPending = false;
        lowerCaseTags = new HashSet();
        ExtensionManager.activityContext = activityContext;
        baseActivity = activityContext;
        initStartTime = System.currentTimeMillis();
        isServerFeedbackFetched = false;
        serverFeedback = null;
        notificationId = "NA";

        Locale.setDefault(Locale.ENGLISH);
        sessionData = new DictionaryKeyValue();
        if (idsDict == null) {
            throw new InvalidParameterException("ExtensionManager-> idsDict can not be null");
        }

        launchIntent = null;

        initParams = params;
        idsDictionary = idsDict;


        lifeCycleListeners = new ArrayList();
        pendingListeners = new ArrayList();

        isExiting = false;
        isCachedResponse = false;
        isFireTv = false;
        sessionStartTime = System.currentTimeMillis();
        updateLaunchCount();

        // The first launch stores the launch date and install timestamp and logs first_open with
        // that timestamp.
        if (launchCount == 1) {
            try {
                Utility.putExtensionString("firstLaunchDate", Utility.getTodayDateString());
            } catch (Exception ignored) {

            }
            try {
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "install_timestamp", System.currentTimeMillis() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                DictionaryKeyValue analyticsData = new DictionaryKeyValue();
                String tempInstallTimestamp = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "install_timestamp", null);
                if (tempInstallTimestamp != null) {
                    analyticsData.put("install_timestamp", tempInstallTimestamp);
                }
                AnalyticsManager.logEvent("first_open", analyticsData, false);
            } catch (Exception ignored) {

            }
            // Resetting the sync flag so that the data is synced with cloud.
            Debug.log("<<DynamicIAP>> LaunchCount " + launchCount);
            Utility.putExtensionString("DynamicIAPCloudSync", "false");
        }

        // Read back from preferences, so later launches reuse the first launch's timestamp.
        installTimestamp = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "install_timestamp", null);

        adSourceName = "NA";

        try {
            InstallReferrerUtility.initialize();
        } catch (Exception e) {

            e.printStackTrace();
        }
        checkFireTv();
        AssetsBundleManager.resetState();
        ExtensionGDX.reset();
        PromoAnimationManager.reset();
        AdManager.resetState();
        AppInitializeConfig.reset();
        RemoteConfigManager.init();
        RIGamePlayRecorder.initDefaults();
        // Any earlier performance observer is shut down; applyPerformanceConfig creates the next
        // one.
        if (performanceObserver != null) {
            performanceObserver.shutdown();

        }
        performanceObserver = null;
    }

    /**
     * Does nothing when both anrKillTime and anrReportTime are -1. Otherwise it starts either the
     * RI watchdog or an ANRWatchDog whose interval is the smallest of kill time, report time and
     * 5000 ms, with -1 counting as 5000; for example kill 8000 and report 3000 give 3000. Hangs
     * while a debugger is attached are ignored.
     */
    public static void setupAnrWatchdog() {

        try {
            if (AppInitializeConfig.getInstance().anrKillTime == -1 && AppInitializeConfig.getInstance().anrReportTime == -1) {
                return;
            }
            int anrKillTimeMin = AppInitializeConfig.getInstance().anrKillTime == -1 ? 5000 : AppInitializeConfig.getInstance().anrKillTime;
            int anrKillTimeForInterceptor = AppInitializeConfig.getInstance().anrReportTime == -1 ? 5000 : AppInitializeConfig.getInstance().anrReportTime;


            if (AppInitializeConfig.getInstance().useRIAnrWatchDog) {
                new RIAnrWatchDog();
            } else {
                final int anrKillTime = anrKillTimeMin;
                ANRWatchDog watchDog = new ANRWatchDog(Math.min(Math.min(anrKillTime, anrKillTimeForInterceptor), 5000));
                watchDog.setANRListener(new ANRWatchDog.ANRListener() {
                    @Override
                    public void onAppNotResponding(ANRError error) {
                        // Reports reach anrListener only when a kill time is configured.
                        if (AppInitializeConfig.getInstance().anrKillTime > -1 && anrListener != null) {
                            anrListener.onAnrReport(error);
                        }
                    }
                });
                // The warning interceptor is installed only when a report time is configured.
                if (AppInitializeConfig.getInstance().anrReportTime > -1) {
                    watchDog.setANRInterceptor(new ANRWatchDog.ANRInterceptor() {
                        @Override
                        public long intercept(long actualDurationMs) {
                            if (actualDurationMs >= AppInitializeConfig.getInstance().anrReportTime && anrInterceptListener != null) {
                                anrInterceptListener.onAnrWarning(actualDurationMs);
                                anrInterceptListener = null; // reported only once

                            }
                            // Returns the time left until the kill time; for example kill 8000 and
                            // 3000 ms blocked give 5000, and at 8000 or more the result is zero or
                            // negative.
                            return anrKillTime - actualDurationMs;
                        }
                    });
                }
                watchDog.setIgnoreDebugger(true);
                watchDog.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets isFireTv when the device model fully matches the given pattern or the package manager
     * reports the fire_tv system feature.
     */
    public static void checkFireTv() {
        String fireTv = "AFTN";
        isFireTv = Build.MODEL.matches(fireTv) || ((Context) activityContext).getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
    }

    /**
     * Registers the HDMI plug broadcast receiver on the current activity.
     */
    public static void registerHdmiReceiver() {
        hdmiListener = new HdmiListener();
        IntentFilter inF = new IntentFilter("android.intent.action.HDMI_PLUGGED");
        ((Activity) activityContext).registerReceiver(hdmiListener, inF);
    }

    /**
     * Whole days since the stored install timestamp, rounded down; for example 3.5 days gives 3.
     * With no stored timestamp the default is now, giving 0, and a non-numeric value throws.
     */
    public static void computeDaysSinceInstall() {
        long installTimestamp = Long.parseLong(Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "install_timestamp", System.currentTimeMillis() + ""));
        long diff = System.currentTimeMillis() - installTimestamp;
        long millisInDay = 24 * 60 * 60 * 1000;
        daysSinceInstall = (int) (diff / millisInDay);
    }

    /**
     * Stores the response with the current app version name, which fetchServerFeedback and
     * initializeSdk compare before reusing it; does nothing when caching is off.
     */
    public static void saveServerResponseCache(String data) {
        if (AppInitializeConfig.getInstance().isEnableCachedServerResponse()) {
            Utility.putPrefString("com.taltavik.non_cloud_prefs", "ServerResponse", data);
            Utility.putPrefString("com.taltavik.non_cloud_prefs", "last_cached_version_name_backendmanager", Utility.getAppVersionName());
        }
    }

    /**
     * Synchronized so only one refetch runs at a time. It requests fresh feedback and applies it
     * to the ad waterfall, push and promo state, ready ads, the cache, remote config, dynamic
     * config and test-device state. Returns true on success and false when the request fails or
     * parsing throws.
     */
    public static synchronized boolean refetchServerFeedback(String requestSource) {
        long waitTime = 0L;
        long startTime;
        String response;
        long endTime;
        try {
            // wait for the ad manager and the first server feedback
            while (!AdManager.initialized || !isServerFeedbackFetched) {
                // waitTime counts sleep steps rather than wall time; for example five loops give
                // 500.
                waitTime += 100L;
                PlatformService.sleepThread(100);
            }
            startTime = System.currentTimeMillis();
            response = requestServerFeedback(requestSource);
            endTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            // A null response makes this parse throw, so the method returns false without applying
            // anything.
            JSONObject responseJson = new JSONObject(response);
            responseJson.put("response_timestamp", System.currentTimeMillis());
            AdManager.parseWaterfall(responseJson);
            boolean promoChanged;
            try {
                // When the push manager reports changed promo data, promo spots are cleared, the
                // promo web view destroyed and animations reinitialized; promoChanged then decides
                // which unfilled ads are dropped.
                if (PushMessageManager.processServerNotification(responseJson)) {
                    PromoAnimationManager.currentSpot = null;
                    PromoAnimationManager.spots = null;
                    PromoAdView promoAdView = PromoAdView.instance;
                    if (promoAdView != null) {
                        promoAdView.destroyWebView();
                    }
                    PromoAnimationManager.init();
                    promoChanged = true;
                } else {
                    promoChanged = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                promoChanged = false;
            }
            com.taltavik.platform.ArrayList adsToDrop = AdManager.getUnfilledSpots(promoChanged);
            // Any scheduled background fetch is cancelled once a refetch succeeds.
            ServerResponseFetchWorkerTask.cancelWork((Context) activityContext);
            try {
                DictionaryKeyValue data = new DictionaryKeyValue();
                data.put("isInternetConnected", Utility.isNetworkConnected());
                data.put("timeInSec", (endTime - startTime) / 1000f);
                data.put("adsToDrop", joinAdNames(adsToDrop));
                data.put("waitTime", waitTime);
                data.put("requestSource", requestSource);
                if (Utility.isNetworkConnected()) {
                    data.put("isWiFi", Utility.isWifiConnected());
                }
                if (installTimestamp != null) {
                    data.put("install_timestamp", installTimestamp);
                }
                AnalyticsManager.logEvent("ri_serverFeedbackRefetch", data, false);
                BackEndManagerResponseUpdateThread temp = backEndResponseThread;
                if (temp != null) {
                    temp.onServerResponse();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Ready ads listed as unfilled are removed after the analytics event is logged.
            for (int i = 0; i < adsToDrop.size(); i++) {
                AdManager.removeReadyAd((String) adsToDrop.get(i));
            }
            if (AppInitializeConfig.getInstance().isEnableCachedServerResponse()) {
                System.out.println("ResponseCache>> Server response cache is enabled");
                saveServerResponseCache(responseJson.toString());
            }
            try {
                RemoteConfigManager.applyConfig(responseJson, RemoteConfigManager.RemoteConfigState.refetched);
            } catch (Exception e) {
                Debug.log("Error in remote config re-fetching");
                e.printStackTrace();
            }
            try {
                // Dynamic config is processed only when not skipped and no IAP pack params exist
                // yet.
                if (!skipDynamicConfig && DynamicConfigManager.iapPackParams == null) {
                    try {
                        DynamicConfigManager.processServerResponse(responseJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The skip flag lasts for one refetch.
                skipDynamicConfig = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (responseJson.has("isTestDevice") && responseJson.getBoolean("isTestDevice")) {
                isTestDevice = true;
                ExtensionGDX.gameClient.setMuted(isTestDevice);
                RealUserLoadingGUI.getInstance();
            }
            // The platform provider is told last, after all other state is updated.
            platformInfoProvider.onServerFeedbackUpdated();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sends the refetch request with isRequestForRefetch and requestSource added to the default
     * params and returns the body or null. On null it logs ri_serverFeedbackRefetchFailed with the
     * failure reason stored under request id 101.
     */
    public static String requestServerFeedback(String requestSource) {
        String response;
        try {
            DictionaryKeyValue params = Utility.getPostParamsWithFlag(true);
            params.put("isRequestForRefetch", "true");
            params.put("requestSource", requestSource);
            response = Utility.fetchServerResponseCoded(RIRemoteConfigProvider.getConfigUrl(), Utility.encodeParams(params), "POST", 101);
        } catch (Exception e) {
            return null;
        }
        if (response == null) {
            try {
                DictionaryKeyValue analyticsData = new DictionaryKeyValue();
                DictionaryKeyValue failureReasons = Utility.getResponseCodes();
                if (failureReasons != null && failureReasons.containsKey(101)) {
                    analyticsData.put("reason", failureReasons.get(101));
                }
                analyticsData.put("isInternetConnected", Utility.isNetworkConnected());
                analyticsData.put("requestSource", requestSource);
                if (installTimestamp != null) {
                    analyticsData.put("install_timestamp", installTimestamp);
                }
                AnalyticsManager.logEvent("ri_serverFeedbackRefetchFailed", analyticsData, false);
            } catch (Exception ignored) {
            }
            return null;
        }
        return response;
    }

    /**
     * Comma-joins the ad names; for example a, b and c give a,b,c, and an empty list gives an
     * empty string.
     */
    public static String joinAdNames(com.taltavik.platform.ArrayList adNames) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < adNames.size(); i++) {
            builder.append((String) adNames.get(i));
            if (i < adNames.size() - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    public static BackEndManagerResponseUpdateThread getBackEndResponseThread() {
        return backEndResponseThread;
    }

    public static BackEndManagerResponseUpdateThread setBackEndResponseThread(BackEndManagerResponseUpdateThread backEndResponseThread) {
        // An earlier launch's init may start its thread after shutdownServices ran; only one update thread runs.
        BackEndManagerResponseUpdateThread temp = ExtensionManager.backEndResponseThread;
        if (temp != null) {
            temp.markStopped();
            temp.interrupt();
        }
        return ExtensionManager.backEndResponseThread = backEndResponseThread;
    }

    /**
     * Null or empty codes are ignored; otherwise the code is kept in memory and saved to Storage.
     */
    public static void setCountryCode(String c){
        if(c != null && !c.equalsIgnoreCase("")){
            countryCode = c;
            Storage.save("country", c);
        }
    }

    /**
     * Uses --- as the absent marker; when RI_UUID exists in the non-cloud preferences it is moved
     * back to Storage unless empty, and a copy is kept there under RI_NON_SYNCED_RI_UUID.
     */
    public static void migrateRiUuid(){
        String riUUIDKey = "RI_UUID";
        String riUUID = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs",riUUIDKey,"---");
        if(riUUID.equals("---")) {

        }else{
            restoreNonCloudPref(riUUIDKey,"");
            Utility.putPrefString("com.taltavik.non_cloud_prefs","RI_NON_SYNCED_RI_UUID",riUUID);

        }
    }

    /**
     * Builds a one-line rule summary from serverFeedback; it throws if serverFeedback is null or
     * lacks remote_config with sd_rule_number.
     */
    public static String buildSdRuleSummary() throws JSONException {
        String sdRcRule = serverFeedback.getJSONObject("remote_config").getString("sd_rule_number");
        String sdAsRule = "";
        if(serverFeedback.has("remote_asset")){
            sdAsRule = serverFeedback.getJSONObject("remote_asset").getString("sd_rule_number");
        }
        String buildVersion = Utility.getAppVersionCode();
        String sdIapRule = "NA";
        if(serverFeedback.has("iap_pack")){
            sdIapRule = serverFeedback.getJSONObject("iap_pack").getString("sd_rule_number");
        }

        String serverTime = "NA";
        if(serverFeedback.has("response_time")){
            serverTime = serverFeedback.getString("response_time");
        }

        String launchCountString = ""+ExtensionManager.launchCount;
        // For example build 120, rc rule 4, no remote_asset, iap_pack or response_time and launch
        // 3 give v120, sd_rc_4, sd_ra_, sd_iap_NA, NA, lc_3.
        return "v" + buildVersion +", sd_rc_"+ sdRcRule + ", sd_ra_"+ sdAsRule +", sd_iap_" + sdIapRule + ", " + serverTime + ", lc_" + launchCountString;
    }

    //endregion
}
