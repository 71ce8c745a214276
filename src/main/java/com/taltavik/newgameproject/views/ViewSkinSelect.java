/*
 * Runs the plane-skin and booster selection screen. A main Spine skeleton supplies named slot
 * bones, and each frame one selector skeleton per plane (13) and per booster (10) is pinned to
 * those bones, with CollisionSpine wrappers used to hit-test touches. Ownership and equip flags
 * live in static GameData fields. refreshStates turns them into the States arrays and slot
 * attachments, and the select, purchase, unlock and reward paths write those flags, update
 * PlayerProfile, refresh and save through GameData.saveAll. onTouchDragged records the start
 * point, hovered attachment and owning touch; onTouchDown feeds that touch's horizontal motion
 * into dragVelocity, which applyScroll uses to slide the active row; onTouchUp resolves a panel
 * button or, when the finger stayed within 10 pixels, selects the tapped item. While the static
 * activeScreen overlay is set, it receives the touches, is ticked and is drawn on top.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.GameStrings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.dynamicConfig.PlayerBagPack;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Every skeleton it creates is built with this view as its animation listener, and the view is
 * also passed as the ad callback and as the pending-item listener to the shop, so callbacks from
 * all three interfaces act on the same fields below.
 */
public class ViewSkinSelect extends GameView implements AnimationEventListener, AdEventListener, PendingItemListener {
    /**
     * Overlay screen shared by all instances; while non-null it receives touches, is ticked in
     * updateLogic and drawn last in renderUI, and it makes getTransitionType return -1. Replace it
     * only through changeScreen, so the old one is reset and the new one loaded.
     */
    public static Screen activeScreen;
    /**
     * Hash used to start the main skeleton's looping idle animation; animation ids are compared as
     * hashes here, and PlatformService.getStringByHash turns a hash back into a name in the
     * completion callback.
     */
    public static final int IDLE_HASH = PlatformService.hashString("idle");
    /**
     * One selector skeleton per plane slot: index 0..12 stands for plane numbers 1..13. A skeleton
     * whose current animation is out is an open buy panel that shows a price and a try button.
     */
    public SpineSkeleton[] planeSkeletons;
    public SpineSkeleton[] boosterSkeletons;
    /**
     * Hit-test wrappers that run parallel to planeSkeletons and boosterSkeletons, index for index;
     * updateLogic refreshes their bounds after each skeleton is moved.
     */
    public CollisionSpine[] planeCollisions;
    public CollisionSpine[] boosterCollisions;
    public SpineSkeleton mainSkeleton;
    public CollisionSpine mainCollision;
    public Bone playerBone;
    public Bone boosterBone;
    /**
     * Row anchors that applyScroll shifts by dragVelocity; applyScroll then reads the world X of
     * the row's first and last slot bones to decide whether the row may move further.
     */
    public Bone planeSelectBone;
    public  Bone boosterSelectBone;
    /**
     * Slot bones plane01..plane13 and booster01..booster10 from getSlotName; applyScroll reads
     * only the first and last entry of each array, as scroll limits.
     */
    public  Bone[] planeBones;
    public Bone[] boosterBones;
    /**
     * X of the tracked touch at the previous drag sample; updateDrag takes the difference from it
     * as the newest horizontal step.
     */
    public int lastDragX;
    /**
     * Running total of drag steps, reset to 0 whenever a touch claims the drag in onTouchDragged.
     */
    public int dragDistance;
    /**
     * Horizontal scroll speed in pixels per sample, positive to the right. applyScroll adds it to
     * the active row's anchor and decays it each frame, and onTouchUp sets it back to 0.
     */
    public float dragVelocity = 0;
    /**
     * Id of the touch that owns scrolling, or the sentinel -999 when no touch does; only that
     * touch feeds updateDrag, and only its release frees the slot.
     */
    public int touchId = -999;
    /**
     * Start and latest positions of the current gesture; hasMoved compares them to tell a tap from
     * a drag.
     */
    public Point downPoint = new Point(0, 0);
    public Point lastPoint = new Point(0, 0);
    /**
     * One full player skeleton per plane, indexed like planeSkeletons; only
     * playerSkeletons[selectedPlane] is updated and drawn.
     */
    public SpineSkeleton[] playerSkeletons;
    public GameFont labelFont;
    /**
     * Zero-based index of the displayed plane, so player id P3 maps to 2; it indexes
     * playerSkeletons every frame.
     */
    public int selectedPlane = 0;
    /**
     * Name of the main-skeleton attachment under the last recorded touch, such as plane01_box;
     * onTouchUp cuts the item number out of it when the touch ends as a tap.
     */
    public String hoveredName;
    /**
     * Label of the equipped booster, such as Magnet x1. applyBoosterState drops its last three
     * characters to name an attachment, and onAdFailed uses the word before the space in an
     * analytics event.
     */
    public String lastBoosterName = "";
    /**
     * Chooses the row that applyScroll moves: true for planes, false for boosters. Set by the last
     * touch that landed on a plane or booster attachment.
     */
    public boolean planeTabActive;
    /**
     * Zero-based index of the booster whose buy panel was opened last by selectBooster.
     */
    public int pendingBoosterIndex;
    /**
     * Display name of the selected plane, drawn centred on the playerPlaneName bone.
     */
    public String playerPlaneName;
    /**
     * NONE, PURCHASED or EQUIPED for each slot, built again from the GameData flags on every
     * refreshStates call.
     */
    public States[] planeStates;
    public States[] boosterStates;
    public final GameFont titleFont;

    /**
     * Order matters here. The main skeleton is built and stepped before the slot and player
     * skeletons, because those are placed at its bones' world positions, and GameData.loadData
     * runs before refreshStates and isBoosterOwned read the ownership flags.
     */
    public ViewSkinSelect() {
        super("ViewSkinSelect");
        PlayerProfile.setPlayerId(Storage.getString("currentSkin", "P1")); // Restore the equipped skin
        viewId = 12121;
        BitmapCacher.loadSkinSelect();
        mainSkeleton = new SpineSkeleton(this, BitmapCacher.shipSelectScreenSkeleton);
        mainSkeleton.skeleton.setPosition(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.5f);
        mainSkeleton.setAnimation(IDLE_HASH, true);
        // The main skeleton is stepped three times before initPlaneSkeletons,
        // initBoosterSkeletons, initBones and loadSkinSkeletons read its bones.
        mainSkeleton.update();
        mainSkeleton.update();
        mainSkeleton.update();

        // Created after the steps above, so it wraps a posed skeleton; updateLogic refreshes its
        // bounds every frame before touches are tested against it.
        mainCollision = new CollisionSpine(mainSkeleton.skeleton);
        GameData.loadData();
        initPlaneSkeletons();
        initBoosterSkeletons();
        initBones();
        loadSkinSkeletons();
        SoundManager.stopAllSounds();
        refreshStates();
        // Full-screen background that renderUI draws centred behind the main skeleton.
        BitmapCacher.spareBitmap1 = new Bitmap("Images/GUI/LevelClearScreen/SCREEN");
        initOverlay();
        // Starting hover target, so that onTouchUp has a name in the plane format to parse before
        // any touch has been recorded.
        hoveredName = "plane01_box";
        if (!isBoosterOwned(Integer.parseInt(PlayerProfile.getPlayerId().substring(1)) - 1)) PlayerProfile.setPlayerId("P1");
        // The player id has the form P<n>: for P3, substring(1) is 3, so the title becomes
        // SUPERFORTRESS and selectedPlane becomes 2.
        playerPlaneName = getPlaneName(Integer.parseInt(PlayerProfile.getPlayerId().substring(1)));
        selectedPlane = Integer.parseInt(PlayerProfile.getPlayerId().substring(1)) - 1;
        labelFont = Game.fontGroup3;
        titleFont = Game.fontGroup4;
        // With the shop disabled, the coin attachment is hidden here and onTouchDragged ignores
        // the plus button.
        if (!Game.shopEnabled) mainSkeleton.skeleton.setAttachment("coin", null);
        IAP.restorePendingPurchases();
    }

