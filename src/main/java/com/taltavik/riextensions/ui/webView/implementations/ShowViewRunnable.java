/*
 * Makes the promo container visible, raises it above its siblings and marks the view SHOWING, the
 * state dismiss needs. Nothing happens without a container or root layout.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.view.View;

import com.taltavik.riextensions.ExtensionManager;

class ShowViewRunnable implements Runnable {

    public PromoAdView view;
    @Override
        public void run() {
            try {
                if (view.container == null || ExtensionManager.initParams==null)
                    return;
                view.state= PromoAdView.State.SHOWING;
                view.container.setVisibility(View.VISIBLE);
                view.container.bringToFront();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
