/*
 * Rectangle kept as an origin plus width and height, with bottom at originY + height, so y grows
 * downward. The scanner grows it point by point with extendTo and then trims it to the screen with
 * clipTo. A bound IScannerButtonRect changes how the centre is found, and a static cache gives
 * each integer key one random colour.
 */
package com.taltavik.ext_gamemanager.buttonScanner;

import com.taltavik.ext_gamemanager.ColorRGBA;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.Rect;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

public class ButtonRect {
    public static DictionaryKeyValueTyped colorCache = new DictionaryKeyValueTyped();
    public ColorRGBA color;
    public IScannerButtonRect scannerRect;

    public float originX = 0.0f;

    public float originY = 0.0f;

    public float width = 0.0f;

    public float height = 0.0f;

    /**
     * Reuses the colour cached for i; otherwise it makes an opaque colour from three
     * getRandomInt(255) channels and caches it, so a key keeps its first colour for as long as the
     * entry stays.
     */
    public static ColorRGBA colorFor(int i) {
        if (colorCache.get(i) != null) {
            return (ColorRGBA) colorCache.get(i);
        }
        ColorRGBA colorRGBA = new ColorRGBA(PlatformService.getRandomInt(255), PlatformService.getRandomInt(255), PlatformService.getRandomInt(255), 255);
        colorCache.put(i, colorRGBA);
        return colorRGBA;
    }

    /**
     * Trims only when the centre lies inside rect, and on each axis only one side: the right edge
     * is checked only if the left fits, and the bottom only if the top fits. Example: x 10, width
     * 30 against a rect spanning 20..100 gives centre 25, which is inside, so width becomes 20 and
     * originX 20.
     */
    public void clipTo(Rect rect) {
        float centerX = getCenterX();
        float centerY = getCenterY();
        if (centerX > rect.getRight() || centerX < rect.getLeft()) {
            return;
        }
        if (centerY > rect.getBottom() || centerY < rect.getTop()) {
            return;
        }
        if (getLeft() < rect.getLeft()) {
            this.width -= rect.getLeft() - getLeft();
            this.originX = rect.getLeft();
        } else if (getRight() > rect.getRight()) {
            this.width -= getRight() - rect.getRight();
        }
        if (getTop() < rect.getTop()) {
            this.height -= rect.getTop() - getTop();
            this.originY = rect.getTop();
        } else if (getBottom() > rect.getBottom()) {
            this.height -= getBottom() - rect.getBottom();
        }
    }

    /**
     * Grows just enough to cover the point and leaves the opposite edge fixed; a point already
     * inside changes nothing. Example: left 10, width 5 and x 4 give originX 4 and width 11, with
     * the right edge still at 15.
     */
    public void extendTo(float x, float y) {
        if (x < getLeft()) {
            float left = getLeft() - x;
            this.originX = x;
            this.width += left;
        } else if (x > getRight()) {
            this.width += x - getRight();
        }
        if (y < getTop()) {
            float top = getTop() - y;
            this.originY = y;
            this.height += top;
        } else if (y > getBottom()) {
            this.height += y - getBottom();
        }
    }

    public float getBottom() {
        return this.originY + this.height;
    }

    /**
     * When bound to a scanner rect, its button width and height give the centre from the left and
     * top edges instead of the scanned size.
     */
    public float getCenterX() {
        IScannerButtonRect iScannerButtonRect = this.scannerRect;
        return getLeft() + ((iScannerButtonRect != null ? iScannerButtonRect.getButtonWidth() : getWidth()) / 2.0f);
    }

    public float getCenterY() {
        IScannerButtonRect iScannerButtonRect = this.scannerRect;
        return getTop() + ((iScannerButtonRect != null ? iScannerButtonRect.getButtonHeight() : getHeight()) / 2.0f);
    }

    public float getHeight() {
        return this.height;
    }

    public float getLeft() {
        return this.originX;
    }

    public float getRight() {
        return this.originX + this.width;
    }

    public float getTop() {
        return this.originY;
    }

    public float getWidth() {
        return this.width;
    }

    /**
     * Any other object is ignored and keeps an earlier binding in place.
     */
    public void bindScannerRect(Object obj) {
        if (obj instanceof IScannerButtonRect) {
            this.scannerRect = (IScannerButtonRect) obj;
        }
    }

    @Override
    public String toString() {
        return "(x=" + this.originX + ", y=" + this.originY + ", w=" + this.width + ", h=" + this.height + ")";
    }
}
