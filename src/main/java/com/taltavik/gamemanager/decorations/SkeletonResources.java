/*
 * Loads a Spine skeleton, either JSON when editScale is set or binary, together with its texture
 * atlas from a folder's skeleton.* files. It then indexes the custom events in every animation.
 * Each recognised event gets a SpineEventData stored in eventData under a fresh id from 2000
 * upward. The event's float value is overwritten with that id, so the float of an event fired at
 * runtime looks up its data. Looping sounds flagged to stop on an animation change or to keep
 * playing have their sound ids collected in animationFlags under keys 1 and 2.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineEventData;

public class SkeletonResources {
    public TextureAtlas atlas;
    public SkeletonData skeletonData;
    public DictionaryKeyValue eventData; //SpineEventData
    public DictionaryKeyValue animationFlags; //flag -> sound ids
    public String path;
    public boolean loaded =false;

    public SkeletonResources(String path, float scale) {
        loadResources(path, scale, false);
    }

    public SkeletonResources(String path, float scale, boolean editScale)
    {
        loadResources(path,scale,editScale);
    }

    public final void loadResources(String path, float scale, boolean editScale)
    {
        // The trailing slash is added so the folder and "skeleton" join into a valid file path.
        if(!path.endsWith("/"))
        {
            path += "/";
        }
        // A scale of 0 is only logged; loading continues with it.
        if(scale==0){
            GameError.logWithLevel("Scale is 0 for skeleton :"+path, 1);
        }
        String jsonPath = path + "skeleton";
        atlas = Bitmap.loadTextureAtlas(jsonPath + ".atlas");

        if(jsonPath.contains("GameObjects")){
            Bitmap.resetPacking();
        }
        if (editScale) {
            SkeletonJson reader = new SkeletonJson(atlas);
            reader.setScale(scale);
            // On a missing bundle file the method returns early. skeletonData then stays null, and
            // the events and path are left unset.
            if (AssetsBundleManager.isBundleUnavailable(jsonPath + ".json")) return;
            skeletonData = reader.readSkeletonData(AssetsBundleManager.getBundleFile(jsonPath + ".json"));
        }
        else {
            SkeletonBinary reader = new SkeletonBinary(atlas);
            reader.setScale(scale);
            if (AssetsBundleManager.isBundleUnavailable(jsonPath + ".skel")) return;
            skeletonData = reader.readSkeletonData(AssetsBundleManager.getBundleFile(jsonPath + ".skel"));

        }
        parseSpineEvents(jsonPath);
        setPath(jsonPath);
    }

    public final void parseSpineEvents(String jsonPath) {
        animationFlags = new DictionaryKeyValue();
        eventData = new DictionaryKeyValue();
        // Ids are floats because they are written back with setFloat. Skipped events do not use up
        // an id, so the ids of recognised events stay consecutive.
        float eventId = 2000;
        int[] animationFlagStopSound = new int[0];
        int[] animationFlagContinueSound = new int[0];

        Array<Animation> animationArray = skeletonData.getAnimations();
        for (int i = 0; i < animationArray.size; i++) {
            Animation animation = animationArray.get(i);
            Array timelines = animation.getTimelines();
            for (int j = 0; j < timelines.size; j++) {
                if (timelines.get(j) instanceof Animation.EventTimeline) {
                    Animation.EventTimeline eventTimeline = (Animation.EventTimeline) timelines.get(j);
                    for (int k = 0; k < eventTimeline.getEvents().length; k++) {
                        Event event = eventTimeline.getEvents()[k];

                        if (event.getString().contains("trailEffect")) {
                            continue;
                        }

                        SpineEventData spineEventData = null;

                        // The kinds are tested in this order: float 555, float 556, int 6000, int
                        // 6001, then float 620. The first match wins, and an event matching none
                        // is skipped.
                        if (event.getFloat() == 555.0F) {
                            String[] args = Utility.splitSafe(event.getString(), "|");

                            spineEventData = SpineEventData.createSoundEvent(args, jsonPath, animation);
                            if (spineEventData == null) {
                                continue;
                            }
                            if (spineEventData.loopCount == -1) {
                                // The optional third pipe-separated argument holds the flag. Only
                                // sounds with loopCount -1 are sorted into the stop or continue
                                // lists, each list growing by one slot that receives the sound id.
                                int flag = args.length > 2 ? flagFor(args[2].trim()) : -1;
                                if (flag == 1) {
                                    animationFlagStopSound = Utility.resizeIntArray(animationFlagStopSound, 1);
                                    animationFlagStopSound[animationFlagStopSound.length - 1] = spineEventData.soundId;
                                } else if (flag == 2) {
                                    animationFlagContinueSound = Utility.resizeIntArray(animationFlagContinueSound, 1);
                                    animationFlagContinueSound[animationFlagContinueSound.length - 1] = spineEventData.soundId;
                                }
                            }
                            eventData.put(eventId, spineEventData);
                            event.setFloat(eventId);
                        } else if (event.getFloat() == 556.0F) {
                            String sid = event.getString().trim();
                            spineEventData = SpineEventData.createStopSound(sid);
                            if (spineEventData == null) {
                                continue;
                            }

                            eventData.put(eventId, spineEventData);
                            event.setFloat(eventId);
                        }
                        else if (event.getInt()==6000) {
                            String evt = event.getString().trim();
                            Debug.logInfo("parsing: particle start event: "+evt + ", anim: "+ animation+", path: "+ jsonPath);
                            spineEventData = SpineEventData.createVfxEvent(Utility.splitString(evt, ","), jsonPath, animation,skeletonData.getName());
                            if (spineEventData == null) {
                                continue;
                            }
                            eventData.put(eventId, spineEventData);
                            event.setFloat(eventId);
                        }else if(event.getInt() == 6001){
                            String evt = event.getString().trim();
                            spineEventData = SpineEventData.createStopVfx(Utility.splitString(evt, ","));
                            if (spineEventData == null) {
                                continue;
                            }
                            eventData.put(eventId, spineEventData);
                            event.setFloat(eventId);
                        }
                        else if (event.getFloat() == 620.0F) {
                            String evt = event.getString().trim();
                            spineEventData = SpineEventData.createSlowMotion(Utility.splitString(evt, "-"));
                            if (spineEventData == null) {
                                continue;
                            }
                            eventData.put(eventId, spineEventData);
                            event.setFloat(eventId);
                        }
                        else {
                            continue;
                        }
                        eventId += 1;
                    }
                }
            }
        }

        // Both keys are always present, possibly holding empty arrays, and they use the same
        // numbers that flagFor returns.
        animationFlags.put(1, animationFlagStopSound);
        animationFlags.put(2, animationFlagContinueSound);
    }

    /**
     * The match is exact and case-sensitive; any other string gives -1, which adds the sound to
     * neither list.
     */
    public final int flagFor(String str) {
        if (str.equals("stopOnAnimChange")) {
            return 1;
        } else if (str.equals("continuePlaying")) {
            return 2;
        }
        return -1;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Only the atlas is disposed; eventData and animationFlags are kept.
     */
    public void dispose() {
        if (atlas != null) {
            atlas.dispose();
        }
        atlas = null;
        skeletonData = null;
    }

    public SkeletonResources(TextureAtlas atlas, SkeletonData skeletonData) {
        this.atlas = atlas;
        this.skeletonData = skeletonData;
        // path is not set yet at this point, so null is passed as the source path to the event
        // factories.
        parseSpineEvents(path);
    }

    /**
     * Leaves every field null; the caller must fill them before use.
     */
    public SkeletonResources() {
    }

}
