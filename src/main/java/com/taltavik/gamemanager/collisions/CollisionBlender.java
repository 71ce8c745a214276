/*
 * Box collision whose bounds are fixed offsets from the owner's position instead of the animation
 * frame size, stored as [minX, minY, maxX, maxY] offsets. The constructor copies and reorders the
 * offsets through setBounds before the first updateBounds call, because updateBounds reads the
 * bounds array.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;

public class CollisionBlender extends CollisionAABB {
    public boolean disposing4 = false;
    public float[] bounds;

    public CollisionBlender(final GameObject gobj, final float[] bnds) {
        // The inherited constructor sets zero shrink and unit scale; the scale is not used by this
        // updateBounds.
        super(gobj);
        setBounds(bnds);
        updateBounds();
    }

    @Override
    public void release(){
        if(disposing4) return;
        disposing4 = true;
        {
            bounds = null;
        }
        super.release();
        disposing4 = false;
    }

    @Override
    public void updateBounds() { // Update collision coordinates to follow the position of the associated object across frames

        Point p = owner.position;
        float x = p.x;
        float y = p.y;

        // Each offset is added to the float position and the sum truncated to int.
        maxX = (int) (x + bounds[2]);
        minX = (int) (x + bounds[0]);
        maxY = (int) (y + bounds[3]);
        minY = (int) (y + bounds[1]);

        shrinkBounds(shrinkPercentX, shrinkPercentY);
    }

    public final void setBounds(final float[] bnds) {
        // Needs at least four entries; the values are copied, so later changes to the caller's
        // array have no effect.
        bounds = new float[bnds.length];

        // copy bounds to local array
        for (int i = 0; i < bounds.length; i++)
            bounds[i] = bnds[i];

        // re-orientate bounds to be ordered from lower to higher coordinates
        if (bounds[2] < bounds[0]) {
            // Swaps the x offsets so bounds[0] <= bounds[2], e.g. {5,0,-5,10} becomes {-5,0,5,10}.
            float temp = bounds[2];
            bounds[2] = bounds[0];
            bounds[0] = temp;
        }
        if (bounds[1] > bounds[3]) {
            // Likewise keeps bounds[1] <= bounds[3] so minY never exceeds maxY.
            float temp = bounds[1];
            bounds[1] = bounds[3];
            bounds[3] = temp;
        }
    }

}
