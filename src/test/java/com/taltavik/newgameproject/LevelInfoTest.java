package com.taltavik.newgameproject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.taltavik.GameMode;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.ExtensionGameClientInterface;
import com.taltavik.platform.Storage;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.ExtensionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelInfoTest {

    @Test
    public void levelsComeFromLevelInfoJsonAndClearingOneUnlocksTheNextForGood() {
        AndroidApplication app = Robolectric.buildActivity(AndroidApplication.class).create().get();
        Gdx.app = app;
        Gdx.files = new DefaultAndroidFiles(app.getAssets(), app, false);
        Storage.initPrefs();
        ExtensionManager.onCreateActivity(app); // the launcher's lifecycle calls
        ExtensionManager.initExtension(app, new DictionaryKeyValue(), null);
        ExtensionManager.networkDisabled = true;
        ExtensionGDX.gameClient = new ExtensionGameClientInterface(); // as StaticInitializer does at start
        GameMode.initStatics();

        LevelInfo.initForEpisode(1); // as Game.initializeManagers does
        assertEquals(10, LevelInfo.getLevelCount());
        Level first = LevelInfo.findLevelById(0);
        assertEquals("LEVEL 1", first.getDisplayName());
        assertArrayEquals(new int[] {100, 200, 300, 400}, first.goldValues);
        assertEquals("maps/episode1/area01/mission01/mission01.map", LevelInfo.getMapPath(first));
        assertTrue(first.isUnlocked());
        assertFalse(LevelInfo.findLevelById(1).isUnlocked());

        LevelInfo.startLevelById(0);
        assertEquals(first, LevelInfo.getCurrentLevel());
        assertEquals(1001, LevelInfo.currentGameMode.modeId);
        LevelInfo.unlockNextLevel(); // the level is cleared
        assertTrue(LevelInfo.findLevelById(1).isUnlocked());

        LevelInfo.initForEpisode(1); // the next launch
        assertTrue(LevelInfo.findLevelById(1).isUnlocked());
        assertFalse(LevelInfo.findLevelById(2).isUnlocked());
    }
}
