/*
 * Places decorations along the collision polygons taken from PolygonMap, driven by two keys: 113
 * runs refreshPaths, and 167 removes the entities held in the static cache and resets it. Without
 * a DebugEntityEditor selection, refreshPaths removes the cached entities, calls placeAlongWalls
 * on every DecoratorSettings key and creates new entities. With a selection it calls
 * placeAlongTerrain and only trims positions to the DebugDecorator rectangle. getInstance lazily
 * provides one shared object, which unload clears.
 */
package com.taltavik.debug.Decoratror;

import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class VerticalDecorator extends DecoratorModules {


    @Override
    public void unload() {
        instance = null;
    }

    /**
     * After unload sets instance to null, the next call builds a new object, so settings loaded
     * into the old one are not carried over.
     */
    public static VerticalDecorator getInstance(){
        if(instance == null){
            instance = new VerticalDecorator();
        }
        return instance;
    }
    public ArrayList points = new ArrayList();

    @Override
    public ArrayList getTerrainPolygons() {
        // Because each polygon is added to a fresh list, changes to the returned list leave
        // collisionPolys unchanged, while the polygon objects themselves are shared.
        ArrayList polygons = new ArrayList();
        ArrayList mapPolygons = PolygonMap.getInstance().collisionPolys;
        for (int i = 0; i < mapPolygons.size(); i++) {
            polygons.add(mapPolygons.get(i));
        }
        return polygons;
    }


    private void refreshPaths() {

        // With a selection, only compute positions inside the selected area
        if (DebugEntityEditor.getInstance().selectedEntities.size()>0) {

            ArrayList polygonPoints = getTerrainPolygons();

            for (int i = 0; i < settings.keys().length; i++) {
                DecoratorSettings key = (DecoratorSettings) settings.keys()[i];
                key.placeAlongTerrain(polygonPoints);
                filterPoints(key.positions);
            }
            System.out.println();

        }else {
            if (cache.size() > 0) {
                removeEntities(cache);
                cache = new DictionaryKeyValue();
            }


            ArrayList polygonPoints = getTerrainPolygons();


            for (int i = 0; i < settings.keys().length; i++) {
                DecoratorSettings key = (DecoratorSettings) settings.keys()[i];
                key.placeAlongWalls(polygonPoints);
            }

            cache = createEntities(settings);
        }

    }

    @Override
    public void load(String folderPath) {
        // Reads from the same pathDeco subfolder as the path and mid-background decorators, but
        // under its own name.
        settings = loadDecorations("Vertical Decorator",folderPath+"/pathDeco");
    }


    private ArrayList filterPoints(ArrayList points){
        float x0 = Utility.screenToWorldX(DebugDecorator.getInstance().left);
        float y0 = Utility.screenToWorldY(DebugDecorator.getInstance().top);
        float x1 = Utility.screenToWorldX(DebugDecorator.getInstance().right);
        float y1 = Utility.screenToWorldY(DebugDecorator.getInstance().bottom);
        // Walking backwards lets removeAt(i) drop a point without skipping the next one; a point
        // lying exactly on an edge passes the inclusive tests and is kept.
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

    public static VerticalDecorator instance;

    /**
     * Because settings starts empty, a refresh before load loops over no keys.
     */
    public DictionaryKeyValue settings = new DictionaryKeyValue();
    public static DictionaryKeyValue cache = new DictionaryKeyValue();

}
