/*
 * Shutter transition in which a top image and a bottom image slide in from the top and bottom
 * edges of the screen, hold while the next view is prepared, then slide back out. load resets the
 * positions and enters state 0. updateScreen then drives a small state machine: 0 closing, 1
 * waiting, 2 opening, and 3 finished, which returns to -1. Positions move 10 pixels per tick and
 * drawForeground maps them through lerp. Both images are shared static bitmaps that only
 * deallocate disposes.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

public class ScreenShutter extends Screen {
    public static Bitmap topBitmap;
    public static Bitmap bottomBitmap;
    public Bitmap bottomImage;
    public int mode;
    public float topStart;
    public float topEnd;
    public float topPos;
    public float bottomStart;
    public float bottomEnd;
    public float bottomPos;
    public boolean releasing;
    public Bitmap topImage;
    /**
     * -1 means idle; load only resets the positions when coming from another state, because
     * setState ignores a repeat of the current state, and reset returns the state to -1.
     */
    public int state = -1;

    /**
     * Uses id 0 and no GameView, so the inherited releaseResources has no subviews to clear.
     */
    protected ScreenShutter() {
        super(0, null);
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
        if(topBitmap!=null) {
            topBitmap.dispose();
        }
        if(bottomBitmap!=null) {
            bottomBitmap.dispose();
        }
        bottomBitmap=null;
        topBitmap=null;
    }

    @Override
    public void releaseResources() {
        if (releasing)
            return;
        releasing = true;
        // The shared static bitmaps are skipped here and left for deallocate.
        if (topImage != null && topImage != topBitmap)
            topImage.dispose();
        topImage = null;
        if (bottomImage != null && bottomImage != bottomBitmap)
            bottomImage.dispose();
        bottomImage = null;
        super.releaseResources();
        releasing = false;
    }

    @Override
    public void drawBackground(PolygonSpriteBatch g) {

    }

    @Override
    public void drawForeground(PolygonSpriteBatch g) {
        float top = lerp(topStart, topEnd, topPos);
        Bitmap.drawBitmap(g, topImage, 0.0F, top);
        float bottom = lerp(bottomStart, bottomEnd, bottomPos);
        Bitmap.drawBitmap(g, bottomImage, 0.0F, bottom);
    }

    public void load() {
        // Shares the static bitmaps rather than owning copies; releaseResources leaves them to
        // deallocate.
        topImage = topBitmap;
        bottomImage = bottomBitmap;
        setState(0);
    }

    @Override
    public void onAnimationStateComplete(int animationID) {

    }

    @Override
    public void onCommand(int commandID, int commandSubID, String[] parameters) {

    }

    @Override
    public void onKey(int keyCode) {

    }

    @Override
    public void onKeyRelease(int keyCode) {

    }

    @Override
    public void onMessage(String message) {

    }

    // Eases t between the lower and the upper of a and b.
    public final float lerp(float a, float b, float t) {
        // Orders the two ends first, so lerp(a, b, t) equals lerp(b, a, t); t is given in the same
        // units as a and b, and when the ends are equal that end is returned.
        float min;
        if (a < b)
            min = a;
        else
            min = b;
        if (min == a)
            a = b;
        float range = a - min;

        return min + Utility.smootherStep(min, a, t) * range;

    }

    @Override
    public void onTouchDown(int x, int y, int pointerID) {

    }

    @Override
    public void onTouchDrag(int x, int y, int pointerID) {

    }

    @Override
    public void onTouchUp(int x, int y, int pointerID) {

    }

    public void pause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void reset() {
        state = -1;
    }

    public void setState(int state) {
        // Setting the current state again does nothing, so enterState runs only on a change.
        if (this.state == state)
            return;
        this.state = state;
        enterState(state);
    }

    public void enterState(int state) {
        switch (state) {
            case 0:
                resetPositions();
                break;
            case 1:
                initClosing();
                // Mode 1 changes the view as soon as the shutter has closed; mode 2 instead keeps
                // the current view updating from tickWait.
                if (mode == 1) {
                    Game.changeView(500);
                }
                break;
            case 3:
                reset();
                break;
        }
    }

    public final void initClosing() {

        // Prepares the opening run: the top image goes from 0 up by its own height, and the bottom
        // image goes down to the screen bottom. topPos and bottomPos keep their closed values, and
        // animateOpening starts from those.
        topStart = 0;
        topEnd = -topImage.getHeight();

        bottomStart = GameManager.screenHeight - topImage.getHeight();
        bottomEnd = GameManager.screenHeight;

    }

    public final void resetPositions() {

        // Starts both images off screen, the top one above the screen and the bottom one just
        // below it.
        topStart = -bottomImage.getHeight();
        topEnd = 0;
        topPos = topStart;

        bottomStart = GameManager.screenHeight;
        bottomEnd = bottomStart - bottomImage.getHeight();

        bottomPos = bottomStart;
    }

    public final void animateClosing() {

        topPos += 10;
        if (topPos > topEnd)
            topPos = topEnd;

        bottomPos -= 10;
        if (bottomPos < bottomEnd)
            bottomPos = bottomEnd;

        // Both positions are clamped to their targets, so exact equality here is reliable and ends
        // the closing.
        if (topPos == topEnd && bottomPos == bottomEnd)
            setState(1);
    }

    public final void tickWait() {
        // Only in mode 2, runs up to 10 logic updates of the current view per tick, and stops
        // early once those updates move the shutter out of state 1.
        if (mode == 2) {
			int count = 10;
			for (int i = 0; i < count; i++) {
				GameGDX.instance.gameManager.currentView.updateLogic();
				if(state != 1)
					return;
            }
        }
    }

    public final void animateOpening() {
        topPos -= 10;
        if (topPos < topEnd)
            topPos = topEnd;

        bottomPos += 10;
        if (bottomPos > bottomEnd)
            bottomPos = bottomEnd;

        // Reaching state 3 makes enterState reset the state straight back to -1.
        if (topPos == topEnd && bottomPos == bottomEnd)
            setState(3);
    }

    public int getState() {
        return state;
    }

    @Override
    public void updateScreen() {
        int state = getState();
        switch (state) {
            case 0:
                animateClosing();
                break;
            case 1:
                tickWait();
                break;
            case 2:
                animateOpening();
                break;
        }
    }

}
