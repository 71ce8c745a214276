/*
 * Item information that is unlocked when built and again on close, before saving. For "removeAds",
 * populate sets cost value 2 to zero when premium is unlocked, and save sets Game.adsDisabled.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.Game;

public class NonConsumables extends Information {


	public NonConsumables(String itemName, int saveKey) {
		super(itemName, saveKey);
		unlock();
	}
	
	
	@Override
	public void populate(JsonValue config, int category,JsonValue infoJSON) {
		super.populate(config, category, infoJSON);
		if(Game.premiumUnlocked) {
			if(itemId.equalsIgnoreCase("removeAds")) {
				buildCost.values[2] = 0;
			}
		}
	}
	
	@Override
	public void save() {
		super.save();
		if(itemId.equals("removeAds")) {
			Game.adsDisabled = true;
		}
	}
	
	@Override
	public void onClose() {
		unlock();
		save();
	}
}
