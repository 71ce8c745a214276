/*
 * Runs a title menu built on a Spine skeleton, menuSkeleton, with a CollisionSpine that finds
 * which attachment lies under a point. On every launch but the first, the "play" bone is moved
 * away each frame and the view pushes level select once, after 2000 ms. On the first launch,
 * dragging over the "play_Box" attachment starts the "play" animation. Any animation completion
 * then starts level 0 and pushes view 500. Setup and teardown follow the splash view, plus a
 * window resize in the constructor.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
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

public class ViewTitle extends GameView implements AnimationEventListener {
    public Bitmap titleBitmap;
    public Bitmap overlayBitmap;
    /**
     * Counts updateLogic calls that get past the finished check; its parity and the value 8 gate
     * the one-time start step.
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
    public boolean disposing = false;
    public GameFont font = GuiViewAssetCacher.font;
    public String promptText = "Press Ok to continue".toUpperCase();
    public float fadeSpeed = 2;

    public int enterAnimId = PlatformService.hashString("enter");
    public int idleAnimId = PlatformService.hashString("idle");

    public ArrayList stars;
    public int starLimit = 160;

    public boolean loaded;
    public int state = 0;
    /**
     * Drawn in renderGame and updated on every updateLogic; it must be set before the first frame,
     * or both calls throw.
     */
    public SpineSkeleton menuSkeleton;
    /**
     * Its bounds are refreshed on every updateLogic before onTouchDragged uses them to find the
     * attachment under a touch.
     */
    public CollisionSpine collision;
    /**
     * Same setup as the splash view, with viewId 540, no splash image and a window resize;
     * startTime is recorded last.
     */
    public ViewTitle() {
        Debug.logInfo("hey5");
        Bitmap.setPacking(Bitmap.Packing.NONE);
        CommonLootCrateBuilder.loadRechargeTime();
        RareLootCrateBuilder.loadRechargeState();
        started =false;
        viewId = 540;
        initAssets();
        loaded = false;
        GameManager.camera.setZoom(1);
        Debug.logInfo("hey7");
        stars = new ArrayList();
        for (int i = 0; i < 15; i++) {
            stars.add(new Stars());
        }

        pendingList=new ArrayList();
        // The window is set to half the width and 60% of the height, using the same screenWidth and
        // screenHeight measures as the star positions.
        PlatformService.setWindowSize(GameManager.screenWidth/2 , (int) (GameManager.screenHeight * 0.6f));
        startTime = PlatformService.getCurrentTime();
    }

    public static void clearStatics() {
    }

    @Override
    public void initialize() {

    }

    @Override
    public void renderGame(PolygonSpriteBatch polygonSpriteBatch, float delta) {
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, menuSkeleton.skeleton);
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {
    }



    @Override
    public void updateGame() {
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        // Returns early for any attachment other than "play_Box"; because equals is called on the
        // result, getAttachmentNameAt must not return null.
        if (!collision.getAttachmentNameAt(x,y).equals("play_Box"))return;
        menuSkeleton.setAnimationByName("play", false);
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
    }

    @Override
    public void unloadResources() {
    }

    @Override
    public void updateLogic() {
        // Done on every launch but the first, repeated each frame before the skeleton update.
        if (GameManager.launchCount != 1 ) menuSkeleton.skeleton.findBone("play").setPosition(1000,1000);
        // These run before the finished check, so the skeleton and bounds keep updating after
        // finished is set.
        menuSkeleton.update();
        collision.updateBounds();
        if (finished)return;
        frameCount++;
        if (frameCount == 8) return;

        // The block runs at most once because it needs !started and then sets it, first on an even
        // frame other than 8, more than 2000 ms after construction. It does not wait for
        // Game.configLoaded.
        if (frameCount % 2 == 0 && !started && (PlatformService.getCurrentTime() - startTime > 2000)) {
            if (!started) {
                Game.initializeManagers();
                started = true;
            }
                if (!loaded) {
                    // On the first launch nothing is pushed here; that path leaves through an
                    // animation completing instead.
                    if (GameManager.launchCount != 1) Game.pushView(Constants.GUIScreenID.SCREEN_LEVEL_SELECT);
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

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {
        // Track index 10 switches to music 1 and starts its fade-in; other indices and event names
        // are ignored.
        if (trackIndex == 10){
            MusicManager.switchMusic(1);
            MusicManager.startFadeIn();
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
       // trackIndex is ignored, so completing any animation starts level 0 and pushes view 500.
       LevelInfo.startLevelById(0);
       Game.pushView(500);
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }


    @Override
    public void deallocate() {
        // Default music is paused only when no player profile is loaded, before resources are
        // freed and ListsToDisposeLists is re-enabled.
        if (!PlayerProfile.profileLoaded) {
            MusicManager.schedulePauseDefault();
        }
        clearSubViews();
        clearStatics();
        ListsToDisposeLists.setEnabled(true);
    }

    @Override
    public void clearSubViews() {
        // Returns at once if a clear is already under way, so a nested call cannot dispose
        // anything twice.
        if (disposing) {
            return;
        }
        disposing = true;

        // Each resource is disposed only if present and then nulled, so repeating the call just
        // skips the nulls.
        if (stars != null) {
            stars.clear();
        }
        stars = null;
        loadThread = null;
        if (titleBitmap != null) {
            titleBitmap.dispose();
        }
        titleBitmap = null;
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

        // Reset so later calls run again; the nulled fields prevent any second dispose.
        disposing = false;
    }


    public final ArrayList pendingList;
    public long startTime; //ms
    /**
     * Set inside the start step of updateLogic and also part of its condition, which keeps that
     * step to a single run.
     */
    public boolean started;

    /**
     * One background star with a random scale between 0.2 and 1, an x within the screen width and
     * a y of at most 60% of screenHeight.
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
            // A twinkle above 100 starts the star at brightness 0; for example 150 gives 0 and 90
            // keeps 255.
            if (twinkle > 100) brightness = 0;
        }

    }
}
