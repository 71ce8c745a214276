/*
 * Full-screen activity that shows an ad page in a WebView, reading the page URL and a timer from
 * the launching intent's extras. onCreate sets up the WebView and exposes MyJSInterface to the
 * page. Through it, page scripts can show dialogs, open links or a nested instance of this
 * activity, log analytics events and close the ad. initFailed is set when onCreate throws. It then
 * stops pause and resume from touching the WebView and stops closeAd from finishing the activity.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.platformUtilities.PlatformUtilities;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONObject;

public class ServerSideAdWebViewActivity extends Activity {
    /**
     * Set only by the catch in onCreate; while true, onPause and onResume skip the WebView and
     * closeAd reports the close without finishing.
     */
    public boolean initFailed = false;
    public WebView webView;
    public int timer;
    public String url;

    public final void onClose (){

    }

    /**
     * Sets sticky immersive full-screen flags on the WebView through reflection, so any lookup or
     * invoke failure is only logged; onWindowFocusChanged calls it again each time focus returns.
     */
    public final void setImmersiveMode() {
        try {
            Method m = View.class.getMethod("setSystemUiVisibility", int.class);
            m.invoke(webView, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } catch (Exception e) {
            Debug.log("Can't set immersive mode");
        }
    }

    /**
     * AdManager is told first in every case, so the close is reported even after a failed init;
     * only a successful init runs onClose and finishes.
     */
    public void closeAd() {
        AdManager.onAdClosed();
        if (!initFailed){
            onClose();
            ServerSideAdWebViewActivity.this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling already finishes the activity; closeAd still reports the close
        // to AdManager.
        super.onBackPressed();
        closeAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layoutEighth);
            //get url from intent data
            try {
                // Missing extras trigger closeAd but onCreate carries on; url stays null, so
                // url.contains below throws and the outer catch sets initFailed.
                url = getIntent().getExtras().getString("url");
                timer = getIntent().getExtras().getInt("timer");
            } catch (Exception e) {
                e.printStackTrace();
                ServerSideAdWebViewActivity.this.closeAd();
            }

            webView = findViewById(R.id.idEleventh);
            setImmersiveMode();

            webView.getSettings().setJavaScriptEnabled(true);
            // Page scripts reach the bridge under the name WebView, for example WebView.cancel()
            // to close the ad.
            webView.addJavascriptInterface(new MyJSInterface(), "WebView");
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.setWebChromeClient(new WebChromeClientCustomPoster());

            // Lets ad media start playing without a user tap.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

            // Uses cached resources even when stale and goes to the network only when nothing is
            // cached.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // This client only logs page starts and load errors; errors neither close the ad nor
            // change navigation.
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    logFromPage(ServerSideAdWebViewActivity.this, "Page Started :" + url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);

                    logFromPage(ServerSideAdWebViewActivity.this, "Error : " + error);
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);

                    logFromPage(ServerSideAdWebViewActivity.this, "HTTP Error : " + errorResponse);
                }
            });
            if (url.contains("serverAdLocal"))
                url = "file://" + url;
            log("webView.loadUrl() : " + url);
            webView.loadUrl(url);

        } catch (Exception e) {
            initFailed = true;
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (webView != null) {
                // clearCache(false) clears only the in-memory cache and keeps disk files; nulling
                // webView afterwards makes a second pass skip this block.
                webView.clearCache(false);
                webView.destroyDrawingCache();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped after a failed init, when webView may be null.
        if (!initFailed)
            webView.onPause();

    }

    /**
     * When true, the next onResume closes the ad and then clears the flag, so it acts once.
     */
    public boolean closeOnResume;

    @Override
    public void onResume() {
        // Each resume reloads url from the start, restarting the page, and reapplies the autoplay
        // and JavaScript settings.
        super.onResume();
        if (!initFailed) {
            webView.onResume();

            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.getSettings().setJavaScriptEnabled(true);

            webView.loadUrl(url);
        }
        // Checked after the reload and regardless of initFailed.
        if (closeOnResume) {
            closeAd();
            closeOnResume = false;
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            setImmersiveMode();
        }
    }

    public static void logFromPage(ServerSideAdWebViewActivity act, String msg) {
        act.log(msg);
    }

    /**
     * Writes to standard output rather than Debug.log, with the <SERVER_AD> prefix.
     */
    public final void log(String msg) {
        System.out.println("<SERVER_AD>" + msg);
    }

    /**
     * Supplies a blank 10x10 ARGB bitmap as the default video poster, so an empty frame shows
     * before a video plays.
     */
    public class WebChromeClientCustomPoster extends WebChromeClient {
        private WebChromeClientCustomPoster() {
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }

    }

    public class MyJSInterface {


        @JavascriptInterface
        public void showMessage(String title, String message, String[] buttons) {
            try {
                // Dialog failures are printed and swallowed, so the page call returns normally.
                PlatformUtilities.showDialog(1, title, message, buttons);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void openURLInWebView(String url) {
            try {
                Intent intent = new Intent((Activity) ExtensionManager.activityContext, ServerSideAdWebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("timer", 99999);
                ((Activity) ExtensionManager.activityContext).startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void openURL(String url) {
            Utility.openLink(url);
        }

        /**
         * Lets the page close the ad the same way the back button does, without the default back
         * handling.
         */
        @JavascriptInterface
        public void cancel() {
            logFromPage(ServerSideAdWebViewActivity.this, "CANCEL CLICKED");
            ServerSideAdWebViewActivity.this.closeAd();
        }

        @JavascriptInterface
        public void videoClicked(String url) {
            // Logs the click and then opens the link exactly as openURL does.
            logFromPage(ServerSideAdWebViewActivity.this, "VIDEO CLICKED");
            openURL(url);

        }

        @JavascriptInterface
        public void videoEnded() {
            // Only logs; it neither closes the ad nor reports analytics.
            logFromPage(ServerSideAdWebViewActivity.this, "Video Ended");
        }

        @JavascriptInterface
        public void logAnalyticsEvent(String eventName, String jsonParams) {

            // Logs the name and raw JSON, flattens the JSON into string pairs and forwards them to
            // AnalyticsManager.
            Debug.log("<ServerSideAdWebView> " + eventName);
            Debug.log("<ServerSideAdWebView> " + jsonParams);
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            parseParams(jsonParams, dictionaryKeyValue);
            AnalyticsManager.logRIEvent("" + eventName, dictionaryKeyValue, false);
        }

        /**
         * Copies each top-level key with its name trimmed and its value turned into a string, so
         * nested objects become their JSON text: {" level ": 3} gives level -> 3. Malformed JSON
         * throws at parsing, so it is printed and the dictionary is left unchanged.
         */
        public final void parseParams(String jsonParams, DictionaryKeyValue dictionaryKeyValue) {
            try {
                JSONObject jsonObject = new JSONObject(jsonParams);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Debug.log("<ServerSideAdWebView> putting param key " +(""+key).trim());
                    Debug.log("<ServerSideAdWebView> putting param value " + jsonObject.get(key));
                    dictionaryKeyValue.put((""+key).trim(), ""+jsonObject.get(key));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
