/*
 * Base screen for the character view: creating it selects the profile's player id, and once its
 * map has loaded it reopens category 509, with no item, in the view's scrolling button list if
 * that list exists.
 */
package com.taltavik.newgameproject.menu.viewCharacterSelect;

import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.player.PlayerProfile;

public class CharacterUpgradeAndEquipScreen extends GuiScreens {

	public CharacterUpgradeAndEquipScreen(int id, String[] pathStrings, GUIGameView parentView) {
		super(id, pathStrings, parentView);
		GUIData.setSelectedItemId(PlayerProfile.getPlayerId());
	}

	@Override
	public void onLoadComplete() {
		if(this.gameView.scrollingButtonManager != null)
			this.gameView.scrollingButtonManager.setCategory(509, null, this.gameView);
	}
}
