/*
 * Builds textured polygon meshes from map data and draws them with a parallax offset that follows
 * the camera, along with matching culling, bounds and UV scrolling. The constructor turns map info
 * into absolute bounds and interleaved face vertices, derives the parallax factor from depth, and
 * may widen the bounds. It also records UV scroll rates and files scrolling decorations that carry
 * an "originalBounds" attribute into a static registry keyed by those bounds. groupDecorations
 * later drains that registry into EmptyObject parents, one per shared position. After that,
 * grouped decorations advance their UV scroll in updateFromParentEmpty, and all others do so in
 * paint.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonFace;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.EmptyObject;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ViewOptimization;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.HashSet;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class DecorationPolygon extends Entity {
    /**
     * Offsets from the position, ordered left, top, right, bottom, as the constructor reads them.
     */
    public float[] bounds;
    public PolygonFace[] faces;
    public boolean visible;
    public boolean scrollsWithParallax;
    /**
     * Share of the camera-to-position distance added to the drawn position: -z/1000 when
     * scrolling, otherwise 0.
     */
    public float parallaxFactor;
    public boolean lockX;
    public boolean lockY;
    /**
     * Holds the diagonal length of the bounds box, measured between its two corners.
     */
    public float boundsArea;

    /**
     * Texture-space step added to each u or v every scroll tick, derived from the speed attribute
     * divided by the bounds extent.
     */
    public float uvScrollX;
    public float uvScrollY;
    /**
     * Running sum of the scroll steps, reduced by 1 whenever it passes 1, so texture coordinates
     * are pulled back together with it.
     */
    public float uvOffsetX;
    public float uvOffsetY;
    public int alpha;
    /**
     * When set, paint dims the decoration while any player stands inside this outline.
     */
    public Point[] polygonPoints;
    /**
     * Absolute bounds from construction; parent moves shift them, but updateObjectBounds does not
     * reset them.
     */
    public float originalLeft, originalRight, originalTop, originalBottom;

    public float depth;
    public float zOffset;

    public DecorationPolygon(EntityMapInfo em) {
        super(em);
        bounds = em.bounds;
        // Absolute edges are the position plus the offsets, e.g. x 100 and bounds[0] -50 give left
        // 50.
        left = originalLeft = em.position[0] + bounds[0];
        right = originalRight = em.position[0] + bounds[2];
        top = originalTop = em.position[1] + bounds[1];
        bottom = originalBottom = em.position[1] + bounds[3];
        faces = new PolygonFace[em.vertices.length];
        // The tint source is chosen in this priority: per-vertex tints first, then one tint per
        // face, then the single base tint.
        if (em.tintVertices != null) {
            createFacesWithVertexTints(em);
        } else if (em.tintColors != null) {
            createFacesWithFaceTints(em);
        } else {
            createFacesWithBaseTint(em);
        }
        // 20000 / 1000 is integer division, so this means |z| > 20, e.g. z -500 scrolls and z 10
        // does not.
        scrollsWithParallax = Math.abs(em.position[2]) > 20000 / 1000;
        // An explicit "move" attribute overrides the depth rule; the default string is the result
        // just computed.
        scrollsWithParallax = Boolean.parseBoolean(em.attributes.getOrDefault("move", (scrollsWithParallax + "")));
        // moveWithPlayer forces scrolling and replaces the depth in both the map info and
        // position.z, so the factor below uses the attribute value.
        if (em.attributes.containsKey("moveWithPlayer")) {
            scrollsWithParallax = true;
            moveWithPlayer = true;
            em.position[2] = Float.parseFloat(em.attributes.get("moveWithPlayer"));
            position.z = em.position[2];
        }
        // Example: z -500 gives 0.5 and z 500 gives -0.5. This must be set before
        // applyParallaxExpansion, which uses its sign.
        this.parallaxFactor = scrollsWithParallax ? -em.position[2] / 1000.0f : 0;
        // The lock flags are read before the expansion call because it skips any locked axis.
        lockX = Boolean.parseBoolean(em.attributes.getOrDefault("lockX", "false"));
        lockY = Boolean.parseBoolean(em.attributes.getOrDefault("lockY", "false"));
        // Widening only applies to depths within ±1000, where the ratio |z|/(1000-|z|) stays
        // positive.
        if (Math.abs(em.position[2]) <= 1000) {
            applyParallaxExpansion(em);
        }
        boundsArea = Utility.distance(bounds[0], bounds[1], bounds[2], bounds[3]);
        visible = true;
        // Example: speed 100 over an original width of 400 gives uvScrollX -0.25. The width comes
        // from "originalBounds" when present, otherwise from this decoration's own bounds.
        if (em.attributes.containsKey("uvScrollSpeedX")) {
            float[] originalBounds = bounds;
            if (em.attributes.get("originalBounds") != null) {
                originalBounds = Utility.parseFloatArray(em.attributes.get("originalBounds"));
            }
            // Math.abs keeps the divisor positive whatever order the stored edges are in.
            float originalWidth = Math.abs(originalBounds[2] - originalBounds[0]);
            uvScrollX = -Float.parseFloat(em.attributes.get("uvScrollSpeedX")) / originalWidth;
            if (em.attributes.get("originalBounds") != null) {
                registerSharedBounds(originalBounds);
            }
        }
        if (em.attributes.containsKey("uvScrollSpeedY")) {
            float[] originalBounds = bounds;
            if (em.attributes.get("originalBounds") != null) {
                originalBounds = Utility.parseFloatArray(em.attributes.get("originalBounds"));
            }
            float originalHeight = Math.abs(originalBounds[3] - originalBounds[1]);
            uvScrollY = -Float.parseFloat(em.attributes.get("uvScrollSpeedY")) / originalHeight;
            // The X axis branch has already grouped this decoration when both scroll attributes
            // are present, so it is registered here only when there is no X scroll.
            if (em.attributes.get("originalBounds") != null && !em.attributes.containsKey("uvScrollSpeedX")) {
                registerSharedBounds(originalBounds);
            }
        }
    }

    /**
     * Narrows each index with a plain cast, so values outside the short range wrap.
     */
    public static short[] toShortArray(int[] input) {
        short[] array = new short[input.length];
        for (int iterator = 0; iterator < input.length; iterator++) {
            array[iterator] = (short) input[iterator];
        }
        return array;
    }

    /**
     * Writes five floats per vertex (x, y, packed colour, u, v), the layout that the paint and
     * scroll loops index with a stride of 5. Each vertex takes its RGBA from
     * tintVertices[face][vertex].
     */
    public final void createFacesWithVertexTints(EntityMapInfo em) {
        for (int faceIndex = 0; faceIndex < faces.length; faceIndex++) {
            float[] vertexArray = new float[em.vertices[faceIndex].length * 5];
            if (em.tintVertices != null) {
                for (int verticeIterator = 0, uvIterator = 0; verticeIterator < em.vertices[faceIndex].length; verticeIterator++) {
                    float[] vertex = em.vertices[faceIndex][verticeIterator];
                    vertexArray[uvIterator++] = vertex[0];
                    vertexArray[uvIterator++] = vertex[1];
                    vertexArray[uvIterator++] = Color.toFloatBits(em.tintVertices[faceIndex][verticeIterator][0], em.tintVertices[faceIndex][verticeIterator][1], em.tintVertices[faceIndex][verticeIterator][2], em.tintVertices[faceIndex][verticeIterator][3]);
                    vertexArray[uvIterator++] = em.uvs[faceIndex][verticeIterator][0];
                    vertexArray[uvIterator++] = em.uvs[faceIndex][verticeIterator][1];

                }
            }
            // Triangle indices and the texture are taken per face from the same index as the
            // vertices.
            faces[faceIndex] = new PolygonFace(vertexArray, toShortArray(em.triangles[faceIndex]), em.textures[faceIndex]);
        }
    }

    /**
     * Same layout as the per-vertex builder, but every vertex of a face gets that face's single
     * RGBA from tintColors.
     */
    public final void createFacesWithFaceTints(EntityMapInfo em) {
        for (int faceIndex = 0; faceIndex < faces.length; faceIndex++) {
            float[] vertexArray = new float[em.vertices[faceIndex].length * 5];
            if (em.tintColors != null) {
                for (int vIterator = 0, uvIterator = 0; vIterator < em.vertices[faceIndex].length; vIterator++) {
                    float[] vertex = em.vertices[faceIndex][vIterator];
                    vertexArray[uvIterator++] = vertex[0];
                    vertexArray[uvIterator++] = vertex[1];
                    vertexArray[uvIterator++] = Color.toFloatBits(em.tintColors[faceIndex][0], em.tintColors[faceIndex][1], em.tintColors[faceIndex][2], em.tintColors[faceIndex][3]);
                    vertexArray[uvIterator++] = em.uvs[faceIndex][vIterator][0];
                    vertexArray[uvIterator++] = em.uvs[faceIndex][vIterator][1];
                }
            }
            faces[faceIndex] = new PolygonFace(vertexArray, toShortArray(em.triangles[faceIndex]), em.textures[faceIndex]);
        }
    }

    /**
     * Same layout, with one RGBA from em.tintColor shared by all faces and vertices.
     */
    public final void createFacesWithBaseTint(EntityMapInfo em) {
        for (int faceIndex = 0; faceIndex < faces.length; faceIndex++) {
            float[] vertexArray = new float[em.vertices[faceIndex].length * 5];
            for (int vertexIndex = 0, uvIndex = 0; vertexIndex < em.vertices[faceIndex].length; vertexIndex++) {
                float[] vertex = em.vertices[faceIndex][vertexIndex];
                vertexArray[uvIndex++] = vertex[0];
                vertexArray[uvIndex++] = vertex[1];
                vertexArray[uvIndex++] = Color.toFloatBits(em.tintColor[0], em.tintColor[1], em.tintColor[2], em.tintColor[3]);
                vertexArray[uvIndex++] = em.uvs[faceIndex][vertexIndex][0];
                vertexArray[uvIndex++] = em.uvs[faceIndex][vertexIndex][1];

            }
            faces[faceIndex] = new PolygonFace(vertexArray, toShortArray(em.triangles[faceIndex]), em.textures[faceIndex]);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Widens the bounds so that parallax-shifted decorations are not culled while still on screen.
     **/
    public void applyParallaxExpansion(EntityMapInfo em) {
        // Each edge moves outward by (half of 2.2 screens minus or plus the edge offset times the
        // factor's sign) times |z|/(1000-|z|). Example: screenWidth 1000, z -500 and bounds[0] -50
        // give (1100 + 50) * 1, so left moves back by 1150. At |z| 900 the multiplier is 9.
        if (!lockX) {
            left -= (((GameManager.screenWidth * (2.2f)) / 2) - bounds[0] * Math.signum(parallaxFactor)) * (Math.abs(em.position[2]) / (1000 - Math.abs(em.position[2])));
            right += (((GameManager.screenWidth * (2.2f)) / 2) + bounds[2] * Math.signum(parallaxFactor)) * (Math.abs(em.position[2]) / (1000 - Math.abs(em.position[2])));
        }
        if (!lockY) {
            // The vertical edges use screenHeight where the horizontal edges use screenWidth.
            top -= (((GameManager.screenHeight * (2.2f)) / 2) - bounds[1] * Math.signum(parallaxFactor)) * (Math.abs(em.position[2]) / (1000 - Math.abs(em.position[2])));
            bottom += (((GameManager.screenHeight * (2.2f)) / 2) + bounds[3] * Math.signum(parallaxFactor)) * (Math.abs(em.position[2]) / (1000 - Math.abs(em.position[2])));
        }
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        faces = null;
        bounds = null;

        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect other) {
        // GUI entities are tested in screen space against the full screen, shifted by the map's
        // screen offset.
        if (isGUIEntity) {
            return left - PolygonMap.screenOffset.x < GameManager.screenWidth && right - PolygonMap.screenOffset.x > 0 && top - PolygonMap.screenOffset.y < GameManager.screenHeight && bottom - PolygonMap.screenOffset.y > 0;
        }
        // For a rect with index 1001, the raw offsets are shifted by the camera-centre parallax,
        // so any widening from the constructor is ignored. Every other rect goes through
        // shouldUpdateObject.
        if (other.index == 1001) {
            float x = (lockX ? 0 : parallaxFactor * (CameraController.getCenterX() - this.position.x));
            float y = (lockY ? 0 : parallaxFactor * (CameraController.getCenterY() - this.position.y));
            float l = this.position.x + x + this.bounds[0];
            float r = this.position.x + x + this.bounds[2];
            float t = this.position.y + y + this.bounds[1];
            float b = this.position.y + y + this.bounds[3];
            return l < other.right && r > other.left && t < other.bottom && b > other.top;
        }
        return shouldUpdateObject(other);
    }

    @Override
    public void drawBoundsWithParallax(PolygonSpriteBatch polyBatch, Point cameraOffset) {
        // The offset here is taken from the update rect's centre, not the camera centre, matching
        // the *WithParallax getters.
        float x = (PolygonMap.updateRect.getMidX() - position.x) * (lockX ? 0 : parallaxFactor);
        float y = (PolygonMap.updateRect.getMidY() - position.y) * (lockY ? 0 : parallaxFactor);
        // The four edges are drawn only when bound display is on, each in its own colour.
        if (Bitmap.showBounds) {
            Bitmap.drawLineSegment(polyBatch, left + x - cameraOffset.x, top + y - cameraOffset.y, left + x - cameraOffset.x, bottom + y - cameraOffset.y, 3, 255, 255, 0, 255);
            Bitmap.drawLineSegment(polyBatch, right + x - cameraOffset.x, top + y - cameraOffset.y, right + x - cameraOffset.x, bottom + y - cameraOffset.y, 3, 255, 150, 0, 255);
            Bitmap.drawLineSegment(polyBatch, right + x - cameraOffset.x, top + y - cameraOffset.y, left + x - cameraOffset.x, top + y - cameraOffset.y, 3, 64, 224, 208, 255);
            Bitmap.drawLineSegment(polyBatch, right + x - cameraOffset.x, bottom + y - cameraOffset.y, left + x - cameraOffset.x, bottom + y - cameraOffset.y, 3, 0, 0, 255, 255);
        }
    }

    @Override
    public float getBottomWithParallax() {
        return bottom + ((PolygonMap.updateRect.getMidY() - position.y) * (lockY ? 0 : parallaxFactor));
    }

    @Override
    public PolygonFace[] getFaces() {
        return faces;
    }

    @Override
    public float getLeftWithParallax() {
        return left + ((PolygonMap.updateRect.getMidX() - position.x) * (lockX ? 0 : parallaxFactor));
    }

    @Override
    public float getRightWithParallax() {
        return right + ((PolygonMap.updateRect.getMidX() - position.x) * (lockX ? 0 : parallaxFactor));
    }

    @Override
    public float getTopWithParallax() {
        return top + ((PolygonMap.updateRect.getMidY() - position.y) * (lockY ? 0 : parallaxFactor));
    }

    @Override
    public void onCinematicEvent(String param, String[] params, Cinematic cinematic) {
        // params[1] holds the new state; any value other than "true" hides the decoration.
        if (param.equalsIgnoreCase("visible")) {
            visible = params[1].equalsIgnoreCase("true");
        }
    }

    @Override
    public void onExternalEvent(int eventid, Entity entity) {

    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String event, String eventValue) {
        // Any event value other than "true" hides the decoration.
        if (event.equalsIgnoreCase("visible")) {
            visible = eventValue.equalsIgnoreCase("true");
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraOffset) {
        // The global stop flag skips both scrolling and drawing.
        if (ViewOptimization.decoPolygonStopped) {
            return;
        }

        // Ungrouped decorations scroll here, before the visibility check, so hidden ones keep
        // scrolling. Grouped ones scroll in updateFromParentEmpty instead.
        if (!isGrouped) {
            if (!Game.ready && uvScrollX != 0) {
                uvOffsetX += uvScrollX;
                for (PolygonFace f : faces) {
                    // Index 3 within each 5-float vertex is u; index 4 (in the Y loop) is v.
                    for (int uvIndex = 3; uvIndex < f.vertices.length; uvIndex += 5) {
                        // Example with step 0.3: the offset runs 0.3, 0.6, 0.9, 1.2. At 1.2 each u
                        // loses 1 before adding the step, and the offset becomes 0.2 after all
                        // faces are done, so every face sees the same condition.
                        f.vertices[uvIndex] = (uvOffsetX > 1 ? f.vertices[uvIndex] - 1 : f.vertices[uvIndex]) + uvScrollX;
                    }
                }
                if (uvOffsetX > 1) {
                    uvOffsetX -= 1;
                }
            }
            if (!Game.ready && uvScrollY != 0) {
                uvOffsetY += uvScrollY;
                for (PolygonFace f : faces) {
                    for (int uvIndex = 4; uvIndex < f.vertices.length; uvIndex += 5) {
                        f.vertices[uvIndex] = (uvOffsetY > 1 ? f.vertices[uvIndex] - 1 : f.vertices[uvIndex]) + uvScrollY;
                    }
                }
                if (uvOffsetY > 1) {
                    uvOffsetY -= 1;
                }
            }
        }
        if (!visible) {
            return;
        }

        // Parallax shift for drawing, taken from the camera centre; on a locked axis the
        // decoration stays at its map position.
        float x = (lockX ? 0 : parallaxFactor * (CameraController.getCenterX() - this.position.x));
        float y = (lockY ? 0 : parallaxFactor * (CameraController.getCenterY() - this.position.y));

        // Alpha is rebuilt every frame, so the dimming below does not persist once the overlap
        // ends.
        if (Debug.decorationTransparent) {
            alpha = 100;
        } else {
            alpha = (int) (tintColor.a * 255);
        }
        boolean isOverlap;

        // Player positions and the outline, placed at the drawn position, are both in camera
        // space. The first player found inside stops the search and drops alpha to 100.
        if (polygonPoints != null) {
            isOverlap = false;
            for (int i = 0; i < polygonPoints.length; i++) {
                Iterator<Entity> playerIterator = ViewGameplay.playerQuery.getPlayers().iterator();
                while (playerIterator.advance()) {
                    Player player = (Player) playerIterator.getCurrent();
                    isOverlap = Utility.isPointInPolygon((player.position.x - cameraOffset.x), (player.position.y - cameraOffset.y), polygonPoints, position.x - cameraOffset.x + x, position.y - cameraOffset.y + y);
                    if (isOverlap) {
                        break;
                    }
                }
                if (isOverlap) {
                    alpha = 100;
                    break;
                }
            }
        }
        // Every face is drawn at the same parallax-shifted spot, with the tint scaled from 0-1 to
        // 0-255.
        for (PolygonFace face : faces) {
            Bitmap.drawMeshDebugRotated(polyBatch, face.vertices, position.x - cameraOffset.x + x, position.y - cameraOffset.y + y, position.z, rotation, getScaleX(), getScaleY(), face.indices, face.bitmap, (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255), alpha, depth, zOffset); //convert float to int
        }
    }

    @Override
    public void setKeepAlive() {

        // The attribute defaults to true, so decorations are registered by name unless they opt
        // out.
        keepAlive = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (keepAlive) {
            PolygonMap.getInstance().registerName(this);
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect updateRect) {
        // The GUI screen test runs only when a screen offset exists; otherwise GUI entities fall
        // through to the world test.
        if (isGUIEntity && PolygonMap.screenOffset != null) {
            return left - PolygonMap.screenOffset.x < GameManager.screenWidth && right - PolygonMap.screenOffset.x > 0 && top - PolygonMap.screenOffset.y < GameManager.screenHeight && bottom - PolygonMap.screenOffset.y > 0;
        }
        // Uses the current edges, including any widening, shifted by the update rect's centre. The
        // strict comparisons treat touching edges as outside.
        float x = (lockX ? 0 : parallaxFactor * (updateRect.getMidX() - this.position.x));
        float y = (lockY ? 0 : parallaxFactor * (updateRect.getMidY() - this.position.y));
        return left + x < updateRect.right && right + x > updateRect.left && top + y < updateRect.bottom && bottom + y > updateRect.top;

    }

    @Override
    public void update() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void setTintFromMapInfo(EntityMapInfo entityMapInfo) {
    }

    @Override
    public void animationEvent(int stateId, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int stateId) {
    }

    @Override
    public void updateFromParentEmpty() {
        // Only grouped decorations scroll here, with the same wrap rule as paint, so each
        // decoration scrolls in exactly one place per frame.
        super.updateFromParentEmpty();
        if(!isGrouped)
            return;

        if (uvScrollX != 0 && !Game.ready) {
            uvOffsetX += uvScrollX;
            for (PolygonFace f : faces) {
                for (int uvIndex = 3; uvIndex < f.vertices.length; uvIndex += 5) {
                    f.vertices[uvIndex] = (uvOffsetX > 1 ? f.vertices[uvIndex] - 1 : f.vertices[uvIndex]) + uvScrollX;
                }
            }
            if (uvOffsetX > 1) {
                uvOffsetX -= 1;
            }
        }
        if (uvScrollY != 0 && !Game.ready) {
            uvOffsetY += uvScrollY;
            for (PolygonFace f : faces) {
                for (int uvIndex = 4; uvIndex < f.vertices.length; uvIndex += 5) {
                    f.vertices[uvIndex] = (uvOffsetY > 1 ? f.vertices[uvIndex] - 1 : f.vertices[uvIndex]) + uvScrollY;
                }
            }
            if (uvOffsetY > 1) {
                uvOffsetY -= 1;
            }
        }
    }
    @Override
    public void updateFromParent(float moveX, float moveY, float parentRotation, float sin, float cos) {
        // Both the current and the original edges follow the parent's translation; the parent's
        // rotation is not applied to them.
        super.updateFromParent(moveX, moveY, parentRotation, sin, cos);
        left += moveX;
        right += moveX;
        top += moveY;
        bottom += moveY;
        originalLeft += moveX;
        originalRight += moveX;
        originalTop += moveY;
        originalBottom += moveY;
    }
    @Override
    public void updateObjectBounds() {
        // Recomputes the edges from position and offsets, which drops any parallax widening
        // applied in the constructor.
        left = position.x + bounds[0];
        right = position.x + bounds[2];
        top = position.y + bounds[1];
        bottom = position.y + bounds[3];
    }
    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // A nonzero timeline direction means a timeline is driving the entity, so the edges are
        // refreshed from its new position.
        if (currentEntityTimeLineManager != null && currentEntityTimeLineManager.direction != 0) {
            updateObjectBounds();
            // For moveWithPlayer decorations with a UV line, the timeline's playback is retuned to
            // the camera's horizontal movement this frame.
            if (moveWithPlayer && currentEntityTimeLineManager != null && currentEntityTimeLineManager.hasUvLine && currentEntityTimeLineManager.currentTime != 0) {
                PolygonMap pm = PolygonMap.getInstance();
                float dist = pm.cameraPosition.x - pm.lastCameraPosition.x;

                float originalWidth = bounds[2] - bounds[0];
                // UV travel per unit of timeline time, converted to world units through the
                // current bounds width.
                float moveDelta = currentEntityTimeLineManager.uvScrollOffset * originalWidth / currentEntityTimeLineManager.duration;

                // This equals 1 - dist/moveDelta. Example: moveDelta 10 and a camera move of 4
                // give 0.6 forward. A camera move of 15 gives -0.5, which becomes direction -1 at
                // speed 0.5.
                float speed = (moveDelta-dist)/moveDelta;
                if (Math.abs(dist) > 0) {
                    if (speed < 0) {
                        currentEntityTimeLineManager.direction = -1;
                        speed*=-1;
                    } else {
                        currentEntityTimeLineManager.direction = 1;
                    }
                    currentEntityTimeLineManager.speed = speed;
                } else {
                    // With no camera movement, playback returns to normal speed going forward.
                    currentEntityTimeLineManager.speed = 1f;
                    currentEntityTimeLineManager.direction = 1;
                }
            }
        }
    }

    /**
     * Files this decoration under the entry with equal original bounds, adding a new entry when none matches.
     **/
    public final void registerSharedBounds(float[] originalBounds) {
        // Grouping moves this decoration's UV scrolling out of paint, even before groupDecorations
        // runs.
        isGrouped = true;
        // With an empty set, this array becomes the first key directly.
        if (sharedBoundsSet.size() == 0) {
            sharedBoundsSet.add(originalBounds);

            ArrayList<DecorationPolygon> list = (ArrayList<DecorationPolygon>) groupsByBounds.get(originalBounds);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(this);
            groupsByBounds.put(originalBounds, list);
        } else {
            Iterator iterator = sharedBoundsSet.iterator();
            while (iterator.advance()) {
                float[] currentBounds = (float[]) iterator.getCurrent();
                // Keys are matched by their four values, so a freshly parsed array joins the group
                // keyed by the first equal array stored.
                if (currentBounds[0] == originalBounds[0] && currentBounds[1] == originalBounds[1] && currentBounds[2] == originalBounds[2] && currentBounds[3] == originalBounds[3]) {

                    ArrayList<DecorationPolygon> list = (ArrayList<DecorationPolygon>) groupsByBounds.get(currentBounds);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(this);
                    groupsByBounds.put(currentBounds, list);
                    return;
                }
            }
            // No stored key matched, so this array starts a new group.
            sharedBoundsSet.add(originalBounds);

            ArrayList<DecorationPolygon> list = (ArrayList<DecorationPolygon>) groupsByBounds.get(originalBounds);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(this);
            groupsByBounds.put(originalBounds, list);
        }

    }

    /**
     * Shared by all instances: filled during construction and emptied by groupDecorations.
     */
    public static final HashSet sharedBoundsSet = new HashSet<>();
    public static final DictionaryKeyValue groupsByBounds = new DictionaryKeyValue<>();

    public boolean isDeallocating = false;
    /**
     * Decides whether UV scrolling runs in paint (false) or in updateFromParentEmpty (true).
     */
    public boolean isGrouped = false;

    /**
     * Puts the registered decorations sharing original bounds under one EmptyObject per distinct position,
     * then clears the registry.
     **/
    public static void groupDecorations() {
        Iterator iterator = sharedBoundsSet.iterator();
        ArrayList<Point> positions = new ArrayList<>();
        // For each key, collect the distinct positions of its members, compared by exact x and y.
        while (iterator.advance()) {
            positions.clear();
            float[] bounds = (float[]) iterator.getCurrent();
            ArrayList<DecorationPolygon> groupedDecos = (ArrayList<DecorationPolygon>) groupsByBounds.get(bounds);
            for (int i = 0; i < groupedDecos.size(); i++) {
                Point position = groupedDecos.get(i).position;
                if (positions.size() == 0) {
                    positions.add(groupedDecos.get(i).position);
                } else {
                    // Stays true only when no collected position matches, meaning this position is
                    // new.
                    boolean isSameposition = true;
                    for (int j = 0; j < positions.size(); j++) {
                        Point p = positions.get(j);
                        if (p.x == position.x && p.y == position.y) {
                            isSameposition = false;
                        }
                    }
                    if (isSameposition) {
                        positions.add(position);
                    }

                }
            }

            // Creates one parent at z 0 for each distinct position. It shares the key's bounds
            // array and gets a name made from the array's hash and a random int.
            for (int j = 0; j < positions.size(); j++) {
                EntityMapInfo em = new EntityMapInfo();
                em.reset();
                em.position[0] = positions.get(j).x;
                em.position[1] = positions.get(j).y;
                em.position[2] = 0;
                em.bounds = bounds;
                em.name = "EmptyObject" + bounds.hashCode() + PlatformService.randomInt();

                EmptyObject emptyOBject = new EmptyObject(em);
                emptyOBject.childrenList = new ArrayList<>();
                for (int i = 0; i < groupedDecos.size(); i++) {
                    Point position = groupedDecos.get(i).position;
                    // Only members at exactly the parent's position become its children.
                    if (position.x == emptyOBject.position.x && position.y == emptyOBject.position.y) {
                        emptyOBject.childrenList.add(groupedDecos.get(i));
                        // moveWithPlayer children are ungrouped again, so they keep scrolling in
                        // paint.
                        if (groupedDecos.get(i).moveWithPlayer) {
                            groupedDecos.get(i).isGrouped = false;
                        }
                    }
                }
                // Marks the parent for manual child updates, then adds it to the map and the
                // creator's list under the generated name.
                emptyOBject.manualChildUpdate = true;
                PolygonMap.getInstance().addGameObject(emptyOBject);
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), emptyOBject, em.name, em.attributes);
            }
        }
        // Clearing the registry means decorations built after this call start a new grouping pass.
        positions.clear();
        sharedBoundsSet.clear();
        groupsByBounds.clear();
    }
}
