/*
 * Character selection view that loads currency icons, selects the profile's player id and installs
 * a CharacterUpgradeAndEquipScreen (id 2005) as its base screen. When the view is ready it builds
 * a scrolling button manager holding only category 509 and opens it at the player id. Deallocation
 * clears the shared selection and level.
 */
package com.taltavik.newgameproject.menu.viewCharacterSelect;

import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.player.PlayerProfile;

public class ViewCharacterSelect extends GUIGameView {

	public ViewCharacterSelect() {
		super(Constants.GUIScreenID.SCREEN_CHARACTER_SELECTION);

		BitmapCacher.loadCurrencyIcons();

		// Selection matches the profile's player id, as seeded by the base screen.
		GUIData.setSelectedItemId(PlayerProfile.getPlayerId());
	}

	@Override
	public void setupContent() {
		baseScreen = new CharacterUpgradeAndEquipScreen(2005, Constants.GUI_VIEW_INITIAL_SETTINGS.getMapFiles(viewId), this);
	}

	@Override
	public void deallocate() {
		super.deallocate();
		// -999 is the no-level value, the same sentinel these menus use for unset ids.
		GUIData.setSelectedItemId(null);
		GUIData.setSelectedLevel(-999);
	}

	@Override
	public void updateView() {

	}

	@Override
	public void onViewReady() {
		// Set up the scrolling button manager for the character view
		scrollingButtonManager = new ScrollingButtonManager(new int[]{509}, new String[]{"0"});
		// The category opens at the player's own id, matching the selection made in the
		// constructor.
		scrollingButtonManager.setCategory(509, PlayerProfile.getPlayerId(), this);
	}

}
