/*
 * Shows a rating prompt: a Spine skeleton loaded from the rating assets, drawn over a dimmed
 * overlay, with a controller picked once in the constructor that owns all input and animation
 * logic. Touch, key and animation-complete callbacks are passed straight to that controller. Each
 * frame the controller updates focus, then the skeleton and collision advance, then the controller
 * refreshes the shown rating. The static lastRating is written by the controllers and read back on
 * later frames. The view is a lifecycle listener from construction until deallocate.
 */
package com.taltavik.riextensions.ui.rateme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameView;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SkeletonResourcesRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

public class RateMe extends GameView implements AnimationEventListener, LifeCycleEventListener {
    /**
     * Scale handed to the skeleton resources when the constructor loads the rating skeleton, so a
     * change affects only views built afterwards.
     */
    public static float skeletonScale = 0.6f;
    /**
     * Last rating the user confirmed, shared with the controllers: they set it when a rating is
     * chosen, and the tablet controller re-applies it to the star image every frame once rated.
     */
    public static int lastRating = 0;
    public final boolean enabled = true;

    public SpineSkeletonRI skeleton;
    public CollisionSpineRI collision;
    public RateMeControl controller;

    /**
     * Order matters here: the collision is built from the skeleton, and the controller must exist
     * before playEntry and before registration lets lifecycle callbacks reach it.
     */
    public RateMe() {
        super("RateMe", 17, null);

        skeleton = new SpineSkeletonRI(this,
                new SkeletonResourcesRI("extensionRequiredAssets/rating", skeletonScale));
        collision = new CollisionSpineRI(skeleton.skeletonRI);
        skeleton.skeletonRI.setPosition(ExtensionGDX.gameClient.getDifficulty()/2.0f, ExtensionGDX.gameClient.getScreenHeight()/2.0f);
        // SpineSkeletonRI.setTimeScale sets the default mix, so 0 here switches animations without
        // blending. The controller's entry call that follows is what sets the first animation.
        skeleton.setTimeScale(0);

        // When ExtensionManager.isFireTv is set, the focus-driven controller is used; otherwise
        // the touch-driven tablet controller is used.
        if(ExtensionManager.isFireTv) {
            controller = new RateMeTvController(skeleton, collision);
        }
        else {
            controller = new RateMeTabController(skeleton, collision);
        }
        controller.playEntry(skeleton);

        active = true;
        logImpression();

        // A failure to load the selection-corner image is only printed, so the view still opens
        // without it.
        try {
            Bitmap.setCurrent(new Bitmap("extensionRequiredAssets/feedback/selectionCorner.png"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ExtensionManager.lifeCycleListeners.add(this);
    }

    /**
     * Creation is routed through resumeControl, so a controller that has already opened the store
     * disposes the view here as well.
     */
    @Override
    public void onCreate(Object params) {
        resumeControl();
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationTrackIndex) {
        controller.animationStateCompleteOfSkeleton(animationTrackIndex);
    }

    @Override
    public void animationEventOfSkeleton(int animationTrackIndex, float time, String animationName)
    {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationTrackIndex, int loopCount)
    {

    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onResume(Object params) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object params) {

    }

    @Override
    public void onPause(Object params) {

    }

    @Override
    public void onStop()
    {

    }

    /**
     * Undoes the constructor: it stops lifecycle callbacks, clears the current bitmap set there,
     * then frees the skeleton and its collision.
     */
    @Override
    public void deallocate() {
        ExtensionManager.lifeCycleListeners.remove(this);
        Bitmap.setCurrent(null);
        skeleton.deallocate();
        collision.deallocate();
    }

    @Override
    public void onStatusChanged(boolean isReachable, String networkStatus)
    {

    }

    @Override
    public void onDestroy(Object params) {

    }

    @Override
    public boolean onKeyDown(int keyCode) {
        return controller.onKeyDown(keyCode);
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return controller.onKeyUp(keyCode);
    }

    /**
     * Each poll marks the app as rated and disposes the view as a side effect, yet still reports
     * false.
     */
    @Override
    public boolean isComplete() {
        Utility.putExtensionString("ri_appRated", "true");
        ExtensionGDX.disposeView();
        return false;
    }

    @Override
    public void renderView(PolygonSpriteBatch spriteBatch) {
        // The black quad starts 500 units before the origin on both axes and is 1000 units larger,
        // so it overshoots the edges; it uses the client's overlay alpha and the skeleton is drawn
        // over it.
        Bitmap.drawQuad(spriteBatch, -500, -500,
                ExtensionGDX.getStatusCode() + 1000,
                ExtensionGDX.getScreenHeight() + 1000,
                0, 0, 0,
                ExtensionGDX.gameClient.getOverlayAlpha());

        SpineSkeletonRI.draw(spriteBatch, skeleton.skeletonRI);
    }

    @Override
    public boolean onTouchDown(int p, float x, float y) {
        return controller.onTouchDown(p, x, y);
    }

    @Override
    public boolean onTouchUp(int p, float x, float y) {
        return controller.onTouchUp(p, x, y);
    }

    /**
     * refreshRating runs after the skeleton and collision updates, so the attachment it sets is
     * the last change made in the frame.
     */
    @Override
    public void updateView() {
        controller.updateFocus();
        skeleton.update();
        collision.update();

        controller.refreshRating();
    }

    /**
     * Logs a rateMeImpression event with the last unlocked level; any analytics exception is
     * swallowed so construction never fails on it.
     */
    public final void logImpression() {
        try {
            //count for number of impressions shown.
            DictionaryKeyValue<String, String> dictionary = new DictionaryKeyValue<>();
            dictionary.put("lastLevelUnlocked", ExtensionGDX.gameClient.getLastLevelUnlocked() + "");
            AnalyticsManager.logRIEvent("rateMeImpression", dictionary, false);
        } catch (Exception e) {

        }
    }

    /**
     * Lets the controller react to the app coming back; the result is always false.
     */
    public boolean resumeControl() {
        controller.resume();
        return false;
    }
}
