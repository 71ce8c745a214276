/*
 * Gives hit testing, bounds and debug drawing for a skeleton from whichever of four bundled Spine
 * runtimes backs a SkeletonRI. The constructor tests the SkeletonRI's runtime skeleton fields in
 * the order 4.1, 3.5.51, 3.2.01, 3.8.95. It builds one CollisionSpine for the first field that is
 * non-null. Every method then forwards to that one helper in the same order and maps its own name
 * onto that helper's method name. Those names differ from version to version. If no helper exists,
 * each query returns a fixed fallback.
 */
package com.taltavik.multispine.ri_spine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.multispine.spine_4_1_00.CollisionSpine;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Skeleton;

// Delegates to the collision helper of whichever Spine runtime version backs the skeleton.
public class CollisionSpineRI {
    /**
     * The constructor sets at most one of these four fields.
     */
    public CollisionSpine spine41Collision;
    public com.taltavik.multispine.spine_3_5_51.CollisionSpine spine35Collision;
    public com.taltavik.multispine.spine_3_2_01.CollisionSpine spine32Collision;
    public com.taltavik.multispine.spine_3_8_95.CollisionSpine spine38Collision;

    /**
     * If every runtime skeleton field of the SkeletonRI is null, all four helpers stay null and
     * each method below returns its fallback or does nothing.
     */
    public CollisionSpineRI(SkeletonRI skeletonRI) {
        Skeleton skeleton41 = skeletonRI.skeleton4_1;
        if (skeleton41 != null) {
            spine41Collision = new CollisionSpine(skeleton41);
        } else if (skeletonRI.skeleton3_5_51 != null) {
            spine35Collision = new com.taltavik.multispine.spine_3_5_51.CollisionSpine(skeletonRI.skeleton3_5_51);
        } else if (skeletonRI.skeleton3_2_01 != null) {
            spine32Collision = new com.taltavik.multispine.spine_3_2_01.CollisionSpine(skeletonRI.skeleton3_2_01);
        } else if (skeletonRI.skeleton3_8_95 != null) {
            spine38Collision = new com.taltavik.multispine.spine_3_8_95.CollisionSpine(skeletonRI.skeleton3_8_95);
        }
    }

    public float getWidth() {
        if (spine41Collision != null) return spine41Collision.getWidth();
        else if (spine35Collision != null) return spine35Collision.getWidth();
        else if (spine32Collision != null) return spine32Collision.getWidth();
        else if (spine38Collision != null) return spine38Collision.getWidth();
        // The value -1.0f marks that no helper was created; getX, getY and getHeight return the
        // same value in that case.
        return -1.0f;
    }

    /**
     * The body is empty, so calling this has no effect on the helper.
     */
    public void deallocate() {
    }

    /**
     * Returns the attachment name the helper reports at the point, or null when there is no
     * helper.
     */
    public String getAttachmentAt(float x, float y) {
        if (spine41Collision != null) return spine41Collision.hitTestName(x, y);
        else if (spine35Collision != null) return spine35Collision.attachmentNameAt(x, y);
        else if (spine32Collision != null) return spine32Collision.getAttachmentNameAt(x, y);
        else if (spine38Collision != null) return spine38Collision.getAttachmentNameAt(x, y);

        return null;
    }

    /**
     * For 3.5 and 3.8 the value comes from getMinX, and for 4.1 and 3.2 from getX; getY follows
     * the same split.
     */
    public float getX() {
        if (spine41Collision != null) return spine41Collision.getX();
        else if (spine35Collision != null) return spine35Collision.getMinX();
        else if (spine32Collision != null) return spine32Collision.getX();
        else if (spine38Collision != null) return spine38Collision.getMinX();

        return -1.0f;
    }

    public float getY() {
        if (spine41Collision != null) return spine41Collision.getY();
        else if (spine35Collision != null) return spine35Collision.getMinY();
        else if (spine32Collision != null) return spine32Collision.getY();
        else if (spine38Collision != null) return spine38Collision.getMinY();

        return -1.0f;
    }

    public float getHeight() {
        if (spine41Collision != null) return spine41Collision.getHeight();
        else if (spine35Collision != null) return spine35Collision.getHeight();
        else if (spine32Collision != null) return spine32Collision.getHeight();
        else if (spine38Collision != null) return spine38Collision.getHeight();

        return -1.0f;
    }

    /**
     * Takes int coordinates, while getAttachmentAt takes floats. It returns false when no helper
     * exists.
     */
    public boolean containsPoint(int x, int y) {
        if (spine41Collision != null) return spine41Collision.hitTest(x, y);
        else if (spine35Collision != null) return spine35Collision.hitsAttachment(x, y);
        else if (spine32Collision != null) return spine32Collision.hitsAttachment(x, y);
        else if (spine38Collision != null) return spine38Collision.hasAttachmentAt(x, y);

        return false;
    }

    /**
     * Passes the batch and position unchanged to the helper's drawing method; with no helper
     * nothing is drawn.
     */
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Point position) {
        if (spine41Collision != null) spine41Collision.drawDebug(polygonSpriteBatch, position);
        else if (spine35Collision != null) spine35Collision.drawBounds(polygonSpriteBatch, position);
        else if (spine32Collision != null) spine32Collision.drawDebug(polygonSpriteBatch, position);
        else if (spine38Collision != null) spine38Collision.drawDebug(polygonSpriteBatch, position);
    }

    /**
     * Calls update on the 4.1 helper and updateBounds on the others.
     */
    public void update() {
        if (spine41Collision != null) spine41Collision.update();
        else if (spine35Collision != null) spine35Collision.updateBounds();
        else if (spine32Collision != null) spine32Collision.updateBounds();
        else if (spine38Collision != null) spine38Collision.updateBounds();
    }
}
