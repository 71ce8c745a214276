/*
 * Gadget items whose id may end in "X" plus a count. The base id before "X" selects data, owned
 * counts and upgrades, and the count gives how many are granted. Saving grants the first gadget
 * whose name the id contains. During gameplay (view 500) with a game mode set, it may bump the
 * purchase count and then uses that gadget at once. Purchase states are computed here and not in
 * the base class, and isFree also considers maxCountAllowed.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.GameMode;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.views.ViewGameplay;

public class Gadgets extends Information{
	public Gadgets(String itemId, int category) {
		super(itemId, category);
		unlock();
	}
	
	public void populate(JsonValue superJson, int category, JsonValue libItem) {
		// Example: for "airstrikeX5" the split gives ["airstrike","5"], and data comes from the
		// parent's "airstrike" node. The libItem argument is ignored, and ItemInfo is always read
		// from superJson.
		String[] names = Utility.splitString(itemId, "X");
		if(names.length>1) {
			super.populate(superJson.parent.get(names[0]), category, superJson.get("ItemInfo"));
		}
		else super.populate(superJson, category, superJson.get("ItemInfo"));
		
		
	}
	
	public void save() {
		// Ids are tested by substring in this order, so the first match wins. Energy drinks always
		// add 1 regardless of the quantity suffix.
		if(itemId.contains("airstrike")){
			PlayerInventory.addAirStrike(getQuantity(), true, null);
		}else if(itemId.contains(StoreConstants.Gadgets.lifeGadget)){
			PlayerProfile.addLives(getQuantity());
		}else if(itemId.contains(("adrenaline"))){
			PlayerInventory.addAdrenaline(getQuantity(), true, null);
		}else if(itemId.contains(StoreConstants.Gadgets.bulletsGadget)){
			// Refills the gun the pause screen saved and then clears it, so a second bullets
			// purchase finds no gun to refill.
			Gun gun = ScreenPause.savedGun;
			if(gun != null){
				gun.refillAmmo();
				ScreenPause.savedGun = null;
			}
		}else if(itemId.contains(StoreConstants.Gadgets.energyDrinkGadget)) {
			PlayerProfile.addEnergyDrinks(1);
			// In gameplay, screen 405 resumes play after game over, and screen 401 consumes a
			// drink at once.
			if(GameManager.currentView != null && GameManager.currentView.viewId == 500){
				switch (ViewGameplay.activeScreen.id){
					case 405:
						ScreenGameOver.onResumeGameplay();
						break;
					case 401:
						PlayerProfile.useEnergyDrink(null);
						break;
				}
				
			}
		}else if(itemId.contains(("chaserDrone"))){
			PlayerInventory.addChaserDrone(getQuantity(), true, null);
		}else if(itemId.contains(("machineGunDrone"))){
			PlayerInventory.addMachineGunDrone(getQuantity(), true, null);
		}else if(itemId.contains(("heavyDrone"))){
			PlayerInventory.addHeavyDrone(getQuantity(), true, null);
		}

		// The count increments unless the mode id is 1001 or the mode is a boss mode. The
		// immediate use below happens in view 500 regardless of that check.
		if(LevelInfo.currentGameMode != null){
			if(GameManager.currentView != null && GameManager.currentView.viewId == 500){
				GameMode gameMode = LevelInfo.currentGameMode;
				if( 1001 != gameMode.modeId && !gameMode.bossMode)
					incrementCount();

			if(itemId.contains(("adrenaline"))){
				PlayerInventory.useGadget(StoreConstants.Gadgets.Adrenaline.adrenalineId, null);
			}else if(itemId.contains(("airstrike"))){
				PlayerInventory.useGadget(StoreConstants.Gadgets.AirStrike.airStrikeId, null);
			}else if(itemId.contains(("heavyDrone"))){
				PlayerInventory.useGadget(StoreConstants.Gadgets.HeavyDrone.heavyDroneId, null);
			}else if(itemId.contains(("chaserDrone"))){
				PlayerInventory.useGadget(StoreConstants.Gadgets.ChaserDrone.chaserDroneId, null);
			}else if(itemId.contains(("machineGunDrone"))){
				PlayerInventory.useGadget(StoreConstants.Gadgets.MachineGunDrone.machineGunDroneId, null);
			}
			}
		}
	}
	
	public void onClose() {
	}
	public void upgrade(int currency, String id) {
		// Upgrades always use the base id, whatever id is passed.
		super.upgrade(currency, getBaseId());
		
	}
	
	public int getOwnedCount(String upgradeId) {
		// Only "life" reads the profile's lives; anything else counts the inventory under the base
		// id, ignoring the argument.
		if(upgradeId.equals("life")) return PlayerProfile.getLives();
		return PlayerInventory.getGadgetCountByName(getBaseId(), null);
	}
	
	public String getBaseId() {
		return Utility.splitString(itemId, "X")[0];
	}
	
	/**
	 * With no suffix the quantity is 1. A non-numeric suffix makes Integer.parseInt throw.
	 */
	public int getQuantity() {
		String[] names = Utility.splitString(itemId, "X");
		int quantity = 1;
		if(names.length>1) {
			quantity = Integer.parseInt(names[1]);
		}
		return quantity;
	}
	
	// true when owned count plus this quantity exceeds the allowed maximum
	public boolean isFree() {
		// Example: a maximum of 10, 8 owned and a quantity of 5 gives 10 < 13, so the result is
		// true.
		if (maxCountAllowed < getOwnedCount(getBaseId()) + getQuantity()) return true;
		return super.isFree();
	}
	
	
	public float getMaxValue(int parts) {
		// The id must match exactly, so suffixed ids such as "airstrikeX5" get the base maximums.
		// Adrenaline part 0 is 20; airstrike parts 0, 1 and 2 are 20, 50 and 300.
		if("adrenaline".equals(itemId)){
			switch(parts)
			{
			case 0:
				return 20;
			default:
				break;
			}
		}else if("airstrike".equals(itemId)){
		switch(parts)
		{
		case 0:
			return 20;
		case 1:
			return 50;
		case 2:
			return 300;
		default:
			break;
		}
		}
		return super.getMaxValue(parts);
	}
	
    public int getPurchaseState(int buyLevel, int currencyType, int category) {
    	// The checks run in order: queued gives 9. A locked item gives 8 for any action other than
    	// 101, then 15 for a zero cost, 11 if free in this currency, 4 if unaffordable, and
    	// otherwise 3.
    	if(ItemBuilder.isQueued(itemId, buyLevel))return 9;
    	if(!unlocked) {
    		if(buyLevel != 101) return 8;
    		if(unlockCost.isZero()) return 15;
    		if(unlockCost.isFree(currencyType)) return 11;
    		if(!PlayerWallet.canAfford(unlockCost.getValue(currencyType), currencyType)) return 4;
    		return 3;
    	}

    	// For an unlocked item, action 101 gives 10, and action 100 gives 2 or 4 depending on the
    	// build cost.
    	if(buyLevel==101) return 10;

        if(buyLevel == 100){
            if (!PlayerWallet.canAfford(buildCost.getValue(currencyType), currencyType)) return 4;
            return 2;
        }
        
    	if(!hasNextLevel(buyLevel)) return 12;
    	// For an upgrade track, the next level's cost is levels[buyLevel][upgradeLevels[buyLevel]
    	// + 1]. No next level gives 12, unaffordable gives 4, and otherwise 1.
    	if(!PlayerWallet.canAfford(levels[buyLevel][upgradeLevels[buyLevel] + 1].baseCost.getValue(currencyType), currencyType)) return 4;
    	return 1;
    }

}
