/*
 * Drives one remotely configured in-app purchase offer: it loads the offer's Spine skeleton, its
 * minimized icon and any extra skeletons bound to its bones, then draws either the full popup or
 * the small icon each frame. loadAssets is posted to the libGDX render thread from the constructor
 * and sets skeleton, collision, font and guiView, so updatePopup, paintPopup, paintMinimized and
 * onTouch depend on it having run. Touches go through onTouch: a hit on the popup starts a
 * purchase, a hit on the icon opens the popup, and any other tap while showing dismisses it.
 * purchaseAsync asks IAP on a background thread, and onPurchaseResponse turns the response code
 * into state changes, consumption and completion work. The static flags anyShowing, repaintPending
 * and activeClient are shared by every instance, and DynamicConfigClient.pendingIds queues popups
 * that were pushed aside so they can reappear when the current one closes.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.dynamicShop.DynamicShopPallete;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicComboProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.SkeletonToAttachInfo;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Both listener interfaces are implemented with empty callbacks, so the instance mainly serves as
 * the listener argument that SpineSkeleton and GUIObjectAnimated require; onPressed and onReleased
 * return false and consume nothing.
 */
public class DynamicIAPClient implements AnimationEventListener, GUIObjectEventListener {


    /**
     * An extra looping skeleton that follows one bone of the offer skeleton, repositioned and
     * rescaled from that bone on every update; its animation callbacks are empty.
     */
    public static class SkeletonsToAttach implements AnimationEventListener {

        public SpineSkeleton attachedSkeleton;
        public SpineSkeleton parentSkeleton;
        public Bone attachBone;
        public float scale;


        /**
         * The placement bone is looked up in parent, while the position offset comes from sp;
         * loadAssets passes the offer skeleton for both. A JSON file is used when it exists,
         * otherwise the binary skelFile is read, and errors on the binary path are printed instead
         * of thrown.
         */
        public SkeletonsToAttach(SpineSkeleton parent, SkeletonToAttachInfo info, SpineSkeleton sp) {

            parentSkeleton = sp;
            if (info.jsonFile != null && info.jsonFile.exists()) {
                TextureAtlas atlas = new TextureAtlas(new FileHandle(info.atlasFile));
                SkeletonJson json = new SkeletonJson(atlas);
                // importScale is baked in at load time; displayScale is applied separately on
                // every update.
                json.setScale(info.importScale);

                SkeletonData skeletonData = json.readSkeletonData(new FileHandle(info.jsonFile));

                this.attachedSkeleton = new SpineSkeleton(this, atlas, skeletonData);

            } else {

                try {
                    TextureAtlas atlas = new TextureAtlas(new FileHandle(info.atlasFile));

                    SkeletonBinary binary = new SkeletonBinary(atlas);
                    binary.setScale(info.importScale);

                    SkeletonData skeletonData = binary.readSkeletonData(new FileHandle(info.skelFile));

                    this.attachedSkeleton = new SpineSkeleton(this, atlas, skeletonData);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // The second argument true makes the configured animation loop.
            attachedSkeleton.setAnimationByName(info.animToSet, true);

            scale = info.displayScale;
            // Spine's findBone returns null when no bone has that name.
            attachBone = parent.skeleton.findBone(info.placementBone);
        }

        public void render(PolygonSpriteBatch pbatch) {
            attachedSkeleton.drawSkeleton(pbatch, attachedSkeleton.skeleton);
        }

        public void update() {


            // The position is the bone's world position plus the parent skeleton's x and y; for
            // example bone (10,20) with the parent at (300,400) places the attachment at
            // (310,420).
            attachedSkeleton.skeleton.setPosition(attachBone.getWorldX() + parentSkeleton.skeleton.getX(), attachBone.getWorldY() + parentSkeleton.skeleton.getY());
            // Scale follows the bone's world scale times displayScale, so a bone at world scale
            // 0.5 with displayScale 2 draws the attachment at scale 1.
            attachedSkeleton.skeleton.getRootBone().setScale(attachBone.getWorldScaleX() * scale, attachBone.getWorldScaleY() * scale);

            // The update runs after the root has been moved and scaled, so it uses this frame's
            // placement.
            attachedSkeleton.update();
        }

        @Override
        public void animationEventOfSkeleton(int i, float v, String s) {

        }

        @Override
        public void animationStateCompleteOfSkeleton(int i) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int i, int i1) {

        }
    }

