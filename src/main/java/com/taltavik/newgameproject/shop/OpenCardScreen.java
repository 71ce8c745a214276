/*
 * Shows three loot cards built from the crate view's first three items and lets the player open
 * them by tapping, or by moving a ButtonSelector with keys. pause creates the cards and the
 * selector, then updateScreen, drawForeground and onTouchUp walk that card array. Each touch-up
 * goes to every card until all report their content ready. After that, the next touch-up hands
 * control back to crateView, which shows the unlocked-item screen or closes the crate. The bottom
 * prompt switches from the open text to the continue text at the same point.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.views.LootCard;
import com.taltavik.platform.GameGDX;

public class OpenCardScreen extends Screen {

    public boolean disposed = false;

    public ViewOpenCrate crateView;

    public LootCard[] lootCards;


    public String openText;
    public float openTextScale;
    public float openTextWidth;

    public String continueText;
    public float continueTextScale;
    public float continueTextWidth;

    public OpenCardScreen(int id, ViewOpenCrate view) {
        super(id, view);

        this.crateView = view;
        openText = "Press To Open";
        openTextScale = 2;
        // Width is measured once and multiplied by the scale, so drawForeground can centre the
        // text by subtracting half of it.
        openTextWidth = view.font.measureWidth(openText) * openTextScale;

        continueText = GameGDX.inputReceived ? "Press To Open" : "Touch To Continue";
        continueText = "Press To Continue";
        continueTextScale = 2;
        continueTextWidth = view.font.measureWidth("Press To Continue") * continueTextScale;
    }

    @Override
    public void load() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void pause() {
        // The cards are built here rather than in load, so updateScreen, drawForeground and
        // allCardsOpened need pause to have run first or lootCards is null.
        lootCards = new LootCard[3];

        // Cards sit 300 pixels apart around the screen centre, and card i takes crate item i, so
        // the crate needs at least three items; on a 1280 wide screen the x values are 340, 640
        // and 940.
        lootCards[0] = new LootCard(1, GameManager.screenWidth / 2 - 300, GameManager.screenHeight / 2, crateView.crate.items[0], this);
        lootCards[1] = new LootCard(1, GameManager.screenWidth / 2, GameManager.screenHeight / 2, crateView.crate.items[1], this);
        lootCards[2] = new LootCard(1, GameManager.screenWidth / 2 + 300, GameManager.screenHeight / 2, crateView.crate.items[2], this);

        buttonSelector = new ButtonSelector();
        // Only the first card is added with true; the other two get false.
        buttonSelector.addSelectableButton(lootCards[0], true);
        buttonSelector.addSelectableButton(lootCards[1], false);
        buttonSelector.addSelectableButton(lootCards[2], false);
    }

    @Override
    public void onKey(int key) {
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(key);
            // On key code 118 the press is replayed as onTouchDown at the selected card's
            // position; onTouchDown is empty here, so this has no effect beyond the selector.
            if (key == 118) {
                if (buttonSelector.getSelectedButton() != null)
                    onTouchDown(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onKeyRelease(int key) {
        if (buttonSelector != null) {
            buttonSelector.onKeyReleased(key);
            // Releasing key 118 replays onTouchUp at the selected card, so keyboard input takes
            // the same path as touch: it opens a card or, once all are opened, advances.
            if (key == 118) {
                if (buttonSelector.getSelectedButton() != null)
                    onTouchUp(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void updateScreen() {
        if (buttonSelector != null)
            buttonSelector.update();

        for (int i = 0; i < lootCards.length; i++) {
            lootCards[i].update();
        }
    }

    @Override
    public void onTouchUp(int id, int x, int y) {
        // Once all cards are ready, a tap anywhere advances the screen, and the return keeps that
        // tap from reaching the cards.
        if (allCardsOpened()) {
            if (crateView.hasUnlockedItems()) {
                crateView.showGunUnlockedScreen();
            } else crateView.closeCrate();
            return;
        }
        // Otherwise every card receives the tap with its coordinates.
        for (int i = 0; i < lootCards.length; i++) {
            lootCards[i].onTap(id, x, y);
        }


    }

    @Override
    public void onTouchDrag(int id, int x, int y) {

    }

    @Override
    public void onTouchDown(int id, int x, int y) {

    }

    @Override
    public void drawBackground(PolygonSpriteBatch ex) {

    }

    @Override
    public void drawForeground(PolygonSpriteBatch ex) {


        for (int i = 0; i < lootCards.length; i++) {
            lootCards[i].paint(ex, PolygonMap.getInstance().cameraPosition);

        }

        // The prompt is centred at 80% of the screen height; for a height of 720 and a line height
        // of 40 its y is 576 - 20 = 556.
        if (allCardsOpened()) {
            GameFont font = crateView.font;
            font.drawWithColor(continueText, ex, GameManager.screenWidth / 2 - continueTextWidth / 2, GameManager.screenHeight * .8f - font.lineHeight / 2, 255, 255, 255, 255, continueTextScale);

        } else {
            GameFont font = crateView.font;
            font.drawWithColor(openText, ex, GameManager.screenWidth / 2 - openTextWidth / 2, GameManager.screenHeight * .8f - font.lineHeight / 2, 255, 255, 255, 255, openTextScale);

        }
        if (buttonSelector != null)
            buttonSelector.render(ex);
        // Skeletons are drawn after the prompt and the selector, so they appear on top of them.
        paintLootCards(ex);
    }

    /**
     * Returns true for an empty array and needs lootCards to be built by pause first.
     */
    public final boolean allCardsOpened() {
        for (int i = 0; i < lootCards.length; i++) {
            if (!lootCards[i].isContentReady()) return false;
        }
        return true;
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int commandType, int commandValue, String[] parameters) {

    }


    public void paintLootCards(PolygonSpriteBatch ex) {
        // keep the batch blend state so drawing the skeletons does not change it
        int temp = ex.getBlendSrcFunc();
        int temp1 = ex.getBlendDstFunc();

        for (int i = 0; i < lootCards.length; i++) {
            lootCards[i].paintSkeleton(ex, PolygonMap.getInstance().cameraPosition);
        }

        ex.setBlendFunction(temp, temp1);
    }

    @Override
    public void releaseResources() {
        // The flag stops a nested call from releasing twice while a release is running, and it is
        // reset at the end so a later release goes through again.
        if (disposed) {
            return;
        }
        disposed = true;

        if (this.crateView != null) {
            this.crateView.clearSubViews();
        }
        this.crateView = null;
        lootCards = null;
        super.releaseResources();
        disposed = false;
    }
}
