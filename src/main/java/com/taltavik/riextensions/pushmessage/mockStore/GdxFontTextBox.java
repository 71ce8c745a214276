/*
 * Holds a multi-line text box's size, its line data and a static font shared across boxes, and
 * draws its lines around a given point. When debugging is enabled, it also draws a grey box, the
 * center point and a label.
 */
package com.taltavik.riextensions.pushmessage.mockStore;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.riextensions.utilities.Debug;

public class GdxFontTextBox {
    public int width;
    public int height;
    public Color[] lineColors;
    public boolean disposed;
    public TextLine[] textLines;
    public float lineSpacing;
    public String[] lines;
    public static GdxGameFont font;

    public void dispose() {
        // Returns at once if already disposed. Otherwise it clears the line data and disposes and
        // nulls the static font, which every text box shares.
        if (this.disposed) return;
        this.disposed = true;
        this.lineColors = null;
        this.lines = null;
        if (this.font != null) {
            this.font.bitmapFont.dispose();
        }
        this.font = null;
        this.textLines = null;
        this.disposed = false;
    }

    public void draw(PolygonSpriteBatch spriteBatch, float x, float y, float zoomFactor, int horizontalAlignment, int verticalAlignment, int nextLineAlignment, int overflowAlignment) {
        // Only lines whose wordWidths is null are drawn, each at x plus its startIndex and y plus
        // its endIndex. The line spacing is multiplied by zoomFactor.
        for (int i = 0; i < textLines.length; i++) {
            TextLine fontLine = this.textLines[i];
            if (fontLine.wordWidths == null) {
                this.font.drawColored(spriteBatch, fontLine.text, x + fontLine.startIndex, y + fontLine.endIndex, horizontalAlignment, verticalAlignment, nextLineAlignment, overflowAlignment, (1.0f * this.lineSpacing) * zoomFactor);
            }
        }
        if (Debug.enabled) {
            // The debug quad is centered on (x, y) by subtracting half the width and half the
            // height.
            Bitmap.drawQuad(spriteBatch, x - (this.width / 2), y - (this.height / 2), this.width, this.height, 195, 195, 195, 150);
            Bitmap.drawPoint(spriteBatch, x, y);
            Bitmap.drawText(spriteBatch, "TextBox", x - (this.width / 2), y - (this.height / 2));
        }
    }
}
