/*
 * Wraps the Google Play Billing client in blocking static calls that restore, buy, acknowledge and
 * consume purchases, and that price products. initBilling must run first: it creates the client
 * and the purchase dictionaries, connects with up to three attempts, then loads subscription
 * history into trialEligibilityCache. purchaseProduct fetches product details, launches the
 * billing flow on the main thread, and polls a flag until PurchaseUpdatesListener delivers a
 * response; it then turns the response code into a dialog and dictionary updates. queryPurchases
 * rebuilds ownership from the store, verifying and acknowledging unacknowledged purchases and
 * sorting them into globalPurchases or unverifiedPurchases. consumePurchase and addGlobalPurchase
 * share consumedPurchases, so a product being consumed is not listed as owned again.
 */
package com.taltavik.riextensions.iap.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.ActiveSubscriptionInfo;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.IapUtil;
import com.taltavik.riextensions.ui.dialogbox.ProgressDialog;
import com.taltavik.riextensions.ui.dialogbox.implementations.ProgressDialogAndroid;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.DictionaryKeyValueConcurrent;

import java.util.List;

/**
 * All state is static, so each process has one billing client and one set of purchase
 * dictionaries, and a call to initBilling replaces all of them.
 */
public class InAppBillingImpl {
    /**
     * Built by initBilling and set to null by endBillingConnection; every query, acknowledge and
     * consume call here goes through it, so those calls belong between the two.
     */
    public static BillingClient billingClient;
    /**
     * Counts connection attempts in initBilling; the connect loop stops after the third attempt.
     */
    public static int retryCount;
    /**
     * billingReady is written by the connection callbacks through setBillingReady;
     * purchaseInProgress is set by purchaseProduct before its async work and cleared on each of
     * its exits after that point.
     */
    public static boolean billingReady,purchaseInProgress;
    /**
     * Only stored by setPendingPurchases and returned by getPendingPurchases here.
     */
    public static IAP.PendingPurchases pendingPurchases;

    /**
     * Maps a product id to its IAPPurchase for owned purchases that are acknowledged or were just
     * fulfilled; addGlobalPurchase refuses ids that are present in consumedPurchases.
     */
    public static DictionaryKeyValueConcurrent globalPurchases;
    /**
     * Maps a product id to the raw Purchase while consumption is under way; the entry is removed
     * only when the consume callback reports OK.
     */
    public static DictionaryKeyValueConcurrent consumedPurchases;
    /**
     * Maps a product id to an IAPPurchase that could not be verified, acknowledged or matched to
     * product details; a successful acknowledgement removes the entry.
     */
    public static DictionaryKeyValueConcurrent unverifiedPurchases;
    /**
     * Registered as the client's purchase listener in initBilling; purchaseProduct starts it with
     * a callback for each purchase and resets it on every exit.
     */
    public static PurchaseUpdatesListener purchaseUpdatesListener;

    // products found in the subscription history are marked as not eligible for a free trial
    public static final DictionaryKeyValueConcurrent trialEligibilityCache = new DictionaryKeyValueConcurrent();
    /**
     * Volatile because the history callback thread writes it while other threads may read it; it
     * is false from queryPurchaseHistory until onPurchaseHistoryResponse has filled the cache.
     */
    public static volatile boolean trialCacheReady = false;

    /**
     * Returns at once; the subscription history arrives later in onPurchaseHistoryResponse, and
     * trialCacheReady stays false until then.
     */
    public static void queryPurchaseHistory() {
        trialCacheReady = false;
        billingClient.queryPurchaseHistoryAsync(
            QueryPurchaseHistoryParams.newBuilder().setProductType("subs").build(),
            (result, records) -> onPurchaseHistoryResponse(result, records)
        );
    }

