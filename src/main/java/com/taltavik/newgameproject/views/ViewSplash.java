/*
 * Runs the first screen: renderUI paints a white backdrop and the centred splash image at a shared
 * alpha, while updateLogic polls until it can leave. The constructor loads crate recharge data,
 * the splash bitmap and 15 Stars, then stamps startTime. Once more than 2000 ms have passed on an
 * even frame and Game.configLoaded is true, managers are initialised once; when the static
 * assetsLoaded flag is also true, offline bundles are preloaded and a view is pushed. deallocate
 * tears everything down through clearSubViews, which frees and nulls each bitmap and the skeleton.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ViewSplash extends GameView implements AnimationEventListener {
    /**
     * Static, so it is shared by every ViewSplash instance; updateLogic only moves past the splash
     * once it is true.
     */
    public static boolean assetsLoaded;
    public Bitmap overlayBitmap;
    /**
     * Counts updateLogic calls made while not finished; its parity and the value 8 decide which
     * calls run the load check.
     */
    public int frameCount;
    public Bitmap logoBitmap;
    public SpineSkeleton spineSkeleton;
    public boolean finished;
    public Thread loadThread;
    public Bitmap buttonBitmap;
    public Bitmap progressBitmap;
    public Bitmap frameBitmap;
    public Bitmap iconBitmap;
    public Bitmap footerBitmap;
    public float offsetY = 0;
    public float maxHeight = 180;
    public int alpha = 255; // Initial alpha value
    /**
     * Re-entry guard for clearSubViews, true only while that method is running.
     */
    public boolean disposing = false;
    public GameFont font = GuiViewAssetCacher.font;
    public String promptText = "Press Ok to continue".toUpperCase();
    public float fadeSpeed = 2;
    public Bitmap splashImage;
    /**
     * Hashed names compared with the track index passed to animationStateCompleteOfSkeleton.
     */
    public int enterAnimId = PlatformService.hashString("enter");
    public int idleAnimId = PlatformService.hashString("idle");

    public ArrayList stars;
    public int starLimit = 160;

    public boolean loaded;
    public int state = 0;

    /**
     * startTime is recorded last, so the 2000 ms wait in updateLogic counts from the end of this
     * setup.
     */
    public ViewSplash() {
        Debug.logInfo("hey5");
        // Set before the splash Bitmap is constructed, so the setting is already in place for it.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        CommonLootCrateBuilder.loadRechargeTime();
        RareLootCrateBuilder.loadRechargeState();
        started =false;
        viewId = 516;
        splashImage = new Bitmap("Images/GUI/splashScreen.png");
        initAssets();
        loaded = false;
        GameManager.camera.setZoom(1);
        Debug.logInfo("hey7");
        stars = new ArrayList();
        for (int i = 0; i < 15; i++) {
            stars.add(new Stars());
        }

        // pendingList is final, so it has to be assigned here in the constructor.
        pendingList=new ArrayList();
        startTime = PlatformService.getCurrentTime();
    }

    public static void clearStatics() {
    }

    @Override
    public void initialize() {

    }

    @Override
    public void renderGame(PolygonSpriteBatch polygonSpriteBatch, float delta) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {
        // Uses the same alpha as the splash image, so the white backdrop and the image always
        // share one fade level.
        Bitmap.drawPixelInt(polygonSpriteBatch,-500,-500,5000,10000,255,255,255,alpha);
        // The image is centered on the screen. For example, 720 by 1280 with a 400 by 200 image draws
        // at 160,540.
        Bitmap.drawBitmapAtInt(polygonSpriteBatch,splashImage, GameManager.screenWidth/2 - splashImage.getWidth()/2, GameManager.screenHeight/2 - splashImage.getHeight()/2,255,255,255,alpha);
    }



    @Override
    public void updateGame() {
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {

    }

    @Override
    public void unloadResources() {
    }

    @Override
    public void updateLogic() {
        if (finished)return;
        frameCount++;
        // Frame 8 is skipped outright even though it is even, so the check runs on frames 2, 4, 6,
        // 10, 12 and so on.
        if (frameCount == 8) return;

        // All three must hold, for example startTime 10000 and now 12001 gives 2001 ms, which
        // passes, while 12000 would not.
        if (frameCount % 2 == 0 && (PlatformService.getCurrentTime() - startTime > 2000) && Game.configLoaded) {
            // The flag makes Game.initializeManagers run once, although this block is reached
            // again on later even frames.
            if (!started) {
                Game.initializeManagers();
                started = true;
            }
            if (assetsLoaded) {

                if (!loaded) {
                    AssetsBundleManager.preloadOfflineBundles();

                    // Only a first launch with debugging on goes straight into level 0 through
                    // view 500; every other case goes to level select.
                    if (GameManager.launchCount==1 && Game.debugEnabled) {
                        LevelInfo.startLevelById(0);

                        ViewGameplay.gameplayTickCount = 1;

                        Game.pushView(500);
                    } else {
                        Game.pushView(Constants.GUIScreenID.SCREEN_LEVEL_SELECT);
                    }

                }
            }
        }
    }

    @Override
    public void onTextInput(int payloadId, String string) {

    }

    @Override
    public void onCommand(int command, int subCommand, String[] commandData) {

    }

    public void initAssets() {
    }

    @Override
    public void onNamedEvent(String eventName) {

    }

    @Override
    public void onNamedAction(String actionName) {

    }

    @Override
    public void onPointerDown(int x, int y) {

    }

    @Override
    public void onPointerUp(int x, int y) {

    }

    @Override
    public void onPointerMoved(int x, int y) {

    }

    /**
     * Track index 10 switches to music 1 and starts its fade-in; other indices and every event
     * name are ignored.
     */
    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {
        if (trackIndex == 10){
            MusicManager.switchMusic(1);
            MusicManager.startFadeIn();
        }
    }

    /**
     * When the completed track equals the hashed "enter" id, idle is played with -1 as its second
     * argument; spineSkeleton must be non-null when this fires.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        if (trackIndex == enterAnimId){
            spineSkeleton.playAnimation(idleAnimId, -1);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }


    /**
     * Default music is paused only when no player profile is loaded; resources are then freed and
     * ListsToDisposeLists is switched back on.
     */
    @Override
    public void deallocate() {
        if (!PlayerProfile.profileLoaded) {
            MusicManager.schedulePauseDefault();
        }
        clearSubViews();
        clearStatics();
        ListsToDisposeLists.setEnabled(true);
    }

    @Override
    public void clearSubViews() {
        // Returns at once if a clear is already under way, so a nested call cannot dispose the
        // same objects twice.
        if (disposing) {
            return;
        }
        disposing = true;

        // Each resource is disposed only if present and then nulled, so a later call finds nulls
        // and skips it.
        if (stars != null) {
            stars.clear();
        }
        stars = null;
        loadThread = null;
        if (splashImage != null) {
            splashImage.dispose();
        }
        splashImage = null;
        if (buttonBitmap != null) {
            buttonBitmap.dispose();
        }
        buttonBitmap = null;
        if (progressBitmap != null) {
            progressBitmap.dispose();
        }
        progressBitmap = null;
        if (frameBitmap != null) {
            frameBitmap.dispose();
        }
        frameBitmap = null;
        if (iconBitmap != null) {
            iconBitmap.dispose();
        }
        iconBitmap = null;
        if (footerBitmap != null) {
            footerBitmap.dispose();
        }
        footerBitmap = null;
        if (overlayBitmap != null) {
            overlayBitmap.dispose();
        }
        overlayBitmap = null;
        if (logoBitmap != null) {
            logoBitmap.dispose();
        }
        logoBitmap = null;
        if (spineSkeleton != null) {
            spineSkeleton.dispose();
        }
        spineSkeleton = null;

        // Reset so future calls run again; the nulled fields stop them from disposing anything
        // twice.
        disposing = false;
    }


    public final ArrayList pendingList;
    public long startTime; //ms
    /**
     * Becomes true once updateLogic has called Game.initializeManagers.
     */
    public boolean started;

    /**
     * One background star with a random scale between 0.2 and 1, an x within the screen width and
     * a y no more than 60% of screenHeight, e.g. at most 768 on a 1280-high screen.
     */
    public class Stars{
        public float brightness = 255;
        public float size = 2;
        public float scale = PlatformService.randomFloat(0.2f , 1);
        public Point position = new Point(PlatformService.randomIntInRange(0 , GameManager.screenWidth) , PlatformService.randomFloat(0 , GameManager.screenHeight * 0.6f));
        public float twinkle;

        public Stars(){

            // Replaces the field default of 2 with a value from 3 to 6.
            size = PlatformService.randomIntInRange(3 , 6);
            twinkle = PlatformService.randomIntInRange(0,255);
            // A twinkle above 100 starts the star dark: twinkle 180 gives brightness 0, twinkle 40
            // keeps 255.
            if (twinkle > 100) brightness = 0;
        }

    }
}
