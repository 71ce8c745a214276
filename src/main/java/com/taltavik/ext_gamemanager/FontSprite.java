/*
 * Holds a bitmap with x and y offsets, plus one shared static instance.
 */
package com.taltavik.ext_gamemanager;

public class FontSprite {
    public static FontSprite instance = new FontSprite();
    public Bitmap bitmap;
    public float offsetX;
    public float offsetY;
}
