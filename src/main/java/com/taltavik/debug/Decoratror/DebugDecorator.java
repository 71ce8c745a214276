/*
 * Runs as a debug view that hosts decorator modules and builds decoration entities inside the live
 * map. onBegin builds the module registry and loads each module from an "automated" folder on the
 * user's Desktop. onEnd unloads the modules and drops the registry. The static createDecoration
 * looks at a file's extension and at its folder's contents, then hands off to an image or
 * animation builder. Each builder turns the screen position in the settings into world space,
 * picks a name not yet used in the map, and creates the entity from a string property map. It then
 * adds the entity to its spatial grid cells and records it with the entity editor.
 */
package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Animation;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugView;
import com.taltavik.debug.EntityUpdatedData;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

import java.io.File;

import javax.swing.JOptionPane;

public class DebugDecorator extends DebugView {

    public static DebugDecorator instance;

    public float left;
    public float right;
    public float top;
    public float bottom;

    public DictionaryKeyValue<String, DecoratorModules> decorators;

    public DebugDecorator() {
        initDecorators();
    }

    public static DebugDecorator getInstance() {
        if (instance == null)
            instance = new DebugDecorator();
        return instance;
    }

    /**
     * The folder holding fullPath is scanned. atlasFile ends as the last .json or .skel file seen.
     * buildMode ends as the name of the last file whose path, relative to the folder, lacks
     * "skeleton". buildMode becomes the base entity name and the "ref" value.
     */
    public static Entity createAnimationEntity(String fullPath, DecoratorSettings settings) {
        int index = fullPath.lastIndexOf("/");
        String dir = fullPath.substring(0, index);
        String folderName = dir.substring(dir.lastIndexOf("/") + 1);
        File folder = new File(dir);
        File[] listOfFiles = folder.listFiles();
        String atlasFile = null;
        String animName = null;
        String buildMode = null;
        if (listOfFiles != null) {
            for (File file : listOfFiles) {
                if (file.getAbsolutePath().endsWith(".json")) {
                    atlasFile = file.getAbsolutePath();
                } else if (file.getAbsolutePath().endsWith(".skel")) {
                    atlasFile = file.getAbsolutePath();
                }

                // Backslashes are turned into forward slashes so the folder prefix, already
                // normalized by createDecoration, can be cut from the absolute path.
                if (!file.getAbsolutePath().replace("\\", "/").replace(dir, "").contains("skeleton"))
                    buildMode = file.getName();
            }
        }

        //Loading the animations
        SkeletonResources skeletonResources = null;

        if (atlasFile != null) {
            try {
                // The skeleton is loaded at settings.scale, and the third argument tells a JSON
                // skeleton from a binary .skel one.
                skeletonResources = new SkeletonResources(dir, settings.scale, atlasFile.endsWith(".json"));
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, "decorationAnimation could not be loaded. Look in console...");
                return null;
            }
        }

        // Offset is half the skeleton's height, used to lift the anchor when attaching from the
        // bottom. With no skeleton file found, skeletonResources stays null and the position lines
        // below throw.
        float offset = 0;
        if (skeletonResources != null) {
            // The first animation in the skeleton data becomes the animToSet attribute.
            Animation animation = skeletonResources.skeletonData.getAnimations().get(0);
            animName = animation.getName();
            offset = skeletonResources.skeletonData.getHeight() / 2.0F;
        }

        //World-Screen position
        float x = Utility.screenToWorldX(settings.position.x + (skeletonResources.skeletonData.getWidth() * settings.offsetX));
        float y;

        // With attachFromBottom, the anchor moves by half the height times scale; for example
        // height 100 and scale 0.5 subtract 25, and the offsetY share of the height is then added.
        if (settings.attachFromBottom)
            y = Utility.screenToWorldY(settings.position.y - (offset * settings.scale) + (skeletonResources.skeletonData.getHeight() * settings.offsetY));
        else
            y = Utility.screenToWorldY(settings.position.y + (skeletonResources.skeletonData.getHeight() * settings.offsetY));

        float drawOrder = settings.position.z;

        String propName = buildMode;
        int propID = 0;

        // Names are made unique against the map's entities: "bush" becomes "bush1", then "bush2",
        // and so on until a free name turns up.
        while (PolygonMap.entitiesByName.get(propName) != null) {
            propID++;
            propName = buildMode + propID;
        }

