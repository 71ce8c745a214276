/*
 * Equip button that shows only for an item that is visible and not yet active, switching to the
 * "equipToggle" state in that case. The static equipHidden flag, shared by every instance, forces
 * all equip buttons hidden until an event sees an inactive item. Buttons tagged "recommeded" drop
 * their item and never draw. After all objects exist, the button sends itself event 8000, which
 * can unhide it for visible items, or for active, unrestricted ones.
 */
package com.taltavik.newgameproject.menu.multiStateButtons;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.buttons.GUIButtonMultiState;
import com.taltavik.newgameproject.shop.InformationCenter;

public class EquipButton extends GUIButtonMultiState {

	public boolean deallocating10 = false;
	public static String equipToggleEvent="equipToggle";
	public boolean jsonMissing;
	public static String buyEvent="buy";
	/**
	 * Shared by all instances, and reset to false by each constructor and by _initStatic.
	 */
	public static boolean equipHidden;

	public String itemName;
	public String slotString;

	public EquipButton(EntityMapInfo entityMapInfo, int id, int ID) {
		super(entityMapInfo, id, ID);

		// Fixed purchase state handed to updateState from updateImages.
		purchaseState = 100;

		quantityIsCurrent = false;

		if (guiTag.equals("")) {
			typeIsCurrent = true;
		}
		equipHidden = false;

		// Without a jsonPath property, updateState never forces the button hidden.
		if(!properties.containsKey("jsonPath")){ jsonMissing = true;}
		
		
		// With no item data, paint and paintContent draw nothing and onGUIExternalEvent returns
		// right after the parent.
		if(guiTag.contains("recommeded")){
			pendingData =null;
		}
	}

	@Override
	public void paintContent(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
		if (pendingData == null) {
			return;
		}
		super.paintContent(polygonSpriteBatch, cameraPos);
	}

	@Override
	public void _deallocateClass() {
		if (deallocating10) {
		    return;
		}
		deallocating10 = true;
		super._deallocateClass();
		deallocating10 = false;
	}

	@Override
	public void onReleasedEvent(int pointer, int x, int y) {
		super.onReleasedEvent(pointer, x, y);
	}

	@Override
	public void updateImages() {
		super.updateImages();

		if (!hide) {
			// State is re-evaluated only while visible, and equipHidden then overrides the result.
			updateState(pendingData, purchaseState, lastState, false);
		}

		if(equipHidden){
			hide = true;
		}
	}

	@Override
	public String getInitialStateName() {
		EntityMapInfo entityMapInfo = this.entityMapInfo;
		return entityMapInfo.attributes.getOrDefault("jsonPath", "jsonFiles/equipButton.json");
	}

	@Override
	public void onCreatedAllObjects() {
		super.onCreatedAllObjects();
		onGUIExternalEvent(8000);
	}

	@Override
	public void onGUIExternalEvent(int eventId) {
		super.onGUIExternalEvent(eventId);
		if(guiTag.contains("recommeded")){
			return;
		}
		// Event 8000 only ever unhides the button here; it never hides it.
		if (eventId == 8000 && hide) {
			if (InformationCenter.isVisible(pendingData)){
				hide = false;
			}else if (pendingData != null && InformationCenter.isActive(pendingData) && !InformationCenter.isRestricted(pendingData)){
				hide = false;
			}
		}

		// Called on every event that gets past the tag check, whatever the item data holds.
		if(equipHidden && !InformationCenter.isActive(pendingData)){
			equipHidden = false;
		}
	}

	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
		if (pendingData == null) {
      		return;
		}
		super.paint(polygonSpriteBatch, cameraPos);
	}

	@Override
	public void updateState(String data, int purchaseState, int lastState, boolean isFirstParse) {
		if(data == null || data.equals("")){
			hide = true;
            return;
		}
		// Visible but inactive items show the toggle state; otherwise the button hides, unless
		// jsonMissing leaves hide as it was.
		if (InformationCenter.isVisible(data) && !InformationCenter.isActive(data)) {
			hide = false;
        	setActiveState(equipToggleEvent, false);
		}else{
			if(jsonMissing){
			}else {
				hide = true;
			}
		}
	}


	public void setItemId(String itemId) {
		// Assigning the item re-runs updateImages so visibility and state follow at once.
		this.pendingData = itemId;
		updateImages();
	}

	public static void _initStatic() {
		equipToggleEvent = "equipToggle";
		buyEvent = "buy";
		equipHidden = false;
	}

	public static void _deallocateStatic() {
	}
}
