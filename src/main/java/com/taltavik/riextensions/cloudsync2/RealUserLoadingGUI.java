/*
 * Shows one singleton button for loading a user's cloud sync data table by its ID. The button is
 * created the first time getInstance runs. Building it sets the shared initialSyncDone flag and
 * labels the button with the table ID already in use, if there is one. The static draw, handleTap
 * and handleDrag methods do nothing until that instance exists. A tap on the button opens an input
 * dialog, and its callback passes the entered text to CloudSyncManager.retrieveRealUserData.
 */
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GUIObject;
import com.taltavik.ext_gamemanager.PlatformService;

public class RealUserLoadingGUI{
    public final int cloudSyncId;
    public GUIObject loadButton;
    public static RealUserLoadingGUI instance;

    public RealUserLoadingGUI() {
        // The shared flag is set on construction, before the table ID is read and the button is
        // built.
        CloudSyncManager.initialSyncDone=true;
        cloudSyncId = CloudSyncManager.getRealUserDataTableId();
        loadButton = GUIObject.createText(1, "Load Cloud Sync ID", 135f, ExtensionGDX.getScreenHeight() - 50, 270, 50);
        // A table ID of 0 keeps the default prompt; any other ID is shown in the label, with a
        // different second argument to setText.
        if (cloudSyncId == 0) {
            loadButton.setText("Load Cloud Sync ID", 300);
        } else {
            loadButton.setText("Cloud Sync ID Loaded: " + cloudSyncId, 410);
        }
    }

    public static boolean isInstantiated() {
        return instance != null;
    }

    public static RealUserLoadingGUI getInstance() {
        if (instance == null) {
            instance = new RealUserLoadingGUI();
        }
        return instance;
    }

    public static void draw(PolygonSpriteBatch polygonSpriteBatch) {
        if (instance == null) return;
        instance.loadButton.render(polygonSpriteBatch);
    }

    public static boolean handleTap(float x, float y) {
        if (instance == null) return false;
        if (instance.loadButton.containsPoint(x, y)) {
            // A local captured by the anonymous Runnable must be effectively final, so the entered
            // ID travels through this one-element array, which is handed to the dialog and read in
            // the callback.
            String[] tableIdArray = new String[1];
            PlatformService.showInputDialog("Enter Cloud Sync Table ID", new Runnable() {
                @Override
                public void run() {
                    CloudSyncManager.retrieveRealUserData(tableIdArray[0]);
                }
            }, tableIdArray);
            // The tap counts as handled as soon as the dialog is opened, before any ID is entered.
            return true;
        }

        return false;
    }

    public static void handleDrag(float x, float y) {
        if (instance == null) return;
        // The button is placed directly at the drag point, with no offset from where the drag
        // began.
        instance.loadButton.setPosition(x, y);
    }
}
