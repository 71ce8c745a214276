/*
 * Holds one text label placed on a bitmap, parsed from a JSON entry, and draws it scaled along
 * with that bitmap. loadFont must run before draw, since draw measures and renders with font. Keys
 * with a locale suffix are read with the locale current at construction.
 */
package com.taltavik.localization;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class StringOnBitmap {
    public String text;
    public GameFont font;
    /**
     * Without a "scale" key this stays 0.
     */
    public float scale;
    public float extraScale = 0;
    public float offsetX = 0.5f;
    public float offsetY = 0.5f;
    public String fontPath;
    /**
     * -999 marks "no cap" and is checked in draw.
     */
    public float restrictScale = -999;
    public float pivotX = 0.5f;
    public float pivotY = 0.5f;

    public boolean ignoreScaleBelowOne;
    public boolean scaleDownAccordingToBitmap = false;
    public boolean hideForNonEnglish = false;

    public StringOnBitmap(JsonValue jv) {
        text = jv.getString("string");

        if (jv.has("offsetX")) {
            offsetX = jv.getFloat("offsetX");
        }

        if (jv.has("offsetY")) {
            offsetY = jv.getFloat("offsetY");
        }

        if (jv.has("gameFontPath")) {
            fontPath = jv.getString("gameFontPath");
        }

        if (jv.has("scale")) {
            scale = jv.getFloat("scale");
        }

        if (jv.has("scale_" + LocalizationManager.getCurrentLocale().name())) {
            scale = jv.getFloat("scale_" + LocalizationManager.getCurrentLocale().name());
        }

        if (jv.has("restrictScaleTo")) {
            restrictScale = jv.getFloat("restrictScaleTo");
        }

        if (jv.has("pivotX")) {
            pivotX = jv.getFloat("pivotX");
        }

        if (jv.has("pivotY")) {
            pivotY = jv.getFloat("pivotY");
        }

        if (jv.has("ignoreScaleBelowOne")) {
            ignoreScaleBelowOne = true;
        }

        if (jv.has("scaleDownAccordingToBitmap")) {
            scaleDownAccordingToBitmap = true;
        }

        if (jv.has("hideForNonEnglish")) {
            hideForNonEnglish = true;
        }

        if (jv.has("extraScaleForBitmap_" + LocalizationManager.getCurrentLocale().name())) {
            extraScale = jv.getFloat("extraScaleForBitmap_" + LocalizationManager.getCurrentLocale().name());
        }

    }

    /**
     * The bitmap's scale is added to the text scale as an offset from 1: scale 0.8 at scaleX 1.3
     * gives 1.1. With ignoreScaleBelowOne, a bitmap at or below scale 1 leaves the text at its
     * base scale. The restrictScaleTo cap applies before any fit shrink.
     */
    public void draw(PolygonSpriteBatch spriteBatch, Bitmap bitmap, float x, float y, float scaleX, float scaleY) {
        float s = scale + (scaleX - 1);
        s = ignoreScaleBelowOne && scaleX <= 1 ? scale : s;
        if (restrictScale != -999 && s > restrictScale) s = restrictScale;
        // Shrinks in steps of 0.01 until the text plus four spaces of margin fits the scaled
        // bitmap width.
        if (scaleDownAccordingToBitmap) {
            float scaledWidth = font.measureWidth(text + "    ") * s;

            while (scaledWidth > (bitmap.getWidth() * scaleX)) {
                s -= 0.01f;
                scaledWidth = font.measureWidth(text + "    ") * s;
            }
        }
        // Moves the origin so the bitmap counts as scaled about its centre: a 200-wide bitmap at
        // scaleX 1.5 starts 50 units further left.
        float tempY = y - (bitmap.getHeight() * (scaleY - 1) / 2);
        float tempX = x - (bitmap.getWidth() * (scaleX - 1) / 2);

        // offsetX and offsetY pick the anchor as a fraction of the scaled bitmap, pivotX and
        // pivotY the fraction of the text's own size placed on it; the text is drawn white at full
        // alpha.
        final float fStringX = tempX + (offsetX * (bitmap.getWidth() * scaleX) - ((font.measureWidth(text) * s) * pivotX));
        final float fStringY = (tempY + (offsetY * (bitmap.getHeight() * scaleY))) - (font.getLineHeight() * s * pivotY);
        font.drawScaledTinted(text, spriteBatch, fStringX, fStringY, 255, 255, 255, 255, s, s);

    }

    /**
     * Shares fonts through StringsOnBitmapManager.fontCache; an IOException is printed and leaves
     * font null.
     */
    public void loadFont() {
        try {
            font = (GameFont) StringsOnBitmapManager.fontCache.get(fontPath);
            if (font == null) {
                font = new GameFont(fontPath);
                StringsOnBitmapManager.fontCache.put(fontPath, font);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
