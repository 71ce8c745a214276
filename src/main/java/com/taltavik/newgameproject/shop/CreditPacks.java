/*
 * Currency packs that register themselves into static gold or cash lists when built;
 * findClosestPack searches these lists by amount. Saving adds the coin amount from the pack's item
 * text and then settles any pending purchase recorded in ShopManagerV2. Inside view 500 the
 * display name becomes a generic gold or cash label.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.platform.ArrayList;

public class CreditPacks extends Information {
	
	public static ArrayList goldPacks = new ArrayList();
	public static ArrayList cashPacks = new ArrayList();
	
	public CreditPacks(String itemId, int category ) {
		super(itemId, category);
		unlock();

		// "smallPack" and any id containing "WatchAd" are kept out of both lists. Category 2 goes
		// to goldPacks and every other category to cashPacks.
		if (!itemId.equals("smallPack") && !itemId.contains("WatchAd")) {
			if (category == 2) {
				goldPacks.add(this);
			} else {
				cashPacks.add(this);
			}
		}
	}
	/**
	 * Category 0 searches goldPacks and any other category searches cashPacks. The search starts
	 * at index 1, so entry 0 is never returned and the list needs at least two packs. Example with
	 * amounts [50,100,500,1000] and a target of 300: the start is 100; at i=2, 100 < 300 moves the
	 * pick to 500; at i=3, 1000 is not below 500, so the result is the 500 pack.
	 */
	public static String findClosestPack(float amount, int category) {
		ArrayList packs = cashPacks;
		if (category == 0) packs = goldPacks;
		CreditPacks pack = (CreditPacks)packs.get(1);
		for (int i = 2; i < packs.size(); i++) {
			float value = Integer.parseInt(((CreditPacks)packs.get(i)).getUnitName(0,0));
			float tempBase = Integer.parseInt(pack.getUnitName(0,0));
			// If the current pick is below the target, it advances to pack i. Then pack i replaces
			// the pick if it is smaller than the pick but still above the target.
			if(tempBase < amount) pack = (CreditPacks)packs.get(i);
			if ((value < Integer.parseInt(pack.getUnitName(0,0))) && (value > amount)) pack =  (CreditPacks)packs.get(i);
		}

		return pack.itemId;
	}
	
	public void save(){
		// Text index 0 must parse as an int; otherwise Integer.parseInt throws before any coins
		// are added.
		int coins = Integer.parseInt(InformationCenter.getItemText(0, itemId));
		ScoreManager.setCoins(ScoreManager.getCoins() + coins);
		if (ShopManagerV2.pendingListener != null) {
			// The pending cost is deducted and the listener notified only if the new balance
			// strictly exceeds pendingCount. The listener is cleared either way.
			if (ScoreManager.getCoins() > ShopManagerV2.pendingCount) {
				ScoreManager.setCoins(ScoreManager.getCoins() - ShopManagerV2.pendingCount);
				ShopManagerV2.pendingListener.onPendingItem(ShopManagerV2.pendingItemKey);
			}
			ShopManagerV2.pendingListener = null;
		} else if (ShopManagerV2.pendingItemKey != null) {
			// With no listener but a pending key, the item is bought directly with action 100 and
			// currency 0. The key is cleared in every path.
			InformationCenter.purchaseItem(ShopManagerV2.pendingItemKey, 100, 0, 1);
		}
		ShopManagerV2.pendingItemKey = null;
	}
	
	public void upgrade(int currencyType, String name) {
	}

	public void onClose() {
	}

	public String getDisplayName() {
		if(GameManager.currentView != null && GameManager.currentView.viewId == 500){
			if(2 == category){
				return "Gold Pack";
			}else{
				return "Cash Pack";
			}
		}
		return super.getDisplayName();
	}
}
