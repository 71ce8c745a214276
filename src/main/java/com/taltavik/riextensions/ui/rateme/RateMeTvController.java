/*
 * Runs the rating prompt from ButtonScanner focus instead of taps. Each frame, updateFocus
 * compares the selected object with focusedBox; when it changes, it loops the idle animation for
 * the newly focused star box. Releasing a touch or button then acts on focusedBox: ratings up to
 * four open view 18, a five is logged and opens the store, and a close box marks the app rated and
 * disposes the view. Touch-down and key-down return false, while touch-up and key-up report the
 * event as handled.
 */
package com.taltavik.riextensions.ui.rateme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.buttonScanner.ButtonScanner;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

public class RateMeTvController implements RateMeControl{
    /**
     * Registered ids of the entry animation and of the looping idle pose shown for each focused
     * star count.
     */
    public static int entryAnim = PlatformService.registerString("entry");
    public static int exitAnim = PlatformService.registerString("exit");
    public static int idleStar1 = PlatformService.registerString("idle_star1");
    public static int idleStar2 = PlatformService.registerString("idle_star2");
    public static int idleStar3 = PlatformService.registerString("idle_star3");
    public static int idleStar4 = PlatformService.registerString("idle_star4");
    public static int idleStar5 = PlatformService.registerString("idle_star5");

    public final CollisionSpineRI collision;
    public final SpineSkeletonRI skeleton;
    public final boolean active = true;

    /**
     * Name of the box last taken from ButtonScanner's selection, such as 3starBox or a close box;
     * it is null until something is selected.
     */
    public String focusedBox;

    public boolean openedStore;

    public RateMeTvController(SpineSkeletonRI skeleton, CollisionSpineRI collision) {
        this.collision = collision;
        this.skeleton = skeleton;
    }

    /**
     * Static version of the tablet controller's logging: marks the app as rated and logs RateApp
     * with the rating and level, ignoring any exception.
     */
    public static void sendRating(final int lastRating) {
        try {
            Utility.putExtensionString("ri_appRated","true");
            DictionaryKeyValue<String, String> dictionary = new DictionaryKeyValue<>();
            dictionary.put("UserRating",lastRating + "");
            dictionary.put("lastLevelUnlocked",ExtensionGDX.gameClient.getLastLevelUnlocked() + "");
            AnalyticsManager.logRIEvent("RateApp",dictionary,false);
        }catch (Exception e) {

        }
    }

    @Override
    public void updateFocus() {
        // play the idle animation matching the newly focused star box
        if(focusedBox == null || !focusedBox.equals(ButtonScanner.getSelectedObject())) {
            // When focus leaves a box that was already focused, the back-pressed handler runs
            // before the new focus is applied.
            if(focusedBox != null) {
                ExtensionGDX.onBackPressed();
            }
            // Only String selections are taken, and for any other object focusedBox keeps its old
            // value; a close box is stored without changing the animation.
            if(ButtonScanner.getSelectedObject() instanceof String) {
                focusedBox = (String) ButtonScanner.getSelectedObject();
                if (((String) ButtonScanner.getSelectedObject()).contains("1starBox")) {
                    skeleton.setAnimation(idleStar1, true);
                } else if (((String) ButtonScanner.getSelectedObject()).contains("2starBox")) {
                    skeleton.setAnimation(idleStar2, true);
                } else if (((String) ButtonScanner.getSelectedObject()).contains("3starBox")) {
                    skeleton.setAnimation(idleStar3, true);
                } else if (((String) ButtonScanner.getSelectedObject()).contains("4starBox")) {
                    skeleton.setAnimation(idleStar4, true);
                } else if (((String) ButtonScanner.getSelectedObject()).contains("5starBox")) {
                    skeleton.setAnimation(idleStar5, true);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    @Override
    public void playEntry(SpineSkeletonRI skeleton) {
        skeleton.setAnimationByName("entry",false);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationTrackIndex) {
        if (animationTrackIndex == entryAnim) {
            // After entry, the five-star idle loops until focus picks another box.
            skeleton.setAnimation(idleStar5, true);
        }
    }

    @Override
    public void refreshRating() {
        // While the close box is focused, the selector attachment is cleared every frame.
        if(focusedBox != null && focusedBox.contains("close")) {
            skeleton.skeletonRI.setAttachment("selector", null);
        }
    }

    @Override
    public boolean onTouchDown(int p, float x, float y) {
        return false;
    }

    @Override
    public boolean onTouchUp(int p, float x, float y) {
        // input is ignored while the entry animation plays
        if(skeleton.getEventCount() == entryAnim)
            return active;

        if(focusedBox != null && focusedBox.contains("starBox")) {
            ExtensionGDX.gameClient.dismiss();
            // The rating is the box name minus starBox: 4starBox gives 4, which opens view 18, and
            // 5starBox gives 5, which logs the rating and opens the store.
            int lastRating = Integer.parseInt(focusedBox.replace("starBox",""));
            RateMe.lastRating = lastRating;
            if (lastRating <= 2) {
                ExtensionGDX.showView(18);
            } else if (lastRating == 3 || lastRating == 4) {
                ExtensionGDX.showView(18);
            }else {
                // Logging runs here, while the store intent is posted to the UI thread.
                sendRating(lastRating);
                ((Activity) ExtensionManager.activityContext).runOnUiThread(() -> openStore());
            }
        } else if(focusedBox != null && focusedBox.contains("close")){
            // Closing also counts as rated, so the prompt is marked done just as after a store
            // rating.
            Utility.putExtensionString("ri_appRated","true");
            ExtensionGDX.gameClient.dismiss();
            ExtensionGDX.disposeView();
        }
        return active;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return active;
    }

    public final void openStore() {
        // Set before the store opens so that resume, reached when the app returns, disposes the
        // view.
        openedStore = true;
        ((Activity)ExtensionManager.activityContext).startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("amzn://apps/android?p=" + ((Activity)ExtensionManager.activityContext).getApplicationContext().getPackageName())));

    }
    @Override
    public void resume() {
        if (openedStore) {
            ExtensionGDX.disposeView();
        }
    }
}
