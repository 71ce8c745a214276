package com.taltavik.platform;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.bullets.CustomBulletManager;

/**
 * The game's additions to the Spine skeleton renderer: skeletons drawn for an entity or at an
 * offset, textured meshes for Bitmap, and the shader that RIShader publishes while it is applied.
 */
public class RISkeletonRenderer extends SkeletonRenderer<PolygonSpriteBatch> {
    /**
     * Set by RIShader.applyShader and cleared by clearShader; Bitmap draws through it while set.
     */
    public static RIShader activeShader;

    private static final short[] QUAD_TRIANGLES = {0, 1, 2, 2, 3, 0};
    private final Matrix4 savedTransform = new Matrix4();
    private float[] meshVertices = new float[0];

    /**
     * Caches the skeleton as posed for the entity, one mesh per draw-order slot (vertices relative
     * to the skeleton's position, triangles, texture), under the entity's current animation in
     * CustomBulletManager; CustomBullet.paintFromCache draws every bullet of that animation from it.
     */
    public void drawForEntity(PolygonSpriteBatch batch, Skeleton skeleton, Entity entity) {
        CustomBulletManager manager = CustomBulletManager.getInstance();
        DictionaryKeyValue vertices = new DictionaryKeyValue(), triangles = new DictionaryKeyValue(), textures = new DictionaryKeyValue();
        Array<Slot> drawOrder = skeleton.getDrawOrder();
        for (int i = 0; i < drawOrder.size; i++) {
            Slot slot = drawOrder.get(i);
            float[] world;
            if (slot.getAttachment() instanceof RegionAttachment) {
                RegionAttachment region = (RegionAttachment) slot.getAttachment();
                world = region.updateWorldVertices(slot, false).clone();
                triangles.put(i, QUAD_TRIANGLES);
                textures.put(i, region.getRegion().getTexture());
            } else if (slot.getAttachment() instanceof MeshAttachment) {
                MeshAttachment mesh = (MeshAttachment) slot.getAttachment();
                world = mesh.updateWorldVertices(slot, false).clone();
                triangles.put(i, mesh.getTriangles());
                textures.put(i, mesh.getRegion().getTexture());
            } else {
                continue;
            }
            for (int j = 0; j < world.length; j += 5) {
                world[j] -= skeleton.getX();
                world[j + 1] -= skeleton.getY();
            }
            vertices.put(i, world);
        }
        manager.pendingDictionary.put(entity.animation.currentAnimation, vertices);
        manager.trailDictionary.put(entity.animation.currentAnimation, triangles);
        manager.lookupDictionary.put(entity.animation.currentAnimation, textures);
    }

    /**
     * Draws the skeleton shifted by minus pos (a camera position), mirrored around the skeleton's
     * x when flipX is set.
     */
    public void drawAt(PolygonSpriteBatch batch, Skeleton skeleton, Point pos, boolean flipX) {
        if (pos.x == 0 && pos.y == 0 && !flipX) {
            draw(batch, skeleton);
            return;
        }
        savedTransform.set(batch.getTransformMatrix());
        Matrix4 transform = batch.getTransformMatrix();
        transform.translate(-pos.x, -pos.y, 0);
        if (flipX) {
            transform.translate(skeleton.getX(), 0, 0);
            transform.scale(-1, 1, 1);
            transform.translate(-skeleton.getX(), 0, 0);
        }
        batch.setTransformMatrix(transform);
        draw(batch, skeleton);
        batch.setTransformMatrix(savedTransform);
    }

    /**
     * Draws a mesh of the bitmap. verts holds x, y, color, u, v per vertex, with u and v from 0 to 1
     * over the bitmap; it is rotated by angle degrees, scaled, then moved to x, y.
     */
    public void drawMesh(PolygonSpriteBatch batch, float[] verts, float x, float y, float unused, float angle, float scaleX, float scaleY, short[] indexes, Bitmap img, int cR, int cG, int cB, int alpha) {
        drawMeshRotated(batch, verts, x, y, unused, angle, scaleX, scaleY, indexes, img, cR, cG, cB, alpha, 0, 0);
    }

    /**
     * As drawMesh, with the rotation made around rotationX, rotationY (local coordinates).
     */
    public void drawMeshRotated(PolygonSpriteBatch batch, float[] verts, float x, float y, float unused, float angle, float scaleX, float scaleY, short[] indexes, Bitmap img, int cR, int cG, int cB, int alpha, float rotationX, float rotationY) {
        if (verts == null || indexes == null || img == null || img.sprite == null) {
            return;
        }
        if (meshVertices.length < verts.length) {
            meshVertices = new float[verts.length];
        }
        TextureRegion region = img.sprite;
        Texture texture = region.getTexture();
        float u = region.getU(), v = region.getV(), u2 = region.getU2(), v2 = region.getV2();
        float cos = (float) Math.cos(Math.toRadians(angle));
        float sin = (float) Math.sin(Math.toRadians(angle));
        float tint = Color.toFloatBits(cR, cG, cB, alpha);
        for (int i = 0; i + 4 < verts.length; i += 5) {
            float lx = (verts[i] - rotationX) * scaleX;
            float ly = (verts[i + 1] - rotationY) * scaleY;
            meshVertices[i] = x + rotationX + lx * cos - ly * sin;
            meshVertices[i + 1] = y + rotationY + lx * sin + ly * cos;
            meshVertices[i + 2] = tint;
            meshVertices[i + 3] = u + (u2 - u) * verts[i + 3];
            meshVertices[i + 4] = v + (v2 - v) * verts[i + 4];
        }
        if (activeShader != null && activeShader.isAvailable()) {
            activeShader.drawMesh(batch, texture, meshVertices, 0, verts.length, indexes, 0, indexes.length);
        } else {
            batch.draw(texture, meshVertices, 0, verts.length, indexes, 0, indexes.length);
        }
    }
}
