/*
 * Keeps static flags and four prompt bitmaps for in-game help prompts. showPrompts clears the
 * prompts, sets them visible and resets the first-prompt flag. Each reset method clears the shown
 * flag for one prompt. releaseBitmaps and deallocate both dispose every non-null prompt image and
 * set each field to null.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

public class HUDHelpPrompts {
    public boolean enabled = false;
    public static boolean firstPromptShown;
    public static boolean secondPromptShown;
    public static boolean thirdPromptShown;

    public static Bitmap firstPromptImage;
    public static Bitmap secondPromptImage;
    public static Bitmap thirdPromptImage;
    public static Bitmap fourthPromptImage;

    public static void showPrompts() {
        clearPrompts();
        setVisible(true);
        resetFirstPrompt();
    }

    public static void setVisible(boolean v) {
    }

    public static void clearPrompts() {
    }

    public static void drawFirstPrompt(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
    }

    public static void drawSecondPrompt(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
    }

    public static void drawThirdPrompt(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
    }

    public static void resetFirstPrompt() {
        firstPromptShown = false;
    }

    public static void resetSecondPrompt() {
        secondPromptShown = false;
    }

    public static void resetThirdPrompt() {
        thirdPromptShown = false;
    }

    public static void releaseBitmaps() {

        setVisible(false);


        // The null check lets this run before any image is loaded. Nulling after the dispose means
        // a later call won't dispose the same bitmap twice.
        if (firstPromptImage != null) {
            firstPromptImage.dispose();
        }
        firstPromptImage = null;

        if (secondPromptImage != null) {
            secondPromptImage.dispose();
        }
        secondPromptImage = null;

        if (thirdPromptImage != null) {
            thirdPromptImage.dispose();
        }
        thirdPromptImage = null;

        if (fourthPromptImage != null) {
            fourthPromptImage.dispose();
        }
        fourthPromptImage = null;
    }

    public static void deallocate() {
        setVisible(false);


        // This works like releaseBitmaps, except the fields are nulled only after all four
        // disposals.
        if (firstPromptImage != null) {
            firstPromptImage.dispose();
        }

        if (secondPromptImage != null) {
            secondPromptImage.dispose();
        }

        if (thirdPromptImage != null) {
            thirdPromptImage.dispose();
        }

        if (fourthPromptImage != null) {
            fourthPromptImage.dispose();
        }

        firstPromptImage = null;
        secondPromptImage = null;
        thirdPromptImage = null;
        fourthPromptImage = null;
    }
}
