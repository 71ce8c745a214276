/*
 * Multi-state purchase-and-unlock button whose state definition comes from the jsonPath attribute
 * or a character layout. Only instances built from map info set isBlocked, and only those run the
 * post-creation setup that can attach a duplication manager. Event 8006 re-parses the state as a
 * first parse, skipping the parent handler; other events go to the parent and hide disabled items.
 * A purchase state of -999 shows the "purchased" state.
 */
package com.taltavik.newgameproject.menu.multiStateButtons;

import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttons.GUIButtonMultiState;
import com.taltavik.newgameproject.shop.InformationCenter;

public class GUIButtonPurchaseAndUnlock extends GUIButtonMultiState {
	public boolean deallocating11 = false;
	public String purchaseKey;

	public GUIButtonPurchaseAndUnlock(GUIButtonPurchaseAndUnlock button, String newName) {
		super(button, newName);
		setActiveState("singleBuildNow", false);
	}

	public GUIButtonPurchaseAndUnlock(EntityMapInfo entityMapInfo, int id, int ID) {
		super(entityMapInfo, id, ID);
		setActiveState("singleBuildNow", false);
		// onCreatedAllObjects proceeds only while this flag is set, and the copy constructor does
		// not set it.
		isBlocked = true;
	}

	@Override
	public void _deallocateClass() {
		if (deallocating11) {
			return;
		}
		deallocating11 = true;
		super._deallocateClass();

		deallocating11 = false;
	}

	@Override
	public String getInitialStateName() {
		EntityMapInfo entityMapInfo = this.entityMapInfo;
		return entityMapInfo.attributes.getOrDefault("jsonPath", "jsonFiles/purchaseAndUnlockCharacter.json");
	}

	@Override
	public void parseData() {
		super.parseData();

	}

	@Override
	public void onCreatedAllObjects() {
		if (!isBlocked) {
			return;
		}
		super.onCreatedAllObjects();
		// Without a collider the duplication manager is never created.
		if (collider == null) {
			return;
		}

		// Only the character and gadget layouts get a duplication manager, matched by substring in
		// the layout path.
		if (getInitialStateName().contains("purchaseAndUnlockCharacter") || getInitialStateName().contains("purchaseAndUnlockGadgets")) {
			duplicationManager = new MultiStateDuplicationManager(this);
		}
	}

	@Override
	public void onGUIExternalEvent(int eventId) {
		if (eventId == 8006) {
			// Re-parses with isFirstParse true and returns before the parent handler and the
			// disabled check run.
			updateState(pendingData, purchaseState, lastState, true);
			return;
		}
		super.onGUIExternalEvent(eventId);
		if(InformationCenter.isDisabled(pendingData)){
			hide = true;
		}
	}

	@Override
	public void refreshFromGUIData() {
		// Item and level are copied from the shop selection only when the matching "current" flag
		// is set.
		if (typeIsCurrent) {
			pendingData = GUIData.getSelectedItemId();
		}
		if (quantityIsCurrent) {
			purchaseState = GUIData.getSelectedLevel();
		}
	}

	@Override
	public void updateState(String data, int purchaseState, int lastState, boolean isFirstParse) {
		// -999 stands for purchased and bypasses the parent's state logic.
		if (purchaseState == -999) {
			setActiveState("purchased", false);
		} else {
			super.updateState(data, purchaseState, lastState, isFirstParse);
		}
	}
}
