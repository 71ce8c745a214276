/*
 * Shows a subscription offer as a Spine popup holding one card per configured subscription, and as
 * an icon while minimized. loadAssets builds the popup skeleton, icon, attached skeletons and
 * cards, then starts a background thread that waits for shop data and a current view before asking
 * the store which SKUs are owned. That check writes display prices into
 * SubscriptionPurchaseManager.subscriptionItems, which the cards read when painting, and marks
 * owned cards selected. Touches either dismiss the popup, go to the cards (purchase or warning
 * dialogs), or reopen it from the icon. While this popup shows, other visible popups are minimized
 * and queued, and a user dismissal reopens the first queued one.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicSubProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.SkeletonToAttachInfo;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.SubData;

class DynamicSubClient extends DynamicIAPClient {


    /**
     * Period key ("monthly", "weekly", "yearly") to the SubCard built for that period; filled by
     * the SubCard constructor and read in handleTouch to block cheaper plans while a longer one is
     * active.
     */
    public DictionaryKeyValue cardsByPeriod = new DictionaryKeyValue();
    /**
     * Static, so every instance shares it; rebuilt by getActiveSubsText on each call, and
     * handleTouch reads its size right after that call.
     */
    public static ArrayList activeCards = new ArrayList();


   /**
    * Debug print to standard output with a fixed prefix so these lines can be filtered.
    */
   static public void log(String s){
        System.out.println("SUB TES   "+s);
    }

    /**
     * Keeps the product twice: as the base DynamicIAPProduct through super and as
     * DynamicSubProduct in subProduct for the per-SKU subscription data; the argument must be a
     * DynamicSubProduct or the cast fails.
     */
    public DynamicSubClient(Object product) {
        super((DynamicIAPProduct) product);
        anyShowing = false;
        subProduct = (DynamicSubProduct) product;
        expanded = true;
    }

    /**
     * Static entry point used by the background thread in loadAssets to run the store check on a
     * given client.
     */
    public static void runPurchaseCheck(DynamicSubClient client, String[] skuIds) {
        client.processPurchasedProducts(skuIds);
    }

    /**
     * Queries the store for all card SKUs, stores each display price, and marks owned cards
     * selected. An owned SKU gets grantRewards only when its id is not found as a substring of the
     * stored "dynamicSubPurchased" string. Any exception, including a store failure, is printed
     * and the remaining products are skipped.
     */
    public final void processPurchasedProducts(String[] skuIds) {
        try {
            IAPProduct[]  prodArray = IAP.getProductInfoByIdStrict(skuIds);

            for (int i = 0; i < prodArray.length; i++) {
                if (prodArray[i] != null) {
                    // Whole-number prices are shown without the ".00" suffix
                    if (prodArray[i].price.endsWith(".00")) {
                        // Example: "4.00" becomes "4", so with currency code "USD" the stored
                        // label is "USD4".
                        prodArray[i].price = prodArray[i].price.substring(0,prodArray[i].price.length()-3);
                    }
                    // The map is keyed by product id and read by SubCard.paint; a SKU with no
                    // entry shows "BUY" instead of a price.
                    SubscriptionPurchaseManager.subscriptionItems.put(prodArray[i].productId, prodArray[i].currencyCode + prodArray[i].price);
                    if (prodArray[i].purchase != null) {
                        // Compares against every card, so each card sharing the SKU is marked
                        // selected.
                        for (int j = 0; j < subCards.size(); j++) {
                            if (((SubCard)subCards.get(j)).data.skuId.equals(prodArray[i].productId)) {
                                ((SubCard)subCards.get(j)).selected = true;
                                String string = Storage.getString("dynamicSubPurchased", "");
                                log("SUB_TEST cachin ");
                                if(!string.contains(((SubCard)subCards.get(j)).data.skuId)){
                                    log("SUB_TEST cachin ID: "+((SubCard)subCards.get(j)).data.skuId);
                                     grantRewards(((SubCard)subCards.get(j)).data.skuId);
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void grantRewards(String skuId) {
        try {
            String rewards = "";
            int index=0;
            for (int j = 0; j < subCards.size(); j++) {
                if (((SubCard)subCards.get(j)).data.skuId.equals(skuId)) {
                    ((SubCard)subCards.get(j)).selected = true;
                    index=((SubCard)subCards.get(j)).data.index;
                    rewards=((SubCard)subCards.get(j)).data.rewards;
                }
            }
            PlatformService.showInfoDialog("Success", "Congratulations your subscription is active now!");

            long time = PlatformService.getServerTime();

            // A server time of -1 means it could not be fetched; rewards are then not activated,
            // but the card stays selected.
            if (time == -1) {
                PlatformService.showInfoDialog("NO INTERNET", "PLEASE CONNECT TO INTERNET FOR GETTING REWARDS");
            } else {
                // The plan type is the SKU text before the first underscore, with "yearly" renamed
                // to "annual"; e.g. "yearly_premium" gives "annual", which is the key used to look
                // up the daily rewards in subData.
                String type=skuId.split("_")[0];
                if(type.equals("yearly")){
                    type="annual";
                }

                // Saves the daily reward message under a per-SKU key; a lookup failure here is
                // printed and does not stop activation below.
                try {
                    if (((SubData) subProduct.subData.get(skuId)).dailyRewardMsg != null) {
                        Storage.putString("dailyRewardMsg_"+ skuId, ((SubData) subProduct.subData.get(type)).dailyRewardMsg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The server time is passed as both time arguments, together with the product's
                // combo outputs for the SKU and the type's daily rewards.
                SubscriptionPurchaseManager.activateSubscription(time, time, product.getComboOutputs(skuId), ((SubData) subProduct.subData.get(type)).dailyRewards,skuId,rewards,true,0,index);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPressed(GUIObject p) {
        return false;
    }

    @Override
    public boolean onReleased(GUIObject p) {
        return false;
    }

    @Override
    public DynamicIAPProduct getProduct() {
        return product;
    }

    @Override
    public DynamicIAPProduct getProductAlt(boolean checkCurrent) {
        return product;
    }

    @Override
    public String formatTimeLeft(long time) {
        int chancesLeft = product.maximumLaunchCount;
        if (chancesLeft < 5) {
            return "Chances left : " + (chancesLeft - 1);
        }

        int seconds = (int) (time / 1000);
        int hours = seconds / 3600;
        // Leaves seconds below 3600 so minutes and remainingSeconds are taken from the part under
        // an hour.
        seconds -= (hours * 3600);
        int minutes = seconds / 60;
        int remainingSeconds = seconds - (minutes * 60);
        int days = hours / 24;
        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {
                    if (remainingSeconds <= 0) {
                        return "Last Chance";
                    }
                    return remainingSeconds + "s";
                } else {
                    return minutes + "m:" + remainingSeconds + "s";
                }
            }
            return hours + "h:" + minutes + "m";
        }
        // Hours shown are what remains after whole days, e.g. 25 hours gives "1D:1H".
        return days + "D:" + (hours + (-24 * days)) + "H";
    }

    @Override
    public void loadAssets() {
        Point pos = new Point();
        Point iconPos = new Point();
        pos.x = product.positionX;
        pos.y = product.positionY;
        targetProgress=product.scale;
        timerScale = product.timeFontScale;
        // A price font scale of zero or less falls back to 1.
        priceScale = product.priceFontScale > 0 ? product.priceFontScale : 1f;


        TextureAtlas atlas = new TextureAtlas(new FileHandle(product.skeletonAtlasFile));
        // A JSON skeleton file takes priority; the binary .skel file is read only when no JSON
        // file exists.
        if (product.skeletonJsonFile!=null && product.skeletonJsonFile.exists()) {
            SkeletonJson json = new SkeletonJson(atlas);
            json.setScale(product.importScale);
            SkeletonData skeletonData = json.readSkeletonData(new FileHandle(product.skeletonJsonFile));
            skeleton2 = new SpineSkeleton(this, atlas, skeletonData);
        } else {
            try {
                SkeletonBinary binary = new SkeletonBinary(atlas);
                binary.setScale(product.importScale);
                SkeletonData skeletonData = binary.readSkeletonData(new FileHandle(product.skeletonSkelFile));
                skeleton2 = new SpineSkeleton(this, atlas, skeletonData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        skeleton2.setEventListener(this);
        skeleton2.skeleton.setPosition(pos.x,pos.y);
        skeleton2.setAnimationByName(product.animation, true);
        // Hit testing for the popup uses the attachments of the main skeleton, which onTouch
        // checks for a "close" attachment.
        collision = new CollisionSpine(skeleton2.skeleton);

        try {
            // The value of ListsToDisposeLists.enabled is saved and put back around reading the
            // shared font.
            boolean temp = ListsToDisposeLists.enabled;
            font = GuiViewAssetCacher.font;
            ListsToDisposeLists.enabled = temp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        createButton(iconPos);
        // Attached skeletons are created after the main skeleton so they can bind to it.
        attachSkeletons();
        skeleton2.update();
        // One card per subData entry, each placed on the main skeleton bone named by its
        // placementBoneName; arr collects the SKUs to check with the store.
        subCards = new ArrayList();

        Object[] keys = subProduct.subData.keys();
        String[] arr = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            SubData data = subProduct.subData.get(String.valueOf(keys[i]));
            subCards.add(new SubCard(data, skeleton2.skeleton.findBone(data.placementBoneName)));
            arr[i] = data.skuId;
        }

        // Wait until shop data and the current view exist before querying the store
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(InformationCenter.informationMap==null){
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                while(GameManager.currentView==null){
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                runPurchaseCheck(DynamicSubClient.this, arr);
            }
        }).start();


        // The configured initial state is compared case-insensitively; any value other than
        // "showing" or "minimized" leaves the state unchanged.
        if (product.initialState.toLowerCase().equals("showing")) {
            product.state = DynamicIAPProduct.State.SHOWING;

        } else if (product.initialState.toLowerCase().equals("minimized")) {
            product.state = DynamicIAPProduct.State.MINIMIZED;
        }
    }

    /**
     * Builds the minimized icon: an animated Spine button when the button atlas exists, otherwise
     * a static bitmap from iconFile. Errors are printed and guiView keeps whatever value it had.
     */
    public final void createButton(Point pos) {
        try {
            if (product.buttonSkeletonAtlasFile.exists()) {
                TextureAtlas atlas = new TextureAtlas(new FileHandle(product.buttonSkeletonAtlasFile));
                SpineSkeleton iconSkeleton;
                if (product.buttonSkeletonJsonFile != null && product.buttonSkeletonJsonFile.exists()) {
                    SkeletonJson json = new SkeletonJson(atlas);
                    json.setScale(product.iconImportScale * product.iconScale);
                    SkeletonData skeletonData = json.readSkeletonData(new FileHandle(product.buttonSkeletonJsonFile));
                    iconSkeleton = new SpineSkeleton(this, atlas, skeletonData);
                } else {
                    try {
                        SkeletonBinary binary = new SkeletonBinary(atlas);
                        binary.setScale(product.iconImportScale * product.iconScale);
                        SkeletonData skeletonData = binary.readSkeletonData(new FileHandle(product.buttonSkeletonSkelFile));
                        iconSkeleton = new SpineSkeleton(this, atlas, skeletonData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        iconSkeleton = null;
                    }
                }
                // Animation names for the button's four states, alternating "press" and "idle".
                String[] animations = {"press", "idle", "press", "idle"};
                // The GUI object id is the hash of the product id.
                guiView = GUIObjectAnimated.createWithSkeleton(PlatformService.hashString(product.productId), iconSkeleton, 0f, 0f, animations, this);
                if (product.iconTimeBone != null) {
                    try {
                        // The icon's timer text is drawn at this bone in paintMinimized; without
                        // it no timer is drawn on the icon.
                        minimizedBone = iconSkeleton.skeleton.findBone(product.iconTimeBone);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Bitmap bitmap = new Bitmap();
                Texture texture = new Texture(new FileHandle(product.iconFile));
                bitmap.texture = texture;
                bitmap.sprite = new Sprite(texture, 0, 0, texture.getWidth(), bitmap.texture.getHeight());
                // The sprite is flipped vertically.
                bitmap.sprite.flip(false, true);
                guiView = GUIObject.createFromBitmap(1, (int) pos.x, (int) pos.y, bitmap);
                guiView.setScale(product.iconScale);
                guiView.setPosition(pos.x, pos.y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a phrase from the period names of the selected cards and refreshes activeCards. With
     * Weekly, Monthly and Annual selected it gives "Weekly, Monthly and Annual subscriptions"; one
     * card gives "Monthly subscription"; none gives " subscriptions". Names join with ", " until
     * the last two, which join with " and ".
     */
    public String getActiveSubsText(){
       activeCards.clear();
        for(int i=0;i<subCards.size();i++){
            if((((SubCard)subCards.get(i))).selected){
                activeCards.add(subCards.get(i));
            }
        }
        String time="";
        for(int i=0;i<activeCards.size();i++){
            String term=((SubCard)activeCards.get(i)).periodName;
            try{
                time+=term;
                if(i<activeCards.size()-2){
                    time+=", ";
                }else if(i==activeCards.size()-2) {
                    time +=" and ";
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(activeCards.size()==1) {
            time+=" subscription";
        }else{
            time+=" subscriptions";
        }
        return time;
    }

    public ArrayList subCards;
    public SpineSkeleton skeleton2;
    public DynamicSubProduct subProduct;


    @Override
    public void dismissPopup(boolean byUser) {
        showProgress = 0;
        targetProgress= 0;
        product.state = DynamicIAPProduct.State.MINIMIZED;
        if (byUser && DynamicConfigClient.pendingIds.size() > 0) {
            ((DynamicIAPClient) DynamicConfigClient.pendingIds.get(0)).showWithImpression(false);
            DynamicConfigClient.pendingIds.remove(0);
        }
        product.logEvent(DynamicIAPProduct.EVENTS.DISMISS, product.productId);
    }

    @Override
    public boolean onTouch(int xPos,int yPos) {
        // -999 as the x position is a signal to dismiss, not a real touch.
        if (xPos == -999) {
            dismissPopup(true);
            return true;
        }
        if(product.state==DynamicIAPProduct.State.SHOWING){
            String s = collision.getAttachmentNameAt(xPos,yPos);
            // Any attachment under the touch whose name contains "close" dismisses; otherwise
            // every card is given the touch and checks its own bounding box. While showing, every
            // touch is consumed.
            if(s.contains("close")){
                Game.playButtonSound();
                dismissPopup(true);
            }else {
                for(int i=0;i<subCards.size();i++){
                   (((SubCard)subCards.get(i))).handleTouch(xPos,yPos);
                }
            }
            return true;
        }else if (product.state == DynamicIAPProduct.State.MINIMIZED && !DynamicConfigClient.isAnyShowing()) {
            if (guiView != null && guiView.contains(xPos, yPos)) {
                onShow();
                repaintPending = true;
                targetProgress=product.scale;
                product.state = DynamicIAPProduct.State.SHOWING;
                anyShowing = true;
                showWithImpression(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canHandleTouch(int xPos,int yPos) {
        if (collision != null && collision.containsPoint(xPos, yPos) && product.state == DynamicIAPProduct.State.SHOWING)
            return true;
        if(targetProgress!=0 && product.state==DynamicIAPProduct.State.SHOWING)
            return true;
        return false;
    }

    @Override
    public void paintPopup(PolygonSpriteBatch g) {
        try {
            if (product.state== DynamicIAPProduct.State.SHOWING) {
                anyShowing = true;
                SpineSkeleton.drawSkeleton(g, skeleton2.skeleton);
                if (titleBone != null) {
                    // The title text is centered on the title bone, scaled by the bone and rotated
                    // against its world rotation.
                    font.drawCentered(g, priceText, titleBone.getWorldX(), titleBone.getWorldY(), priceScale * titleBone.getScaleX(),-titleBone.getWorldRotationX() );
                }
                if (timerBone != null) {
                    String temp = formatTimeLeft(product.expireTime);
                    timeLeftText = temp;
                    // The timer text is centered on the timer bone: half its measured width and
                    // half the line height are subtracted, scaled by the bone and the time font
                    // scale.
                    if(!timerHidden)font.draw(g, temp, timerBone.getWorldX() - font.measureWidth(timeLeftText) * timerBone.getScaleX() * product.timeFontScale / 2, timerBone.getWorldY() - font.getLineHeight() * timerBone.getScaleY() * product.timeFontScale / 2, timerBone.getWorldScaleX() * product.timeFontScale);
                }

                for (int i=attachments.size()-1;i>=0;i--) {
                    attachments.get(i).render( g) ;
                }

                for(int i=0;i<subCards.size();i++){
                    (((SubCard)subCards.get(i))).paint(g);
                }

            } else if (product.state!= DynamicIAPProduct.State.MINIMIZED) {
                repaintPending = true;
                anyShowing = false;
            }
        } catch (Exception e) {
            anyShowing = false;
            System.out.println("IAP paint exception "+e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void paintMinimized(PolygonSpriteBatch g) {
        try {
            if (product.state== DynamicIAPProduct.State.MINIMIZED) {
                guiView.visible = true;
                guiView.setPosition((Float) product.spotPositionX.get(GameManager.currentView.viewId), (Float) product.spotPositionY.get(GameManager.currentView.viewId));
                guiView.setScale((Float) product.spotScales.get(GameManager.currentView.viewId));
                 anyShowing = false;
                guiView.draw(g);
                if (minimizedBone != null) {
                    String temp = formatTimeLeft(product.expireTime);
                    timeLeftText = temp;
                    if(!timerHidden)font.draw(g, temp, minimizedBone.getWorldX() - font.measureWidth(timeLeftText) * minimizedBone.getScaleX() * product.iconTimeScale / 2, minimizedBone.getWorldY() - font.getLineHeight() * minimizedBone.getScaleY() * product.iconTimeScale / 2, minimizedBone.getWorldScaleX() * product.iconTimeScale);
                }

                anyShowing = false;
            }
        } catch (Exception e) {
            anyShowing = false;
            System.out.println("IAP paint exception "+e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void updatePopup() {
        if(product.state==DynamicIAPProduct.State.SHOWING) {
            showProgress = targetProgress;
            skeleton2.skeleton.getRootBone().setScale(showProgress);
            skeleton2.update();
            collision.updateBounds();
        }
        if(guiView!=null){
            guiView.update();
        }
        for(int i=0;i<attachments.size();i++){
            attachments.get(i).update();
        }

        for(int i=0;i<subCards.size();i++){
            (((SubCard)subCards.get(i))).update();
        }
        try {
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                // Each other popup that is showing is minimized and queued in pendingIds, so
                // dismissPopup can reopen it later.
                for (int i = 0; i < DynamicConfigClient.activeClients.size(); i++) {
                    DynamicIAPClient client = DynamicConfigClient.activeClients.get(i);
                    if (client.getProduct().displayType == DynamicIAPProduct.DisplayType.POPUP && client.getProduct().state == DynamicIAPProduct.State.SHOWING) {
                        DynamicConfigClient.pendingIds.add(client);
                        client.minimizePopup(false);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates one attached skeleton per configured entry, each bound to skeleton2 and to the
     * inherited skeleton field.
     */
    public final void attachSkeletons() {
        if (product.skeletonsToAttach.size() == 0)
            return;
        Object[] keys = product.skeletonsToAttach.keys();
        for (int i = 0; i < keys.length; i++) {
           attachments.add(new SkeletonsToAttach(skeleton2,((SkeletonToAttachInfo)product.skeletonsToAttach.get(keys[i])),skeleton));
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }

    /**
     * One purchasable plan: its own Spine skeleton that follows a bone of the popup, with a price
     * or status label, item texts on bones, and a touch area named by boundingBoxName.
     */
    public class SubCard implements AnimationEventListener {
        public SubData data;
        public int startAnim;
        public int activeAnim;
        public int idleAnim;
        public SpineSkeleton skeleton;
        public Bone parentBone;
        public Bone buttonBone;
        public CollisionSpine collision;
        public String label="BUY";
        public String periodName;
        public boolean selected;

        public String boundingBoxName="boundingbox";

        public DictionaryKeyValue boneInfo=new DictionaryKeyValue();

        public SubCard(SubData data, Bone bone) {
            this.data = data;
            // Each card loads its own copy of the popup's atlas and skeleton files, using the same
            // JSON-first choice as loadAssets.
            TextureAtlas atlas = new TextureAtlas(new FileHandle(product.skeletonAtlasFile));
            if (product.skeletonJsonFile != null && product.skeletonJsonFile.exists()) {
                SkeletonJson json = new SkeletonJson(atlas);
                json.setScale(product.importScale);
                SkeletonData skeletonData = json.readSkeletonData(new FileHandle(product.skeletonJsonFile));
                skeleton = new SpineSkeleton(this, atlas, skeletonData);
            } else {
                try {
                    SkeletonBinary binary = new SkeletonBinary(atlas);
                    binary.setScale(product.importScale);
                    SkeletonData skeletonData = binary.readSkeletonData(new FileHandle(product.skeletonSkelFile));
                    skeleton = new SpineSkeleton(this, atlas, skeletonData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Animation ids are hashes of the state names; the enter animation plays first and the
            // idle one replaces it when it completes.
            startAnim=PlatformService.hashString(data.enterState);
            activeAnim=PlatformService.hashString(data.exitState);
            idleAnim=PlatformService.hashString(data.idleState);
            skeleton.playAnimation(startAnim,1);
            parentBone = bone;
            buttonBone = skeleton.skeleton.findBone(data.priceBoneName);
            if(data.boundingBox!=null){
                boundingBoxName=data.boundingBox;
            }

            collision = new CollisionSpine(skeleton.skeleton);
            // "month" is checked before "week" and "year"; a SKU matching none gets no period name
            // and is not registered in cardsByPeriod.
            if(data.skuId.contains("month")){
                periodName="Monthly";
                cardsByPeriod.put("monthly",this);
            }else if(data.skuId.contains("week")) {
                periodName="Weekly";
                cardsByPeriod.put("weekly",this);
            }else if(data.skuId.contains("year") || data.skuId.contains("annual")) {
                periodName="Annual";
                cardsByPeriod.put("yearly",this);
            }
        }

        @Override
        public void animationEventOfSkeleton(int i, float v, String s) {

        }

        @Override
        public void animationStateCompleteOfSkeleton(int trackIndex) {
            if(startAnim==trackIndex){
                skeleton.setAnimation(idleAnim,true);
            }

        }

        @Override
        public void animationInterruptedOfSkeleton(int i, int i1) {

        }

        public void paint(PolygonSpriteBatch g) {

            SpineSkeleton.drawSkeleton(g, skeleton.skeleton);
            // The label is "ACTIVE" for a selected card, otherwise the stored store price, or
            // "BUY" before a price is known; it is centered on the price bone.
            if(!selected) {
                label="BUY";
                String price = (String) SubscriptionPurchaseManager.subscriptionItems.get(data.skuId);
                if(price == null){
                    font.drawScaled(g, label, buttonBone.getWorldX() - font.measureWidth(label) * buttonBone.getScaleX() / 2 *priceScale , buttonBone.getWorldY() - font.getLineHeight() * buttonBone.getScaleY() / 2 *priceScale , buttonBone.getScaleX()*priceScale, buttonBone.getScaleY()*priceScale);
                }else{
                    label=price;
                    font.drawScaled(g, price, buttonBone.getWorldX() - font.measureWidth(label) * buttonBone.getScaleX() / 2 *priceScale, buttonBone.getWorldY() - font.getLineHeight() * buttonBone.getScaleY() / 2 *priceScale , buttonBone.getScaleX()*priceScale, buttonBone.getScaleY()*priceScale);
                }
            }else{
                label="ACTIVE";
                font.drawScaled(g, label, buttonBone.getWorldX() - font.measureWidth(label) * buttonBone.getScaleX() / 2 *priceScale, buttonBone.getWorldY() - font.getLineHeight() * buttonBone.getScaleY() / 2 *priceScale , buttonBone.getScaleX()*priceScale, buttonBone.getScaleY()*priceScale);
            }

            // Each boneInfos key is a bone name in the card skeleton; its item text is offset by
            // xOffsetPercent of its scaled width and height, e.g. 50 centers it on the bone.
            Object[] arr=data.boneInfos.keys();
            for(int i=0;i<arr.length;i++){
                String key=String.valueOf(arr[i]);
                SubData.BoneInfo info=(SubData.BoneInfo) data.boneInfos.get(key);
                font.drawScaled(g,info.itemName, skeleton.skeleton.findBone(key).getWorldX() - font.measureWidth(info.itemName) * skeleton.skeleton.findBone(key).getScaleX()*info.scale* (info.xOffsetPercent/100),  skeleton.skeleton.findBone(key).getWorldY()- font.getLineHeight() * skeleton.skeleton.findBone(key).getScaleY()*info.scale*(info.xOffsetPercent/100), skeleton.skeleton.findBone(key).getScaleX()*info.scale, skeleton.skeleton.findBone(key).getScaleY()*info.scale);
            }
        }

        public void handleTouch(int xPos, int yPos) {
            // Only a touch on the attachment named boundingBoxName counts; the default is
            // "boundingbox" unless the data names another.
            String boundingBox = collision.getAttachmentNameAt(xPos,yPos);
            if(boundingBox.equals(boundingBoxName)){
                // An already active plan only plays sound 152.
                if(selected){
                    SoundManager.playSoundGetId(152,false);
                    return;
                }

                // Must run before the activeCards size check below, since that check reads the
                // list this call rebuilds.
                String activeSubsText=getActiveSubsText();

                // A weekly plan is refused while monthly or yearly is active, and a monthly plan
                // while yearly is active.
                if(data.skuId.contains("weekly") && (((SubCard)cardsByPeriod.get("monthly")).selected || ((SubCard)cardsByPeriod.get("yearly")).selected)){
                    SoundManager.playSoundGetId(152,false);
                    PlatformService.showInfoDialog("Subscription Already Active", "You already have "+ activeSubsText+" active.");
                    return;
                }

                if(data.skuId.contains("monthly") && ((SubCard)cardsByPeriod.get("yearly")).selected){
                    SoundManager.playSoundGetId(152,false);
                    PlatformService.showInfoDialog("Subscription Already Active", "You already have "+ activeSubsText+" active.");
                    return;
                }

                Game.playButtonSound();
                // With other plans active the user must confirm; Proceed starts the purchase on a
                // new thread and Cancel does nothing.
                if(activeCards.size()>0) {
                    String pluralString="";
                    if(activeCards.size()==1){
                        pluralString="Your "+ activeSubsText+ " is already active. Do you still want to proceed?";
                    }else{
                        pluralString="Your "+ activeSubsText+ " are already active. Do you still want to proceed?";
                    }

                    ExtensionGDX.gameClient.showDialogBox("Subscription Already Active", pluralString, true, new DialogBoxButtonInfo("Cancel", new Runnable() {
                                @Override
                                public void run() {
                                }
                            }),
                            new DialogBoxButtonInfo("Proceed", new Runnable() {
                                @Override
                                public void run() {

                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (DynamicIAPManager.testMode) {
                                                grantRewards(data.skuId);
                                            } else {
                                                product.purchase(data.skuId);
                                            }
                                        }
                                    }).start();

                                }
                            }));
                }
                else{
                    // In test mode rewards are granted directly without a store purchase.
                    if (DynamicIAPManager.testMode) {
                        grantRewards(data.skuId);
                    } else {
                        product.purchase(data.skuId);
                    }
                }
            }
        }

        /**
         * Copies the parent bone's world position and scale to this card's skeleton, then
         * refreshes its pose and touch bounds; it relies on the popup skeleton having been updated
         * first in the same frame.
         */
        public void update() {
            skeleton.skeleton.getRootBone().setScale(parentBone.getWorldScaleX(),parentBone.getWorldScaleY());
            skeleton.skeleton.setPosition(parentBone.getWorldX(),  parentBone.getWorldY());
            skeleton.update();
            collision.updateBounds();
        }
    }

}
