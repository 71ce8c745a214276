/*
 * Runs the rating prompt by touch. Taps are resolved to collision attachment names: a star tap
 * sets the star image, and the rate button reads the chosen star back from the skeleton. Ratings
 * up to four play tab_rateClick; the animation-complete callbacks then chain it to tab_exit and on
 * to view 18. A five is logged and sends the user to the store, and the next resume disposes the
 * view. Every key and touch callback reports the event as handled.
 */
package com.taltavik.riextensions.ui.rateme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

public class RateMeTabController implements RateMeControl{
    /**
     * Ids come from registering the animation names, and the completion callback compares its
     * argument with ids registered the same way.
     */
    public static int entryAnim = PlatformService.registerString("tab_entry");
    public static int exitAnim = PlatformService.registerString("tab_exit");
    public static int idleAnim = PlatformService.registerString("tab_idle");

    public final CollisionSpineRI collision;
    public SpineSkeletonRI skeleton;
    public final boolean active = true;
    /**
     * Set once the rate button has a rating; from then on refreshRating pins the star image to
     * RateMe.lastRating every frame.
     */
    public boolean hasRated;
    public boolean openedStore;
    public RateMeTabController(SpineSkeletonRI skeleton, CollisionSpineRI collision) {
        this.collision = collision;
        this.skeleton = skeleton;
    }

    /**
     * Marks the app as rated and logs RateApp with the rating and the last unlocked level;
     * exceptions are dropped so the store still opens.
     */
    private void sendRating(final int lastRating) {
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

    }

    @Override
    public boolean onKeyDown(int keyCode) {
        return active;
    }

    @Override
    public void playEntry(SpineSkeletonRI skeleton) {
        // Entry starts with no star chosen, shown as selected/0.
        skeleton.setAnimation(entryAnim, false);
        skeleton.update();
        skeleton.skeletonRI.setAttachment("star", "selected/0");
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationTrackIndex) {
        // Completion chain: entry leads to idle with the stars reset, tab_rateClick leads to
        // tab_exit, and tab_exit leads to view 18.
        if (animationTrackIndex == entryAnim) {
            skeleton.setAnimation(idleAnim, false);
            skeleton.update();
            skeleton.skeletonRI.setAttachment("star", "selected/0");
        }else if (animationTrackIndex == PlatformService.registerString("tab_rateClick")) {
            skeleton.setAnimationByName("tab_exit", false);
        }else if (animationTrackIndex == PlatformService.registerString("tab_exit")) {
            // feedback view
            ExtensionGDX.showView(18);
        }
    }

    @Override
    public void refreshRating() {
        if(hasRated) {
            skeleton.skeletonRI.setAttachment("star", "selected/" + RateMe.lastRating);
        }
    }

    @Override
    public boolean onTouchDown(int p, float x, float y) {

        String name = collision.getAttachmentAt(x, y);
        // Box names carry the star count before the suffix, so a tap on 3starBox shows selected/3.
        if(name.contains("starBox")){
            String starId = name.replace("starBox","");
            skeleton.skeletonRI.setAttachment("star", "selected/" + starId);
            ExtensionGDX.gameClient.dismiss();
        }else if(name.contains("closeBox")){
            Utility.putExtensionString("ri_appRated","true");
            ExtensionGDX.gameClient.dismiss();
            ExtensionGDX.disposeView();

        }else if(name.contains("rateBox")){
            ExtensionGDX.gameClient.dismiss();
            // The rating is read back from the star slot, so selected/4 parses to 4; a name that
            // is not selected/ followed by digits makes parseInt throw.
            if(skeleton.skeletonRI.getSlotName("star") != null) {
                hasRated = true;
                int lastRating = Integer.parseInt(skeleton.skeletonRI.getSlotName("star").replace("selected/", ""));
                RateMe.lastRating = lastRating;
                // Values from 0 to 4 all play tab_rateClick, which the completion chain turns into
                // the exit and view 18; any higher value is treated as a store rating.
                if (lastRating <= 2) {
                    skeleton.setAnimationByName("tab_rateClick", false);
                } else if (lastRating == 3 || lastRating == 4) {
                    skeleton.setAnimationByName("tab_rateClick", false);

                } else {
                    sendRating(lastRating);
                    ((Activity) ExtensionManager.activityContext).runOnUiThread(() -> openStore());
                }
            }
        }
        return active;
    }

    @Override
    public boolean onTouchUp(int p, float x, float y) {
        return active;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return active;
    }

    public final void openStore() {
        // Set before leaving for the store so resume closes the view when the user returns; the
        // URI carries this app's package name.
        openedStore = true;
        ((Activity)ExtensionManager.activityContext).startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("amzn://apps/android?p=" + ((Activity)ExtensionManager.activityContext).getApplicationContext().getPackageName())));

    }
    @Override
    public void resume() {
        // returning from the store closes the view
        if (openedStore) {
            ExtensionGDX.disposeView();
        }
    }
}
