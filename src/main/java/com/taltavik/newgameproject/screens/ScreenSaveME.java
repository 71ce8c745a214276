/*
 * Shows a revive offer after the player fails. A Spine skeleton has touchable bounding-box
 * attachments named freeAd, cost and back, and a second skeleton shows a countdown timer. A touch
 * only starts a press animation; the matching action runs in onAnimationStateComplete when that
 * animation ends: a coin purchase, a rewarded ad, or a decline. Purchase and ad paths end in
 * resumeGameplay, which revives the players and switches the screen, while decline and timer
 * expiry set exitPending, which updateScreen turns into game over on the next frame. load must run
 * before the screen is drawn, since it sets costBone and buttonSelector; cost and waiver are
 * statics shared by every instance.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.newgameproject.menu.BoundingBoxButton;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Implements AdEventListener so rewarded-ad results come back here, and PendingItemListener so a
 * coin purchase finished in the shop after insufficient funds can still resume play through
 * onPendingItem.
 */
public class ScreenSaveME extends Screen implements AdEventListener, PendingItemListener {
    /**
     * Animation ids are hashes of the Spine animation names; they are compared with the id passed
     * to onAnimationStateComplete and with saveMeSkeleton.currentAnimationId.
     */
    public static final int idleAnim = PlatformService.hashString("idle");
    public static final int idle01Anim = PlatformService.hashString("idle01");
    public static final int adIdleAnim = PlatformService.hashString("ad_idle");
    public static final int fruitsAnim = PlatformService.hashString("fruits");
    public static final int videoAnim = PlatformService.hashString("video");
    public static final int adPressAnim = PlatformService.hashString("ad_press");
    public static final int saveMeIdleAnim = PlatformService.hashString("saveMeIdle");
    public static final int backPressAnim = PlatformService.hashString("backPress");
    public static final int adOutAnim = PlatformService.hashString("ad_out");

    /**
     * Underscore variants are played when isCostWaived is false (for example idleAltAnim instead
     * of idleAnim, backPressAltAnim instead of backPressAnim), except that a cost touch always
     * plays fruitsAltAnim.
     */
    public static final int backPressAltAnim = PlatformService.hashString("_backPress");
    public static final int fruitsAltAnim = PlatformService.hashString("_fruits");
    public static final int idleAltAnim = PlatformService.hashString("_idle");
    /**
     * Chooses between the plain and underscore animation sets and between the two cost-label
     * branches in drawForeground; load forces it to false when premium is unlocked or ads are
     * removed.
     */
    public static boolean isCostWaived = false ;
    /**
     * Only compared with zero: at zero the cost label reads " FREE " instead of the number, and
     * any other value shows the cost.
     */
    public static int freeThreshold = 8 ;
    public static final int idle01AltAnim = PlatformService.hashString("_idle01");
    /**
     * A cost of zero switches the screen to the ad-only animations (ad_idle, ad_press, ad_out) and
     * hides the cost label; otherwise this many coins are deducted in purchaseSaveMe.
     */
    static public int saveMeCost = 100 ;
    public ColorRGBA tintColor = ColorRGBA.GREEN;
    public boolean isDeallocating = false;
    /**
     * Only ever set to zero in this class, in deallocate and releaseResources.
     */
    public static int activeCount = 0;
    /**
     * Found in load under the bone name "bone3"; until then it is null and drawForeground draws no
     * cost label.
     */
    public Bone costBone;
    public SkeletonResources saveMeResources,timerResources;
    public SpineSkeleton saveMeSkeleton,timerSkeleton;

    public CollisionSpine collision;
    public Slot candySlot;
    /**
     * Captured in load from ViewGameplay.activeScreen; resumeGameplay returns to it only when it
     * is a ScreenWarning.
     */
    public Screen previousScreen =null;
    /**
     * Set when the timer runs out or a back animation ends; updateScreen consumes it on the next
     * frame.
     */
    public boolean exitPending;



