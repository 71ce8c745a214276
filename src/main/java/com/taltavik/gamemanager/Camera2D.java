/*
 * Builds the world and screen orthographic cameras, both y-down and sized to GameManager's screen
 * dimensions, and picks their viewports from the device's height-to-width ratio. It also owns both
 * shake effects: updateCamera refreshes the world camera and then lets the translate shake and the
 * Spine shake move it. Zoom is stored as a factor and applied to the world camera as its
 * reciprocal. While a Spine shake runs, the factor goes to the shake as its scale instead.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.taltavik.debug.Debug;

public class Camera2D {

    public final float minRatio = 1.0f;
    public final float ratio135 = 1.35f;
    public final float ratio233 = 2.33f; // 21:9
    public final float ratio217 = 2.17f; // 13:6
    public final float ratio211 = 2.11f; // 19:9
    public final float ratio200 = 2.0f; // 2:1 10:5
    public final float ratio178 = 1.78f; // 16:9
    public final float ratio167 = 1.67f; // 5:3
    public final float ratio150 = 1.5f; // 3:2
    public final float ratio133 = 1.33f; // 4:3
    public final float ratio125 = 1.25f; //5:4
    public OrthographicCamera worldCamera, screenCamera;
    public Viewport worldViewport, screenViewport;
    public CamTranslateShake translateShake;
    public CamShakeSpine spineShake;
    public boolean dirty = false;
    public float zoom = 1f;
    public float lastX = 0;

    public static void initialize() {

    }

    public float getZoom() {
        return zoom;
    }

    public Camera2D() {

        worldCamera = new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
        // setToOrtho(true) flips the y axis so that y grows downward.
        worldCamera.setToOrtho(true);
        worldCamera.update(false);
        // Near and far are set after the update, so they take effect at the camera's next update
        // call.
        worldCamera.near = -1000;
        worldCamera.far = 1000;

        screenCamera = new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
        screenCamera.setToOrtho(true);
        screenCamera.update(false);

        // Height over width, so a portrait 1080x2400 screen gives about 2.22.
        float ASPECT_RATIO_FLDevice = (float) Gdx.app.getGraphics().getHeight() / (float) Gdx.app.getGraphics().getWidth();

        Debug.logWithLevel( "*** Device Screen Metrics ***"
                + "\nWidth: " + Gdx.app.getGraphics().getWidth()
                + "\nHeight: " + Gdx.app.getGraphics().getHeight()
                + "\nAspect Ratio: " + ASPECT_RATIO_FLDevice
                + "\n*** Device Screen Metrics ***" , ( short )1 );

        // Below 1.5, both cameras extend. Above 1.78, including the 2.11 and 2.33 bands, the world
        // camera scales to fill height and the screen camera may extend up to 1.35 times the
        // height. From 1.5 to 1.78, both stretch. The 2.22 example takes the 2.11 branch.
        if(ASPECT_RATIO_FLDevice < ratio150) {
            worldViewport = new ExtendViewport( GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth * 1f, GameManager.screenHeight, worldCamera);
            screenViewport = new ExtendViewport( GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth * 1f, GameManager.screenHeight, screenCamera);
        }else if (ASPECT_RATIO_FLDevice > ratio233) {
            System.out.println("currentScreenAspectRatio > ASPECT_RATIO_21x9");
            worldViewport = new ScalingViewport( Scaling.fillY , GameManager.screenWidth, GameManager.screenHeight, worldCamera);
            screenViewport = new ExtendViewport( GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth, GameManager.screenHeight * ratio135, screenCamera);
        } else if(ASPECT_RATIO_FLDevice >= ratio211 ) {
            System.out.println("currentScreenAspectRatio >= ASPECT_RATIO_19x9");

            worldViewport = new ScalingViewport( Scaling.fillY , GameManager.screenWidth, GameManager.screenHeight, worldCamera);

            screenViewport = new ExtendViewport( GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth, GameManager.screenHeight * ratio135, screenCamera);
        } else if(ASPECT_RATIO_FLDevice > ratio178 ) { // 16:9
            System.out.println("currentScreenAspectRatio > ASPECT_RATIO_16x9");
            worldViewport = new ScalingViewport( Scaling.fillY , GameManager.screenWidth, GameManager.screenHeight, worldCamera);
            screenViewport = new ExtendViewport( GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth, GameManager.screenHeight * ratio135, screenCamera);
        }
        else {
            worldViewport = new ScalingViewport( Scaling.stretch , GameManager.screenWidth, GameManager.screenHeight,
                    worldCamera);
            screenViewport = new ScalingViewport( Scaling.stretch , GameManager.screenWidth,GameManager.screenHeight,
                    screenCamera);
        }

        // Centres both cameras on the virtual screen.
        worldCamera.position.set( GameManager.screenWidth / 2 , GameManager.screenHeight / 2 , 0 );
        screenCamera.position.set( GameManager.screenWidth / 2 , GameManager.screenHeight / 2 , 0 );
        translateShake = new CamTranslateShake();
        spineShake = new CamShakeSpine();
    }

    public void renderShake(PolygonSpriteBatch batch) {
        spineShake.render(batch);
    }

    public void setZoom(float zoom) {

        // Exact float comparison: an equal value skips both storing and applying.
        if (this.getZoom() == zoom) {
            return;
        }

        this.storeZoom(zoom);

        if (CamShakeSpine.isShaking) {
            spineShake.setShakeScale(zoom);
        } else {
            // Reciprocal: a factor of 2 gives camera zoom 0.5, so half as much world is shown and
            // things appear twice as large.
            worldCamera.zoom = 1.0f / zoom;
            worldCamera.update(false);
        }
    }

    /**
     * Rotates the world camera in degrees by previous minus current x. For example, lastX 10 and
     * currentX 15 rotate it by -5, and lastX becomes 15.
     */
    public void panCamera(float currentX) {
        float delta = lastX - currentX;
        lastX = currentX;
        worldCamera.rotate(delta);
        worldCamera.update(false);
    }

    public final void storeZoom(float val) {
        this.zoom = val;
    }

    public void setWorldZoom(float zoom) {
        worldCamera.zoom = 1.0f / zoom;
        worldCamera.update(false);
    }

    public void onSpineEventFloat(int sequenceID, float floatValue, int channel) {

    }

    public void onSpineEventString(int sequenceID, int channel, String stringValue) {

    }

    /**
     * The camera is updated before the shakes, so their translations this frame reach its matrices
     * only at the next update, except for the translate shake's final reset, which updates itself.
     */
    public void updateCamera() {
        worldCamera.update(false);
        translateShake.update(worldCamera);
        spineShake.applyShake(worldCamera);
    }
}
