package com.taltavik.newgameproject.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Files;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.PolygonMapTest;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.views.PlayerQuery;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

/** The player's plane, made from a gameplay map by the game's entity creator (src/test/resources/maps/player.map). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class PlayerTest {
    private static Device device;
    private static Files gameFiles;
    private Player player;

    @Before
    public void playerOnAMap() throws Exception {
        if (device == null) {
            Backend backend = Backend.start();
            device = Device.start(AndroidLauncher.class, 480, 800);
            device.frames(30); // the splash is up
            backend.stop();
            gameFiles = Gdx.files;
        }
        Gdx.files = PolygonMapTest.withTestResources(gameFiles); // the game's files, with the test's map among them
        ViewGameplay.playerQuery = new PlayerQuery(); // as ViewGameplay makes it
        PolygonMap map = PolygonMap.createInstance();
        Gdx.app.postRunnable(() -> map.load(102, new String[] {"maps/player.map"}, null, "", "maps", new EntityCreatorAlphaGuns2()));
        device.frame(); // the game's render thread loads it
        Gdx.files = gameFiles;
        player = ViewGameplay.playerQuery.getPlayer();
    }

    @Test
    public void aHitHurtsThenTheBlinkKeepsFurtherHitsOff() {
        assertEquals(100, player.currentHP, 0);
        player.takeHit(null, 30, 1); // an enemy bullet's damage
        assertEquals(70, player.currentHP, 0);
        assertEquals(15, player.stateManager.currentState.stateTime); // the hurt state
        player.takeHit(null, 30, 1); // still blinking: no damage
        assertEquals(70, player.currentHP, 0);
        assertFalse(player.isDead());
    }
}
