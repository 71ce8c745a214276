/*
 * Runs the rank-up popup. It reads the ranks still awaiting rewards from storage and, for each
 * one, fills a progress bar and plays a break effect. It then reveals that rank's rewards one or
 * two at a time and grants them when the claim area is pressed. Progress is held in the numbered
 * state field. update() moves it forward by advancing the bar and a 1.5 s timer, and
 * animationStateComplete() chains the next Spine animation when one ends. The skeletons and fonts
 * are static, so each new instance replaces the shared ones, and ScreenRankUp reads mainSkeleton
 * directly. The constructor only loads assets; loadPendingRanks() is what starts a sequence.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.newgameproject.shop.Cost;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

import java.io.IOException;

public class RankUpObject extends Entity {
    //animations IDS
    public static final int claimInAnim = PlatformService.hashString("claim_in");
    /**
     * Each animation name is hashed once, so it can be compared as an int against the IDs passed
     * to animationStateComplete() and against currentAnimationId.
     */
    public static final int claimOutAnim = PlatformService.hashString("claim_out");
    public static final int claimPressAnim = PlatformService.hashString("claim_press");
    public static final int congratulationInAnim = PlatformService.hashString("congratulation_in");
    public static final int idleRankUpAnim = PlatformService.hashString("idle_rankUp");
    public static final int panelInAnim = PlatformService.hashString("pannal_in");
    public static final int panelOutAnim = PlatformService.hashString("pannal_out");
    public static final int shakeAnim = PlatformService.hashString("shake");
    public static final int claimIdleAnim = PlatformService.hashString("claim_idle");
    /**
     * These are static: constructing another instance replaces them, and _deallocateStatic()
     * disposes whichever ones are current.
     */
    public static SpineSkeleton mainSkeleton, rewardSkeleton;
    public static SpineSkeleton secondRewardSkeleton;
    public static SpineSkeleton barSkeleton;
    /**
     * Holds the star glow data that each RewardAndAmount icon plays, so it must be loaded before
     * loadRewards() builds any rewards.
     */
    public static SkeletonResources glowResources;
    public static GameFont rankFont;
    public static GameFont titleFont;

    // target fill of the rank bar
    public float barTarget = 1;
    /**
     * Drawn stretched over the whole screen, behind the panel.
     */
    public Bitmap backgroundBitmap;

    //Main skeleton bones
    public Bone fillBone;
    public Bone rankBone;
    public Bone rank1Bone;
    public Bone claimBone;
    /**
     * fillBone's x places the first of two rewards and vfxBone's x places the second; vfxBone also
     * anchors the bar effect, and claimBone gives the height of the reward row.
     */
    public Bone vfxBone;

    /**
     * True while the break effect plays between batches of rewards. While it is true,
     * paintRewards() draws nothing and update() advances the effect skeletons instead of the icon
     * glows.
     */
    public boolean rewardsShown;
    /**
     * The rank at the head of pendingRanks, which is the one being presented.
     */
    public int pendingRank;
    /**
     * The level number painted in the text. It is pendingRank - 1 while the bar fills, becomes
     * pendingRank when the break effect ends, and is then the key for loading and removing that
     * rank's rewards.
     */
    public int currentLevel;
    /**
     * Where the reward effects are placed on each update; the second pair is set only when two or
     * more rewards are left.
     */
    public float rewardX, rewardY;
    public float secondRewardX, secondRewardY;
    /**
     * Moved toward barTarget by 0.01 per update, so filling from 0 to 1 takes 100 updates.
     * update() copies it to fillBone's x-scale, which makes it the drawn fill.
     */
    public float barProgress;
    /**
     * Root scale of the reward effects: 0 hides them at the start, 0.6 during the break over the
     * rank number, and 0.5 for the reward reveal.
     */
    public float rewardScale = 0;
    // 1 intro, 2 bar fill, 3 power-up break, 4 reward reveal, 5 rewards shown
    public int state;

    public GUIGameView view;
    public CollisionSpine collision;
    /**
     * Ranks parsed from storage. Index 0 is the current rank; it is removed once all of its
     * rewards are granted.
     */
    public ArrayList pendingRanks;
    /**
     * Counts the 1.5 s wait between the end of the break effect and the reward reveal.
     */
    public Timer timer;

    public RewardAndAmount reward;
    public RewardAndAmount secondReward;
    /**
     * The current rank's rewards that have not been granted yet. reward and secondReward are its
     * first two entries.
     */
    public ArrayList rewards;

    /**
     * Stops _deallocateClass() from re-entering itself while it runs.
     */
    public boolean disposed = false;

    public RankUpObject(GUIGameView view) {
        this.view = view;

        // This must run first, because the collision and bone lookups below read the main skeleton
        // it creates.
        loadAssets();

        collision = new CollisionSpine(mainSkeleton.skeleton);
        pendingRanks = new ArrayList();
        loadBones();
        // All three effect skeletons share BitmapCacher's additive VFX data, and loadAssets() has
        // already asked BitmapCacher to load it.
        rewardSkeleton = new SpineSkeleton(this, BitmapCacher.additiveVfxSkeleton);
        secondRewardSkeleton = new SpineSkeleton(this, BitmapCacher.additiveVfxSkeleton);
        barSkeleton = new SpineSkeleton(this, BitmapCacher.additiveVfxSkeleton);

        timer = new Timer(1.5f);
        rewards = new ArrayList();
    }

    /**
     * Disposes and clears every shared skeleton, font and resource. The null checks let it run
     * when nothing is loaded or when it is called again.
     */
    public static void _deallocateStatic() {
        if (mainSkeleton != null) mainSkeleton.dispose();
        mainSkeleton = null;

        if (rewardSkeleton != null) rewardSkeleton.dispose();
        rewardSkeleton = null;

        if (secondRewardSkeleton != null)
            secondRewardSkeleton.dispose();
        secondRewardSkeleton = null;

        if (barSkeleton != null) barSkeleton.dispose();
        barSkeleton = null;

        if (glowResources != null) glowResources.dispose();
        glowResources = null;

        if (rankFont != null) rankFont.dispose();
        rankFont = null;

        if (titleFont != null) titleFont.dispose();
        titleFont = null;

    }


    public static void _initStatic() {
        glowResources = null;
    }

    /**
     * Grants the one or two rewards on display and removes them from rewards, so the head of the
     * list becomes the next batch.
     */
    public final void giveRewards() {
        PlayerProfile.giveReward(reward.rewardName, reward.amountText);
        rewards.remove(reward);

        if (secondReward != null) {
            PlayerProfile.giveReward(secondReward.rewardName, secondReward.amountText);
            rewards.remove(secondReward);
        }
    }

    /**
     * Enters state 2 with an empty bar aiming for full, starts the looping bar effect, and shows
     * the glow attachment that updateBarFill() hides once the bar is full.
     */
    public final void startBarFill() {
        state = 2;
        barProgress = 0;
        barTarget = 1;
        barSkeleton.playAnimation(AdditiveVFX.RANK_UP_BAR_EFFECT, -1);
        mainSkeleton.skeleton.setAttachment("rankBarGlow", "rankBarGlow");
    }

    /**
     * Entered when claimInAnim ends; paintOnGUI() and update() then handle the reward icons.
     */
    public final void showRewards() {
        state = 5;
    }

    /**
     * Enters state 3 and plays the break once at 0.3 speed. When it finishes,
     * animationStateComplete() starts the timer.
     */
    public final void playPowerUpBreak() {
        state = 3;
        rewardSkeleton.setTimeScale(0.3f);
        rewardSkeleton.playAnimation(AdditiveVFX.POWER_UP_BREAK, 1);
    }

    /**
     * Builds rewards from the current level's reward table, skipping any key that contains "Crate"
     * once premium is unlocked, and puts the first one or two entries on display. It reads index
     * 0, so the table needs at least one usable entry.
     */
    public final void loadRewards() {
        DictionaryKeyValue rankRewards = PlayerRankInfo.getRankRewards(currentLevel);
        rewards.clear();

        Iterator iterator = rankRewards.keyIterator();
        while (iterator.advance()) {
            if (Game.premiumUnlocked && ((String) iterator.getCurrent()).contains("Crate"))
                continue;

            rewards.add(new RewardAndAmount((String) iterator.getCurrent(), (String) rankRewards.get(iterator.getCurrent())));
        }
        reward = (RewardAndAmount) rewards.get(0);

        if (rewards.size() > 1) {
            secondReward = (RewardAndAmount) rewards.get(1);
        }
    }

    /**
     * Starts a new sequence from the comma-separated list stored under "rankRewardsPending". For
     * example, "3,4" gives pendingRanks [3, 4], pendingRank 3 and currentLevel 2. It then resets
     * every skeleton, the bar, the timer and the reward scale, and plays panelInAnim in state 1.
     */
    public void loadPendingRanks() {
        String pendingRanksString = Storage.getString("rankRewardsPending", null);
        String[] pendingRanksSt = Utility.splitString(pendingRanksString, ",");
        pendingRanks.clear();

        for (String ids : pendingRanksSt) {
            pendingRanks.add(Integer.parseInt(ids));
        }
        pendingRank = (int) pendingRanks.get(0);
        currentLevel = pendingRank - 1;
        mainSkeleton.skeleton.setToSetupPose();
        mainSkeleton.playAnimation(panelInAnim, 1);
        // Bounds are refreshed here so hit tests match the setup pose before the first update.
        collision.updateBounds();

        barTarget = 0;
        fillBone.setScaleX(0);
        rewardSkeleton.skeleton.setToSetupPose();
        secondRewardSkeleton.skeleton.setToSetupPose();
        barSkeleton.skeleton.setToSetupPose();

        timer.setDurationSeconds(1.5f);
        timer.stop();
        rewardScale = 0;
        barTarget = 0;

        barProgress = 0;
        state = 1;
    }

    /**
     * Loads the panel skeleton, the star glow, both fonts and the background, then has
     * BitmapCacher load the additive effects at a 0.3 scale.
     */
    public final void loadAssets() {
        mainSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/rankUpAssests", 1));
        glowResources = new SkeletonResources("Images/GUI/rankUpAssests/glow", 0.7f);

        // If a font fails to load, only the stack trace is printed, and that static field keeps
        // its previous value.
        try {
            rankFont = new GameFont("fonts/rankUpFonts/rankFont/font");
            titleFont = new GameFont("fonts/rankUpFonts/titleFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }
        backgroundBitmap = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");

        BitmapCacher.vfxScale = 0.3f;
        BitmapCacher.loadAdditiveVfx(false);

    }

    /**
     * Runs when claimPressAnim ends. After granting the rewards on display, it either reveals the
     * next one or two, or, when the rank has none left, removes the rank from the profile and the
     * queue. It then goes on to the next rank's bar fill or closes the panel.
     */
    public final void advanceRewards() {
        giveRewards();
        reward = null;
        secondReward = null;

        if (rewards.size() > 0) {
            reward = (RewardAndAmount) rewards.get(0);

            if (rewards.size() >= 2) {
                secondReward = (RewardAndAmount) rewards.get(1);
            }

            // Hides the icons while the break plays. When the break ends, animationStateComplete()
            // sets this back to false and returns to claimIdleAnim, which shows the new batch.
            rewardsShown = true;
            rewardSkeleton.update();
            secondRewardSkeleton.update();
            startRewardAnimation();
            return;
        }

        PlayerProfile.removeRankReward(currentLevel);

        pendingRanks.removeAt(0);

        if (pendingRanks.size() > 0) {
            pendingRank = (int) pendingRanks.get(0);
            // The next rank starts from its previous level, just as it does in loadPendingRanks().
            currentLevel = pendingRank - 1;
            mainSkeleton.setAnimation(claimOutAnim, false);
            startBarFill();
        } else {
            mainSkeleton.playAnimation(panelOutAnim, 1);
        }
    }

    /**
     * Releases instance resources and clears the view's subviews. The static skeletons and fonts
     * are left for _deallocateStatic().
     */
    @Override
    public void _deallocateClass() {
        if (disposed) return;
        disposed = true;

        if (pendingRanks != null) pendingRanks.clear();
        pendingRanks = null;

        if (rewards != null) rewards.clear();
        rewards = null;

        if (collision != null) collision.release();
        collision = null;

        if (backgroundBitmap != null) backgroundBitmap.dispose();
        backgroundBitmap = null;
        if (view != null) view.clearSubViews();
        view = null;

        fillBone = null;
        rankBone = null;
        rank1Bone = null;
        claimBone = null;
        vfxBone = null;

        if (timer != null) timer.clearDead();
        timer = null;
        reward = null;
        secondReward = null;

        disposed = false;
    }

    /**
     * With two or more rewards left, the first sits at fillBone's x and the second at vfxBone's x,
     * both at claimBone's height; a single reward sits on claimBone. Each reward draws its glow,
     * then its icon centered on that point, then its amount at 0.8 scale, centered horizontally
     * and offset by half the icon's height.
     */
    public final void paintRewards(PolygonSpriteBatch spriteBatch) {
        if (rewardsShown) return;

        // Halving the measured width and then doubling it centers text drawn at scale 2 on the
        // middle of the screen; paintLevelText() uses the same pattern.
        titleFont.draw(spriteBatch, "YOUR REWARDS...", GameManager.screenWidth / 2 - ((titleFont.measureWidth("YOUR REWARDS...") / 2) * 2), mainSkeleton.skeleton.getRootBone().getWorldY() - (rankFont.getLineHeight() / 2), 2f);

        if (rewards.size() >= 2) {
            if (reward != null) {
                reward.iconSkeleton.skeleton.setPosition(fillBone.getWorldX(), claimBone.getWorldY());
                SpineSkeleton.drawSkeleton(spriteBatch, reward.iconSkeleton.skeleton);
                Bitmap.drawBitmap(spriteBatch, reward.icon, fillBone.getWorldX() - reward.icon.getWidth() / 2, claimBone.getWorldY() - reward.icon.getHeight() / 2);
                rankFont.draw(spriteBatch, reward.amountText, fillBone.getWorldX() - (rankFont.measureWidth(reward.amountText) * 0.8f / 2), claimBone.getWorldY() + (reward.icon.getHeight() / 2), 0.8f);
            }

            if (secondReward != null) {
                secondReward.iconSkeleton.skeleton.setPosition(vfxBone.getWorldX(), claimBone.getWorldY());
                SpineSkeleton.drawSkeleton(spriteBatch, secondReward.iconSkeleton.skeleton);
                Bitmap.drawBitmap(spriteBatch, secondReward.icon, vfxBone.getWorldX() - secondReward.icon.getWidth() / 2, claimBone.getWorldY() - secondReward.icon.getHeight() / 2);
                rankFont.draw(spriteBatch, secondReward.amountText, vfxBone.getWorldX() - (rankFont.measureWidth(secondReward.amountText) * 0.8f / 2), claimBone.getWorldY() + (secondReward.icon.getHeight() / 2), 0.8f);
            }
        } else {
            if (reward != null) {
                reward.iconSkeleton.skeleton.setPosition(claimBone.getWorldX(), claimBone.getWorldY());
                SpineSkeleton.drawSkeleton(spriteBatch, reward.iconSkeleton.skeleton);
                Bitmap.drawBitmap(spriteBatch, reward.icon, claimBone.getWorldX() - reward.icon.getWidth() / 2, claimBone.getWorldY() - reward.icon.getHeight() / 2);
                rankFont.draw(spriteBatch, reward.amountText, claimBone.getWorldX() - (rankFont.measureWidth(reward.amountText) * 0.8f / 2), claimBone.getWorldY() + (reward.icon.getHeight() / 2), 0.8f);
            }
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int trackIndex, float duration, String event) {

    }

    /**
     * Chains the sequence: each finished animation, identified by its hashed ID, starts the next
     * step.
     */
    @Override
    public void animationStateComplete(int state) {

        // The panel has closed. Unlocks are refreshed for ranks 1 through currentRank, then either
        // a starter pack is shown or the view returns to the base screen.
        if (state == panelOutAnim) {
            for (int i = 0; i < PlayerProfile.currentRank; i++) {
                InformationCenter.refreshItems(PlayerRankInfo.getRankUnlocks(i + 1));
            }

            if (!SidePacksManager.showNextStarterPack(view)) {
                view.switchToBaseScreen();
            }
            try {
                // Reaching rank 2 also clicks the selected scrollable button and sends GUI event
                // 8000. Any exception raised there is only printed.
                if (PlayerProfile.currentRank == 2) {
                    if (GUIButtonScrollable.selectedButton != null)
                        GUIButtonScrollable.selectedButton.onButtonClicked();
                    PolygonMap.getInstance().sendGUIExternalEvent(8000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (state == panelInAnim) {
            mainSkeleton.playAnimation(congratulationInAnim, 1);
            startBarFill();
        } else if (state == congratulationInAnim) {
            mainSkeleton.playAnimation(idleRankUpAnim, -1);
            barTarget = 1;
        } else if (state == AdditiveVFX.POWER_UP_BREAK) {
            // From here on, the level text and loadRewards() use the new rank.
            currentLevel = pendingRank;
            if (this.state == 3) {
                timer.start();
            } else if (this.state == 4) {
                mainSkeleton.playAnimation(claimInAnim, 1);
            } else {
                rewardsShown = false;
                mainSkeleton.playAnimation(claimIdleAnim, -1);
            }
        } else if (state == claimInAnim) {
            mainSkeleton.playAnimation(claimIdleAnim, -1);
            showRewards();
        } else if (state == claimOutAnim) {
            mainSkeleton.playAnimation(idleRankUpAnim, -1);
        } else if (state == claimPressAnim) {
            advanceRewards();
        }
    }

    /**
     * Starts the claim press only when the touched attachment is named "boundingbox" and the panel
     * is idling on the claim. A second touch during the press therefore does nothing.
     */
    public void onBoundingBoxEvent(int x, int y) {
        if (collision.getAttachmentNameAt(x, y).equalsIgnoreCase("boundingbox")) {
            if (mainSkeleton.currentAnimationId == claimIdleAnim) {
                mainSkeleton.playAnimation(claimPressAnim, 1);
            }
        }
    }

    public void onTouchReleased(int x, int y) {

    }

    /**
     * Looks up the bones by name in the current main skeleton. Layout reads them on each update,
     * so this lookup must follow any new mainSkeleton.
     */
    public final void loadBones() {
        fillBone = mainSkeleton.skeleton.findBone("fill");
        vfxBone = mainSkeleton.skeleton.findBone("vfx");
        rankBone = mainSkeleton.skeleton.findBone("rank");
        rank1Bone = mainSkeleton.skeleton.findBone("rank1");
        claimBone = mainSkeleton.skeleton.findBone("claim");
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    /**
     * Plays the break effect once at each reward slot at scale 0.5, using the same slots as
     * paintRewards(). It runs slower between batches (0.32) than at the first reveal (0.6).
     */
    public final void startRewardAnimation() {
        rewardScale = 0.5f;

        if (rewardsShown) {
            this.rewardSkeleton.setTimeScale(0.32f);
            secondRewardSkeleton.setTimeScale(0.32f);
        } else {
            rewardSkeleton.setTimeScale(0.6f);
            secondRewardSkeleton.setTimeScale(0.6f);
        }

        if (rewards.size() >= 2) {
            rewardX = fillBone.getWorldX();
            rewardY = claimBone.getWorldY();
            secondRewardX = vfxBone.getWorldX();
            secondRewardY = claimBone.getWorldY();
            rewardSkeleton.playAnimation(AdditiveVFX.POWER_UP_BREAK, 1);
            secondRewardSkeleton.playAnimation(AdditiveVFX.POWER_UP_BREAK, 1);
        } else {
            rewardX = claimBone.getWorldX();
            rewardY = claimBone.getWorldY();
            rewardSkeleton.playAnimation(AdditiveVFX.POWER_UP_BREAK, 1);
        }
    }

    /**
     * Draws the heading, then "LEVEL" and the number near 51% of the screen width. The number's
     * size and vertical offset follow rank1Bone's y-scale, so animating that bone resizes the
     * number.
     */
    public final void paintLevelText(PolygonSpriteBatch spriteBatch) {
        titleFont.draw(spriteBatch, "YOU HAVE MOVED TO", GameManager.screenWidth / 2 - ((titleFont.measureWidth("YOU HAVE MOVED TO") / 2) * 2), mainSkeleton.skeleton.getRootBone().getWorldY() - (rankFont.getLineHeight() / 2), 2f);
        rankFont.draw(spriteBatch, "LEVEL ", (GameManager.screenWidth * 0.51f) - rankFont.measureWidth("LEVEL ") / 2 - (rankFont.measureWidth("" + currentLevel) * 2) / 2, rankBone.getWorldY() - (rankFont.getLineHeight() / 2), 1f);
        rankFont.draw(spriteBatch, "" + currentLevel, (GameManager.screenWidth * 0.51f) + rankFont.measureWidth("LEVEL ") / 2 - (rankFont.measureWidth("" + currentLevel) / 2) * 2, rank1Bone.getWorldY() - (rankFont.getLineHeight() * 2f / 2.5f * rank1Bone.getScaleY()), 4f / 3f * rank1Bone.getScaleY());
    }

    public final void updateIntro() {

    }

    /**
     * The bar effect follows vfxBone while the fill moves.
     */
    public final void updateBarFill() {
        barProgress = Utility.moveTowards(barProgress, barTarget, 0.01f);
        barSkeleton.skeleton.setPosition(vfxBone.getWorldX(), vfxBone.getWorldY());
        barSkeleton.update();
        // The nonzero check stops a zero target from triggering the break at once. On reaching a
        // full bar, this hides the glow, shakes the panel and starts the break.
        if (barProgress == barTarget && barProgress != 0) {
            mainSkeleton.skeleton.setAttachment("rankBarGlow", null);
            mainSkeleton.playAnimation(shakeAnim, 1);
            playPowerUpBreak();
        }
    }

    /**
     * Saves the batch's blend functions and restores them at the end, so any blend set while
     * drawing skeletons does not carry over to later drawing.
     */
    @Override
    public void paintOnGUI(PolygonSpriteBatch spriteBatch) {
        int tempW = spriteBatch.getBlendSrcFunc();
        int tempH = spriteBatch.getBlendDstFunc();
        Bitmap.drawBitmapRotated(spriteBatch, backgroundBitmap, 0, 0, 0, 0, 0, GameManager.screenWidth, GameManager.screenHeight);
        SpineSkeleton.drawSkeletonAtOrigin(spriteBatch, mainSkeleton.skeleton, true);

        // Beyond the background and panel, each state adds its own layer: text and the bar effect
        // in 2, text and the break in 3, the reward effects in 4, and icons plus effects in 5.
        switch (this.state) {
            case 1:
                break;
            case 2:
                paintLevelText(spriteBatch);
                SpineSkeleton.drawSkeletonAtOrigin(spriteBatch, barSkeleton.skeleton, true);
                break;
            case 3:
                paintLevelText(spriteBatch);
                SpineSkeleton.drawSkeletonAtOrigin(spriteBatch, rewardSkeleton.skeleton, true);
                break;
            case 4:
                SpineSkeleton.drawSkeletonAtOrigin(spriteBatch, rewardSkeleton.skeleton, true);

                if (secondReward != null) {
                    SpineSkeleton.drawSkeletonAtOrigin(spriteBatch, secondRewardSkeleton.skeleton, true);
                }
                break;
            case 5:
                paintRewards(spriteBatch);
                SpineSkeleton.drawSkeletonAtOrigin(spriteBatch, rewardSkeleton.skeleton, true);
                if (secondReward != null) {
                    SpineSkeleton.drawSkeletonAtOrigin(spriteBatch, secondRewardSkeleton.skeleton, true);
                }
                break;
        }
        spriteBatch.setBlendFunction(tempW, tempH);
    }

    @Override
    public void update() {
        switch (this.state) {
            case 1:
                updateIntro();
                break;
            case 2:
                updateBarFill();
                break;
            case 3:
                // During the break, the effect sits over the rank number, 30 units right of
                // rank1Bone.
                rewardScale = 0.6f;
                rewardX = rank1Bone.getWorldX() + 30;
                rewardY = rank1Bone.getWorldY();
                rewardSkeleton.update();
                secondRewardSkeleton.update();

                // After the 1.5 s wait, the new level's rewards load and their reveal starts in
                // state 4.
                if (timer.advanceFrame()) {
                    timer.stop();
                    state = 4;
                    loadRewards();
                    startRewardAnimation();
                }
                break;
            case 5:
                // While the break runs between batches, only the effects advance; otherwise the
                // icons' star glows advance.
                if (rewardsShown) {
                    rewardSkeleton.update();
                    secondRewardSkeleton.update();
                } else {
                    if (reward != null) {
                        reward.iconSkeleton.update();
                    }

                    if (secondReward != null) {
                        secondReward.iconSkeleton.update();
                    }
                }
                break;
        }
        // These steps run in every state: the bar fill, the panel at 97% and 84% of the screen
        // center, and the reward effect placement.
        fillBone.setScaleX(barProgress);
        mainSkeleton.skeleton.setPosition((GameManager.screenWidth / 2) * 0.97f, (GameManager.screenHeight / 2) * 0.84f);
        rewardSkeleton.skeleton.getRootBone().setScale(rewardScale);
        rewardSkeleton.skeleton.setPosition(rewardX, rewardY);
        mainSkeleton.update();
        rewardSkeleton.update();

        if (secondReward != null) {
            secondRewardSkeleton.skeleton.getRootBone().setScale(rewardScale);
            secondRewardSkeleton.skeleton.setPosition(secondRewardX, secondRewardY);
            secondRewardSkeleton.update();
        }
        // Refreshed on each update so touch hit tests follow the animated panel.
        collision.updateBounds();
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPostion) {


    }


    @Override
    public void resetEntity() {

    }

    /**
     * One reward entry, with an icon loaded from the rewards folder by reward name and a looping
     * "stars" glow.
     */
    public class RewardAndAmount {
        public String rewardName;
        public String amountText;
        public Bitmap icon;
        public SpineSkeleton iconSkeleton;

        public RewardAndAmount(String rewardName, String amountText) {
            this.rewardName = rewardName;
            this.amountText = amountText;

            // Once premium is unlocked, premium currency is given as regular currency instead,
            // with its amount passed through Cost.scaleByGame(). amountText must then be an
            // integer string.
            if (Game.premiumUnlocked && rewardName.equalsIgnoreCase("PremiumCurrency")) {
                this.rewardName = "RegularCurrency";
                this.amountText = (int) Cost.scaleByGame(Integer.parseInt(this.amountText)) + "";
                rewardName = this.rewardName;
            }
            icon = new Bitmap("Images/GUI/rankUpAssests/rewards/" + rewardName);
            iconSkeleton = new SpineSkeleton(null, glowResources);
            iconSkeleton.playAnimationByName("stars", -1);
        }

    }
}