    /**
     * Logs a StoreItemClick analytics event with the item name and the current coin balance as
     * text. Any exception is printed and swallowed, so a tracking error does not interrupt the
     * selection that called it; selectPlane and selectBooster call it only when they open a panel
     * that was not already out.
     */
    public static void trackStoreItemClick(String storeItemName) {
        try {
            System.out.println(storeItemName);
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("itemName", storeItemName);
            params.put("currency", "" + ScoreManager.getCoins());
            AnalyticsManager.logEvent("StoreItemClick", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blends the newest horizontal step, x minus the previous x, into dragVelocity through
     * Utility.lerp with factor 0.5, then stores x as the baseline for the next sample. The y
     * argument is not read.
     */
    private void updateDrag(int x, int y) {
        dragVelocity = Utility.lerp(dragVelocity, x - lastDragX, 0.5f);
        lastDragX = x;
        // The test is on the signed velocity: a rightward step above 20 leaves dragDistance
        // unchanged, while leftward steps give a negative value and pass the test.
        if (dragVelocity > 20) {
            return;
        }
        // Only drags with a velocity of at most 20 add to the drag distance
        dragDistance += (int) Math.abs(dragVelocity);
    }

    /**
     * Caches the row anchors and slot bones by name from the main skeleton; getSlotName gives
     * plane01 for slot 1 and plane13 for slot 13. Spine's findBone returns null for a name the
     * skeleton lacks, and that only shows up when the bone is used.
     */
    private void initBones() {
        planeSelectBone = mainSkeleton.skeleton.findBone("planeSelect");
        boosterSelectBone = mainSkeleton.skeleton.findBone("boosterSelect");
        playerBone =mainSkeleton.skeleton.findBone("player");
        boosterBone= mainSkeleton.skeleton.findBone("booster");
        planeBones = new Bone[13];
        boosterBones = new Bone[10];
        for (int i = 0; i < 13; i++) {
            if (i < 13) {
                planeBones[i] = mainSkeleton.skeleton.findBone(getSlotName("plane", i + 1));
            } else {
                mainSkeleton.skeleton.findBone(getSlotName("plane", i + 1)).setPosition(1000, 1000);
            }
        }
        for (int i = 0; i < boosterBones.length; i++) {
            boosterBones[i] = mainSkeleton.skeleton.findBone(getSlotName("booster", i + 1));
        }

    }

    /**
     * Swaps the overlay: the old one is reset before the new one is loaded, and activeScreen is
     * assigned last, so during load the old reference is still in place. Passing null only clears
     * the overlay, which hands touches and drawing back to this view.
     */
    public static void changeScreen(Screen newScreen) {

        if (activeScreen != null) {
            activeScreen.reset();
        }

        if (newScreen != null) {
            newScreen.load();
        }
        activeScreen = newScreen;
    }


    /**
     * Resumes an overlay that was open when the view comes back. With no overlay, and no loading
     * message showing, it pushes the level select view.
     */
    @Override
    public void initialize() {
        if (activeScreen != null) {
            activeScreen.onResume();
        } else if (!ScreenLoading.isMessageVisible()) {
            Game.pushView(Constants.GUIScreenID.SCREEN_LEVEL_SELECT);
        }

    }
    @Override
    public void renderGame(PolygonSpriteBatch polygonSpriteBatch, float v) {
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    /**
     * Draws back to front: centred background, main skeleton, booster panels with their counts,
     * plane panels, the selected player skeleton, its name, the coin total and last the overlay,
     * which therefore covers everything. Each label is centred on a bone by subtracting half its
     * measured width from the bone's X and half the line height from its Y.
     */
    @Override
    public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {
        // Centres the background on the screen: a 1000-pixel-wide image on a 1280-pixel-wide
        // screen is drawn from x = 640 - 500 = 140.
        Bitmap.drawBitmapScaled(polygonSpriteBatch, BitmapCacher.spareBitmap1, GameManager.screenWidth / 2f - BitmapCacher.spareBitmap1.getWidth() / 2.0f, GameManager.screenHeight / 2f - BitmapCacher.spareBitmap1.getHeight() / 2.0f, 1.0f);
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, mainSkeleton.skeleton);
        for (int i = 0; i < boosterSkeletons.length; i++) {

            SpineSkeleton.drawSkeleton(polygonSpriteBatch, boosterSkeletons[i].skeleton);
            // Price and try labels appear only while a panel is in its out animation, placed at
            // that panel's watch_Ads and coin bones.
            if (boosterSkeletons[i].getAnimationName().equals("out")) {
                Bone tryButton = boosterSkeletons[i].skeleton.findBone("watch_Ads");
                // The try label sits 10 pixels right of the bone, except in compact UI.
                float corX = 10;
                if (Game.compactUI) {
                    corX = 0;
                }
                labelFont.drawSnapped("Try", polygonSpriteBatch, tryButton.getWorldX() - labelFont.measureWidth("Try") / 2 + corX, tryButton.getWorldY() - labelFont.getLineHeight() / 2);
                Bone coin = boosterSkeletons[i].skeleton.findBone("coin");
                // boosterCosts is indexed by the zero-based slot, the same index as the panel, so
                // slot 0 shows the first cost.
                labelFont.drawSnapped(GameData.boosterCosts[i] + "", polygonSpriteBatch, coin.getWorldX() - labelFont.measureWidth(GameData.boosterCosts[i] + "") / 2, coin.getWorldY() - labelFont.getLineHeight() / 2);
            }
            Bone planeBoxBone = boosterSkeletons[i].skeleton.findBone("countPanel");
            // Slots 0..4 hold single boosters and always read x1; slots 5..9 show the amount saved
            // in the bag pack.
            if (i < 5) {
                labelFont.drawSnapped("x1", polygonSpriteBatch, planeBoxBone.getWorldX() - labelFont.measureWidth("x1") / 2, planeBoxBone.getWorldY() - labelFont.getLineHeight() / 2);
            } else {
                // Converts to the one-based position used by isBoosterOwned and
                // getBoosterAmountString, so slot 5 becomes position 6, the airstrike amount.
                int boosterIndex = i + 1;
                try {
                    if (isBoosterOwned(boosterIndex)) {
                        int pamount = Integer.parseInt(getBoosterAmountString(boosterIndex));

                        // The maximum is looked up with the lowercased key from getBoosterKey, so
                        // slot 5 uses airstrike.
                        int maxAmount = PlayerBagPack.getMaxAmount(getBoosterKey(i).toLowerCase());
                        // At or above the bag-pack maximum, a ~ in the symbol font replaces the
                        // count. Below it, a saved amount of 3 reads x3, and a saved 0 falls back
                        // to x2.
                        if (pamount >= maxAmount) {
                            Game.symbolFont.drawSnapped("~", polygonSpriteBatch, planeBoxBone.getWorldX() - Game.symbolFont.measureWidth("~") / 2, planeBoxBone.getWorldY() - Game.symbolFont.getLineHeight() / 2);
                        } else {
                            String mes2 = "x2";
                            if (pamount > 0) mes2 = "x" + pamount;
                            labelFont.drawSnapped(mes2, polygonSpriteBatch, planeBoxBone.getWorldX() - labelFont.measureWidth(mes2) / 2, planeBoxBone.getWorldY() - labelFont.getLineHeight() / 2);
                        }
                    } else {
                        labelFont.drawSnapped("x2", polygonSpriteBatch, planeBoxBone.getWorldX() - labelFont.measureWidth("x2") / 2, planeBoxBone.getWorldY() - labelFont.getLineHeight() / 2);
                    }
                } catch (Exception e) {
                    labelFont.drawSnapped("x2", polygonSpriteBatch, planeBoxBone.getWorldX() - labelFont.measureWidth("x2") / 2, planeBoxBone.getWorldY() - labelFont.getLineHeight() / 2);
                }
            }
        }
        for (int i = 0; i < planeSkeletons.length; i++) {
            SpineSkeleton.drawSkeleton(polygonSpriteBatch, planeSkeletons[i].skeleton);
            if (planeSkeletons[i].getAnimationName().equals("out")) {
                Bone tryButton = planeSkeletons[i].skeleton.findBone("watch_Ads");
                float corX = 10;
                if (Game.compactUI) {
                    corX = 0;
                }
                labelFont.drawSnapped("Try", polygonSpriteBatch, tryButton.getWorldX() - labelFont.measureWidth("Try") / 2 + corX, tryButton.getWorldY() - labelFont.getLineHeight() / 2);

                Bone coin = planeSkeletons[i].skeleton.findBone("coin");
                // skinPrices is indexed by the zero-based slot, so panel 0 shows the price of
                // plane 1.
                labelFont.drawSnapped(GameData.skinPrices[i] + "", polygonSpriteBatch, coin.getWorldX() - labelFont.measureWidth(GameData.skinPrices[i] + "") / 2, coin.getWorldY() - labelFont.getLineHeight() / 2);
            }
        }

        // Places the selected player skeleton on the playerPlane bone every frame, so it follows
        // the main skeleton's current pose.
        playerSkeletons[selectedPlane].skeleton.setPosition(mainSkeleton.skeleton.findBone("playerPlane").getWorldX(), mainSkeleton.skeleton.findBone("playerPlane").getWorldY());
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, playerSkeletons[selectedPlane].skeleton);

        Bone playerPlaneName = mainSkeleton.skeleton.findBone("playerPlaneName");
        titleFont.drawSnapped(this.playerPlaneName, polygonSpriteBatch, playerPlaneName.getWorldX() - titleFont.measureWidth(this.playerPlaneName) / 2, playerPlaneName.getWorldY() - titleFont.getLineHeight() / 2);

        Bone scoreBone = mainSkeleton.skeleton.findBone("scoreBone");
        // The coin total is drawn 5 pixels right of centre on the scoreBone.
        titleFont.drawSnapped(ScoreManager.getCoins() + "", polygonSpriteBatch, scoreBone.getWorldX()-titleFont.measureWidth(ScoreManager.getCoins() + "") / 2 + 5, scoreBone.getWorldY() - titleFont.getLineHeight() / 2);
        // Drawn last so the overlay sits above every part of this view.
        if (activeScreen != null) {
            activeScreen.drawForeground(polygonSpriteBatch);
        }


    }

    @Override
    public void updateGame() {

    }

    @Override
    public void onPointerDown(int i, int i1) {

    }

    @Override
    public void onPointerUp(int i, int i1) {

    }

    @Override
    public void onPointerMoved(int i, int i1) {

    }

    /**
     * Updates the gesture only for the touch that claimed touchId in onTouchDragged: lastPoint
     * moves for hasMoved and the x position feeds updateDrag. All other pointers are ignored.
     */
    @Override
    public void onTouchDown(int i, int i1, int i2) {
        if (touchId == i) {
            lastPoint = new Point(i1, i2);
            updateDrag(i1, i2);
        }
    }

    /**
     * While an overlay is open the event goes to it as onTouchUp. Otherwise this records the
     * gesture start, the hovered attachment and the row to scroll, and acts at once on the play,
     * back and plus buttons.
     */
    @Override
    public void onTouchDragged(int i, int i1, int i2) {
        if (activeScreen != null) {
            activeScreen.onTouchUp(i, i1, i2);
        } else {

            // A touch on an open panel's coin or ad button is left to onTouchUp, so it neither
            // starts a drag nor changes hoveredName.
            for (int j = 0; j < planeCollisions.length; j++) {
                if (planeSkeletons[j].getAnimationName().equals("out") && planeCollisions[j].getAttachmentNameAt(i1, i2).equals("coin_box")) {
                    return;
                }
                if (planeSkeletons[j].getAnimationName().equals("out") && planeCollisions[j].getAttachmentNameAt(i1, i2).equals("watch_Ads_box")) {
                    return;
                }
            }
            for (int j = 0; j < boosterCollisions.length; j++) {
                if (boosterSkeletons[j].getAnimationName().equals("out") && boosterCollisions[j].getAttachmentNameAt(i1, i2).equals("coin_box")) {
                    return;
                }
                if (boosterSkeletons[j].getAnimationName().equals("out") && boosterCollisions[j].getAttachmentNameAt(i1, i2).equals("watch_Ads_box")) {
                    return;
                }
            }
            // Both points start equal, so hasMoved stays false until onTouchDown moves lastPoint
            // more than 10 pixels away.
            downPoint = new Point(i1, i2);
            lastPoint = new Point(i1, i2);
            String attName = mainCollision.getAttachmentNameAt(i1, i2);
            hoveredName = attName;
            // The name tests run in this order; play_box does not contain plane, so it reaches its
            // own branch.
            if (attName.contains("plane")) {
                planeTabActive = true;
                // Only the first touch claims the drag. A second finger that lands while one is
                // tracked still changes hoveredName and the active row, but not the tracked touch
                // or its baseline.
                if (touchId == -999) {
                    touchId = i;
                    lastDragX = i1;
                    dragDistance = 0;
                }
            } else if (attName.contains("booster")) {
                planeTabActive = false;
                if (touchId == -999) {
                    touchId = i;
                    lastDragX = i1;
                    dragDistance = 0;
                }
            } else if (attName.contains("play_box")) {
                // The play animation runs once; when it completes,
                // animationStateCompleteOfSkeleton pushes view 500.
                mainSkeleton.setAnimationByName("play", false);
            } else if (attName.contains("back_box")) {
                Game.pushView(Constants.GUIScreenID.SCREEN_LEVEL_SELECT);
            } else if (attName.contains("plusBox") && Game.shopEnabled) {
                Game.playButtonSound();
                // Opens the insufficient-funds flow with a cost of 0 and a source tag that names
                // this button.
                onInsufficientFunds(0, 0, "SkinSelectPlusButton");
            }
        }
    }

    /**
     * While an overlay is open the event goes to it as onTouchDown. Otherwise an open panel's coin
     * or ad button takes priority; failing that, a touch that stayed within 10 pixels selects the
     * item named by hoveredName. After that, the velocity is cleared and the tracked touch
     * released.
     */
    @Override
    public void onTouchUp(int i, int i1, int i2) {
        if (activeScreen != null) {
            activeScreen.onTouchDown(i, i1, i2);
        } else {
            for (int j = 0; j < planeCollisions.length; j++) {
                // Only panels in their out animation can be bought from, and the first hit
                // returns, so one release triggers at most one purchase or ad.
                if (planeSkeletons[j].getAnimationName().equals("out") && planeCollisions[j].getAttachmentNameAt(i1, i2).equals("coin_box")) {
                    Game.playButtonSound();
                    // Coins are checked here and again inside purchasePlane; with 500 coins and a
                    // price of 300, the purchase leaves 200.
                    if (ScoreManager.getCoins() >= GameData.skinPrices[j]) {
                        int index = j + 1;
                        // Panel j holds plane j + 1: a purchase from panel 2 buys, names and
                        // equips plane 3 as P3, and selectedPlane becomes 2.
                        purchasePlane(index, false);
                        playerPlaneName = getPlaneName(index);
                        selectedPlane = j;
                        PlayerProfile.setPlayerId("P" + (j + 1));
                        setEquippedPlane(j + 1);
                        planeSkeletons[j].setAnimationByName("in", false);
                        refreshStates();
                        SoundManager.playSoundWithVolume(222, 1, false);
                        GameData.saveAll(false);
                    } else {
                        // With too few coins, the shop records a pending item tagged Player<n>,
                        // which onPendingItem parses back once the purchase completes.
                        ShopManagerV2.setPendingItem("Player" + (j + 1), GameData.skinPrices[j], this);
                        onInsufficientFunds(0, GameData.skinPrices[j], getPlaneName(j));

                    }
                    return;
                } else if (planeSkeletons[j].getAnimationName().equals("out") && planeCollisions[j].getAttachmentNameAt(i1, i2).equals("watch_Ads_box")) {
                    Game.playButtonSound();
                    // The reward name carries the zero-based panel index, for example BuyPlane_2
                    // for plane 3, and is stored in Game.pendingRewardName, which onAdFailed
                    // parses.
                    Game.showRewardedAd("BuyPlane_" + j, this, "BuyPlane_" + j);

                    Game.pendingRewardName = "BuyPlane_" + j;
                    return;
                }

            }
            for (int j = 0; j < boosterCollisions.length; j++) {
                if (boosterSkeletons[j].getAnimationName().equals("out") && boosterCollisions[j].getAttachmentNameAt(i1, i2).equals("coin_box")) {

                    // Booster panel j is position j + 1; its cost is read with the zero-based
                    // index.
                    if (ScoreManager.getCoins() >= GameData.boosterCosts[j]) {
                        purchaseBooster(j + 1, false);
                        refreshStates();
                        Game.playButtonSound();
                        boosterSkeletons[j].setAnimationByName("in", false);
                        SoundManager.playSoundWithVolume(222, 1, false);
                        GameData.saveAll(false);
                    } else {
                        Game.playButtonSound();
                        // The tag Booster<n> uses the one-based position, which matches the parse
                        // in onPendingItem.
                        ShopManagerV2.setPendingItem("Booster" + (j + 1), GameData.boosterCosts[j], this);
                        onInsufficientFunds(0, GameData.boosterCosts[j], getBoosterKey(j));
                    }
                    return;
                } else if (boosterSkeletons[j].getAnimationName().equals("out") && boosterCollisions[j].getAttachmentNameAt(i1, i2).equals("watch_Ads_box")) {
                    Game.showRewardedAd("BuyBooster_" + j, this, "BuyBooster_" + j);
                    return;
                }
            }
            // A touch that travelled more than 10 pixels on either axis counts as a scroll and
            // selects nothing.
            if (!hasMoved()) {
                if (hoveredName.contains("plane")) {
                    Game.playButtonSound();

                    selectPlane(hoveredName);
                } else if (hoveredName.contains("booster")) {
                    Game.playButtonSound();
                    // Takes the two characters after booster: for a name such as booster03_box
                    // they are 03, which parses to 3. A shorter name or non-digits there throw.
                    selectBooster(Integer.parseInt(hoveredName.substring(7, 9)));
                }
            }
            // Clears the scroll speed so the row stops when the finger lifts.
            dragVelocity = 0;
            // Only the owning touch resets the slot to -999, so another finger lifting does not
            // end the tracked drag.
            if (touchId == i) {
                touchId = -999;
            }
        }
    }


    /**
     * True when the latest tracked point is more than 10 pixels from the start on either axis.
     * From (100, 200) to (108, 215) the y gap of 15 counts as moved; a gap of exactly 10 does not.
     */
    public final boolean hasMoved() {
        if (Math.abs(lastPoint.x - downPoint.x) > 10) {
            return true;
        }
        if (Math.abs(lastPoint.y - downPoint.y) > 10) {
            return true;
        }
        return false;
    }

    @Override
    public void unloadResources() {
    }


    @Override
    public void onTextInput(int i, String s) {

    }

    /**
     * Stores the overlay being replaced in GameView.currentScreen, then lets changeScreen reset it
     * and install the new one.
     */
    @Override
    public void onScreenChanged(Screen currentActiveScreen) {
        GameView.currentScreen = activeScreen;
        ViewSkinSelect.changeScreen(currentActiveScreen);
    }

    /**
     * Runs every frame. applyScroll goes first, so the anchor has moved before the main skeleton
     * updates. Each selector skeleton is then moved to its slot bone's world position, updated,
     * and given fresh collision bounds, so hit tests match what renderUI draws. Only the selected
     * player skeleton is advanced.
     */
    @Override
    public void updateLogic() {
        applyScroll();
        mainSkeleton.update();
        mainCollision.updateBounds();
        playerSkeletons[selectedPlane].update();
        for (int i = 0; i < planeSkeletons.length; i++) {
            Bone bone = mainSkeleton.skeleton.findBone(getSlotName("plane", i + 1));
            planeSkeletons[i].skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
            planeSkeletons[i].update();
            planeCollisions[i].updateBounds();
        }
        for (int i = 0; i < boosterSkeletons.length; i++) {
            Bone bone = mainSkeleton.skeleton.findBone(getSlotName("booster", i + 1));
            boosterSkeletons[i].skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
            boosterSkeletons[i].update();
            boosterCollisions[i].updateBounds();
        }
        if (activeScreen != null) {
            activeScreen.tick();
        }

    }

    /**
     * Moves the active row's anchor by dragVelocity, but not past its ends. A leftward drag stops
     * once the last slot's world X is below 80% of the screen width; a rightward drag stops once
     * the first slot's X is beyond 15%. On a 1280-pixel-wide screen those limits are 1024 and 192.
     */
    public final void applyScroll() {
        Bone bone1;
        Bone bone2;
        if (planeTabActive) {
            bone1 = planeBones[0];
            bone2 = planeBones[planeBones.length - 1];
        } else {
            bone1 = boosterBones[0];
            bone2 = boosterBones[boosterBones.length - 1];
        }

        // A blocked direction returns before the decay below, so the row stays put until the
        // velocity changes sign or the touch ends.
        if (dragVelocity < 0) {
            if (bone2.getWorldX() < GameManager.screenWidth * 0.8f) {
                return;
            }

        } else if (dragVelocity > 0) {
            if (bone1.getWorldX() > GameManager.screenWidth * 0.15f) {
                return;
            }
        }
        if (planeTabActive) {
            planeSelectBone.setX(planeSelectBone.getX() + dragVelocity);
        } else {
            boosterSelectBone.setX(boosterSelectBone.getX() + dragVelocity);
        }

        // Decays the velocity toward 0 with factor 0.1 on every frame the row moves, so the row
        // slows when no new drag samples arrive.
        dragVelocity = Utility.lerp(dragVelocity, 0, 0.1f);
    }

    @Override
    public void onCommand(int i, int i1, String[] strings) {

    }


    @Override
    public void deallocate() {

    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }


    /**
     * Receives completions from every skeleton this view created, identified only by the hash of
     * the animation name, so each branch reacts to the name whatever skeleton finished.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int i) {
        if (PlatformService.getStringByHash(i).equals("out")) {
            System.out.println("");
        } else if (PlatformService.getStringByHash(i).equals("play")) {
            // Reached when the play animation started from play_box completes; it moves on to view
            // 500.
            Game.pushView(500);
        }

        // When an enter animation finishes, the selected player skeleton switches to its looping
        // animation; selectPlane starts skinSelectEnter whenever the selected plane changes.
        if (PlatformService.getStringByHash(i).equals("skinSelectEnter")) {
            playerSkeletons[selectedPlane].setAnimationByName("skinSelectLoop", true);
        }

    }


    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    /**
     * Grants the plane or booster named by the tag of a completed pending purchase.
     */
    @Override
    public void onPendingItem(String itemTag) {
        // Player tags are tested first. Player4 parses to 4, which unlocks and equips P4, sets
        // selectedPlane to 3 and retracts panel 3.
        if (itemTag.contains("Player")) {
            Game.removeAds();
            int i = Integer.parseInt(itemTag.replace("Player", ""));
            unlockPlane(i);
            playerPlaneName = getPlaneName(i);
            selectedPlane = i - 1;
            PlayerProfile.setPlayerId("P" + (i));
            setEquippedPlane(i);
            // Retracts the panel of the plane just granted, the one whose buy button led to the
            // shop.
            planeSkeletons[selectedPlane].setAnimationByName("in", false);
            refreshStates();
            SoundManager.playSoundWithVolume(222, 1, false);
            GameData.saveAll(true);

        } else if (itemTag.contains("Booster")) {
            Game.removeAds();
            // Booster7 parses to 7, which unlocks and equips booster 7 and retracts panel 6.
            int i = Integer.parseInt(itemTag.replace("Booster", ""));
            unlockBooster(i);
            refreshStates();
            boosterSkeletons[i - 1].setAnimationByName("in", false);
            SoundManager.playSoundWithVolume(222, 1, false);
            GameData.saveAll(false);
        }
        Debug.logInfo("PENDING ITEM PURCHASED " + itemTag);

    }

    /**
     * Parses the plane number from characters 5 and 6 of the attachment name, so plane12_box gives
     * 12. Any open panel is retracted first. An owned plane becomes the selected, equipped and
     * saved one; an unowned plane gets its buy panel opened instead, with a store click logged
     * only when the panel was not already out.
     */
    public final void selectPlane(String attName) {
        int selectedIndex = Integer.parseInt(attName.substring(5, 7));
        // Ignore plane slots that have no skeleton
        if (selectedIndex - 1 >= planeSkeletons.length) return;

        String playerPlane = "P" + selectedIndex;

        retractOpenPanel();
        refreshStates();
        // Kept so the enter animation plays only on a real change; tapping the current plane does
        // not replay skinSelectEnter.
        int lastSelectedPlane = selectedPlane;
        if (isSkinPurchased(selectedIndex)) {
            playerPlaneName = getPlaneName(selectedIndex);
            selectedPlane = selectedIndex - 1;
            if (lastSelectedPlane != selectedPlane) {
                playerSkeletons[selectedPlane].setAnimationByName("skinSelectEnter", false);
            }
            PlayerProfile.setPlayerId(playerPlane);
            setEquippedPlane(selectedIndex);
            refreshStates();
            SoundManager.playSoundWithVolume(222, 1, false);
        } else {
            // Compared by hash; tapping a panel that is already out does not log a second click.
            if (planeSkeletons[selectedIndex - 1].currentAnimationId != PlatformService.hashString("out")) {
                trackStoreItemClick(getPlaneName(selectedIndex));
            }
            planeSkeletons[selectedIndex - 1].setAnimationByName("out", false);
        }

        // Saves in both branches, including when a panel was only opened.
        GameData.saveAll(false);
    }

    /**
     * Maps a one-based plane number to its display name, with GameStrings.emptyText placed in
     * front; numbers outside 1..13 fall to the default branch.
     */
    public final String getPlaneName(int playerSkinID) {
        switch (playerSkinID) {
            case 1:
                return GameStrings.emptyText+"DUST HOPPER";
            case 2:
                return GameStrings.emptyText+"LOCKHEAD 7X";
            case 3:
                return GameStrings.emptyText+"SUPERFORTRESS";
            case 4:
                return GameStrings.emptyText+"RAMZY X1";
            case 5:
                return GameStrings.emptyText+"STAR PREDATOR";
            case 6:
                return GameStrings.emptyText+"SCAR Z";
            case 7:
                return GameStrings.emptyText+"AIRSHIP 717";
            case 8:
                return GameStrings.emptyText+"PUNK 555";
            case 9:
                return GameStrings.emptyText+"APOLLO RAZER";
            case 10:
                return GameStrings.emptyText+"STARLIGHT 5S";
            case 11:
                return GameStrings.emptyText+"GLADIATOR JET";
            case 12:
                return GameStrings.emptyText+"Phantom Nuke";
            case 13:
                return GameStrings.emptyText+"BigBoy Chopper";
            default:
                return GameStrings.emptyText+" 100";
        }
    }

    /**
     * Clears all ten booster equip flags, then sets the one for position 1..10, so at most one
     * booster is equipped; any other position leaves none equipped.
     */
    public final void setBoosterEquipped(int position) {
        GameData.booster1Equipped = false;
        GameData.booster2Equipped = false;
        GameData.booster3Equipped = false;
        GameData.booster4Equipped = false;
        GameData.booster5Equipped = false;
        GameData.booster6Equipped = false;
        GameData.booster7Equipped = false;
        GameData.booster8Equipped = false;
        GameData.booster9Equipped = false;
        GameData.booster10Equipped = false;

        switch (position) {
            case 1:
                GameData.booster1Equipped = true;
                break;
            case 2:
                GameData.booster2Equipped = true;
                break;
            case 3:
                GameData.booster3Equipped = true;
                break;
            case 4:
                GameData.booster4Equipped = true;
                break;
            case 5:
                GameData.booster5Equipped = true;
                break;

            case 6:
                GameData.booster6Equipped = true;
                break;
            case 7:
                GameData.booster7Equipped = true;
                break;
            case 8:
                GameData.booster8Equipped = true;
                break;
            case 9:
                GameData.booster9Equipped = true;
                break;
            case 10:
                GameData.booster10Equipped = true;
                break;


        }
    }

    /**
     * Clears all thirteen plane equip flags, then sets the one for position 1..13, so at most one
     * plane is equipped; any other position leaves none equipped.
     */
    public final void setEquippedPlane(int position) {
        GameData.skin1Equipped = false;
        GameData.skin2Equipped = false;
        GameData.skin3Equipped = false;
        GameData.skin4Equipped = false;
        GameData.skin5Equipped = false;
        GameData.skin6Equipped = false;
        GameData.skin7Equipped = false;
        GameData.skin8Equipped = false;
        GameData.skin9Equipped = false;
        GameData.skin10Equipped = false;
        GameData.skin11Equipped = false;
        GameData.skin12Equipped = false;
        GameData.skin13Equipped = false;

        switch (position) {
            case 1:
                GameData.skin1Equipped = true;
                break;
            case 2:
                GameData.skin2Equipped = true;
                break;
            case 3:
                GameData.skin3Equipped = true;
                break;
            case 4:
                GameData.skin4Equipped = true;
                break;
            case 5:
                GameData.skin5Equipped = true;
                break;

            case 6:
                GameData.skin6Equipped = true;
                break;
            case 7:
                GameData.skin7Equipped = true;
                break;
            case 8:
                GameData.skin8Equipped = true;
                break;
            case 9:
                GameData.skin9Equipped = true;
                break;
            case 10:
                GameData.skin10Equipped = true;
                break;
            case 11:
                GameData.skin11Equipped = true;
                break;

            case 12:
                GameData.skin12Equipped = true;
                break;
            case 13:
                GameData.skin13Equipped = true;
                break;

        }
    }

    /**
     * Grants plane 1..13 without touching coins and equips it; onPendingItem uses it after a shop
     * purchase. Any other number does nothing.
     */
    public final void unlockPlane(int position) {
        switch (position) {
            case 1:
                GameData.skin1Purchased = true;
                setEquippedPlane(position);
                break;
            case 2:
                GameData.skin2Purchased = true;
                setEquippedPlane(position);
                break;
            case 3:
                GameData.skin3Purchased = true;
                setEquippedPlane(position);
                break;
            case 4:
                GameData.skin4Purchased = true;
                setEquippedPlane(position);
                break;
            case 5:
                GameData.skin5Purchased = true;
                setEquippedPlane(position);
                break;
            case 6:
                GameData.skin6Purchased = true;
                setEquippedPlane(position);
                break;
            case 7:
                GameData.skin7Purchased = true;
                setEquippedPlane(position);
                break;
            case 8:
                GameData.skin8Purchased = true;
                setEquippedPlane(position);
                break;
            case 9:
                GameData.skin9Purchased = true;
                setEquippedPlane(position);
                break;
            case 10:
                GameData.skin10Purchased = true;
                setEquippedPlane(position);
                break;
            case 11:
                GameData.skin11Purchased = true;
                setEquippedPlane(position);
                break;
            case 12:
                GameData.skin12Purchased = true;
                setEquippedPlane(position);
                break;
            case 13:
                GameData.skin13Purchased = true;
                setEquippedPlane(position);
                break;
        }
    }

    /**
     * Buys plane 1..13. With pendingReward false, the balance must cover skinPrices[index - 1];
     * the price is then subtracted and a currency sink reported. With pendingReward true, the
     * plane is free and nothing is reported. On success the purchased flag is set and the plane
     * equipped; too few coins, or an index outside 1..13, change nothing.
     */
    public final void purchasePlane(int index, boolean pendingReward) {
        switch (index) {
            case 1:
                // Example: 500 coins and a price of 300 leave 200, while 250 coins skip the whole
                // case.
                if (ScoreManager.getCoins() >= GameData.skinPrices[index - 1] || pendingReward) {
                    if (!pendingReward)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.skinPrices[index - 1]);
                    if (!pendingReward)
                        ScoreManager.sendCurrencySink(getPlaneName(index), GameData.skinPrices[index - 1], "" + (LevelInfo.getCurrentLevel().getIndex() + 1));

                    GameData.skin1Purchased = true;
                    setEquippedPlane(index);
                }
                break;

            case 2:
                if (ScoreManager.getCoins() >= GameData.skinPrices[index - 1] || pendingReward) {
                    if (!pendingReward)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.skinPrices[index - 1]);
                    if (!pendingReward)
                        ScoreManager.sendCurrencySink(getPlaneName(index), GameData.skinPrices[index - 1], "" + (LevelInfo.getCurrentLevel().getIndex() + 1));

                    GameData.skin2Purchased = true;
                    setEquippedPlane(index);
                }
                break;

            case 3:
                if (ScoreManager.getCoins() >= GameData.skinPrices[index - 1] || pendingReward) {
                    if (!pendingReward)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.skinPrices[index - 1]);
                    if (!pendingReward)
                        ScoreManager.sendCurrencySink(getPlaneName(index), GameData.skinPrices[index - 1], "" + (LevelInfo.getCurrentLevel().getIndex() + 1));

                    GameData.skin3Purchased = true;
                    setEquippedPlane(index);
                }
                break;

            case 4:
                if (ScoreManager.getCoins() >= GameData.skinPrices[index - 1] || pendingReward) {
                    if (!pendingReward)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.skinPrices[index - 1]);
                    if (!pendingReward)
                        ScoreManager.sendCurrencySink(getPlaneName(index), GameData.skinPrices[index - 1], "" + (LevelInfo.getCurrentLevel().getIndex() + 1));

                    GameData.skin4Purchased = true;
                    setEquippedPlane(index);
                }
                break;

