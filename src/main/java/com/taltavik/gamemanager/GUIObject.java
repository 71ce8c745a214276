/*
 * A rectangular screen element that is empty, a single bitmap, a cycle of bitmap frames or a line
 * of text, chosen by the type code each static factory sets. The factories fill in size, scale and
 * bitmaps, then call setPosition, which turns the centre point into left, right, top and bottom
 * bounds. contains tests touches against those bounds, and the draw methods place bitmaps and text
 * around the same centre. Scale and layoutScale must be set before setPosition, because in this
 * class the bounds are computed nowhere else. unload and deallocate dispose the bitmaps.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;

public class GUIObject implements SelectableButton {
    public int width;
    public int height;
    public Bitmap[] bitmaps;
    public float scale = 1.0f;
    public int frameIndex;

    public boolean visible;
    // 0 = none, 1 = single bitmap, 2 = bitmap frames, 3 = text
    public short type;

    public float left, right, top, bottom;

    public GUIObjectEventListener listener;

    public int objectId;
    public String text;

    public float posX, posY;
    public float drawScale = 1.0f;

    public float layoutScale = 1.0f;

    public GUIObject(int objectId) {
        this.objectId = objectId;
        listener = null;
    }

    /**
     * Casts width and height to int, so fractions are dropped. The object starts hidden with type
     * 0, so drawBitmap draws nothing and contains returns false until visible is set.
     */
    public static GUIObject create(int id, float x, float y, float width, float height) {
        GUIObject frame = new GUIObject(id);
        frame.width = (int) width;
        frame.height = (int) height;
        frame.setPosition(x, y);
        frame.type = 0;
        frame.visible = false;
        return frame;
    }

    /**
     * Sizes the object from the bitmap's own pixel width and height.
     */
    public static GUIObject createFromBitmap(int id, float x, float y, Bitmap image) {
        return createFromBitmapSized(id, x, y, image, image.getWidth(), image.getHeight());
    }

    /**
     * Calls create first, so the bounds are built at scale 1 from the given size, then marks the
     * object as a visible single-bitmap element.
     */
    public static GUIObject createFromBitmapSized(int id, float x, float y, Bitmap image, float width, float height) {
        GUIObject frame = GUIObject.create(id, x, y, width, height);
        frame.bitmaps = new Bitmap[]{image};
        frame.frameIndex = 0;
        frame.type = 1;
        frame.visible = true;
        return frame;
    }

    public static GUIObject createText(int id, String s, int x, int y, int w, int h) {
        return createTextScaled(id, s, x, y, w, h, 1.0f);
    }

    /**
     * Width and height are stored already multiplied by scale, and scale is also kept, so
     * setPosition multiplies by it again: w 100 with scale 2 gives width 200 and a bounds span of
     * 400.
     */
    public static GUIObject createTextScaled(int id, String s, int x, int y, int w, int h, float scale) {
        GUIObject frame = new GUIObject(id);

        frame.scale = scale;
        frame.width = (int) (scale * w);
        frame.height = (int) (scale * h);

        frame.setPosition(x, y);
        frame.type = 3;
        frame.visible = true;
        frame.text = s;

        return frame;
    }

    /**
     * Sizes from the first frame, so the array must hold at least one bitmap, and every frame is
     * hit-tested with that size.
     */
    public static GUIObject createAnimated(int id, int x, int y, Bitmap[] bitmaps) {
        GUIObject frame = GUIObject.createFrames(id, x, y, bitmaps, bitmaps[0].getWidth(), bitmaps[0].getHeight());
        frame.scale = 1.0f;
        return frame;
    }

    public static GUIObject createAnimatedScaled(int id, int x, int y, Bitmap[] bitmaps, float scale) {
        GUIObject frame = GUIObject.createFrames(id, x, y, bitmaps, bitmaps[0].getWidth(), bitmaps[0].getHeight());
        frame.scale = scale;
        // The bounds are built again with the scale, so the hit area matches the drawn size.
        frame.setPosition(frame.getX2(), frame.getY2());
        return frame;
    }

    /**
     * Passes a null image to createFromBitmapSized to get its sizing and visibility, then swaps in
     * the array and switches the type to 2.
     */
    public static GUIObject createFrames(int id, int x, int y, Bitmap[] bitmaps, float width, float height) {
        GUIObject obj = GUIObject.createFromBitmapSized(id, x, y, null, width, height);
        obj.bitmaps = bitmaps;
        obj.frameIndex = 0;
        obj.type = 2;
        return obj;
    }

    /**
     * Stores the text scale in layoutScale and then re-runs setPosition at the same centre, so
     * both factors widen the hit area: 80 px frames with scale 1.5 and layoutScale 2 give a span
     * of 240.
     */
    public static GUIObject createTextFrames(int id, String str, int x, int y, Bitmap[] bitmaps, float scale, float scaleText) {
        GUIObject obj = createFrames(id, x, y, bitmaps, bitmaps[0].getWidth(), bitmaps[0].getHeight());
        obj.scale = scale;
        obj.text = str;
        obj.layoutScale = scaleText;
        obj.setPosition(obj.getX2(), obj.getY2());
        return obj;
    }

    @Override
    public float getX() {
        return posX;
    }

    @Override
    public float getY() {
        return posY;
    }

    public float getTop() {
        return top;
    }

    /**
     * Returns the same centre as getX. Subclasses override it, and the factories read it to re-run
     * setPosition at an unchanged centre.
     */
    public float getX2() {
        return posX;
    }


    public float getY2() {
        return posY;
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        drawBitmap(polygonSpriteBatch, 255);
        drawBounds(polygonSpriteBatch);
    }

    /**
     * Types 1 and 2 both draw bitmaps[frameIndex], so frameIndex must stay inside the array.
     * Subtracting half the bitmap size, with integer division, places posX, posY at the bitmap's
     * centre.
     */
    public void drawBitmap(PolygonSpriteBatch polygonSpriteBatch, float alpha) {
        if (type == 0) {
            return;
        }

        if (!visible) {
            return;
        }
        if (type == 3) {
            drawText(polygonSpriteBatch);
            return;
        }
        Bitmap.drawBitmapAlpha(polygonSpriteBatch, bitmaps[frameIndex], (int) posX - (bitmaps[frameIndex].getWidth() / 2), (int) posY - (bitmaps[frameIndex].getHeight() / 2), (bitmaps[frameIndex].getWidth() / 2), (bitmaps[frameIndex].getHeight() / 2), 0, scale * drawScale, scale * drawScale, alpha);
        drawBounds(polygonSpriteBatch);
    }

    /**
     * The outline appears only while Debug.topLevelDebug is on. Math.abs keeps the size positive
     * whatever order the edges are in.
     */
    public void drawBounds(PolygonSpriteBatch polygonSpriteBatch) {
        if (Debug.topLevelDebug) {
            Bitmap.drawRectInt(polygonSpriteBatch, left, top, Math.abs(left - right), Math.abs(top - bottom), 255, 0, 0, 255, 1);
        }
    }

    public void setListener(GUIObjectEventListener listener) {
        this.listener = listener;
    }

    /**
     * Example: width 100, scale 1, layoutScale 1 and x 50 give left 0 and right 100. A later
     * change to width, height, scale or layoutScale leaves hit testing unchanged until this runs
     * again.
     */
    public void setPosition(float x, float y) {
        this.posX = x;
        this.posY = y;

        left = (x - (width * scale * layoutScale) / 2);
        right = (x + (width * scale * layoutScale) / 2);
        top = (y - (height * scale * layoutScale) / 2);
        bottom = (y + (height * layoutScale * scale) / 2);
    }

    /**
     * Does not recompute the bounds, so call setPosition afterwards if the hit area must follow
     * the new scale.
     */
    public void setScale(float val) {
        this.scale = val;
    }

    /**
     * Text objects flip frameIndex between 0 and 1, which drawText reads as its highlight flag.
     * Frame objects wrap after the last bitmap, so three frames step 0, 1, 2, 0. Types 0 and 1 are
     * left unchanged.
     */
    public void nextFrame() {
        if (type == 3) {
            frameIndex++;
            // text objects toggle between two highlight states
            if (frameIndex > 1) {
                frameIndex = 0;
            }
        }
        if (type != 2) {
            return;
        }
        frameIndex++;
        if (frameIndex >= bitmaps.length) {
            frameIndex = 0;
        }

    }

    public void update() {

    }

    /**
     * The disposing flag stops a re-entrant call from disposing the same bitmaps twice. Every
     * array element must be non-null. Unlike deallocate, this also clears the listener.
     */
    public void unload() {
        if (disposing) {
            return;
        }
        disposing = true;
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.length; i++) {
                bitmaps[i].dispose();
            }
        }
        bitmaps = null;
        listener = null;
        disposing = false;
    }

    @Override
    public void press() {

    }

    @Override
    public void setSelected(boolean z) {
        drawScale = 1f;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public void setAlpha(float value) {
        this.drawScale = value;
    }

    @Override
    public boolean isVisible() {
        return !visible;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * The edges are exclusive, so a point lying exactly on left or top is outside, and a hidden
     * object never hits.
     */
    public boolean contains(int x, int y) {
        return visible && x > left && x < right && y > top && y < bottom;
    }

    public boolean disposing = false;

    /**
     * Any exception thrown by a dispose ends the loop silently, and the array is cleared either
     * way. The listener is kept.
     */
    public void deallocate() {
        try {
            if (bitmaps != null) {
                for (int i = 0; i < bitmaps.length; i++) {
                    bitmaps[i].dispose();
                }
            }
        } catch (Exception ignored) {

        }
        bitmaps = null;
    }

    /**
     * When frameIndex is non-zero, the bounds are filled in green as the highlight that nextFrame
     * toggles. The text is centred on posX, posY using the font's measured width and line height,
     * and a red outline is always drawn along the bounds.
     */
    public final void drawText(PolygonSpriteBatch polygonSpriteBatch) {
        if (frameIndex > 0) {
            Bitmap.drawPixel(polygonSpriteBatch, left, top, right - left, bottom - top, 0, 255, 0, 255);
        }
        float textWidth = Bitmap.font.measureWidth(this.text);
        float scale = this.scale;
        float textHeight = Bitmap.font.getLineHeight();
        Bitmap.drawTextScaled(polygonSpriteBatch, this.text, posX - (textWidth * scale * scale) / 2, posY - (textHeight * this.scale * scale) / 2, scale * scale);
        Bitmap.drawLineSegment(polygonSpriteBatch, left, top, right, top, 1, 255, 0, 0, 255);
        Bitmap.drawLineSegment(polygonSpriteBatch, right, top, right, bottom, 1, 255, 0, 0, 255);
        Bitmap.drawLineSegment(polygonSpriteBatch, left, top, left, bottom, 1, 255, 0, 0, 255);
        Bitmap.drawLineSegment(polygonSpriteBatch, left, bottom, right, bottom, 1, 255, 0, 0, 255);
    }

    public float getBottom() {
        return bottom;
    }

    @Override
    public float getWidth() {
        return (getBottom() - getTop());
    }

    @Override
    public float getHeight() {
        return (getRight() - getLeft());
    }

    public int getId() {
        return objectId;
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    @Override
    public float getScale() {
        return 0;
    }

    @Override
    public String toString() {
        return super.toString() + " ID : " + objectId;
    }
}
