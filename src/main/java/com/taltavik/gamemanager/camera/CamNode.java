/*
 * Models one camera zone: a world-space bounds rectangle plus a NodeConfiguration holding zoom,
 * offsets, scroll locks, hard limits and lerp settings. A node is entered either as the first
 * node, where it creates CameraController's shared config copy and camera rect, or from a previous
 * node, where it merges its settings into that shared config and takes over the previous node's
 * zoom, offsets and parent rect. Each update takes the shared camera rect, previous rect and
 * target position from CameraController, runs the scroll function and eases the zoom. It then
 * holds, lerps to a fixed camera position or smooths from the parent rect, and finally applies
 * lock and edge anchoring. The static lerpProgress is shared by every node.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class CamNode {
    /**
     * Index matches the scrollFunction values handled in applyScrollFunction: 0 is scrollOnGround,
     * 1 is scrollAlways.
     */
    public static final String[] scrollModeNames = {"scrollOnGround", "scrollAlways"};
    /**
     * Static, so one transition progress is shared by all nodes; setPreviousRect resets it to 0
     * and lerpToRect moves it toward 1.
     */
    public static float lerpProgress;
    /**
     * Integer division is avoided by casting first, so a 720x1280 screen gives 0.5625, not 0.
     */
    public static final float screenAspectRatio = (float) GameManager.screenWidth / GameManager.screenHeight;
    //Stats
    public int updateCount = 0;
    /**
     * Guards dispose against running its release steps while already releasing.
     */
    public boolean deallocated = false;
    //State variables
    public int anchorSide = -1;// edge the camera is anchored to, -1 if none
    /**
     * Start of the lerpToRect transition; set through setPreviousRect, which also restarts
     * lerpProgress.
     */
    public Rect previousRect;
    /**
     * Current zoom; at the end of a tracked update it is recomputed from the rect width and
     * floored at scaleMax.
     */
    public float zoomScale;
    /**
     * 0 is cameraCollision, 1 playerCollision and the fallback for unknown values, 2 left, 3
     * right, 4 top and 5 bottom; overlaps treats only 0 as a rect test.
     */
    public int activateMode;
    public int ID = 9994;
    public Point origin;
    /**
     * When set, enter restarts the lerp from the current camera rect even without a camera
     * position.
     */
    public boolean needsRefresh;
    //Config
    public String nodeName;
    /**
     * This node's own settings; activeConfiguration is the shared
     * CameraController.debugNodeConfig, assigned in update, so methods reading it need update to
     * have run first.
     */
    public NodeConfiguration configuration;
    public NodeConfiguration activeConfiguration;
    /**
     * World rectangle of the zone, built in the constructor from the bounds attribute shifted by
     * origin.
     */
    public Rect boundsRect;
    public Point offsetPoint = new Point();
    //references
    public Rect cameraRect, parentRect, cachedRect;
    /**
     * Set by followNode and reset by clearVisiting.
     */
    public boolean visiting;
    public Point cameraPosition;
    /**
     * Same Point object as the target entity's position, so writing it in lerpToRect moves that
     * entity.
     */
    public Point targetPoint;

    //states
    public boolean hasCameraRect;
    /**
     * Coordinate of the edge kept fixed while anchored: the bottom for anchorSide 2, the top for
     * 0, the right for 1 and the left for 3, read when anchoring begins.
     */
    public float anchorPosition;
    /**
     * Current lead of the camera position ahead of the target; offsetX eases, offsetY is set
     * directly.
     */
    public float offsetY, offsetX;

    /**
     * Bounds are x1,y1,x2,y2 relative to origin, truncated to int; bounds 0,0,100,50 at origin
     * (10,20) give a 100x50 rect at (10,20).
     */
    public CamNode(String name, Point origin, DictionaryKeyValue attrs, DictionaryKeyValue node) {
        {
            //create bounds rect
            float[] b = Utility.parseFloatArray((String) attrs.get("bounds"));
            float baseX = origin.x;
            float baseY = origin.y;
            int x1 = (int) (b[0] + baseX);
            int y1 = (int) (b[1] + baseY);
            int x2 = (int) (b[2] + baseX);
            int y2 = (int) (b[3] + baseY);
            boundsRect = new Rect(x1, y1, x2 - x1, y2 - y1);
        }
        configuration = new NodeConfiguration(attrs, node, origin);
        configuration.camPosition = null;
        // Maps the activateBy attribute to activateMode; any unlisted value falls back to 1, as
        // for playerCollision.
        String act = (String) node.getOrDefault("activateBy", null);
        if (act.equals("cameraCollision"))
            activateMode = 0;
        else if (act.equals("playerCollision"))
            activateMode = 1;
        else
            if (act.equals("cameraTopCollision"))
                activateMode = 4;
            else if (act.equals("cameraRightCollision"))
                activateMode = 3;
            else if (act.equals("cameraBottomCollision"))
                activateMode = 5;
            else if (act.equals("cameraLeftCollision"))
                activateMode = 2;
            else
                activateMode = 1;
        this.origin = origin;
        cameraPosition = new Point();
        nodeName = name;
    }

    public static void resetStatics() {
    }

    /**
     * Releases each held rect and point and nulls the field, so a second pass finds nothing left
     * to release.
     */
    public void dispose() {
        if (deallocated) {
            return;
        }

        deallocated = true;

        if (configuration != null)
            configuration.deallocate();
        configuration = null;

        if (activeConfiguration != null)
            activeConfiguration.deallocate();
        activeConfiguration = null;

        if (boundsRect != null)
            boundsRect.finishUpdate();
        boundsRect = null;

        if (origin != null)
            origin.dispose();
        origin = null;

        if (parentRect != null)
            parentRect.finishUpdate();
        parentRect = null;

        if (cameraRect != null)
            cameraRect.finishUpdate();
        cameraRect = null;

        if (cachedRect != null)
            cachedRect.finishUpdate();
        cachedRect = null;

        if (cameraPosition != null)
            cameraPosition.dispose();
        cameraPosition = null;

        if (targetPoint != null)
            targetPoint.dispose();
        targetPoint = null;

        if (previousRect != null)
            previousRect.finishUpdate();
        previousRect = null;

        if (offsetPoint != null)
            offsetPoint.dispose();
        offsetPoint = null;

        deallocated = false;
    }

    /**
     * A null prev marks the first node: it checks that all settings are present and builds the
     * shared config and camera rect from them.
     */
    public void enter(CamNode prev) {
        if (prev == null) {
            if (!validateConfiguration())
                GameError.logError(nodeName + " should be primeNode!!!");
            CameraController.debugNodeConfig = new NodeConfiguration(configuration);
            // The rect size is the screen size divided by zoom. At camScale 2 on a 720x1280 screen
            // the camera shows 360x640 world units.
            CameraController.cameraRect = new Rect(CameraController.debugNodeConfig.camPosition.x, CameraController.debugNodeConfig.camPosition.y, (GameManager.screenWidth / CameraController.debugNodeConfig.camScale), (GameManager.screenHeight / CameraController.debugNodeConfig.camScale));
            hasCameraRect = configuration.camPosition != null;
            zoomScale = configuration.camScale;
        } else {
            // A follow-up node layers its settings onto the shared config and inherits zoom,
            // offsets and parent rect, so the camera continues from where the previous node left
            // it.
            CameraController.debugNodeConfig.mergeFrom(configuration);
            zoomScale = prev.zoomScale;
            CameraController.setCurrentNode(this);
            hasCameraRect = configuration.camPosition != null;
            parentRect = prev.parentRect;
            offsetX = prev.offsetX;
            offsetY = prev.offsetY;
        }
        // Starting the transition from a clone of the current camera rect makes lerpToRect begin
        // where the camera is now.
        if (hasCameraRect || needsRefresh) {
            setPreviousRect(CameraController.cameraRect.clone());
        }
        applyLockFlags();
        // Counts entries; followNode and onLimitReached compare it with maxActivation.
        updateCount++;
    }

    /**
     * When an axis is locked and the target comes within 50 units of an edge, grows the rect to
     * keep the target 50 units inside while keeping screen aspect, and records which edge stays
     * fixed. With the rect spanning y 0 to 640 and the target at y 20, the height becomes
     * 640-20+50=670 and the width 0.5625*670≈377. It does nothing when scaleMax is -999 or a lock
     * delay is still counting.
     */
    public final void applyEdgeAnchoring() {
        NodeConfiguration conf = activeConfiguration;
        if (conf.scaleMax == -999 || conf.lockDelayFrames > 0) {
            return;
        }
        Rect desiredRect = cameraRect.clone();
        if (activeConfiguration.lockScrollY == 1) {
            if (targetPoint.y < (cameraRect.getY() + 50)) {
                desiredRect.setBaseHeight(cameraRect.getBottom() - targetPoint.y + 50);
                desiredRect.setBaseWidth(screenAspectRatio * desiredRect.getHeight());
                desiredRect.setCenterY(targetPoint.y - 50);
                anchorSide = 2;
                anchorPosition = cameraRect.getBottom();
            } else if (targetPoint.y > (cameraRect.getBottom() - 50)) {
                desiredRect.setBaseHeight(targetPoint.y + 50 - desiredRect.getTop());
                desiredRect.setBaseWidth(screenAspectRatio * desiredRect.getHeight());
                anchorSide = 0;
                anchorPosition = cameraRect.getTop();
            }
        }
        if (activeConfiguration.lockScrollX == 1) {
            if (targetPoint.x < cameraRect.getLeft() + 50) {
                desiredRect.setBaseWidth(cameraRect.getRight() - targetPoint.x + 50);
                desiredRect.setBaseHeight(desiredRect.getWidth() / screenAspectRatio);
                desiredRect.setCenterX(targetPoint.x - 50);
                anchorSide = 1;
                anchorPosition = cameraRect.getRight();
            } else if (targetPoint.x > cameraRect.getRight() - 50) {
                desiredRect.setBaseWidth(targetPoint.x + 50 - desiredRect.getLeft());
                desiredRect.setBaseHeight(desiredRect.getWidth() / screenAspectRatio);
                anchorSide = 3;
                anchorPosition = cameraRect.getLeft();
            }
        }
        // The grown rect is used only while its zoom stays above scaleMax; at 720 wide, 377 units
        // give about 1.91.
        float desiredZoom = GameManager.screenWidth / desiredRect.getWidth();
        if (desiredZoom > conf.scaleMax) {
            cameraRect.copyFrom(desiredRect);
        }
        // A zoom back at camScale means nothing is anchored any more.
        if (Math.abs(desiredZoom - conf.camScale) < 0.001f) {
            anchorSide = -1;
        }
        if ((conf.lockScrollX == -1 && conf.lockScrollY == -1) || conf.scaleMax == -999) {
            anchorSide = -1;
        }
    }

    /**
     * Passes the followed node to enter as prev, so this node inherits that node's state;
     * maxActivation of -999 means no limit.
     */
    public void followNode(CamNode node) {
        visiting = true;
        if (node.equals(this))
            return;
        if (!node.canActivate())
            return;
        int max = configuration.maxActivation;
        if (max == -999 || updateCount < max) {
            // Lets the node being left remove itself once it has been entered maxActivation times.
            node.onLimitReached(this);
            enter(node);
        }
    }

    public void clearVisiting() {
        visiting = false;
    }

    public void onUpdate() {
    }

    /**
     * Once entered maxActivation times, removes this node from CameraController unless keepAlive
     * is set; -999 disables the check.
     */
    public void onLimitReached(CamNode next) {
        int max = configuration.maxActivation;
        if (max == -999) {
            return;
        }
        if (updateCount >= max) {
            if (!configuration.keepAlive)
                CameraController.removeNode(this);
        }
    }

    public void setPreviousRect(Rect r) {
        hasCameraRect = true;
        // Resetting the static progress restarts the transition for whichever node is current.
        lerpProgress = 0;
        this.previousRect = r;
    }

    public boolean containsPoint(float x, float y) {
        // Strict comparisons, so a point lying on an edge counts as outside.
        return (x > boundsRect.getLeft()) && (x < boundsRect.getRight()) && (y > boundsRect.getTop()) && (y < boundsRect.getBottom());
    }

    /**
     * Mode 0 tests rect overlap with strict edges; every other mode, including the edge modes 2 to
     * 5, tests whether the player position lies inside the bounds.
     */
    public boolean overlaps(Rect cameraRect, Point playerPosition) {
        if (activateMode == 0) {
            return cameraRect.getLeft() < boundsRect.getRight() && cameraRect.getRight() > boundsRect.getLeft() && cameraRect.getTop() < boundsRect.getBottom() && cameraRect.getBottom() > boundsRect.getTop();
        }
        return playerPosition.x > boundsRect.getLeft() && playerPosition.x < boundsRect.getRight() && playerPosition.y > boundsRect.getTop() && playerPosition.y < boundsRect.getBottom();
    }

    /**
     * Measures from the fixed edge of parentRect to the target, plus the 50-unit margin, and
     * compares that with the largest extent scaleMax allows. With screenHeight 1280, scaleMax 1,
     * anchorSide 2, a parent bottom at 1280 and the target at y -50, the offset is 1380 > 1280, so
     * it returns true. It returns false when nothing is anchored or scaleMax equals camScale.
     */
    public final boolean isOverScrollLimit() {
        if (anchorSide == -1) {
            return false;
        }
        if (activeConfiguration.scaleMax == activeConfiguration.camScale) {
            return false;
        }
        if (anchorSide == 2) {
            float offset = (parentRect.getBottom() - targetPoint.y) + 50;
            float max = (GameManager.screenHeight / activeConfiguration.scaleMax);
            if (offset > max) {
                return true;
            }
        } else if (anchorSide == 0) {
            float offset = (targetPoint.y - parentRect.getTop()) + 50;
            float max = (GameManager.screenHeight / activeConfiguration.scaleMax);
            if (offset > max) {
                return true;
            }
        } else if (anchorSide == 1) {
            float offset = (parentRect.getRight() - targetPoint.x) + 50;
            float max = (GameManager.screenWidth / activeConfiguration.scaleMax);
            if (offset > max) {
                return true;
            }
        } else if (anchorSide == 3) {
            float offset = (targetPoint.x - parentRect.getLeft()) + 50;
            float max = (GameManager.screenWidth / activeConfiguration.scaleMax);
            if (offset > max) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null camPosition, -999 for the numeric settings and 0 for the lock flags count as missing;
     * returns true only when none are missing.
     */
    public boolean validateConfiguration() {
        String errors = "";
        if (configuration.camPosition == null) {
            errors += "[*]Cam Rect is missing\n";
        }
        if (configuration.offsetX == -999) {
            errors += "[*]offsetX is missing\n";
        }
        if (configuration.offsetY == -999) {
            errors += "[*]offsetY is missing\n";
        }
        if (configuration.lockScrollX == 0) {
            errors += "[*]lockScrollX is missing\n";
        }
        if (configuration.lockScrollY == 0) {
            errors += "[*]lockScrollY is missing\n";
        }
        if (configuration.scrollFunction == -999) {
            errors += "[*]scrollFunction is missing\n";
        }
        if (configuration.lerp == -999) {
            errors += "[*]lerp is missing\n";
        }
        if (errors.equals("")) {
            return true;
        } else {
            Debug.logInfo("CamNode " + nodeName + " is not primeNode for following reasons\n" + errors);
            return false;
        }
    }

    public boolean canActivate() {
        return true;
    }

    /**
     * Counts lockDelayFrames down by one per call; only once it reaches zero are the locked axes
     * pinned to parentRect.
     */
    public final void tickLock() {
        if (activeConfiguration.lockDelayFrames > 0) {
            activeConfiguration.lockDelayFrames--;
        } else {
            if (activeConfiguration.lockScrollX == 1) {
                cameraRect.setCenterX(parentRect.getX());
            }
            if (activeConfiguration.lockScrollY == 1) {
                cameraRect.setCenterY(parentRect.getY());
            }
        }
    }

    /**
     * Current node is filled green, others grey; any exception is caught and logged rather than
     * passed up to the caller.
     */
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point viewPoint) {
        try {
            if (CameraController.currentNode.equals(this)) {
                Bitmap.drawPixel(polygonSpriteBatch, boundsRect.getX() - viewPoint.x, boundsRect.getY() - viewPoint.y, boundsRect.getWidth(), boundsRect.getHeight(), 0, 255, 0, 150);
            } else {
                Bitmap.drawPixel(polygonSpriteBatch, boundsRect.getX() - viewPoint.x, boundsRect.getY() - viewPoint.y, boundsRect.getWidth(), boundsRect.getHeight(), 128, 128, 128, 100);
            }
            offsetPoint.x = boundsRect.getLeft();
            offsetPoint.y = boundsRect.getTop();
            configuration.drawDebug(polygonSpriteBatch, viewPoint, offsetPoint);
            if (CameraController.currentNode.equals(this)) {
                if ((activeConfiguration.lockScrollX == 1 || activeConfiguration.lockScrollY == 1) && activeConfiguration.lockDelayFrames > 0) {
                    // Integer division, so 150 remaining frames show as 2.
                    Bitmap.drawTextColored(polygonSpriteBatch, "Locking in " + activeConfiguration.lockDelayFrames / 60, boundsRect.getX() - viewPoint.x, origin.y - viewPoint.y, 255, 255, 255, 255);
                }
            }
        } catch (Exception e) {
            Debug.logInfo("Exception in CamNode paint :)");
        }
    }

    /**
     * Draws the label at fixed screen positions, rotated 90 and 270 degrees for sides 3 and 1.
     */
    public void paintAnchor(PolygonSpriteBatch polygonSpriteBatch) {
        switch (anchorSide) {
            case 0:
                Bitmap.drawTextInt(polygonSpriteBatch, "ANCHORED", 350, 0, 255, 0, 0, 150);
                break;
            case 2:
                Bitmap.drawTextInt(polygonSpriteBatch, "ANCHORED", 350, 450, 255, 0, 0, 150);
                break;
            case 3:
                Bitmap.drawTextBox(polygonSpriteBatch, "ANCHORED", 0, 200, 255, 0, 0, 150, 1, 0, 0, 90);
                break;
            case 1:
                Bitmap.drawTextBox(polygonSpriteBatch, "ANCHORED", 800, 200, 255, 0, 0, 150, 1, 0, 0, 270);
                break;
        }
    }

    /**
     * For each unlocked axis, moves cameraPosition so half the rect stays inside the hard limits,
     * and -999 disables a limit. With width 360, hardLimitLeft 0 and x 100, 100-180 ≤ 0 gives x =
     * 180. The left limit is checked before the right, so if both are crossed the left wins.
     */
    public final void clampTarget() {
        if (activeConfiguration.lockScrollX != 1) {
            if ((cameraPosition.x - cameraRect.getWidth() / 2) <= activeConfiguration.hardLimitLeft && activeConfiguration.hardLimitLeft != -999) {
                cameraPosition.x = (activeConfiguration.hardLimitLeft) + cameraRect.getWidth() / 2;
            } else if ((cameraPosition.x + cameraRect.getWidth() / 2) >= activeConfiguration.hardLimitRight && activeConfiguration.hardLimitRight != -999) {
                cameraPosition.x = (activeConfiguration.hardLimitRight) - (cameraRect.getWidth() / 2);
            }
        }
        if (activeConfiguration.lockScrollY != 1) {
            if ((cameraPosition.y + cameraRect.getHeight() / 2) >= activeConfiguration.hardLimitBottom && activeConfiguration.hardLimitBottom != -999) {
                cameraPosition.y = (activeConfiguration.hardLimitBottom) - cameraRect.getHeight() / 2;
            } else if ((cameraPosition.y - cameraRect.getHeight() / 2) <= activeConfiguration.hardLimitTop && activeConfiguration.hardLimitTop != -999) {
                cameraPosition.y = (activeConfiguration.hardLimitTop) + cameraRect.getHeight() / 2;
            }
        }
    }

    public void scrollAlways() {
        updateHorizontalOffset();
        updateVerticalOffset();
        clampTarget();
        // The rect is placed from cameraPosition minus half its size.
        cameraRect.setCenterX(cameraPosition.x - cameraRect.getWidth() / 2.0f);
        cameraRect.setCenterY(cameraPosition.y - cameraRect.getHeight() / 2.0f);
    }

    public void applyScrollFunction() {
        // Seeding cameraPosition with the current rect centre keeps an axis that the scroll
        // function does not update where it is.
        cameraPosition.x = Utility.average(cameraRect.getLeft(), cameraRect.getRight());
        cameraPosition.y = Utility.average(cameraRect.getTop(), cameraRect.getBottom());
        switch (activeConfiguration.scrollFunction) {
            case 0:
                scrollOnGround();
                break;
            case 1:
                scrollAlways();
                break;
            default:
                if (Debug.topLevelDebug) {
                    DebugScreenDisplay.logHStat("CameraController", "Scroll function is absent for CamNode " + nodeName);
                }
                Debug.logInfo("Scroll function is absent for CamNode " + nodeName);
                break;
        }
    }

    @Override
    public String toString() {
        return nodeName;
    }

    public final void scrollOnGround() {
        updateHorizontalOffset();
        if (ViewGameplay.playerQuery.getPlayer().isOnGround) {
            // Vertical follow only while the player is on the ground, so jumps do not move the
            // camera vertically.
            updateVerticalOffset();
        }
        clampTarget();
        cameraRect.setCenterX(cameraPosition.x - cameraRect.getWidth() / 2.0f);
        cameraRect.setCenterY(cameraPosition.y - cameraRect.getHeight() / 2.0f);
    }

    public final void updateHorizontalOffset() {
        // With width 360 and offsetX 0.3 the lead is 72, or -72 when facingDirection is -1.
        float offset = cameraRect.getWidth() * (0.5f - activeConfiguration.offsetX);
        // For entity IDs 100 and 1010 the lead flips with facing direction, and it only eases in
        // while moving faster than 2 either way. Other targets always ease at 2% per call.
        if (CameraController.targetEntity.ID == 100 || CameraController.targetEntity.ID == 1010) {
            offset *= ViewGameplay.playerQuery.getPlayer().facingDirection;
            if (Math.abs(ViewGameplay.playerQuery.getPlayer().velocity.x) > 2) {
                offsetX = Utility.lerp(offsetX, offset, 0.02f);
            }
        } else {
            offsetX = Utility.lerp(offsetX, offset, 0.02f);
        }
        cameraPosition.x = targetPoint.x + offsetX;
    }

    public final void updateVerticalOffset() {
        // Set without easing; with offsetY 0.5 the offset is 0 and the camera centres on the
        // target.
        offsetY = (cameraRect.getHeight() * (0.5f - activeConfiguration.offsetY));
        cameraPosition.y = targetPoint.y + offsetY;
    }

    /**
     * Copies this node's trap flags to the player on each enter, clearing any flags a previous
     * node set.
     */
    public final void applyLockFlags() {
        if (configuration.isTrapPlayerX) {
            ViewGameplay.playerQuery.setTrapPlayerX(true);
        } else {
            ViewGameplay.playerQuery.setTrapPlayerX(false);
        }
        if (configuration.isTrapPlayerY) {
            ViewGameplay.playerQuery.setTrapPlayerY(true);
        } else {
            ViewGameplay.playerQuery.setTrapPlayerY(false);
        }
    }

    public void lerpToRect() {
        // Destination size from camScale: on a 720x1280 screen with camScale 2, h = 360 and v =
        // 360/0.5625 = 640.
        float h = (GameManager.screenWidth / activeConfiguration.camScale), v = (h / screenAspectRatio);
        Rect destRect = new Rect(activeConfiguration.camPosition.x, activeConfiguration.camPosition.y, h, v);
        if (CameraController.freezeNodeTracking) {
            // While tracking is frozen, the target entity itself is moved to the destination
            // centre.
            targetPoint.x = destRect.getMidX();
            targetPoint.y = destRect.getMidY();
        }
        if (!CameraController.freezeNodeTracking) {
            // Unlocked axes keep following the current camera; only locked axes head for the
            // configured position.
            if (activeConfiguration.lockScrollX != 1) {
                destRect.setCenterX(cameraRect.getX());
            }
            if (activeConfiguration.lockScrollY != 1) {
                destRect.setCenterY(cameraRect.getY());
            }
        }
        // Clears hasCameraRect once progress is within 0.02 of 1; this call still interpolates,
        // and the next update follows normally.
        if (Math.abs(lerpProgress - 1) < 0.02f) {
            hasCameraRect = false;
        }
        cameraRect.setCenterX(Utility.lerp(previousRect.getX(), destRect.getX(), lerpProgress));
        cameraRect.setCenterY(Utility.lerp(previousRect.getY(), destRect.getY(), lerpProgress));
        cameraRect.setBaseWidth(Utility.lerp(previousRect.getWidth(), destRect.getWidth(), lerpProgress));
        cameraRect.setBaseHeight(Utility.lerp(previousRect.getHeight(), destRect.getHeight(), lerpProgress));
        // Progress moves toward 1 by the configured lerp factor each call.
        lerpProgress = Utility.lerp(lerpProgress, 1, activeConfiguration.lerp);
        parentRect.copyFrom(cameraRect);
        zoomScale = activeConfiguration.camScale;
    }

    /**
     * Does nothing while the controller is locked; otherwise it refreshes the shared references
     * first, since every later step reads them.
     */
    public void update() {
        if (CameraController.isLocked()) return;
        activeConfiguration = CameraController.debugNodeConfig;
        cameraRect = CameraController.cameraRect;
        parentRect = CameraController.previousCameraRect;
        targetPoint = CameraController.targetEntity.position;

        applyScrollFunction();

        // zoomScale itself only snaps here once within 0.001; otherwise it changes at the end of
        // update.
        if (zoomScale == activeConfiguration.camScale) {
            cameraRect.setBaseWidth(GameManager.screenWidth / activeConfiguration.camScale);
            cameraRect.setBaseHeight(GameManager.screenHeight / activeConfiguration.camScale);
        } else {
            cameraRect.setBaseWidth(GameManager.screenWidth / Utility.lerp(zoomScale, activeConfiguration.camScale, 0.3f));
            cameraRect.setBaseHeight(GameManager.screenHeight / Utility.lerp(zoomScale, activeConfiguration.camScale, 0.3f));
            zoomScale = (Math.abs(zoomScale - activeConfiguration.camScale) < 0.001f) ? activeConfiguration.camScale : zoomScale;
        }

        // Over the limit, the camera holds the previous frame's rect; a pending transition runs
        // lerpToRect and skips the anchoring below; otherwise the rect is smoothed from the
        // previous rect by the lerp factor.
        if (isOverScrollLimit()) {
            cameraRect.setBaseWidth(parentRect.getWidth());
            cameraRect.setBaseHeight(parentRect.getHeight());
            cameraRect.copyFrom(parentRect);
        } else if (hasCameraRect) {
            lerpToRect();
            return;
        } else {
            cameraRect.setCenterX(Utility.lerp(parentRect.getX(), cameraRect.getX(), activeConfiguration.lerp));
            cameraRect.setCenterY(Utility.lerp(parentRect.getY(), cameraRect.getY(), activeConfiguration.lerp));
            cameraRect.setBaseWidth(Utility.lerp(parentRect.getWidth(), cameraRect.getWidth(), activeConfiguration.lerp));
            cameraRect.setBaseHeight(Utility.lerp(parentRect.getHeight(), cameraRect.getHeight(), activeConfiguration.lerp));
        }

        // Lock and anchoring steps apply only while a special entity is tracked.
        if (!CameraController.isTrackingSpecialEntity) {
            return;
        }

        if (activeConfiguration.lockScrollX == 1 || activeConfiguration.lockScrollY == 1) {
            tickLock();
        }
        // Keeps the recorded edge fixed at its place in the previous frame's rect.
        switch (anchorSide) {
            case 0:
                cameraRect.setCenterY(parentRect.getY());
                break;
            case 1:
                cameraRect.setCenterX((parentRect.getRight() - cameraRect.getWidth()));
                break;
            case 2:
                cameraRect.setCenterY((parentRect.getBottom() - cameraRect.getHeight()));
                break;
            case 3:
                cameraRect.setCenterX((parentRect.getX()));
                break;
        }
        applyEdgeAnchoring();
        // Stores this frame's rect as the start for the next update.
        parentRect.copyFrom(cameraRect);
        // With screenWidth 720 and a width of 480 this gives 1.5; with scaleMax 2 it is raised to
        // 2.
        zoomScale = GameManager.screenWidth / cameraRect.getWidth();
        zoomScale = (zoomScale < activeConfiguration.scaleMax) ? activeConfiguration.scaleMax : zoomScale;
    }
}
