package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreManagerTest {

    @Test
    public void aNewLevelStartsItsStatsAfreshAndAccuracyIsHitsPerShot() {
        ScoreManager.resetLevel();
        for (int i = 0; i < 9; i++)
            ScoreManager.accuracy.recordShot(22, null); // machine gun shots
        for (int i = 0; i < 7; i++)
            ScoreManager.accuracy.recordHit(22);
        ScoreManager.incrementDeaths();
        ScoreManager.incrementHitCount();
        assertEquals(77.78f, ScoreManager.accuracy.getAccuracy(), 0.001f);
        assertEquals(1, ScoreManager.getDeaths());

        ScoreManager.resetLevel(); // the next level
        assertEquals(0, ScoreManager.getDeaths());
        assertEquals(0, ScoreManager.getHitCount());
        assertEquals(0, ScoreManager.getElapsedTime());
        assertEquals(100f, ScoreManager.accuracy.getAccuracy(), 0f); // nothing fired: full accuracy
    }
}
