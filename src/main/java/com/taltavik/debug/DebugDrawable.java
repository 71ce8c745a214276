/*
 * Holds a texture, its own copy of the given vertex array, and a visibility flag that starts
 * false.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.Texture;

public class DebugDrawable {

    public Texture texture;
    public float[] vertices;
    public boolean visible = false;

    public DebugDrawable(Texture texture, float[] vertices) {
        this.texture = texture;
        this.vertices = new float[vertices.length];
        System.arraycopy(vertices, 0, this.vertices, 0, vertices.length);
    }


}