    public SpineSkeleton skeleton;
    public GUIObject guiView;
    public DynamicIAPProduct product;
    public CollisionSpine collision;
    public Bone timerBone, minimizedBone;
    public Bone titleBone;
    public DictionaryKeyValue comboBones;
    /**
     * Static and shared by all clients: it is set while a popup paints in SHOWING state and
     * cleared by minimized painting, purchase, paint errors and the constructor.
     */
    public static boolean anyShowing = false;
    public IAPPurchase pendingPurchase;

    /**
     * showProgress is the root scale actually applied and is eased toward targetProgress in
     * updatePopup. A targetProgress of 0 marks a popup as closed, and a non-zero value while
     * SHOWING makes taps outside the popup count as dismissals.
     */
    public float showProgress, targetProgress;
    /**
     * Static, set whenever a popup is shown and when painting finds a state other than SHOWING or
     * MINIMIZED.
     */
    public static boolean repaintPending = true;
    public static boolean isPurchasing;
    public long showTime;
    public boolean introShown;
    public String priceText;
    public String timeLeftText;
    public float timerScale;
    public float priceScale;
    public GameFont font;
    public boolean timerHidden;
    /**
     * Holds the most recently constructed client.
     */
    public static DynamicIAPClient activeClient;
    /**
     * Filled by loadAssets; updatePopup walks it front to back and paintPopup draws it back to
     * front.
     */
    public ArrayList<SkeletonsToAttach> attachments = new ArrayList<>();
    public boolean expanded = false;

