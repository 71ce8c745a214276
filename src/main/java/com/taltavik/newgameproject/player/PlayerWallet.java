/*
 * Static balances for premium currency (type 0) and rare currency (type 1), plus running spent
 * totals, stored as strings under PC, RC, SPEND_PC and SPEND_RC. When Game.premiumUnlocked is set,
 * premium amounts are converted to rare currency through Cost.scaleByGame when adding, checking
 * and spending. Type 2 changes no balance, and it is always affordable unless premium is unlocked,
 * in which case it is checked against rare currency. Spending past fixed totals triggers side-pack
 * events, and rare spending inside view 500 also adds a score bonus.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.shop.Cost;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.Storage;

public class PlayerWallet
{
	public boolean initialized = false;
	
	public static float premiumCurrency;
	public static float rareCurrency;
	public static float spentPremiumCurrency;
	public static float spentRareCurrency;
	
	public static void init()
	{
		
	}
	
	public static void resetBalances()
	{
			rareCurrency	= 0;
			premiumCurrency	= 0;
	}
	
	/**
	 * Without a loaded profile, only the two balances are zeroed and the spent totals keep their
	 * values. A stored string that is not a number makes parseFloat throw.
	 */
	public static void loadBalances()
	{
		if(PlayerProfile.profileLoaded == false)
		{
			clearBalances();
			return;
		}
		premiumCurrency	= Float.parseFloat(Storage.getString("PC", "0"));
		rareCurrency	= Float.parseFloat(Storage.getString("RC", "0"));
		spentPremiumCurrency	= Float.parseFloat(Storage.getString("SPEND_PC", "0"));
		spentRareCurrency	= Float.parseFloat(Storage.getString("SPEND_RC", "0"));
	}
	
	public static void clearBalances()
	{
		premiumCurrency	= 0;
		rareCurrency	= 0;
	}

	// currency types: 0 = premium, 1 = rare, 2 = in-app purchase
	public static void addCurrency(float amount,int currencyType)
	{
		switch(currencyType)
		{
			case 1:
				rareCurrency += amount;
				Storage.putString("RC", "" + rareCurrency);
				break;

			case 0:
				if(Game.premiumUnlocked)
				{
					// The scaled amount is truncated to int before it is added, as is the unscaled
					// premium amount below. For example, 2.7 adds 2.
					rareCurrency += (int)Cost.scaleByGame(amount);
					Storage.putString("RC", "" + rareCurrency);
				}else
				{
					premiumCurrency += (int)(amount); //PremiumCurrency are no longer multiplied by scaleup factor
					Storage.putString("PC", "" + premiumCurrency);
				}
				break;

			case 2:
				break;
		}
	}
	
	public static boolean canAfford(float amount, int currencyType)
	{
		// The conversion happens before the negative check, so the checks run on the scaled amount
		// and the rare balance.
		if(Game.premiumUnlocked && currencyType == 0)
		{
			amount = Cost.scaleByGame(amount); //convert premium cost into rare currency
			currencyType = 1;
		}
		
		// Once premium is unlocked, type 2 is no longer free and must fit within the rare balance.
		if(Game.premiumUnlocked && currencyType == 2)
			currencyType = 1;
		
		if(amount < 0)
			return false;
		switch(currencyType)
		{
			case 1:
				return (amount <= rareCurrency);

			case 0:
				return (amount <= premiumCurrency);

			case 2:
				return true;
		}
		return false;
	}
	
	/**
	 * No balance check is made here; canAfford is the separate check, so a balance can drop below
	 * zero. Type 2 matches no case and changes nothing.
	 */
	public static void spendCurrency(int amount,int currencyType)
	{
		if(Game.premiumUnlocked && currencyType == 0)
		{
			amount = (int)(Cost.scaleByGame(amount)); //convert premium cost into rare currency
			currencyType = 1;
		}
		
		switch(currencyType)
		{
		case 0:
			premiumCurrency	-= amount;
			spentPremiumCurrency	+= amount;	
			Storage.putString("SPEND_PC", "" + spentPremiumCurrency);
			Storage.putString("PC", "" + premiumCurrency);
			// The pack event fires on every premium spend once the total is 80 or more, not only
			// the first time it crosses that total.
			if(spentPremiumCurrency >= 80){
				SidePacksManager.triggerPackEvent("EVENT_GOLD_SUPPLY");
			}
			break;
			
		case 1:
			rareCurrency	-= amount;
			spentRareCurrency	+= amount;
			Storage.putString("SPEND_RC", "" + spentRareCurrency);
			GameView currentView = GameManager.currentView;
			if(currentView != null && currentView.viewId == 500){
				// The bonus is added only while the current view has id 500.
				ScoreManager.addBonus(amount);
			}
			if(spentRareCurrency >= 20000){
				SidePacksManager.triggerPackEvent("EVENT_CASH_SUPPLY");
			}
			
			// RC is written last, after SPEND_RC and any bonus or pack event.
			Storage.putString("RC", "" + rareCurrency);
			break;
		}
	}
	
	public static float getBalance(int balanceT)
	{
		// Any type other than 0, including 2, reports the rare balance.
		if(balanceT == 0)
			return premiumCurrency;
		return rareCurrency;
	}
	
	public static int getCurrencyType(String balT)
	{
		// Case-insensitive; any string other than RC or PC, including an empty one, maps to type
		// 2.
		if(balT.equalsIgnoreCase("RC"))
			return 1;
		else if(balT.equalsIgnoreCase("PC"))
			return 0;
		else
			return 2;
	}
	public static String getCurrencySymbol(int type){
		switch (type)
		{
		case 1:
			return "~";

		case 2:
			return "USD";

		case 0:
			return "|";
		}
		// Types other than 0, 1 and 2 have no symbol.
		return null;
	}
}
