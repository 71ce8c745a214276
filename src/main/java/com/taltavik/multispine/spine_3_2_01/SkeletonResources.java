/*
 * Loads a 3.2.01 skeleton's atlas and animation data from a directory of bundle files, then scans
 * every event timeline for marker events and turns each into a SpineEventData. Each accepted event
 * has its float value overwritten with a fresh id, which is also its key in eventDataMap, so at
 * runtime the event's float leads to its parsed data. Looping sounds are also grouped into
 * loopSounds by how they behave when the animation changes. load runs in the constructor; dispose
 * frees the atlas and drops the skeleton data but keeps both maps.
 */
package com.taltavik.multispine.spine_3_2_01;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Animation;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Event;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.SkeletonBinary;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.SkeletonJson;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

public class SkeletonResources {

    public TextureAtlas atlas;
    public SkeletonData skeletonData;

    /**
     * After load this holds the directory plus "skeleton", not the directory as passed.
     */
    public String path;


    /**
     * Keyed by the float id that parseEvents writes into each accepted event.
     */
    public DictionaryKeyValueTyped<Float, SpineEventData> eventDataMap;
    /**
     * Key 1 holds stop-on-change loops and key 2 continue-playing loops; each row is one event's
     * sound ids.
     */
    public DictionaryKeyValueTyped<Integer, int[][]> loopSounds;

    public SkeletonResources(String path, float scale, boolean loadAsJson, boolean parseSoundEvents) {
        load(path, scale, loadAsJson, parseSoundEvents);
    }

    /**
     * Loads/Binds the Spine Skeleton Resource from Asset Bundles
     *
     * @param path        directory holding the skeleton atlas and animation data
     * @param scale       scale value for spine assets
     * @param loadAsJson  if animation data is Json otherwise Binary
     */
    public final void load(String path, float scale, boolean loadAsJson, boolean parseSoundEvents) {

        PlatformService.getTimeMillis();
        // Adding the slash makes "anims/hero" and "anims/hero/" both give formatPath
        // "anims/hero/skeleton", so the atlas is read from "anims/hero/skeleton.atlas".
        if (!path.endsWith("/")) {
            path += "/";
        }

        // A zero scale is only logged, and loading goes on with it.
        if (scale == 0) {
            Debug.log("Scale is 0 for skeleton :" + path);
        }

        String formatPath = path + "skeleton";


        atlas = Bitmap.loadAtlas(formatPath + ".atlas");

        if (loadAsJson) {
            // The readers resolve attachments against the atlas, which is why the atlas is loaded
            // first.
            SkeletonJson skeletonJson = new SkeletonJson(atlas);
            skeletonJson.setScale(scale);
            skeletonData = skeletonJson.readSkeletonData(AssetsBundleManager.getBundleFile(formatPath + ".json"));
        } else {
            SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
            skeletonBinary.setScale(scale);
            skeletonData = skeletonBinary.readSkeletonData(AssetsBundleManager.getBundleFile(formatPath + ".skel"));
            formatPath.toLowerCase();

        }
        // formatPath is passed to the parsers, where parseSound uses it only in its log line.
        parseEvents(formatPath, parseSoundEvents);

        setPath(formatPath);

        PlatformService.getTimeMillis();

    }

