/*
 * Shakes a camera vertically with decaying amplitude. On each timer tick within durationMs of
 * startTime, the offset flips sign and shrinks toward zero, and the running sum is kept so the
 * camera can be moved back by that sum when time runs out. active, timer, startTime, durationMs
 * and amplitude must be set before update is called.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.taltavik.platform.PlatformService;

public class CamTranslateShake {
    public float amplitude, totalOffset = 0;
    public Timer timer;
    public int durationMs;
    public int direction = -1;
    public long startTime;
    public boolean active;
    public static boolean shaking = false;
    public final void updateShake(OrthographicCamera camera) {
        if (timer.advanceFrame()) {

            int time = (int) (PlatformService.getCurrentTime() - startTime);
            if (time < durationMs) {
                float lerpOffset = Utility.lerp(amplitude, 0, time / (float) durationMs);
                direction = -direction;
                // Rounds the signed offset to two decimals; for example, 3.14159 becomes 314.159,
                // rounds to 314 and ends as 3.14.
                float offset = (float) Math.round(direction * lerpOffset * 100) / 100;
                totalOffset += offset;
                moveCamera(0f, offset, camera);
            } else {
                // Undoing the summed offset returns the camera to its start, and this path also
                // refreshes the camera matrices.
                setCameraOffset(0f, -totalOffset, camera);
                timer.stop();
                active = false;
                shaking = false;
            }

        }
    }

    public void setCameraOffset(float x, float y, OrthographicCamera camera) {
        camera.translate(x, y);
        camera.update(false);
    }
    public void moveCamera(float x, float y, OrthographicCamera camera) {
        camera.translate(x, y);
    }

    public void update(OrthographicCamera camera) {
        if (active) {
            updateShake(camera);
        }
    }
}
