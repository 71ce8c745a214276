/*
 * Drives the load that runs before gameplay. The first updateScreen call only resumes the platform
 * and returns. A later call from a thread whose name lacks "GLThread" runs every loading step in
 * one pass, raising the static loadProgress target through setProgress, which works in pixels of
 * bar width. drawForeground eases displayedProgress toward that target each frame, stretching the
 * fill image and moving the plane marker with it. updateScreen hands control to gameplay once
 * displayedProgress passes barWidth - 2. The static message fields let other code swap the
 * backdrop and suppress the level-start analytics event.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.LeaderboardSprint.LeaderboardValues;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LeaderboardSprint.RemoteConfigReader;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.SmokeTrailVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Trail;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.hud.HUDHelpPrompts;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.lightningBoltPool;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Loading screen shown before gameplay. updateScreen runs the whole asset load in one pass on a non-GL
 * thread; drawForeground animates the bar toward loadProgress, and once the shown fill nearly
 * reaches barWidth the gameplay view takes over.
 */
public class ScreenLoading extends Screen {

    public Bitmap loadingFill;
    /**
     * Holds -1 when no message is set; setMessage stores the caller's code and clearMessage
     * restores -1.
     */
    public static int messageCode = -1;
    /**
     * Fraction of the remaining gap that drawForeground closes on each frame: at 0.01 with a gap
     * of 200 px, the first frame moves the bar about 2 px.
     */
    public float progressIncrement = 0.01f;
    public Point fillPosition;
    public Point barPosition;
    public int barWidth;
    public Bitmap loadingBarFrame;
    public Bitmap lbPlaneImage;
    public Bitmap titleScreenImage;
    public Bitmap vsScreenImage;
    /**
     * Target fill in pixels, not percent: with barWidth 400, setProgress(50) stores 200. Because
     * it is static, pause resets it to 0 before each load.
     */
    public static float loadProgress;
    /**
     * Eased value that is drawn and checked against barWidth - 2 to end loading.
     */
    public float displayedProgress;
    public float progressStep;
    /**
     * Horizontal scale for the fill image, so its drawn width equals displayedProgress in pixels.
     */
    public float fillRatio;
    public GameFont loadingFont;
    public String loadingText;

    public static void preloadHook(){

    }

    /**
     * Together with assetsLoaded, splits updateScreen into phases; nothing in this class sets
     * either flag back to false.
     */
    public boolean threadStarted;
    public boolean assetsLoaded;
    public static long loadStartTime;
    public boolean loadingFlag;
    public Bitmap leftCornerFillImage;
    /**
     * Set to true by load and back to false by reset.
     */
    public static boolean isUnloading;
    /**
     * drawForeground tests this text separately from hasMessage: any non-empty value draws the
     * "YOU" caption and the message.
     */
    public static String message = "";
    public static boolean hasMessage;

    public static int getMessageCode() {
        return messageCode;
    }

    public static boolean isMessageVisible() {
        return hasMessage;
    }

    /**
     * Whether the level-clear screen shows its leaderboard: enabled remotely and the player has
     * unlocked at least the threshold level.
     */
    public static boolean isLeaderboardShown() {
        // For example, with the threshold at 5 and last unlocked level 4, this is false even when
        // the remote flag is on.
        return LeaderboardValues.getBoolean("showLeaderboardAtLevelClear") && LevelInfo.getLastUnlockedLevel() >=
                LeaderboardValues.getInt("leaderboardLevelThreshold");
    }

    /**
     * While hasMessage is true, drawForeground shows vsScreenImage instead of the title image and
     * sendLevelStartEvent sends nothing.
     */
    public static void setMessage(String message, int code) {
        ScreenLoading.message = message;
        hasMessage = true;
        ScreenLoading.messageCode = code;
    }

    public static void clearMessage() {
        message = "";
        hasMessage = false;
        messageCode = -1;
    }



    @Override
    public void onTouchDown(int x, int y, int pointerID) {
    }

