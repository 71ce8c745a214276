/*
 * Converts an attachment's local vertices to world coordinates and writes them as x,y pairs into a
 * float array the caller supplies. Unweighted data (bones null) holds x,y pairs transformed by a
 * single bone. Weighted data lists, for each vertex, a bone count followed by that many indices
 * into the skeleton's bone list in bones, and an x,y,weight triple per influence in vertices. A
 * non-empty deform array from the slot either replaces the unweighted pairs or adds an x,y offset
 * to each weighted influence. The two-argument overload converts the whole attachment.
 */
package com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.attachments;

import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Bone;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Slot;

public class VertexAttachment extends Attachment {
    public int[] bones;
    public float[] vertices;
    public int worldVerticesLength;

    public VertexAttachment(String name) {
        super(name);
    }

    /**
     * Only identity counts: two distinct attachments with equal data compare as different.
     */
    public boolean isSameAttachment(VertexAttachment vertexAttachment) {
        return this == vertexAttachment;
    }

    /**
     * start and count are float positions, not vertex counts, because each vertex takes two
     * floats. For example, start 4 and count 6 convert vertices 2 to 4 into worldVertices[offset]
     * to worldVertices[offset + 5]. The caller's array needs at least offset + count slots.
     */
    public void computeWorldVertices(Slot slot, int start, int count, float[] worldVertices, int offset) {
        Skeleton skeleton = slot.g();
        FloatArray deform = slot.c();
        float[] vertices = this.vertices;
        int[] bones = this.bones;
        int end = count + offset;
        if (bones == null) {
            // For unweighted data the deform values, when present, replace the stored vertices
            // entirely rather than offsetting them.
            if (deform.size > 0) {
                vertices = deform.items;
            }
            Bone bone = slot.d();
            float x = bone.m();
            float y = bone.n();
            float a = bone.b();
            float b = bone.c();
            float c = bone.d();
            float d = bone.e();
            int w = offset;
            // Each pair goes through the 2x2 matrix a,b,c,d plus the x,y translation read above.
            // With a = d = 1, b = c = 0, x = 10 and y = 5, a local (2, 3) lands at (12, 8).
            while (w < end) {
                float vx = vertices[start];
                float vy = vertices[start + 1];
                worldVertices[w] = (vx * a) + (vy * b) + x;
                worldVertices[w + 1] = (vx * c) + (vy * d) + y;
                start += 2;
                w += 2;
            }
            return;
        }
        // Skip the bone entries and weights of the vertices before start
        int skip = 0;
        int index = 0;
        int w = offset;
        int v = 0;
        // Worked example: bones = [2, 0, 1, 1, 3] with start = 2 passes one vertex that has two
        // influences. That leaves v = 3 and skip = 2, so reading resumes at vertices[6] and, when
        // deforming, at deform[4].
        while (index < start) {
            int boneCount = bones[v];
            v = v + boneCount + 1;
            skip += boneCount;
            index += 2;
        }
        // The indices stored in bones are positions in this list, taken from the skeleton.
        Object[] skeletonBones = skeleton.f().items;
        if (deform.size == 0) {
            // vertices holds three floats per influence, so the read position is the number of
            // skipped influences times three.
            int weightIndex = skip * 3;
            while (w < end) {
                int boneIndex = v + 1;
                int boneCount = bones[v];
                int boneEnd = boneIndex + boneCount;
                float wx = 0.0f;
                float wy = 0.0f;
                // The world position is the weighted sum of the local position transformed by each
                // influencing bone. Weights are used exactly as stored and are not normalized
                // here.
                while (boneIndex < boneEnd) {
                    Bone bone = (Bone) skeletonBones[bones[boneIndex]];
                    float vx = vertices[weightIndex];
                    float vy = vertices[weightIndex + 1];
                    float weight = vertices[weightIndex + 2];
                    wx += ((bone.b() * vx) + (bone.c() * vy) + bone.m()) * weight;
                    wy += ((vx * bone.d()) + (vy * bone.e()) + bone.n()) * weight;
                    boneIndex++;
                    weightIndex += 3;
                }
                worldVertices[w] = wx;
                worldVertices[w + 1] = wy;
                w += 2;
                v = boneEnd;
            }
            return;
        }
        float[] deformItems = deform.items;
        // deform holds two floats per influence, hence skip is doubled here, while vertices keeps
        // three per influence.
        int deformIndex = skip << 1;
        int weightIndex = skip * 3;
        while (w < end) {
            int boneIndex = v + 1;
            int boneCount = bones[v];
            int boneEnd = boneIndex + boneCount;
            float wx = 0.0f;
            float wy = 0.0f;
            while (boneIndex < boneEnd) {
                Bone bone = (Bone) skeletonBones[bones[boneIndex]];
                // Deform offsets are added in the bone's local space, before that bone's transform
                // and weight are applied.
                float vx = vertices[weightIndex] + deformItems[deformIndex];
                float vy = vertices[weightIndex + 1] + deformItems[deformIndex + 1];
                float weight = vertices[weightIndex + 2];
                wx += ((bone.b() * vx) + (bone.c() * vy) + bone.m()) * weight;
                wy += ((vx * bone.d()) + (vy * bone.e()) + bone.n()) * weight;
                boneIndex++;
                weightIndex += 3;
                deformIndex += 2;
            }
            worldVertices[w] = wx;
            worldVertices[w + 1] = wy;
            w += 2;
            v = boneEnd;
        }
    }

    /**
     * Converts every vertex into the array starting at index 0, using worldVerticesLength as the
     * float count.
     */
    public void computeWorldVertices(Slot slot, float[] worldVertices) {
        computeWorldVertices(slot, 0, this.worldVerticesLength, worldVertices, 0);
    }

    public int[] getBones() {
        return this.bones;
    }

    public float[] getVertices() {
        return this.vertices;
    }

    public int getWorldVerticesLength() {
        return this.worldVerticesLength;
    }

    public void setBones(int[] bones) {
        this.bones = bones;
    }

    public void setVertices(float[] vertices) {
        this.vertices = vertices;
    }

    public void setWorldVerticesLength(int worldVerticesLength) {
        this.worldVerticesLength = worldVerticesLength;
    }
}
