/*
 * Draws a horizontal data bar for one upgrade level of a shop item as four layers: a background,
 * an eased upgrade-preview strip, an eased current-value fill and a frame. The GUI tag sets the
 * level and, optionally, the item id. Bars whose tag holds only a level take the item from the
 * shop selection on each external GUI event, which also recomputes visibility and the value label
 * text. updateLogic runs the per-frame chain of hide conditions, values, updateFillRatio and then
 * updateDisplayScale, and paintContent draws from the results. Every instance adds itself to the
 * shared PolygonMap.dataBars list, which highlightLevel walks.
 */
package com.taltavik.newgameproject.menu.guiDatabar;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.platform.Bitmap;

import java.util.Locale;

/**
 * Takes itemId and level from the tag.
 */
public class GUIDataBarUpgradable extends GUIDataBarAbstract {

	/**
	 * Re-entry guard for _deallocateClass, set while it runs so a nested call returns at once.
	 */
	public boolean deallocating9 = false;

	/**
	 * Texture at index 3 of the map info, drawn under the fill as the upgrade-preview strip.
	 */
	public Bitmap upgradeBitmap;

	public String itemId;
	public int level;
	public boolean highlighted;
	/**
	 * Discount share from InformationCenter, added both to the fill ratio and to the preview width
	 * target.
	 */
	public float bonusValue;
	/**
	 * True when the tag held only a level, so onGUIExternalEvent fills itemId from the shop
	 * selection.
	 */
	public boolean levelOnly;

	public GUIDataBarUpgradable(EntityMapInfo entityMapInfo) {
		super(entityMapInfo);

		upgradeBitmap = entityMapInfo.textures[3];

		Entity.downScaleTexture(upgradeBitmap);

		// Every entry of this shared list is cast to this class in highlightLevel.
		PolygonMap.dataBars.add(this);
	}

	public static void highlightLevel(String itemId, int level) {
		if (PolygonMap.dataBars == null) {
			return;
		}
		// Bars are matched by level alone.
		for (int i = 0; i < PolygonMap.dataBars.size(); i++) {
			if (((GUIDataBarUpgradable) PolygonMap.dataBars.get(i)).level == level) {
				((GUIDataBarUpgradable) PolygonMap.dataBars.get(i)).setHighlighted(true);
			}
		}
	}

	@Override
	public void paintContent(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
		if (hide) {
			return;
		}

		Bitmap.drawBitmapRotated(polygonSpriteBatch, barBackground, position.x - cameraPos.x - barBackground.getWidth() / 2, position.y - cameraPos.y - barBackground.getHeight() / 2, barBackground.getWidth() / 2, barBackground.getHeight() / 2, rotation, getScaleX(), getScaleY());

		// Preview width follows barOffsetY; for example, barOffsetY 0.5, background width 200,
		// preview width 100 and scaleX 1 give tmp1 1.0.
		float tmp1 = barOffsetY * barBackground.getWidth() / upgradeBitmap.getWidth() * getScaleX();

		// For any nonzero tmp1, (width - x1) / width reduces to (bitmap width - bitmap scale) /
		// bitmap width, so the drawn x-scale is tmp1 times that factor.
		float x1 = tmp1 * upgradeBitmap.scale * 2 / 3;
		float width = tmp1 * upgradeBitmap.getWidth() * 2 / 3;

		Bitmap.drawBitmapRotated(polygonSpriteBatch, upgradeBitmap, position.x - cameraPos.x - (barBackground.getWidth() / 2) * getScaleX(), position.y - cameraPos.y - (upgradeBitmap.getHeight() / 2) * getScaleY(), 0, 0, rotation, tmp1 * ((width - x1) / width), getScaleY());

		// The fill repeats the preview formula with the eased displayedValue and is drawn over the
		// preview, so the preview shows only where it is longer.
		tmp1 = displayedValue * barBackground.getWidth() / barFill.getWidth() * getScaleX();

		x1 = tmp1 * barFill.scale * 2 / 3;
		width = tmp1 * barFill.getWidth() * 2 / 3;

		Bitmap.drawBitmapRotated(polygonSpriteBatch, barFill, position.x - cameraPos.x - (barBackground.getWidth() / 2) * getScaleX(), position.y - cameraPos.y - (barFill.getHeight() / 2) * getScaleY(), 0, 0, rotation, tmp1 * ((width - x1) / width), getScaleY());
		Bitmap.drawBitmapRotated(polygonSpriteBatch, barFrame, position.x - cameraPos.x - barFrame.getWidth() / 2, position.y - cameraPos.y - barFrame.getHeight() / 2, barFrame.getWidth() / 2, barFrame.getHeight() / 2, rotation, getScaleX(), getScaleY());
	}