    /**
     * Both skeletons are centred horizontally, the offer at mid-height and the timer at 10% of
     * screen height; collision is built on saveMeSkeleton so touch hit tests map to its
     * attachments.
     */
    public ScreenSaveME(int nameId, GameView gameView) {
        super(nameId, gameView);
        name = "ScreenSaveMe";
        saveMeResources = new SkeletonResources("Images/GUI/SaveMe", 1.0f);
        timerResources = new SkeletonResources("Images/GUI/saveMeTimer", 1.0f);
        saveMeSkeleton = new SpineSkeleton(this, saveMeResources);
        timerSkeleton = new SpineSkeleton(this, timerResources);
        collision = new CollisionSpine(saveMeSkeleton.skeleton);
        saveMeSkeleton.playAnimation(saveMeIdleAnim, 1);
        saveMeSkeleton.skeleton.setPosition(GameManager.screenWidth/2, GameManager.screenHeight/2);
        timerSkeleton.skeleton.setPosition(GameManager.screenWidth/2, GameManager.screenHeight*0.1f);
        timerSkeleton.playAnimationByName("timer",1);
        candySlot = saveMeSkeleton.skeleton.findSlot("candy");
    }

    //statics//////////////////////////////////////////////////////////////////////////////

    public static void resetStatics() {

    }

    /**
     * Static, so it affects every instance; the animation set is chosen again on the next load,
     * while the drawn label reads these values every frame.
     */
    public static void setSaveMeState(int cost, boolean waived){
        isCostWaived = waived;
        saveMeCost = cost;
    }

    /**
     * Sends the current level index as a string; any exception is caught and logged so a failing
     * analytics call cannot break load.
     */
    public void sendImpressionAnalytics() {
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("level", "" + LevelInfo.getCurrentLevel().getIndex());
            AnalyticsManager.logEvent("saveMe_impression", dictionaryKeyValue, false);

        } catch (Exception e) {
            Debug.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * This screen is passed as the ad listener: onAdFailed resumes gameplay, while onAdClosed and
     * onAdLoaded do nothing.
     */
    public final void showSaveMeAd() {
        Game.showRewardedAd("saveMeAd", this,"SaveMe");
    }

    /**
     * With enough coins the cost is deducted and play resumes, for example 150 coins at cost 100
     * leaves 50; otherwise the item is left pending with this screen as listener and the game view
     * shows the insufficient-funds prompt.
     */
    public final void purchaseSaveMe() {
        if (ScoreManager.getCoins() >= saveMeCost) {
            ScoreManager.setCoins(ScoreManager.getCoins() - saveMeCost);
            resumeGameplay();
            // record the spent currency
            ScoreManager.sendCurrencySink("saveMe", saveMeCost, "" + LevelInfo.getCurrentLevel().getIndex());
        } else {
            ShopManagerV2.setPendingItem("saveMe", saveMeCost, this);
            gameView.onInsufficientFunds(0, saveMeCost, "SaveMe");
        }
    }

    /**
     * Undoes the input remapping that load turned on, then marks each player as saved, revives it
     * and updates its animation once so the revived pose exists before the next frame.
     */
    public final void resumeGameplay() {
        InputToGameMapper.setRemapping(false);
        Iterator playerIterator = ViewGameplay.playerQuery.getPlayers().iterator();
        while (playerIterator.advance()) {
            Player player = (Player) playerIterator.getCurrent();
            player.isSaved = true;
            player.revive();
            player.animation.update();
        }
        PlayerProfile.addLives(1);
        // Only a ScreenWarning that was active before this screen is restored; for any other
        // previous screen, null is passed.
        if(previousScreen instanceof ScreenWarning)
            ViewGameplay.switchScreen(
                    previousScreen
            );
        else
            ViewGameplay.switchScreen(null);
    }

    @Override
    public void onPendingItem(String itemId) {
        // The item id is ignored; ads are removed before play resumes.
        Game.removeAds();
        resumeGameplay();
    }






    //resources/////////////////////////////////////////////////////////////////////////////////



    @Override
    public void deallocate() {
        // Clears the counter before handing this screen to the Deallocator.
        activeCount = 0;
        Deallocator.deallocate(this,null,false);
    }

    @Override
    public void releaseResources() {
        activeCount = 0;
        // The flag makes a nested call return at once while a release is under way; each field is
        // nulled after disposal, so a later call skips what is already gone.
        if (isDeallocating) return;
        isDeallocating = true;
        activeCount = 0;
        if (saveMeResources!=null)
            saveMeResources.dispose();
        saveMeResources = null;
        if (timerResources!=null)
            timerResources.dispose();
        timerResources = null;
        if (collision!=null)
            collision.release();
        collision = null;
        if (saveMeSkeleton!=null)
            saveMeSkeleton.dispose();
        saveMeSkeleton = null;
        if (timerSkeleton!=null)
            timerSkeleton.dispose();
        timerSkeleton = null;
        costBone = null;
        if (tintColor!=null)
            tintColor.unlock();
        tintColor = null;

        // The base class releases its part last, and only then is the flag cleared, so a later
        // full release can run again.
        super.releaseResources();
        isDeallocating = false;
    }

    //loops/////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void updateScreen() {

        // The deferred exit is handled first and the frame ends there, so the skeletons are not
        // advanced after game over has been requested.
        if(exitPending){
            ViewGameplay.getInstance().handleGameOver();
            exitPending = false;
            return;
        }
        if (buttonSelector != null) {
            buttonSelector.update();
        }

        // Completion of the timer animation is reported to onAnimationStateComplete, where it
        // flags the exit the same way a back press does.
        timerSkeleton.update();
        saveMeSkeleton.update();
        // Bounds are refreshed after the skeleton update so touch hit tests match the pose just
        // computed.
        collision.updateBounds();
        String flavor = Game.bundleNames;
    }




