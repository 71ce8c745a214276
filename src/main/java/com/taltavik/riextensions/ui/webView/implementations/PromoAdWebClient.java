package com.taltavik.riextensions.ui.webView.implementations;

import android.annotation.SuppressLint;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.riextensions.utilities.Utility;

class PromoAdWebClient extends WebViewClient {
    @SuppressLint("NewApi")
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        try {
            if (url.contains("market://") || url.contains("amzn://")) {
                Utility.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.openLink(url);
                    }
                });

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Any other URL, or one that made the check throw, is loaded by the web view as usual.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }
}