	@Override
	public void updateLogic() {
		if (hideConditions != null) {
			for (int i = 0; i < hideConditions.length; i++) {
				// The assignment inside the test leaves hide true at the first matching condition
				// and false if none match; with no conditions, hide keeps its value.
				if ((hide = GUIData.evaluateButtonCondition(null, hideConditions[i]))) {
					break;
				}
			}
		}

		currentValue = getCurrentValue();
		maxValue = getMaxValue();

		// A value of -1 is replaced by the maximum, so the ratio becomes 1 and the bar reads full.
		if (currentValue == -1) {
			currentValue = getMaxValue();
		}

		updateFillRatio();

		// Selected level shows its upgraded value here, which updateDisplayScale turns into the
		// preview width.
		barOffsetX = getActiveValue();

		updateDisplayScale();
	}

	@Override
	public void updateFillRatio() {
		// Skips the update while the maximum is zero, so the ratio is never computed against a
		// zero divisor.
		if (maxValue == 0) {
			return;
		}
		fillRatio = ((currentValue / maxValue) + InformationCenter.getDiscountPercent(itemId, level, getMaxValue(), currentValue / maxValue));

		bonusValue = InformationCenter.getDiscountPercent(itemId, level, getMaxValue(), currentValue / maxValue);

		// Each call moves the shown fill 5% of the way toward fillRatio, and values above 0.99
		// become exactly 1.
		displayedValue = Utility.lerp(displayedValue, fillRatio, 0.05f);
		displayedValue = displayedValue > 0.99 ? 1 : displayedValue;

		// Paused stamina bars jump straight to the target with no easing.
		if (isStamina && Game.paused) {
			displayedValue = fillRatio;
		}
	}

	@Override
	public float getCurrentValue() {
		return GUIData.getDataBarValue(itemId, level, this);
	}

	@Override
	public float getMaxValue() {
		return GUIData.getDefaultItemValue(itemId, level);
	}

	@Override
	public void loadBitmaps(EntityMapInfo entityMapInfo) {
		super.loadBitmaps(entityMapInfo);
	}

	@Override
	public void _deallocateClass() {
		if (deallocating9) {
			return;
		}
		deallocating9 = true;

		if (upgradeBitmap != null) {
			upgradeBitmap.dispose();
		}
		upgradeBitmap = null;

		super._deallocateClass();

		deallocating9 = false;
	}

	// Whether the value of this level is shown as a percentage.
	public final boolean isPartialUpgrade() {
		// Categories 1 and 7 count only at levels 3 and 4; any other item counts at levels 1 and 2
		// if it is in category 8 or is "airstrike". Because the ternary binds last, an "airstrike"
		// item in category 1 or 7 follows the first rule.
		return (InformationCenter.getCategory(itemId) == 1
				|| InformationCenter.getCategory(itemId) == 7)
				? (level == 3 || level == 4)
				: (InformationCenter.getCategory(itemId) == 8 && (level == 1 || level == 2))
				|| (itemId.equals("airstrike") && (level == 1 || level == 2));
	}

	public final void updateDisplayScale() {
		if (maxValue == 0) {
			return;
		}
		// With a current value of -1 both numbers are -1 on an unselected level, so barOffsetX /
		// maxValue is 1 and the preview reads full.
		if (getCurrentValue() == -1) {
			maxValue = -1;
		}
		barWidth = (barOffsetX / maxValue) + bonusValue;
		// Preview width eases 5% per call toward barWidth, which paintContent reads as barOffsetY.
		barOffsetY = Utility.lerp(barOffsetY, barWidth, 0.05f);
	}

