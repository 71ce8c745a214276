/*
 * Keeps level-wide scoring state in static fields shared by every caller: kill counters by
 * category, hits, deaths, coins, the kill streak, a level timer and an accuracy tracker.
 * resetLevel must run before a level so that levelTimer exists, since startTimer, updateTimer,
 * pauseTimer, resumeTimer and getElapsedTime dereference it without a null check, while update and
 * onLevelFinished test for null. Gameplay code feeds counts in through onEnemyKilled,
 * incrementHitCount, incrementCoins and the AccuracyTracker, and calculateScore turns mission
 * progress, level coins and remaining health into one number at level end. The coin total goes to
 * Storage under one key, and the send methods report currency and booster events to analytics.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.guns.HammerGun;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ScoreManager {
    public static int bonusPoints;
    public static int primaryKills, secondaryKills, specialKills, regularKills;
    public static Timer levelTimer;

    public static int hitCount;
    public static int deaths;
    /**
     * levelCoins counts pickups in the current level; coins is the running total that saveCoins
     * and setCoins write to storage, starting at 200 until setCoins replaces it.
     */
    public static int levelCoins=0;
    public static int coins = 200;
    public static int killStreak;

    public static AccuracyTracker accuracy = new AccuracyTracker();

    public static void startTimer(){
        levelTimer.start();
    }

    /**
     * Pays out combo XP, then may return early to open a sub-screen, in which case the timer is
     * not advanced on this call. Both checks need no active screen, so a call made while the help
     * or continue screen is showing falls through to the timer advance.
     */
    public static void onLevelFinished(){
        ComboManager.collectXp();

        // Boss modes go to the help screen when the selected area can be unlocked; mode id 1009
        // goes to the continue screen once the HUD reports time up.
        if(LevelInfo.currentGameMode.bossMode && ViewGameplay.activeScreen == null){
            if(AreaInfo.canUnlockSelectedArea()){
                ViewGameplay.switchScreen(ViewGameplay.helpScreen);
                return;
            }
        }else if(LevelInfo.currentGameMode.modeId == 1009 && ViewGameplay.activeScreen == null){
            if(HUDManager.isTimeUp()){
                ViewGameplay.switchScreen(ViewGameplay.continueScreen);
                return;
            }
        }
        if(levelTimer != null) levelTimer.advanceFrame();
    }

    /**
     * Sets levelTimer to null, so resetLevel must run before any timer method is used again;
     * specialKills, regularKills, levelCoins, coins and killStreak keep their values here.
     */
    public static void resetScores() {
        bonusPoints = 0;
        primaryKills = 0;
        secondaryKills = 0;
        levelTimer = null;
        hitCount = 0;
        deaths = 0;
        accuracy = new AccuracyTracker();
    }

    public static void addBonus(int bonus) { bonusPoints += bonus; }

    /**
     * Zeroing levelCoins through setLevelCoins also clears killStreak; coins already grew
     * alongside levelCoins, so only the total is persisted, as a decimal string.
     */
    public static void saveCoins(){
        setLevelCoins(0);
        Storage.putString("CoinsCollected", coins+"");
    }

    /**
     * Both counters move together, so coins already includes this level's pickups before saveCoins
     * runs.
     */
    public static void incrementCoins(){
        levelCoins++;
        coins++;
    }

    public static void updateTimer(float deltaTime){
        levelTimer.countDown(deltaTime);
    }

    public static void incrementKillStreak() {
        killStreak++;
    }

    /**
     * Logs a currencySink event on the caller's thread; any exception from building or logging the
     * event is printed and swallowed.
     */
    public static void sendCurrencySink(String placeOfuse,int count,String level){
        try {
            DictionaryKeyValue parameters = new DictionaryKeyValue();
            parameters.put("place", placeOfuse);
            parameters.put("level", level);
            parameters.put("count", count+"");
            parameters.put("currency", "Regular");

            AnalyticsManager.logEvent("currencySink", parameters, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same event name and parameters as sendCurrencySink plus the purchasedOnPackFullfill flag,
     * but each call starts its own thread, so the caller does not wait and exceptions are printed
     * from that thread.
     */
    public static void sendPurchaseAnalytics(final String placeOfuse, final int count, final String level, final boolean purchase){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DictionaryKeyValue parameters = new DictionaryKeyValue();
                    parameters.put("place", placeOfuse);
                    parameters.put("level", level);
                    parameters.put("count", count+"");
                    parameters.put("currency", "Regular");
                    parameters.put("purchasedOnPackFullfill", purchase);

                    AnalyticsManager.logEvent("currencySink", parameters, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
    /**
     * Counterpart of sendCurrencySink for income: the source goes under the same place key and the
     * event is named currencySource.
     */
    public static void sendCurrencySource(String source,int count,String level){
        try {
            DictionaryKeyValue parameters = new DictionaryKeyValue();
            parameters.put("place", source);
            parameters.put("count", count+"");
            parameters.put("level", level);
            parameters.put("currency","Regular");

            AnalyticsManager.logEvent("currencySource", parameters, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on its own thread; count is sent as the literal free rather than a number, and no
     * currency key is added.
     */
    public static void sendFreeBoosterUsed(final String boosterId, final String level){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DictionaryKeyValue parameters = new DictionaryKeyValue();
                    parameters.put("place", boosterId);
                    parameters.put("level", level);
                    parameters.put("count", "free");

                    AnalyticsManager.logEvent("freeBoosterUsed", parameters, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

    }

    // Per gameplay frame: the level timer runs and a finished combo pays out its XP.
    public static void update() {
        ComboManager.collectXp();
        if (levelTimer != null) levelTimer.advanceFrame();
    }

    // The level's stars come from the share of health the player still has at the end.
    public static float getProgress() {
        Player player = ViewGameplay.playerQuery.getPlayer();
        return player == null ? 0 : player.currentHP;
    }

    /**
     * Falls back to 1 with no player or a non-positive maxHP, so dividing getProgress by this
     * never divides by zero; with no player the ratio is 0/1.
     */
    public static float getMaxProgress() {
        Player player = ViewGameplay.playerQuery.getPlayer();
        return player == null || player.maxHP <= 0 ? 1 : player.maxHP;
    }

    public static int getSpecialKills(){return specialKills;}
    public static int getLevelCoins(){
        return levelCoins;
    }
    /**
     * Throws if resetScores has nulled the timer and resetLevel has not run since.
     */
    public static int getElapsedTime(){
        return levelTimer.getWholeSeconds();
    }
    public static float getRegularKills() {
        return regularKills;
    }
    public static int getHitCount() {
        return hitCount;
    }
    public static int getCoins(){
        return coins;
    }
    public static float getKillStreak() {
        return killStreak;
    }

    /**
     * Sums mission progress times 1000, level coins times 100 and a health bonus. Health is
     * rescaled to a 0..10 range when maxHP is not 10, truncated to int, then multiplied by 10000;
     * for example 7 of 20 HP gives 3.5, truncated to 3, so 30000. Needs a player, since it reads
     * player fields without a null check.
     */
    public static int calculateScore(){


        int baseScore = ScreenLevelClear.getMissionProgress() * 1000;

        // This local shadows the static coins field and holds only this level's pickups scaled by
        // 100.
        int coins =  getLevelCoins() * 100;
        
        Player player = ViewGameplay.playerQuery.getPlayer();
        float healthNow = player.currentHP;
        float healthTotal = player.maxHP;

        int maxHealth = 10;
        int healthBonus = healthTotal != maxHealth ? (int) ((healthNow / healthTotal * maxHealth)) : (int) healthNow;
        healthBonus *= 10*1000;

        return baseScore + coins + healthBonus;
    }

    //RESET FOR STARTING
    public static void resetLevel(){
        bonusPoints = 0;
        specialKills = 0;
        regularKills = 0;
        ComboManager.start();
        // The fresh timer gets Float.MAX_VALUE as its duration and is started at once, so every
        // timer method works after this; accuracy is reset in place rather than replaced as in
        // resetScores.
        levelTimer = new Timer(Float.MAX_VALUE);
        startTimer();
        primaryKills = 0;
        secondaryKills = 0;
        accuracy.reset();
        hitCount = 0;
        deaths = 0;
        levelCoins = 0;
    }

    /**
     * The combo always sees the kill; counters change only when the enemy component exists and
     * scoreGiven is set. Utility and drop objects count as special kills, others as regular, and
     * separately human enemies count as primary and the rest as secondary, so each scored kill
     * raises exactly two counters.
     */
    public static void onEnemyKilled(GameObject enemyObject, Entity killer) {
        // Combo
        ComboManager.onEnemyKilled(enemyObject);

        if(enemyObject.enemy != null && enemyObject.enemy.scoreGiven){
            if(Constants.isUtilityObject(enemyObject.ID) || Constants.isDropObject(enemyObject.ID)) {
                specialKills++;
                // In mode id 1008 each special kill also adds 2.0 to the wallet.
                if(LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.modeId == 1008) PlayerWallet.addCurrency(2.0f, 0);
            }else {
                regularKills++;
            }

            // Kill type
            boolean humanKill = enemyObject.enemy.isHuman;

            if(humanKill) {
                primaryKills++;
            } else {
                secondaryKills++;
            }

        }
    }

    public static void incrementHitCount() {
        hitCount++;
    }

    // Called when the player dies; the side-mission game-over stats show the count.
    public static void incrementDeaths() {
        deaths++;
    }

    public static int getDeaths() {
        return deaths;
    }

    public static void paintCombo(PolygonSpriteBatch ex_spriteBatch){
        ComboManager.paint(ex_spriteBatch);
    }

    public static void pauseTimer(){
        levelTimer.pause();
    }
    public static void resumeTimer(){
        levelTimer.resume();
    }

    /**
     * Setting zero also ends the kill streak; any other value leaves the streak as it is.
     */
    public static void setLevelCoins(int coinsNotSavedYet) {
        ScoreManager.levelCoins = coinsNotSavedYet;
        if(coinsNotSavedYet == 0) killStreak = 0;
    }

    /**
     * Writes through to storage at once, unlike incrementCoins, which only changes memory.
     */
    public static void setCoins(int coins) {
        ScoreManager.coins = coins;
        Storage.putString("CoinsCollected", coins+"");
    }

    /**
     * Hits and shots are tallied independently, so more recorded hits than shots give an accuracy
     * above 100.
     */
    public static class AccuracyTracker {
        public int hits = 0;
        public int totalShots = 0;

        public void recordHit(int shotType) {
            hits++;
        }

        /**
         * Shot type 4 looks up the player's hammer gun and adds 6 shots only while that gun has no
         * bullets in flight; calls made while bullets exist add nothing.
         */
        public void recordShot(int shotType, Player player) {
            if(shotType != 4) {
                totalShots++;
            } else {
                HammerGun hammerGun = (HammerGun) HammerGun.fromSupplies(player);

                if(hammerGun.bullets == null || hammerGun.bullets.size() == 0) {
                    totalShots += 6;
                }
            }
        }

        /**
         * Returns a percentage with two decimals: hits*10000/shots is rounded, then divided by
         * 100, so 3 hits of 7 shots gives 4285.71, rounded to 4286, giving 42.86. Hits with zero
         * shots give infinity, which Math.round turns into Integer.MAX_VALUE, so the result is a
         * very large number.
         */
        public float getAccuracy() {
            float ratio = hits * 10000f / totalShots;
            // With no shots and no hits, 0/0 gives NaN, which is reported as 100. The test comes
            // before rounding, since Math.round turns NaN into 0.
            if(Float.isNaN(ratio)) return 100;
            float accuracy = (float) Math.round(ratio);
            accuracy /= 100;

            return accuracy;
        }

        public void reset() {
            hits = 0;
            totalShots = 0;
        }
    }
}
