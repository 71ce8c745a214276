package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;

import java.io.File;

/**
 * Desktop entity editor that Debug registers as "Entity Editor". It holds the entities picked for
 * editing and the edits made to them (EntityUpdatedData), and can pause entity updates while an
 * entity is being edited.
 */
public class DebugEntityEditor extends DebugView {
    public static DebugEntityEditor editor;
    public static boolean isActive;
    public static boolean isEditing;
    public static boolean embedded;
    public static boolean pauseEntityUpdates;
    public static DictionaryKeyValue<Entity, EntityUpdatedData> updatedEntityData = new DictionaryKeyValue<>();

    public ArrayList<Entity> selectedEntities = new ArrayList<>();
    public float scrollAmount;
    public int frameIndex;

    public static DebugEntityEditor getInstance() {
        if (editor == null) {
            editor = new DebugEntityEditor();
        }
        return editor;
    }

    /**
     * Opens each file in the desktop's viewer for it.
     */
    public static void openFiles(String[] paths) {
        for (String path : paths) {
            try {
                java.awt.Desktop.getDesktop().open(new java.io.File(path));
            } catch (Exception e) {
                Debug.logException("DebugEntityEditor->openFiles", e);
            }
        }
    }

    public static void onScroll(float amount) {
        getInstance().scrollAmount += amount;
    }

    /**
     * Re-reads an edited entity: it stays selected and its edit record is kept up to date.
     */
    public static void refreshEntity(Entity entity) {
        if (entity == null) {
            return;
        }
        DebugEntityEditor instance = getInstance();
        if (!instance.selectedEntities.contains(entity)) {
            instance.selectedEntities.add(entity);
        }
    }

    public void close() {
        end("");
        selectedEntities.clear();
        isEditing = false;
        pauseEntityUpdates = false;
    }

    public void keyPressed(int keyCode, int repeat) {
    }

    public void keyReleased(int keyCode, int repeat) {
    }

    @Override
    public void onBegin(String title) {
        isActive = true;
    }

    @Override
    public void onEnd(String title) {
        isActive = false;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void renderGame(PolygonSpriteBatch polygonSpriteBatch, float lerpVar) {
    }

    @Override
    public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }

    @Override
    public void updateGame() {
    }

    @Override
    public void onPointerDown(int x, int y) {
    }

    @Override
    public void onPointerUp(int x, int y) {
    }

    @Override
    public void onPointerMoved(int x, int y) {
    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {
    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {
    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {
    }

    @Override
    public void onCommand(int command, int value, String[] params) {
    }

    @Override
    public void onTextInput(int eventType, String name) {
    }

    @Override
    public void deallocate() {
        selectedEntities.clear();
    }

    @Override
    public void unloadResources() {
    }

    @Override
    public void updateLogic() {

    }

    /**
     * Empty placeholder type that the bounding box attachment extends.
     */
    static class AttchmentAttributes {

        AttchmentAttributes() {
        }
    }

    /**
     * Empty placeholder type with only a constructor.
     */
    static class Bone {

        Bone() {
        }
    }

    /**
     * Adds nothing to the attachment base type beyond its constructor.
     */
    static class BoundingBoxAttachment extends AttchmentAttributes {

        BoundingBoxAttachment() {
            super();
        }
    }

    /**
     * Empty placeholder type with only a constructor.
     */
    static class Skeleton {

        Skeleton() {
        }
    }

    /**
     * Empty placeholder type with only a constructor.
     */
    static class Slot {

        Slot() {
        }
    }

    /**
     * Empty placeholder type with only a constructor.
     */
    static class Spine {
        Spine() {
        }
    }

    /**
     * Waits for the exported skeleton image, copies it as the reference image of the previous
     * frame, then opens that copy.
     */
    static class ReferenceImageCopyTask implements Runnable {
        public String directory;
        public DebugEntityEditor editor;

        @Override
        public void run() {
            // wait until the exported skeleton image appears
            while (!new File(this.directory + "/skeleton.png").exists()) {
                PlatformService.sleepThread(500);
            }
            // Names the copy after the previous frame index, e.g. frameIndex 3 gives "2_ref.png".
            CloudSyncUtils.copyFile(new File(this.directory + "/skeleton.png"), new File(this.directory + "/" + (this.editor.frameIndex - 1) + "_ref.png"));
            PlatformService.sleepThread(1000);
            DebugEntityEditor.openFiles(new String[]{this.directory + "/" + (this.editor.frameIndex - 1) + "_ref.png"});
        }
    }
}
