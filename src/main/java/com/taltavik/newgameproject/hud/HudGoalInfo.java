/*
 * Shows one line of goal text, centred on a point. The text is built once by the constructor and
 * fixed for the object's life. In boss mode, the text comes from the selected area's mission info;
 * otherwise, three mode ids map to a stored best-wave value. releaseResources and deallocate both
 * dispose the font, and only releaseResources also disposes position.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.GameMode;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.platform.Storage;

import java.io.IOException;

public class HudGoalInfo {
    public GameFont font;
    public Point position;
    public String goalText;
    public boolean disposed = false;

    public HudGoalInfo(float x, float y) {
        try {
            font = new GameFont("fonts/hudFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }
        position = new Point(x, y);
        // The goal text is computed here only, so a later change in game mode or stored best wave
        // is not reflected.
        goalText = buildGoalText();
    }


    public void releaseResources() {
        if (disposed) return;
        disposed = true;

        if (font != null) {
            font.dispose();
        }
        font = null;

        if (position != null) {
            position.dispose();
        }
        position = null;


        disposed = false;
    }

    public String buildGoalText() {
        String returnString = "";
        GameMode gameMode = LevelInfo.currentGameMode;
        if (gameMode.bossMode) {
            returnString = AreaInfo.selectedLevelArea.missionInfo.getGoalText();
        } else {
            int modeId = gameMode.modeId;
            // Mode ids other than the three checked here leave the text as an empty string.
            if ((modeId == 1004))
                returnString = "Best Wave: " + Integer.parseInt(Storage.getString("BestWave_Mercenary", "0"));
            else if (modeId == 1002)
                returnString = "Best Wave: " + Integer.parseInt(Storage.getString("BestWave", "0"));
            else if (modeId == 1009) {
                // The stored value defaults to "0" when missing. A stored string that is not an
                // integer makes Integer.parseInt throw NumberFormatException.
                returnString = "Best Wave: " + Integer.parseInt(Storage.getString("BestWave_TimeTrial", "0"));
            }
        }

        return returnString;
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        // The text is shifted left by half its measured width, so it is centred on position.x.
        font.drawSnapped(goalText, polygonSpriteBatch, (position.x) - font.measureWidth(goalText) / 2, position.y);
    }

    public void deallocate() {

        if (font != null) {
            font.dispose();
        }
        font = null;

    }
}
