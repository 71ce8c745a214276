/*
 * Shows a stamina recharge popup as a sub-view over the current game view: a full-screen
 * background, a scaled panel, a close button and two energy buttons. Touches arrive through
 * onPointerDown, where the left button spends an energy drink and closes the popup only once the
 * player has enough stamina for the current level, the right button requests a rewarded video, and
 * the close button removes the popup. onPointerUp switches the energy buttons back from their
 * pressed frame. Bitmaps are created in the constructor and released either by deallocate or by
 * clearSubViews, which also unloads the buttons.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.GameMode;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.Bitmap;

public class ScreenPauseRestart extends GuiSubGameView {
    public Bitmap backgroundBitmap;
    /**
     * Guards clearSubViews against a nested call while it is disposing.
     */
    public boolean isDisposing=false;
    /**
     * Scales only the drawn panel; the close button's position is computed from the unscaled panel
     * size.
     */
    public float scaleFactor;
    public Bitmap closeBitmap,closePressedBitmap,energyButtonBitmap,energyButtonPressedBitmap, rechargePanelBitmap, adBitmap;
    public GameFont font;
    public GUIObject closeButton, leftEnergyButton, rightEnergyButton;

    public ScreenPauseRestart() {
        scaleFactor = 1.5f;
        rechargePanelBitmap = new Bitmap("Images/GUI/gameOverPopUp/rechargePanel");
        font = Game.fontGroup2;
        closeBitmap = new Bitmap("Images/GUI/gameOverPopUp/close");
        closePressedBitmap = new Bitmap("Images/GUI/gameOverPopUp/closePressed");
        energyButtonBitmap = new Bitmap("Images/GUI/gameOverPopUp/energyButton");
        energyButtonPressedBitmap = new Bitmap("Images/GUI/gameOverPopUp/energyButton_Pressed");
        // Stays null when premium is unlocked, hence the null checks wherever it is disposed.
        if(!Game.premiumUnlocked) adBitmap = new Bitmap("Images/GUI/gameOverPopUp/ad");
        // The close button sits up and to the right of the centre, by 0.7 of the panel's size.
        closeButton = GUIObject.createAnimated(2223, (int)(GameManager.screenWidth / 2 + rechargePanelBitmap.getWidth() * 0.7f),(int)(GameManager.screenHeight / 2 - rechargePanelBitmap.getHeight() * 0.7f), new Bitmap[]{closeBitmap, closePressedBitmap});
        // The energy buttons sit at 40% and 60% of the screen width, 60% of the way down, drawn at
        // 1.5 scale.
        leftEnergyButton = GUIObject.createAnimatedScaled(2223, (int)(GameManager.screenWidth * 0.4f),(int)(GameManager.screenHeight * 0.6f), new Bitmap[]{energyButtonBitmap, energyButtonPressedBitmap}, 1.5f);
        rightEnergyButton = GUIObject.createAnimatedScaled(2223, (int)(GameManager.screenWidth * 0.6f),(int)(GameManager.screenHeight * 0.6f), new Bitmap[]{energyButtonBitmap, energyButtonPressedBitmap}, 1.5f);
    }

    /**
     * The callbacks below are empty: the popup has no per-frame logic and reacts to input only
     * through onPointerDown and onPointerUp.
     */
    @Override
    public void initialize()
    {

    }

    @Override
    public void renderGame(PolygonSpriteBatch ex_spriteBatch, float alpha)
    {

    }

    @Override
    public void render3D(ModelBatch pm_modelBatch) {

    }

    @Override
    public void renderUI(PolygonSpriteBatch ex_spriteBatch)
    {
        // The full-screen background, then the panel centred and scaled by scaleFactor, and the
        // buttons that take touches.
        Bitmap.drawBitmapRotated(ex_spriteBatch, BitmapCacher.spareBitmap1, 0,0,0,0,0, GameManager.screenWidth, GameManager.screenHeight);
        // The pivot is the panel's centre, so scaling by scaleFactor grows the panel around the
        // screen centre.
        Bitmap.drawBitmapRotated(ex_spriteBatch, rechargePanelBitmap, GameManager.screenWidth / 2 - rechargePanelBitmap.getWidth() / 2, GameManager.screenHeight / 2 - rechargePanelBitmap.getHeight() / 2, rechargePanelBitmap.getWidth() / 2, rechargePanelBitmap.getHeight() / 2, 0, scaleFactor, scaleFactor);
        closeButton.draw(ex_spriteBatch);
        leftEnergyButton.draw(ex_spriteBatch);
        rightEnergyButton.draw(ex_spriteBatch);
    }

    @Override
    public void updateGame() {

    }

    @Override
    public void onTouchDown(int pointerId, int x, int y) {

    }

    @Override
    public void onTouchDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onTouchUp(int pointerId, int x, int y) {

    }

    @Override
    public void unloadResources() {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onPointerMoved2(int x, int y) {

    }

    @Override
    public void onTextInput(int customEventID, String value) {

    }

    @Override
    public void onCommand(int from, int cmd, String[] mapKeys) {

    }

    @Override
    public boolean handleKeyDown(int keycode) {
        return false;
    }

    @Override
    public boolean handleKeyUp(int keycode) {
        return false;
    }

    @Override
    public boolean onPointerDown(int identifier, int screenX, int screenY) {

        // Buttons are tested in the order left, right, close; a hit returns true, and false means
        // no button was under the pointer.
        if(leftEnergyButton.contains(screenX,screenY)){
            // nextFrame shows the pressed image; onPointerUp calls it again when released over the
            // same button.
            leftEnergyButton.nextFrame();
            // The drink is used before the stamina check, so the check sees the refilled stamina.
            // Mode id 1001 checks the current level's requirement and boss modes the selected area
            // level's; in any other mode, or with no mode, the popup stays open.
            PlayerProfile.useEnergyDrink(null);
            GameMode currentGameMode = LevelInfo.currentGameMode;
            if(currentGameMode!= null){
                if (1001 == currentGameMode.modeId){
                    if(PlayerProfile.hasStamina(LevelInfo.getCurrentLevel().getStaminaRequired())){
                        closePopup();
                    }
                }else if(currentGameMode.bossMode && PlayerProfile.hasStamina(AreaInfo.selectedLevelArea.level.staminaRequired)){
                    closePopup();
                }
            }
            return true;
        }else if (rightEnergyButton.contains(screenX,screenY)){
            rightEnergyButton.nextFrame();
            // Only requests the video; this method does not close the popup.
            Game.showRewardedVideo(StoreConstants.RewardsOnAdReturn.staminaRewardType, "pauseStamina");
            return true;
        }else if (closeButton.contains(screenX,screenY)){
            closePopup();
            return true;
        }
        return false;
    }

    @Override
    public boolean onPointerUp(int identifier, int screenX, int screenY) {
        // The close button never changes frame, so only the energy buttons need a release step.
        if(rightEnergyButton.contains(screenX,screenY)){
            rightEnergyButton.nextFrame();
            return true;
        }else if(leftEnergyButton.contains(screenX,screenY)){
            leftEnergyButton.nextFrame();
            return true;
        }
        return false;
    }

    public void closePopup(){
        // Removes the popup from whichever view is current, so it must have been added to
        // GameManager.currentView.
        GameManager.currentView.removeSubView(this);
    }

    @Override
    public void onPointerDown(int ax, int ay) {

    }

    @Override
    public void onPointerUp(int ax, int ay) {

    }

    @Override
    public void onPointerMoved(int ax, int ay) {

    }

    /**
     * Releases only the reference to the shared font, Game.fontGroup2, which stays usable elsewhere.
     */
    @Override
    public void deallocate() {
        // Disposes the panel and the four button bitmaps without null checks, so this must run
        // once and not after clearSubViews; backgroundBitmap and the buttons are left to
        // clearSubViews.
        rechargePanelBitmap.dispose();
        font = null;
        closeBitmap.dispose();
        closePressedBitmap.dispose();
        energyButtonBitmap.dispose();
        energyButtonPressedBitmap.dispose();
        rechargePanelBitmap = null;
        closeBitmap = null;
        closePressedBitmap = null;
        energyButtonBitmap = null;
        energyButtonPressedBitmap = null;
        if (adBitmap != null) {
            adBitmap.dispose();
            adBitmap = null;
        }
    }

    @Override
    public void clearSubViews() {
        // Each resource is null-checked, disposed and nulled, so this can run after deallocate or
        // more than once; the flag turns away a call made while disposal is under way.
        if(isDisposing)return;
        isDisposing=true;

        if(closeBitmap!=null)closeBitmap.dispose();
        closeBitmap=null;

        if(closePressedBitmap!=null)closePressedBitmap.dispose();
        closePressedBitmap=null;

        if(energyButtonBitmap!=null)energyButtonBitmap.dispose();
        energyButtonBitmap=null;

        if(energyButtonPressedBitmap!=null)energyButtonPressedBitmap.dispose();
        energyButtonPressedBitmap=null;

        if(adBitmap!=null)adBitmap.dispose();
        adBitmap=null;

        if(backgroundBitmap!=null)backgroundBitmap.dispose();
        backgroundBitmap = null;

        if(rechargePanelBitmap!=null)rechargePanelBitmap.dispose();
        rechargePanelBitmap=null;

        if(closeButton!=null)closeButton.unload();
        closeButton=null;

        if(leftEnergyButton!=null)leftEnergyButton.unload();
        leftEnergyButton=null;

        if(rightEnergyButton!=null)rightEnergyButton.unload();
        rightEnergyButton=null;

        isDisposing=false;
    }
}
