/*
 * Holds a frame's bitmap and an alternate bitmap, and disposes whole 2D arrays of frames.
 */
package com.taltavik.ext_gamemanager;

import java.util.ArrayList;

public class SpriteFrame {
    public Bitmap bitmap;
    public Bitmap alternateBitmap;

    public static ArrayList allFrames=new ArrayList<SpriteFrame>();

    public SpriteFrame() {
    }

    /**
     * Every element must be a non-null SpriteFrame because of the cast; fields are nulled after
     * disposal, so a second call skips them.
     */
    public static void disposeFrames(Object[][] frames) {
        for (Object[] array : frames) {
            for (Object object : array) {
                SpriteFrame frame = (SpriteFrame) object;

                if (frame.bitmap != null) {
                    frame.bitmap.dispose();
                    frame.bitmap = null;
                }
                if (frame.alternateBitmap != null) {
                    frame.alternateBitmap.dispose();
                    frame.alternateBitmap = null;
                }
            }
        }
    }
}