    //draw/////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void drawBackground(PolygonSpriteBatch polyBatch) {

        // The shared polygon map stays visible behind the overlay.
        PolygonMap.getInstance().paint(polyBatch);
    }


    @Override
    public void drawForeground(PolygonSpriteBatch polyBatch) {
        // Black fill across the full width; vertically it starts at viewportOffsetX-20 and its
        // height is screenHeight+2*(20-viewportOffsetX), so with an offset of 10 it spans -10 to
        // screenHeight+10.
        Bitmap.drawPixelInt(polyBatch, 0, GameGDX.viewportOffsetX-20, GameManager.screenWidth, GameManager.screenHeight+(-GameGDX.viewportOffsetX+20)*2, 0, 0, 0, 255);
        SpineSkeleton.drawSkeleton(polyBatch, saveMeSkeleton.skeleton);
        SpineSkeleton.drawSkeleton(polyBatch, timerSkeleton.skeleton);
        collision.debugDraw(polyBatch, Point.ZERO);
        // Cost label rules: cost 0 draws nothing; when waived, the label is hidden during
        // saveMeIdle, idle01 and backPress; when not waived, it is hidden during saveMeIdle,
        // _idle01 and _backPress.
        if(saveMeCost == 0){
        }
        else if (isCostWaived && costBone!=null && (saveMeSkeleton.currentAnimationId!=saveMeIdleAnim &&
                saveMeSkeleton.currentAnimationId!=idle01Anim && saveMeSkeleton.currentAnimationId!=backPressAnim) )
            GuiViewAssetCacher.font.draw(polyBatch,""+saveMeCost,costBone.getWorldX()-10,costBone.getWorldY()-GuiViewAssetCacher.font.getLineHeight()+5,2f);
        else if(!isCostWaived && costBone!=null && ( saveMeSkeleton.currentAnimationId!=saveMeIdleAnim &&  saveMeSkeleton.currentAnimationId!=idle01AltAnim &&
                saveMeSkeleton.currentAnimationId!=backPressAltAnim )) {
            // " FREE " is centred on the bone, while the numeric cost is shifted left by half the
            // width of the text "100", not of the actual number.
            if(freeThreshold == 0)
                GuiViewAssetCacher.font.draw(polyBatch," FREE ",costBone.getWorldX()-GuiViewAssetCacher.font.measureWidth(" FREE ")/2,costBone.getWorldY()-GuiViewAssetCacher.font.getLineHeight()/2,2f);
            else {
                // Premium lowers the number by a full line height instead of half a line.
                if(Game.premiumUnlocked)
                    GuiViewAssetCacher.font.draw(polyBatch, "" + saveMeCost, costBone.getWorldX() - GuiViewAssetCacher.font.measureWidth("100") / 2f, costBone.getWorldY() - GuiViewAssetCacher.font.getLineHeight() , 2f);
                else
                    GuiViewAssetCacher.font.draw(polyBatch, "" + saveMeCost, costBone.getWorldX() - GuiViewAssetCacher.font.measureWidth("100") / 2, costBone.getWorldY() - GuiViewAssetCacher.font.getLineHeight() / 2, 2f);
            }

        }

        // Buttons are drawn over the skeletons, so selection highlights stay visible.
        if (buttonSelector != null) {
            buttonSelector.render(polyBatch);
        }
        collision.debugDraw(polyBatch, Point.ZERO);
        // Coin icon sits 1.5 icon widths from the right edge; the coin count is right-aligned so
        // it ends 5 px left of the icon.
        Bitmap.drawBitmap(polyBatch,HUDManager.coinIcon,GameManager.screenWidth-HUDManager.coinIcon.getWidth()*(1.5f),HUDManager.coinIcon.getHeight()/2f+GameGDX.viewportOffsetX);
        Game.fontGroup2.draw(polyBatch,""+ScoreManager.getCoins(),GameManager.screenWidth-Game.fontGroup2.measureWidth(""+ScoreManager.getCoins())-HUDManager.coinIcon.getWidth()*(1.5f)-5,GameGDX.viewportOffsetX+((Game.fontGroup2.getLineHeight()/7f)+HUDManager.coinIcon.getHeight()/2f),1f);

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailed() {
        // A failed ad still resumes gameplay, so the player is revived even without the ad.
        resumeGameplay();
    }


    //listeners////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onAnimationStateComplete(int animation){

        // The timer id is hashed on each call rather than cached.
        if (animation == PlatformService.hashString("timer")) {
            buttonSelector.deselect();
            exitPending = true;
        }
        else if(animation == idle01Anim){
            // After the one-shot idle01, idle loops (-1) until the next touch.
            saveMeSkeleton.playAnimation(idleAnim,-1);
        }
        else if(animation == idle01AltAnim){
            saveMeSkeleton.playAnimation(idleAltAnim,-1);
        }
        else if (animation == fruitsAnim || animation == fruitsAltAnim) {
            // The purchase runs first and may already switch screens; a one-shot idle is then
            // queued using the same cost and waiver rules as load.
            purchaseSaveMe();
            if(saveMeCost == 0)
                saveMeSkeleton.playAnimation(adIdleAnim,1);
            else if(isCostWaived)
                saveMeSkeleton.playAnimation(idle01Anim,1);
            else
                saveMeSkeleton.playAnimation(idle01AltAnim,1);
        }
        else if (animation == videoAnim || animation == adPressAnim) {
            // The ad request is made on completion of the press animation, not on the touch
            // itself.
            showSaveMeAd();
            if(saveMeCost == 0)
                saveMeSkeleton.playAnimation(adIdleAnim,1);
            else if(isCostWaived)
                saveMeSkeleton.playAnimation(idle01Anim,1);
            else
                saveMeSkeleton.playAnimation(idle01AltAnim,1);
        }
        else if (animation == backPressAnim || animation == backPressAltAnim || animation == adOutAnim) {
            // A back press, the ad-only out animation and the timer all end with the same
            // deselect-and-flag sequence.
            buttonSelector.deselect();
            // Only flags the exit; updateScreen performs the decline on the next frame and clears the
            // flag.
            exitPending = true;
        }
    }

    @Override
    public void onMessage(String commandId) {

    }

    //controls/////////////////////////////////////////////////////////////////////////////
    @Override
    public void onTouchDown(int x, int y, int pointer){

    }
    @Override
    public void onTouchUp(int pointer, int x, int y){
        // A touch only starts an animation chosen by the attachment under the point; the action
        // itself waits for that animation to complete.
        String attachmentName = collision.getAttachmentNameAt(x, y);
        if (attachmentName.equals("freeAd")) {
            if(saveMeCost == 0)
                saveMeSkeleton.playAnimation(adPressAnim,1);
            else
                saveMeSkeleton.playAnimation(videoAnim,1);
        }
        else if (attachmentName.equals("cost")) {
            // The cost button plays the underscore fruits animation whether or not the cost is
            // waived; both fruits ids are handled together on completion.
            saveMeSkeleton.playAnimation(fruitsAltAnim,1);
        }
        else if (attachmentName.equals("back")) {
            if(saveMeCost == 0)
                saveMeSkeleton.playAnimation(adOutAnim,1);
            else if(isCostWaived)
                saveMeSkeleton.playAnimation(backPressAnim,1);
            else
                saveMeSkeleton.playAnimation(backPressAltAnim,1);
        }

    }
    @Override
    public void onTouchDrag(int x, int y, int pointer){

    }



    @Override
    public void onCommand(int eventType, int gamePadId, String[] commandArgs) {

    }


    //others///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onKey(int keyCode) {
        // When the key code is 118 and a button is selected, that button's position goes to
        // onTouchUp, so key and gamepad selection reuse the touch hit test.
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(keyCode);
            if (keyCode == 118 && buttonSelector.getSelectedButton() != null) {
                onTouchUp(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onKeyRelease(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.onKeyReleased(keyCode);
            // The key-release path feeds onTouchDown, which does nothing here.
            if (keyCode == 118 && buttonSelector.getSelectedButton() != null) {
                onTouchDown((int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY(), 0);
            }
        }
    }

    @Override
    public void load() {
        // Captured before this screen becomes active, for resumeGameplay to decide where to
        // return.
        previousScreen = ViewGameplay.activeScreen;
        InputToGameMapper.setRemapping(true) ;
        costBone = saveMeSkeleton.skeleton.findBone("bone3");
        SoundManager.stopAllSounds();
        if(Game.premiumUnlocked || Game.adFree)
            isCostWaived = false;

        // A failure resetting to the setup pose is printed and ignored, and loading continues.
        try{
            saveMeSkeleton.skeleton.setToSetupPose();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        timerSkeleton.playAnimationByName("timer",1);
        // The looping start animation follows the same three-way cost and waiver choice used after
        // each press animation.
        if(saveMeCost == 0)
            saveMeSkeleton.playAnimation(adIdleAnim,-1);
        else if(isCostWaived)
            saveMeSkeleton.playAnimation(idleAnim,-1);
        else
            saveMeSkeleton.playAnimation(idleAltAnim,-1);
        // The skeleton is updated before the bounds are computed, so the buttons built from those
        // bounds match the start pose.
        saveMeSkeleton.update();
        saveMeSkeleton.update();
        collision.updateBounds();
        collision.updateBounds();
        tintColor = new ColorRGBA(ColorRGBA.GREEN);
        String flavor = Game.bundleNames;
        // A fresh selector is built on each load from the current bounding boxes.
        buttonSelector = new ButtonSelector();
        // enable the buttons attached to the skeleton
        buttonSelector.enableBoundingBoxes(collision);
        // Premium removes the ad button, dims back to alpha 50 and preselects cost.
        if (Game.premiumUnlocked){
            buttonSelector.removeButtonByName("freeAd");
            SelectableButton button = buttonSelector.getButtonByName("back");
            if (button!=null)
                ((BoundingBoxButton) button).setAlpha(50);
            buttonSelector.selectByName("cost");
        }
        // One impression is logged each time the screen loads.
        sendImpressionAnalytics();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void onResize(int w, int h) {
        // Resize events are forwarded only once load has created the selector.
        if(buttonSelector != null)
            buttonSelector.onIdleUpdate(w, h);
    }



}
