/*
 * Shows a scrollable list of per-level leaderboard panels, one for each entry in LevelInfo.levels.
 * Scores come from a server response fetched on a background thread, or from a static cached
 * response. The constructor builds the panels and starts loading; when no player name is stored,
 * it first waits on nameEntryTimer to ask for one through text input id 111. The response is
 * parsed on the main thread into leaderBoardInfos and the panels, and onScoresLoaded then picks
 * the visible range and scrolls to a target panel. Each frame, updateLogic applies scroll
 * momentum, recomputes the visible range, restacks the panels and updates the skeletons, while the
 * touch handlers feed scrollVelocity and route taps to panel buttons or the close box.
 */
package com.taltavik.newgameproject.LeaderboardSprint;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;

public class ViewLeaderBoard extends GameView implements Runnable, AnimationEventListener {
    /**
     * Hashes of the screen skeleton's animation names: enter plays once and then idle loops, and
     * when exit completes the level-select view is pushed.
     */
    public static final int animIdle = PlatformService.hashString("idle");
    public static final int animExit = PlatformService.hashString("exit");
    public static final int animEnter = PlatformService.hashString("enter");
    private SkeletonResources tabResources;
    private ArrayList panels;
    private SpineSkeleton screenSkeleton;
    private CollisionSpine screenCollision;
    /**
     * -999 means no pointer is captured; onTouchDragged captures one and onTouchUp releases it.
     */
    int touchPointer = -999;
    /**
     * Added to every visible panel's drag offset each frame after clamping, then eased toward zero
     * with weight scrollVelocityLimit.
     */
    float scrollVelocity = 0;
    public float scrollVelocityLimit = 0.1f;
    /**
     * -1 means no range yet. updateVisibleRange sets the first to 0 and the last to the end of the
     * leading run of panels with a positive leader score, and rendering, scrolling and taps only
     * touch this range.
     */
    int firstVisiblePanel = -1, lastVisiblePanel = -1;
    /**
     * Set at most once by updatePanelStates; onScoresLoaded scrolls to it when no other target
     * applies.
     */
    int currentLevelPanel = -1;
    /**
     * Static, so parsed scores outlive this view; keyed by 1-based level id with LeaderBoardInfo
     * values. loadScoresOrFetch reuses it when it is non-empty.
     */
    public static DictionaryKeyValue leaderBoardInfos;
    /**
     * Mode values from the second part of the response, indexed by 0-based panel and passed to
     * updateLeaderboard as levelCleared.
     */
    public static ArrayList challengeLevelIds;
    public float panelStartY;
    /**
     * The last server response, kept static so a later instance can parse it again without a new
     * request.
     */
    public static String responseData = "";

    private int lastTouchY;
    /**
     * Sum of the absolute scroll velocities during the current touch; above 10, the release counts
     * as a drag rather than a tap.
     */
    int dragDistance;
    /**
     * loading, hasError and dataReady choose what renderUI draws; they are written both from the
     * response callback and on the main thread.
     */
    private boolean hasError;
    private boolean loading;
    private boolean dataReady;
    String scoreSubmission;
    Timer dotsTimer;
    String loadingDots = "";
    int dotCount;

    Bitmap background;
    GameFont whiteFont;
    GameFont yellowFont;
    GameFont coinsFont;
    String landingSource = "NA";
    Timer nameEntryTimer;
    /**
     * When true, loadScoresOrFetch discards the cached scores and fetches again.
     */
    public static boolean fetchBlocked = false;
    /**
     * Limits failure reporting to the first loading failure of each view instance.
     */
    private boolean analyticsFailureSent;
    private boolean layoutDone;

    public boolean freeChallengeAvailable;

    /**
     * Static, so it can be set before the view is built; onScoresLoaded reads it.
     */
    public static void setFocusPanelIndex(int index) {
        ViewLeaderBoard.focusPanelIndex = index;
    }

    /**
     * Panel index to scroll to after loading when the loading screen gives no message code; -1
     * means none.
     */
    static int focusPanelIndex = -1;

