/*
 * A GUI object drawn by a Spine skeleton, with a skeleton collision shape as its clickable area,
 * driven by a four-state machine. setState plays the animation id stored at the state's index in
 * animationIds, looping only in the normal state. The skeleton's completion callback moves idle to
 * normal, reports a finished activated run to the listener before returning to normal, and reports
 * a finished run of the last state as dismissed. update advances the skeleton once per call and
 * can make the root bone follow another bone's rotation, x or horizontal flip, as chosen by flags.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.gamemanager.Point;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SkeletonRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.riextensions.utilities.Debug;

public class GUIObjectAnimated extends GUIObject implements AnimationEventListener {
    /**
     * Bits of flags, usable alone or together.
     */
    public static final short TRACK_ROTATION = 0x0004;
    public static final short TRACK_X = 0x0008;
    public static final short TRACK_FLIP_X = 0x0010;
    /**
     * State values also index animationIds, so that array needs at least four entries.
     */
    public static final short STATE_IDLE = 0x0000;
    public static final short STATE_NORMAL = 0x0001;
    public static final short STATE_ACTIVATED = 0x0002;
    public static final short STATE_FINISHED = 0x0003;
    public String label;
    public SpineSkeletonRI skeleton;
    public int currentAnimation;
    public int[] animationIds;
    public CollisionSpineRI collision;

    /**
     * Drops by 16.6666 on each update call; while above zero the object neither draws nor
     * animates.
     */
    public float delayRemaining;
    public int state;
    public short flags;
    public BoneRI bone;

    // -999 marks "no animation": the skeleton's animation is cleared instead
    private void playAnimation(int animID, boolean shouldLoop) {
    	// The setup pose resets the skeleton instead of playing an animation, and currentAnimation
    	// keeps -999 so update stops advancing it.
    	if (animID == -999)skeleton.skeletonRI.setToSetupPose();
        else skeleton.setAnimation(animID, shouldLoop);
        currentAnimation = animID;
    }


    @Override
    public boolean containsPoint(float px, float py) {
        // The hit is tested in whole pixels against the collision shape. A hit also switches to
        // the activated state and calls ExtensionGDX.onBackPressed, so this check has side
        // effects.
        boolean result = collision.containsPoint((int) px, (int) py);
        if(result)
        {

            setState(STATE_ACTIVATED);
            ExtensionGDX.onBackPressed();
        }
        return result;
    }


    @Override
    public void animationStateCompleteOfSkeleton(int entryTrackIndex) {
        // The id is compared with the idle, normal, activated and finished ids in that order, so
        // when two states share an id the earlier one wins. Completion of the looping normal
        // animation does nothing.
        if (entryTrackIndex == animationIds[STATE_IDLE]) setState(STATE_NORMAL);
        else if (entryTrackIndex == animationIds[STATE_NORMAL]) {
        } else if (entryTrackIndex == animationIds[STATE_ACTIVATED]) {
            // The listener hears first, then the object returns to the normal loop, then the
            // onComplete hook runs.
            if (listener != null) {
                listener.onObjectCompleted(this);
            }
            setState(STATE_NORMAL);
            onComplete();
        } else if(entryTrackIndex == animationIds[STATE_FINISHED]) {
            if (listener != null) {
                listener.onObjectDismissed(this);
            }

        }
    }

    @Override
    public void animationEventOfSkeleton(int entryTrackIndex, float time, String cueString){

    }

    @Override
    public void animationInterruptedOfSkeleton(int entryTrackIndex,int x){

    }


    @Override
    public void deallocate() {
        // collision may be null here, but skeleton is used without a check, so a second call
        // throws.
        if(collision != null) {
            collision.deallocate();
        }
        collision = null;
        skeleton.deallocate();
        skeleton = null;
        bone = null;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY()
    {
        return y;
    }

    @Override
    public void render(PolygonSpriteBatch pg) {
        // While delayed nothing is drawn, neither the collision shape nor the label.
        if(delayRemaining > 0) return;
        SpineSkeletonRI.draw(pg, skeleton.skeletonRI);
        // The collision shape is drawn after the skeleton each frame, with no offset.
        collision.draw(pg,Point.ZERO);
        if(label != null)
        {
            // The label starts at left, with y truncated to a whole number.
            Bitmap.drawText(pg, label,left, (int)(getY()), 255, 255, 255, 255);
        }
    }


    /**
     * Moves the skeleton, then refreshes the collision shape before the bounds fields are read
     * from it.
     */
    @Override
    public void setPosition(float x, float y) {

        this.x = x;
        this.y = y;
        skeleton.skeletonRI.setPosition(x, y);

        this.collision.update();
        this.left = (int)collision.getX();
        this.right = (int)collision.getY();
        this.top = (int)collision.getHeight();
        this.bottom = (int)collision.getWidth();
    }


    @Override
    public void update() {
        // Each call removes one step from the delay and does nothing else. Example: a delay of 50
        // needs four calls, since three steps remove 49.9998 and leave 0.0002 above zero.
        if(delayRemaining > 0) { delayRemaining -= 16.6666f; return; }
        // Tracking needs both a non-zero flags value and a bone, and each set bit is applied on
        // its own.
        if (flags != 0 && bone != null) {
            if ((flags & TRACK_ROTATION) != 0) skeleton.skeletonRI.getRootBone().setPosition(bone.getY(), bone.getRotation());
            if ((flags & TRACK_X) != 0) skeleton.skeletonRI.getRootBone().setX(bone.getX());
            // The flip follows the tracked bone's skeleton. Only the first non-null runtime
            // skeleton field in the order listed is changed: two get a sign on their absolute x
            // scale, and two use setFlipX.
            if ((flags & TRACK_FLIP_X) != 0) {
                SkeletonRI s = skeleton.skeletonRI; boolean flip = bone.getSkeleton().isFlipped();
                if (s.skeleton4_1 != null) s.skeleton4_1.setScaleX(Math.abs(s.skeleton4_1.getScaleX()) * (flip ? -1 : 1));
                else if (s.skeleton3_5_51 != null) s.skeleton3_5_51.setFlipX(flip);
                else if (s.skeleton3_2_01 != null) s.skeleton3_2_01.setFlipX(flip);
                else if (s.skeleton3_8_95 != null) s.skeleton3_8_95.setScaleX(Math.abs(s.skeleton3_8_95.getScaleX()) * (flip ? -1 : 1));
            }
        }
        // With no animation (-999) neither the skeleton nor the collision is advanced.
        if(currentAnimation != -999) {
            skeleton.update();

            collision.update();
        }
    }

    /**
     * Runs after an activated animation completes and the listener has been told; this version
     * only logs.
     */
    public void onComplete() {
        Debug.log("This should not print");

    }

    /**
     * Protected, so only subclasses and this package can create one. label, skeleton, collision
     * and animationIds must be assigned before setState, update or render are used.
     */
    protected GUIObjectAnimated() {
        super(0);
    }

    /**
     * Any other value is stored but plays nothing.
     */
    public void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_IDLE:
                playAnimation(animationIds[STATE_IDLE], false);
                break;

            case STATE_NORMAL:
                playAnimation(animationIds[STATE_NORMAL], true);
                break;

            case STATE_ACTIVATED:
                playAnimation(animationIds[STATE_ACTIVATED], false);
                break;
            case STATE_FINISHED:
                playAnimation(animationIds[STATE_FINISHED], false);
                break;
        }
    }

}
