/*
 * Loads a bitmap font from a ".sprites" text description and a ".png" atlas, then measures, wraps
 * and draws strings glyph by glyph into a PolygonSpriteBatch. The constructor fills a dictionary
 * that maps single-character strings to glyph sprites. It takes line height, baseline and the
 * fallback width from the "B" and "1" glyphs. Most draw overloads localize the text, convert it
 * with toSprites, and walk the result with a pen offset. The offset grows by each glyph's x value,
 * by the default width for unknown characters, or jumps to a tab stop. dispose releases every
 * glyph bitmap and the atlas, and the font cannot be used afterwards.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;

import java.io.IOException;

public class GameFont {
    public static String separator = "|";

    /**
     * Distance in unscaled pixels between tab stops; the draw code multiplies it by the tab count
     * without applying the draw scale.
     */
    public final int tabWidth = 50;
    /**
     * Keys are single-character strings and values are FontSprite glyphs. Entries whose width or
     * height is zero, and names that are only whitespace, are never added, so those characters
     * take the default-width path when drawn.
     */
    public DictionaryKeyValue sprites;
    public int lineHeight;
    public int defaultCharWidth;
    public Bitmap texture;
    /**
     * Vertical offset of the "B" glyph; renderers subtract it from each glyph's offset so that "B"
     * lands exactly on the y they are given.
     */
    public float baseline;

    public GameFont(String path) throws IOException {
        this.sprites = new DictionaryKeyValue();

        // The description is scanned as plain text with indexOf rather than parsed, so each
        // element must start with `<spr name="` and list x, y, w, h, fx and fy in that order,
        // because each attribute search starts where the previous one was found.
        String xml = LoadResources.readFileAsString(path + ".sprites");

        // count the number of sprites first
        int count = 0;
        int start = 0;
        int end;
        while ((start = xml.indexOf("<spr", start + 1)) != -1) {
            count++;
        }

        // get the font texture
        texture = new Bitmap(path + ".png");


        // get each character's sprite position and size
        int sprEnd = 0;
        String spr;
        for (int i = 0; i < count; i++) {
            //get the name
            int sprStart = xml.indexOf("<spr name=\"", sprEnd) + 11;
            // The name ends at the last quote before "x=", so a name that is itself a quote can be
            // read: for `name=""" x=` the substring is the single quote character.
            sprEnd = xml.lastIndexOf('"', xml.indexOf("x=", sprStart));
            String name = xml.substring(sprStart, sprEnd);

            // An empty name is stored under the double-quote character; a whitespace-only name is
            // skipped, so spaces are always drawn with defaultCharWidth.
            if (name.equals("")) {
                name = "\"";
            } else if (name.trim().equals("")) {
                continue;
            }

            // get the x
            start = xml.indexOf("x=\"", sprStart) + 3;
            end = xml.indexOf("\"", start);
            spr = xml.substring(start, end);
            int x = Integer.parseInt(spr);

            // get the y
            start = xml.indexOf("y=\"", start) + 3;
            end = xml.indexOf("\"", start);
            spr = xml.substring(start, end);
            int y = Integer.parseInt(spr);

            // get the width
            start = xml.indexOf("w=\"", start) + 3;
            end = xml.indexOf("\"", start);
            spr = xml.substring(start, end);
            int w = Integer.parseInt(spr);

            // get the height
            start = xml.indexOf("h=\"", start) + 3;
            end = xml.indexOf("\"", start);
            spr = xml.substring(start, end);
            int h = Integer.parseInt(spr);

            // get the offsetX
            start = xml.indexOf("fx=\"", start) + 4;
            end = xml.indexOf("\"", start);
            spr = xml.substring(start, end);
            int fx = Integer.parseInt(spr);

            // get the offsetY
            start = xml.indexOf("fy=\"", start) + 4;
            end = xml.indexOf("\"", start);
            // the next sprite is searched for after this one
            sprEnd = end;
            spr = xml.substring(start, end);
            int fy = Integer.parseInt(spr);

            // Zero-sized entries still consume their attributes but create no sprite.
            if (w != 0 && h != 0) {
                FontSprite sprite = new FontSprite();

                // Each glyph gets its own bitmap cut from the shared atlas at (x, y, w, h), and
                // the path suffix labels it with its character.
                sprite.bitmap = Bitmap.cloneWithOffset(texture, x, y, w, h);
                Entity.downScaleTexture(sprite.bitmap);
                sprite.bitmap.path = sprite.bitmap.path + " > " +name;

                // When the bitmap's dirty flag is set after downScaleTexture, both offsets are
                // scaled by two thirds: fx 12 becomes 8.0 and fx 10 becomes about 6.67.
                if (sprite.bitmap.dirty) {
                    sprite.x = (fx * 2) / 3f;
                    sprite.y = (fy * 2) / 3f;
                } else {
                    sprite.x = fx;
                    sprite.y = fy;
                }

                sprites.put(name, sprite);
            }
        }

        // get the default size of a character
        try {
            // If "1" is missing, the lookup yields nothing, the dereference throws, and the catch
            // falls back to the width of "B".
            defaultCharWidth = ((FontSprite) (sprites.get("1"))).bitmap.getWidth();
        } catch (Exception error) {
            defaultCharWidth = ((FontSprite) (sprites.get("B"))).bitmap.getWidth();
        }

        // get the line height
        lineHeight = ((FontSprite) (sprites.get("B"))).bitmap.getHeight();

        // Loading fails when the description has no "B" glyph, since line height and baseline both
        // come from it.
        baseline = ((FontSprite) (sprites.get("B"))).y;
    }

    /**
     * Breaks each "\n"-separated block at delimiter positions whenever the measured, scaled text
     * would exceed width; each wrapped line keeps its trailing delimiter. Null text returns null.
     */
    public static String[] wrapText(String text, int width, GameFont font, char delimiter, float scale) {
        if (text == null) {
            return null;
        }

        // Lines in the resultant wrapped text.
        ArrayList lines = new ArrayList();

        // Split the text into blocks. \n divides the blocks. If a block
        // is too long to fit in a single line, it will be split further.
        String[] blocks = Utility.splitString(text, "\n");

        // Go through each block.
        int start;
        int end;
        boolean working = true;
        for (String currentBlock : blocks) {
            start = 0;
            // end is the index of the last accepted delimiter, with -1 meaning none yet; start is
            // where the current output line begins.
            end = -1;
            working = true;

            // Go through all the characters in this block.
            while (working) {
                // If the end of the block is reached then all the characters are added.
                if (end == currentBlock.length() - 1) {
                    end++;
                    working = false;
                    break;
                }

                // The area between the current position and the next space.
                int nextSpace = end + 1;
                nextSpace = currentBlock.indexOf(delimiter, nextSpace);
                if (nextSpace == -1) {
                    // With no delimiter left, the rest of the block is treated as the next word,
                    // and the loop stops on the following pass once end reaches length - 1.
                    nextSpace = currentBlock.length() - 1;
                }

                // The end position has't changed yet. The next bit of the line is read and on the next
                // iteration of this loop the size will be checked to see if it fits on the line.
                int lineWidth = (int) (font.measureWidth(currentBlock.substring(start, nextSpace)) * scale);
                // For "ab cd" with delimiter ' ', where "ab" fits but "ab c" does not: end moves
                // to 2, the next check measures 0..4 and fails, so "ab " is emitted. Then start
                // becomes 3 and end 4, the loop ends with end 5, and "cd" is emitted.
                if (lineWidth > width) {
                    int current = start;
                    // This add 1 for the space/delimiter
                    int endOfLine = end + 1;
                    lines.add(currentBlock.substring(current, endOfLine));
                    start = end + 1;
                    end = nextSpace;
                } else {
                    end = nextSpace;
                }
            }

            int current = start;
            int endOfLine = end;
            // After the loop, end equals the block length, so the rest of the block forms the last
            // line; an empty block adds one empty line.
            lines.add(currentBlock.substring(current, endOfLine));
        }

        return (String[]) lines.toStringArray();
    }

    public void drawCentered(PolygonSpriteBatch spBatch, String text, float x, float y, float scale, float angle) {

        // The origin is half the scaled size; drawRotated receives it as its rotation origin.
        float originX = measureWidth(text) / 2 * scale;
        float originY = getLineHeight() / 2 * scale;

        drawRotated(text, spBatch, x - originX, y - originY, scale, originX, originY, angle);

    }

    public void draw(PolygonSpriteBatch spBatch, String text, float x, float y, float scale) {
        drawWithColor(text, spBatch, x, y, 255, 255, 255, 255, scale);
    }

    public void drawScaled(PolygonSpriteBatch spBatch, String text, float x, float y, float xScale, float yScale) {
        drawScaledTinted(text, spBatch, x, y, 255, 255, 255, 255, xScale, yScale);
    }

    /**
     * Same as drawWithColor, with the scale placed ahead of the color arguments.
     */
    public void drawWithColorAndScale(PolygonSpriteBatch spBatch, String text, float x, float y, float scale, int r, int g, int b, int a) {
        drawWithColor(text, spBatch, x, y, r, g, b, a, scale);
    }

    /**
     * Frees each glyph bitmap, then the atlas they were cut from. Nulling sprites makes a second
     * call do nothing, but measuring or drawing afterwards would fail on the missing dictionary.
     */
    public void dispose() {
        if (this.sprites != null) {
            Iterator keyIterator = this.sprites.keyIterator();
            while (keyIterator.advance()) {
                ((FontSprite) this.sprites.get(keyIterator.getCurrent())).bitmap.dispose();
                ((FontSprite) this.sprites.get(keyIterator.getCurrent())).bitmap = null;
            }
            texture.dispose();
            this.sprites.clear();
            this.sprites = null;
        }
    }

    public void drawSnapped(String text, PolygonSpriteBatch spBatch, float x, float y) {
        // Casting truncates toward zero, so 10.7 draws at 10 and -0.5 at 0; the text is white,
        // opaque and unscaled.
        drawColoredAt(text, spBatch, (int) x, (int) y, 255, 255, 255, 255);
    }

    public void drawRotated(String text, PolygonSpriteBatch spBatch, float x, float y, float scale, float originX, float originY, float rotation) {
        drawLocalizedRotated(text, spBatch, x, y, 255, 255, 255, 255, scale, scale, originX, originY, rotation);
    }

    public void drawWithColor(String text, PolygonSpriteBatch spBatch, float x, float y, int r, int g, int b, int a, float scale) {
        drawScaledTinted(text, spBatch, x, y, r, g, b, a, scale, scale);
    }

    public void drawScaledTinted(String text, PolygonSpriteBatch spBatch, float x, float y, int r, int g, int b, int a, float scaleX, float scaleY) {
        text = LocalizationManager.localize(text);

        // This local array shadows the sprites field; entries are null for unknown characters and
        // FontSprite.instance for tabs.
        FontSprite[] sprites = toSprites(text);
        float offset = 0f;
        int t = 0;
        for (int i = 0; i < sprites.length; i++) {
            FontSprite spr = sprites[i];
            if (spr == null) {
                offset += defaultCharWidth * scaleX;
            } else if (spr == FontSprite.instance) {
                t++;
                // A tab sets the pen to t*tabWidth past x, since offset is added to x
                // when drawing. tabWidth is not scaled.
                offset = t * tabWidth;

            } else {
                // Each glyph is placed at y plus (spr.y - baseline) * scaleY, so the "B" glyph
                // sits exactly at y.
                Bitmap.drawImage(spBatch, spr.bitmap, x + offset, y + spr.y * scaleY - baseline * scaleY, -1, -1, -1, -1, r, g, b, a, 0, 0, 0f, scaleX, scaleY);
                offset += sprites[i].x * scaleX;
            }
        }
    }

    /**
     * Works like drawLocalizedRotated but without localization. It uses scaleX for both axes,
     * truncates positions to int, and passes textOffsetX/Y to drawImage as the image origin.
     */
    public void drawRotatedAround(String text, PolygonSpriteBatch spBatch, float x, float y, int r, int g, int b, int a, float scaleX, float textOffsetX, float textOffsetY, float angle) {
        float originX = textOffsetX;
        float originY = textOffsetY;

        // The angle is flipped for the position math, and passing -angle to drawImage restores the
        // caller's sign for each glyph's own rotation.
        angle = -angle;
        float drawX = x + originX;
        float drawY = y + originY;

        FontSprite[] array = toSprites(text);
        float len = 0.0f;
        int t = 0;
        for (int i = 0; i < array.length; i++) {
            FontSprite spr = array[i];
            if (spr == null) {
                len += (defaultCharWidth * scaleX);
            } else if (spr == FontSprite.instance) {
                t++;
                len = t * tabWidth;

            } else {

                float px = (x + len) - (drawX);
                float py = (y + (spr.y * scaleX) - (baseline * scaleX)) - (drawY);
                // Standard 2D rotation about the pivot. For a caller angle of 90, the negated
                // angle is -90, so cos is 0 and sin is -1, and a glyph at px 10, py 0 moves to
                // rotX 0, rotY -10 relative to the pivot.
                float rotX = px * Utility.cosDegrees(angle) - py * Utility.sinDegrees(angle);
                float rotY = px * Utility.sinDegrees(angle) + py * Utility.cosDegrees(angle);
                rotX = rotX + drawX;
                rotY = rotY + drawY;

                Bitmap.drawImage(spBatch, array[i].bitmap, (int) rotX, (int) rotY, -1, -1, -1, -1, r, g, b, a, originX, originY, -angle, scaleX, scaleX);
                len += (array[i].x * scaleX);
            }
        }
    }

    public void drawLocalizedRotated(String text, PolygonSpriteBatch spBatch, float x, float y2, int r, int g, int b, int a, float scaleX, float scaleY, float originX, float originY, float rotation) {
        text = LocalizationManager.localize(text);

        rotation = -rotation;
        // The pivot is the text position plus the origin. Each glyph's pen position is rotated
        // around it, so the line turns as one block while each glyph also turns by the same angle.
        float drawX = x + originX;
        float drawY = y2 + originY;

        FontSprite[] array = toSprites(text);
        float len = 0.0f;
        int t = 0;
        for (int i = 0; i < array.length; i++) {
            FontSprite spr = array[i];
            if (spr == null) {
                len += (defaultCharWidth * scaleX);
            } else if (spr == FontSprite.instance) {
                t++;
                len = t * tabWidth;

            } else {

                float px = (x + len) - (drawX);
                float py = (y2 + (spr.y * scaleY) - (baseline * scaleY)) - (drawY);
                float rotX = px * Utility.cosDegrees(rotation) - py * Utility.sinDegrees(rotation);
                float rotY = px * Utility.sinDegrees(rotation) + py * Utility.cosDegrees(rotation);
                rotX = rotX + drawX;
                rotY = rotY + drawY;

                // Unlike drawRotatedAround, positions stay fractional and the image origin is 0,
                // 0.
                Bitmap.drawImage(spBatch, array[i].bitmap, rotX, rotY, -1, -1, -1, -1, r, g, b, a, 0, 0, -rotation, scaleX, scaleY);
                len += (array[i].x * scaleX);
            }
        }
    }

    /**
     * Draws text with per-range colors. colorRanges holds groups of six values:
     * first char index, last char index, r, g, b, a. Characters outside the
     * current range are drawn white.
     */
    public void drawMultiColored(String text, PolygonSpriteBatch spBatch, float x, float y, int[] colorRanges, float scaleX, float scaleY) {
        // Indices refer to the raw text, since nothing is localized here. colorRanges needs at
        // least one full group of six. Groups must ascend, because only the current group is
        // tested and it advances only when its last index is reached exactly.
        FontSprite[] sprites = toSprites(text);
        int range = 0;
        float offset = 0f;
        int t = 0;
        for (int i = 0; i < sprites.length; i++) {
            FontSprite spr = sprites[i];
            if (spr == null) {
                offset += defaultCharWidth * scaleX;
                // Unknown characters draw nothing but still move on to the next group at the
                // current group's end.
                if (i == colorRanges[range + 1] && colorRanges.length > range + 6) {
                    range += 6;
                }
            } else {
                int r = 255;
                int g = 255;
                int b = 255;
                int a = 255;
                // For "hello" with {0,2,255,0,0,255, 3,4,0,0,255,255}, indices 0 to 2 are red. At
                // i = 2 the end matches and nextRange becomes 6, so 3 and 4 are blue. At i = 4 no
                // further group exists and range stays 6.
                int nextRange = range;
                if (i >= colorRanges[range] && i <= colorRanges[range + 1]) {
                    r = colorRanges[range + 2];
                    g = colorRanges[range + 3];
                    b = colorRanges[range + 4];
                    a = colorRanges[range + 5];
                    // move on to the next range once the end of this one is reached
                    if (i == colorRanges[range + 1] && colorRanges.length > range + 6) {
                        nextRange = range + 6;
                    }
                }

                // Tabs still consume color ranges even though they draw nothing.
                if (spr == FontSprite.instance) {
                    t++;
                    offset = t * tabWidth;
                } else {
                    Bitmap.drawImage(spBatch, spr.bitmap, x + offset, y + spr.y * scaleY - baseline * scaleY, -1, -1, -1, -1, r, g, b, a, 0, 0, 0f, scaleX, scaleY);
                    offset += sprites[i].x * scaleX;
                }
                range = nextRange;
            }
        }
    }

    public void drawColoredAt(String text, PolygonSpriteBatch spBatchObj, int x, int y, int r, int g, int b, int a) {
        drawScaledTinted(text, spBatchObj, x, y, r, g, b, a, 1, 1);
    }

    public void drawCenteredScaled(PolygonSpriteBatch spBatch, String text, float centerX, float centerY, float scale) {

        // This uses float division, unlike drawCentered: a width of 101 at scale 1 shifts left by
        // 50.5.
        draw(spBatch, text, centerX - (measureWidth(text) * scale) / 2, centerY - (getLineHeight() * scale) / 2, scale);
    }

    public void drawOnBone(PolygonSpriteBatch spBatch, String text, Bone bone) {
        // Only the bone's world position and X scale are used; its rotation and Y scale are not
        // applied.
        float width = measureWidth(text) * bone.getScaleX();
        float height = getLineHeight() * bone.getScaleX();
        draw(spBatch, text, bone.getWorldX() - width / 2, bone.getWorldY() - height / 2, bone.getScaleX());
    }

    /**
     * Draws white text with alpha a. origingX and originY go to drawImage as every glyph's image
     * origin, with no rotation.
     */
    public void drawWithAlpha(String text, PolygonSpriteBatch spBatch, float x, float y, float scale, float origingX, float originY, int a) {
        FontSprite[] sprites = toSprites(LocalizationManager.localize(text));
        float offset = 0f;
        int t = 0;
        for (int i = 0; i < sprites.length; i++) {
            FontSprite spr = sprites[i];
            if (spr == null) {
                offset += defaultCharWidth * scale;

            } else if (spr == FontSprite.instance) {
                t++;
                offset = t * tabWidth;

            } else {
                Bitmap.drawImage(spBatch, spr.bitmap, x + offset, y + spr.y * scale - baseline * scale, -1, -1, -1, -1, 255, 255, 255, a, origingX, originY, 0, scale, scale);
                offset += sprites[i].x * scale;
            }
        }
    }

    /**
     * Returns one entry per char of text: the glyph sprite, null for characters not in the
     * dictionary, or the shared FontSprite.instance marker for every tab, even if a tab glyph
     * exists. No localization happens here.
     */
    public FontSprite[] toSprites(String text) {
        FontSprite[] array = new FontSprite[text.length()];

        for (int i = 0; i < text.length(); i++) {
            array[i] = (FontSprite) sprites.get(String.valueOf(text.charAt(i)));
            if (text.charAt(i) == '\t') {
                array[i] = FontSprite.instance;
            }
        }

        return array;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    /**
     * Sums unscaled advances, using defaultCharWidth for unknown characters. Tabs are measured
     * like ordinary characters rather than as tab stops. The += truncates to int at each step, so
     * three advances of 6.67 give 6, 12, then 18 rather than 20.
     */
    public int measureWidth(String text) {
        text = LocalizationManager.localize(text);

        int width = 0;

        for (int i = 0; i < text.length(); i++) {
            FontSprite s = (FontSprite) sprites.get(String.valueOf(text.charAt(i)));
            if (s == null) {
                width += defaultCharWidth;
            } else {
                width += s.x;
            }
        }

        return width;
    }

}
