package com.taltavik.gamemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.taltavik.newgameproject.EmptyObject;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.android.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class PolygonMapTest {

    /**
     * The game's files, where an internal file the game lacks is read from the working dir or the classpath (the
     * test's maps in src/test/resources); local files stay the app's, also for the SDK's threads that outlive a test.
     */
    public static Files withTestResources(Files game) {
        Files desktop = new Lwjgl3Files();
        return (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class[] {Files.class}, (proxy, method, args) ->
                method.getName().equals("internal") && !game.internal((String) args[0]).exists()
                        ? desktop.internal((String) args[0]) : method.invoke(game, args));
    }

    @Test
    public void aTextMapGivesBoundsCollidersAndTheGamesEntities() throws Exception {
        Backend backend = Backend.start();
        Device device = Device.start(AndroidLauncher.class, 480, 800);
        device.frames(10);
        Gdx.files = withTestResources(Gdx.files); // the game's files, with the test's map (src/test/resources) among them

        PolygonMap map = new PolygonMap();
        map.load(102, new String[] {"maps/test.map"}, null, "", "maps/test", new EntityCreatorAlphaGuns2());

        Rect bounds = map.getMapBounds();
        assertEquals(100, bounds.getLeft(), 0.01f);
        assertEquals(50, bounds.getTop(), 0.01f);
        assertEquals(400, bounds.getWidth(), 0.01f);
        assertEquals(300, bounds.getHeight(), 0.01f);
        assertEquals(11, LevelInfo.stateId); // a water level
        assertEquals("ground", map.getPolygonAt(210, 195).layerName);
        assertNull(map.getPolygonAt(300, 195));
        assertTrue(map.entitiesByName.get("EmptyObject1") instanceof EmptyObject);
        device.close();
        backend.stop();
    }
}
