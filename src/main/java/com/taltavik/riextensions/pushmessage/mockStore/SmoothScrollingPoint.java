/*
 * Models one scroll axis with drag, fling and spring-back at the limits. onTouchDown starts a drag
 * on x or y according to isHorizontal, and onTouchMove records the newest coordinate and flags a
 * release. update(), called once per frame, turns that into velocity, applies damping, friction or
 * spring-back, and advances position by velocity times frameTime. It publishes the change as
 * delta. Callers set the limits, contentSize, friction, smoothing, snapRatio and a nonzero
 * frameTime, since updateVelocity divides by frameTime.
 */
package com.taltavik.riextensions.pushmessage.mockStore;

public class SmoothScrollingPoint {
    public boolean isActive;
    public boolean isDragging;
    public float position;
    public float friction;
    public float velocity;
    public float contentSize;
    public float upperLimit;
    public float lowerLimit;
    public boolean isHorizontal;
    public float smoothing;
    public boolean hasPendingRelease;

    /**
     * Holds the position change between the last two update() calls, offsetBy shifts included.
     */
    public float delta;
    public boolean isUnbounded;

    public int dragCurrent;
    public int dragStart;
    public float snapRatio;
    public float smoothedVelocity;
    public float lastSmoothed;
    public float frameTime;
    public float distanceMoved;
    public float lastPosition;

    public SmoothScrollingPoint() {
    }

    /**
     * Computes velocity per second from the movement since the last call: start 100, current 112
     * and frameTime 0.016 give 750. Moving dragStart up means each call measures only new
     * movement.
     */
    public final void updateVelocity() {
        float moved = dragCurrent - dragStart;
        velocity = moved / frameTime;
        dragStart = dragCurrent;
        distanceMoved += Math.abs(moved);
    }

    /**
     * A fling keeps smoothedVelocity times snapRatio only while the content is inside the limits;
     * otherwise velocity is zeroed so that update() springs it back.
     */
    public final void endDrag() {
        isDragging = false;
        distanceMoved = 0.0F;
        dragStart = -999;
        dragCurrent = -999;
        if (position < upperLimit && position + contentSize >= lowerLimit) {
            velocity = smoothedVelocity * snapRatio;
        } else {
            velocity = 0.0F;
        }

    }

    /**
     * Leaves velocity and isActive alone, and the shift is reported as delta on the next update().
     */
    public void offsetBy(float offset) {
        position += offset;
    }

    public float getDelta() {
        return this.delta;
    }

    public float getPosition() {
        return this.position;
    }

    public void onTouchDown(int pointer, int x, int y) {
        if (pointer != 0) {
            return;
        }
        isDragging = true;
        isActive = true;
        this.hasPendingRelease = false;
        this.lastSmoothed = 0.0F;
        this.distanceMoved = 0.0F;
        if (this.isHorizontal) {
            dragStart = x;
            this.dragCurrent = x;
        } else {
            dragStart = y;
            this.dragCurrent = y;
        }

        // Start equals current here, so this call only zeroes velocity.
        updateVelocity();
    }

    public void onTouchMove(int pointer, int x, int y) {
        if (pointer != 0) {
            return;
        }
        if (!isDragging) {
            return;
        }
        if (this.isHorizontal) {
            dragCurrent = x;
        } else {
            dragCurrent = y;
        }

        this.hasPendingRelease = true;
    }

    public final void clampToBounds() {
        if (this.position >= this.upperLimit) {
            this.position = this.upperLimit;
        } else if (this.position + this.contentSize < this.lowerLimit) {
            // lowerLimit 0, contentSize 800 and position -900 give -800.
            this.position = this.lowerLimit - this.contentSize;
        }

    }

    public void update() {
        float currentPosition = getPosition();
        // delta is taken before the isActive check, so offsetBy shifts are reported even when the
        // point is idle.
        this.delta = currentPosition - this.lastPosition;
        this.lastPosition = currentPosition;
        if (!isActive) {
            return;
        }
        if (isDragging) {
            updateVelocity();
            // Dragging past a limit damps the velocity the further it overshoots
            if (position > upperLimit && velocity > 0.0F) {
                // An overshoot of 50 keeps 75% of the velocity.
                velocity = (float) ((double) velocity * (1.0D - Math.abs(position - upperLimit) / 200.0F));
            } else if (position + contentSize < lowerLimit && velocity < 0.0F) {
                velocity = (float) ((double) velocity * (1.0D - Math.abs(lowerLimit - (position + contentSize)) / 200.0F));
            } else {
                // smoothing 0.5, velocity 600 and a previous value of 200 give 400.
                smoothedVelocity = velocity * smoothing + lastSmoothed * (1.0F - smoothing);
                lastSmoothed = smoothedVelocity;
            }
        } else if (position > upperLimit) {
            // Past upperLimit and not dragging, a still or returning point gets -1.5 times the
            // overshoot (40 gives -60). A point still moving outward first loses 2000 times
            // frameTime on each frame.
            if (velocity <= 0.0F) {
                velocity = Math.abs(position - upperLimit) * -1.5F;
            } else {
                velocity -= frameTime * 2000.0F;
            }
        } else if (position + contentSize < lowerLimit) {
            if (velocity >= 0.0F) {
                velocity = Math.abs(lowerLimit - (position + contentSize)) * 1.5F;
            } else {
                velocity += frameTime * 2000.0F;
            }
        } else {
            float decel = friction * frameTime;
            if (decel > Math.abs(velocity)) {
                // Stopping deactivates the point, so later updates only report delta.
                isActive = false;
                velocity = 0.0F;
            } else {
                velocity -= velocity > 0.0F ? decel : -decel;
            }
        }

        position += velocity * frameTime;
        if(!isUnbounded) {
            clampToBounds();
        }
        // Every move sets this, so a drag ends in the first update after any move, turning the
        // smoothed velocity into a fling.
        if (hasPendingRelease) {
            endDrag();
            hasPendingRelease = false;
        }

    }
}
