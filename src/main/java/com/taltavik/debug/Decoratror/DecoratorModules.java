/*
 * Acts as the shared base for decorator modules, which implement load, unload and onInput.
 * loadDecorations treats each subfolder of a path as one decoration set: its settings.json becomes
 * a DecoratorSettings key, and its image or animation entries form that key's file list. Once the
 * settings have filled their positions, createEntities spawns random files from each set's list
 * through DebugDecorator.createDecoration. removeEntities later removes those entities from the
 * map's static entity list by name.
 */
package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

abstract class DecoratorModules {

    public abstract void unload();

    public abstract void load(String path);

    public abstract void onInput(int keyCode);

    /**
     * Subfolders whose names contain "setting" in any case are skipped. A folder holding a PNG of
     * its own name is added as a child handle of that name without the extension; any other folder
     * is added as itself. A missing dir gives an empty list.
     */
    public static ArrayList<FileHandle> listDecorationFiles(String dir) {
        ArrayList<FileHandle> decorators = new ArrayList<>();
        FileHandle fileHandle = Gdx.files.internal(dir);
        if (fileHandle.exists()) {
            for (int i = 0; i < fileHandle.list().length; i++) {
                FileHandle currentFolder = fileHandle.list()[i];
                if (!currentFolder.name().toLowerCase().contains("setting")) {
                    if (currentFolder.child(currentFolder.name() + ".png").exists()) {
                        decorators.add(currentFolder.child(currentFolder.name()));
                    }else {
                        decorators.add(currentFolder);
                    }
                }
            }
        }
        return decorators;
    }

    public static JsonValue readSettings(String path) {
        String content = Gdx.files.internal(path).readString();
        JsonReader reader = new JsonReader();
        // Only the "settings" object of the file's root is returned.
        return reader.parse(content).get("settings");
    }

    public static DecoratorSettings createSettings(String text, JsonValue jsonValue) {
        return new DecoratorSettings(text, jsonValue);
    }

    /**
     * Every static entity sharing a name with a tracked entity is removed. Walking backwards keeps
     * removeAt from skipping the next element. Removed entities are flagged for removal and moved
     * far off-screen, and the passed map is left unchanged.
     */
    public void removeEntities(DictionaryKeyValue<String, Entity> decorationEntities) {
        for (Object keyText : decorationEntities.keys()) {
            Entity entity = decorationEntities.get((String)keyText);

            for (int i = PolygonMap.getInstance().staticEntities.size() - 1; i >= 0 ; i--) {
                Entity cEntity = (Entity) PolygonMap.getInstance().staticEntities.get(i);
                if (cEntity.name.equals(entity.name)) {
                    PolygonMap.getInstance().staticEntities.removeAt(i);
                    cEntity.setRemove(true);
                    cEntity.position.x = -999999.0F;
                    cEntity.position.y = -999999.0F;
                }
            }
        }
    }

    /**
     * Walks positions from the end because each used position is removed once its whole group is
     * spawned. When the minimum group size is above 1, the group size varies by -1..+1, e.g. min 3
     * gives 2 to 4.
     */
    public DictionaryKeyValue<String, Entity> createEntities(DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>> settings) {
        DictionaryKeyValue<String, Entity> decorationEntities = new DictionaryKeyValue<String, Entity>();
        //For each settings
        for (Object decoratorSet : settings.keys()) {
            DecoratorSettings decorationSettings = (DecoratorSettings) decoratorSet;
            //for each position

            for (int i = decorationSettings.positions.size() - 1; i >= 0 ; i--) {
                ArrayList<FileHandle> decorations = settings.get(decorationSettings);
                // The group size is taken once per position, and all members of a group share that
                // one position.
                float spawnMultiples = decorationSettings.attachInGroupsMin > 1 ? decorationSettings.attachInGroupsMin + PlatformService.randomIntInRange(-1, 1) : decorationSettings.attachInGroupsMin;
                for (int inGroups = 0; inGroups < spawnMultiples; inGroups++) {

                    Point position = null;
                    // The index check keeps every repeat within a group inside the list.
                    if (i < decorationSettings.positions.size() && i >= 0) {
                        position = (Point) decorationSettings.positions.get(i);
                    }
                    if (position != null) {
                        // A new Point with the settings' draw order as z replaces
                        // settings.position, which the entity builders read.
                        decorationSettings.position = new Point(position.x, position.y, decorationSettings.drawOrder);
                        // Each member of a group picks its file at random from the set's list, so
                        // one group can mix files.
                        Entity createdEntity = DebugDecorator.createDecoration(decorations.get(PlatformService.randomIntBelow(decorations.size())).path(), decorationSettings);
                        if (createdEntity != null) {
                            // Entities are stored by their unique map name; a null result, such as
                            // from a VFX folder or an inactive editor, is skipped.
                            decorationEntities.put(createdEntity.name, createdEntity);
                        }
                    }
                }
                decorationSettings.positions.removeAt(i);
            }
        }

        return decorationEntities;
    }

    public ArrayList<CollisionPoly> getTerrainPolygons() {
        ArrayList<CollisionPoly> terrainPolygons = new ArrayList<>();
        ArrayList<CollisionPoly> collisionPolys = PolygonMap.getInstance().collisionPolys;
        for (int i = 0; i < collisionPolys.size(); i++) {
            // Only collision polygons whose layer name contains "RI_Terrain" count as terrain.
            if (collisionPolys.get(i).layerName.contains("RI_Terrain")) {
                terrainPolygons.add(collisionPolys.get(i));
            }
        }
        return terrainPolygons;
    }

    public DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>> loadDecorations(String settingsText, String path) {
        DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>> settingsMap = new DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>>();
        // Unlike the internal handles used elsewhere, the path is opened as an absolute or
        // working-directory path.
        FileHandle decorationsFolder = new FileHandle(path);
        if (decorationsFolder.exists()) {
            for (int i = 0; i < decorationsFolder.list().length; i++) {
                FileHandle currentFolder = decorationsFolder.list()[i];
                // Each entry of the folder must hold settings.json; the file list comes from the
                // same folder.
                JsonValue settings = readSettings(currentFolder.path() + "/settings.json");
                ArrayList<FileHandle> decorationList = listDecorationFiles(currentFolder.path());
                DecoratorSettings decoratorSettings = createSettings(settingsText, settings);
                settingsMap.put(decoratorSettings, decorationList);
            }
        }
        return settingsMap;
    }
}
