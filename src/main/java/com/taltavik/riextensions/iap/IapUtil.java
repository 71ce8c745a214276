/*
 * Checks purchases with a remote validation server and keeps a persisted queue of checks that got
 * no answer, which a background thread retries. The queue maps productId@purchaseToken to the
 * purchase's post parameters and is saved to Storage as the map's toString.
 * parseUnverifiedPurchases reads that text back. loadUnverifiedPurchases must run first, because
 * it creates the queue and starts the retry pass. The class also sends purchase analytics events
 * and maps billing response codes.
 */
package com.taltavik.riextensions.iap;

import com.android.billingclient.api.Purchase;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.ui.dialogbox.ProgressDialog;
import com.taltavik.riextensions.ui.dialogbox.implementations.ProgressDialogAndroid;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.DictionaryKeyValueConcurrent;

import org.json.JSONObject;

public class IapUtil {
    /**
     * Null until loadUnverifiedPurchases runs, so add and remove depend on that call.
     */
    public static DictionaryKeyValueConcurrent unverifiedPurchases;
    /**
     * Background retry pass; each startVerificationThread call replaces it.
     */
    public static Thread verifyThread;
    /**
     * When true, the whole queue is logged after each change.
     */
    public static boolean debugLogging = false;

    public static DictionaryKeyValueConcurrent getUnverifiedPurchases() {
        return unverifiedPurchases;
    }

    public static void log(String msg) {
        Debug.log("IapUtil >> " + msg);
    }

    public static void logMessage(String msg) {
        log(msg);
    }

