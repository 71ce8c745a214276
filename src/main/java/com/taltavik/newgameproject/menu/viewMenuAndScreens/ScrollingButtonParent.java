/*
 * Invisible parent entity that scrolls a row of GUI buttons horizontally. Input calls scrollBy to
 * set targetPosition; update eases position.x toward it and pushes it back when the first or last
 * child passes the min or max scroll limit. It also steps the static selected button through its
 * children. On the exit animation it opens a pending category or pushes a pending view, with -999
 * meaning none.
 */
package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EmptyObject;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.platform.Bitmap;

public class ScrollingButtonParent extends EmptyObject {
	public boolean scrollLocked;
	public float targetPosition;
	/**
	 * Set by the first onAnimationComplete call and cleared only by resetState, so later calls do
	 * nothing until then.
	 */
	public boolean inAnimationCallback;
	/**
	 * Category to open after the exit animation; -999 means none.
	 */
	public int pendingButtonId = -999;
	/**
	 * View id pushed after the exit animation when no category is pending; -999 means none.
	 */
	public int pendingAction = -999;
	public boolean deallocating = false;

	public ScrollingButtonParent(EntityMapInfo info) {
		super(info);
		targetPosition = info.position[0];
		// GuiScreens.handleDrag multiplies drag deltas by this speed.
		movementSpeed = 10;
	}

	public void onAnimationComplete(int animId) {
		if (inAnimationCallback)
			return;
		inAnimationCallback = true;


		if (animId == Constants.GUI_PALLETTE_ANIM.exitAnimId) {
			// A pending category wins over a pending view, and each is reset to -999 after use.
			if (pendingButtonId != -999) {
				GUIGameView view = (GUIGameView) GameManager.currentView;
				view.scrollingButtonManager.setCategory(pendingButtonId, null, view);
				pendingButtonId = -999;
			} else if (pendingAction != -999) {
				Game.pushView(pendingAction);
				pendingAction = -999;
			}

		}
	}

	public int getSelectedIndex() {
		// Returns -1 when the selected button is not a child, so selectNextButton then picks the
		// first child and selectPreviousButton does nothing.
		return childrenList.indexOf(GUIButtonScrollable.selectedButton);
	}

	public float getMinScroll() {
		float result;
		// For a first child with ID 1009 the limits sit one child width in from each screen edge:
		// screen width 1280, offset 0 and width 200 give min 200 and max 1080; otherwise both
		// limits are the manager's scrollCenterX.
		if (childrenList.get(0).ID == 1009) {
			result = PolygonMap.screenOffset.x + Math.abs(childrenList.get(0).left - childrenList.get(0).right);
		} else {
			result = ScrollingButtonManager.scrollCenterX;
		}
		return result;
	}

	public float getMaxScroll() {
		float result;
		if (childrenList.get(0).ID == 1009) {
			result = (GameManager.screenWidth + PolygonMap.screenOffset.x) - Math.abs(childrenList.get(0).left - childrenList.get(0).right);
		} else {
			result = ScrollingButtonManager.scrollCenterX;
		}

		return result;
	}

	public boolean isAtTarget() {
		return targetPosition == position.x;
	}

	@Override
	public void _deallocateClass() {
		// A nested call during the base teardown returns at once.
		if (deallocating)
			return;
		deallocating = true;
		super._deallocateClass();
		deallocating = false;
	}

	public void selectNextButton() {
		int index = getSelectedIndex() + 1;
		if (childrenList.size() > index) {
			GUIButtonScrollable.selectedButton = (GUIButtonScrollable) childrenList.get(index);
			GUIButtonScrollable.selectedButton.onButtonClicked();
		}
	}

	public void selectPreviousButton() {
		int index = getSelectedIndex() - 1;
		if (index >= 0) {
			int centerIndex = GUIButtonScrollable.leftBound;
			GUIButtonScrollable.selectedButton = (GUIButtonScrollable) childrenList.get(index);
			GUIButtonScrollable.selectedButton.onButtonClicked();
		}
	}

	public void resetState() {
		pendingButtonId = -999;
		inAnimationCallback = false;
		pendingAction = -999;
	}

	public void scrollBy(float length, boolean forced) {
		if (!forced) {
			// Unforced scrolls are ignored while a button other than 1007 or 1009 is held.
			if (PolygonMap.getInstance().activeButton != null) {
				if (PolygonMap.getInstance().activeButton.ID != 1007 && PolygonMap.getInstance().activeButton.ID != 1009)
					return;
			}
		}

		// A locked row keeps its target; otherwise the target is measured from the current
		// position, not from the old target.
		if (!scrollLocked)
			targetPosition = position.x + length;

	}


	@Override
	public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraCoordinates) {
		Bitmap.drawTextBetween(polygonSpriteBatch, " .. " + position.x, position, cameraCoordinates);
	}

	@Override
	public void paintEntity(PolygonSpriteBatch polygonSpriteBatch, Point cameraCoordinates) {
		super.paintEntity(polygonSpriteBatch, cameraCoordinates);
	}

	@Override
	public boolean shouldUpdateObject(Rect feather) {
		// Updated whatever rect is passed, so easing and clamping keep running.
		return true;
	}

	@Override
	public void update() {
		if (pathWay != null) {
			moveAlongPath();
		}


		if (childrenList != null) {
			// Never-active views jump straight to the target; other views except character
			// selection move 5% of the remaining gap per update, e.g. 0 toward 100 gives 5, then
			// 9.75.
			if(Constants.isNeverActive(GameManager.currentView.viewId)) {
				position.x = targetPosition;
			}else if(GameManager.currentView.viewId != Constants.GUIScreenID.SCREEN_CHARACTER_SELECTION)
				position.x = Utility.lerp(position.x, targetPosition, 0.05f);

			// Within 1 unit the position snaps to the target so the easing ends.
			if (Math.abs(position.x - targetPosition) < 1){
				position.x = targetPosition;
			}
			if(Constants.isNeverActive(GameManager.currentView.viewId))
				return;
			if(childrenList.size() == 0)
				return;
			// If the last child is left of the max limit, the row is scrolled right by the gap,
			// e.g. max 1080 and last child at 1000 give scrollBy(80); a first child past the min
			// limit is pulled back the same way.
			if (childrenList.get(childrenList.size() - 1).position.x < getMaxScroll()) {
				float direction = -childrenList.get(childrenList.size() - 1).position.x + getMaxScroll();
				scrollBy(direction, false);
			} else if (childrenList.get(0).position.x > getMinScroll()) {
				float direction = -childrenList.get(0).position.x + getMinScroll();
				scrollBy(direction, false);
			}
		}
	}


}
