package com.taltavik.debug;

import com.taltavik.gamemanager.ColorRGBA;

/**
 * How a recorded object is drawn on playback: a square of the given colour and size, with its
 * name shown in textColor at textScale when showName is set.
 */
public class RecordedObjectSkin {
    public static final RecordedObjectSkin defaultSkin = new RecordedObjectSkin(ColorRGBA.WHITE, 10, ColorRGBA.WHITE, 1f, false);

    public ColorRGBA color;
    public int size;
    public ColorRGBA textColor;
    public float textScale;
    public boolean showName;

    public RecordedObjectSkin(ColorRGBA color, int size, ColorRGBA textColor, float textScale, boolean showName) {
        this.color = color;
        this.size = size;
        this.textColor = textColor;
        this.textScale = textScale;
        this.showName = showName;
    }
}
