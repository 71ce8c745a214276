/*
 * Loads one skeleton's atlas and data from a folder, then indexes its animation events into parsed
 * payloads. load reads the atlas, then a JSON or binary skeleton built on it, and only then calls
 * registerEvents, which needs skeletonData. registerEvents gives each recognized event a float key
 * from 2000 upward, stores a SpineEventData under that key in events, and writes the key into the
 * event's float value, so a fired event's float finds its payload. Infinitely looping sounds are
 * also collected into two groups of sound-id rows in indexGroups.
 */
package com.taltavik.multispine.spine_3_5_51;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Animation;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Event;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonBinary;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonJson;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

public class SkeletonResources {

    public boolean ready = false;
    public String path;
    public SkeletonData skeletonData;
    public TextureAtlas atlas;
    public DictionaryKeyValueTyped indexGroups;
    public DictionaryKeyValueTyped events;

    /**
     * Loading happens at once; the third argument arrives in load as usLoading, where true reads
     * skeleton.json and false reads skeleton.skel.
     */
    public SkeletonResources(String fileName, float scale, boolean inBackground, boolean parseEvents) {
        load(fileName, scale, inBackground, parseEvents);
    }

    public final void load(String fileName, float scale, boolean usLoading, boolean parseEvents) {
        PlatformService.getTimeMillis();

        // Normalizes the folder so "hero" and "hero/" both give the base name "hero/skeleton".
        if (!fileName.endsWith("/")) fileName += "/";

        // A zero scale is only logged; loading goes on with it.
        if (scale == 0)
            Debug.log("Scale is 0 for skeleton :" + fileName);

        String skeletonName = fileName + "skeleton";
        // The atlas comes first because both readers are built on it to resolve attachments.
        atlas = Bitmap.loadAtlas(skeletonName + ".atlas");
        if (usLoading) {
            SkeletonJson json = new SkeletonJson(atlas);
            json.setScale(scale);
            FileHandle fileData = AssetsBundleManager.getBundleFile(skeletonName + ".json");
            skeletonData = json.readSkeletonData(fileData);
        } else {
            SkeletonBinary binary = new SkeletonBinary(atlas);
            binary.setScale(scale);
            FileHandle fileData = AssetsBundleManager.getBundleFile(skeletonName + ".skel");
            skeletonData = binary.readSkeletonData(fileData);
            String lowerName = skeletonName.toLowerCase();
            if (lowerName.contains("vfx") || lowerName.contains("Food/container_skeleton")
                    || lowerName.contains("Food/burger") || lowerName.contains("Food/cakeLevel")
                    || lowerName.contains("Food/cakeLevelContainer_skeleton") || lowerName.contains("Food/chickenLevel")
                    || lowerName.contains("Food/chickenLevelContainer_skeleton") || lowerName.contains("Food/donut")
                    || lowerName.contains("Food/donutContainer_skeleton") || lowerName.contains("Food/drinkPlate")
                    || lowerName.contains("Food/iceCream") || lowerName.contains("Food/iceCreamContainer_skeleton")
                    || lowerName.contains("Food/juice") || lowerName.contains("Food/juiceContainer_skeleton")
                    || lowerName.contains("Food/pastaLevel") || lowerName.contains("Food/pastaLevelContainer_skeleton")
                    || lowerName.contains("Food/seaFoodLevel") || lowerName.contains("Food/seaFoodLevelContainer_skeleton")
                    || lowerName.contains("story") || lowerName.contains("semibosses/crawlerboss") || lowerName.contains("zodiacboss") ||
                    lowerName.contains("HUD/wave")) {
                // Here the studio's patched runtime was called (skeletonData.o()); the served runtime has no such member.
            }
        }


        // Must follow the read above, since event scanning walks skeletonData's animations.
        registerEvents(skeletonName, parseEvents);

        // path is the base name without extension, e.g. "hero/skeleton", and is what toString
        // returns.
        setPath(skeletonName);
        PlatformService.getTimeMillis();
    }

