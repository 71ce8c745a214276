/*
 * Rebuilds decoration entities when key 113 arrives, using DecoratorSettings loaded under the name
 * Fixed Camera Decorator. Each entry is placed along terrain polygons, and the created entities
 * are stored in a static cache. Key 167 removes those entities.
 */
package com.taltavik.debug.Decoratror;

import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class midBackgroundDecorator extends DecoratorModules{


    private void refreshPaths() {
        if (DebugEntityEditor.getInstance().selectedEntities.size()>0) {
            // While a DebugEntityEditor selection exists, a refresh does nothing at all and leaves
            // the current entities in place.
            return;
        }else {
            if (cache.size() > 0) {
                removeEntities(cache);
                cache = new DictionaryKeyValue();
            }


            ArrayList polygonPoints = getTerrainPolygons();


            for (int i = 0; i < settings.keys().length; i++) {
                DecoratorSettings key = (DecoratorSettings) settings.keys()[i];
                key.placeAlongTerrain(polygonPoints);
            }

            // The new cache replaces the one cleared above, so the next refresh or key 167 removes
            // exactly these entities.
            cache = createEntities(settings);
        }

    }

    @Override
    public void unload() {
        instance = null;
    }

    @Override
    public void load(String folderPath) {
        settings = loadDecorations("Fixed Camera Decorator",folderPath+"/pathDeco");
    }


    @Override
    public void onInput(int key){
        if(key == 113){
            try {
                refreshPaths();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(key == 167){
            removeEntities(cache);
        }
    }

    public static midBackgroundDecorator instance;
    public DictionaryKeyValue settings;
    public static DictionaryKeyValue cache = new DictionaryKeyValue();
}
