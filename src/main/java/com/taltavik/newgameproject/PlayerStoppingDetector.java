/*
 * Notices when the camera has stayed near the same x for the length of a timer, and then shows a
 * DirectionPointer at the camera centre. updateDetector is meant to be called every frame. It does
 * nothing while the camera is locked or not ready. Otherwise it first reacts to the current camera
 * node entering or leaving activate mode 1, then checks how far the camera has moved since the
 * last recorded x.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.views.ViewGameplay;

public class PlayerStoppingDetector {
    public Timer timer;
    public DirectionPointer pointer;
    public float lastCameraX;
    public boolean wasCameraActive = false;

    public PlayerStoppingDetector() {
        // The timer length is 10, advanced by the game speed in trackStoppedPlayer.
        this.timer = new Timer(10.0F);
    }

    public void updateDetector() {
        if (CameraController.isLocked())
            return;
        if (!CameraController.isReady())
            return;
        updateCameraState();
        trackStoppedPlayer();
    }

    public final void updateCameraState() {
        // Compares against the previous frame so that start and stop run only on transitions, not
        // on every frame.
        boolean isCameraActive = CameraController.getCurrentNode().activateMode == 1;

        if (wasCameraActive && !isCameraActive) //deactivated
            stopTracking();
        else if (!wasCameraActive && isCameraActive) //activated
            startTracking();

        wasCameraActive = isCameraActive;
    }

    public final void trackStoppedPlayer() {
        // A camera that has stayed within 1000 of the recorded x counts as stopped. On expiry, the
        // pointer is shown and the reference x is reset.
        if (Math.abs(CameraController.getCenterX() - lastCameraX) < 1000) {
            if (timer.advance(ViewGameplay.getGameSpeed())) {
                placeDirectionPointer();
                recordCameraX();
            }
        } else {
            // A large move resets the reference point. The timer is restarted only while the
            // camera node is not in active mode.
            recordCameraX();
            if (!wasCameraActive)
                timer.start();
        }
    }

    public final void startTracking() {
        timer.stop();

        if (pointer != null)
            pointer.deactivate();
    }

    public final void stopTracking() {
        recordCameraX();
        timer.start();
    }

    public final void recordCameraX() {
        lastCameraX = CameraController.getCenterX();
    }

    public final void placeDirectionPointer() {
        // The pointer is created and added to the map only once. Later it is moved back to the
        // camera centre only after it has left the painted area.
        if (pointer == null) {
            pointer = new DirectionPointer(CameraController.getCenterX(), CameraController.getCenterY(), ViewGameplay.playerQuery.getPlayer().position.z);
            PolygonMap.getInstance().addEntity(pointer);
        } else if (!pointer.areObjectBoundsInsideRect(PolygonMap.paintRect))
            pointer.position.setXY(CameraController.getCenterX(), CameraController.getCenterY());

        if (!pointer.isActivated())
            pointer.activate();
    }
}