    /**
     * Rebuilds both maps on each call. Sound events (float 555 to play, 556 to stop) are parsed
     * only when parseEvents is true. VFX events (int 6000 to spawn, 6001 to stop) and slow-motion
     * events (float 620) are parsed regardless. Checks run in that order, and the first match
     * wins.
     */
    public final void registerEvents(String skeletonName, boolean parseEvents) {
        indexGroups = new DictionaryKeyValueTyped<Integer, int[][]>();
        events = new DictionaryKeyValueTyped<>();

        // Both start empty and grow by one row per grouped looping sound.
        int[][] stopOnAnimIndex = new int[0][];
        int[][] continuePlayingIndex = new int[0][];

        Array<com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Animation> animations = skeletonData.getAnimations();
        // Each parsed event gets a unique key, also written back into the event
        float index = 2000.0F;
        for (int i = 0; i < animations.size; i++) {
            Animation animation = animations.get(i);
            Array timelines = animation.getTimelines();

            for (int j = 0; j < timelines.size; j++) {
                // Only event timelines carry events; all other timelines are skipped.
                if (!(timelines.get(j) instanceof Animation.EventTimeline))
                    continue;

                Animation.EventTimeline eventTimeline = (Animation.EventTimeline) timelines.get(j);
                Event[] eventsSpine = eventTimeline.getEvents();

                for (int k = 0; k < eventsSpine.length; k++) {
                    Event event = eventsSpine[k];
                    SpineEventData data = null;
                    if (parseEvents && event.getFloat() == 555.0F) {
                        String eventName = event.getString().trim();

                        // Fields are split on "|" with the path first; createSound reads most of
                        // them, and the third field, the loop mode, is read below.
                        String[] splits = GameManagerUtility.splitByDelimiter(eventName, "|");

                        data = SpineEventData.createSound(splits, skeletonName, animation);
                        // Skipping with continue also skips the key increment, so a failed or
                        // unrecognized event consumes no key.
                        if (data == null) continue;

                        // Only infinitely looping sounds (-1) are grouped; without a mode field
                        // the sound joins no group.
                        if (data.loopCount == -1) {
                            // The mode comes from the third field via parseEventMode; only results
                            // 1 and 2 pick a group.
                            int loopIndex = splits.length > 2 ? parseEventMode(splits[2].trim()) : -1;
                            if (loopIndex == 1) {
                                stopOnAnimIndex = GameManagerUtility.extendIntMatrix(stopOnAnimIndex, 1);
                                // The new last row holds this event's whole list of sound ids, so
                                // one row may stand for several sound files.
                                stopOnAnimIndex[stopOnAnimIndex.length - 1] = data.soundIds;
                            } else if (loopIndex == 2) {
                                continuePlayingIndex = GameManagerUtility.extendIntMatrix(continuePlayingIndex, 1);
                                continuePlayingIndex[continuePlayingIndex.length - 1] = data.soundIds;
                            }
                        }
                        events.put(index, data);
                        event.setFloat(index);
                    } else if (parseEvents && event.getFloat() == 556.0F) {
                        String eventName = event.getString().trim();
                        data = SpineEventData.createStopSound(eventName);
                        if (data == null) continue;
                        events.put(index, data);
                        event.setFloat(index);
                    } else if (event.getInt() == 6000) {
                        String eventName = event.getString().trim();
                        Debug.log("parsing: particle start event: " + eventName + ", anim: " + animation + ", path: " + skeletonName);
                        // The fields are comma-separated; createVfx documents their order.
                        String[] splits = GameManagerUtility.split(eventName, ",");
                        data = SpineEventData.createVfx(splits, skeletonName, animation, skeletonData.getName());
                        if (data == null) continue;
                        events.put(index, data);
                        event.setFloat(index);
                    } else if (event.getInt() == 6001) {
                        String eventName = event.getString().trim();
                        String[] splits = GameManagerUtility.split(eventName, ",");
                        data = SpineEventData.createStopVfx(splits);
                        if (data == null) continue;
                        events.put(index, data);
                        event.setFloat(index);
                    } else if (event.getFloat() == 620.0F) {
                        String eventName = event.getString().trim();
                        // Fields are dash-separated, e.g. "0.5-2" gives scale 0.5 and duration 2
                        // with the default transition.
                        String[] splits = GameManagerUtility.split(eventName, "-");

                        data = SpineEventData.createSlowMotion(splits);
                        if (data == null) continue;
                        events.put(index, data);
                        event.setFloat(index);
                    } else {
                        continue;
                    }
                    // Reached only after a payload was stored, which keeps the keys contiguous.
                    index += 1;
                }
            }
        }


        // Group keys match parseEventMode's results, so each group is fetched with its mode
        // number.
        indexGroups.put(1, stopOnAnimIndex);
        indexGroups.put(2, continuePlayingIndex);
    }

    /**
     * Exact, case-sensitive match; the caller must trim leading and trailing spaces first.
     */
    public final int parseEventMode(String trim) {
        if (trim.equals("stopOnAnimChange"))
            return 1;
        if (trim.equals("continuePlaying"))
            return 2;
        return -1;
    }


    public void setPath(String name) {
        this.path = name;
    }

    /**
     * The null check lets dispose run twice; after it, the object must be loaded again before its
     * data is used.
     */
    public void dispose() {
        if (atlas != null)
            atlas.dispose();
        atlas = null;
        skeletonData = null;
    }

    @Override
    public String toString() {
        return path;
    }

}
