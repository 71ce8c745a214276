/*
 * Builds UI panels from JSON packs, loads them for the current game spot, and downloads the asset
 * bundles each pack lists. A pack comes from the live server, the saved savedPack.json or the
 * embedded default. The pack's panels go into readyToLoadPanels, then into loadedPanels through
 * onPanelReady, and are shown through mainPanels, which draw, handleTouchDown and a() work on.
 * Almost all state is static and is created in initialize, so initialize must run before the other
 * static methods. Bundle names that have been downloaded are kept in cachedBundles and saved under
 * "panel_bundles" so that trimBundleCache can later delete the ones no pack still lists.
 */
package com.taltavik.DynamicPanels;

import com.taltavik.DynamicPanels.RemoteAssets.RemoteAsset;
import com.taltavik.DynamicPanels.RemoteAssets.RemoteAssetManager;
import com.taltavik.DynamicPanels.ui.MessageQueueDynamicPanel;
import com.taltavik.SpotManager;
import com.taltavik.annontations.BackgroundThread;
import com.taltavik.annontations.Blocking;
import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.BitmapCacher;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameFont;
import com.taltavik.ext_gamemanager.LoadResources;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.gamemanager.Point;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.multispine.ri_spine.SkeletonResourcesRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.IAPPackListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import e.b.a.i;
import e.b.a.u.s.e_2;
import e.g.a_2;
import e.g.c.k;
import e.g.c.p;
import e.g.c.w.b;
import e.g.c.w.d_2;

import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as the bundle-download listener (onBundleLoaded), the pack listener
 * (onIAPPackReceived) and the b callbacks (f, d, a, e, g), while the panel data stays in static
 * fields.
 */
public class PanelManager implements AssetBundleManagerListner , IAPPackListener, b
{
    /**
     * Read and written through instance: handleTouchDown sets it when the owning pointer goes
     * down, and handleTouchUp clears it when that pointer lifts, so touches from other pointers in
     * between are still reported as consumed.
     */
    public boolean touchConsumed = false;
    /**
     * Holds the version that checkAppVersion read from Storage before it overwrote the stored
     * value with the current one.
     */
    public String lastAppVersion;


    /**
     * Empty; initialize fills all state. It also replaces instance with a new object, so the
     * object initialize runs on is not the one getInstance returns.
     */
    public PanelManager() {
    }

    public static PanelManager getInstance()
    {
        // Null until initialize has run.
        return instance;
    }

    public static PanelManager instance;
    /**
     * Text shown row by row by draw when debugOverlay is on; the loaders also put progress keys
     * such as "Downloading.." and "Loading..." here.
     */
    public static DictionaryKeyValueTypedConcurrent<String, String> debugInfo;
    /**
     * Set by loadPanelsForSpot to whichever pack it loaded, tagged with a "meta_data" string that
     * names the source for the debug overlay.
     */
    public static JSONObject currentJson;

    /**
     * Copied from SpotManager.backgroundThread in initialize; when true, loadPanelsForSpot runs on
     * executor and draw shows the loading spinner.
     */
    public static boolean threaded;
    /**
     * A single-thread executor, so queued spot loads run one at a time in the order they were
     * submitted.
     */
    public static Executor executor;
    /**
     * -999 means no pointer currently owns the touch sequence.
     */
    public static int touchOwnerId=-999;
    public static SpineSkeletonRI loadingSpinner;
    /**
     * Used only in embedded mode, where init actions fire once per session rather than once per
     * pack object; it is read through instance.
     */
    public boolean initActionsRun;
    public static boolean embeddedMode = false;

    public static boolean debugLogging = false;
    public static boolean pendingReload = false;

    /**
     * Replaced at the start of every loadJsonData, so messages queued before a reload are dropped.
     */
    public static MessageQueueDynamicPanel messageQueue;

    public static JSONObject getCurrentJson()
    {
        return currentJson;
    }

    public static ArrayList getReadyToLoadPanels()
    {
        return readyToLoadPanels;
    }

    public static ArrayList getLoadedPanels()
    {
        return loadedPanels;
    }

    public static ArrayList getMainPanels()
    {
        return mainPanels;
    }

    public static ArrayList getAllPanels()
    {
        return allPanels;
    }

    public static DictionaryKeyValueTypedConcurrent getAssetsByKey()
    {
        return assetsByKey;
    }

    /**
     * Walks the tree depth-first and registers only the descendants; the caller registers the root
     * itself. A repeated panelId replaces the earlier entry.
     */
    public static void registerPanelTree(Panel p){
        for (int i = 0; i < p.children.size(); i++) {
            Panel childPanel = p.children.get(i);
            panelsById.put(childPanel.panelId,childPanel);
            registerPanelTree(childPanel);
        }
    }

    public static void drawText(GameFont font,String text,int z,float scale,float y,float interval, float animDuration, float showDuration){
        // Scale and y are packed into one Point and the interval into Point(0, interval); the
        // three 255 values give white text. Appending "" turns a null text into "null".
        messageQueue.addMessage(font,text+"",z,new Point(scale,y),new Point(0,interval),255,255,255,animDuration,true,showDuration,false);
    }

    /**
     * Keeps expiredKeys free of duplicates, so removeExpiredCache deletes each saved key once.
     */
    public static void addExpiredKey(String id){
        if(!expiredKeys.contains(id)){
            expiredKeys.add(id);
        }
    }

    /**
     * linkedPanel is not used; an asset with an id already present replaces the earlier one.
     */
    public static void registerAsset(Asset asset,Panel linkedPanel){
        assetsByKey.put(asset.id,asset);
    }

    public static boolean debugOverlay= false;
    /**
     * trimBundleCache stops deleting once this many bundle names are left in cachedBundles;
     * initialize resets it to 1.
     */
    public static int minBundleCount = 1;

    /**
     * Null gives false, a pack with no bundle names gives true, and otherwise every name must be
     * available. For example, names [a, b] with b missing give false; the loop still checks every
     * name rather than stopping early.
     */
    public static boolean areBundlesAvailable(JSONObject json) {
     if(json==null){
         return false;
     }else {
         try {
             String[] names = collectBundleNames(json);
             boolean allAvailable = true;
             if(names.length==0){
                 return true;
             }else {
                 for (int i = 0; i < names.length; i++) {

                     allAvailable &= AssetsBundleManager.isBundleAvailable(names[i]);
                 }
             }
             return allAvailable;
         } catch (JSONException e) {
             e.printStackTrace();
             return false;
         }

     }

    }