    public float screenScale;
    public ScreenLoading(int id, GameView r) {
        super(id, r, "screenLoading");

        // Taller-than-1.78 screens stretch the backdrop vertically: at 1080x2400 the ratio is
        // 2.222, giving screenScale 2.222 / 1.77 ≈ 1.255. At 1080x1920 the ratio is 1.778, which
        // is not above 1.78, so the scale stays 1.0.
        if (Gdx.app.getGraphics().getHeight() / (float) Gdx.app.getGraphics().getWidth() > 1.78f) {
            screenScale = Gdx.app.getGraphics().getHeight() / (float) Gdx.app.getGraphics().getWidth();
            screenScale = screenScale / 1.77f;
        } else {
            screenScale = 1.0f;
        }

    }

    @Override
    public void updateScreen() {

        try {

            //called for loading only for the very first time.
            if (!threadStarted) {
                Debug.logInfo("loading screen startLoadingThread");

                // The first call does no loading; it only resumes the platform, marks the thread
                // as started and returns.
                PlatformService.resumeGame();

                threadStarted = true;

                return;
            }

			/* -- Loading Code -- */
            if (!assetsLoaded) {

                // Calls made on the render thread return here, so the loading steps below run only
                // when updateScreen is called from another thread.
                if(Thread.currentThread().getName().contains("GLThread"))
                    return;

                Game.loadingLevel = true;
                RemoteConfigReader.load();

                if (CustomBulletManager.instance != null)
                    CustomBulletManager.instance.initialize();


                GameManager.camera.panCamera(0);


                Debug.logInfo("Creating Atlas");

                loadStartTime = PlatformService.getCurrentTime();


                if (Bitmap.atlasesEmpty())
                    Bitmap.resetAtlases();

                // Help prompts are shown only when the current level's index equals
                // Level.totalLevels.
                if (LevelInfo.getCurrentLevel() != null && LevelInfo.getCurrentLevel().getIndex() == Level.totalLevels)
                    HUDHelpPrompts.showPrompts();


                BulletTrailPool.load();
                lightningBoltPool.initPool(); //Lightning Init

                // Packing mode is global Bitmap state that applies to bitmaps created afterwards,
                // so each switch must come before the loads it is meant to cover.
                Bitmap.setPacking(Bitmap.Packing.HUD);

                this.setProgress(0);


                Debug.logInfo("Init Controller");
                ControllerManager.reset(true);

                Bitmap.setPacking(Bitmap.Packing.DEFAULT);

                Debug.logInfo("Loading loadConfigFiles");
                // CONFIG FILES LOADED //
                PlayerSupplies.initializeMaps();
                ViewGameplay.setTimeScaleSmooth(1.0f, 1.f, 0.0f);

                ViewGameplay.loadStaticConfigs();


                this.setProgress(10);


                Debug.logInfo("Loading loadGeneralBitmaps");
                // GENERAL BITMAPS LOADED //
                BitmapCacher.loadGameplayAssets();

                Debug.logInfo("Loading loadViewGamePlayScreens");
                // VIEW-GAMEPLAY SCREENS LOADED //

                Bitmap.setPacking(Bitmap.Packing.NONE);
                // Overlay screens are built with packing set to NONE.
                createGameplayScreens();
                this.setProgress(15);

                Bitmap.setPacking(Bitmap.Packing.DEFAULT);


                Debug.logInfo("Loading initObjectPools");

                Bullet.initPlayerBulletPools();


                Debug.logInfo("Loading initVFXPool");
                VFX.initVFXPool(); //Init VFX
                Trail.createPool();
                SmokeTrailVFX.initVFXPool();  //Smoke Pool
                SpriteVFX.initVFXPool();

                this.setProgress(20);

                Debug.logInfo("Loading initAdditiveVFXPool");
                AdditiveVFX.initAdditiveVFXPool();
                ParticleFX.initVFXPool(); //Init VFX

                Debug.logInfo("Loading initFireVFXPool");


                Debug.logInfo("loading Sounds");

                SoundManager.loadMenuSounds();
                this.setProgress(23);


                SoundManager.loadShopSounds();
                SoundManager.loadGuiSounds();
                SoundManager.loadBulletHitSound();
                SoundManager.loadExplosionSounds();

                this.setProgress(25);


                Debug.logInfo("Loading initializePolygonMap");

                PlayerInventory.clearDefaultInventory();
                PlayerProfile.refreshCashMultiplier();


                this.setProgress(30);

                Bitmap.setPacking(Bitmap.Packing.HUD);
                HUDManager.createInstance();

                // The increment drops to 0.001 before the target jumps to 80, so the bar creeps
                // during the HUD and level-entity loads; it goes back to 0.01 at 95.
                this.progressIncrement = 0.001f;
                this.setProgress(80);

                Bitmap.setPacking(Bitmap.Packing.DEFAULT);
                ViewGameplay.loadLevelEntities();

                this.setProgress(95);

                this.progressIncrement = 0.01f;
                // Each player in playerQuery is registered for supplies and given an inventory.
                // The iterator advances before it reads, so an empty list skips the loop.
                Iterator it = ViewGameplay.playerQuery.getPlayers().iterator();
                while(it.advance()){
                    Player player = (Player) it.getCurrent();
                    PlayerSupplies.registerPlayer(player);
                    PlayerInventory.setupInventory(player);
                }

                ViewGameplay.stopCheckpointMedia();


                this.setProgress(100);
                // The camera restarts in checkpoint mode only when checkpointInfo is set.
                CameraController.restart(ViewGameplay.checkpointInfo != null);

                // getPlayer must return a player here; if it is null, the exception lands in the
                // catch below and the load stops without setting assetsLoaded.
                ControllerManager.setControllerListener(ViewGameplay.playerQuery.getPlayer(),ViewGameplay.playerQuery.getPlayer().playerIndex);

                ViewGameplay.playerManager = new PlayerManager();

                Debug.logInfo("Loading ScoreManager");
                ScoreManager.resetLevel();
                Respawner.reinitialize();

                Bitmap.setPacking(Bitmap.Packing.NONE);
                InputToGameMapper.setRemapping(false);

                // Setting 105 overshoots: with barWidth 400 it stores 420, and drawBackground
                // clamps that back to 400. displayedProgress can then approach 400 and pass the
                // 398 exit mark.
                this.setProgress(105);
                ParticleEffect.loadInBackground();

                // snap the bar to its target when it is already close
                this.progressIncrement = 0.1f;
                if (Math.abs(displayedProgress -loadProgress) < 5) {
                    this.progressIncrement = 1f;
                }

                // After this, every later call skips the load block and goes straight to the
                // completion check.
                assetsLoaded = true;
                if (Debug.keyboard)
                    ControllerManager.replaceWithKeyboard();
                PlatformService.clearPendingState();
            }

        }catch (Exception e){
            // A failure leaves assetsLoaded false, so the next call from a non-GL thread reruns
            // the whole sequence from the top. Pending state is cleared only when no loading
            // thread is recorded or the current thread is that loading thread.
            System.out.println("Exit Loading Thread exception..."+Thread.currentThread().getName());
            if(GameGDX.instance.loadingThread != null){
                if(GameGDX.instance.loadingThread.getId() == Thread.currentThread().getId())
                    PlatformService.clearPendingState();
            }else{
                PlatformService.clearPendingState();
            }

            if(Debug.topLevelDebug)
                e.printStackTrace();
            return;
        }

        // After loading, calls from any thread reach this check: with barWidth 400,
        // displayedProgress must exceed 398.
        if (displayedProgress > barWidth - 2) {

            Bitmap.setPacking(Bitmap.Packing.NONE);
            // The analytics event is sent before the switch to gameplay.
            sendLevelStartEvent();

            ViewGameplay.switchScreen(null);
        }
    }

