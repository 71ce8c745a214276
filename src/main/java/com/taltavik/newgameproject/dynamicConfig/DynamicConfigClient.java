/*
 * Turns dynamic-config product updates into on-screen offer clients and applies what those offers
 * grant. The registered listener instance receives onProductUpdated, keeps one client per product
 * id in clientsByProductId and adds clients whose shouldShow is true to activeClients. Each frame,
 * renderClients calls refreshClients to follow the scene id and drop purchased products, then
 * paints every active client. The touch handlers query the same list. All state is static and
 * shared, and resetState must run before any callback, because it creates pendingIds and
 * impressionFlags and registers the listener. Purchases flow through grantPurchase, which writes
 * coins, skins, boosters and the ad flag into ScoreManager, GameData and Storage, while
 * grantProductItem undoes subscription-granted skins and boosters using the
 * "_purchaseWithSubscription" markers.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The instance made in resetState exists only to receive manager callbacks, and every callback
 * mutates the same static collections that the static render and touch methods read.
 */
public class DynamicConfigClient extends DynamicConfigManager implements DynamicConfigManager.DynamicConfigListener {
    /**
     * Spot name returned by setSpot for the current scene; the initializing branch of
     * onProductUpdated matches each product's "spot" list against it.
     */
    public static String currentSpot2;
    public static ArrayList pendingIds;
    // keyed by "<productId>_<sceneId>", marks products already opened automatically in that scene
    public static DictionaryKeyValue impressionFlags;
    /**
     * Clients drawn and hit-tested in the current scene, always a subset of the values in
     * clientsByProductId; it is emptied on every scene change.
     */
    public static ArrayList<DynamicIAPClient> activeClients = new ArrayList<>();
    /**
     * One client per product id, kept across scene changes and emptied only by onConfigReset and
     * resetState.
     */
    public static DictionaryKeyValue clientsByProductId = new DictionaryKeyValue<>();
    /**
     * Read only by renderClients, so it hides clients without stopping handleTouchPressed or
     * hitTestClients.
     */
    public static boolean isPaused = false;
    /**
     * Guard against nested calls into handleTouchPressed while a client's onTouch is running.
     */
    public static boolean isCheckingClients = false;
    /**
     * -1 means no scene has been seen yet, which also matches the sceneId value that
     * refreshClients treats as having no spot.
     */
    public static int currentSceneId = -1;

    /**
     * impressionFlags has no initializer, so until this runs onProductUpdated throws on its
     * auto-popup lookup, and the surrounding catch only logs the error.
     */
    public static void resetState() {
        pendingIds = new ArrayList();
        impressionFlags = null;
        impressionFlags = new DictionaryKeyValue<>();
        activeClients = new ArrayList<>();
        clientsByProductId = new DictionaryKeyValue<>();
        currentSpot2 = null;
        isCheckingClients = false;
        currentSceneId = -1;
        DynamicConfigManager.setDynamicListener(new DynamicConfigClient());
    }

    /**
     * Drops the saved dynamic IAP and subscription configs (the test clear-data button).
     */
    public static void clearSavedConfig() {
        com.taltavik.riextensions.utilities.Utility.removeFromExtensionPrefs("iap_dynamic_config");
        com.taltavik.riextensions.utilities.Utility.removeFromExtensionPrefs("sub_dynamic_config");
    }

    /**
     * Deletes the downloaded offer assets under the dynamic IAP cache folder (the test clear-data
     * button).
     */
    public static void clearCachedData() {
        if (DynamicIAPManager.cacheDirectory != null) {
            deleteRecursively(new java.io.File(DynamicIAPManager.cacheDirectory));
        }
    }

