/*
 * A full-screen stamina pop-up view. renderUI draws a backdrop, a battery image, a text stamina
 * bar, recharge status, and buy, watch-ad and close buttons, and it hides the ad-related parts
 * once premium is unlocked. On pointer-down, buy spends an energy drink and, if the level's
 * stamina cost is then covered, removes the pop-up and resumes play through ScreenGameOver.
 * Watch-ad requests a rewarded video, and close removes the pop-up. The bitmap and button fields
 * are public and must be assigned before use, because rendering and hit tests dereference them
 * without checks.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.StaminaRecharger;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.Bitmap;

public class GameOverStaminaPopUp extends GuiSubGameView {

    public Bitmap batteryBitmap;

    public Bitmap emptyBarBitmap;
    public Bitmap fullBarBitmap;
    public Bitmap iconBitmap;
    public Bitmap buyIconBitmap;
    public Bitmap freeIconBitmap;
    public Bitmap extraBitmap;
    public GUIObject closeButton;
    public GUIObject buyButton;
    public GUIObject watchAdButton;

    /**
     * Applied only to the battery image; text positions are derived from its unscaled height.
     */
    public float scale = 1.5f;
    public GameFont font;

    /**
     * Re-entry guard for clearSubViews.
     */
    public boolean isDeallocating = false;

    public GameOverStaminaPopUp() {
        // Shares the game's font object instead of owning one.
        font = Game.fontGroup2;
    }


    public static String getStaminaBarText() {
        return buildStaminaBar(PlayerProfile.getStamina());
    }

    public static int getStaminaCount() {
        // In area mode the cost comes from the selected area's level, otherwise from the current
        // level; the buy handler compares stamina against this value.
        if (LevelInfo.currentGameMode.isAreaMode) return AreaInfo.selectedLevelArea.level.staminaRequired;
        return LevelInfo.getCurrentLevel().getStaminaRequired();
    }

    // "#" marks a filled stamina block, "*" an empty one
    public static String buildStaminaBar(int stamina) {
        // With premium unlocked the bar is empty text.
        if (Game.premiumUnlocked) return "";
        // Starts with a caret and a space, then ten empty blocks at indices 2 to 11. The second
        // loop overwrites one block per stamina point from index 2. Stamina 3 gives three filled
        // blocks then seven empty ones. Zero or less leaves all ten empty. Above ten, each extra
        // replace starts at the current end and appends, so the bar grows past ten.
        StringBuilder staminaBuilder = new StringBuilder("^ ");
        for (int i = 2; i < 12; i++) {
            staminaBuilder.append("*");
        }
        for (int i = 2; i < stamina + 2; i++) {
            staminaBuilder.replace(i, i + 1, "#");
        }

        return staminaBuilder.toString();
    }

    public static String getHashMarks() {
        StringBuilder staminaBuilder = new StringBuilder();

        // Runs for i = 0, 1 and 2, so the result is always three filled marks; renderUI shows them
        // after an x in the free offer.
        for (int i = 0; i <= 2; i++) {
            staminaBuilder.append("#");
        }
        return staminaBuilder.toString();
    }

    @Override
    public void initialize() {

    }


    @Override
    public void updateGame() {

    }

    @Override
    public void renderGame(PolygonSpriteBatch polygonSpriteBatch, float gameAlpha) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {
        // This stretches a full-screen backdrop.
        Bitmap.drawBitmapRotated(polygonSpriteBatch, BitmapCacher.spareBitmap2, 0,0, 0, 0,0, GameManager.screenWidth, GameManager.screenHeight);

        Bitmap.drawBitmapRotated(polygonSpriteBatch, batteryBitmap,
                (GameManager.screenWidth / 2 - batteryBitmap.getWidth() / 2),
                (GameManager.screenHeight / 2 - batteryBitmap.getHeight() / 2),
                batteryBitmap.getWidth() / 2, batteryBitmap.getHeight() / 2, 0, scale, scale);

        // This status line and the one below both switch on whether stamina is under
        // PlayerProfile.maxStamina.
        if (PlayerProfile.getStamina() < PlayerProfile.maxStamina)
            font.draw(polygonSpriteBatch, "RECHARGING...", (int) (GameManager.screenWidth * .38f), (int) (GameManager.screenHeight / 2 - batteryBitmap.getHeight() * .6f), .7f);
        else
            font.draw(polygonSpriteBatch, "RECHARED", (int) (GameManager.screenWidth * .38f), (int) (GameManager.screenHeight / 2 - batteryBitmap.getHeight() * .6f), .7f);

        font.draw(polygonSpriteBatch, getStaminaBarText(), (int) (GameManager.screenWidth * .35f), (int) (GameManager.screenHeight / 2 - batteryBitmap.getHeight() * .4f), 1f);

        if (PlayerProfile.getStamina() < PlayerProfile.maxStamina)
            font.draw(polygonSpriteBatch, "Next block in " + StaminaRecharger.getRemainingTimeText(), GameManager.screenWidth * .35f, (GameManager.screenHeight * .47f), .5f);
        else
            font.draw(polygonSpriteBatch, "FULLY RECHARGED", GameManager.screenWidth * .35f, (GameManager.screenHeight * .47f), .5f);
        buyButton.draw(polygonSpriteBatch);
        // The watch-ad button is drawn only without premium, but the pointer handlers test it
        // either way.
        if (!Game.premiumUnlocked) {
            watchAdButton.draw(polygonSpriteBatch);
        }

        closeButton.draw(polygonSpriteBatch);
        // The label beside buy shows the number of owned drinks, or Buy when there are none.
        if (PlayerProfile.getEnergyDrinks() > 0) {
            font.draw(polygonSpriteBatch, "x" + PlayerProfile.getEnergyDrinks(), (GameManager.screenWidth * .39f), GameManager.screenHeight * 0.6f,.65f);
        } else {
            font.draw(polygonSpriteBatch, "Buy", (GameManager.screenWidth * .39f), GameManager.screenHeight * 0.6f,.65f);
        }
        if (!Game.premiumUnlocked) {
            font.draw(polygonSpriteBatch, "x"+ getHashMarks(), GameManager.screenWidth * .59f  , .545f * GameManager.screenHeight, .6f);
            font.draw(polygonSpriteBatch, "FREE", GameManager.screenWidth * .59f  , .58f * GameManager.screenHeight, .5f);
            Bitmap.drawBitmapRotated(polygonSpriteBatch, freeIconBitmap, GameManager.screenWidth * .59f, .61f * GameManager.screenHeight, freeIconBitmap.getWidth() / 2, freeIconBitmap.getHeight() / 2, 0, 1, 1);


        }
    }

    @Override
    public void unloadResources() {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onTextInput(int eventId, String message) {

    }

    @Override
    public void onCommand(int command, int instruction, String[] message) {

    }

    @Override
    public boolean handleKeyDown(int keyCode) {
        return false;
    }

    @Override
    public boolean handleKeyUp(int keyCode) {
        return false;
    }

    @Override
    public void onPointerDown(int mouseX, int mouseY) {

    }

    @Override
    public void onPointerUp(int mouseX, int mouseY) {

    }

    @Override
    public void onPointerMoved(int mouseX, int mouseY) {

    }

    @Override
    public void onPointerMoved2(int mouseX, int mouseY) {

    }

    @Override
    public void onTouchDown(int pointerId, int mouseX, int mouseY) {

    }

    @Override
    public void onTouchDragged(int pointerId, int mouseX, int mouseY) {

    }

    @Override
    public void onTouchUp(int pointerId, int mouseX, int mouseY) {

    }

    @Override
    public boolean onPointerDown(int pointerId, int mouseX, int mouseY) {
        // Cleared on every press, even a miss; only a successful buy sets it back to true.
        ScreenGameOver.isGameOverAnimating = false;

        // Buy is tested before watch-ad and close, so overlapping buttons resolve in that order.
        if (buyButton.contains(mouseX, mouseY)) {
            buyButton.nextFrame();
            // The drink is used before stamina is rechecked. If stamina still falls short, the
            // pop-up stays open and the press still counts as handled.
            PlayerProfile.useEnergyDrink(null);
            if (PlayerProfile.hasStamina(getStaminaCount())) {
                this.removePopUp();
                ScreenGameOver.onResumeGameplay();
                ScreenGameOver.isGameOverAnimating = true;
            }
            return true;
        } else if (watchAdButton.contains(mouseX, mouseY)) {
            watchAdButton.nextFrame();
            Game.showRewardedVideo(StoreConstants.RewardsOnAdReturn.staminaRewardType, "GameOverStamina");
            return true;
        }
        if (closeButton.contains(mouseX, mouseY)) {
            removePopUp();
            // Closing also resets the game-over screen's levelResultRecorded flag.
            ScreenGameOver.levelResultRecorded = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean onPointerUp(int pointerId, int mouseX, int mouseY) {
        // Each button's frame is advanced on press and again here on release; close has no release
        // handling.
        if (watchAdButton.contains(mouseX, mouseY)) {
            watchAdButton.nextFrame();
            return true;
        } else if (buyButton.contains(mouseX, mouseY)) {
            buyButton.nextFrame();
            return true;
        }

        return false;
    }

    public void removePopUp() {
        // Detaches from whichever view is current, so this only works while the hosting view is
        // GameManager.currentView.
        GameManager.currentView.removeSubView(this);
    }

    /**
     * Unlike clearSubViews, this does not null-check most bitmaps and does not touch the buttons;
     * the shared font reference is released here too.
     */
    @Override
    public void deallocate() {
        batteryBitmap.dispose();
        font = null;

        emptyBarBitmap.dispose();
        fullBarBitmap.dispose();
        iconBitmap.dispose();
        buyIconBitmap.dispose();

        // extraBitmap is left alone here; only clearSubViews disposes it.
        batteryBitmap = null;

        emptyBarBitmap = null;
        fullBarBitmap = null;
        iconBitmap = null;
        buyIconBitmap = null;
        if (freeIconBitmap != null)
            freeIconBitmap.dispose();
        freeIconBitmap = null;
    }

    @Override
    public void clearSubViews() {
        // The flag makes a nested call return at once. It is cleared at the end, so a later call
        // runs again and meets only nulls.
        if(isDeallocating) return;
        isDeallocating = true;
        // Each resource is null-checked, disposed or unloaded, and then nulled, so a call after
        // deallocate does no double dispose.
        if (emptyBarBitmap != null) emptyBarBitmap.dispose();
        emptyBarBitmap = null;
        if (fullBarBitmap != null) fullBarBitmap.dispose();
        fullBarBitmap = null;
        if (iconBitmap != null) iconBitmap.dispose();
        iconBitmap = null;
        if (buyIconBitmap != null) buyIconBitmap.dispose();
        buyIconBitmap = null;
        if (freeIconBitmap != null) freeIconBitmap.dispose();
        freeIconBitmap = null;
        if (extraBitmap != null) extraBitmap.dispose();
        extraBitmap = null;
        if (batteryBitmap != null) batteryBitmap.dispose();
        batteryBitmap = null;

        if (closeButton != null) closeButton.unload();
        closeButton = null;

        if (buyButton != null) buyButton.unload();
        buyButton = null;



        if (watchAdButton != null) watchAdButton.unload();
        watchAdButton = null;

        isDeallocating = false;
    }
}
