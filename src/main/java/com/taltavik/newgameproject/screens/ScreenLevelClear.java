/*
 * Shows the end-of-level results screen in one of two layouts, chosen in initLevelClear from
 * ScreenLoading.isMessageVisible(): an animated score tally (altSkeletonLoaded) or a simpler panel
 * with the mission name, coin count and kill count. load() builds the skeletons, bones, points and
 * close button through initLevelClear, then either starts the tally with computeResults or logs an
 * experiment activation. On each update, updateScreen advances the tally, the skeletons and their
 * collision bounds, and drawForeground draws the chosen layout and then either the rating prompt
 * or the save-progress button and popup. A tap on a skeleton hit box only starts a one-shot
 * animation; the matching action (next level, view push, rewarded ad) runs when
 * onAnimationStateComplete sees that animation end. While the optional save-your-progress popup is
 * active, it takes over updates, taps and drawing.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.GameStrings;
import com.taltavik.newgameproject.LeaderboardSprint.ExperimentInfoReader;
import com.taltavik.newgameproject.LeaderboardSprint.LeaderBoardInfoScore;
import com.taltavik.newgameproject.LeaderboardSprint.LeaderboardValues;
import com.taltavik.newgameproject.LeaderboardSprint.PlayerDataManager;
import com.taltavik.newgameproject.LeaderboardSprint.ViewLeaderBoard;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.SaveYourProgressPopUp;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenPoint;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.InGameRankCalculater;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PostNotificationRuntimePermissionManager;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Acts as its own ad listener, which grants currency in onAdFailed, and as the GUI listener for
 * the leaderboard and save-progress buttons.
 */
public class ScreenLevelClear extends Screen implements AdEventListener, GUIObjectEventListener {
    /**
     * Positions of the five rating stars, set in initLevelClear; isPointInside treats x as the
     * star's left edge and y as its vertical centre.
     */
    public Point star1Point;
    public Point star2Point;
    public Point star3Point;
    public Point star4Point;
    public Point star5Point;
    /**
     * Guards releaseResources against re-entry while it runs; it is cleared again at the end so a
     * later release call is not skipped.
     */
    public boolean disposed = false;
    public SkeletonResources buttonResources;
    public Point centerPoint;
    public Timer delayTimer;
    public Point closeButtonPoint;
    public GUIObject closeButton;
    public AdEventListener doubleRewardListener;

    /**
     * Animation ids hashed from their names; onAnimationStateComplete compares its trackIndex
     * argument against these to decide what a finished animation triggers.
     */
    public static final int score1Id = PlatformService.hashString("score1");
    public static final int score2Id = PlatformService.hashString("score2");
    public static final int score3Id = PlatformService.hashString("score3");
    public static final int score4Id = PlatformService.hashString("score4");
    public static final int watchAdsClickId = PlatformService.hashString("watchAdsClick");
    public static final int nextClickId = PlatformService.hashString("nextClick");
    public static final int levelClearIdleId = PlatformService.hashString("levelClearIdle");
    public static final int victoryStarIdleId = PlatformService.hashString("victoryStarIdle");

    public SpineSkeleton mainSkeleton;
    public Bone currentLevelBone, scoreBone, scoreTextBone, enemiesKilledBone, destroyedBone, doubleCoinsBone;
    public String missionName;
    /**
     * Set by doubleRewardListener once the double-coins reward is granted; from then on
     * updateScreen parks the watch-ads bone at 1000,1000 so that button leaves the visible layout.
     */
    public boolean adRewarded;
    public SpineSkeleton victorySkeleton;
    public GameFont primaryFont;
    public GameFont secondaryFont;

    public int levelScore;
    public int rank, bestRank, newHighScore;
    public CollisionSpine mainCollision;
    public CollisionSpine victoryCollision;
    /**
     * True selects the leaderboard skeleton with the animated tally; false selects the plain
     * results skeleton with the victory stars and the optional leaderboard button.
     */
    public boolean altSkeletonLoaded;
    /**
     * Zero means no star picked yet; star taps set 1 to 5, and onTouchDown branches on this value
     * when the prompt is submitted.
     */
    public int userRating;
    public boolean showRating;
    public Bone enemiesKilledScoreBone, coinCollectedBone, coinCollectedScoreBone, healthRemainingBone, healthRemainingScoreBone, totalScoreBone, dailyBestBone;
    /**
     * Tally counters created by computeResults; they stay null until then, so drawLevelClear and
     * updateCountingAnimation depend on computeResults having run in load.
     */
    public IncrementingValue enemiesKilledValue;
    public IncrementingValue coinsValue;
    public IncrementingValue healthValue;
    public String enemiesKilledText;
    public String coinsText;
    public String healthText;
    public String totalText;
    public boolean totalShown;
    /**
     * Half-second pause before each counter starts; restarted after the score1 and score2
     * animations end.
     */
    public Timer countTimer;
    public boolean isCounting;
    /**
     * Starts at 1.0 and drops to 0.9 when ad-free is not unlocked; it scales the label texts in
     * drawLevelResults.
     */
    public float textScale = 1.0f;
    /**
     * Score of the first leaderboard entry for this level; the daily-best text is drawn only when
     * it is above zero.
     */
    public int topScore = 0;
    /**
     * onReleased matches a released GUI object against this id to open the leaderboard view.
     */
    public final int leaderboardButtonId = 101;
    public GUIObjectAnimated leaderboardButton;
    public SaveYourProgressPopUp saveProgressPopUp;
    public GUIObjectAnimated saveProgressButton;

