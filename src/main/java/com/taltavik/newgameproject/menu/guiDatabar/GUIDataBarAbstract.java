/*
 * Base for GUI bars that show a value against a maximum. The constructor stores the data attribute
 * as guiTag and takes the frame, background and fill bitmaps from the entity's textures.
 * onCreatedAllObjects then parses pipe-separated hide conditions. Each updateLogic pass
 * re-evaluates those conditions, reads the current and maximum values from GUIData by guiTag, and
 * refreshes fillRatio and the displayedValue that subclasses draw. _deallocateClass disposes the
 * three bitmaps and the value label.
 */
package com.taltavik.newgameproject.menu.guiDatabar;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIEntity;
import com.taltavik.platform.Bitmap;

public abstract class GUIDataBarAbstract extends GUIEntity {
    public DecorationText valueLabel;
    public Bitmap barFill;
    public Bitmap barFrame;
    public Bitmap barBackground;
    public float maxValue;
    public float currentValue;
    public float fillRatio;
    public float displayedValue;
    public float barOffsetX;
    public float barOffsetY;
    public float barWidth;
    public boolean isStamina;
    public String[] hideConditions;
    public boolean skipUpdate;
    public boolean deallocating8 = false;

    public GUIDataBarAbstract(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        setData(entityMapInfo.attributes.get("data"));
        loadBitmaps(entityMapInfo);
        // Only the lowercase "stamina" sets isStamina, and that flag makes updateFillRatio skip
        // smoothing.
        if (guiTag.contains("stamina")) {
            isStamina = true;
        }
    }

    @Override
    public void updateLogic()
    {
        // A true skipUpdate freezes hide, the values and the ratios at their last state.
        if (skipUpdate) return;
        // hide ends true if any condition is true, since the loop stops there; otherwise it keeps
        // the last result, false. With no conditions, hide is not touched, so a hide set elsewhere
        // stays in place.
        if (hideConditions != null)
        {
            for (int i = 0; i < hideConditions.length; i++)
            {
                hide = GUIData.evaluateButtonCondition(null, hideConditions[i]);
                if (hide) {
                    break;
                }
            }
        }
        currentValue = getCurrentValue();
        maxValue = getMaxValue();
        // A value of -1 from the data source is treated as full, so current becomes the maximum.
        if (currentValue == -1) currentValue = getMaxValue();
        updateFillRatio();
    }

    public void updateFillRatio()
    {
        // A zero maximum keeps the previous fillRatio and displayedValue instead of dividing by
        // zero.
        if(maxValue == 0) return;
        // For example, current 30 and maximum 120 give a fillRatio of 0.25.
        fillRatio = currentValue / maxValue;
        // displayedValue is moved toward fillRatio through Utility.lerp with factor 0.05. Stamina
        // bars and Game.ignoreRewards snap it to fillRatio instead.
        displayedValue = Utility.lerp(displayedValue, fillRatio, 0.05f);
        if (isStamina || Game.ignoreRewards) displayedValue = fillRatio;
    }

    public float getCurrentValue()
    {
        // A null tag yields 0 without calling GUIData.
        if(guiTag == null) return 0;
        return GUIData.getDataBarValue(guiTag, -999, this);
    }

    public float getMaxValue()
    {
        return GUIData.getDefaultItemValue(guiTag, -999);
    }


    public void loadBitmaps(EntityMapInfo e)
    {
        // textures must hold at least three bitmaps, in the order frame, background, fill; fewer
        // throws ArrayIndexOutOfBoundsException.
        Bitmap[] bitmaps = e.textures;
        barFrame = bitmaps[0];
        barBackground = bitmaps[1];
        barFill = bitmaps[2];

        Entity.downScaleTexture(barFrame);
        Entity.downScaleTexture(barBackground);
        Entity.downScaleTexture(barFill);
    }

    public void setData(String data)
    {
        guiTag = data;
    }

    public void _deallocateClass()
    {
        // Re-entry guard: each resource is released once, references are nulled, and the flag is
        // reset at the end.
        if(deallocating8) return;
        deallocating8 = true;

        if(valueLabel != null)
        {
            valueLabel._deallocateClass();
        }

        valueLabel = null;

        if(barFill != null)
        {
            barFill.dispose();
        }

        barFill = null;

        if(barFrame != null)
        {
            barFrame.dispose();
        }

        barFrame = null;

        if(barBackground != null)
        {
            barBackground.dispose();
        }

        barBackground = null;

        super._deallocateClass();

        deallocating8 = false;
    }

    public void onCreatedAllObjects()
    {
        super.onCreatedAllObjects();
        // hideCondition holds several conditions split on the pattern \\| into hideConditions,
        // which updateLogic checks on each pass.
        String hide = entityMapInfo.attributes.get("hideCondition");
        if(hide != null)
        {
            hideConditions = Utility.splitString(hide, "\\|");
        }
        if(Game.premiumUnlocked)
        {
            if(!guiTag.contains("stamina") && !guiTag.contains("Stamina")){

            } else {
                // With hideConditions null, updateLogic never reassigns hide, so a stamina bar
                // stays hidden for good. Both "stamina" and "Stamina" match here.
                hideConditions = null;
                this.hide = true;
            }
        }
    }

    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    public void animationStateComplete(int trackIndex) {
    }

    public void onGUIExternalEvent(int id) {
        super.onGUIExternalEvent(id);
        if ((id == 8001 || id == 8000) && valueLabel != null) {
            // The float is turned into text by concatenation, so 12.0f gives "12.0"; a value of -1
            // is shown as the backtick character instead.
            String text = getCurrentValue() + "";
            if (text.equals("-1") || text.equals("-1.0")) text = "`";
            valueLabel.setText(text);
        }
    }


    @Override
    public boolean shouldUpdateObject(Rect currentScreen) {
        if (isGUIEntity) {
            // GUI entities use screen-space bounds, the screen size as the limits. World entities use
            // the current screen rect.
            return position.x - PolygonMap.screenOffset.x < GameManager.screenWidth && position.x - PolygonMap.screenOffset.x > 0 && position.y - PolygonMap.screenOffset.y < GameManager.screenHeight && position.y - PolygonMap.screenOffset.y > 0;
        }


        // World-space check: the centre x must lie strictly between the screen's left and right,
        // and the bar's vertical extent must overlap the screen's top-to-bottom span.
        if (!(position.x > currentScreen.left && position.x < currentScreen.right && top < currentScreen.bottom && bottom > currentScreen.top))
            return false;


        return true;
    }

    public void updateObjectBounds() {
        // bounds holds left, top, right and bottom offsets from position; for example, position.x
        // 100 with bounds[0] -20 gives left 80.
        left = position.x + entityMapInfo.bounds[0];
        top = position.y + entityMapInfo.bounds[1];
        right = position.x + entityMapInfo.bounds[2];
        bottom = position.y + entityMapInfo.bounds[3];

    }
}
