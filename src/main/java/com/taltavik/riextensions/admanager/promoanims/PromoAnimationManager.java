/*
 * Manages in-game promo spots. A stored promo JSON is loaded into a fixed table of twelve named
 * spots, and on each frame update picks the current spot from the game client's retry count and
 * drives the shared PromoWidget to show, hide, play or dismiss it. reset rearms the registration
 * wait, clears spots and indices, creates the listener instance and initializes PromoWidget. init
 * waits up to 10 s for registration and reads promo_action_json from extension prefs. It parses
 * spots only when that JSON already carries the registration marker and registers it otherwise, so
 * a first run stores the JSON without parsing. onPromoDismissed lays out the widget for the
 * current spot using scaleX and scaleY.
 */
package com.taltavik.riextensions.admanager.promoanims;

import android.content.Context;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GUIObject;
import com.taltavik.ext_gamemanager.GameView;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.PromoAdEventListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoAnimationManager implements PromoAdEventListener {

    public static String eventUrl;
    public static PromoAdEventListener listener = null;
    /**
     * init polls while this is true, up to 10 s; registerPromoAction clears it and reset sets it
     * again.
     */
    public static boolean waitingForRegistration = true;
    /**
     * Multiply spot coordinates and sizes in onPromoDismissed; at 1 the JSON values are used
     * unchanged.
     */
    public static float scaleX = 1;
    public static float scaleY = 1;

    public static PromoAnimationManager instance;
    /**
     * Null until parseSpots runs, then always twelve entries; update uses the retry count as the
     * index.
     */
    public static PromoSpot[] spots = null;
    public static PromoSpot currentSpot = null;
    /**
     * Spot index handled on the previous update; -1 means none, so the next valid index is treated
     * as a change.
     */
    public static int lastSpotIndex;
    public static int spotIndex;
    public static String promoDir;

    /**
     * When true, shouldHidePromo returns false in every case.
     */
    public static boolean forceVisible = false;
    public GUIObject guiObject;

    /**
     * Wear OS builds skip the interstitial-disabled check in update.
     */
    public boolean isWearOs = false;

    public enum PromoWebViewAction {
        LEFT_PRESSED, RIGHT_PRESSED, CLICKED;

        public static PromoWebViewAction[] getAllActions() {
            return new PromoWebViewAction[]{LEFT_PRESSED, RIGHT_PRESSED, CLICKED};
        }
    }

    public PromoAnimationManager() {
        if (Utility.getBuildType().equals("wearos")) {
            isWearOs = true;
        }
    }

    public static void log(String text) {
        Debug.log("PromoAnimationManager.java >>> " + text);
    }


    public static void dismissWebViewSpot() {
        // Only web-view and scrollable spots are dismissed; parseSpots gives every parsed spot
        // TRANSPARENT_WEB_VIEW.
        if (currentSpot != null && (currentSpot.adType == PromoSpot.AdType.TRANSPARENT_WEB_VIEW || currentSpot.adType == PromoSpot.AdType.SCROLLABLE)) {
            dismissWidget();
        }
    }

    public static void selectSpot(int spotIndex) {
        // With no spot table, lastSpotIndex is left unchanged.
        if (spots == null) {
            currentSpot = null;
            return;
        }
        // An out-of-range index clears currentSpot but is still recorded: with spots loaded, index
        // 12 gives a null currentSpot and lastSpotIndex 12.
        if (spotIndex >= 0 && spotIndex < spots.length) {
            currentSpot = spots[spotIndex];
        } else {
            currentSpot = null;
        }
        lastSpotIndex = spotIndex;
    }

    public static String getPromoDir(String parentDirName) {
        // Mode 0 is private app storage; getDir creates the directory if it does not exist.
        return ((Context) ExtensionManager.activityContext).getDir(parentDirName, 0).getPath();
    }

    /**
     * Linear search by spotId that returns the first match or null; spots must be non-null.
     */
    public static PromoSpot findSpot(String spotName) {
        for (int i = 0; i < spots.length; i++) {
            if (spots[i].spotId.equals(spotName)) {
                return spots[i];
            }
        }
        return null;
    }

    public static void showSpot(String spotId, PromoAdEventListener listener) {
        // The listener is stored even when no widget exists.
        setListener(listener);
        if (PromoWidget.instance != null) {
            PromoWidget.instance.load(spotId);

            if (PromoAnimationManager.listener != null) {
                // Called right after load, so for the manager instance this performs the layout
                // for currentSpot.
                PromoAnimationManager.listener.onPromoDismissed();
            }
        }
    }

    public static void dismissWidget() {
        try {
            if (PromoWidget.instance != null) {
                PromoWidget.instance.dismiss();
            }
        } catch (Exception e) {
            // Errors from dismiss are printed and not passed on.
            e.printStackTrace();
        }
    }

    public static void parseSpots(JSONObject promoObj) throws JSONException {
        // A missing "spots" array throws before the table is replaced.
        JSONArray spotsArray = promoObj.getJSONArray("spots");

        // The table is rebuilt with every entry unloaded, and its order fixes the retry-count
        // mapping in update: index 0 is "menu", 9 is "gameplay", 11 is "save_me".
        spots = new PromoSpot[12];
        PromoSpot s1 = new PromoSpot("menu", 0, 0);
        PromoSpot s2 = new PromoSpot("level_select", 0, 0);
        PromoSpot s3 = new PromoSpot("character_select", 0, 0);
        PromoSpot s4 = new PromoSpot("level_loading", 0, 0);
        PromoSpot s5 = new PromoSpot("level_pause", 0, 0);
        PromoSpot s6 = new PromoSpot("level_complete", 0, 0);
        PromoSpot s7 = new PromoSpot("level_over", 0, 0);
        PromoSpot s8 = new PromoSpot("help", 0, 0);
        PromoSpot s9 = new PromoSpot("credits", 0, 0);

        PromoSpot s10 = new PromoSpot("gameplay", 0, 0);
        PromoSpot s11_shop = new PromoSpot("shop", 0, 0);
        PromoSpot s11_saveMe = new PromoSpot("save_me", 0, 0);

        spots[0] = s1;
        spots[1] = s2;
        spots[2] = s3;
        spots[3] = s4;
        spots[4] = s5;
        spots[5] = s6;
        spots[6] = s7;
        spots[7] = s8;
        spots[8] = s9;
        spots[9] = s10;
        spots[10] = s11_shop;
        spots[11] = s11_saveMe;

        for (int i = 0; i < spotsArray.length(); i++) {
            int spotWidth, spotHeight, positionX, positionY;

            float spotoffsetX, spotoffsetY;
            // Each entry has its own try, so a malformed entry is skipped and the rest are still
            // parsed.
            try {
                JSONObject spotJsonObject = spotsArray.getJSONObject(i);
                String spotId = spotJsonObject.getString("name");
                spotWidth = 0;
                spotHeight = 0;
                String dimension;
                // "dimension" is "width,height": "300,250" gives 300 by 250, while a missing,
                // empty or "null" value leaves 0 by 0.
                if (spotJsonObject.has("dimension") && !((dimension = spotJsonObject.getString("dimension")).equalsIgnoreCase("")) && !dimension.equalsIgnoreCase("null")) {
                    spotWidth = Integer.parseInt(dimension.split(",")[0]);
                    spotHeight = Integer.parseInt(dimension.split(",")[1]);
                }

                spotoffsetX = 0f;
                spotoffsetY = 0f;
                // Same "x,y" format as floats: "0.1,0.2" gives offsets 0.1 and 0.2.
                if (spotJsonObject.has("normalizedVideoDimension")) {
                    String offSets = spotJsonObject.getString("normalizedVideoDimension");
                    if (!offSets.equalsIgnoreCase("") && !offSets.equalsIgnoreCase("null")) {
                        spotoffsetX = Float.parseFloat(offSets.split(",")[0]);
                        spotoffsetY = Float.parseFloat(offSets.split(",")[1]);
                    }
                }

                JSONArray spotFiles;
                // A spot without its own "files" uses the top-level "files" array.
                if (spotJsonObject.has("files")) {
                    spotFiles = spotJsonObject.getJSONArray("files");
                } else {//a single video for all spots then: 
                    spotFiles = promoObj.getJSONArray("files");
                }
                // "position", "store_url" and "campaign_id" are required; a missing one throws and
                // the entry is skipped.
                String position = spotJsonObject.getString("position");
                positionX = Integer.parseInt(position.split(",")[0]);
                positionY = Integer.parseInt(position.split(",")[1]);
                String storeUrl = spotJsonObject.getString("store_url");
                String campaignId = spotJsonObject.getString("campaign_id");

                log("Spot to be loaded (" + spotId + "," + positionX + ", " + positionY + ")");

                for (int j = 0; j < spots.length; j++) {
                    if (spots[j].spotId.equals(spotId)) {
                        // If file setup fails, parseSpots returns at once: spots filled earlier
                        // stay loaded and later entries are not parsed.
                        if (!spots[j].initializeFiles(spotFiles)) {
                            return;
                        }
                        spots[j].width = spotWidth;
                        spots[j].height = spotHeight;
                        spots[j].offsetX = spotoffsetX;
                        spots[j].offsetY = spotoffsetY;
                        spots[j].positionX = positionX;
                        spots[j].positionY = positionY;
                        // Each parsed spot becomes a loaded transparent web view whose clickUrl is
                        // the store URL.
                        spots[j].adType = PromoSpot.AdType.TRANSPARENT_WEB_VIEW;
                        spots[j].loaded = true;
                        spots[j].clickUrl = storeUrl;
                        spots[j].campaignId = campaignId;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static void init() {

        try {
            // Polls in 500 ms slices up to 10000 ms, so at most 20 sleeps.
            int timeLimit = 10000, timeWaited = 0, timeSlice = 500;
            while (waitingForRegistration && timeWaited < timeLimit) {
                timeWaited += timeSlice;
                Utility.sleepMillis(timeSlice);
            }

            // The string "null" is the default when the pref is missing.
            String promoJsonString = Utility.getExtensionString("promo_action_json", "null");
            if (promoJsonString.equals("null")) {
                log("PROMO_ACTION_JSON is null");
                return; //no action required
            }

            JSONObject promoObj = new JSONObject(Utility.getExtensionString("promo_action_json", null));
            promoDir = getPromoDir("promoAnim");

            // Spots are parsed only when the stored JSON already carries the registration marker.
            if (promoObj.has("promo_action_isregistered")) {
                if (promoObj.has("event_url")) {
                    eventUrl = (String) promoObj.get("event_url");
                }

                if (promoObj.has("event_url")) {
                    eventUrl = (String) promoObj.get("event_url");
                }

                parseSpots(promoObj);
            }

            // registerPromoAction puts the marker into this same promoObj, so this loop normally
            // makes one pass; spots are not parsed during this call.
            while (!promoObj.has("promo_action_isregistered")) {
                log("Promo action not registered");
                registerPromoAction(promoObj);
                Utility.sleepMillis(50);
            }
        } catch (Exception e) {
            log("Some exception occured while initializing");
            e.printStackTrace();
        }
    }

    public static void registerPromoAction(JSONObject promoAction) {
        // Deletes the promo directory and stored JSON first, then writes the JSON back with the
        // marker.
        clearPromoData();
        log("Registering promoAction " + promoAction);
        try {
            promoAction.put("promo_action_isregistered", "true");
            Utility.putExtensionString("promo_action_json", promoAction.toString());
            // Releases the wait loop in init.
            waitingForRegistration = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static void reset() {
        // spots is cleared, so draw and update show nothing until parseSpots runs again.
        waitingForRegistration = true;
        spots = null; //clears the promo
        currentSpot = null;
        resetIndices();
        instance = new PromoAnimationManager();
        setListener(instance);
        PromoWidget.initialize();
    }

    public static void resetIndices() {
        lastSpotIndex = -1;
        spotIndex = -1;
    }

    public static void setListener(PromoAdEventListener listener) {
        PromoAnimationManager.listener = listener;
    }

    public static void setWaiting(boolean waiting) {
        waitingForRegistration = waiting;
    }

    public static void clearPromoData() {
        try {
            // Removes downloaded promo files and the stored JSON; failures are printed and indices
            // may stay as they were.
            Utility.deleteRecursive(new File(getPromoDir("promoAnim")));
            Utility.removeFromExtensionPrefs("promo_action_json");
            lastSpotIndex = -1;
            spotIndex = -1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPromoDismissed() {
        if (PromoAnimationManager.currentSpot != null) {
            // Design values are scaled: positionX 100, width 200 and scaleX 1.5 give x 150 and w
            // 300, so the GUI object's centre x is 150 + 150 = 300.
            float x = PromoAnimationManager.currentSpot.positionX * scaleX;
            float y = PromoAnimationManager.currentSpot.positionY * scaleY;
            float w = PromoAnimationManager.currentSpot.width * scaleX;
            float h = PromoAnimationManager.currentSpot.height * scaleY;
            if (PromoWidget.instance != null) {
                PromoWidget.instance.layout(x, y, w, h, PromoAnimationManager.currentSpot.offsetX, PromoAnimationManager.currentSpot.offsetY);
            }
            // The sized GUI object with id 1000 is centred on the scaled rectangle.
            guiObject = GUIObject.createSized(1000, (int) (x + w / 2), (int) (y + h / 2), w, h);
            guiObject.visible = true;
        }
    }

    @Override
    public void onPromoWebViewAction(PromoWebViewAction action, Object data) {

    }

    public final boolean shouldHidePromo() {
        // Hidden when the current view's order is 14 or when a blocking view is up, unless
        // forceVisible is true.
        return !forceVisible && (ExtensionGDX.currentView != null && ExtensionGDX.currentView.order == 14 || ExtensionGDX.gameClient.isEnabled());
    }

    public void draw(PolygonSpriteBatch g) {
        // Draws only a loaded current spot; widget errors are printed so the frame continues.
        if (PromoAnimationManager.currentSpot != null && PromoAnimationManager.currentSpot.loaded) {
            if (PromoWidget.instance != null) {
                try {
                    PromoWidget.instance.draw(g);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public void update() {

        // Grouped as (platform disabled and no native handle) or a blocking view; either case
        // dismisses the widget and skips the frame.
        if (!PlatformService.isEnabled() && ExtensionGDX.gameClient.getNativeHandle() == null || ExtensionGDX.hasBlockingView()) {
            if (PromoWidget.instance != null) {
                PromoWidget.instance.dismiss();
            }
            return;
        }

        // Outside Wear OS, the promo stays dismissed while interstitials are disabled.
        if (!isWearOs && AdManager.isInterstitialDisabled()) {
            if (PromoWidget.instance != null) {
                PromoWidget.instance.dismiss();
            }
            return;
        }

        try {
            // Any current view means no spot; otherwise the retry count is used as the spot index.
            if (ExtensionGDX.currentView != null) {
                spotIndex = -1;
            } else {
                spotIndex = ExtensionGDX.gameClient.getRetryCount();
            }
            if (spotIndex == -1) {
                // Recording -1 makes the next valid index register as a change.
                lastSpotIndex = spotIndex;
                if (PromoWidget.instance != null) {
                    PromoWidget.instance.dismiss();
                }
                return;
            }

            // On an index change the old promo is dismissed and the new spot is selected: moving
            // from 2 to 5 with spot 5 loaded calls showSpot, and if spot 5 is unloaded
            // lastSpotIndex drops to -1 so selection repeats next frame.
            if (spotIndex != lastSpotIndex) {
                if (PromoWidget.instance != null) {
                    PromoWidget.instance.dismiss();
                }
                selectSpot(spotIndex);

                if (spotIndex == -1) {
                    return;
                }
                if (PromoAnimationManager.currentSpot == null) {
                    return;
                }
                if (PromoAnimationManager.currentSpot.loaded) {
                    showSpot(PromoAnimationManager.currentSpot.spotId, this);
                } else {
                    lastSpotIndex = -1;
                }
            }

            if (PromoAnimationManager.currentSpot != null && PromoAnimationManager.currentSpot.loaded) {
                if (PromoWidget.instance != null) {
                    // On every frame the widget is hidden, reloaded when it reports DISMISSED, or
                    // shown; play is called in all three cases.
                    if (shouldHidePromo()) {
                        PromoWidget.instance.hide();
                    } else if (PromoWidget.instance.state == PromoWidget.State.DISMISSED) {
                        showSpot(PromoAnimationManager.currentSpot.spotId, this);
                    } else {
                        PromoWidget.instance.show();
                    }
                    PromoWidget.instance.play();
                }
            }

            // A null current spot resets lastSpotIndex so selection is retried next frame.
            if (PromoAnimationManager.currentSpot == null) {
                lastSpotIndex = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
