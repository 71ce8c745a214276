/*
 * A timed on-screen text message that fades out as it is drawn and reports when it has expired.
 * The constructor fixes the position and start time, and draw returns true once more than duration
 * has elapsed.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

class ToastMessage {
    public String message;
    public int duration, x, y, alpha;
    public long startTime;
    public ToastMessage(String message, int duration) {
        this.message=message;
        this.duration=duration;
        startTime=PlatformService.getCurrentTime();
        // Centres the text, drawn at scale 0.7, on half of GameManager.screenWidth horizontally.
        x=(int)(GameManager.screenWidth/2-0.7f*(Bitmap.getTextWidth(message)/2));
        // Places the text two scaled font heights above the bottom edge.
        y=(int)(GameManager.screenHeight-(0.7f*Bitmap.getFontHeight()*2));
        alpha=255;
    }
    public boolean draw(PolygonSpriteBatch spriteBatch, int index) {
        long timeElapsed=PlatformService.getCurrentTime()-startTime;
        if (timeElapsed>duration) return true;
        // index moves each message up by 0.7 font heights, so several messages stack.
        Bitmap.drawTextBox(spriteBatch, message, x, y-Bitmap.getFontHeight()*index*0.7f, 0, 255, 0, alpha,  0.7f, 0, 0, 0);
        // Linear fade, computed after drawing so it applies on the next call: a duration of 1000
        // with 250 elapsed gives 255 × 0.75, truncated to 191.
        alpha=(int)(255*(1-(float)timeElapsed/duration));
        return false;
    }
}
