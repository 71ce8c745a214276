/*
 * Static registry of the game's ten areas, together with the LevelSelectArea currently chosen in
 * level select. loadAreas builds the areas from the sideMission JSON and hands every level from
 * index 2 onward to its area. getArea, getAreaGameOverCount and getStaminaCost take 1-based area
 * numbers and need loadAreas to have run first, since areas is null until then. The unlock checks
 * read the selected area's mission target and icon id.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.platform.ArrayList;

public class AreaInfo {
    /**
     * Area n is stored at index n - 1.
     */
    public static ArrayList areas;

    public static LevelSelectArea selectedLevelArea;

    public static boolean canUnlockSelectedArea() {
        // -1 and -999 both mean there is no target. For example, with a target of 120 and an
        // elapsed time of 130 this returns true.
        return  selectedLevelArea.missionTarget != -1 && selectedLevelArea.missionTarget != -999 && ScoreManager.getElapsedTime() >= selectedLevelArea.missionTarget;
    }

    public static boolean isAreaUnlocked(int areaNumber) {
        if (AreaInfo.selectedLevelArea == null) {
            return false;
        } else if (AreaInfo.selectedLevelArea.missionIconId == -999) {
            return false;
        }
        // With an icon id of 3, area numbers 3 and above return true.
        return AreaInfo.selectedLevelArea.missionIconId <= areaNumber;
    }

    public static Area getArea(int areaNumber) {
        return (Area) areas.get(areaNumber - 1);
    }

    public static int getAreaGameOverCount(int areaNumber) {
        return getArea(areaNumber).getGameOverCount();
    }

    public static int getStaminaCost(int areaNumber, int challengeId) {
        Area temp = (Area) areas.get(areaNumber - 1);

        // Returns the cost of the first mission with the given challenge id, or 0 when the area
        // has none.
        for (int challengesIndex = 0; challengesIndex < temp.missions.size(); challengesIndex++) {
            if (((Area.MissionInfo) temp.missions.get(challengesIndex)).challengeId == challengeId) {
                return ((Area.MissionInfo) temp.missions.get(challengesIndex)).staminaCost;
            }
        }

        return 0;
    }

    public static void loadAreas() {
        selectedLevelArea = null;
        JsonValue sideMissionJSON = new JsonReader().parse(Gdx.files.internal("jsonFiles/sideMission.json"));
        areas = new ArrayList();

        for (int areaIndex = 0; areaIndex < 10; areaIndex++) {
            // The root's first child must hold at least ten area nodes; area numbers run from 1 to
            // 10.
            areas.add(new Area(areaIndex + 1, sideMissionJSON.get(0).get(areaIndex)));
        }

        // The first two levels are not assigned to any area
        ArrayList levels = LevelInfo.levels;

        for (int areaIndex = 2; areaIndex < levels.size(); areaIndex++) {
            ((Area) areas.get(Integer.parseInt(((Level) levels.get(areaIndex)).getArea()) - 1)).addLevel((Level) levels.get(areaIndex));
        }
    }
}
