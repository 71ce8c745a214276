/*
 * Drives a 3D model as an entity's animation. setAnimation starts a named clip on the model, and
 * update places and scales the model at the entity each frame and reports when a clip finishes.
 * The frame size comes from bounds2, and setFrame does nothing.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.math.collision.BoundingBox;
import com.taltavik.platform.PlatformService;

public class Model3DAnimation extends Animation
{
    public boolean disposing;

    public BoundingBox bounds2;

    @Override
    public void _deallocateClass() {
        // The flag makes a nested call during this teardown return at once.
        if( disposing ) return;
        disposing = true;

        bounds2 = null;

        super._deallocateClass();
        disposing = false;
    }
    @Override
    public int getFrameHeight() { return (int) bounds2.getHeight(); }

    @Override
    public int getFrameWidth() {
        return (int) bounds2.getWidth();
    }

    @Override
    public void deallocate() {
        model = null;
    }
    @Override
    public void setAnimation(int animationHash, boolean randomStart, int loopCount) {

        // A different hash always restarts playback. The same hash restarts only when randomStart
        // is true, so repeating a request with randomStart false leaves the running clip alone.
        if(currentAnimation == animationHash && randomStart || currentAnimation != animationHash)
        {
            model.playAnimation(PlatformService.getStringByHash(animationHash), loopCount);
            this.loopCount = loopCount;
        }
        // currentAnimation stores the last requested animation hash, not a frame number, and is what
        // update reports on completion.
        currentAnimation = animationHash;
    }

    @Override
    public void setState(int stateIndex) {
        // The state index is stored as the loop count, so a negative index stops update from
        // reporting completion.
        this.loopCount = stateIndex;
    }

    @Override
    public void update() {

        // Place, orient and scale the model at the entity
        model.modelInstance.transform.setToTranslation(entity.position.x, entity.position.y, entity.position.z);
        model.modelInstance.transform.rotate(0f, 0f, 1f,0f);
        model.modelInstance.transform.scale(entity.getScaleX(), entity.getScaleY(), entity.getScaleZ());

        // Call entity.animationStateComplete if animation is completed.
        if( model.update() && loopCount > -1)
        {
            entity.animationStateComplete(currentAnimation);
        }
    }

    @Override
    public void setFrame(int frame) {
    }
}
