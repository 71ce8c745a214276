package com.taltavik.newgameproject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.taltavik.debug.DebugLogger;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.views.ViewLevelSelect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

/** The game started on the device stand-in through its launcher, then its level flow and view switching. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class GameTest {
    private static Device device;

    @Before
    public void startTheGame() throws Exception {
        if (device != null)
            return;
        Backend backend = Backend.start();
        device = Device.start(AndroidLauncher.class, 480, 800);
        device.frames(30); // the splash is up
        backend.stop();
    }

    @Test
    public void levelsComeFromLevelInfoJsonAndClearingOneUnlocksTheNextForGood() {
        Gdx.app.postRunnable(Game::initializeManagers); // what the arrival of the remote config starts; it reads the levels
        device.frame();
        assertEquals(6, LevelInfo.getLevelCount());
        Level first = LevelInfo.findLevelById(0);
        assertEquals("TUTORIAL", first.getDisplayName());
        assertArrayEquals(new int[] {100, 200, 300, 400}, first.goldValues);
        assertEquals("maps/episode1/area01/mission01/mission01.map", LevelInfo.getMapPath(first));
        assertTrue(first.isUnlocked());
        assertFalse(LevelInfo.findLevelById(1).isUnlocked());

        LevelInfo.startLevelById(0);
        assertEquals(first, LevelInfo.getCurrentLevel());
        assertEquals(1001, LevelInfo.currentGameMode.modeId);
        LevelInfo.unlockNextLevel(); // the level is cleared
        assertTrue(LevelInfo.findLevelById(1).isUnlocked());

        LevelInfo.initForEpisode(1); // the next launch reads it back
        assertTrue(LevelInfo.findLevelById(1).isUnlocked());
        assertFalse(LevelInfo.findLevelById(2).isUnlocked());
    }

    @Test
    public void changeViewPutsTheLevelMapOnScreen() {
        Gdx.app.postRunnable(() -> {
            LevelInfo.initForEpisode(1);
            Game.changeView(505); // on the game's render thread, where the views change
        });
        device.frames(5);
        assertTrue(GameManager.currentView instanceof ViewLevelSelect);
        assertEquals(505, GameManager.currentView.viewId);
    }

    @Test
    public void theDebugLoggerStillKeepsLinesAfterItsViewIsCleared() {
        DebugLogger logger = DebugLogger.getInstance();
        logger.active = logger.logEnabled = true;
        try {
            logger.clearSubViews();
            logger.log("after the clear", "", "");
            assertEquals(1, logger.logLines.size());
            assertTrue(((String) logger.logLines.get(0)).endsWith(" after the clear"));
        } finally {
            logger.active = logger.logEnabled = false;
        }
    }
}
