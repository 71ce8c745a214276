/*
 * Runs the daily reward screen. It builds seven day panels in a row, reads each day's rewards from
 * a JSON file, and plays a claim sequence on one shared Spine panel. Run loadResources before the
 * constructor, because the panels read rewardResources, redTickBitmap and the fonts from static
 * fields. Pressing the collect button plays panel-in, and its completion chain ends in claim idle.
 * Pressing the claim bounding box plays claim_press, whose completion calls collectRewards on the
 * current day's panel. That call pays items two at a time, then records the day and plays
 * panel-out, which starts the timer that update polls.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GuiScreenDailyReward;
import com.taltavik.newgameproject.menu.RankUpObject;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

/**
 * Listens for completion of the shared claim panel's animations. panelSkeleton, vfxSkeleton and
 * the star skeletons are all created with this instance as their listener.
 */
public class GuiDailyRewardManager implements AnimationEventListener {
    /**
     * Seven panels in day order; index i holds day i + 1, which loadRewardsFromJson relies on when
     * it matches JSON entries by index.
     */
    public static ArrayList<SinglePalete> palettes;
    public static SkeletonResources rewardResources;
    public static Bitmap redTickBitmap;
    public static GameFont quickShopFont;
    public static SpineSkeleton panelSkeleton;
    public static CollisionSpine collision;
    public static SpineSkeleton vfxSkeleton;
    public static GUIObject collectButton;
    /**
     * Set by the SinglePalete constructor to the panel whose day equals the first unrecorded day
     * plus one; the constructor, collectRewards and render all act on it.
     */
    public static SinglePalete currentPalete;
    /**
     * Becomes true on the first press inside the collect button. It then gates drawing of
     * panelSkeleton and makes later presses go to the bounding-box check instead.
     */
    public static boolean claimActive;
    public static SkeletonResources starsResources;
    public static GameFont rankFont;
    public static Bitmap panelBitmap;
    public static final int PANEL_CURRENT_HASH = PlatformService.hashString("panelCurrent");
    public static final int PANEL_DONE_HASH = PlatformService.hashString("panelDone");
    public static final int PANEL_HASH = PlatformService.hashString("panel");
    public boolean disposed = false;
    public static Bitmap collectButtonBitmap = null;
    public static Bitmap collectButtonPressedBitmap = null;
    /**
     * When true, render skips the current panel's reward items; the completion of the panel-in
     * animation sets it back to false.
     */
    public boolean paletteHidden;
    public SpineSkeleton leftStarSkeleton, rightStarSkeleton;
    public Bitmap downPanelBitmap = new Bitmap("Images/GUI/dailyReward/DownPannel");
    /**
     * Started only when the panel-out animation completes; update polls it to leave the screen.
     */
    public Timer timer = new Timer(0.5f);
    /**
     * Set to zero scale at the start of every update.
     */
    public final Bone fillBone;
    public GuiDailyRewardManager() {
        // starsResources is static, so each construction replaces the shared resources that both
        // star skeletons are built from.
        starsResources = new SkeletonResources( "Images/GUI/storeItemAssets/stars", 0.5f);
        if (leftStarSkeleton == null) {
            leftStarSkeleton = new SpineSkeleton(this, starsResources);
            rightStarSkeleton = new SpineSkeleton(this, starsResources);
        }

        claimActive = false;
        palettes = new ArrayList<SinglePalete>();
        // All day panels sit at 81.5% of the screen height.
        float yPos = GameManager.screenHeight * 0.815f;
        // Panels start at x 0; the real x positions are set below, once each panel's collision
        // width is known.
        for (int i = 0; i < 7; i++) {
            palettes.add(new SinglePalete(0, yPos, i + 1));
        }
        // Day 4 (index 3) is centred, and the other days are placed outward from it.
        palettes.get(3).setX(GameManager.screenWidth / 2);

        // Each right neighbour sits 1.2 collision widths further right. For example, with a width
        // of 100 and a centre of 640, days 5 to 7 land at 760, 880 and 1000.
        for (int i = 4; i < 7; i++) {
            palettes.get(i).setX(palettes.get(i - 1).position.x + palettes.get(i).collision.getWidth() * 1.2f);
        }
        // Mirrors the loop above to the left, giving days 3 to 1 at 520, 400 and 280 in the same
        // example.
        for (int i = 2; i >= 0; i--) {
            palettes.get(i).setX(palettes.get(i + 1).position.x - palettes.get(i).collision.getWidth() * 1.2f);
        }

        // Shares the resources of RankUpObject.mainSkeleton, so that object must already be
        // loaded; the panel's animation IDs are RankUpObject constants too.
        panelSkeleton = new SpineSkeleton(this, RankUpObject.mainSkeleton.skeletonResources);
        collision = new CollisionSpine(panelSkeleton.skeleton);
        // The additive VFX resources have to be loaded before vfxSkeleton can be built from
        // BitmapCacher.additiveVfxSkeleton.
        BitmapCacher.loadAdditiveVfx(false);
        vfxSkeleton = new SpineSkeleton(this, BitmapCacher.additiveVfxSkeleton);
        panelSkeleton.skeleton.setPosition(GameManager.screenWidth * 0.65f, GameManager.screenHeight * 0.4f);

        fillBone = panelSkeleton.skeleton.findBone("fill");

        // Items must be loaded before layoutItems, which reads currentPalete.items and positions
        // each entry.
        loadRewardsFromJson();
        currentPalete.layoutItems();
        // The first page shows items 0 and 1. With a single reward, the second slot is marked
        // empty with -1.
        currentPalete.firstItemIndex = 0;
        currentPalete.secondItemIndex = 1;
        if(currentPalete.secondItemIndex >= currentPalete.items.length) {
            currentPalete.secondItemIndex = -1;
        }
    }

