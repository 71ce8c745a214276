/*
 * Debug view that lets a touch drag pick up an entity and move it through the world. A drag looks
 * up the spatial-grid cell under the pointer and collects each entity whose shape contains the
 * point. It marks the first one as selected and stores the pointer's world position, and
 * updateLogic copies that position onto the selected entity every tick. Selection state lives in
 * static fields that getInstance sets up, so getInstance must run before the first drag. Releasing
 * the touch or ending the view drops the selection, and key codes 177 and 153 in onPointerMoved
 * remove the entity or spawn another from its name.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class DebugEntitySelector extends DebugView {

    public static Entity selectedEntity;
    public static ArrayList selectedEntities;


    public static DebugEntitySelector instance;

    public static int selectorWidth = 100;
    public static int selectorHeight = 100;

    public static Rect selectorBounds;
    public float pointerWorldX;
    public float pointerWorldY;
    // guards clearSubViews against re-entry
    public boolean dragging = false;

    /**
     * Lazily creates the singleton and its static selection state; the selector box is centred
     * on the screen.
     */
    public static DebugEntitySelector getInstance() {
        if (instance == null) {
            instance = new DebugEntitySelector();
            selectedEntities = new ArrayList();
            selectedEntity = null;
            // The box is centred with integer division: on an 800x480 screen the arguments come to
            // (350, 190, 100, 100).
            selectorBounds = new Rect(GameManager.screenWidth / 2 - selectorWidth / 2, GameManager.screenHeight / 2 - selectorHeight / 2, selectorWidth, selectorHeight);
        }
        return instance;
    }

    @Override
    public void initialize() {

    }

    @Override
    public void renderGame(PolygonSpriteBatch polygonSpriteBatch, float a) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {
        if (selectedEntity != null) {
            DebugScreenDisplay.logHStat("selectedEntity", selectedEntity);
        }

    }

    @Override
    public void updateGame() {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

        // The touch point is recorded in world coordinates only once a map exists and the camera
        // is ready; a later drag with a hit overwrites it.
        if (PolygonMap.getInstance() == null || !CameraController.isReady()) return;
        pointerWorldX = Debug.toWorldX(x);
        pointerWorldY = Debug.toWorldY(y);

    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        if (PolygonMap.getInstance() == null || !CameraController.isReady()) return;
        // The hit list is rebuilt on every drag event, so it holds only entities under the latest
        // pointer position.
        selectedEntities.clear();
        float worldX = Debug.toWorldX(x);
        float worldY = Debug.toWorldY(y);

        // Only the one grid cell that contains the pointer is searched.
        int gridID = PolygonMap.getInstance().spatialGrid.getCellIndex(worldX,worldY);
        DictionaryKeyValue allEntitiesInGrid = PolygonMap.getInstance().spatialGrid.getCell(gridID).getEntitiesByUidInteger();
        Object[] keys = allEntitiesInGrid.keys();

        for (Object key : keys) {
            Entity e = (Entity) allEntitiesInGrid.get((Integer) key);
            // Entities with ID 9000 are never selectable.
            if(e.ID == 9000)continue;
            if (Utility.entityContainsPoint(e,worldX,worldY))selectedEntities.add(e);
        }

        // With no hit, the earlier selection and the stored pointer position stay unchanged, so a
        // held entity stays where it was.
        if(selectedEntities.size() == 0)return;

        // The old entity's flag is cleared before switching, so this selector leaves isSelected
        // set on at most one entity.
        if(selectedEntity != null) selectedEntity.isSelected = false;
        // When several entities overlap, the first one in the order keys() returned wins.
        selectedEntity = (Entity) selectedEntities.get(0);
        selectedEntity.isSelected = true;

        // The pointer position is stored only after a hit, and updateLogic reads it as the target
        // position.
        pointerWorldX = Debug.toWorldX(x);
        pointerWorldY = Debug.toWorldY(y);
        for(int i = 0; i < selectedEntities.size(); i++){
            Debug.logInfo("Selected: " + ((Entity)selectedEntities.get(i)).name + " "+ selectedEntities.get(i));
        }
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        // Lifting the touch clears the flag and the selection, so updateLogic stops moving the
        // entity.
        if (selectedEntity != null) {
            Debug.logInfo(selectedEntity+" released at: " + selectedEntity.position);
            selectedEntity.isSelected = false;
        }
        selectedEntity = null;
    }

    @Override
    public void unloadResources() {

    }

    @Override
    public void updateLogic() {
        if (selectedEntity != null) {
            // An entity flagged for removal is dropped from the selection instead of being moved.
            if(selectedEntity.shouldRemove()){
                selectedEntity = null;
                return;
            }
            selectedEntity.position.x = pointerWorldX;
            selectedEntity.position.y = pointerWorldY;
            if (selectedEntity.gameObject != null) {
                // The animation is updated and then the root bone is rescaled to the entity's
                // scale; any exception is caught and logged, so a failing skeleton does not end
                // the logic tick.
                try {
                    selectedEntity.gameObject.animation.update();
                    selectedEntity.gameObject.animation.skeleton.skeleton.getRootBone().setScale(selectedEntity.getScaleX(), selectedEntity.getScaleY());
                }catch (Exception e){
                    Debug.logInfo("Error in Debug");
                }
            }
        }
    }

    @Override
    public void onTextInput(int msgID, String msgDes) {

    }

    @Override
    public void onCommand(int commandID, int selectedIndex, String[] options) {

    }

    @Override
    public void onBegin(String startedFrom) {

    }

    @Override
    public void onEnd(String endedTo) {
        selectedEntity = null;
    }

    @Override
    public void clearSubViews() {
        if (dragging) return;
        dragging = true;
        super.clearSubViews();
        dragging = false;
    }

    @Override
    public void onPointerDown(int keyCode, int encoderNumber) {

    }

    @Override
    public void onPointerUp(int keyCode, int encoderNumber) {

    }

    @Override
    public void onPointerMoved(int keyCode, int encoderNumber) {

        // Key 177 flags the selected entity for removal and clears the selection, so updateLogic
        // no longer touches it.
        if(keyCode == 177 ){
            if(selectedEntity!=null){
                selectedEntity.isSelected = false;
                selectedEntity.setRemove(true);
                selectedEntity = null;
            }
        }

        // Key 153 spawns a new object from the selected entity's name at offset 0,0; spawnObject
        // needs a name of at least four characters.
        if(keyCode == 153 && selectedEntity != null){
            DebugInGameObjectSpawner.spawnObject(0, 0, selectedEntity.name);
        }
    }

    @Override
    public void deallocate() {
    }
}
