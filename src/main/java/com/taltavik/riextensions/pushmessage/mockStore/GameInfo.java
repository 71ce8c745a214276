/*
 * Holds one game entry of the mock store, with its GUI object, images, paths and row, and handles
 * its analytics, movement and drawing. updatePosition eases currentPoint.x toward targetPoint.x
 * and places the GUI object within its row. render skips entries beyond either screen edge, sends
 * one impression once the entry lies fully inside the visible area, and draws it. On devices whose
 * total RAM is below imageQualityThreshold, entries beyond the screen edges swap their image for
 * the shared placeholder and reload it from imagePath when they come back into view. The font is
 * static and shared by all instances.
 */
package com.taltavik.riextensions.pushmessage.mockStore;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GUIObject;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.gamemanager.Point;
import com.taltavik.riextensions.BackEndManagerResponseUpdateThread;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.badlogic.gdx.utils.JsonValue;

public class GameInfo {
    public static GdxGameFont font;
    /**
     * Compared against Utility.getTotalRam(). Below this value, the low-memory image handling in
     * render, releaseHeaderImage and ImageLoadTask applies.
     */
    public static float imageQualityThreshold = 1.5f;
    public String gameName;
    public int index, slot;
    public float scrollPosition;
    public RowInfo rowInfo;
    public Point currentPoint;
    public Point targetPoint;
    public String packageName;
    public GUIObject guiObject;
    public String title;
    public String imagePath;
    public String headerImagePath;
    public String iconPath;

    public String headerUrl;
    public Bitmap image;
    public Bitmap headerImage;
    public boolean hasIcon;
    public boolean impressionSent;
    public GdxFontTextBox textBox;

    /**
     * Only the horizontal extent is checked: the entry counts as on screen when its left edge is
     * at or right of 0 and its right edge does not pass screenWidth.
     */
    public boolean isOnScreen() {
        if (guiObject.getLeft() < 0 || guiObject.getRight() > MockStoreManager.screenWidth) {
            return false;
        }
        return true;
    }

