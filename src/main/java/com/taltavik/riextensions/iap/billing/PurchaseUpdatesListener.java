/*
 * Receives Play Billing purchase updates and turns them either into one IAPPurchaseResponse for
 * the purchase flow begun by start, or into verified, acknowledged and recorded purchases that
 * arrive outside that flow. start stores the expected product id, the payload and a one-shot
 * listener. onPurchasesUpdated then hands each update to a single-thread executor, which uses
 * isExpectedPurchase to pick handleForegroundPurchases or handleBackgroundPurchases. The
 * foreground path fills iAPPurchaseResponse through the set*Response helpers, delivers it once and
 * clears the listener. The fields are written by start and reset on the caller's thread and read
 * on the executor thread, so start must run before the update arrives.
 */
package com.taltavik.riextensions.iap.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.IAPVerificationResponse;
import com.taltavik.riextensions.iap.IapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PurchaseUpdatesListener implements PurchasesUpdatedListener {

    /**
     * Compared with the first product id of incoming purchases; reset and a failed submit to the
     * executor set it to "NA".
     */
    public String expectedProductId = "";
    /**
     * Result of the last handled update; start clears it to null, and handleForegroundPurchases
     * assigns it on every branch before delivering or logging it.
     */
    public IAPPurchaseResponse iAPPurchaseResponse;
    /**
     * One-shot receiver: it is set to null right after a response is delivered, so later updates
     * do not reach it until start supplies a new one.
     */
    public RealTimePurchaseResponseListener realTimePurchaseResponseListener;
    /**
     * Set by start and cleared by reset or a failed submit; the foreground path passes it to
     * verifyPurchase, while the background path always passes false.
     */
    public boolean isActive;
    /**
     * Handed to buildIAPPurchase for every purchase built in either path.
     */
    public String developerPayload;
    /**
     * A single worker thread, so updates are handled one at a time in arrival order and never
     * overlap on the shared fields.
     */
    public ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Handles purchase updates on a single background thread.
     *
     * If purchases are null, an unverified purchase of the expected product is handled first; if there is none and the
     * product is already owned, the consumed purchase of the expected product is consumed again and reported as already owned.
     *
     * Otherwise the purchases are handled as the response of the current purchase when they are the expected purchase
     * (only one product per transaction) or when the user cancelled, and as background purchases in all other cases.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        try {
            // The handlers call verifyPurchase and acknowledgePurchaseOf and wait for their
            // results, so the whole update runs on the executor rather than on the calling thread.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Holds the one recovered purchase so it can be passed to
                        // handleForegroundPurchases in place of the null list.
                        List<Purchase> responseInList = new ArrayList<>();

                        try {
                            //Without purchases, an unverified purchase of the expected product is verified first
                            if (purchases == null) {
                                Purchase getUnconsumedPurchase = InAppBillingImpl.getUnverifiedPurchase(expectedProductId);
                                if (getUnconsumedPurchase != null) {
                                    responseInList.add(getUnconsumedPurchase);
                                    // A recovered purchase always takes the foreground path, which
                                    // also notifies the listener; the return skips the normal
                                    // routing below.
                                    handleForegroundPurchases(billingResult, responseInList);
                                    return;
                                }
                                //If the product is already owned, the consumed purchase is consumed again and reported as already owned
                                Purchase getConsumedPurchase = InAppBillingImpl.getConsumedPurchase(expectedProductId);
                                // Both conditions are required: with only a consumed purchase, or
                                // only ITEM_ALREADY_OWNED, control falls through to the routing
                                // below, where a null list counts as expected and still reaches
                                // handleForegroundPurchases.
                                if ((getConsumedPurchase != null) &&
                                        billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                    InAppBillingImpl.consumePurchase(getConsumedPurchase, true);

                                    setAlreadyOwnedResponse();
                                    if (realTimePurchaseResponseListener != null) {
                                        // The secondary code repeats the 103 used as primary code
                                        // by setAlreadyOwnedResponse; responses built elsewhere in
                                        // this class keep -1, so this marks the recovered-owned
                                        // case.
                                        iAPPurchaseResponse.secondaryResponseCode = 103;
                                        realTimePurchaseResponseListener.onPurchaseResponse(iAPPurchaseResponse);
                                        realTimePurchaseResponseListener = null;
                                    }

                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A cancellation goes to the foreground path even when the list names
                        // other products, so the waiting listener is told; for example
                        // USER_CANCELED with purchases of two products still yields code 102.
                        if (isExpectedPurchase(purchases) || billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            handleForegroundPurchases(billingResult, purchases);
                        } else {
                            // Everything else, such as several purchases or a single purchase of a
                            // different product, is handled as arriving outside the current flow,
                            // and the listener is not called.
                            handleBackgroundPurchases(billingResult, purchases);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            // Execute the runnable in the executor
            executorService.execute(runnable);
        } catch (Exception e) {
            // Reached when the executor rejects the task, for example after it has been shut down;
            // the flow ends with code 105 and the listener is not called.
            setVerificationFailedResponse(null);
            isActive = false;
            expectedProductId = "NA";
            e.printStackTrace();
        }
    }

    /**
     * Verifies and acknowledges each PURCHASED item of an OK or ITEM_ALREADY_OWNED update,
     * skipping pending and other states, and records every item that ends valid with
     * addGlobalPurchase. USER_CANCELED only overwrites iAPPurchaseResponse with code 102, and no
     * listener is ever called from here.
     */
    public final void handleBackgroundPurchases(BillingResult billingResult, List<Purchase> purchases) {
        int variety = billingResult.getResponseCode();

        if (purchases != null) {
            InAppBillingImpl.log("purchase response received Response Code is :" + billingResult.getResponseCode());
            InAppBillingImpl.log("purchase response received for background purchases:" + purchases);
            switch (variety) {
                case BillingClient.BillingResponseCode.OK:
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    boolean valid = false;
                    if (purchases.size() > 0) {
                        for (int i = 0; i < purchases.size(); i++) {
                            Purchase purchase = purchases.get(i);
                            IAPProduct iapProduct;
                            // Product details are looked up by the first product id alone; any
                            // further ids of a multi-product purchase are not used.
                            IAPProduct[] iAPProducts = InAppBillingImpl.getInAppProducts(new String[]{purchase.getProducts().get(0)});
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                IAPPurchase iAPPurchase = InAppBillingImpl.buildIAPPurchase(purchase, developerPayload);
                                // Reset for each purchase so the previous item's result does not
                                // carry over.
                                valid = false;
                                // Details are used only if the first returned product has the same
                                // id; otherwise iapProduct stays null and no name or price tag is
                                // set.
                                if (iAPProducts.length > 0 && iAPProducts[0].productId.equals(purchase.getProducts().get(0))) {
                                    iapProduct = iAPProducts[0];
                                } else {
                                    iapProduct = null;
                                }


                                if (iapProduct != null) {
                                    iAPPurchase.setTag(iapProduct.name, iapProduct.price);
                                }

                                // Unacknowledged purchases are verified with isActive false
                                // whatever the flow's state; already acknowledged ones count as
                                // valid without verification.
                                if(!purchase.isAcknowledged()) {
                                    IAPVerificationResponse iAPVerificationResponse = IapUtil.verifyPurchase(iAPPurchase, iAPPurchase.itemType, false);
                                    if (iAPVerificationResponse.isValid) {
                                        // Acknowledgement is attempted before the product check,
                                        // so a purchase with no matching details can be
                                        // acknowledged yet leave valid false and not be recorded
                                        // globally.
                                        if (InAppBillingImpl.acknowledgePurchaseOf(iAPPurchase, purchase, false) && iapProduct != null) {
                                            // the purchase was acknowledged, keep it on the product and report it as finished
                                            iAPProducts[0].purchase = iAPPurchase;
                                            IapUtil.trackPurchaseFinished(iapProduct);
                                            valid = true;
                                        }
                                        InAppBillingImpl.log("Background purchase is verified :" + purchase.toString());
                                    }
                                }
                                else {
                                    InAppBillingImpl.log("Background purchase is already acknowledge :" + purchase.toString());
                                    valid = true;
                                }
                                if(valid){
                                    // record the acknowledged purchase globally
                                    InAppBillingImpl.addGlobalPurchase(iAPPurchase.productId, iAPPurchase);
                                }

                            }
                        }
                    }
                    break;

                case BillingClient.BillingResponseCode.USER_CANCELED:
                    setCancelledResponse();
                    break;
            }

        }
        // May still hold the response of an earlier flow, since the OK branch here never assigns
        // it.
        if (iAPPurchaseResponse != null) {
            InAppBillingImpl.log("background purchase response parsed :" + iAPPurchaseResponse.toString());
        }
    }

    /**
     * Builds iAPPurchaseResponse for the update, assigning it on every branch, then delivers it
     * once to the listener. Pending gives 106, cancelled 102, already owned 103 and any failure
     * 105; success carries the purchase, mapResponseCode of the billing code and the verification
     * response.
     */
    public final void handleForegroundPurchases(BillingResult billingResult, List<Purchase> purchases) {
        int variety = billingResult.getResponseCode();

        if (purchases != null) {
            InAppBillingImpl.log("purchase response received Response Code is :" + billingResult.getResponseCode());
            InAppBillingImpl.log("purchase response received :" + purchases);
            switch (variety) {
                case BillingClient.BillingResponseCode.OK:
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    boolean valid = false;
                    if (purchases.size() > 0) {
                        // Only the first purchase is examined.
                        Purchase purchase = purchases.get(0);

                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            setPendingResponse();
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            IAPPurchase iAPPurchase = InAppBillingImpl.buildIAPPurchase(purchase, developerPayload);
                            // Here isActive is passed, unlike the background path, which always
                            // passes false.
                            IAPVerificationResponse iAPVerificationResponse = IapUtil.verifyPurchase(iAPPurchase, iAPPurchase.itemType, isActive);
                            if (iAPVerificationResponse.isValid) {
                                // Acknowledgement happens before the product check, so a valid
                                // purchase of a product other than expectedProductId is
                                // acknowledged but still reported as 105.
                                valid = InAppBillingImpl.acknowledgePurchaseOf(iAPPurchase, purchase, true);

                                if (valid && purchase.getProducts().get(0).equals(expectedProductId)) {
                                    InAppBillingImpl.log("purchase is verified :" + purchase);
                                    iAPPurchaseResponse = new IAPPurchaseResponse(iAPPurchase, IapUtil.mapResponseCode(variety), iAPVerificationResponse);
                                } else {
                                    setVerificationFailedResponse(iAPVerificationResponse);
                                }
                            } else {
                                // Only a failure whose status equals noInternetStatus is stored
                                // with addUnverifiedPurchase; every failed verification is
                                // reported as 105 with its verification response attached.
                                if (iAPVerificationResponse.responseStatus.equals(IAPVerificationResponse.noInternetStatus)) {
                                    InAppBillingImpl.addUnverifiedPurchase(iAPPurchase);
                                }
                                setVerificationFailedResponse(iAPVerificationResponse);
                            }
                        } else {
                            setVerificationFailedResponse(null);
                        }
                    } else {

                        // An empty list with ITEM_ALREADY_OWNED gives 103, while an empty list
                        // with OK is a failure, 105.
                        if (variety == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            setAlreadyOwnedResponse();
                        } else {
                            setVerificationFailedResponse(null);
                        }
                    }
                    break;

                case BillingClient.BillingResponseCode.USER_CANCELED:
                    setCancelledResponse();
                    break;
                default:
                    setVerificationFailedResponse(null);
            }

        } else {
            // A null list, such as when recovery in onPurchasesUpdated found nothing, is mapped
            // from the billing code alone.
            if (variety == BillingClient.BillingResponseCode.USER_CANCELED) {
                setCancelledResponse();
            } else if (variety == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                setAlreadyOwnedResponse();
            } else {
                setVerificationFailedResponse(null);
            }
        }

        // Delivery happens at most once per start because the listener is cleared right after.
        if (realTimePurchaseResponseListener != null) {
            realTimePurchaseResponseListener.onPurchaseResponse(iAPPurchaseResponse);
            realTimePurchaseResponseListener = null;
        }

        // Not null here, since every branch above assigns iAPPurchaseResponse.
        InAppBillingImpl.log("purchase response parsed :" + iAPPurchaseResponse.toString());
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * @param purchases
     * @return true if the purchases are the response of the current purchase: none, or exactly one purchase of the expected product
     */
    public final boolean isExpectedPurchase(List<Purchase> purchases) {
        // A null list counts as expected, and only the first product id of the single purchase is
        // compared; for example one purchase of [expected, other] matches.
        return (purchases == null ||
                (purchases.size() == 1 && expectedProductId != null && purchases.get(0).getProducts().get(0).equals(expectedProductId)));
    }

    public void reset() {
        // The listener and the last response are left as they are.
        expectedProductId = "NA";
        isActive = false;
    }

    /**
     * The helpers use 103 already owned, 102 cancelled, 105 failure and 106 pending, each with a
     * null purchase.
     */
    public final void setAlreadyOwnedResponse() {
        iAPPurchaseResponse = new IAPPurchaseResponse(null, 103, null);
    }

    public final void setCancelledResponse() {
        iAPPurchaseResponse = new IAPPurchaseResponse(null, 102, null);
    }

    public final void setVerificationFailedResponse(IAPVerificationResponse iAPVerificationResponse) {
        iAPPurchaseResponse = new IAPPurchaseResponse(null, 105, iAPVerificationResponse);
    }

    /**
     * Begins a flow: clears the previous response and replaces the one-shot listener, which the
     * executor reads only when the update is handled.
     */
    public void start(RealTimePurchaseResponseListener realTimePurchaseResponseListener1, String expectedProductId1, String developerPayload1) {
        isActive = true;
        iAPPurchaseResponse = null;
        this.developerPayload = developerPayload1;
        expectedProductId = expectedProductId1;
        realTimePurchaseResponseListener = realTimePurchaseResponseListener1;
    }

    public final void setPendingResponse() {
        iAPPurchaseResponse = new IAPPurchaseResponse(null, 106, null);
    }
}
