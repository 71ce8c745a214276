/*
 * Base for custom GPU shaders used to draw meshes and bitmaps through a PolygonSpriteBatch.
 * Subclasses set the shader field and implement drawing and the availability check. applyShader
 * and clearShader install or remove the program on a batch and keep
 * RISkeletonRenderer.activeShader in step with it.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.esotericsoftware.spine.SkeletonRenderer;

public abstract class RIShader {
    public ShaderProgram shader;

    public abstract void drawMesh(PolygonSpriteBatch batch, Texture tex, float[] vertices, int offset, int length, short[] triangles, int triangleOffset, int trianglesLength);

    public abstract void drawBitmap(PolygonSpriteBatch batch, Bitmap bmp, float x, float y, float radianRotation, float scaleX, float scaleY, int sx, int sy, int sWidth, int sHeight);

    public abstract boolean isAvailable();

    /**
     * Also publishes this shader through RISkeletonRenderer.activeShader, so applyShader and clearShader must
     * be called as a pair.
     */
    public void applyShader(Batch batch) {
        batch.setShader(shader);
        RISkeletonRenderer.activeShader = this;
    }

    public void clearShader(Batch batch) {
        batch.setShader(null);
        RISkeletonRenderer.activeShader = null;
    }

    /**
     * Requires shader to have been assigned, since it is dereferenced directly.
     */
    public void dispose() {
        shader.dispose();
    }
}
