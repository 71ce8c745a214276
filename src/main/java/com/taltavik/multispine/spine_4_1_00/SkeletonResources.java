/*
 * Loads a skeleton's atlas and data, as JSON or binary, from one folder, then scans the event keys
 * of every animation and parses selected events into SpineEventData entries. Each parsed event
 * gets a new float key counting up from 2000; the key is stored in eventDataMap and written into
 * the event's float value, so the event then names its own map entry. Sound id groups marked
 * stopOnAnimChange or continuePlaying are collected into triggerIndices under keys 1 and 2.
 * dispose releases the atlas and drops every reference, and load can fill them again.
 */
package com.taltavik.multispine.spine_4_1_00;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Animation;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Event;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonBinary;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonJson;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

public class SkeletonResources {

    public DictionaryKeyValueTyped eventDataMap;
    public TextureAtlas atlas;
    public SkeletonData skeletonData;
    public String path;
    public DictionaryKeyValueTyped triggerIndices;


    public SkeletonResources(String path, float scale, boolean isJson, boolean loadcallback) {
        load(path, scale, isJson, loadcallback);
    }

    /**
     * Files are looked up as the folder plus "skeleton" and an extension: "chars/hero" gives
     * "chars/hero/skeleton.atlas" and then ".json" or ".skel".
     */
    public final void load(String path, float scale, boolean isJson, boolean loadcallback) {
        Debug.log("LOADING: " + path);
        if (!path.endsWith("/")) {
            path += "/";
        }
        // A zero scale is only logged; loading goes on with it.
        if (scale == 0) {
            Debug.log("Scale is 0 for skeleton :" + path);
        }
        String skeletonName = path + "skeleton";
        atlas = Bitmap.loadAtlas(skeletonName + ".atlas");
        // The scale is set before reading because the readers apply it while building the data.
        if (isJson) {
            SkeletonJson json = new SkeletonJson(atlas);
            json.setScale(scale);
            SkeletonData jsonData = json.readSkeletonData(AssetsBundleManager.getBundleFile(skeletonName + ".json"));
            skeletonData = jsonData;
        } else {
            SkeletonBinary binary = new SkeletonBinary(atlas);
            binary.setScale(scale);
            SkeletonData binaryData = binary.readSkeletonData(AssetsBundleManager.getBundleFile(skeletonName + ".skel"));
            skeletonData = binaryData;
        }
        // parseEvents reads skeletonData, so it must run after the data is read; the stored path
        // is the folder plus "skeleton", with no extension.
        parseEvents(skeletonName, loadcallback);
        setPath(skeletonName);
    }

