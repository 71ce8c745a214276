/*
 * A static kill-combo tracker that turns enemy kills into XP and currency. start creates the
 * timers and resets the counts. onEnemyKilled restarts the combo timer and adds XP scaled by the
 * streak, and collectXp, called each frame, pays out when the combo timer runs out. resetState
 * sets the timers to null, so start must run before kills are counted.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.SkillsTracker;

public class ComboManager
{
	public static float baseMultiplier;
	public static float xpScale;
	public static Timer comboTimer;
	public static Timer xpTimer;
	public static float pendingXp;
	public static float lastXp;
	public static int comboStreak;
	public static int killCount;
	public static float totalXp;
	public static int maxStreak;
	public static int comboXp;
	public static float xpGained;

	public static void onInit() {
	}

	public static void resetState()
	{
		comboTimer = null;
		xpTimer = null;
		pendingXp = 0;
		lastXp = 0;
		comboStreak = 0;
		killCount = 0;
		totalXp = 0;
		maxStreak = 0;
		comboXp = 0;
	}

	/**
	 * Example: baseMultiplier 2, xp 100 and cashMultiplier 1 give 200, doubled to 400 when the
	 * double-cash skill is active. The doubling is skipped when any other cash multiplier applies.
	 */
	public static float getScaledXp(float xp) {
		
		float multiplier = PlayerProfile.cashMultiplier;
		float scaledXp = baseMultiplier * xp * multiplier;
		
		if(PlayerProfile.cashMultiplier == 1 && SkillsTracker.doubleCashSkill.isActive()) {
			scaledXp *= 2;
		}
		
		return scaledXp;
	}

	public static float getTotalXp() {
		return totalXp;
	}
	
	public static void start()
	{
		comboTimer = new Timer(5);
		xpTimer = new Timer(5);
		pendingXp = 0;
		lastXp = 0;
		comboStreak = 1;
		killCount = 0;
		totalXp = 0;
		comboXp = 0;
		maxStreak = 1;
	}

	public static void onEnemyKilled(GameObject caller)
	{

		// Kills count only in view 500, and only for enemies with no linkedEnemy.
		if (GameManager.currentView.viewId!=500)
		{
			return;
		}
		if (!caller.isEnemy)
		{
			return;
		}
		if (caller.enemy.linkedEnemy != null)
		{
			return;
		}
		comboTimer.start();
		killCount++;
		// Example: maxHP 100, streak 2, xpMultiplier 1 and xpScale 0.5 add 100.
		pendingXp += caller.maxHP * comboStreak * caller.xpMultiplier * xpScale;
		comboXp += caller.maxHP * comboStreak * caller.xpMultiplier * xpScale;
		lastXp = pendingXp;
		// Every fifth kill raises the streak by one, capped at 5: kills 5, 10, 15 and 20 take it
		// from 1 to 5.
		if (killCount %5  == 0)
		{
			comboStreak++;
			if (comboStreak > 5)
			{
				comboStreak = 5;
			}
			if (comboStreak > maxStreak)
				maxStreak = comboStreak;
		}
		
	}

	public static void paint(PolygonSpriteBatch pbb)
	{
	}

	public static void setBaseMultiplier(float multiplier)
	{
		baseMultiplier = multiplier;
	}

	public static void setXpScale(float multiplier)
	{
		xpScale = multiplier;
	}

	public static void collectXp()
	{
        try {
            // Fires when the combo timer runs out with no kill restarting it. The raw pendingXp
            // goes to the profile, and the scaled lastXp, equal to pendingXp, goes to totalXp and
            // to PlayerWallet.addCurrency with 1.
            if (comboTimer.advanceFrame()) {
                xpGained = pendingXp;
                Debug.logInfo("Got XP " + xpGained);
                PlayerProfile.addXp(xpGained);
                totalXp += getScaledXp(lastXp);
				PlayerWallet.addCurrency(getScaledXp(lastXp), 1);
                comboTimer.stop();
                comboStreak = 1;
                killCount = 0;
                pendingXp = 0;
                lastXp = 0;


                // xpGained keeps the last payout until xpTimer runs out, then returns to 0.
                xpTimer.start();
            }
            if (xpTimer.advanceFrame()) {
                xpTimer.stop();
                xpGained = 0;
            }
        }
        catch (Exception e)
        {
            // Exceptions are logged here, such as those from the null timers that resetState
            // leaves behind.
            Debug.logInfo("Extra update after deallocation...");
        }
	}
}
