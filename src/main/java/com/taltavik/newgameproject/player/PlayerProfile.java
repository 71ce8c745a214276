/*
 * Holds the player's persistent profile as static fields and keeps most of them in step with
 * Storage string keys: loot crate counts, stamina, energy drinks, rank and XP, audio and vibration
 * settings, best waves and lives. loadProfile reads these back at startup and grants one common
 * crate on first run, while most setters and add/remove methods write the new value straight back
 * to Storage. addXp drives rank progression through PlayerRankInfo and appends each newly reached
 * rank to a comma-separated pending list. grantRankRewards later turns that list into currency,
 * gadgets and unlocks via giveReward. PlayerRankInfo must have loaded its ranks before addXp or
 * grantRankRewards is called.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.InGameRankCalculater;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewGunTry;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.interfaces.AudioFocusListener;

public class PlayerProfile {
    public static boolean musicEnabled = true;
    public static int stamina = 1;
    public static int currentRank = 1;
    public static float xp = 0;
    /**
     * Upper bound enforced by addStamina; refillEnergyBar adds this full amount.
     */
    public static int maxStamina = 10;
    public static int controllerPreference;
    /**
     * Comma-terminated list of ranks whose rewards are still waiting, for example "2,3,".
     */
    public static String rankRewardsPending = "";
    public static boolean profileLoaded = false;
    public static boolean vibrationEnabled = true;
    /**
     * Set to 2 or 1 only by refreshCashMultiplier, and 0 until that first runs.
     */
    public static int cashMultiplier;
    public static int bestWave;
    public static int bestWaveMercenary;
    public static int bestWaveTimeTrial;
    public static int bestWaveBossRush;
    public static int commonLootCrates;
    public static int rareLootCrates;
    public static int legendaryLootCrates;
    public static int totalGadgetsPurchased;
    public static boolean hasVisitedCrate;
    public static boolean hasVisitedRareCrate;
    public static float pendingMultiplier;
    public static float sfxMultiplier = 1.0f;
    public static float musicMultiplier = 1.0f;
    public static int energyDrinks;
    public static int lives;
    public static String playerId = "P1";
    public static int sessionCount;
    public static boolean diagonalShootingEnabled;
    public static boolean fullscreenMode;

    /**
     * rewardCount is parsed once as a float and cast to int for gadget counts, so "2.7" yields 2
     * gadgets. ENERGYDRINK alone re-parses it with Integer.parseInt, which throws
     * NumberFormatException on a decimal string. A name known to InformationCenter with a count of
     * exactly 1 is unlocked as an item. Any other count falls through to the switch, where the
     * name is upper-cased so matching is case-insensitive.
     */
    public static void giveReward(String rewardName, String rewardCount)
    {
        float count = Float.parseFloat(rewardCount);
        Debug.logInfo("giveReward: " + rewardName + ", count: " + count);
        if(InformationCenter.exists(rewardName) && count == 1)
        {
            InformationCenter.unlockItem(rewardName);
        }
        else
            switch (rewardName.toUpperCase()) {
                case "HEALTHPACK":
                    // health packs grant nothing here
                    break;

                case "PREMIUMCURRENCY":
                    // The second argument selects the wallet: 0 here for premium and 1 below for
                    // regular currency, matching the other addCurrency calls in this class.
                    PlayerWallet.addCurrency(count, 0);
                    break;

                case "REGULARCURRENCY":
                    PlayerWallet.addCurrency(count, 1);
                    break;

                case "ADRENALINE":
                case "ADRENALINEPACK":
                    PlayerInventory.addAdrenaline((int)count, true, null);
                    break;

                case "AIRSTRIKE":
                    PlayerInventory.addAirStrike((int)count, true, null);
                    break;

                case "ENERGYDRINK":
                    PlayerProfile.addEnergyDrinks(Integer.parseInt(rewardCount));
                    break;

                case "REFILLENERGYBAR":
                    PlayerProfile.refillEnergyBar();
                    break;

                case "CHASERDRONE":
                    PlayerInventory.addChaserDrone((int)count, true, null);
                    break;

                case "HEAVYDRONE":
                    PlayerInventory.addHeavyDrone((int)count, true, null);
                    break;

                case "LIVES":
                    PlayerProfile.addLives((int) count);
                    break;

                case "MGDRONE":
                case "MACHINEGUNDRONE":
                    PlayerInventory.addMachineGunDrone((int)count, true, null);
                    break;

                default:
                    // Unknown names are only logged at level 4, and nothing is granted.
                    Debug.logWithLevel("REWARD NOT FOUND: " + rewardName.toUpperCase() + ", " + count, (short) 4);
            }
    }

    public static boolean isMusicEnabled()
    {
        return musicEnabled;
    }

    public static boolean hasStamina(int amount)
    {
        return stamina >= amount;
    }

    /**
     * Raises the rank by exactly one, fires a tracked event on reaching ranks 5, 10, 15, 20 and
     * 25, and persists the new rank as a string. XP is left for the caller to adjust.
     */
    public static void advanceRank()
    {
        currentRank++;

        switch (currentRank)
        {
            case 5: Game.trackEvent("CgkI24a4iNEJEAIQJw");break;

            case 10: Game.trackEvent("CgkI24a4iNEJEAIQKA");break;

            case 15: Game.trackEvent("CgkI24a4iNEJEAIQKQ");break;

            case 20: Game.trackEvent("CgkI24a4iNEJEAIQKg");break;

            case 25: Game.trackEvent("CgkI24a4iNEJEAIQKw");break;
        }

        Storage.putString("currentRank", currentRank + "");
    }

    public static void incrementSessionCount()
    {
        sessionCount++;
    }

    public static boolean isVibrationEnabled()
    {
        return vibrationEnabled;
    }

    /**
     * Audibility depends only on the stored multiplier, not on the musicEnabled flag.
     */
    public static boolean isMusicAudible()
    {
        return musicMultiplier != 0;
    }

    public static boolean isSfxAudible() {
        return sfxMultiplier != 0;
    }

    /**
     * Every count is parsed with Integer.parseInt or Float.parseFloat, so a stored value that is
     * not a number string throws and aborts the rest of the load. Defaults apply when a key is
     * absent: 3 stamina, 1 energy drink, rank 1, 0 XP and full volume for both multipliers.
     */
    public static void loadProfile()
    {
        InGameRankCalculater.initTable();
        commonLootCrates = Integer.parseInt(Storage.getString("commonLootCrate", "0"));
        rareLootCrates = Integer.parseInt(Storage.getString("rareLootCrate", "0"));
        legendaryLootCrates = Integer.parseInt(Storage.getString("legendaryLootCrate", "0"));
        hasVisitedCrate = Boolean.parseBoolean(Storage.getString("hasPlayerVistedCrate", "false"));
        hasVisitedRareCrate = Boolean.parseBoolean(Storage.getString("hasPlayerVistedCrateRare", "false"));
        // The freeCommonCrate flag makes the free common crate a first-run gift. The flag is
        // stored before the crate is added, and addCommonLootCrates persists the new count at
        // once.
        if(Boolean.parseBoolean(Storage.getString("freeCommonCrate", "false")) == false)
        {
            Storage.putString("freeCommonCrate", "true");
            PlayerProfile.addCommonLootCrates(1);
        }
        totalGadgetsPurchased = Integer.parseInt(Storage.getString("total_gadgets_purchased", "0"));
        // Falls back to 3 when nothing was saved; see loadControllerPreference.
        controllerPreference = Integer.parseInt(loadControllerPreference());

        Storage.getString("prologuePlayed", "false").equals("true");
        profileLoaded = true;
        bestWave = Integer.parseInt(Storage.getString("BestWave", "0"));
        bestWaveMercenary = Integer.parseInt(Storage.getString("BestWave_Mercenary", "0"));
        bestWaveTimeTrial = Integer.parseInt(Storage.getString("BestWave_TimeTrial", "0"));
        bestWaveBossRush = Integer.parseInt(Storage.getString("BestWaveBossRush", "0"));

        stamina = Integer.parseInt(Storage.getString("storageStamina", "3"));
        energyDrinks = Integer.parseInt(Storage.getString("storageEnergyDrink", "1"));

        currentRank = Integer.parseInt(Storage.getString("currentRank", "" + 1));
        xp = Float.parseFloat(Storage.getString("xp", "" + 0));

        // Lives are not read from Storage, so each load starts at 3.
        lives = 3;

        sfxMultiplier = Float.parseFloat(Storage.getString("storageSFXMultiplier", "1"));
        musicMultiplier = Float.parseFloat(Storage.getString("storageMusicMultiplier", "1"));

        diagonalShootingEnabled = Boolean.parseBoolean(Storage.getString("storageDiagonalShooting", "false"));

        // Fullscreen always starts off on load, and the display mode is applied to match.
        fullscreenMode = false;
        PlatformService.applyDisplayMode();

        if(getLives() <= 0)
            resetLives();

        setPlayerIdFromStorage(PlayerProfile.playerId);

        if (!profileLoaded)
        {
            resetProgress();
        }

    }

    /**
     * Sets the multiplier to 2 while the doubleCash item is visible in InformationCenter and to 1
     * otherwise. The value is cached, so this must be rerun after that item's visibility changes.
     */
    public static void refreshCashMultiplier() {
        cashMultiplier = InformationCenter.isVisible("doubleCash") ? 2 : 1 ;
    }

    public static void decrementLives()
    {
        lives--;
    }

    /**
     * Draws only when Debug.topLevelDebug is set. Lines start at 60% of screen width and 20% of
     * height, and each line's y grows by 25, so the sixth line sits at 0.2 × height + 125.
     */
    public static void drawDebugInfo(PolygonSpriteBatch polygonSpriteBatch)
    {
        if(!Debug.topLevelDebug)
            return;
        ArrayList<String> strings = new ArrayList<>();
        strings.add("Lives: " + getLives());
        strings.add("MG Drone: " + PlayerInventory.getGadgetCountByName("machineGunDrone", null));
        strings.add("Heavy Drone: " + PlayerInventory.getGadgetCountByName("heavyDrone", null));
        strings.add("ChaserF Drone: " + PlayerInventory.getGadgetCountByName("chaserDrone", null));
        strings.add("Adrenaline: " + PlayerInventory.getGadgetCountByName("adrenaline", null));
        strings.add("Airstrike: " + PlayerInventory.getGadgetCountByName("airstrike", null));

        for (int i = 0; i < strings.size(); i++) {
            Bitmap.drawTextScaled(polygonSpriteBatch, strings.get(i), GameManager.screenWidth * 0.6f, GameManager.screenHeight * 0.2f + i * 25, 1f);
        }
    }

    /**
     * Crate getters report 0 whenever premium is unlocked, while the stored count is kept; the
     * rare and legendary getters below follow the same rule.
     */
    public static int getCommonLootCrates()
    {
        if(Game.premiumUnlocked)
            return 0;
        else
            return commonLootCrates;
    }

    public static int getLegendaryLootCrates()
    {
        if(Game.premiumUnlocked)
            return 0;
        else
            return legendaryLootCrates;
    }

    public static int getRareLootCrates()
    {
        if(Game.premiumUnlocked)
            return 0;
        else
            return rareLootCrates;
    }


    /**
     * addStamina caps stamina at maxStamina, so adding the full maximum fills the bar from any
     * non-negative level. The recharger is then updated to match.
     */
    public static void refillEnergyBar()
    {
            addStamina(maxStamina);
            StaminaRecharger.updateRecharge();
    }

    /**
     * Rebuilds the pending list from Storage rather than from the cached field and drops every
     * entry equal to the given rank. Each kept entry is written back followed by a comma, so a
     * kept 5 becomes "5,".
     */
    public static void removeRankReward(int currentRank)
    {
        String[] newRankRewards = Utility.splitString(Storage.getString("rankRewardsPending",""), ",");
        String remainingRankRewards="";

        for(int i=0; i<newRankRewards.length; i++)
        {
            if(!newRankRewards[i].equals(currentRank +""))
            {
                remainingRankRewards+=newRankRewards[i]+",";
            }
        }

        setRankRewardsPending(remainingRankRewards);
    }

    public static void resetLives()
    {
        GameMode currentMode = LevelInfo.currentGameMode;

        // modes other than 1001 and boss modes bring their own life count
        if (currentMode != null && currentMode.modeId != 1001 && !currentMode.bossMode)
        {
            lives = currentMode.lives;
            return;
        }

        // This default of 3 also covers the case where no game mode is set.
        lives = 3;
    }

    public static void resetSessionCount()
    {
        sessionCount = 0;
    }

    /**
     * Clears wallet balances, XP, rank and pending rewards. Of these, only the pending list is
     * written to Storage here; xp and currentRank are saved the next time addXp or advanceRank
     * runs.
     */
    public static void resetProgress() {
        PlayerWallet.clearBalances();
        xp = 0;
        currentRank = 1;
        setRankRewardsPending("");
        lives = 3;
    }

    /**
     * Returned as a string, which loadProfile parses, so the stored value must be an integer
     * string.
     */
    public static String loadControllerPreference()
    {
        return Storage.getString("controllerPreference", "3");
    }

    /**
     * Checks run in order and the first match wins. First come the three like keys, compared
     * case-insensitively, then "guntry", then substring matches for the ad-return premium and
     * stamina types, then any InformationCenter item. Each like reward stores "done" under its own
     * key. A name that matches none of these grants nothing.
     */
    public static void grantStoreReward(String rewardName)
    {
        if(rewardName.equalsIgnoreCase(StoreConstants.FreePremiumCurrency.facebookLikeKey))
        {
            PlayerWallet.addCurrency(StoreConstants.FreePremiumCurrency.likeRewardAmount, 0);
            Storage.putString(StoreConstants.FreePremiumCurrency.facebookLikeKey, "done");
        }
        else if(rewardName.equalsIgnoreCase("guntry"))
        {
            ViewGunTry.openGunTryView();
        }
        else if(rewardName.equalsIgnoreCase(StoreConstants.FreePremiumCurrency.twitterLikeKey))
        {
            PlayerWallet.addCurrency(StoreConstants.FreePremiumCurrency.likeRewardAmount, 0);
            Storage.putString(StoreConstants.FreePremiumCurrency.twitterLikeKey, "done");
        }
        else if(rewardName.equalsIgnoreCase(StoreConstants.FreePremiumCurrency.youtubeLikeKey))
        {
            PlayerWallet.addCurrency(StoreConstants.FreePremiumCurrency.likeRewardAmount, 0);
            Storage.putString(StoreConstants.FreePremiumCurrency.youtubeLikeKey, "done");
        }
        else if(rewardName.contains(StoreConstants.RewardsOnAdReturn.premiumCurrencyRewardType))
        {
            PlayerWallet.addCurrency(StoreConstants.RewardsOnAdReturn.premiumRewardAmount, 0);
            PlatformService.showInfoDialog("Thank You", "You received "+ GameFont.separator + " "+  StoreConstants.RewardsOnAdReturn.premiumRewardAmount);
        }
        else if(rewardName.contains(StoreConstants.RewardsOnAdReturn.staminaRewardType))
        {
            PlayerProfile.addStamina(StoreConstants.RewardsOnAdReturn.staminaRewardAmount);
            PlatformService.showInfoDialog("Thank You", "You received # # #");
        }
        else if(InformationCenter.hasItem(rewardName))
        {
            InformationCenter.unlockItem(rewardName);
            // For unlocked items, the thank-you dialog appears only when the name contains "Gold"
            // or "Cash" (case-sensitive). Other items are unlocked without a dialog.
            if (rewardName.contains("Gold"))
            {
                PlatformService.showInfoDialog("Thank You", "You received "+GameFont.separator+" "+  StoreConstants.RewardsOnAdReturn.premiumRewardAmount);
            }
            else if (rewardName.contains("Cash"))
            {
                PlatformService.showInfoDialog("Thank You", "You received  "+ InformationCenter.getItemText(0, rewardName));
            }
        }
    }

    public static void saveCommonLootCrates()
    {
        Storage.putString("commonLootCrate", commonLootCrates+"");
    }

    public static void saveControllerPreference()
    {
        Storage.putString("controllerPreference", controllerPreference +"");
    }

    public static void saveLegendaryLootCrates()
    {
            Storage.putString("legendaryLootCrate", legendaryLootCrates+"");
    }

    public static void saveRareLootCrates()
    {
            Storage.putString("rareLootCrate", rareLootCrates+"");
    }

    /**
     * Updates the cached list and persists it under the same key, which addXp and removeRankReward
     * read back.
     */
    public static void setRankRewardsPending(String rankRewardsPending)
    {
        PlayerProfile.rankRewardsPending = rankRewardsPending;
        Storage.putString("rankRewardsPending", PlayerProfile.rankRewardsPending);
    }

    public static void setLives(int lives) {
        PlayerProfile.lives = lives;
    }

    public static void setPlayerId(String playerId)
    {
        PlayerProfile.playerId = playerId;
    }

    /**
     * Each add and remove crate method changes the count by the given amount and saves at once.
     * Counts have no bounds check, so removing more crates than are held makes the count negative.
     */
    public static void addCommonLootCrates(int num)
    {
        commonLootCrates+=num;
        PlayerProfile.saveCommonLootCrates();
    }

    /**
     * Enabling refreshes the display mode and disabling re-applies it. Either way the choice is
     * saved as "true" or "false".
     */
    public static void setFullscreenMode(boolean enabled)
    {
        fullscreenMode = enabled;
        if(fullscreenMode)
            PlatformService.refreshDisplayMode();
        else
            PlatformService.applyDisplayMode();
        Storage.putString("storageFullscreenMode", "" + fullscreenMode);
    }

    /**
     * A negative num is allowed; useEnergyDrink passes -1 to spend one drink.
     */
    public static void addEnergyDrinks(int num)
    {
        energyDrinks+=num;
        Storage.putString("storageEnergyDrink", energyDrinks+"");
    }

    public static void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
    }

    public static void addLegendaryLootCrates(int num)
    {
        legendaryLootCrates+=num;
        PlayerProfile.saveLegendaryLootCrates();
    }

    /**
     * The volume is clamped to 0..1 for playback, but the raw argument is what gets saved, so 1.5
     * plays at 1 and is stored as "1.5". With a positive volume and save set, music restarts at
     * once when it is already enabled; otherwise it waits for audio focus. onComplete runs only on
     * those save paths, never when save is false or the volume is 0.
     */
    public static void setMusicVolume(float musicVolume, boolean save, Runnable onComplete)
    {
        musicMultiplier = Utility.clamp(0, 1, musicVolume);

        if (musicMultiplier > 0) {
            if(save) {
                if(musicEnabled)
                {
                    MusicManager.fadeOutMusic();
                    if (onComplete != null) {
                        onComplete.run();
                    }
                }
                else {
                    // music starts only once audio focus has been granted
                    ExtensionManager.requestAudioFocusAsync(new AudioFocusListener() {
                        @Override
                        public void onAudioFocusChanged(int focusChange) {
                            // The focus callback may arrive off the render thread, so the restart
                            // and the enabling are posted to the libGDX application thread.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    MusicManager.fadeOutMusic();
                                    PlayerProfile.setMusicEnabled(true);
                                    if (onComplete != null) {
                                        onComplete.run();
                                    }
                                }
                            });
                        }
                    });
                }
            }
            else {
                MusicManager.fadeOutMusic();
            }
        } else {
            MusicManager.stopMusic();
        }
        if(save) {
            // storageMusic records only whether the clamped volume is above zero.
            Storage.putString("storageMusic", "" + (musicMultiplier > 0));
            Storage.putString("storageMusicMultiplier", musicVolume + "");
        }
    }

    public static void addLives(int lives)
    {
        PlayerProfile.lives += lives;
    }

    public static void setPlayerIdFromStorage(String playerId) {
        PlayerProfile.playerId = playerId;
    }

    public static void addRareLootCrates(int num)
    {
        rareLootCrates+=num;
        PlayerProfile.saveRareLootCrates();
    }

    /**
     * Playback uses the clamped value while the raw argument is saved. storageSFX tests the raw
     * volume, so -0.5 clamps to 0 and stores "false". A clamped volume of zero also stops sounds
     * already playing.
     */
    public static void setSfxVolume(float sfxVolume)
    {
        sfxMultiplier = Utility.clamp(0, 1, sfxVolume);
        if (sfxMultiplier == 0) {
            SoundManager.stopAllSounds();
        }
        Storage.putString("storageSFX", "" + (sfxVolume > 0));
        Storage.putString("storageSFXMultiplier", sfxVolume + "");
    }

    /**
     * Stamina is capped only from above, so a negative num can push it below zero: 2 with num -5
     * gives -3.
     */
    public static void addStamina(int num) {
        stamina += num;
        if(stamina > maxStamina)
        {
            stamina = maxStamina;
        }
        Storage.putString("storageStamina", stamina + "");
    }

    public static int getStamina()
    {
        return stamina;
    }

    public static void applyRankReward(String rankReward) {
    }

    /**
     * At the top rank nothing is added. Otherwise XP accumulates, and each loop pass spends the
     * next rank's requirement, so one large gain can climb several ranks. With at least four
     * ranks, 0 XP and thresholds of 100 and 150 for ranks 2 and 3, adding 300 reaches rank 3 with
     * 50 XP left. Reaching the final rank sets XP to zero.
     */
    public static void addXp(float xp2) {

        int nextRank = currentRank + 1;

        if (nextRank > PlayerRankInfo.getRankCount())
        {
            return;
        }

        xp += xp2;

        float nextRankXP = PlayerRankInfo.getRankXp(nextRank);

        while (xp >= nextRankXP) {

            advanceRank();

            xp -= nextRankXP;

            // The list is built from the stored string rather than the cached field and appended
            // with a trailing comma, so it reads "2," and then "2,3,".
            rankRewardsPending = Storage.getString("rankRewardsPending", "") + currentRank+",";

            setRankRewardsPending(rankRewardsPending);
            Storage.putString("rankRewardsPending", rankRewardsPending);

            nextRank = currentRank + 1;

            if (nextRank > PlayerRankInfo.getRankCount())
            {
                xp = 0;
                break;
            }

            nextRankXP = PlayerRankInfo.getRankXp(nextRank);
        }
        Storage.putString("xp", xp + "");
    }

    public static int getLives() {
        return lives;
    }

    /**
     * With a drink in stock, it spends one and refills stamina, saving pause progress when the
     * current view is 500 and its active screen is 401. With none, it opens a coin purchase for an
     * energy drink and passes the button's name when a button is given.
     */
    public static void useEnergyDrink(GUIButtonAbstract button) {
        if (PlayerProfile.getEnergyDrinks() > 0)
        {
            PlayerProfile.addEnergyDrinks(-1);
            PlayerProfile.refillEnergyBar();
            if(GameManager.currentView!=null && GameManager.currentView.viewId==500 && ViewGameplay.activeScreen.id == 401)
                ScreenPause.saveProgress();
        }
        else
        {
            if (button == null)
            {
                ShopManagerV2.confirmPurchaseWithCoins(StoreConstants.Gadgets.energyDrinkGadget, null);
            }
            else
            {
                ShopManagerV2.confirmPurchaseWithCoins(StoreConstants.Gadgets.energyDrinkGadget, button.name);
            }
        }
    }



    /**
     * Takes a comma-separated rank list like the pending string, and each entry must parse as an
     * integer rank between 1 and the rank count. Rewards for every listed rank go through
     * giveReward, and unlocks are passed to applyRankReward. The stored pending list is cleared
     * afterwards, including any ranks that were not in the argument.
     */
    public static void grantRankRewards(String rankRewards) {
        if(rankRewards==null || rankRewards.equals("")) {
            return;
        }
        String[] newRankRewards = Utility.splitString(rankRewards, ",");

        for(int i=0; i<newRankRewards.length; i++)
        {
            int currentRank = Integer.parseInt(newRankRewards[i]);
            DictionaryKeyValue<String, String> rankRewardsData = PlayerRankInfo.getRankRewards(currentRank);
            String[] unlocks = PlayerRankInfo.getRankUnlocks(currentRank);

            Iterator iterator = rankRewardsData.keyIterator();
            while (iterator.advance()) {
                String key = (String) iterator.getCurrent();
                String value = rankRewardsData.get(key);
                giveReward(key, value);
            }

            for(int j=0; j<unlocks.length; j++)
                applyRankReward(unlocks[j]);
        }

        setRankRewardsPending("");
    }

    public static void onRewardClaimed(int rewardIndex) {
    }

    /**
     * Acts only at rank 1 and grants that rank's rewards; through grantRankRewards it also clears
     * the pending list.
     */
    public static void grantFirstRankReward()
    {
        if(currentRank == 1) {
            PlayerProfile.grantRankRewards(currentRank + "");
        }
    }

    public static int getMaxStamina()
    {
        return maxStamina;
    }

    public static void removeCommonLootCrates(int count) {
        commonLootCrates-=count;
        saveCommonLootCrates();
    }

    public static void removeLegendaryLootCrates(int count) {
        legendaryLootCrates-=count;
        saveLegendaryLootCrates();
    }

    public static void removeRareLootCrates(int count) {
        rareLootCrates-=count;
        saveRareLootCrates();
    }

    public static float getMusicMultiplier() {
        return musicMultiplier;
    }

    public static void setMusic(boolean enabled, boolean save, Runnable onComplete)
    {
        setMusicVolume(enabled ? 1 : 0, save, onComplete);
    }

    public static void setSfx(boolean enabled)
    {
        setSfxVolume(enabled ? 1 : 0);
    }

    public static void setVibrationEnabled(boolean enabled)
    {
        vibrationEnabled = enabled;
        Storage.putString("storageVibration", enabled + "");
    }

    public static int getEnergyDrinks() {
        return energyDrinks;
    }

    public static String getPlayerId() {
        return playerId;
    }

    public static int getSessionCount() {
        return sessionCount;
    }

    public static float getSfxMultiplier() {
        return sfxMultiplier;
    }
}
