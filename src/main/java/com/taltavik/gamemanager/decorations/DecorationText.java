/*
 * Draws a map-placed text label anchored at the point given by its entity position and its bounds,
 * optionally split into several lines and tinted by the public colour fields. The map attributes
 * fill in the text, the label's links and its hide rules. Once every map object exists,
 * onCreatedAllObjects can bind the label to a named entity; a data bar bound this way gets this
 * label as its value label. Each update then recomputes hide from the parsed conditions, and paint
 * skips drawing whenever hide is set.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.guiDatabar.GUIDataBarAbstract;
import com.taltavik.newgameproject.shop.Cost;

public class DecorationText extends Entity {
    /**
     * Fractions of the bounds width and height at which the entity position sits, used by paint to
     * line up the drawn text with the same anchor.
     */
    public float anchorRatioX, anchorRatioY;
    public GameFont font;
    public String text;
    public Entity linkedEntity;
    public int alpha = 255;
    public int red = 255;
    public int green = 255;
    public int blue = 255;
    public boolean multiline;
    public String[] lines;

    public boolean deallocated = false;

    public String[] hideConditions;

    public DecorationText(EntityMapInfo e) {
        super(e);
        font = e.font;
        text = e.attributes.getOrDefault("text", "No Text From Map");
        updateObjectBounds();
        computeAnchorRatios();
        if(Game.premiumUnlocked){
            // Premium rewrite: the text, with spaces removed, must end in a pipe and hold only an
            // integer before it, because everything but the last character is passed to parseInt.
            // For example, "50 |" becomes "50", is scaled by Cost.scaleByGame, and gets
            // GameFont.separator appended; any other layout throws NumberFormatException.
            if(text.contains("|") && text.replace(" ","").length()>1){
                text = (int)(Cost.scaleByGame(Integer.parseInt(text.replace(" ","").substring(0, text.replace(" ","").length()-1))))+GameFont.separator;
            }
            text.replace("|",GameFont.separator);

        }
    }

    /**
     * Needs bounds already set, which is why both constructors call this after filling
     * left/top/right/bottom. With left 0, right 200 and position.x 50, anchorRatioX is 50 / 200 =
     * 0.25. A width or height of zero divides by zero.
     */
    public final void computeAnchorRatios() {
        float width = Math.abs(left - right);
        float offsetX = Math.abs(left - position.x);
        // Horizontal offsets under 0.1 snap to 0, so a label whose position sits on its left edge
        // gets a ratio of exactly 0. The vertical offset is not snapped.
        offsetX = offsetX < 0.1 ? 0 : offsetX;
        float ratioX = offsetX / width;
        anchorRatioX = ratioX;

        float height = Math.abs(top - bottom);
        float offsetY = Math.abs(top - position.y);
        float ratioY = offsetY / height;
        anchorRatioY = ratioY;
    }

    /**
     * Also hides the linked entity, but only when its ID equals 348. Any hide conditions parsed in
     * onCreatedAllObjects overwrite hide again on the next update.
     */
    public void setHidden(boolean hidden) {
        this.hide = hidden;
        if (linkedEntity != null) {
            if (linkedEntity.ID == 348) {
                linkedEntity.hide = hidden;
            }
        }
    }


    /**
     * A null argument is treated as the empty string. Setting the current text again returns early
     * and leaves multiline and lines unchanged.
     */
    public void setText(String s) {
        if (s == null) {
            s = "";
        }

        //quick return
        if (text.equals(s)) {
            return;
        }

        text = s;
        // The check is for the two-character sequence of a backslash followed by n, not a real
        // newline character. The line array is rebuilt only here, so text set by the constructors
        // is always drawn as a single line.
        if (s.contains("\\n")) {
            multiline = true;
            lines = Utility.splitSafe(s, "\\n");
        }else {
            multiline = false;
            lines = null;
        }
    }

    @Override
    public void _deallocateClass() {
        // The flag blocks re-entry while this call runs, for example if the linked entity's
        // teardown calls back into this label. It is cleared at the end, so a later call runs the
        // whole teardown again.
        if(deallocated)return;
        deallocated = true;

        if (this.font != null) {
            font.dispose();
        }
        this.font = null;

        if (this.linkedEntity != null) {
            this.linkedEntity._deallocateClass();
        }
        this.linkedEntity = null;
        this.lines = null;
        super._deallocateClass();

        deallocated = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect region) {
        return shouldUpdateObject(region);
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // The name lookup runs here rather than in the constructor because the entity named by
        // belongsTo may be created after this label.
        if (entityMapInfo.attributes.containsKey("belongsTo")) {
            linkedEntity = (Entity) (PolygonMap.entitiesByName.get(entityMapInfo.attributes.get("belongsTo")));
            if (linkedEntity instanceof GUIDataBarAbstract) {
                GUIDataBarAbstract dataBar = ((GUIDataBarAbstract) linkedEntity);
                dataBar.valueLabel = this;
                setText("" + dataBar.getCurrentValue());
            }
        }

        String condition = entityMapInfo.attributes.get("hideCondition");
        if (condition != null) {
            // Conditions are separated by pipes; the pattern is escaped because a bare pipe would
            // split between every character if treated as a regular expression.
            hideConditions = Utility.splitString(condition, "\\|");
        }

        // Clearing the conditions stops update from recomputing hide, so the label stays hidden
        // for good.
        if(Game.premiumUnlocked && entityMapInfo.attributes.containsKey("isStaminaRelated")){
            hideConditions = null;
            hide=true;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        if (hide) {
            return;
        }

        if (multiline) {
            for (int i = 0; i < lines.length; i++) {
                // Subtracting anchorRatio times the measured text size places the anchor at the
                // same fraction of the drawn text. Line i is moved i * 1.5 line heights further
                // along y, below the previous line.
                font.drawScaledTinted(lines[i], polygonSpriteBatch, position.x - cameraOffset.x - font.measureWidth(lines[i]) * getScaleX() * anchorRatioX,
                        position.y - cameraOffset.y - font.getLineHeight() * getScaleY() * anchorRatioY + (i * 1.5f * font.getLineHeight() * getScaleY()), alpha, red, green, blue, getScaleX(), getScaleY());

            }
        } else {
            font.drawScaledTinted(text, polygonSpriteBatch, position.x - cameraOffset.x - font.measureWidth(text) * getScaleX() * anchorRatioX,
            position.y - cameraOffset.y - font.getLineHeight() * getScaleY() * anchorRatioY, alpha, red, green, blue, getScaleX(), getScaleY());
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect region) {
        // For GUI entities the test is in screen space against the screen size as the upper limits,
        // not against the region.
        if (isGUIEntity) {
            // The comparisons are strict, so a position exactly on a screen edge counts as
            // outside.
            return (
                    position.x - (PolygonMap.screenOffset.x) < GameManager.screenWidth
                            && position.x - (PolygonMap.screenOffset.x) > 0
                            && position.y - (PolygonMap.screenOffset.y) < GameManager.screenHeight
                            && position.y - (PolygonMap.screenOffset.y) > 0
            );
        }

        // Horizontally only the anchor point is tested, while vertically any overlap between the
        // bounds and the region is enough.
        return (
                position.x > region.left
                        && position.x < region.right
                        && top < region.bottom
                        && bottom > region.top
        );
    }

    @Override
    public void update() {
        if (hideConditions != null) {
            for (int i = 0; i < hideConditions.length; i++) {
                // The assignment is intended: hide takes each condition's result and the loop
                // stops at the first true one. As a result hide is true if any condition holds and
                // false otherwise.
                if (hide = GUIData.evaluateButtonCondition(null, hideConditions[i])) {
                    break;
                }
            }
        }
    }

    @Override
    public void updateObjectBounds() {
        // The four bounds values are offsets from the position, in the order left, top, right,
        // bottom.
        left = position.x + entityMapInfo.bounds[0];
        top = position.y + entityMapInfo.bounds[1];
        right = position.x + entityMapInfo.bounds[2];
        bottom = position.y + entityMapInfo.bounds[3];
    }


    @Override
    public void resetEntity() {

    }

    @Override
    public void delayedUpdate() {

    }

    //copy constuctor
    public DecorationText(EntityMapInfo mapInfo, DecorationText anotherDecoration) {
        // Bounds are copied from the other label instead of being read from the map, and the
        // premium text rewrite is not applied here.
        super(mapInfo);
        font = mapInfo.font;
        text = mapInfo.attributes.getOrDefault("text", "No Text From Map");

        this.left = anotherDecoration.left;
        this.top = anotherDecoration.top;
        this.right = anotherDecoration.right;
        this.bottom = anotherDecoration.bottom;

        computeAnchorRatios();
    }

    @Override
    public void animationEvent(int event, float trackTime, String eventText) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
}
