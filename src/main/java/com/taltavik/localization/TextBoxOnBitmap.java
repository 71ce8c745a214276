/*
 * A bitmap label that wraps its text in a TextBox, created in loadFont from the required "width"
 * value and the base scale; draw places the box at the offset fraction of the scaled bitmap with
 * no further scaling, so it needs loadFont to have run.
 */
package com.taltavik.localization;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.platform.Bitmap;

public class TextBoxOnBitmap extends StringOnBitmap {

    public TextBox textBox;
    public int width = 80;
    public int height = 80;

    public TextBoxOnBitmap(JsonValue jv) {
        super(jv);

        width = jv.getInt("width");

    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch, Bitmap bitmap, float x, float y, float scaleX, float scaleY) {
        textBox.drawText(spriteBatch, x + (bitmap.getWidth() * scaleX) * offsetX, y + (bitmap.getHeight() * scaleY) * offsetY);
    }

    @Override
    public void loadFont() {
        super.loadFont();

        textBox = new TextBox(font, width, 1000, text, scale);
        textBox.setHAlign(3);
        textBox.setVAlign(3);
    }
}
