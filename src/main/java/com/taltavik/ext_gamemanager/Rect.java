/*
 * Axis-aligned rectangle whose scale grows it around its centre: posX, posY, width and height are
 * the unscaled box, and getX, getY, getScaledWidth and getScaledHeight apply scaleX and scaleY.
 * For posX 10, width 20 and scaleX 2, getX gives 10 - 10 * 1 = 0 and getScaledWidth gives 40, so
 * the box spans 0 to 40 instead of 10 to 30. The left, right, top and bottom fields cache these
 * scaled edges; each setter refreshes them, but writing scale or position fields directly does
 * not, so updateBounds must follow such writes.
 */
package com.taltavik.ext_gamemanager;

public class Rect {
    public float posX;
    public float posY;
    public float width;
    public float height;

    public static final Rect ZERO = new Rect(0, 0, 0, 0);

    public boolean dirty = false;
    public float scaleX =1, scaleY =1;

    public Rect(float x, float y, float width, float height) {
        setX(x);
        setY(y);
        setWidth(width);
        setHeight(height);
    }

    public Rect() {
        setX(0);
        setY(0);
        setWidth(0);
        setHeight(0);
    }

    /**
     * The copy takes the scaled position and size with scale 1, so it covers the same area as an
     * unscaled rectangle.
     */
    public Rect clone() {
        Rect rect = new Rect();
        rect.setX(getX());
        rect.setY(getY());
        rect.setWidth(getScaledWidth());
        rect.setHeight(getScaledHeight());

        return rect;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getLeft() {
        return getX();
    }

    public float getRight() {
        return getX() + getScaledWidth();
    }

    public float getTop() {
        return getY();
    }

    public float getBottom() {
        return getY() + getScaledHeight();
    }

    public float getX() {
        return posX - width / 2 * (getScaleX() -1);
    }

    public float getY() {
        return posY - height / 2 * (getScaleY() -1);
    }

    public float getScaledWidth() {
        return width + (getScaleX() - 1) * width;
    }

    public float getScaledHeight() {
        return height + (getScaleY() - 1) * height;
    }

    public float left;
    public float right;
    public float top;
    public float bottom;

    public void setX(float value) {
        posX = value;
        updateBounds();
    }

    public void setY(float value) {
        posY = value;
        updateBounds();
    }

    public void setWidth(float value) {
        width = value;
        updateBounds();
    }

    public void setHeight(float value) {
        height = value;
        updateBounds();
    }

    public void updateBounds()
    {
        left=getLeft();
        right=getRight();
        top=getTop();
        bottom=getBottom();
    }


    public String toString()
    {
        String str="";
        str+="(";
        str+="x="+getX();
        str+=", y="+getY();
        str+=", w="+getScaledWidth();
        str+=", h="+getScaledHeight();

        return str;
    }
}
