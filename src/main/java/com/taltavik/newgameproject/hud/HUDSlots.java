/*
 * Holds the weapon slot artwork, the slot font and three bitmap dictionaries, and derives the slot
 * geometry from the slot background's size. The constructor calls loadImages first, because the
 * icon sizes, rightEdge and the label values all read slotBackground. setBulletImage picks the
 * current bullet bitmap from bulletImages by ride id. releaseResources and deallocate both dispose
 * the bitmaps and dictionary values. deallocate uses no null checks, so it must run while
 * everything is still loaded.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.QuickShop;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

import java.io.IOException;

public class HUDSlots {

    public Bitmap slotBackground;
    public Bitmap goldenSlotBackground;
    public Bitmap bulletImage;
    public Bitmap slotOverlay;
    public GameFont slotFont;
    /**
     * A static flag shared by all instances, which each constructor resets to false.
     */
    public static boolean initialized;

    public DictionaryKeyValue gunImages;
    public DictionaryKeyValue secondaryImages;
    public DictionaryKeyValue bulletImages;
    public Bitmap quickBuyImage;
    public final float scale;
    public final float slotWidth;
    public final float rowHeight;
    public final float slotPadding;
    public final float slotGap;
    public float slotIconWidth;
    public float slotIconHeight;
    public final float rightEdge;
    public float labelOffset;
    public float labelPadding;
    public boolean disposed = false;


    public HUDSlots() {
        disposed = false;
        // Must run before the size fields below, which divide up slotBackground.
        loadImages();
        initialized = false;
        scale = 1.0f;
        slotWidth = 70 * scale;
        rowHeight = 160 * scale;
        // With scale 1.0, this is 20. The int cast drops any fraction before the value is stored
        // as a float.
        slotPadding = (int) (20 * scale);
        slotGap = 27f;
        // Example: a 100x80 slot background gives a 70x56 icon, a rightEdge of screenWidth minus
        // 49, a labelOffset of 15.12 and a labelPadding of 14.
        slotIconWidth = slotBackground.getWidth() * 0.7f;
        slotIconHeight = slotBackground.getHeight() * 0.7f;
        // Right edge is GameManager.screenWidth less 70% of the icon width, so the slot sits that
        // far inside it.
        rightEdge = GameManager.screenWidth - slotIconWidth * 0.7f;
        labelOffset = slotIconHeight * 0.27f;
        labelPadding = slotIconHeight * 0.25f;

        // This constructor also sets the shared QuickShop font as a side effect.
        QuickShop.font = Game.fontGroup2;
    }

    public static void initStatic() {

    }

    public void releaseResources() {
        if (disposed) return;
        // The flag is set before any dispose, so a re-entrant call returns immediately.
        disposed = true;

        if(slotBackground != null) {
            slotBackground.dispose();
        }
        slotBackground = null;

        if(goldenSlotBackground != null) {
            goldenSlotBackground.dispose();
        }
        goldenSlotBackground = null;

        if(bulletImage != null) {
            bulletImage.dispose();
        }
        bulletImage = null;

        if(slotOverlay != null) {
            slotOverlay.dispose();
        }
        slotOverlay = null;

        // Each dictionary value is null-checked before dispose, and the dictionary is cleared
        // before it is dropped. The same pattern repeats for all three dictionaries.
        if(gunImages != null) {
            Iterator itr = gunImages.keyIterator();
            while (itr.advance()) {
                if(gunImages.get(itr.getCurrent()) != null) {
                    ((Bitmap) gunImages.get(itr.getCurrent())).dispose();
                }
            }
            gunImages.clear();
        }
        gunImages = null;

        if(secondaryImages != null) {
            Iterator itr = secondaryImages.keyIterator();
            while (itr.advance()) {
                if(secondaryImages.get(itr.getCurrent()) != null) {
                    ((Bitmap) secondaryImages.get(itr.getCurrent())).dispose();
                }
            }
            secondaryImages.clear();
        }
        secondaryImages = null;

        if(bulletImages != null) {
            Iterator itr = bulletImages.keyIterator();
            while (itr.advance()) {
                if(bulletImages.get(itr.getCurrent()) != null) {
                    ((Bitmap) bulletImages.get(itr.getCurrent())).dispose();
                }
            }
            bulletImages.clear();
        }
        bulletImages = null;


        if(quickBuyImage != null) {
            quickBuyImage.dispose();
        }
        // slotFont is not touched here; only deallocate disposes it.
        quickBuyImage = null;


        disposed = false;
    }

    public final void loadImages() {
        if (goldenSlotBackground == null) {
            slotBackground = new Bitmap("Images/GUI/GamePlayView/HUD/slotBG.png");
        }

        if (goldenSlotBackground == null) {
            goldenSlotBackground = new Bitmap("Images/GUI/GamePlayView/HUD/slotBG_golden.png");
        }
        // If the font fails to load, the stack trace is printed and slotFont stays null. A later
        // deallocate then dereferences that null.
        try {
            if (slotFont == null) {
                slotFont = new GameFont("Images/GUI/GamePlayView/HUD/gunSlotFont");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The quick-buy bitmap and the three dictionaries are created fresh on every call, so
        // calling this again replaces them.
        quickBuyImage = new Bitmap("Images/GUI/GamePlayView/HUD/quickBuy.png");

        gunImages = new DictionaryKeyValue();
        secondaryImages = new DictionaryKeyValue();
        bulletImages = new DictionaryKeyValue();
    }

    public void deallocate() {
        slotFont.dispose();
        slotFont = null;

        // Each entry is disposed and then removed through the iterator, so the dictionaries are
        // emptied during the walk.
        Iterator itr = gunImages.keyIterator();
        while (itr.advance()) {
            ((Bitmap) gunImages.get(itr.getCurrent())).dispose();
            itr.remove();
        }
        itr = secondaryImages.keyIterator();
        while (itr.advance()) {
            ((Bitmap) secondaryImages.get(itr.getCurrent())).dispose();
            itr.remove();
        }
        itr = bulletImages.keyIterator();
        while (itr.advance()) {
            ((Bitmap)bulletImages.get(itr.getCurrent())).dispose();
            itr.remove();
        }
        gunImages.clear();
        bulletImages = null;
        gunImages = null;
        secondaryImages = null;
        quickBuyImage.dispose();
        quickBuyImage = null;
        slotBackground.dispose();
        goldenSlotBackground.dispose();
        slotOverlay.dispose();
        slotBackground = null;
        if(bulletImage != null) {
            bulletImage.dispose();
        }
        bulletImage = null;
        slotOverlay.dispose();
        bulletImage = null;
    }

    /**
     * Only an id present in bulletImages changes bulletImage. A missing id is logged at level 2,
     * and the previous bullet image stays.
     */
    public void setBulletImage(int rideId) {
        if(bulletImages.containsKey(rideId)) {
            bulletImage = (Bitmap) bulletImages.get(rideId);
        }
        else {
            Debug.logWithLevel("COULD NOT FIND BULLET IMAGe FOR RIDE: " + rideId, (short) 2);
        }
    }

    /**
     * This only drops the reference. The bitmap stays in bulletImages and is disposed with that
     * dictionary.
     */
    public void clearBulletImage() {bulletImage = null; }

    public void reset() {

    }

}
