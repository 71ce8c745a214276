/*
 * Drives camera shake from a Spine skeleton loaded from Images/cameraShake. Each frame while the
 * static isShaking flag is set, applyShake advances the skeleton and turns changes in its
 * cameraBone's rotation, scale and position into camera rotation, zoom and translation. The
 * constructor reads the skeleton's events once. For each event named small, medium or big, it maps
 * every comma-separated effect name to shake level 1, 2 or 3, keyed by the name's hash. When the
 * shake animation completes, it replays on the same track until shakeIndex reaches shakeCount, and
 * then shaking stops.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CamShakeSpine implements AnimationEventListener {

    public Bone cameraBone;
    public static boolean isShaking = false;
    public int shakeIndex = 0;
    public int shakeCount = 0;
    public float shakeScale;
    public DictionaryKeyValue<Integer, Integer> shakeValues;
    public SpineSkeleton skeleton;
    /**
     * Previous frame's bone rotation and world position, kept so that only per-frame deltas are
     * applied to the camera.
     */
    public float lastBoneX = 0;
    public float lastOffsetX = 0;
    public float lastOffsetY = 0;

    public CamShakeSpine() {
        skeleton = new SpineSkeleton(this, new SkeletonResources("Images/cameraShake", 1.0f));
        cameraBone = skeleton.skeleton.findBone("cameraBone");
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.skeleton.getRootBone().setScale(1.0f);

        shakeValues = new DictionaryKeyValue<>();

        loadShakeEvents(shakeValues);
    }

    public void render(PolygonSpriteBatch batch) {
    }

    /**
     * Events with other names are skipped. For example, an event named medium with string
     * "hitA,hitB" stores the hashes of "hitA" and "hitB" each with level 2.
     */
    public final void loadShakeEvents(DictionaryKeyValue<Integer,Integer> shakeValues) {
        for (EventData eventData : skeleton.skeleton.getData().getEvents()) {
            int shakeLevel = getShakeLevel( eventData.getName() );
            if(shakeLevel != -1) {
                String[] effectNames = Utility.splitString( eventData.getString() , "," );
                for( int i = 0; i < effectNames.length; i++ ) {
                    shakeValues.put( PlatformService.hashString( effectNames[i] ) , shakeLevel );
                }
            }
        }
    }

    /**
     * Returns -1 for any other name, including different capitalisation, because the switch
     * matches exact strings; a null name throws from the switch.
     */
    public final int getShakeLevel(String level) {
        int shakeLevel = -1;
        switch( level ) {
            case "small":
                shakeLevel = 1;
                break;
            case "medium":
                shakeLevel = 2;
                break;
            case "big":
                shakeLevel = 3;
                break;
        }
        return shakeLevel;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackNum) {
        shakeIndex++;
        if (shakeIndex >= shakeCount) {
            isShaking = false;
        } else {
            ViewGameplay.debugValue = shakeCount - shakeIndex;
            skeleton.setAnimation(trackNum, false);
        }
    }

    @Override
    public void animationEventOfSkeleton(int track, float time, String event) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int track, int startTime) {

    }

    public void setShakeScale(float factor) {
        shakeScale = factor;
    }

    /**
     * The bone's world rotation X rotates the camera by its change since the last frame. Its world
     * scale X times shakeScale becomes the world zoom, set through GameManager.camera rather than
     * the camera passed in.
     */
    public void applyShake(OrthographicCamera camera) {
        if (!isShaking)
			return;

        skeleton.update();
        float boneX = cameraBone.getWorldRotationX();
        float boneY = cameraBone.getWorldScaleX();
        camera.rotate(lastBoneX - boneX);

        lastBoneX = boneX;
        GameManager.camera.setWorldZoom(boneY * shakeScale);

        float offX = cameraBone.getWorldX();
        float offY = cameraBone.getWorldY();
        // Offsets are last minus current, so the camera moves opposite to the bone; a bone moving
        // from x 100 to 104 gives amountX -4.
        float amountX = lastOffsetX - offX;
        float amountY = lastOffsetY - offY;
        lastOffsetX = offX;
        lastOffsetY = offY;

        // large jumps (e.g. on animation restart) are skipped
        if (Math.abs(amountX) > 20 || Math.abs(amountY) > 20) {
			// The last offsets are already updated, so the next frame measures from the jumped
			// position instead of repeating the skip.
			return;
		}

        camera.translate(amountX, amountY);
    }
}