    public static void trackPurchaseStarted(String productId) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("productID", productId);
        AnalyticsManager.logRIEvent("ri_iap_purchase", params, false);
    }

    /**
     * product.purchase and product.type must be non-null because both are dereferenced. A price
     * that cannot be parsed is reported as 0.0.
     */
    public static void trackPurchaseFinished(IAPProduct product) {
        double price = 0.0;
        try {
            price = Utility.parsePrice(product.price);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Analytics event
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("productName", product.name);
        params.put("productId", product.productId);
        params.put("productPrice", price);
        // An order with no order id gets a placeholder in this event, while the payment event
        // below still receives the raw null.
        if(product.purchase.orderId != null) {
            params.put("productTransactionId", product.purchase.orderId);
        }else{
            params.put("productTransactionId", "null_or_promo_code");
        }
        params.put("currencyCode",product.currencyCode);
        params.put("countryCode", ExtensionManager.countryCode);

        AnalyticsManager.logRIEvent("ri_iap_purchase_finished", params, false);

        // Products of type "inapp" also log a second event with the same parameters.
        if(product.type.equals("inapp")) AnalyticsManager.logRIEvent("ri_iap_only_finished", params, false);

        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        dictionaryKeyValue.put("currencyCode", product.currencyCode);
        AnalyticsManager.logPaymentEvent(product.name, product.productId, 1, price, product.currencyCode, product.purchase.orderId, dictionaryKeyValue);
    }

    public static void trackPurchaseCancelled(String productId) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("productID", productId);
        // Adds the current network state to the cancellation event.
        params.put("isInternetConnected", Utility.isNetworkConnected());
        AnalyticsManager.logRIEvent("ri_iap_purchaseCancelled", params, false);
    }

    // Maps a billing response code to the extension's own response code.
    public static int mapResponseCode(int billingResponseCode) {
        // Example: billing code 7 maps to 103, and any code not listed, such as 3 or a negative
        // one, maps to 105.
        switch (billingResponseCode) {
            case 0:
                return 101;
            case 1:
                return 102;
            case 7:
                return 103;
            case 8:
                return 104;
            default:
                return 105;
        }
    }

    /**
     * Reverses the map's toString. Braces and every space are stripped, entries are split on
     * commas, and each entry is split at its first "=". Example: "{gems@tok=&app_id=x}" yields key
     * "gems@tok" and value "&app_id=x".
     */
    public static void parseUnverifiedPurchases(String text) {
        String[] lines = null;
        try {
            text = text.replace("{", "");
            text = text.replace("}", "");
            text = text.replace(" ", "");
            lines = text.split(",");
            for (int i = 0; i < lines.length; i++) {
                String s = lines[i];
                int idx = s.indexOf("=");
                String productID = s.substring(0, idx);
                String originJSON = s.substring(idx + 1);
                unverifiedPurchases.put(productID, originJSON);
            }
        } catch (Exception e) {
            // With empty text, split returns one empty string, indexOf gives -1 and substring
            // throws, so this branch logs that there are none.
            if(text.length() == 0) Debug.log("no unverified purchases");
            else e.printStackTrace();
        }
    }

    /**
     * Replaces the queue with what Storage holds, then starts a retry pass over it.
     */
    public static void loadUnverifiedPurchases() {
        unverifiedPurchases = new DictionaryKeyValueConcurrent();
        String text = Storage.getValue("unverifiedPurchases", "");
        parseUnverifiedPurchases(text);
        startVerificationThread();
    }

    /**
     * Rewrites the whole persisted queue on every change; a repeated key replaces its earlier
     * value.
     */
    public static void addUnverifiedPurchase(String productID, String originJSON) {
        unverifiedPurchases.put(productID, originJSON);
        String text = unverifiedPurchases.toString();
        Storage.save("unverifiedPurchases", text);
        if(debugLogging) log("UnverifiedPurchases: " + unverifiedPurchases.toString());
    }

    public static void removeUnverifiedPurchase(String productID) {
        unverifiedPurchases.remove(productID);
        String text = unverifiedPurchases.toString();
        Storage.save("unverifiedPurchases", text);
        if(debugLogging) log("UnverifiedPurchases: " + unverifiedPurchases.toString());
    }

    /**
     * A null item type throws before any dialog or network work.
     */
    public static IAPVerificationResponse verifyPurchase(IAPPurchase purchase, String itemType, boolean showDialog) {
        if(itemType == null) throw new IllegalArgumentException("Item Type cannot be null..");
        // purchase.purchase must be a billing-library Purchase or the cast throws.
        Purchase purchaseDetails = (Purchase) purchase.purchase;
        ProgressDialog progressDialog = new ProgressDialogAndroid();
        if(showDialog) {
            progressDialog.setMessage2("Please wait...");
            progressDialog.setVisible(true);
        }
        // When offline, returns no_internet with isValid false and queues nothing. The dialogs
        // appear only when showDialog is set.
        if (Utility.isNetworkConnected() == false) {
            if(showDialog) {
                DialogboxManager.showDialog(-1, "Error", "Purchase failed to complete, Please connect to the internet and restart your game to claim your rewards",new String[]{"OK"}, null);
                progressDialog.setVisible(false);
                progressDialog.hide2();
            }

            return new IAPVerificationResponse(IAPVerificationResponse.noInternetStatus, false);
        }

        log("Utility.java >>> Verifying purchase");
        String developerPayload = purchaseDetails.getDeveloperPayload();
        // A missing or empty payload is replaced by the device id.
        if (developerPayload == null || developerPayload.equals(""))
            developerPayload = Utility.getDeviceUid();

        String encodedPostString = Utility.encodeParams(Utility.getPostParamsWithFlag(true));

        // Only this purchase-specific part is queued on failure, so a retry can put fresh common
        // parameters in front of it. Only the purchase's first product is sent.
        String tempPostString = "&app_id=" + purchaseDetails.getPackageName()
                + "&product_id=" + ((String) purchaseDetails.getProducts().get(0))
                + "&purchase_id=" + purchaseDetails.getPurchaseToken()
                + "&developer_payload=" + developerPayload
                + "&item_type=" + itemType
                + "&appVersionIap=" + Utility.getAppVersionCode();

        encodedPostString += tempPostString;

        String response = Utility.getServerResponse("https://iap-validation.example/iap/validate_iap/validate.php", encodedPostString, "POST");

        System.out.println("InAppBillingV5 : Validate Response Realtime: " + response);
        // The progress dialog is hidden on every path past this point.
        progressDialog.setVisible(false);
        progressDialog.hide2();
        try {
            // With no response, the check is queued under productId@token and the result is
            // server_response_failed with isValid true.
            if (response == null) {
                addUnverifiedPurchase(buildPurchaseKey(purchase, purchaseDetails), tempPostString);
                return new IAPVerificationResponse(IAPVerificationResponse.serverResponseFailedStatus, true);
            }

            JSONObject jsonObject = new JSONObject(response);

            // The flag must be the string "1". A numeric 1 or any other value falls through to
            // invalid, and a missing key throws into the exception branch.
            if (jsonObject.get("is_valid_purchase").equals("1")) {
                try {
                    if (jsonObject.has("is_test_purchase")) {
                        boolean isTestPurchase = jsonObject.getBoolean("is_test_purchase");
                        // A test purchase sets adsDisabled; a non-boolean value is printed and
                        // ignored.
                        purchase.adsDisabled = isTestPurchase;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                log("Verifying purchase successful");
                // A successful check also clears any queued entry for the same purchase.
                removeUnverifiedPurchase(buildPurchaseKey(purchase, purchaseDetails));
                return new IAPVerificationResponse(IAPVerificationResponse.validFromServerStatus, true);
            }

        } catch (Exception exception) {
            // A parse failure returns the exception status with isValid true, and nothing is
            // queued.
            exception.printStackTrace();
            return new IAPVerificationResponse(IAPVerificationResponse.exceptionStatus, true);
        }

        log("Verifying purchase failed");
        // Reached when the server answered but did not mark the purchase valid.
        return new IAPVerificationResponse(IAPVerificationResponse.invalidFromServerStatus, false);
    }

    public static String buildPurchaseKey(IAPPurchase purchase, Purchase purchaseDetails) {
        // Example: product "gems" with token "abc" gives "gems@abc".
        return purchase.productId + "@" + purchaseDetails.getPurchaseToken();
    }

    // text holds the saved post parameters of an unverified purchase
    public static boolean verifySavedPurchase(String text) {

        // Sends the saved parameters after fresh common ones. Returns true only when the server
        // sends the string "1", and false on no response, bad JSON or a missing flag.
        log("Utility.java >>> Verifying saved Unverified purchase");

        String encodedPostString = Utility.encodeParams(Utility.getPostParamsWithFlag(true));
        encodedPostString += text;

        String response = Utility.getServerResponse("https://iap-validation.example/iap/validate_iap/validate.php", encodedPostString, "POST");

        System.out.println("InAppBillingV5 : Validate Response: " + response);
        if (response == null) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.get("is_valid_purchase").equals("1")) {
                try {
                    jsonObject.has("is_test_purchase");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                log("Verifying purchase successful");
                return true;
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }

        log("Verifying purchase failed");
        return false;
    }

    /**
     * Requests an interrupt on a live earlier thread, then starts a new pass.
     */
    public static void startVerificationThread() {
        try {
            if (verifyThread != null && verifyThread.isAlive()) {
                verifyThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        verifyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // When offline, the pass ends at once and every entry stays queued.
                if (Utility.isNetworkConnected() == false) {
                    return;
                }
                ArrayList keys = new ArrayList();
                Object[] strings = getUnverifiedPurchases().keys();
                for (int i = 0; i < strings.length; i++) {
                    String s = (String) strings[i];
                    String value = (String) getUnverifiedPurchases().get(s);
                    // Checks that fail stay queued for a later pass.
                    if (verifySavedPurchase(value)) {
                        logMessage("Utility.java >>> Verifying success for " + s);
                        keys.add(s);
                    }
                }

                // Removal waits until every entry has been tried, and each removal rewrites the
                // persisted queue.
                for (int j = 0; j < keys.size(); j++) {
                    removeUnverifiedPurchase((String) keys.get(j));
                }
            }
        });

        verifyThread.start();
    }

    /**
     * A null purchase counts as not purchased.
     */
    public static boolean isPurchased(IAPPurchase purchase) {
        // purchase state 1 marks a completed purchase
        return purchase != null && ((Purchase) purchase.purchase).getPurchaseState() == 1;
    }

}
