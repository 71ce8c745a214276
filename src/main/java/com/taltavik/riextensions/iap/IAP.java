/*
 * Static front end for in-app billing that records pending purchases, runs setup in the background
 * and hands restored purchases to the host. initialize runs InAppBillingImpl setup, loads
 * IapUtil's unverified-purchase queue and queries owned purchases on a single-thread executor,
 * then reports to purchaseUpdatesListener. Each in-app purchase saves a PendingIAPInfo string in
 * Storage before the billing flow starts, and the response decides whether it stays.
 * restorePendingPurchases and processPurchase pair owned purchases with those entries and pass
 * them to the PendingPurchases listener. Calls that need billing block in waitForBilling until it
 * is ready.
 */
package com.taltavik.riextensions.iap;

import com.android.billingclient.api.Purchase;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.iap.billing.InAppBillingImpl;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Instances serve only as lifecycle listeners; initialize registers one so onDestroy can end the
 * billing connection.
 */
public class IAP implements LifeCycleEventListener {

    public static boolean initializedFlag;
    /**
     * Runs the setup task; each initialize call shuts down the previous one and creates a new one.
     */
    public static ExecutorService executor;
    /**
     * Must be set before the setup task reaches it; a null value throws inside the task, and the
     * task then reports the module to InitTracker as failed.
     */
    public static PurchaseUpdatesFinishedListener purchaseUpdatesListener;
    /**
     * Cleared by initialize and set only by onBillingReady; isInitialized returns it.
     */
    public static boolean initialized;
    /**
     * When set, it takes the place of the dialog box in showDialog.
     */
    public static MessageListener messageListener;
    /**
     * Its emptiness after the startup purchase query becomes the success flag passed to
     * purchaseUpdatesListener.
     */
    public static DictionaryKeyValueTyped pendingPurchaseMap = new DictionaryKeyValueTyped<>();
    // product id -> ActiveSubscriptionInfo of each purchased subscription, filled by InAppBillingImpl
    public static DictionaryKeyValue activeSubscriptions = new DictionaryKeyValue();
    /**
     * Storage key prefix: product "gems" is saved under "pending_gems".
     */
    private static final String PendingPurchasePrefix = "pending_";

    /**
     * A message listener receives only the title and description. The index, button texts and
     * DialogboxListener are dropped, so that listener is not called on this path.
     */
    public static void showDialog(int dialogIndex, String title, String description, String[] buttonText, DialogboxListener listener) {
        if (messageListener != null) messageListener.onMessage(title, description);
        else DialogboxManager.showDialog(dialogIndex, title, description, buttonText, listener);
    }

    /**
     * Overwrites any entry already saved for the product id, because the Storage key depends only
     * on the id.
     */
    public static PendingIAPInfo addPendingPurchase(String productId, boolean isConsumable, DictionaryKeyValue extras) {
        PendingIAPInfo info = new PendingIAPInfo(productId, isConsumable, extras);
        savePendingPurchase(info);
        return info;
    }

    // False when the outcome is still open (no internet during verification or response code 106), so the pending entry is kept.
    public static boolean shouldKeepPending(IAPPurchaseResponse response) {
        // A null response gives true, and purchaseProduct then removes the entry unless it existed
        // before the call.
        if (response == null) {
            return true;
        } else if (response.serverVerificationResponse != null) {
            return !response.serverVerificationResponse.responseStatus.equals(IAPVerificationResponse.noInternetStatus);
        } else if (response.secondaryResponseCode == 106) {
            return false;
        }

        return true;
    }

    /**
     * Blocks until billing is ready; purchase.purchase must hold a billing-library Purchase or the
     * cast throws.
     */
    public static void consumePurchase(IAPPurchase purchase) {
        log("consume " + purchase.productId);
        waitForBilling();
        InAppBillingImpl.consumePurchase((Purchase) purchase.purchase, false);
    }

    private static void log(String msg) {
        Debug.log("IAP >> " + msg);
    }

    public static void removePendingPurchase(String productId) {
        removePendingPurchaseEntry(productId);
    }

    /**
     * Hands one owned purchase to the pending-purchases listener again, the way restorePendingPurchases
     * hands over each pending one.
     */
    public static void processPurchase(IAPPurchase purchase) {
        // getPendingPurchase returns null when nothing is saved. PendingIAPInfo then fails to
        // parse, catches the error and sets parseFailed, so the listener still receives the entry.
        DictionaryKeyValueTyped restored = new DictionaryKeyValueTyped<>();
        restored.put(purchase.productId, new PendingIAPInfo(purchase, getPendingPurchase(purchase.productId)));
        // Nothing is delivered when no PendingPurchases listener is set.
        if (InAppBillingImpl.getPendingPurchases() != null)
            InAppBillingImpl.getPendingPurchases().onPurchasesRestored(restored);
    }

