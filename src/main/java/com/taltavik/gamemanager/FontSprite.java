/*
 * Holds one shared bitmap with an x, y drawing position.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

class FontSprite {
    public static FontSprite instance = new FontSprite();
    public Bitmap bitmap;
    public float x, y;

    public FontSprite() {}
}