    /**
     * Blocks the calling thread for the whole purchase: it polls with 32 ms sleeps first for
     * product details and then for the listener's purchase response. The launch itself is posted
     * to the main thread. The response code then selects the dialog, the dictionary update and the
     * tracking call, and the response object is returned, with null returned only for code 102.
     */
    public static IAPPurchaseResponse purchaseProduct(String productId, String type, boolean showAlert){

        try {
            IapUtil.trackPurchaseStarted(productId);

            // An active listener or the flag means another purchase is running; the flag is left
            // untouched here so that purchase keeps its lock.
            if(purchaseUpdatesListener.isActive() || purchaseInProgress)
            {
                if(showAlert)
                {
                    IAP.showDialog(100010,"Please Wait", "Purchase already in progress", new String[]{"OK"},null);
                }
                IapUtil.trackPurchaseCancelled(productId);
                return new IAPPurchaseResponse(null,105,null);
            }

            // Set before any async work so a concurrent caller is turned away at the check above.
            purchaseInProgress = true;
            // One-element arrays let the anonymous listeners write results that this method reads,
            // since captured locals must be effectively final.
            boolean[] ss = new boolean[1];
            final ProductDetails[] tempProductDetails = {null};
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(type).build();


            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(new BillingParamsList<QueryProductDetailsParams.Product>().addParam(product))
                            .build();

            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                    // Only one product was requested, so only the first details entry is used; an
                    // empty list leaves the slot null.
                    if(productDetailsList.size() > 0) {
                        tempProductDetails[0] = productDetailsList.get(0);
                    }
                    ss[0] = true;
                }

            });

            // The loop ends only once the details callback has run.
            while (!ss[0]) {
                Utility.sleepMillis(32);
            }

            // No details for the id ends the purchase through failPurchase, which shows the
            // failure dialog, resets the listener and tracks a cancellation.
            if(tempProductDetails[0] == null)
            {
                purchaseInProgress = false;
                return failPurchase(productId);
            }
            BillingFlowParams.ProductDetailsParams productDetailsParams = null;

            try {
                // A subscription needs an offer token, and the token is taken from the first
                // offer; one-time products need only the details.
                if(type.equals("subs"))
                {
                    ProductDetails.SubscriptionOfferDetails offerDetails = null;
                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = tempProductDetails[0].getSubscriptionOfferDetails();
                    if (subscriptionOfferDetails != null && subscriptionOfferDetails.size() > 0) {
                        offerDetails = subscriptionOfferDetails.get(0);
                    }
                    productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(tempProductDetails[0])
                    .setOfferToken(offerDetails.getOfferToken())
                    .build();
                }
                else
                {
                    productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(tempProductDetails[0])
                    .build();
                }

            } catch (Exception exception) {
                exception.printStackTrace();
                if(tempProductDetails[0] == null)
                {
                    purchaseInProgress = false;
                    return failPurchase(productId);
                }
            }

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(new BillingParamsList<BillingFlowParams.ProductDetailsParams>().addParam(productDetailsParams))
                    .build();

            log("Waiting for Purchase Flow Response...");
            IAPPurchaseResponse[] tempPurchaseResponse = {null};
            boolean[] waitingForResponse = {false};

            // Final copy captured by the Runnable that launches the flow.
            final BillingFlowParams finalBillingFlowParams = billingFlowParams;

            // The listener is started before the flow is launched, so its callback is in place
            // before any purchase update can arrive; the callback stores the response and raises
            // the flag polled below.
            purchaseUpdatesListener.start(new RealTimePurchaseResponseListener() {
                @Override
                public void onPurchaseResponse(IAPPurchaseResponse purchaseResponse) {
                    if(Utility.isOnMainThread())
                    {
                        log("is on main thread...");
                    }
                    log("Purchase flow response received...");
                    tempPurchaseResponse[0] = purchaseResponse;
                    waitingForResponse[0] = true;

                }
            },productId,type);
            // launchBillingFlow needs an Activity, so the shared activity context is cast and the
            // call is run on the main thread; its result code is only logged, and the outcome
            // arrives through the listener.
            Utility.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    BillingResult result = getBillingClient().launchBillingFlow((Activity) ExtensionManager.activityContext, finalBillingFlowParams);
                    log("Billing Result " + result.getResponseCode());
                }
            });



            // Waits until the listener callback above has stored a response.
            while(!waitingForResponse[0])
            {
                Utility.sleepMillis(32);
            }

            log("Response Code is..." + tempPurchaseResponse[0].responseCode);
            IAPPurchaseResponse response = tempPurchaseResponse[0];
            int responseCode = response.responseCode;
            // Code 106 is returned with responseCode 105 and secondaryResponseCode 106, so callers
            // that test only the primary code take the 105 path and can still read 106 from the
            // secondary.
            if(responseCode == 106)
            {
                response.responseCode = 105;
                response.secondaryResponseCode = 106;
                IAP.showDialog(100010,"Pending","Purchase Pending, it will be completed in few minutes..", new String[]{"OK"},null);
            }
            else if(responseCode == 103)
            {
                // For 103 the owned purchase is looked up in globalPurchases; response and
                // tempPurchaseResponse[0] are the same object, so the check below tests this
                // lookup.
                response.purchase = (IAPPurchase)globalPurchases.get(productId);
                if(tempPurchaseResponse[0].purchase != null)
                {
                    IAP.showDialog(100010,"Already Owned", "You Already Own this item",new String[]{"OK"}, null);
                    IapUtil.trackPurchaseFinished(buildIAPProduct( tempProductDetails[0].getProductId(), tempProductDetails[0],type));
                }
                else
                {
                    //it is owned and need to be fetched
                    queryPurchasesNoWait();

                    //we need to notify that purchase needs to be completed
                    if(tempPurchaseResponse[0].secondaryResponseCode == 103)
                    {
                        IAP.showDialog(100010,"Already Owned", "You Already Own this item",new String[]{"OK"}, null);
                    }
                    else
                    {
                        IAP.showDialog(100010,"Pending","Purchase Pending, try again in few mins..", new String[]{"OK"},null);
                    }
                    // When no cached purchase was found, a non-blocking purchase refresh has been
                    // started, and the caller gets the same 105/106 pair as the pending branch
                    // whichever dialog was shown.
                    tempPurchaseResponse[0].responseCode = 105;
                    tempPurchaseResponse[0].secondaryResponseCode = 106;
                }
            }
            else if(response.purchase != null)
            {
                // Any response that carries a purchase and is not 103 or 106 is handled as
                // success; only 101 gets the thank-you text and the others get the
                // already-purchased text.
                if(responseCode == 101)
                    IAP.showDialog(100010,"Success", "Purchase Successful, Thank you!", new String[]{"Ok"},null);
                else
                    IAP.showDialog(100010,"Success","You have already purchased this item", new String[]{"Ok"},null);

                // Skipped silently when the id is still in consumedPurchases.
                addGlobalPurchase(productId, tempPurchaseResponse[0].purchase);
                log("<<GlobalPurchaseDict>> Adding to Dict flow: "+ productId);

                // buildIAPProduct attaches the purchase from globalPurchases; when that lookup
                // finds nothing, for example because the add above was refused, the response's
                // purchase is attached instead before tracking.
                IAPProduct purchasedProduct = buildIAPProduct(tempProductDetails[0].getProductId(), tempProductDetails[0],type);
                if(purchasedProduct != null) {
                    if(purchasedProduct.purchase == null) {
                        purchasedProduct.purchase = tempPurchaseResponse[0].purchase;
                    }
                    IapUtil.trackPurchaseFinished(purchasedProduct);
                }

            }
            else if(responseCode == 105)
            {
                // 105 without a purchase picks its dialog by whether a server verification
                // response is attached.
                if(response.serverVerificationResponse != null)
                    IAP.showDialog(100010,"Failed", "There is an issue while verifying the purchase, please connect to the internet to complete the purchase and get your rewards",new String[]{"OK"},null);
                else
                    IAP.showDialog(100010,"Failed", "Purchase Failed, if this is an error, please contact us at support@company.example",new String[]{"OK"},null);
            }
            else if(responseCode == 102)
            {
                // 102 cleans up and returns null rather than the response, so callers must handle
                // a null result.
                IapUtil.trackPurchaseCancelled(productId);
                purchaseUpdatesListener.reset();
                purchaseInProgress = false;
                IAP.showDialog(100010,"Cancelled", "Purchase Cancelled, if this is an error, please contact us at support@company.example",new String[]{"OK"},null);
                return null;
            }

            // Every remaining path, including codes not matched above, resets the listener,
            // releases the lock and returns the response object.
            purchaseUpdatesListener.reset();
            purchaseInProgress = false;
            return tempPurchaseResponse[0];

        }catch (Exception e)
        {
            // Any exception resets the listener and releases the lock, then ends in failPurchase,
            // which resets the listener again and returns a 105 response.
            purchaseUpdatesListener.reset();

            e.printStackTrace();
            purchaseInProgress = false;
            return failPurchase(productId);
        }
    }

    /**
     * Entry point for one-time products; an exception escaping purchaseProduct becomes a 105
     * response with no dialog.
     */
    public static IAPPurchaseResponse purchaseInApp(String productId, boolean showAlert){
        try {
            return purchaseProduct(productId,BillingClient.ProductType.INAPP,showAlert);
        }catch (Exception e)
        {
            e.printStackTrace();
            return new IAPPurchaseResponse(null,105,null);
        }
    }

    /**
     * Entry point for subscriptions, with the same exception handling as purchaseInApp.
     */
    public static IAPPurchaseResponse purchaseSubscription(String productId, boolean showAlert){
        try {
            return purchaseProduct(productId,BillingClient.ProductType.SUBS,showAlert);
        }catch (Exception e)
        {
            e.printStackTrace();
            return new IAPPurchaseResponse(null,105,null);
        }
    }


    /**
     * Same as queryPurchases(true).
     */
    public static void queryPurchasesAndWait() {
        queryPurchases(true);
    }

    /**
     * Issues two independent async queries, one for one-time products and one for subscriptions;
     * their callbacks work only through the shared dictionaries and IAP.activeSubscriptions, and
     * may run in either order.
     */
    public static void queryPurchases(boolean wait) {
        //Query Non Subs and cache it
        final boolean[] waitTillDone = {wait};
        QueryPurchasesParams inAppPurchaseQueryBuilder = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
                billingClient.queryPurchasesAsync(inAppPurchaseQueryBuilder, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                        if(Utility.isOnMainThread())
                        {
                            log("Is on Main Thread...");
                        }
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Each purchase is keyed by its first product id, and getInAppProducts
                            // blocks inside this callback until its own details query returns, so
                            // each purchase costs one details round trip.
                            if (purchaseList.size() > 0) {
                                log("Billing Has Purchases = " + purchaseList.size());
                                String id = "";

                                for (int i = 0; i < purchaseList.size(); i++) {
                                    id = purchaseList.get(i).getProducts().get(0);
                                    IAPProduct[] items = getInAppProducts(new String[]{id});
                                    Purchase purchase = purchaseList.get(i);
                                    // Only PURCHASED entries are processed; PENDING ones are only
                                    // logged and other states are ignored.
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        boolean purchaseAcknowledged = false;
                                        IAPPurchase iapPurchase = buildIAPPurchase(purchase, BillingClient.ProductType.INAPP);


                                        // Details count only when the returned product id matches
                                        // the purchase's id; otherwise item stays null.
                                        IAPProduct item = (items.length > 0 && items[0] != null && items[0].productId.equals(id)) ? items[0] : null;
                                        if (item != null) {
                                            // Copies the product's name and description onto the
                                            // purchase record.
                                            iapPurchase.setTag(item.name, item.description);
                                        }

                                        //purchase is not acknowledge;
                                        if (!purchase.isAcknowledged()) {
                                            // Verification runs with the non-real-time flag, then
                                            // acknowledgement without a progress dialog, then
                                            // tracking once the product details are known.
                                            log("purchase is not verified :" + purchase);
                                            if (IapUtil.verifyPurchase(iapPurchase, iapPurchase.itemType, false).isValid) {
                                                log("purchase is verified And Ready to be fulfilled:" + purchase);
                                                purchaseAcknowledged = acknowledgePurchaseOf(iapPurchase, purchase,false);
                                                if(purchaseAcknowledged && item != null)
                                                {
                                                    item.purchase = iapPurchase;
                                                    IapUtil.trackPurchaseFinished(item);
                                                }
                                            }

                                            // A purchase that failed verification or
                                            // acknowledgement, or whose details were missing, goes
                                            // to unverifiedPurchases and skips the global add. A
                                            // verified and acknowledged purchase with no details
                                            // is first removed from unverifiedPurchases by
                                            // acknowledgePurchase and then added back here.
                                            if (!purchaseAcknowledged || item == null) {
                                                log("<<UnverifiedPurchaseDict>> Adding to dict query : " + purchase.getProducts().get(0));
                                                addUnverifiedPurchase(iapPurchase);
                                                continue;
                                            }
                                        } else {
                                            log("purchase is acknowledged :" + purchase.getProducts().get(0));
                                        }
                                        log("<<GlobalPurchaseDict>> Adding to dict query : " + purchase.getProducts().get(0));
                                        // Acknowledged purchases and freshly fulfilled ones are
                                        // stored under the purchase's first product id.
                                        addGlobalPurchase(iapPurchase.productId,iapPurchase);

                                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                        log("Purchase is Pending :" + purchase);
                                    }
                                }
                            }
                        }
                        // Cleared whatever the result code, once this callback has finished.
                        waitTillDone[0] = false;
                    }
                });


        QueryPurchasesParams subsRequest = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        billingClient.queryPurchasesAsync(subsRequest, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                if(Utility.isOnMainThread())
                {
                    log("Subs Response on Main thread....");
                }
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    // The active subscription map is cleared only when the query succeeds with at
                    // least one purchase; an empty or failed response keeps the earlier entries.
                    if(purchaseList.size() > 0) {

                        IAP.activeSubscriptions.clear();

                        Purchase purchase;
                        for (int i = 0; i < purchaseList.size(); i++) {
                            purchase = purchaseList.get(i);
                            if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                            {
                                // Every product id of a purchased subscription is marked active
                                // before verification, so a subscription that ends up in
                                // unverifiedPurchases is still listed as active.
                                for(String id : purchase.getProducts())
                                {
                                    ActiveSubscriptionInfo activeSubscriptionInfo = new ActiveSubscriptionInfo(id);
                                    IAP.activeSubscriptions.put(id, activeSubscriptionInfo);
                                }

                                IAPPurchase iapPurchase = buildIAPPurchase(purchase, BillingClient.ProductType.SUBS);

                                //Check if its not Acknowledged....
                                if (!purchase.isAcknowledged()) {
                                    // A subscription counts as fulfilled only when it verifies, is
                                    // acknowledged and its details come back with a matching id.
                                    log("purchase is not acknowledged :" + purchase);
                                    boolean purchaseFulfilled = false;
                                    if (IapUtil.verifyPurchase(iapPurchase, iapPurchase.itemType, false).isValid)
                                    {
                                        log("purchase is verified :" + purchase);
                                        boolean purchaseAcknowledged = acknowledgePurchaseOf(iapPurchase, purchase,false);
                                        String id = purchase.getProducts().get(0);
                                        IAPProduct[] items = getSubscriptionProducts(new String[]{id});
                                        if (purchaseAcknowledged && items.length > 0 && items[0] != null && items[0].productId.equals(id)) {
                                            items[0].purchase = iapPurchase;
                                            IapUtil.trackPurchaseFinished(items[0]);
                                            purchaseFulfilled = true;
                                        }
                                    }

                                    // Unfulfilled subscriptions are parked in unverifiedPurchases
                                    // and kept out of globalPurchases.
                                    if (!purchaseFulfilled) {
                                        log("<<UnverifiedPurchaseDict>> Adding to dict query : " + purchase.getProducts().get(0));
                                        addUnverifiedPurchase(iapPurchase);
                                        continue;
                                    }
                                } else {
                                    log("purchase is acknowledged :" + purchase);
                                }
                                //add to global purchase dict
                                log("<<GlobalPurchaseDict>> Adding to dict query : " + purchase.getProducts().get(0));
                                // Same keying as the one-time branch: the first product id of the
                                // purchase.
                                addGlobalPurchase(iapPurchase.productId,iapPurchase);
                            }
                        }
                    }
                }
            }
        });

        if(waitTillDone[0])
        {
            Utility.sleepMillis(32);
        }


    }

    public static void queryPurchasesNoWait() {
        queryPurchases(false);
    }

    /**
     * Shorthand for getProducts with the one-time product type.
     */
    public static IAPProduct[] getInAppProducts(String[] itemId){
        return getProducts(itemId, BillingClient.ProductType.INAPP);
    }

    /**
     * Sends one details query for all ids, blocks until the callback runs, then maps the results
     * back into input order. An id with no details gets a null slot: ids {"a","b"} with only "b"
     * returned gives {null, b}.
     */
    public static IAPProduct[] getProducts(String[] productId, String productType){

        IAPProduct[] items = new IAPProduct[productId.length];

        ArrayList<IAPProduct> result = new ArrayList<>();
        boolean[] ss = new boolean[1];
        // The flag starts true and the callback sets it false, the reverse of the other wait flags
        // in this class.
        ss[0] = true;
        BillingParamsList<QueryProductDetailsParams.Product> params = new BillingParamsList<>();
        for (int i = 0; i < productId.length; i ++) {
            // String concatenation turns a null id into the text "null" rather than throwing here.
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId("" + productId[i]).setProductType(productType).build();
            params.add(product);
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(params).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList1) {
                // A non-OK result leaves the result list empty, so every returned slot is null.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for(int i = 0; i < productDetailsList1.size(); i ++)
                    {
                        ProductDetails productDetails1 = productDetailsList1.get(i);
                        IAPProduct product = buildIAPProduct(productDetails1.getProductId(), productDetailsList1.get(i), productType);
                        // For one-time products the details carry no subscription offers, so this
                        // leaves the product unchanged.
                        applyProductPricing(productDetails1,product);
                        result.add(product);
                    }
                }
                ss[0] = false;
            }
        });
        // Polls every 32 ms until the callback has filled the result list.
        while (ss[0]) {
            Utility.sleepMillis(32);
        }
        // Matching by id restores the caller's order whatever order the store returns.
        for (int i = 0; i < items.length; i ++) {
            items[i] = findProduct(productId[i],result);
        }
        return items;
    }


    public static IAPProduct[] getSubscriptionProducts(String[] itemId){
        return getProducts(itemId, BillingClient.ProductType.SUBS);
    }

    public static void setPendingPurchases(IAP.PendingPurchases pendingPurchases){
        InAppBillingImpl.pendingPurchases = pendingPurchases;
    }

    /**
     * Returns the value just assigned, so the result always equals the argument.
     */
    public static boolean setBillingReady(boolean billingReady) {
        return InAppBillingImpl.billingReady = billingReady;
    }

    /**
     * Pricing consists only of the subscription offer data applied below.
     */
    public static void applyProductPricing(ProductDetails productDetails, IAPProduct product) {
        applySubscriptionOffers(productDetails, product);
    }

    public static BillingClient getBillingClient(){
        return billingClient;
    }

    public static DictionaryKeyValueConcurrent getConsumedPurchases(){
        return consumedPurchases;
    }

    /**
     * Blocks for up to 60 seconds while an acknowledgement is outstanding, polling every 50 ms,
     * and returns whether it counts as successful. A real-time purchase shows a progress dialog
     * during the wait. On success the product leaves unverifiedPurchases, and on failure an
     * analytics event is logged.
     */
    public static boolean acknowledgePurchase(String productId, Purchase purchase, boolean isRealTime)
    {
        // Starts true, and only a SERVICE_UNAVAILABLE acknowledgement response sets it false.
        final boolean[] success = {true};
        final boolean[] isAcknowledged = {false};
        // Keeps the text "timeout" unless the callback overwrites it with the code and debug
        // message; it is only reported when success is false.
        final String[] responseString = {"timeout"};
        ProgressDialog progressDialog = null;
        try
        {
            if(isRealTime)
            {
                // Dialog errors are swallowed so the acknowledgement still goes ahead without the
                // dialog.
                try {
                    progressDialog = new ProgressDialogAndroid();
                    progressDialog.setMessage2("Verifying Purchase...");
                    progressDialog.setVisible(true);
                }catch (Exception e)
                {

                }

                log("Purchase is a real time purchase");
            }
            else
            {
                log("Purchase is a not a real time purchase");
            }
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    responseString[0] = billingResult.getResponseCode()+"-"+ billingResult.getDebugMessage();
                    log("purchase ack response :" + responseString[0]);
                    // Any response code other than SERVICE_UNAVAILABLE counts as success here.
                    if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)
                    {
                        success[0] = true;
                    }
                    else
                    {
                        success[0] = false;
                    }
                    isAcknowledged[0] = true;
                    log("purchase ack on response "+ purchase.isAcknowledged());
                }
            };

            log("PURCHASE STATE: "+ purchase.getPurchaseState());
            // Only a PURCHASED, unacknowledged purchase is sent to the store; an acknowledged one
            // finishes at once as a success, and any other state ends the wait without a call.
            if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
                log("PURCHASE STATE IS PURCHASED: "+ purchase.getPurchaseState());
                if(purchase.isAcknowledged() == false) {
                    log("purchase is not ack " + purchase);
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
                else
                {
                    success[0] = true;
                    isAcknowledged[0] = true;
                }
            }
            else
            {
                log("purchase is Already ack " + purchase);
                isAcknowledged[0] = true;
            }

            // Counts waited milliseconds in 50 ms steps up to 60,000, so at most 1,200 polls.
            int ackSec = 0;
            while(!isAcknowledged[0] && ackSec < 1000 * 60)
            {
                ackSec += 50;
                Utility.sleepMillis(50);
            }

            // The dialog is hidden only after the wait loop has finished.
            if (progressDialog != null)
            {
                progressDialog.setVisible(false);
                progressDialog.hide2();
            }
            try
            {
                // A success removes the product from unverifiedPurchases, so a later
                // queryPurchases sees it only as acknowledged.
                if(success[0])
                {
                    unverifiedPurchases.remove(productId);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }catch (Exception exception)
        {
            exception.printStackTrace();
            success[0] = true;
        }

        try
        {
            // A failed acknowledgement is reported with the product id, order id, network state
            // and the stored response text.
            if(!success[0])
            {
                DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                dictionaryKeyValue.put("productId",productId);
                dictionaryKeyValue.put("productTransactionId", purchase.getOrderId());
                dictionaryKeyValue.put("isInternetConnected", Utility.isNetworkConnected());
                dictionaryKeyValue.put("acknowledgementResponse",responseString[0]);
                AnalyticsManager.logRIEvent("ri_iap_acknowledge_failed",dictionaryKeyValue,false);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }


        return success[0];
    }

    /**
     * Ids still in consumedPurchases are refused, so a product whose consumption is under way is
     * not listed as owned again by a later query or purchase.
     */
    public static void addGlobalPurchase(String productId, IAPPurchase  purchase){
        try{
            if(!consumedPurchases.containsKey(productId)) globalPurchases.put(productId,purchase);
        }catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Keyed by product id, so a later purchase of the same product replaces the earlier entry.
     */
    public static void addUnverifiedPurchase(IAPPurchase  purchase){
        try {
            unverifiedPurchases.put(purchase.productId, purchase);
        }catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Converts an ISO 8601 period to approximate days, with 30-day months and 365-day years: "P1W"
     * gives 7, "P3M" gives 90, "P1Y" gives 365.
     */
    public static int parsePeriodDays(String isoDuration) {
        // Null or text without the leading P gives 0.
        if (isoDuration == null || !isoDuration.startsWith("P")) {
            return 0;
        }

        String value = isoDuration.substring(1);
        int amount;
        try {
            // All digits are joined into one number; text with no digits gives parseInt("") and
            // therefore 0.
            amount = Integer.parseInt(value.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException ignored) {
            return 0;
        }

        // The unit is the first non-digit character after the P; a unit other than D, W, M or Y
        // gives 0.
        char unit = value.replaceAll("[0-9]", "").charAt(0);
        switch (unit) {
            case 'D': return amount;
            case 'W': return amount * 7;
            case 'M': return amount * 30;
            case 'Y': return amount * 365;
        }

        return 0;
    }

    /**
     * Records the purchase in consumedPurchases, removes it from globalPurchases, then sends an
     * async consume request. When saveToDisk is true the already-consumed check is skipped and the
     * consume request is sent again.
     */
    public static void consumePurchase(Purchase purchase, boolean saveToDisk){

        String productId = purchase.getProducts().get(0);

        if (consumedPurchases.containsKey(productId) && !saveToDisk)
        {
            log("Purchase is Already Consumed: "+productId);
            return;
        }

            log("<<GlobalPurchaseDict>> Removing from Dict: "+ productId);
            // Recorded before the request so addGlobalPurchase refuses the id while consumption is
            // under way.
            consumedPurchases.put(productId, purchase);
            if(globalPurchases.remove(productId) != null)
            {
                log("Removed Complete...."+productId);
            }
            else
            {
                log("Removed Failed...."+productId);
            }
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    log("Purchase Consume Response : " + billingResult.getResponseCode() + "-" + billingResult.getDebugMessage() + "- ID :"+ productId + " Token : " + purchaseToken);

                    // Only an OK result clears the entry; after a failed consume the id stays in
                    // consumedPurchases, getConsumedPurchase still returns it and
                    // addGlobalPurchase keeps refusing it.
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        getConsumedPurchases().remove(productId);
                    }

                }
            };
            log("Purchase Consume Ack Status : " + purchase.isAcknowledged());
            billingClient.consumeAsync(consumeParams, listener);

    }

    /**
     * Shows the failure dialog, resets the listener, tracks a cancellation and returns a 105
     * response; callers clear purchaseInProgress themselves.
     */
    public static IAPPurchaseResponse failPurchase(String productId)
    {
        IAP.showDialog(100010, "Failed", "Purchase Failed, Please connect to the internet and try again",new String[]{"OK"}, null);
        purchaseUpdatesListener.reset();
        IapUtil.trackPurchaseCancelled(productId);
        return new IAPPurchaseResponse(null,105,null);
    }

    /**
     * Linear scan by product id; returns null when no entry matches or an exception occurs.
     */
    public static IAPProduct findProduct(String id, ArrayList<IAPProduct> result)
    {
        try {
            for (int i = 0; i < result.size(); i++) {
                if (result.get(i).productId.equals(id)) {
                    return result.get(i);
                }
            }
        }catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return null;
    }

    public static IAP.PendingPurchases getPendingPurchases(){
        return pendingPurchases;
    }

    /**
     * One-time products take price data from the one-time offer, defaulting to "0", an empty
     * currency code and 0 micros when there is none. Subscriptions take the first phase of their
     * first offer, which for an offer opening with a free trial is that trial phase. The attached
     * purchase comes from globalPurchases under itemName, and any exception returns null.
     */
    public static IAPProduct buildIAPProduct(String itemName, ProductDetails productDetails, String type)
    {
        IAPProduct iapProduct;
        try {
            if (type.equals(BillingClient.ProductType.INAPP)) {
                String price = "0";
                String priceCurrencyCode = "";
                long priceAmountMicros = 0;
                ProductDetails.OneTimePurchaseOfferDetails priceDetails = productDetails.getOneTimePurchaseOfferDetails();

                if (priceDetails != null) {
                    price = priceDetails.getFormattedPrice();
                    priceCurrencyCode = priceDetails.getPriceCurrencyCode();
                    priceAmountMicros = priceDetails.getPriceAmountMicros();
                }
                iapProduct = new IAPProduct(productDetails.getName(), productDetails.getProductId(), productDetails.getDescription(), price, priceCurrencyCode, (IAPPurchase) globalPurchases.get(itemName), type, priceAmountMicros, "");
            } else {
                ProductDetails.SubscriptionOfferDetails offerDetails = productDetails.getSubscriptionOfferDetails().get(0);
                ProductDetails.PricingPhase pricingPhase = offerDetails.getPricingPhases().getPricingPhaseList().get(0);
                iapProduct = new IAPProduct(productDetails.getName(), productDetails.getProductId(), productDetails.getDescription() , pricingPhase.getFormattedPrice(), pricingPhase.getPriceCurrencyCode(), (IAPPurchase) globalPurchases.get(itemName), type, pricingPhase.getPriceAmountMicros(), "");
            }
        }catch (Exception exception)
        {
            exception.printStackTrace();
            iapProduct = null;
        }

        return iapProduct;
    }


    /**
     * Only the first product id is kept, and the raw Purchase is stored inside so
     * getUnverifiedPurchase can return it.
     */
    public static IAPPurchase buildIAPPurchase(Purchase purchase, String itemType)
    {
            IAPPurchase iapPurchase = new IAPPurchase(purchase.getOrderId(), purchase.getProducts().get(0),purchase.getPurchaseTime(), purchase.getPurchaseState(), purchase.getDeveloperPayload(), purchase.getPurchaseToken(), purchase.getOriginalJson(), purchase, itemType, purchase.getPackageName());
            return iapPurchase;
    }
    public static DictionaryKeyValueConcurrent getGlobalPurchases(){
        return globalPurchases;
    }

    /**
     * Returns the raw Purchase whose consumption is still recorded, or null.
     */
    public static Purchase getConsumedPurchase(String id)
    {
        if(consumedPurchases.containsKey(id)){
            return (Purchase) consumedPurchases.get(id);
        }
        return null;
    }

    /**
     * Unwraps the stored IAPPurchase back to its raw Purchase, or returns null when the id is
     * absent.
     */
    public static Purchase getUnverifiedPurchase(String id)
    {
        if(unverifiedPurchases.containsKey(id)){
            return (Purchase) ((IAPPurchase)unverifiedPurchases.get(id)).purchase;
        }
        return null;
    }

    /**
     * Blocks the caller until connection attempts end. It clears the purchase lock and readiness,
     * replaces all three dictionaries (dropping earlier contents) and the listener, and builds a
     * client with pending purchases enabled. It then connects up to three times and, only once
     * ready, starts the subscription history query.
     */
    public static void initBilling()
    {
        purchaseInProgress = false;
        billingReady = false;
        retryCount = 0;
        globalPurchases = new DictionaryKeyValueConcurrent();
        unverifiedPurchases = new DictionaryKeyValueConcurrent();
        consumedPurchases = new DictionaryKeyValueConcurrent();
        purchaseUpdatesListener = new PurchaseUpdatesListener();

        billingClient = BillingClient.newBuilder((Context)ExtensionManager.activityContext).setListener(purchaseUpdatesListener).enablePendingPurchases().build();

        // Example: a first attempt that disconnects and a second that succeeds leave retryCount at
        // 2, and the loop ends with billingReady true.
        while (retryCount < 3 && !billingReady)
        {
            retryCount++;
            final boolean[] ss = new boolean[1];
            ss[0] = false;
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Either callback ends the 100 ms polling below; a non-OK setup result leaves
                    // billingReady false, so another attempt follows while fewer than three have
                    // been made.
                    ss[0] = true;
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        setBillingReady(true);
                    }
                    //Here the billing is ready
                }
                @Override
                public void onBillingServiceDisconnected() {
                    ss[0] = true;
                    // Also runs if the service disconnects later, which clears readiness after
                    // setup.
                    setBillingReady(false);
                }
            });

            while (!ss[0])
            {
                Utility.sleepMillis(100);
            }
        }

        // When all three attempts fail, the trial cache is never loaded and trialCacheReady keeps
        // its current value.
        if(billingReady)
        {
            log("Billing is Ready...");
            queryPurchaseHistory();
        }
    }

    public static boolean isBillingReady()
    {
        return billingReady;
    }

    /**
     * Marks every product that appears in any subscription history record as ineligible. The
     * result code is not checked, and null records leave the cache unchanged but still mark it
     * ready. Entries are never removed or set back to true.
     */
    public static void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> records) {
        if (records != null) {
            for (PurchaseHistoryRecord record : records) {
                for (String sku : record.getProducts()) {
                    trialEligibilityCache.put(sku, Boolean.FALSE);
                }
            }
        }
        trialCacheReady = true;
        log("Trial eligibility cache ready");
    }

    /**
     * Writes to standard output with a fixed prefix.
     */
    public static void log(String msg)
    {
        System.out.println("InAppBillingV5 :" + msg);
    }


    /**
     * The client is set to null even when endConnection throws, so initBilling has to run again
     * before any further billing call.
     */
    public static void endBillingConnection()
    {
        try{
            if(billingClient != null){
                billingClient.endConnection();
            }
            billingClient = null;
        }catch (Exception exception) {
        }
    }


    /**
     * Passes the IAPPurchase's product id, which acknowledgePurchase uses for the
     * unverified-dictionary update and the analytics event.
     */
    public static boolean acknowledgePurchaseOf(IAPPurchase purchase, Purchase purchase1, boolean isRealTimePurchase)
    {
        return acknowledgePurchase(purchase.productId,purchase1, isRealTimePurchase);
    }

    // --- Trial helpers ---

    public static class BillingPeriodInfo {
        /**
         * unit holds "day", "week", "month" or "year", and stays null for any other letter; count
         * holds the raw number.
         */
        public String unit;
        public int count;
    }

    /**
     * Reads an ISO 8601 period such as "P1M" as count 1 and unit "month", or "P2W" as count 2 and
     * unit "week". Malformed input throws, and applySubscriptionOffers catches that.
     */
    public static BillingPeriodInfo parseBillingPeriod(String isoPeriod) {
        BillingPeriodInfo info = new BillingPeriodInfo();
        String value = isoPeriod.substring(1);
        int amount = Integer.parseInt(value.replaceAll("[^0-9]", ""));
        char unit = value.replaceAll("[0-9]", "").charAt(0);
        info.count = amount;
        switch (unit) {
            case 'D': info.unit = "day"; break;
            case 'W': info.unit = "week"; break;
            case 'M': info.unit = "month"; break;
            case 'Y': info.unit = "year"; break;
        }
        return info;
    }

    /**
     * Walks the offers in order and, within each one, treats a zero-price phase as the trial and
     * the last non-zero phase as the full price. Only the first offer with any phase is applied.
     * Example: phases [P1W free, P1M paid] give quantity 7, sku set to the formatted paid price,
     * and period "month".
     */
    public static void applySubscriptionOffers(ProductDetails details, IAPProduct product) {
        try {
            List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
            // Null offers, as for one-time products, leave the product unchanged.
            if (offers == null) return;
            for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                ProductDetails.PricingPhase trialPhase = null;
                ProductDetails.PricingPhase fullPricePhase = null;
                for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                    if (phase.getPriceAmountMicros() == 0) {
                        trialPhase = phase;
                    } else {
                        fullPricePhase = phase;
                    }
                }

                if (trialPhase != null) {
                    product.consumed = true;
                    product.quantity = parsePeriodDays(trialPhase.getBillingPeriod());
                    Boolean eligible = (Boolean) trialEligibilityCache.get(product.productId);
                    // A missing cache entry means the product was not found in history, or the
                    // history has not loaded yet, so the product counts as eligible.
                    product.active = (eligible == null) || eligible;
                }

                if (fullPricePhase != null) {
                    product.sku = fullPricePhase.getFormattedPrice();
                    BillingPeriodInfo period = parseBillingPeriod(fullPricePhase.getBillingPeriod());
                    product.period = period.unit;
                }

                // Returns after the first offer that has any phase, so later offers are never
                // applied.
                if (trialPhase != null || fullPricePhase != null) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