    /**
     * Disposes and nulls the shared static resources. The two collect button bitmaps are released
     * by the instance dispose instead.
     */
    public static void disposeStatics() {
        if(palettes != null)    palettes.clear();
        palettes = null;

        if(rewardResources != null)    rewardResources.dispose();
        rewardResources = null;

        if(redTickBitmap != null)    redTickBitmap.dispose();
        redTickBitmap = null;

        if(quickShopFont != null)    quickShopFont.dispose();
        quickShopFont = null;

        if(panelSkeleton != null)    panelSkeleton.dispose();
        panelSkeleton = null;

        if(collision != null)    collision.release();
        collision = null;

        if(vfxSkeleton != null)    vfxSkeleton.dispose();
        vfxSkeleton = null;

        if(rankFont != null)    rankFont.dispose();
        rankFont = null;

        if(collectButton != null)    collectButton.unload();
        collectButton = null;

        if(panelBitmap != null)    panelBitmap.dispose();
        panelBitmap = null;

        currentPalete = null;

        if(starsResources != null)    starsResources.dispose();
        starsResources = null;
    }

    /**
     * Drops the static references without calling dispose on any of them.
     */
    public static void clearStatics() {
        palettes = null;
        rewardResources = null;
        redTickBitmap = null;
        quickShopFont = null;
        panelSkeleton = null;
        collision = null;
        vfxSkeleton = null;
        rankFont = null;
        collectButton = null;
        panelBitmap = null;
        currentPalete = null;
    }

    static public GameFont getRankFont() {
        return rankFont;
    }

    /**
     * Static accessors used by the inner SinglePalete code to reach the star skeletons of its
     * enclosing manager.
     */
    public static SpineSkeleton getLeftStarSkeleton(GuiDailyRewardManager ob) {
        return ob.leftStarSkeleton;
    }

    public static SpineSkeleton getRightStarSkeleton(GuiDailyRewardManager ob) {
        return ob.rightStarSkeleton;
    }

