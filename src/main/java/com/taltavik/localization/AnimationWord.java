/*
 * Describes one localized text label drawn over a Spine skeleton attachment, built from a JSON
 * entry whose keys set the lines, fonts, scales, pivots, tint and an optional background strip.
 * The constructor only parses values, and loadFonts must run before render, because render draws
 * nothing while fonts is null. Keys with a locale suffix are read with the locale current at
 * construction, so a later locale change does not alter an existing instance. render is called
 * with the bone's world transform and draws each line, stacked by its scaled line height.
 */
package com.taltavik.localization;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class AnimationWord {
    /**
     * One entry per line of the "string" value, split on newlines; render indexes scales and fonts
     * with the same index, so both need at least as many entries as texts.
     */
    public String[] texts;
    public float[] scales;
    public GameFont[] fonts;
    /**
     * Comma-separated paths, one font per text line in the same order; loadFonts turns them into
     * fonts.
     */
    public String[] gameFontPaths;
    public boolean considerOnlyForNonEnglish = false;
    public float pivotX = 0.5f;
    public float pivotY = 0.5f;
    public float rotationPivotForFont = 0;
    public float rotationPivotForBitmap = 0;
    /**
     * Four comma-separated integers, passed straight to Bitmap.drawPixel after the position and
     * size.
     */
    public int[] background;
    public float scaleBitmap = 1;
    public float offsetX;
    public float offsetY;
    public Color tint;
    public String bitmapPath;
    public boolean usesGreenBaseButton;
    public boolean hideAttachment;

    public AnimationWord(JsonValue jv) {
        if (jv.has("string")) {
            texts = jv.getString("string").split("\n");
        }

        if (jv.has("gameFontPath")) {
            gameFontPaths = jv.getString("gameFontPath").split(",");
        }

        if (jv.has("haveBg")) {
            background = new int[4];
            String[] b = jv.has("haveBg") ? jv.getString("haveBg").split(",") : null;
            for (int i = 0; i < 4; i++) background[i] = Integer.parseInt(b[i]);
        }

        if (jv.has("scale")) {
            String[] parts = jv.getString("scale").split(",");
            scales = new float[parts.length];
            for (int i = 0; i < parts.length; i++) {
                scales[i] = Float.parseFloat(parts[i]);
            }
        }
        // Without a "scale" key a single scale of 1 is used, which covers only a one-line text.
        if (scales == null) {
            scales = new float[1];
            scales[0] = 1;
        }

        // A locale key such as scale_french replaces the whole list rather than merging with it.
        if (jv.has("scale_" + LocalizationManager.getCurrentLocale().name())) {
            String[] parts = jv.getString("scale_" + LocalizationManager.getCurrentLocale().name()).split(",");
            scales = new float[parts.length];
            for (int i = 0; i < parts.length; i++) {
                scales[i] = Float.parseFloat(parts[i]);
            }
        }

        if (jv.has("ConsiderOnlyForNonEnglish")) {
            considerOnlyForNonEnglish = true;
        }

        if (jv.has("pivotX")) {
            pivotX = jv.getFloat("pivotX");
        }

        if (jv.has("rotationPivotForFont")) {
            rotationPivotForFont = jv.getFloat("rotationPivotForFont");
        }

        if (jv.has("rotationPivotForBitmap")) {
            rotationPivotForBitmap = jv.getFloat("rotationPivotForBitmap");
        }

        if (jv.has("bitmap")) {
            bitmapPath = jv.getString("bitmap");
            // Set by substring match, so any path containing that image name counts.
            if (bitmapPath.contains("Images/greenBaseButtons.png")) {
                usesGreenBaseButton = true;
            }
        }

        offsetX = jv.has("offsetX") ? jv.getFloat("offsetX") : 0;
        offsetY = jv.has("offsetY") ? jv.getFloat("offsetY") : 0;


        String[] tintArray = null;
        if (jv.has("tint")) {
            tintArray = jv.getString("tint").split(",");
        }

        // Values are parsed as 0-255 integers and scaled to 0-1 for Color, with a fourth value
        // expected for alpha; fewer than four parts leave the rest at 0.
        if (tintArray != null) {
            float[] tintValues = new float[4];
            for (int i = 0; i < tintArray.length; i++) {
                tintValues[i] = Integer.parseInt(tintArray[i]) / 255f;
            }

            tint = new Color(tintValues[0], tintValues[1], tintValues[2], tintValues[3]);
        }

        if (jv.has("scaleBitmap")) {
            scaleBitmap = jv.getFloat("scaleBitmap");
        }

        if (jv.has("hideAttachment")) {
            hideAttachment = true;
        }

        // When ad-free, words marked for non-English only keep their attachment visible, which
        // matches render skipping them in that case.
        if (considerOnlyForNonEnglish && Game.adFreeUnlocked){
            hideAttachment = false;
        }
    }

    public void render(PolygonSpriteBatch ps, Skeleton skeleton, Bone b, Attachment a, Point p, Slot slot) {
        if (Game.adFreeUnlocked && considerOnlyForNonEnglish) {
            return;
        }

        // Without an explicit tint the slot's own colour is used; its 0-1 components are turned
        // into 0-255 values for the draw call.
        Color tintColor = tint != null ? tint : slot.getColor();

        if (fonts == null) return;
        float disY = 0;
        for (int i1 = 0; i1 < texts.length; i1++) {
            // The bone's world scale is added as an offset from 1, not multiplied: a line scale of
            // 0.8 on a bone scaled 1.2 gives 1.0.
            float scaleX = scales[i1] + (b.getWorldScaleX() - 1);
            float scaleY = scales[i1] + (b.getWorldScaleY() - 1);

            if (background != null) {
                // The attachment must be a RegionAttachment; any other type throws
                // ClassCastException here and in the text draw below.
                float x1 = b.getWorldX() + ((RegionAttachment) a).getX() - p.x - GameManager.screenWidth / 2;
                // The strip is screen-wide, starting half a screen width left of the anchor, and
                // four scaled line heights tall, centred on the same base point as the text line;
                // offsetX is not applied to it.
                float y1 = b.getWorldY() - ((RegionAttachment) a).getY() - p.y - fonts[i1].getLineHeight() * scaleY / 2f * 4 + disY + offsetY;

                Bitmap.drawPixel(ps, x1, y1, GameManager.screenWidth, fonts[i1].getLineHeight() * scaleY  * 4,
                        background[0], background[1], background[2], background[3]);
            }

            // pivotX sets which fraction of the scaled text width sits on the anchor: with width
            // 100, scale 1 and pivotX 0.5 the text starts 50 units left of it. Rotation uses the
            // bone's world X rotation, about a point rotationPivotForFont along the width.
            fonts[i1].drawLocalizedRotated(texts[i1],
                    ps,
                    b.getWorldX() + ((RegionAttachment) a).getX() - p.x - (fonts[i1].measureWidth(texts[i1]) * scaleX) * pivotX + offsetX,
                    b.getWorldY() - ((RegionAttachment) a).getY() - p.y - fonts[i1].getLineHeight() * scaleY / 2f + disY + offsetY,
                    (int) (tintColor.r * 255),
                    (int) (tintColor.g * 255),
                    (int) (tintColor.b * 255),
                    (int) (tintColor.a * 255),
                    scaleX,
                    scaleY,
                    fonts[i1].measureWidth(texts[i1]) * scaleX * rotationPivotForFont,
                    fonts[i1].getLineHeight() * scaleY,
                    b.getWorldRotationX());

            // Each following line is moved by this line's scaled height, so lines with different
            // fonts or scales do not overlap.
            disY += fonts[i1].getLineHeight() * scaleY;
        }

    }

    /**
     * Fonts are shared through StringsOnBitmapManager.fontCache, keyed by path, so each file is
     * read once across all words and bitmap labels. An IOException on any path drops the whole
     * array, so render draws nothing; any other exception stops the loop and leaves later entries
     * null.
     */
    public void loadFonts() {
        if (gameFontPaths != null) {
            fonts = new GameFont[gameFontPaths.length];
            try {
                for (int i = 0; i < gameFontPaths.length; i++) {
                    try {
                        fonts[i] = (GameFont) StringsOnBitmapManager.fontCache.get(gameFontPaths[i]);
                        if (fonts[i] == null) {
                            fonts[i] = new GameFont(gameFontPaths[i]);
                            StringsOnBitmapManager.fontCache.put(gameFontPaths[i], fonts[i]);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        fonts = null;
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
