/*
 * Shows the level-failed screen: a Spine skeleton centred on screen draws the result panel, a
 * second skeleton pinned to its victoryBone shows the star or defeat state, and text is drawn at
 * named bones. Taps and key presses are mapped to bounding-box names. Most buttons only start a
 * click animation, and the real action (leaving gameplay, opening level select, showing a rewarded
 * ad) runs when onAnimationStateComplete reports that the animation finished. pause() builds the
 * skeletons, hit boxes and ad listener, and the constructor calls it before wiring the button
 * selector to buttonCollision, so that order must hold. Static flags carry state from the static
 * resume entry point to the per-frame updateScreen().
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameOverStaminaPopUp;
import com.taltavik.newgameproject.GameStrings;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ScreenGameOver extends Screen {
    /**
     * Set by onResumeGameplay() and consumed by updateScreen(); load() and onCommand() also clear
     * it.
     */
    public static boolean isGameOverAnimating = false;
    /**
     * Guards PlayerProfile.onRewardClaimed in onResumeGameplay(), so a repeat resume tap before
     * the next reset does not claim again; the constructor, load() and pause() reset it to false.
     */
    public static boolean levelResultRecorded = false;
    public static GameFont scoreFont;
    /**
     * Set by the ad listener once the doubled coins are credited. While it is true, updateScreen()
     * moves watchAdsBone to (1000, 1000) every frame, which also carries the Double Coins label
     * drawn at that bone.
     */
    public boolean doubleCoinsEarned;
    public Bitmap backgroundBitmap;
    public CollisionSpine buttonCollision;
    public CollisionSpine victoryCollision;
    /**
     * Re-entry guard for releaseResources(); it is true only while that method runs.
     */
    public boolean disposing = false;
    public TipMessage tipMessage;
    public GameFont tipFont;
    public GameOverStaminaPopUp staminaPopUp;
    public SkeletonResources skeletonResources;
    public SpineSkeleton mainSkeleton;
    public SpineSkeleton victorySkeleton;
    public AdEventListener doubleCoinsListener;
    /**
     * When true, the next finished animation that is not the watch-ads click plays the stored
     * star-count animation once instead of the idle star loop, then clears the flag.
     */
    public boolean starRevealPending;
    /**
     * Hash of the click animation name, compared against the keys passed to
     * onAnimationStateComplete.
     */
    public int watchAdsClickId = PlatformService.hashString("watchAdsClick");
    /**
     * Scale for the three labels drawn with draw(...) in drawForeground; the constructor lowers it
     * to 0.9 when ad-free is not unlocked.
     */
    public float textScale = 1.0f;

    /**
     * Calls pause() before building the button selector because pause() creates buttonCollision;
     * called earlier, addBoundingBoxes would get the field's default null.
     */
    public ScreenGameOver(int instanceID, GameView parent) {
        super(instanceID, parent, "ScreenGameOver");
        levelResultRecorded = false;
        staminaPopUp = new GameOverStaminaPopUp();
        SoundManager.loadGameOverSound();
        pause();
        tipFont = Game.fontGroup2;
        // Both arguments are screen dimensions scaled down.
        tipMessage = TipMessage.createTip(tipFont, (int) (GameManager.screenWidth * 0.01f), (int) (GameManager.screenHeight * 0.9f));
        tipMessage.title = "Tip : ";
        buttonSelector = new ButtonSelector();
        buttonSelector.addBoundingBoxes(buttonCollision, true);
        if (!Game.adFreeUnlocked) {
            textScale = 0.9f;
        }
    }

    public static void onLoadComplete() {
    }

    /**
     * Entry point for the resume button, reached from onTouchUp(). The current level's stamina
     * cost goes to onRewardClaimed only on the first call after a reset. gameplayTickCount is
     * bumped on every call and is what reportLevelFail() logs as the attempt.
     */
    public static void onResumeGameplay() {
        if (!levelResultRecorded) PlayerProfile.onRewardClaimed(LevelInfo.getCurrentLevel().getStaminaRequired());
        // updateScreen() sees this flag on its next tick, plays the resume animation once, and clears
        // the flag.
        isGameOverAnimating = true;
        levelResultRecorded = true;
        ViewGameplay.gameplayTickCount++;
    }

    /**
     * Makes the first gun in the player's gun slots the GUI's selected item, but only when slot 0
     * has a primary gun.
     */
    public static void refreshEquippedGun() {
        if (GunSlotAndEquip.getPrimaryGun(0) == null) return;
        GUIData.setSelectedItemId(PlayerInventory.getFirstGunFrom(PlayerInventory.getGunSlots(ViewGameplay.playerQuery.getPlayer()), ViewGameplay.playerQuery.getPlayer()).gunId);
    }

    /**
     * Only boundingbox3 acts on press rather than release: it plays sound 157, swaps in the
     * pressed upgrade image and leaves gameplay with exitGameplay(true). Nothing happens until the
     * profile has loaded, and in that case load() also drops this button from keyboard selection.
     */
    @Override
    public void onTouchDown(int pointer, int x, int y) {
        String boundBoxName = buttonCollision.getAttachmentNameAt(x,y);
        if(!PlayerProfile.profileLoaded){
            return;
        }
        if(boundBoxName.equals("boundingbox3")){
            SoundManager.playSoundSimple(157,false);
            mainSkeleton.skeleton.setAttachment("upgradePressed", "upgradePressed");
            ViewGameplay.exitGameplay(true);
        }
    }

    @Override
    public void updateScreen() {

        if(doubleCoinsEarned){
            // move the double-coins button out of view once the reward was granted
            Bone bone =  mainSkeleton.skeleton.findBone("watchAdsBone");
            bone.setPosition(1000.0f,1000.0f);
        }
        if (buttonSelector != null)
            buttonSelector.update();

        // Plays the resume click once; when it completes, onAnimationStateComplete is what
        // actually exits gameplay.
        if (isGameOverAnimating) {
            mainSkeleton.playAnimation(Constants.gameOverAnimation.resumeClickId, 1);
            isGameOverAnimating = false;
        }

        // Re-centred every frame from the current GameManager screen size.
        mainSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        mainSkeleton.skeleton.setY(GameManager.screenHeight / 2);
        // Hit boxes are refreshed from the skeleton's current pose, so touch lookups use the
        // latest layout.
        buttonCollision.updateBounds();

        mainSkeleton.update();
        victorySkeleton.update();

        victoryCollision.updateBounds();
        // Without a loaded profile the upgrade attachment is hidden every frame, in line with
        // onTouchDown() ignoring input.
        if(!PlayerProfile.profileLoaded){
            mainSkeleton.skeleton.setAttachment("upgrade", null);
        }

    }


    @Override
    public void onMessage(String message) {
    }

    /**
     * Any command cancels a pending resume animation. Command 2006 with id 0 asks ShopManagerV2
     * for the CashPack2 credit cost.
     */
    @Override
    public void onCommand(int commandID, int id, String[] args) {
        isGameOverAnimating = false;

        if(commandID == 2006 && id == 0){
            ShopManagerV2.getCreditCost("CashPack2", 100, 2);
        }

    }

    /**
     * Reports the level's coins as a levelFail currency source. Then, unless ScreenLoading shows a
     * message, it logs a Level_Fail analytics event with position, coins, level names and the
     * attempt counter. Any exception while building or sending the event is caught and only
     * logged, so analytics problems do not reach the caller.
     */
    public void reportLevelFail() {
        ScoreManager.sendCurrencySource("levelFail",ScoreManager.getLevelCoins(), LevelInfo.getCurrentLevel().getDisplayName());
        if (!ScreenLoading.isMessageVisible()) {
            try {
                DictionaryKeyValue data = new DictionaryKeyValue();
                data.put("lives", "NA");
                data.put("playerPosition", ViewGameplay.playerQuery.getPlayer().position);
                data.put("currency", "" + ScoreManager.getCoins());
                data.put("level", "" + LevelInfo.getCurrentLevel().getDisplayName());
                data.put("unlockedLevel", LevelInfo.getLastUnlockedLevel());
                data.put("attempt", ViewGameplay.gameplayTickCount);
                AnalyticsManager.logEvent("Level_Fail", data, false);

            } catch (Exception e) {
                Debug.logInfo("Error While Creating Analytics View gamePlay Event");
            }
        }
    }

    /**
     * Runs after the level-select click animation finishes: it pushes the level-select view and
     * disposes the shared bullet manager.
     */
    public final void cleanupGameplay() {
        Game.pushView(Constants.GUIScreenID.SCREEN_LEVEL_SELECT);
        CustomBulletManager.getInstance().dispose();
    }

    @Override
    public void deallocate() {
        staminaPopUp.deallocate();
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void releaseResources() {
        // Calls made while a release is already in progress return at once; the flag is cleared at
        // the end, so a later release runs again.
        if (disposing) return;
        disposing = true;

        // Each member is released only if present and then nulled, so a second call skips members
        // that are already null.
        if (staminaPopUp != null) staminaPopUp.clearSubViews();
        staminaPopUp = null;
        if (buttonCollision != null) buttonCollision.release();
        buttonCollision = null;
        if (backgroundBitmap != null) backgroundBitmap.dispose();
        backgroundBitmap = null;
        if (tipMessage != null) tipMessage.release();
        tipMessage = null;
        if (skeletonResources != null) skeletonResources.dispose();
        skeletonResources = null;
        if (mainSkeleton != null) mainSkeleton.dispose();
        mainSkeleton = null;

        super.releaseResources();
        disposing = false;
    }

    /**
     * Runs the action behind each click animation once it finishes. The watch-ads click opens the
     * DoubleEarnedReward rewarded ad with doubleCoinsListener. Every other key first updates the
     * victory skeleton; then resume exits gameplay and disposes bullets, and level select calls
     * cleanupGameplay().
     */
    @Override
    public void onAnimationStateComplete(int key) {

        if(key == watchAdsClickId){
            Game.showRewardedAd("DoubleEarnedReward",doubleCoinsListener,"GameOverScrn-DoubleEarnedReward");

        } else {
            if(starRevealPending){
                starRevealPending = false;
                // The stored star count is read as text, defaulting to "0", and becomes an
                // animation name played once; for example, a stored 2 selects "2Star". A
                // non-numeric stored value makes parseInt throw.
                int starAchieved = Integer.parseInt(Storage.getString("LevelStarInfo_LevelCurrent"+LevelInfo.getCurrentLevel().getIndex(),"0"));
                String stringKey = starAchieved+"Star";
                victorySkeleton.setAnimation(PlatformService.hashString(stringKey),false);
            }
            else{
                victorySkeleton.setAnimation(PlatformService.hashString("victoryStarIdle"),true);
            }

            if (key == Constants.gameOverAnimation.resumeClickId) {
                ViewGameplay.exitGameplay(false);
                CustomBulletManager.getInstance().dispose();
            } else if (key == Constants.gameOverAnimation.levelSelectClickId) {
                cleanupGameplay();
            }
        }


    }

    /**
     * Prepares the screen each time it opens: it clears both static flags, resets lives, stops
     * sounds, schedules the music pause, plays sound 151 and loops the level-failed idle
     * animation.
     */
    @Override
    public void load() {
        PowerUps.collectedCount = 1;
        InputToGameMapper.setRemapping(true);
        levelResultRecorded = false;
        isGameOverAnimating = false;
        PlayerProfile.resetLives();
        SoundManager.stopAllSounds();
        MusicManager.schedulePauseDefault();

        SoundManager.playSoundSimple(151, false);
        mainSkeleton.playAnimation(Constants.gameOverAnimation.levelFailedIdleId, -1);
        // The prologue level has no area index, so it is left out; for other levels getArea() must
        // be numeric text.
        if (!LevelInfo.getCurrentLevel().getName().equalsIgnoreCase("prologue")) {
            SidePacksManager.onAreaCompleted(Integer.parseInt(LevelInfo.getCurrentLevel().getArea()));
        }
        // Keyboard focus starts on boundingbox3 when the profile is loaded; otherwise that button
        // is removed from the selector and focus goes to boundingbox1.
        if(PlayerProfile.profileLoaded){
            buttonSelector.selectByName("boundingbox3");
        }
        else {
            buttonSelector.removeButtonByName("boundingbox3");
            buttonSelector.selectByName("boundingbox1");
        }
        // The victory skeleton loops the defeat star idle until an animation completion switches
        // it.
        victorySkeleton.setAnimation(PlatformService.hashString("defeatStarIdle"),true);

    }

    @Override
    public void reset() {

    }

    /**
     * Rebuilds the main skeleton, its hit boxes, the background bitmap, the victory skeleton and
     * the ad listener. skeletonResources is loaded only once and then reused.
     */
    @Override
    public void pause() {
        levelResultRecorded = false;
        if (skeletonResources == null)
            skeletonResources = new SkeletonResources("Images/GUI/GameOverScreen/", 1f);
        mainSkeleton = new SpineSkeleton(this, skeletonResources);
        buttonCollision = new CollisionSpine(mainSkeleton.skeleton);
        mainSkeleton.setAnimation(Constants.gameOverAnimation.levelFailedIdleId, true);
        mainSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        mainSkeleton.skeleton.setY(GameManager.screenHeight / 2);

        // spareBitmap1 is a shared static slot, so the previous bitmap is disposed before a new
        // one replaces it.
        if (BitmapCacher.spareBitmap1 != null) BitmapCacher.spareBitmap1.dispose();
        BitmapCacher.spareBitmap1 = new Bitmap("Images/GUI/LevelClearScreen/SCREEN");

        scoreFont = Game.fontGroup2;
        // victoryBone's world position is read only after these updates, and the victory skeleton
        // is placed at that point.
        mainSkeleton.update();
        mainSkeleton.update();
        mainSkeleton.update();
        mainSkeleton.update();

        Bone nodeRef = mainSkeleton.skeleton.findBone("victoryBone");
        victorySkeleton = new SpineSkeleton(this,BitmapCacher.victoryDefeatedSkeleton);
        victorySkeleton.skeleton.setPosition(nodeRef.getWorldX(), nodeRef.getWorldY());

        victoryCollision = new CollisionSpine(victorySkeleton.skeleton);
        doubleCoinsListener = new AdEventListener() {
            @Override
            public void onAdLoaded() {

            }

            // The coin grant runs in onAdFailed. Example: with level coins 50 and coins 200, the
            // dialog reports 50 extra, coins become 250 and level coins 100, and 100 is sent as
            // the gameOver_doubleCoins source.
            @Override
            public void onAdFailed() {
                PlatformService.showOkDialog(1, "Congratulations","" + LocalizationManager.localize("You earned") + " " +ScoreManager.getLevelCoins()+ " " + LocalizationManager.localize("extra Coins") + ".");
                ScoreManager.setCoins(ScoreManager.getCoins() + ScoreManager.getLevelCoins());
                ScoreManager.setLevelCoins(ScoreManager.getLevelCoins()*2);
                ScoreManager.sendCurrencySource("gameOver_doubleCoins",ScoreManager.getLevelCoins(), LevelInfo.getCurrentLevel().getDisplayName());
                setDoubleCoinsEarned(true);
            }

            @Override
            public void onAdClosed() {

            }
        };
    }

    private boolean setDoubleCoinsEarned(boolean earned) {
        doubleCoinsEarned = earned;
        return doubleCoinsEarned;
    }

    /**
     * Every key goes to the selector first. Pressing key 118 then replays a touch-up at the
     * selected button's position, so it triggers the same release actions as a tap.
     */
    @Override
    public void onKey(int key) {
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(key);
            if (key == 118 && buttonSelector.getSelectedButton() != null) {
                onTouchUp(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    /**
     * Releasing key 118 replays a touch-down at the selected button, which reaches onTouchDown()'s
     * boundingbox3 handling.
     */
    @Override
    public void onKeyRelease(int key) {
        if (buttonSelector != null) {
            buttonSelector.onKeyReleased(key);
            if (key == 118 && buttonSelector.getSelectedButton() != null) {
                onTouchDown(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onResize(int width, int height) {
        if (buttonSelector != null)
            buttonSelector.onIdleUpdate(width, height);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void drawBackground(PolygonSpriteBatch polyBatch) {
        PolygonMap.getInstance().paint(polyBatch);
    }

    @Override
    public void drawForeground(PolygonSpriteBatch polyBatch) {
        // A band with colour components 0, 0, 0, 255 is painted first. It starts at
        // viewportOffsetX - 20 and spans screenHeight + 2 * (20 - viewportOffsetX), so it ends as
        // far past screenHeight as it starts before zero. With offset 0 it runs from -20 to
        // screenHeight + 20; with offset 30 it runs from 10 to screenHeight - 10.
        Bitmap.drawPixelInt(polyBatch, 0, GameGDX.viewportOffsetX - 20, GameManager.screenWidth, GameManager.screenHeight + (-GameGDX.viewportOffsetX + 20) * 2, 0, 0, 0, 255);
        // The background is centred by subtracting half its size from the screen centre.
        Bitmap.drawBitmapScaled(polyBatch, BitmapCacher.spareBitmap1, GameManager.screenWidth / 2f - (BitmapCacher.spareBitmap1.getWidth()/2f), GameManager.screenHeight / 2f - (BitmapCacher.spareBitmap1.getHeight()/2f), 1);

        SpineSkeleton.drawSkeleton(polyBatch, mainSkeleton.skeleton);
        SpineSkeleton.drawSkeleton(polyBatch, victorySkeleton.skeleton);

        if (buttonSelector != null)
            buttonSelector.render(polyBatch);

        // Each label is centred on a named bone by subtracting half its measured width and half
        // the line height.
        String title = LevelInfo.getCurrentLevel().getName().replace("Mission", LocalizationManager.localize("Mission"));
        String str = title + "";
        Bone node = mainSkeleton.skeleton.findBone("currentLevel");
        scoreFont.drawSnapped(str, polyBatch, node.getWorldX() - scoreFont.measureWidth(str) / 2f, node.getWorldY() - scoreFont.getLineHeight() / 2f);

        str = ScoreManager.getLevelCoins() + "";
        node = mainSkeleton.skeleton.findBone("score");
        scoreFont.drawSnapped(str, polyBatch, node.getWorldX() - scoreFont.measureWidth(str) / 2f, node.getWorldY() - scoreFont.getLineHeight() / 2f);

        str = GameStrings.coinsCollectedText;
        node = mainSkeleton.skeleton.findBone("score_text");
        // Scaled labels are centred using the scaled width. For example, a 200-wide string at
        // textScale 0.9 shifts left by 90, and this label and enemiesKilled shift 10 further left.
        scoreFont.draw(polyBatch, str, node.getWorldX() - (scoreFont.measureWidth(str) * textScale) / 2 - 10f, node.getWorldY() - (scoreFont.getLineHeight() * textScale) / 2, textScale);

        str = (int) ScoreManager.getRegularKills() + "";
        node = mainSkeleton.skeleton.findBone("destroyed");
        scoreFont.drawSnapped(str, polyBatch, node.getWorldX() - scoreFont.measureWidth(str) / 2f, node.getWorldY() - scoreFont.getLineHeight() / 2f);

        str = "Double Coins";
        node = mainSkeleton.skeleton.findBone("watchAdsBone");
        scoreFont.draw(polyBatch, str, node.getWorldX() - (scoreFont.measureWidth(str) * textScale) / 2, node.getWorldY() - (scoreFont.getLineHeight() * textScale) / 2, textScale);

        str = GameStrings.enemiesKilledText;
        node = mainSkeleton.skeleton.findBone("enemiesKilled");
        scoreFont.draw(polyBatch, str, node.getWorldX() - (scoreFont.measureWidth(str) * textScale) / 2 - 10f, node.getWorldY() - (scoreFont.getLineHeight() * textScale) / 2,textScale);

        str = GameStrings.defeatedText;
        node = victorySkeleton.skeleton.findBone("defeated");
        // The defeat text uses the main font at a fixed 0.8 scale, so both centring halves are
        // scaled by 0.8 as well.
        Game.mainFontGroup.draw(polyBatch, str, node.getWorldX() - Game.mainFontGroup.measureWidth(str)/2f * 0.8f, node.getWorldY() - Game.mainFontGroup.getLineHeight()/2f * 0.8f,0.8f);
    }

    @Override
    public void onTouchDrag(int pointer, int x, int y) {
    }

    /**
     * Dispatches on the hit-box name under the release point. Resume calls onResumeGameplay(),
     * while level select and watch ads only start their click animations and act later in
     * onAnimationStateComplete().
     */
    @Override
    public void onTouchUp(int pointer, int x, int y) {
        String boundBoxName = buttonCollision.getAttachmentNameAt(x,y);
        if(boundBoxName.equals("resume_box")){
            onResumeGameplay();
        }
        if(boundBoxName.equals("LevelSelect_box")){
            mainSkeleton.playAnimation(Constants.gameOverAnimation.levelSelectClickId, 1);
        }
        if(boundBoxName.equals("watchAds_box")){
            mainSkeleton.playAnimation(watchAdsClickId,1);
        }
    }
}
