/*
 * Wraps a libGDX BitmapFont for drawing and measuring text at a scale. Scaling works by setting
 * the font data's scale, which stays in effect for later draws on the same font.
 */
package com.taltavik.riextensions.pushmessage.mockStore;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GdxGameFont {
    public BitmapFont bitmapFont;

    public void draw(PolygonSpriteBatch spriteBatch, String text, float x, float y, float scale) {
        // layout is called only to set the font scale; the layout it returns is discarded. The
        // text is drawn in white at a position rounded to whole pixels.
        layout(text, scale);
        bitmapFont.setColor(1f, 1f, 1f, 1f);
        bitmapFont.draw(spriteBatch, text, (float) Math.round(x), (float) Math.round(y));
    }

    public void drawColored(PolygonSpriteBatch spriteBatch, String text, float x, float y, float hAlignment, float vAlignment, float nextLineAlignment, float overflowAlignment, float scale) {
        bitmapFont.setColor(hAlignment, vAlignment, nextLineAlignment, overflowAlignment);
        bitmapFont.draw(spriteBatch, text, x, y);
    }

    public void drawWithOffset(PolygonSpriteBatch spriteBatch, String text, float x, float y, float scale, float offset) {
        // Draws the text in white, lowered by offset.
        bitmapFont.getData().setScale(scale);
        bitmapFont.setColor(1f, 1f, 1f, 1f);
        bitmapFont.draw(spriteBatch, text, x, y - offset);
    }

    public GlyphLayout layout(String text, float scale) {
        GlyphLayout layout = new GlyphLayout();
        bitmapFont.getData().setScale(scale);
        layout.setText(bitmapFont, text);
        return layout;
    }

    public float measureHeight(float scale) {
        // Height is measured on the fixed sample text "temp" at the given scale, so it does not
        // depend on any particular text.
        GlyphLayout layout = layout("temp", scale);
        return layout.height;
    }

    public float measureWidth(String text, float scale) {
        GlyphLayout layout = new GlyphLayout();
        layout.setText(bitmapFont, text);
        // Returns the width of the text laid out at the given scale, which also leaves that scale
        // set on the font.
        layout = layout(text, scale);
        return layout.width;
    }
}
