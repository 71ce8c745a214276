package com.taltavik.newgameproject.menu;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InGameRankCalculaterTest {

    /** The level-clear grade: times the player was hit and shot accuracy (%), as ScreenLevelClear passes them. */
    private static String grade(int hitsTaken, int accuracy) {
        return InGameRankCalculater.getGradeLetter(InGameRankCalculater.calculateRank(hitsTaken, accuracy));
    }

    @Test
    public void fewerHitsAndBetterAimGiveAHigherGradeRoundedHalfDown() {
        assertEquals("SS", grade(0, 80));
        assertEquals("A+", grade(2, 80)); // (7 + 10) / 2 = 8.5 stays 8
        assertEquals("A", grade(1, 30));  // (9 + 5) / 2
        assertEquals("C+", grade(3, 10)); // (5 + 3) / 2
    }
}