    /**
     * Both maps are replaced on each call. Accepted events get a float of 2000 or more, so a
     * second call over the same skeletonData no longer matches the 555, 556 or 620 float markers,
     * while the 6000 and 6001 int markers still match.
     */
    public final void parseEvents(String formatPath, boolean parseSoundEvents)
    {
        loopSounds = new DictionaryKeyValueTyped<>();
        eventDataMap = new DictionaryKeyValueTyped<>();

        int eventMode;
        // Starting from empty arrays means loopSounds gets a zero-length array, not null, for a
        // mode with no loop sounds.
        int[][] activeStopOnChange = new int[0][];

        int[][] activeAlwaysContinue = new int[0][];

        // Ids are floats because they are the map key and are stored on the event through setFloat; each
        // accepted event adds 1, giving 2000, 2001, and so on.
        float eventId = 2000;

        Array<Animation> anims = skeletonData.getAnimations();

        for(int i = 0; i < anims.size; i++)
        {
            Animation anim = anims.get(i);
            Array timelines = anim.getTimelines();

            for(int j = 0; j < timelines.size; j++)
            {
                if(timelines.get(j) instanceof Animation.EventTimeline)
                {
                    Animation.EventTimeline eventTimeline = (Animation.EventTimeline) timelines.get(j);

                    for(int k = 0; k < eventTimeline.getEvents().length; k++)
                    {
                        Event event = eventTimeline.getEvents()[k];
                        SpineEventData eventData = null;
                        // The float checks come before the int checks, so an event with float 555
                        // or 556 and parseSoundEvents false falls through to the 6000, 6001 and
                        // 620 tests.
                        if(parseSoundEvents && event.getFloat() == 555)
                        {

                            //Parse the event data
                            String eventProperties = event.getString().trim();

                            String[] splitValues = GameManagerUtility.splitByDelimiter(eventProperties, "|");
                            eventData =  SpineEventData.parseSound(splitValues, formatPath, anim);
                            // A failed parse skips the event: it keeps its marker value and uses
                            // no id.
                            if(eventData == null)
                            {
                                continue;
                            }

                            //Add only if this is a loop sound
                            if(eventData.loopCount == -1) {
                                //Add this to our map of loop sounds
                                eventMode = splitValues.length > 2 ? getEventMode(splitValues[2].trim()) : -1;

                                // Only sounds with loopCount -1 reach this switch. The third "|"
                                // field picks the list. A missing or unknown mode gives -1, which
                                // leaves the sound in eventDataMap but in neither loop list.
                                switch(eventMode)
                                {
                                    case 1:
                                    {
                                        // The matrix is grown and its new last row takes this
                                        // event's sound ids, so the rows follow the order the
                                        // events are met.
                                        activeStopOnChange = GameManagerUtility.extendIntMatrix(activeStopOnChange, 1);
                                        activeStopOnChange[activeStopOnChange.length - 1] = eventData.soundIds;
                                        break;
                                    }

                                    case 2: {
                                        activeAlwaysContinue = GameManagerUtility.extendIntMatrix(activeAlwaysContinue, 1);
                                        activeAlwaysContinue[activeAlwaysContinue.length - 1] = eventData.soundIds;
                                        break;
                                    }
                                }
                            }
                        }
                        else if(parseSoundEvents && event.getFloat() == 556)
                        {
                            String eventProperties = event.getString().trim();

                            eventData =  SpineEventData.parseStopSound(eventProperties);
                            if(eventData == null)
                            {
                                continue;
                            }
                        }
                        else if(event.getInt() == 6000)
                        {
                            //Particle data
                            String eventProperties = event.getString().trim();
                            Debug.log("parsing: particle start event: " + eventProperties + ", anim: " + anim + ", path: " + formatPath);

                            // Particle payloads are split on ",", sound payloads on "|" and
                            // slow-motion payloads on "-".
                            String[] details = GameManagerUtility.split(eventProperties, ",");
                            eventData = SpineEventData.parseVfx(details, formatPath, anim, skeletonData.getName());
                            if(eventData == null)
                            {
                                continue;
                            }
                        }
                        else if(event.getInt() == 6001)
                        {
                            String eventProperties = event.getString().trim();

                            String[] details = GameManagerUtility.split(eventProperties, ",");
                            eventData = SpineEventData.parseStopVfx(details);
                            if(eventData == null)
                            {
                                continue;
                            }
                        }
                        else if(event.getFloat() == 620)
                        {
                            String eventProperties = event.getString().trim();
                            String[] values = GameManagerUtility.split(eventProperties, "-");
                            eventData = SpineEventData.parseSlowMotion(values);
                            if(eventData == null)
                            {
                                continue;
                            }
                        }
                        else
                        {
                            //No need to parse this event
                            continue;
                        }

                        // The map key and the event's new float are the same id, which ties the
                        // runtime event to this data.
                        eventDataMap.put(eventId, eventData);
                        event.setFloat(eventId);
                        //Remap to eventData
                        eventId++;
                    }

                }
            }
        }

        //Add the loop sounds to the map
        loopSounds.put(1, activeStopOnChange);
        // Both keys are present after every parse.
        loopSounds.put(2, activeAlwaysContinue);
    }

    /**
     * Exact, case-sensitive match: "stopOnAnimChange" gives 1, "continuePlaying" gives 2, and
     * anything else gives -1.
     */
    public final int getEventMode(String eventMode)
    {
        if(eventMode.equals("stopOnAnimChange"))
        {
            return 1;
        }
        else if(eventMode.equals("continuePlaying"))
        {
            return 2;
        }

        return -1;
    }


    public void setPath(String skeletonFormatPath) {
        path = skeletonFormatPath;
    }


    /**
     * A second call finds atlas null and only clears the fields again; eventDataMap and loopSounds
     * are kept.
     */
    public void dispose() {
        if (atlas != null) {
            atlas.dispose();
        }
        atlas = null;
        skeletonData = null;
    }
}
