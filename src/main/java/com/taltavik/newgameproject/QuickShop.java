/*
 * Runs the in-game quick shop as a Spine skeleton panel, with one price-and-count label per gadget
 * anchored to named bones. The constructor must load the shop assets, build the skeleton, find the
 * bones and then create the items, because each item looks up its bones on that skeleton. openShop
 * plays the press animation, and render stays hidden until shopOpen is set. Prices and balances
 * appear only after an animation event sets showPrices. Completing any animation other than the
 * shop, shop-in or shop-press ones closes the shop. updateShop refreshes every item's owned count
 * and price each frame.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.hud.HUDSlots;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class QuickShop implements AnimationEventListener, AdEventListener {
    /**
     * Shared across instances: purchaseSelected compares it against each item's itemName, so it
     * must be assigned first or equals throws NullPointerException.
     */
    public static String itemName;
    /**
     * Shared by render and every item's draw; it must be assigned before anything is drawn while
     * showPrices is true.
     */
    public static GameFont font;

    public static final int adrenalinePressId = PlatformService.hashString("_adrenaline_press");
    public static final int airstrikePressId = PlatformService.hashString("_airstrike_press");
    public static final int bulletsPressId = PlatformService.hashString("_bullets_press");

    public static final int lifePressId = PlatformService.hashString("_life_Press");
    /**
     * shopId, shopInId and shopPressId are the ids passed to setAnimation and checked in
     * animationStateCompleteOfSkeleton.
     */
    public static final int shopId = PlatformService.hashString("shop");
    public static final int shopInId = PlatformService.hashString("_shop_in");
    public static final int shopPressId = PlatformService.hashString("_shop_press");

    public static final int mgDronePressId = PlatformService.hashString("_MGDrone_press");
    public static final int chaserDronePressId = PlatformService.hashString("_chaserDrone_press");
    public static final int heavyDronePressId = PlatformService.hashString("_heavyDrone_press");

    /**
     * Gates both render and each item's draw.
     */
    public boolean shopOpen;
    public CollisionSpine collision;
    /**
     * Set by an animation event and cleared by closeShop, so price text waits for the opening
     * animation every time.
     */
    public boolean showPrices;
    public Bone cashBone;
    public Bone goldBone;

    /**
     * Keyed by each item's id; render, purchaseSelected and the refresh loops walk it through
     * keyIterator.
     */
    public DictionaryKeyValue<String, ItemsBonePositionPrice> items = new DictionaryKeyValue<>();
    /**
     * True only while releaseResources runs, so a nested call returns early but a later call runs
     * again.
     */
    public boolean disposed = false;

    public SpineSkeleton skeleton;

    public QuickShop() {
        BitmapCacher.loadQuickShop();
        skeleton = new SpineSkeleton(this, BitmapCacher.quickShopSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);
        cashBone = skeleton.skeleton.findBone("cash");
        goldBone = skeleton.skeleton.findBone("gold");
        createItems();

        // Three updates run (i passes at 0, 1 and 2) so bone world transforms exist before
        // updateBounds reads them.
        skeleton.setAnimation(shopId, false);
        int i = 0;
        while (i++ < 3) {
            skeleton.update();
        }
        collision.updateBounds();
        skeleton.skeleton.setPosition(GameManager.screenWidth * 0.95f, GameManager.screenHeight * 0.5F);
        // This second call overrides the first, so the panel ends centred on screen.
        skeleton.skeleton.setPosition(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.5F);
    }

    public static void initStatics(){
    }
    public static boolean isShowingPrices(QuickShop quickshop) {
        return quickshop.showPrices;
    }

    /**
     * Releases and nulls the collision and skeleton; unlike deallocate, it also drops the bone
     * references.
     */
    public void releaseResources() {
        if (disposed) return;
        disposed = true;

        if(collision!=null) collision.release();
        collision = null;
        goldBone = null;
        if(skeleton!=null) skeleton.dispose();
        skeleton = null;
        cashBone = null;
        disposed = false;
    }


    @Override
    public void animationEventOfSkeleton(int animationID, float trackTime, String eventName) {

        switch (animationID){
            // event fired by the shop animation once prices may be shown
            case 111:
                showPrices = true;
                break;
        }

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationID, int state) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationID) {
        // Completions of the three shop animations are ignored, including the shop-in animation
        // that closeShop starts, so closing cannot retrigger itself.
        if(animationID == shopPressId || animationID == shopInId || animationID == shopId) {
        }else{
            closeShop();
        }
    }


    /**
     * Resets the open and price flags and plays the shop-in animation; showPrices stays false
     * until the event fires again.
     */
    public final void closeShop(){
        ViewGameplay.switchScreen(null);
        HUDSlots.initialized = false;
        shopOpen = false;
        showPrices = false;
        skeleton.setAnimation(shopInId,false);
        if(Game.ignoreRewards){
            ViewGameplay.switchScreen(null);
        }
    }


    /**
     * Frees the skeleton and collision but keeps the references, so render or updateShop after
     * this would use disposed objects.
     */
    public void deallocate() {
        if(skeleton!=null)skeleton.dispose();
        if(collision!=null) collision.deallocate();

    }

    /**
     * Arguments are id, name bone, price bone, item name, store value, purchasable flag, icon bone
     * and initial count; life gets an initial count of 0, the rest 2.
     */
    public final void createItems() {
        ItemsBonePositionPrice adrenaline = new ItemsBonePositionPrice("adrenaline", "adrenaline", "bone5",
                "adrenaline", StoreConstants.Gadgets.Adrenaline.adrenalineId, true,"bone6",2
        );
        items.put(adrenaline.id, adrenaline);

        ItemsBonePositionPrice airstrike = new ItemsBonePositionPrice("airstrike", "airstrike", "bone4",
                "airstrike", StoreConstants.Gadgets.AirStrike.airStrikeId,true,"bone9",2
        );
        items.put(airstrike.id, airstrike);

        ItemsBonePositionPrice bullets = new ItemsBonePositionPrice("bullets", "bullets", "bone3",
                StoreConstants.Gadgets.bulletsGadget, -999,false,"bone10",2
        );
        items.put(bullets.id, bullets);

        ItemsBonePositionPrice life = new ItemsBonePositionPrice("life", "life", "bone2",
                StoreConstants.Gadgets.lifeGadget, -999,false,"bone15",0
        );


        ItemsBonePositionPrice  mgDrone = new ItemsBonePositionPrice("mgDrone",  "MGDrone", "bone12",
                "machineGunDrone",StoreConstants.Gadgets.MachineGunDrone.machineGunDroneId,true,"bone13",2
        );

        ItemsBonePositionPrice  chaserdrone = new ItemsBonePositionPrice("chaserdrone",  "chaserDrone", "bone7",
                "chaserDrone",StoreConstants.Gadgets.ChaserDrone.chaserDroneId,true,"bone11",2
        );

        ItemsBonePositionPrice  energyDrone = new ItemsBonePositionPrice("energydrone",  "heavyDrone", "bone8",
                "heavyDrone",StoreConstants.Gadgets.HeavyDrone.heavyDroneId,true,"bone14",2
        );


        items.put(life.id, life);
        items.put(mgDrone.id, mgDrone);
        items.put(chaserdrone.id, chaserdrone);
        items.put(energyDrone.id, energyDrone);
    }
    /**
     * Increments purchaseCount on every item whose itemName matches the static itemName; the value
     * nextPurchaseCount returns is discarded.
     */
    public void purchaseSelected(){
        Iterator<String> i =  items.keyIterator();
        while(i.advance()){
            if(itemName.equals(items.get(i.getCurrent()).itemName)){
                ItemsBonePositionPrice.nextPurchaseCount(items.get(i.getCurrent()));
            }
        }
    }

    public void openShop() {
        shopOpen = true;
        // showPrices stays false here; the animation's event turns it on.
        skeleton.setAnimation(shopPressId,false);
    }

    public void onSizeChanged(int w, int h) {

    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        // Nothing draws until the profile is loaded and the shop is open.
        if( !PlayerProfile.profileLoaded) return;
        if (!shopOpen) return;
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, skeleton.skeleton);
        collision.debugDraw(polygonSpriteBatch, Point.ZERO);

        Iterator<String> i =  items.keyIterator();
        while(i.advance()){
            items.get(i.getCurrent()).draw(polygonSpriteBatch);
        }

        if(showPrices)
        {
            // Text is drawn at scale .3 and centred on the bone: a 200-unit-wide string spans 60
            // units and starts 30 to the left of cashBone.
            font.draw(polygonSpriteBatch, " " + Utility.formatCount((int) PlayerWallet.getBalance(1)), cashBone.getWorldX() - font.measureWidth(" " + Utility.formatCount((int) PlayerWallet.getBalance(1))) * .3f / 2f,
                    cashBone.getWorldY() - font.getLineHeight() * .3f / 2f, .3f);
                    // The gold balance shows only without premium, matching updateShop clearing
                    // the frame2 attachment once premium is unlocked.
                    if(!Game.premiumUnlocked){
                        font.draw(polygonSpriteBatch, GameFont.separator + " " + Utility.formatCount((int) PlayerWallet.getBalance(0)), goldBone.getWorldX() - font.measureWidth(GameFont.separator + " " + Utility.formatCount((int) PlayerWallet.getBalance(0))) * .3f / 2f,
                                goldBone.getWorldY() - font.getLineHeight() * .3f / 2f, .3f);
                    }
        }
    }

    public void onPointerReleased(int x, int y) {

    }

    // A purchase dialog answered while the shop is up changes owned counts and prices.
    public void onDialogResult(int dialogId, int buttonIndex) {
        // Refreshes every item regardless of dialogId or buttonIndex.
        Iterator<String> i = items.keyIterator();
        while (i.advance()) {
            items.get(i.getCurrent()).refreshAll();
        }
    }

    public void updateShop() {
        Iterator<String> i =  items.keyIterator();
        while(i.advance()){
            items.get(i.getCurrent()).refreshAll();
        }
        // Item refresh comes first; the skeleton then advances and collision bounds follow the new
        // bone positions.
        skeleton.update();
        collision.updateBounds();
        if(Game.premiumUnlocked) {
            skeleton.skeleton.setAttachment("frame2",null);
        }


    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailed() {
        // A failed ad still calls purchaseSelected for the current itemName.
        purchaseSelected();
    }

    @Override
    public void onAdClosed() {

    }


    /**
     * Inner (non-static) class so each item can read the enclosing skeleton, font and shopOpen.
     */
    public class ItemsBonePositionPrice {
        public Bone nameBone;
        public Bone priceBone;
        public Bone iconBone;
        public String id;
        public String itemName;
        public String baseName;
        public String priceLabel;
        /**
         * Holds the owned gadget count from PlayerInventory, not a cost; any value above zero
         * turns the label into "Free" and draws the count badge.
         */
        public int price;
        public int storeValue;
        public boolean purchasable;
        public String priceString = "";
        public final int initialCount;
        public int purchaseCount;
        // 0 shows the currency icon in front of the price
        public int currencyIconFlag = 0;
        /**
         * In mode 1001 or boss mode, itemName gains an "InGame" suffix used for cost lookup and
         * purchase matching, while baseName stays plain for the inventory lookup. updatePriceLabel
         * runs before currencyIconFlag is computed, so the first price uses flag 0 until
         * refreshAll recomputes it.
         */
        public ItemsBonePositionPrice(String id, String nameBone_, String priceBone_, String name, int storeValue, boolean purchasable,String iconBone_,int initialCount) {

            this.id = id;
            nameBone = skeleton.skeleton.findBone(nameBone_);
            priceBone = skeleton.skeleton.findBone(priceBone_);
            iconBone = skeleton.skeleton.findBone(iconBone_);
            itemName = name;
            baseName = name;
            if(LevelInfo.currentGameMode.modeId==1001 || LevelInfo.currentGameMode.bossMode){

                itemName = itemName+"InGame";
            }
            this.storeValue = storeValue;
            updatePriceLabel();
            updateOwnedAmount();
            this.purchasable = purchasable;
            this.initialCount = initialCount;

            // Outside mode 1001 and boss mode every item uses flag 1; inside them only adrenaline
            // and bullets do. Premium then forces 1 over every earlier choice.
            if((1001 != LevelInfo.currentGameMode.modeId && !LevelInfo.currentGameMode.bossMode )){
                currencyIconFlag = 1;
            }else if(baseName.equals("adrenaline") || baseName.equals(StoreConstants.Gadgets.bulletsGadget)){
                currencyIconFlag = 1;
            }
            if(itemName=="chaserDrone" || itemName=="heavyDrone"){
                currencyIconFlag = 0;
            }

            if(Game.premiumUnlocked){
                currencyIconFlag = 1;
            }

            // purchaseCount starts at initialCount only in mode 1001 or boss mode, otherwise at 0.
            if(1001 == LevelInfo.currentGameMode.modeId || LevelInfo.currentGameMode.bossMode){
                purchaseCount = initialCount;
            }
        }

        public static int nextPurchaseCount(ItemsBonePositionPrice i) {
            // Post-increment: the caller gets the count before this purchase.
            return i.purchaseCount++;
        }

        public final void onRefresh() {
        }


        public final void updateOwnedAmount() {
            price = PlayerInventory.getGadgetCountByName(baseName, ViewGameplay.playerQuery.getPlayer());
        }

        public void draw(PolygonSpriteBatch p) {
            if(isShowingPrices(QuickShop.this )) {
                if(shopOpen) {
                    String icon = "";
                    // Flag 0 prefixes the separator glyph as the currency icon.
                    if(currencyIconFlag  == 0){
                        icon = GameFont.separator;
                    }
                    if (priceLabel.equals("Free")) {
                        font.draw(p, icon + " " + priceLabel, priceBone.getWorldX() - font.measureWidth(" " + priceLabel) * .3f / 2f,
                                priceBone.getWorldY() - font.getLineHeight() * .3f / 2f, .3f);
                    } else {
                        font.draw(p, icon  + priceString, priceBone.getWorldX() - font.measureWidth(" " + priceString) * .3f / 2f,
                                priceBone.getWorldY() - font.getLineHeight() * .3f / 2f, .3f);
                    }



                    // Draws the icon bitmap centred on iconBone, with an "x N" count over it.
                    if(price > 0){
                        Bitmap.drawBitmap(p,BitmapCacher.reviewFullBitmap, iconBone.getWorldX() - BitmapCacher.reviewFullBitmap.getWidth() / 2, iconBone.getWorldY() - BitmapCacher.reviewFullBitmap.getHeight() / 2);

                        font.draw(p, "x " + Utility.formatCount(price), iconBone.getWorldX() - font.measureWidth("x " + Utility.formatCount(price)) * .3f / 2f,
                                iconBone.getWorldY() - font.getLineHeight() * .3f / 2f, .3f);
                    }
                }

            }
        }

        public final void updatePriceLabel() {
            priceLabel = "";
            // The cost is cast to int, stored as text, then parsed back for formatting: a cost of
            // 1500.0 becomes "1500", then Utility.formatCount(1500).
            priceLabel +=  (int) InformationCenter.getCostValue(itemName, 100,currencyIconFlag);
            priceString =  Utility.formatCount(Integer.parseInt(priceLabel)) + "";

            // Owning at least one overrides the cost with "Free".
            if(price > 0){
                priceLabel = "Free";
            }


        }

        public void refreshAll(){
            // The owned count is updated first so updatePriceLabel's Free check sees the current
            // count.
            updateOwnedAmount();
            updatePriceLabel();
            onRefresh();
        }
    }
}
