/*
 * Builds, updates, draws and tears down the gameplay HUD: the pause button, the coin counter or
 * score panel, the optional sub-panels, and a row of six quick-shop booster buttons. Everything
 * lives in static fields, so createInstance must run before paint, update or the pointer handlers,
 * and releaseAll or deallocate null those fields again. Each frame, update first decides whether
 * the HUD is blocked and faded, then paint reads that state. A button press either spends a
 * charge, spends coins, or registers a pending shop purchase. When that purchase completes, the
 * shop calls back into the one HUDManager instance, which fires the matching booster.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BoosterParent;
import com.taltavik.newgameproject.Boosters;
import com.taltavik.newgameproject.DroneBooster;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.LaserBooster;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MagnetBooster;
import com.taltavik.newgameproject.NumberUtils;
import com.taltavik.newgameproject.QuickShop;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ShieldBooster;
import com.taltavik.newgameproject.dynamicConfig.PlayerBagPack;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.LinkedList;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Holds the HUD as static state; the only instance is created in createInstance and serves as the
 * shop's pending-purchase callback.
 */
public class HUDManager implements PendingItemListener {
    public static GUIObject pauseButton;
    public static GameFont boosterFont;
    public static QuickShop quickShop;
    public static Bitmap coinIcon;
    public static HUDPlayerInfo playerInfo;
    public static HUDSlots slots;
    public static HUDWaveInfo waveInfo;
    public static HUDTimeElapsed timeElapsed;
    public static HudGoalInfo goalInfo;
    public static HUDThrowCoolDown throwCoolDown;
    public static HUDChargeBar chargeBar;
    /**
     * Registered with ShopManagerV2 when a booster press cannot be paid for, so onPendingItem can
     * fire that booster later.
     */
    public static PendingItemListener pendingListener;
    //Alpha used to fade the booster buttons, -1 when they are not faded
    public static int inputBlockFrames;
    public static boolean nearTop = false;
    //Shows the score panel instead of the coin counter
    public static boolean isReady = false;

    public static Bitmap blackFrame;
    public static Bitmap scoreIcon;

    /**
     * Six Point centres filled by createInstance, indexed 0 to 5 from left to right.
     */
    public static ArrayList boosterSlots;
    /**
     * Keyed by booster type; stays empty when the quick shop is off, so every loop over it then
     * does nothing.
     */
    public static DictionaryKeyValue<String, GUIButtonPowerUp> powerUpButtons;

    public int selectedIndex = -999;
    public boolean selected = false;

