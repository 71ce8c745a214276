/*
 * Bridges page JavaScript in the promo web view to the app: the annotated methods let the page log
 * analytics, open links, show a dialog, close the promo and open a page in a separate activity.
 * Analytics parameters arrive as a JSON string and are flattened into a string dictionary by
 * parseParams.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdWebViewActivity;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.platformUtilities.PlatformUtilities;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.Iterator;

import org.json.JSONObject;

public class PromoAdInterface {

    /**
     * Each top-level key is trimmed and its value stored in string form, so numbers and nested
     * objects become text, e.g. {" level ": 3} gives "level" -> "3". Malformed JSON throws in the
     * constructor and leaves the dictionary empty.
     */
    public final void parseParams(String data, DictionaryKeyValue hashMap) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                String key = it.next();
                Debug.log("<PromoAd> putting param key " + (key + "").trim());
                Debug.log("<PromoAd> putting param value " + jsonObject.get(key));

                hashMap.put((key + "").trim(), jsonObject.get(key) + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void logAnalyticsEvent(String eventName, String parameters) {
        Debug.log("<PromoAd> " + eventName);
        Debug.log("<PromoAd> " + parameters);
        DictionaryKeyValue dictionary = new DictionaryKeyValue();
        parseParams(parameters, dictionary);
        AnalyticsManager.logSVEvent(eventName + "", dictionary, false);
    }

    @JavascriptInterface
    public void openURL(String url) {
        try {
            // Store links are also passed to the install referrer provider; a failure there is
            // swallowed so the link is still opened below.
            if (url != null && (url.contains("market://") || url.contains("amzn://"))) {
                ExtensionManager.installReferrerProvider.onReferrerReceived(url);
            }
        } catch (Exception e) {
        }
        Utility.openLink(url);
    }

    @JavascriptInterface
    public void showMessage(String title, String message, String[] btns) {
        try {
            PlatformUtilities.showDialog(1, title, message, btns);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @JavascriptInterface
    public void closeAd() {
      // Relies on the static instance being set; dismiss itself ignores a view that is not
      // showing.
      PromoAdView.instance.dismiss();
    }

    @JavascriptInterface
    public void openURLInWebView(String url) {
        try {
            Intent i = new Intent((Activity) ExtensionManager.activityContext, ServerSideAdWebViewActivity.class);
            i.putExtra("url", url);
            i.putExtra("timer", 99999);
            ((Activity) ExtensionManager.activityContext).startActivity(i);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @JavascriptInterface
    public void resizeNativeAd(String dim){}

}
