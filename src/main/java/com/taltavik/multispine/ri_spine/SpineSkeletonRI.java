/*
 * Wraps one Spine skeleton from one of four runtime versions behind a single interface and relays
 * its animation callbacks. The constructor builds a skeleton for the first non-null resource set,
 * in the order 4.1, 3.5.51, 3.2.01, 3.8.95. Every instance method tests the four fields in that
 * same order, so each one acts on the skeleton the constructor built. If all four resource sets
 * are null, no skeleton is built, the instance methods do nothing and the getters return 0. Each
 * runtime skeleton is given this object as its listener, so its callbacks arrive here and are
 * passed on to the outer listener.
 */
package com.taltavik.multispine.ri_spine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.multispine.spine_4_1_00.SpineSkeleton;
import com.taltavik.riextensions.recorder.RIGamePlayRecorder;

public class SpineSkeletonRI implements AnimationEventListener {

    /**
     * Assigned last in the constructor, so it is still null while the runtime skeleton and
     * SkeletonRI are being created.
     */
    public SkeletonResourcesRI resources;
    public SkeletonRI skeletonRI;

    /**
     * The constructor sets at most one of these four fields, and the null checks in every method
     * pick the runtime by which one it is.
     */
    public SpineSkeleton skeleton4_1;
    public com.taltavik.multispine.spine_3_5_51.SpineSkeleton skeleton3_5_51;
    public com.taltavik.multispine.spine_3_2_01.SpineSkeleton skeleton3_2_01;
    public com.taltavik.multispine.spine_3_8_95.SpineSkeleton skeleton3_8_95;
    public AnimationEventListener listener;
    /**
     * resources must be non-null, because its fields are read before it is stored.
     */
    public SpineSkeletonRI(AnimationEventListener listener, SkeletonResourcesRI resources) {
        this.listener = listener;


        if (resources.skeletonResources4_1 != null) {
            skeleton4_1 = new SpineSkeleton(this, resources.skeletonResources4_1);
        }else if(resources.skeletonResources3_5_51 != null)
        {
            skeleton3_5_51 = new com.taltavik.multispine.spine_3_5_51.SpineSkeleton(this, resources.skeletonResources3_5_51);
        }
        else if (resources.skeletonResources3_2_01 != null) {
            skeleton3_2_01 = new com.taltavik.multispine.spine_3_2_01.SpineSkeleton(this, resources.skeletonResources3_2_01);
        }else if(resources.skeletonResources3_8_95 !=null)
        {
            skeleton3_8_95 = new com.taltavik.multispine.spine_3_8_95.SpineSkeleton(this, resources.skeletonResources3_8_95);
        }
        // Created after the version field is assigned, so that field is already set when
        // SkeletonRI receives this object.
        this.skeletonRI = new SkeletonRI(this);
        this.resources = resources;
    }



    /**
     * Static: it reads the version fields of the given SkeletonRI, not of this class, and draws
     * the first non-null one. The 3.2.01 runtime exposes render instead of draw. The recorder call
     * runs after drawing even when no version field is set.
     */
    public static void draw(PolygonSpriteBatch spriteBatch, SkeletonRI skeletonRI) {
        if (skeletonRI.skeleton4_1 != null) {
            SpineSkeleton.draw(spriteBatch, skeletonRI.skeleton4_1);
        }else if(skeletonRI.skeleton3_5_51 != null)
        {
            com.taltavik.multispine.spine_3_5_51.SpineSkeleton.draw(spriteBatch, skeletonRI.skeleton3_5_51);
        }
        else   if (skeletonRI.skeleton3_2_01 != null) {
            com.taltavik.multispine.spine_3_2_01.SpineSkeleton.render(spriteBatch, skeletonRI.skeleton3_2_01);
        }else if(skeletonRI.skeleton3_8_95 !=null)
        {
            com.taltavik.multispine.spine_3_8_95.SpineSkeleton.draw(spriteBatch, skeletonRI.skeleton3_8_95);
        }
        RIGamePlayRecorder.recordSkeleton(skeletonRI.spineSkeleton);
    }

