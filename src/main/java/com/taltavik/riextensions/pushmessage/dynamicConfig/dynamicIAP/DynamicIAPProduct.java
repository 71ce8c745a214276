/*
 * Builds one in-app purchase offer from a JSON config, then runs its purchase and reports its
 * analytics. The constructor fills fields in a fixed order: attributes first (these set assetId,
 * displayType and the combo set), then asset files, attached skeletons, shop palette, icon layout
 * and per-spot data. That order lets each later parser read what an earlier one stored. Purchases
 * run on one static background thread shared by every instance, and the billing result decides
 * whether the product is marked PURCHASED, consumed, or reported as cancelled through
 * DynamicConfigManager's listener. Each purchase step and display event goes through
 * logEventWithValues, which picks a subscription or pack event name from displayType.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop.DynamicShopPallete;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.platform.LinkedDictionaryKeyValue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parsed config in public fields and registers as a lifecycle listener, though its own
 * lifecycle callbacks are all empty.
 */
public class DynamicIAPProduct implements LifeCycleEventListener
{
    /**
     * Set to this in the constructor and passed wherever a listener call needs the product
     * instance.
     */
    public DynamicIAPProduct self;
    public HashSet autoPopUpSet;
    public File skeletonAtlasFile, skeletonPngFile, skeletonJsonFile, iconFile, buttonSkeletonAtlasFile, buttonSkeletonPngFile, buttonSkeletonJsonFile, skeletonSkelFile, buttonSkeletonSkelFile;
    public String productId;
    public String itemName = "";
    public String itemPrice;
    public String itemCurrency;
    /**
     * Holds two String arrays: "spot" lists the spot names where the offer may show, and
     * "icon_spot" lists the spots for the icon. The spotData block in the constructor can replace
     * both.
     */
    public DictionaryKeyValue spotLists = new DictionaryKeyValue();
    public float iconScale = 1;
    public float importScale;
    public float iconImportScale = 1;
    public String forceSelector;
    public float scale;
    public String priceBone;
    public String timeBone;
    public String iconTimeBone;
    public String[] buttonStates;
    public float priceFontScale;
    public float timeFontScale;
    public float iconTimeScale = 1;
    public String conditionId;
    public DictionaryKeyValue extraValues = new DictionaryKeyValue();
    /**
     * Pairs parsed from "output_ids", keyed by the text before the bar. They go with each purchase
     * inside PendingIAPInfo, and getComboOutputs returns them for non-combo products.
     */
    public DictionaryKeyValue outputIds = new DictionaryKeyValue();

    public boolean pendingFlag = false;
    public int actionDelay = 0;

    public long lastShownTime = 0;
    public boolean keepAfterPurchase;
    public boolean lastChance;
    public String actionUrl = null;
    /**
     * Set only by parseAction, which can produce NONE, RATE_APP or INSTALL_APP; SHOP is tested on
     * combo entries in allComboPurchased.
     */
    public ActionType actionType = ActionType.NONE;
    public String fulfillMessage = null;

    public String animation;

    /**
     * Stays POPUP unless the attributes carry a recognised displayType string.
     */
    public DisplayType displayType = DisplayType.POPUP;
    public String initialState = "minimized";

    /**
     * Created by parseIcon or by the spotData loop, and keyed by the integer from spotIndexOf,
     * like spotPositionX and spotPositionY.
     */
    public DictionaryKeyValue spotScales;
    public LinkedDictionaryKeyValue skeletonsToAttach = new LinkedDictionaryKeyValue();

    public IAPPurchase purchase;

    public DynamicShopPallete dynamicShopPallete;
    public ShopPalletData shopPallet;

    /**
     * Copies name, price and currency from a config dictionary, reading all three keys without
     * checking that they are present.
     */
    public void setItemInfo(DictionaryKeyValue dicIapConfig){

        itemName = dicIapConfig.get("iap_item_name").toString();
        itemPrice = dicIapConfig.get("iap_item_price").toString();
        itemCurrency = dicIapConfig.get("iap_item_currency").toString();

    }
    public enum State{
        IDLE,
        ENABLED,
        SHOWN,
        PURCHASED,
        SHOWING,
        MINIMIZED,

        ;
        /**
         * Each all() returns a new array in declaration order, so a caller may change it without
         * affecting other callers.
         */
        public static State[] all() {
            return new State[]{IDLE, ENABLED, SHOWN, PURCHASED, SHOWING,MINIMIZED};
        }
    }
    public enum Type{
        IAP;
        public static Type[] all() {
            return new Type[]{IAP};
        }
    }

    public enum DisplayType {
        POPUP,
        SCREEN,
        COMBO,
        SCROLLING,
        SUBSCRIPTION,
        MULTIPLE_POPUP;

        public static DisplayType[] all() {
            return new DisplayType[]{POPUP, SCREEN, COMBO, SCROLLING, SUBSCRIPTION , MULTIPLE_POPUP};
        }
    }
    public enum ActionType{
        NONE,
        RATE_APP,
        INSTALL_APP,
        SHOP;
        public static ActionType[] all() {
            return new ActionType[]{NONE, RATE_APP, INSTALL_APP, SHOP};
        };
    }

    public enum EVENTS{
        IMPRESSION,
        STICKER_IMPRESSION,
        CLICK,
        PURCHASE,
        PURCHASE_FINISHED,
        ALREADY_PURCHASED,
        PURCHASE_CANCELLED,
        DISMISS
        ;
        public static EVENTS[] all() {
            return new EVENTS[]{IMPRESSION, STICKER_IMPRESSION, CLICK, PURCHASE, PURCHASE_FINISHED, ALREADY_PURCHASED, PURCHASE_CANCELLED, DISMISS};
        }
    }

