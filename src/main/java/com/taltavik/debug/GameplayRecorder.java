/*
 * Writes sampled skeleton state as text into a static StringBuilder, one block for every sixth
 * frame. nextFrame counts frames and writes the frame header on every sixth one. recordSkeleton,
 * called after it within that frame, appends each skeleton's id, camera-relative position and
 * root-bone scale, so the call order places each block under its header.
 */
package com.taltavik.debug;

import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.DictionaryKeyValue;

public class GameplayRecorder {

    public static int frameCount = 0;

    public static void registerSkeleton(Skeleton skeleton) {
        skeletons.put(skeleton.hashCode(), skeleton);
    }

    public static boolean enabled = false;
    public static DictionaryKeyValue skeletons = new DictionaryKeyValue();
    public static com.badlogic.gdx.utils.StringBuilder output = new com.badlogic.gdx.utils.StringBuilder("#data\n");

    public static void nextFrame() {
        // Increments first, then samples: counts 1 to 5 return early, and count 6 writes
        // "frame#6".
        if (++frameCount % 6 != 0) {
            return;
        }
        output.append("frame#").append(frameCount).append("\n");
    }

    public static void recordSkeleton(Skeleton skeleton, Point cameraPosition) {
        if (frameCount % 6 != 0) {
            return;
        }
        // Skeletons are keyed by hashCode and added the first time they are seen.
        Object skel = skeletons.get(skeleton.hashCode());
        if (skel == null) {
            // skeleton seen for the first time
            registerSkeleton(skeleton);
        }
        writeHeader(skeleton);
        writePosition(skeleton, cameraPosition);
        writeScale(skeleton);
    }

    public static void writeHeader(Skeleton skeleton) {
        output.append("@").append(skeleton.hashCode()).append("\n");
    }

    public static void writePosition(Skeleton skeleton, Point cameraPosition) {
        // Coordinates are truncated to int after the camera is subtracted: x 350.7 with camera x
        // 100 writes 250.
        output.append("pos:").append((int) (skeleton.getX() - cameraPosition.x)).append(",").append((int) (skeleton.getY() - cameraPosition.y)).append("\n");
    }

    public static void writeScale(Skeleton skeleton) {
        output.append("scale:").append(skeleton.getRootBone().getScaleX()).append(",").append(skeleton.getRootBone().getScaleY()).append("\n");
    }
}