    /**
     * Order matters: booster bitmaps and cost data are loaded before the slot layout and the
     * buttons read them. A font load failure is only printed, which leaves boosterFont null for
     * the buttons' paint.
     */
    public static void createInstance() {
        BitmapCacher.loadBoosters();
        Game.loadBoosterCosts();
        try {
            boosterFont = new GameFont("Images/GUI/SkinSelect/Boosters/boosterFont/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The instance exists only as the shop callback; the HUD itself is static.
        pendingListener = new HUDManager();
        chargeBar = new HUDChargeBar();
        playerInfo = new HUDPlayerInfo();

        Bitmap spareBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");
        coinIcon = new Bitmap("Images/GUI/GamePlayView/HUD/coin.png");

        blackFrame = new Bitmap("Images/GUI/GamePlayView/HUD/blackFrame.png");
        scoreIcon = new Bitmap("Images/GUI/GamePlayView/HUD/score.png");

        // The button is 1.5 times the bitmap size. Its centre sits 0.75 bitmap widths from the
        // right edge and below viewportOffsetX, so the right edge lines up with the screen. For
        // example, a 64 px wide bitmap gives a 96 px button centred at screenWidth - 48.
        pauseButton = GUIObject.createFromBitmapSized(
                111, GameManager.screenWidth - 1.5f * spareBitmap.getWidth() / 2f, GameGDX.viewportOffsetX + 1.5f * spareBitmap.getWidth() / 2f, spareBitmap, 1.5f * spareBitmap.getWidth(), spareBitmap.getHeight() * 1.5f
        );

        boosterSlots = new ArrayList();

        //Six booster slots, centred horizontally near the bottom of the screen
        float w= (BitmapCacher.greenBoosterBitmap.getWidth() * 1.2f );
        float xGap = w * 0.85f;
        // Centres six slots on GameManager.screenWidth / 2: slot 0 sits 2.5 gaps left of centre and
        // slot 5 sits 2.5 gaps right.
        float initialX = GameManager.screenWidth /2f - (xGap * ((6f/2f) - 0.5f));
        for (int i = 0; i < 6; i++) {
            // Every slot shares one y at 96% of screen height, shifted up by viewportOffsetX.
            boosterSlots.add(new Point(initialX + i *xGap, GameManager.screenHeight *0.96f - GameGDX.viewportOffsetX));
        }

        powerUpButtons = new DictionaryKeyValue<>();

        // Buttons exist only with the quick shop enabled and off the first level (index 0, shown
        // as level 1). Ids 100 to 105 follow the slot order.
        if(Game.quickShopEnabled && LevelInfo.getCurrentLevel().getIndex() + 1 != 1) {
            GUIButtonPowerUp button = new GUIButtonPowerUp(100, "airstrike", ((Point) boosterSlots.get(0)).x, ((Point) boosterSlots.get(0)).y, BitmapCacher.getBoosterBitmap("airstrike") );
            powerUpButtons.put("airstrike", button);

            button = new GUIButtonPowerUp(101, "magnet", ((Point) boosterSlots.get(1)).x, ((Point) boosterSlots.get(1)).y, BitmapCacher.getBoosterBitmap("magnet"));
            powerUpButtons.put("magnet", button);

            button = new GUIButtonPowerUp(102, "drone", ((Point) boosterSlots.get(2)).x, ((Point) boosterSlots.get(2)).y, BitmapCacher.getBoosterBitmap("drone"));
            powerUpButtons.put("drone", button);

            button = new GUIButtonPowerUp(103, "laser", ((Point) boosterSlots.get(3)).x, ((Point) boosterSlots.get(3)).y, BitmapCacher.getBoosterBitmap("laser"));
            powerUpButtons.put("laser", button);

            button = new GUIButtonPowerUp(104, "shield", ((Point) boosterSlots.get(4)).x, ((Point) boosterSlots.get(4)).y, BitmapCacher.getBoosterBitmap("shield"));
            powerUpButtons.put("shield", button);

            button = new GUIButtonPowerUp(105, "health", ((Point) boosterSlots.get(5)).x, ((Point) boosterSlots.get(5)).y, BitmapCacher.getBoosterBitmap("health"));
            powerUpButtons.put("health", button);
        }

        // Chosen once per createInstance from the loading screen, then read by paint each frame.
        isReady = ScreenLoading.isLeaderboardShown();
    }

    /**
     * Drops only these four references without releasing anything.
     */
    public static void clearReferences() {
        pauseButton = null;
        playerInfo = null;
        slots = null;
        chargeBar = null;
    }

    public static boolean isPauseButtonHit(int x, int y) {
        return pauseButton != null && pauseButton.contains(x, y);
    }

    /**
     * Releases each part that exists and nulls it. After this, paint would fail on the null
     * pauseButton until createInstance runs again.
     */
    public static void releaseAll() {
        if (pauseButton != null) {
            pauseButton.release();
        }
        pauseButton = null;
        if (boosterFont != null) {
            boosterFont.dispose();
        }
        boosterFont = null;
        if (quickShop != null) {
            quickShop.releaseResources();
        }
        quickShop = null;
        if (playerInfo != null) {
            playerInfo.releaseResources();
        }
        playerInfo = null;
        if (slots != null) {
            slots.releaseResources();
        }
        slots = null;
        if (waveInfo != null) {
            waveInfo.releaseResources();
        }
        waveInfo = null;
        if (timeElapsed != null) {
            timeElapsed.releaseResources();
        }
        timeElapsed = null;
        if (goalInfo != null) {
            goalInfo.releaseResources();
        }
        goalInfo = null;
        if (chargeBar != null) {
            chargeBar.release();
        }
        chargeBar = null;
    }

    /**
     * Like releaseAll, but calls each part's deallocate. The null checks let it run even when some
     * panels were never created.
     */
    public static void deallocate() {
        if (boosterFont != null) {
            boosterFont.dispose();
        }
        boosterFont = null;
        if (playerInfo != null) {
            playerInfo.deallocate();
        }
        if (waveInfo != null) {
            waveInfo.deallocate();
        }
        waveInfo = null;
        playerInfo = null;
        if (slots != null) {
            slots.deallocate();
        }
        slots = null;
        if (timeElapsed != null) {
            timeElapsed.deallocate();
        }
        if (pauseButton != null) {
            pauseButton.deallocate();
        }
        pauseButton = null;
        if (quickShop != null) {
            quickShop.deallocate();
        }
        quickShop = null;
        if (timeElapsed != null) {
            timeElapsed.deallocate();
        }
        timeElapsed = null;
        if (goalInfo != null) {
            goalInfo.deallocate();
        }
        goalInfo = null;
    }

    public static int getInputBlockFrames() {
        return inputBlockFrames;
    }

    /**
     * Reports false when there is no timer panel.
     */
    public static boolean isTimeUp() {
        return timeElapsed != null && timeElapsed.isTimeUp();
    }

    public static boolean isNearTop() {
        return nearTop;
    }

    public static PendingItemListener getPendingListener() {
        return pendingListener;
    }

    /**
     * Assumes playerInfo exists; only slots is null-checked.
     */
    public static void refresh() {
        playerInfo.resetIcon();
        if (slots != null) {
            slots.loadImages();
        }
    }

    /**
     * Matches on each button's type rather than the map key, and enables every button whose type
     * is equal.
     */
    public static void enablePowerUp(String powerUpType) {
        Object[] keys = powerUpButtons.keys();
        for (Object o : keys) {
            GUIButtonPowerUp button = powerUpButtons.get((String) o);
            if (GUIButtonPowerUp.getType(button).equals(powerUpType)) {
                button.enable();
            }
        }
    }

    /**
     * Draw order sets layering: the pause button is drawn first and the booster buttons last, on
     * top. pauseButton is not null-checked.
     */
    public static void paint(PolygonSpriteBatch polyBatch) {
        pauseButton.draw(polyBatch);
        if (waveInfo != null) {
            waveInfo.draw(polyBatch);
        }
        // The quick shop is drawn only until GameGDX reports input.
        if (!GameGDX.inputReceived && quickShop != null) {
            quickShop.render(polyBatch);
        }
        if (timeElapsed != null) {
            timeElapsed.draw(polyBatch);
        }
        if (goalInfo != null) {
            goalInfo.draw(polyBatch);
        }
        if (chargeBar != null) {
            chargeBar.draw(polyBatch);
        }

        if(isReady) paintScorePanel(polyBatch);
        else {
            // Draw coin count
            boolean isBelowTop = Utility.isInsideCamera(coinIcon.getWidth() * 0.5f, coinIcon.getHeight() * 2.0f + GameGDX.viewportOffsetX, coinIcon.getWidth(), coinIcon.getHeight());
            int coin = ScoreManager.getCoins();
            Bitmap.drawBitmap(polyBatch, coinIcon, coinIcon.getWidth() * 0.5f, coinIcon.getHeight() * 2.0f + GameGDX.viewportOffsetX + (isBelowTop ? GameManager.offsetY : 0));
            // The number is drawn 5 px right of the icon, offset by half its measured width.
            Game.fontGroup2.draw(polyBatch, coin + "", Game.fontGroup2.measureWidth(coin + "") / 2f + coinIcon.getWidth() + 5, Game.fontGroup2.getLineHeight() / 7f + coinIcon.getHeight() * 2.0f + GameGDX.viewportOffsetX + (isBelowTop ? GameManager.offsetY : 0), 1.0f);
        }
        // Keys are copied to an array first, so the loop walks a snapshot of the map.
        Object[] keys = powerUpButtons.keys();

        for (Object o : keys) {
            GUIButtonPowerUp button = powerUpButtons.get((String) o);
            if (button != null) button.paint(polyBatch);
        }
    }

    //Draws the score inside a translucent frame
    public static void paintScorePanel(PolygonSpriteBatch polyBatch) {
        // Shows ScoreManager.calculateScore, not the coin count, despite the local name.
        int coin = ScoreManager.calculateScore();
        float baseY = 80 + GameGDX.viewportOffsetX;
        float x = 115;
        String coinStr = coin + "";
        float totalCoinWidth = Game.fontGroup2.measureWidth(coinStr);
        // 255 * 0.69 is 175.95, cast to 175; frame, icon and text all share that alpha.
        Bitmap.drawBitmapCenteredAlpha(polyBatch, blackFrame, x - blackFrame.getWidth()/2, baseY - blackFrame.getHeight()/2,(int)(255 * 0.69f));
        Bitmap.drawBitmapCenteredAlpha(polyBatch, scoreIcon, 15, baseY - scoreIcon.getHeight()/2,(int)(255 * 0.69f));
        float fontScale = 1.2f;
        // Centres the text on x = 115 using its scaled width. For example, a 40 px measure at
        // scale 1.2 is 48 px, so the text starts at 91.
        Game.fontGroup2.drawWithColor(coinStr, polyBatch, (x - totalCoinWidth * fontScale /2), baseY - (Game.fontGroup2.getLineHeight() * fontScale/2), 255, 255, 255, (int)(255 * 0.69f), fontScale);
    }

    /**
     * Presses are ignored whenever update has set inputBlockFrames to 50.
     */
    public static void pointerPressed(int id, int x, int y) {
        if (inputBlockFrames != -1) {
            return;
        }

        Object[] keys = powerUpButtons.keys();
        for (Object o : keys) {
            GUIButtonPowerUp button = powerUpButtons.get((String) o);
            if (button != null) button.pointerPressed(x, y);
        }
    }

    /**
     * Not gated by the block, but a button only acts if it saw the press, so a blocked press never
     * fires anything.
     */
    public static void pointerReleased(int id, int x, int y) {
        Object[] keys = powerUpButtons.keys();

        for (Object o : keys) {
            GUIButtonPowerUp button = powerUpButtons.get((String) o);
            if (button != null) button.pointerReleased(x, y);
        }
    }

    public static void selectSlot(int slotId) {
        updateSlot(slotId, false);
    }

    /**
     * Requires playerInfo; the bullet image is updated only when slots exists.
     */
    public static void updateSlot(int slotId, boolean disabled) {
        playerInfo.setRideIcon(slotId, disabled);
        if (slots != null) {
            slots.setBulletImage(slotId);
        }
    }

    public static void setWaveProgress(float value) {
        if (waveInfo != null) {
            waveInfo.startWaveTimer(value);
        }
    }

    public static void resetWaveInfo() {
        if (waveInfo != null) {
            waveInfo.start();
        }
    }

    /**
     * Recomputes the block and fade state before the parts and buttons update, so paint in the
     * same frame sees the new values.
     */
    public static void update() {
        nearTop = false;

        // Converts the world y to screen space before comparing it with the screen-height
        // threshold.
        float t = ViewGameplay.playerQuery.getPlayer().position.y + 100.0f;
        t = Utility.worldToScreenY(t);
        // The player's point 100 units below its position is taken to screen space. Past 98% of
        // GameManager.screenHeight (or while gameplay input is blocked) the buttons are faded and stop
        // taking presses.
        if (t - GameGDX.viewportOffsetX > GameManager.screenHeight * 0.98f || ViewGameplay.inputBlocked) {
            // For example, with screenHeight 1280 the threshold is 1254.4. A value of 1260 sets
            // nearTop, while a block caused only by ViewGameplay.inputBlocked leaves it false.
            if (t - GameGDX.viewportOffsetX > GameManager.screenHeight * 0.98f) {
                nearTop = true;
            }
            // 50 is both the block marker and the alpha that paint fades unused buttons to.
            inputBlockFrames = 50;
        } else {
            inputBlockFrames = -1;
        }

        if (slots != null) {
            slots.reset();
        }
        if (waveInfo != null) {
            waveInfo.update();
        }
        if (throwCoolDown != null) {
            throwCoolDown.updateCooldown();
        }
        if (chargeBar != null) {
            chargeBar.update();
        }

        Object[] keys = powerUpButtons.keys();

        for (Object o : keys) {
            GUIButtonPowerUp button = powerUpButtons.get((String) o);
            if (button != null) button.update();
        }
    }

    @Override
    public void onPendingItem(String item) {
        // Expects names shaped like "Booster_magnet"; split("_")[1] yields the type, here
        // "magnet". Names without "Booster" are ignored.
        if (item.contains("Booster")) {
            String type = item.split("_")[1];
            Object[] keys = powerUpButtons.keys();
            for (Object o : keys) {
                GUIButtonPowerUp button = powerUpButtons.get((String) o);
                if (GUIButtonPowerUp.getType(button).equals(type)) {
                    // Fires the booster without touching coins or stock here, and sends the
                    // purchase event with its final flag set to true.
                    GUIButtonPowerUp.use(button);
                    ScoreManager.sendPurchaseAnalytics("QuickShop_" + GUIButtonPowerUp.getType(button), GUIButtonPowerUp.getPrice(button), LevelInfo.getCurrentLevel().getIndex() + 1 + "", true);
                }
            }
        }
    }

    /**
     * Draws and handles one booster slot: its cooldown sweep, its price or stock label, and the
     * payment choice made on release.
     */
    public static class GUIButtonPowerUp {

        public int alpha = 255;
        public boolean pressed = false;
        public float angle;
        public float angleStep;
        public boolean active;
        /**
         * Shared by all buttons; each use appends the button, so contains() tells paint whether a
         * button has ever been used.
         */
        public static LinkedList allButtons;
        public GUIObject buttonObject;
        public float posX = 0, posY = 0;
        /**
         * Kept when the cost map has no entry for this type.
         */
        public int price = 3000;

        public Timer cooldownTimer;
        public int stock = 0; //Bag count plus free charges
        public int currentAlpha = 0;
        public String type;
        public int freeCharges = 0;
        public boolean consumed;
        public boolean isFree = false;

        public GUIButtonPowerUp(int id, String type, float x, float y, Bitmap bitmap) {
            // Compares the 0-based level index with the cap, so a cap of 2 makes levels 1 to 3
            // free.
            if (LevelInfo.getCurrentLevel().getIndex() <= Game.freeBoosterLevelCap) {
                isFree = true;
            }
            if (allButtons == null) {
                allButtons = new LinkedList();
            }
            this.posX = x;
            this.posY = y;

            buttonObject = GUIObject.createFromBitmap(
                    id, x, y - 8.5f,
                    bitmap
            );

            buttonObject.scale = 0.85f;
            angle = 360;
            cooldownTimer = new Timer(10.0f);
            this.type = type;

            // type must be set before this call, because enable calls getStock, which reads it.
            // freeCharges is still 0 here, which is why stock is recomputed at the end.
            enable();

            //Price for the current level, taken from the cost map
            DictionaryKeyValue<Integer, JSONObject> map = Game.boosterCostMap;
            // The cost map is keyed by the 1-based level number. A level with an entry but no key
            // for this type keeps 3000 and does not fall back.
            if (map != null) {
                JSONObject levelObj = map.get(LevelInfo.getCurrentLevel().getIndex() + 1);
                if (levelObj != null) {
                    if (levelObj.has(this.type)) {
                        try {
                            price = levelObj.getInt(this.type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    //Fallback
                    levelObj = Game.boosterCostMap.get(0);
                    if (levelObj != null && levelObj.has(this.type)) {
                        try {
                            price = levelObj.getInt(this.type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Only the first equipped flag in this chain is checked. With booster1 and booster6
            // both equipped, airstrike gets 1 free charge, not 2.
            if (GameData.booster1Equipped) {
                if (this.type.equals("airstrike")) freeCharges = 1;
            } else if (GameData.booster2Equipped) {
                if (this.type.equals("magnet")) freeCharges = 1;
            } else if (GameData.booster3Equipped) {
                if (this.type.equals("shield")) freeCharges = 1;
            } else if (GameData.booster4Equipped) {
                if (this.type.equals("laser")) freeCharges = 1;
            } else if (GameData.booster5Equipped) {
                if (this.type.equals("drone")) freeCharges = 1;
            } else if (GameData.booster6Equipped) {
                if (this.type.equals("airstrike")) freeCharges = 2;
            } else if (GameData.booster7Equipped) {
                if (this.type.equals("magnet")) freeCharges = 2;
            } else if (GameData.booster8Equipped) {
                if (this.type.equals("shield")) freeCharges = 2;
            } else if (GameData.booster9Equipped) {
                if (this.type.equals("laser")) freeCharges = 2;
            } else if (GameData.booster10Equipped) {
                if (this.type.equals("drone")) freeCharges = 2;
            }

            // Stops the timer that enable just started.
            stock = getStock();
            cooldownTimer.stop();
        }

        public static String getType(GUIButtonPowerUp booster){
            return booster.type;
        }

        public static void use(GUIButtonPowerUp booster) {
            booster.useBooster();
        }

        public static int getPrice(GUIButtonPowerUp booster) {
            return booster.price;
        }

        /**
         * A no-op while inactive, which ignores repeat presses during a cooldown.
         */
        public final void useBooster() {
            if (!active) return;

            disable(); //Deactivate
            consumed = false;
            // May add the same button again on each use; contains() only needs one entry.
            allButtons.add(this);

            //Activating abilities now
            if (type.equals("health")) {
                // Health is instant, so the button is re-enabled at once and never shows a
                // cooldown.
                enable();
                Point heroPosition = ViewGameplay.playerQuery.getPlayer().position;
                Point updatePos = new Point(Utility.worldToScreenX(heroPosition.x), Utility.worldToScreenY(heroPosition.y));
                ViewGameplay.playerQuery.getPlayer().currentHP = ViewGameplay.playerQuery.getPlayer().maxHP;
                PolygonMap.getInstance().drawText("+Health", 1000,updatePos, new Point(0.0f, -2.0f), 0,255,0);
            } else if (type.equals("drone")) {
                BoosterParent trackingGun = Boosters.createBooster("drone1");
                PolygonMap.getInstance().addEntity(trackingGun);
                // Both drones are added to the map and attached as children of the player.
                ViewGameplay.playerQuery.getPlayer().addChild(trackingGun);

                BoosterParent trackingGun2 = Boosters.createBooster("drone2");
                PolygonMap.getInstance().addEntity(trackingGun2);
                ViewGameplay.playerQuery.getPlayer().addChild(trackingGun2);
            } else {
                BoosterParent gun = Boosters.createBooster(type);
                PolygonMap.getInstance().addEntity(gun);
                // The airstrike booster is added to the map but not attached to the player.
                if (!type.equals("airstrike")) ViewGameplay.playerQuery.getPlayer().addChild(gun);
            }
            angle = 360;

            //Per-frame sweep so the cooldown arc empties over the booster's duration
            if (type.equals("magnet")) angleStep = (360f / (MagnetBooster.shieldTimer.getDuration() * 1.00f)) / 60f;
            else if (type.equals("shield")) angleStep = (360f / (ShieldBooster.shieldTimer.getDuration() * 1.00f)) / 60f;
            else if (type.equals("drone")) angleStep = (360f / (DroneBooster.sharedTimer.getDuration() * 1.00f)) / 60f;
            else if (type.equals("laser")) angleStep = (360f / (LaserBooster.laserTimer.getDuration() * 1.00f)) / 60f;
            else if (type.equals("airstrike")) angleStep = 360f / (7*60f);
        }

        /**
         * Free charges are spent before bag items. For example, 1 free charge plus 2 in the bag
         * makes stock 3, and the first use leaves 2 in the bag.
         */
        public final void consumeCharge() {
            if (freeCharges > 0) {
                freeCharges--;
            } else {
                PlayerBagPack.useItem(type);
            }
        }

        public void disable() {
            active = false;
        }

        /**
         * Resets the sweep and refreshes stock, since the bag may have changed while the button
         * was inactive.
         */
        public void enable() {
            angle = 0;
            cooldownTimer.start();
            stock = getStock();
            active = true;
        }


        public final int getStock() {
            return PlayerBagPack.getAmount(type) + freeCharges;
        }

        /**
         * Only marks the press; all the action happens on release.
         */
        public void pointerPressed(int x, int y) {
            if (buttonObject.contains(x, y)) {
                pressed = true;
            }
        }

        /**
         * Fires only if the release lands on the same button that was pressed and it is active.
         * Payment is tried in order: free level, then stock, then coins, and otherwise a pending
         * shop purchase.
         */
        public void pointerReleased(int x, int y) {
            if (!pressed) {
                return;
            }
            pressed = false;
            if (buttonObject.contains(x, y) && active) {
                if (isFree) {
                    useBooster();
                    ScoreManager.sendFreeBoosterUsed("QuickShop_" + type, LevelInfo.getCurrentLevel().getIndex() + 1 + ""); //Sent event
                } else if (stock > 0) {
                    consumeCharge();
                    useBooster();
                    stock = getStock();
                    ScoreManager.sendPurchaseAnalytics("QuickShop_" + type, 0, LevelInfo.getCurrentLevel().getIndex() + 1 + "", false); //Sent event
                } else if (ScoreManager.getCoins() >= price) {
                    ScoreManager.setCoins(ScoreManager.getCoins() - price);
                    useBooster();
                    ScoreManager.sendPurchaseAnalytics("QuickShop_" + type, price, LevelInfo.getCurrentLevel().getIndex() + 1 + "", false); //Sent event
                } else {
                    // Registers the booster as a pending purchase, so onPendingItem can fire it
                    // once the shop completes the sale.
                    ShopManagerV2.setPendingItem("Booster_" + type, price, HUDManager.getPendingListener());
                    GameManager.currentView.onInsufficientFunds(0, price, "QuickShop");
                }
            }
        }

        public void paint(PolygonSpriteBatch spriteBatch) {
            // alpha is moved toward the previous frame's currentAlpha before that target is
            // recomputed below, so a change of target shows up one frame later.
            alpha = (int) Utility.lerp(alpha, currentAlpha, 5);
            // While blocked, a button fades to 50 if it has never been used. Once used, it fades
            // only when the player is near the top.
            if (HUDManager.getInputBlockFrames() != -1 && (!allButtons.contains(this) || HUDManager.isNearTop())) {
                currentAlpha = HUDManager.getInputBlockFrames();
            } else if (active) {
                currentAlpha = 255;
            } else {
                currentAlpha = 100;
            }

            if (active) {
                Bitmap.drawBitmapColored(spriteBatch, BitmapCacher.greenBoosterBitmap, posX - BitmapCacher.greyBoosterBitmap.getWidth() / 2f, posY - BitmapCacher.greyBoosterBitmap.getHeight() / 2f, BitmapCacher.greenBoosterBitmap.getWidth() / 2f, BitmapCacher.greenBoosterBitmap.getWidth() / 2f, 0, 0.85f, 0.85f, 255, 255, 255, alpha);
            } else {
                // Each paint shrinks the arc by angleStep, clamped at 0, so the sweep rate depends
                // on the frame rate.
                angle -= angleStep;
                if(angle < 0) angle = 0;
                Bitmap.drawSector(spriteBatch, BitmapCacher.fillBitmap, (int)(posX - BitmapCacher.fillBitmap.getWidth() / 2f), (int)(posY - BitmapCacher.fillBitmap.getHeight() / 2f), angle, 90f,0.85f, 0.85f, 238,56,1, 255);
                // Inactive buttons are drawn opaque, overriding the fade.
                alpha = 255;
                Bitmap.drawBitmapColored(spriteBatch, BitmapCacher.greyBoosterBitmap, posX - BitmapCacher.greyBoosterBitmap.getWidth() / 2f, posY - BitmapCacher.greyBoosterBitmap.getHeight() / 2f, BitmapCacher.greenBoosterBitmap.getWidth() / 2f, BitmapCacher.greenBoosterBitmap.getWidth() / 2f, 0, 0.85f, 0.85f, 255, 255, 255, alpha);
            }

            buttonObject.drawBitmap(spriteBatch, alpha);

            // By default the label is the formatted price with a backtick prefix. Any stock
            // switches it to a count such as X2, and a free level overrides both with FREE at a
            // smaller scale.
            String stockText = "`" + NumberUtils.formatNumber(price);

            if (stock > 0) {
                stockText = "X" + stock;
            }

            float scaleValue = 1f;
            if (isFree) {
                stockText = "FREE";
                scaleValue = 0.8f;
            }
            // The final text scale is scaleValue * 0.5525, so 0.442 for FREE. The label sits 40%
            // of the button height below posY.
            HUDManager.boosterFont.drawWithAlpha(stockText, spriteBatch, posX - HUDManager.boosterFont.measureWidth(stockText) / 2f, posY + buttonObject.height * 0.4f, scaleValue * 0.5525f, HUDManager.boosterFont.measureWidth(stockText) / 2f, 0, alpha);
        }

        public void update() {

        }
    }
}