    /**
     * Loads the layout assets and victory sounds, then creates the leaderboard button only when
     * the leaderboard is shown and the save-progress popup and button only when cloud sync is
     * enabled.
     */
    public ScreenLevelClear(int id, GameView parentView) {
        super(id, parentView, "ScreenLevelClear");

        // Read once, so the loaded layout and the presence of leaderboardButton always agree for
        // this instance.
        boolean isLeaderboardVisible = ScreenLoading.isLeaderboardShown();

        BitmapCacher.loadLevelClearScreenLayout(isLeaderboardVisible);

        pause();
        SoundManager.loadVictorySounds();

        // Background image drawn centred by both drawLevelClear and drawLevelResults.
        BitmapCacher.spareBitmap1 = new Bitmap("Images/GUI/LevelClearScreen/SCREEN");
        if (!Game.adFreeUnlocked)
            textScale = 0.9f;

        if (isLeaderboardVisible) {
            BitmapCacher.loadButtons();

            Point p = LeaderboardValues.getPoint("leaderboardPosLevelClear");
            leaderboardButton = GUIObjectAnimated.createWithSkeleton(leaderboardButtonId, new SpineSkeleton(this, BitmapCacher.buttonsSkeleton), p.x, p.y, new String[]{"leadboard_levelClear", "leadboard_levelClear", "leadboardPreassed_levelClear", "leadboardPreassed_levelClear"}, this);
        }

        if (Game.isCloudSyncEnabled()) {
            saveProgressPopUp = new SaveYourProgressPopUp(Constants.requestCode2, parentView, "saveYourProgress", this);
            if (Game.cloudSyncButtonPos == null) {
                // The default position is stored on Game, so later instances reuse the same
                // ScreenPoint.
                Game.cloudSyncButtonPos = new ScreenPoint("190+offset,90");
            }
            SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/buttons_skeleton/", 1.2f);
            String[] animations = new String[]{"saveYourProgress", "saveYourProgress", "saveYourProgressPreassed", "saveYourProgressPreassed"};
            // Id 1 is what onReleased compares against to open the save-progress popup.
            saveProgressButton = GUIObjectAnimated.create(1, skeletonResources, Game.cloudSyncButtonPos.getX(), Game.cloudSyncButtonPos.getY(), animations, this);
        }
    }

    public static void spareHook() {

    }

    public static void reservedHook() {}

    public static void placeholderHook() {

    }

    /**
     * Returns 1 for a checkpoint level and the regular kill count, truncated to int, otherwise;
     * returns 0 when there is no current level. The check uses the 1-based level number, so index
     * 4 tests isCheckpointLevel(5).
     */
    public static int getMissionProgress() {

        int progress = 0;
        Level currentLevel = LevelInfo.getCurrentLevel();
        if (currentLevel != null) {
            if (LevelInfo.isCheckpointLevel(currentLevel.getIndex() + 1)) {
                progress = 1;
            } else {
                progress = (int) ScoreManager.getRegularKills();
            }
        }
        return progress;
    }

    /**
     * Marks the game as initialized; nothing else in this class reads the flag.
     */
    public static void setGameFlag() {
        Game.initialized = true;
    }