    public final void parseEvents(String skeletonName, boolean loadcallback) {
        // Fresh maps on every call, so parsing again discards earlier entries.
        triggerIndices = new DictionaryKeyValueTyped();
        eventDataMap = new DictionaryKeyValueTyped();

        // Both groups start empty and grow by one row per grouped sound through extendIntMatrix.
        int[][] stopEventTriggers = new int[0][];
        int[][] continuePlayingTriggers = new int[0][];

        // Kept as a float because it is written into the event's float field as well as used as
        // the map key.
        float spineEventKeysStart = 2000;
        Array<Animation> animations = skeletonData.getAnimations();
        for (int i = 0; i < animations.size; i++) {
            Animation animation = animations.get(i);
            Array timelines = animation.getTimelines();
            for (int j = 0; j < timelines.size; j++) {
                if (timelines.get(j) instanceof Animation.EventTimeline) {
                    Animation.EventTimeline eventTimeline = (Animation.EventTimeline) timelines.get(j);

                    for (int k = 0; k < eventTimeline.getEvents().length; k++) {
                        Event event = eventTimeline.getEvents()[k];
                        // Events whose string contains "trailEffect" are skipped before any other
                        // check. The branches below are tested in order, so an event matching
                        // several markers takes the first one.
                        if (event.getString().contains("trailEffect")) {
                            continue;
                        }
                        //parsing custom sound
                        if (loadcallback && event.getFloat() == 555) {
                            // Sound parameters are separated by "|"; the third one, when present,
                            // names the loop group.
                            String[] params = GameManagerUtility.splitByDelimiter(event.getString(), "|");
                            SpineEventData eventData = SpineEventData.parseSound(params, skeletonName, animation);
                            if (eventData != null) {
                                // A loop mode of -1 means it comes from the third parameter; without
                                // one the sound joins no group.
                                if (eventData.loopMode == -1) {
                                    // For example "stopOnAnimChange" maps to 1 and adds this
                                    // sound's ids as a new row of stopEventTriggers;
                                    // "continuePlaying" adds a row to continuePlayingTriggers.
                                    int loopMode = params.length > 2 ? parseEventType(params[2].trim()) : -1;
                                    if (loopMode == 1) {
                                        stopEventTriggers = GameManagerUtility.extendIntMatrix(stopEventTriggers, 1);
                                        stopEventTriggers[stopEventTriggers.length - 1] = eventData.soundIds;
                                    } else if (loopMode == 2) {
                                        continuePlayingTriggers = GameManagerUtility.extendIntMatrix(continuePlayingTriggers, 1);
                                        continuePlayingTriggers[continuePlayingTriggers.length - 1] = eventData.soundIds;
                                    }
                                }
                                // The event's float is overwritten with its key, and the same
                                // happens in each branch below.
                                eventDataMap.put(spineEventKeysStart, eventData);
                                event.setFloat(spineEventKeysStart);
                            } else
                                continue;
                        } else if (loadcallback && event.getFloat() == 556) {
                            SpineEventData eventData = SpineEventData.parseStopSound(event.getString().trim());
                            if (eventData != null) {
                                eventDataMap.put(spineEventKeysStart, eventData);
                                event.setFloat(spineEventKeysStart);
                            } else
                                continue;
                        } else if (event.getInt() == 6000) { //start vfx event
                            String vfxDetails = event.getString().trim();
                            Debug.log("parsing: particle start event: " + vfxDetails + ", anim: " + animation + ", path: " + skeletonName);
                            String[] props = GameManagerUtility.split(vfxDetails, ",");
                            SpineEventData eventData = SpineEventData.parseVfx(vfxDetails, props, skeletonName, animation, skeletonData.getName());
                            if (eventData != null) {
                                eventDataMap.put(spineEventKeysStart, eventData);
                                event.setFloat(spineEventKeysStart);
                            } else
                                continue;
                        } else if (event.getInt() == 6001) { //stop vfx event
                            String vfxDetails = event.getString().trim();
                            String[] props = GameManagerUtility.split(vfxDetails, ",");
                            SpineEventData eventData = SpineEventData.parseStopVfx(props);
                            if (eventData != null) {
                                eventDataMap.put(spineEventKeysStart, eventData);
                                event.setFloat(spineEventKeysStart);
                            } else
                                continue;
                        } else if (event.getFloat() == 620) { // slow motion event
                            String slowMoEventDatails = event.getString().trim();
                            String[] parameters = GameManagerUtility.split(slowMoEventDatails, "-");
                            SpineEventData eventData = SpineEventData.parseSlowMotion(parameters);
                            if (eventData != null) {
                                eventDataMap.put(spineEventKeysStart, eventData);
                                event.setFloat(spineEventKeysStart);
                            } else
                                continue;
                        } else {
                            // Unmatched events, and any whose parse returned null, keep their
                            // values and use up no key.
                            continue;
                        }
                        // Keys stay consecutive across all animations: the first two parsed events
                        // get 2000 and 2001.
                        spineEventKeysStart += 1;
                    }

                }
            }
        }

        // Keys 1 and 2 are the values parseEventType returns for the two group names.
        triggerIndices.put(1, stopEventTriggers);
        triggerIndices.put(2, continuePlayingTriggers);

    }

    /**
     * The match is exact and case-sensitive; any other name gives -1.
     */
    public final int parseEventType(String eventRawName) {
        switch (eventRawName) {
            case "stopOnAnimChange":
                return 1;
            case "continuePlaying":
                return 2;
        }
        return -1;
    }

    public void setPath(String _path) {
        path = _path;
    }


    /**
     * Releases the atlas textures; load sets every field again, so the object can be reloaded.
     */
    public void dispose() {
        if (atlas != null) atlas.dispose();
        atlas = null;
        skeletonData = null;
        triggerIndices = null;
        eventDataMap = null;
    }
}