    /**
     * Calls ExtensionGDX.onBackPressed and requests a backend refetch, then logs the click to
     * analytics and to the server. Any exception is swallowed, so a failure silently skips the
     * remaining steps.
     */
    public void trackClick() {
        try {
            ExtensionGDX.onBackPressed();
            BackEndManagerResponseUpdateThread.requestRefetch();
            DictionaryKeyValue param = new DictionaryKeyValue();
            param.put("index", this.index);
            param.put("packageName", this.packageName);
            // Parameter keys are sent exactly as written, so changing any spelling changes the
            // parameter names in the logged event.
            param.put("catergory", this.rowInfo.text);
            param.put("game_name", this.gameName);
            param.put("spot", MockStoreManager.spotName);
            param.put("android_id", Utility.getAndroidId());
            AnalyticsManager.logEvent("moreGames_click", param, true);
            MockStoreManager.sendServerSideEventAsync("moreGames_click", this);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the same parameters and server event as trackClick, under the impression name and
     * without the back press or refetch. render calls it at most once per entry, guarded by
     * impressionSent.
     */
    public final void trackImpression() {
        try {
            DictionaryKeyValue param = new DictionaryKeyValue();
            param.put("index", this.index);
            param.put("packageName", this.packageName);
            param.put("catergory", rowInfo.text);
            param.put("game_name", gameName);
            param.put("android_id", Utility.getAndroidId());
            param.put("spot", MockStoreManager.spotName);
            AnalyticsManager.logEvent("moreGames_impression", param, true);
            MockStoreManager.sendServerSideEventAsync("moreGames_impression", this);
        } catch (Exception e) {
        }
    }

    /**
     * Loads the header image from headerImagePath only when none is held, so repeated calls reuse
     * the loaded image.
     */
    public void loadHeaderImage() {
        if (headerImage == null) {
            headerImage = new Bitmap(headerImagePath);
        }
    }

    /**
     * Disposes the header image, the GUI object and the text box, then disposes and clears the
     * static font, which affects every GameInfo that shares it. Afterwards guiObject is null, so
     * isOnScreen, render and setScrollOffset must not be called on this entry.
     */
    public void deallocate() {
        if (headerImage != null)
            headerImage.dispose();
        guiObject.deallocate();
        if (textBox != null)
            textBox.dispose();
        this.textBox = null;
        if (this.font != null) {
            font.bitmapFont.dispose();
        }

        headerImage = null;
        guiObject = null;
        font = null;
    }

    // On low-RAM devices, off-screen items give their image back for the placeholder and reload it once visible.
    public void render(PolygonSpriteBatch spriteBatch) {
        // The entry is fully past the left edge when its x is at or below minus its scaled width.
        // For example, width 200 at selectedScale 0.5 means x <= -100.
        if (guiObject.getX() <= -guiObject.width * MockStoreManager.selectedScale) {
            if (Utility.getTotalRam() < imageQualityThreshold) {
                // The identity check disposes the real image only once and keeps the shared
                // placeholder from ever being disposed here.
                if (guiObject.bitmaps[0] != MockStoreManager.placeholderBitmap) {
                    Bitmap temp = guiObject.bitmaps[0];
                    guiObject.bitmaps[0] = MockStoreManager.placeholderBitmap;
                    temp.dispose();
                }
            }
            return;
        }
        // This is the mirror test for the right edge: x must reach screenWidth plus the scaled
        // width.
        if (guiObject.getX() >= (MockStoreManager.screenWidth + guiObject.width * MockStoreManager.selectedScale)) {
            if (Utility.getTotalRam() < imageQualityThreshold) {
                if (guiObject.bitmaps[0] != MockStoreManager.placeholderBitmap) {
                    Bitmap temp = guiObject.bitmaps[0];
                    guiObject.bitmaps[0] = MockStoreManager.placeholderBitmap;
                    temp.dispose();
                }
            }
            return;
        }
        // The impression needs the entry fully inside the horizontal band from startX to
        // screenWidth and the vertical band from bottomMenuHeight to screenHeight. impressionSent
        // makes it fire only once.
        if (!impressionSent && (guiObject.getRight() <= MockStoreManager.screenWidth && guiObject.getLeft() >= MockStoreManager.startX) && (guiObject.getTop() >= MockStoreManager.bottomMenuHeight && guiObject.getBottom() <= MockStoreManager.screenHeight)) {
            trackImpression();
            impressionSent = true;
        }
        if (hasIcon && ExtensionManager.isFireTv)
            Bitmap.draw(spriteBatch, MockStoreManager.backgroundBitmap, guiObject.getX() - (MockStoreManager.backgroundBitmap.getHeight() / 2.0f) * MockStoreManager.topMenuScale, guiObject.getY() - (MockStoreManager.backgroundBitmap.getWidth() / 2.0f) * MockStoreManager.topMenuScale, MockStoreManager.topMenuScale);
        // On low RAM, an entry that was swapped to the placeholder reloads its image from
        // imagePath now that it is near the screen.
        if (Utility.getTotalRam() < imageQualityThreshold) {
            if (guiObject.bitmaps[0] == MockStoreManager.placeholderBitmap)
                guiObject.bitmaps[0] = new Bitmap(imagePath);
        }
        // While the placeholder is still in place, nothing is drawn for the entry.
        if (guiObject.bitmaps[0] != MockStoreManager.placeholderBitmap && guiObject != null) {
            guiObject.render(spriteBatch);
        }
    }

    /**
     * Frees the header image only on low-RAM devices; on other devices it stays loaded.
     */
    public void releaseHeaderImage() {
        if (Utility.getTotalRam() < imageQualityThreshold) {
            if (headerImage != null) {
                headerImage.dispose();
                headerImage = null;
            }
        }
    }

    /**
     * Uses the given value as the GUI object's scale, not as a position.
     */
    public void setScrollOffset(float targetScrollPosition) {
        guiObject.setScale(targetScrollPosition);
    }

    public void updatePosition() {
        // Fire TV passes 0.1 to moveTowards and other devices pass 0.5, so the easing toward
        // targetPoint.x differs by device.
        if (ExtensionManager.isFireTv) {
            if (currentPoint.x != targetPoint.x) {
                currentPoint.x = GameManagerUtility.moveTowards(currentPoint.x, targetPoint.x, 0.1f);
            }
        } else {
            if (currentPoint.x != targetPoint.x) {
                currentPoint.x = GameManagerUtility.moveTowards(currentPoint.x, targetPoint.x, 0.5f);
            }
        }
        if (guiObject != null && rowInfo != null && MockStoreManager.placeholderBitmap != null) {
            // Y is the row's current offset plus half the placeholder's scaled width. For example,
            // offset 300, width 200 and scale 0.5 give 350. Positioning is skipped until
            // guiObject, rowInfo and the placeholder all exist.
            guiObject.setPosition(currentPoint.x, this.rowInfo.currentOffset + MockStoreManager.placeholderBitmap.getWidth() * MockStoreManager.selectedScale / 2.0f);
        }
    }

    /**
     * Loads an entry's image from the JSON "image" value into the GUI object's first bitmap. It
     * loads the header image only when RAM is at or above the threshold. It does nothing once the
     * entry's GUI object is gone, and any error is printed and dropped.
     */
    static class ImageLoadTask implements Runnable {

        public JsonValue jsonValue;
        public GameInfo gameInfo;

        @Override
        public void run() {
            if (gameInfo.guiObject != null) {
                try {
                    gameInfo.image = new Bitmap(jsonValue.getString("image"));
                    gameInfo.guiObject.bitmaps[0] = this.gameInfo.image;
                    if (Utility.getTotalRam() >= GameInfo.imageQualityThreshold)
                        gameInfo.headerImage = new Bitmap(jsonValue.getString("headerImg"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }
}