    @Override
    public void load() {

        // A failure while logging the impression is printed and does not stop the screen from
        // loading.
        try {
            SaveYourProgressPopUp.logSaveProgressImpression();
        } catch (Exception e) {
            e.printStackTrace();
        }

        initLevelClear();

        closeButton = createCloseButton();

        // Replaces the English word "Mission" in the level name with its localized form before
        // drawLevelResults centres it.
        missionName = "" + LevelInfo.getCurrentLevel().getName().replace("Mission", LocalizationManager.localize("Mission"));

        // Prefetches the "middle" ad only when ads are enabled and that slot is neither
        // downloading nor ready, so repeated loads don't start duplicate downloads.
        if (!Game.adsDisabled && !AdManager.isDownloading("middle") && !AdManager.hasReadyAd("middle")) {
            AdManager.downloadAd("middle");
        }

        PowerUps.collectedCount = 1;

        MusicManager.schedulePauseDefault();

        InputToGameMapper.setRemapping(true);

        Debug.logInfo(" level RANK " + rank);
        Debug.logInfo(" Best RANK " + bestRank);

        // The idle loop is restored the same way in onAnimationStateComplete after one-shot
        // animations.
        mainSkeleton.setAnimation(levelClearIdleId, true);

        // Reads the stored star count for the 1-based level number, defaulting to "0", and plays
        // the animation named from it; for example, 3 becomes "3Star". parseInt throws if the
        // stored value is not an integer.
        victorySkeleton.setAnimation(PlatformService.hashString(Integer.parseInt(Storage.getString("LevelStarInfo_LevelCurrent" + (LevelInfo.getCurrentLevel().getIndex() + 1), "0")) + "Star"), false);

        // Only the tally layout computes scores; this reads the player's HP and saves the top
        // score.
        if (altSkeletonLoaded)
            computeResults();

        // Fires only in the plain layout, and only once the last unlocked level is past the
        // configured leaderboard threshold.
        if (!altSkeletonLoaded && LevelInfo.getLastUnlockedLevel() > LeaderboardValues.getInt("leaderboardLevelThreshold"))
            logExperimentActivation();

        try {
            // Passes the 1-based level number; any exception from the dialog is printed and
            // ignored.
            PostNotificationRuntimePermissionManager.tryShowDialog(LevelInfo.getCurrentLevel().getIndex() + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void reset() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void deallocate() {
        // The popup is released before Deallocator processes this screen.
        if(saveProgressPopUp != null) {
            saveProgressPopUp.deallocate();
        }
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void updateScreen() {

        if (adRewarded) {
            // The bone is looked up by name on every update while adRewarded is true.
            Bone watchAdBone = mainSkeleton.skeleton.findBone("watchAdsBone");
            watchAdBone.setPosition(1000, 1000);
        }

        if (buttonSelector != null)
            buttonSelector.update();

        // The tally steps before the skeleton update, so animations it starts are applied in the
        // same update.
        if (altSkeletonLoaded)
            updateCountingAnimation();

        PolygonMap.getInstance().update();
        CollisionManager.checkCollisions();
        ScoreManager.onLevelFinished();
        mainSkeleton.update();
        victorySkeleton.update();

        // Bounds are refreshed after the skeletons update, so hit tests in onTouchUp match the
        // current pose.
        mainCollision.updateBounds();
        victoryCollision.updateBounds();
        // An active popup returns early, so the save-progress and leaderboard buttons are not
        // updated while it is open.
        if (saveProgressPopUp != null && saveProgressPopUp.active) {
            saveProgressPopUp.updateScreen();
            return;
        }

        if(saveProgressButton != null) {
            try {
                // saveProgressButton and saveProgressPopUp are created together in the
                // constructor, so the popup exists here; any failure while swapping the provider
                // attachment on the "botton" slot is printed.
                String provider = saveProgressPopUp.provider;
                saveProgressButton.skeleton.skeleton.setAttachment("botton", provider);
            } catch (Exception e) {
                e.printStackTrace();
            }
            saveProgressButton.update();
        }

        // The leaderboard button exists only in the plain layout, matching the draw and touch
        // checks.
        if (!altSkeletonLoaded && leaderboardButton != null) {
            leaderboardButton.update();
        }
    }

    @Override
    public void onMessage(String message) {
        // Platform messages and commands go only to the popup; the screen itself does not handle
        // them.
        if(saveProgressPopUp != null) {
            saveProgressPopUp.onMessage(message);
        }
    }

    @Override
    public void onCommand(int commandId, int status, String[] data) {
        if(saveProgressPopUp != null) {
            saveProgressPopUp.onCommand( commandId,  status,  data);
        }
    }

    @Override
    public void drawBackground(PolygonSpriteBatch polyBatch) {
        PolygonMap.getInstance().paint(polyBatch);
    }

    @Override
    public void drawForeground(PolygonSpriteBatch polyBatch) {


        // Both draw paths start with an opaque fill and the centred background, so whatever was
        // drawn before in this pass is covered.
        if (altSkeletonLoaded) {
            drawLevelClear(polyBatch);
        } else {
            drawLevelResults(polyBatch);
        }

        if (!altSkeletonLoaded && leaderboardButton != null)
            leaderboardButton.draw(polyBatch);

        // Dims the screen with black at alpha 180 before drawing the prompt. The fill starts 20
        // pixels above the viewport offset and is extended by twice that amount, so it covers the
        // letterbox area.
        if (showRating) {
            Bitmap.drawPixelInt(polyBatch, 0, GameGDX.viewportOffsetX - 20, GameManager.screenWidth, GameManager.screenHeight + ((-GameGDX.viewportOffsetX + 20) * 2), 0, 0, 0, 180);
            drawRatingPrompt(polyBatch);
        }
        // The save-progress button and popup are hidden while the rating prompt is up.
        if (!showRating) {
            if (saveProgressButton != null) {
                saveProgressButton.draw(polyBatch);
            }
            if (saveProgressPopUp != null && saveProgressPopUp.active) {
                saveProgressPopUp.drawForeground(polyBatch);
            }
        }
    }

    @Override
    public void onTouchDown(int pointerId, int x, int y) {
        // Submitting the rating happens on touch-down over the close button. The RateApp event
        // carries the rating, the prompt count, coins, the unlocked level, and the level name only
        // when the current view id is 500; analytics errors are logged and do not block the
        // submit.
        if (showRating && closeButton.contains(x, y)) {
            try {
                DictionaryKeyValue extraParams = new DictionaryKeyValue();
                extraParams.put("UserRating", userRating + "");
                extraParams.put("promptCount", Storage.getString("rateAppPrompt", "1"));
                extraParams.put("currency", ScoreManager.getCoins());
                GameView currentView = GameManager.currentView;
                if (currentView != null && currentView.viewId == 500) {
                    extraParams.put("level", LevelInfo.getCurrentLevel().getDisplayName() + "");
                }
                extraParams.put("unlockedLevel", LevelInfo.getLastUnlockedLevel());
                AnalyticsManager.logEvent("RateApp", extraParams, false);
            } catch (Exception e) {
                Debug.logInfo("Error while logging event");
            }
            // Stored before branching, so every submitted rating, including 0, marks the app as
            // rated.
            Storage.putString("rateApp", "rated");
            showRating = false;
            // 0 just closes the prompt, 1 to 4 log BadRating and show a thank-you dialog, and 5
            // calls the platform's onStart; other values do nothing more.
            switch (userRating) {
                case 0:
                    hideRatingPrompt();
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    logBadRating();
                    PlatformService.showInfoDialog("Strike Force", "Thank you for rating.");
                    break;
                case 5:
                    GameGDX.instance.platform.onStart();
                    hideRatingPrompt();
            }
        } else if (saveProgressPopUp != null && saveProgressPopUp.active) {
            saveProgressPopUp.onTouchDown(pointerId, x, y);
        }
    }

    /**
     * Sends the same fields as the RateApp event except the level name; a failure is only logged.
     */
    public final void logBadRating() {

        try {
            DictionaryKeyValue extraParams = new DictionaryKeyValue();
            extraParams.put("UserRating", userRating + "");
            extraParams.put("promptCount", Storage.getString("rateAppPrompt", "1"));
            extraParams.put("currency", ScoreManager.getCoins());
            extraParams.put("unlockedLevel", LevelInfo.getLastUnlockedLevel());
            AnalyticsManager.logEvent("BadRating", extraParams, false);
        } catch (Exception e) {
            Debug.logInfo("Error while logging event");
        }
    }

    @Override
    public void onTouchDrag(int pointerId, int x, int y) {

    }

    @Override
    public void onTouchUp(int pointerId, int x, int y) {

        // While the prompt shows, stars are tested in order from 1 to 5 and the first hit wins; a
        // tap on the close button plays the click and moves it to its pressed frame, leaving the
        // submit to onTouchDown.
        if (showRating) {
            if (isPointInside(x, y, star1Point, BitmapCacher.reviewFullBitmap))
                setUserRating(1);
            else if (isPointInside(x, y, star2Point, BitmapCacher.reviewFullBitmap))
                setUserRating(2);
            else if (isPointInside(x, y, star3Point, BitmapCacher.reviewFullBitmap))
                setUserRating(3);
            else if (isPointInside(x, y, star4Point, BitmapCacher.reviewFullBitmap))
                setUserRating(4);
            else if (isPointInside(x, y, star5Point, BitmapCacher.reviewFullBitmap))
                setUserRating(5);
            else if (closeButton.contains(x, y)) {
                Game.playButtonSound();
                closeButton.nextFrame();
            }
        } else {
            // An active popup takes the tap and nothing behind it reacts.
            if (saveProgressPopUp != null && saveProgressPopUp.active) {
                saveProgressPopUp.onTouchUp(pointerId, x, y);
                return;
            }
            if (saveProgressButton != null) {
                // The boolean result is ignored, so any reaction to the tap comes from within
                // contains or from the listener callbacks.
                saveProgressButton.contains(x, y);
            }
            // Looks up which hit-box attachment of the main skeleton lies under the touch. Each
            // box only starts its click animation here, and the action runs when that animation
            // completes.
            String boxName = mainCollision.getAttachmentNameAt(x, y);
            if (boxName.equals("resume_box")) {
                mainSkeleton.playAnimation(nextClickId, 1);
                // Resets the gameplay tick count before leaving for the next level.
                ViewGameplay.gameplayTickCount = 1;
            }
            if (boxName.equals("watchAds_box")) {
                mainSkeleton.playAnimation(watchAdsClickId, 1);
            }
            if (!altSkeletonLoaded && leaderboardButton != null) {
                leaderboardButton.contains(x, y);
            }
        }
    }

    @Override
    public boolean onPressed(GUIObject guiObject) {
        return false;
    }

    @Override
    public boolean onReleased(GUIObject guiObject) {
        // The save-progress button opens the popup and reports the release as handled.
        if (saveProgressButton != null && guiObject.getId() == saveProgressButton.getId()) {
            saveProgressPopUp.load();
            return true;
        }
        // Focuses the leaderboard on the current level index and pushes view 510; this branch
        // still returns false.
        if (guiObject.getId() == leaderboardButtonId) {
            ViewLeaderBoard.setFocusPanelIndex(LevelInfo.getCurrentLevel().getIndex());
            Game.pushView(510);
        }

        return false;
    }

    @Override
    public void onKey(int keycode) {
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(keycode);
            // On press of keycode 118, the selected button is fed to onTouchUp at its coordinates;
            // onKeyRelease feeds the same key to onTouchDown.
            if (keycode == 118) {
                if (buttonSelector.getSelectedButton() != null)
                    onTouchUp(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onKeyRelease(int keycode) {
        if (buttonSelector != null) {
            buttonSelector.onKeyReleased(keycode);
            if (keycode == 118) {
                if (buttonSelector.getSelectedButton() != null)
                    onTouchDown(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void releaseResources() {
        // Disposes each point and clears the delay timer before handing off to the superclass,
        // nulling every field so a second pass finds nothing left to dispose.
        if (disposed)
            return;
        disposed = true;

        if (buttonResources != null) buttonResources.dispose();
        buttonResources = null;

        if (centerPoint != null) {
            centerPoint.dispose();
        }
        centerPoint = null;

        if (star1Point != null) {
            star1Point.dispose();
        }
        star1Point = null;

        if (star2Point != null) {
            star2Point.dispose();
        }
        star2Point = null;

        if (star3Point != null) {
            star3Point.dispose();
        }
        star3Point = null;

        if (star4Point != null) {
            star4Point.dispose();
        }
        star4Point = null;

        if (star5Point != null) {
            star5Point.dispose();
        }
        star5Point = null;

        if (delayTimer != null) {
            delayTimer.clearDead();
        }
        delayTimer = null;

        if (closeButtonPoint != null) {
            closeButtonPoint.dispose();
        }
        closeButtonPoint = null;

        super.releaseResources();

        disposed = false;
    }

    @Override
    public void onResume() {
        // Resume is forwarded only while the popup is open.
        if (saveProgressPopUp != null && saveProgressPopUp.active) {
            saveProgressPopUp.onResume();
        }
    }

    @Override
    public void onResize(int w, int h) {
        // Relays the new size to the selector as an idle update.
        if (buttonSelector != null)
            buttonSelector.onIdleUpdate(w, h);
    }

    /**
     * Two-frame button, normal then pressed, at closeButtonPoint; it needs initLevelClear to have
     * set that point.
     */
    public final GUIObject createCloseButton() {
        return GUIObject.createAnimated(1, (int) closeButtonPoint.x, (int) closeButtonPoint.y, new Bitmap[]{BitmapCacher.submitBitmap, BitmapCacher.submitPressedBitmap});
    }

    /**
     * Builds the tally. Kills score 1000 each, coins 100 each, and health, scaled to 0 to 10,
     * 10000 per point. For example, 12 kills, 35 coins and health 7 give 12000 + 3500 + 70000 =
     * 85500.
     */
    public final void computeResults() {
        int kills = getMissionProgress();
        int coins = ScoreManager.getLevelCoins();
        Entity player = ViewGameplay.playerQuery.getPlayer();
        float health = player.currentHP;
        float maxHealth = player.maxHP;

        int healthScore;
        // With maxHP 10, the HP is used as is; otherwise it is rescaled to ten, so 150 of 300 HP
        // gives 5.
        if (maxHealth == 10) {
            healthScore = (int) health;
        } else {
            healthScore = (int) (health / maxHealth * 10);
        }

        totalShown = false;
        enemiesKilledValue = new IncrementingValue(kills);
        coinsValue = new IncrementingValue(coins);
        healthValue = new IncrementingValue(healthScore);

        int reachedScoreKills = (int) (enemiesKilledValue.target * 1000);
        int reachedScoreCoins = (int) (coinsValue.target * 100);
        int reachedScoreHealth = (int) (healthValue.target * 10000);

        enemiesKilledText = Utility.formatWithGrouping(reachedScoreKills);
        coinsText = Utility.formatWithGrouping(reachedScoreCoins);
        healthText = Utility.formatWithGrouping(reachedScoreHealth);

        levelScore = reachedScoreKills + reachedScoreCoins + reachedScoreHealth;
        totalText = Utility.formatWithGrouping(levelScore);

        // Starts the first half-second pause; updateCountingAnimation begins counting kills when
        // it fires.
        countTimer = new Timer(0.5f);
        countTimer.start();

        ArrayList<LeaderBoardInfoScore> scores = ViewLeaderBoard.getScoresForLevel(LevelInfo.getCurrentLevel().getIndex());

        // Without a score list, any score counts as a new high score; with one, only a score above
        // the first entry does.
        if (scores != null) {
            topScore = scores.get(0).score;
            if (levelScore > topScore)
                newHighScore = levelScore;
        } else {
            newHighScore = levelScore;
        }

        // The level's top score is updated and saved even when it is not a new high score.
        PlayerDataManager.updateTopScore(LevelInfo.getCurrentLevel().getIndex(), levelScore);
        PlayerDataManager.save();
    }

    public final void initLevelClear() {

        // Captures the layout choice that every later branch on altSkeletonLoaded depends on.
        altSkeletonLoaded = ScreenLoading.isMessageVisible();

        if (altSkeletonLoaded)
            mainSkeleton = new SpineSkeleton(this, BitmapCacher.levelClearLeaderboardSkeleton);
        else
            mainSkeleton = new SpineSkeleton(this, BitmapCacher.levelClearSkeleton);

        // The skeleton is centred on the screen.
        mainSkeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        mainCollision = new CollisionSpine(mainSkeleton.skeleton);
        // The skeleton is updated before findBones and the victoryBone lookup so the bones' world
        // positions are computed when they are read.
        mainSkeleton.update();
        mainSkeleton.update();
        mainSkeleton.update();

        findBones();

        Bone victoryBone = mainSkeleton.skeleton.findBone("victoryBone");
        victorySkeleton = new SpineSkeleton(this, BitmapCacher.victoryDefeatedSkeleton);
        // The victory skeleton is placed once at the bone's world position and does not follow
        // later moves of that bone.
        victorySkeleton.skeleton.setPosition(
                victoryBone.getWorldX(),
                victoryBone.getWorldY());

        victoryCollision = new CollisionSpine(victorySkeleton.skeleton);

        // Grants the double-coins reward inside onAdFailed. For example, with 40 level coins and
        // 500 total, the total becomes 540, the level coins become 80, and 80 is reported as the
        // currency source.
        doubleRewardListener = new AdEventListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailed() {

                PlatformService.showOkDialog(1, "Congratulations", LocalizationManager.localize("You earned") + " " + ScoreManager.getLevelCoins() + " " + LocalizationManager.localize("extra Coins") + ".");
                ScoreManager.setCoins(ScoreManager.getCoins() + ScoreManager.getLevelCoins());
                ScoreManager.setLevelCoins(ScoreManager.getLevelCoins() * 2);
                ScoreManager.sendCurrencySource("levelClear_doubleCoins", ScoreManager.getLevelCoins(), LevelInfo.getCurrentLevel().getDisplayName());

                // Makes updateScreen move the watch-ads button away.
                adRewarded = true;

            }

            @Override
            public void onAdClosed() {

            }
        };

        SoundManager.loadPlayerSounds();

        // Fonts are assigned only when still null, so values set before init are kept.
        if (primaryFont == null) {
            primaryFont = Game.fontGroup2;
        }

        if (secondaryFont == null) {
            secondaryFont = Game.fontGroup1;
        }

        // Rating stars sit 74 pixels apart on one row; centerPoint anchors the rating prompt.
        centerPoint = new Point(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        star1Point = new Point(171, 690);
        star2Point = new Point(245, 690);
        star3Point = new Point(319, 690);
        star4Point = new Point(393, 690);
        star5Point = new Point(467, 690);


        // Created stopped, with a two-second duration.
        delayTimer = new Timer(2.0f);
        delayTimer.stop();

        closeButtonPoint = new Point(358, 816);

        // A fresh selector on each init drives key navigation in onKey and onKeyRelease.
        buttonSelector = new ButtonSelector();

    }

    /**
     * Looks bones up by name in whichever skeleton was loaded. The plain layout uses currentLevel,
     * score, score_text, enemiesKilled, destroyed and watchAdsBone; the tally uses currentLevel,
     * the counter and *Score bones, totalScore and dailyBest.
     */
    public final void findBones() {

        currentLevelBone = mainSkeleton.skeleton.findBone("currentLevel");

        scoreBone = mainSkeleton.skeleton.findBone("score");
        scoreTextBone = mainSkeleton.skeleton.findBone("score_text");
        enemiesKilledBone = mainSkeleton.skeleton.findBone("enemiesKilled");
        destroyedBone = mainSkeleton.skeleton.findBone("destroyed");
        doubleCoinsBone = mainSkeleton.skeleton.findBone("watchAdsBone");
        currentLevelBone = mainSkeleton.skeleton.findBone("currentLevel");
        enemiesKilledBone = mainSkeleton.skeleton.findBone("enemiesKilled");
        enemiesKilledScoreBone = mainSkeleton.skeleton.findBone("enemiesKilledScore");
        coinCollectedBone = mainSkeleton.skeleton.findBone("coinCollected");
        coinCollectedScoreBone = mainSkeleton.skeleton.findBone("coinCollectedScore");
        healthRemainingBone = mainSkeleton.skeleton.findBone("healthRemaining");
        healthRemainingScoreBone = mainSkeleton.skeleton.findBone("healthRemainingScore");
        totalScoreBone = mainSkeleton.skeleton.findBone("totalScore");
        dailyBestBone = mainSkeleton.skeleton.findBone("dailyBest");

    }

    @Override
    public void animationEventOfSkeleton(int animID, float trackTime, String eventName) {
        // The base class handles the event first; the popup gets it only while active.
        super.animationEventOfSkeleton(animID, trackTime, eventName);
        if (saveProgressPopUp != null && saveProgressPopUp.active) {
            saveProgressPopUp.onAnimationEvent(animID, trackTime, eventName);
        }
    }

    @Override
    public void onAnimationStateComplete(int trackIndex) {

        // When the kills or coins score animation ends, the pause restarts so the next counter
        // begins half a second later.
        if (altSkeletonLoaded && (trackIndex == score1Id || trackIndex == score2Id)) {
            countTimer.start();

        } else if (altSkeletonLoaded && trackIndex == score3Id) {
            SoundManager.playSoundSimple(366, false);
            mainSkeleton.setAnimation(score4Id, false);
            totalShown = true;
            mainSkeleton.skeleton.setAttachment("nextLevel", "nextLevel");
            return;

        } else if (altSkeletonLoaded && trackIndex == score4Id) {
            SoundManager.playSoundSimple(366, false);

        } else if (trackIndex == nextClickId) {

            // In the tally layout with the message still visible, Next opens view 510; on the last
            // level it saves stars and opens view 502; otherwise it moves to the next level and
            // saves coins.
            if (altSkeletonLoaded && ScreenLoading.isMessageVisible()) {
                Game.pushView(510);

            } else if (LevelInfo.getCurrentLevel().getIndex() >= ViewLevelSelect.levelCount - 1) {
                // Stars are the share of regular kills out of the kill streak as a percentage; 8
                // of 10 gives 80.
                LevelInfo.saveLevelStars((ScoreManager.getRegularKills() / ScoreManager.getKillStreak()) * 100);
                Game.pushView(502);
            } else {
                showRating = false;
                advanceToNextLevel();

                ScoreManager.saveCoins();
                GameManager.firstLaunch = true;
            }
            // Bullets are disposed on every Next path before the screen is left.
            CustomBulletManager.getInstance().dispose();
            return;

        } else if (trackIndex == watchAdsClickId) {

            // The double-coins reward comes through doubleRewardListener, not this class's own ad
            // callbacks.
            Game.showRewardedAd("DoubleEarnedReward", doubleRewardListener, "LvlClrScrn-DoubleEarnedReward");
            return;
        }

        // back to the idle loops once a one-shot animation has finished
        mainSkeleton.setAnimation(levelClearIdleId, true);
        victorySkeleton.setAnimation(victoryStarIdleId, true);
    }

    /**
     * Strict bounds with x as the left edge and y as the vertical centre; star1 with a 60×60
     * bitmap accepts x from 172 to 230 and y from 661 to 719.
     */
    public final boolean isPointInside(int x, int y, Point p, Bitmap b) {
        return (x > p.x && x < p.x + b.getWidth() && y > (p.y - b.getHeight() / 2) && y < (p.y + b.getHeight() / 2));
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdClosed() {

    }

    /**
     * Reward path for this class as listener: adds the combo total XP as currency type 1.
     */
    @Override
    public void onAdFailed() {

        Debug.logInfo("ADDED REWARD....");
        PlayerWallet.addCurrency(ComboManager.getTotalXp(), 1);
    }

    /**
     * Fires the activation event only when the experiment name contains "leaderboard"; both
     * outcomes show an 8-second debug toast.
     */
    public final void logExperimentActivation() {

        if (ExperimentInfoReader.getExperimentName().contains("leaderboard")) {
            try {
                DictionaryKeyValue params = new DictionaryKeyValue();
                params.put("experiment", ExperimentInfoReader.getExperimentName());
                params.put("variant", ExperimentInfoReader.getVariant());

                AnalyticsManager.logEvent("activateEvent", params, false);
                DebugScreenDisplay.showToast("activateEvent|" + "exp = " + ExperimentInfoReader.getExperimentName() + " variant = " + ExperimentInfoReader.getVariant(), 8000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            DebugScreenDisplay.showToast("Activation Event not fired since exp name not received from server", 8000);
    }

    /**
     * Stars up to the chosen rating draw filled in drawRatingPrompt.
     */
    public final void setUserRating(int rating) {

        userRating = rating;
        Game.playButtonSound();
    }

    public final void hideRatingPrompt() {

        showRating = false;
    }

    /**
     * Tally layout: counters stay hidden until they start, each score text appears once its
     * counter reaches its target, and the total appears after the health score animation.
     */
    public final void drawLevelClear(PolygonSpriteBatch polyBatch) {
        Bitmap.drawPixelInt(polyBatch, 0, GameGDX.viewportOffsetX - 20, GameManager.screenWidth, GameManager.screenHeight + ((-GameGDX.viewportOffsetX + 20) * 2), 0, 0, 0, 255);

        Bitmap.drawBitmapScaled(polyBatch, BitmapCacher.spareBitmap1, (GameManager.screenWidth / 2f) - BitmapCacher.spareBitmap1.getWidth() / 2f, (GameManager.screenHeight / 2f) - BitmapCacher.spareBitmap1.getHeight() / 2f, 1);
        SpineSkeleton.drawSkeleton(polyBatch, mainSkeleton.skeleton);


        if (topScore > 0) {
            secondaryFont.drawCenteredScaled(polyBatch, topScore + "", dailyBestBone.getWorldX(), dailyBestBone.getWorldY(), dailyBestBone.getScaleX());

        }
        primaryFont.drawCenteredScaled(polyBatch, "MISSION COMPLETE", currentLevelBone.getWorldX(), currentLevelBone.getWorldY(), currentLevelBone.getScaleX());

        enemiesKilledValue.drawValue(polyBatch, enemiesKilledBone);
        coinsValue.drawValue(polyBatch, coinCollectedBone);
        healthValue.drawValue(polyBatch, healthRemainingBone);
        if (enemiesKilledValue.isReached())
            secondaryFont.drawCenteredScaled(polyBatch, enemiesKilledText + "", enemiesKilledScoreBone.getWorldX(), enemiesKilledScoreBone.getWorldY(), enemiesKilledScoreBone.getScaleX());
        if (coinsValue.isReached())
            secondaryFont.drawCenteredScaled(polyBatch, coinsText + "", coinCollectedScoreBone.getWorldX(), coinCollectedScoreBone.getWorldY(), coinCollectedScoreBone.getScaleX());
        if (healthValue.isReached())
            secondaryFont.drawCenteredScaled(polyBatch, healthText + "", healthRemainingScoreBone.getWorldX(), healthRemainingScoreBone.getWorldY(), healthRemainingScoreBone.getScaleX());
        if (totalShown)
            secondaryFont.drawCenteredScaled(polyBatch, totalText + "", totalScoreBone.getWorldX(), totalScoreBone.getWorldY(), totalScoreBone.getScaleX());
    }

    /**
     * Plain layout: texts are centred on their bones by subtracting half the measured width and
     * half the line height. Labels are scaled by textScale and shifted 10 pixels left.
     */
    public final void drawLevelResults(PolygonSpriteBatch polyBatch) {
        Bitmap.drawPixelInt(polyBatch, 0, GameGDX.viewportOffsetX - 20, GameManager.screenWidth, GameManager.screenHeight + ((-GameGDX.viewportOffsetX + 20) * 2), 0, 0, 0, 255);

        Bitmap.drawBitmapScaled(polyBatch, BitmapCacher.spareBitmap1, (GameManager.screenWidth / 2f) - BitmapCacher.spareBitmap1.getWidth() / 2f, (GameManager.screenHeight / 2f) - BitmapCacher.spareBitmap1.getHeight() / 2f, 1);
        SpineSkeleton.drawSkeleton(polyBatch, mainSkeleton.skeleton);
        SpineSkeleton.drawSkeleton(polyBatch, victorySkeleton.skeleton);


        primaryFont.drawSnapped(missionName, polyBatch, currentLevelBone.getWorldX() - primaryFont.measureWidth(missionName) / 2.0f, currentLevelBone.getWorldY() - primaryFont.getLineHeight() / 2.0f);

        String coinStr = ScoreManager.getLevelCoins() + "";
        primaryFont.drawSnapped(coinStr, polyBatch, scoreBone.getWorldX() - primaryFont.measureWidth(coinStr) / 2.0f, scoreBone.getWorldY() - primaryFont.getLineHeight() / 2.0f);
        primaryFont.draw(polyBatch, GameStrings.coinsCollectedText, scoreTextBone.getWorldX() - primaryFont.measureWidth(GameStrings.coinsCollectedText) * textScale / 2.0f - 10, scoreTextBone.getWorldY() - primaryFont.getLineHeight() * textScale / 2.0f, textScale);
        primaryFont.draw(polyBatch, GameStrings.enemiesKilledText, enemiesKilledBone.getWorldX() - primaryFont.measureWidth(GameStrings.enemiesKilledText) * textScale / 2.0f - 10, enemiesKilledBone.getWorldY() - primaryFont.getLineHeight() * textScale / 2.0f, textScale);

        // Shows kills over kill streak, such as "8/10"; a checkpoint level always shows "1/1",
        // matching getMissionProgress.
        String killText = (int) ScoreManager.getRegularKills() + "/" + (int) ScoreManager.getKillStreak();
        if (LevelInfo.isCheckpointLevel(LevelInfo.getCurrentLevel().getIndex() + 1)) {
            killText = "1/1";
        }

        primaryFont.drawSnapped(killText, polyBatch, destroyedBone.getWorldX() - primaryFont.measureWidth(killText) / 2.0f, destroyedBone.getWorldY() - primaryFont.getLineHeight() / 2.0f);
        primaryFont.draw(polyBatch, "Double Coins", doubleCoinsBone.getWorldX() - primaryFont.measureWidth("Double Coins") * textScale / 2.0f, doubleCoinsBone.getWorldY() - primaryFont.getLineHeight() * textScale / 2.0f, textScale);

    }

    /**
     * Records the finished level: stars, currency source, completion, unlocking the next level
     * unless this is the last, and rank. It also decides whether to show the rating prompt and
     * logs Level_Clear.
     */
    public void onLevelComplete() {
        // The offline level wallet is credited only when a network connection is reported.
        if (com.taltavik.riextensions.utilities.Utility.isNetworkConnected())
            OfflineLevelWallet.addOfflineLevel();

        AssetsBundleManager.runCleanup();

        GameData.loadData();

        // set current level score
        LevelInfo.saveLevelStars((ScoreManager.getRegularKills() / ScoreManager.getKillStreak()) * 100);
        ScoreManager.sendCurrencySource("levelClear", ScoreManager.getLevelCoins(), LevelInfo.getCurrentLevel().getDisplayName());
        LevelInfo.getCurrentLevel().setCompleted(true);

        if (LevelInfo.getCurrentLevel().getIndex() < ViewLevelSelect.levelCount - 1) {
            LevelInfo.unlockNextLevel();
        }

        //Calculate the rank
        int kills = ScoreManager.getHitCount();
        int accuracy = (int) ScoreManager.accuracy.getAccuracy();
        // Rank comes from the hit count and the truncated accuracy.
        rank = InGameRankCalculater.calculateRank(kills, accuracy);

        // save best rank
        bestRank = LevelInfo.getLevelProgress(LevelInfo.getCurrentLevel());
        // Stored progress keeps the best rank; a lower new rank leaves it unchanged.
        if (rank > bestRank)
            bestRank = rank;
        LevelInfo.setLevelProgress(LevelInfo.getCurrentLevel(), bestRank);

        // The prompt shows only while the game is running and the level index has reached
        // rateMeLevel; each showing increments the prompt count, starting from a default of 0.
        showRating = PlatformService.isGameRunning() && LevelInfo.getCurrentLevel().getIndex() >= Game.rateMeLevel;

        if (showRating) {
            Storage.putString("rateAppPrompt", (Integer.parseInt(Storage.getString("rateAppPrompt", "0")) + 1) + "");
        }

        // save Current Coins
        Storage.putString("CoinsCollected", ScoreManager.getCoins() + "");
        // Level_Clear is logged only when the message is not visible; errors are logged and
        // ignored.
        if (!ScreenLoading.isMessageVisible())
            try {
                DictionaryKeyValue extraParams = new DictionaryKeyValue();
                extraParams.put("lives", "NA");
                extraParams.put("currency", ScoreManager.getCoins() + "");
                extraParams.put("level", LevelInfo.getCurrentLevel().getDisplayName() + "");
                extraParams.put("unlockedLevel", LevelInfo.getLastUnlockedLevel());
                extraParams.put("attempt", ViewGameplay.gameplayTickCount);
                AnalyticsManager.logEvent("Level_Clear", extraParams, false);
            } catch (Exception e) {
                Debug.logInfo("Error While Creating Analytics Level clear Event");
            }
    }

    /**
     * Marks the level complete, starts the next one by index and pushes view 12121.
     */
    public final void advanceToNextLevel() {
        LevelInfo.getCurrentLevel().setCompleted(true);
        LevelInfo.startLevelById(LevelInfo.getNextLevel().getIndex());
        Game.pushView(12121);
    }

    public final void drawRatingPrompt(PolygonSpriteBatch polyBatch) {
        Bitmap bitmapIcon = BitmapCacher.rateUsBaseBitmap;
        // The prompt base is centred on centerPoint; the texts below sit at fractions of its
        // height above the centre (0.37, 0.15 and 0) and are scaled by 1.2 or 1.1.
        Bitmap.drawBitmap(polyBatch, bitmapIcon, centerPoint.x - bitmapIcon.getWidth() / 2, centerPoint.y - BitmapCacher.rateUsBaseBitmap.getHeight() / 2);
        Game.fontGroup1.draw(polyBatch, "FEEDBACK", centerPoint.x - (Game.fontGroup1.measureWidth("FEEDBACK") * 1.2f) / 2.0f, centerPoint.y - BitmapCacher.rateUsBaseBitmap.getHeight() * 0.37f - Game.fontGroup1.getLineHeight() * 1.2f / 2.0f, 1.2f);

        Game.fontGroup2.draw(polyBatch, "LOVING IT?", centerPoint.x - (Game.fontGroup2.measureWidth("LOVING IT?") * 1.1f) / 2.0f, centerPoint.y - BitmapCacher.rateUsBaseBitmap.getHeight() * 0.15f - Game.fontGroup2.getLineHeight() * 1.1f / 2.0f, 1.1f);
        Game.fontGroup2.draw(polyBatch, "RATE YOUR EXPERIENCE", centerPoint.x - (Game.fontGroup2.measureWidth("RATE YOUR EXPERIENCE") * 1.1f) / 2.0f, centerPoint.y + BitmapCacher.rateUsBaseBitmap.getHeight() * 0.0f - Game.fontGroup2.getLineHeight() * 1.1f / 2.0f, 1.1f);

        // Star n is drawn filled when userRating is at least n, so a rating of 3 fills the first
        // three stars.
        if (userRating > 0)
            Bitmap.drawBitmap(polyBatch, BitmapCacher.reviewFullBitmap, star1Point.x, star1Point.y);
        else {
            Bitmap.drawBitmap(polyBatch, BitmapCacher.reviewEmptyBitmap, star1Point.x, star1Point.y);
        }

        if (userRating > 1)
            Bitmap.drawBitmap(polyBatch, BitmapCacher.reviewFullBitmap, star2Point.x, star2Point.y);
        else {
            Bitmap.drawBitmap(polyBatch, BitmapCacher.reviewEmptyBitmap, star2Point.x, star2Point.y);
        }

        if (userRating > 2)
            Bitmap.drawBitmap(polyBatch, BitmapCacher.reviewFullBitmap, star3Point.x, star3Point.y);
        else {
            Bitmap.drawBitmap(polyBatch, BitmapCacher.reviewEmptyBitmap, star3Point.x, star3Point.y);
        }

        if (userRating > 3)
            Bitmap.drawBitmap(polyBatch, BitmapCacher.reviewFullBitmap, star4Point.x, star4Point.y);
        else {
            Bitmap.drawBitmap(polyBatch, BitmapCacher.reviewEmptyBitmap, star4Point.x, star4Point.y);
        }

        if (userRating > 4)
            Bitmap.drawBitmap(polyBatch, BitmapCacher.reviewFullBitmap, star5Point.x, star4Point.y);
        else {
            Bitmap.drawBitmap(polyBatch, BitmapCacher.reviewEmptyBitmap, star5Point.x, star5Point.y);
        }

        closeButton.draw(polyBatch);
    }

    public final void updateCountingAnimation() {
        // When the pause timer fires, counting starts, the timer stops, and the counting sound 367
        // starts looping.
        if (countTimer.advanceFrame()) {
            isCounting = true;
            countTimer.stop();
            SoundManager.playSoundSimple(367, true);
        }

        if (isCounting) {

            // Counters run one at a time, in order: kills, then coins, then health. When one
            // finishes, counting stops, sound 367 stops, its score animation plays and sound 366
            // plays.
            if (!enemiesKilledValue.isReached()) {
                if (enemiesKilledValue.stepTowardTarget()) {
                    isCounting = false;
                    SoundManager.stopSound(367);
                    mainSkeleton.setAnimation(score1Id, false);
                    SoundManager.playSoundSimple(366, false);
                }
            } else if (!coinsValue.isReached()) {
                if (coinsValue.stepTowardTarget()) {
                    isCounting = false;
                    SoundManager.stopSound(367);
                    mainSkeleton.setAnimation(score2Id, false);
                    SoundManager.playSoundSimple(366, false);
                }
            } else if (!healthValue.isReached()) {
                if (healthValue.stepTowardTarget()) {
                    mainSkeleton.setAnimation(score3Id, false);
                    isCounting = false;
                    SoundManager.stopSound(367);
                    SoundManager.playSoundSimple(366, false);
                }
            }
        }

        // Hides the nextLevel attachment on every update until the total is shown.
        if (!totalShown)
            mainSkeleton.skeleton.setAttachment("nextLevel", null);
    }

    /**
     * Counter shown during the tally. A current value of -1 means it has not started, which hides
     * it, and a target of 0 still has to count up from -1.
     */
    public class IncrementingValue {
        public float current;
        public float target;

        public IncrementingValue(float value) {
            target = value;
            current = -1;
        }

        public boolean isReached() {
            // Exact equality holds only after stepTowardTarget snaps current to target.
            return current == target;
        }

        public void drawValue(PolygonSpriteBatch polyBatch, Bone bone) {
            // Negative values are hidden, so the first steps up from -1 draw nothing; shown values
            // are truncated to int.
            if (current < 0)
                return;
            primaryFont.drawCenteredScaled(polyBatch, (int) current + "", bone.getWorldX(), bone.getWorldY(), bone.getScaleX());
        }

        public boolean stepTowardTarget() {

            // Each call moves current toward target by a factor of 0.1 and snaps to target within
            // 0.1, which is when it returns true.
            current = Utility.lerp(current, target, 0.1f);
            if (Math.abs(current - target) > 0.1f) {
                return false;
            }

            current = target;
            return true;

        }
    }
}
