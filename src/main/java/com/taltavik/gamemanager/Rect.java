/*
 * Stores a box as an origin, a base size and a per-axis scale, and derives its edges from those
 * values. Scaling grows or shrinks the box about the middle of the unscaled box, so the midpoint
 * stays at centerX + baseWidth / 2 at any scale. Each non-quiet setter refreshes the cached left,
 * right, top and bottom fields through updateBounds. The quiet setters skip that step, so callers
 * batch several of them and then call updateBounds once, as copyFrom does.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

public class Rect {
    public static final Rect ZERO = new Rect(0.0f, 0.0f, 0.0f, 0.0f);
    /**
     * Despite the names, centerX and centerY act as the left and top edges while the scale is 1;
     * see getX.
     */
    public float centerX;
    public float centerY;
    public float baseWidth;
    public float baseHeight;
    /**
     * Cached edges, valid only if updateBounds has run since the last quiet setter.
     */
    public float left;
    public float right;
    public float top;
    public float bottom;
    public int index;
    public boolean updating = false;
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    
    public Rect() {
        setCenterX(0.0F);
        setCenterY(0.0F);
        setBaseWidth(0.0F);
        setBaseHeight(0.0F);
    }

    public Rect(float x, float y, float width, float height) {
        setCenterX(x);
        setCenterY(y);
        setBaseWidth(width);
        setBaseHeight(height);
    }

    public float getBottom() {
        return getY() + getHeight();
    }
    
    /**
     * Equals centerX + baseWidth / 2 at any scale, because getX and getWidth change together.
     */
    public float getMidX() {
        return (getLeft() + getRight()) / 2;
    }

    public float getMidY() {
        return (getTop() + getBottom()) / 2;
    }
    
    public float getHeight() {
        return baseHeight + baseHeight * (getScaleY() - 1.0F);
    }
    
    public float getLeft() {
        return getX();
    }

    public float getRight() {
        return getX() + getWidth();
    }
    
    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }
    
    public float getTop() {
        return getY();
    }
    
    public float getWidth() {
        return baseWidth + baseWidth * (getScaleX() - 1.0F);
    }

    /**
     * Shifts the origin left by half the extra width so scaling is centred: centerX 10, baseWidth
     * 20 and scaleX 2 give x = 10 - 10 * 1 = 0 and width 40, spanning 0 to 40 around midpoint 20,
     * which is the same midpoint as the unscaled 10 to 30.
     */
    public float getX() {
        return centerX - baseWidth / 2 * (getScaleX() - 1.0F);
    }

    public float getY() {
        return centerY - baseHeight / 2 * (getScaleY() - 1.0F);
    }
 
    @Override
    public String toString() {
        return "(x=" + getX() + ", y=" + getY() + ", w=" + getWidth() + ", h=" + getHeight();
    }

    public void setBaseHeight(float baseHeight) {
        this.baseHeight = baseHeight;
        updateBounds();
    }

    public void setIndex(int index) {
        this.index = index;
    }
    
	public void stretchToRight(float f) {
        // Grows the base width by the distance from the right edge to f. SkeletonAnimation
        // zeroes the rect first, so the base width becomes f minus the left edge, unscaled.
        setBaseWidth(getWidth() + Math.abs(getRight() - f));
	}
    
    public void setUniformScale(float scale) {
        setScale(scale, scale);
    }

    public void setScale(float scaleX, float scaleY) {
        setScaleX(scaleX);
        setScaleY(scaleY);
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
        updateBounds();
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
        updateBounds();
    }
    
    public void setBaseWidth(float baseWidth) {
        this.baseWidth = baseWidth;

        updateBounds();
    }
    
    public void setCenterX(float x) {
        this.centerX = x;
        updateBounds();
    }

    public void setCenterY(float y) {
        this.centerY = y;

        updateBounds();
    }
    
    public void updateBounds() {
        left = getLeft();
        right = getRight();
        top = getTop();
        bottom = getBottom();
    }
    
    public void finishUpdate() {
        // Clears the flag when it is set.
        if (!updating)
            return;

        updating = false;
    }
     
    /**
     * Has the same effect as setBoundsRaw and the four-argument constructor: each of the four
     * setters refreshes the cached edges, and the scale is left as it was.
     */
    public void setBounds(float x, float y, float width, float height) {
        setCenterX(x);
        setCenterY(y);
        setBaseWidth(width);
        setBaseHeight(height);
    }

    public void setBaseHeightQuiet(float baseHeight) {
        this.baseHeight = baseHeight;
    }

    public void setScaleQuiet(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setBaseWidthQuiet(float baseWidth) {
        this.baseWidth = baseWidth;
    }

    public void setCenterXQuiet(float x) {
        this.centerX = x;
    }
    
    public void setCenterYQuiet(float y) {
        this.centerY = y;
    }

    public void copyFrom(Rect source) {
        // Copies the raw center, base size and scale, so the copy matches the source exactly.
        setCenterXQuiet(source.centerX);
        setCenterYQuiet(source.centerY);
        setBaseWidthQuiet(source.baseWidth);
        setBaseHeightQuiet(source.baseHeight);
        setScaleQuiet(source.getScaleX(), source.getScaleY());
        // Needed because none of the quiet setters above refresh the cached edges.
        updateBounds();
    }

	@Override
	public Rect clone()
    {
		// Unlike copyFrom, folds the scale into the copy: centerX 10, baseWidth 20 at scale 2
		// becomes centerX 0, baseWidth 40 at scale 1, so the edges match but the scale and index
		// are not carried over.
		Rect rect = new Rect();
        rect.setCenterX(getX());
        rect.setCenterY(getY());
        rect.setBaseWidth(getWidth());
        rect.setBaseHeight(getHeight());
    	return rect;
    }

    /**
     * Subtracts scroll from every coordinate and insets the label by 3% of the width and height
     * from the top-left corner; a null label prints as "null".
     */
    public void drawWithLabel(PolygonSpriteBatch g, String label, Point scroll, int a, int r, int g0, int b, float thickness) {
        Bitmap.drawRectInt(g, (int) getX() - scroll.x, (int) getY() - scroll.y,
                (int) (getWidth()), (int) (getHeight()), a, r, g0, b, (int) thickness);
        Bitmap.drawTextColored(g, label + "",
                ((int) getX() + getWidth() * 0.03f - scroll.x), getY() + getHeight() * 0.03f - scroll.y,
                a, r, g0, b);
    }

    /**
     * Edges are exclusive, so a point on the border counts as outside; the edges come from the
     * getters, not the cached fields.
     */
    public boolean contains(Point point) {
        if (point.x > getLeft() && point.x < getRight() && point.y > getTop() && point.y < getBottom())
            return true;

        return false;
    }

    public void setBoundsRaw(float x, float y, float width, float height) {
        setCenterX(x);
        setCenterY(y);
        setBaseWidth(width);
        setBaseHeight(height);
    }

	/**
	 * After zero() and setCenterYQuiet(minY), calling this with maxY makes the base height maxY -
	 * minY; for example, -20 and 10 give 30. Because of Math.abs, a target above the bottom edge
	 * also grows the height.
	 */
	public void stretchToBottom(float f) {
		setBaseHeight(getHeight() + Math.abs(getBottom() - f));
	}

	/**
	 * Leaves the scale and the cached edges untouched; the next non-quiet setter or updateBounds
	 * refreshes the edges.
	 */
	public void zero() {
		setCenterXQuiet(0.0F);
		setCenterYQuiet(0.0F);
		setBaseWidthQuiet(0.0F);
		setBaseHeightQuiet(0.0F);
	}
}
