/*
 * Renders a store button and handles its taps. Painting draws a Spine decoration, a looping star
 * skeleton, an item icon, the item's subtitle and its price text, with the text anchored on the
 * world positions of named bones. A tap on either of the two watch-ad items asks for a rewarded
 * video; any other item runs a single confirm-purchase action. `initStoreButton` must run before
 * painting, because it sets `pendingData`, `itemIcon`, `description` and `priceText`, which
 * `paintContent` reads. The fonts and the popular badge are static and shared by every instance:
 * the constructor creates them when they are null, and `_deallocateStatic` releases them.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class IAPGUIButtonScrollable extends GUIButtonScrollable {
    /**
     * Created by the first constructor that finds it null; every later button reuses it.
     */
    public static Bitmap popularIcon;
    public static GameFont labelFont;
    public static GameFont priceValueFont;

    public float iconScale = 0.8f;
    public String currencyPrefix;
    public String productName;
    public String priceText;
    public String description;
    public Bitmap itemIcon;
    public boolean isHighlighted;
    /**
     * Guards `_deallocateClass` against re-entry: a nested call made while it is true returns at
     * once.
     */
    public boolean deallocating5 = false;
    public float textScale = 0.9f;
    public SpineSkeleton skeleton;

    /**
     * These three bones are looked up once in the constructor. `paintContent` dereferences them on
     * every frame, so the decoration skeleton must contain bones named "button", "bone" and
     * "main".
     */
    public Bone buttonBone;
    public Bone barBone;
    public Bone mainBone;
    /**
     * Starts as the shared `BitmapCacher.noAdsBitmap`, which `_deallocateClass` never disposes;
     * only a replaced bitmap is disposed.
     */
    public Bitmap cashIcon;

    /**
     * Fixes purchaseState at 100 and starts lastState at 0 (initStoreButton sets 2 for a real-money
     * item); these two values are passed to every cost and affordability lookup this button makes.
     */
    public IAPGUIButtonScrollable(SkeletonResources m, EntityMapInfo entityMapInfo, int btnViewId, int targetViewId) {
        super(m, entityMapInfo, btnViewId, targetViewId);
        purchaseState = 100;
        lastState = 0;
        actions = new ButtonAction[1];
        // Registers the button under its name so that lookups through `PolygonMap.entitiesByName`
        // reach this instance.
        PolygonMap.entitiesByName.put(name, this);
        isScrollEnabled = false;

        if (popularIcon == null) {
            popularIcon = new Bitmap("Images/GUI/popular");
        }
        // The `if` guards only the `try` block. When `Game.premiumUnlocked` is set,
        // `priceValueFont` is pointed at `labelFont`, so both names share one font.
        if (labelFont == null)
            try {
                labelFont = new GameFont("fonts/IAPPrice/font");
                priceValueFont = new GameFont("fonts/IAPPrice/priceFont");
                if (Game.premiumUnlocked) {
                    priceValueFont = labelFont;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        if (skeleton == null)
            skeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/storeItemAssets/stars", 0.5f));
        skeleton.setAnimationByName("stars", true);
        decorationAnimation.setScale(0.85f, 0.85f);

        buttonBone = decorationAnimation.animation.skeleton.skeleton.findBone("button");
        barBone = decorationAnimation.animation.skeleton.skeleton.findBone("bone");
        mainBone = decorationAnimation.animation.skeleton.skeleton.findBone("main");
        cashIcon = BitmapCacher.noAdsBitmap;
    }

    public static void _deallocateStatic() {
        if (labelFont != null)
            labelFont.dispose();
        labelFont = null;

        if (priceValueFont != null)
            priceValueFont.dispose();
        priceValueFont = null;
        if (popularIcon != null)
            popularIcon.dispose();
        popularIcon = null;
    }

    /**
     * Clears the font references without disposing them and leaves `popularIcon` as it is.
     */
    public static void _initStatic() {
        labelFont = null;
        priceValueFont = null;
    }

    @Override
    public void paintContent(PolygonSpriteBatch polySpriteBatch, Point p) {
        decorationAnimation.paint(polySpriteBatch, p);
        // The icon scale follows the main bone's animated X scale. For example, a bone scale of
        // 1.0 gives 0.85, and 1.2 gives 1.02.
        targetScale = mainBone.getScaleX() * 0.85f;
        SpineSkeleton.drawSkeletonAtPoint(polySpriteBatch, skeleton.skeleton, p);
        // Centers the subtitle on the bar bone. The x value is the bone's world X minus the view
        // offset minus half the text width, then shifted right by the width of one space. The y
        // value is lowered by half a scaled line height.
        labelFont.draw(polySpriteBatch, description, barBone.getWorldX() - p.x - labelFont.measureWidth(description) / 2 + labelFont.measureWidth(" "), barBone.getWorldY() - p.y - labelFont.getLineHeight() / 2 * textScale, textScale);
        priceValueFont.drawSnapped(priceText, polySpriteBatch, buttonBone.getWorldX() - p.x - labelFont.measureWidth(priceText) / 2, buttonBone.getWorldY() - p.y - labelFont.getLineHeight() / 2);

        // For a watch-ad item with no video ready, `cashIcon` is drawn instead of `itemIcon`.
        // Either icon sits 0.4 of its scaled width left of the button position and is centered
        // vertically on it.
        if (pendingData != null && (pendingData.equals("WatchAdCash") || pendingData.equals("WatchAdGold")) && !Game.isAnyVideoReady()) {
            Bitmap.drawBitmapAlpha(polySpriteBatch, cashIcon, ((position.x - p.x - cashIcon.getWidth() * targetScale * 0.4f)), ((position.y - p.y - cashIcon.getHeight() * targetScale / 2)), 0, 0, 0, targetScale, targetScale, 255);
        } else {
            Bitmap.drawBitmapAlpha(polySpriteBatch, itemIcon, ((position.x - p.x - itemIcon.getWidth() * targetScale * 0.4f)), ((position.y - p.y - itemIcon.getHeight() * targetScale / 2)), 0, 0, 0, targetScale, targetScale, 255);
        }
        // Only categories 2 and 3 draw the popular badge and the total line. Category 3 gets no
        // prefix, and category 2 gets `GameFont.separator`.
        if (pendingData != null && (InformationCenter.getCategory(pendingData) == 3 || InformationCenter.getCategory(pendingData) == 2)) {
            if (InformationCenter.getCategory(pendingData) == 3) {
                currencyPrefix = "";
            } else {
                currencyPrefix = GameFont.separator;
            }

            if (isHighlighted) {
                Bitmap.drawBitmapRotated(polySpriteBatch, popularIcon, (position.x - p.x - (popularIcon.getWidth() * iconScale) * 1.5f), (position.y - p.y - iconScale * popularIcon.getHeight()), 0, 0, 0, iconScale, iconScale);
            }

            // `getItemText(0, ...)` must hold an integer, because `Integer.parseInt` would throw
            // here, during painting, on any other text.
            String purchaseValueText = "Total = " + currencyPrefix + " " + Utility.formatCount(Integer.parseInt(InformationCenter.getItemText(0, pendingData)));
            // The total line is centered under the button bone's X and raised 0.65 of the
            // decoration frame height above the bar bone.
            labelFont.draw(polySpriteBatch, purchaseValueText,
                    buttonBone.getWorldX() - labelFont.measureWidth(purchaseValueText) / 2 * textScale - p.x,
                    barBone.getWorldY() + decorationAnimation.animation.getFrameHeight() * .65f - p.y - labelFont.getLineHeight() / 2 * textScale, textScale);
        }
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Hit-testing uses the Spine collision attachments rather than the rectangle bounds. Only
        // a point over an attachment named "boundingBox" (compared case-insensitively) counts as a
        // hit.
        String result = decorationAnimation.collisionSpine.getAttachmentNameAt(x, y);
        if (result.equalsIgnoreCase("boundingBox"))
            return true;
        return false;
    }

    @Override
    public void executeActions(ButtonAction[] btAction) {
        if (btAction == null)
            return;

        // The two watch-ad ids bypass the action array and request a rewarded video with a
        // placement tag.
        if (pendingData.equals("WatchAdCash")) {
            SoundManager.playSoundSimple(157, false);
            Game.showRewardedVideo(pendingData, "CashBuy");
        } else if (pendingData.equals("WatchAdGold")) {
            SoundManager.playSoundSimple(157, false);
            Game.showRewardedVideo(pendingData, "GoldBuy");
        } else if (btAction.equals(actions)) {
            if (!InformationCenter.isVisible(pendingData)) {
                // Affordability is checked only when `Game.premiumUnlocked` is set; otherwise the
                // confirm action runs directly. The check uses the same `purchaseState` and
                // `lastState` as the displayed price.
                if (Game.premiumUnlocked && !PlayerWallet.canAfford(InformationCenter.getCostValue(pendingData, purchaseState, lastState), lastState))
                    PlatformService.showInfoDialog("Insufficient Currency", "You don't have sufficient currency to purchase this product");
                else
                    actions[0].perform(PolygonMap.getInstance(), this);
            } else {
                PlatformService.showInfoDialog("Already Purchased", "You have already purchased this product");
            }
        }
    }

    @Override
    public void _deallocateClass() {
        if (deallocating5 == true)
            return;

        // The flag is cleared again at the end, so a later deallocation of the same button runs in
        // full.
        deallocating5 = true;

        if (skeleton != null)
            skeleton.dispose();
        skeleton = null;

        if (cashIcon != null && cashIcon != BitmapCacher.noAdsBitmap)
            cashIcon.dispose();
        cashIcon = null;
        // itemIcon is GUIData's cached store bitmap, so the cache disposes it, not this button.
        itemIcon = null;
        buttonBone = null;
        mainBone = null;
        barBone = null;
        super._deallocateClass();
        deallocating5 = false;
    }

    @Override
    public void animationStateComplete(int p) {
        super.animationStateComplete(p);
    }

    @Override
    public void updateImages() {
        // After the superclass has placed the decoration, the collision bounds are refreshed so
        // that `containsPoint` tests the current position. The star skeleton is then moved onto
        // the decoration and updated.
        super.updateImages();
        decorationAnimation.collisionSpine.updateBounds();
        Skeleton sk = skeleton.skeleton;
        sk.setPosition(decorationAnimation.position.x, decorationAnimation.position.y);
        skeleton.update();
    }

    @Override
    public void onGUIExternalEvent(int p) {
        super.onGUIExternalEvent(p);
        // Once `InformationCenter.isVisible` holds for the item, any external event switches the
        // label to "Purchased".
        if (InformationCenter.isVisible(pendingData)) {
            priceText = "Purchased";
        }
    }

    @Override
    public void initStoreButton(String itemName, int guiTag, JsonValue data) {
        super.initStoreButton(itemName, guiTag, data);

        decorationAnimation.disabled = true;
        pendingData = itemName;
        // `lastState` must be set before the cost lookups below, because it selects the real-money
        // case (2) or the other case (0).
        lastState = InformationCenter.getInformation(itemName).realMoney ? 2 : 0;

        itemIcon = GUIData.getStoreItemBitmap(pendingData);
        productName = InformationCenter.getIconName(pendingData);
        productName = productName.replace("Cash", "");
        productName = productName.replace("cash", "");
        productName = productName.replace("Gold", GameFont.separator);

        InformationCenter.getPrice(pendingData);
        priceText = GameFont.separator;

        // With `Game.premiumUnlocked` the cost is truncated to an int; otherwise the float is
        // printed. For example, 49.99 shows as "49" in the first case and "49.99" in the second.
        if (Game.premiumUnlocked)
            priceText = priceText + " " + (int) InformationCenter.getCostValue(pendingData, purchaseState, lastState);
        else
            priceText = priceText + " " + (InformationCenter.getCostValue(pendingData, purchaseState, lastState));

        // A cost of -1 appears as "-1" or "-1.0"; both contain "-1", so the label becomes "Free".
        // "Purchased" then overrides either label.
        if (priceText.contains("-1"))
            priceText = "Free";
        if (InformationCenter.isVisible(pendingData))
            priceText = "Purchased";
        description = InformationCenter.getSubtitle(itemName);

        // The confirmation text embeds `productName` and `priceText` as they stand at this point.
        // A later change to `priceText`, such as "Purchased", does not reach the dialog.
        actions[0] = ButtonAction.create("askUser", "2005^Purchase itemName?^" + productName + "\n" + "\n" + "Do you wish to purchase itemName?" + "\n" + "Cost: " + priceText + ".^purchase>normalPurchase", this);
        if (pendingData.equals("CashPack5") || pendingData.equals("CashPack5"))
            isHighlighted = true;
    }

    @Override
    public void updateObjectBounds() {
        // The bounds are the frame size times the scale, centered on the position. For example, a
        // frame width of 200 at scale 0.85 gives left = x − 85 and right = x + 85.
        left = position.x - (decorationAnimation.animation.getFrameWidth() * getScaleX()) / 2;
        right = position.x + (decorationAnimation.animation.getFrameWidth() * getScaleX()) / 2;
        top = position.y - (decorationAnimation.animation.getFrameHeight() * getScaleY()) / 2;
        bottom = position.y + (decorationAnimation.animation.getFrameHeight() * getScaleY()) / 2;
    }
}
