/*
 * Checks a Google Play billing purchase with PlayFab and reports the outcome as a boolean.
 * validatePurchase takes the product id from the first entry of purchase.i() and looks it up
 * through findProduct. It converts the product's display price to hundredths with parsePrice, then
 * sends the purchase's original JSON and signature in a blocking ValidateGooglePlayPurchase call.
 * Every step logs through log with a fixed prefix, and an exception raised during validation is
 * caught and reported as false.
 */
package com.taltavik.riextensions.playfab.Economy;

import com.android.billingclient.api.Purchase;
import com.playfab.PlayFabClientAPI;
import com.playfab.PlayFabClientModels;
import com.playfab.PlayFabErrors;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.playfab.PlayFabManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

public class PlayFabIapValidator
{
    public static boolean validatePurchase(final Purchase purchase) {
        log("Validation started for product: " + purchase.i().get(0));
        try
        {
            // Without a PlayFab login, validation is skipped and the purchase is reported as valid
            // rather than rejected.
            if(!PlayFabManager.isLoggedIn())
            {
                log("Validation failed for product: " + purchase.i().get(0) + ", Reason: PlayFab not logged in");
                return true;
            }
            final IAPProduct product = findProduct((String) purchase.i().get(0));
            // Connectivity is checked before the product lookup result is used, so when offline a
            // dialog is shown and false is returned even for an unknown product.
            if (Utility.isInternetConnected()) {
                if (product == null) {
                    return false;
                }
                PlayFabClientModels.ValidateGooglePlayPurchaseRequest receiptRequest = new PlayFabClientModels.ValidateGooglePlayPurchaseRequest();
                // CatalogVersion stays null, so the request names no catalog version.
                receiptRequest.CatalogVersion = null;
                receiptRequest.CurrencyCode = product.currencyCode;
                receiptRequest.PurchasePrice = parsePrice(product.price);
                receiptRequest.ReceiptJson = purchase.getOriginalJson();
                receiptRequest.Signature = purchase.getSignature();
                logRequest(receiptRequest);

                // The call returns its result directly, so this thread waits for PlayFab's answer.
                final PlayFabErrors.PlayFabResult<PlayFabClientModels.ValidateGooglePlayPurchaseResult> result = PlayFabClientAPI.ValidateGooglePlayPurchase(receiptRequest);
                // Success requires no error, a non-null result and at least one fulfillment; a
                // response with an empty fulfillment list counts as a failure.
                if (result.Error == null && result.Result != null && result.Result.Fulfillments != null && result.Result.Fulfillments.size() > 0) {
                    return true;
                }
                log("Validation Failed for product: " + purchase.i().get(0) + ", Reason: " + ((result.Error != null) ? result.Error.errorMessage : result.Error.httpStatus));
            }
            else
            {
                DialogboxManager.showDialog(-1, "Error", "Please check your internet connection", new String[]{"OK"}, null, null);
                log("Validation failed for product: " + purchase.i().get(0) + ", Reason: Internet not connected");
            }
            return false;
        }
        catch (Exception e) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Validation failed for product: ");
            sb.append(purchase.i().get(0));
            sb.append(", Reason: Exception - ");
            sb.append(e.getMessage());
            log(sb.toString());
            return false;
        }
    }
    
    public static void logRequest(final PlayFabClientModels.ValidateGooglePlayPurchaseRequest validationRequest) {
        log("|---- validationRequest - receiptRequest.CatalogVersion: " + validationRequest.CatalogVersion);
        log("|---- validationRequest - receiptRequest.CurrencyCode: " + validationRequest.CurrencyCode);
        log("|---- validationRequest - receiptRequest.PurchasePrice: " + validationRequest.PurchasePrice);
        log("|---- validationRequest - receiptRequest.ReceiptJson: " + validationRequest.ReceiptJson);
        log("|---- validationRequest - receiptRequest.CatalogVersion: " + validationRequest.CatalogVersion);
    }
    
    /**
     * Requests only this id from IAP and returns the first product whose productId equals it
     * exactly; returns null when the array is null or empty, or when nothing matches.
     */
    public static IAPProduct findProduct(final String s) {
        final IAPProduct[] products = IAP.getProducts(new String[]{s});
        if (products != null && products.length > 0) {
            for (int length = products.length, i = 0; i < length; ++i) {
                final IAPProduct product = products[i];
                if (product.productId.equals(s)) {
                    return product;
                }
            }
        }
        return null;
    }
    
    /**
     * Keeps only digits, commas and dots, turns commas into dots, scales by 100 and truncates,
     * e.g. "€4,50" becomes "4,50", then "4.50", then 450. A price with no digits leaves an empty
     * string, which makes Float.parseFloat throw.
     */
    public static long parsePrice(String replaceAll) {
        replaceAll = replaceAll.replaceAll("[^\\d,.]+", "").trim();
        log("Parsing productPrice: " + replaceAll);
        if (replaceAll.contains(",")) {
            replaceAll = replaceAll.replace(",", ".");
        }
        return (int)(Float.parseFloat(replaceAll) * 100.0f);
    }
    
    public static void log(final String str) {
        Debug.log("<<PlayFab - PlayFabIapValidator>> " + str);
    }
}
