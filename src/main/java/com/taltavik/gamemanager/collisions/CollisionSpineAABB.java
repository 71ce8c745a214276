/*
 * Builds a composite collision shape from the bounding-box attachments of a Spine skeleton. It
 * keeps one child per slot whose attachment of the same name is a BoundingBoxAttachment. Children
 * named in the interactuables list become polygon children that follow the exact outline; the rest
 * become axis-aligned boxes around it. Both inner classes recompute themselves from the slot's
 * current world vertices in updateBounds, and the outer updateBounds unions their integer bounds.
 * overlaps tests every child and records the hits, and the line and range queries only consult
 * children recorded as hit, so overlaps must run before them.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.HashSet;

public class CollisionSpineAABB extends Collision {
    /**
     * True only while release runs, so a re-entrant call returns at once.
     */
    public boolean disposing5 = false;

    @Override
    public void release() {
        if (disposing5) {
            return;
        }
        disposing5 = true;
        // Each child is released before the list is dropped.
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) != null) {
                    ((Collision) children.get(i)).release();
                }
            }
            children.clear();
        }
        children = null;
        hitChildren = null;
        bounds = null;
        skeleton = null;
        if (gameObject != null) {
            gameObject._deallocateClass();
        }
        gameObject = null;
        collidingChildren = null;
        // results holds the Points gathered by intersectLine and getIntersections. Those Points
        // are disposed here.
        if (results != null) {
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i) != null) {
                    ((Point) results.get(i)).dispose();
                }
            }
            results.clear();
        }
        results = null;
        disposing5 = false;
    }

    public SkeletonBounds bounds;
    public Skeleton skeleton;
    public ArrayList children;
    public GameObject gameObject;
    public HashSet hitChildren;
    public HashSet collidingChildren;
    public ArrayList results;
    /**
     * The integer union of the children's bounds, refreshed by updateBounds.
     */
    public int minX, maxX, minY, maxY;

    public CollisionSpineAABB(Skeleton skeleton, GameObject gameObject) {
        this(skeleton, gameObject, null);
    }

    /**
     * The two-argument constructor passes null as the whole varargs array. containsName then
     * returns false for every attachment, so every child becomes a box.
     */
    public CollisionSpineAABB(Skeleton skeleton, GameObject gameObject, String... interactuables) {
        this.instanceId = nextInstanceId++;
        bounds = new SkeletonBounds();
        spineAABB = this;
        if (gameObject != null) {
            // The object's animation update runs before the skeleton's bounds are computed and its
            // slots are scanned.
            gameObject.animation.update();
        }
        this.skeleton = skeleton;
        bounds.update(skeleton, true);
        children = new ArrayList();
        this.gameObject = gameObject;
        hitChildren = new HashSet();
        collidingChildren = new HashSet();
        results = new ArrayList();

        com.badlogic.gdx.utils.Array slots = skeleton.getSlots();
        for (int i = 0; i < slots.size; i++) {
            String name = ((Slot) slots.get(i)).getData().getName();
            // The slot name is used as both slot and attachment name. Only attachments named after
            // their own slot are found.
            Attachment attachment = skeleton.getAttachment(name, name);
            if (attachment != null && attachment instanceof BoundingBoxAttachment) {
                Collision bounding;
                // Interactuable attachments get the exact polygon shape; all others get an
                // axis-aligned box.
                if (containsName(attachment.getName(), interactuables)) {
                    bounding = createBoundingPolygon(gameObject, (Slot) slots.get(i), (BoundingBoxAttachment) attachment, name);
                } else {
                    bounding = new CollisionSpineBoundingBox(gameObject, (Slot) slots.get(i), (BoundingBoxAttachment) attachment, name);
                }
                children.add(bounding);
            }
        }

        // Computes the children's bounds and the union once all children exist.
        updateBounds();

    }

    @Override
    public float getMaxY() {
        return maxY;
    }

    @Override
    public float getHeight() {
        return maxY - minY;
    }

    @Override
    public void deallocate() {
        // Unlike release, this only drops references. It neither releases the children nor
        // disposes the Points in results.
        children = null;
        hitChildren = null;
        bounds = null;
        skeleton = null;
        gameObject = null;
        collidingChildren = null;
    }

    @Override
    public float getMinX() {
        return minX;
    }

    /**
     * Returns an arrayList with the points where the collisionPath intersects with the
     * line passed by parameter
     */
    @Override
    public ArrayList intersectLine(Point a, Point b) {
        // The same list object is returned by every call, and its contents are replaced. A caller
        // holding an earlier result sees it change.
        results.clear();

        // Visits only the children in hitChildren. hitChildren is only ever added to, never
        // cleared here.
        for (int i = 0; i < children.size(); i++) {
            Collision child = (Collision) children.get(i);
            if (!hitChildren.set.contains(child)) {
                continue;
            }
            ArrayList intersections = child.intersectLine(a, b);
            addAllTo(results, intersections);
        }

        return results;
    }

    /**
     * Returns true if any child intersects the given line; the first intersection found is
     * stored in result and the intersected edge in otherA and otherB.
     */
    @Override
    public boolean intersectSegment(Point a, Point b, Point otherA, Point otherB, Point result) {

        for (int i = 0; i < children.size(); i++) {
            Collision child = (Collision) children.get(i);
            if (!hitChildren.set.contains(child)) {
                continue;
            }
            boolean intersects = child.intersectSegment(a, b, otherA, otherB, result);
            if (intersects) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns an arrayList with all the collisionPaths that are being traversed by the line passed by parameter
     */
    @Override
    public ArrayList getIntersections(Point a, Point b) {

        results.clear();

        // Unlike intersectLine, this visits every child, hit or not.
        for (int i = 0; i < children.size(); i++) {
            Collision child = (Collision) children.get(i);
            ArrayList intersections = child.getIntersections(a, b);
            addAllTo(results, intersections);
        }

        return results;

    }

    /**
     * Returns an array of at most 8 values having all the x positions of the areas intersecting with y=value
     */
    @Override
    public float[] getXRange(float value) {
        // Eight slots. Unused ones stay MAX_VALUE, and the array is returned even when nothing was
        // found.
        float[] results = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};

        for (int i = 0; i < children.size(); i++) {
            Collision child = (Collision) children.get(i);
            if (!hitChildren.set.contains(child)) {
                continue;
            }
            float[] intersections = child.getXRange(value);
            // Child values are packed into the free slots in child order. Once all eight slots are
            // full, further values are dropped.
            copyUnsetValues(results, intersections, Float.MAX_VALUE);
        }
        return results;
    }

    /**
     * Returns an array of at most 8 values having all the y positions of the areas intersecting with x=value
     */
    @Override
    public float[] getYRange(float value) {
        float[] results = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};

        for (int i = 0; i < children.size(); i++) {
            Collision child = (Collision) children.get(i);
            if (!hitChildren.set.contains(child)) {
                continue;
            }
            float[] intersections = child.getYRange(value);
            copyUnsetValues(results, intersections, Float.MAX_VALUE);
        }
        return results;
    }

    @Override
    public float getMaxX() {
        return maxX;
    }

    @Override
    public float getMinY() {
        return minY;
    }

    @Override
    public float getWidth() {
        return maxX - minX;
    }

    @Override
    public boolean overlaps(Collision other) {

        // collidingChildren is cleared here, so it holds only this call's hits. hitChildren keeps
        // hits from earlier calls too.
        collidingChildren.clear();
        boolean overlaps = false;
        for (int i = 0; i < children.size(); i++) {
            Collision child = (Collision) children.get(i);
            // There is no early return, so every overlapping child is recorded in both sets.
            if (child.overlaps(other)) {
                collidingChildren.add(child);
                hitChildren.add(child);
            }
        }

        if (collidingChildren.size() > 0) {
            return true;
        }

        return overlaps;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // True as soon as any child contains the point.
        for (int i = 0; i < children.size(); i++) {
            Collision child = (Collision) children.get(i);
            if (child.containsPoint(x, y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void debugDraw(PolygonSpriteBatch spritebatch, Point pos) {
        if (Debug.collisionsAndPaths == false) {
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            ((Collision) children.get(i)).debugDraw(spritebatch, pos);
        }
    }

    public CollisionSpineBoundingPolygon createBoundingPolygon(GameObject obj, Slot slot, BoundingBoxAttachment attach, String name) {
        // The shape's position is the object's position, so obj must not be null here.
        float[] point = new float[3];
        point[0] = obj.position.x;
        point[1] = obj.position.y;
        point[2] = obj.position.z;

        // The attachment's stored vertices, not world vertices. updateBounds later replaces them
        // with world data.
        float[] verticesLocal = attach.getVertices();

        int len = verticesLocal.length;

        float minX = Integer.MAX_VALUE;
        float maxX = Integer.MIN_VALUE;
        float minY = Integer.MAX_VALUE;
        float maxY = Integer.MIN_VALUE;



        float x;
        float y;

        float[][] vertices = new float[verticesLocal.length / 2][2];

        for (int j = 0; j < len; j += 2) {
            x = verticesLocal[j];
            y = verticesLocal[j + 1];
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);

            vertices[j / 2][0] = x;
            vertices[j / 2][1] = y;

        }
        // The (int) casts truncate toward zero. For example, -3.7 becomes -3 and 3.7 becomes 3.
        CollisionSpineBoundingPolygon col = new CollisionSpineBoundingPolygon(obj, slot, attach, name, point, vertices, (int) minX, (int) maxX, (int) minY, (int) maxY);

        return col;

    }

    @Override
    public void setLayer(String layerName) {
        // Each child takes the layer first, then this shape itself.
        for (int i = 0; i < children.size(); i++) {
            Collision child = (Collision) children.get(i);
            child.setLayer(layerName);
        }
        super.setLayer(layerName);
    }

    @Override
    public void updateBounds() {
        // The bounds start inverted. A child with inverted bounds (an empty slot) leaves the union
        // unchanged, and with no children the union stays inverted.
        minX = Integer.MAX_VALUE;
        maxX = Integer.MIN_VALUE;
        minY = Integer.MAX_VALUE;
        maxY = Integer.MIN_VALUE;

        for (int i = 0; i < children.size(); i++) {
            Collision child = (Collision) children.get(i);
            // Each child is refreshed from the current pose before its bounds are read.
            child.updateBounds();
            minX = Math.min(minX, (int) child.getMinX());
            maxX = Math.max(maxX, (int) child.getMaxX());
            minY = Math.min(minY, (int) child.getMinY());
            maxY = Math.max(maxY, (int) child.getMaxY());
        }
    }

    public final void addAllTo(ArrayList destination, ArrayList origin) {
        for (int i = 0; i < origin.size(); i++) {
            destination.add(origin.get(i));
        }
    }

    /**
     * Fills the unset slots of where, in order, with the values of what that are not unset.
     */
    public final void copyUnsetValues(float[] where, float[] what, float unset) {
        int j = 0;
        // Example: where = [5, MAX, MAX] and what = [MAX, 7] gives [5, 7, MAX]. Unset values in
        // what are skipped.
        for (int i = 0; i < where.length && j < what.length; i++) {
            if (where[i] == unset) {
                // The skip loop stops at the last element, so what[j] stays in range.
                while (j < what.length - 1 && what[j] == unset) {
                    j++;
                }
                // Checked again because the skip loop can end on an unset last element.
                if (what[j] != unset) {
                    where[i] = what[j];
                    j++;
                }
            }
        }
    }

    public Collision getChild(int i) {
        return (Collision) children.get(i);
    }

    public int getChildIndex(String id) {
        for (int i = 0; i < children.size(); i++) {
            // Children are matched by layerName. The method returns -1 when none matches.
            if (((Collision) children.get(i)).layerName.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public final boolean containsName(String name, String[] list) {
        // A null list, as from the two-argument constructor, matches nothing.
        if (list == null) {
            return false;
        }
        if (name == null) {
            return false;
        }

        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The polygon child for an interactuable attachment. Its vertices are kept relative to the
     * slot's bone and placed in the world by position.
     */
    public class CollisionSpineBoundingPolygon extends CollisionPoly {
        public Slot slot;
        public Bone bone;
        public BoundingBoxAttachment attachment;

        public CollisionSpineBoundingPolygon(GameObject bObject, Slot bslot, BoundingBoxAttachment attach, String name, float[] point, float[][] vertices, float minX, float maxX, float minY, float maxY) {
            super(name, point, vertices, minX, maxX, minY, maxY, null);
            slot = bslot;
            bone = slot.getBone();
            attachment = attach;

            // Sized to the attachment's flat x,y count. updateBounds fills it with world
            // coordinates.
            localVertices = new float[attach.getVertices().length];
        }

        @Override
        public void debugDraw(PolygonSpriteBatch spritebatch, Point pos) {
            if (Debug.collisionsAndPaths == false) {
                return;
            }

            Bitmap.drawPointsOutline(spritebatch, vertices, 2, vertices.length, (int) (this.debugColor.r * 255),
                    (int) (this.debugColor.g * 255), (int) (this.debugColor.b * 255), (int) (this.debugColor.a * 255),
                    -pos.x + position[0], -pos.y + position[1], true);
        }


        public float[] localVertices;

        @Override
        public void updateBounds() {
            // An empty slot collapses the shape to a point at the origin with inverted bounds, so
            // it cannot collide anywhere.
            if (slot.getAttachment() == null) {
                boundsMinX = Integer.MAX_VALUE;
                boundsMaxX = Integer.MIN_VALUE;
                boundsMinY = Integer.MAX_VALUE;
                boundsMaxY = Integer.MIN_VALUE;

                for (int i = 0; i < vertices.length; i++) {
                    vertices[i].setXY(0, 0);
                }

                return;
            }

            // position follows the bone's world origin.
            position[0] = slot.getBone().getWorldX();
            position[1] = slot.getBone().getWorldY();
            // Writes the current world x,y pairs of the attachment into localVertices.
            attachment.computeWorldVertices(slot, localVertices);



            int len = localVertices.length;
            float minX = Integer.MAX_VALUE;
            float maxX = Integer.MIN_VALUE;
            float minY = Integer.MAX_VALUE;
            float maxY = Integer.MIN_VALUE;

            float x, y;

            for (int i = 0; i < len; i += 2) {

                x = localVertices[i];
                y = localVertices[i + 1];
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);

                // The vertices are stored relative to the bone origin, so vertex plus position
                // gives the world point.
                vertices[i / 2].x = x - slot.getBone().getWorldX();
                vertices[i / 2].y = y - slot.getBone().getWorldY();
            }

            // Truncated to ints, the same way as in createBoundingPolygon.
            boundsMinX = (int) minX;
            boundsMaxX = (int) maxX;
            boundsMinY = (int) minY;
            boundsMaxY = (int) maxY;
        }


    }

    /**
     * The box child for a non-interactuable attachment. It keeps the axis-aligned box around the
     * attachment's current world vertices.
     */
    public class CollisionSpineBoundingBox extends CollisionAABB {

        public Slot slot;
        public BoundingBoxAttachment attachment;

        public CollisionSpineBoundingBox(GameObject obj, Slot bslot, BoundingBoxAttachment attach, String name) {
            super(obj);
            slot = bslot;
            layerName = name;
            this.attachment = attach;
            // Reused on every update, so updates create no new array.
            worldVertices = new float[attach.getVertices().length];
        }

        public float[] worldVertices;


        @Override
        public void updateBounds() {

            if (slot.getAttachment() == null) {

                // Inverted bounds, as for the polygon child. The parent's union ignores them.
                this.minX = Integer.MAX_VALUE;
                this.maxX = Integer.MIN_VALUE;
                this.minY = Integer.MAX_VALUE;
                this.maxY = Integer.MIN_VALUE;
                return;
            }

            // Only the extremes of these world points are kept. The outline itself is not stored.
            attachment.computeWorldVertices(slot, worldVertices);

            int len = worldVertices.length;
            float minX = Integer.MAX_VALUE;
            float maxX = Integer.MIN_VALUE;
            float minY = Integer.MAX_VALUE;
            float maxY = Integer.MIN_VALUE;

            float x, y;

            for (int i = 0; i < len; i += 2) {

                x = worldVertices[i];
                y = worldVertices[i + 1];
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
            }

            // The (int) casts truncate toward zero, as in the parent.
            this.minX = (int) minX;
            this.maxX = (int) maxX;
            this.minY = (int) minY;
            this.maxY = (int) maxY;


        }
    }


}