    /**
     * Returns the active runtime's animationId (4.1 and 3.5.51) or animationIndex (3.2.01 and
     * 3.8.95), or 0 when no runtime skeleton exists.
     */
    public int getEventCount() {
        if(skeleton4_1!=null)
            return skeleton4_1.animationId;
        else if(skeleton3_5_51!=null)
            return skeleton3_5_51.animationId;
        else if(skeleton3_2_01!=null)
            return skeleton3_2_01.animationIndex;
        else if(skeleton3_8_95!=null)
            return skeleton3_8_95.animationIndex;
        else
            return 0;
    }

    public final void handleEventName(String string) {

    }

    /**
     * Every event is forwarded to the outer listener whatever its track; an event on track 1012
     * goes to handleEventName first.
     */
    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {
        if (trackIndex == 1012) {
            handleEventName(eventName);
        }
        if (listener != null)
            listener.animationEventOfSkeleton(trackIndex, time, eventName);
    }

    /**
     * A null outer listener turns this and the other callbacks into no-ops.
     */
    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animationId) {
        if (listener != null)
            listener.animationInterruptedOfSkeleton(trackIndex, animationId);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (listener != null)
            listener.animationStateCompleteOfSkeleton(animationId);
    }

    /**
     * The 3.8.95 runtime reports getTrackTime while the others report getAnimationTime; the result
     * is 0 with no runtime.
     */
    public float getDuration() {
        if(skeleton4_1!=null)
            return skeleton4_1.getAnimationTime();
        else if(skeleton3_5_51!=null)
            return skeleton3_5_51.getAnimationTime();
        else if(skeleton3_2_01!=null)
            return skeleton3_2_01.getAnimationTime();
        else if(skeleton3_8_95!=null)
            return skeleton3_8_95.getTrackTime();
        else
            return 0;
    }
    public void deallocate() {

    }

    /**
     * Only the runtime skeleton is disposed; resources and skeletonRI are not touched here.
     */
    public void dispose() {
        if(skeleton4_1!=null)
            skeleton4_1.dispose();
        else if(skeleton3_5_51!=null)
            skeleton3_5_51.dispose();
        else if(skeleton3_2_01!=null)
            skeleton3_2_01.dispose();
        else if(skeleton3_8_95!=null)
            skeleton3_8_95.dispose();
    }

    /**
     * The runtimes name this call differently, but each receives the same id and loop flag.
     */
    public void setAnimation( int animationId, boolean loop) {
        if(skeleton4_1!=null)
            skeleton4_1.setAnimationWithLoop(  animationId, loop);
        else if(skeleton3_5_51!=null)
            skeleton3_5_51.setAnimationLoop(  animationId, loop);
        else if(skeleton3_2_01!=null)
            skeleton3_2_01.setAnimation( animationId, loop);
        else if(skeleton3_8_95!=null)
            skeleton3_8_95.setAnimation( animationId, loop);
    }

    public void setAnimationByName( String animation_name, boolean loop) {

        if(skeleton4_1!=null)
            skeleton4_1.setAnimationByName(  animation_name, loop);
        else if(skeleton3_5_51!=null)
            skeleton3_5_51.setAnimationByName(  animation_name, loop);
        else if(skeleton3_2_01!=null)
            skeleton3_2_01.setAnimationByName( animation_name, loop);
        else if(skeleton3_8_95!=null)
            skeleton3_8_95.setAnimationByName( animation_name, loop);
    }

    /**
     * Scale is passed to each runtime's state-data object through setDefaultMix.
     */
    public void setTimeScale( float scale) {
        if(skeleton4_1!=null)
            skeleton4_1.animationStateData.setDefaultMix(scale);
        else    if(skeleton3_5_51!=null)
            skeleton3_5_51.stateData.setDefaultMix(scale);
        else    if(skeleton3_2_01!=null)
            skeleton3_2_01.stateData.setDefaultMix(scale);
        else    if(skeleton3_8_95!=null)
            skeleton3_8_95.stateData.setDefaultMix(scale);
    }

    public void update() {
        if(skeleton4_1!=null)
            skeleton4_1.update();
        else     if(skeleton3_5_51!=null)
            skeleton3_5_51.update();
        else   if(skeleton3_2_01!=null)
            skeleton3_2_01.update();
        else   if(skeleton3_8_95!=null)
            skeleton3_8_95.update();
    }
}
