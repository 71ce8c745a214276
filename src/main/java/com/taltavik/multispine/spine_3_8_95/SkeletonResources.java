/*
 * Loads a skeleton from a directory that holds skeleton.atlas plus either skeleton.json or
 * skeleton.skel. It then scans every animation's event timelines and turns the events it
 * recognises into SpineEventData entries. Each recognised event gets a new key counting up from
 * 2000; its data is stored under that key in eventDataMap, and the event's float value is
 * overwritten with the key, so the event points at its parsed data. Endlessly looping sounds are
 * also grouped by stop mode in soundIdsByType. dispose releases the atlas and drops the data.
 */
package com.taltavik.multispine.spine_3_8_95;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Animation;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Event;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonBinary;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonJson;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

public class SkeletonResources {
    public TextureAtlas atlas;
    public String path;
    public SkeletonData skeletonData;
    /**
     * Key 1 holds the sound-id groups whose mode was stopOnAnimChange, and key 2 those marked
     * continuePlaying. Each row holds one event's sound ids.
     */
    public DictionaryKeyValueTyped<Integer, int[][]> soundIdsByType;
    /**
     * Keys are the values written back into each event's float: 2000 for the first stored event,
     * 2001 for the next, and so on.
     */
    public DictionaryKeyValueTyped<Float, SpineEventData> eventDataMap;
    public boolean loaded = false;

    /**
     * Loading happens inside the constructor, so any exception thrown by the loaders propagates
     * out of it.
     */
    public SkeletonResources(String directory, float scale, boolean isJson, boolean parseSound) {
        load(directory, scale, isJson, parseSound);
    }

    public final void load(String directory, float scale, boolean isJson, boolean parseSound) {
        // A missing trailing slash is added, so "units/hero" and "units/hero/" both give the base
        // path "units/hero/skeleton".
        if (!directory.endsWith("/")) {
            directory = directory + "/";
        }
        // A zero scale is only logged; loading continues with it.
        if (scale == 0.0f) {
            Debug.log("Scale is 0 for skeleton :" + directory);
        }
        String basePath = directory + "skeleton";
        TextureAtlas textureAtlas = Bitmap.loadAtlas(basePath + ".atlas");
        this.atlas = textureAtlas;
        // isJson selects both the reader and the file extension: .json for SkeletonJson, .skel for
        // SkeletonBinary. Both readers apply scale while reading.
        if (isJson) {
            SkeletonJson skeletonJson = new SkeletonJson(textureAtlas);
            skeletonJson.setScale(scale);
            this.skeletonData = skeletonJson.readSkeletonData(AssetsBundleManager.getBundleFile(basePath + ".json"));
        } else {
            SkeletonBinary skeletonBinary = new SkeletonBinary(textureAtlas);
            skeletonBinary.setScale(scale);
            this.skeletonData = skeletonBinary.readSkeletonData(AssetsBundleManager.getBundleFile(basePath + ".skel"));
            String lowerCase = basePath.toLowerCase();
            if (lowerCase.contains("vfx") || lowerCase.contains("bullets") || lowerCase.contains("splashscreen") || lowerCase.contains("story") || lowerCase.contains("semibosses/crawlerboss") || lowerCase.contains("zodiacboss") || lowerCase.contains("hud/wave")) {
                // Here the studio's patched runtime was called (skeletonData.o()); the served runtime has no such member.
            }
        }
        // parseEvents reads skeletonData, so it must run after the reader calls above.
        parseEvents(basePath, parseSound);
        // path keeps the base without an extension, for example "units/hero/skeleton".
        setPath(basePath);
    }