    /**
     * The order runs from least to most recently downloaded, because unloadBundle moves each
     * finished name to the end; the list is saved under "panel_bundles" through its toString form.
     */
    public static com.taltavik.platform.ArrayList<String> cachedBundles;

    /**
     * Hands the work to i.a.t and returns at once. Starting from the oldest cached name, it
     * deletes each bundle that bundleNames no longer lists until only minBundleCount names remain.
     * Example: cached [x, y, z], bundleNames [z], minimum 1 leaves [z]. The list is saved only
     * when it started above the minimum.
     */
    @BackgroundThread
    public static void trimBundleCache() {

        i.a.t(new Runnable() {
            @Override
            public void run() {
                if(PanelManager.getCachedBundles().size()>minBundleCount){
                    for (int i = 0; i < PanelManager.getCachedBundles().size()&&PanelManager.getCachedBundles().size()>minBundleCount; i++) {
                        String bundleName = PanelManager.getCachedBundles().get(i);
                        boolean isLive = false;
                        for (int j = 0; j < PanelManager.getBundleNames().length; j++) {
                            if(PanelManager.getBundleNames()[j].equals(bundleName)){
                                isLive = true;
                            }
                        }
                        if(!isLive){
                            AssetsBundleManager.deleteBundle(bundleName);
                            PanelManager.getCachedBundles().remove(bundleName);
                            // Removing shifts the next name into slot i, so stepping back keeps
                            // that name from being skipped.
                            i--;
                        }
                    }
                    ExtensionGDX.saveValue("panel_bundles", PanelManager.getCachedBundles().toString());
                }
            }
        });
    }

    /**
     * Each expired key is "expired_" followed by a panel id; when that panel is no longer
     * registered, the saved value is deleted and the entry dropped, and the index steps back to
     * cover the shifted element.
     */
    public static void removeExpiredCache() {
        for (int i = 0; i < expiredKeys.size(); i++) {
            String value = expiredKeys.get(i).replace("expired_", "");
            if(!panelsById.contains(value)){
                //Not found in List, remove this entry
                ExtensionGDX.deleteValue(expiredKeys.get(i));
                expiredKeys.removeAt(i);
                i--;
            }

        }
    }

