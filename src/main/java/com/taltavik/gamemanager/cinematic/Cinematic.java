/*
 * Plays a timeline snippet over a set of named map actors. After all map objects exist it reads
 * the snippet JSON, resolves each actor by name, and stores one EntityTimeLineManager on each
 * actor under this entity's UID. Activation joins CinematicManager's active list and fills
 * pendingActors. Each actor's onActorFinished call removes it from that set. When the set empties,
 * one loop is consumed and the actors either restart or the cinematic deactivates. Switch events
 * drive activation, deactivation, reverse, pause and resume, while update advances the decorations
 * this cinematic owns and widens its bounds to cover them.
 */
package com.taltavik.gamemanager.cinematic;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.newgameproject.CameraObject;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class Cinematic extends Entity {
    /**
     * World-space bounds built from position plus boundsOffsets; update can only widen them, and
     * updateFromParent shifts them.
     */
    public float right, left, top, bottom;
    /**
     * Entities resolved from the snippet; null until loadSnippet finds the snippet file, which is
     * why activate, deactivate, reset and stopSoundsOnSleep check for null.
     */
    public ArrayList<Entity> actors;
    /**
     * Subset of actors whose updateEntity is called from this cinematic's update.
     */
    public ArrayList<Entity> updatableActors;
    /**
     * Longest timeline duration among actors, set by computeDuration and refreshDuration.
     */
    public float duration;
    /**
     * Instance id of the timeline that supplied the current duration.
     */
    public int currentFrame;

    //basic cinematic properties.
    public int loopCount;
    /**
     * Loops left in this activation; restored to loopCount by reset and decremented each time
     * every pending actor has finished.
     */
    public int remainingLoops;
    /**
     * True when the property map has an "activate" key, whatever its value;
     * CinematicManager.updateActive then updates this cinematic only while its bounds overlap the
     * update rect.
     */
    public boolean activateOnLoad;
    /**
     * Set by CinematicManager.selectAt; makes drawBounds use green lines.
     */
    public boolean selected;

    public boolean active = false;
    public String trigger;
    /**
     * Negated by reverse, which then notifies every actor through onCinematicReversed.
     */
    public int direction = 1;
    /**
     * Guards _deallocateClass against re-entry while it tears down actors.
     */
    public boolean deallocated = false;

    /**
     * Offsets from position in the order left, top, right, bottom.
     */
    public float[] boundsOffsets;

    public DictionaryKeyValue<String, Object> properties;
    /**
     * Used as a set of actors still running the current pass; the value is always 1.
     */
    public DictionaryKeyValue<Entity, Integer> pendingActors;
    public PolygonMap map;
    /**
     * Maps snippet actor names, with single quotes stripped, to their entities.
     */
    public DictionaryKeyValue<String, Entity> actorsByName;

    /**
     * loopCount is parsed from the "loopCount" property and defaults to 1; a non-numeric string
     * throws NumberFormatException. Example: position (100, 50) with offsets (-10, -20, 30, 40)
     * gives left 90, top 30, right 130, bottom 90.
     */
    public Cinematic(String name, float[] position, float[] boundsOffsets, DictionaryKeyValue<String, Object> prps, PolygonMap map, EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        this.name = name;
        this.position = new Point(position[0], position[1]);
        this.boundsOffsets = boundsOffsets;
        this.properties = prps;
        this.map = map;

        loopCount = Integer.parseInt((String) prps.getOrDefault("loopCount", "1"));
        activateOnLoad = prps.containsKey("activate");

        remainingLoops = loopCount;

        left = position[0] + boundsOffsets[0];
        top = position[1] + boundsOffsets[1];
        right = position[0] + boundsOffsets[2];
        bottom = position[1] + boundsOffsets[3];

        // actors stays null here and is filled by loadSnippet.
        pendingActors = new DictionaryKeyValue<>();
    }

    /**
     * Sets the direction of each actor's timeline for this cinematic to 0; requires loadSnippet to
     * have filled actors.
     */
    private void pauseTimelines() {
        Debug.logInfo("pause cinematic: " + name);
        for (int i = 0; i < actors.size(); i++) {
            Entity actor = actors.get(i);
            EntityTimeLineManager timeline = actor.entityTimeLineManagerCollection.get(getUID());

            timeline.direction = 0;
        }
    }

    /**
     * Sets each actor's timeline direction back to 1, so a reversed pass resumes forward at the
     * timeline level.
     */
    private void resumeTimelines() {
        Debug.logInfo("resume cinematic: " + name);
        for (int i = 0; i < actors.size(); i++) {
            Entity actor = actors.get(i);
            EntityTimeLineManager timeline = actor.entityTimeLineManagerCollection.get(getUID());

            timeline.direction = 1;
        }
    }

    /**
     * Returns early if already active or if no snippet was loaded. Otherwise it joins the active
     * list, notifies each actor, and refills pendingActors so the pass waits for every actor.
     * active is set last, so actors still see it as false inside onCinematicStarted.
     */
    public void activate() {
        if (active) {
            Debug.logInfo("Cinematic " + name + " is Already Active");
            return;
        }

        Debug.logInfo("Activate Cinematic: " + name);
        if (actors == null) {
            return;
        }
        CinematicManager.addActive(this);

        for (int i = 0; i < actors.size(); i++) {
            actors.get(i).onCinematicStarted(this);
        }

        resetPendingActors();
        active = true;
    }

    /**
     * The trigger is stored even when activate returns early.
     */
    public void activateWithTrigger(String trigger) {
        this.trigger = trigger;
        activate();
    }

    /**
     * Starts from the lowest int value so any actor's duration replaces it; because of <=, ties go
     * to the later actor's instance id. Example: durations 2.0 and 3.5 give duration 3.5 and the
     * second actor's id. With no actors, duration stays at that sentinel.
     */
    public void computeDuration() {

        duration = -2147483648;
        for (int i = 0; i < actors.size(); i++) {
            if (duration <= actors.get(i).entityTimeLineManagerCollection.get(getUID()).duration) {
                duration = actors.get(i).entityTimeLineManagerCollection.get(getUID()).duration;
                currentFrame = actors.get(i).entityTimeLineManagerCollection.get(getUID()).getInstanceId();
            }
        }
    }

    /**
     * The snippet path is the current level folder during gameplay, or otherwise "maps/GUI/" plus
     * the map path between "GUI/" and its last slash. The method returns with actors still null
     * when the bundle file is unavailable.
     */
    public final void loadSnippet() {
        String path;
        if (GameManager.currentView instanceof ViewGameplay) {
            path = LevelInfo.getLevelFolderPath(LevelInfo.getCurrentLevel());
        } else {
            String fullMapPath = entityMapInfo.mapPath;
            // Example: "maps/GUI/menu/main.json" yields the relative path "menu", giving
            // "maps/GUI/menu".
            String relativePath = fullMapPath.substring(fullMapPath.indexOf("GUI") + 4, fullMapPath.lastIndexOf("/"));
            path = "maps/GUI/" + relativePath;
        }

        if (AssetsBundleManager.isBundleUnavailable(path + "/Snippets/" + name + ".json")) {
            return;
        }

        FileHandle file = AssetsBundleManager.getBundleFile(path + "/Snippets/" + name + ".json");
        JsonValue snippetJsonValue = new JsonReader().parse(file);
        actorsByName = new DictionaryKeyValue<>();
        actors = new ArrayList<>();
        updatableActors = new ArrayList<>();

        // Each entry under "actors" is keyed by actor name. Names missing from
        // PolygonMap.entitiesByName are skipped, except names containing GUI_Button_Collider,
        // which resolve through findButtonCollider.
        for (int i = 0; i < snippetJsonValue.get("actors").size; i++) {
            JsonValue actorJsonValue = snippetJsonValue.get("actors").get(i);
            String actorName = actorJsonValue.name.replaceAll("'", "");
            Entity actor = (Entity) PolygonMap.entitiesByName.get(actorName);
            if (actor == null && actorName.contains("GUI_Button_Collider")) {
                actor = findButtonCollider(actorName);
            }
            if (actor != null) {
                actorsByName.put(actorName, actor);
                actors.add(actor);

                // Both scale values are parsed for every actor, so a missing or bad value throws
                // even when the branch below ignores them.
                float sx = Float.parseFloat(actorJsonValue.get("setup").get("scale").getString("x"));
                float sy = Float.parseFloat(actorJsonValue.get("setup").get("scale").getString("y"));

                // Only DecorationPolygon and CameraObject actors take the snippet's setup scale
                // and rotation; all others are reset to unit scale and zero rotation.
                if (actor instanceof DecorationPolygon || actor instanceof CameraObject) {
                    actor.setUpScale.x = sx;
                    actor.setUpScale.y = sy;
                    actor.setUpRotation.z = Float.parseFloat(actorJsonValue.get("setup").get("rotation").getString("z"));
                } else {
                    actor.setUpScale.x = 1.0f;
                    actor.setUpScale.y = 1.0f;
                    actor.setUpRotation.z = 0.0f;
                }

                // The pause, resume and duration methods find this timeline through the actor's
                // collection under this UID.
                EntityTimeLineManager entity = EntityTimeLineManager.fromJson(actorJsonValue, this, actor);

                actor.addCinematicData(getUID(), entity);

                // decorations that this cinematic updates itself
                if (actor instanceof DecorationAnimation && actor.ID != 99914 && actor.ID != 99915 ||
                        actor instanceof DecorationImage || !(actor instanceof DecorationPolygonMoving) && actor instanceof DecorationPolygon) {
                    updatableActors.add(actor);
                }
                Debug.logInfo("actorJsonValue " + actorName + " added for node " + name);
            }
        }

        // Duration is computed before activateOnLoad may start playback.
        computeDuration();

        if (activateOnLoad) {
            activate();
        }
        Debug.logInfo("Cinematic duration " + duration);
    }

    /**
     * Reset and removal from the active list run even when no snippet was loaded; actors are then
     * notified of the finish.
     */
    public void deactivate() {
        Debug.logInfo("Deactivate cineamtic: " + this);
        reset();
        CinematicManager.removeActive(this);
        if (actors == null) {
            return;
        }
        for (int i = 0; i < actors.size(); i++) {
            actors.get(i).onCinematicFinished(this);
        }
    }

    /**
     * Draws a two-segment line from the cinematic to each actor, split at their midpoint, with
     * each half in a different colour; requires actorsByName to be loaded.
     */
    public final void drawActorLinks(PolygonSpriteBatch spriteBatch, Point offset) {
        Object[] actorsByName2 = actorsByName.values();

        for (int i = 0; i < actorsByName2.length; i++) {
            Entity entity = (Entity) actorsByName2[i];

            float cx = (entity.position.x + position.x) / 2;
            float cy = (entity.position.y + position.y) / 2;

            Bitmap.drawLineSegment(spriteBatch, position.x - offset.x, position.y - offset.y, cx - offset.x, cy - offset.y, 3, 194, 66, 244, 255);
            Bitmap.drawLineSegment(spriteBatch, cx - offset.x, cy - offset.y, entity.position.x - offset.x, entity.position.y - offset.y, 3, 64, 6, 86, 255);
        }
    }

    /**
     * Returns the entity named by the belongsTo property of the first collision polygon whose
     * layer name equals actorName, or null when none matches.
     */
    public final Entity findButtonCollider(String actorName) {
        for (int i = 0; i < PolygonMap.getInstance().collisionPolys.size(); i++) {
            CollisionPoly poly = (CollisionPoly) PolygonMap.getInstance().collisionPolys.get(i);
            if (poly.layerName.equals(actorName)) {
                String belongsTo = (String) poly.properties.get("belongsTo");
                return (Entity) PolygonMap.entitiesByName.get(belongsTo);
            }
        }

        return null;
    }

    @Override
    public void onCreatedAllObjects() {
        // Snippet loading waits for this call because actors are looked up by name and must
        // already exist.
        loadSnippet();
    }

    /**
     * Called as each actor ends its pass. When the last pending actor finishes, one loop is
     * consumed. With loopCount 2, the first completion restarts the actors and the second
     * deactivates. A loopCount of 0 or below never reaches 0 here, so the actors keep restarting.
     */
    public void onActorFinished(Entity actor, EntityTimeLineManager entityTimeLineManager) {
        pendingActors.remove(actor);

        if (pendingActors.size() == 0) {
            remainingLoops--;

            if (remainingLoops == 0) {
                deactivate();
            } else {
                startActors();
            }
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String event, String triggerData) {
        // Any event name containing "activate" is handled; triggerData "0" or "0.0" deactivates,
        // and any other value activates.
        if (event.contains("activate")) {
            if (triggerData.equals("0.0") || triggerData.equals("0")) {
                deactivate();
            } else {
                activate();
            }
        }
    }

    @Override
    public void _deallocateClass() {
        if (deallocated) {
            return;
        }
        deallocated = true;

        // The same actor can sit in actorsByName, actors and updatableActors, so its
        // _deallocateClass may run more than once below.
        properties = null;

        if (actorsByName != null) {
            Iterator<String> it = actorsByName.keyIterator();
            while (it.advance()) {
                if (actorsByName.get(it.getCurrent()) != null)actorsByName.get(it.getCurrent())._deallocateClass();
            }
            actorsByName.clear();
        }
        actorsByName = null;

        if (actors != null) {
            for (int i = 0; i < actors.size(); i++) {
                if (actors.get(i) != null)actors.get(i)._deallocateClass();
            }
            actors.clear();
        }
        actors = null;

        if (updatableActors != null) {
            for (int i = 0; i < updatableActors.size(); i++) {
                if (updatableActors.get(i) != null)updatableActors.get(i)._deallocateClass();
            }
            updatableActors.clear();
        }
        updatableActors = null;

        if (map != null) {
            map.dispose();
        }
        map = null;

        super._deallocateClass();

        deallocated = false;
    }

    /**
     * Same selection as computeDuration, but each timeline recomputes its own duration first.
     */
    public void refreshDuration() {
        duration = -2147483648;
        for (int i = 0; i < actors.size(); i++) {
            actors.get(i).entityTimeLineManagerCollection.get(getUID()).refreshDuration();

            if (duration <= actors.get(i).entityTimeLineManagerCollection.get(getUID()).duration) {
                duration = actors.get(i).entityTimeLineManagerCollection.get(getUID()).duration;
                currentFrame = actors.get(i).entityTimeLineManagerCollection.get(getUID()).getInstanceId();
            }
        }
    }

    /**
     * Marks every actor as pending for a new pass.
     */
    public final void resetPendingActors() {
        pendingActors.clear();
        for (int i = 0; i < actors.size(); i++) {
            pendingActors.put(actors.get(i), 1);
        }
    }

    /**
     * Removes the actor from the cinematic and from the pending set of a running pass.
     */
    public void removeActor(Entity actor) {
        // Removing the last pending actor here does not run the loop handling in onActorFinished.
        actors.remove(actor);
        if (active) {
            pendingActors.remove(actor);
        }
    }

    @Override
    public void drawBounds(PolygonSpriteBatch spriteBatch, Point offset) {
        // The name is drawn above the box. Unselected bounds use one colour per edge; selected
        // bounds are all green.
        Bitmap.drawTextAt(spriteBatch, name, left, top + Bitmap.getFontHeight(), offset);
        if (!selected) {
            Bitmap.drawLineSegment(spriteBatch, left - offset.x, top - offset.y, left - offset.x, bottom - offset.y, 3, 255, 255, 0, 255);
            Bitmap.drawLineSegment(spriteBatch, right - offset.x, top - offset.y, right - offset.x, bottom - offset.y, 3, 255, 150, 0, 255);
            Bitmap.drawLineSegment(spriteBatch, right - offset.x, top - offset.y, left - offset.x, top - offset.y, 3, 64, 224, 208, 255);
            Bitmap.drawLineSegment(spriteBatch, right - offset.x, bottom - offset.y, left - offset.x, bottom - offset.y, 3, 0, 0, 255, 255);
        } else {
            Bitmap.drawLineSegment(spriteBatch, left - offset.x, top - offset.y, left - offset.x, bottom - offset.y, 3, 0, 255, 0, 255);
            Bitmap.drawLineSegment(spriteBatch, right - offset.x, top - offset.y, right - offset.x, bottom - offset.y, 3, 0, 255, 0, 255);
            Bitmap.drawLineSegment(spriteBatch, right - offset.x, top - offset.y, left - offset.x, top - offset.y, 3, 0, 255, 0, 255);
            Bitmap.drawLineSegment(spriteBatch, right - offset.x, bottom - offset.y, left - offset.x, bottom - offset.y, 3, 0, 255, 0, 255);
        }
    }

    /**
     * Restarts every actor for the next loop. Unlike activate, it sets isCinematicPlaying and
     * leaves the active list and active flag unchanged.
     */
    public void startActors() {
        for (int i = 0; i < actors.size(); i++) {
            Entity actor = actors.get(i);
            actor.isCinematicPlaying = true;
            actor.onCinematicStarted(this);
        }
        resetPendingActors();
    }

    /**
     * Flips the sign of direction, so two calls restore it.
     */
    public void reverse() {
        direction = -direction;
        for (int i = 0; i < actors.size(); i++) {
            actors.get(i).onCinematicReversed(this);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 Switch, String event, float value) {
        // Substring checks run in order, so any event name containing "activate" takes the first
        // branch. A value of 0 deactivates and anything else activates.
        if (event.contains("activate")) {
            if (value != 0) {
                activate();
            } else deactivate();
        } else if (event.contains("reverse")) {
            reverse();
        } else if (event.contains("pause")) {
            pauseTimelines();
        } else if (event.contains("resume")) {
            resumeTimelines();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point p) {
        // Text overlays appear only with top-level debug on and the entity editor closed; bounds
        // and actor links appear only with collision debugging on.
        if (Debug.topLevelDebug && !DebugEntityEditor.isActive) {
            Bitmap.drawTextAt(spriteBatch, "Direction:" + direction, position.x, position.y + 25, p);
            String status = active ? "on " : "off ";
            Bitmap.drawTextAt(spriteBatch, status, position.x, position.y + 50, p);
        }
        if (Debug.collisionsAndPaths) {
            drawBounds(spriteBatch, p);
            drawActorLinks(spriteBatch, p);
        }
    }

    @Override
    public void animationEvent(int trackIdx, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIdx) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void reset() {
        // Restores loops, pending set and active flag without notifying actors or leaving the
        // active list; deactivate adds those steps.
        remainingLoops = loopCount;
        if (actors != null) {
            resetPendingActors();
        }
        active = false;
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void setKeepAlive() {
        // Missing attribute defaults to keep-alive; any value other than "true" (ignoring case)
        // gives false.
        keepAlive = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("keepAlive","true"));
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Map type 100 bypasses the overlap test entirely.
        if (PolygonMap.getInstance().mapType == 100) {
            return true;
        }

        // Strict overlap: bounds that only touch the rect's edge fail, e.g. right 130 against
        // rect.left 130.
        return left < rect.right &&
                right > rect.left &&
                top < rect.bottom &&
                bottom > rect.top;
    }

    @Override
    public void stopSoundsOnSleep() {
        // Forwards the sleep sound stop to every actor; does nothing before a snippet is loaded.
        if (actors == null) {
            return;
        }
        for (int i = 0; i < actors.size(); i++) {
            actors.get(i).stopSoundsOnSleep();
        }
    }

    @Override
    public void update() {
        // Does nothing until loadSnippet has run.
        if (updatableActors == null) {
            return;
        }
        for (int i = 0; i < updatableActors.size(); i++) {
            Entity actor = updatableActors.get(i);
            actor.updateEntity();
            // Actors with ID 99913 or 9991 are recorded in the map's updatedThisFrame table by
            // UID.
            if (actor.ID == 99913 || actor.ID == 9991) {
                PolygonMap.getInstance().updatedThisFrame.put(actor.UID, 1);
            }

            // Min and max only grow the bounds, so shouldUpdateObject keeps covering wherever the
            // actors have moved.
            left = Math.min(left, actor.getLeftWithParallax());
            right = Math.max(right, actor.getRightWithParallax());
            top = Math.min(top, actor.getTopWithParallax());
            bottom = Math.max(bottom, actor.getBottomWithParallax());

            // Actors whose bounds lie inside the paint rect are queued on the map as dynamic
            // entities.
            if (actor.areObjectBoundsInsideRect(PolygonMap.paintRect))
                map.addDynamicEntity(actor);
        }
    }

    @Override
    public void updateFromParent(float deltaX, float deltaY, float deltaAngle, float sin, float cos) {
        // Only the parent's translation is applied to the bounds; deltaAngle leaves them
        // unchanged.
        super.updateFromParent(deltaX, deltaY, deltaAngle, sin, cos);
        left += deltaX;
        right += deltaX;
        top += deltaY;
        bottom += deltaY;
    }
}