    public static void restorePendingPurchases() {
        try {
            // Returns without scanning or querying when billing is not ready.
            if(!InAppBillingImpl.isBillingReady())
                return;

            DictionaryKeyValueTyped pendingPurchases = new DictionaryKeyValueTyped<>();
            // Keys are the product ids of purchases InAppBillingImpl currently holds, and each is
            // checked for a saved pending entry.
            Object[] keys = InAppBillingImpl.getGlobalPurchases().keys();
            for (int i = 0; i < keys.length; i++) {
                IAPPurchase purchase = (IAPPurchase) InAppBillingImpl.getGlobalPurchases().get((String) keys[i]);
                String key = (String) keys[i];
                String pendingData = getPendingPurchase(key);
                // Owned purchases without a saved entry are skipped.
                if (pendingData != null) {
                    InAppBillingImpl.log("<<PendingPurchase>> has data for pending purchase " + pendingData);
                    PendingIAPInfo info = new PendingIAPInfo(purchase, pendingData);

                    // A product known to DynamicIAPManager is restored only when its canPurchase
                    // check rejects the purchase. Products it does not know are restored whenever
                    // an entry exists.
                    if(DynamicIAPManager.products != null && DynamicIAPManager.products.get(key) != null){
                        Object[] products = DynamicIAPManager.products.keys();
                        // Keys are unique, so this scan finds at most one matching
                        // DynamicIAPProduct.
                        for (int j = 0; j < products.length; j++) {
                            if(products[j].equals(key)){
                                DynamicIAPProduct product = (DynamicIAPProduct) DynamicIAPManager.products.get(products[j]);
                                if(!product.canPurchase(info.purchase)){
                                    pendingPurchases.put(key, info);
                                }
                            }

                        }
                    }else{
                        pendingPurchases.put(key, info);
                    }
                }
            }
            // The listener is called only with a non-empty map.
            if (InAppBillingImpl.getPendingPurchases() != null && pendingPurchases.size() > 0) InAppBillingImpl.getPendingPurchases().onPurchasesRestored(pendingPurchases);
            // When there is nothing to restore, a fresh purchase query is started without
            // blocking.
            if(pendingPurchases.size() == 0){
                InAppBillingImpl.queryPurchasesNoWait();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void initialize() {
        log("init");
        // Keeps isInitialized false until onBillingReady runs for this setup.
        initialized = false;

        // shutdownNow interrupts a setup task that is still running before the new one starts.
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }

        // Each call adds another instance to the lifecycle listener list.
        ExtensionManager.lifeCycleListeners.add(new IAP());
        // A single thread keeps the steps in order: billing setup, loading unverified purchases
        // (which starts the retry thread), then a blocking purchase query.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InitTracker.onModuleStarted("InAppBilling");
                    InAppBillingImpl.initBilling();
                    IapUtil.loadUnverifiedPurchases();
                    InAppBillingImpl.queryPurchasesAndWait();
                    // Passes true when pendingPurchaseMap is empty after the query.
                    purchaseUpdatesListener.onPurchaseUpdatesFinished(pendingPurchaseMap.size() == 0);
                    InitTracker.onModuleComplete("InAppBilling", InitTracker.status.success);
                } catch (Exception ex) {
                    InitTracker.onModuleComplete("InAppBilling", InitTracker.status.failed);
                }
            }
        });
    }

    /**
     * Polls once a second with no timeout, so the calling thread blocks until billing reports
     * ready.
     */
    public static void waitForBilling() {
        if (!InAppBillingImpl.isBillingReady()) {
            log("IAP not initialized, waiting...");
        }
        while (!InAppBillingImpl.isBillingReady()) {
            Utility.sleepMillis(1000);
        }
    }

    /**
     * An empty id array skips the query and returns null. A null array throws inside the try, is
     * logged, and also yields null.
     */
    public static IAPProduct[] getProductInfoById(String[] productIds) {
        log("getProductInfoById: called");
        waitForBilling();

        IAPProduct[] result = null;
        try {
            if (productIds.length > 0) result = InAppBillingImpl.getInAppProducts(productIds);
        } catch (Throwable error) {
            error.printStackTrace();
            Utility.logError("IAP->getProductInfoById", error);
        }
        return result;
    }

    /**
     * Queries subscription products instead of in-app ones and has no empty-array check; any
     * failure returns null.
     */
    public static IAPProduct[] getProductInfoByIdStrict(String[] productIds) {
        log("getProductInfoById: called");
        waitForBilling();

        IAPProduct[] result = null;
        try {
            result = InAppBillingImpl.getSubscriptionProducts(productIds);
        } catch (Throwable error) {
            error.printStackTrace();
            Utility.logError("IAP->getProductInfoById", error);
        }
        return result;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * A premium user holds at least one active subscription, as InAppBillingImpl last found them.
     */
    public static boolean isPremiumUser() {
        return activeSubscriptions.size() > 0;
    }

    /**
     * Marks the module initialized and starts offline asset preloading.
     */
    public static void onBillingReady() {
        initialized = true;
        AssetsBundleManager.startOfflinePreload();
    }

    /**
     * When billing is not ready, returns a response with code 105 and no purchase before touching
     * the pending entry.
     */
    public static IAPPurchaseResponse purchaseProduct(String productId, PendingIAPInfo pendingInfo, boolean autoConsumeOnAcknowledge) {
        if (!InAppBillingImpl.isBillingReady()) {
            return new IAPPurchaseResponse(null, 105, null);
        }
        // Read before addPendingPurchase overwrites the entry. Example: when no entry existed and
        // the response is null, the fresh entry is removed again; when an entry already existed,
        // it is kept.
        boolean alreadyAdded = getPendingPurchase(productId) != null;
        // pendingInfo.retry is saved as the entry's retry flag, together with pendingInfo.extras.
        addPendingPurchase(productId, pendingInfo.retry, pendingInfo.extras);
        // A missing listener throws after the entry is saved, which leaves the entry in Storage.
        if (InAppBillingImpl.getPendingPurchases() == null) {
            throw new NullPointerException("Pending Purchase Listener Cannot be null");
        }

        log("purchaseProduct " + productId);
        waitForBilling();
        IAPPurchaseResponse response = InAppBillingImpl.purchaseInApp(productId, autoConsumeOnAcknowledge);
        // Example: a no_internet verification makes shouldKeepPending false. The entry is then
        // removed only if the returned purchase is in purchased state; otherwise it stays for
        // restorePendingPurchases.
        if (shouldKeepPending(response) && !alreadyAdded) {
            removePendingPurchase(productId);
        } else if(response != null){
            if(IapUtil.isPurchased(response.purchase)){
                removePendingPurchase(productId);
            }
        }
        return response;
    }

    /**
     * Same flow as purchaseProduct, but the retry flag is passed directly and no extras are saved.
     */
    public static IAPPurchaseResponse purchaseProductWithFlags(String productId, boolean autoRetry, boolean autoConsumeOnAcknowledge) {
        if (!InAppBillingImpl.isBillingReady()) {
            return new IAPPurchaseResponse(null, 105, null);
        }
        boolean alreadyAdded = getPendingPurchase(productId) != null;
        addPendingPurchase(productId, autoRetry, null);
        if (InAppBillingImpl.getPendingPurchases() == null) {
            throw new NullPointerException("Pending Purchase Listener Cannot be null");
        }

        log("purchaseProduct " + productId);
        waitForBilling();
        IAPPurchaseResponse response = InAppBillingImpl.purchaseInApp(productId, autoConsumeOnAcknowledge);
        if (shouldKeepPending(response) && !alreadyAdded) {
            removePendingPurchase(productId);
        } else if(response != null){
            if(IapUtil.isPurchased(response.purchase)){
                removePendingPurchase(productId);
            }
        }
        return response;
    }

    /**
     * No pending entry is saved for subscriptions here.
     */
    public static IAPPurchaseResponse purchaseSubscription(String productId, boolean autoConsumeOnAcknowledge) {
        if (!InAppBillingImpl.isBillingReady()) {
            return new IAPPurchaseResponse(null, 105, null);
        }

        log("purchaseSubscription " + productId);
        waitForBilling();
        final IAPPurchaseResponse response = InAppBillingImpl.purchaseSubscription(productId, autoConsumeOnAcknowledge);
        return response;
    }

    public static void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    /**
     * Stored in InAppBillingImpl. The purchase methods throw when it is unset, and the restore
     * paths skip delivery.
     */
    public static void setPendingPurchases(PendingPurchases listener) {
        InAppBillingImpl.setPendingPurchases(listener);
    }

    public static void removePendingPurchaseEntry(String productId) {
        // Concatenation turns a null id into the key "pending_null", which matches what
        // getPendingPurchase looks up.
        String key = "" + productId;
        Storage.remove(PendingPurchasePrefix + key);

        InAppBillingImpl.log("<<PendingPurchase>> Removing From List " + key);
    }

    public static void savePendingPurchase(PendingIAPInfo info) {
        String key = "" + info.productId;
        // The saved string is PendingIAPInfo.toString, and PendingIAPInfo.parse reads it back.
        Storage.save(PendingPurchasePrefix + key, info.toString());

        InAppBillingImpl.log("<<PendingPurchase>> Adding to list " + key);
    }

    public static String getPendingPurchase(String productId) {
        // Returns null when no entry exists for the id.
        return Storage.getValue(PendingPurchasePrefix + productId, null);
    }

    @Override
    public void onCreate(Object arg0) {
    }

    @Override
    public void onPause(Object arg0) {
    }

    @Override
    public void onActivityResult(int arg0, int arg1, Object arg2) {
    }

    @Override
    public void onResume(Object arg0) {
    }

    @Override
    public void onStatusChanged(boolean arg0, String arg1) {
    }

    /**
     * The only lifecycle callback that does anything: it closes the billing connection when the
     * host is destroyed.
     */
    @Override
    public void onDestroy(Object arg0) {
        InAppBillingImpl.endBillingConnection();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Receives a map from product id to PendingIAPInfo for the purchases being handed back.
     */
    public interface PendingPurchases {
        void onPurchasesRestored(DictionaryKeyValueTyped pendingPurchases);
    }
}
