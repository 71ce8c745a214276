/*
 * Entity that draws skeletons queued by other entities through the static instance, which the most
 * recent construction sets. Each paint draws every queued SlowMoDrawInfo's skeleton and stacks any
 * labels 50 pixels apart. It then empties the queue, so entries added after this entity paints
 * wait until its next paint.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class SlowMoDrawOrder extends Entity {
    public ArrayList drawInfos;
    public static SlowMoDrawOrder instance;

    public SlowMoDrawOrder(EntityMapInfo eme) {
        super(eme);
        instance = this;
        drawInfos = new ArrayList();
    }

    public void addDrawInfo(SlowMoDrawInfo di) {
        drawInfos.add(di);
    }


    /**
     * Labels sit at 10% of the screen width and 20% of its height plus offsetY, shifted by scroll.
     */
    public void drawSlowMoInfo(PolygonSpriteBatch g, Animation animation, Point scroll, boolean showLabel, String label, int offsetY) {
        SpineSkeleton.drawSkeletonAtPoint(g, animation.skeleton.skeleton, scroll);
        if (showLabel)
            Bitmap.drawText(g, label, GameManager.screenWidth * 0.1f - scroll.x, GameManager.screenHeight * 0.2f - scroll.y + offsetY);
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point scroll) {

        int offsetY = 0;
        Iterator iterator = drawInfos.iterator();
        while (iterator.advance()) {
            SlowMoDrawInfo info = (SlowMoDrawInfo) iterator.getCurrent();
            drawSlowMoInfo(g, info.animation, scroll, info.showLabel, info.label, offsetY);
            offsetY += 50;
            // Removing entries while iterating leaves the list empty after each paint; an info
            // added twice is drawn twice.
            iterator.remove();
        }

    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String key, String value) {

    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String key, float val) {

        // Only the drawOrder key is handled, and it sets both drawOrder and position.z; other keys
        // are ignored.
        switch (key) {
            case "drawOrder":
                position.z = drawOrder = val;
                break;

        }
    }

    @Override
    public boolean shouldUpdateObject(Rect boundsAtOffset) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect (Rect boundsAtOffset) {
        return true;
    }

    @Override
    public void update() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int animationID) {

    }
}