    /**
     * Returns the value just assigned.
     */
    public static boolean setPaletteHidden(GuiDailyRewardManager ob, boolean paletteHidden) {
        return ob.paletteHidden = paletteHidden;
    }

    /**
     * Returns early once rewardResources exists, so repeated calls load nothing twice.
     */
    public static void loadResources() {
        if(rewardResources != null)
            return;
        SoundManager.loadSound(10550, "audio/gui/rankUp");
        rewardResources = new SkeletonResources();
        rewardResources.atlas = Bitmap.loadTextureAtlas("Images/GUI/dailyReward/skeleton" + ".atlas");
        SkeletonBinary binary = new SkeletonBinary(rewardResources.atlas);
        // The reward skeleton is read at half scale, matching the 0.5f scale given to the other
        // SkeletonResources here.
        binary.setScale(0.5f);
        rewardResources.skeletonData = binary.readSkeletonData(Gdx.files.internal("Images/GUI/dailyReward/skeleton" + ".skel"));
        redTickBitmap = new Bitmap("Images/GUI/viewLevelSelect/redTick.png");

        // If a font fails to load, the exception is printed and loading continues with the
        // remaining bitmaps and the button.
        try {
            quickShopFont = new GameFont("fonts/QuickShop/QuickShop");
            rankFont = new GameFont("fonts/rankUpFonts/rankFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }
        collectButtonBitmap = new Bitmap("Images/GUI/dailyReward/collectButton.png");
        collectButtonPressedBitmap = new Bitmap("Images/GUI/dailyReward/collectButtonPressed.png");
        panelBitmap = new Bitmap("Images/GUI/dailyReward/dailyRewardsPanel.png");
        // The collect button is placed at 51% of screen width and 94% of screen height. Its two
        // frames are normal and pressed, and frameIndex selects between them in the press
        // handlers.
        collectButton = GUIObject.createAnimated(222,
                (int)(GameManager.screenWidth * 0.51f), (int)(GameManager.screenHeight * 0.94f), new Bitmap[]{collectButtonBitmap, collectButtonPressedBitmap});
        collectButton.scale = 0.5f;
    }

    /**
     * Releases the per-instance bitmaps, the star skeletons and the timer, plus the two static
     * collect button bitmaps.
     */
    public void dispose() {
        // guards against re-entrant disposal
        if (disposed) {
            return;
        }
        disposed = true;

        if(downPanelBitmap != null)    downPanelBitmap.dispose();
        downPanelBitmap = null;

        if(leftStarSkeleton != null)    leftStarSkeleton.dispose();
        leftStarSkeleton = null;

        if(rightStarSkeleton != null)    rightStarSkeleton.dispose();
        rightStarSkeleton = null;

        if(timer != null)    timer.clearDead();
        timer = null;

        if(collectButtonBitmap != null)    collectButtonBitmap.dispose();
        collectButtonBitmap = null;

        if(collectButtonPressedBitmap != null)    collectButtonPressedBitmap.dispose();
        collectButtonPressedBitmap = null;

        disposed = false;
    }

    @Override
    public void animationEventOfSkeleton(int animID, float trackTime, String eventName) {

    }

    /**
     * Chains the claim panel's animations: panel-in, congratulation, idle rank-up, claim-in, then
     * claim idle. Panel-in completing also reveals the current panel's items.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == RankUpObject.panelInAnim) {
            paletteHidden = false;
            panelSkeleton.setAnimation(RankUpObject.congratulationInAnim, false);
        } else if (animationId == RankUpObject.congratulationInAnim) {
            panelSkeleton.setAnimation(RankUpObject.idleRankUpAnim, false);
        } else if (animationId == RankUpObject.idleRankUpAnim) {
            panelSkeleton.setAnimation(RankUpObject.claimInAnim, false);
        } else if (animationId == RankUpObject.claimInAnim) {
            panelSkeleton.setAnimation(RankUpObject.claimIdleAnim, false);
        } else if(animationId == RankUpObject.panelOutAnim) {
            // The completion of panel-out is what starts the countdown that update uses to call
            // checkSidePacks.
            timer.start();
        }
        else if(animationId  == RankUpObject.claimPressAnim) {
            // Each finished claim press pays out one page of rewards, or starts the chest opening
            // on day 7. It also clears DailyRewards.initialized.
            currentPalete.collectRewards();
            DailyRewards.initialized = false;
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackPosition, int animationId) {

    }

    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    public void hidePalete() {
        paletteHidden = true;
    }

    /**
     * Draw order sets layering: a dark overlay with alpha 210 of 255 comes first. Then the
     * background panel at 0.8 scale, centred, and the strip behind the day row, centred on the
     * first panel's y. After those come the button, the day panels and the claim panel, but only
     * while claiming. The current items are drawn unless hidden, with the VFX on top.
     */
    public void render(PolygonSpriteBatch spriteBatch) {
        Bitmap.drawPixelInt(spriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 210);
        Bitmap.drawBitmapRotated(spriteBatch, panelBitmap, GameManager.screenWidth / 2 - (panelBitmap.getWidth() * 0.8f) / 2f, GameManager.screenHeight / 2 - (panelBitmap.getHeight() * 0.8f) / 2f, 0, 0, 0, 0.8f, 0.8f);
        Bitmap.drawBitmapRotated(spriteBatch, downPanelBitmap, GameManager.screenWidth / 2 -  (downPanelBitmap.getWidth() * 0.53f) * 0.5f, palettes.get(0).position.y - (downPanelBitmap.getHeight() * 0.5f) / 2f, 0, 0, 0, 0.53f, 0.5f);
        collectButton.draw(spriteBatch);
        for (int i = 0; i < palettes.size(); i++) {
            palettes.get(i).drawDay(spriteBatch);
        }
        if(claimActive) {
            SpineSkeleton.drawSkeleton(spriteBatch, panelSkeleton.skeleton);
        }
        if(!paletteHidden) {
            SinglePalete.drawPalete(currentPalete, spriteBatch);
        }
        SpineSkeleton.drawSkeleton(spriteBatch, vfxSkeleton.skeleton);
    }

    /**
     * Reads the first element of the JSON root. Its entry i holds the rewards for day i + 1, as an
     * object whose child names are item names and whose values are amounts.
     */
    public final void loadRewardsFromJson() {
        JsonReader jsonReader = new JsonReader();
        JsonValue val = jsonReader.parse(Gdx.files.internal("jsonFiles/dailyRewards.json")).get(0);
        for (int i = 0; i < palettes.size(); i++) {
            JsonValue rewards;
            SinglePalete s = palettes.get(i);
            rewards = val.get(i).get("Rewards");
            // The last day uses Rewards0 while grenadeLauncher is not visible; otherwise it uses a
            // Rewards key with a number from randomIntInRange(1, 4).
            if(i == palettes.size() - 1) {
                if(!InformationCenter.isVisible("grenadeLauncher")) {
                    rewards = val.get(i).get("Rewards0");
                }
                else {
                    rewards = val.get(i).get("Rewards" + PlatformService.randomIntInRange(1, 4));
                }
            }
            s.items = new ItemAndAMount[rewards.size];
            for (int j = 0; j < rewards.size; j++) {
                s.items[j] = new ItemAndAMount();
                s.items[j].itemName = rewards.get(j).name;
                // The amount is stored as a string and parsed; a value that is not an integer
                // throws NumberFormatException.
                s.items[j].amount = Integer.parseInt(rewards.getString(j));
                s.items[j].load();
            }
        }
    }

    /**
     * Acts only while the button shows its pressed frame. It advances the frame and hides the
     * button, so a completed press makes it vanish.
     */
    public void onPointerUp(int _x, int _y) {
        if (collectButton.frameIndex == 1) {
            collectButton.nextFrame();
            collectButton.visible = false;
        }
    }

    /**
     * The first press inside the button starts the claim: pressed frame, two sounds, and the
     * panel-in animation.
     */
    public void onPress(int _x, int _y) {
        if(!claimActive && collectButton.contains(_x, _y)) {
            claimActive = true;
            collectButton.nextFrame();
            SoundManager.playSoundSimple(157, false);
            SoundManager.playSoundSimple(10550, false);
            panelSkeleton.playAnimation(RankUpObject.panelInAnim, 1);
        }
        else if(collision.getAttachmentNameAt(_x, _y).equalsIgnoreCase("boundingbox")) {
            panelSkeleton.playAnimationByName("claim_press", 1);
        }

    }

    /**
     * Every update sets fillBone to zero scale first, then updates all seven day panels before
     * checking the timer.
     */
    public void update() {
        fillBone.setScale(0);
        for (int i = 0; i < palettes.size(); i++) {
            palettes.get(i).update();
        }

        // On the frame the timer fires, it is stopped and the side-pack check runs. The skeleton
        // updates below are skipped for that frame.
        if (timer.advanceFrame()) {
            timer.stop();
            GuiScreenDailyReward.checkSidePacks();
            return;
        }

        leftStarSkeleton.update();
        rightStarSkeleton.update();
        // The root bone's scale is set to 0.65 before each update so the claim panel is posed at
        // that size.
        panelSkeleton.skeleton.getRootBone().setScale(0.65f);
        panelSkeleton.update();
        vfxSkeleton.update();
        collision.updateBounds();
        // The empty filling-bar attachment is cleared after the skeleton update, so it stays
        // hidden whatever the animation set.
        panelSkeleton.skeleton.findSlot("fillingBar_empty").setAttachment(null);
    }

    /**
     * One reward entry: a name and amount from JSON, an icon, and a screen position filled in by
     * layoutItems.
     */
    public class ItemAndAMount {
        public String itemName;
        public int amount;
        public Bitmap icon;
        public Point position;
        /**
         * Items that InformationCenter does not have load their icon from the rank-up rewards
         * folder; all others use the store's bitmap.
         */
        public void load() {
            if(!InformationCenter.hasItem(itemName)) {
                icon = new Bitmap("Images/GUI/rankUpAssests/rewards/" + itemName);
            }
            else {
                icon = GUIData.getStoreItemBitmap(itemName);
            }
        }
    }

    /**
     * One day panel. state is 1 for a claimed day, 2 for today and 3 for a future day; drawDay and
     * drawItems branch on it.
     */
    public class SinglePalete implements AnimationEventListener {
        public SpineSkeleton skeleton;
        public Point position;
        public CollisionSpine collision;
        public Bitmap rewardBitmap;
        public Bitmap redTick;
        public ItemAndAMount[] items;
        public int firstItemIndex, secondItemIndex;
        public SpineSkeleton chestSkeleton;
        public float rewardOffsetY;
        public String dayLabel;
        public int day;

        public int state;
        public int rotation = 0;
        public float scale = 0.5f;

        public SinglePalete(float x, float y, int day) {
            this.day = day;
            // For example, if firstUnrecordedDay returns 2, then day 3 is current, days 1 and 2
            // are done, and days 4 to 7 are future.
            int currentDay = DailyRewards.firstUnrecordedDay() + 1;
            this.position = new Point(x, y);
            skeleton = new SpineSkeleton(this, rewardResources);
            skeleton.skeleton.setPosition(position.x, position.y);
            collision = new CollisionSpine(skeleton.skeleton);
            skeleton.update();
            skeleton.update();
            skeleton.update();
            // Bounds are taken after the skeleton updates; the outer constructor's layout reads
            // collision.getWidth from them.
            collision.updateBounds();
            if(day == currentDay) {
                state = 2;
                currentPalete = this;
                skeleton.setAnimation(PANEL_CURRENT_HASH, true);
            } else if(day < currentDay) {
                state = 1;
                skeleton.setAnimation(PANEL_DONE_HASH, true);
            }
            else {
                state = 3;
                skeleton.setAnimation(PANEL_HASH, true);
            }

            // Day 7 with grenadeLauncher visible replaces the state animation with day7 and adds a
            // chest skeleton that must be opened before any item is paid. Otherwise it shows the
            // grenade launcher bitmap rotated 40 and shifted by rewardOffsetY, which drawDay
            // subtracts from y.
            if(day ==7) {
                if(InformationCenter.isVisible("grenadeLauncher")) {
                    skeleton.setAnimationByName("day7", true);
                    chestSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/mystryBox", 0.5f));
                    chestSkeleton.setAnimationByName("tresureBigStand", true);
                    rewardBitmap = new Bitmap("Images/GUI/dailyReward/Day" + day);
                }
                else {
                    rewardOffsetY = -30f;
                    rotation = 40;
                    rewardBitmap = GUIData.getStoreItemBitmap("grenadeLauncher");
                }

            }
            else {
                rewardBitmap = new Bitmap("Images/GUI/dailyReward/Day" + day);
            }
            redTick = redTickBitmap;

            dayLabel = "Day " + day;

        }

        public static void drawPalete(SinglePalete palete, PolygonSpriteBatch spriteBatch) {
            palete.drawItems(spriteBatch);
        }

        @Override
        public void animationEventOfSkeleton(int animID, float trackTime, String eventName) {

        }

        @Override
        public void animationStateCompleteOfSkeleton(int animationId) {
            // The chest plays open, then wobble, then idle. When idle completes, a VFX burst plays
            // at the chest spot and chestSkeleton is cleared. After that, drawItems shows the
            // items and the next claim pays them.
            if(animationId == PlatformService.hashString("tresureBigOpen")) {
                chestSkeleton.playAnimationByName("tresureBigOpenWobble", 1);
            }
            else if(animationId == PlatformService.hashString("tresureBigOpenWobble")) {
                chestSkeleton.playAnimationByName("tresureBigOpenIdle", 1);
            }
            else if(animationId == PlatformService.hashString("tresureBigOpenIdle")) {
                vfxSkeleton.skeleton.setPosition(panelSkeleton.skeleton.getX(), panelSkeleton.skeleton.getY() + GameManager.screenHeight * 0.1f);
                vfxSkeleton.playAnimation(AdditiveVFX.POWER_UP_BREAK, 1);
                chestSkeleton = null;
            }
        }

        @Override
        public void animationInterruptedOfSkeleton(int trackPosition, int animationId) {

        }

        //logic to collect rewards here
        public void collectRewards() {
            // While the chest exists, a claim only starts it opening, and only from its standing
            // animation; nothing is paid.
            if(chestSkeleton != null) {
                if(chestSkeleton.currentAnimationId == PlatformService.hashString("tresureBigStand"))chestSkeleton.playAnimationByName("tresureBigOpen", 1);
                return;
            }
            if (firstItemIndex != -1)
                PlayerProfile.giveReward(items[firstItemIndex].itemName, items[firstItemIndex].amount + "");
            if (secondItemIndex != -1)
                PlayerProfile.giveReward(items[secondItemIndex].itemName, items[secondItemIndex].amount + "");
            // Pages advance by two. For 5 items, (0,1) is paid and then (2,3), and after that
            // (4,-1) because 3 + 2 is not below 5. Paying item 4 takes the else branch. For 2
            // items, paying (0,1) finishes immediately.
            if (secondItemIndex != -1 && secondItemIndex + 1 < items.length) {
                firstItemIndex = secondItemIndex + 1;
                if (secondItemIndex + 2 < items.length) {
                    secondItemIndex += 2;

                } else {
                    secondItemIndex = -1;
                }
                // The burst is skipped if the panel is already playing panel-out.
                if (panelSkeleton.currentAnimationId != RankUpObject.panelOutAnim)
                    vfxSkeleton.playAnimation(AdditiveVFX.POWER_UP_BREAK, 1);
                return;
            } else {
                // Last page paid: items are hidden, the panel shows the red tick, the indices are
                // cleared so nothing is paid twice, and the day is recorded. Panel-out then plays,
                // whose completion starts the timer.
                setPaletteHidden(GuiDailyRewardManager.this, true);
                state = 1;
                firstItemIndex = -1;
                secondItemIndex = -1;
                DailyRewards.recordDay(day);
                panelSkeleton.setAnimation(RankUpObject.panelOutAnim, false);
            }
        }

        /**
         * Draws the skeleton, the day label at 0.4 scale under the panel, and the reward bitmap
         * centred at the panel's scale. The tick appears only on claimed days.
         */
        public void drawDay(PolygonSpriteBatch spriteBatch) {
            SpineSkeleton.drawSkeleton(spriteBatch, skeleton.skeleton);
            quickShopFont.draw(spriteBatch, dayLabel, position.x - quickShopFont.measureWidth(dayLabel) / 2 * 0.4f, position.y - collision.getHeight() * 0.5f, 0.4f);
            Bitmap.drawBitmapRotated(spriteBatch, rewardBitmap, position.x - rewardBitmap.getWidth() / 2 * scale, position.y - rewardBitmap.getHeight() / 2 * scale - rewardOffsetY, 0, 0, rotation, scale, scale);
            if (state == 1) {
                Bitmap.drawBitmapRotated(spriteBatch, redTick, position.x + redTick.getWidth() / 2, position.y - redTick.getHeight(), 0, 0, 0, 0.6f, 0.6f);
            }
            if (day != 7) {
                // Days 1 to 6 show the first item's amount, so each of those days needs at least
                // one reward in the JSON.
                getRankFont().draw(spriteBatch, "" + items[0].amount, position.x - (getRankFont().measureWidth("" + items[0].amount)) * 0.3f / 2f, position.y + redTick.getHeight() / 2, 0.3f);
            } else {
                if(InformationCenter.isVisible("grenadeLauncher")) {
                    getRankFont().draw(spriteBatch, "Mystery", position.x - (getRankFont().measureWidth("Mystery")) * 0.3f / 2f, position.y + redTick.getHeight() / 2, 0.3f);
                }
                else {
                    getRankFont().draw(spriteBatch, "Grenade", position.x - (getRankFont().measureWidth("Grenade")) * 0.3f / 2f, position.y + redTick.getHeight() / 2, 0.3f);
                    getRankFont().draw(spriteBatch, "Launcher", position.x - (getRankFont().measureWidth("Launcher")) * 0.3f / 2f, position.y + redTick.getHeight() / 2+ getRankFont().getLineHeight() * 0.3f, 0.3f);
                }
                collision.debugDraw(spriteBatch, Point.ZERO);
            }
        }

        /**
         * While a chest exists, it replaces the items. Otherwise items are drawn only for the
         * current day: each visible slot draws its star skeleton, then the icon at 0.8 scale. An
         * "X n" label is added only when the amount is above 1.
         */
        public final void drawItems(PolygonSpriteBatch spriteBatch) {
            if(chestSkeleton != null) {
                SpineSkeleton.drawSkeleton(spriteBatch, chestSkeleton.skeleton);
                return;
            }
            if (state == 2) {
                if (firstItemIndex != -1) {
                    SpineSkeleton.drawSkeleton(spriteBatch, getLeftStarSkeleton(GuiDailyRewardManager.this).skeleton);
                    Bitmap.drawBitmapRotated(spriteBatch, items[firstItemIndex].icon, items[firstItemIndex].position.x - items[firstItemIndex].icon .getWidth() * 0.8f / 2f, items[firstItemIndex].position.y - items[firstItemIndex].icon.getHeight() * 0.8f / 2f, 0, 0, 0, 0.8f, 0.8f);
                    if(items[firstItemIndex].amount > 1)  getRankFont().draw(spriteBatch, "X " + items[firstItemIndex].amount, items[firstItemIndex].position.x - getRankFont().measureWidth("X " + items[firstItemIndex].amount) * 0.6f / 2f, items[firstItemIndex].position.y + GameManager.screenWidth * 0.04f, 0.6f);
                }
                if (secondItemIndex != -1) {
                    SpineSkeleton.drawSkeleton(spriteBatch, getRightStarSkeleton(GuiDailyRewardManager.this).skeleton);
                    Bitmap.drawBitmapRotated(spriteBatch, items[secondItemIndex].icon, items[secondItemIndex].position.x - items[secondItemIndex].icon .getWidth() * 0.8f / 2f, items[secondItemIndex].position.y - items[secondItemIndex].icon.getHeight() * 0.8f / 2f, 0, 0, 0, 0.8f, 0.8f);
                    if(items[secondItemIndex].amount > 1) getRankFont().draw(spriteBatch, "X " + items[secondItemIndex].amount, items[secondItemIndex].position.x - getRankFont().measureWidth("X " + items[secondItemIndex].amount) * 0.6f / 2f, items[secondItemIndex].position.y + GameManager.screenWidth * 0.04f, 0.6f);
                }
            }
        }

        /**
         * Moves both the stored position and the skeleton. The collision bounds follow on the next
         * updateBounds.
         */
        public void setX(float x) {
            position.x = x;
            skeleton.skeleton.setX(x);
        }

        /**
         * Places items in the same pairs that collectRewards pages through: left and right at 10%
         * of screen width either side of the claim panel, 5% of screen height off its y. An odd
         * last item is centred. For 3 items with the panel at x 800 and a width of 1280, items 0
         * and 1 sit at 672 and 928, and item 2 at 800.
         */
        public void layoutItems() {
            for (int i = 0; i < items.length; i++) {
                if ((items.length - i) >= 2) {
                    items[i].position = new Point();
                    items[i+1].position = new Point();
                    items[i].position.x = panelSkeleton.skeleton.getX() - GameManager.screenWidth * 0.1f;
                    items[i].position.y = panelSkeleton.skeleton.getY() + GameManager.screenHeight * 0.05f;
                    items[i + 1].position = new Point();
                    items[i + 1].position.x = panelSkeleton.skeleton.getX() + GameManager.screenWidth * 0.1f;
                    items[i + 1].position.y = panelSkeleton.skeleton.getY() + GameManager.screenHeight * 0.05f;
                    getLeftStarSkeleton(GuiDailyRewardManager.this).skeleton.setPosition(items[i].position.x, items[i].position.y);
                    getRightStarSkeleton(GuiDailyRewardManager.this).skeleton.setPosition(items[i + 1].position.x, items[i + 1].position.y);
                    i++;
                } else {
                    items[i].position = new Point();
                    items[i].position.x = panelSkeleton.skeleton.getX();
                    items[i].position.y = panelSkeleton.skeleton.getY() + GameManager.screenHeight * 0.05f;
                    getLeftStarSkeleton(GuiDailyRewardManager.this).skeleton.setPosition(items[i].position.x, items[i].position.y);
                }
            }
            getLeftStarSkeleton(GuiDailyRewardManager.this).setAnimationByName("stars", true);
            getRightStarSkeleton(GuiDailyRewardManager.this).setAnimationByName("stars", true);
        }
        /**
         * Keeps the chest 10% of screen height off the claim panel's position and advances its
         * animation each frame.
         */
        public void update() {
            skeleton.update();
            skeleton.skeleton.getRootBone().setScale(0.95f);
            collision.updateBounds();
            if(chestSkeleton != null) {
                chestSkeleton.skeleton.setPosition(panelSkeleton.skeleton.getX(), panelSkeleton.skeleton.getY() + GameManager.screenHeight * 0.1f);
                chestSkeleton.update();
            }
        }
    }
}
