/*
 * A screen object placed by its centre, whose bounding box in left, right, top and bottom serves
 * hit tests. The factories build one of three kinds: a sized box that never draws, a bitmap drawn
 * rotated and scaled around its centre, or a text object drawn as a white box with a red outline
 * and centred red text. setPosition and setScale compute the box from width, height and scaleX, so
 * width and height must be set before either is called, as every factory does.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GUIObject {
    // OBJECT TYPES ---------------------------------------------------------------------------------
    protected static final short TYPE_SIZED = 0;
    protected static final short TYPE_BITMAP_BASED = 1;
    protected static final short TYPE_TEXT_BASED = 3;

    // GENERAL PROPERTIES ----------------------------------------------------------------------------
    public int objectId;
    public float x, y;
    /**
     * Screen bounds with top above bottom. They are written only by setPosition, setScale and, for
     * the horizontal pair, setText.
     */
    public float left, right, top, bottom;
    /**
     * Chooses the render path; any value other than TYPE_SIZED and TYPE_TEXT_BASED draws as a
     * bitmap.
     */
    public short type;
    public GUIObjectEventListener listener;

    /**
     * Sizing and drawing scale both axes by scaleX.
     */
    public float scaleX, scaleY;

    public float rotation;
    public float opacity;

    // TEXT PROPERTIES ------------------------------------------------------------------------------
    public String text;

    public boolean visible;
    public float width, height;

    // BITMAP PROPERTIES ----------------------------------------------------------------------------
    public Bitmap bitmaps[];
    public int frameIndex;

    /**
     * Comparisons are strict, so a point on an edge is outside. Example: a 100 by 40 box at (200,
     * 100) with scale 1 spans 150 to 250 and 80 to 120; (150, 100) misses and (151, 100) hits.
     */
    public boolean containsPoint(float px, float py) {
        return (px > left && px < right && py > top && py < bottom);
    }

    public float getBottom() {
        return bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    /**
     * Any exception, including one from a null array or entry, ends the loop without being
     * reported, and later bitmaps are not disposed; the array is dropped in every case.
     */
    public void deallocate() {
        try {
            for (int i = 0; i < bitmaps.length; i++) {
                bitmaps[i].dispose();
            }
        } catch (Exception e) {
        }

        bitmaps = null;
    }
    
    public float getTop() { return this.top; }
    
    public float getX() { return this.x; }
    
    public float getY() { return y; }

    /**
     * The bitmap's own pixel size becomes the object's size.
     */
    public static GUIObject createFromBitmap(int objectId, int x, int y, Bitmap bitmap) {
        return createWithBitmapSize(objectId, x, y, bitmap, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Width and height are set before setPosition so the box is computed from them; text objects
     * are visible at once.
     */
    public static GUIObject createText(int objectId, String text, float x, float y, int w, int h) {
        GUIObject object = new GUIObject(objectId);
        object.width = w;
        object.height = h;
        object.setPosition(x, y);
        object.type = TYPE_TEXT_BASED;
        object.visible = true;
        object.text = text;
        return object;
    }

    /**
     * Builds a sized object, then turns it into a visible one-frame bitmap object; createSized
     * truncates w and h to whole numbers.
     */
    public static GUIObject createWithBitmapSize(int objectId, int x, int y, Bitmap bitmap, float w, float h) {
        GUIObject object = GUIObject.createSized(objectId, x, y, w, h);
        object.bitmaps = new Bitmap[1];
        object.bitmaps[0] = bitmap;
        object.frameIndex = 0;
        object.type = TYPE_BITMAP_BASED;

        object.visible = true;

        return object;
    }

    public static GUIObject createSized(int objectId, int x, int y, float width, float height) {
        GUIObject object = new GUIObject(objectId);
        object.width = (int) width;
        object.height = (int) height;
        object.setPosition(x, y);
        object.type = TYPE_SIZED;

        // Sized objects start hidden, and render draws nothing for them even when they are
        // visible.
        object.visible = false;

        return object;
    }

    /**
     * Hidden objects draw nothing.
     */
    public void render(PolygonSpriteBatch pg) {
        if (!visible) return;

        switch (type) {
            case TYPE_SIZED:
                break;

            default:
                // Draws around its centre. Both axes use scaleX.
                Bitmap.drawSprite(pg, bitmaps[frameIndex], x - bitmaps[frameIndex].getWidth() / 2f, y - bitmaps[frameIndex].getHeight() / 2f, -1, -1, -1, -1, 255, 255, 255, 255, bitmaps[frameIndex].getWidth() / 2f, bitmaps[frameIndex].getHeight() / 2f, rotation, scaleX, scaleX);
                break;

            case TYPE_TEXT_BASED:
                // The box is filled white and outlined in red from the stored bounds, then the
                // text is centred on x and y using the font's measured width and line height.
                float textWidth = Bitmap.font.measureWidth(text);
                float textHeight = Bitmap.font.getLineHeight();
                Bitmap.drawQuad(pg, left, top, width, height, 255, 255, 255, 255);
                Bitmap.drawLine(pg, left, top, right, top, 1, 255, 0, 0, 255);
                Bitmap.drawLine(pg, right, top, right, bottom, 1, 255, 0, 0, 255);
                Bitmap.drawLine(pg, left, top, left, bottom, 1, 255, 0, 0, 255);
                Bitmap.drawLine(pg, left, bottom, right, bottom, 1, 255, 0, 0, 255);
                Bitmap.drawText(pg, text, (int) (x - textWidth / 2f), (int) (y - textHeight / 2f), 255, 0, 0, 255);
                break;
        }
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;

        // The box is width times scaleX wide and height times scaleX tall, centred on x and y.
        // Example: width 100, height 40 and scaleX 2 at (200, 100) give left 100, right 300, top
        // 60, bottom 140.
        this.left = x - (width * scaleX) / 2f;
        this.right = x + (width * scaleX) / 2f;
        this.top = y - (height * scaleX) / 2f;
        this.bottom = y + (height * scaleX) / 2f;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Rescales the box around the current centre; the bitmap path in render reads scaleX directly.
     */
    public void setScale(float scaleX) {
        this.scaleX = scaleX;

        this.left = x - (width * scaleX) / 2f;
        this.right = x + (width * scaleX) / 2f;
        this.top = y - (height * scaleX) / 2f;
        this.bottom = y + (height * scaleX) / 2f;
    }

    /**
     * Sets width to scaledFontSize times scaleX, truncated, and centres left and right on x at
     * that width; top and bottom stay as they were.
     */
    public void setText(String text, float scaledFontSize) {
        this.text = text;
        this.width = (int) (scaledFontSize * scaleX);

        this.left = (int) (x - (scaledFontSize * scaleX) / 2f);
        this.right = (int) (x + (scaledFontSize * scaleX) / 2f);
    }

    /**
     * A plain object has no per-frame work; GUIObjectAnimated overrides this.
     */
    public void update() {
    }

    /**
     * Scale and opacity start at 1. Width, height and type stay zero until a factory sets them,
     * and type 0 is TYPE_SIZED.
     */
    public GUIObject(int objectId) {
        this.objectId = objectId;
        listener = null;
        scaleX = scaleY = 1;
        opacity = 1.0f;
    }

    @Override
    public String toString() {
        return super.toString() + " ID : " + this.objectId;
    }

}
