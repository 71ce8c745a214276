/*
 * Loads a bitmap font from a ".sprites" text description and a matching ".png" image, cutting one
 * sub-bitmap per glyph and storing it under its one-character name. Text is drawn glyph by glyph
 * from left to right. Each glyph advances the pen by its offsetX, a character with no glyph
 * advances it by spaceWidth, and a tab jumps to the next fixed stop. Every draw method records the
 * text with RIGamePlayRecorder before drawing, and most of them funnel into drawScaled. wrapText
 * uses measureWidth to break text into lines that fit a pixel width. After dispose the font must
 * not be used again.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.riextensions.recorder.RIGamePlayRecorder;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

import java.io.IOException;

public class GameFont {

    // Horizontal distance between tab stops
    public final int tabSize = 50;

    /**
     * Filled only by the constructor. It is emptied and set to null by dispose.
     */
    public DictionaryKeyValueTyped<String, FontSprite> sprites = new DictionaryKeyValueTyped<>();
    /**
     * Each glyph bitmap is a sub-bitmap of this image, so dispose releases the glyphs first and
     * then this image.
     */
    public Bitmap bitmap;

    // Advance used for characters that have no sprite
    public int spaceWidth;

    // Taken from the sprite of "B"
    public int lineHeight;
    /**
     * Subtracted from each glyph's offsetY when drawing, so a glyph with the same offset as "B"
     * lands exactly at the given y.
     */
    public float baseline;

    // Scale the font is shown at when a caller gives none of its own
    public float scale = 1f;

    /**
     * fontname has no extension, and both fontname.sprites and fontname.png must be readable. The
     * description must contain a non-empty "B" entry, because lineHeight, baseline and the
     * spaceWidth fallback all look it up.
     */
    public GameFont(String fontname) throws IOException {
        /**
         * Read data from file:
         */
        int offset = 0;

        // An IOException from the read propagates to the caller, and no font is built.
        String parseData = LoadResources.readFile(fontname + ".sprites");

        // How many characters in this font?
        int countFound = 0;
        // Counting pass: each "<spr" occurrence counts as one entry. The search restarts one
        // character past the previous match so the same match is not found twice; for example, two
        // "<spr" tags give countFound 2.
        int iOffset = 0;
        iOffset++;
        iOffset = parseData.indexOf("<spr", iOffset);
        while (iOffset != -1) {
            iOffset++;
            countFound++;
            iOffset = parseData.indexOf("<spr", iOffset);
        }

        bitmap = new Bitmap(fontname + ".png");
        // Parsing pass: offset only moves forward, so each iteration finds the next "<spr name=\""
        // after the previous entry.
        for (int i = 0; i < countFound; i++) {
            /*
             spriteNameStart is the position where the name will start
             spriteNameEnd is position where the name will end
             name is String containing the name of the sprite
             */
            int spriteNameStart = parseData.indexOf("<spr name=\"", offset) + "<spr name=\"".length();
            // The name ends at the last quote before the first "x=", so name="" yields an empty
            // string, which is stored under the double-quote character. Names made only of
            // whitespace are skipped, but they still use up one of the counted iterations.
            int spriteNameEnd = parseData.lastIndexOf('\"', parseData.indexOf("x=", spriteNameStart));
            offset = spriteNameEnd;
            String name = parseData.substring(spriteNameStart, spriteNameEnd);
            if (name.equals("")) {
                name = "\"";
            } else if (name.trim().equals("")) {
                continue;
            }
            // Each attribute is read as the digits between its opening quote and the next quote.
            // Each attribute is searched for after the previous one, so attributes must appear in
            // the order x, y, w, h, fx, fy. A value that is not a number throws
            // NumberFormatException.
            int x = Integer.parseInt(parseData.substring(parseData.indexOf("x=\"", spriteNameStart) + "x=\"".length(), parseData.indexOf("\"", parseData.indexOf("x=\"", spriteNameStart) + "x=\"".length())));

            int y = Integer.parseInt(parseData.substring(parseData.indexOf("y=\"", parseData.indexOf("x=\"", spriteNameStart)) + "y=\"".length(), parseData.indexOf("\"", parseData.indexOf("y=\"", parseData.indexOf("x=\"", spriteNameStart)) + "y=\"".length())));
            int w = Integer.parseInt(parseData.substring(parseData.indexOf("w=\"", parseData.indexOf("y=\"", parseData.indexOf("x=\"", spriteNameStart))) + "w=\"".length(),
                    parseData.indexOf("\"", parseData.indexOf("w=\"", parseData.indexOf("y=\"", parseData.indexOf("x=\"", spriteNameStart))) + "w=\"".length())));

            int h = Integer.parseInt(parseData.substring(parseData.indexOf("h=\"", parseData.indexOf("w=\"", parseData.indexOf("y=\"", parseData.indexOf("x=\"", spriteNameStart)))) + "h=\"".length(),
                    parseData.indexOf("\"", parseData.indexOf("h=\"", parseData.indexOf("w=\"", parseData.indexOf("y=\"", parseData.indexOf("x=\"", spriteNameStart)))) + "h=\"".length())));

            int fx = Integer.parseInt(parseData.substring(
                    parseData.indexOf("fx=\"", parseData.indexOf("h=\"", parseData.indexOf("w=\"", parseData.indexOf("y=\"", parseData.indexOf("x=\"", spriteNameStart))))) + "fx=\"".length(), parseData
                            .indexOf("\"", parseData.indexOf("fx=\"", parseData.indexOf("h=\"", parseData.indexOf("w=\"", parseData.indexOf("y=\"", parseData.indexOf("x=\"", spriteNameStart))))) + "fx=\"".length())));

            int fy = Integer.parseInt(parseData.substring(
                    parseData.indexOf("fy=\"",
                            parseData.indexOf("fx=\"", parseData.indexOf("h=\"", parseData.indexOf("w=\"", parseData.indexOf("y=\"", parseData.indexOf("x=\"", spriteNameStart)))))) + "fy=\"".length(), parseData
                            .indexOf("\"",
                                    parseData.indexOf("fy=\"",
                                            parseData.indexOf("fx=\"",
                                                    parseData.indexOf("h=\"", parseData.indexOf("w=\"", parseData.indexOf("y=\"", parseData.indexOf("x=\"", spriteNameStart)))))) + "fy=\"".length())));
            // Moves offset to the closing quote of fy, so the next name search starts after this
            // entry.
            offset = parseData.indexOf("\"",
                    parseData.indexOf("fy=\"",
                            parseData.indexOf("fx=\"",
                                    parseData.indexOf("h=\"", parseData.indexOf("w=\"", parseData.indexOf("y=\"", parseData.indexOf("x=\"", spriteNameStart)))))) + "fy=\"".length());

            // Skip sprite entries with no width or height
            if (w == 0 || h == 0) {
                continue;
            }
            /**
             * The following creates and adds the current sprite to our sprite list
             */
            FontSprite s = new FontSprite();
            // The glyph image is the rectangle (x, y, w, h) of the whole font image.
            s.bitmap = Bitmap.createSubBitmap(bitmap, x, y, w, h);

            s.bitmap.path += " > " + name;
            // When the sub-bitmap reports ready, fx and fy are scaled by 2/3 (fx 30 gives offsetX
            // 20.0). Otherwise they are used unchanged.
            if (s.bitmap.ready) {
                s.offsetX = ((float) (fx * 2)) / 3.0f;
                s.offsetY = ((float) (fy * 2)) / 3.0f;
            } else {
                s.offsetX = fx;
                s.offsetY = fy;
            }
            sprites.put(name, s);
        }
        try {
            // Falls back to "B" when "1" is absent.
            spaceWidth = sprites.get("1").bitmap.getWidth();
        } catch (Exception e) {
            spaceWidth = sprites.get("B").bitmap.getWidth();
        }
        // Line height is taken from the height of "B", and baseline from its vertical offset.
        lineHeight = sprites.get("B").bitmap.getHeight();
        baseline = sprites.get("B").offsetY;
    }

    /**
     * Returns null for null text. The text is first split on "\n", which is a regex split, so a
     * paragraph between two adjacent newlines adds no line. For each paragraph, a line grows one
     * character at a time until its scaled width exceeds width. The line then breaks at the last
     * separationChar seen, and that separator is dropped. Example: "ab cd" with room for "ab c"
     * only gives "ab" and then "cd". With no separator, the line is cut before the character that
     * overflowed.
     */
    public static String[] wrapText(String text, int width, GameFont font, char separationChar, float scale) {
        if (text == null) {
            return null;
        }
        ArrayList<String> lines = new ArrayList<String>();
        for (String str : GameManagerUtility.split(text, "\n")) {
            int len = str.length();
            int start = 0;
            int i = start;
            while (i < len) {
                int possibleNewLineSpot = -1;
                int j = start;
                while (j < len) {
                    if (str.charAt(j) == separationChar) {
                        possibleNewLineSpot = j;
                    }
                    // Measures the prefix that includes character j. The int width is scaled and
                    // then truncated before the comparison.
                    if ((int) (font.measureWidth(str.substring(start, j + 1)) * scale) > width) {
                        break;
                    }
                    j++;
                }
                if (j >= len || possibleNewLineSpot < start) {
                    // If the first character alone already overflows, one character is taken
                    // anyway so the loop always makes progress.
                    if (j == start) {
                        j++;
                    }
                    lines.add(str.substring(start, j));
                    start = j;
                } else {
                    String line = str.substring(start, possibleNewLineSpot);
                    start = possibleNewLineSpot + 1;
                    lines.add(line);
                }
                i = j;
            }
        }
        return (String[]) lines.toStringArray();
    }

    /**
     * Draws in opaque white (255 for each channel).
     */
    public void draw(PolygonSpriteBatch g, String text, float x, float y, float scale) {
        drawWithColor(text, g, x, y, 255, 255, 255, 255, scale);
    }

    public void drawColored(PolygonSpriteBatch g, String text, float x, float y, float scale, int r, int gn, int b, int a) {
        drawWithColor(text, g, x, y, r, gn, b, a, scale);
    }

    public void drawWithColor(String text, PolygonSpriteBatch g, float x, float y, int r, int gn, int b, int a, float scale) {
        drawScaled(text, g, x, y, r, gn, b, a, scale, scale);
    }

    /**
     * xOffset is in screen units: a glyph adds offsetX*scaleX and a missing glyph adds
     * spaceWidth*scaleX. A tab sets xOffset to numTabs*tabSize, unscaled and counted from the
     * start of the string. For example, in "ab\tc" the "c" starts at x+50 whatever the widths of
     * "a" and "b" are.
     */
    public void drawScaled(String text, PolygonSpriteBatch g, float x, float y, int r, int gn, int b, int a, float scaleX, float scaleY) {

        RIGamePlayRecorder.recordText(text, x, y, scaleX, spaceWidth);

        FontSprite[] sprite = getSprites(text);
        float xOffset = 0;
        int numTabs = 0;
        for (int i = 0; i < sprite.length; i++) {
            if (sprite[i] != null) {
                if (sprite[i] == FontSprite.instance) {
                    numTabs += 1;
                    xOffset = numTabs * tabSize;

                } else {
                    // The vertical position is y + (offsetY - baseline)*scaleY.
                    Bitmap.drawSprite(g, sprite[i].bitmap, x + xOffset, y + sprite[i].offsetY * scaleY - baseline * scaleY, -1, -1, -1, -1,
                            r, gn, b, a, 0, 0, 0, scaleX, scaleY);
                    xOffset += sprite[i].offsetX * scaleX;
                }
            } else {
                xOffset += spaceWidth * scaleX;
            }
        }
    }


    /**
     * Releases every glyph bitmap, then the shared image, then drops the map. A second call does
     * nothing because sprites is then null.
     */
    public void dispose() {
        if (sprites != null) {
            Iterator<String> fontEnumerator = sprites.iterator();
            while (fontEnumerator.moveNext()) {
                sprites.get((String) fontEnumerator.getCurrent()).bitmap.dispose();
                sprites.get((String) fontEnumerator.getCurrent()).bitmap = null;
            }
            bitmap.dispose();
            sprites.clear();
            sprites = null;
        }
    }

    /**
     * The pivot in screen space is (x+pivotX, y+pivotY). Each glyph's unrotated position, taken
     * relative to the pivot, is rotated by the negated angle and truncated to int. The sprite
     * itself is drawn with the caller's angle.
     */
    public void drawRotated(String text, PolygonSpriteBatch g, float x, float y, int r, int gn, int b, int a, float scale, float pivotX, float pivotY, float rotation) {

        RIGamePlayRecorder.recordText(text, x, y, scale, spaceWidth);

        rotation = -rotation;
        float cx = x + pivotX;
        float cy = y + pivotY;
        FontSprite[] sprite = getSprites(text);
        float xOffset = 0;
        int numTabs = 0;
        // Each glyph position is rotated around the pivot individually
        for (int i = 0; i < sprite.length; i++) {
            if (sprite[i] != null) {
                if (sprite[i] == FontSprite.instance) {
                    numTabs += 1;
                    xOffset = numTabs * tabSize;

                } else {
                    // With rotation 90 the internal angle is -90, so the point (10, 0) maps to (0,
                    // -10) relative to the pivot.
                    float ix = x + xOffset - cx;
                    float iy = y + sprite[i].offsetY * scale - baseline * scale - cy;
                    //c*x - s*y
                    float ox = GameManagerUtility.cosDeg(rotation) * ix - GameManagerUtility.sinDeg(rotation) * iy;
                    //s*x + c*y
                    float oy = GameManagerUtility.sinDeg(rotation) * ix + GameManagerUtility.cosDeg(rotation) * iy;

                    Bitmap.drawSprite(g, sprite[i].bitmap, (int) (ox + cx), (int) (oy + cy),
                            -1, -1, -1, -1, r, gn, b, a, pivotX, pivotY, -rotation, scale, scale);
                    xOffset += sprite[i].offsetX * scale;
                }
            } else {
                xOffset += spaceWidth * scale;
            }
        }
    }

    /**
     * range holds groups of six ints: firstIndex, lastIndex, r, g, b, a. Indexes are character
     * positions in text, and groups must be ascending and hold at least one full group. Characters
     * outside the current group draw in white. Example: {0,2,255,0,0,255, 5,6,0,255,0,255} draws
     * characters 0 to 2 in red, 3 to 4 in white and 5 to 6 in green.
     */
    public void drawColorRanges(String text, PolygonSpriteBatch g, float x, float y, int[] range, float scaleX, float scaleY) {

        RIGamePlayRecorder.recordText(text, x, y, scaleX, spaceWidth);

        FontSprite[] sprite = getSprites(text);
        int r = 255, gn = 255, b = 255, a = 255;
        int rangeIndex = 0;
        float xOffset = 0;
        int numTabs = 0;
        for (int i = 0; i < sprite.length; i++) {
            if (sprite[i] != null) {
                if (i >= range[rangeIndex] && i <= range[rangeIndex + 1]) {
                    r = range[rangeIndex + 2];
                    gn = range[rangeIndex + 3];
                    b = range[rangeIndex + 4];
                    a = range[rangeIndex + 5];
                    if (i == range[rangeIndex + 1] && range.length > rangeIndex + 6) {
                        rangeIndex += 6;
                    }
                } else {
                    r = 255;
                    gn = 255;
                    b = 255;
                    a = 255;
                }
                if (sprite[i] == FontSprite.instance) {
                    numTabs += 1;
                    xOffset = numTabs * tabSize;

                } else {
                    Bitmap.drawSprite(g, sprite[i].bitmap, x + xOffset, y + sprite[i].offsetY * scaleY - baseline * scaleY, -1, -1, -1, -1,
                            r, gn, b, a, 0, 0, 0, scaleX, scaleY);
                    xOffset += sprite[i].offsetX * scaleX;
                }
            } else {
                // A character without a glyph draws nothing but still moves to the next group when
                // it sits on the group's last index.
                if (i == range[rangeIndex + 1] && range.length > rangeIndex + 6) {
                    rangeIndex += 6;
                }
                xOffset += spaceWidth * scaleX;
            }
        }
    }

    public void drawUnscaled(String text, PolygonSpriteBatch g, int x, int y, int r, int gn, int b, int a) {
        drawScaled(text, g, x, y, r, gn, b, a, 1.0f, 1.0f);
    }

    /**
     * Shifts x left by half the scaled measured width and y by half the scaled line height, so (x,
     * y) is the centre of one line. A width of 100 at scale 2 shifts x by 100.
     */
    public void drawCentered(PolygonSpriteBatch g, String text, float x, float y, float scale, ColorRGBA color) {
        drawWithColor(text, g, x - (measureWidth(text) * scale) / 2.f, y - (getLineHeight() * scale) / 2.0f, color.red, color.green, color.blue, color.alpha, scale);
    }

    /**
     * Uses the value of bone.getY() as the scale, and centres the text on the bone's world
     * position.
     */
    public void drawAtBone(PolygonSpriteBatch g, String text, BoneRI bone) {
        float w = measureWidth(text) * bone.getY(), h = getLineHeight() * bone.getY();
        draw(g, text, bone.getWorldX() - w / 2.0f, bone.getWorldY() - h / 2.0f, bone.getY());
    }

    /**
     * The tab check runs after the lookup, so a tab always maps to the tab marker even if the font
     * has a glyph for it. Any other unknown character stays null.
     */
    public FontSprite[] getSprites(String text) {
        FontSprite[] sprite = new FontSprite[text.length()];
        for (int j = 0; j < text.length(); j++) {
            sprite[j] = sprites.get(String.valueOf(text.charAt(j)));
            if (text.charAt(j) == '\t') {
                sprite[j] = FontSprite.instance;
            }
        }
        return sprite;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    /**
     * Each addition truncates to int, so two advances of 20.67 sum to 40. A tab counts here as
     * spaceWidth, or as its glyph's advance, not as a tab stop.
     */
    public int measureWidth(String text) {
        int result = 0;
        for (int i = 0; i < text.length(); i++) {
            FontSprite s = sprites.get(String.valueOf(text.charAt(i)));
            if (s == null) {
                result += spaceWidth;
            } else {
                result += s.offsetX;
            }
        }
        return result;
    }
}