    /*
   This constructor stores the product and schedules loadAssets
  */
    public DynamicIAPClient(final DynamicIAPProduct pd) {
        // The constructor resets the shared showing flag before any assets exist.
        activeClient = this;
        anyShowing = false;
        this.product = pd;
        // Both branches post loadAssets to the render thread, where the textures it creates can be
        // built; only SCROLLING products also pause the game.
        if (product.displayType == DynamicIAPProduct.DisplayType.SCROLLING) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadAssets();
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }

                }
            });

            // The pause takes effect at once, before the posted loadAssets has run.
            Game.paused = true;

        } else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadAssets();
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }

                }
            });
        }
    }

    /**
     * Empty hook, called by onTouch right after a dismissal caused by a tap outside the popup.
     */
    public static void onPopupClosed() {

    }

    /**
     * Only SCROLLING products change their enabled flag; other display types are left untouched.
     */
    public void updateScrollState() {

        try {
            if (product.displayType == DynamicIAPProduct.DisplayType.SCROLLING) {
                toggleScrollFlag();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * enabled ends up as the inverse of consumable: consumable products are disabled and
     * non-consumable ones are enabled.
     */
    public void toggleScrollFlag() {
        try {
            if (product.consumable) {


                product.enabled = false;

            } else {
                product.enabled = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPressed(GUIObject pObj) {
        return false;
    }

    // Given the productId this function
    // uses DynamicConfigClient to provide the user the
    // said assets.
    public void grantRewards(final String productId) {
       try {

           // Acknowledgement is requested only for products of type IAP. The rewards are the combo
           // outputs for the given productId, and COMBO popups skip the thank-you dialog.
           boolean needsAck = product.type == DynamicIAPProduct.Type.IAP;
           DynamicConfigClient.fulfillPurchases(product.getComboOutputs(productId), needsAck, 0);

           if (product.displayType != DynamicIAPProduct.DisplayType.COMBO) {
               String str = "";
               // The configured fulfillMessage is shown when it has text; otherwise a fixed
               // message is used.
               if (product != null && product.fulfillMessage != null && !product.fulfillMessage.isEmpty()) {
                   str = product.fulfillMessage;
               } else {
                   str = "Your have received the rewards.";
               }
               PlatformService.showDialogWithButtons(10022,
                       "Thank You",
                       str,
                       new String[]{"OK"});
           }

       }catch (Exception e){
           e.printStackTrace();
       }
    }

    @Override
    public boolean onReleased(GUIObject pObj) {
        return false;
    }

    public void onPurchaseComplete(final String str, final IAPPurchase iap) {

        // removeAds and updateScrollState are posted to the render thread because this method can
        // be reached from the purchase thread started in purchaseAsync. handlePurchaseComplete
        // below runs immediately on the caller's thread, so it may finish before the posted work.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Game.removeAds();
                updateScrollState();
            }
        });
        product.handlePurchaseComplete(iap);
    }

    public DynamicIAPProduct getProduct() {
        return product;
    }

    /**
     * The display argument is ignored; this returns the same product as getProduct.
     */
    public DynamicIAPProduct getProductAlt(boolean display) {
        return product;
    }

    public String formatTimeLeft(long timeLeft) {

        // Below five launches a chance count replaces the timer, and timeLeft is not used:
        // maximumLaunchCount 3 gives "Chances left : 2".
        if (product.maximumLaunchCount < 5) {

            return "Chances left : " + (product.maximumLaunchCount - 1);
        } else {


            // timeLeft is in milliseconds and is split into whole hours, leftover minutes and
            // leftover seconds; 125000 ms gives 125 s, 0 h, 2 m, 5 s.
            int seconds = (int) (timeLeft / 1000);
            int hours = seconds / 3600;
            int minutes = (seconds - hours * 3600) / 60; // Remaining minutes.
            int remainderSeconds = seconds - (hours * 3600 + minutes * 60);  // Remaining seconds.

            int days = hours / 24;
            // The coarsest non-zero unit picks the format: 125000 ms gives "2m:5s" with no zero
            // padding, and 3725000 ms gives "1h:2m".
            if (days == 0) {
                if (hours == 0) {
                    if (minutes == 0) {
                        if (remainderSeconds > 0) {
                            return remainderSeconds + "s";
                        } else {
                            // When no whole minute or hour is left and the seconds are zero or
                            // negative, the text reads "Last Chance".
                            return ("Last Chance");
                        }
                    } else {
                        return minutes + "m" + ":" + remainderSeconds + "s";
                    }
                } else {
                    return hours + "h" + ":" + minutes + "m";
                }
            } else {
                // At one day or more, hours become the remainder within the day: 90061000 ms is 25
                // h, so 1 day and 1 hour, giving "1D:1H".
                hours = hours - (days * 24);
                return days + "D" + ":" + hours + "H";
            }

        }


    }

    /*
   This function loads the atlas file, skeleton file, json file or the image file
   depending on whether the IAP product to be displayed is an animation or an image
  */
    public void loadAssets() {
        // disable ListsToDisposeLists while loading, restored at the end
        boolean originalEnableValue = ListsToDisposeLists.enabled;
        ListsToDisposeLists.enabled = false;
        try {

        Point position = new Point();
        Point orig = new Point();
        position.x = product.positionX;
        position.y = product.positionY;

        // The target scale is set here while showProgress starts at 0, so a SHOWING popup grows
        // toward product.scale once updatePopup runs.
        targetProgress = product.scale;
        timerScale = product.timeFontScale;
        priceScale = product.priceFontScale;

        // A single atlas serves both loaders; the JSON skeleton is preferred whenever that file
        // exists, otherwise the binary skel file is read.
        TextureAtlas atlas = new TextureAtlas(new FileHandle(product.skeletonAtlasFile));

        if (product.skeletonJsonFile != null && product.skeletonJsonFile.exists()) {
            SkeletonJson json = new SkeletonJson(atlas);

            json.setScale(product.importScale);

            SkeletonData skeletonData = json.readSkeletonData(new FileHandle(product.skeletonJsonFile));

            this.skeleton = new SpineSkeleton(this, atlas, skeletonData);

        } else {

            try {
                SkeletonBinary binary = new SkeletonBinary(atlas);
                binary.setScale(product.importScale);

                SkeletonData skeletonData = binary.readSkeletonData(new FileHandle(product.skeletonSkelFile));

                this.skeleton = new SpineSkeleton(this, atlas, skeletonData);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        // The listener is set again on top of the one given to the constructor; its callbacks are
        // empty.
        skeleton.setEventListener(this);
        skeleton.skeleton.setPosition(position.x, position.y);
        skeleton.setAnimationByName(product.animation, true);

        // The price is drawn at the bone named by priceBone; if it is missing, titleBone stays
        // null and paintPopup skips the price.
        titleBone = this.skeleton.skeleton.findBone(product.priceBone);
        // For COMBO offers each combo product is mapped to its own price bone, which paintPopup
        // looks up to place that product's label.
        if (product.displayType == DynamicIAPProduct.DisplayType.COMBO) {
            comboBones = new DictionaryKeyValue();

            Object[] keyList = product.comboProducts.values();

            for (int i = 0; i < keyList.length; i++) {
                DynamicComboProduct cp = (DynamicComboProduct) keyList[i];
                Bone b = this.skeleton.skeleton.findBone(cp.priceBone);

                comboBones.put(cp, b);
            }

        }

        timerBone = this.skeleton.skeleton.findBone(product.timeBone);
        // collision is built from the offer skeleton; onTouch and canHandleTouch hit-test against
        // it, and updatePopup refreshes its bounds while showing.
        collision = new CollisionSpine(this.skeleton.skeleton);

        if (product.displayType != DynamicIAPProduct.DisplayType.COMBO) {
            int indexToStart = 0;

            // Leading characters before the first digit are dropped: "US$4.99" starts at index 3
            // and becomes "4.99". With no digit at all the index stays 0 and the text is kept
            // whole.
            for (int j = 0; j < product.itemPrice.length(); j++) {
                if (Character.isDigit(product.itemPrice.charAt(j))) {
                    indexToStart = j;
                    break;
                }
            }

            // itemPrice is overwritten on the product itself, so a later load works on the already
            // stripped value.
            product.itemPrice = product.itemPrice.substring(indexToStart, product.itemPrice.length());
            // A currency of exactly one space is replaced with "USD", so the price text becomes,
            // for example, "USD:4.99".
            if (product.itemCurrency.equalsIgnoreCase(" ")) {
                product.itemCurrency = "USD";

            }
            priceText = product.itemCurrency.trim() + ":" + product.itemPrice.trim();
        }
        // expireTime is passed as the remaining time in milliseconds.
        timeLeftText = formatTimeLeft(product.expireTime);

        try {
            // The font is the shared one held by GuiViewAssetCacher.
            font = GuiViewAssetCacher.font;

        } catch (Exception e) {
            e.printStackTrace();
        }

				/*
				Loads the minimized icon: an animated button skeleton if present, otherwise a plain image
				 */


        SpineSkeleton ss = null;

        try {
            // An existing button atlas selects an animated icon skeleton; otherwise the icon is a
            // plain texture read from iconFile.
            if (product.buttonSkeletonAtlasFile.exists()) {

                TextureAtlas bAtlas = new TextureAtlas(new FileHandle(product.buttonSkeletonAtlasFile));
                if (product.buttonSkeletonJsonFile != null && product.buttonSkeletonJsonFile.exists()) {
                    SkeletonJson json = new SkeletonJson(bAtlas);

                    // For the skeleton icon, iconScale is multiplied into the import scale, while
                    // the bitmap icon applies iconScale later through setScale.
                    json.setScale(product.iconImportScale * product.iconScale);

                    SkeletonData skeletonData = json.readSkeletonData(new FileHandle(product.buttonSkeletonJsonFile));

                    ss = new SpineSkeleton(this, bAtlas, skeletonData);

                } else {

                    try {
                        SkeletonBinary binary = new SkeletonBinary(bAtlas);
                        binary.setScale(product.iconImportScale * product.iconScale);

                        SkeletonData skeletonData = binary.readSkeletonData(new FileHandle(product.buttonSkeletonSkelFile));

                        ss = new SpineSkeleton(this, bAtlas, skeletonData);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // These four animation names are handed to the animated button.
                String[] anim = new String[]{"enter", "idle", "click", "exit"};

                // The button id is the hash of the product id.
                guiView = GUIObjectAnimated.createWithSkeleton(PlatformService.hashString(product.productId), ss, 0, 0, anim, this);
                if (product.iconTimeBone != null) {
                    try {
                        // minimizedBone marks where paintMinimized draws the countdown on the
                        // icon.
                        minimizedBone = ss.skeleton.findBone(product.iconTimeBone);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Bitmap b = new Bitmap();

                b.texture = new Texture(new FileHandle(product.iconFile));
                b.sprite = new Sprite(b.texture, 0, 0,
                        b.texture.getWidth(),
                        b.texture.getHeight());

                // The sprite is flipped on the y axis only.
                b.sprite.flip(false, true);

                // orig stays at (0,0), so the bitmap icon starts at the origin; paintMinimized
                // moves it to its configured spot every frame.
                guiView = GUIObject.createFromBitmap(1, (int) orig.x, (int) orig.y,
                        b);

                guiView.setScale(product.iconScale);
                guiView.setPosition(orig.x, orig.y);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        /**
         * This code loads the skeletal attachments provided in the IAP
         * */
        if (product.skeletonsToAttach.size() != 0) {
            SkeletonsToAttach temp = null;

            Object[] keyList = product.skeletonsToAttach.keys();

            for (int i = 0; i < keyList.length; i++) {
                SkeletonToAttachInfo info = (SkeletonToAttachInfo) product.skeletonsToAttach.get(keyList[i]);
                temp = new SkeletonsToAttach(this.skeleton, info, this.skeleton);

                attachments.add(temp);
            }

        }

        // One update gives the bones world transforms before the first paint or touch test.
        this.skeleton.update();

        // apply the configured initial state
        if(product.initialState.toLowerCase().equals("showing"))
            product.state = DynamicIAPProduct.State.SHOWING;
        else if(product.initialState.toLowerCase().equals("minimized"))
            product.state = DynamicIAPProduct.State.MINIMIZED;
        } finally {
        // Restores the saved disposal flag, also when loading throws.
        ListsToDisposeLists.enabled = originalEnableValue;
        }
    }

    public void purchaseAsync(final String productId, String userId, final DynamicShopPallete parentPallete) {

        try {

            // The purchase runs on a new thread, and its result is handled on that same thread
            // through onPurchaseResponse.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        PendingIAPInfo pid = new PendingIAPInfo(productId, false, product.outputIds);
                        // Call purchase
                        IAPPurchaseResponse resp = IAP.purchaseProduct(productId, pid, false);

                        // pendingPurchase is only checked here; it also decides whether the
                        // pallete is refreshed after handling.
                        if (pendingPurchase == null) {
                            Debug.logInfo("iapPurchase null ");
                        }

                        int IAPResponse = resp.responseCode;

                        // Flush purchase reports
                        PlatformService.flushReports();

                        Debug.logInfo(" IAPResponse = " + IAPResponse);
                        Debug.logInfo(" IAPResponse = " + IAPResponse);
                        onPurchaseResponse(productId, resp.purchase, IAPResponse);
                        if (pendingPurchase != null)
                            parentPallete.refreshGameView(productId);

                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }).start();
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public void minimizePopup(boolean showNextPopup) {
        // Both progress values go to 0, so the next show grows from nothing. No dismiss event is
        // logged, unlike dismissPopup.
        showProgress = 0;
        targetProgress = 0;
        product.state = DynamicIAPProduct.State.MINIMIZED;
        // When asked, the first queued client is shown through showWithImpression(false), which
        // logs no impression, and is then removed from the queue.
        if (showNextPopup && DynamicConfigClient.pendingIds.size() > 0) {
            ((DynamicIAPClient) DynamicConfigClient.pendingIds.get(0)).showWithImpression(false);
            DynamicConfigClient.pendingIds.remove(0);
        }
    }

    public void dismissPopup(boolean showNextPopup) {
        showProgress = 0;
        targetProgress = 0;
        // Same as minimizePopup but also logs a DISMISS event for this product.
        product.state = DynamicIAPProduct.State.MINIMIZED;
        product.logEvent(DynamicIAPProduct.EVENTS.DISMISS, product.productId);
        if (showNextPopup && DynamicConfigClient.pendingIds.size() > 0) {
            ((DynamicIAPClient) DynamicConfigClient.pendingIds.get(0)).showWithImpression(false);
            DynamicConfigClient.pendingIds.remove(0);
        }
    }

    public void onPurchaseResponse(String productId, IAPPurchase iapPurchase, int response) {

        // Only response codes 103, 105 and 101 are handled, and any other code leaves the state as
        // it is. Code 103 completes the purchase without changing state or consuming, and 105 only
        // returns the offer to its icon.
        switch (response) {
            case 103:
                SoundManager.playSoundSimple(153, false);
                onPurchaseComplete(productId, iapPurchase);
                break;
            case 105:
                product.state = DynamicIAPProduct.State.MINIMIZED;
                break;

            case 101:
                SoundManager.playSoundSimple(153, false);
                product.state = DynamicIAPProduct.State.PURCHASED;
                anyShowing = false;
                // The purchase is recorded as the string "true" under "Dynamic_" plus the product
                // id.
                Utility.putExtensionString("Dynamic_" + product.productId, "true");
                try {
                    // SCROLLING products are consumed only when consumable, while every other
                    // display type is always consumed.
                    if (product.displayType == DynamicIAPProduct.DisplayType.SCROLLING) {
                        if (product.consumable)
                            IAP.consumePurchase(iapPurchase);
                    } else {
                        IAP.consumePurchase(iapPurchase);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                onPurchaseComplete(productId, iapPurchase);
                break;

        }
    }

    /*
   This function handles the click of the buy button of the displayed IAP
  */
    public boolean onTouch(int xTouch, int yTouch) {

        // An x of -999 is treated as a dismiss request rather than a position, and it chains to
        // the next queued popup.
        if (xTouch == -999) {
            dismissPopup(true);
            return true;
        }
        // Checks run in order: a hit on the showing popup, then a hit on the minimized icon, then
        // any tap while the popup is open.
        if (collision != null && collision.containsPoint(xTouch, yTouch) && product.state == DynamicIAPProduct.State.SHOWING) {

            if (product.displayType == DynamicIAPProduct.DisplayType.COMBO) {
                // For COMBO offers the attachment under the touch is mapped to a combo product id.
                // SHOP-type products ignore the tap, and already purchased ones only play a sound.
                String str = collision.getAttachmentNameAt(xTouch, yTouch);

                String productId = product.getComboProductId(str);
                DynamicComboProduct dp = (DynamicComboProduct) product.comboProducts.get(productId);

                if (dp.actionType != DynamicIAPProduct.ActionType.SHOP) {
                    if (!dp.hasPurchase()) {
                        product.purchase(productId);
                    } else {
                        SoundManager.playSoundSimple(152, false);
                    }

                }
            } else {
                Game.playButtonSound();
                // The window is set to half the screen width and 60% of its height, so a 1920x1080
                // screen gives 960x648.
                PlatformService.setWindowSize(GameManager.screenWidth / 2, (int) ((GameManager.screenHeight * 0.6f)));

                product.purchaseSelf(true);
            }
            return true;
        }

        // The icon opens its popup only while no other popup reports itself as showing.
        if (guiView != null && guiView.contains(xTouch, yTouch) && product.state == DynamicIAPProduct.State.MINIMIZED
                && !DynamicConfigClient.isAnyShowing()) {
            showPopup();
            return true;

        }

        // A tap anywhere else while this popup is open dismisses it and chains to the next queued
        // popup.
        if (targetProgress != 0 && product.state == DynamicIAPProduct.State.SHOWING) {
            dismissPopup(true);
            onPopupClosed();
            return true;
        }


        return false;
    }

    /**
     * Uses the same three tests as onTouch, but without the -999 case and without the check for
     * other showing popups.
     */
    public boolean canHandleTouch(int x, int y) {
        if (collision != null && collision.containsPoint(x, y) && product.state == DynamicIAPProduct.State.SHOWING) {
            return true;
        }
        if (guiView != null && guiView.contains(x, y) && product.state == DynamicIAPProduct.State.MINIMIZED) {
            return true;

        }

        if (targetProgress != 0 && product.state == DynamicIAPProduct.State.SHOWING) {
            return true;
        }

        return false;
    }

    public void paintPopup(final PolygonSpriteBatch tempPolygonSpriteBatch) {
        try {

            if (product.state == DynamicIAPProduct.State.SHOWING) {
                anyShowing = true;
                // A black overlay with alpha 200 reaches 20% past the screen on every side: for a
                // 1000x800 screen it starts at (-200,-160) and is 1400x1120 in size.
                Bitmap.drawPixel(tempPolygonSpriteBatch, -GameManager.screenWidth * 0.20f, -GameManager.screenHeight * 0.20f,
                        GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 200);

                skeleton.drawSkeleton(tempPolygonSpriteBatch, skeleton.skeleton);

                if (product.displayType != DynamicIAPProduct.DisplayType.COMBO) {
                    if (titleBone != null) {

												/*
												This code shows the price on the IAP product when the displayType is not set to COMBO
												 */

                        font.drawCentered(tempPolygonSpriteBatch, priceText,
                                titleBone.getWorldX(),
                                titleBone.getWorldY(), priceScale, -titleBone.getWorldRotationX());
                    }

                    if (timerBone != null) {
													/*
												This code shows the time left for purchasing the IAP item when the displayType is not set to COMBO
												 */
                        timeLeftText = formatTimeLeft(product.expireTime);
                        // Non-COMBO timer text is centred on the bone by subtracting half its
                        // scaled width and line height from the bone position plus the skeleton's
                        // x and y.
                        if (!timerHidden) {
                            font.draw(tempPolygonSpriteBatch, timeLeftText,
                                    timerBone.getWorldX() + skeleton.skeleton.getX() - font.measureWidth(timeLeftText) * timerBone.getScaleX() * product.timeFontScale / 2.0f,
                                    timerBone.getWorldY() + skeleton.skeleton.getY() - font.getLineHeight() * timerBone.getScaleY() * product.timeFontScale / 2.0f, timerBone.getWorldScaleX() * product.timeFontScale);
                        }
                    }

                } else {

                    /*
                     * This code shows the price of every IAP product when displayType is set to COMBO
                     * */
                    Object[] keyList = product.comboProducts.values();

                    for (int i = 0; i < keyList.length; i++) {
                        DynamicComboProduct cp = (DynamicComboProduct) keyList[i];
                        // A purchased combo product shows "Purchased"; SHOP-type products get no
                        // label; others show bundleSuffix and bundleId joined by a colon.
                        if (cp.hasPurchase()) {

                            font.drawCentered(tempPolygonSpriteBatch, "Purchased",
                                    ((Bone) comboBones.get(cp)).getWorldX(),
                                    ((Bone) comboBones.get(cp)).getWorldY(), cp.priceFontScale, -((Bone) comboBones.get(cp)).getWorldRotationX());
                        } else {
                            if (cp.actionType != DynamicIAPProduct.ActionType.SHOP) {
                                font.drawCentered(tempPolygonSpriteBatch, cp.bundleSuffix.trim() + ":" + cp.bundleId.trim(),
                                        ((Bone) comboBones.get(cp)).getWorldX(),
                                        ((Bone) comboBones.get(cp)).getWorldY(), cp.priceFontScale, -((Bone) comboBones.get(cp)).getWorldRotationX());
                            }
                        }
                    }


                    if (timerBone != null) {

                        /*
                         * This code shows the time left to purchase the IAP product when the displayType is set to COMBO
                         */
                        timeLeftText = formatTimeLeft(product.expireTime);
                        // COMBO timer text is offset by the product's configured position and
                        // scaled by timerScale, rather than by the bone's own scale.
                        if (!timerHidden)
                            font.draw(tempPolygonSpriteBatch, timeLeftText,
                                    timerBone.getWorldX() + product.positionX - timerScale * font.measureWidth(timeLeftText) / 2.0f,
                                    timerBone.getWorldY() + product.positionY - timerScale * font.getLineHeight() / 2.0f, timerScale);
                    }
                }

                // Attachments are drawn last and in reverse, so the first one loaded ends up on
                // top, above the price and timer text.
                for (int i = (attachments.size() - 1); i >= 0; i--) {
                    attachments.get(i).render(tempPolygonSpriteBatch);
                }

            } else if (product.state != DynamicIAPProduct.State.MINIMIZED) {
                // Any state other than SHOWING or MINIMIZED, such as PURCHASED, clears anyShowing
                // and requests a repaint.
                repaintPending = true;
                anyShowing = false;
            }
        } catch (Exception e) {
            // A failed paint also clears the shared showing flag.
            anyShowing = false;
            System.out.println("IAP paint exception " + e.getMessage());
            e.printStackTrace();
        }

    }


    public void paintMinimized(PolygonSpriteBatch pbatch) {

        try {

            if (product.state == DynamicIAPProduct.State.MINIMIZED) {
                
                // The icon spot is looked up by the current view's transition type, so each screen
                // can place it differently.
                guiView.setPosition((float) product.spotPositionX.get(GameManager.currentView.getTransitionType()), (float) product.spotPositionY.get(GameManager.currentView.getTransitionType()));

                anyShowing = false;
                guiView.draw(pbatch);

                if (minimizedBone != null) {
                    timeLeftText = formatTimeLeft(product.expireTime);

                    if (!timerHidden) {
                        // The countdown is centred on minimizedBone, offset by the icon's getX2
                        // and getY2 and scaled by iconTimeScale.
                        font.draw(pbatch, timeLeftText, minimizedBone.getWorldX() + guiView.getX2() - font.measureWidth(timeLeftText) * minimizedBone.getScaleX() * product.iconTimeScale / 2.0f,
                                guiView.getY2() + minimizedBone.getWorldY() - font.getLineHeight() * minimizedBone.getScaleY() * product.iconTimeScale / 2.0f,
                                minimizedBone.getWorldScaleX() * product.iconTimeScale);
                    }
                }

            }
        } catch (Exception e) {
            anyShowing = false;
            System.out.println("IAP paint exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float animationPosition, String s) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animationTime) {

    }

    /**
     * Empty hook, called first by showPopup.
     */
    public void onShow() {

    }

    public void showPopup() {
        onShow();
        repaintPending = true;

        // showProgress is not reset here; minimize and dismiss have already set it to 0.
        targetProgress = product.scale;
        product.state = DynamicIAPProduct.State.SHOWING;

        anyShowing = true;

        com.taltavik.platform.DictionaryKeyValue paramsMap = new com.taltavik.platform.DictionaryKeyValue();
        // The impression is logged with isAutoImpression set to false.
        paramsMap.put("isAutoImpression", false);
        product.logEventWithValues(DynamicIAPProduct.EVENTS.IMPRESSION, product.productId, paramsMap);
    }

    public void showWithImpression(boolean isManual) {
        repaintPending = true;

        // Unlike showPopup, this resets showProgress itself, so the popup always grows from 0.
        showProgress = 0;
        targetProgress = product.scale;
        product.state = DynamicIAPProduct.State.SHOWING;

        anyShowing = true;
        if (!introShown) {
            introShown = true;
        }

        // An impression event is logged only for manual shows; queued popups shown by minimize or
        // dismiss log none.
        if (isManual) {
            com.taltavik.platform.DictionaryKeyValue paramsMap = new com.taltavik.platform.DictionaryKeyValue();
            paramsMap.put("isAutoImpression", false);
            product.logEvent(DynamicIAPProduct.EVENTS.IMPRESSION, product.productId);
        }
    }

    public boolean shouldShow() {
        // All three tests must pass. With minLaunchCount 3 the offer can appear from launch 4, and
        // with showAfterLevel 5 it needs level 6 unlocked.
        if (ExtensionManager.launchCount <= product.minLaunchCount)
            return false;

        if (product.showAfterLevel >= LevelInfo.getLastUnlockedLevel())
            return false;

        // Every configured storage key must hold exactly the expected string, and a missing key
        // reads as "". An empty map adds no condition.
        Object[] keyList = product.storageValues.keys();

        for (int i = 0; i < keyList.length; i++) {
            String value = (String) product.storageValues.get((String) keyList[i]);
            String storedValue = Storage.getString((String) keyList[i], "");

            if (!storedValue.equals(value)) {
                return false;
            }
        }


        return true;
    }


    public void updatePopup() {

        // Only a SHOWING popup eases its root scale toward targetProgress with factor 0.1 and
        // refreshes its hit bounds; the icon and attachments update in every state.
        if (product.state == DynamicIAPProduct.State.SHOWING) {
            showProgress = com.taltavik.gamemanager.Utility.lerp(showProgress, targetProgress, 0.1f);
            skeleton.skeleton.getRootBone().setScale(showProgress);
            skeleton.update();
            collision.updateBounds();
        }
        if (guiView != null) {
            guiView.update();
        }

        for (int i = 0; i < attachments.size(); i++) {
            attachments.get(i).update();
        }

        try {
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                // While this client is showing, every other SHOWING client of POPUP type is queued
                // in pendingIds and minimized without chaining, so it can come back when this one
                // closes.
                for (int i = 0; i < DynamicConfigClient.activeClients.size(); i++) {
                    DynamicIAPClient dc = DynamicConfigClient.activeClients.get(i);
                    if (dc.getProduct().displayType == DynamicIAPProduct.DisplayType.POPUP && dc != this) {

                        if (dc.getProduct().state == DynamicIAPProduct.State.SHOWING) {

                            DynamicConfigClient.pendingIds.add(dc);
                            dc.minimizePopup(false);

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
