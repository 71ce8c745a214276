/*
 * Keeps the game camera as static global state: cameraRect is the world-space view rectangle,
 * nodes are the camera regions loaded from the map, and currentNode is the region that moves
 * cameraRect. Map loading calls addCamNode, addTeleportNode, addLevelSelectNode and addCameraRect,
 * then initialize attaches the named rects to their nodes, picks a starting node and enters it.
 * Each frame, update picks nodes by overlap with targetEntity, lets currentNode move cameraRect,
 * and turns that rect into the map's cameraPosition and the camera zoom. While initialize has not
 * succeeded, or the debug free scroller is active, update centres on the target entity instead.
 * deallocate drops the references, and releaseResources also disposes what they point to.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugFreeScroller;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class CameraController {

    /**
     * Rectangle read from map attributes and later attached by name to one or more CamNodes; its
     * bounds are offsets from the x and y in arr, kept as whole numbers.
     */
    public static class CameraRect {
        public String[] parentNodeNames;
        public String rectName;
        public float bottom, top, left, right, scale;
        public Point position;

        public CameraRect(float[] arr, DictionaryKeyValue attributes)
        {
            // belongsTo sits in the semicolon-separated key=value attributes string and may list
            // several comma-separated node names, so "belongsTo=a,b" yields {"a","b"} and
            // assignRect sets both nodes.
            this.parentNodeNames = Utility.splitString((String) Utility.parseKeyValueMap(Utility.splitSafe((String) attributes.get("attributes"), ";"), "=").get("belongsTo"), ",");
            this.rectName = (String) attributes.get("name");

            // bounds is left, top, right, bottom relative to arr; bounds 10,20,810,500 with arr at
            // (100,50) gives left 110, top 70, right 910, bottom 550.
            float[] rect = Utility.parseFloatArray((String) attributes.get("bounds"));
            this.left = (int) (rect[0] + arr[0]);
            this.top = (int) (rect[1] + arr[1]);
            this.right = (int) (rect[2] + arr[0]);
            this.bottom = (int) (rect[3] + arr[1]);
            // Scale maps the rect's width onto GameManager.screenWidth; bounds are truncated to int
            // first, and a rect with equal left and right divides by zero here.
            this.scale = GameManager.screenWidth / (this.right - this.left);
            // Holds the unshifted x, y and z from arr; assignRect reads only its z.
            this.position = new Point(arr[0],arr[1],arr[2]);
        }
    }

    /**
     * World-space view rectangle that the current node moves; update derives cameraPosition and
     * zoom from it.
     */
    public static Rect cameraRect;
    /**
     * Copy of cameraRect taken each frame before currentNode.update runs.
     */
    public static Rect previousCameraRect;
    /**
     * Snapshot of cameraRect taken by setLocked(true); scaleRectToView uses its width as the
     * reference.
     */
    public static Rect defaultRect;

    public static PolygonMap currentMap;
    public static CamNode currentNode;
    /**
     * Set only at the end of an initialize that threw nothing; while false, update and render use
     * the target-following fallback.
     */
    public static boolean isInitialized;
    public static NodeConfiguration currentNodeConfig;
    public static NodeConfiguration debugNodeConfig;
    public static boolean showNodeBounds;
    /**
     * Last debug key that handleDebugKey did not consume, -1 when none; updateZoom acts on it
     * every frame until clearDebugKey gets the same code.
     */
    public static int debugKeyCode = -1;
    public static ArrayList nodes;
    /**
     * When true, update centres the map on targetEntity and leaves the zoom alone, and render
     * outlines cameraRect.
     */
    public static boolean followTarget = false;
    /**
     * Switches update from followTargetNodes to trackTargetNodes and turns off
     * isTrackingSpecialEntity.
     */
    public static boolean freezeNodeTracking;
    public static boolean isUpdatePaused;
    public static boolean isTrackingSpecialEntity;
    public static DictionaryKeyValue cameraRectsByName;
    public static DictionaryKeyValue camNodesByName;
    public static boolean isLocked;
    public static ArrayList eventListeners;
    public static float lineWidth;

    public static Entity targetEntity;

    public static boolean isActive;

    public static boolean isReady() {
        return (isInitialized && cameraRect != null) && true;
    }

    public static boolean isLocked() {
        return isLocked;
    }

    public static void handleDebugKey(int keyCode) {

        if (!Debug.topLevelDebug)
            return;

        // 104 toggles the node bounds overlay, 105 toggles following the target directly
        switch (keyCode) {
            case 104:
                showNodeBounds = !showNodeBounds;
                break;
            case 105:
                // The overlay is forced on because updateZoom resets followTarget every frame
                // while showNodeBounds is false.
                showNodeBounds = true;
                followTarget = !followTarget;
                break;
            default:
                debugKeyCode = keyCode;
                break;
        }
    }

    public static void clearDebugKey(int keyCode) {
        // Releasing a different key leaves the stored code, so only the held zoom key's release
        // stops the zoom.
        if (keyCode == debugKeyCode)
            debugKeyCode = -1;
    }

    /**
     * Returns the active configuration's killPlayerWhenOutOfScreen value, or -999 when there is no
     * current node or no active configuration.
     */
    public static int getCurrentNodeId(){

        if(currentNode != null){
            if(currentNode.activeConfiguration != null){
                return currentNode.activeConfiguration.killPlayerWhenOutOfScreen;
            }
        }
        return -999;
    }

    /**
     * Does nothing until both nodes and rects have been loaded; initialize calls it before picking
     * the starting node.
     */
    public static void assignAllRects() {
        if (camNodesByName == null || cameraRectsByName == null)
            return;
        for (Iterator it = cameraRectsByName.keyIterator(); it.advance(); ) {
            assignRect((CameraRect) cameraRectsByName.get(it.getCurrent()));
        }
    }

    public static void assignRect(CameraRect cameraRect) {
        String[] belongsTo = cameraRect.parentNodeNames;
        String rectName = cameraRect.rectName;

        // Each listed node gets this rect's scale and top-left, so one rect can serve several
        // nodes.
        for (String boundName : belongsTo) {
            CamNode node = (CamNode) camNodesByName.get(boundName);

            if (node == null)
                GameError.logError("Unable to find parentNode for " + rectName);

            int left = (int)cameraRect.left;
            int top = (int)cameraRect.top;
            int right = (int)cameraRect.right;
            // Width uses the truncated bounds; a rect 800 wide on a 1280-wide screen gives a scale
            // of 1.6.
            float width = right - left, scale = (GameManager.screenWidth) / width;

            node.configuration.camScale = scale;

            // The error is only logged; the assignment still goes ahead, so the last rect assigned
            // to a node wins.
            if(node.configuration.camPosition != null)
                GameError.logError(node.nodeName + " already has it's Rect assigned. Cannot assign " + rectName);

            Debug.logInfo(rectName + "Assigned to " + node.nodeName);

            // camPosition is the rect's top-left corner, not its centre; z comes from the rect's
            // position.
            node.configuration.camPosition = new Point(left , top ,cameraRect.position.z);
        }
    }

    /**
     * Only acts while locked; a default width of 800 and a rect width of 400 give a uniform scale
     * of 2.
     */
    public static void scaleRectToView(Rect rect) {
        if (!isLocked())
            return;

        float a = defaultRect.getWidth();
        float b = rect.getWidth();
        float scale = a / b;
        rect.setUniformScale(scale);
    }


    /**
     * camNodesByName is cleared only after initialize has used it to attach rects, so a later
     * assignAllRects returns without reassigning.
     */
    public static void restart(boolean useTargetEntityPosition) {

        setLocked(false);
        initialize(PolygonMap.getInstance(), useTargetEntityPosition);

        if (camNodesByName != null) {
            camNodesByName.clear();
            camNodesByName = null;
        }
    }

    public static void notifyListeners() {
        // The target is reset to the player before any listener runs, so listeners see the player
        // as target.
        setTargetEntity(ViewGameplay.playerQuery.getPlayer());

        // Listeners run in the order they were added; a null list means none are called.
        for (int i = 0; eventListeners != null && i < eventListeners.size(); i++) {
            ((CameraEventListerner) eventListeners.get(i)).onCameraEvent();
        }
    }

    /**
     * Draws in screen space by subtracting cameraPosition; before initialization only the
     * followTarget outline of cameraRect is drawn.
     */
    public static void render(PolygonSpriteBatch dbg, Point cameraPosition) {

        if (isInitialized == false) {
            if (followTarget) {
                Bitmap.drawRectInt(dbg,
                        cameraRect.getX() - cameraPosition.x, cameraRect.getY() - cameraPosition.y,
                        cameraRect.getWidth(), cameraRect.getHeight(), 0, 0, 255, 255, (int)lineWidth);
            }
        } else {

            if (showNodeBounds && nodes != null) {
                for (int i = 0; i < nodes.size(); i++) {
                    CamNode node = (CamNode) nodes.get(i);
                    node.paint(dbg, cameraPosition);
                }
            }

            if (followTarget) {
                if (cameraRect != null) {
                        Bitmap.drawRectInt(dbg,
                                cameraRect.getX() - cameraPosition.x, cameraRect.getY() - cameraPosition.y,
                                cameraRect.getWidth(), cameraRect.getHeight(), 0, 0, 255, 255, (int)lineWidth);
                }
            }
        }
    }

    public static void renderDebug(PolygonSpriteBatch dbg) {

        // nodes of type 9993 always draw their anchor
        if (currentNode != null && currentNode.ID == 9993) {
            currentNode.paintAnchor(dbg);
        }

        if (!showNodeBounds)
            return;

        // The shown scale is the inverse of the camera zoom, so a zoom of 0.5 shows 2.0.
        Bitmap.drawTextInt(dbg, "Current Scale:" + (1.0f / GameManager.camera.getZoom()), 0, 450, 66, 133, 244, 255);

        if (currentNode != null) {
            currentNode.paintAnchor(dbg);
        }
        if (debugNodeConfig != null) {
            // Draws a grey backing panel at the top left before the debug configuration's lines.
            Bitmap.drawPixelInt(dbg, 0, 0, 200, 150, 195, 195, 195, 200);
            debugNodeConfig.drawDebugLines(dbg, new Point(0, 0), new Point(0, 0), 211, 0, 234, 200);
        }
    }

    /**
     * Only removes it from the ordered list; the entry in camNodesByName stays.
     */
    public static void removeNode(CamNode node) {
        Debug.logInfo("Removing CamNode : " + node.nodeName);
        nodes.remove(node);
    }

    /**
     * Any exception in node selection, entering or cloning, including nodes being null or empty,
     * lands in the catch and leaves the camera uninitialized.
     */
    public static void initialize(PolygonMap map, boolean useTargetEntityPosition) {
        assignAllRects();

        currentMap = map;

        freezeNodeTracking = false;
        followTarget = false;
        // defaultRect is replaced with an empty Rect on each initialize, so a lock from the
        // previous map does not carry over.
        defaultRect = new Rect();
        try {
            currentNode = (CamNode) nodes.get(0);

            // The first node containing the checkpoint position wins; if none contains it, the
            // first node loaded stays current.
            if (useTargetEntityPosition) {

                for (int i = 0; i < nodes.size(); i++) {
                    CamNode node = (CamNode) nodes.get(i);
                    if (node.containsPoint(ViewGameplay.checkpointInfo.getX(), ViewGameplay.checkpointInfo.getY())) {
                        currentNode = node;
                        break;
                    }
                }
            }

            currentNode.enter(null);
            // Cloning right after enter means a cameraRect still null at this point also falls
            // into the fallback.
            previousCameraRect = cameraRect.clone();

            targetEntity = ViewGameplay.playerQuery.getPlayer();
        } catch (Exception e) {
            Debug.logInfo("CAUGHT EXCEPTION");
            e.printStackTrace();
            isInitialized = false;
            // Fallback view is a fixed 800 by 480 rect at the map's current cameraPosition.
            cameraRect = new Rect(map.cameraPosition.x, map.cameraPosition.y, 800, 480);
            return;
        }

        isUpdatePaused = false;
        isInitialized = true;

        // screenOffset is set only once, from the top-left of the first camera rect after a
        // successful initialize.
        if (PolygonMap.screenOffset == null)
            PolygonMap.screenOffset = new Point(getX(), getY());
    }

    public static void reinitialize() {
        // Starts empty collections before a map loads its nodes; cameraRectsByName and the
        // listeners are left as they are.
        nodes = new ArrayList();
        camNodesByName = new DictionaryKeyValue();
        freezeNodeTracking = false;
        currentNode = null;
    }

    public static void resumeUpdates() {
        isUpdatePaused = false;
    }

    /**
     * Ignored while the entity editor is active; needs debugNodeConfig, currentNode and
     * previousCameraRect to exist.
     */
    public static void focusOnRect(Rect cameraRectToFollow) {
        if(DebugEntityEditor.isEditing) return;
        // Copying into both rects makes the previous and current rects equal at the focused rect.
        cameraRect.copyFrom(cameraRectToFollow);
        previousCameraRect.copyFrom(cameraRectToFollow);
        final float camScale = GameManager.screenWidth / cameraRectToFollow.getWidth();
        debugNodeConfig.camScale = camScale;
        currentNode.zoomScale = debugNodeConfig.camScale;

        // Centres the screen on the rect: x 1000 and width 1600 on an 800-wide screen give a
        // cameraPosition.x of 1000 + 800 - 400 = 1400, and a zoom of 0.5.
        currentMap.cameraPosition.x = (int) (cameraRectToFollow.getX() + cameraRectToFollow.getWidth() / 2 - GameManager.screenWidth / 2);
        currentMap.cameraPosition.y = (int) (cameraRectToFollow.getY() + cameraRectToFollow.getHeight() / 2 - GameManager.screenHeight / 2);

        final float scale = (GameManager.screenWidth) / cameraRectToFollow.getWidth();
        GameManager.camera.setZoom(scale);
    }

    public static void setCurrentNode(CamNode camNode) {
        currentNode = camNode;
    }

    public static void setTargetEntity(Entity e) {
        targetEntity = e;
    }

    public static void setLocked(boolean b) {
        isLocked = b;
        // Locking snapshots the current bounds into defaultRect; unlocking leaves the old snapshot
        // in place.
        if(isLocked) copyBoundsTo(defaultRect);
    }

    public static void playEffect(int effectID,float duration, int intensity) {
        // Passes its arguments in order to playEffectInternal, with isSpecialPriority false.
        playEffectInternal(effectID,duration,intensity,false);
    }

    public static void playEffectInternal(int effectID,float priority,int duration,boolean isSpecialPriority)
    {
        // Hands the effect ID and the two values to the camera's onSpineEventFloat.
        GameManager.camera.onSpineEventFloat(effectID,priority,duration);
    }

    public static void showText(int textID,int textPriority,String text)
    {
        GameManager.camera.onSpineEventString(textID,textPriority,text);
    }

    public static void showDefaultText(int priority,String text)
    {
        // Uses its priority argument as the text ID and a fixed textPriority of 1.
        showText(priority,1,text);
    }

    public static void pauseUpdates() {
        isUpdatePaused = true;
    }

    public static void updateZoom() {
        // followTarget survives only while the bounds overlay is on.
        if (!showNodeBounds)
            followTarget = false;
        // Keeps debug outlines a steady width on screen: zoom 0.5 gives 4, and any zoom above 2
        // truncates to 0.
        lineWidth = (int)(2.0f/GameManager.camera.getZoom());

        // debug keys 107 and 108 zoom out and in
        if (debugKeyCode != -1 && Debug.topLevelDebug) {
            float scale = GameManager.camera.getZoom();
            switch (debugKeyCode) {
                case 107:
                    followTarget = true;
                    // The zoom changes by 1% per frame while the key is held, compounding: about
                    // 0.99^60 ≈ 0.55 after 60 frames.
                    GameManager.camera.setZoom(scale * 0.99f);
                    break;
                case 108:
                    followTarget = true;
                    GameManager.camera.setZoom(scale * 1.01f);
                    break;
            }
        }
    }

    /**
     * Casts every node to LevelSelectNode, so the node list must hold only level-select nodes when
     * this runs.
     */
    public static void updateLevelSelectNodes(int areaId, boolean playHighlightAnimation) {
        for (int i = 0; i < nodes.size(); i++) {
            LevelSelectNode node = ((LevelSelectNode) nodes.get(i));

            if (node.areaId == areaId)
                node.enter(getCurrentNode());

            if (playHighlightAnimation) {
                // lerpProgress is shared by all nodes, so setting it once per loop pass affects
                // every node.
                CamNode.lerpProgress = 1.0f;
            }
        }
    }

    /**
     * Plain camera nodes may not carry belongsTo; only teleport nodes use it to become exit nodes,
     * so its presence is logged as an error.
     */
    public static CamNode addCamNode(float[] boundingBox, DictionaryKeyValue nodeKvp) {
        if (nodes == null)
            nodes = new ArrayList();

        String name = (String) nodeKvp.get("name");
        String temp = (String) nodeKvp.get("attributes");
        DictionaryKeyValue attributes = Utility.parseKeyValueMap(Utility.splitSafe(temp, ";"), "=");

        CamNode node = new CamNode(name, new Point(boundingBox[0], boundingBox[1],boundingBox[2]), nodeKvp, attributes);
        nodes.add(node);

        if (camNodesByName == null) {
            camNodesByName = new DictionaryKeyValue();
        }

        // A duplicate name replaces the earlier entry in camNodesByName, but both nodes stay in
        // the list.
        camNodesByName.put(name, node);

        if (attributes.containsKey("belongsTo"))
            GameError.logError("Only teleport node can become exit node. " + node.nodeName + " is not a teleportnode");

        return node;
    }

    public static void addEventListener(CameraEventListerner listener) {
        if (eventListeners == null)
            eventListeners = new ArrayList();

        eventListeners.add(listener);
    }

    /**
     * Unlike releaseResources, only the target entity is deallocated here; everything else just
     * loses its reference, and cameraRect is kept.
     */
    public static void deallocate() {

        if (eventListeners != null)
            eventListeners.clear();

        eventListeners = null;

        if (camNodesByName != null)
            camNodesByName.clear();

        camNodesByName = null;

        currentMap = null;
        currentNodeConfig = null;
        debugNodeConfig = null;
        currentNode = null;

        if (targetEntity != null) {
            targetEntity.deallocateEntity();
        }

        targetEntity = null;

        nodes = null;
        cameraRectsByName = null;
    }

    /**
     * boundName must name a loaded node; an existing exit node is logged and then replaced.
     */
    public static void assignExitNode(String boundName, TeleportNode node) {
        CamNode camNode = (CamNode) camNodesByName.get(boundName);
        if (camNode.configuration.camNode != null)
            GameError.logError(camNode.nodeName + " already has exit node (" + camNode.configuration.camNode.nodeName + ") assigned. Cannot assign " + node.nodeName);

        camNode.configuration.camNode = node;
        Debug.logInfo(node.nodeName + " assigned to " + camNode.nodeName + " as exit node");
    }

    /**
     * Same registration as addCamNode, but without the belongsTo check.
     */
    public static CamNode addLevelSelectNode(float[] boundingBox, DictionaryKeyValue nodeKvp) {

        if (nodes == null)
            nodes = new ArrayList();

        String name = (String) nodeKvp.get("name");
        String temp = (String) nodeKvp.get("attributes");
        DictionaryKeyValue attributes = Utility.parseKeyValueMap(Utility.splitSafe(temp, ";"), "=");
        LevelSelectNode node = new LevelSelectNode(name, new Point(boundingBox[0], boundingBox[1],boundingBox[2]), nodeKvp, attributes);
        nodes.add(node);

        if (camNodesByName == null) {
            camNodesByName = new DictionaryKeyValue();
        }

        camNodesByName.put(name, node);

        return node;
    }

    public static TeleportNode addTeleportNode(float[] boundingBox, DictionaryKeyValue nodeKvp) {

        if (nodes == null)
            nodes = new ArrayList();

        String name = (String) nodeKvp.get("name");
        String temp = (String) nodeKvp.get("attributes");
        DictionaryKeyValue attributes = Utility.parseKeyValueMap(Utility.splitSafe(temp, ";"), "=");

        TeleportNode node = new TeleportNode(name, new Point(boundingBox[0], boundingBox[1],boundingBox[2]), nodeKvp, attributes);
        nodes.add(node);

        if (camNodesByName == null) {
            camNodesByName = new DictionaryKeyValue();
        }

        camNodesByName.put(name, node);

        // Here belongsTo is a single node name, not a comma-separated list as for camera rects.
        if (attributes.containsKey("belongsTo")) {
            assignExitNode((String) attributes.get("belongsTo"), node);
        }
        return node;
    }

    public static boolean isPaused() {
        return isUpdatePaused;
    }

    public static void addCameraRect(float[] arr, DictionaryKeyValue nodeKvp) {
        if (cameraRectsByName == null)
            cameraRectsByName = new DictionaryKeyValue();

        CameraRect camRect = new CameraRect(arr, nodeKvp);

        // Rects are keyed by name, so a second rect with the same name replaces the first before
        // assignAllRects runs.
        cameraRectsByName.put(camRect.rectName, camRect);
    }

    /**
     * While currentNode still overlaps the view and target, only it updates; otherwise its
     * visiting state is cleared and each overlapping node, in list order, gets followNode with the
     * current node.
     */
    public static void followTargetNodes() {
        if (nodes == null)
            return;

        if (currentNode.overlaps(cameraRect, targetEntity.position)) {
            currentNode.onUpdate();
            return;
        }

        if (currentNode.visiting)
            currentNode.clearVisiting();

        for (int i = 0; i < nodes.size(); i++) {
            CamNode node = (CamNode) nodes.get(i);
            if (node.overlaps(cameraRect, targetEntity.position)) {
                node.followNode(currentNode);
            }
        }
    }

    /**
     * Unlike followTargetNodes, it goes on to the visiting reset and overlap scan even after
     * updating a currentNode that still overlaps.
     */
    public static void trackTargetNodes() {
        if (nodes == null)
            return;

        if (currentNode.overlaps(cameraRect, targetEntity.position)) {
            currentNode.onUpdate();
        }

        if (currentNode.visiting)
            currentNode.clearVisiting();

        for (int i = 0; i < nodes.size(); i++) {
            CamNode node = (CamNode) nodes.get(i);
            if (node.overlaps(cameraRect, targetEntity.position)) {
                node.followNode(currentNode);
            }
        }
    }

    /**
     * Linear, case-insensitive search returning the first match or null; nodes must be non-null.
     */
    public static CamNode findNodeByName(String nodeName) {

        for (int i = 0; i < nodes.size(); i++) {
            if (nodeName.equalsIgnoreCase(((CamNode) nodes.get(i)).nodeName))
                return (CamNode) nodes.get(i);
        }

        return null;
    }

    public static float getCenterX() {
        return (cameraRect.left + cameraRect.right) / 2;
    }

    public static float getCenterY() {
        return (cameraRect.top + cameraRect.bottom) / 2;
    }

    public static void copyBoundsTo(Rect rect) {
        rect.copyFrom(cameraRect);
    }

    public static float getBottom() {
        return cameraRect.bottom;
    }

    public static float getHeight() {
        return cameraRect.getHeight();
    }

    public static float getLeft() {
        return getX();
    }

    /**
     * Right edge is derived from left plus width rather than read from the rect.
     */
    public static float getRight() {
        return getX() + getWidth();
    }

    public static float getTop() {
        return cameraRect.top;
    }

    public static float getWidth() {
        return cameraRect.getWidth();
    }

    public static float getX() {
        return cameraRect.left;
    }

    public static float getY() {
        return cameraRect.top;
    }

    public static CamNode getCurrentNode() {
        return currentNode;
    }

    public static Entity getTargetEntity() {
        return targetEntity;
    }

    public static void update() {

        if (currentMap == null)
            return;

        // Recorded before the pause check, so while paused the last and current positions are
        // equal.
        currentMap.lastCameraPosition.x = currentMap.cameraPosition.x;
        currentMap.lastCameraPosition.y = currentMap.cameraPosition.y;

        if (Debug.topLevelDebug) {
            DebugScreenDisplay.logFillStat("cam scale", GameManager.camera.getZoom());
        }

        if (isUpdatePaused)
            return;

        updateZoom();

        // With no freeze and no target this is false; with a freeze it is false; otherwise it is
        // true only for target IDs 100 and 1010.
        if (!freezeNodeTracking && targetEntity == null)
            isTrackingSpecialEntity = false;
        else
            isTrackingSpecialEntity = freezeNodeTracking ? false : (targetEntity.ID == 100 || targetEntity.ID == 1010);


        // Fallback view puts the target at the horizontal centre and 85% of the way down; with
        // screenHeight 480 the top sits 408 above the target.
        if (isInitialized == false || DebugFreeScroller.scrolling) {
            if (targetEntity == null)
                targetEntity = ViewGameplay.playerQuery.getPlayer();

            PolygonMap.getInstance().cameraPosition.x = targetEntity.position.x - GameManager.screenWidth * 0.5f;
            PolygonMap.getInstance().cameraPosition.y = targetEntity.position.y - GameManager.screenHeight * 0.85f;

            // cameraRect is replaced with a screen-sized rect each frame in this mode.
            cameraRect = new Rect(PolygonMap.getInstance().cameraPosition.x, PolygonMap.getInstance().cameraPosition.y, GameManager.screenWidth, GameManager.screenHeight);
            return;
        }

        if (!freezeNodeTracking)
            followTargetNodes();
        else
            trackTargetNodes();

        // Taken after node selection but before currentNode.update moves the rect.
        previousCameraRect.copyFrom(cameraRect);
        currentNode.update();
        if (!followTarget) {
            if (DebugEntityEditor.isEditing)
                return;

            // Centres the screen on the rect and zooms so its width fills screenWidth; with a width
            // of 1600 and a screenWidth of 800, the scale is 0.5.
            currentMap.cameraPosition.x = (cameraRect.getX() + cameraRect.getWidth() / 2 - GameManager.screenWidth / 2);
            currentMap.cameraPosition.y = cameraRect.getY() + cameraRect.getHeight() / 2 - GameManager.screenHeight / 2;

            final float scale = (GameManager.screenWidth) / cameraRect.getWidth();
            GameManager.camera.setZoom(scale);
        } else {
            // Follow mode centres on the target and keeps whatever zoom the debug keys set.
            currentMap.cameraPosition.x = (targetEntity.position.x - GameManager.screenWidth / 2);
            currentMap.cameraPosition.y = targetEntity.position.y - GameManager.screenHeight / 2;
        }
    }

    /**
     * Disposes nodes reached through camNodesByName, then currentNode, then the list, so a node in
     * more than one can get dispose more than once.
     */
    public static void releaseResources() {

        if (camNodesByName != null) {
            for (Iterator it = camNodesByName.keyIterator(); it.advance(); ) {
                if (camNodesByName.get(it.getCurrent()) != null)
                    ((CamNode) camNodesByName.get(it.getCurrent())).dispose();
            }

            camNodesByName.clear();
        }

        camNodesByName = null;

        if (currentMap != null)
            currentMap.dispose();

        currentMap = null;

        if (currentNodeConfig != null)
            currentNodeConfig.deallocate();

        currentNodeConfig = null;

        if (debugNodeConfig != null)
            debugNodeConfig.deallocate();

        debugNodeConfig = null;

        if (currentNode != null)
            currentNode.dispose();

        currentNode = null;
        if (cameraRect != null)
            cameraRect.finishUpdate();
        cameraRect = null;
        if (previousCameraRect != null)
            previousCameraRect.finishUpdate();
        previousCameraRect = null;

        if (targetEntity != null)
            targetEntity._deallocateClass();

        targetEntity = null;

        if (nodes != null) {
            for (int i = 0; i < nodes.size(); i++) {
                if (nodes.get(i) != null) {
                    ((CamNode) nodes.get(i)).dispose();
                }
            }
            nodes.clear();
        }

        nodes = null;
        cameraRectsByName = null;
    }

    /**
     * Always starts at the first node loaded, ignoring the checkpoint position.
     */
    public static void setupCameraForMap(PolygonMap map) {
        initialize(map, false);
    }
}
