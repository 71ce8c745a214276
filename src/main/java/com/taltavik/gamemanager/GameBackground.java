/*
 * Holds one background bitmap. deallocate only drops the reference and does not dispose the
 * bitmap.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

public class GameBackground {
    public Bitmap bitmap;

    public void deallocate() {
        bitmap = null;
    }

}
