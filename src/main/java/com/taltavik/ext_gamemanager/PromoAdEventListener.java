/*
 * Callback interface for a promo view: web-view actions with their data, and dismissal.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;

public interface PromoAdEventListener {
    void onPromoWebViewAction(final PromoAnimationManager.PromoWebViewAction action, Object data);
    void onPromoDismissed();
}
