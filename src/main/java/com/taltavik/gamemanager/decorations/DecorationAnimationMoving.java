/*
 * Extends the animated decoration with movement along a pathWay. When a path exists, update moves
 * the entity along it, optionally turns it to face the direction of travel, and applies the
 * skeleton state. Without a path, update falls back to the parent's parallax update. Bounds come
 * from the animation frame rect after every move, and bound tests skip the parallax offset.
 */
package com.taltavik.gamemanager.decorations;

import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;

public class DecorationAnimationMoving extends DecorationAnimation {

    public float deltaY;
    public float deltaX;
    public boolean deallocating = false;
    public boolean dontRotateWithParent;

    public int rotationMode;

    public DecorationAnimationMoving(SkeletonResources r, EntityMapInfo entityMapInfo) {
        super(r, entityMapInfo);
        ID = 99914;
        dontRotateWithParent = entityMapInfo.attributes.containsKey("dontRotateWithParent");
        // Called after the parent constructor, which replaces the depth-widened bounds with the
        // frame rect.
        updateObjectBounds();

        // Maps rotationType to once=2, pingPong=1, loop=3 and path=4. Any other value leaves
        // rotationMode at 0. Only mode 4 is read in this class.
        switch (entityMapInfo.attributes.getOrDefault("rotationType", "")) {
            case "once":
                rotationMode = 2;
                break;
            case "pingPong":
                rotationMode = 1;
                break;
            case "loop":
                rotationMode = 3;
                break;
            case "path":
                rotationMode = 4;
                break;
        }
    }

    private void moveAlongPath() {
        velocity = pathWay.updateMovement(position, velocity, movementSpeed, pathType);
        applyVelocity();
    }

    @Override
    public void _deallocateClass() {
        // A separate guard flag, so re-entry is blocked even while the parent clears and resets
        // its own deallocated flag.
        if (deallocating) return;

        deallocating = true;

        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // No parallax offset is applied, because a moving decoration tests its frame-rect bounds
        // directly.
        return left < rect.right && right > rect.left && top < rect.bottom && bottom > rect.top;
    }

    public final void translate(float moveByX, float moveByY) {
        position.x += moveByX;
        position.y += moveByY;
        updateObjectBounds();
    }
    public final void alignRotationToPath()
    {
        float angle = 0.0f;

        // Zero horizontal velocity gives ±90 degrees without computing an angle. Rotation then
        // eases 10% of the way per update. For example, 0 moving toward 90 becomes 9.
        if(velocity.x == 0) {
            angle = velocity.y > 0 ? -90 : 90;
        } else {
            angle = -Utility.angleDegrees(velocity.x, velocity.y);
        }

        rotation = Utility.lerpAngle(rotation, angle, 0.1f);
    }

    public final void applyVelocity() {
        deltaX = velocity.x * movementSpeed;
        deltaY = velocity.y * movementSpeed;
        translate(deltaX, deltaY);
    }

    @Override
    public boolean shouldUpdateObject(Rect updateRect)
    {
        // Decorations in a wave always update. The path is checked only when the parent is not
        // already updating, and a parent ID of -1 is treated as having no parent to check.
        if(parentWave != null) return true;
        boolean withinParent = false;

        if (parent.ID != -1) {
            withinParent = parent.shouldUpdateObject(updateRect);
        }

        boolean pathWithinUpdateRect = !withinParent && pathWay != null && isPathInMap(updateRect);

        boolean cinematicConditions = (currentEntityTimeLineManager != null
                && currentEntityTimeLineManager.cinematic.shouldUpdateObject(updateRect));

        if (withinParent || pathWithinUpdateRect || cinematicConditions || areObjectBoundsInsideRect(updateRect)) {
            return  true;
        }

        return false;
    }
    @Override
    public void update() {
        // The path branch skips super.update, so the activated check, parent-bone following and
        // setSkeletonPosition do not run here.
        if (pathWay != null) {
            moveAlongPath();
            if (rotationMode == 4 && pathWay != null) {
                alignRotationToPath();
            }
            applySkeletonState();
        } else {
            super.update();
        }
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Unlike the parent version, this pushes the transform without following a bone, and it
        // recomputes the bounds afterwards.
        animation.skeleton.skeleton.setFlipX(drawOrder==-1);
        animation.skeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.skeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.skeleton.skeleton.getRootBone().setRotation(rotation);

        if(isGUIEntity)
        {
            if(collisionSpine!=null)
            {
                collisionSpine.updateBounds();
            }
        }
        updateObjectBounds();
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void setKeepAlive() {
    }
}
