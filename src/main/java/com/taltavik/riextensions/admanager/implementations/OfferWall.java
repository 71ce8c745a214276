/*
 * An Android activity that shows an offer wall web page in a WebView, loading the URL passed in
 * the launching intent's "url" extra. The page's JavaScript calls back through a bridge named
 * "Android". Its loaded() call sets the static pageLoaded flag, which OfferWallLauncher polls, and
 * each app click becomes an analytics event. The static activity and listener fields let
 * OfferWallLauncher and OfferWallRewardChecker reach this class from other threads.
 * updateInstallDatabase separately posts an offer wall install record to the server on a
 * background thread.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.taltavik.riextensions.R;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;

public class OfferWall extends Activity {

    /**
     * Stored in onCreate so that OfferWallLauncher's timeout can finish the activity from outside
     * it.
     */
    public static Activity activity;
    /**
     * Written by the page's loaded() callback on the JavaScript bridge thread, and read by
     * OfferWallLauncher.run to decide whether the page came up within its wait.
     */
    public static boolean pageLoaded = false;
    public interface OfferWallListener {
        void onReward(JSONObject response);
    }
    /**
     * OfferWallRewardChecker waits up to 10 seconds for this to be non-null, then calls onReward
     * with the server's JSON when an install is reported.
     */
    public static OfferWallListener listener;

    public String url;


    /**
     * Returns at once when there is no network. Otherwise the POST runs on a new thread so the
     * caller is not blocked, and any exception is only logged.
     */
    public static void updateInstallDatabase() {
        log("Updating On Install Database.....");
        if (!Utility.isNetworkConnected()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DictionaryKeyValue params = Utility.getPostParamsWithFlag(false);
                    // getPostParamsWithFlag can return null, and then nothing is sent.
                    if (params != null) {
                        params.put("type", "offerwall");
                        params.put("referrer", "offerwall");
                        params.put("payload", "---");
                        String data = Utility.encodeParams(params);
                        log("Params " + data);
                        String response = Utility.getServerResponse("http://ads-server.example/InstallReferrer/GiveLinkFulfillment.php", data, "POST");
                        log("UpdateDBOnInstall Response : " + response);
                    }
                } catch (Exception e) {
                    log(e.getMessage());
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras with a "url" entry. With no extras at all,
        // getExtras returns null and this line throws.
        url = extras.getString("url");
        setContentView(R.layout.server_ad_webview);
        WebView webView = (WebView) findViewById(R.id.serverAdWebview);
        // JavaScript must be enabled, or the page cannot call the "Android" bridge and loaded()
        // never fires.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= 17) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // Serves cached content whenever it exists, even if stale, and uses the network only on a
        // cache miss.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Exposes a MyJSInterface instance to the page as window.Android. Only its
        // @JavascriptInterface methods are callable from script.
        webView.addJavascriptInterface(new MyJSInterface(), "Android");
        log("URL : " + url);
        webView.loadUrl(url);
    }

    // Callbacks invoked by the offer wall page's JavaScript
    public class MyJSInterface {


        @JavascriptInterface
        public void loaded() {
            log("Loaded");
            pageLoaded = true;
        }

        @JavascriptInterface
        public void onAppClicked(String data) {
            // Null clicks are ignored. Each other click is logged as an OFFER_WALL event with the
            // page's data under the key "Clicked".
            if (data == null) return;
            log("Clicked App : " + data);
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("Clicked", data);
            AnalyticsManager.logEvent("OFFER_WALL", params, false);
        }
    }

    public static void log(String message) {
        Debug.log("<OFFER_WALL>" + message);
    }
}