    public final void parseEvents(String pathToParse, boolean parseSound) {
        // Both maps are replaced on every call, and keys restart at 2000.
        this.soundIdsByType = new DictionaryKeyValueTyped<>();
        this.eventDataMap = new DictionaryKeyValueTyped<>();
        int[][] soundIdsToStopOnAnimChange = new int[0][];
        int[][] sowndIdsToContinuePlaying = new int[0][];
        float eventId = 2000;
        Array<Animation> animations = skeletonData.getAnimations();
        for (int animInd = 0; animInd < animations.size; animInd++) {
            Animation animation = animations.get(animInd);
            Array<Animation.Timeline> timelines = animation.getTimelines();
            for (int i = 0; i < timelines.size; i++) {
                if (timelines.get(i) instanceof Animation.EventTimeline) {
                    Animation.EventTimeline eventTimeline = (Animation.EventTimeline) timelines.get(i);
                    for (int j = 0; j < eventTimeline.getEvents().length; j++) {
                        Event event = eventTimeline.getEvents()[j];
                        // Events whose string contains trailEffect are skipped and do not use up a
                        // key.
                        if (!event.getString().contains("trailEffect")) {
                            SpineEventData eventData = null;

                            //if sound event
                            if (parseSound && event.getFloat() == 555) {
                                String data = event.getString();
                                String[] d = GameManagerUtility.splitByDelimiter(data, "|");
                                eventData = SpineEventData.createSound(d, pathToParse, animation);
                                if (eventData == null) {
                                    continue;
                                }

                                //if sound with infinite loops
                                if (eventData.loopCount == -1) {
                                    // The third field sets the stop mode. If it is missing or the
                                    // word is unknown, the looping sound is not grouped in
                                    // soundIdsByType but is still stored in eventDataMap.
                                    int loopState = d.length > 2 ? parseSoundMode(d[2].trim()) : -1;
                                    if (loopState == 1) {
                                        // The matrix is extended and this event's sound ids go
                                        // into its new last row.
                                        soundIdsToStopOnAnimChange = GameManagerUtility.extendIntMatrix(soundIdsToStopOnAnimChange, 1);
                                        soundIdsToStopOnAnimChange[soundIdsToStopOnAnimChange.length - 1] = eventData.soundIds;
                                    } else if (loopState == 2) {
                                        sowndIdsToContinuePlaying = GameManagerUtility.extendIntMatrix(sowndIdsToContinuePlaying, 1);
                                        sowndIdsToContinuePlaying[sowndIdsToContinuePlaying.length - 1] = eventData.soundIds;
                                    }
                                }
                                eventDataMap.put(eventId, eventData);
                                // After this overwrite the event carries its map key instead of
                                // 555, so it no longer matches the sound branch.
                                event.setFloat(eventId);
                            } else if (event.getFloat() == 556) {
                                String data = event.getString().trim();
                                eventData = SpineEventData.createStopSound(data);
                                if (eventData == null) {
                                    continue;
                                }
                                eventDataMap.put(eventId, eventData);
                                event.setFloat(eventId);
                            } else if (event.getInt() == 6000) {
                                String data = event.getString().trim();
                                Debug.log("parsing: particle start event: " + data + ", anim: " + animation + ", path: " + pathToParse);
                                String[] d = GameManagerUtility.split(data, ",");
                                eventData = SpineEventData.createVfx(d, pathToParse, animation, skeletonData.getName());
                                if (eventData == null) {
                                    continue;
                                }
                                eventDataMap.put(eventId, eventData);
                                event.setFloat(eventId);
                            } else if (event.getInt() == 6001) {
                                String data = event.getString().trim();
                                String[] d = GameManagerUtility.split(data, ",");
                                eventData = SpineEventData.createStopVfx(d);
                                if (eventData == null) {
                                    continue;
                                }
                                eventDataMap.put(eventId, eventData);
                                event.setFloat(eventId);
                            } else if (event.getFloat() == 620) {
                                String data = event.getString().trim();
                                eventData = SpineEventData.createSlowMotion(GameManagerUtility.split(data, "-"));
                                if (eventData == null) {
                                    continue;
                                }
                                eventDataMap.put(eventId, eventData);
                                event.setFloat(eventId);
                            } else {
                                continue;
                            }
                            // This line is reached only after an entry is stored; a null result or
                            // an unknown code continues the loop first, so stored keys have no
                            // gaps.
                            eventId++;
                        }
                    }
                }
            }
        }
        // Both groups are stored even when empty, as zero-row matrices.
        soundIdsByType.put(1, soundIdsToStopOnAnimChange);
        soundIdsByType.put(2, sowndIdsToContinuePlaying);
    }

    /**
     * Matches the trimmed word exactly and case-sensitively; any other word gives -1.
     */
    public final int parseSoundMode(String mode) {
        if (mode.equals("stopOnAnimChange")) {
            return 1;
        } else if (mode.equals("continuePlaying")) {
            return 2;
        } else {
            return -1;
        }
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Disposes the atlas textures and drops both references. A repeated call finds atlas null and
     * disposes nothing.
     */
    public void dispose() {
        TextureAtlas textureAtlas = this.atlas;
        if (textureAtlas != null) {
            textureAtlas.dispose();
        }
        this.atlas = null;
        this.skeletonData = null;
    }
}