    public ViewLeaderBoard() {
        // Drives the animated dots after "Loading"; onScoresLoaded stops it.
        dotsTimer = new Timer(0.7f);
        dotsTimer.start();

        SkeletonResources screenSkeletonRes = new SkeletonResources("Images/GUI/leaderboard/screen/", 0.9f);
        screenSkeleton = new SpineSkeleton(this, screenSkeletonRes);
        screenSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        screenSkeleton.skeleton.setY(GameGDX.viewportOffsetX);
        screenCollision = new CollisionSpine(screenSkeleton.skeleton);
        screenSkeleton.setAnimation(animEnter, false);

        tabResources = new SkeletonResources("Images/GUI/leaderboard/tab/", 0.9f);

        panels = new ArrayList();
        challengeLevelIds = new ArrayList();
        // Panels start 22% of the screen height below the viewport offset, e.g. offset 0 and
        // height 800 give 176; getPanelStartY uses this value as the upper scroll limit.
        panelStartY = GameGDX.viewportOffsetX + GameManager.screenHeight * 0.22f;

        // One panel per level, first placed 300 apart; layoutPanels later restacks them by their
        // real heights every frame.
        for (int i = 0; i < LevelInfo.levels.size(); i++) {
            panels.add(new LeaderBoardPanel(i, getPanelOriginX() + GameManager.screenWidth / 2.0f, panelStartY + i * 300));
        }
        // An instance built earlier may already have filled it, which lets loadScoresOrFetch skip
        // the request.
        if (leaderBoardInfos == null) {
            leaderBoardInfos = new DictionaryKeyValue();
        }

        background = new Bitmap("Images/GUI/leaderboard/bg1.png");
        // A font that fails to load stays null; the exception is only printed.
        try {
            whiteFont = new GameFont("Images/GUI/leaderboard/leaderBoard_white/fonts");
            yellowFont = new GameFont("Images/GUI/leaderboard/leaderBoard_yellow/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a stored player name the fetch is deferred: when this timer fires, updateLogic
        // shows the name prompt, and onTextInput starts loading once a valid name arrives.
        nameEntryTimer = new Timer(Timer.framesToSecondsInt(10));
        logLeaderboardImpression();
        if (PlayerDataManager.isPlayerNameSet()) {
            loadScoresOrFetch();
        } else {
            nameEntryTimer.start();
        }

        freeChallengeAvailable = false;
        // The default stored value -1 means a free challenge was never used. Otherwise one becomes
        // available once more than 1440 × 60 × 1000 = 86,400,000 ms, one day, have passed. A
        // non-numeric stored value makes parseLong throw here.
        long lastFreeChallengeTime = Long.parseLong(Storage.getString("lastFreeChallengeTime", "-1"));
        if (lastFreeChallengeTime == -1) {
            freeChallengeAvailable = true;
        } else if (PlatformService.getCurrentTime() - lastFreeChallengeTime > (1440L * 60L * 1000L)) {
            freeChallengeAvailable = true;
        }

        try {
            coinsFont = new GameFont("fonts/leaderBoard_coins/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initialize() {
        // Switching to exit makes animationStateCompleteOfSkeleton push the level-select view when
        // the animation finishes.
        screenSkeleton.setAnimation(animExit, false);
    }

    private void parseScoresOnMainThread() {
        // Parsing changes panels and skeletons, so it runs directly only on the main thread; calls
        // from the fetch thread are queued with Gdx.app.postRunnable. Any exception, such as one
        // from a malformed response, puts the view into the error state and reports the failure.
        if (Thread.currentThread().getId() == GameGDX.mainThreadId) {
            try {
                parseScores();
            } catch (Exception e) {
                loading = false;
                dataReady = false;
                hasError = true;
                reportLoadingFailure("parsingError", landingSource);
            }
        } else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        parseScores();
                    } catch (Exception e) {
                        loading = false;
                        dataReady = false;
                        hasError = true;
                        reportLoadingFailure("parsingError", landingSource);
                    }
                }
            });
        }
    }

    /**
     * Uses the same flag reset as fetchScoresAsync; the loading text stays until the response
     * callback changes the flags.
     */
    private void beginLoadingFetch() {
        hasError = false;
        loading = true;
        dataReady = false;
        fetchScoresAsync();
    }



    @Override
    public void renderGame(PolygonSpriteBatch g, float f) {

    }

    @Override
    public void render3D(ModelBatch mb) {

    }

    @Override
    public void renderUI(PolygonSpriteBatch g) {
        Bitmap.drawBitmapRotated(g, background, getPanelOriginX() + GameManager.screenWidth / 2.0f - background.getWidth() / 2f, GameGDX.viewportOffsetX, background.getWidth() / 2f, 0, 0, 1, 1);

        // Loading text has priority. Panels draw only when there is no error and a visible range
        // exists; in every other case the error message is drawn, including a finished load in
        // which no panel has a positive leader score.
        if (loading) {
            Game.fontGroup2.drawSnapped("Loading " + loadingDots, g, GameManager.screenWidth / 2.0f - Game.fontGroup1.measureWidth("Loading") / 2f + getPanelOriginX(), GameManager.screenHeight / 2 - Game.fontGroup1.getLineHeight() / 2);
        } else if (!hasError && !(firstVisiblePanel == -1 && lastVisiblePanel == -1)) {
            if (dataReady && firstVisiblePanel > -1 && lastVisiblePanel > -1) {
                for (int i = firstVisiblePanel; i <= lastVisiblePanel; i++) {
                    ((LeaderBoardPanel) panels.get(i)).drawPanel(g);
                }
            }
            SpineSkeleton.drawSkeleton(g, screenSkeleton.skeleton);
            screenCollision.debugDraw(g, Point.ZERO);
            return;
        } else {
            Game.fontGroup2.drawSnapped("Could not load scores", g, GameManager.screenWidth / 2.0f - Game.fontGroup2.measureWidth("Could not load scores") / 2f + getPanelOriginX(), GameManager.screenHeight / 2);
            Game.fontGroup2.drawSnapped("Please Try Again later..", g, GameManager.screenWidth / 2.0f - Game.fontGroup2.measureWidth("Please Try Again later..") / 2f + getPanelOriginX(), GameManager.screenHeight / 2 + Game.fontGroup2.lineHeight);
        }
        SpineSkeleton.drawSkeleton(g, screenSkeleton.skeleton);
        screenCollision.debugDraw(g, Point.ZERO);
    }

    @Override
    public void updateGame() {

    }

    @Override
    public void updateLogic() {
        // Each time dotsTimer fires, dotCount cycles 0, 1, 2, 3, 0, so the suffix goes "", ". ",
        // ". . ", ". . . " and back.
        if (dotsTimer.advanceFrame()) {
            dotCount++;
            if (dotCount > 3) {
                dotCount = 0;
            }
            loadingDots = "";
            for (int i2 = 0; i2 < dotCount; i2++) {
                loadingDots += ". ";
            }
        }
        // Stopping the timer makes the prompt one-shot; it reappears only when onTextInput
        // restarts the timer after bad input. The toast id 111 is the one onTextInput accepts.
        if (nameEntryTimer.advanceFrame()) {
            nameEntryTimer.stop();
            GameGDX.instance.platform.showToast(111, "Set Your User Name, Max 8 characters");

        }

        // Order matters: momentum shifts the drag offsets, the range update re-poses the visible
        // skeletons, and layoutPanels then restacks the base positions for the next frame.
        updateScrollMomentum();
        updateVisibleRange();
        layoutPanels();
        screenSkeleton.update();
        screenCollision.updateBounds();
    }

    /**
     * Stacks panels from panelStartY by each panel's collision height, replacing the fixed 300
     * spacing. Drag offsets are stored separately, so scrolling survives the restacking.
     */
    private void layoutPanels() {
        float y = panelStartY;
        for (int i = 0; i < panels.size(); i++) {
            ((LeaderBoardPanel) panels.get(i)).positionY = y;
            y += ((LeaderBoardPanel) panels.get(i)).panelHeight;
        }
    }

    @Override
    public void onTouchDown(int p, int x, int y) {
        // Only the pointer captured in onTouchDragged scrolls; other pointers are ignored.
        if (touchPointer != p) {
            return;
        }
        // Blends the previous velocity with the finger's vertical move since the last event.
        scrollVelocity = Utility.lerp(scrollVelocity, y - lastTouchY, 0.5f);
        lastTouchY = y;
        // A blended velocity above 100 returns before dragDistance grows; negative velocities
        // always count by their size.
        if (scrollVelocity > 100) {
            return;
        }
        dragDistance += (int) Math.abs(scrollVelocity);

    }

    @Override
    public void onTouchDragged(int p, int x, int y) {
        // Captures the first pointer when none is held and resets the drag measure; calls made
        // while a pointer is captured do nothing.
        if (touchPointer != -999) {
            return;
        }
        touchPointer = p;
        lastTouchY = y;
        dragDistance = 0;
    }

    @Override
    public void onTouchUp(int p, int x, int y) {
        // Releasing the captured pointer after more than 10 units of movement ends the scroll and
        // keeps its velocity for momentum. Shorter touches, and releases of other pointers, fall
        // through as taps.
        if (touchPointer == p) {
            touchPointer = -999;
            if (dragDistance > 10) {
                return;
            }
        }
        // Every visible panel receives the tap, and each checks its own collision attachments.
        if (firstVisiblePanel > -1 && lastVisiblePanel > -1) {
            for (int i = firstVisiblePanel; i <= lastVisiblePanel; i++) {
                ((LeaderBoardPanel) panels.get(i)).handleTouch(x, y);
            }
        }
        scrollVelocity = 0;

        // Tapping the close box plays exit, and the view leaves when that animation completes.
        String hitRegion = screenCollision.getAttachmentNameAt(x, y);
        if (hitRegion.equals("closeBox")) {
            screenSkeleton.setAnimation(animExit, false);
        }
    }

    private void updateScrollMomentum() {
        // Needs at least two panels in range. A downward step that would move the first panel past
        // panelStartY is cut back to stop exactly there, and an upward step that would lift the
        // last panel's bottom above getLastPanelBottom is cut back the same way. Example: first
        // panel at 176, start 176 and velocity 30 give an excess of 30, so the velocity becomes 0.
        if (firstVisiblePanel > -1 && lastVisiblePanel > 0) {
            LeaderBoardPanel firstPanel = (LeaderBoardPanel) panels.get(firstVisiblePanel);
            LeaderBoardPanel lastPanel = (LeaderBoardPanel) panels.get(lastVisiblePanel);
            if (scrollVelocity > 0 && firstPanel.getCurrentY() + scrollVelocity > getPanelStartY()) {
                scrollVelocity -= Math.abs(firstPanel.getCurrentY() + scrollVelocity - getPanelStartY());
            } else if (scrollVelocity < 0 && lastPanel.getCurrentY() + lastPanel.panelCollision.getHeight() / 2.0f + scrollVelocity < getLastPanelBottom()) {
                scrollVelocity += Math.abs(lastPanel.getCurrentY() + lastPanel.panelCollision.getHeight() / 2.0f + scrollVelocity - getLastPanelBottom());
            }
            for (int i = firstVisiblePanel; i <= lastVisiblePanel; i++) {
                ((LeaderBoardPanel) panels.get(i)).addDragOffset(scrollVelocity);
            }

        }

        // Runs even without a visible range, so the velocity decays every frame.
        scrollVelocity = Utility.lerp(scrollVelocity, 0, scrollVelocityLimit);
    }

    @Override
    public void unloadResources() {

    }

    @Override
    public void onCommand(int command, int value, String[] params) {

    }

    @Override
    public void onPointerDown(int x, int y) {

    }

    @Override
    public void onPointerMoved(int x, int y) {

    }

    @Override
    public void onPointerUp(int x, int y) {

    }

    @Override
    public void onTextInput(int ip, String s) {
        // Only input for prompt id 111 is handled; null input is ignored without reopening the
        // prompt.
        if (ip == 111 && s != null) {
            // The regex also accepts an empty string, so emptiness is checked separately. Any
            // failure shows an error and restarts nameEntryTimer to ask again.
            if (!s.contains(" ") && isAlphanumeric(s) && !s.equals("")) {
                // Example: "pilot123" (8 characters) is saved, while "pilot1234" (9) is rejected.
                if (s.length() > 8) {
                    PlatformService.showInfoDialog("Error", "Please enter max 8 characters");
                    nameEntryTimer.start();
                } else {
                    PlayerDataManager.setPlayerName(s);
                    loadScoresOrFetch();
                }
            } else {
                PlatformService.showInfoDialog("Error", "Name cannot contain spaces or special characters");
                nameEntryTimer.start();
            }
        }
    }

    public static boolean isAlphanumeric(String str) {
        return str != null && str.matches("^[a-zA-Z0-9]*$");
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animation) {
        // Enter leads into the looping idle animation, and exit leaves for the level-select
        // screen.
        if (animation == animEnter) {
            screenSkeleton.setAnimation(animIdle, true);
        }
        if (animation == animExit) {
            Game.pushView(Constants.GUIScreenID.SCREEN_LEVEL_SELECT);
        }

    }

    @Override
    public void animationEventOfSkeleton(int animation, float trackTime, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int arg0, int arg1) {

    }

    @Override
    public void deallocate() {

        // Releases the coin font, tab resources, background and screen skeleton, and drops the
        // panel list.
        if (coinsFont != null) {
            coinsFont.dispose();
        }
        coinsFont = null;
        if (tabResources != null) {
            tabResources.dispose();
        }
        tabResources = null;
        if (background != null) background.dispose();
        background = null;
        panels.clear();
        panels = null;
        if (screenSkeleton != null) {
            screenSkeleton.dispose();
            screenSkeleton = null;
        }
    }

    /**
     * One leaderboard row for a level, drawn from its own skeleton that shares tabResources. Its
     * looping animation (locked, normal or golden) decides which texts drawPanel draws. Its price
     * and watch-ad boxes start challenge flows that finish in animationStateCompleteOfSkeleton.
     */
    class LeaderBoardPanel implements AnimationEventListener, AdEventListener, PendingItemListener {
        float offsetX, positionY;
        SpineSkeleton panelSkeleton;
        CollisionSpine panelCollision;
        Bone name1Bone, name2Bone, score1Bone, score2Bone, levelBone, missionBone, challengeBone, priceBone;
        /**
         * lockedPanelAnim and panelAnim hash the same name, so a panel still on its initial
         * animation counts as locked in drawPanel and refreshPosition until updateLeaderboard or
         * setPreviewEntry changes it.
         */
        final int lockedPanelAnim = PlatformService.hashString("panel");
        final int normalPanelAnim = PlatformService.hashString("normalPanel");
        final int goldenPanelAnim = PlatformService.hashString("goldenPanel");
        final int goldenEntryAnim = PlatformService.hashString("goldenPanel_entry");
        final int panelAnim = PlatformService.hashString("panel");
        final int challengeClickAnim = PlatformService.hashString("challengeClick");
        final int watchAdClickAnim = PlatformService.hashString("watchAdClick");
        private int currentAnim = 0;
        private String leaderName = "No Leader yet";
        private int leaderScore = 0;
        private int playerScore = 0;
        private float dragOffset = 0f;
        int levelIndex;
        int scoreMode;
        public float panelHeight = 0;
        public boolean isPlayable;
        int challengeCost;
        boolean pendingRefresh;

        LeaderBoardPanel(int levelIndex, float offSetX, float positionY) {

            this.levelIndex = levelIndex;
            panelSkeleton = new SpineSkeleton(this, tabResources);
            panelCollision = new CollisionSpine(panelSkeleton.skeleton);
            currentAnim = panelAnim;
            panelSkeleton.setAnimation(currentAnim, true);

            offsetX = offSetX;

            this.positionY = positionY;
            name1Bone = this.panelSkeleton.skeleton.findBone("name1");
            name2Bone = this.panelSkeleton.skeleton.findBone("name2");
            score1Bone = this.panelSkeleton.skeleton.findBone("score1");
            score2Bone = this.panelSkeleton.skeleton.findBone("score2");
            levelBone = this.panelSkeleton.skeleton.findBone("level");
            missionBone = this.panelSkeleton.skeleton.findBone("mission");
            challengeBone = this.panelSkeleton.skeleton.findBone("challenge");


            // Example: when getLastUnlockedLevel() returns 5, indices 0 to 3 are playable.
            isPlayable = levelIndex < LevelInfo.getLastUnlockedLevel() - 1;
            // The last level counts as playable once it has been unlocked
            if (LevelInfo.getLastUnlockedLevel() - 1 == 219 && levelIndex == 219)
                isPlayable = true;
            challengeCost = LeaderboardValues.getCost(levelIndex);

            // The price text is drawn at the same "challenge" bone as challengeBone.
            priceBone = panelSkeleton.skeleton.findBone("challenge");

            // The skeleton is posed once so that the collision bounds, and thus panelHeight, are
            // valid before layoutPanels first stacks the panels.
            panelSkeleton.update();
            panelCollision.updateBounds();
            panelHeight = this.panelCollision.getHeight();
        }

        @Override
        public void animationEventOfSkeleton(int animation, float trackTime, String eventName) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int arg0, int arg1) {

        }

        @Override
        public void animationStateCompleteOfSkeleton(int animation) {

            // Click animations act only when they finish, after which the panel returns to its
            // looping animation. The ad path passes this panel as the listener, and its onAdFailed
            // sets pendingRefresh.
            if (animation == watchAdClickAnim) {
                logChallengeClick("withAd");
                panelSkeleton.setAnimation(currentAnim, true);
                Game.showRewardedAd("leaderBoardChallenge", this, "leaderBoardChallenge");
                return;
            }
            if (animation == challengeClickAnim) {
                logChallengeClick("withCoins");
                panelSkeleton.setAnimation(currentAnim, true);
                // Coins are deducted before the level starts. When short, the challenge is
                // registered as pending shop item "challenge_<levelIndex>" with this panel as the
                // listener, so a later onPendingItem starts the level.
                if (ScoreManager.getCoins() >= challengeCost) {
                    ScoreManager.setCoins(ScoreManager.getCoins() - challengeCost);
                    startLevel();
                } else {
                    ShopManagerV2.setPendingItem("challenge_" + levelIndex, challengeCost, this);
                    onInsufficientFunds(0, challengeCost, "leaderboard");
                }
                return;
            }
            // The one-shot golden entry played by setPreviewEntry settles into the looping golden
            // animation.
            if (animation == goldenEntryAnim) {
                currentAnim = goldenPanelAnim;
                panelSkeleton.setAnimation(currentAnim, true);

            }
        }

        @Override
        public void onPendingItem(String itemId) {
            startLevel();
        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdFailed() {
            // The next refreshPosition while the panel is on screen starts the level.
            pendingRefresh = true;
        }

        void addDragOffset(float amount) {
            dragOffset += amount;
        }

        public void startLevel() {

            LevelInfo.startLevelById(levelIndex);
            // onScoresLoaded later reads ScreenLoading's message code as the panel to focus.
            ScreenLoading.setMessage("" + leaderName, levelIndex);
            Game.pushView(12121);
            panelSkeleton.setAnimation(currentAnim, true);

        }


        float getCurrentY() {
            return positionY + dragOffset;
        }

        /**
         * Panels are culled using the same vertical bounds as refreshPosition: from
         * viewportOffsetX down to screenHeight - viewportOffsetX + 100.
         */
        public void drawPanel(PolygonSpriteBatch g) {
            if (positionY + dragOffset > GameManager.screenHeight - GameGDX.viewportOffsetX + 100 || positionY + dragOffset < GameGDX.viewportOffsetX) {
                return;
            }
            SpineSkeleton.drawSkeleton(g, panelSkeleton.skeleton);
            // Golden panels show the player's own name beside leaderScore, which updateLeaderboard
            // and setPreviewEntry have already replaced with the player's score.
            if (currentAnim == goldenPanelAnim || currentAnim == goldenEntryAnim) {
                yellowFont.drawCenteredScaled(g, "" + PlayerDataManager.getPlayerName(), name1Bone.getWorldX(), name1Bone.getWorldY(), name1Bone.getScaleX());
                yellowFont.drawCenteredScaled(g, "" + leaderScore, score1Bone.getWorldX(), score1Bone.getWorldY(), score1Bone.getScaleX());
            } else if (currentAnim == normalPanelAnim || currentAnim == lockedPanelAnim) {

                yellowFont.drawCenteredScaled(g, "" + leaderName, name1Bone.getWorldX(), name1Bone.getWorldY(), name1Bone.getScaleX());
                yellowFont.drawCenteredScaled(g, "" + leaderScore, score1Bone.getWorldX(), score1Bone.getWorldY(), score1Bone.getScaleX());
                // Locked panels show "Level Locked" and no player score; normal panels show "You"
                // and the player's top score.
                String name2String = currentAnim == lockedPanelAnim ? "Level Locked" : "You";
                whiteFont.drawCenteredScaled(g, name2String, name2Bone.getWorldX(), name2Bone.getWorldY(), name2Bone.getScaleX());
                String score2String = currentAnim == lockedPanelAnim ? "" : "" + playerScore;
                whiteFont.drawCenteredScaled(g, "" + score2String, score2Bone.getWorldX(), score2Bone.getWorldY(), score2Bone.getScaleX());
                coinsFont.drawCenteredScaled(g, "`" + challengeCost, priceBone.getWorldX(), priceBone.getWorldY(), priceBone.getScaleY());
            }
            Game.fontGroup2.drawCenteredScaled(g, "Mission", missionBone.getWorldX(), missionBone.getWorldY(), missionBone.getScaleX());
            Game.fontGroup2.drawCenteredScaled(g, "" + (levelIndex + 1), levelBone.getWorldX(), levelBone.getWorldY(), levelBone.getScaleX());

        }

        public void logChallengeClick(String sink) {
            try {
                com.taltavik.platform.DictionaryKeyValue params = new com.taltavik.platform.DictionaryKeyValue();
                // place is the screen shown before the leaderboard, sink is "withAd" or
                // "withCoins", and level is 1-based.
                params.put("place", getScreenName(GameManager.previousViewId));
                params.put("sink", sink);
                params.put("level", levelIndex + 1);
                AnalyticsManager.logEvent("challengeClicked", params, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void handleTouch(int x, int y) {
            // Taps on non-playable panels are ignored. A click animation is not restarted while it
            // is playing, so repeated taps start only one challenge flow.
            String hitAttachment = panelCollision.getAttachmentNameAt(x, y);

            if (!isPlayable) {
                return;
            }
            if (hitAttachment.equals("watchAd_Box")) {
                if (panelSkeleton.currentAnimationId != watchAdClickAnim) {
                    panelSkeleton.playAnimation(watchAdClickAnim, 1);
                }
            } else if (hitAttachment.equals("priceBox")) {
                if (panelSkeleton.currentAnimationId != challengeClickAnim) {
                    panelSkeleton.playAnimation(challengeClickAnim, 1);
                }
            }
        }

        void resetDragOffset() {
            dragOffset = 0;
        }

        void updateLeaderboard(String leaderName, int leaderScore, int levelCleared) {
            this.leaderName = leaderName;
            this.leaderScore = leaderScore;
            this.scoreMode = levelCleared;
            playerScore = PlayerDataManager.getTopScore(levelIndex);
            // Example: leader 900 and player 1000 give the golden loop with leaderScore 1000.
            // Leader 1000 and player 900 with mode 0 give normal, or locked when the panel is not
            // playable.
            if (levelCleared == 1 || playerScore > leaderScore) {
                currentAnim = goldenPanelAnim;
                this.leaderScore = playerScore;
            } else {
                if (!isPlayable) {
                    currentAnim = lockedPanelAnim;
                } else {
                    currentAnim = normalPanelAnim;
                }
            }
            panelSkeleton.setAnimation(currentAnim, true);

            // A mode change can change the panel's size, so the height is measured again for
            // layoutPanels.
            panelSkeleton.update();

            panelCollision.updateBounds();
            panelHeight = this.panelCollision.getHeight();
        }

        void setPreviewEntry(String leaderName, int leaderScore, int levelCleared) {
            this.leaderName = leaderName;
            this.leaderScore = leaderScore;
            this.scoreMode = levelCleared;
            playerScore = PlayerDataManager.getTopScore(levelIndex);
            // Same rule as updateLeaderboard, but the golden case plays the one-shot entry
            // animation, and the height is not measured again.
            if (levelCleared == 1 || playerScore > leaderScore) {
                currentAnim = goldenEntryAnim;
                panelSkeleton.setAnimation(currentAnim, false);
                this.leaderScore = playerScore;
            } else {
                currentAnim = normalPanelAnim;
                panelSkeleton.setAnimation(currentAnim, true);
            }

        }

        private void refreshPosition() {
            // Off-screen panels keep their old skeleton pose; the bounds are the same as in
            // drawPanel.
            if (positionY + dragOffset > GameManager.screenHeight - GameGDX.viewportOffsetX + 100 || positionY + dragOffset < GameGDX.viewportOffsetX) {
                return;
            }

            // Deferred start requested by onAdFailed; the flag is cleared after startLevel.
            if (pendingRefresh) {
                startLevel();
                pendingRefresh = false;
            }


            if (currentAnim == lockedPanelAnim) {
                panelSkeleton.skeleton.setAttachment("lock", "lock");
            } else {
                panelSkeleton.skeleton.setAttachment("lock", null);

            }

            // The base position and drag offset are combined here for both drawing and hit
            // testing.
            panelSkeleton.skeleton.setPosition(getPanelOriginX() + offsetX, positionY + dragOffset);

            panelSkeleton.update();

            panelCollision.updateBounds();
        }
    }


    /**
     * run() executes on the new thread and posts the request, while the flags make renderUI show
     * the loading text.
     */
    private void fetchScoresAsync() {
        hasError = false;
        dataReady = false;
        loading = true;
        new Thread(this).start();
    }


    private void updatePanelStates() {
        if (firstVisiblePanel > -1 && lastVisiblePanel > -1) {
            for (int i = firstVisiblePanel; i <= lastVisiblePanel; i++) {
                ((LeaderBoardPanel) panels.get(i)).refreshPosition();
                // Picks the first refreshed panel with no player score whose level index is not
                // beyond the last unlocked level.
                if (((LeaderBoardPanel) panels.get(i)).playerScore == 0 && currentLevelPanel == -1) {
                    Level level = LevelInfo.getLevelByNumber(i);
                    if (level != null && level.getIndex() <= LevelInfo.getLastUnlockedLevel()) {
                        currentLevelPanel = i;
                    }
                }
            }
        }
    }

    public void onScoresLoaded() {
        // Costs and UUID come first, then panels are reset to their base positions and the visible
        // range is computed before a scroll target is chosen.
        dotsTimer.stop();
        LeaderboardValues.parseCosts();
        loadUuid();
        refreshPanelPositions();
        updateVisibleRange();

        // Scroll target priority: first the panel index from the loading screen's message code,
        // shown as a golden preview entry if the player beat its leader; then focusPanelIndex;
        // then currentLevelPanel. Using the message code clears focusPanelIndex.
        if (ScreenLoading.getMessageCode() > -1) {
            int panelToDraw = ScreenLoading.getMessageCode();
            ViewLeaderBoard.setFocusPanelIndex(-1);
            layoutPanels();
            panelToDraw = ScreenLoading.getMessageCode();
            int leaderScore = ((LeaderBoardPanel) panels.get(panelToDraw)).leaderScore;
            if (PlayerDataManager.getTopScore(panelToDraw) > leaderScore) {
                ((LeaderBoardPanel) panels.get(panelToDraw)).setPreviewEntry(PlayerDataManager.getPlayerName(), PlayerDataManager.getTopScore(panelToDraw), 1);
            }
            scrollToPanel(panelToDraw);
        } else if (focusPanelIndex > -1) {
            layoutPanels();
            scrollToPanel(focusPanelIndex);
        } else if (firstVisiblePanel > -1 && lastVisiblePanel > -1 && currentLevelPanel > -1) {
            // Every panel whose leader the player has beaten locally switches to golden with the
            // player's score before scrolling.
            for (int i = 0; i < panels.size(); i++) {
                int leaderScore = ((LeaderBoardPanel) panels.get(i)).leaderScore;
                if (PlayerDataManager.getTopScore(i) > leaderScore) {
                    ((LeaderBoardPanel) panels.get(i)).updateLeaderboard(PlayerDataManager.getPlayerName(), PlayerDataManager.getTopScore(i), 1);
                }
            }
            scrollToPanel(currentLevelPanel);
        }
        Debug.logInfo("");
        layoutDone = true;
    }

    private float getPanelOriginX() {
        return 0;
    }

    /**
     * Drops all scroll offsets and restores the constructor layout, 300 apart from a recomputed
     * panelStartY.
     */
    private void refreshPanelPositions() {
        for (int i = 0; i < panels.size(); i++) {
            ((LeaderBoardPanel) panels.get(i)).resetDragOffset();
        }
        panelStartY = GameGDX.viewportOffsetX + GameManager.screenHeight * 0.22f;
        for (int i = 0; i < LevelInfo.levels.size(); i++) {
            ((LeaderBoardPanel) panels.get(i)).positionY = panelStartY + i * 300;
        }
    }

    private void updateVisibleRange() {
        // Example: leader scores 50, 30, 0, 40 give lastVisiblePanel 1; the panel with the zero
        // score and all later ones stay out of range. If the first panel has no score, the
        // previous values remain.
        for (int i = 0; i < panels.size(); i++) {
            if (((LeaderBoardPanel) panels.get(i)).leaderScore <= 0) break;
            lastVisiblePanel = i;
        }
        if (lastVisiblePanel >= 0) {
            firstVisiblePanel = 0;
        }
        updatePanelStates();
    }

    /**
     * The target panel is shifted toward the vertical middle of the screen. For example, with screenHeight
     * 800 and a panel at y 250, distanceFromCenter is +150. The shift is then clamped in the same
     * way as drag scrolling.
     */
    private void scrollToPanel(int panelIndex) {
        float distanceFromCenter = Utility.absoluteDifference(((LeaderBoardPanel) panels.get(panelIndex)).getCurrentY(), GameManager.screenHeight / 2.0f);
        // A panel above the middle gets a positive shift, and a panel below it gets a negative
        // one.
        float direction = ((LeaderBoardPanel) panels.get(panelIndex)).getCurrentY() < GameManager.screenHeight / 2.0f ? 1 : -1;
        distanceFromCenter *= direction;

        if (firstVisiblePanel > -1 && lastVisiblePanel > 0) {
            LeaderBoardPanel firstPanel = (LeaderBoardPanel) panels.get(firstVisiblePanel);
            LeaderBoardPanel lastPanel = (LeaderBoardPanel) panels.get(lastVisiblePanel);
            if (distanceFromCenter > 0 && firstPanel.getCurrentY() + distanceFromCenter > getPanelStartY()) {
                distanceFromCenter -= Math.abs(firstPanel.getCurrentY() + distanceFromCenter - getPanelStartY());
            } else if (distanceFromCenter < 0 && lastPanel.getCurrentY() + lastPanel.panelCollision.getHeight() / 2.0f + distanceFromCenter < getLastPanelBottom()) {
                distanceFromCenter += Math.abs(lastPanel.getCurrentY() + lastPanel.panelCollision.getHeight() / 2.0f + distanceFromCenter - getLastPanelBottom());
            }
            for (int i = firstVisiblePanel; i <= lastVisiblePanel; i++) {
                ((LeaderBoardPanel) panels.get(i)).addDragOffset(distanceFromCenter);
            }
        }

    }

    private float getLastPanelBottom() {

        // When the last ranged index is below 5, its panel's bottom edge is the limit; otherwise
        // the limit is 90% of the screen height, e.g. 720 for height 800.
        return lastVisiblePanel < 5 ? ((LeaderBoardPanel) panels.get(lastVisiblePanel)).positionY + ((LeaderBoardPanel) panels.get(lastVisiblePanel)).panelCollision.getHeight() / 2.0f : GameManager.screenHeight * 0.9f;
    }

    private float getPanelStartY() {
        return this.panelStartY;
    }

    public void loadScoresOrFetch() {
        // An empty cache or fetchBlocked triggers a network fetch; otherwise the static
        // responseData is parsed again.
        if (leaderBoardInfos.size() == 0 || fetchBlocked) {
            leaderBoardInfos.clear();
            beginLoadingFetch();
        } else {
            dataReady = true;
            loading = false;
            hasError = false;

            parseScoresOnMainThread();
        }
    }

    private void loadUuid() {
        // Uses the stored UUID, or lets GameManager generate one.
        if (Storage.getString("UUID", null) != null) {
            GameManager.uuid = Storage.getString("UUID", "");
        } else
            GameManager.generateUuid();
    }


    @Override
    public void run() {
        // Runs on the thread started by fetchScoresAsync.
        requestScoresFromServer(landingSource);
    }

    public String buildSubmitScores() {
        int levelCount = LevelInfo.levels.size();
        scoreSubmission = "";
        // One "level|score;" entry for each level with a positive top score, with the level
        // 1-based. Example: top scores 1200 for index 0 and 500 for index 2 give "1|1200;3|500;".
        // With no scores the result is "", and no submitScore parameter is sent.
        for (int i = 0; i < levelCount; i++) {
            int topScore = PlayerDataManager.getTopScore(i);
            if (topScore > 0) {
                String levelEntry = (i + 1) + "|" + topScore;
                scoreSubmission += levelEntry;
                scoreSubmission += ";";
            }
        }
        return scoreSubmission;
    }

    private String buildRequestQuery(String query) {
        String payload = "";
        // Non-desktop builds send the encoded platform post parameters; desktop builds send the
        // given query plus fixed version, name and device fields.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            payload = com.taltavik.riextensions.utilities.Utility.encodeParams(com.taltavik.riextensions.utilities.Utility.getPostParams());
        } else {
            payload = query;
            payload += "&appVersion=" + "150";
            payload += "&appName=" + "SF";
            payload += "&deviceUID=" + "desktopID";
        }
        return payload;
    }

    private void requestScoresFromServer(String source) {
        String postData = "";
        String baseQuery = "&packageName=com.example.skyforce1945&responseEntriesCount=" + 3 + "&levelEntriesCount=" + LevelInfo.levels.size();
        String submitScores = buildSubmitScores();
        // The body begins with the UUID and player name, followed by the built query and any
        // submitted scores.
        postData += "&UUID=" + GameManager.uuid + "&fname=" + PlayerDataManager.getPlayerName();
        Debug.logInfo("postData: " + postData);
        String extraPayload = "";
        if (!submitScores.equals("")) {
            extraPayload = "&submitScore=" + submitScores;
        }
        String query = buildRequestQuery(baseQuery);
        query += baseQuery;
        query += extraPayload;

        PlatformService.postToServerWithListener("https://scores.example/Leaderboards/skyforce1945.php", postData + query, new NetworkResponseListener() {
            @Override
            public void onResponse(String response) {
                Debug.logInfo("response:" + response);
                try {
                    // A non-null response is cached in the static responseData before parsing, so
                    // later instances can reuse it. A null response or an exception in this
                    // callback sets the error state.
                    if (response != null) {
                        responseData = response;
                        hasError = false;
                        dataReady = true;
                        loading = false;
                        parseScoresOnMainThread();
                    } else {
                        hasError = true;
                        loading = false;
                        dataReady = false;
                        reportLoadingFailure("NullResponse", source);
                    }
                    return;
                } catch (Exception e) {
                    hasError = true;
                    loading = false;
                    dataReady = false;
                    reportLoadingFailure("ExceptionWhileProcessingResponse", source);
                }
            }
        });
    }

    private void reportLoadingFailure(String reason, String source) {
        // Each report carries the failure reason and landingSource as place.
        if (analyticsFailureSent) return;
        try {
            analyticsFailureSent = true;
            com.taltavik.platform.DictionaryKeyValue dictionaryKeyValue = new com.taltavik.platform.DictionaryKeyValue();
            dictionaryKeyValue.put("place", source);
            dictionaryKeyValue.put("reason", reason);
            AnalyticsManager.logEvent("leaderboardLoadingFailed", dictionaryKeyValue, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logLeaderboardImpression() {
        try {
            com.taltavik.platform.DictionaryKeyValue map = new com.taltavik.platform.DictionaryKeyValue();
            String levelLandedFrom = "NA";
            // levelLandedFrom holds the 1-based current level only when the view is entered from
            // the level-clear screen; a failure while reading it leaves "NA".
            if (getScreenName(GameManager.previousViewId).equals("levelClear")) {
                try {
                    levelLandedFrom = "" + (LevelInfo.getCurrentLevel().getIndex() + 1);
                } catch (Exception e) {
                }
            }
            map.put("levelLandedFrom", levelLandedFrom);
            map.put("place", getScreenName(GameManager.previousViewId));
            // landingSource is later sent as place in failure reports.
            landingSource = getScreenName(GameManager.previousViewId);
            AnalyticsManager.logEvent("leaderboardImpression", map, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The response holds the score entries (four fields each) and the panel modes, separated by '-'
    private void parseScores() {
        // Example: "a|Ann|3|900-0|0|1" gives level 3 a score of 900 by Ann and challengeLevelIds
        // 0, 0, 1, and updates panel 2 with Ann, 900 and mode 1, so it turns golden. A missing '-'
        // part or a non-numeric field throws, and parseScoresOnMainThread handles the exception.
        String[] dataArray = responseData.split("-");
        String scoreData = dataArray[0];
        String creditsData = dataArray[1];
        String[] scoreEntries = scoreData.split("\\|");

        // Existing score lists are emptied but their entries are kept.
        if (leaderBoardInfos != null) {
            Object[] headerKeys = leaderBoardInfos.keys();
            for (int i = 0; i < headerKeys.length; i++) {
                ((LeaderBoardInfo) leaderBoardInfos.get(((Integer) headerKeys[i]))).scores.clear();
            }
        }
        // Each group of four fields holds the raw entry, the player name, the 1-based level id and
        // the score; a trailing group with fewer than four fields throws.
        for (int i = 0; i < scoreEntries.length; i += 4) {
            String scoreEntry = scoreEntries[i];
            int levelId = Integer.parseInt(scoreEntries[i + 2]);
            String playerName = scoreEntries[i + 1];
            int score = Integer.parseInt(scoreEntries[i + 3]);
            LeaderBoardInfo leaderBoardInfo = (LeaderBoardInfo) leaderBoardInfos.get(levelId);
            if (leaderBoardInfo != null) {
                leaderBoardInfo.addScore(new LeaderBoardInfoScore(playerName, scoreEntry, score));
            } else {
                leaderBoardInfo = new LeaderBoardInfo(levelId);
                leaderBoardInfo.addScore(new LeaderBoardInfoScore(playerName, scoreEntry, score));
                leaderBoardInfos.put(levelId, leaderBoardInfo);
            }
        }
        String[] creditEntries = creditsData.split("\\|");
        for (int i = 0; i < creditEntries.length; i++) {
            challengeLevelIds.add(Integer.valueOf(creditEntries[i]));
        }
        // Level id N maps to panel N-1, which takes its level's first stored score and the mode at
        // that panel index.
        Object[] scoreKeys = leaderBoardInfos.keys();
        for (int i = 0; i < scoreKeys.length; i++) {
            int index = (Integer) scoreKeys[i] - 1;
            LeaderBoardInfo leaderBoardInfo = (LeaderBoardInfo) leaderBoardInfos.get(((Integer) scoreKeys[i]));
            ((LeaderBoardPanel) panels.get(index)).updateLeaderboard(((LeaderBoardInfoScore) leaderBoardInfo.scores.get(0)).name, ((LeaderBoardInfoScore) leaderBoardInfo.scores.get(0)).score, (Integer) challengeLevelIds.get(index));
        }

        // Runs in the same main-thread call, so layout and scrolling happen right after the panels
        // are filled.
        onScoresLoaded();
    }

    public static ArrayList getScoresForLevel(int levelId) {
        try {
            if (leaderBoardInfos != null) {
                // Takes a 0-based level index; a level with no entry throws inside, and null is
                // returned.
                return ((LeaderBoardInfo) leaderBoardInfos.get(levelId + 1)).scores;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static void clearFocusPanelIndex() {
        // Clears the index set by setFocusPanelIndex.
        focusPanelIndex = -1;
    }
}
