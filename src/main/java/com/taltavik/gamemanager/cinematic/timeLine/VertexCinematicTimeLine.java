/*
 * Timeline that moves the positions of an entity's polygon face vertices toward the current key
 * frame's faces. It reads five-float strides with x and y at offsets 0 and 1, and indexes the key
 * faces in parallel with the entity's.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonFace;

public class VertexCinematicTimeLine extends CinematicTimeLine {
    public VertexCinematicTimeLine() {
        type = TimeLineType.VERTEX;
    }

    @Override
    public void applyFrame(Entity entity, int frameNumber) {
        PolygonFace[] faces = entity.getFaces();
        if (faces == null) {
            GameError.logError("FACES NOT FOUND FOR actor " + entity.name);
            return;
        }
        for (int i = 0; i < faces.length; i++) {
            for (int j = 0; j < faces[i].vertices.length; j += 5) {
                switch (interpolationMode) {
                    case 0 -> {
                        // Steps each coordinate by its remaining gap divided by the frames left,
                        // with no deltaTime scaling, unlike the UV timeline.
                        float vertexD1 = (currentKeyFrame.faces[i].vertices[j] - faces[i].vertices[j]) / Math.abs(currentKeyFrame.frameIndex - frameNumber);
                        float vertexD2 = (currentKeyFrame.faces[i].vertices[j + 1] - faces[i].vertices[j + 1]) / Math.abs(currentKeyFrame.frameIndex - frameNumber);
                        faces[i].setVertex(j, faces[i].vertices[j] + vertexD1, faces[i].vertices[j + 1] + vertexD2);
                    }
                    case 1 -> {
                        // Snaps on frame frameIndex - 1; there is no Bezier case, so that mode
                        // leaves the vertices unchanged.
                        if (frameNumber == currentKeyFrame.frameIndex -1) {
                            //no interpolation
                            faces[i].setVertex(j, currentKeyFrame.faces[i].vertices[j], currentKeyFrame.faces[i].vertices[j + 1]);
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
