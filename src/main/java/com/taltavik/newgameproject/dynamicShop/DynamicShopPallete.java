/*
 * Shows one purchasable shop pack as a Spine skeleton that follows an anchor bone, draws its price
 * and name over bones, and turns a touch into a purchase. handleTouch starts the click animation.
 * When that animation completes, the click is logged and startPurchase either grants rewards at
 * once in test mode or starts an asynchronous purchase with this object as the pending-item
 * listener. update should run each frame before draw, so the skeleton and its collision bounds
 * follow the anchor. It also logs one impression each time the anchor enters the visible band. The
 * skeleton assets sit in a static field shared by all instances and are released by deallocate.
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
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.platform.DictionaryKeyValue;

public class DynamicShopPallete implements AnimationEventListener, PendingItemListener {


    /**
     * Always replaced in the constructor by the formatted item price.
     */
    public String priceText = "buy";

    public CollisionSpine collision;
    /**
     * Shared by every instance. The first constructor call builds it with that product's scale,
     * later ones reuse it, and any instance's deallocate disposes and clears it.
     */
    public static SkeletonResources skeletonResources;
    public SpineSkeleton skeleton;
    public Bone anchor;
    public Bone extraBone;
    public Bone priceBone;
    public DynamicIAPClient dynamicIAPClient;
    /**
     * Animation ids are the hashString values of the configured names. They are compared with
     * skeleton.currentAnimationId and with the completion callback's argument.
     */
    public int idleAnim;
    public int purchaseAnim;
    public boolean inView = false;
    public int purchasedAnim;
    public final Screen screen;
    public String place = "NA";
    /**
     * Lower bound on the anchor's world Y for impression tracking. It is set from savedTopY only
     * on a DynamicPackScreen and stays 0 otherwise.
     */
    public float minX;
    public DynamicShopPallete(Screen screen, DynamicIAPClient dynamicIAPClient, Bone anchor) {
        // ListsToDisposeLists is switched off while the skeleton and collision objects are
        // created, and its previous value is restored at the end.
        boolean oldVal = ListsToDisposeLists.enabled;
        ListsToDisposeLists.enabled=false;
        this.anchor = anchor;
        this.dynamicIAPClient = dynamicIAPClient;
        this.screen = screen;
        // Only runs when the cache is empty. A different scale on a later product has no effect
        // until deallocate clears the cache.
        if (skeletonResources==null) {
            if(DynamicIAPProduct.skipAssetDownload) {
                // Strips a fixed absolute directory prefix and then the PNG file name from the
                // downloaded path. The remaining relative folder is loaded from under dynamicShop/
                // instead of from the downloaded files.
                String relPath =  DynamicIAPManager.getInstance().shopPalleteAssets.pngFile.getPath().replace("/data/user/0/com.example.skyforce1945/app_dynamiciap/dynamicShopPalleteSpine/","");
                skeletonResources = new SkeletonResources("dynamicShop/"+relPath.replace("skeleton.png",""),dynamicIAPClient.product.dynamicShopPallete.scale,false);
            } else {

                TextureAtlas atlas = new TextureAtlas(new FileHandle(DynamicIAPManager.instance.shopPalleteAssets.atlasFile));
                SkeletonData skeletonData;
                // The JSON skeleton is used when that file exists, and the binary skel file
                // otherwise. Both readers apply the product scale at load time.
                if (DynamicIAPManager.instance.shopPalleteAssets.jsonFile != null && DynamicIAPManager.instance.shopPalleteAssets.jsonFile.exists()) {
                    SkeletonJson skeletonJson = new SkeletonJson(atlas);
                    skeletonJson.setScale(dynamicIAPClient.product.dynamicShopPallete.scale);
                    skeletonData = skeletonJson.readSkeletonData(new FileHandle(DynamicIAPManager.instance.shopPalleteAssets.jsonFile));

                } else {
                    SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
                    skeletonBinary.setScale(dynamicIAPClient.product.dynamicShopPallete.scale);
                    skeletonData = skeletonBinary.readSkeletonData(new FileHandle(DynamicIAPManager.instance.shopPalleteAssets.skelFile));
                }
                skeletonResources = new SkeletonResources(atlas, skeletonData);
            }
        }
        skeleton = new SpineSkeleton(this, skeletonResources);
        collision = new CollisionSpine(skeleton.skeleton);
        priceBone = skeleton.skeleton.findBone("priceBone");
        idleAnim = PlatformService.hashString(dynamicIAPClient.product.dynamicShopPallete.idleAnim);
        purchaseAnim = PlatformService.hashString(dynamicIAPClient.product.dynamicShopPallete.clickAnim);
        // Without a configured purchased animation, purchasedAnim stays 0.
        if(dynamicIAPClient.product.dynamicShopPallete.purchasedAnim!=null) {
            purchasedAnim = PlatformService.hashString(dynamicIAPClient.product.dynamicShopPallete.purchasedAnim);
        }
        // An already purchased product starts on the purchased animation instead of the idle one.
        // update only makes this switch when purchasedAnim is nonzero.
        if(dynamicIAPClient.product.enabled)
            idleAnim = purchasedAnim;
        skeleton.setAnimation(idleAnim, true);
        // Show the price without its decimal part when that part is all zeros
        String[] splitVal = (dynamicIAPClient.product.itemPrice+"").split("\\.");
        // For "4.00" the split gives ["4","00"]; every fraction digit is zero, so the text becomes
        // "4". "4.99" keeps the full string, and a price with no dot such as "5" is used as is.
        if(splitVal.length>1){
            boolean isAllZero = true;
            for (int i =0;i<splitVal[1].length();i++){
                if(splitVal[1].charAt(i)!='0'){
                    isAllZero = false;
                }
            }
            if(isAllZero)
                priceText = splitVal[0];
            else
                priceText = dynamicIAPClient.product.itemPrice;
        }
        else
            priceText = splitVal[0];
        if(screen instanceof DynamicPackScreen){
            minX = ((DynamicPackScreen) screen).savedTopY;
            place = "insufficientScreen";
        }
        if(dynamicIAPClient.product.displayNameBone!=null){
            extraBone = skeleton.skeleton.findBone(dynamicIAPClient.product.displayNameBone);
        }
        ListsToDisposeLists.enabled = oldVal;

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // The argument is compared with the click animation's hash, so this fires when the
        // non-looping click animation started by handleTouch finishes. It then logs the click,
        // returns to the looping idle animation and starts the purchase.
        if(trackIndex==purchaseAnim){
            trackItemClick(dynamicIAPClient.product.productId);
            skeleton.setAnimation(idleAnim,true);
            startPurchase();
        }
    }


    @Override
    public void onPendingItem(String pendingItem) {

    }
    /**
     * Logs a StoreItemClick event with the product id and the place where the pack is shown. Any
     * exception is printed and not passed to the caller.
     */
    public void trackItemClick(String productID ){

        try {

            System.out.println(productID);
            DictionaryKeyValue map = new DictionaryKeyValue();
            map.put("itemName", productID);
            map.put("place",place);

            AnalyticsManager.logEvent("StoreItemClick", map,false);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Logs a packImpression event and shows a debug toast. Failures are printed and swallowed.
     */
    public final void trackPackImpression() {
        try {
            DictionaryKeyValue analyticsData = new DictionaryKeyValue();
            analyticsData.put("productID", dynamicIAPClient.product.productId);
            analyticsData.put("place", place);
            AnalyticsManager.logEvent("packImpression", analyticsData,false);
            DebugScreenDisplay.showToast("packImpression|"+dynamicIAPClient.product.productId+"|"+place,8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int newTrackIndex) {

    }

    /**
     * The static resources are disposed together with this skeleton, so other instances still
     * sharing them should not be drawn afterwards; the next constructor reloads them. Afterwards
     * this object cannot be updated or drawn, because its fields are null.
     */
    public void deallocate() {
        if(skeletonResources!=null){
            skeletonResources.dispose();skeletonResources=null;}
        if(skeleton!=null)
            skeleton.dispose();
        if(collision!=null)
            collision.deallocate();
        skeleton=null;
        collision=null;
        dynamicIAPClient=null;
    }

    /**
     * Posts a runnable to the libGDX application thread. It re-runs onScreenChanged on the owning
     * screen's game view with that view's current screen.
     */
    public void refreshGameView(String productId){
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                getScreen(DynamicShopPallete.this).gameView.onScreenChanged(getScreen(DynamicShopPallete.this).gameView.currentScreen);
            }
        });
    }

    public static Screen getScreen(DynamicShopPallete dynamicShopPallete) {
        return dynamicShopPallete.screen;
    }

    /**
     * The skeleton is drawn at the origin because update already positions it at the anchor. Text
     * positions come from bone world coordinates, so update must have run first.
     */
    public void draw(PolygonSpriteBatch mainSpriteBatch) {
        SpineSkeleton.drawSkeletonAtPoint(mainSpriteBatch, skeleton.skeleton, Point.ZERO);
        if(priceBone!=null){
            // A purchased product shows a fixed label at the price bone, scaled by the bone's X
            // scale. Otherwise the currency string is prefixed to the formatted price.
            if(dynamicIAPClient.product.enabled)
                Game.mainFontGroup.draw(mainSpriteBatch,"Purchased",priceBone.getWorldX(),priceBone.getWorldY(),priceBone.getScaleX());
            else
                Game.mainFontGroup.drawOnBone(mainSpriteBatch,dynamicIAPClient.product.itemCurrency +priceText, priceBone);
        }
        if(extraBone!=null) {
            GuiViewAssetCacher.font.draw(mainSpriteBatch,dynamicIAPClient.product.displayName,extraBone.getWorldX(),extraBone.getWorldY(),extraBone.getScaleX());
        }
    }

    public final void startPurchase() {
        // In test mode, rewards are granted immediately and the view is refreshed on a later
        // frame. Otherwise the store purchase starts asynchronously with this object as listener.
        if(DynamicIAPManager.testMode) {
            dynamicIAPClient.grantRewards(dynamicIAPClient.product.productId);
            refreshGameView(dynamicIAPClient.product.productId);
        } else {
            dynamicIAPClient.purchaseAsync(dynamicIAPClient.product.productId,"",this);
        }
    }
    public boolean handleTouch(float touchX, float touchY) {
        // Only a hit on the attachment named boundingbox counts. It plays the button sound and the
        // one-shot click animation and returns true; the purchase itself starts when that
        // animation completes.
        String result = collision.getAttachmentNameAt(touchX, touchY);
        if(result.equals("boundingbox")) {
            Game.playButtonSound();
            skeleton.setAnimation(purchaseAnim,false);
            return true;
        }
        return false;
    }

    public void clearImpression(){inView = false;}

    public void update() {
        // Once the product is marked enabled, the idle id switches to the purchased animation if
        // one was configured.
        if(dynamicIAPClient.product.enabled){
            if(purchasedAnim!=0){
                idleAnim = purchasedAnim;
            }
        }

        // Any animation other than the click or the current idle is replaced with the idle loop.
        // For example, right after a purchase the old idle is still playing, so the next update
        // switches to the purchased animation.
        if (skeleton.currentAnimationId!=purchaseAnim && skeleton.currentAnimationId!=idleAnim)
            skeleton.setAnimation(idleAnim, true);
        // The skeleton follows the anchor bone, and then the pose and collision bounds are
        // refreshed in that order, so touches are tested against the current frame.
        skeleton.skeleton.setPosition(
                anchor.getWorldX(),
                anchor.getWorldY()
        );
        skeleton.update();
        collision.updateBounds();

        // The pack counts as visible while the anchor's X is within [0, screenWidth] and its Y
        // runs from minX up to screenHeight minus GameGDX.currentWidth. inView makes the
        // impression fire once per entry, and leaving the band resets it so that re-entering logs
        // again.
        if (anchor.getWorldY() >= minX && anchor.getWorldY()<GameManager.screenHeight - GameGDX.currentWidth && anchor.getWorldX()>=0 && anchor.getWorldX()<=GameManager.screenWidth) {
            if (!inView) {
                inView = true;
                trackPackImpression();
            }
        } else {
            clearImpression();
        }
    }
}
