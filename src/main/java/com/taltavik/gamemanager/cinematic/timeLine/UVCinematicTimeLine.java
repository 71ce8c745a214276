/*
 * Timeline that animates the texture coordinates of an entity's polygon faces toward the matching
 * faces of the current key frame. Vertex data is read in strides of five floats, with the
 * coordinates at offsets 3 and 4. Key frame faces are indexed in parallel with the entity's, so
 * they need at least as many faces and vertices.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonFace;

public class UVCinematicTimeLine extends CinematicTimeLine {

    public UVCinematicTimeLine() {
        type = TimeLineType.UV;
    }

    @Override
    public void applyFrame(Entity entity, int frameNumber) {
        PolygonFace[] faces = entity.getFaces();
        if (faces == null) {
            GameError.logError("FACES NOT FOUND FOR actor " + entity.name);
            return;
        }
        // Per-call scale for linear steps; for example, speed 1 and deltaTime 0.5 halve each step.
        float interpolation = entity.currentEntityTimeLineManager.speed * entity.deltaTime;
        for (int i = 0; i < faces.length; i++) {
            for (int j = 0; j < faces[i].vertices.length; j += 5) {
                switch (interpolationMode) {
                    case 0 -> {
                        float uvD1 = (currentKeyFrame.faces[i].vertices[j + 3] - faces[i].vertices[j + 3]) / Math.abs(currentKeyFrame.frameIndex - frameNumber);
                        float uvD2 = (currentKeyFrame.faces[i].vertices[j + 4] - faces[i].vertices[j + 4]) / Math.abs(currentKeyFrame.frameIndex - frameNumber);

                        // On frames -1 and 1800 the full step is taken without scaling.
                        if (frameNumber != -1 && frameNumber != 1800) {
                            uvD1 *= interpolation;
                            uvD2 *= interpolation;
                        }
                        faces[i].setSecondVertex(j, faces[i].vertices[j + 3] + uvD1, faces[i].vertices[j + 4] + uvD2);
                    }
                    case 1 -> {
                        if (frameNumber == currentKeyFrame.frameIndex -1) {
                            //no interpolation
                            if (entity.moveWithPlayer) {
                                faces[i].setSecondVertex(j, currentKeyFrame.faces[i].vertices[j + 3], faces[i].vertices[j + 4]);

                            } else {
                                faces[i].setSecondVertex(j, currentKeyFrame.faces[i].vertices[j + 3], currentKeyFrame.faces[i].vertices[j + 4]);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setFirstKeyFrame() {
        currentKeyFrame = keyFrames[0];
    }
}
