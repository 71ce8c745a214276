/*
 * Extends the dialog to draw a centred image with the message placed just below it instead of in
 * the box's message slot. On construction the buttons are shifted down, and the close button is
 * shown from the start. Closing runs the parent's close first. Then, when the current view id is
 * 500 and the first tag names one of the listed packs, it increments a stored cancel counter, and
 * on the third cancel it triggers a pack event. dispose frees the image and then defers to the
 * parent.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.DialogBoxButton;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

public class DialogueBoxWidImage extends DialogBoxView {
    public Bitmap image;
    public boolean disposing6 = false;
    public String packId;

    public DialogueBoxWidImage(
            int viewId,
            String title,
            String message,
            String[] buttons,
            String[] buttonTags,
            boolean[] shouldHighlight,
            Bitmap image
    ) {
        super(viewId, title, message, buttons, buttonTags, shouldHighlight);

        this.image = image;

        // packId is the first tag, or null when tags are null or empty; null skips the cancel
        // tracking in closeDialog.
        if(buttonTags != null && buttonTags.length > 0)
            packId = buttonTags[0];

        // Each button is moved down, and the close button starts visible, unlike in the parent.
        for(DialogBoxButton b : this.buttons) b.shiftDown();

        closeButton.visible = true;
    }

    @Override
    public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {
        tint.a = alpha / 255f;
        NinePatchDrawable patchDrawable = backgroundPatch.tint(tint);
        patchDrawable.draw(polygonSpriteBatch, GameManager.screenWidth / 2 - boxWidth / 2, GameManager.screenHeight / 2 - boxHeight / 2, boxWidth, boxHeight);

        titleBox.drawTextLines(polygonSpriteBatch, GameManager.screenWidth / 2, GameManager.screenHeight / 2 - boxHeight / 2 + paddingTop + titleBox.height / 2, 1f, 255, 201, 14, (int) alpha);

        for (DialogBoxButton button : buttons)
            button.paintButton(polygonSpriteBatch);

        if(Debug.collisionsAndPaths) {
            Bitmap.drawPixelInt(polygonSpriteBatch, GameManager.screenWidth / 2 - boxWidth / 2, GameManager.screenHeight / 2 - boxHeight / 2, boxWidth, boxHeight, 195, 0, 195, 150);
            Bitmap.drawText(polygonSpriteBatch, "DialogBoxView", (GameManager.screenWidth / 2) - boxWidth / 2, (GameManager.screenHeight / 2) - boxHeight / 2);
        }

        if (closeButton != null)
            closeButton.draw(polygonSpriteBatch);

        if(timer != null) GuiViewAssetCacher.font.drawSnapped("Close in: " + (int) (timer.getDurationSeconds() - timer.getWholeSeconds()) + " seconds", polygonSpriteBatch, GameManager.screenWidth*0.5f - GuiViewAssetCacher.font.measureWidth("Close in: " + (timer.getDurationSeconds() - timer.getWholeSeconds()) + "seconds")/2, GameManager.screenHeight*0.5f + boxHeight*0.38f);

        // Centres the image on the screen; image must be non-null, which holds until dispose.
        Bitmap.drawBitmap(polygonSpriteBatch, image, GameManager.screenWidth / 2 - image.getWidth() / 2, GameManager.screenHeight / 2 - image.getHeight()/2);
        // The message sits 0.7 of the image height below the screen centre, below the centred
        // image.
        messageBox.drawTextLines(polygonSpriteBatch, GameManager.screenWidth / 2, GameManager.screenHeight / 2 + image.getHeight()*0.7f, 1f, 255, 255, 255, (int)alpha);
    }

    @Override
    public void closeDialog() {
        // The parent runs first, so the notification and detachment happen before the counter is
        // updated.
        super.closeDialog();
        if (packId != null && GameManager.currentView != null && GameManager.currentView.viewId == 500) {
            if(packId.equalsIgnoreCase("smallPack") || packId.equalsIgnoreCase("GoldPack1") || packId.equalsIgnoreCase("smallPackGold") || packId.equalsIgnoreCase("smallPack") || packId.equalsIgnoreCase("smallPack") || packId.equalsIgnoreCase("CashPack1"))
            {
                // The counter is stored as a string, then parsed, incremented and written back.
                // For a stored value of 2 it becomes 3, which triggers the event; later cancels
                // such as 4 or 5 do not trigger it again.
                int cancelCount = Integer.parseInt(Storage.getString("key_cancelled_gold_cash_small_pack", "0")) + 1;
                Storage.putString("key_cancelled_gold_cash_small_pack", cancelCount+"");

                if (cancelCount == 3 && Game.loadingComplete) {
                    SidePacksManager.triggerPackEvent("SUPPLY_PACK");
                }
            }
        }
    }

    @Override
    public void dispose() {
        // Uses its own flag rather than the parent's disposing, so the guard in super.dispose
        // still runs.
        if(disposing6)
            return;
        disposing6 = true;

        if(image != null)
            image.dispose();
        image = null;

        super.dispose();

        disposing6 = false;
    }
}
