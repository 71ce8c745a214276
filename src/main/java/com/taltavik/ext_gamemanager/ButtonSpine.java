package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;

/**
 * A button drawn by a Spine skeleton of any supported version: its collision boxes take the
 * touches, and a press plays its press animation.
 */
public class ButtonSpine {
    public SpineSkeletonRI skeleton;
    public CollisionSpineRI collision;
    public String pressAnimation;

    public void setup() {
        skeleton.update();
        collision.update();
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeletonRI.draw(polygonSpriteBatch, skeleton.skeletonRI);
    }

    public boolean hitTest(float x, float y) {
        return collision.containsPoint((int) x, (int) y);
    }

    public void playPressAnimation() {
        skeleton.setAnimationByName(pressAnimation, false);
    }
}
