/*
 * Draws a fading text toast and reports when its time is up.
 */
package com.taltavik.ext_gamemanager.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.PlatformService;

class ToastMessage {
    public String text;
    public int originX;
    public int originY;
    public int alpha;
    public int duration;
    public long startTime;

    /**
     * Returns true without drawing once elapsed time exceeds duration. Otherwise it draws the text
     * offset by 0.8 font heights per index and sets alpha for the next frame; for example, 250
     * elapsed of a 1000 duration gives 191.
     */
    public boolean drawFrame(PolygonSpriteBatch polygonSpriteBatch, int index) {
        long millis = PlatformService.getTimeMillis() - this.startTime;
        if (millis > this.duration) {
            return true;
        }
        Bitmap.drawText(polygonSpriteBatch, this.text, this.originX, this.originY - ((Bitmap.getFontHeight() * index) * 0.8f), 255, 100, 0, this.alpha, 0.8f);
        this.alpha = (int) ((1.0f - (((float) millis) / this.duration)) * 255.0f);
        return false;
    }
}
