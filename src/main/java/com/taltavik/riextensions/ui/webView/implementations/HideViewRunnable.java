/*
 * Hides the promo container without removing it and marks the view HIDDEN; since dismiss acts only
 * on SHOWING views, a hidden view must be shown again before it can be dismissed.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.view.View;

import com.taltavik.riextensions.ExtensionManager;

class HideViewRunnable implements Runnable {
    public PromoAdView view;

    @Override
        public void run() {
            try {
                if (view.container == null || ExtensionManager.initParams == null)
                    return;
                view.state= PromoAdView.State.HIDDEN;
                view.container.setVisibility(View.INVISIBLE);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
