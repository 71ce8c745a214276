/*
 * Callback that CameraController.notifyListeners invokes on each registered listener.
 */
package com.taltavik.gamemanager.camera;

public interface CameraEventListerner {

    void onCameraEvent();
}
