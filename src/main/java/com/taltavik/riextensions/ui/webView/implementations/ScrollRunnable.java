/*
 * Forwards a left or right press to the promo page. It tells the promo listener, if one is set,
 * which side was pressed, then calls the page's scroll function with "a" for left or "d" for
 * right. It does nothing once the promo view or its web view is gone.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import com.taltavik.ext_gamemanager.PromoAdEventListener;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;

class ScrollRunnable implements Runnable{
        public boolean left;
        @Override
        public void run() {
            try {
                if (PromoAdView.instance == null || PromoAdView.instance.webView == null)
                    return;
                    String key = left ? "a" : "d";
                    PromoAdEventListener listener = PromoAnimationManager.listener;
                    if (listener != null) {

                        if (left) {
                            listener.onPromoWebViewAction(PromoAnimationManager.PromoWebViewAction.LEFT_PRESSED, null);
                        } else
                            listener.onPromoWebViewAction(PromoAnimationManager.PromoWebViewAction.RIGHT_PRESSED, null);
                    }
                    PromoAdView.instance.webView.loadUrl("javascript:scroll(\"" + key + "\")");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
