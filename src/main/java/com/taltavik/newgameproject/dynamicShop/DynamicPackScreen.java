/*
 * A full-screen shop overlay. It waits until the dynamic IAP clients and assets are ready, loads
 * the "coinPacks" Spine skeleton and adds one pallet for each product whose pallet bone exists in
 * that skeleton. updateScreen runs initShop once, on the first frame that canShowShop allows.
 * Until then, drawForeground shows a dimmed backdrop with animated loading dots, which changes to
 * a connection message when connectionTimeoutTimer stops. After setup, each frame updates the
 * skeleton and pallets and logs one analytics event per visit. Touches go to the close button and
 * then to the pallets in order until one takes the touch.
 */
package com.taltavik.newgameproject.dynamicShop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop.BackgroundSpineAssets;
import com.taltavik.platform.DictionaryKeyValue;

public class DynamicPackScreen extends Screen {

    /**
     * Stays null until initShop runs. The touch, update and draw code all treat null as "not set
     * up yet".
     */
    public ArrayList pallets;
    public int lastTouchY;
    public int dragDistance;
    /**
     * -999 means that no pointer is tracked. onTouchUp starts tracking and onTouchDown ends it.
     */
    public int activePointer;
    public GUIObject closeButton;
    public float scrollVelocity;
    public Bone scrollBone;
    public Bone topBone;
    public Bone bottomBone;
    public final int closeButtonId = 1001;
    public boolean loadFailed;
    public String loadingDots;
    public int loadingDotCount=1;
    public Timer loadingDotTimer=new Timer(1f);
    public String placement="NA";
    /**
     * Static, set to zero by the constructor and raised by each load. selectAnimation uses it to
     * rotate the background animations.
     */
    public static int screenOpenCount = 0;
    public static int idleAnimation = PlatformService.hashString("idle");
    public SpineSkeleton skeleton;
    public String packType;

    /**
     * Restarted by every load. Once it stops, the loading text changes to the connection message.
     */
    public Timer connectionTimeoutTimer;
    public float savedTopY;
    public float savedScrollY;
    /**
     * Ensures that initShop is tried at most once per instance, even when it throws.
     */
    public boolean initStarted;
    public boolean analyticsSent;

    public float scrollDamping=0.1f;


