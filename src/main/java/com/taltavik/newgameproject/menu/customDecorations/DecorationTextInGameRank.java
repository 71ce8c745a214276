/*
 * Fills the text once, after all map objects exist, from the level number stored in the parent's
 * "levelName" attribute. The text is either that level's display name or the grade letter for its
 * tier. Painting just delegates to the base class.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.InGameRankCalculater;
import com.taltavik.newgameproject.menu.SideMissionSpots;

public class DecorationTextInGameRank extends DecorationText {
    public DecorationTextInGameRank(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // A "data" value containing "levelName" selects the display name. Anything else selects
        // the grade letter, including a missing attribute, which defaults to "".
        String data = entityMapInfo.attributes.getOrDefault("data", "");

        if (data.contains("levelName")) {
            // Under a SideMissionSpots parent, the display-name branch leaves the text as it was.
            if (parent != null && parent instanceof SideMissionSpots) return;
            setText(LevelInfo.getLevelByNumber(Integer.parseInt(parent.entityMapInfo.attributes.get("levelName"))).getDisplayName());
        } else {
            // Both branches parse the parent's "levelName" with Integer.parseInt, so they need a
            // parent whose attribute is numeric.
            setText(InGameRankCalculater.getGradeLetter(LevelInfo.getLevelByNumber(Integer.parseInt(parent.entityMapInfo.attributes.get("levelName"))).tier));
        }

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point p) {
        super.paint(polygonSpriteBatch, p);
    }

}