    @Override
    public void onMessage(String m) {

    }

    @Override
    public void onCommand(int command, int param, String[] extraParam) {

    }

    public final void sendLevelStartEvent() {
        // No level-start event is sent while a message is shown.
        if(ScreenLoading.isMessageVisible())
            return;
        try {
            // Values mix strings and ints; any exception, such as having no current level, is only
            // logged.
            DictionaryKeyValue value = new DictionaryKeyValue<>();
            value.put("lives", "NA");
            value.put("currency", "" + ScoreManager.getCoins());
            value.put("level", "" + LevelInfo.getCurrentLevel().getDisplayName());
            value.put("unlockedLevel", LevelInfo.getLastUnlockedLevel());
            value.put("attempt", ViewGameplay.gameplayTickCount);

            AnalyticsManager.logEvent("Level_Start", value, false);
        }catch (Exception e){
            Debug.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    public final void createGameplayScreens() {
        // Builds each overlay screen that ViewGameplay keeps. noInternetScreen is assigned only
        // when remote config is enabled; otherwise it keeps its earlier value.
        ViewGameplay.retryScreen = new ScreenPause(401, gameView);
        if(RemoteConfigManager.isEnabled()){
            ViewGameplay.noInternetScreen = new ScreenNoInternet(424,gameView);
        }

        ViewGameplay.rewardScreen = new ScreenQuickshopSteam(419, gameView);
        ViewGameplay.levelClearScreen = new ScreenLevelClear(404, gameView);
        ViewGameplay.shopScreen = new ScreenSaveME(418, gameView);
        ViewGameplay.gameOverScreen = new ScreenGameOver(405, gameView);

        ViewGameplay.tutorialScreen = new ScreenFadeOut(410, gameView);
        ViewGameplay.adScreen = new ScreenBossFight(413, gameView);
        ViewGameplay.overlayScreen = new ScreenReset(406, gameView);
        ViewGameplay.errorScreen = new ScreenWarning(421, gameView);
        ViewGameplay.loadingOverlayScreen = new ScreenTutorial(412, gameView);
        ViewGameplay.secondaryOverlayScreen = new ScreenTutorialMessage(411, gameView);
    }

    /**
     * The bar never moves backward: with barWidth 400 and loadProgress 120 (30%), setProgress(25)
     * returns without change, while setProgress(80) sets 320.
     */
    public void setProgress(int progressPercentage) {
        System.out.println("Loading Thread "+Thread.currentThread().getName()+" percent "+progressPercentage);
        if (Math.round(progressPercentage) < (loadProgress * 100) / this.barWidth) {
            return;
        }
        loadProgress = (progressPercentage / 100.0f) * this.barWidth;
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    public boolean isCleaningUp = false;
    @Override
    public void releaseResources() {
        // The guard stops a nested call from releasing twice; it is cleared at the end so later
        // calls release again.
        if(isCleaningUp)
            return;
        isCleaningUp = true;

        // Each resource is disposed or released only if present and then nulled, so a repeated
        // call skips it.
        if(fillPosition != null)
            fillPosition.dispose();
        fillPosition = null;

        if(barPosition != null)
            barPosition.dispose();
        barPosition = null;

        if(loadingFill != null)
            loadingFill.dispose();
        loadingFill = null;

        if(loadingBarFrame != null)
            loadingBarFrame.dispose();
        loadingBarFrame = null;

        if(loadingFont != null)
            loadingFont.dispose();
        loadingFont = null;

        if(tipMessage != null)
            tipMessage.release();
        tipMessage = null;

        if(secondTipMessage != null)
            secondTipMessage.release();
        secondTipMessage = null;

        if(buttonSelector != null)
            buttonSelector.dispose();
        buttonSelector = null;

        isCleaningUp = false;
    }



    @Override
    public void load() {
        // Clearing loadingText stops drawForeground from drawing the text line.
        isUnloading = true;
        this.loadingText = null;
    }
    @Override
    public void reset() {
        // Releases the bar resources, then clears the unloading flag that load set.
        releaseResources();
        isUnloading = false;
    }

    @Override
    public void onKey(int keyCode) {

    }

    @Override
    public void onKeyRelease(int keyCode) {

    }

    /**
     * Bar images load here, so barWidth and the positions are known before updateScreen first calls
     * setProgress. If a bitmap fails to load, the exception is only printed, and the getWidth
     * calls below then throw.
     */
    @Override
    public void pause() {
        Bitmap.setPacking(Bitmap.Packing.NONE);

        try {
            loadingFlag = false;
            titleScreenImage = new Bitmap("Images/GUI/Title/TitleScreen.png");
            loadingFill = new Bitmap("Images/GUI/LoadingScreen/loadingframefill.png");
            lbPlaneImage = new Bitmap("Images/GUI/LoadingScreen/LBplane.png");
            leftCornerFillImage = new Bitmap("Images/GUI/LoadingScreen/leftCorner_fill.png");
            loadingBarFrame = new Bitmap("Images/GUI/LoadingScreen/loadingbarframe.png");

            vsScreenImage = new Bitmap("Images/GUI/Title/vsScreen.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        barPosition = new Point(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.9f);
        // The fill starts six fill-widths in from the frame's left edge. For example, with the bar
        // centre at 540, frame width 400 and fill width 10: 540 - 200 + 60 = 400.
        fillPosition = new Point(barPosition.x - loadingBarFrame.getWidth() / 2.0f + loadingFill.getWidth() * 6f, GameManager.screenHeight * 0.8f);

        barWidth = loadingBarFrame.getWidth();
        loadProgress = 0;
        // Sets the step to 0.05% of the bar width, e.g. 0.2 px for a 400 px bar.
        progressStep = (barWidth) * 0.0005f;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onTouchDrag(int x, int y, int pointerID) {
    }

    @Override
    public void onTouchUp(int x, int y, int pointerID) {

    }

    @Override
    public void drawBackground(PolygonSpriteBatch polygonSpriteBatch) {
        // The clamp undoes the 105% overshoot from setProgress, so the target never passes the
        // frame width.
        if(loadProgress>barWidth){
            loadProgress=barWidth;
        }
    }

    public TipMessage tipMessage;
    public TipMessage secondTipMessage;

    @Override
    public void drawForeground(PolygonSpriteBatch ex) {
        // Both backdrops are centred and scaled vertically by screenScale; the message backdrop is
        // also shrunk to 0.86.
        if (isMessageVisible()) {
            Bitmap.drawBitmapRotated(ex, vsScreenImage,
                    GameManager.screenWidth / 2.0f - vsScreenImage.getWidth() / 2.0f,
                    GameManager.screenHeight / 2.0f - vsScreenImage.getHeight() / 2.0f,
                    vsScreenImage.getWidth() / 2.0f, vsScreenImage.getHeight() / 2.0f, 0, 0.86f, 0.86f * screenScale);
        } else {
            Bitmap.drawBitmapRotated(ex, titleScreenImage,
                    GameManager.screenWidth / 2.0f - titleScreenImage.getWidth() / 2.0f,
                    GameManager.screenHeight / 2.0f - titleScreenImage.getHeight() / 2.0f,
                    titleScreenImage.getWidth() / 2.0f, titleScreenImage.getHeight() / 2.0f, 0, 1f, screenScale);
        }


        displayedProgress = Utility.lerp(displayedProgress, loadProgress, progressIncrement);
        // For example, a fill image 10 px wide with displayedProgress 200 gives a ratio of 20, so
        // the fill is drawn 200 px wide.
        fillRatio = displayedProgress / loadingFill.getWidth();

        Bitmap.drawBitmap(ex, loadingBarFrame,
                barPosition.x - loadingBarFrame.getWidth() / 2.0f,
                barPosition.y - loadingBarFrame.getHeight() / 2.0f);
        Bitmap.drawBitmapRotated(ex, loadingFill,
                fillPosition.x,
                barPosition.y - loadingFill.getHeight() / 2.0f, 0, 0, 0, fillRatio, 1f);
        // The left cap sits two fill-widths left of the fill start and is drawn at its natural
        // size.
        Bitmap.drawBitmapRotated(ex, leftCornerFillImage,
                fillPosition.x - loadingFill.getWidth() * 2,
                barPosition.y - loadingFill.getHeight() / 2.0f, 0, 0, 0, 1f, 1f);
        // The plane's x is the fill's right end, minus the plane width, plus 2.5 fill-widths, so
        // it rides the front of the growing fill.
        Bitmap.drawBitmapRotated(ex, lbPlaneImage,
                fillPosition.x + loadingFill.getWidth() * fillRatio - lbPlaneImage.getWidth() +loadingFill.getWidth() * 2.5f,
                barPosition.y - lbPlaneImage.getHeight() / 2.0f, 0, 0, 0, 1f, 1f);
        if(loadingText != null) {
            loadingFont.draw(ex, loadingText, barPosition.x - loadingBarFrame.getWidth() / 2.0f,
                    barPosition.y - loadingBarFrame.getHeight() / 2.0f - (loadingFont.getLineHeight() * 2 * 1.2f), 1.2f);
        }

        // This draws whenever message is non-empty, even if hasMessage is false.
        if(!ScreenLoading.message.equals("")) {
            Game.fontGroup2.drawCenteredScaled(ex, "YOU", GameManager.screenWidth*0.75f, GameManager.screenHeight * 0.4f, 2f);
            Game.fontGroup2.drawCenteredScaled(ex, ""+ScreenLoading.message, GameManager.screenWidth*0.3f, GameManager.screenHeight * 0.2f, 2f);


        }

    }

}
