/*
 * A loot-crate card on the open-card screen, built from one LootCrate.Item. From InformationCenter
 * and SkillsTracker it derives a header, a name, a bottom line and an item image, and it measures
 * each string's width once with the crate view's font. A tap on a visible part of the card plays
 * the click animation, starts the rarity star animation and, through startOpening, a
 * rarity-specific additive VFX skeleton. An animation event then sets contentReady and swaps in
 * the rarity's openCards attachment, after which paint draws the texts and the image at bone
 * positions. Card and star resources are static, loaded once and freed by _deallocateStatic.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.shop.Information;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.LootCrate;
import com.taltavik.newgameproject.shop.OpenCardScreen;
import com.taltavik.newgameproject.shop.SkillsTracker;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class LootCard extends GameObject implements SelectableButton {


    public LootCrate.Item item;
    public boolean revealed = false;
    /**
     * Shared by every card; loadResources creates it on first use and _deallocateStatic disposes
     * and nulls it.
     */
    public static SkeletonResources cardResources;
    public SkeletonAnimation starAnimation;
    public static SkeletonResources starResources;
    public SpineSkeleton skeleton;
    public Slot openCardsSlot;
    public Bone nameBone;
    public Bone productsBone;
    public Bone titleBone;
    public Bone bottomTitleBone;
    public String name, header, quantityLabel;
    public float nameWidth, headerWidth;
    public float imageScaleX = 1f, imageScaleY = 1f;
    public float imageRotation;
    public Bitmap image;
    public boolean contentReady = false;
    public String bottomText;
    public float  bottomWidth;
    /**
     * Each of these is set to 0.8 as a side effect of getNameText, getBottomText and
     * getHeaderText, and paint uses it both to scale the text and to centre it.
     */
    public float nameScale, bottomScale, headerScale;
    public final OpenCardScreen screen;

    public LootCard(int i, float x, float y, LootCrate.Item item, OpenCardScreen openCardScreen) {
        super(i);
        this.screen = openCardScreen;
        this.item = item;
        position.x = x;
        position.y = y;
        // Has to run before the SkeletonAnimation constructors below, which read the static
        // resources.
        loadResources();

        animation = new SkeletonAnimation(this, cardResources);
        animation.setAnimation(Constants.LOOT_CARD.lootCardIdleId, true, -1);
        starAnimation = new SkeletonAnimation(this, starResources);
        // Built on the card skeleton; onTap uses it to hit-test taps against the card's
        // attachments.
        collision = new CollisionSpine(animation.skeleton.skeleton);
        // These slots and bones are looked up by name once, and update and paint then use them
        // without null checks, so the card skeleton must define all of them.
        openCardsSlot = animation.skeleton.skeleton.findSlot("openCards");
        nameBone = animation.skeleton.skeleton.findBone("name");
        productsBone = animation.skeleton.skeleton.findBone("products");
        titleBone = animation.skeleton.skeleton.findBone("title");
        bottomTitleBone = animation.skeleton.skeleton.findBone("bottomTitle");
        name = item.itemId;
        header = getHeaderText(item).toUpperCase();
        // The width is measured unscaled; paint multiplies it by headerScale when centring.
        headerWidth = screen.crateView.font.measureWidth(header);

        name = getNameText(item).toUpperCase();
        nameWidth = screen.crateView.font.measureWidth(name);


        // Besides returning the bitmap, createImage sets quantityLabel, imageRotation and the
        // image scales used by paint.
        image = createImage(item);

        bottomText = getBottomText(item).toUpperCase();
        bottomWidth = screen.crateView.font.measureWidth(bottomText);
        // The additive VFX skeleton starts at the card's initial position.
        initSkeleton(x, y);
    }

    /**
     * Maps the rarity to the AdditiveVFX animation played by startOpening and checked in
     * animationStateComplete; any other value gives -1.
     */
    public final int getRarityCardId(LootCrate.ItemRarity itemRarity) {
        switch (itemRarity){

            case Common:
                return AdditiveVFX.CARD_COMMON;
            case Rare:
              return AdditiveVFX.CARD_RARE;
            case Epic:
                return AdditiveVFX.CARD_EPIC;
            case Legendary:
                return AdditiveVFX.CARD_LEGENDARY;
        }

        return -1;
    }

    /**
     * The returned name selects the attachment swapped into the openCards slot in animationEvent.
     */
    public String getRarityName(LootCrate.ItemRarity rarity) {
        switch (rarity) {
            case Common:
                return "common";
            case Rare:
                return "rare";
            case Epic:
                return "epic";
            case Legendary:
                return "legendary";
        }
        return null;
    }

    /**
     * The checks run in order: items with parts give, for example, "Parts: 3 / 10", skills give
     * "+1 Hour" or "+2 Hours", and everything else falls back to the name text.
     */
    public final String getBottomText(LootCrate.Item item) {
        bottomScale = 0.8f;
        Information information = InformationCenter.getInformation(item.itemId);
        if (information != null && information.hasParts()) {
            return "Parts: " + item.amount + " / " + information.maxParts;
        }
        if (SkillsTracker.hasSkill(item.itemId)) {
            return "+" + item.amount + " Hour" + (item.amount == 1 ? "" : "s");
        }
        return  getNameText(item);
    }

    /**
     * Items with parts are rotated 45 degrees and labelled x1; drone, adrenaline and airstrike
     * items, matched case-insensitively, come from the HUD folder at double scale; other known
     * items use the store image; the two currencies get fixed icons; anything else gets the USD
     * image.
     */
    public final Bitmap createImage(LootCrate.Item item) {
        quantityLabel = "";
        Information information = InformationCenter.getInformation(item.itemId);
        if (information != null) {
            if (information.hasParts()) {
                imageRotation = 45;
                quantityLabel = "x1";
                return new Bitmap("Images/GUI/storeItemAssets/images/" + item.itemId);
            }

            if (information.saveKey.toUpperCase().contains("Drone".toUpperCase()) || information.saveKey.toUpperCase().equals("adrenaline".toUpperCase()) || information.saveKey.toUpperCase().equals("airstrike".toUpperCase())) {
                imageScaleX = 2;
                imageScaleY = 2;
                quantityLabel = "x1";
                return new Bitmap("Images/GUI/GamePlayView/HUD/" + item.itemId + ".png");
            }

            return new Bitmap("Images/GUI/storeItemAssets/images/" + item.itemId);
        }
        if (item.itemId.equals("RegularCurrency")) {
            return new Bitmap("Images/GUI/cash.png");
        }
        if (item.itemId.equals("PremiumCurrency")) {
            return new Bitmap("Images/GUI/PC.png");
        }

        return new Bitmap("Images/GUI/storeItemAssets/images/USD.png");
    }


    /**
     * Known items show their display name, currencies show the amount, for example "250 cash" or
     * "250 gold", and anything else shows the raw item id.
     */
    public final String getNameText(LootCrate.Item item) {
        nameScale = 0.8f;
        Information information = InformationCenter.getInformation(item.itemId);
        if (information != null && information.hasParts()) {
            return information.displayName;
        }

        if (information != null) {
            return information.displayName;
        }

        if (item.itemId.equals("RegularCurrency")) {
            return item.amount + " cash";
        }
        if (item.itemId.equals("PremiumCurrency")) {
            return item.amount + " gold";
        }
        return item.itemId;
    }


    /**
     * Relies on the enum constant names matching the star skeleton's animation names in lower
     * case, for example Legendary plays "legendary".
     */
    public final String getRarityAnimName(LootCrate.ItemRarity rarity) {
        return rarity.toString().toLowerCase();
    }

    /**
     * Order decides the result: parts come before category 9, which comes before skills and then a
     * "Drone" in the id. For example, id "AttackDrone" with category 9 information gives "gadget",
     * while the same id with no information and no skill gives "Drone".
     */
    public final String getHeaderText(LootCrate.Item item) {
        headerScale = 0.8f;
        Information information = InformationCenter.getInformation(item.itemId);
        if (information != null) {
            if (information.hasParts()) {
                return "weapon part";
            }
            if(information.category == 9){
                return "gadget";
            }
        }
        if (SkillsTracker.hasSkill(item.itemId)) {
            return "skill";
        }


        if (item.itemId.toUpperCase().contains("Drone".toUpperCase())) {
            return "Drone";
        }
        if (information!=null) {
            return information.displayName;
        }
        if (item.itemId.equals("RegularCurrency")) {
            return "cash";
        }
        if (item.itemId.equals("PremiumCurrency")) {
            return "gold";
        }
        return item.itemId;
    }

    public boolean disposing = false;

    /**
     * The disposing flag stops re-entry while the superclass cleanup runs; only per-card objects
     * are freed here, and the static resources stay loaded for other cards.
     */
    @Override
    public void _deallocateClass() {
        if (disposing) {
            return;
        }
        disposing = true;

        item = null;

        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;

        titleBone = null;

        nameBone = null;

        productsBone = null;

        if (image != null) {
            image.dispose();
        }
        image = null;

        bottomTitleBone = null;

        openCardsSlot = null;

        if (starAnimation != null)
            starAnimation.deallocate();

        starAnimation = null;
        super._deallocateClass();
        disposing = false;
    }

    /**
     * Nulling after dispose means the next loadResources builds fresh resources.
     */
    public static void _deallocateStatic() {
        if (cardResources != null)
            cardResources.dispose();

        cardResources = null;

        if (starResources != null)
            starResources.dispose();

        starResources = null;
    }

    public static void loadResources() {
        if (cardResources == null) {
            cardResources = new SkeletonResources("Images/GUI/Menu/GUIPallate/", 0.7f);
        }
        if (starResources == null) {
            starResources = new SkeletonResources("Images/GUI/storeItemAssets/stars", 0.5f);
        }
    }


    public boolean onCollision(GameObject owner) {
        return false;
    }

    public void release() {

    }

    public boolean isContentReady() {
        return contentReady;
    }

    /**
     * Any event sets contentReady, whatever its name; from then on onTap ignores taps and paint
     * draws the texts and the image.
     */
    public void animationEvent(int trackIndex, float loopCount, String eventName) {
        contentReady = true;
        openCardsSlot.setAttachment(animation.skeleton.skeleton.getAttachment("openCards", getRarityName(item.rarity)));
    }

    /**
     * When a rarity VFX finishes, clearing revealed stops the VFX from updating and drawing, and
     * the card goes back to its looping idle animation.
     */
    public void animationStateComplete(int currentAnim) {
        if (currentAnim == AdditiveVFX.CARD_LEGENDARY || currentAnim == AdditiveVFX.CARD_EPIC || currentAnim == AdditiveVFX.CARD_RARE || currentAnim == AdditiveVFX.CARD_COMMON) {
            revealed = false;

            animation.setAnimation(Constants.LOOT_CARD.lootCardIdleId, true, -1);
        }
    }

    public void resetGameObject() {

    }

    public void delayedUpdate() {

    }


    public void onTap(int jPT, float jX, float jY) {
        // Taps are ignored while isAdditiveAnim is set or once the content is ready.
        if (isAdditiveAnim == true || contentReady) return;
        if (animation.currentAnimation != Constants.LOOT_CARD.lootCardClickId) {
            // The card only opens when the tap lands on an attachment; an empty attachment name at
            // the tap point counts as a miss.
            if (!"".equals(this.collision.spine.getAttachmentNameAt(jX, jY))) {
                starAnimation.skeleton.setAnimationByName(getRarityAnimName(item.rarity), true);
                animation.setAnimation(Constants.LOOT_CARD.lootCardClickId, false, 1);
                startOpening();
            }
        }


    }

    @Override
    public float getX() {
        return position.x;
    }

    @Override
    public float getY() {
        return position.y;
    }

    @Override
    public void setAlpha(float alpha) {

    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public float getWidth() {
        return animation.getFrameHeight();
    }

    @Override
    public float getHeight() {
        return animation.getFrameWidth();
    }

    @Override
    public void setSelected(boolean isSelected) {

    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public float getScale() {
        // The scale is kept in position.z.
        return position.z;
    }

    @Override
    public void press() {
    }


    // AdditiveVfx Related Methods
    public void initSkeleton(float x, float y) {
        // Makes sure the shared additive VFX data is loaded before this card builds its own
        // SpineSkeleton from it.
        BitmapCacher.loadAdditiveVfx(false);
        skeleton = new SpineSkeleton(this, BitmapCacher.additiveVfxSkeleton);
        skeleton.skeleton.setX(x);
        skeleton.skeleton.setY(y);
    }

    public void paintSkeleton(PolygonSpriteBatch polygonSpriteBatch, Point origin) {
        if (revealed) {
                SpineSkeleton.drawSkeletonAtOrigin(polygonSpriteBatch, skeleton.skeleton, true);
        }
    }

    public void startOpening() {
        revealed = true;
        // Non-looping, so when it ends animationStateComplete can match the id and return the card
        // to idle.
        skeleton.setAnimation(getRarityCardId(item.rarity), false);
    }

    @Override
    public void update() {
        animation.update();
        // Runs after animation.update, so the stars follow the products bone's position for the
        // current frame.
        starAnimation.applyPosition(productsBone.getWorldX(), productsBone.getWorldY(), 0.0f);
        // Keeps the tap hit-test bounds in line with the current pose.
        collision.updateBounds();
        if (revealed) {
            // While revealed, the VFX root bone is scaled to 2 on every frame before the skeleton
            // updates.
            skeleton.skeleton.getRootBone().setScale(2.0f);
            skeleton.update();
        }
    }


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {

        // The card itself is always drawn; the texts, stars and image appear only once
        // contentReady is set.
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, animation.skeleton.skeleton);
        collision.debugDraw(polygonSpriteBatch, Point.ZERO);
        if (contentReady) {

            float scaleX = nameBone.getWorldX();
            float scaleY = nameBone.getWorldY();
            // Centred on the name bone: with nameWidth 200 and nameScale 0.8 the text starts 80
            // pixels left of the bone, and half a line height below it.
            screen.crateView.font.drawWithColor(name, polygonSpriteBatch, scaleX - ((nameWidth * nameScale) / 2), scaleY - (screen.crateView.font.getLineHeight()) / 2, 255, 255, 255, 255, nameScale);

            scaleX = titleBone.getWorldX();
            scaleY = titleBone.getWorldY();
            screen.crateView.font.drawWithColor(header, polygonSpriteBatch, scaleX - ((headerWidth * headerScale) / 2), scaleY - (screen.crateView.font.getLineHeight()) / 2, 255, 255, 255, 255, headerScale);
            scaleX = bottomTitleBone.getWorldX();
            scaleY = bottomTitleBone.getWorldY();
            screen.crateView.font.drawWithColor(bottomText, polygonSpriteBatch, scaleX - ((bottomWidth * bottomScale) / 2), scaleY - (screen.crateView.font.getLineHeight()) / 2, 255, 255, 255, 255, bottomScale);

            SpineSkeleton.drawSkeleton(polygonSpriteBatch, starAnimation.skeleton.skeleton);
            float x = productsBone.getWorldX();
            float y = productsBone.getWorldY();
            // The image is centred on the products bone and rotated about its own centre by
            // imageRotation.
            Bitmap.drawBitmapFloat(polygonSpriteBatch, image, x - image.getWidth() / 2, y - image.getHeight() / 2, image.getWidth() / 2, image.getHeight() / 2, imageRotation, imageScaleY, imageScaleX);
            // Drawn 25 pixels right of and 25 pixels above the products bone; for most items
            // quantityLabel is empty, so nothing shows.
            screen.crateView.font.drawWithColor(quantityLabel, polygonSpriteBatch, x + 25, y + 25, 255, 255, 255, 255, 1.0f);
        }

    }


}
