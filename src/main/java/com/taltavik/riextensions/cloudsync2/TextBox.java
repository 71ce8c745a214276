/*
 * Wraps text to a fixed width as TextLine rows, each offset from the box centre, and draws them
 * with a GameFont. Layout happens in the constructor and in setText. The render methods only add
 * the centre point and scale, either drawing plain or highlighted lines or adding a cursor to the
 * last visible line. renderOnBone instead centres each line on a bone. visibleLineCount limits how
 * many lines render and renderWithCursor draw.
 */
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ColorRGBA;
import com.taltavik.ext_gamemanager.GameFont;
import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.riextensions.utilities.Debug;

public class TextBox {
    // Horizontal and vertical alignment modes used by TextLine.layoutLines
    static final int ALIGN_RIGHT = 0;
    static final int ALIGN_CENTER = 1;
    static final int ALIGN_LEFT = 2;
    static final int ALIGN_TOP = 3;
    static final int ALIGN_MIDDLE = 4;
    static final int ALIGN_BOTTOM = 5;

    public final int horizontalAlign;
    public final boolean visible = true;
    public final int verticalAlign;
    public boolean dirty = false;
    public GameFont font;
    public float scale;
    public int width, height;
    public final int lineSpacing;
    public TextLine[] lines;
    public String[] highlightTexts;
    public Color[] highlightColors;
    /**
     * Lines with an index below this count are drawn, so the default of 9999 draws every line in
     * practice.
     */
    public int visibleLineCount = 9999;

    public TextBox(GameFont font, int width, String text, int horizontalAlign, int verticalAlign, float scale, int lineSpacing, String[] highlightTexts, Color[] highlightColors) {
        this.font = font;
        this.width = width;
        this.scale = scale;
        this.highlightTexts = highlightTexts;
        this.highlightColors = highlightColors;
        lines = TextLine.layoutLines(text, font, this.width, height, horizontalAlign, verticalAlign, lineSpacing, scale, highlightTexts, highlightColors);
        // Height is the line count times the font line height plus spacing, times scale. For
        // example, 3 lines of height 20 with spacing 4 at scale 1 give 72.
        height = (int) (lines.length * (font.getLineHeight() + lineSpacing) * scale);
        this.horizontalAlign = horizontalAlign;
        this.verticalAlign = verticalAlign;
        this.lineSpacing = lineSpacing;
    }

    /**
     * x and y are the box centre, and each line is drawn at that point plus its own offset. Lines
     * with a highlight range use the range's colours and ignore r, g, b and a.
     */
    public void render(PolygonSpriteBatch polygonSpriteBatch, float x, float y, float zoomFactor, int r, int g, int b, int a) {
        int length = lines.length;
        for (int i = 0; i < length; i++) {
            if (i < visibleLineCount) {
                TextLine line = lines[i];
                int[] highlightRange = line.highlightRange;
                if (highlightRange == null) {
                    font.drawWithColor(line.text, polygonSpriteBatch, (x + line.x) * 1, (y + line.y) * 1, r, g, b, a, 1 * zoomFactor * scale);
                } else {
                    font.drawColorRanges(line.text, polygonSpriteBatch, (x + line.x) * 1, (y + line.y) * 1, highlightRange, 1 * zoomFactor * scale, 1 * zoomFactor * scale);
                }
            }
        }
        // The debug overlay draws the box bounds as a grey quad, marks the centre and labels it.
        if (Debug.enabled) {
            Bitmap.drawQuad(polygonSpriteBatch, x - width / 2, y - height / 2, width, height, 195, 195, 195, 150);
            Bitmap.drawPoint(polygonSpriteBatch, x, y);
            Bitmap.drawText(polygonSpriteBatch, "TextBox", x - width / 2, y - height / 2);
        }
    }
    public void renderWithCursor(PolygonSpriteBatch polygonSpriteBatch, float x, float y, float zoomFactor, int r, int g, int b, int a, boolean cursorVisible) {
        int length = lines.length;
        for (int i = 0; i < length; i++) {
            if (i < visibleLineCount) {
                TextLine line = lines[i];
                int[] highlightRange = line.highlightRange;
                if (highlightRange == null) {
                    if (cursorVisible && (i == visibleLineCount - 1 || i == length - 1)) {

                        // Make a copy of line.text and append cursor "|"
                        String textWithCursor = lines[i].text + "|";
                        TextLine line1 = lines[i];
                        // Draw the modified line
                        font.drawWithColor(textWithCursor, polygonSpriteBatch, (x + line1.x) * 1, (y + line1.y) * 1, r, g, b, a, 1 * zoomFactor * scale);
                    } else {
                        // Original text
                        font.drawWithColor(line.text, polygonSpriteBatch, (x + line.x) * 1, (y + line.y) * 1, r, g, b, a, 1 * zoomFactor * scale);
                    }
                } else {
                    if (cursorVisible && (i == visibleLineCount - 1 || i == length - 1)) {
                        // Make a copy of line.text and append cursor "|"
                        String textWithCursor = lines[i].text + "|";
                        TextLine line1 = lines[i];
                        // Draw with color ranges and cursor
                        font.drawColorRanges(textWithCursor, polygonSpriteBatch, (x + line1.x) * 1, (y + line1.y) * 1, line1.highlightRange, 1 * zoomFactor * scale, 1 * zoomFactor * scale);
                    } else {
                        // Original text
                        font.drawColorRanges(line.text, polygonSpriteBatch, (x + line.x) * 1, (y + line.y) * 1, highlightRange, 1 * zoomFactor * scale, 1 * zoomFactor * scale);
                    }
                }
            }
        }
        if (Debug.enabled) {
            Bitmap.drawQuad(polygonSpriteBatch, x - width / 2, y - height / 2, width, height, 195, 195, 195, 150);
            Bitmap.drawPoint(polygonSpriteBatch, x, y);
            Bitmap.drawText(polygonSpriteBatch, "TextBox", x - width / 2, y - height / 2);
        }
    }

    /**
     * Each line is centred on the bone's x and drawn at zoomFactor times scale. visibleLineCount
     * is ignored here.
     */
    public void renderOnBone(PolygonSpriteBatch polygonSpriteBatch, BoneRI bone, float zoomFactor, ColorRGBA color) {
        // Line x offsets and highlight ranges are not used here; each line's width is measured
        // again at the drawn scale.
        int length = lines.length;
        for (int i = 0; i < length; i++) {
            // Worked number: zoom 2 and scale 1 give a drawn scale of 2.
            float finalZoom = zoomFactor * scale;
            float width = font.measureWidth(lines[i].text) * finalZoom;
            font.drawWithColor(lines[i].text, polygonSpriteBatch, bone.getWorldX() - width / 2, bone.getWorldY() + lines[i].y, color.red, color.green, color.blue, color.alpha, finalZoom);
        }
    }

    /**
     * Lays out the lines again with the stored settings, but the height stays at the value
     * computed in the constructor.
     */
    public void setText(String text) {
        this.lines = TextLine.layoutLines(text, font, width, height, horizontalAlign, verticalAlign, lineSpacing, scale, highlightTexts, highlightColors);
    }

}
