/*
 * Manages background decorations placed along terrain edges. load reads per-folder settings and
 * decoration file lists from the "background" subfolder of the given path. Key 113 rebuilds the
 * decorations and key 167 removes them. The static decorationEntities map holds whatever the last
 * rebuild spawned, so the next rebuild or removal knows what to take out of the map.
 */
package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class BackgroundDecorator extends DecoratorModules {

    public static DictionaryKeyValue<String, Entity> decorationEntities = new DictionaryKeyValue<String, Entity>();
    public DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>> settingsMap;

    public static BackgroundDecorator instance = null;

    @Override
    public void unload() {
        instance = null;
    }

    @Override
    public void load(String path) {
        settingsMap = loadDecorations("Background Decorator", path + "/background");
    }

    @Override
    public void onInput(int keyCode) {
        // 113 rebuilds the decorations, 167 removes them
        if (keyCode == 113) {
            try {
                refreshBackground();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (keyCode == 167)
            removeEntities(decorationEntities);
    }

    public final void refreshBackground() {
        // A rebuild is skipped while the entity editor has any selection.
        if (DebugEntityEditor.getInstance().selectedEntities.size() > 0) return;

        if (decorationEntities.size() > 0) {
            //delete existing
            removeEntities(decorationEntities);
            // removeEntities takes the entities out of the map but leaves this dictionary filled,
            // so it is replaced to avoid removing the same names again.
            decorationEntities = new DictionaryKeyValue<String, Entity>();
        }

        ArrayList<CollisionPoly> terrainPolygons = getTerrainPolygons();

        for (int i = 0; i < settingsMap.keys().length; i++) {
            DecoratorSettings settings = (DecoratorSettings) settingsMap.keys()[i];
            // Each call replaces that settings object's positions list with fresh candidates from
            // the current terrain.
            settings.placeAlongTerrain(terrainPolygons);
        }

        // createEntities removes every position it uses, so another spawn needs placeAlongTerrain
        // to run again first.
        decorationEntities = createEntities(settingsMap);
    }
}
