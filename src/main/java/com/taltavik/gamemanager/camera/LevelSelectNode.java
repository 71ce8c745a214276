/*
 * Camera node for level-select screens, tied to an area ID parsed from its attributes. Its
 * lerpToRect eases the shared cameraRect from the previous rect towards the rect of the active
 * configuration, advancing 0.02 per call, and setting a new previous rect restarts that progress
 * at zero.
 */
package com.taltavik.gamemanager.camera;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;

public class LevelSelectNode extends CamNode {

    public int areaId;
    public boolean isReleasing = false;

    public LevelSelectNode(String nodeName, Point position, DictionaryKeyValue node, DictionaryKeyValue attributes) {
        super(nodeName, position, node, attributes);
        // parseInt throws when the area attribute is missing or not an integer.
        areaId = Integer.parseInt((String) attributes.get("area"));
    }

    @Override
    public void dispose() {

        // The flag stops dispose from re-entering itself while super.dispose runs.
        if (isReleasing)
            return;

        isReleasing = true;
        super.dispose();
        isReleasing = false;
    }

    @Override
    public void setPreviousRect(Rect rect) {
        super.setPreviousRect(rect);
        lerpProgress = 0f;
    }

    @Override
    public void lerpToRect() {
        // Target width is the screen width over camScale: a camScale of 2 on an 800-wide screen
        // gives 400, and the height follows from the screen aspect ratio.
        final float width = GameManager.screenWidth / activeConfiguration.camScale;
        final float height = width / screenAspectRatio;
        final Point p = activeConfiguration.camPosition;
        Rect rect = new Rect(p.x, p.y, width, height);

        if(CameraController.freezeNodeTracking) {
            targetPoint.x = rect.getMidX();
            targetPoint.y = rect.getMidY();
        }

        // Near the end of the blend the node stops holding a camera rect.
        if (Math.abs(lerpProgress - 1) < 0.02f) {
            hasCameraRect = false;
        }

        cameraRect.setCenterX(Utility.lerp(previousRect.getX(), rect.getX(), lerpProgress));
        cameraRect.setCenterY(Utility.lerp(previousRect.getY(), rect.getY(), lerpProgress));
        cameraRect.setBaseWidth(Utility.lerp(previousRect.getWidth(), rect.getWidth(), lerpProgress));
        cameraRect.setBaseHeight(Utility.lerp(previousRect.getHeight(), rect.getHeight(), lerpProgress));

        // From zero, progress reaches 1 after about 50 calls.
        lerpProgress += 0.02f;

        parentRect.copyFrom(cameraRect);
        zoomScale = activeConfiguration.camScale;
    }
}
