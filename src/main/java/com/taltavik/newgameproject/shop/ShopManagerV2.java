/*
 * Static shop helpers: they send purchase button commands to the gold or cash purchase views and
 * compute item and credit costs through InformationCenter. They also open confirm or
 * insufficient-currency dialogs and log analytics for the insufficient-credits flow. All state is
 * static: a pending item (count, key, listener) that setPendingItem sets and reset clears, plus
 * place. The impression tracker records place so a later click event reports the same value. The
 * confirm methods check the wallet first and otherwise fall through to showInsufficientCurrency.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ShopManagerV2 {
    public static PendingItemListener pendingListener;
    public static int pendingCount;
    public static String pendingItemKey;

    public static void handlePurchaseAction(int commandType, String[] commandValue) {
        GameView currentView = GameManager.currentView;
        if (currentView instanceof GUIGameView) {
            // The first value must name a registered entity that is a GUIButtonAbstract, or the
            // cast or the onLoaded call fails.
            String parameter = commandValue[0];
            GUIButtonAbstract popupButton = (GUIButtonAbstract) PolygonMap.entitiesByName.get(parameter);
            // The second value picks the action: if it contains "PC" the goldPurchase action is
            // parsed, otherwise cashPurchase, and only the first parsed action is performed.
            popupButton.onLoaded();

            (commandValue[1].contains("PC")
                    ? Utility.parseButtonActions("exitCurrentViewAndSetView>goldPurchase", popupButton)
                    : Utility.parseButtonActions("exitCurrentViewAndSetView>cashPurchase", popupButton))[0].perform(PolygonMap.getInstance(), popupButton);
        } else {
            // Other views get the raw command with a command value of 0.
            currentView.onCommand(commandType, 0, commandValue);
        }
    }

    /**
     * Stays "NA" until an impression is tracked, and click events reuse whatever was last stored.
     */
    public static String place = "NA";

    public static int getCreditCost(String itemTag, int variant, int time) {
        // Premium forces time to 1, which also makes the fourth argument 1; without premium, time
        // 2 gives purchaseItem(tag, variant, 2, 3).
        if (Game.premiumUnlocked) time = 1;
        time = InformationCenter.purchaseItem(itemTag, variant, time, time == 2 ? 3 : 1);
        return time;
    }

    public static void trackInsufficientCreditsImpression(String place, String packId) {
        // Analytics errors are caught and printed so they cannot break the dialog that triggered
        // them.
        try {
            ShopManagerV2.place = place;

            DictionaryKeyValue extraInfo = new DictionaryKeyValue();
            extraInfo.put("place", place);
            extraInfo.put("pack_id", packId);
            AnalyticsManager.logEvent("insufficientCreditsImpression", extraInfo, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void trackInsufficientCreditsClick(String packId, String action) {
        try {
            DictionaryKeyValue extraInfo = new DictionaryKeyValue();
            extraInfo.put("place", place);
            extraInfo.put("pack_id", packId);
            extraInfo.put("action", action);
            AnalyticsManager.logEvent("insufficientCreditsClick", extraInfo, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setItemCost(String itemTag, int variant, int time) {
        InformationCenter.startBuilding(itemTag, variant, time, 2);
    }

    public static int getItemCost(String itemTag, int variant, int time) {
        // A formatted time of "0" or "Instant" falls back to getCreditCost; any other value calls
        // purchaseItem with 3 for time 2 and 0 otherwise, unlike the 1 used in getCreditCost.
        if (!InformationCenter.getFormattedTime(itemTag, variant, time).equals("0") && !InformationCenter.getFormattedTime(itemTag, variant, time).equals("Instant")) {
            time = InformationCenter.purchaseItem(itemTag, variant, time, time == 2 ? 3 : 0);
            return time;
        } else {
            return getCreditCost(itemTag, variant, time);
        }
    }

    public static void reset() {
        pendingCount = 0;
        pendingItemKey = null;
        setPendingListener(null);
    }

    public static void setPendingListener(PendingItemListener pendingListener) {
        ShopManagerV2.pendingListener = pendingListener;
    }

    public static void setPendingItem(String itemTagKey, int variant, PendingItemListener pendingListener) {
        // The variant is stored as the pending count.
        pendingCount = variant;
        ShopManagerV2.pendingItemKey = itemTagKey;
        setPendingListener(pendingListener);
    }

    public static void confirmPurchaseWithCoins(final String constructionKey, final String cancelEvent) {
        // Currency type is 1 for premium players and 0 otherwise, and the same value is the time
        // argument to getCostValue; the cost is truncated to an int.
        final int timeType = Game.premiumUnlocked ? 1 : 0;
        float allocationCost = InformationCenter.getCostValue(constructionKey, 100, timeType);
        int variant = (int) allocationCost;
        boolean canAfford = PlayerWallet.canAfford(variant, timeType);
        if (canAfford) {
            String title = "Purchase \"" + InformationCenter.getSubtitle(constructionKey) + "\"?";
            String message = "Do you wish to purchase \"" + InformationCenter.getSubtitle(constructionKey) + "\"?\n" +
                    "Cost: " + timeType + variant;
            // Button events pair by index, so Yes sends constructionKey and No sends cancelEvent.
            PlatformService.createDialog(2008, title, message, new String[]{"Yes", "No"}, new String[]{constructionKey, cancelEvent});
        } else {
            int intCost = (int) InformationCenter.getCostValue(constructionKey, 100, timeType);
            showInsufficientCurrency(timeType, cancelEvent, intCost);
        }
    }

    public static void confirmPurchaseWithCash(final String constructionKey, final String cancelEvent) {
        // Cash purchases always use currency type 1 and open dialog 2007.
        final int timeType = 1;
        float allocationCost = InformationCenter.getCostValue(constructionKey, 100, timeType);
        int variant = (int) allocationCost;
        boolean canAfford = PlayerWallet.canAfford(variant, timeType);
        if (canAfford) {
            String title = "Purchase \"" + InformationCenter.getSubtitle(constructionKey) + "\"?";
            String message = "Do you wish to purchase \"" + InformationCenter.getSubtitle(constructionKey) + "\"?\n" +
                    "Cost: ~" + variant;
            PlatformService.createDialog(2007, title, message, new String[]{"Yes", "No"}, new String[]{constructionKey, cancelEvent});
        } else {
            int intCost = (int) InformationCenter.getCostValue(constructionKey, 100, timeType);
            showInsufficientCurrency(timeType, cancelEvent, intCost);
        }
    }

    public static void showInsufficientCurrency(int timeType, String cancelEvent, float intCost) {
        // Premium players, or a profile not yet loaded, get sound 152 and a plain info dialog
        // instead of the pack suggestion.
        if (Game.premiumUnlocked || !PlayerProfile.profileLoaded) {
            SoundManager.playSoundSimple(152, false);
            PlatformService.showInfoDialog("Insufficient Currency", "You don't have sufficient currency to purchase this product");
        } else {
            float mainCurrency = PlayerWallet.getBalance(timeType);
            // The shortfall is what goes to findClosestPack; a cost of 300 against a balance of
            // 120 gives 180.
            float diff = intCost - mainCurrency;

            // Type 0 shows the gold dialog with extraBitmap; any other type shows the cash dialog
            // with additionalBitmap, and both use dialog id 2013.
            if (timeType == 0) {
                CreditPacks.findClosestPack(diff, 0);
                String title = "You do not have enough gold";
                String heading = "Insufficient Gold";
                String[] btn = new String[]{"OK"};
                PlatformService.showImageDialog(2013, title, heading, btn, null, GuiViewAssetCacher.extraBitmap);
            } else {
                CreditPacks.findClosestPack(diff, 1);
                String title = "You do not have enough Cash";
                String heading = "Insufficient Cash";
                String[] btn = new String[]{"OK"};
                PlatformService.showImageDialog(2013, title, heading, btn, null, GuiViewAssetCacher.additionalBitmap);
            }
        }
    }

    public static void showBuyCreditsPrompt(int resourceType, float cost, String id) {
        // The chosen pack key drives the amount text, the price, the button label and the
        // analytics pack id.
        String productKey = CreditPacks.findClosestPack(cost, resourceType);
        String status = InformationCenter.getFormattedValue(0, productKey, 0);
        float dollars = InformationCenter.getCostValue(productKey, 100, 2);
        String price = InformationCenter.getPrice(productKey);

        int dialogId = Constants.requestCode1;
        // The dialog's event keys are the pack key and "insufficientFruits", and its single button
        // reads the trimmed dollar value followed by the price string.
        PlatformService.showDialogNoClose(dialogId,
                LocalizationManager.localize("Insufficient Credits"),
                LocalizationManager.localize("Add") + " " + status + " " + LocalizationManager.localize("Coins") + "?",
                new String[]{Utility.formatCountTrimmed(dollars + "") + " " + price}, new String[]{productKey, "insufficientFruits"});
        // The caller's id is stored as place here, so a later trackInsufficientCreditsClick
        // reports the same place.
        trackInsufficientCreditsImpression(id, productKey);

    }
}