    public DynamicPackScreen(GameView gameView) {
        super(423, gameView, "DynamicPackScreen");
        screenOpenCount = 0;
        pallets = null;
        loadingDotTimer.start();
        connectionTimeoutTimer = new Timer(10);

        closeButton = GUIObject.createAnimatedScaled(closeButtonId, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.2  + GameGDX.currentWidth), new Bitmap[]{new Bitmap("dynamicShop/close"), new Bitmap("dynamicShop/closePressed")}, 1f);
    }

    /**
     * In onTouchDown, x is compared with activePointer, and y with pointerId is the point tested
     * against the button and the pallets.
     */
    @Override
    public void onTouchDown(int x, int y, int pointerId) {
        closeButton.frameIndex = 0;
        if (activePointer == x) {
            activePointer = -999;
            //DISCARD FOR INERTIA DRAGGING
            if (dragDistance > 10) {
                return;
            }
        }
        // There is no return after the close button, so the pallets still get this touch.
        if (closeButton.contains(y, pointerId)) {
            //DROP INERTIA AND GO BACK
            gameView.onScreenChanged(GameView.currentScreen);
        }
        if (pallets == null) return;
        for (int i = 0; i < pallets.size(); i++) {
            DynamicShopPallete pallete = (DynamicShopPallete) pallets.get(i);
            // The first pallet that handles the touch stops the loop, so the list order decides
            // priority.
            if (pallete.handleTouch(y, pointerId)) {
                break;
            }
        }
    }


    @Override
    public void updateScreen() {
        if (pallets == null) {
            if(!initStarted) {
                if(!canShowShop()){
                    return;
                }
                initStarted = true;
                // Any exception sets loadFailed. drawForeground then shows the error text, and
                // updateScreen stops updating. No retry happens because initStarted is already
                // set.
                try {
                    initShop();
                } catch (Exception e) {
                    loadFailed = true;
                    e.printStackTrace();
                }
            }
            return;
        }
        if (DynamicIAPManager.hasError || loadFailed) {
            return;
        }
        sendInsufficientImpression();
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f - GameGDX.currentWidth);
        skeleton.update();
        for (int i = 0; i < pallets.size(); i++) {
            DynamicShopPallete pallete = (DynamicShopPallete) pallets.get(i);
            pallete.update();
        }
        updateLayout();

    }


    @Override
    public void onMessage(String msg) {

    }

    /**
     * loadSkeleton returns only once the skeleton exists, so the bone lookups below can use it.
     */
    public void initShop() {
        pallets = new ArrayList();
        loadSkeleton("coinPacks");
        topBone = skeleton.skeleton.findBone("top");
        bottomBone = skeleton.skeleton.findBone("bottom");
        scrollBone = skeleton.skeleton.findBone("scroll");
        skeleton.skeleton.setPosition(GameManager.screenWidth/2f,GameManager.screenHeight/2f + GameGDX.currentWidth);
        skeleton.update();
        skeleton.update();
        // The scroll bone's local Y is saved so that each load can put the scroll back to this
        // start.
        savedScrollY = scrollBone.getY();
        savedTopY = topBone.getWorldY();
        selectAnimation();

        if (DynamicConfigClient.clientsByProductId != null && DynamicConfigClient.clientsByProductId.size() > 0) {
            Object[] keys = DynamicConfigClient.clientsByProductId.keys();
            for (int i = 0; i < keys.length; i++) {
                DynamicIAPClient client = (DynamicIAPClient) DynamicConfigClient.clientsByProductId.get(keys[i]);
                //Dont consider products with no pallets
                if (client.product.shopPallet == null) {
                    continue;
                }
                String key = client.product.shopPallet.boneName;
               Bone bone = skeleton.skeleton.findBone(key);
                // Products whose pallet bone name is not in the skeleton are left out.
                if (client.product.shopPallet != null && bone != null) {
                    DynamicShopPallete pallete = new DynamicShopPallete(this, client, bone);
                    pallets.add(pallete);
                }
            }
        }
        activePointer = -999;
    }


    @Override
    public void onTouchDrag(int x, int y, int pointerId) {
        if (activePointer == x) {
            // Moves the velocity halfway toward the latest step. Example: from 0, a 20-pixel move
            // gives 10.
            scrollVelocity = Utility.lerp(scrollVelocity, pointerId - lastTouchY, 0.5f);
            lastTouchY = pointerId;
            // A step over 100 returns before being added to dragDistance, though lastTouchY has
            // already moved.
            if (scrollVelocity > 100) {
                return;
            }
            dragDistance += Math.abs(scrollVelocity);
        }
    }

    /**
     * Logs at most one event per visit, because load clears analyticsSent. A failure is only
     * printed, so the frame carries on.
     */
    public final void sendInsufficientImpression() {
        if(analyticsSent){
            return;
        }
        analyticsSent = true;
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("place",placement);
            AnalyticsManager.logEvent("insufficientImpression", params, false);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Needs at least one product client. Downloaded assets also need the manager to be loaded
     * without error; with skipAssetDownload set, those checks are skipped.
     */
    public final boolean canShowShop() {
        DictionaryKeyValue dkc = DynamicConfigClient.clientsByProductId;
        if(dkc == null){
            return false;
        }
        int count = dkc.size();
        if(count == 0){
            return false;
        }
        if(!DynamicIAPProduct.skipAssetDownload){
            if(DynamicIAPManager.hasError){
                return false;
            }
            if(!DynamicIAPManager.loaded) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onTouchUp(int x, int y, int pointerId) {
        // Starts tracking only when no pointer is tracked, and records the start Y and a zero
        // drag.
        if (this.activePointer == -999) {
            activePointer = x;
            lastTouchY = pointerId;
            dragDistance = 0;
        }
        if (closeButton.contains(y, pointerId)) {
            Game.playButtonSound();
            // This only shows the pressed frame; onTouchDown resets the frame and makes the screen
            // change.
            closeButton.press();
        }
    }


    @Override
    public void onCommand(int commandId, int arg, String[] extra) {

    }


    @Override
    public void pause() {
    }

    @Override
    public void onKey(int keyCode) {
    }

    @Override
    public void onKeyRelease(int keyCode) {
    }


    @Override
    public void onResume() {
        // Uses the same call as the close button, so resuming leaves the shop.
        gameView.onScreenChanged(GameView.currentScreen);
    }

    @Override
    public void drawBackground(PolygonSpriteBatch polygonSpriteBatch) {
        if(PolygonMap.getInstance()!=null) PolygonMap.getInstance().paint(polygonSpriteBatch);
    }

    @Override
    public void drawForeground(PolygonSpriteBatch polygonSpriteBatch) {
        // The dim layer reaches 20% past each edge with alpha 210, so it covers the screen even
        // when the view is offset.
        Bitmap.drawPixel(polygonSpriteBatch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 210);
        closeButton.draw(polygonSpriteBatch);
        if(pallets == null && !loadFailed){
            if (loadingDotTimer.advanceFrame()) {
                loadingDotCount++;
                // The dot count runs 1, 2, 3, 4 and then goes back to 1, one step each time the
                // timer fires.
                if (loadingDotCount >= 5) {
                    loadingDotCount = 1;
                }
            }
            loadingDots = "";
            for (int o = 0; o < loadingDotCount; o++) {
                loadingDots = loadingDots + ".";
            }
            if(connectionTimeoutTimer.advanceFrame()){
                // The timer is stopped when it fires, so the connection message stays until the
                // next load restarts it.
                connectionTimeoutTimer.stop();
            }
            if(!connectionTimeoutTimer.isRunning()) {
                Game.mainFontGroup.draw(polygonSpriteBatch, "Please check your", GameManager.screenWidth / 2f - Game.mainFontGroup.measureWidth("Please check your") * 1.3f / 2f, GameManager.screenHeight / 2, 1.3f);
                Game.mainFontGroup.draw(polygonSpriteBatch, "internet connection !", GameManager.screenWidth / 2f - Game.mainFontGroup.measureWidth("internet connection !") * 1.3f / 2f, GameManager.screenHeight / 2 + 50, 1.3f);
            } else{
                // The text is centred on the fixed width of "Setting up shop  ", so it does not
                // shift as the dots change.
                Game.mainFontGroup.draw(polygonSpriteBatch, "Setting up shop" + loadingDots, GameManager.screenWidth / 2f - Game.mainFontGroup.measureWidth("Setting up shop  ") * 1.3f / 2f, GameManager.screenHeight / 2, 1.3f);
            }
            return;
        }
        if(loadFailed || DynamicIAPManager.hasError){
            Game.mainFontGroup.draw(polygonSpriteBatch, "Error setting up shop...", GameManager.screenWidth / 2f - Game.mainFontGroup.measureWidth("Error setting up shop...") * 1.3f / 2f, GameManager.screenHeight / 2, 1.3f);
        }
        // With an error, only the message above is drawn, so the skeleton and pallets are never
        // touched while they may be missing.
        if (DynamicIAPManager.hasError || loadFailed) {
            return;
        }
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, skeleton.skeleton);

        for (int i = 0; i < pallets.size(); i++) {
            DynamicShopPallete pallete = (DynamicShopPallete) pallets.get(i);
            pallete.draw(polygonSpriteBatch);
        }
    }

    public final void updateLayout() {
    }


    /**
     * Call before load. The placement goes into the analytics event, and a packType of "cash"
     * makes selectAnimation pick "cashPacks".
     */
    public void setPlacement(String placement, String packTYpe) {
        this.placement = placement;
        this.packType = packTYpe;
    }

    /**
     * Does nothing until a skeleton exists. Without the cash type, it cycles through the listed
     * names by screenOpenCount. Example: 3 names and a count of 4 gives index 1. With no list, it
     * falls back to idle.
     */
    public final void selectAnimation() {
        if (skeleton != null) {
            BackgroundSpineAssets backgroundSpineAssets = (BackgroundSpineAssets) DynamicIAPManager.pendingSpineAssets.get("coinPacks");
            if (packType != null && packType.equals("cash")) {
                skeleton.setAnimationByName("cashPacks", true);
            } else if (backgroundSpineAssets.animNames != null) {
                String str = backgroundSpineAssets.animNames[screenOpenCount % backgroundSpineAssets.animNames.length];
                skeleton.setAnimation(PlatformService.hashString(str), true);
            } else {
                skeleton.setAnimation(DynamicPackScreen.idleAnimation, true);
            }
            skeleton.update();
            skeleton.update();
        }
    }

    @Override
    public void deallocate() {
        // Each part is guarded, and any exception is only logged, so deallocate does not throw.
        try {

            if(closeButton != null) {
                closeButton.deallocate();
            }
            closeButton = null;
            if(pallets != null) {
                for (int i = 0; i < pallets.size(); i++) {
                    DynamicShopPallete pallete = (DynamicShopPallete) pallets.get(i);
                    pallete.deallocate();
                }
                pallets.clear();
            }
            pallets = null;
            if(skeleton != null) {
                skeleton.dispose();
            }
            skeleton = null;
        } catch (Exception e) {
            Debug.logInfo("==========================================================Error during shop deallocation=================================================================");
        }
    }

    @Override
    public void load() {

        // The count goes up before selectAnimation, so each visit picks the next background
        // animation.
        screenOpenCount++;
        analyticsSent = false;
        selectAnimation();
        scrollVelocity = 0;
        dragDistance = 0;
        if(scrollBone != null){
            scrollBone.setY(savedScrollY);
        }
        connectionTimeoutTimer.start();
    }

    @Override
    public void reset() {
        try {
            if(pallets != null) {
                for (int i = 0; i < pallets.size(); i++) {
                    DynamicShopPallete pallete = (DynamicShopPallete) pallets.get(i);
                    pallete.clearImpression();

                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Disposal is turned off during the load and then set back to its earlier value.
     * skipAssetDownload chooses bundled resources over downloaded files.
     */
    public final void loadSkeleton(String assetName) {
        //Disable removal of bitmap
        boolean removeBitmapOldValue = ListsToDisposeLists.enabled;
        ListsToDisposeLists.enabled = false;

        if(DynamicIAPProduct.skipAssetDownload) {
            loadSkeletonResourcesSync(assetName);
        } else {
            loadSpineSkeleton(assetName);
        }

        //Re-enable removal of bitmap
        ListsToDisposeLists.enabled = removeBitmapOldValue;
    }

    /**
     * The atlas is built on the render thread. From any other thread, the work is posted there and
     * this thread polls every 2 ms until the atlas is set. A JSON file is preferred when it
     * exists, and the binary file is the fallback. A binary read failure leaves skeletonData null.
     */
    public final void loadSpineSkeleton(final String assetName) {
        final TextureAtlas[] atlases = {null};
        //Create atlas on render thread
        if (GameGDX.mainThreadId != Thread.currentThread().getId()) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    loadAtlas(assetName, atlases);
                }
            });
        } else {
            loadAtlas(assetName, atlases);
        }
        while (atlases[0] == null) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        BackgroundSpineAssets backgroundSpineAssets = (BackgroundSpineAssets) DynamicIAPManager.pendingSpineAssets.get(assetName);
        SkeletonData skeletonData = null;
        if (backgroundSpineAssets.jsonFile != null && backgroundSpineAssets.jsonFile.exists()) {//JSon
            SkeletonJson skeletonJson = new SkeletonJson(atlases[0]);
            skeletonJson.setScale(backgroundSpineAssets.scale);
            skeletonData = skeletonJson.readSkeletonData(new FileHandle(backgroundSpineAssets.jsonFile));
        } else {//Binary
            try {
                SkeletonBinary skeletonBinary = new SkeletonBinary(atlases[0]);
                skeletonBinary.setScale(backgroundSpineAssets.scale);
                skeletonData = skeletonBinary.readSkeletonData(new FileHandle(backgroundSpineAssets.skelFile));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        skeleton = new SpineSkeleton(this, atlases[0], skeletonData);
    }

    /**
     * Writes into a one-element array so that the posted runnable can hand its result back to the
     * waiting thread.
     */
    public final void loadAtlas(String assetName, TextureAtlas[] atlases) {
        atlases[0] = new TextureAtlas(new FileHandle(((BackgroundSpineAssets) DynamicIAPManager.pendingSpineAssets.get(assetName)).atlasFile));
    }
    /**
     * Turns the downloaded atlas path into a bundled path. The download-directory prefix and
     * "/skeleton.atlas" are removed, and "dynamicShop/" is added. Example: the prefix followed by
     * "coinPacks/skeleton.atlas" becomes "dynamicShop/coinPacks".
     */
    public final void loadSkeletonResources(String assetName) {
        BackgroundSpineAssets backgroundSpineAssets = (BackgroundSpineAssets) DynamicIAPManager.pendingSpineAssets.get(assetName);
        String atlasPath = backgroundSpineAssets.atlasFile.getPath();
        atlasPath = atlasPath.replace("/data/user/0/com.taltavik.skyforce1945/app_dynamiciap/backgroundSpine/","");
        atlasPath = atlasPath.replace("/skeleton.atlas","");
        atlasPath = "dynamicShop/" + atlasPath;
        SkeletonResources skeletonResources = new SkeletonResources(atlasPath,backgroundSpineAssets.scale);
        skeleton = new SpineSkeleton(this,skeletonResources.atlas,skeletonResources.skeletonData);
    }
    /**
     * Uses the same posting pattern as the atlas load, but waits on the skeleton field. When
     * called on the render thread, the direct call sets the field, so the loop ends at once.
     */
    public final void loadSkeletonResourcesSync(final String assetName) {
        //Load skeleton resources on render thread
        if (GameGDX.mainThreadId != Thread.currentThread().getId()) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    loadSkeletonResources(assetName);
                }
            });
        } else {
            loadSkeletonResources(assetName);
        }
        while (skeleton == null) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

}