    /**
     * Starts as IDLE. handlePurchaseComplete sets PURCHASED once the offer is finished, except for
     * a non-combo product with keepAfterPurchase set.
     */
    public State state;
    public Type type;
    public DictionaryKeyValue spotPositionX, spotPositionY;
    public DictionaryKeyValue autoPopups, recurringPopups;
    public DictionaryKeyValue comboProducts;
    /**
     * Keyed by spot index and filled only for spotData entries whose "enable" is true.
     */
    public DictionaryKeyValueTyped spotData;
    /**
     * Filled from the attributes key "storageValuesToCheck", with every value stored as a string
     * under its JSON key.
     */
    public DictionaryKeyValueTyped storageValues = new DictionaryKeyValueTyped();

    /**
     * Time left at parse, computed as expire_time minus the current millisecond clock. It is never
     * refreshed afterwards and goes negative once expire_time has passed.
     */
    public long expireTime;
    public int maximumLaunchCount;
    public int delay;
    public int minLaunchCount;
    public int showAfterLevel;
    public int unlockLevel;
    public boolean showSubsPricesFlag;
    public boolean hideOnSubsPurchased;
    public boolean hideOnFullProductsPurchased;
    public JSONObject configJson;
    public float positionX;
    public float positionY;

    public String assetId;
    public boolean enabled;
    public boolean consumable;

    /**
     * Static, so a purchase thread that is still running blocks purchase starts on every product,
     * not just the one that started it.
     */
    public static Thread actionThread;
    /**
     * When true, parseShopPallet still builds paths and palette data but fetches no files.
     */
    public static boolean skipAssetDownload;


    public String displayName = "";
    public String displayNameBone;

    public boolean autoImpression = false;