            case 5:
                if (ScoreManager.getCoins() >= GameData.skinPrices[index - 1] || pendingReward) {
                    if (!pendingReward)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.skinPrices[index - 1]);
                    if (!pendingReward)
                        ScoreManager.sendCurrencySink(getPlaneName(index), GameData.skinPrices[index - 1], "" + (LevelInfo.getCurrentLevel().getIndex() + 1));

                    GameData.skin5Purchased = true;
                    setEquippedPlane(index);
                }
                break;

            case 6:
                if (ScoreManager.getCoins() >= GameData.skinPrices[index - 1] || pendingReward) {
                    if (!pendingReward)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.skinPrices[index - 1]);
                    if (!pendingReward)
                        ScoreManager.sendCurrencySink(getPlaneName(index), GameData.skinPrices[index - 1], "" + (LevelInfo.getCurrentLevel().getIndex() + 1));

                    GameData.skin6Purchased = true;
                    setEquippedPlane(index);
                }
                break;

            case 7:
                if (ScoreManager.getCoins() >= GameData.skinPrices[index - 1] || pendingReward) {
                    if (!pendingReward)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.skinPrices[index - 1]);
                    if (!pendingReward)
                        ScoreManager.sendCurrencySink(getPlaneName(index), GameData.skinPrices[index - 1], "" + (LevelInfo.getCurrentLevel().getIndex() + 1));

                    GameData.skin7Purchased = true;
                    setEquippedPlane(index);
                }
                break;

            case 8:
                if (ScoreManager.getCoins() >= GameData.skinPrices[index - 1] || pendingReward) {
                    if (!pendingReward)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.skinPrices[index - 1]);
                    if (!pendingReward)
                        ScoreManager.sendCurrencySink(getPlaneName(index), GameData.skinPrices[index - 1], "" + (LevelInfo.getCurrentLevel().getIndex() + 1));

                    GameData.skin8Purchased = true;
                    setEquippedPlane(index);
                }
                break;

            case 9:
                if (ScoreManager.getCoins() >= GameData.skinPrices[index - 1] || pendingReward) {
                    if (!pendingReward) ScoreManager.setCoins(ScoreManager.getCoins() - GameData.skinPrices[index - 1]);
                    if (!pendingReward) ScoreManager.sendCurrencySink(getPlaneName(index), GameData.skinPrices[index - 1], "" + (LevelInfo.getCurrentLevel().getIndex() + 1));

                    GameData.skin9Purchased = true;
                    setEquippedPlane(index);
                }
                break;

            case 10:
                if (ScoreManager.getCoins() >= GameData.skinPrices[index - 1] || pendingReward) {
                    if (!pendingReward) ScoreManager.setCoins(ScoreManager.getCoins() - GameData.skinPrices[index - 1]);
                    if (!pendingReward) ScoreManager.sendCurrencySink(getPlaneName(index), GameData.skinPrices[index - 1], "" + (LevelInfo.getCurrentLevel().getIndex() + 1));

                    GameData.skin10Purchased = true;
                    setEquippedPlane(index);
                }
                break;

            case 11:
                if (ScoreManager.getCoins() >= GameData.skinPrices[index - 1] || pendingReward) {
                    if (!pendingReward) ScoreManager.setCoins(ScoreManager.getCoins() - GameData.skinPrices[index - 1]);
                    if (!pendingReward) ScoreManager.sendCurrencySink(getPlaneName(index), GameData.skinPrices[index - 1], "" + (LevelInfo.getCurrentLevel().getIndex() + 1));

                    GameData.skin11Purchased = true;
                    setEquippedPlane(index);
                }
                break;

            case 12:
                if (ScoreManager.getCoins() >= GameData.skinPrices[index - 1] || pendingReward) {
                    if (!pendingReward)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.skinPrices[index - 1]);
                    if (!pendingReward)
                        ScoreManager.sendCurrencySink(getPlaneName(index), GameData.skinPrices[index - 1], "" + (LevelInfo.getCurrentLevel().getIndex() + 1));

                    GameData.skin12Purchased = true;
                    setEquippedPlane(index);
                }
                break;

            case 13:
                if (ScoreManager.getCoins() >= GameData.skinPrices[index - 1] || pendingReward) {
                    if (!pendingReward)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.skinPrices[index - 1]);
                    if (!pendingReward)
                        ScoreManager.sendCurrencySink(getPlaneName(index), GameData.skinPrices[index - 1], "" + (LevelInfo.getCurrentLevel().getIndex() + 1));

                    GameData.skin13Purchased = true;
                    setEquippedPlane(index);
                }
                break;
        }
    }

    /**
     * Takes a one-based position. An owned booster is equipped through activateBooster. For an
     * unowned one, pendingBoosterIndex becomes position - 1 and its buy panel opens, with a store
     * click logged only if the panel was not already out. Progress is saved either way.
     */
    public final void selectBooster(final int i) {
        retractOpenPanel();
        refreshStates();
        if (isBoosterOwned(i)) {
            activateBooster(i);
            refreshStates();
            SoundManager.playSoundWithVolume(222, 1, false);
        } else {
            pendingBoosterIndex = i - 1;
            if (boosterSkeletons[pendingBoosterIndex].currentAnimationId != PlatformService.hashString("out")) {
                trackStoreItemClick(getBoosterKey(pendingBoosterIndex));
            }
            boosterSkeletons[pendingBoosterIndex].setAnimationByName("out", false);
        }
        GameData.saveAll(false);
    }

    /**
     * Equips an owned booster and sets its count. Positions 1..5 set the matching count to 1.
     * Positions 6..10 use the saved bag-pack amount when it is above 0, else 2: a saved 4 gives a
     * count of 4, a saved 0 gives 2. Setting the purchased flag again leaves an owned booster
     * unchanged.
     */
    public final void activateBooster(int position) {
        switch (position) {
            case 1:
                GameData.booster1Purchased = true;
                setBoosterEquipped(position);
                lastBoosterName = "Airstrike x1";
                GameData.airstrikeCount = 1;
                break;
            case 2:
                GameData.booster2Purchased = true;
                setBoosterEquipped(position);
                lastBoosterName = "Magnet x1";
                GameData.magnetCount = 1;
                break;
            case 3:
                GameData.booster3Purchased = true;
                setBoosterEquipped(position);
                lastBoosterName = "Shield x1";
                GameData.shieldCount = 1;
                break;
            case 4:
                GameData.booster4Purchased = true;
                setBoosterEquipped(position);
                lastBoosterName = "Laser x1";
                GameData.laserCount = 1;
                break;
            case 5:
                GameData.booster5Purchased = true;
                setBoosterEquipped(position);
                lastBoosterName = "Drone x1";
                GameData.droneCount = 1;
                break;
            case 6:
                GameData.booster6Purchased = true;
                setBoosterEquipped(position);
                lastBoosterName = "Airstrike x2";
                if (Integer.parseInt(getBoosterAmountString(position)) > 0) {
                    GameData.airstrikeCount = Integer.parseInt(getBoosterAmountString(position));
                } else {
                    GameData.airstrikeCount = 2;

                }
                break;
            case 7:
                GameData.booster7Purchased = true;
                setBoosterEquipped(position);
                lastBoosterName = "Magnet x2";
                if (Integer.parseInt(getBoosterAmountString(position)) > 0) {
                    GameData.magnetCount = Integer.parseInt(getBoosterAmountString(position));
                } else {
                    GameData.magnetCount = 2;
                }
                break;
            case 8:
                GameData.booster8Purchased = true;
                setBoosterEquipped(position);
                lastBoosterName = "Shield x2";
                if (Integer.parseInt(getBoosterAmountString(position)) > 0) {
                    GameData.shieldCount = Integer.parseInt(getBoosterAmountString(position));
                } else {
                    GameData.shieldCount = 2;
                }
                break;
            case 9:
                GameData.booster9Purchased = true;
                setBoosterEquipped(position);
                lastBoosterName = "Laser x2";
                if (Integer.parseInt(getBoosterAmountString(position)) > 0) {
                    GameData.laserCount = Integer.parseInt(getBoosterAmountString(position));
                } else {
                    GameData.laserCount = 2;
                }
                break;
            case 10:
                GameData.booster10Purchased = true;
                setBoosterEquipped(position);
                lastBoosterName = "Drone x2";
                if (Integer.parseInt(getBoosterAmountString(position)) > 0) {
                    GameData.droneCount = Integer.parseInt(getBoosterAmountString(position));
                } else {
                    GameData.droneCount = 2;
                }
                break;
        }
    }

    /**
     * Plays in on the first panel found in its out animation, planes before boosters, and stops
     * there, so one call closes at most one panel; both select paths call it before opening
     * another.
     */
    public final void retractOpenPanel() {
        for (int j = 0; j < planeCollisions.length; j++) {
            if (planeSkeletons[j].getAnimationName().equals("out")) {
                planeSkeletons[j].setAnimationByName("in", false);
                return;
            }
        }
        for (int j = 0; j < boosterCollisions.length; j++) {
            if (boosterSkeletons[j].getAnimationName().equals("out")) {
                boosterSkeletons[j].setAnimationByName("in", false);
                return;
            }
        }
    }

    /**
     * Follows the same coin rules as purchasePlane, using boosterCosts[position - 1] and a sink
     * named by getBoosterKey(position). Unlike activateBooster, the counts are fixed, 1 for
     * positions 1..5 and 2 for 6..10, with no bag-pack read.
     */
    public final void purchaseBooster(int position, boolean pendingReward) {

        switch (position) {
            case 1:
                if (ScoreManager.getCoins() >= GameData.boosterCosts[position - 1] || pendingReward) {
                    if (!pendingReward)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.boosterCosts[position - 1]);
                    if (!pendingReward)
                        ScoreManager.sendCurrencySink(getBoosterKey(position), GameData.boosterCosts[position - 1], "" + (LevelInfo.getCurrentLevel().getIndex() + 1));

                    GameData.booster1Purchased = true;
                    setBoosterEquipped(position);
                    lastBoosterName = "Airstrike x1";
                    GameData.airstrikeCount = 1;
                }
                break;
            case 2:
                if (ScoreManager.getCoins() >= GameData.boosterCosts[position - 1] || pendingReward) {
                    if (!pendingReward)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.boosterCosts[position - 1]);
                    if (!pendingReward)
                        ScoreManager.sendCurrencySink(getBoosterKey(position), GameData.boosterCosts[position - 1], "" + (LevelInfo.getCurrentLevel().getIndex() + 1));

                    GameData.booster2Purchased = true;
                    setBoosterEquipped(position);
                    lastBoosterName = "Magnet x1";
                    GameData.magnetCount = 1;
                }
                break;
            case 3:
                if (ScoreManager.getCoins() >= GameData.boosterCosts[position - 1] || pendingReward) {
                    if (!pendingReward)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.boosterCosts[position - 1]);
                    if (!pendingReward)
                        ScoreManager.sendCurrencySink(getBoosterKey(position), GameData.boosterCosts[position - 1], "" + (LevelInfo.getCurrentLevel().getIndex() + 1));

                    GameData.booster3Purchased = true;
                    setBoosterEquipped(position);
                    lastBoosterName = "Shield x1";
                    GameData.shieldCount = 1;
                }
                break;
            case 4:
                if (ScoreManager.getCoins() >= GameData.boosterCosts[position - 1] || pendingReward) {
                    if (!pendingReward)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.boosterCosts[position - 1]);
                    if (!pendingReward)
                        ScoreManager.sendCurrencySink(getBoosterKey(position), GameData.boosterCosts[position - 1], "" + (LevelInfo.getCurrentLevel().getIndex() + 1));

                    GameData.booster4Purchased = true;
                    setBoosterEquipped(position);
                    lastBoosterName = "Laser x1";
                    GameData.laserCount = 1;
                }
                break;

            case 5:
                if (ScoreManager.getCoins() >= GameData.boosterCosts[position - 1] || pendingReward) {
                    if (!pendingReward)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.boosterCosts[position - 1]);
                    if (!pendingReward)
                        ScoreManager.sendCurrencySink(getBoosterKey(position), GameData.boosterCosts[position - 1], "" + (LevelInfo.getCurrentLevel().getIndex() + 1));

                    GameData.booster5Purchased = true;
                    setBoosterEquipped(position);
                    lastBoosterName = "Drone x1";
                    GameData.droneCount = 1;
                }
                break;

            case 6:
                if (ScoreManager.getCoins() >= GameData.boosterCosts[position - 1] || pendingReward) {
                    if (!pendingReward)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.boosterCosts[position - 1]);
                    if (!pendingReward)
                        ScoreManager.sendCurrencySink(getBoosterKey(position), GameData.boosterCosts[position - 1], "" + (LevelInfo.getCurrentLevel().getIndex() + 1));

                    GameData.booster6Purchased = true;
                    setBoosterEquipped(position);
                    lastBoosterName = "Airstrike x2";
                    GameData.airstrikeCount = 2;
                }
                break;

            case 7:
                if (ScoreManager.getCoins() >= GameData.boosterCosts[position - 1] || pendingReward) {
                    if (!pendingReward)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.boosterCosts[position - 1]);
                    if (!pendingReward)
                        ScoreManager.sendCurrencySink(getBoosterKey(position), GameData.boosterCosts[position - 1], "" + (LevelInfo.getCurrentLevel().getIndex() + 1));

                    GameData.booster7Purchased = true;
                    setBoosterEquipped(position);
                    lastBoosterName = "Magnet x2";
                    GameData.magnetCount = 2;
                }
                break;
            case 8:
                if (ScoreManager.getCoins() >= GameData.boosterCosts[position - 1] || pendingReward) {
                    if (!pendingReward)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.boosterCosts[position - 1]);
                    if (!pendingReward)
                        ScoreManager.sendCurrencySink(getBoosterKey(position), GameData.boosterCosts[position - 1], "" + (LevelInfo.getCurrentLevel().getIndex() + 1));

                    GameData.booster8Purchased = true;
                    setBoosterEquipped(position);
                    lastBoosterName = "Shield x2";
                    GameData.shieldCount = 2;
                }
                break;

            case 9:
                if (ScoreManager.getCoins() >= GameData.boosterCosts[position - 1] || pendingReward) {
                    if (!pendingReward)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.boosterCosts[position - 1]);
                    if (!pendingReward)
                        ScoreManager.sendCurrencySink(getBoosterKey(position), GameData.boosterCosts[position - 1], "" + (LevelInfo.getCurrentLevel().getIndex() + 1));

                    GameData.booster9Purchased = true;
                    setBoosterEquipped(position);
                    lastBoosterName = "Laser x2";
                    GameData.laserCount = 2;
                }
                break;
            case 10:
                if (ScoreManager.getCoins() >= GameData.boosterCosts[position - 1] || pendingReward) {
                    if (!pendingReward)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.boosterCosts[position - 1]);
                    if (!pendingReward)
                        ScoreManager.sendCurrencySink(getBoosterKey(position), GameData.boosterCosts[position - 1], "" + (LevelInfo.getCurrentLevel().getIndex() + 1));

                    GameData.booster10Purchased = true;
                    setBoosterEquipped(position);
                    lastBoosterName = "Drone x2";
                    GameData.droneCount = 2;
                }
                break;

        }
    }

    /**
     * Free grant used by onPendingItem after a shop purchase: it sets the purchased flag, equips
     * the booster and sets the same fixed counts as purchaseBooster. Positions outside 1..10 do
     * nothing.
     */
    public final void unlockBooster(int position) {
        switch (position) {
            case 1: {
                GameData.booster1Purchased = true;
                setBoosterEquipped(position);
                lastBoosterName = "Airstrike x1";
                GameData.airstrikeCount = 1;
                break;
            }
            case 2: {
                GameData.booster2Purchased = true;
                setBoosterEquipped(position);
                lastBoosterName = "Magnet x1";
                GameData.magnetCount = 1;
                break;
            }
            case 3: {
                GameData.booster3Purchased = true;
                setBoosterEquipped(position);
                lastBoosterName = "Shield x1";
                GameData.shieldCount = 1;
                break;
            }
            case 4: {
                GameData.booster4Purchased = true;
                setBoosterEquipped(position);
                lastBoosterName = "Laser x1";
                GameData.laserCount = 1;
                break;
            }
            case 5: {
                GameData.booster5Purchased = true;
                setBoosterEquipped(position);
                lastBoosterName = "Drone x1";
                GameData.droneCount = 1;
                break;
            }
            case 6: {
                GameData.booster6Purchased = true;
                setBoosterEquipped(position);
                lastBoosterName = "Airstrike x2";
                GameData.airstrikeCount = 2;
                break;
            }
            case 7: {
                GameData.booster7Purchased = true;
                setBoosterEquipped(position);
                lastBoosterName = "Magnet x2";
                GameData.magnetCount = 2;
                break;
            }
            case 8: {
                GameData.booster8Purchased = true;
                setBoosterEquipped(position);
                lastBoosterName = "Shield x2";
                GameData.shieldCount = 2;
                break;
            }
            case 9: {
                GameData.booster9Purchased = true;
                setBoosterEquipped(position);
                lastBoosterName = "Laser x2";
                GameData.laserCount = 2;
                break;
            }
            case 10: {
                GameData.booster10Purchased = true;
                setBoosterEquipped(position);
                lastBoosterName = "Drone x2";
                GameData.droneCount = 2;
                break;
            }

        }
    }

    /**
     * Pads counts below 10 with a zero so slot names have two digits: (plane, 7) gives plane07 and
     * (booster, 10) gives booster10.
     */
    public final String getSlotName(String prefix, int count) {
        if (count < 10) {
            return prefix + "0" + count;
        }
        return prefix + "" + count;
    }

    /**
     * One-based lookup of a booster's purchased flag; any position outside 1..10 reads as not
     * owned.
     */
    public final boolean isBoosterOwned(int position) {
        switch (position) {
            case 1:
                return GameData.booster1Purchased;
            case 2:
                return GameData.booster2Purchased;
            case 3:
                return GameData.booster3Purchased;
            case 4:
                return GameData.booster4Purchased;
            case 5:
                return GameData.booster5Purchased;
            case 6:
                return GameData.booster6Purchased;
            case 7:
                return GameData.booster7Purchased;
            case 8:
                return GameData.booster8Purchased;
            case 9:
                return GameData.booster9Purchased;
            case 10:
                return GameData.booster10Purchased;
        }
        return false;
    }

    /**
     * Creates ten selector skeletons from the shared plane selector resources. Each sits at its
     * booster01..booster10 slot bone in the looping inIdle animation and shows the booster image
     * chosen by getBoosterKey, so slots 0 and 5 both show airStrike. Each collision wrapper is
     * built only after three updates, and mainSkeleton must already exist.
     */
    public final void initBoosterSkeletons() {

        boosterSkeletons = new SpineSkeleton[10];
        boosterCollisions = new CollisionSpine[10];
        for (int i = 0; i < boosterSkeletons.length; i++) {
            boosterSkeletons[i] = new SpineSkeleton(this, BitmapCacher.planeSelectorSkeleton);
            Bone bone = mainSkeleton.skeleton.findBone(getSlotName("booster", i + 1));
            boosterSkeletons[i].skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
            boosterSkeletons[i].setAnimationByName("inIdle", true);
            boosterSkeletons[i].skeleton.setAttachment("booster", getBoosterKey(i));
            boosterSkeletons[i].update();
            boosterSkeletons[i].update();
            boosterSkeletons[i].update();
            boosterCollisions[i] = new CollisionSpine(boosterSkeletons[i].skeleton);
        }
    }

    /**
     * Sets up the 13 plane slots the same way; the player slot shows the attachment named player0
     * followed by the one-based number, so slot 0 shows player01.
     */
    public final void initPlaneSkeletons() {
        planeSkeletons = new SpineSkeleton[13];
        planeCollisions = new CollisionSpine[planeSkeletons.length];
        for (int i = 0; i < planeSkeletons.length; i++) {
            planeSkeletons[i] = new SpineSkeleton(this, BitmapCacher.planeSelectorSkeleton);
            Bone bone = mainSkeleton.skeleton.findBone(getSlotName("plane", i + 1));
            planeSkeletons[i].skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
            planeSkeletons[i].setAnimationByName("inIdle", true);
            planeSkeletons[i].skeleton.setAttachment("player", "player0" + (i + 1));
            planeSkeletons[i].update();
            planeSkeletons[i].update();
            planeSkeletons[i].update();
            planeCollisions[i] = new CollisionSpine(planeSkeletons[i].skeleton);
        }
    }

    /**
     * Maps a zero-based booster slot to its type. The first five and the last five slots cycle
     * through the same five keys, so 2 and 7 both give shield. Any value not listed, including 4,
     * 9 and out-of-range numbers, gives drone.
     */
    public final String getBoosterKey(int i) {
        if (i == 0 || i == 5) {
            return "airStrike";
        } else if (i == 1 || i == 6) {
            return "magnet";
        } else if (i == 2 || i == 7) {
            return "shield";
        } else if (i == 3 || i == 8) {
            return "laser";
        } else {
            return "drone";
        }
    }

    public final void initOverlay() {

    }

    /**
     * Rebuilds the plane and booster states and updates their selector and lock slots.
     */
    public final void refreshStates() {
        // Plane slot i reads the flags of plane i + 1: not purchased gives NONE, purchased and
        // equipped gives EQUIPED, purchased only gives PURCHASED.
        planeStates = new States[13];
        for (int i = 0; i < planeStates.length; i++) {
            switch (i) {
                case 0:
                    if (GameData.skin1Purchased) {
                        if (GameData.skin1Equipped) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;
                case 1:
                    if (GameData.skin2Purchased) {
                        if (GameData.skin2Equipped) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;

                case 2:
                    if (GameData.skin3Purchased) {
                        if (GameData.skin3Equipped) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;

                case 3:
                    if (GameData.skin4Purchased) {
                        if (GameData.skin4Equipped) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;

                case 4:
                    if (GameData.skin5Purchased) {
                        if (GameData.skin5Equipped) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;

                case 5:
                    if (GameData.skin6Purchased) {
                        if (GameData.skin6Equipped) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;

                case 6:
                    if (GameData.skin7Purchased) {
                        if (GameData.skin7Equipped) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;

                case 7:
                    if (GameData.skin8Purchased) {
                        if (GameData.skin8Equipped) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;
                case 8:
                    if (GameData.skin9Purchased) {
                        if (GameData.skin9Equipped) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;
                case 9:
                    if (GameData.skin10Purchased) {
                        if (GameData.skin10Equipped) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;
                case 10:
                    if (GameData.skin11Purchased) {
                        if (GameData.skin11Equipped) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;
                case 11:
                    if (GameData.skin12Purchased) {
                        if (GameData.skin12Equipped) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;
                case 12:
                    if (GameData.skin13Purchased) {
                        if (GameData.skin13Equipped) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;
            }
            // NONE and PURCHASED hide both selector slots, while EQUIPED shows selector2 in both
            // and hides the lock. PURCHASED hides the lock as well; NONE leaves the lock
            // attachment unchanged.
            if (planeStates[i] == States.NONE || planeStates[i] == States.PURCHASED) {
                planeSkeletons[i].skeleton.setAttachment("selector", null);
                planeSkeletons[i].skeleton.setAttachment("selector2", null);
            } else {
                planeSkeletons[i].skeleton.setAttachment("selector", "selector2");
                planeSkeletons[i].skeleton.setAttachment("selector2", "selector2");
                planeSkeletons[i].skeleton.setAttachment("lock", null);
            }
            if (planeStates[i] == States.PURCHASED) {
                planeSkeletons[i].skeleton.setAttachment("lock", null);
            }
        }
        // Boosters follow the same rules. An equipped booster also goes through applyBoosterState,
        // so every refresh reapplies its count and the main skeleton's booster image.
        boosterStates = new States[10];
        for (int i = 0; i < boosterStates.length; i++) {
            switch (i) {
                case 0:
                    if (GameData.booster1Purchased) {
                        if (GameData.booster1Equipped) {
                            boosterStates[i] = States.EQUIPED;
                            applyBoosterState(i + 1);
                        } else {
                            boosterStates[i] = States.PURCHASED;
                        }
                    } else {
                        boosterStates[i] = States.NONE;
                    }
                    break;
                case 1:
                    if (GameData.booster2Purchased) {
                        if (GameData.booster2Equipped) {
                            boosterStates[i] = States.EQUIPED;
                            applyBoosterState(i + 1);
                        } else {
                            boosterStates[i] = States.PURCHASED;
                        }
                    } else {
                        boosterStates[i] = States.NONE;
                    }
                    break;

                case 2:
                    if (GameData.booster3Purchased) {
                        if (GameData.booster3Equipped) {
                            boosterStates[i] = States.EQUIPED;
                            applyBoosterState(i + 1);
                        } else {
                            boosterStates[i] = States.PURCHASED;
                        }
                    } else {
                        boosterStates[i] = States.NONE;
                    }
                    break;

                case 3:
                    if (GameData.booster4Purchased) {
                        if (GameData.booster4Equipped) {
                            boosterStates[i] = States.EQUIPED;
                            applyBoosterState(i + 1);
                        } else {
                            boosterStates[i] = States.PURCHASED;
                        }
                    } else {
                        boosterStates[i] = States.NONE;
                    }
                    break;

                case 4:
                    if (GameData.booster5Purchased) {
                        if (GameData.booster5Equipped) {
                            boosterStates[i] = States.EQUIPED;
                            applyBoosterState(i + 1);
                        } else {
                            boosterStates[i] = States.PURCHASED;
                        }
                    } else {
                        boosterStates[i] = States.NONE;
                    }
                    break;

                case 5:
                    if (GameData.booster6Purchased) {
                        if (GameData.booster6Equipped) {
                            boosterStates[i] = States.EQUIPED;
                            applyBoosterState(i + 1);
                        } else {
                            boosterStates[i] = States.PURCHASED;
                        }
                    } else {
                        boosterStates[i] = States.NONE;
                    }
                    break;

                case 6:
                    if (GameData.booster7Purchased) {
                        if (GameData.booster7Equipped) {
                            boosterStates[i] = States.EQUIPED;
                            applyBoosterState(i + 1);
                        } else {
                            boosterStates[i] = States.PURCHASED;
                        }
                    } else {
                        boosterStates[i] = States.NONE;
                    }
                    break;

                case 7:
                    if (GameData.booster8Purchased) {
                        if (GameData.booster8Equipped) {
                            boosterStates[i] = States.EQUIPED;
                            applyBoosterState(i + 1);
                        } else {
                            boosterStates[i] = States.PURCHASED;
                        }
                    } else {
                        boosterStates[i] = States.NONE;
                    }
                    break;
                case 8:
                    if (GameData.booster9Purchased) {
                        if (GameData.booster9Equipped) {
                            boosterStates[i] = States.EQUIPED;
                            applyBoosterState(i + 1);
                        } else {
                            boosterStates[i] = States.PURCHASED;
                        }
                    } else {
                        boosterStates[i] = States.NONE;
                    }
                    break;

                case 9:
                    if (GameData.booster10Purchased) {
                        if (GameData.booster10Equipped) {
                            boosterStates[i] = States.EQUIPED;
                            applyBoosterState(i + 1);
                        } else {
                            boosterStates[i] = States.PURCHASED;
                        }
                    } else {
                        boosterStates[i] = States.NONE;
                    }
                    break;


            }
            if (boosterStates[i] == States.NONE || boosterStates[i] == States.PURCHASED) {
                boosterSkeletons[i].skeleton.setAttachment("selector", null);
                boosterSkeletons[i].skeleton.setAttachment("selector2", null);
            } else {
                boosterSkeletons[i].skeleton.setAttachment("selector", "selector2");
                boosterSkeletons[i].skeleton.setAttachment("selector2", "selector2");
                boosterSkeletons[i].skeleton.setAttachment("lock", null);
            }
            if (boosterStates[i] == States.PURCHASED) {
                boosterSkeletons[i].skeleton.setAttachment("lock", null);
            }
        }
    }

    /**
     * Re-equips booster type 1..10 and sets lastBoosterName and the matching count, with the same
     * bag-pack rule as activateBooster. It then shows that booster on the main skeleton, naming
     * the attachment after the label in lower case with its last three characters removed, so
     * Airstrike x2 becomes airstrike.
     */
    public final void applyBoosterState(int boosterType) {
        switch (boosterType) {
            case 1:
                setBoosterEquipped(boosterType);
                lastBoosterName = "Airstrike x1";
                GameData.airstrikeCount = 1;
                break;
            case 2:
                setBoosterEquipped(boosterType);
                lastBoosterName = "Magnet x1";
                GameData.magnetCount = 1;
                break;
            case 3:
                setBoosterEquipped(boosterType);
                lastBoosterName = "Shield x1";
                GameData.shieldCount = 1;
                break;
            case 4:
                setBoosterEquipped(boosterType);
                lastBoosterName = "Laser x1";
                GameData.laserCount = 1;
                break;
            case 5:
                setBoosterEquipped(boosterType);
                lastBoosterName = "Drone x1";
                GameData.droneCount = 1;
                break;

            case 6:
                setBoosterEquipped(boosterType);
                lastBoosterName = "Airstrike x2";
                if (Integer.parseInt(getBoosterAmountString(boosterType)) > 0) {
                    GameData.airstrikeCount = Integer.parseInt(getBoosterAmountString(boosterType));
                } else {
                    GameData.airstrikeCount = 2;
                }
                break;
            case 7:
                setBoosterEquipped(boosterType);
                lastBoosterName = "Magnet x2";
                if (Integer.parseInt(getBoosterAmountString(boosterType)) > 0) {
                    GameData.magnetCount = Integer.parseInt(getBoosterAmountString(boosterType));
                } else {
                    GameData.magnetCount = 2;
                }
                break;
            case 8:
                setBoosterEquipped(boosterType);
                lastBoosterName = "Shield x2";
                if (Integer.parseInt(getBoosterAmountString(boosterType)) > 0) {
                    GameData.shieldCount = Integer.parseInt(getBoosterAmountString(boosterType));
                } else {
                    GameData.shieldCount = 2;
                }
                break;
            case 9:
                setBoosterEquipped(boosterType);
                lastBoosterName = "Laser x2";
                if (Integer.parseInt(getBoosterAmountString(boosterType)) > 0) {
                    GameData.laserCount = Integer.parseInt(getBoosterAmountString(boosterType));
                } else {
                    GameData.laserCount = 2;
                }
                break;
            case 10:
                setBoosterEquipped(boosterType);
                lastBoosterName = "Drone x2";
                if (Integer.parseInt(getBoosterAmountString(boosterType)) > 0) {
                    GameData.droneCount = Integer.parseInt(getBoosterAmountString(boosterType));
                } else {
                    GameData.droneCount = 2;
                }
                break;

        }
        // Needs lastBoosterName to end in a space and two characters, such as x1. refreshStates
        // passes only types 1..10, and every one of those cases sets the label first.
        String metaDataKey = lastBoosterName.toLowerCase().substring(0, lastBoosterName.length() - 3);
        mainSkeleton.skeleton.setAttachment("booster", metaDataKey);
    }


    /**
     * Loads one full skeleton per plane from Images/GUI/Player/Skin/P<n>/ for n from 1 to 13. Each
     * is placed at the playerPlane bone and plays skinSelectEnter once; the completion callback
     * then switches the selected one to skinSelectLoop.
     */
    public final void loadSkinSkeletons() {
        playerSkeletons = new SpineSkeleton[13];
        for (int i = 0; i < playerSkeletons.length; i++) {
            playerSkeletons[i] = new SpineSkeleton(this, new SkeletonResources("Images/GUI/Player/Skin/P" + (i + 1) + "/", 0.6f));
            playerSkeletons[i].skeleton.setPosition(mainSkeleton.skeleton.findBone("playerPlane").getWorldX(), mainSkeleton.skeleton.findBone("playerPlane").getWorldY());
            playerSkeletons[i].setAnimation(PlatformService.hashString("skinSelectEnter"), false);
            playerSkeletons[i].update();
            playerSkeletons[i].update();
            playerSkeletons[i].update();
        }
    }

    /**
     * One-based lookup of a plane's purchased flag; any index outside 1..13 reads as not
     * purchased.
     */
    public final boolean isSkinPurchased(int index) {
        switch (index) {
            case 1:
                return GameData.skin1Purchased;


            case 2:
                return GameData.skin2Purchased;

            case 3:
                return GameData.skin3Purchased;

            case 4:
                return GameData.skin4Purchased;

            case 5:
                return GameData.skin5Purchased;

            case 6:
                return GameData.skin6Purchased;

            case 7:
                return GameData.skin7Purchased;

            case 8:
                return GameData.skin8Purchased;

            case 9:
                return GameData.skin9Purchased;

            case 10:
                return GameData.skin10Purchased;

            case 11:
                return GameData.skin11Purchased;

            case 12:
                return GameData.skin12Purchased;

            case 13:
                return GameData.skin13Purchased;
        }
        return false;
    }

    /**
     * Returns the saved bag-pack amount as text for the double boosters at positions 6..10, keyed
     * airstrike, magnet, shield, laser and drone. Every other position gets an empty string; the
     * callers in this class parse the result only for positions 6..10.
     */
    public final String getBoosterAmountString(int position) {
        if (position == 6) {
            return PlayerBagPack.readSavedAmount("airstrike");
        } else if (position == 7) {
            return PlayerBagPack.readSavedAmount("magnet");
        } else if (position == 8) {
            return PlayerBagPack.readSavedAmount("shield");
        } else if (position == 9) {
            return PlayerBagPack.readSavedAmount("laser");
        } else if (position == 10) {
            return PlayerBagPack.readSavedAmount("drone");
        }
        return "";
    }

    @Override
    public void onAdLoaded() {

    }

    /**
     * Grants the item whose reward name was stored in Game.pendingRewardName. The number after the
     * underscore is the zero-based panel index: BuyPlane_3 gives plane 4 free through
     * purchasePlane with pendingReward true, selects and equips it as P4 and retracts panel 3,
     * while BuyBooster_2 grants booster 3. A congratulation dialog and analytics events follow in
     * each case.
     */
    @Override
    public void onAdFailed() {

        if (Game.pendingRewardName.contains("Plane")) {
            int index = Integer.parseInt(Game.pendingRewardName.split("_")[1]);
            purchasePlane(index + 1, true);
            playerPlaneName = getPlaneName(index + 1);
            selectedPlane = index;
            PlayerProfile.setPlayerId("P" + (index + 1));
            setEquippedPlane(index + 1);
            planeSkeletons[index].setAnimationByName("in", false);
            refreshStates();
            PlatformService.showOkDialog(1, LocalizationManager.localize("Congratulations") + "!", LocalizationManager.localize("You have Unlocked") + " " + playerPlaneName + " " + LocalizationManager.localize("to play in this level"));
            Game.trackEvent("PlayerSkin" + (index + 1) + "Purchased");
            SoundManager.playSoundWithVolume(222, 1, false);
        } else if (Game.pendingRewardName.contains("Booster")) {
            int index = Integer.parseInt(Game.pendingRewardName.split("_")[1]);
            purchaseBooster(index + 1, true);
            refreshStates();
            boosterSkeletons[index].setAnimationByName("in", false);
            // The event name is the label's first word plus Count, so Magnet x1 sends MagnetCount;
            // the label is read after purchaseBooster has set it.
            Game.trackEvent(lastBoosterName.substring(0, lastBoosterName.indexOf(" ")) + "Count");
            Game.trackEvent("PlayerBooster" + (index + 1) + "Purchased");
            PlatformService.showOkDialog(1, LocalizationManager.localize("Congratulations") + "!!", LocalizationManager.localize("You have Unlocked") + " " + lastBoosterName);
            SoundManager.playSoundWithVolume(222, 1, false);
        }
    }

    @Override
    public void onAdClosed() {

    }

    /**
     * Returns -1 while an overlay is open or the current view has any sub-views, and 2 otherwise.
     */
    @Override
    public int getTransitionType() {
        if (activeScreen != null || (GameManager.currentView.subViews != null && GameManager.currentView.subViews.size() > 0)) {
            return -1;
        }
        return 2;
    }

    /**
     * The states an item in the shop can be in.
     */
    public enum States {
        NONE,
        EQUIPED,
        PURCHASED,
        OPENED;

        /**
         * Returns a new array on each call, with the values in declaration order.
         */
        public static States[] allStates() {
            return new States[]{NONE, EQUIPED, PURCHASED, OPENED};
        }

    }

}
