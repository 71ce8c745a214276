/*
 * Contract through which RateMe hands every input, per-frame and animation-complete callback to
 * the device-specific controller that holds the rating behaviour.
 */
package com.taltavik.riextensions.ui.rateme;

import com.taltavik.multispine.ri_spine.SpineSkeletonRI;

public interface RateMeControl{
    void playEntry(SpineSkeletonRI skeleton);
    void animationStateCompleteOfSkeleton(int animationTrackIndex);
    void refreshRating();
    boolean onTouchDown(int p, float x, float y);
    void updateFocus();
    boolean onKeyDown(int keyCode);
    boolean onTouchUp(int p, float x, float y);
    boolean onKeyUp(int keyCode);
    void resume();
}
