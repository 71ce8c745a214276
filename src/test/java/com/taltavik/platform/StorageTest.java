package com.taltavik.platform;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.taltavik.newgameproject.Game;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @After
    public void writeAtOnceAgain() {
        Game.deferPrefsFlush = false;
    }

    @Test
    public void deferredWritesAreReadBackAndKeptOnlyOnceFlushed() {
        Gdx.app = Robolectric.buildActivity(AndroidApplication.class).create().get();
        Storage.initPrefs();
        Storage.putString("CoinsCollected", "50"); // written at once
        Game.deferPrefsFlush = true;
        Storage.putString("CoinsCollected", "70");
        assertEquals("70", Storage.getString("CoinsCollected", "none"));
        assertEquals("50", onDisk("CoinsCollected")); // held back until the flush

        Storage.flushPrefs();
        assertEquals("70", onDisk("CoinsCollected"));
        Storage.initPrefs(); // a new session reads it back
        assertEquals("70", Storage.getString("CoinsCollected", "none"));

        Storage.removeKey("CoinsCollected");
        assertEquals("none", onDisk("CoinsCollected"));
    }

    private static String onDisk(String key) {
        return Gdx.app.getPreferences("com.taltavik.Strike_Squad").getString(key, "none");
    }
}
