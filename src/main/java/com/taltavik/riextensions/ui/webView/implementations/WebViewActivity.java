/*
 * Loads the URL passed in the "url" extra into a JavaScript-enabled web view inside an activity.
 * Page scripts reach the app through a bridge registered under the name "WebView", which logs
 * analytics, opens links, shows a dialog, closes the activity or opens a page in a separate ad
 * activity. The back key first steps back through the web view's history and only then leaves the
 * activity.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdWebViewActivity;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.platformUtilities.PlatformUtilities;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.Iterator;

import org.json.JSONObject;

public class WebViewActivity extends Activity{
    public WebView webView;
    public String url;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);
        try {
            // A missing extras bundle throws here, and finish is requested.
            url = getIntent().getExtras().getString("url");
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }
        webView=findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Scripts call these methods as WebView.name(...), and only methods marked
        // @JavascriptInterface are reachable.
        webView.addJavascriptInterface(new MyJSInterface(this),"WebView");
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back navigates within the page history while there is any; otherwise the default
        // handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    public class MyJSInterface{

        public WebViewActivity activity;
        public MyJSInterface(WebViewActivity activity) {
            this.activity = activity;
        }

        /**
         * Not annotated, so pages cannot call it; it flattens the JSON parameter string into
         * trimmed keys and string values, and on malformed JSON the dictionary stays empty.
         */
        public final void parseParams(String data, DictionaryKeyValue hashMap) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                    String key = it.next();
                    Debug.log("<ServerSideAdWebView> putting param key " + (key + "").trim());
                    Debug.log("<ServerSideAdWebView> putting param value " + jsonObject.get(key));

                    hashMap.put((key + "").trim(), jsonObject.get(key) + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void logAnalyticsEvent(String eventName, String parameters) {
            Debug.log("<ServerSideAdWebView> " + eventName);
            Debug.log("<ServerSideAdWebView> " + parameters);
            DictionaryKeyValue dictionary = new DictionaryKeyValue();
            parseParams(parameters, dictionary);
            // Unlike the promo bridge, events here go through logEvent rather than logSVEvent.
            AnalyticsManager.logEvent(eventName + "", dictionary, false);
        }

        @JavascriptInterface
        public void openURL(String url) {
            try {
                // Store links are also reported to the install referrer provider; any failure
                // there is ignored so the link still opens.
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

        /**
         * Accepted from the page but has no effect, the same as videoEnded.
         */
        @JavascriptInterface
        public void setBackKeyStatus(boolean status){

        }

        @JavascriptInterface
        public void videoEnded(){

        }

        /**
         * A clicked video link is handled like any other link, including referrer reporting for
         * store URLs.
         */
        @JavascriptInterface
        public void videoClicked(String url){
            openURL(url);
        }

        @JavascriptInterface
        public void cancel(){
            // Ends this activity at the page script's request.
            finish();
        }

        @JavascriptInterface
        public void openURLInWebView(String url) {
            try {
                // Opens the page in ServerSideAdWebViewActivity, launched from the main activity
                // context rather than this one, with the url and timer extras.
                Intent i = new Intent((Activity) ExtensionManager.activityContext, ServerSideAdWebViewActivity.class);
                i.putExtra("url", url);
                i.putExtra("timer", 99999);
                ((Activity) ExtensionManager.activityContext).startActivity(i);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }
}