    /**
     * Deletes depth-first so that each directory is empty before its own delete; listFiles returns
     * null for plain files, which ends the recursion, and the result of delete is ignored.
     */
    private static void deleteRecursively(java.io.File file) {
        java.io.File[] children = file.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static boolean isAnyShowing() {
        if (activeClients == null)
            return false;

        // Any exception raised while scanning is logged, and the method then reports false.
        try {
            for (int i = 0; i < activeClients.size(); i++) {
                if (activeClients.get(i).product != null) {
                    if (activeClients.get(i).product.state == DynamicIAPProduct.State.SHOWING) {
                        return true;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }


        return false;
    }

    public static void fireStickerImpression(DynamicIAPProduct product) {
        product.logEvent(DynamicIAPProduct.EVENTS.STICKER_IMPRESSION, product.productId);
    }

    /**
     * Returns true at the first client whose onTouch consumes the point. The flag is set before
     * each onTouch call, so a nested call made from inside onTouch sees it, clears it and returns
     * false instead of walking the list again.
     */
    public static boolean handleTouchPressed(int x, int y) {
        if (Game.paused)
            return false;

        // An open subview takes the touch, so offer clients never react underneath it.
        if (GameManager.currentView != null && GameManager.currentView.getSubViews().size() >= 1)
            return false;

        if (!isCheckingClients) {
            Iterator<DynamicIAPClient> it = activeClients.iterator();
            while (it.hasNext()) {
                DynamicIAPClient client = it.next();
                isCheckingClients = true;
                if (client.onTouch(x, y)) {
                    isCheckingClients = false;
                    return true;
                }
            }
        } else {
            isCheckingClients = false;
            return false;
        }
        isCheckingClients = false;
        return false;
    }

    /**
     * Uses the same gates as handleTouchPressed, but asks canHandleTouch and does not touch the
     * nesting flag.
     */
    public static boolean hitTestClients(int x, int y) {
        if (Game.paused)
            return false;

        if (GameManager.currentView != null && GameManager.currentView.getSubViews().size() >= 1)
            return false;

        Iterator<DynamicIAPClient> it = activeClients.iterator();
        while (it.hasNext()) {
            DynamicIAPClient client = it.next();
            if (client.canHandleTouch(x, y)) {
                return true;
            }
        }
        return false;
    }

    public static void renderClients(PolygonSpriteBatch polygonSpriteBatch) {
        if (Game.paused || isPaused)
            return;

        if (GameManager.currentView != null && GameManager.currentView.getSubViews().size() >= 1)
            return;

        // Refreshing before drawing applies scene changes and removals of purchased products in
        // the same frame.
        refreshClients();
        if (activeClients.isEmpty())
            return;

        // Popups are painted in the first pass and minimized stickers in the second, so stickers
        // end up drawn over popups. The paint state is reset before each client so that one
        // client's settings do not carry into the next.
        Iterator<DynamicIAPClient> it = activeClients.iterator();
        while (it.hasNext()) {
            DynamicIAPClient client = it.next();
            Bitmap.resetPaintState();
            client.paintPopup(polygonSpriteBatch);
        }

        Iterator<DynamicIAPClient> it2 = activeClients.iterator();
        while (it2.hasNext()) {
            DynamicIAPClient client = it2.next();
            Bitmap.resetPaintState();
            client.paintMinimized(polygonSpriteBatch);
        }
    }

    /**
     * Reverses subscription-granted items: for example "PlayerSkin3" is lowercased to
     * "playerskin3", the lowercased prefix is removed to leave "3", and lockSkin(3) runs, but only
     * when that skin's "_purchaseWithSubscription" marker is "true".
     */
    public static void grantProductItem(String productId) {
        if (productId.startsWith("PlayerSkin")) {
            if (Storage.getString(productId + "_purchaseWithSubscription", "false").equals("true")) {
                GameData.lockSkin(Integer.parseInt(productId.toLowerCase().replace("PlayerSkin".toLowerCase(), "")));
                GameData.saveAll(false);
                Storage.removeKey(productId + "_purchaseWithSubscription");
            }
        } else if (productId.equalsIgnoreCase("airstrike") || productId.equalsIgnoreCase("magnet") || productId.equalsIgnoreCase("shield") || productId.equalsIgnoreCase("laser") || productId.equalsIgnoreCase("drone")) {
            // Booster counts are recomputed unconditionally, and the subscription marker is
            // removed if it was set.
            GameData.refreshBoosterCount(productId);
            if (Storage.getString(productId + "_purchaseWithSubscription", "false").equals("true")) {
                Storage.removeKey(productId + "_purchaseWithSubscription");
            }
        } else if (productId.equals("remove_ads")) {
            // Re-reads the purchase state, and interstitials are enabled again only if the ads are
            // no longer removed.
            Game.adsDisabled = IAPManager.hasRemovedAds();
            if (!Game.adsDisabled) {
                AdManager.enableInterstitials();
            }
        }
    }


    public static void refreshClients() {
        // Blocked frames leave the list and the scene id untouched, so a scene change is only
        // noticed once the block lifts.
        if (isBlocked())
            return;

        // The view's transition type serves as the scene id; -1 clears the spot, the visible
        // clients and the evaluated products.
        int sceneId = GameManager.currentView.getTransitionType();
        if (sceneId == -1) {
            DynamicConfigManager.currentSpotName = null;
            DynamicConfigManager.currentSpot = -1;
            activeClients.clear();
            currentSceneId = -1;
            DynamicIAPManager.clearCurrentEvaluatedProducts();
            return;
        }
        // A scene change clears visible clients and resets products; the list is refilled only
        // through onProductUpdated, so until then refreshClients returns early on the empty list.
        if (currentSceneId != sceneId) {
            currentSceneId = sceneId;
            activeClients.clear();
            DynamicIAPManager.clearCurrentEvaluatedProducts();
        }
        // A null spot stops the refresh before the purchased-product sweep runs.
        currentSpot2 = DynamicConfigManager.setSpot(sceneId);
        if (currentSpot2 == null)
            return;

        if (activeClients.isEmpty())
            return;

        Iterator<DynamicIAPClient> it = activeClients.iterator();
        while (it.hasNext()) {
            DynamicIAPClient client = it.next();
            client.updatePopup();
            // Removal goes through the iterator, so purchased products leave the list during the
            // loop without a concurrent modification error.
            if (client.getProductAlt(true) != null) {
                DynamicIAPProduct product = client.getProductAlt(true);
                if (product.state == DynamicIAPProduct.State.PURCHASED) {
                    it.remove();
                }
            }
        }
    }

    public static void restoreSubscriptions() {

        // Checks the three fixed subscription ids and reprocesses every purchase that exists; the
        // try sits inside the loop, so one failing product does not stop the others.
        IAPProduct[] subscriptions = IAP.getProductInfoByIdStrict(new String[]{"weekly_skyforce1945", "monthly_skyforce1945", "annual_skyforce1945"});
        for (int i = 0; i < subscriptions.length; i++) {
            try {
                IAPPurchase iapPurchase = subscriptions[i].purchase;
                if (iapPurchase != null) {
                    IAP.processPurchase(iapPurchase);
                }
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    /**
     * Copies the keys into a String array and then grants each entry as a direct, non-subscription
     * purchase with coins allowed, where the value is the amount. Bag amounts are saved once after
     * all grants.
     */
    public static void fulfillPurchases(DictionaryKeyValue<String, String> localProductInfo, boolean b, int i) {
        Object[] keys = localProductInfo.keys();
        String[] arr = new String[keys.length];
        for (int j = 0; j < keys.length; j++) {
            arr[j] = (String) keys[j];
        }
        System.out.println("Dynamic Purchase fullFillPurchase ");
        for (int j = 0; j < arr.length; j++) {
            String str2 = localProductInfo.get(arr[j]);
            grantPurchase(arr[j], str2, true, false);
        }
        PlayerBagPack.saveAmounts();
    }


    /**
     * Collects the ids of every known client whose product is a POPUP, whether or not that client
     * is active, and reprocesses any purchase that exists for them.
     */
    public static void restorePopupPurchases() {
        Object[] keysArra = clientsByProductId.keys();
        ArrayList obj = new ArrayList();

        for (int i = 0; i < keysArra.length; i++) {
            if (((DynamicIAPClient) clientsByProductId.get(keysArra[i])).product.displayType == DynamicIAPProduct.DisplayType.POPUP) {
                obj.add(((DynamicIAPClient) clientsByProductId.get(keysArra[i])).product.productId);
            }
        }
        String[] localObject = (String[]) obj.toArray(new String[0]);
        IAPProduct[] purchases = IAP.getProductInfoById(localObject);

        for (int i = 0; i < purchases.length; i++) {
            try {
                IAPPurchase iapPurchase = purchases[i].purchase;
                if (iapPurchase != null) {
                    IAP.processPurchase(iapPurchase);
                }
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    /**
     * Applies one purchase. type must be true for coins to be granted, and isSubscriptionPurchased
     * marks items that grantProductItem may later take back.
     */
    public static void grantPurchase(String productId, String productInfo, boolean type, boolean isSubscriptionPurchased) {
        if (productId.startsWith("PlayerSkin")) {
            try {
                if (isSubscriptionPurchased) {
                    // The subscription marker is set only when the skin was not already bought
                    // outright, so a skin that was also paid for directly is never relocked.
                    if (Storage.getString(productId + "Purchased", "false").equals("false")) {
                        Storage.putString(productId + "_purchaseWithSubscription", "true");
                    }
                } else {
                    Storage.removeKey(productId + "_purchaseWithSubscription");
                }
                // Parse or unlock failures are swallowed, so a malformed skin id grants nothing
                // and raises no error.
                GameData.unlockSkin(Integer.parseInt(productId.toLowerCase().replace("PlayerSkin".toLowerCase(), "")));
                GameData.saveAll(false);
            } catch (Exception e2) {
            }
        } else if (productId.equals("remove_ads")) {
            // Through a subscription, only the runtime flag is set and any open promo view is
            // dismissed; a direct purchase goes through Game.removeAds instead.
            if (isSubscriptionPurchased) {
                Game.adsDisabled = true;
                PromoAdView temp = PromoAdView.instance;
                if (temp != null)
                    temp.dismiss();
            } else {
                Game.removeAds();
            }
        } else if (type && productId.equalsIgnoreCase("coins")) {

            // productInfo is the coin amount, so "500" adds 500 coins; a non-numeric value throws
            // out of this method before any analytics are sent.
            ScoreManager.setCoins(ScoreManager.getCoins() + Integer.parseInt(productInfo));

            String currentSpot = "";

            // Analytics fall back to the spot "1-1" when no level is loaded.
            if (LevelInfo.getCurrentLevel() == null)
                currentSpot = "1-1";
            else
                currentSpot = LevelInfo.getCurrentLevel().getName();

            if (isSubscriptionPurchased)
                ScoreManager.sendCurrencySource("subscription", Integer.parseInt(productInfo), currentSpot);
            else
                ScoreManager.sendCurrencySource("dynamicIAP", Integer.parseInt(productInfo), currentSpot);
        } else if (productId.equalsIgnoreCase("airstrike") || productId.equalsIgnoreCase("magnet") || productId.equalsIgnoreCase("shield") || productId.equalsIgnoreCase("laser") || productId.equalsIgnoreCase("drone")) {
            if (isSubscriptionPurchased) {
                // The marker is set only when the booster was not already purchased, which mirrors
                // the rule used for skins.
                if (!GameData.isBoosterPurchased(productId)) {
                    Storage.putString(productId + "_purchaseWithSubscription", "true");
                }
            } else {
                Storage.removeKey(productId + "_purchaseWithSubscription");
            }
            int count = Integer.parseInt(productInfo);
            GameData.onBoosterPurchased(productId, count);

            if (!isSubscriptionPurchased) {
                // Only direct purchases record the granted count under "_DynamicIapBoosterCount".
                Storage.putString(productId + "_DynamicIapBoosterCount", count + "");
            }
        }
    }


    /**
     * Blocks refreshes while any subview is open or while the transition type is -999.
     */
    public static boolean isBlocked() {
        if (GameManager.currentView.subViews != null && GameManager.currentView.subViews.size() > 0)
            return true;

        if (GameManager.currentView.getTransitionType() == -999)
            return true;
        return false;
    }

    /**
     * A SHOWING product logs IMPRESSION with isAutoImpression set to true, a MINIMIZED product
     * logs STICKER_IMPRESSION, and any other state logs nothing.
     */
    public void trackImpression(DynamicIAPProduct product) {
        if (product.state == DynamicIAPProduct.State.SHOWING) {
            DictionaryKeyValue<String, Object> eventData1 = new DictionaryKeyValue<>();
            eventData1.put("isAutoImpression", true);
            product.logEventWithValues(DynamicIAPProduct.EVENTS.IMPRESSION, product.productId, eventData1);
        } else if (product.state == DynamicIAPProduct.State.MINIMIZED) {
            product.logEvent(DynamicIAPProduct.EVENTS.STICKER_IMPRESSION, product.productId);
        }
    }


    @Override
    public void onIapPackReceived(JSONObject obj) {

    }

    @Override
    public void onProductUpdated(DynamicIAPProduct product, boolean isInitializing) {
        try {
            if (clientsByProductId.containsKey(product.productId)) {
                DynamicIAPClient temp = (DynamicIAPClient) clientsByProductId.get(product.productId);
                if (product.state == DynamicIAPProduct.State.SHOWING) {
                    // The client's showTime follows the product's lastShownTime only while the
                    // product is SHOWING.
                    temp.showTime = product.lastShownTime;
                }
                // An auto popup opens only when this spot's autoPopups value is "true", and the
                // impression flag for that product and spot then stops it from opening again.
                if (product.autoPopups.containsKey(DynamicConfigManager.currentSpot) && product.autoPopups.get(DynamicConfigManager.currentSpot).equals("true")) {
                    Boolean b = (Boolean) impressionFlags.getOrDefault(temp.product.productId + "_" + DynamicConfigManager.currentSpot, false);
                    if (!b) {
                        temp.showPopup();
                        impressionFlags.put(temp.product.productId + "_" + DynamicConfigManager.currentSpot, true);
                    }
                }
                if (temp.shouldShow() && !activeClients.contains(temp)) {
                    if (temp.product.state == DynamicIAPProduct.State.SHOWING) {
                        trackImpression(product);
                    } else {
                        fireStickerImpression(product);
                    }
                    // A client already in activeClients is skipped, so a product that loads twice
                    // in one scene is listed and logged only once.
                    activeClients.add(temp);
                }
            } else if (!isInitializing && !clientsByProductId.containsKey(product.productId)) {
                DynamicIAPClient newClient;
                // Subscription products get DynamicSubClient, and every other display type gets
                // DynamicIAPClient.
                if (product.displayType == DynamicIAPProduct.DisplayType.SUBSCRIPTION) {
                    newClient = new DynamicSubClient(product);
                } else {
                    newClient = new DynamicIAPClient(product);
                }
                if (newClient.shouldShow()) {
                    if (newClient.product.state == DynamicIAPProduct.State.SHOWING) {
                        trackImpression(product);
                    } else {
                        fireStickerImpression(product);
                    }

                    activeClients.add(newClient);
                }

                // The auto-popup check runs even when shouldShow kept the client out of
                // activeClients.
                if (product.autoPopups.containsKey(DynamicConfigManager.currentSpot) && product.autoPopups.get(DynamicConfigManager.currentSpot).equals("true")) {
                    Boolean b = (Boolean) impressionFlags.getOrDefault(newClient.product.productId + "_" + DynamicConfigManager.currentSpot, false);
                    if (!b) {
                        newClient.showPopup();
                        impressionFlags.put(newClient.product.productId + "_" + DynamicConfigManager.currentSpot, true);
                    }
                }
                // Registering the client here sends the next update for this id through the first
                // branch.
                clientsByProductId.put(product.productId, newClient);
            } else {
                DynamicIAPClient newClient;
                if (product.displayType == DynamicIAPProduct.DisplayType.SUBSCRIPTION) {
                    newClient = new DynamicSubClient(product);
                } else {
                    newClient = new DynamicIAPClient(product);
                }

                // During initialization the client is always registered, but it joins
                // activeClients only if its "spot" list contains currentSpot2; the loop stops at
                // the first match, and a product without a "spot" list is registered and nothing
                // else.
                clientsByProductId.put(product.productId, newClient);
                if (product.spotLists != null && product.spotLists.get("spot") != null) {
                    String temp[] = (String[]) product.spotLists.get("spot");

                    for (int i = 0; i < temp.length; i++) {
                        if (temp[i].equals(currentSpot2)) {
                            if (newClient.shouldShow()) {
                                if (newClient.product.state == DynamicIAPProduct.State.SHOWING) {
                                    trackImpression(product);
                                } else {
                                    fireStickerImpression(product);
                                }

                                activeClients.add(newClient);
                            }
                            break;
                        }
                    }
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProductTextChanged(DynamicIAPProduct product, String str) {
        // str is passed to grantRewards as the reward payload for every client whose product id
        // matches, after which the purchasing flag is cleared and the widgets are dismissed.
        PlatformService.dismissLoading();
        if (product != null) {
            Object[] keysArry = clientsByProductId.keys();
            for (int i = 0; i < keysArry.length; i++) {
                DynamicIAPClient client = (DynamicIAPClient) clientsByProductId.get(keysArry[i]);
                if (client.product.productId.equals(product.productId)) {
                    client.grantRewards(str);
                    DynamicIAPClient.isPurchasing = false;
                    PromoAnimationManager.dismissWidget();
                    // Any exception from dismissing the promo view, such as when no instance
                    // exists, is logged and does not stop the loop.
                    try {
                        PromoAdView.instance.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public boolean shouldProcessPurchase(DynamicIAPProduct product, IAPPurchase ip) {
        // Stores the purchase on the product and always returns false.
        product.purchase = ip;
        PlatformService.dismissLoading();
        return false;
    }

    @Override
    public void onConfigReset() {
        // impressionFlags survives this reset, so auto popups already opened for a product and
        // spot do not open again after the config reloads.
        activeClients.clear();
        clientsByProductId.clear();
    }

    @Override
    public void onProductRefreshed(DynamicIAPProduct product) {
        PlatformService.dismissLoading();
    }

    @Override
    public void onSpotChanged(String str) {
    }
}
