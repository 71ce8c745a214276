/*
 * Holds one piece of text with its font, colour and either a fixed position or a skeleton bone to
 * follow. draw uses a wrapped TextBox on the bone if one has been created, otherwise draws the
 * text centred on the bone, otherwise at x and y.
 */
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.ColorRGBA;
import com.taltavik.ext_gamemanager.GameFont;
import com.taltavik.multispine.ri_spine.BoneRI;

public class StringPosition {

    public StringPosition(String text) {
        this.text = text;
    }

    public String text;
    public GameFont font;
    public float x, y;
    public BoneRI bone;
    public float scale = 1;
    public ColorRGBA color;
    public TextBox textBox;

    public void createTextBox(float width, int lineSpacing) {
        // Needs font and bone set first. The bone's Y value times scale is passed as the text
        // box's scale, and the width is truncated to an int.
        textBox = new TextBox(font, (int) width, text, TextBox.ALIGN_CENTER, TextBox.ALIGN_MIDDLE, bone.getY() * scale, lineSpacing, null, null);
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch, float zoomFactor) {
        if (textBox != null) {
            textBox.renderOnBone(polygonSpriteBatch, bone, zoomFactor, color);
        } else if(bone!=null) {
            // The bone's Y value serves as an extra scale factor here, while the position comes
            // from its world coordinates. For example, scale 1, zoom 2 and bone Y 0.5 draw at
            // scale 1.
            font.drawCentered(polygonSpriteBatch, text, (bone.getWorldX()), (bone.getWorldY()), scale * zoomFactor * bone.getY(), color);
        }
        else{
            font.drawCentered(polygonSpriteBatch, text, (x), (y), zoomFactor * scale, color);
        }

    }
}
