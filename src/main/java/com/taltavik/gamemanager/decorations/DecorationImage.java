/*
 * Draws one textured decoration that shifts with a depth-based parallax offset, and decides from
 * its bounds whether it is in view. The constructor reads the map entry and fits an axis-aligned
 * box around the rotated, scaled texture. It keeps that box's edges relative to the position, then
 * widens the box by depth for culling. Each parallax-aware method adds the same shift:
 * parallaxFactor times the distance from a reference centre to the position, skipped on locked
 * axes. Hiding comes from a premium check at creation, map switches, and conditions parsed once
 * all objects exist and checked on every update.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ViewOptimization;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.platform.Bitmap;

public class DecorationImage extends Entity {
    /**
     * Edges of the rotated, unwidened box relative to position, set once in the constructor and
     * read in this class only for the index-1001 rectangle.
     */
    public float leftOffset;
    public float rightOffset;
    public float bottomOffset;
    public float topOffset;
    /**
     * Indicates if the image is currently visible.
     */
    public boolean visible;
    /**
     * The box before depth widening: the rotated box after construction, the unrotated scaled
     * texture after updateObjectBounds.
     */
    public float baseLeft;
    public float baseRight;
    public float baseTop;
    public float baseBottom;
    /**
     * Parallax scroll factor derived from the depth (z) of the decoration; 0 when the depth is within 20 units.
     */
    public float parallaxFactor;
    /**
     * Entries of the hideCondition attribute split on the pipe character; null when the attribute
     * is absent or after deallocation.
     */
    public String[] hideConditions;
    /**
     * Indicates if the image should be locked in the horizontal direction.
     */
    public final boolean lockX;
    /**
     * Indicates if the image should be locked in the vertical direction.
     */
    public final boolean lockY;
    /**
     * The texture of the image.
     */
    public Bitmap texture;

    /**
     * Texture size after downScaleTexture, without the entity scale applied.
     */
    public float textureWidth;
    public float textureHeight;
    /**
     * Guards _deallocateClass against running again while it is already in progress.
     */
    public boolean isDeallocating = false;

    /**
     * Centre of the unscaled texture, passed to drawImage as the pivot for rotation and scale.
     */
    public Point origin;

    public DecorationImage(EntityMapInfo eme) {
        super(eme);

        texture = eme.textures[0];
        Entity.downScaleTexture(texture);
        textureWidth = texture.getWidth();
        textureHeight = texture.getHeight();
        // Starts with the scaled texture centred on the map position; abs keeps a negative
        // (mirrored) scale from swapping left and right. Top is the smaller y, so y grows
        // downward.
        left = baseLeft = eme.position[0] - textureWidth / 2 * Math.abs(getScaleX());
        right = baseRight = eme.position[0] + textureWidth / 2 * Math.abs(getScaleX());
        top = baseTop = eme.position[1] - textureHeight / 2 * Math.abs(getScaleY());
        bottom = baseBottom = eme.position[1] + textureHeight / 2 * Math.abs(getScaleY());

        // moveWithPlayer replaces the map depth on both the map entry and position.z, so it drives
        // the parallax factor and the widening below.
        if (eme.attributes.containsKey("moveWithPlayer")) {
            eme.position[2] = Float.parseFloat(eme.attributes.get("moveWithPlayer"));
            position.z = eme.position[2];
        }

        // Example: z = 200 gives a factor of -0.2, and z = -200 gives 0.2; z = 15 gives 0, so
        // near-zero depths do not scroll.
        if (Math.abs(eme.position[2]) > 20) {
            parallaxFactor = -(eme.position[2] / 1000);
        } else {
            parallaxFactor = 0;
        }

        // GUI entities are locked on both axes whatever the attributes say; any value other than
        // the exact string true leaves an axis unlocked.
        lockX = eme.attributes.getOrDefault("lockX", "false").equals("true") || isGUIEntity;
        lockY = eme.attributes.getOrDefault("lockY", "false").equals("true") || isGUIEntity;

        // Each corner is rotated about the map position by minus the absolute rotation. The array
        // slots differ from the build order, which does not matter because only the extremes are
        // kept.
        float rotationAngle = -Math.abs(rotation);
        Point[] boundingBoxPoints = new Point[4];

        Point temp = new Point(right, top);
        Point rTopRight = new Point();
        rTopRight.x = Utility.rotatedX(eme.position[0], eme.position[1], temp.x, temp.y, rotationAngle);
        rTopRight.y = Utility.rotatedY(eme.position[0], eme.position[1], temp.x, temp.y, rotationAngle);
        boundingBoxPoints[0] = rTopRight;

        temp = new Point(left, top);
        Point rTopLeft = new Point();
        rTopLeft.x = Utility.rotatedX(eme.position[0], eme.position[1], temp.x, temp.y, rotationAngle);
        rTopLeft.y = Utility.rotatedY(eme.position[0], eme.position[1], temp.x, temp.y, rotationAngle);
        boundingBoxPoints[2] = rTopLeft;

        temp = new Point(right, bottom);
        Point rBottomRight = new Point();
        rBottomRight.x = Utility.rotatedX(eme.position[0], eme.position[1], temp.x, temp.y, rotationAngle);
        rBottomRight.y = Utility.rotatedY(eme.position[0], eme.position[1], temp.x, temp.y, rotationAngle);
        boundingBoxPoints[3] = rBottomRight;

        temp = new Point(left, bottom);
        Point rBottomLeft = new Point();
        rBottomLeft.x = Utility.rotatedX(eme.position[0], eme.position[1], temp.x, temp.y, rotationAngle);
        rBottomLeft.y = Utility.rotatedY(eme.position[0], eme.position[1], temp.x, temp.y, rotationAngle);
        boundingBoxPoints[1] = rBottomLeft;


        // The -1 seeds are overwritten from the first point by computeBoundingBox.
        float[] bounds = {-1, -1, -1, -1};
        computeBoundingBox(bounds, boundingBoxPoints);

        left = bounds[0];
        right = bounds[1];
        top = bounds[2];
        bottom = bounds[3];

        baseLeft = bounds[0];
        baseRight = bounds[1];
        baseBottom = bounds[3];
        baseTop = bounds[2];

        // Taken before the widening below, so these offsets describe the tight rotated box.
        leftOffset = left - position.x;
        rightOffset = right - position.x;
        bottomOffset = bottom - position.y;
        topOffset = top - position.y;

        // Widens the culling bounds for depths up to 1000 so parallax-shifted images are not
        // culled too early. The widening is |z|/(1000-|z|) of the texture size plus a screenWidth term,
        // split across both sides. Example: z=500, width 100, screenWidth 0 gives 500/500*100/2 = 50
        // added to each side. At |z| exactly 1000 the divisor is zero, so the float result is
        // infinite or NaN.
        if (Math.abs(eme.position[2]) <= 1000) {
            if (!lockX) {
                left -= ((Math.abs(eme.position[2]) / ((1000) - Math.abs(eme.position[2]))) * (textureWidth + (GameManager.screenWidth * 2.2f))) / 2.0f;
                right += ((Math.abs(eme.position[2]) / ((1000) - Math.abs(eme.position[2]))) * (textureWidth + (GameManager.screenWidth * 2.2f))) / 2.0f;
            }
            if (!lockY) {
                top -= ((Math.abs(eme.position[2]) / ((1000) - Math.abs(eme.position[2]))) * (textureHeight + (GameManager.screenHeight * 2.2f))) / 2.0f;
                bottom += ((Math.abs(eme.position[2]) / ((1000) - Math.abs(eme.position[2]))) * (textureHeight + (GameManager.screenHeight * 2.2f))) / 2.0f;
            }
        }

        visible = true;

        // With premium unlocked, any decoration whose name contains stamina starts hidden; a hide
        // condition evaluated in update can still clear this.
        if (Game.premiumUnlocked && (name.contains("stamina") || name.contains("Stamina"))) {
            visible = false;
            hide = true;
        }

        origin = new Point(textureWidth / 2, textureHeight / 2);
    }

    /**
     * Strict test against the current, possibly widened, bounds with no parallax shift, so a point
     * exactly on an edge is outside.
     */
    public boolean containsPoint(float pX, float pY) {
        return pX > this.left && pX < this.right && pY > this.top && pY < this.bottom;
    }

    public float getParallaxFactor() {
        return parallaxFactor;
    }

    public boolean getLockX() {
        return lockX;
    }

    public boolean getLockY() {
        return lockY;
    }

    /**
     * @return if the image is currently visible.
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Set the visibility of the image.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Fills box with the minimum x, maximum x, minimum y and maximum y of the points.
     */
    public final void computeBoundingBox(float[] box, Point[] aPoints) {
        // Seeds from the first point, so the box's earlier contents do not matter; an empty array
        // throws ArrayIndexOutOfBoundsException.
        box[0] = box[1] = aPoints[0].x;
        box[2] = box[3] = aPoints[0].y;
        for (int j = 0; j < aPoints.length; j++) {
            if (aPoints[j].x < box[0]) {
                box[0] = aPoints[j].x;
            }
            if (aPoints[j].x > box[1]) {
                box[1] = aPoints[j].x;
            }
            // box[2] == top, box[3] == bottom
            if (aPoints[j].y < box[2]) {
                box[2] = aPoints[j].y;
            }
            if (aPoints[j].y > box[3]) {
                box[3] = aPoints[j].y;
            }
        }
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        hideConditions = null;
        if (texture != null) {
            texture.dispose();
        }
        texture = null;
        if (origin != null) {
            origin.dispose();
        }
        origin = null;
        // Fields are cleared before super runs, so a call that comes back in during super returns
        // at once. The flag is then reset, so a later call runs the cleanup again.
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect updateRect) {
        // Rectangles with any index but 1001 use the widened bounds through shouldUpdateObject;
        // index 1001 uses the tight rotated box from the offsets.
        if (updateRect.index != 1001) {
            return shouldUpdateObject(updateRect);
        }

        // The shift is measured from the camera centre. Example: factor -0.2, camera centre x 1000
        // and position x 500 give a shift of -100.
        float positionSX = (!lockX ? parallaxFactor : 0) * (CameraController.getCenterX() - position.x);
        float positionSY = (!lockY ? parallaxFactor : 0) * (CameraController.getCenterY() - position.y);
        float left1 = (position.x + positionSX + leftOffset);
        float right1 = (position.x + positionSX + rightOffset);
        float top1 = (position.y + positionSY + topOffset);
        float bottom1 = (position.y + positionSY + bottomOffset);

        return left1 < updateRect.right && right1 > updateRect.left && top1 < updateRect.bottom && bottom1 > updateRect.top;
    }

    @Override
    public void drawBoundsWithParallax(PolygonSpriteBatch g, Point cameraOffset) {
        // The shift is computed before the grid check. The four edges drawn are the widened
        // bounds, each in its own colour, moved by the shift and the camera offset.
        float positionSX = (!lockX ? parallaxFactor : 0) * (PolygonMap.updateRect.getMidX() - position.x);
        float positionSY = (!lockY ? parallaxFactor : 0) * (PolygonMap.updateRect.getMidY() - position.y);
        if (!Debug.showGrid) {
            return;
        }
        Bitmap.drawLineSegment(g, left + positionSX - cameraOffset.x, top + positionSY - cameraOffset.y, left + positionSX - cameraOffset.x,
                bottom + positionSY - cameraOffset.y, 3, 255, 255, 0, 255);

        Bitmap.drawLineSegment(g, right + positionSX - cameraOffset.x, top + positionSY - cameraOffset.y, right + positionSX - cameraOffset.x,
                bottom + positionSY - cameraOffset.y, 3, 255, 150, 0, 255);

        Bitmap.drawLineSegment(g, right + positionSX - cameraOffset.x, top + positionSY - cameraOffset.y, left + positionSX - cameraOffset.x,
                top + positionSY - cameraOffset.y, 3, 64, 224, 208, 255);

        Bitmap.drawLineSegment(g, right + positionSX - cameraOffset.x, bottom + positionSY - cameraOffset.y, left + positionSX - cameraOffset.x,
                bottom + positionSY - cameraOffset.y, 3, 0, 0, 255, 255);
    }

    @Override
    public float getBottomWithParallax() {
        // Same shift as shouldUpdateObject, but always measured from the shared
        // PolygonMap.updateRect midpoint.
        float positionSY = (lockY ? 0 : parallaxFactor) * (PolygonMap.updateRect.getMidY() - position.y);
        return bottom + positionSY;
    }

    @Override
    public float getLeftWithParallax() {
        // Horizontal counterpart of getBottomWithParallax; returns the widened left edge when
        // lockX is set.
        float positionSX = (lockX ? 0 : parallaxFactor) * (PolygonMap.updateRect.getMidX() - position.x);
        return left + positionSX;
    }

    @Override
    public float getRightWithParallax() {
        float positionSX = (lockX ? 0 : parallaxFactor) * (PolygonMap.updateRect.getMidX() - position.x);
        return right + positionSX;
    }

    @Override
    public float getTopWithParallax() {
        float positionSY = (lockY ? 0 : parallaxFactor) * (PolygonMap.updateRect.getMidY() - position.y);
        return top + positionSY;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Parsed once after every object is created. The split pattern is a regular expression, so
        // the pipe is escaped.
        String condition = this.entityMapInfo.attributes.get("hideCondition");
        if (condition != null) {
            hideConditions = Utility.splitString(condition, "\\|");
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 caller, String switchID, String switchEffect) {
        // Only the visible switch is handled, case-insensitively; any effect other than true hides
        // the image.
        if (switchID.equalsIgnoreCase("visible")) {
            visible = switchEffect.equalsIgnoreCase("true");
        }
    }

    /**
     * Animation and external events have no effect on a decoration.
     */
    @Override
    public void animationEvent(int channel, float ratio, String name) {
    }

    @Override
    public void animationStateComplete(int channel) {
    }

    @Override
    public void onExternalEvent(int id, Entity caller) {
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraOffset) {
        // The global stop flag and either hiding flag skip drawing, including the bounds overlay.
        if (ViewOptimization.decoImageStopped) {
            return;
        }

        if (!visible || hide) {
            return;
        }

        float positionSX = (!lockX ? parallaxFactor : 0) * (CameraController.getCenterX() - position.x);
        float positionSY = (!lockY ? parallaxFactor : 0) * (CameraController.getCenterY() - position.y);
        // The debug flag fixes alpha at 100 out of 255; otherwise the tint alpha is scaled from
        // 0–1 to 0–255.
        int transparancy = Debug.decorationTransparent ? 100 : (int) (255 * tintColor.a);
        // The top-left corner is the position minus half the unscaled texture size, plus the
        // camera-centre shift; rotation and scale are passed with the centre origin.
        Bitmap.drawImage(g, texture, position.x - textureWidth / 2 - cameraOffset.x + positionSX,
                position.y - textureHeight / 2 - cameraOffset.y + positionSY, -1, -1, -1, -1, (int) (255 * tintColor.r),
                (int) (255 * tintColor.g), (int) (255 * tintColor.b), transparancy, origin.x, origin.y, rotation, getScaleX(), getScaleY());
        drawBounds(g, cameraOffset);
    }

    @Override
    public boolean shouldUpdateObject(Rect updateRect) {
        // Overlap test on the widened bounds, shifted from the given rectangle's midpoint;
        // rectangles that only touch an edge count as outside.
        float positionSX = (!lockX ? parallaxFactor : 0) * (updateRect.getMidX() - position.x);
        float positionSY = (!lockY ? parallaxFactor : 0) * (updateRect.getMidY() - position.y);
        return (left + positionSX < updateRect.right && right + positionSX > updateRect.left && top + positionSY < updateRect.bottom && bottom + positionSY > updateRect.top);
    }

    @Override
    public void update() {
        // Each condition in turn is written to hide, stopping at the first true one. With none
        // true, hide ends false; with no conditions, hide keeps its earlier value.
        if (hideConditions != null) {
            for (int i = 0; i < hideConditions.length; i++) {
                if ((hide = GUIData.evaluateButtonCondition(null, hideConditions[i]))) {
                    break;
                }
            }
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Rebuilds the bounds from the current position, so moves made during the timeline update
        // are reflected.
        updateObjectBounds();
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
        // Rebuilds the box from position and scale only, with no corner rotation. It then widens
        // both axes by depth whether or not they are locked; the offsets keep their constructor
        // values.
        left = baseLeft = position.x - textureWidth / 2 * Math.abs(getScaleX());
        right = baseRight = position.x + textureWidth / 2 * Math.abs(getScaleX());
        top = baseTop = position.y - textureHeight / 2 * Math.abs(getScaleY());
        bottom = baseBottom = position.y + textureHeight / 2 * Math.abs(getScaleY());

        if (Math.abs(entityMapInfo.position[2]) <= 1000) {
            left -= ((Math.abs(entityMapInfo.position[2]) / ((1000) - Math.abs(entityMapInfo.position[2]))) * (textureWidth + (GameManager.screenWidth * 2.2f))) / 2.0f;
            right += ((Math.abs(entityMapInfo.position[2]) / ((1000) - Math.abs(entityMapInfo.position[2]))) * (textureWidth + (GameManager.screenWidth * 2.2f))) / 2.0f;
            top -= ((Math.abs(entityMapInfo.position[2]) / ((1000) - Math.abs(entityMapInfo.position[2]))) * (textureHeight + (GameManager.screenHeight * 2.2f))) / 2.0f;
            bottom += ((Math.abs(entityMapInfo.position[2]) / ((1000) - Math.abs(entityMapInfo.position[2]))) * (textureHeight + (GameManager.screenHeight * 2.2f))) / 2.0f;
        }
    }
}
