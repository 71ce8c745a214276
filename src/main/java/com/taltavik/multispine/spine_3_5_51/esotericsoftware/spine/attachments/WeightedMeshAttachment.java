/*
 * Builds per-vertex render data for a weighted mesh. Each vertex position is the weighted blend of
 * its bones' transforms, shifted by two values read from the skeleton, and every vertex gets the
 * same packed color. bones and weights follow the same layout: per vertex, a count followed by
 * that many bone indices, with an x,y,weight triple per influence. A non-empty slot deform array
 * adds an x,y offset per influence. The results are written into the array held in uvs, and that
 * same array is returned.
 */
package com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.attachments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.NumberUtils;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Bone;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Slot;

public class WeightedMeshAttachment extends Attachment implements FfdAttachment {
    public Color color;
    public TextureRegion region;
    public int[] bones;
    public float[] weights;
    public short[] triangles;
    public float[] uvs;

    public TextureRegion getRegion() {
        TextureRegion textureRegion = this.region;
        if (textureRegion != null) {
            return textureRegion;
        }
        // Throws an exception when no region has been assigned, instead of returning null.
        throw new IllegalStateException("Region has not been set: " + this);
    }

    public short[] getTriangles() {
        return this.triangles;
    }

    public float[] getUVs() {
        return this.uvs;
    }

    /**
     * premultipliedAlpha scales the r, g, b channels by the combined alpha; the alpha byte is the
     * same either way. With all colors white and combined alpha 0.5, premultiplying gives 127 for
     * r, g, b and alpha. Without it, r, g, b are 255 and alpha is 127.
     */
    public float[] computeWorldVertices(Slot slot, boolean premultipliedAlpha) {
        Skeleton skeleton = slot.g();
        Color skeletonColor = skeleton.g();
        Color slotColor = slot.e();
        Color color = this.color;
        float alpha = skeletonColor.a * slotColor.a * color.a;
        float multiplier = premultipliedAlpha ? 255.0f * alpha : 255.0f;
        // Alpha goes in the top byte, then blue, then green, with red in the low byte. The int is
        // then passed through NumberUtils.d to produce the float written for each vertex.
        int bits = (int) (alpha * 255.0f) << 24
                | (int) (skeletonColor.b * slotColor.b * color.b * multiplier) << 16
                | (int) (skeletonColor.g * slotColor.g * color.g * multiplier) << 8;
        float packedColor = NumberUtils.d((int) (skeletonColor.r * slotColor.r * color.r * multiplier) | bits);
        // The output array is the same object that getUVs returns. Only the first three floats of
        // each five-float group are written here; the rest of each group is left as it was.
        float[] worldVertices = this.uvs;
        float x = skeleton.l();
        float y = skeleton.m();
        Object[] skeletonBones = skeleton.f().items;
        float[] weights = this.weights;
        int[] bones = this.bones;
        FloatArray deform = slot.c();
        int deformSize = deform.size;
        int v = 0;
        // Each vertex takes five floats in the output; position and packed color are written here
        if (deformSize == 0) {
            int length = bones.length;
            int w = 0;
            int weightIndex = 0;
            // v walks through bones. Each vertex entry is its count followed by that many bone
            // indices, so after the inner loop boneIndex already points at the next vertex's
            // count.
            while (v < length) {
                int boneIndex = v + 1;
                int boneEnd = bones[v] + boneIndex;
                float wx = 0.0f;
                float wy = 0.0f;
                while (boneIndex < boneEnd) {
                    Bone bone = (Bone) skeletonBones[bones[boneIndex]];
                    float vx = weights[weightIndex];
                    float vy = weights[weightIndex + 1];
                    float weight = weights[weightIndex + 2];
                    wx += ((bone.b() * vx) + (bone.c() * vy) + bone.m()) * weight;
                    wy += ((vx * bone.d()) + (vy * bone.e()) + bone.n()) * weight;
                    boneIndex++;
                    weightIndex += 3;
                }
                // The skeleton values in x and y are added after blending, so they shift every
                // vertex by the same amount.
                worldVertices[w] = wx + x;
                worldVertices[w + 1] = wy + y;
                worldVertices[w + 2] = packedColor;
                w += 5;
                v = boneIndex;
            }
        } else {
            float[] deformItems = deform.items;
            int length = bones.length;
            int w = 0;
            int weightIndex = 0;
            int deformIndex = 0;
            while (v < length) {
                int boneIndex = v + 1;
                int boneEnd = bones[v] + boneIndex;
                float wx = 0.0f;
                float wy = 0.0f;
                while (boneIndex < boneEnd) {
                    Bone bone = (Bone) skeletonBones[bones[boneIndex]];
                    // deform advances two floats per influence, in step with the three-float
                    // triples in weights. It therefore needs at least two thirds as many entries
                    // as weights.
                    float vx = weights[weightIndex] + deformItems[deformIndex];
                    float vy = weights[weightIndex + 1] + deformItems[deformIndex + 1];
                    float weight = weights[weightIndex + 2];
                    wx += ((bone.b() * vx) + (bone.c() * vy) + bone.m()) * weight;
                    wy += ((vx * bone.d()) + (vy * bone.e()) + bone.n()) * weight;
                    boneIndex++;
                    weightIndex += 3;
                    deformIndex += 2;
                }
                worldVertices[w] = wx + x;
                worldVertices[w + 1] = wy + y;
                worldVertices[w + 2] = packedColor;
                w += 5;
                v = boneIndex;
            }
        }
        return worldVertices;
    }

    /**
     * Constructed with a null name. Being protected, it can only be called from subclasses or from
     * within the package.
     */
    protected WeightedMeshAttachment() {
        super(null);
    }
}
