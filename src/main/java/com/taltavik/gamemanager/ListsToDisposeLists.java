/*
 * Keeps static lists of atlases, bitmaps and pixmaps, filled only while enabled, and disposes them
 * in one pass. Each list is created on its first add. disposeAll empties the lists but keeps them,
 * while reset drops them without disposing anything.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.localization.StringsOnBitmapManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * Collects bitmaps, atlases and pixmaps so that they can be disposed together.
 */
public class ListsToDisposeLists {
    public static ArrayList atlases;
    public static ArrayList bitmaps;
    public static ArrayList pixmaps;
    public static boolean enabled = false;



    /**
     * Ignored while disabled, so an atlas passed in before setEnabled(true) is never disposed by
     * disposeAll.
     */
    public static void addAtlas(TextureAtlas atlas) {
        if (!ListsToDisposeLists.enabled) return;
        if (atlases == null) {
            atlases = new ArrayList();
        }
        atlases.add(atlas);
    }

    public static void addBitmap(Bitmap bmp) {
        if (!ListsToDisposeLists.enabled) return;
        if (bitmaps == null) {
            bitmaps = new ArrayList();
        }
        bitmaps.add(bmp);
    }


    /**
     * Clears the font cache first, then disposes pixmaps, atlases and bitmaps in that order. Each
     * item has its own try, so a failing dispose is logged and the rest still run.
     */
    public static void disposeAll() {
        //fontCache
        try {
            StringsOnBitmapManager.fontCache.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //pixmaps
        if (pixmaps != null) {
            for (int i = 0; i < pixmaps.size(); i++) {
                try {
                    ((Pixmap) pixmaps.get(i)).dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            pixmaps.clear();
        }

        //atlases
        if (atlases != null) {
            for (int i = 0; i < atlases.size(); i++) {
                try {
                    ((TextureAtlas) atlases.get(i)).dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            atlases.clear();
        }

        //bitmaps
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.size(); i++) {
                try {
                    ((Bitmap) bitmaps.get(i)).dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bitmaps.clear();
        }
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Drops the lists without calling dispose on their contents, and turns collection off.
     */
    public static void reset() {
        enabled = false;
        bitmaps = null;
        atlases = null;
        pixmaps = null;
    }
}