        DictionaryKeyValue propertyMap = new DictionaryKeyValue();
        propertyMap.put("type", "decorationAnimation");
        propertyMap.put("name", propName);
        propertyMap.put("position", "(" + x + "," + y + "," + drawOrder + ")");
        propertyMap.put("rotation", "(0,0,0)");
        // Scale stays at 1 here because the skeleton was already loaded at settings.scale.
        propertyMap.put("scale", "(1,1,1)");
        propertyMap.put("tint", "(0.733226,0.733226,0.733226,1.0)");
        propertyMap.put("texture", folderName);
        propertyMap.put("attributes", "animToSet=" + animName);

        propertyMap.dump();

        // The skeleton is cached under the folder name, the same value passed as the "texture"
        // property.
        PolygonMap.getInstance().skeletonCache.put(folderName, skeletonResources);
        Entity entity = PolygonMap.getInstance().createDecorationAnimation(propertyMap);
        entity.create();
        PolygonMap.getInstance().spatialGrid.assignCells(entity);

        // Tint and rotation come from the settings and replace the property-map values once the
        // entity exists.
        entity.tintColor = settings.tint;
        entity.rotation = settings.rotation;

        // The loop walks entity.cellID as set by the assignCells call above.
        for (int i = 0; i < entity.cellID.length; i++) {
            try {
                // The cell's static entity array grows by one and the entity goes into the new
                // last slot. A failure in one cell is printed and the loop moves on to the next
                // cell.
                PolygonMap.getInstance().spatialGrid.cells[entity.cellID[i]].staticEntities = Utility.resizeEntityArray(PolygonMap.getInstance().spatialGrid.cells[entity.cellID[i]].staticEntities, 1);
                PolygonMap.getInstance().spatialGrid.cells[entity.cellID[i]].staticEntities[PolygonMap.getInstance().spatialGrid.cells[entity.cellID[i]].staticEntities.length - 1] = entity;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        EntityUpdatedData data = new EntityUpdatedData(entity);
        // The suffix carries the decoration type, texture, animation, base name and hash code,
        // which are extra properties for the editor's record of this entity.
        data.customPropSuffix = ",type=decorationAnimation,texture=" + folderName + ",animToSet=" + animName + ",ref=" + buildMode + ",hashCode=" + entity.hashCode();
        data.pendingValue = dir;

        // Registering the entity here puts it in the editor's table of updated entities, keyed by
        // the entity.
        DebugEntityEditor.updatedEntityData.put(entity, data);

        return entity;
    }

    /**
     * Loads the image at fullPath and builds a decorationImage entity. The steps match
     * createAnimationEntity, but here the bitmap size drives the offsets and the scale goes into
     * the property map.
     */
    public static Entity createImageEntity(String fullPath, DecoratorSettings settings) {
        Bitmap bitmap = new Bitmap(fullPath);

        //World-Screen position
        float x = Utility.screenToWorldX(settings.position.x + (bitmap.getWidth() * settings.offsetX));
        float y;

        // With attachFromBottom, half the bitmap height times scale is subtracted; a 64-pixel
        // image at scale 0.5 moves by 16.
        if (settings.attachFromBottom)
            y = Utility.screenToWorldY(settings.position.y - ((bitmap.getHeight() / 2.0F) * settings.scale) + (bitmap.getHeight() * settings.offsetY));
        else
            y = Utility.screenToWorldY(settings.position.y + (bitmap.getHeight() * settings.offsetY));

        float drawOrder = settings.position.z;

        // The full path is the base name here, so a duplicate gets a number added after the file
        // extension.
        String propName = fullPath;
        int propID = 0;

        while (PolygonMap.entitiesByName.get(propName) != null) {
            propID++;
            propName = fullPath + propID;
        }

        // Despite its name, folderName holds the file name after the last slash, which serves as
        // both texture key and cache key.
        String folderName = fullPath.substring(fullPath.lastIndexOf("/") + 1);

        DictionaryKeyValue propertyMap = new DictionaryKeyValue();
        propertyMap.put("type", "decorationImage");
        propertyMap.put("name", propName);
        propertyMap.put("position", "(" + x + "," + y + "," + drawOrder + ")");
        propertyMap.put("rotation", "(0,0,0)");
        // Unlike the animation case, the bitmap is loaded unscaled, so settings.scale is applied
        // through the entity's scale on all three axes.
        propertyMap.put("scale", "(" + settings.scale + "," + settings.scale + "," + settings.scale + ")");
        propertyMap.put("texture", folderName);
        propertyMap.put("attributes", "");
        propertyMap.dump();

        PolygonMap.getInstance().bitmapCache.put(folderName, bitmap);

        Entity entity = PolygonMap.getInstance().createDecorationImage(propertyMap);
        entity.create();
        PolygonMap.getInstance().spatialGrid.assignCells(entity);

        entity.rotation = settings.rotation;

        for (int i = 0; i < entity.cellID.length; i++) {
            try {
                PolygonMap.getInstance().spatialGrid.cells[entity.cellID[i]].staticEntities = Utility.resizeEntityArray(PolygonMap.getInstance().spatialGrid.cells[entity.cellID[i]].staticEntities, 1);
                PolygonMap.getInstance().spatialGrid.cells[entity.cellID[i]].staticEntities[PolygonMap.getInstance().spatialGrid.cells[entity.cellID[i]].staticEntities.length - 1] = entity;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // Tint is applied only after the grid cells are filled; the rotation was set before.
        entity.tintColor = settings.tint;

        EntityUpdatedData data = new EntityUpdatedData(entity);
        data.customPropSuffix = ",type=decorationImage,texture=" + folderName + ",hashCode=" + entity.hashCode();
        data.pendingValue = fullPath;

        DebugEntityEditor.updatedEntityData.put(entity, data);

        return entity;
    }

    /**
     * Returns null unless top-level debug is on, a map instance exists and the entity editor is
     * active.
     */
    public static Entity createDecoration(String fullPath, DecoratorSettings settings) {
        if (!Debug.topLevelDebug || PolygonMap.getInstance() == null) return null;
        if (!(DebugEntityEditor.isActive)) return null;

        // Paths are normalized so the lastIndexOf("/") split below also works on Windows-style
        // input.
        fullPath = fullPath.replace("\\" , "/");

        String entityType = "default";

        int lastIndex = fullPath.lastIndexOf("/");
        String currentFolder = fullPath.substring(0, lastIndex);
        File folder = new File(currentFolder);
        File[] listOfFiles = folder.listFiles();

        //Check if this image belongs to a animation
        if (fullPath.endsWith(".png")) {
            entityType = "decorationImage";
        } else {
            if (listOfFiles != null) {
                for (File file : listOfFiles) {
                    if (file.getAbsolutePath().endsWith(".json") || file.getAbsolutePath().endsWith(".skel")) {
                        entityType = "decorationAnimation";
                        break;
                    } else if (file.getAbsolutePath().endsWith(".xml")) {
                        entityType = "decorationVFX";
                        break;
                    }
                }
            }
        }

        // VFX and "default" match no case, so those paths produce null.
        switch (entityType) {
            case "decorationImage": //This image does not belong to a animation folder
                return createImageEntity(fullPath, settings);

            case "decorationAnimation":
                return createAnimationEntity(fullPath, settings);
        }

        return null;
    }

    @Override
    public void initialize() {

    }

    @Override
    public void renderGame(PolygonSpriteBatch graphics, float gameTime) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderUI(PolygonSpriteBatch p_spriteBatch) {

    }

    @Override
    public void updateGame() {

    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {

    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {

    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {

    }

    @Override
    public void unloadResources() {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onTextInput(int eventType, String eventName) {

    }

    @Override
    public void onCommand(int command, int debugMode, String[] tokens) {

    }

    @Override
    public void onBegin(String tabName) {
        initDecorators();
        for (Object decoName : decorators.keys()) {
            DecoratorModules decorator = decorators.get((String) decoName);
            // Every module loads from the same automated folder under the user's home Desktop;
            // only the subfolder a module appends tells them apart.
            decorator.load(System.getProperty("user.home").replace("\\", "/") + "/Desktop/automated");
        }
    }

    @Override
    public void onEnd(String tabName) {
        for (Object decoName : decorators.keys()) {
            DecoratorModules decorator = decorators.get((String) decoName);
            decorator.unload();
        }
        // The registry is dropped here and rebuilt by the next onBegin.
        decorators = null;
    }

    @Override
    public void onPointerMoved(int screenX, int screenY) {
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onPointerDown(int screenX, int screenY) {

    }

    @Override
    public void onPointerUp(int screenX, int screenY) {
        for (Object decoName : decorators.keys()) {
            DecoratorModules decorator = decorators.get((String) decoName);
            // The pointer's x coordinate is what each module receives as its key code.
            decorator.onInput(screenX);
        }
    }

    public void setBounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Builds a new registry holding only the Vertical Decorator singleton. Both the constructor
     * and each onBegin call it.
     */
    public final void initDecorators() {
        decorators = new DictionaryKeyValue<String, DecoratorModules>();
        decorators.put("Vertical Decorator", VerticalDecorator.getInstance());
    }
}
