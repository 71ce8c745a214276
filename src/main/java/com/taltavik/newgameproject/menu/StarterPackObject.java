/*
 * Shows a popup sticker for a limited-time shop pack. The constructor picks the pack, preferring
 * the first last-chance pack over the first active one, and starts its animation. Each frame,
 * update eases a position value toward 0 or 1 and uses it as the root-bone scale, so the sticker
 * grows in and shrinks out. render draws the skeleton with the price and time labels. A tap on the
 * bounding box asks the shop for the cost. Any other tap closes the popup, after a confirmation
 * dialog for last-chance packs. Once closing finishes, the game view moves to the daily reward or
 * base screen.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DailyRewards;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.shop.ActivePacksAndTimeInfo;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class StarterPackObject implements AnimationEventListener {

    /**
     * Hashed animation names for the sticker skeleton; playPackAnimation maps each pack name to
     * one of these.
     */
    public static final int STARTER_PACK_INDIA      = PlatformService.hashString("starterPack_india");
    public static final int SUPER_SAVER_PACK_INDIA  = PlatformService.hashString("superSaverPack_india");
    public static final int HUNTER_PACK_INDIA       = PlatformService.hashString("hunterPack_india");

    public static final int BIG_SAVER_PACK          = PlatformService.hashString("bigSaverPack");
    public static final int HAMMER_PACK             = PlatformService.hashString("hammerPack");
    public static final int SUPPLY_PACK             = PlatformService.hashString("supplyPack");
    public static final int CHAMPIONS_PACK          = PlatformService.hashString("championsPack");
    public static final int KILLER_PACK             = PlatformService.hashString("killerPack");
    public static final int STARTER_PACK            = PlatformService.hashString("starterPack");
    public static final int WARRIOR_PACK            = PlatformService.hashString("warriorPack");
    public static final int SURVIVAL_PACK           = PlatformService.hashString("survivalPack");
    public static final int SUPER_SAVER_PACK        = PlatformService.hashString("superSaverPack");
    public static final int HUNTER_PACK             = PlatformService.hashString("hunterPack");
    public static final int ALIEN_PACK              = PlatformService.hashString("alienPack");
    public static final int UTILITY_PACK            = PlatformService.hashString("utilityPack");
    public static final int CASH_CURRENCY_PACK      = PlatformService.hashString("cashCurrencyPack");
    public static final int GOLD_CURRENCY_PACK      = PlatformService.hashString("goldCurrencyPack");
    public static final int GOLD_SUPPLY_PACK        = PlatformService.hashString("goldSupplyPack");
    public static final int CASH_SUPPLY_PACK        = PlatformService.hashString("cashSupplyPack");
    public static final int DESTRUCTION_PACK        = PlatformService.hashString("destructionPack");

    public static final int TODAYS_DEAL_60000_CASH  = PlatformService.hashString("todaysDeal_60000cash");
    public static final int TODAYS_DEAL_35000_CASH  = PlatformService.hashString("todaysDeal_35000cash");
    public static final int TODAYS_DEAL_GOLD_ONLY   = PlatformService.hashString("todaysDeal_goldOnly");
    public static final int TODAYS_DEAL_GOLD_LIVES  = PlatformService.hashString("todaysDeal_gold/lives");
    public static final int TODAYS_DEAL_UTILITY_ONLY = PlatformService.hashString("todaysDeal_utilityOnly");
    public static final int TODAYS_DEAL_CASH_GOLD     = PlatformService.hashString("todaysDeal_cash/gold");

    public static final int WEEKEND_DEAL_100000_CASH  = PlatformService.hashString("weekendDeal_100000cash");
    public static final int WEEKEND_DEAL_CASH_GOLD    = PlatformService.hashString("weekendDeal_cash/gold");
    public static final int WEEKEND_DEAL_GOLD_LIVES   = PlatformService.hashString("weekendDeal_gold/lives");
    public static final int WEEKEND_DEAL_GOLD_UTILITY = PlatformService.hashString("weekendDeal_gold/utility");

    public float textScale = 0.4f;
    public boolean released = false;
    public SkeletonResources resources = new SkeletonResources("Images/GUI/starterPack", 0.5f);
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public GameFont font;
    public GuiScreens screens;
    /**
     * Bones found by name in the constructor that anchor the centred price and time labels.
     */
    public Bone priceBone = null, timeBone = null;


    /**
     * currentPosition is eased toward targetPosition in update and used as the root scale: 0 is
     * fully shrunk and 1 is full size.
     */
    public float currentPosition;
    public float targetPosition;
    public ActivePacksAndTimeInfo packInfo;
    public boolean soundStarted;
    public boolean closing;

    public StarterPackObject(GuiScreens screens) {


        skeleton = new SpineSkeleton(this, resources);
        // The skeleton is placed at half of screenWidth horizontally and 0.6 of screenHeight vertically.
        skeleton.skeleton.setPosition(GameManager.screenWidth/2, GameManager.screenHeight*0.6f);
        collision = new CollisionSpine(skeleton.skeleton);
        if (font == null) {
            try {
                font = new GameFont("fonts/levelSelectAreaFont/levelSelectAreaFont");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.screens = screens;
        priceBone = skeleton.skeleton.findBone("bone3");
        timeBone = skeleton.skeleton.findBone("time");


        // If neither list has a pack, packInfo stays null and no animation starts; render,
        // onTapped and playPackAnimation all read packInfo.
        if (SidePacksManager.lastChancePacks.size() > 0) {
            packInfo = SidePacksManager.lastChancePacks.get(0);
            playPackAnimation();
        } else if (SidePacksManager.activePacks.size() > 0) {
            packInfo = SidePacksManager.getFirstActivePack();
            if (packInfo != null)
                playPackAnimation();
        }
    }

    public void releaseResources() {
        if (released)
            return;
        // released blocks a nested call during the release steps below and is cleared at the end,
        // so a later call runs the steps again on the nulled fields.
        released = true;
        if (screens != null)
            screens.release();
        screens = null;
        if (skeleton != null)
            skeleton.dispose();
        skeleton = null;

        if (collision != null)
            collision.release();
        collision = null;

        if (resources != null)
            resources.dispose();
        resources = null;

        if (font != null)
            font.dispose();
        font = null;

        priceBone = null;
        packInfo = null;
        timeBone = null;
        released = false;
    }

    public void onDialogResult(int result, int id) {

        // Dialog 2017 is the last-chance prompt from onTapped; result 0 expires the pack and
        // starts closing, and any other result leaves the popup open.
        if (id == 2017) {
            if (result == 0) {
                SidePacksManager.expirePack(packInfo.packId);
                startClosing();
            }
        }
    }


    public void render(PolygonSpriteBatch spriteBtach) {
        // The price is drawn at scale 0.5 and the time at 0.8. Each string is centred on its bone
        // by subtracting half its scaled width and half the scaled line height.
        textScale = 0.5f;
        SpineSkeleton.drawSkeleton(spriteBtach, skeleton.skeleton);
        // The label joins InformationCenter's price text and cost value for the pack name,
        // separated by a space.
        String price = InformationCenter.getPrice(packInfo.name) + " " + InformationCenter.getCostValue(packInfo.name, 100, 2);
        font.draw(spriteBtach, price, priceBone.getWorldX() - (textScale * font.measureWidth(price)) / 2,
                priceBone.getWorldY() - (textScale * font.getLineHeight()) / 2, textScale);

        textScale = 0.8f;
        String time = SidePacksManager.getAvailableLabel(packInfo.packId);

        font.draw(spriteBtach, time, timeBone.getWorldX() - (textScale * font.measureWidth(time)) / 2.0f, timeBone.getWorldY() - (textScale * font.getLineHeight()) / 2, textScale);
    }

    public void onTapped(int touchId, int x, int y) {
        // Taps on the attachment named boundingBox, ignoring case, request the item cost; every
        // other tap is a dismissal.
        if(collision.getAttachmentNameAt(x, y).equalsIgnoreCase("boundingBox")) {
            ShopManagerV2.getItemCost(packInfo.name, 100, 2);
        }else {
            // A last-chance pack is not closed directly: the Yes/No dialog 2017 is shown and
            // onDialogResult finishes the job.
            if (SidePacksManager.isLastChancePack(packInfo.packId)) {
                PlatformService.showDialogWithButtons(2017, "LAST CHANCE", "This is the last chance to receive this offer. \n Are you sure you want to turn it down?", new String[]{"Yes", "No"});
                return;
            }
            startClosing();
        }

    }

    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    public void playPackAnimation() {
        // Resetting to 0 with a target of 1 makes update grow the sticker in; e.g. it scales 0,
        // 0.1, 0.19, 0.271 over the first frames.
        currentPosition = 0f;
        targetPosition = 1f;
        int stickerAnimationID = 0;
        // Several names share an animation, e.g. pack60PercentOff and pack70PercentOff both use
        // STARTER_PACK. A name not listed gives 0.
        stickerAnimationID =
                packInfo.name.equals("pack60PercentOff") ? STARTER_PACK
                        : packInfo.name.equals("killerPackSticker") ? KILLER_PACK
                        : packInfo.name.equals("pack70PercentOff") ? STARTER_PACK
                        : packInfo.name.equals("pack70PercentOffIndia") ? STARTER_PACK_INDIA
                        : packInfo.name.equals("superSaverPack") ? SUPER_SAVER_PACK
                        : packInfo.name.equals("supplyPack") ? SUPPLY_PACK
                        : packInfo.name.equals("superSaverPackIndia") ? SUPER_SAVER_PACK_INDIA
                        : packInfo.name.equals("championsPacks") ? CHAMPIONS_PACK
                        : packInfo.name.equals("hunterPack") ? HUNTER_PACK
                        : packInfo.name.equals("hammerPack") ? HAMMER_PACK
                        : packInfo.name.equals("hunterPackIndia") ? HUNTER_PACK_INDIA
                        : packInfo.name.equals("bigSaverPack") ? BIG_SAVER_PACK
                        : packInfo.name.equals("ultraPackSticker") ? WARRIOR_PACK
                        : packInfo.name.equals("survivalPack") ? SURVIVAL_PACK
                        : packInfo.name.equals("utility") ? UTILITY_PACK
                        : packInfo.name.equals("alien") ? ALIEN_PACK
                        : packInfo.name.equals("cashComboPack") ? CASH_CURRENCY_PACK
                        : packInfo.name.equals("goldComboPack") ? GOLD_CURRENCY_PACK
                        : packInfo.name.equals("goldSupply") ? GOLD_SUPPLY_PACK
                        : packInfo.name.equals("cashSupply") ? CASH_SUPPLY_PACK
                        : packInfo.name.equals("destructionPack") ? DESTRUCTION_PACK
                        : packInfo.name.equals("cashDailyDeal1") ? TODAYS_DEAL_60000_CASH
                        : packInfo.name.equals("cashDailyDeal2") ? TODAYS_DEAL_35000_CASH
                        : packInfo.name.equals("goldDailyDeal1") ? TODAYS_DEAL_GOLD_ONLY
                        : packInfo.name.equals("goldDailyDeal2") ? TODAYS_DEAL_GOLD_LIVES
                        : packInfo.name.equals("utilityDailyDeal1") ? TODAYS_DEAL_UTILITY_ONLY
                        : packInfo.name.equals("goldCashDailyDeal1") ? TODAYS_DEAL_CASH_GOLD
                        : packInfo.name.equals("weekCashDeal") ? WEEKEND_DEAL_100000_CASH
                        : packInfo.name.equals("weekGoldCashDeal") ? WEEKEND_DEAL_CASH_GOLD
                        : packInfo.name.equals("weekGoldDeal") ? WEEKEND_DEAL_GOLD_LIVES
                        : packInfo.name.equals("weekgoldUtilityDeal") ? WEEKEND_DEAL_GOLD_UTILITY
                        : 0;

        skeleton.setAnimation( stickerAnimationID, true);
    }

    public final void startClosing() {
        // update keeps scaling down toward 0 and runs the screen switch once the scale reaches
        // 0.1.
        targetPosition = 0;
        closing = true;
    }

    public void update() {

        // The opening sound plays once per showing; soundStarted is cleared again when the close
        // finishes.
        if (!soundStarted) {
            soundStarted = true;
            SoundManager.playSoundSimple(380, false);
        }
        // Each frame moves 10% of the remaining gap; when closing from 1 the value is 0.9 to the
        // power n, which first falls to 0.1 or below after 22 frames.
        currentPosition = Utility.lerp(currentPosition, targetPosition, 0.1f);

        if (closing && currentPosition <= 0.1) {
            soundStarted = false;
            closing = false;
            // The daily reward screen follows only when DailyRewards is initialized and the view
            // is on the main menu; otherwise the view returns to its base screen. The early return
            // skips the skeleton update after the switch.
            if(DailyRewards.initialized && screens.gameView.viewId  == Constants.GUIScreenID.SCREEN_MAIN_MENU){
                screens.gameView.setScreen(new GuiScreenDailyReward(20000,null,screens.gameView));
            }else {
                screens.gameView.switchToBaseScreen();
            }
            return;
        }
        // Scale follows the eased position, and the collision bounds are refreshed after the
        // skeleton update so tap tests match the drawn size.
        skeleton.skeleton.getRootBone().setScale(currentPosition);
        skeleton.update();
        collision.updateBounds();
    }

    @Override
    public void animationEventOfSkeleton(int trackIdx, float normalizedTime, String eventString) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIdx, int animationID) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIdx) {

    }
}