    /**
     * Empties every panel list, the id map and the asset JSON cache, and calls deallocate on each
     * asset before clearing assetsByKey. On the thread whose id matches
     * ExtensionGDX.renderThreadId it runs inline. On any other thread it hands the work to i.a.t
     * and polls closed[0] every 10 ms until the runnable finishes.
     */
    public static void deallocateAllPanels(){

        final boolean []closed={true};

        Runnable r = new Runnable() {
            @Override
            public void run() {
                long st= System.currentTimeMillis();

                try {
                    getReadyToLoadPanels().clear();
                    getLoadedPanels().clear();
                    getMainPanels().clear();
                    panelsById.clear();
                    getAllPanels().clear();
                    getReadyToLoadPanels().clear();
                    jsonCache.clear();
                    // The asset keys are copied into an array first, so the loop walks a fixed set
                    // of ids even though assetsByKey is cleared afterwards.
                    Object []assetKeys=getAssetsByKey().keys();
                    for (int i = 0; i < assetKeys.length; i++) {
                        ((Asset)getAssetsByKey().get((String)assetKeys[i])).deallocate();
                    }
                    getAssetsByKey().clear();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.out.println("TimeToDeallocatePanels>>"+(System.currentTimeMillis()-st));
                // This runs after the catch, so the waiting caller is released even when clearing
                // throws.
                closed[0]=false;

            }
        };
        if(Thread.currentThread().getId()== ExtensionGDX.renderThreadId){
            r.run();
        }else{
            i.a.t(r);
            while (closed[0]){
                Utility.sleep(10);
            }


        }

    }

    /**
     * Blocks a thread other than the one with ExtensionGDX.renderThreadId until
     * deallocateAllPanels has run through i.a.t, polling every 16 ms (1000 / 60 in integer math).
     * On that thread it calls deallocateAllPanels directly.
     */
    @Blocking
    public static void deallocatePanelsSafely() {
        final boolean isRenderingThread = Thread.currentThread().getId() == ExtensionGDX.renderThreadId;

        if (!isRenderingThread) {
            final boolean[] closed = {true};
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    deallocateAllPanels();
                    closed[0]= false;
                }
            };
            i.a.t(r );

            while (closed[0]) {
                Utility.sleep(1000 / 60);
            }

        } else {
            deallocateAllPanels();
        }
    }

    //Asset Bundle using from here

    public static String[]bundleNames;
    /**
     * Index into bundleNames of the bundle currently being fetched; onBundleLoaded moves it
     * forward and resets it to 0 after the last name.
     */
    public static int downloadIndex = 0;
    /**
     * Fetches one bundle at a time: it records the name and start time and registers instance as
     * the listener, and onBundleLoaded chains the next download. An empty name list starts
     * nothing.
     */
    @BackgroundThread
    public static void downloadNextBundle() {
        if(bundleNames.length>0){
            debugInfo.put("Downloading..",bundleNames[downloadIndex]);
            downloadStartTime = System.currentTimeMillis();
            AssetsBundleManager.listener = instance;
            downloadingBundle = bundleNames[downloadIndex];
            AssetsBundleManager.downloadBundle(bundleNames[downloadIndex]);
        }
    }
    /**
     * Empty when no download is running; onBundleLoaded ignores callbacks for any other name.
     */
    public static String downloadingBundle;
    public static long downloadStartTime;
    @Override
    @BackgroundThread
    @Blocking
    public void onBundleLoaded(String bundleName){
        if (bundleName.equals(downloadingBundle)){
            unloadBundle(bundleName);
            debugInfo.remove("Downloading..");
            downloadIndex++;
            if(downloadIndex <bundleNames.length){
                downloadNextBundle();
            }else{
                AssetsBundleManager.listener = null;
                downloadIndex=0;
                downloadingBundle = "";
            }
            log("Time To download "+bundleName+""+(System.currentTimeMillis() - downloadStartTime));

        }

    }

    /**
     * Blocks the caller, polling every 10 ms, until the runnable given to i.a.t has unloaded the
     * bundle and saved the cache list.
     */
    @BackgroundThread @Blocking
    public final void unloadBundle(String bundleName) {
        final boolean[] closed = {true};
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Bundle names store path separators as underscores, so "ui_shop" is unloaded as
                // "ui/shop".
                String bundlePath = bundleName.replace("_", "/");
                AssetsBundleManager.unloadBundle(bundlePath);
                // Removing and then adding moves an existing name to the end, so the list stays
                // ordered by last download and trimBundleCache deletes older bundles first.
                PanelManager.getCachedBundles().remove(bundleName);
                PanelManager.getCachedBundles().add(bundleName);
                ExtensionGDX.saveValue("panel_bundles", PanelManager.getCachedBundles().toString());
                closed[0] = false;

            }
        };
        i.a.t(r );
        while (closed[0]) {
            Utility.sleep(10);
        }
    }

    /**
     * Must run before any other member is used. checkAppVersion runs first so that a stale
     * savedPack.json is deleted before it is read below. Every collection is created before
     * processJson, whose background thread needs them. loaded is set true last, which releases any
     * onIAPPackReceived call waiting on it.
     */
    public void initialize()
    {
        checkAppVersion();
        this.touchOwnerId=-999;
        initActionsFired = new DictionaryKeyValueTyped<>();
        pendingActions = new ArrayList<>();
        animEvents = new ArrayList<>();
        // A new object, separate from this: download callbacks go to instance, while
        // DynamicConfigManager is given this as its listener.
        instance = new PanelManager();
        debugInfo = new DictionaryKeyValueTypedConcurrent<>();
        SpotManager.loadConfig();

        DynamicConfigManager.setListener(this);
        downloadingBundle="";
        downloadIndex = 0;
        // Stays null until a processJson thread parses a pack's bundle names.
        bundleNames = null;

        threaded= SpotManager.backgroundThread;
        executor = Executors.newSingleThreadExecutor();
        try {

            // The spinner's event callbacks do nothing; a failure to build it is printed and
            // leaves loadingSpinner as it was, and draw checks it for null.
            loadingSpinner = new SpineSkeletonRI(new AnimationEventListener() {
                @Override
                public void onEvent(int trackIndex, float time, String eventName) {

                }

                @Override
                public void onComplete(int track, int loops) {

                }

                @Override
                public void onStart(int trackIndex) {

                }

                @Override
                public void onEnd(int trackIndex) {

                }
            },new SkeletonResourcesRI("loading_skeleton",0.5f));
            loadingSpinner.setAnimation("idle",true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Panel.releaseResources();
        // A blank panel used as the owner when init and cleanup actions are triggered.
        actionPanel = new Panel();

        loading=false;
        loaded=false;
        liveJson=null;
        processedSignature=null;



        allPanels = new ArrayList<>();
        readyToLoadPanels = new ArrayList<>();
        loadedPanels = new ArrayList<>();
        mainPanels = new ArrayList<>();
        panelsToAdd = new ArrayList<>();
        jsonCache = new DictionaryKeyValueTypedConcurrent<>();
        panelsById = new DictionaryKeyValueTypedConcurrent<>();
        assetsByKey = new DictionaryKeyValueTypedConcurrent<>();
        assetCache = new e.g.b.b<>();
        remoteAssets = new DictionaryKeyValueTypedConcurrent<>();
        expiredKeys = new ArrayList<>();

        downloadIndex=0;
        downloadingBundle="";
        minBundleCount = 1;
        messageQueue = new MessageQueueDynamicPanel();
        RemoteAssetManager.loadAll();
        BitmapCacher.initialize();

        cachedBundles = new com.taltavik.platform.ArrayList<>();
        String savedData = ExtensionGDX.loadValue("panel_bundles","");
        // The list was saved through toString, so brackets and spaces are stripped before
        // splitting; "[x, y]" becomes x and y. Only names whose bundle is still available are
        // kept.
        String[] tokens = savedData.replace("[","").replace("]","").replace(" ","").split(",");

        for (int i = 0; i < tokens.length; i++) {
           if(AssetsBundleManager.isBundleAvailable(tokens[i])){
               cachedBundles.add(tokens[i]);
            }
        }

        // Signature of the last pack that was saved to disk; onIAPPackReceived skips packs with
        // the same signature.
        processedSignature = ExtensionGDX.loadValue("lastProcessedSignature", "");
        JSONObject savedJson=null;
        try
        {
            // A missing or unreadable saved pack is printed and leaves savedJson null.
            savedJson = new JSONObject(i.e.f("savedPack.json").v());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            defaultJson =null;
            liveJson =null;
            cachedJson =null;
            // Outside embedded mode the embedded pack always becomes defaultJson, while a saved
            // pack takes priority for processJson and also becomes cachedJson. processJson only
            // starts bundle downloads here; the panels are built later by loadPanelsForSpot.
            if(!embeddedMode){
                JSONObject embeddedJson = ExtensionGDX.getDefaultPanels();
                defaultJson = embeddedJson;
                if(savedJson!=null){
                    processJson(cachedJson=savedJson);
                }else if(embeddedJson!=null){
                    processJson(embeddedJson);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        loaded = true;


    }

    /**
     * Deletes savedPack.json when the stored app version differs from the current one, or when no
     * version is stored but launchCount is above 1. The current version is then stored, so the
     * check compares against the last launch.
     */
    public final void checkAppVersion() {
        try {
            lastAppVersion = Storage.getValue("last_detected_app_version_name_panel_manager", null);
            String currentAppVersion = Utility.getAppVersionName();

            if (lastAppVersion != null && !lastAppVersion.equals(currentAppVersion)) {
                i.e.f("savedPack.json").b();
            } else if (lastAppVersion == null && ExtensionManager.launchCount > 1) {
                //clear the previous cached panels
                i.e.f("savedPack.json").b();
            }
            Storage.setValue("last_detected_app_version_name_panel_manager", currentAppVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches the subtree of each registered panel in turn and returns the first match, or null
     * when nothing matches. Every descendant is itself a key in panelsById, so a panel's own entry
     * finds it directly.
     */
    @Override
    public Panel f(String panelId) {
        Object [] keys = panelsById.keys();
        Panel panel = null;
        for(int i=0; i< keys.length; i++)
        {
            panel = findPanelById(panelId,panelsById.get((String)keys[i]));
            if(panel != null)
            {
                break;
            }

        }
        return panel;
    }

    /**
     * The argument is ignored; any focused panel is cleared.
     */
    public static void clearFocusedPanel(Panel p){
        focusedPanel = null;
    }

    /**
     * Returns panel when its id matches, or else a direct child with that id; otherwise it returns
     * null.
     */
    public static Panel findPanelById(String panelId, Panel panel)
    {
        if(panel.panelId.equals(panelId)){
            return panel;
        }else {
            for (int i = 0; i < panel.children.size() ; i++) {
                Panel child = panel.children.get(i);
                if(child.panelId.equals(panelId)){
                    return child;
                }else {
                    if(child.children.size()>0){
                        findPanelById(panelId,child);
                    }
                }
            }
        }
        return null;
    }


    public static void startBundleDownload() {
        downloadNextBundle();
    }

    public static void refreshBundleCache() {
        trimBundleCache();
    }

    public static void removeExpiredEntries() {
        removeExpiredCache();
    }

    /**
     * Loads each ready panel that matches the current spot's list, or every ready panel in
     * embedded mode, passing the asset JSON stored in jsonCache under that panel's assetId.
     */
    public static void refreshReadyPanels() throws Exception {
        for (int i = 0; i < readyToLoadPanels.size(); i++) {
            if(readyToLoadPanels.get(i).matchesSpots(activeBundles)||embeddedMode)
            readyToLoadPanels.get(i).loadAll(jsonCache.get(readyToLoadPanels.get(i).assetId));
        }
    }


    public static String[] parseBundleNames(JSONObject json) throws JSONException {
        return collectBundleNames(json);
    }

    public static void loadJsonObject(JSONObject jsonObject) throws Exception {
        loadJsonData(jsonObject);


    }

    /**
     * Accepts either one group holding "panels" or an object whose values are such groups. All
     * panels are linked to their parents and roots initialised before any finishSetup runs,
     * because finishSetup may need links made later in the first pass. The cleanup actions saved
     * from the previous pack then run, this pack's init actions fire and its cleanup actions are
     * stored. Example: loading A, then B runs A's init, then A's cleanup followed by B's init.
     */
    public static void loadJsonData(JSONObject json) throws Exception {
        messageQueue = new MessageQueueDynamicPanel();
        if(json.has("panels")){
            loadPanelsFromJson(json);
        }else{
            for (Iterator<String> jsonKeys = json.keys(); jsonKeys.hasNext(); ) {
                Object entry = json.get(jsonKeys.next());
                if(entry instanceof JSONObject){
                    if(((JSONObject)entry).has("panels")){
                        loadPanelsFromJson((JSONObject)entry);
                    }
                }
            }
        }

        // The id snapshot is taken after every group is loaded, so both passes cover the same set
        // of panels.
        Object[] panelIds = panelsById.keys();
        for (int pi = 0; pi < panelIds.length; pi++) {
            Panel panel = panelsById.get((String)panelIds[pi]);
            panel.linkParent();
            if(panel.parent==null){
                panel.initRoot();
            }
        }
        for (int pi = 0; pi < panelIds.length; pi++) {
            panelsById.get((String)panelIds[pi]).finishSetup();
        }

        // Init actions fire once per JSON (or once per session in embedded mode)
        boolean alreadyFired = embeddedMode ? instance.initActionsRun : initActionsFired.getOrDefault(json, Boolean.FALSE);
        if(!alreadyFired){
            initActionsFired.put(json, Boolean.TRUE);
            if(embeddedMode){
                instance.initActionsRun = true;
            }
            runActionGroups(pendingActions);
            pendingActions.clear();
            if(json.has("panels")){
                if(json.has("initActions")){
                    runInitActions(actionPanel.parseActions(json.getJSONArray("initActions")));
                }
                if(json.has("cleanupActions")){
                    Action[] cleanupActions = actionPanel.parseActions(json.getJSONArray("cleanupActions"));
                    pendingActions.add(cleanupActions);
                }
            }else{
                for (Iterator<String> jsonKeys = json.keys(); jsonKeys.hasNext(); ) {
                    Object entry = json.get(jsonKeys.next());
                    if(entry instanceof JSONObject){
                        JSONObject group = (JSONObject)entry;
                        if(group.has("initActions")){
                            runInitActions(actionPanel.parseActions(group.getJSONArray("initActions")));
                        }
                        if(group.has("cleanupActions")){
                            Action[] cleanupActions = actionPanel.parseActions(group.getJSONArray("cleanupActions"));
                            pendingActions.add(cleanupActions);
                        }
                    }
                }
            }
        }
        // Ready panels load only after setup and init actions, so their trigger logic sees the
        // state the init actions set.
        refreshReadyPanels();
        log("Loaded panels");
    }

    /**
     * A single group yields its "bundles" array. A map of groups yields the union of every group's
     * bundles in first-seen order without duplicates; groups {bundles [a, b]} and {bundles [b, c]}
     * give a, b, c if iterated in that order. Errors are printed and the array assigned so far is
     * returned.
     */
    public static String[] collectBundleNames(JSONObject json) throws JSONException {
        String[] names = new String[]{};
        try {

            if(json.has("panels")) {
                if (json.has("bundles") && json.has("panels")) {
                    JSONArray bundelnames = json.getJSONArray("bundles");
                    names = new String[bundelnames.length()];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = bundelnames.getString(i);
                    }
                }
            }else{
                com.taltavik.platform.ArrayList<String> list = new com.taltavik.platform.ArrayList<>();
                for (Iterator<String> jankey = json.keys(); jankey.hasNext(); ) {
                    Object j = json.get(jankey.next());
                    if(j instanceof  JSONObject){
                        if (((JSONObject)j).has("bundles") && ((JSONObject)j).has("panels")) {
                            JSONArray bundelnames = ((JSONObject)j).getJSONArray("bundles");
                            for (int i = 0; i < bundelnames.length(); i++) {
                                String n = bundelnames.getString(i);
                                if(!list.contains(n)){
                                    list.add(n);
                                }
                            }
                        }
                    }
                }
                names= list.toArray();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return names;
    }

    public static String[] setBundleNames(String[] bundleNames) {
        return PanelManager.bundleNames = bundleNames;
    }

    public static java.util.ArrayList setActiveBundles(java.util.ArrayList names) {
        return PanelManager.activeBundles = names;
    }

    //Active panels
    public static ArrayList<Panel> readyToLoadPanels;
    /**
     * Panels reported through onPanelReady; a() runs their actions when the spot changes.
     */
    public static ArrayList<Panel> loadedPanels;
    /**
     * Root panels that draw, handleTouchDown and a() work on.
     */
    public static ArrayList<Panel> mainPanels;
    public static ArrayList<Panel> allPanels;
    /**
     * Holds every panel from the pack, children included, by panelId.
     */
    public static DictionaryKeyValueTypedConcurrent<String,Panel> panelsById;

    /**
     * Saved-value keys of the form "expired_" plus a panel id, checked by removeExpiredCache.
     */
    public static ArrayList<String> expiredKeys;
    /**
     * The list SpotManager gives for the current spot, passed to each panel's matchesSpots.
     */
    public static java.util.ArrayList<String> activeBundles;
    /**
     * Cleared at the end of every a(), so matchesAnimEvent sees only events added since the last
     * a().
     */
    public static ArrayList<AnimEvent> animEvents;
    public static boolean loading;
    public static boolean loaded;
    /**
     * Panels queued here are removed from mainPanels at the end of a(), after all updates, so the
     * list is not changed while it is being iterated.
     */
    public static ArrayList<Panel> panelsToAdd;
    /**
     * Asset JSON objects by their "id", filled by loadPanelsFromJson and read by
     * refreshReadyPanels.
     */
    public static DictionaryKeyValueTypedConcurrent<String,JSONObject> jsonCache;
    public static JSONObject defaultJson;
    /**
     * The most recent server pack; loadPanelsForSpot sets it to null if loading it throws.
     */
    public static JSONObject liveJson;
    public static JSONObject cachedJson ;
    public static String processedSignature;
    public static DictionaryKeyValueTypedConcurrent<String,Asset> assetsByKey;
    public static e.g.b.b<String,Asset> assetCache;
    public static DictionaryKeyValueTypedConcurrent<String,RemoteAsset> remoteAssets;

    /**
     * The id must be registered in remoteAssets; the asset is saved before its bundle is loaded.
     */
    public static void unloadRemoteAsset(String assetId){
        RemoteAsset rm = remoteAssets.get(assetId);
        rm.save();
        rm.loadBundle();
    }

    public static Panel focusedPanel;
    public static void setFocusedPanel(Panel focusedPanel) {
        PanelManager.focusedPanel = focusedPanel;
    }

    public static Asset getAsset(String assetId) {
        return assetsByKey.get(assetId);
    }

    /**
     * currentSpotId follows getCurrentSpot for hasSpotChanged, and lastSpotId follows the view id
     * that last triggered loadPanelsForSpot.
     */
    public static int currentSpotId;
    public static int lastSpotId;
    /**
     * Uses the game manager's spot, except that in embedded mode with k.n set, a "currentSpot"
     * string overrides it; a non-numeric string makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static int getCurrentSpot(){
        int currentSpot = ExtensionGDX.gameManager.getCurrentSpot();
        if(embeddedMode && k.n!=null){
            String cSpot = (String) a_2.a.a().a().get("currentSpot");
            if(cSpot!=null){
                 currentSpot = Integer.parseInt(cSpot);
            }

        }
        return currentSpot;
    }
    public static boolean hasSpotChanged(){
        return getCurrentSpot()!=currentSpotId;
    }

    public static void queuePanelToAdd(Panel panel) {
        panelsToAdd.add(panel);
    }

    /**
     * Does nothing in embedded mode. It tries the live pack (only if all its bundles are
     * available), then the cached pack, then the default, stopping at the first that loads. A
     * failed cached or default load deallocates the partial panels; a null default throws inside
     * the try and ends the same way. With threaded set it is queued on executor; otherwise it runs
     * on the caller.
     */
    @Blocking
    public static void loadPanelsForSpot(final int spot) {
        if(embeddedMode){
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                long st = System.currentTimeMillis();
                PanelManager.debugInfo.put("Loading...", "True");
                PanelManager.setLoading(true);
                // Earlier panels are released first so that panels from two packs or spots never
                // mix.
                PanelManager.deallocatePanels();
                setActiveBundles(SpotManager.viewIdSpots.getValue(spot + ""));

                setCurrentJson(null);
                //Load Live JSON
                if (isValidJson(getLiveJson())) {

                    try {
                        PanelManager.loadJsonObject(getLiveJson());
                        //Save Locally
                        String lastProcessedSignature = ExtensionGDX.loadValue("lastProcessedSignature", "not_set");
                        // The pack is written to disk only when its signature differs from the one
                        // last saved, which avoids rewriting the same pack on each spot change.
                        if (!lastProcessedSignature.equals(getProcessedSignature())) {
                            LoadResources.saveFile("savedPack.json", getLiveJson().toString());
                            ExtensionGDX.saveValue("lastProcessedSignature", getProcessedSignature());
                        }

                        setCurrentJson(getLiveJson());
                        getCurrentJson().put("meta_data", "Live Server JSON");
                        // Once the live pack loads, the cached copy is dropped and the bundle
                        // cache and expired keys are pruned against the new pack.
                        setCachedJson(null);
                        refreshBundleCache();
                        removeExpiredEntries();


                    } catch (Exception e) {
                        e.printStackTrace();
                        // Clearing the live pack stops later spot loads from retrying a pack that
                        // fails.
                        setLiveJson(null);
                    }
                }
                if (getCurrentJson() == null && getCachedJson() != null) {
                    //LoadCached JSON
                    try {
                        PanelManager.loadJsonObject(getCachedJson());
                        setCurrentJson(getCachedJson());
                        getCurrentJson().put("meta_data", "Last Cached JSON");

                    } catch (Exception e) {
                        deallocatePanels();
                        e.printStackTrace();
                    }
                }
                if (getCurrentJson() == null) {
                    try {
                        PanelManager.loadJsonObject(getDefaultJson());
                        setCurrentJson(getDefaultJson());
                        getCurrentJson().put("meta_data", "Default Offline JSON");
                    } catch (Exception e) {
                        deallocatePanels();
                        e.printStackTrace();
                    }
                }

                setLoading(false);
                PanelManager.debugInfo.put("Loading...", "false");
                long end = System.currentTimeMillis();
                System.out.println("TimeToLoadPanels>>" + (end - st));

            }
        };
        if(threaded) {
            executor.execute(runnable);
        }else{
            runnable.run();

        }
    }

    public static JSONObject getLiveJson() {
        return liveJson;
    }

    /**
     * In embedded mode panels are deallocated on the caller first, and the pack is loaded through
     * i.a.t; a new session resets initActionsRun and Panel.dynamicValues, and the callback runs
     * only after a successful load. Otherwise the thread only records the bundle names and starts
     * their downloads. Exceptions are printed.
     */
    @Override
    @BackgroundThread
    public void d(final JSONObject jsonObject,final boolean newSession,final p callback) {
        if(embeddedMode){
            deallocateAllPanels();
        }
        Thread t= new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(!embeddedMode){
                        PanelManager.setBundleNames(PanelManager.parseBundleNames(jsonObject));
                        startBundleDownload();
                    }else{
                        i.a.t(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if(newSession){
                                        initActionsRun = false;
                                        Panel.dynamicValues=null;
                                    }
                                    loadJsonObject(jsonObject);
                                    if(callback!=null){
                                        callback.a();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();


    }
    /**
     * The lock covers only starting the thread in d, so two calls can still process packs at the
     * same time.
     */
    @BackgroundThread
    public final synchronized void processJson(final JSONObject jsonObject){
        d(jsonObject,false,null);



    }

    /**
     * A pack counts as valid only when every bundle it lists is available; its structure is not
     * checked here.
     */
    public static boolean isValidJson(JSONObject json){
        return areBundlesAvailable(json);
    }

    /**
     * Needs both "assets" and "panels" arrays, or getJSONArray throws. Assets with a repeated id
     * replace earlier ones. Each panel is registered by id with its descendants and added to
     * allPanels and readyToLoadPanels.
     */
    public static void loadPanelsFromJson(JSONObject json) throws Exception {
        JSONArray assets = json.getJSONArray("assets");
        for (int i = 0; i < assets.length(); i++) {
            JSONObject a = assets.getJSONObject(i);
            String key = a.getString("id");
            jsonCache.put(key, a);
        }
        JSONArray panels = json.getJSONArray("panels");
        for (int i = 0; i < panels.length(); i++) {
            JSONObject panelJson = panels.getJSONObject(i);
            Panel p = new Panel(panelJson);
            log("created panel with meta data " + panelJson);
            log("Launch count is " + p.getValue("str_launchCount", "not defined"));
            panelsById.put(p.panelId, p);
            allPanels.add(p);
            readyToLoadPanels.add(p);
            registerPanelTree(p);

        }
    }

    public static JSONObject setCachedJson(JSONObject cachedJson) {
        return PanelManager.cachedJson = cachedJson;
    }

    public static void draw(e_2 batch) {


        // The spinner is shown only while a threaded load is running, centered on the screen.
        if(loading && loadingSpinner!=null&&threaded){
            loadingSpinner.skeleton.f(ExtensionGDX.getScreenWidth()/2.0f,ExtensionGDX.getScreenHeight()/2.0f);
            loadingSpinner.update();
            SpineSkeletonRI.draw(batch, loadingSpinner.skeleton);
        }

        //Find active panels and draw new ones
        ArrayList<Panel> stickers = new ArrayList<>();
        ArrayList<Panel> others = new ArrayList<>();
        for (int i = 0; i < mainPanels.size(); i++) {
            Panel p = mainPanels.get(i);
            if(p.isSticker){
                stickers.add(p);
            }else{
                others.add(p);
            }
        }
        // Stickers come first and other panels last, so non-sticker panels draw on top;
        // handleTouchDown walks the same order backwards so the topmost panel gets the touch
        // first.
        stickers.addAll(others);
        for (int i = 0; i < stickers.length() ; i++) {
            stickers.get(i).draw(batch);
        }
        BurstingConfettiGeneratorTimeBased.getInstance().draw(batch);
        try {
            messageQueue.draw(batch);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(debugOverlay) {
            if(currentJson!=null && currentJson.has("meta_data")) {
                try {
                    String meta_data = currentJson.has("meta_data") ? currentJson.getString("meta_data") : "not_set";
                    debugInfo.put("Loaded JSON Source", "" + meta_data);
                    if(embeddedMode){
                        debugInfo.put("Init Actions Fired? ", "" + instance.initActionsRun);
                    }else{
                        debugInfo.put("Init Actions Fired? ", "" + String.valueOf(initActionsFired.getOrDefault(currentJson, Boolean.FALSE)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            debugInfo.put("LaunchCount", "" + ExtensionManager.launchCount);
            debugInfo.put("Signature Of Processed JSON", "" + processedSignature);
            debugInfo.put("Bundles in Storage", "" + cachedBundles.size());
            debugInfo.put("Spot", "" + Conditions.getSpotName(getCurrentSpot()));
            debugInfo.put("Ready To Load panels:", "" + panelIdsToString(readyToLoadPanels));
            debugInfo.put("Loaded Panels:", "" + panelIdsToString(loadedPanels));

            Object[] keys = debugInfo.keys();
            for (int i = 0; i < keys.length; i++) {
                // Each key is one line drawn downwards from the top of the screen, line i sitting
                // at screen height minus (i + 1) times (text height + 1).
                Bitmap.drawString(batch,keys[i]+": "+debugInfo.get((String)keys[i]),0,ExtensionGDX.getScreenHeight()-(i+1)*(Bitmap.getTextHeight()+1),255,0,0,255,0.8f);

            }

            // Dynamic values are copied into debugInfo after drawing, so they show on the next
            // draw; values containing "INR" or "Buy" are left out.
            keys = Panel.dynamicValues.keys();
            for (int i = 0; i < keys.length ; i++) {
                if(Panel.dynamicValues.get((String)keys[i])!=null){
                    String value = Panel.dynamicValues.get((String)keys[i]);
                    if(!value.contains("INR")&&!value.contains("Buy")){
                        debugInfo.put((String)keys[i], Panel.dynamicValues.get((String)keys[i]));
                    }
                }
            }
        }
    }

    /**
     * Every id is followed by a comma: ids a and b give "a,b,", and an empty list gives "".
     */
    public static String panelIdsToString(ArrayList<Panel> list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            out.append(list.get(i).panelId);
            out.append(",");
        }

        return out.toString();
    }

    /**
     * Only a pointer pressed while no pointer owns the touch runs hit-testing: it becomes the
     * owner, and the panels are tried from the top down until one consumes the touch. Other
     * pointers skip the test but still return true while the owner's touch is consumed, so pointer
     * 1 going down during a consumed pointer-0 touch returns true. Any busy panel also makes it
     * return true.
     */
    public static boolean handleTouchDown(int pointer,float x,float y) {

        ArrayList<Panel> stickers = new ArrayList<>();
        ArrayList<Panel> others = new ArrayList<>();
        for (int i = 0; i < mainPanels.size(); i++) {
            Panel p = mainPanels.get(i);
            if(p.isSticker){
                stickers.add(p);
            }else{
                others.add(p);
            }
        }
        stickers.addAll(others);
        boolean consumed = false;
         if(touchOwnerId==-999){
             touchOwnerId=pointer;
             for (int i = stickers.length()-1; i >=0 ; i--) {
                consumed = ((Panel)stickers.get(i)).handleTouch(x,y);
                if(consumed) {
                    break;
                }
            }
            instance.touchConsumed = consumed;
         }

        for (int i = stickers.length()-1; i >=0 ; i--) {
            if(((Panel)stickers.get(i)).isBusy()){
                return true;
            }
        }

        return consumed || instance.touchConsumed;
    }

    public static JSONObject setLiveJson(JSONObject liveJson) {
        return PanelManager.liveJson = liveJson;
    }

    /**
     * A lift from any pointer other than the owner is ignored, so ownership ends only with the
     * pointer that started it.
     */
    public static void handleTouchUp(int pointer, float x, float y) {
        if(pointer==touchOwnerId){
            instance.touchConsumed = false;
            touchOwnerId = -999;
        }
    }




    public static JSONObject getDefaultJson() {
        return defaultJson;
    }

    public static String getProcessedSignature() {
        return processedSignature;
    }

    public static JSONObject getCachedJson() {
        return cachedJson;
    }

    public static JSONObject setCurrentJson(JSONObject currentJson) {
        return PanelManager.currentJson = currentJson;
    }

    public static void deallocatePanels()
    {
        deallocatePanelsSafely();
    }


    /**
     * On desktop the config goes to DesktopStub; elsewhere its entries are copied into a
     * DictionaryKeyValue for DynamicConfigManager.updateConfig.
     */
    public void persistConfig(DictionaryKeyValueTyped config)
    {
        if (PlatformService.isDesktop()) {
            DesktopStub.sendRequest(config);
        } else {
            DictionaryKeyValue data = new DictionaryKeyValue();
            Object [] keys = config.toKeyArray();
            for(int i = 0; i<keys.length;i++){
                data.put(keys[i],config.getValue(keys[i]));
            }
            DynamicConfigManager.updateConfig(data);
        }
    }

    public static String[] getBundleNames() {
        return bundleNames;
    }

    /**
     * Changes every main panel except the given one, compared with equals.
     */
    public static void setOtherPanelsDisabled(Panel panel, boolean disabled) {
        for (int i = 0; i < mainPanels.size(); i++) {
            Panel other = mainPanels.get(i);
            if(!other.equals(panel)){
                other.setDisabled(disabled);
            }
        }
    }

    /**
     * A change of view id first starts loadPanelsForSpot. On a spot change, a focused panel with
     * loaded panels present (and spot not -1) is added to mainPanels and the call returns before
     * any updates. Otherwise, outside embedded mode, mainPanels is rebuilt by running each loaded
     * panel's actions. Main panels are then updated from last to first, queued panels removed and
     * the animation events cleared.
     */
    @Override
    public void a() {
        messageQueue.update();
        BurstingConfettiGeneratorTimeBased.getInstance().update();
        if (ExtensionGDX.gameManager.getCurrentView() != null)
        {
            int spotId = ExtensionGDX.gameManager.getCurrentView().getId();
            if (lastSpotId != spotId){
                lastSpotId = spotId;
                loadPanelsForSpot(spotId);
            }
        }
        if(hasSpotChanged()){
            currentSpotId = getCurrentSpot();
            if(loadedPanels.size()>0&&focusedPanel!=null&&currentSpotId!=-1){
                addToMainPanelList(focusedPanel);
                return;
            }else{
                //Show all loaded panels
                if(embeddedMode) {
                    a_2.a.b();
                }else {
                    mainPanels.clear();
                    for (int i = 0; i < loadedPanels.size(); i++) {
                        // After the clear, a panel is found in mainPanels only if actions run
                        // earlier in this loop added it, and its actions are then not run a second
                        // time.
                        if(!mainPanels.contains(loadedPanels.get(i))) {
                            runPanelActions(loadedPanels.get(i));
                        }
                    }
                }
            }
        }

        for (int i = mainPanels.size()-1; i >=0 ; i--) {
            Panel ip = mainPanels.get(i);
            ip.update();
        }
        for (int i = 0; i < panelsToAdd.size() ; i++) {
            mainPanels.remove(panelsToAdd.get(i));
        }
        panelsToAdd.clear();
        if(embeddedMode) {
            a_2.a.a().b(actionPanel);
        }

        animEvents.clear();
    }

    /**
     * Records, per pack object, whether its init actions have fired outside embedded mode.
     */
    public static DictionaryKeyValueTyped<JSONObject,Boolean> initActionsFired;

    /**
     * Cleanup action groups saved by one loadJsonData and run at the start of the next.
     */
    public static ArrayList<Action[]> pendingActions;
    /**
     * In each group the actions are tried in order and the first that triggers under the cleanup
     * name ends that group, so at most one action per group fires. An exception stops the
     * remaining groups.
     */
    public static void runActionGroups(ArrayList<Action[]> actions){
        if(actions!=null) {
            try {
                for (int i = 0; i < actions.size(); i++) {
                    Action[] actionArray = actions.get(i);
                    for (int a = 0; a < actionArray.length; a++) {
                        if (actionArray[a].tryTrigger(actionPanel, Action.cleanupName)) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries the actions in order and stops at the first that triggers under the init name.
     */
    public static void runInitActions(Action[] actions){
        if (actions != null) {
            try {
                //Run in sequence
                for (int ap = 0; ap < actions.length; ap++) {

                    if (actions[ap].tryTrigger(actionPanel, Action.initName)) {
                        break;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An expired panel runs only its expire actions. When trigger actions exist and are non-empty,
     * the first that triggers wins. A child panel with no trigger actions, whether null or empty,
     * is activated by default. A root panel with a null or empty array gets no default activation.
     */
    public static void runPanelActions(Panel p) {
        if(p.isExpired()){
            p.runExpireActions();
        }else
            if (p.triggerActions != null) {
            if (p.triggerActions.length!=0 || p.parent == null) {
                for (int i = 0; i < p.triggerActions.length; i++) {
                    if (p.triggerActions[i].tryTrigger(p, Action.triggerName)) {
                        break;
                    }
                }
            } else {
                //Default action when no trigger is defined
                p.activate();
            }
        } else if (p.parent != null) {
            //Default action when no trigger is defined
            p.activate();
        }
    }

    public static Panel actionPanel;
    /**
     * Outside embedded mode this only records the panel; its actions run later from a() on a spot
     * change. In embedded mode they run at once unless k.n is set and its j flag is false.
     */
    public static void onPanelReady(Panel panel) {
        log("Panel ready to show "+ panel.panelId+"");
        loadedPanels.add(panel);
        if(embeddedMode){
            if(k.n!=null&&!k.n.j){
                return;
            }
            runPanelActions(panel);
        }
    }

    /**
     * A root panel joins mainPanels, while a child is handed to its parent's addDependency; after
     * that, each of its children runs its own actions. A panel already in mainPanels is skipped.
     */
    public static void addToMainPanelList(Panel panel) {
       log("Added to main panel list");
        if(!mainPanels.contains(panel)) {
            final Panel parent = panel.parent;
            if (parent == null) {
                mainPanels.add(panel);
            }else {
                parent.addDependency(panel);
            }

            if(panel.children!=null){
                for (int i = 0; i < panel.children.size(); i++) {
                    runPanelActions(panel.children.get(i));

                }
            }
        }
    }

    public static void log(String str){
        System.out.println("PanelManager"+">> "+str+"");
    }

    public static boolean setLoading(boolean loading) {
        return PanelManager.loading = loading;
    }

    /**
     * Blocks the caller, polling every 100 ms, until initialize has finished. Only the "params"
     * object is kept, and only when its signature is new. The signature is updated in memory here,
     * while the saved "lastProcessedSignature" changes only when loadPanelsForSpot writes the
     * pack. A "store_data" string is parsed as JSON and each of its entries is copied into
     * RemoteConfigManager.
     */
    @Override
    public void onIAPPackReceived(final JSONObject obj)
    {
        log("onIAPPackReceived not using test json" + obj +" "+this);
        while (!loaded) {
            PlatformService.sleep(100);
        }
        try
        {
            JSONObject paramsAndSignature = obj.getJSONObject("params");
            String signature = paramsAndSignature.getString("signature");
            if(!signature.equals(processedSignature)) {
                log("onIAPPackReceived last processed signature does not match" + obj );
                PanelManager.setLiveJson(paramsAndSignature);
                processedSignature = signature;
                processJson(paramsAndSignature);
                log("onIAPPackReceived Json processed" + obj);
                if(liveJson.has("store_data")){
                    DictionaryKeyValue data = RemoteConfigManager.parseConfig(new JSONObject(liveJson.getString("store_data")));
                    if(data!=null){
                        Object ks[] = data.keys();
                        for (int i = 0; i < ks.length; i++) {
                            if(data.containsKey(ks[i].toString())){
                                RemoteConfigManager.setValue((String)ks[i],(String)data.get(ks[i]));
                            }
                        }
                    }
                }

            }
        } catch (Exception e)
        {
            log("Exception while matching signature" + obj);
            e.printStackTrace();
        }

    }

    /**
     * Returns the event's isActive value when its a() or g().a() id equals a main panel's id, and
     * false otherwise or when either side is null.
     */
    @Override
    public boolean e(d_2 animationCallBackEvent) {
        if(mainPanels!=null&&animationCallBackEvent!=null){
            for (int i = 0; i < mainPanels.size() ; i++) {
                if(mainPanels.get(i).panelId.equals(animationCallBackEvent.a())
                        ||mainPanels.get(i).panelId.equals(animationCallBackEvent.g().a())){
                    return animationCallBackEvent.isActive();
                }
            }
        }
        return false;
    }

    public static com.taltavik.platform.ArrayList<String> getCachedBundles() {
        return cachedBundles;
    }

    /**
     * Empties mainPanels only; loaded and ready panels stay as they are.
     */
    @Override
    public void g() {
        mainPanels.clear();
    }

    /**
     * True when any animation event recorded since the last a() matches the skeleton id, track
     * name and event name.
     */
    public boolean matchesAnimEvent(String currentSkeltonId, String currentSkeletonTracKName, String lastTriggeredEventName) {
        for (int i = 0; i < animEvents.size() ; i++) {
            if(animEvents.get(i).matches(currentSkeltonId,currentSkeletonTracKName,lastTriggeredEventName)){
                return true;
            }
        }
        return false;
    }
}