	public final float getActiveValue() {
		return GUIData.getSelectedLevel() == level ? GUIData.getItemUpgradeValue(itemId, level) : getCurrentValue();
	}

	public void setHighlighted(boolean isHighlighted) {
		this.highlighted = isHighlighted;
	}

	@Override
	public void onCreatedAllObjects() {
		super.onCreatedAllObjects();
		if (guiTag != null && !guiTag.equals("")) {
			// "shield|2" gives itemId "shield" and level 2, and "3" gives level 3 with levelOnly;
			// parts past the second are ignored, and a non-numeric level makes parseInt throw.
			String[] splits = Utility.splitString(guiTag, "\\|");
			if (splits.length == 1) {
				if (splits[0].equals("")) {
					return;
				}
				level = Integer.parseInt(splits[0]);
				levelOnly = true;
			} else {
				level = Integer.parseInt(splits[1]);
				itemId = splits[0];
			}
		}
	}


	@Override
	public void onGUIExternalEvent(int eventId) {
		if (levelOnly) {
			// For category 9 selections only the first piece of the id, split on "X", is kept as
			// itemId.
			if (InformationCenter.getCategory(GUIData.getSelectedItemId()) == 9) {
				itemId = Utility.splitString(GUIData.getSelectedItemId(), "X")[0];
			} else {
				itemId = GUIData.getSelectedItemId();
			}
		}


		// Every event id is handled the same way: the bar hides whenever the level cannot be
		// purchased.
		hide = !InformationCenter.canPurchase(itemId, level);

		if (valueLabel != null) {
			String value = getCurrentValue() + "";

			// getCurrentValue returns a float, so -1 prints as "-1.0"; both spellings show a
			// backtick instead.
			if (value.equals("-1") || value.equals("-1.0")) {
				value = "`";
			} else {
				// && binds before ||, so a queued build always shows the delta form, while
				// otherwise the bar must be visible, upgradable and the selected level; tryUpgrade
				// is called only when the bar is not hidden.
				if (!hide && InformationCenter.tryUpgrade(itemId, level) && GUIData.getSelectedLevel() == level || ItemBuilder.isQueued(itemId, level)) {
					// Owned 1, current 20 and upgrade 25 give amount 20 and delta (5 * 100 * 1) /
					// 100 = 5, shown as "20%+5%" for a partial upgrade.
					float amount = InformationCenter.getOwnedCount(itemId, level) * getCurrentValue();
					float delta = ((GUIData.getItemUpgradeValue(itemId, level) - getCurrentValue()) * 100);
					delta *= InformationCenter.getOwnedCount(itemId, level);
					delta /= 100;

					if (InformationCenter.getCategory(itemId) == 1 && level == 2) {
						// Category 1 level 2 keeps decimals, rounding the delta to two places; the
						// format has no grouping and a fixed locale, so parseFloat reads it back
						// whatever the phone's language.
						value = amount + "+" + Float.parseFloat(String.format(Locale.ROOT, "%.2f", delta));
					} else if (isPartialUpgrade()) {
						// Int casts truncate toward zero, so 4.9 shows as 4.
						value = ((int) amount) + "%+" + ((int) delta) + "%";
					} else if (itemId.equals("adrenaline") && level == 1) {
						value = ((int) amount) + "sec +" + ((int) delta) + " sec";
					} else {
						value = ((int) amount) + "+" + ((int) delta);
					}
				} else {
					float amount = InformationCenter.getOwnedCount(itemId, level) * getCurrentValue();
					if (InformationCenter.getCategory(itemId) == 1 && level == 2) {
						value = amount + "";
					} else if (isPartialUpgrade()) {
						value = ((int) amount) + "%";
					} else if (itemId.equals("adrenaline") && level == 1) {
						value = ((int) amount) + "sec";
					} else {
						value = ((int) amount) + "";
					}
				}
			}
			// Label text and visibility are only touched when a label exists.
			valueLabel.setText(value);
			valueLabel.setHidden(hide);
		}
	}

	@Override
	public void reset() {
		super.reset();
	}

}