    /**
     * productId and configJson must be set before parseAttributes runs: productId gates the whole
     * parse and configJson supplies the top-level limits. A JSONException at any step skips every
     * later step of the constructor, leaving those fields at their defaults.
     */
    public DynamicIAPProduct(JSONObject jsonObject, String productId)
    {
        self = this;
        // Adds this product to the static listener list; nothing in this class removes it.
        ExtensionManager.lifeCycleListeners.add(this);
        this.productId = productId;
        DynamicIAPManager.log("Product ID to be displayed" + productId);
        configJson = jsonObject;
        state = State.IDLE;
        type = Type.IAP;
        recurringPopups = new DictionaryKeyValue();
        autoPopups = new DictionaryKeyValue();
        try
        {
            parseAttributes(jsonObject.getJSONObject("attributes"));
            if(jsonObject.has("showSubsPrices")){
                showSubsPricesFlag = Boolean.parseBoolean(jsonObject.getString("showSubsPrices"));
            }
            // Must run after parseAttributes, because every cache path depends on assetId.
            if (jsonObject.has("files")) downloadFiles(jsonObject.getJSONArray("files"));

            if (jsonObject.has("skeletonsToAttach")) parseSkeletonsToAttach(jsonObject.getJSONArray("skeletonsToAttach"));
            if (jsonObject.has("shopPallet")) parseShopPallet(jsonObject.getJSONObject("shopPallet"));
            // Wraps the whole JSON object in a DynamicShopPallete; the separate "shopPallet" key
            // above goes through parseShopPallet and downloads files.
            if (jsonObject.has("dynamicShopPallete")) parseShopPallete(jsonObject.getJSONObject("dynamicShopPallete"));
            if(jsonObject.has("unlockLevel")){
                unlockLevel = jsonObject.getInt("unlockLevel");
            }

            if (jsonObject.has("icon")) parseIcon(jsonObject.getJSONObject("icon"));

            // Runs after parseIcon. If parseIcon created the position and scale maps, entries are
            // added into them, and the enabled spot names found here then replace both the "spot"
            // and the "icon_spot" lists.
            if(configJson.has("spotData")) {
                JSONObject dictSpot = configJson.getJSONObject("spotData");
                Iterator<String> keys = dictSpot.keys();
                ArrayList<String> keysAL = new ArrayList();
                while (keys.hasNext())
                {
                    String spotName = keys.next();
                    JSONObject ss = dictSpot.getJSONObject(spotName);
                    // Unknown spot names get index -1, so all their data lands under the -1 key,
                    // with later entries replacing earlier ones.
                    int index = spotIndexOf(spotName);
                    boolean enable = ss.getBoolean("enable");
                    if(enable) {
                        // iconPos must be "x,y": for "120,340" the spot stores x 120 and y 340. A
                        // value without a comma throws ArrayIndexOutOfBoundsException, which the
                        // JSONException catch does not stop.
                        String[] iconPos = ss.getString("iconPos").split(",");
                        // The three maps are always created together, so checking one is enough.
                        // They stay null when no spot is enabled and parseIcon did not run.
                        if (spotPositionX == null) {
                            spotPositionX = new DictionaryKeyValue();
                            spotPositionY = new DictionaryKeyValue();
                            spotScales = new DictionaryKeyValue();
                        }
                        if (spotData == null) {
                            spotData = new DictionaryKeyValueTyped();
                        }
                        spotPositionX.put(index, Float.parseFloat(iconPos[0]));
                        spotPositionY.put(index, Float.parseFloat(iconPos[1]));

                        SpotData data = new SpotData(ss);
                        spotData.put(index, data);
                        String scale = ss.getString("scale");
                        spotScales.put(index, Float.parseFloat(scale));
                        keysAL.add(spotName);
                        if(ss.has("recurringPopup")){
                            recurringPopups.put(index,ss.getString("recurringPopup"));
                        }
                        if(ss.has("autoPopup")){
                            autoPopups.put(index, ss.getString("autoPopup"));
                        }
                    }
                }
                // Copies the enabled spot names into a String[] in the order the JSON object
                // yields its keys. With no spot enabled, both lists become empty arrays.
                String[] filePaths = new String[keysAL.toArray().length];
                Object[] arr = keysAL.toArray();
                for(int i=0;i<arr.length;i++){
                    filePaths[i] = (String) arr[i];
                }
                spotLists.put("spot", filePaths);
                spotLists.put("icon_spot", filePaths);
            }
            if (jsonObject.has("initialState")) {
                initialState = jsonObject.getString("initialState");
            }

            if(jsonObject.has("action")){
                parseAction(jsonObject.getJSONObject("action"));
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the twelve known spot names to 0 through 11 by exact, case-sensitive match. Any other
     * name, including a different capitalisation, returns -1. The result is the key for all
     * per-spot maps.
     */
    public static int spotIndexOf(String spot){
        switch (spot){
            case "menu":
                return 0;
            case "level_select":
                return 1;
            case "character_select":
                return 2;
            case "level_loading":
                return 3;
            case "level_pause":
                return 4;
            case "level_complete":
                return 5;
            case "level_over":
                return 6;
            case "help":
                return 7;
            case "credits":
                return 8;
            case "gameplay":
                return 9;
            case "shop":
                return 10;
            case "save_me":
                return 11;
        }
        return -1;
    }

    /**
     * Every lifecycle callback in this class is empty, so being in the listener list triggers no
     * work on these events.
     */
    @Override
    public void onCreate(Object o) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume(Object o) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause(Object o) {

    }

    @Override
    public void onDestroy(Object o) {

    }

    @Override
    public void onStatusChanged(boolean b, String s) {

    }
    /**
     * Per-spot options read from one spotData entry. label and state keep their empty-string
     * defaults, since nothing here assigns them.
     */
    public class SpotData {
        public String xAspectRatioOffset;
        public String yAspectRatioOffset;
        public String label = "";
        public boolean recurringPopup;
        public boolean autoShow;
        public String state = "";
        public SpotData(JSONObject jsonObject) {
            // Any exception is swallowed, so a bad field leaves that field and every later one at
            // its default.
            try {
                if(jsonObject.has("useXAspectRatioOffset")) {
                    xAspectRatioOffset = jsonObject.getString("useXAspectRatioOffset");
                }
                if(jsonObject.has("useYAspectRatioOffset")) {
                    yAspectRatioOffset = jsonObject.getString("useYAspectRatioOffset");
                }
                if(jsonObject.has("recurringPopup")) {
                    recurringPopup = jsonObject.getBoolean("recurringPopup");
                }
                if(jsonObject.has("autoPopup")) {
                    // autoPopup is read as a string and parsed, so only "true", in any case, sets
                    // autoShow.
                    autoShow = Boolean.parseBoolean(jsonObject.getString("autoPopup"));
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Tells the config listener the product was refreshed. processPurchase calls it on every null
     * or cancelled purchase result.
     */
    public final void unregisterProduct()
    {
        DynamicConfigManager.dynamicListener.onProductRefreshed(self);
    }
    /**
     * Buys the given sku with the success message shown and no fulfil message.
     */
    public void purchase(String skuId)
    {
        purchaseAndFulfill(skuId, null);
    }
    public void purchaseAndFulfill(String skuId, String fulfillMessage)
    {
        startPurchaseThread(skuId, true, fulfillMessage);
    }
    /**
     * Buys this product's own id rather than a combo sku.
     */
    public void purchaseSelf(boolean displaySuccessMessage)
    {
        startPurchaseThread(productId, displaySuccessMessage, null);
    }
    /**
     * Blocking purchase flow, run on the background thread from startPurchaseThread. It logs
     * PURCHASE first, then calls subscription billing or product billing according to displayType.
     */
    public void processPurchase(String skuId, boolean displaySuccessMessage, String fulfillMessage){
        logEvent(EVENTS.PURCHASE, skuId);
        IAPPurchaseResponse iapPurchaseResponse = null;
        // Carries the consumable flag and outputIds with the sku; its productId is used to clear
        // the pending entry once billing succeeds.
        final PendingIAPInfo iapInfo = new PendingIAPInfo(skuId, consumable, outputIds);

        if(displayType == DisplayType.SUBSCRIPTION) {
            iapPurchaseResponse = IAP.purchaseSubscription(skuId, displaySuccessMessage);
        }
        else {
            iapPurchaseResponse = IAP.purchaseProduct(skuId, iapInfo ,displaySuccessMessage);
        }
        // A null response counts as a cancellation: it logs PURCHASE_CANCELLED and unregisters.
        if(iapPurchaseResponse == null){
            logEvent(EVENTS.PURCHASE_CANCELLED, skuId);
            unregisterProduct();
            return;
        }
        int responseCode = iapPurchaseResponse.responseCode;
        // Stored before the switch, so the purchase is kept even for response codes that take no
        // further action.
        purchase = iapPurchaseResponse.purchase;
        // 101 clears the pending entry, logs PURCHASE_FINISHED and completes the purchase. 103
        // does the same without the finished event. 102 and 105 unregister and log a cancellation.
        // Any other code only leaves purchase set.
        switch (responseCode) {
            case 101:
                IAP.removePendingPurchase(iapInfo.productId);
                logEvent(EVENTS.PURCHASE_FINISHED, skuId);
                handlePurchaseComplete(purchase);
                break;
            case 102:
            case 105:
                unregisterProduct();
                logEvent(EVENTS.PURCHASE_CANCELLED, skuId);
                break;
            case 103:
                IAP.removePendingPurchase(iapInfo.productId);
                handlePurchaseComplete(purchase);
                break;
        }


    }

    /**
     * If the shared actionThread is still alive, the request is dropped with only a console line.
     * Otherwise it starts a thread that shows a failure dialog and stops when there is no network,
     * or else runs processPurchase. The method returns at once; results arrive only through state,
     * the listener and analytics.
     */
    public void startPurchaseThread(final String skuId, final boolean displaySuccessMessage, final String fulfillMessage){

        if (actionThread!=null && actionThread.isAlive())
        {
            System.out.println("Returning from perform Action");
            return;
        }
        try {
            actionThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if(!Utility.isNetworkConnected()){
                        IAP.showDialog(1010,
                                "Failed",
                                "Purchase Failed, Please connect to the internet and try again",
                                new String[]{"OK"}, null);
                        return;
                    }

                    // type is always IAP as parsed in this class, so this is the branch taken.
                    switch (type) {
                        case IAP:
                            processPurchase(skuId, displaySuccessMessage, fulfillMessage);
                            break;

                    }
                }
            });
            actionThread.start();
        }
        catch (Exception E)
        {
            E.printStackTrace();
        }
    }

    /**
     * Clears the pending entry under this product's own id, which may differ from the bought sku.
     * It then stores a per-sku flag and notifies the listener. A combo records the sku and marks
     * the whole offer only once allComboPurchased holds. Any other product is consumed if
     * consumable, then marked PURCHASED unless keepAfterPurchase is set.
     */
    public void handlePurchaseComplete(IAPPurchase purchase){
        if(purchase == null) return;
        IAP.removePendingPurchase(productId);
        // Buying sku "coins_big" writes the key "Dynamic_coins_big" with value "true".
        Utility.putExtensionString("Dynamic_"+purchase.productId, "true");
        DynamicConfigManager.dynamicListener.onProductTextChanged(self, purchase.productId);
        if(displayType== DisplayType.COMBO){
            markComboPurchase(purchase);
            if(allComboPurchased()){
                // Adds a second flag under the parent productId, because the purchased sku is one
                // of the combo's own ids.
                Utility.putExtensionString("Dynamic_"+productId, "true");
                state =  State.PURCHASED;
            }
        }
        else
        {
            if(consumable){
                try {
				    // Consume errors are printed and ignored; the state update below still runs.
				    IAP.consumePurchase(purchase);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
            if(!keepAfterPurchase){
                state =  State.PURCHASED;
            }
        }

    }

    /**
     * The decision rests entirely with the config listener.
     */
    public boolean canPurchase(IAPPurchase purchase){
        return DynamicConfigManager.dynamicListener.shouldProcessPurchase(self, purchase);
    }

    /**
     * True when every combo entry either has a purchase or has action type SHOP; an empty set also
     * gives true. comboProducts is only created for COMBO products, so this method and the other
     * combo helpers need one.
     */
    public boolean allComboPurchased(){
        Object[] combos = comboProducts.values();
        for(int i=0;i<combos.length;i++){
            if(!((DynamicComboProduct)combos[i]).hasPurchase()) {
                if(((DynamicComboProduct)combos[i]).actionType != ActionType.SHOP){
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * Finds the combo entry whose id equals the purchased sku. A consumable entry is consumed at
     * once and stores no purchase; any other entry keeps the purchase. With no match, nothing
     * changes.
     */
    public void markComboPurchase(IAPPurchase purchase){
        if(purchase == null) return;
        String productId = purchase.productId;
        Object[] combos = comboProducts.values();
        for(int i=0;i<combos.length;i++){
            DynamicComboProduct comboProduct = (DynamicComboProduct)combos[i];
            if(comboProduct.id.equals(productId)){
                if(comboProduct.consumable) {
				    IAP.consumePurchase(purchase);

                } else {
                    comboProduct.purchase = purchase;
                }
                return;
            }
        }
    }

    /**
     * Calls evaluateProducts on each combo entry.
     */
    public void resetCombos(){
        Object[] combos = comboProducts.values();
        for(int i=0;i<combos.length;i++){
            DynamicComboProduct product = (DynamicComboProduct)combos[i];
            product.evaluateProducts();
        }
    }

    /**
     * Returns the outputs of the combo entry with this id. A non-combo product, or a combo with no
     * such id, falls back to this product's outputIds.
     */
    public DictionaryKeyValue getComboOutputs(String comboId){
        if(displayType == DisplayType.COMBO) {
            Object[] combos = comboProducts.values();
            for (int i = 0; i < combos.length; i++) {
                DynamicComboProduct comboProduct = (DynamicComboProduct) combos[i];
                if (comboProduct.id.equals(comboId))
                    return comboProduct.outputIds;
            }
        }
        return outputIds;
    }
    /**
     * Maps a bounding box name to the id of the combo entry with that boundingBox. With no match
     * the input comes back unchanged, so "left" with no "left" box returns "left".
     */
    public String getComboProductId(String mediaMode){
        Object[] combos = comboProducts.values();
        for(int i=0;i<combos.length;i++){
            DynamicComboProduct comboProduct = (DynamicComboProduct)combos[i];
            if(comboProduct.boundingBox.equals(mediaMode))
                return comboProduct.id;
        }
        return mediaMode;
    }
    /**
     * Case-insensitive, unlike spotIndexOf, and it checks only the "spot" list, not "icon_spot".
     */
    public boolean hasSpot(String spot){
        if(spotLists.containsKey("spot")){
            String[] spots = (String[]) spotLists.get("spot");
            for (String o : spots) {
                if (o.equalsIgnoreCase(spot)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void parseShopPallete(JSONObject shopPalleteJSON) {
        dynamicShopPallete = new DynamicShopPallete(shopPalleteJSON);
    }

    /**
     * Only "rate_app" and "install_app" are mapped; any other type string, including "shop", gives
     * NONE. Absent keys keep their previous values.
     */
    public void parseAction(JSONObject actionJSON){
        try {
            if(actionJSON.has("type")){
                switch (actionJSON.getString("type")){
                    case "rate_app": actionType = ActionType.RATE_APP;
                        break;
                    case "install_app": actionType = ActionType.INSTALL_APP;
                        break;
                    default: actionType = ActionType.NONE;
                }
            }
            if(actionJSON.has("url")){
                actionUrl = actionJSON.getString("url");
            }
            if(actionJSON.has("delay")) {
                actionDelay = actionJSON.getInt("delay");
            }
            if(actionJSON.has("fulfillMessage")){
                fulfillMessage = actionJSON.getString("fulfillMessage");
            }

        } catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Reads both this attributes object and the top-level configJson, and does nothing when
     * productId is null. Numeric fields are read as strings and then parsed. A non-numeric string
     * throws NumberFormatException, which escapes the JSONException catch and aborts the
     * constructor.
     */
    public void parseAttributes(JSONObject attributes)
    {
        if(productId != null)
        {
            try
            {
                if(attributes.has("forceSelector")){
                    forceSelector = attributes.getString("forceSelector");
                }
                if(attributes.has("hideOnSubsPurchased")){
                    hideOnSubsPurchased = attributes.getBoolean("hideOnSubsPurchased");
                }
                if(attributes.has("hideOnFullProductsPurchased")){
                    hideOnFullProductsPurchased = attributes.getBoolean("hideOnFullProductsPurchased");
                }
                if(configJson.has("expire_time"))
                {
                    long time = configJson.getLong("expire_time");
                    // Example: expire_time 1,000,000 with the clock at 940,000 gives expireTime
                    // 60,000.
                    expireTime = time - System.currentTimeMillis();
                }
                if(configJson.has("delay"))
                {
                    delay = Integer.parseInt(configJson.getString("delay"));
                }
                if(configJson.has("maximum_launch_count"))
                {
                    maximumLaunchCount = Integer.parseInt(configJson.getString("maximum_launch_count"));
                }
                if(configJson.has("minimum_launch_count"))
                {
                    minLaunchCount = Integer.parseInt(configJson.getString("minimum_launch_count"));
                }
                if(configJson.has("show_after_level"))
                {
                    showAfterLevel = Integer.parseInt(configJson.getString("show_after_level"));
                }
                // Rebuilt empty on every call. For example, "3,7,12" gives {3, 7, 12}; spaces
                // around a number make parseInt throw.
                autoPopUpSet = new HashSet();
                if(configJson.has("autoPopUp_after_level"))
                {
                    String[] autoPopUpLevels = configJson.getString("autoPopUp_after_level").split(",");
                    for(int i=0;i<autoPopUpLevels.length;i++){
                        autoPopUpSet.add(Integer.parseInt(autoPopUpLevels[i]));
                    }
                }
                if(configJson.has("type"))
                {
                    configJson.getString("type");
                    // every configured type is handled as an IAP
                    type = Type.IAP;
                }
                if(attributes.has("animation"))
                {
                    animation = attributes.getString("animation");
                }
                if(attributes.has("last_chance"))
                {
                    lastChance = Boolean.parseBoolean(attributes.getString("last_chance"));
                }
                if(attributes.has("spot"))
                {
                    // Replaces the "spot" list, which the spotData block in the constructor may
                    // replace again. Each element is cast to String, so a non-string element
                    // throws ClassCastException.
                    JSONArray spot = attributes.getJSONArray("spot");
                    if(spot != null){
                        int length = spot.length();
                        String[] spotArray = new String[length];
                        for(int i=0;i<length;i++){
                            String ss = (String) spot.get(i);
                            spotArray[i] = ss;
                        }
                        spotLists.put("spot", spotArray);
                    }else{
                        state = State.ENABLED;
                    }
                }
                if(attributes.has("position"))
                {
                    String position = attributes.getString("position");
                    String[] pos = position.split(",");
                    positionX = Float.parseFloat(pos[0]);
                    positionY = Float.parseFloat(pos[1]);
                }
                // Reset to 1 before the read, so an absent key gives 1 rather than the field
                // default of zero.
                importScale = 1;
                if(attributes.has("import_scale"))
                {
                    importScale =  Float.parseFloat(attributes.getString("import_scale"));
                }
                if(attributes.has("icon_import_scale"))
                {
                    iconImportScale =  Float.parseFloat(attributes.getString("icon_import_scale"));
                }
                if(attributes.has("scale"))
                {
                    String scaleS = attributes.getString("scale");
                    // Keeps only the first value: "0.8,0.9" gives 0.8.
                    scale = Float.parseFloat(scaleS.split(",")[0]);
                }
                if(attributes.has("priceBone"))
                {
                    priceBone = attributes.getString("priceBone");
                }
                if(attributes.has("price_font_scale"))
                {
                    priceFontScale = Float.parseFloat(attributes.getString("price_font_scale"));
                }
                if(attributes.has("timeBone"))
                {
                    timeBone = attributes.getString("timeBone");
                }
                if(attributes.has("time_font_scale"))
                {
                    timeFontScale = Float.parseFloat(attributes.getString("time_font_scale"));
                }
                // The literal "null", in any case, is treated like an absent key and leaves
                // conditionId null.
                if(attributes.has("condition_id") && !attributes.getString("condition_id").equalsIgnoreCase("null"))
                {
                    conditionId = attributes.getString("condition_id");
                }
                if(attributes.has("output_ids"))
                {
                    JSONArray outputValues = attributes.getJSONArray("output_ids");
                    for(int i=0;i<outputValues.length();i++){
                        String value = outputValues.getString(i);
                        // Splits on a literal bar, so "gems|500" stores "500" under "gems". A
                        // value without a bar throws ArrayIndexOutOfBoundsException.
                        String[] outputIdSplit = value.split("\\|");
                        outputIds.put(outputIdSplit[0], outputIdSplit[1]);
                    }
                }
                if(attributes.has("asset_id")) {
                    assetId = attributes.getString("asset_id");
                } else {
                    assetId = "";
                }
                // Maps "screen", "comboPopUp" and "scrollingScreen"; any other string gives POPUP,
                // and without the key the POPUP default stays. No string here produces
                // SUBSCRIPTION or MULTIPLE_POPUP.
                if(attributes.has("displayType")) {
                    switch (attributes.getString("displayType")){
                        case "screen":
                            displayType = DisplayType.SCREEN;
                            break;

                        case "comboPopUp":
                            displayType = DisplayType.COMBO;
                            break;

                        case "scrollingScreen":
                            displayType = DisplayType.SCROLLING;
                            break;
                        default:
                            displayType = DisplayType.POPUP;
                            break;
                    }
                }

                // A combo offer requires "sku_meta". If it is missing, a JSONException skips the
                // rest of this method, including consumable and storage values. Each entry is
                // stored under its own id.
                if(displayType == DisplayType.COMBO) {
                    JSONArray skuMetaArray = attributes.getJSONArray("sku_meta");
                    for(int i=0;i<skuMetaArray.length();i++){
                        JSONObject skuMetaObject = skuMetaArray.getJSONObject(i);
                        DynamicComboProduct dynamicComboProduct = new DynamicComboProduct(skuMetaObject, productId);
                        if(comboProducts == null) comboProducts = new DictionaryKeyValue();
                        comboProducts.put(dynamicComboProduct.id, dynamicComboProduct);
                    }
                }
                // Scrolling offers default to consumable, but an explicit "consumable" read below
                // overrides this, because it comes afterwards.
                if(displayType == DisplayType.SCROLLING){
                    consumable = true;
                }
                if(attributes.has("consumable")) {
                    consumable = Boolean.parseBoolean(attributes.getString("consumable"));
                }
                if(attributes.has("keepAfterPurchase")) {
                    keepAfterPurchase = Boolean.parseBoolean(attributes.getString("keepAfterPurchase"));
                }
                if(attributes.has("displayName")){
                    displayName = attributes.getString("displayName");
                }
                if(attributes.has("displayNameBone")){
                    displayNameBone = attributes.getString("displayNameBone");
                }
                if(attributes.has("storageValuesToCheck")){
                    JSONObject storageValues = attributes.getJSONObject("storageValuesToCheck");
                    Iterator<String> iterator = storageValues.keys();
                    while (iterator.hasNext()){
                        String key = iterator.next();
                        this.storageValues.put(key, storageValues.getString(key));
                    }
                }



            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves each URL to a cache path, then copies it from app assets or downloads it, but only
     * when the file is missing. After the loop it points the skeleton, button skeleton and icon
     * File fields at fixed names in the same folder, whether or not those names were listed. An
     * invalid path or a failed fetch returns early, leaving those fields unset.
     */
    public void downloadFiles(JSONArray files)
    {
        String iconFileName = "";
        try
        {
            for(int i=0;i<files.length();i++){
                String url = files.getString(i);
                String fileName = url.substring(url.lastIndexOf('/')+1);
                // The last file name containing "icon" wins; if there is none, "icon.png" is
                // assumed below.
                if(fileName.contains("icon")){
                    iconFileName = fileName;
                }
                String filePath = "";
                // Example: assetId "pack7" with a URL ending in /button/skeleton.png gives
                // <cache>/pack7/button/skeleton.png. An empty, null or "null" asset id puts every
                // file straight into the cache root, button files included.
                if(assetId != null && !assetId.equals("") && !assetId.equals("null")){
                    if(url.contains("/button/")){
                        filePath = DynamicIAPManager.cacheDirectory +"/" + assetId +"/"+"button" +"/"+fileName;
                    }else{
                        filePath = DynamicIAPManager.cacheDirectory +"/" + assetId +"/"+ fileName;
                    }
                }else{
                    filePath = DynamicIAPManager.cacheDirectory + "/" + fileName;
                }

                // Stops at the first path that resolves outside the cache, such as one built from
                // assetId "../x". Files already fetched in this call stay on disk.
                if(!isInsideCacheDirectory(filePath)){
                    DynamicIAPManager.log("Invalid file path " + url);
                    return;
                }

                File file = new File(filePath);
                // Existing files are never fetched again, so a changed file published under the
                // same name keeps the old copy.
                if(!file.exists()){
                    if(url.startsWith("assets/")){
                        boolean success = Utility.copyAssetFile(url, filePath);
                        if(!success){
                            DynamicIAPManager.log("Failed to copy file " + url);
                            return;
                        }
                    }else{
                        boolean success = Utility.downloadFile(url, filePath);
                        if(!success){
                            DynamicIAPManager.log("Failed to download file " + url);
                            return;
                        }
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        // Uses the same asset folder rule as the loop, so the fixed names line up with where the
        // files were written.
        String assetPath = (assetId != null && !assetId.equals("") && !assetId.equals("null")) ? "/" + assetId : "";
        skeletonAtlasFile = new File(DynamicIAPManager.cacheDirectory + assetPath+"/"+"skeleton" +".atlas");
        skeletonPngFile = new File(DynamicIAPManager.cacheDirectory + assetPath+"/"+"skeleton" +".png");
        skeletonJsonFile = new File(DynamicIAPManager.cacheDirectory + assetPath+"/"+"skeleton" +".json");
        skeletonSkelFile = new File(DynamicIAPManager.cacheDirectory + assetPath+"/"+"skeleton" +".skel");
        buttonSkeletonAtlasFile = new File(DynamicIAPManager.cacheDirectory + assetPath+"/"+"button" + "/"+"skeleton" +".atlas");
        buttonSkeletonPngFile = new File(DynamicIAPManager.cacheDirectory + assetPath+"/"+"button" + "/"+"skeleton" +".png");
        buttonSkeletonJsonFile = new File(DynamicIAPManager.cacheDirectory + assetPath+"/"+"button" + "/"+"skeleton" +".json");
        buttonSkeletonSkelFile = new File(DynamicIAPManager.cacheDirectory + assetPath+"/"+"button" + "/"+"skeleton" +".skel");
        if(iconFileName.equalsIgnoreCase("")) {
            iconFile = new File(DynamicIAPManager.cacheDirectory + assetPath+"/"+"icon" +".png");
        }
        else {
            iconFile = new File(DynamicIAPManager.cacheDirectory + assetPath+"/"+iconFileName);
        }

    }
    /**
     * Works like downloadFiles but writes under <cache>/shopPallet/<asset id>/, and every failure
     * also sets DynamicIAPManager.hasError. ShopPalletData is rebuilt after each file, so the last
     * one built is kept. An empty files array leaves shopPallet unset.
     */
    public void parseShopPallet(JSONObject shopPallet){
        try {
            JSONArray files = shopPallet.getJSONArray("files");
            // kept across files: once resolved, the first asset id is reused
            String assetId = "";
            for(int i=0;i<files.length();i++){
                String url = files.getString(i);
                String[] strings = url.split("/");
                String fileName = strings[strings.length-1];

                if(shopPallet.has("shopAssetId")){
                    assetId = shopPallet.getString("shopAssetId");
                }
                if(assetId == null || assetId.equals("") || assetId.equals("null")){
                    // A URL ending in /blue/bg.png with no shopAssetId gives the asset id "blue";
                    // a URL with no slash makes this index throw.
                    assetId = strings[strings.length-2];
                }
                String filePath = DynamicIAPManager.cacheDirectory +"/shopPallet/" + assetId +"/"+ fileName;

                if(!isInsideCacheDirectory(filePath)){
                    DynamicIAPManager.hasError = true;
                    DynamicIAPManager.log("Invalid file path " + url);
                    return;
                }

                File file = new File(filePath);
                // Skips only the fetch; the path check above and the palette construction below
                // still run.
                if(!skipAssetDownload) {
                    if (!file.exists()) {
                        if (url.startsWith("assets/")) {
                            boolean success = Utility.copyAssetFile(url, filePath);
                            if (!success) {
                                DynamicIAPManager.hasError = true;
                                DynamicIAPManager.log("Failed to copy file " + url);
                                return;
                            }
                        } else {
                            boolean success = Utility.downloadFile(url, filePath);
                            if (!success) {
                                DynamicIAPManager.hasError = true;
                                DynamicIAPManager.log("Failed to download file " + url);
                                return;
                            }
                        }
                    }
                }


                this.shopPallet = new ShopPalletData(DynamicIAPManager.cacheDirectory, assetId, shopPallet);
            }
        } catch (JSONException e) {
            DynamicIAPManager.hasError = true;
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved before the check. The
     * separator added to the base stops a sibling such as "<cache>2/x" from matching "<cache>".
     * Any failure to resolve a path gives false.
     */
    private static boolean isInsideCacheDirectory(String filePath) {
        try {
            String base = new File(DynamicIAPManager.cacheDirectory + "/").getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Requires the keys "import_scale", "scale" and "spot"; if one is missing, a JSONException
     * skips the rest. It must run after parseAttributes, because it places a position for each
     * name in the "spot" list.
     */
    public void parseIcon(JSONObject icon){
        try{
            if(icon.has("buttonStates")){
                try {
                    buttonStates = icon.getString("buttonStates").split(",");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            iconImportScale = Float.parseFloat(icon.getString("import_scale"));
            if(icon.has("iconTimeBone")){
                iconTimeBone = icon.getString("iconTimeBone");
            }
            if(icon.has("iconTimeScale")){
                iconTimeScale = Float.parseFloat(icon.getString("iconTimeScale"));
            }
            // New maps replace any positions and scales stored earlier.
            spotPositionX = new DictionaryKeyValue();
            spotPositionY = new DictionaryKeyValue();
            spotScales = new DictionaryKeyValue();

            iconScale = Float.parseFloat(icon.getString("scale"));
            if(spotLists != null) {
                String[] spots = (String[])spotLists.get("spot");
                if(spots != null){
                    for(int i=0;i<spots.length;i++){
                        String spot = spots[i];
                        int index = spotIndexOf(spot);
                        // Spot i takes spot_position[i] if present, otherwise the shared
                        // "position"; a spot with neither gets no entry. Example: spots
                        // ["menu","shop"], spot_position ["10,20"] and position "5,5" put menu (0)
                        // at 10,20 and shop (10) at 5,5, both at iconScale.
                        if(icon.has("spot_position")){
                            JSONArray iconSpots = icon.getJSONArray("spot_position");
                            if(i < iconSpots.length())
                            {
                                String spotPosition = iconSpots.getString(i);
                                String[] pos = spotPosition.split(",");
                                spotPositionX.put(index, Float.parseFloat(pos[0]));
                                spotPositionY.put(index, Float.parseFloat(pos[1]));
                                spotScales.put(index, iconScale);
                            }else if(icon.has("position"))
                            {
                                String position = icon.getString("position");
                                String[] pos = position.split(",");
                                spotPositionX.put(index, Float.parseFloat(pos[0]));
                                spotPositionY.put(index, Float.parseFloat(pos[1]));
                                spotScales.put(index, iconScale);
                            }
                        }else if(icon.has("position")){
                            String position = icon.getString("position");
                            String[] pos = position.split(",");
                            spotPositionX.put(index, Float.parseFloat(pos[0]));
                            spotPositionY.put(index, Float.parseFloat(pos[1]));
                            spotScales.put(index, iconScale);
                        }

                    }
                }
            }
            int count = 0;
            JSONArray iconSpot = icon.getJSONArray("spot");
            String[] newSpots = new String[iconSpot.length()];
            for(int j=0;j<iconSpot.length();j++){
                if(iconSpot.getString(j) != null) {
                    newSpots[j] = iconSpot.getString(j);
                    count++;
                }
            }
            // Replaces "icon_spot" only when the icon's spot array is non-empty; otherwise the
            // earlier list stays.
            if(count > 0) {
                spotLists.put("icon_spot", newSpots);
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    public File skeletonAtlasFile1, skeletonPngFile1, skeletonJsonFile1, skeletonSkelFile1;
    /**
     * Builds one SkeletonToAttachInfo per entry, keyed by placementBone and using the current
     * assetId, so it must run after parseAttributes. A bad entry is printed and skipped while the
     * others still load.
     */
    public void parseSkeletonsToAttach(JSONArray skeletonsToAttach){
        for(int i=0;i<skeletonsToAttach.length();i++){
            try {
                this.skeletonsToAttach.put(skeletonsToAttach.getJSONObject(i).getString("placementBone"), new SkeletonToAttachInfo(assetId,
                        skeletonsToAttach.getJSONObject(i).getString("placementBone"), skeletonsToAttach.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Logs the event with no extra values.
     */
    public void logEvent(EVENTS event, String skuId){
        logEventWithValues(event, skuId, null);
    }
    /**
     * Builds the payload fields isAutoImpression (left out for sticker impressions), pack,
     * packName and spot. Caller values are added last and override those fields. The event name
     * comes from the event and displayType.
     */
    public void logEventWithValues(EVENTS event, String skuId, DictionaryKeyValue keyValue){
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        if(keyValue!=null && keyValue.containsKey("isAutoImpression")){
            try{
                // A caller-supplied isAutoImpression is kept on the instance and reused by later
                // events until DISMISS resets it. The value must be a String; any other type
                // throws, and the exception is caught and printed.
                this.autoImpression = Boolean.parseBoolean((String) keyValue.get("isAutoImpression"));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(event != EVENTS.STICKER_IMPRESSION) {
            dictionaryKeyValue.put("isAutoImpression", autoImpression);
        }
        // pack falls back to this product's id when no sku is given.
        if(skuId == null) {
            dictionaryKeyValue.put("pack", productId);
        } else {
            dictionaryKeyValue.put("pack", skuId);
        }
        dictionaryKeyValue.put("packName", itemName);
        String currentSpotName = DynamicConfigManager.currentSpotName;
        if(currentSpotName != null) {
            dictionaryKeyValue.put("spot", currentSpotName);
        }
        if(keyValue != null) dictionaryKeyValue.putAll(keyValue);
        switch (event){
            case IMPRESSION:
                if(displayType == DisplayType.SUBSCRIPTION) {
                    AnalyticsManager.logRIEvent("subscription_impression", dictionaryKeyValue, false);
                }
                else {
                    AnalyticsManager.logRIEvent("iappack_impression", dictionaryKeyValue, false);
                }

                break;
            case STICKER_IMPRESSION:
                if(displayType == DisplayType.SUBSCRIPTION) {
                    AnalyticsManager.logRIEvent("subscription_sticker_impression", dictionaryKeyValue, false);
                }
                else {
                    AnalyticsManager.logRIEvent("iappack_sticker_impression", dictionaryKeyValue, false);
                }
                break;
            case PURCHASE:
                if(displayType == DisplayType.SUBSCRIPTION) {
                    AnalyticsManager.logRIEvent("subscription_purchase", dictionaryKeyValue, false);
                }
                else {
                    AnalyticsManager.logRIEvent("iappack_purchase", dictionaryKeyValue, false);
                }
                break;
            // CLICK is logged only for subscriptions. ALREADY_PURCHASED has no case and logs
            // nothing.
            case CLICK:
                if(displayType == DisplayType.SUBSCRIPTION) {
                    AnalyticsManager.logRIEvent("ri_subscription_button_clicked", dictionaryKeyValue, false);
                }
                break;
            case PURCHASE_FINISHED:
                if(displayType == DisplayType.SUBSCRIPTION) {
                    AnalyticsManager.logRIEvent("subscription_purchaseFinished", dictionaryKeyValue, false);
                }
                else {
                    AnalyticsManager.logRIEvent("iappack_purchaseFinished", dictionaryKeyValue, false);
                }
                break;
            case PURCHASE_CANCELLED:
                if(displayType == DisplayType.SUBSCRIPTION) {
                    AnalyticsManager.logRIEvent("subscription_purchaseCancelled", dictionaryKeyValue, false);
                }
                else {
                    AnalyticsManager.logRIEvent("iappack_purchaseCancelled", dictionaryKeyValue, false);
                }
                break;
            case DISMISS:
                if(displayType == DisplayType.SUBSCRIPTION) {
                    AnalyticsManager.logRIEvent("subscription_dismiss", dictionaryKeyValue, false);
                }
                else {
                    AnalyticsManager.logRIEvent("iappack_dismiss", dictionaryKeyValue, false);
                }
                // Reset after the dismiss event is sent, so the dismiss event itself still carries
                // the flag.
                autoImpression = false;
                break;
        }
    }
}
