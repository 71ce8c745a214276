package com.taltavik.newgameproject.LeaderboardSprint;

import static org.junit.Assert.assertArrayEquals;

import com.taltavik.newgameproject.views.ViewLevelSelect;

import org.json.JSONObject;
import org.junit.Test;

public class LeaderboardValuesTest {

    @Test
    public void sprintCostsAreSharedByListedLevelsAndCarriedIntoGaps() throws Exception {
        ViewLevelSelect.levelCount = 7;
        // levels 1..7 in the config; "3-4" lists two levels, 6 has no cost, 7 none at all
        LeaderboardValues.setConfig(new JSONObject("{\"cost\":{\"1\":\"100\",\"3-4\":\"250\",\"5\":\"400\",\"6\":\"0\"}}"));
        LeaderboardValues.parseCosts();

        int[] costs = new int[8];
        for (int level = 0; level < costs.length; level++) {
            costs[level] = LeaderboardValues.getCost(level);
        }
        // zero-based; level 2 and 6.. take the last cost before them; past the last level: 300
        assertArrayEquals(new int[]{100, 100, 250, 250, 400, 400, 400, 300}, costs);
    }
}
