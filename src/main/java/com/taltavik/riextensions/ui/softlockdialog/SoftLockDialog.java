/*
 * Shows a Spine-animated dialog over a dimmed screen and turns a tap on one of its two collision
 * boxes into an action. A touch-up over an attachment whose name contains "fullgameBox" or
 * "adsBox" starts the matching one-shot click animation. When that animation completes, the
 * matching Runnable runs and the view is disposed, so the action waits for the animation to
 * finish. Both skeletons are updated each frame, and the public fields must be set before the view
 * is used.
 */
package com.taltavik.riextensions.ui.softlockdialog;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameView;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;

public class SoftLockDialog extends GameView implements AnimationEventListener {
    public SpineSkeletonRI skeleton;
    public CollisionSpineRI collisionSkeleton;
    public boolean touchPressed;
    public Runnable adsAction;
    public Runnable fullGameAction;

    /**
     * Key events are not consumed, so they pass on to other handlers.
     */
    @Override
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return false;
    }

    @Override
    public void animationEventOfSkeleton(int animationId, float time, String eventName) {

    }

    /**
     * Animation ids are compared with the ids registered for the two click animation names started
     * in onTouchUp; any other completed animation has no effect.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == PlatformService.registerString("ads_click")) {
            adsAction.run();
            ExtensionGDX.disposeView();
        } else if (animationId == PlatformService.registerString("fullgame_click")) {
            fullGameAction.run();
            ExtensionGDX.disposeView();
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int loopcount) {

    }

    @Override
    public void deallocate() {
        skeleton.deallocate();
        collisionSkeleton.deallocate();
        ExtensionGDX.gameClient.onViewDeallocated();
    }

    @Override
    public boolean isComplete() {
        adsAction.run();
        ExtensionGDX.disposeView();
        return false;
    }

    @Override
    public void renderView(PolygonSpriteBatch polygonSpriteBatch) {
        // A black quad offset by -500 and enlarged by 1000 overhangs the screen by 500 on each
        // side, so the dimming fully covers it; its alpha comes from the game client.
        Bitmap.drawQuad(polygonSpriteBatch, -500, -500, ExtensionGDX.getStatusCode() + 1000, ExtensionGDX.getScreenHeight() + 1000, 0, 0, 0, ExtensionGDX.gameClient.getOverlayAlpha());
        SpineSkeletonRI.draw(polygonSpriteBatch, skeleton.skeletonRI);
    }

    @Override
    public boolean onTouchDown(int pointer, float x, float y) {
        touchPressed = true;
        return true;
    }

    @Override
    public boolean onTouchUp(int pointer, float x, float y) {
        // Only a release that follows a press on this view counts, and the flag is cleared so one
        // press gives at most one tap.
        if (!touchPressed) return true;
        touchPressed = false;
        String attachmentName = collisionSkeleton.getAttachmentAt(x, y);
        if (attachmentName != null) {
            // fullgameBox is checked first, so an attachment name containing both strings picks
            // the full-game animation.
            if (attachmentName.contains("fullgameBox")) {
                skeleton.setAnimationByName("fullgame_click", false);
            } else if (attachmentName.contains("adsBox")) {
                skeleton.setAnimationByName("ads_click", false);
            }
        }
        return true;
    }

    @Override
    public void updateView() {
        skeleton.update();
        collisionSkeleton.update();
    }

    protected SoftLockDialog() {
        super(null, 0, null);
    }
}
