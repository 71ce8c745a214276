/*
 * Base for an entity's animation, holding whichever visual backends it uses: sprite frame groups,
 * a Spine skeleton, a TimelineFX animation or a 3D model. It also keeps the current animation,
 * frame and loop counters. Subclasses must supply sizing, frame selection, update and
 * deallocation, while the optional setters default to doing nothing. _deallocateClass releases the
 * shared resources and the owning entity.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Model3D;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpriteFrame;

public abstract class Animation {
    public Rect frameRect;
    public Entity entity;
    public SpriteFrame[][] frames;
    public int currentAnimation;
    public int currentFrame;
    public int loopCount;
    public SpineSkeleton skeleton;
    public TimelineFXAnimation timelineFX;
    public Model3D model;
    public boolean isDeallocating = false;

    public void _deallocateClass() {
        // guards against re-entrant deallocation
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        // The entity is deallocated first, and if that calls back into this animation, the
        // isDeallocating flag makes the nested call return at once.
        if (entity != null) {
            entity._deallocateClass();
        }
        entity = null;
        if (frames != null) {
            SpriteFrame.disposeFrameGroups(frames);
        }
        frames = null;
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;
        if (model != null) {
            model.dispose();
        }
        model = null;
        // Clearing the flag lets a later call run again, though by then the entity, frames,
        // skeleton and model references are all null.
        isDeallocating = false;
    }

    public void addFrames(SpriteFrame[] frames, int index) {}

    public void setSkin(int skinIndex) {}

    public void setFlip(boolean flipped) {}

    public void setScale(float scaleX, float scaleY) {}

    public void setState(int state) {}

    public void setLooping(boolean looping) {}

    public void setOffset(float offsetX, float offsetY) {}

    public abstract int getFrameWidth();

    public abstract int getFrameHeight();

    public abstract void deallocate();

    public abstract void setAnimation(int animation, boolean restart, int loops);

    public abstract void setFrame(int frame);

    public abstract void update();
}
