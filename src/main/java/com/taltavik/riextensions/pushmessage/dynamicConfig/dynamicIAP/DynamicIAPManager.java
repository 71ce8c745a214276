/*
 * Loads the in-app purchase and subscription offer configs, reconciles them with the copies saved
 * in extension preferences, and turns their entries into DynamicIAPProduct objects held in the
 * static products map under their product ids. initialize resets the shared static state. When
 * server requests are disabled, it then calls registerListener, which loads and parses the
 * subscription config first and the IAP config second. IAP parsing picks a variant by campaign id,
 * then queries store prices and prepares spine assets on a background thread that sets loaded at
 * its end. Products pass through evaluateConditions, which checks isProductShowable, maps each
 * product's spots into extraParams and tells dynamicListener. onSpotChanged later re-evaluates the
 * products mapped to a spot, once each until currentEvaluatedProducts is cleared.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.PriceUtils;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop.BackgroundSpineAssets;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop.DynamicShopPalleteAssets;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicIAPManager extends DynamicConfigManager {
    /**
     * Background spine entries whose JSON key parsed as an integer page count; rebuilt from
     * scratch on each parseBackgroundSpine call.
     */
    public static ArrayList spineAssets;
    /**
     * Background spine entries whose key was not numeric (pageCount -1), stored under that key
     * instead of being added to spineAssets.
     */
    public static DictionaryKeyValue pendingSpineAssets;
    public DynamicShopPalleteAssets shopPalleteAssets;

    /**
     * When true, prices come from fixed test values ("TEST", "0.99", "$") instead of store product
     * data.
     */
    public static boolean testMode = false;
    /**
     * Product id to DynamicIAPProduct (or a subclass); the fetch thread reads and removes entries
     * here as well as the thread that parses the config.
     */
    public static  DictionaryKeyValue products;
    public static  String pendingKey = "";
    public static  ArrayList pendingKeys;
    /**
     * Incoming IAP config; loadIapConfig may swap it for the stored copy, and several methods
     * write its text back under "iap_dynamic_config".
     */
    public static JSONObject iapConfig;
    public static JSONObject subConfig;
    public static String cacheDirectory;



    public static DynamicIAPManager instance;
    public static DynamicIAPSyncListener listener;
    /**
     * Set when JSON parsing, evaluation, or an asset copy or download fails; only initialize
     * clears it.
     */
    public static boolean hasError;
    public static boolean configChanged;
    /**
     * Set at the end of the fetch thread, after prices and spine assets; in test mode it is set
     * right after the test thread is started, before that thread's work finishes.
     */
    public static boolean loaded;

    /**
     * Makes the launch-count decrement in isProductShowable happen only once per initialize,
     * across all products together.
     */
    public static boolean limitApplied;
    public DynamicIAPManager(){

    }

    /**
     * Every static field is reset before a fresh manager is built, and instance is nulled first so
     * getInstance creates a new object with empty extraParams. The two configs must be assigned
     * before registerListener runs, because that call loads and parses them. Parsing only starts
     * here when serverRequestDisabled is set.
     */
    public static void initialize(JSONObject json, JSONObject subJson){
        DynamicIAPProduct.actionThread = null;
        loaded = false;
        hasError = false;
        log("init called");
        campaignId = "not_set";
        instance = null;
        limitApplied = false;
        products = new DictionaryKeyValue();
        variantProducts = new DictionaryKeyValue();
        pendingKeys = new ArrayList();
        // Set to null, not "", so PendingServerCheckTask would throw on pendingKey.equals; that
        // exception is caught there and also skips the clear.
        pendingKey = null;
        iapConfig  = null;
        cacheDirectory = null;
        configChanged = false;
        instance = getInstance();
        iapConfig = json;
        subConfig = subJson;
        // Same directory that clearIapCache deletes, so cached spine files live under it.
        cacheDirectory = DynamicConfigManager.getStorageDir("dynamiciap");
        log("Received directory path");
        // Spot name to list of product ids; filled by mapSpotsToProduct and read by onSpotChanged,
        // so it must exist before any product is parsed.
        instance.extraParams = new DictionaryKeyValue();
        if(DynamicConfigManager.serverRequestDisabled){
            instance.registerListener();
        }
    }

    public static DynamicIAPManager getInstance(){
        if(instance == null){
            instance = new DynamicIAPManager();
        }
        return instance;
    }

    public static void saveIapConfig() {
        // loadIapConfig reads this text back on the next start and compares its signature with the
        // incoming config.
        Utility.putExtensionString("iap_dynamic_config", iapConfig.toString());
    }

    public static void saveSubConfig() {
        getInstance();
        Utility.putExtensionString("sub_dynamic_config", subConfig.toString());
    }

    public static void log(String message) {
        Debug.log("<<Dynamic_IAP>> " + message);
    }

    /**
     * Gives each product the outputs the cloud holds for its product id.
     */
    public final void updateIapOutputs(DictionaryKeyValue productOutputs) {
        // Ids in productOutputs with no matching product in products are skipped.
        Object[] productIds = productOutputs.keys();
        for (int i = 0; i < productIds.length; i++) {
            DynamicIAPProduct product = (DynamicIAPProduct) products.get(productIds[i]);
            if (product != null)
                product.outputIds = (DictionaryKeyValue) productOutputs.get(productIds[i]);
        }
    }

    /**
     * Told when DynamicIAPCloudSync has finished, whether or not it updated any outputs.
     */
    public interface DynamicIAPSyncListener {
        void onSyncFinished();
    }

    /**
     * Only logs; PendingServerCheckTask calls it when a pending key is set.
     */
    public final void checkServerCondition(){
        log("Check condition from Server");
    }

    /**
     * Variant name to JSONArray of product configs: "default" holds the base list, and every other
     * key holds a variant list whose entries were filled in from the default ones.
     */
    public static DictionaryKeyValue variantProducts ;
    /**
     * Remains "not_set" unless a variant matching the posted iap_campaign_id is found.
     */
    public static String campaignId = "not_set";

    /**
     * Builds products from the "iap_product" array, or from a campaign variant of it, then hands
     * the products that need store data to fetchIapProducts. That call finishes on another thread,
     * so this method returns before prices arrive. The "iap_multiple_product" block runs
     * afterwards on this thread.
     */
    public final void parseIapProducts(){
        if (iapConfig != null && iapConfig.has("iap_product")) {
            try {
                // Held in a one-element array so the matched variant can replace the list while
                // the reference stays final.
                final JSONArray productsArray[] = {iapConfig.getJSONArray("iap_product")};
                try {
                    // org.json's getJSONObject throws JSONException when "variants" is missing;
                    // the inner catch swallows it, and the default list stays in use.
                    if(iapConfig.getJSONObject("variants") != null){
                        JSONObject variants = iapConfig.getJSONObject("variants") ;
                        JSONArray defaultProducts = productsArray[0];
                        variantProducts.put("default",defaultProducts);
                        Iterator<String> iterator = variants.keys() ;
                        while (iterator.hasNext()){
                            String key = iterator.next();
                            JSONObject currentVariant = variants.getJSONObject(key);
                            JSONArray currentVariantProducts = currentVariant.getJSONArray("iap_product");
                            // Variant entries are merged with default entries by index, so variant
                            // entry i inherits every key of default entry i that it lacks. For
                            // example, default {iap_product_id:"a", price:1} and variant {price:2}
                            // give {price:2, iap_product_id:"a"}. If a variant is longer than the
                            // default list, getJSONObject throws and the inner catch ends variant
                            // handling, leaving the default list in place.
                            for (int i = 0; i < currentVariantProducts.length(); i++) {
                                JSONObject defautlProduct = defaultProducts.getJSONObject(i);
                                if(defautlProduct == null){
                                    break ;
                                }
                                JSONObject variantProductExtras = currentVariantProducts.getJSONObject(i) ;
                                if(variantProductExtras == null)
                                    break ;

                                Iterator<String> iteratorProducts = defautlProduct.keys() ;
                                while (iteratorProducts.hasNext()){
                                    String productKey = iteratorProducts.next() ;
                                    if(!variantProductExtras.has(productKey)){
                                        // This writes into the variant object inside iapConfig, so
                                        // the merged keys are kept when iapConfig is later saved.
                                        variantProductExtras.put(productKey,defautlProduct.get(productKey));
                                    }
                                }
                                Debug.log(  "" + variantProductExtras);
                            }
                            variantProducts.put(key,currentVariantProducts);
                        }

                        Debug.log( "DONE");
                        DictionaryKeyValue extraParams = Utility.getPostParamsWithFlag(true);
                        // Use the variant matching the campaign id, if any
                        if(extraParams.containsKey("iap_campaign_id")){
                            // campaignId and the product list change only when a variant with that
                            // exact name exists; otherwise the default list is used.
                            JSONArray matchedVariant = (JSONArray) variantProducts.get(extraParams.get("iap_campaign_id"));
                            if(matchedVariant != null){
                                campaignId = (String) extraParams.get("iap_campaign_id");
                                productsArray[0] = matchedVariant;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final ArrayList single = new ArrayList();
                final ArrayList comboProducts = new ArrayList();
                final ArrayList scrollProducts = new ArrayList();
                // Each entry is sorted into one path. Entries with a type other than "iap" are
                // evaluated at once. Scrolling and combo entries wait until the store lookup. All
                // remaining ones go into single, whose ids are sent for price lookup. The type
                // test comes first, so a non-"iap" entry never reaches the display-type branches.
                for (int i = 0; i < productsArray[0].length(); i++) {
                    JSONObject jsonObject = productsArray[0].getJSONObject(i);
                    String pID = jsonObject.getString("iap_product_id");

                    DynamicIAPProduct dynamicIAPProduct = new DynamicIAPProduct(jsonObject, pID);
                    products.put(pID,dynamicIAPProduct);

                    if(jsonObject.has("type") && !jsonObject.getString("type").equalsIgnoreCase("iap")){
                        evaluateConditions((DynamicIAPProduct)products.get(pID),true);
                    }else if(dynamicIAPProduct.displayType == DynamicIAPProduct.DisplayType.SCROLLING) {
                        scrollProducts.add(dynamicIAPProduct);
                    }else if(dynamicIAPProduct.displayType != DynamicIAPProduct.DisplayType.COMBO){
                        //Inapp
                        single.add(pID);
                    }else if(dynamicIAPProduct.displayType == DynamicIAPProduct.DisplayType.COMBO){
                        comboProducts.add(dynamicIAPProduct);
                    }
                }

                // Plain id array in the same order as single, so a store result at index i pairs
                // with id i.
                final String[] ids = new String[single.size()];
                for (int i = 0; i < ids.length; i++)
                    ids[i] = (String) single.get(i);

                fetchIapProducts(ids,comboProducts,scrollProducts);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Config without the "enable" key counts as enabled; an explicit false returns before the
        // multiple product is built.
        if (iapConfig != null && iapConfig.has("iap_multiple_product")) {


            try {
                if (iapConfig.getJSONObject("iap_multiple_product").has("enable") &&
                        !iapConfig.getJSONObject("iap_multiple_product").getBoolean("enable"))
                    return;

                // Stored under the fixed key "multiple_OTO", and its display type is forced to
                // MULTIPLE_POPUP before evaluation.
                MultipleDynamicIAP multipleProduct = new MultipleDynamicIAP(iapConfig.getJSONObject("iap_multiple_product"), "multiple_OTO");
                products.put("multiple_OTO",multipleProduct);
                DynamicIAPProduct product = (DynamicIAPProduct)products.get("multiple_OTO");
                product.displayType = DynamicIAPProduct.DisplayType.MULTIPLE_POPUP;
                evaluateIapProduct("multiple_OTO");
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * A product whose enabled flag is already set is dropped from products and not evaluated.
     * Otherwise it goes through evaluateConditions, and the config is saved so counters written
     * during the check persist. The isFirstRun branches run the same steps. Any exception,
     * including one caused by an unknown product id, sets hasError.
     */
    public final void evaluateIapProduct(String productId) {
        log("Evaluating IAPProducts");
        try {
            log("Evaluate IAP Products getProductInfo");
            if (ExtensionManager.isFirstRun) {
                DynamicIAPProduct product = (DynamicIAPProduct) products.get(productId);
                if (product.enabled) {
                    products.remove(productId);
                    return;
                }
                evaluateConditions(product, true);
            } else {
                DynamicIAPProduct product = (DynamicIAPProduct) products.get(productId);
                if (product.enabled) {
                    products.remove(productId);
                    return;
                }
                evaluateConditions(product, true);
            }
            Utility.putExtensionString("iap_dynamic_config", iapConfig.toString());
        } catch (Exception e) {
            log("evaluate IAP Products exception");
            e.printStackTrace();
            hasError = true;
        }
    }

    /**
     * In test mode the work goes to fetchTestIapProducts. Otherwise a new thread queries the
     * store, fills each single product's name, price and currency, prices the scrolling products,
     * evaluates the combo products, saves the config and then parses both spine sections. loaded
     * is set last, even after errors.
     */
    public final void fetchIapProducts(final String[] ids, final ArrayList comboProducts, final ArrayList scrollProducts) {
        if (testMode) {
            fetchTestIapProducts(ids,comboProducts, scrollProducts);
            loaded = true;
        } else {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        log("Evaluate IAP Products getProductInfo");

                        IAPProduct[] infos = IAP.getProductInfoById(ids);
                        log("IAP Products Info "+(infos != null));
                        for (int i = 0; (infos != null) && i < infos.length; i++) {
                            try {
                                // Name is the cache key up to "@", then cut from the first "("
                                // onward. For example, "Gold (x100)@store" gives "Gold (x100)",
                                // then "(x100)".
                                String itemName = infos[i].getCacheKey().split("@")[0];
                                if (itemName.contains("("))
                                    itemName = itemName.substring(itemName.indexOf("("));

                                String itemPrice = PriceUtils.formatPrice(infos[i].timestamp);
                                String itemCurrency = infos[i].currencyCode;
                                IAPPurchase purchase = infos[i].purchase;
                                DynamicIAPProduct product = (DynamicIAPProduct)products.get(ids[i]);
                                // A product that already has a purchase is removed from products
                                // and marked "Dynamic_<id>" = "true" in preferences. This does not
                                // happen while a spot change is pending or when keepAfterPurchase
                                // is set; then its info is filled and it is evaluated instead.
                                if (!spotChangePending && purchase != null && !product.keepAfterPurchase) {
                                    log("removing product because already purchased");
                                    Utility.putExtensionString("Dynamic_" + infos[i].productId, "true");
                                    products.remove(infos[i].productId);
                                } else {
                                    DictionaryKeyValue extraParams = new DictionaryKeyValue();
                                    extraParams.put("iap_item_name",itemName);
                                    extraParams.put("iap_item_price",itemPrice);
                                    extraParams.put("iap_item_currency",itemCurrency);
                                    product.setItemInfo(extraParams);
                                    evaluateConditions(product, true);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Scrolling and combo products are handled after the single ones on this
                        // same thread, so their store lookups run in order.
                        applyIapPrices(scrollProducts);
                        evaluateProducts(comboProducts);
                        Utility.putExtensionString("iap_dynamic_config", iapConfig.toString());
                    }  catch (Exception e) {
                        log("evaluate IAP Products exception");
                        e.printStackTrace();
                    }

                    // Spine parsing runs even when the price phase threw. A missing
                    // "backgroundSpine" key throws JSONException and sets hasError.
                    try {
                        parseBackgroundSpine(iapConfig.getJSONObject("backgroundSpine"));
                    } catch (JSONException e) {
                        hasError = true;
                        e.printStackTrace();
                    }

                    try {
                        parseShopPalleteSpine(iapConfig.getJSONObject("shopPalleteSpine"));
                    } catch (JSONException e) {
                        hasError = true;
                        e.printStackTrace();
                    }

                    // Set whether or not errors occurred, so callers can't use it as a success
                    // signal.
                    loaded = true;
                }
            });
            th.start();
        }
    }

    /**
     * Runs on its own thread with no store lookup. Each single product gets the fixed test name,
     * price "0.99" and currency "$". After that come the same scrolling, combo, save and spine
     * steps as the real fetch.
     */
    public final void fetchTestIapProducts(final String[] ids, final ArrayList comboProducts, final ArrayList scrollProducts) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    log("Evaluate IAP Products getProductInfo");
                    for (int i = 0; ids != null && i < ids.length; i++) {
                        String itemName = "TEST".split("@")[0];
                        JSONObject dynamicConfig = DynamicConfigManager.iapPackParams;
                        DynamicIAPProduct product = (DynamicIAPProduct) products.get(ids[i]);
                        DictionaryKeyValue kvc = new DictionaryKeyValue();
                        kvc.put("iap_item_name", itemName);
                        kvc.put("iap_item_price", "0.99");
                        kvc.put("iap_item_currency", "$");
                        product.setItemInfo(kvc);
                        evaluateConditions(product, true);
                    }

                    applyIapPrices(scrollProducts);
                    evaluateProducts(comboProducts);
                    Utility.putExtensionString("iap_dynamic_config", iapConfig.toString());

                    try {
                        parseBackgroundSpine(iapConfig.getJSONObject("backgroundSpine"));
                    } catch (JSONException e) {
                        hasError = true;
                        e.printStackTrace();
                    }

                    try {
                        parseShopPalleteSpine(iapConfig.getJSONObject("shopPalleteSpine"));
                    } catch (JSONException e) {
                        hasError = true;
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    log("evaluate IAP Products exception");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The parameter shadows the static products map, which is reached through the class name. Each
     * combo's state is reset first. If every combo part is purchased, the product is removed from
     * the shared map and marked "Dynamic_<id>" in preferences. It is still passed to
     * evaluateConditions afterwards.
     */
    public final void evaluateProducts(ArrayList products) {

        for (int i = 0; i < products.size(); i++) {
            DynamicIAPProduct iapProduct = (DynamicIAPProduct)products.get(i);
            iapProduct.resetCombos();
            if (iapProduct.allComboPurchased()) {
                log("removing product because already purchased");
                Utility.putExtensionString("Dynamic_" + iapProduct.productId, "true");
                DynamicIAPManager.products.remove(iapProduct.productId);
            }
            evaluateConditions(iapProduct, true);

        }



    }

    /**
     * Queries the store on the calling thread, which is the fetch thread when reached from
     * fetchIapProducts. If a purchase exists and no spot change is pending, a consumable purchase
     * is consumed so it can be bought again, and a non-consumable product gets enabled = true.
     * Every product then gets name, price and currency and is evaluated. Results pair with
     * products by index.
     */
    public final void applyIapPrices(ArrayList products) {

        if (testMode)
            applyTestPrices(products);
        else {

            String ids[] = new String[products.size()];
            for (int i = 0; i < ids.length; i++)
                ids[i] = ((DynamicIAPProduct)products.get(i)).productId;


            IAPProduct[] infos = IAP.getProductInfoById(ids);

            for (int i = 0; infos != null && i < products.size(); i++) {
                String itemName = infos[i].getCacheKey().split("@")[0];
                if (itemName.contains("("))
                    itemName = itemName.substring(itemName.indexOf("("));

                String itemPrice = PriceUtils.formatPrice(infos[i].timestamp);
                String itemCurrency = infos[i].currencyCode;
                IAPPurchase purchase = infos[i].purchase;
                if (!spotChangePending && purchase != null) {
                    if(((DynamicIAPProduct)products.get(i)).consumable)
                        IAP.consumePurchase(purchase);
                    else
                        ((DynamicIAPProduct)products.get(i)).enabled = true;
                }

                DictionaryKeyValue kvc = new DictionaryKeyValue();
                kvc.put("iap_item_name", itemName);
                kvc.put("iap_item_price", itemPrice);
                kvc.put("iap_item_currency", itemCurrency);

                ((DynamicIAPProduct)products.get(i)).setItemInfo(kvc);
                evaluateConditions(((DynamicIAPProduct)products.get(i)), true);
            }
        }

    }


    /**
     * Store lookup is still issued. Each product gets the name "TEST", which has no "(", so it
     * stays unchanged, plus price "0.99" and currency "$".
     */
    public final void applyTestPrices(ArrayList iapProducts) {

        final String testPrice = "0.99";

        final String ids[] = new String[iapProducts.size()];
        for (int i = 0; i < ids.length; i++) {

            ids[i] = (((DynamicIAPProduct)iapProducts.get(i))).productId;

        }

        IAP.getProductInfoById(ids);


        for (int i = 0; i < iapProducts.size(); i++) {
            String itemName = "TEST".split("@")[0];
            if (itemName.contains("("))
                itemName = itemName.substring(itemName.indexOf("("));

            String itemPrice = testPrice;
            String itemCurrency = "$";
            DictionaryKeyValue kvc = new DictionaryKeyValue();
            kvc.put("iap_item_name", itemName);
            kvc.put("iap_item_price", itemPrice);
            kvc.put("iap_item_currency", itemCurrency);
            ((DynamicIAPProduct)iapProducts.get(i)).setItemInfo(kvc);
            evaluateConditions(((DynamicIAPProduct)iapProducts.get(i)), true);

        }


    }

    /**
     * A null or empty subscription config adds nothing. Otherwise a DynamicSubProduct is stored
     * under the fixed key "subscription" with display type SUBSCRIPTION.
     */
    public final void parseSubProducts() {

        if (subConfig == null)
            return;
        if (subConfig.length() == 0)
            return;


        products.put("subscription",new DynamicSubProduct(subConfig, "subscription"));
        ((DynamicIAPProduct)products.get("subscription")).displayType = DynamicIAPProduct.DisplayType.SUBSCRIPTION;
        evaluateSubProduct("subscription");

    }

    /**
     * The product is removed when DynamicSubProduct.subsEnabled is false. Otherwise it is
     * evaluated and the subscription config is saved.
     */
    public final void evaluateSubProduct(String productId) {
        log("evaluate Sub Products");
        try {
            DynamicIAPProduct product = (DynamicIAPProduct) products.get(productId);
            if (!DynamicSubProduct.subsEnabled) {
                products.remove(productId);
                return;
            }
            evaluateConditions(product, true);
            Utility.putExtensionString("sub_dynamic_config", subConfig.toString());
        } catch (Exception e) {
            log("evaluate IAP Products exception");
            e.printStackTrace();
        }
    }

    /**
     * Deletes cached assets and the saved config; loadIapConfig then saves the incoming config in
     * their place.
     */
    public final void clearIapCache(JSONObject iapDynamicConfigUpdated) {
        Utility.deleteRecursive(new File(DynamicConfigManager.getStorageDir("dynamiciap")));
        Utility.removeFromExtensionPrefs("iap_dynamic_config");
    }
    public final void clearSubCache(JSONObject subDynamicConfigUpdated) {
        Utility.deleteRecursive(new File(DynamicConfigManager.getStorageDir("subdynamiciap")));
        Utility.removeFromExtensionPrefs("sub_dynamic_config");
    }

    /**
     * Each key of the "backgroundSpine" object is read as a page number and each value lists
     * files. Take the file path "spines/shopA/skeleton.png": fileName is "skeleton.png", and the
     * folder is shopAssetId or else the parent directory "shopA". The file is placed at
     * cacheDirectory/backgroundSpine/shopA/skeleton.png.
     */
    public final void parseBackgroundSpine(JSONObject product) {

        spineAssets = new ArrayList();
        pendingSpineAssets = new DictionaryKeyValue();
        Iterator itr = product.keys();

        while (itr.hasNext()) {
            try {
                String key = (String) itr.next();
                JSONObject json = (JSONObject) product.get(key);
                BackgroundSpineAssets backgroundSpineAssets = new BackgroundSpineAssets();
                try {
                    // A non-numeric key leaves pageCount at -1, which later routes the entry to
                    // pendingSpineAssets.
                    backgroundSpineAssets.pageCount = Integer.parseInt(key);
                } catch (Exception e) {
                    backgroundSpineAssets.pageCount = -1;
                    e.printStackTrace();
                }

                String assetsFolderPath = "";
                try {
                    if (json.has("import_scale")) {
                        backgroundSpineAssets.scale = Float.parseFloat(json.getString("import_scale"));
                    }
                    JSONArray files = json.getJSONArray("files");

                    for (int i = 0; i < files.length(); i++) {
                        String filePath = files.getString(i);
                        String fileName = filePath.split("/")[filePath.split("/").length - 1];

                        if (json.has("shopAssetId"))
                            assetsFolderPath = json.getString("shopAssetId");
                        // shopAssetId, when present and not empty or "null", takes priority for
                        // every file. Otherwise each file's parent directory is used, so the last
                        // file decides the folder.
                        if (assetsFolderPath == null || assetsFolderPath.equals("") || assetsFolderPath.equals("null"))
                            assetsFolderPath = filePath.split("/")[filePath.split("/").length - 2];

                        String pageDir = cacheDirectory + "/backgroundSpine/" + assetsFolderPath + "/" + fileName;
                        File file = new File(pageDir);
                        // Existing files are reused. Paths starting with "assets/" are copied from
                        // bundled assets, and all others are downloaded. A single failure returns
                        // from the whole method, so this entry and every later one are never
                        // added.
                        if(!DynamicIAPProduct.skipAssetDownload){
                            if(!file.exists()) {
                                if (filePath.startsWith("assets/")) {
                                    if (!Utility.copyAssetFile(filePath, pageDir)) {
                                        hasError = true;
                                        log("Failed to copy file " + filePath);
                                        return;
                                    }
                                } else if (!Utility.downloadFile(filePath, pageDir)) {
                                    hasError = true;
                                    log("Failed to download file " + filePath);
                                    return;
                                }
                            }
                        }


                    }
                    if (json.has("animations")) {
                        JSONArray animations = json.getJSONArray("animations");
                        backgroundSpineAssets.animNames = new String[animations.length()];

                        for (int i = 0; i < animations.length(); i++)
                            backgroundSpineAssets.animNames[i] = animations.getString(i);
                    }
                    // The four file fields always point at fixed skeleton.* names in the folder,
                    // whatever the listed files were called.
                    backgroundSpineAssets.skelFile = new File(cacheDirectory + "/backgroundSpine/" + assetsFolderPath + "/skeleton.skel");
                    backgroundSpineAssets.jsonFile = new File(cacheDirectory + "/backgroundSpine/" + assetsFolderPath + "/skeleton.json");
                    backgroundSpineAssets.pngFile = new File(cacheDirectory + "/backgroundSpine/" + assetsFolderPath + "/skeleton.png");
                    backgroundSpineAssets.atlasFile = new File(cacheDirectory + "/backgroundSpine/" + assetsFolderPath + "/skeleton.atlas");
                    if (backgroundSpineAssets.pageCount == -1)
                        pendingSpineAssets.put(key, backgroundSpineAssets);
                    else
                        spineAssets.add(backgroundSpineAssets);
                } catch (JSONException e) {

                    hasError = true;
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                hasError = true;
                e.printStackTrace();
                // A key whose value can't be read as an object ends the whole loop, unlike an
                // error inside an entry, which only skips that entry.
                break;
            }
        }
    }

    /**
     * Same copy or download rules as background spines, under
     * cacheDirectory/dynamicShopPalleteSpine. The folder is taken from the first file's parent
     * directory and kept for all later files. Any failed copy or download returns early, leaving
     * the new shopPalleteAssets with no file fields set.
     */
    public final void parseShopPalleteSpine(JSONObject product) {

        shopPalleteAssets = new DynamicShopPalleteAssets();
        try {
            String assetsFolderPath = "";

            JSONArray files = product.getJSONArray("files");
            for (int i = 0; i < files.length(); i++) {
                String filePath = files.getString(i);
                String fileName = filePath.split("/")[filePath.split("/").length - 1];
                if (assetsFolderPath == null || assetsFolderPath.equals("") || assetsFolderPath.equals("null"))
                    assetsFolderPath = filePath.split("/")[filePath.split("/").length - 2];

                String pageDir = cacheDirectory + "/dynamicShopPalleteSpine" + "/" + assetsFolderPath + "/" + fileName;
                File file = new File(pageDir);
                if(!DynamicIAPProduct.skipAssetDownload){
                    if (!file.exists()) {
                        if (filePath.startsWith("assets/")) {
                            if (!Utility.copyAssetFile(filePath, pageDir)) {
                                hasError = true;
                                log("Failed to copy file " + filePath);
                                return;
                            }
                        } else if (!Utility.downloadFile(filePath, pageDir)) {
                            hasError = true;
                            log("Failed to download file " + filePath);
                            return;
                        }

                    }

                }



            }

            shopPalleteAssets.atlasFile = new File(cacheDirectory + "/dynamicShopPalleteSpine" + "/" + assetsFolderPath + "/skeleton.atlas");
            shopPalleteAssets.pngFile = new File(cacheDirectory + "/dynamicShopPalleteSpine" + "/" + assetsFolderPath + "/skeleton.png");
            shopPalleteAssets.jsonFile = new File(cacheDirectory + "/dynamicShopPalleteSpine" + "/" + assetsFolderPath + "/skeleton.json");
            shopPalleteAssets.skelFile = new File(cacheDirectory + "/dynamicShopPalleteSpine" + "/" + assetsFolderPath + "/skeleton.skel");


        } catch (JSONException e) {

            hasError = true;
            e.printStackTrace();
        }
    }

    /**
     * Order matters. The current listener is reset, and the manager list is cleared so only this
     * instance is registered. Each config is loaded before it is parsed, because loading may swap
     * in the stored copy. The subscription product is parsed before the IAP products.
     */
    public final void registerListener() {
        try {
            log("instance added as listner");
            // Clear the current state of the manager:
            DynamicConfigListener dynamicConfigListener = dynamicListener;
            if (dynamicConfigListener !=null) {
                try {
                    dynamicConfigListener.onConfigReset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            managers.clear();

            registerManager(instance);

            loadSubConfig();
            parseSubProducts();
            loadIapConfig();
            parseIapProducts();

        } catch (Exception e) {
            log("Exception: instance added as listner");
            e.printStackTrace();
        }
    }


    /**
     * Any exception from the listener is printed and swallowed, including the NullPointerException
     * thrown when dynamicListener is null.
     */
    public static void notifyListener(DynamicIAPProduct dynamicIAPProduct){
        try {
            dynamicListener.onProductUpdated(dynamicIAPProduct,false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Products already evaluated by onSpotChanged since the last clear, so repeated spot changes
     * don't re-evaluate them.
     */
    public static ArrayList currentEvaluatedProducts = new ArrayList();

    /**
     * Empties the list, or recreates it if it is null, so onSpotChanged evaluates each product
     * again.
     */
    public static void clearCurrentEvaluatedProducts() {
        if(currentEvaluatedProducts != null){
            currentEvaluatedProducts.clear();
        }else{
            currentEvaluatedProducts = new ArrayList();
        }
    }


    /**
     * Cases are checked in this order. A purchased product is never shown. A scrolling product is
     * always shown. A product with launches left and no expiry is shown; the first such call per
     * initialize lowers the count, e.g. 3 to 2, in both the config and the field, and saves IAP
     * configs. An expired product with lastChance is shown once, with last_chance written as
     * "false". An expired product without it is hidden. The expiry marker
     * "Dynamic_<id>_timeExpired" is stored in both expired cases. Everything else is hidden, and
     * an exception counts as showable.
     */
    public static boolean isProductShowable(DynamicIAPProduct dynamicIAPProduct){
        try {
            if (dynamicIAPProduct.state == DynamicIAPProduct.State.PURCHASED) {
                return false;
            }
            if (dynamicIAPProduct.displayType == DynamicIAPProduct.DisplayType.SCROLLING)
                return true;

            JSONObject json = dynamicIAPProduct.configJson;
            int maxLaunchCount = dynamicIAPProduct.maximumLaunchCount;

            // Only the first qualifying product after initialize is decremented, since
            // limitApplied is shared by all products.
            if (maxLaunchCount > 0 && dynamicIAPProduct.expireTime >= 0) {
                if (!limitApplied) {
                    limitApplied = true;
                    json.put("maximum_launch_count", --maxLaunchCount);
                    dynamicIAPProduct.maximumLaunchCount = maxLaunchCount;
                    if(dynamicIAPProduct.type == DynamicIAPProduct.Type.IAP){
                        saveIapConfig();
                    }

                }
                return true;
            }

            // check for last chance
            if (dynamicIAPProduct.expireTime < 0 && dynamicIAPProduct.lastChance) {
                Utility.putExtensionString("Dynamic_" + dynamicIAPProduct.productId + "_timeExpired", "true");
                json.put("last_chance", "false");

                if(dynamicIAPProduct.type == DynamicIAPProduct.Type.IAP){
                    saveIapConfig();
                }
                return true;
            } else if (dynamicIAPProduct.expireTime < 0) {
                Utility.putExtensionString("Dynamic_" + dynamicIAPProduct.productId + "_timeExpired", "true");
                return false;
            }


            ExtensionGDX.getDensity();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
    }



    /**
     * Spot names with no entry in extraParams are ignored. Each mapped product that still lists
     * the spot is evaluated once until currentEvaluatedProducts is cleared. It is evaluated with
     * notifyListener false, so its spots are not re-mapped and the listener gets false for the
     * spot flag. An exception for one product is logged and the loop goes on.
     */
    @Override
    public void onSpotChanged(String spotName) {

        if (spotName == null) {
            return;
        }


        log("evaluateSpot");
        if (extraParams.containsKey(spotName)) {
            log(" inside evaluateSpot");
            ArrayList productIdsWithThisSpot = (ArrayList) extraParams.get(spotName);
            for (final String productID : (ArrayList<String>) productIdsWithThisSpot) {
                log(" inside productID");
                DynamicIAPProduct dynamicIAPProduct = (DynamicIAPProduct) DynamicIAPManager.products.get(productID);
                if (dynamicIAPProduct != null && dynamicIAPProduct.hasSpot(spotName)) {
                    try {
                        if (currentEvaluatedProducts != null && (!currentEvaluatedProducts.contains(dynamicIAPProduct))) {
                            log("currentEvaluatedProducts -> add: " + productID);
                            currentEvaluatedProducts.add(dynamicIAPProduct);
                            evaluateConditions((DynamicIAPProduct) DynamicIAPManager.products.get(productID),false);

                        }
                    } catch (final Exception ex) {
                        log("EvaluateSpot Exception: " + ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * The stored copy is kept only when the incoming config has a signature and the stored copy
     * has the same one, ignoring case. Keeping it preserves counters written during earlier runs.
     * A missing or different stored signature clears the subscription cache and saves the incoming
     * config. With no stored copy the incoming one is saved. A null incoming config falls back to
     * the stored copy. An incoming config without a signature is used as is and not saved.
     */
    public final void loadSubConfig() {

        JSONObject subDynamicConfigUpdated = null;

        String subDynamicConfig = Utility.getExtensionString("sub_dynamic_config", null);
        if (subDynamicConfig != null) {
            try {
                JSONObject json = new JSONObject(subDynamicConfig);
                subDynamicConfigUpdated = json;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (subConfig != null && subConfig.has("signature")) {
            try {
                if (subDynamicConfigUpdated != null) {
                    if (!subDynamicConfigUpdated.has("signature") && subConfig.has("signature")) {
                        clearSubCache(subDynamicConfigUpdated);
                        saveSubConfig();
                    } else if (!subDynamicConfigUpdated.getString("signature")
                            .equalsIgnoreCase(subConfig.getString("signature"))) {
                        clearSubCache(subDynamicConfigUpdated);
                        saveSubConfig();
                    } else
                        subConfig = subDynamicConfigUpdated;
                } else {
                    saveSubConfig();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (subConfig == null && subDynamicConfigUpdated != null) {
            subConfig = subDynamicConfigUpdated;
        }
    }

    /**
     * Same reconciliation as loadSubConfig, but iapTestEnabled always discards the stored copy and
     * saves the incoming config. A stored copy without a signature makes getString throw, and the
     * catch leaves the incoming config in use, unsaved.
     */
    public final void loadIapConfig() {
        JSONObject iapDynamicConfigUpdated = null;
        String iapDynamicConfig = Utility.getExtensionString("iap_dynamic_config", null);
        if (iapDynamicConfig != null) {
            try {
                JSONObject json = new JSONObject(iapDynamicConfig);
                iapDynamicConfigUpdated = json;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (iapConfig != null && iapConfig.has("signature")) {
            try {
                if (iapDynamicConfigUpdated != null) {
                    if (!iapTestEnabled && iapDynamicConfigUpdated.getString("signature")
                            .equalsIgnoreCase(iapConfig.getString("signature"))) {

                        iapConfig = iapDynamicConfigUpdated;
                    } else {
                        clearIapCache(iapDynamicConfigUpdated);
                        saveIapConfig();
                    }
                } else {
                    saveIapConfig();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (iapConfig == null && iapDynamicConfigUpdated != null) {
            iapConfig = iapDynamicConfigUpdated;
        }

    }

    // Forces the product to show on the current spot when requested
    public final void applyPopUpOnNextShow(DynamicIAPProduct dynamicIAPProduct) {
        // -1 means no spot is current, so nothing is forced.
        int currentSpot = DynamicConfigManager.currentSpot;
        if (currentSpot == -1)
            return;
        DictionaryKeyValueTyped spotDataMap = dynamicIAPProduct.spotData;
        if (spotDataMap != null) {
            DynamicIAPProduct.SpotData spotData = (DynamicIAPProduct.SpotData) spotDataMap.get(currentSpot);
            // autoShow marks the product SHOWING for the current spot on every call. The stored
            // "popUpOnNextShow<id>" flag does the same but is removed afterwards, so it applies to
            // one show only.
            if (spotData.autoShow) {
                spotData.state = "SHOWING";
                dynamicIAPProduct.state = DynamicIAPProduct.State.SHOWING;
            }
            if (Storage.getValue("popUpOnNextShow" + dynamicIAPProduct.productId, "false").equals("true")) {
                spotData.state = "SHOWING";
                dynamicIAPProduct.state = DynamicIAPProduct.State.SHOWING;
                Storage.remove("popUpOnNextShow" + dynamicIAPProduct.productId);
            }
        }
    }

    /**
     * Showable products reach the listener by one of two routes. With notifyListener set and spot
     * lists present, spots are mapped into extraParams, pop-up rules are applied and
     * onProductUpdated gets true. Otherwise only the pop-up rules run, and notifyListener passes
     * false. Hidden products only log.
     */
    public void evaluateConditions(DynamicIAPProduct dynamicIAPProduct,boolean notifyListener) {
        log("evaluateConditions");
        if (isProductShowable(dynamicIAPProduct)) {
            if(notifyListener && dynamicIAPProduct.spotLists != null){
                //Map Spot to Product
                log("evaluateConditions 11");
                mapSpotsToProduct(dynamicIAPProduct.spotLists, dynamicIAPProduct.productId);
                log("evaluateConditions spots");
                applyPopUpOnNextShow(dynamicIAPProduct);
                dynamicListener.onProductUpdated(dynamicIAPProduct, dynamicIAPProduct.spotLists != null);
                log("dynamicConfigListener ");
            }else{
                if(dynamicIAPProduct != null){
                    applyPopUpOnNextShow(dynamicIAPProduct);
                }
                notifyListener(dynamicIAPProduct);
            }
        } else {
            log("expired");
        }
    }
    /**
     * Each value of spots is a String array of spot names. productId is appended to each spot's
     * list in extraParams, and a list is created when the spot is new. For example,
     * {a:["shop","menu"]} gives shop:[id] and menu:[id]. A case-insensitive match skips
     * duplicates, and null names are skipped.
     */
    public void mapSpotsToProduct(DictionaryKeyValue spots, String productId) {
        Object[] keys = spots.values();
        for (Object key : keys) {
            if (key != null) {
                String[] valuesOfThisSpot = (String[]) key;
                for ( String value :valuesOfThisSpot){
                    if (value != null && extraParams.containsKey(value)) {
                        ArrayList products = ((ArrayList) extraParams.get(value));
                        //New product lets check in Array
                        boolean found = false;
                        for(String innerProduct : (ArrayList<String>)products ){
                            if(innerProduct.equalsIgnoreCase(productId)){
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            products.add((productId));
                        }
                    }
                    else if (value!= null) {
                        ArrayList products = new ArrayList();
                        products.add((productId));
                        extraParams.put(value,products);
                    }
                }
            }
        }
    }
}
