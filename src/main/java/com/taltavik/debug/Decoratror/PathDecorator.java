/*
 * Rebuilds decoration entities from loaded DecoratorSettings when key 113 arrives and removes them
 * on key 167. refreshPaths takes polygons from getTerrainPolygons and has every settings key place
 * itself along them. With a DebugEntityEditor selection it then trims each key's positions to the
 * DebugDecorator rectangle. Otherwise it removes the entities in the static cache and replaces
 * cache with newly created ones. settings starts null, so load must run before any refresh.
 */
package com.taltavik.debug.Decoratror;

import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class PathDecorator extends DecoratorModules {



    private void refreshPaths() {

        // With a selection, only compute positions inside the selected area
        if (DebugEntityEditor.getInstance().selectedEntities.size()>0) {

            ArrayList polygonPoints = getTerrainPolygons();

            for (int i = 0; i < settings.keys().length; i++) {
                DecoratorSettings key = (DecoratorSettings) settings.keys()[i];
                key.placeAlongTerrain(polygonPoints);
                // Filtering changes key.positions in place, and this branch creates no entities.
                filterPoints(key.positions);
            }
            System.out.println();

        }else {
            // Old entities are removed first so that a rebuild does not leave the previous set
            // standing beside the new one.
            if (cache.size() > 0) {
                removeEntities(cache);
                cache = new DictionaryKeyValue();
            }


            ArrayList polygonPoints = getTerrainPolygons();


            for (int i = 0; i < settings.keys().length; i++) {
                DecoratorSettings key = (DecoratorSettings) settings.keys()[i];
                key.placeAlongTerrain(polygonPoints);
            }

            cache = createEntities(settings);
        }

    }

    /**
     * Converts DebugDecorator's screen edges to world corners and removes every point outside that
     * rectangle from the given list itself. Each axis accepts either edge order, so with x0=50 and
     * x1=10 the point x=30 is still kept and x=60 is dropped.
     */
    public final ArrayList filterPoints(ArrayList points){
        float x0 = Utility.screenToWorldX(DebugDecorator.getInstance().left);
        float y0 = Utility.screenToWorldY(DebugDecorator.getInstance().top);
        float x1 = Utility.screenToWorldX(DebugDecorator.getInstance().right);
        float y1 = Utility.screenToWorldY(DebugDecorator.getInstance().bottom);
        // Iterating from the end keeps removeAt from shifting points that have not been checked
        // yet.
        int i = points.size()-1;
        while (i>=0){
            Point point = (Point)points.get(i);
            if(((point.x >= x0 && point.x<=x1) || (point.x >= x1 && point.x<=x0)) && ((point.y >= y0 && point.y<=y1) || (point.y >= y1 && point.y<=y0))) {

                System.out.println();
            }else {
                points.removeAt(i);
            }
            i--;

        }
        return points;
    }


    @Override
    public void unload() {
        instance = null;
    }

    @Override
    public void load(String folderPath) {
        settings = loadDecorations("Path Decorator",folderPath+"/pathDeco");
    }

    @Override
    public void onInput(int key) {
        if(key == 113){
            try {
                refreshPaths();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(key == 167){
            removeEntities(cache);
            cache = new DictionaryKeyValue();
        }
    }

    public static PathDecorator instance;
    public DictionaryKeyValue settings;
    public static DictionaryKeyValue cache = new DictionaryKeyValue();
}
