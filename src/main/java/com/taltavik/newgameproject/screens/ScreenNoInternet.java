/*
 * Shows a Spine-animated popup over the gameplay map with a retry button and an optional paid
 * ad-removal button. A tap, hit-tested against skeleton attachments, starts a click animation, and
 * onAnimationStateComplete acts when that animation ends. A connected retry or the exit animation
 * switches ViewGameplay back, an offline retry returns to idle, and the ad-removal click starts a
 * purchase. load logs an impression, restarts the entry animation and picks the text attachment
 * that updateScreen sets every frame.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IAPPurchaseListener;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import org.json.JSONObject;

public class ScreenNoInternet extends Screen {

    public SpineSkeleton skeleton;
    public CollisionSpine collision ;

    /**
     * Animation ids are hashes of animation names, compared against currentAnimationId and the ids
     * passed to the completion callback.
     */
    public static final int ANIM_ENTRY = PlatformService.hashString("entry");
    public static final int ANIM_EXIT = PlatformService.hashString("exit");
    public static final int ANIM_IDLE = PlatformService.hashString("idle");
    public static final int TRY_AGAIN_CLICK_1 = PlatformService.hashString("tryAgainClick1");
    public static final int TRY_AGAIN_CLICK_2 = PlatformService.hashString("tryAgainClick2");
    public static final int NO_AD_CLICK = PlatformService.hashString("noAdClick");


    public Bone tryAgainBone;
    public Bone noAdBone;
    public String textKey;
    public Timer retryTimer = new Timer(2);

    public ScreenNoInternet(int id, GameView r) {
        super(id, r);
        this.name = "ScreenNoInternet";
        // The scale comes from the quitScreenScale config value, defaulting to "1.0"; a
        // non-numeric value makes parseFloat throw from the constructor.
        SkeletonResources resources = new SkeletonResources("Images/GUI/internetDisconnect_skeleton", Float.parseFloat((String) BitmapCacher.configValues.getOrDefault("quitScreenScale", "1.0")));
        skeleton = new SpineSkeleton(this, resources);
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        skeleton.setAnimation(ANIM_ENTRY, false);
        retryTimer.start();
        SoundManager.loadGuiSounds();

        tryAgainBone = skeleton.skeleton.findBone("tryAgain");
        noAdBone = skeleton.skeleton.findBone("noAd");

    }

    @Override
    public void onTouchDown(int x, int y, int pointerID) {
    }

    @Override
    public void updateScreen() {
        // When either ad switch is off, the exit animation starts once; its completion switches
        // back to gameplay. The id check stops it restarting every frame.
        if(AdManager.isInterstitialDisabled() || Game.adsDisabled){
            if(skeleton.currentAnimationId != ANIM_EXIT){
                skeleton.setAnimation(ANIM_EXIT, false);
            }
        }
        skeleton.update();
        collision.updateBounds();

        // With no ad-removal SKU (null, "NA" in any case, or empty), the ad-removal bone is moved
        // far off screen and the retry bone is centred at x 0. This runs on every update.
        if(OfflineLevelWallet.removeAdsSku == null ||
                OfflineLevelWallet.removeAdsSku.equalsIgnoreCase("NA") ||
                OfflineLevelWallet.removeAdsSku.equals("")){
            noAdBone.setPosition(-99999f, 9999999f);
            tryAgainBone.setX(0);
        }
         // textKey is chosen in load, so this shows "text" or "text2".
         skeleton.skeleton.setAttachment("text",textKey);
    }

    @Override
    public void onMessage(String m) {

    }

    @Override
    public void onCommand(int command, int param, String[] extraParam) {

    }
    public final void sendImpressionEvent(){
        try {
            DictionaryKeyValue value = new DictionaryKeyValue<>();
            // All values are sent as strings, and any exception, such as having no current level,
            // is ignored.
            value.put("level", LevelInfo.getCurrentLevel().getDisplayName());
            value.put("unlockedLevel", LevelInfo.getLastUnlockedLevel()+"");
            value.put("isAdBlockerDetected", OfflineLevelWallet.isAdBlockedFlag()+"");

            AnalyticsManager.logEvent("forcedInternetPopUp_impression", value, false);
        }catch (Exception e){
        }
    }

    @Override
    public void onAnimationStateComplete(int animationId) {

        if (animationId == ANIM_ENTRY)
            skeleton.setAnimation(ANIM_IDLE, true);
        else if(animationId == TRY_AGAIN_CLICK_1)
        {
            // A connected retry pauses sounds, rechecks the ad blocker and leaves the screen, then
            // plays the exit animation.
            SoundManager.pauseAll();
            OfflineLevelWallet.checkAdBlocker();
            ViewGameplay.switchScreen(null);
            skeleton.setAnimation(ANIM_EXIT, false);
        }
        else if(animationId == TRY_AGAIN_CLICK_2)
            skeleton.setAnimation(ANIM_IDLE, true);
        else if(animationId == NO_AD_CLICK) {
            skeleton.setAnimation(ANIM_IDLE, true);

            // Offline purchase taps show a dialog and stop here; the idle animation is already
            // set.
            if (!Utility.isNetworkConnected()) {
                IAP.showDialog(1010, "Failed", "Purchase Failed, Please connect to the internet and try again", new String[]{"OK"}, null);
                return;
            }

            // The SKU defaults to "remove_ads" and is replaced by remove_ads_sku from the
            // remote-config JSON; any parse error keeps the default.
            String noAds = "remove_ads";
            try {
                JSONObject proximityObject = new JSONObject(Game.getRemoteConfigString(ExtensionConstants.noInternetPopupConfigKey));
                noAds = proximityObject.getString("remove_ads_sku");
            } catch (Exception e) {

            }
            IAPManager.buyWithListener(noAds, new IAPPurchaseListener() {
                @Override
                public void onPurchase(String sku) {
                    Game.removeAds();
                }
            },false);

        }
        else if(animationId == ANIM_EXIT) {
            SoundManager.pauseAll();
            ViewGameplay.switchScreen(null);
        }
    }

    @Override
    public void load() {
        sendImpressionEvent();
        SoundManager.updateSounds();
        skeleton.setAnimation(ANIM_ENTRY, false);
        textKey = "text";
        // The ad-blocker flag picks the alternate text attachment.
        if (OfflineLevelWallet.isAdBlockedFlag()){
            textKey = "text2";
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void onKey(int keyCode) {
    }

    @Override
    public void onKeyRelease(int keyCode) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void drawBackground(PolygonSpriteBatch polygonSpriteBatch) {
        // The gameplay map is drawn behind the popup.
        ViewGameplay.getInstance().paintMap(polygonSpriteBatch);
    }

    @Override
    public void drawForeground(PolygonSpriteBatch polygonSpriteBatch) {
        // The rectangle extends 20% past each screen edge, so it covers the whole screen under the
        // skeleton.
        Bitmap.drawPixel(polygonSpriteBatch, -GameManager.screenWidth*0.2f, -GameManager.screenHeight*0.2f, GameManager.screenWidth*1.4f, GameManager.screenHeight*1.4f, 0, 0, 0, 100);
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, skeleton.skeleton);
    }

    @Override
    public void onTouchDrag(int x, int y, int pointerID) {

    }

    @Override
    public void onTouchUp(int pointerID, int x, int y) {
        String touch = collision.getAttachmentNameAt(x,y);
        if(touch.equals("tryAgain_box"))
        {
            // Connectivity is checked at tap time. Connected taps play the first click animation,
            // whose completion leaves the screen; offline taps play a sound and the second click
            // animation, which returns to idle. The id checks ignore repeated taps during the same
            // animation.
            if(GameGDX.instance.platform.isConnected()) {

                if (skeleton.currentAnimationId != TRY_AGAIN_CLICK_1) {
                    skeleton.setAnimation(TRY_AGAIN_CLICK_1, false);
                }
            }
            else
            {
                if(skeleton.currentAnimationId != TRY_AGAIN_CLICK_2){
                    SoundManager.playSoundSimple(152,false);
                    skeleton.setAnimation(TRY_AGAIN_CLICK_2, false);
                }
            }
        }
        else if(touch.equals("noAd_box"))
        {
            // The button sound plays on every tap, but the click animation starts only if it is
            // not already playing.
            Game.playButtonSound();
            if(skeleton.currentAnimationId != NO_AD_CLICK)
            {
                skeleton.setAnimation(NO_AD_CLICK, false);
            }

        }
    }
}
