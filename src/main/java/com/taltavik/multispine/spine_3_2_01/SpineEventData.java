/*
 * Holds one parsed Spine event command (play or stop sounds, spawn or stop an effect, or start
 * slow motion) and provides a static parser for each command. Each parser takes the split text
 * payload of one event and fills only the fields its command uses; the rest keep their Java
 * defaults. parseSound and parseVfx return null on a parse error. parseSlowMotion, parseStopSound
 * and parseStopVfx print the error and return the object with whatever fields were set before it.
 * Of the parsers, only parseSound loads sounds.
 */
package com.taltavik.multispine.spine_3_2_01;

import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.SoundManager;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Animation;
import com.taltavik.riextensions.utilities.Debug;

public class SpineEventData
{
    public Type type;
    public Command command;


    //For sounds only
    public float volume;
    /**
     * Taken from property 5 of a sound event, and 1 when that property is absent.
     */
    public float playChance;

    //Common property
    public int loopCount;
    /**
     * One id per file name expanded from the event's sound path, registered with PlatformService.
     */
    public int[] soundIds;

    //Sfx
    //Always a single sfx
    public int sfxId;


    //For Particles/effects and sprites
    public String effectPath;
    public String slotName;
    public int boneIndex;
    public boolean flipped;
    public boolean boneRotation;
    public boolean boneRotationFlip;
    /**
     * Set only when property 3 of a vfx event starts with "drawOrderSlot+"; otherwise null, and
     * drawOrderOffset carries the signed offset.
     */
    public String drawOrderSlot;
    public int drawOrderOffset;

    public boolean randomOnce;

    //For slow-motion only
    public float slowMotionScale;
    public float slowMotionDuration;
    public float slowMotionFade;

    public enum Type
    {
        SOUND, VFX, SLOW_MOTION;

        /**
         * Returns a new array in declaration order on each call; Command.all does the same.
         */
        static public SpineEventData.Type[] all() { return new SpineEventData.Type[]{ SpineEventData.Type.SOUND, SpineEventData.Type.VFX, SpineEventData.Type.SLOW_MOTION }; }

    }

    public enum Command
    {
        PLAY_SOUND, STOP_SOUND, SPAWN_VFX, STOP_VFX, START_SLOW_MOTION;

        static public SpineEventData.Command[] all() { return new SpineEventData.Command[]{ SpineEventData.Command.PLAY_SOUND, SpineEventData.Command.STOP_SOUND, SpineEventData.Command.SPAWN_VFX, SpineEventData.Command.STOP_VFX, SpineEventData.Command.START_SLOW_MOTION }; }

    }

    /**
     * Expects at least a scale and a duration, with the fade defaulting to 0.2 when a third value
     * is missing. A missing or non-numeric value is printed, and the object is returned with
     * command and type set but the unparsed values left at 0.
     */
    public static SpineEventData parseSlowMotion(String[] eventProperties)
    {
        SpineEventData data = null;
        try
        {
            data = new SpineEventData();
            data.command = Command.START_SLOW_MOTION;
            data.type = SpineEventData.Type.SLOW_MOTION;
            data.slowMotionScale = Float.parseFloat(eventProperties[0]);
            data.slowMotionDuration = Float.parseFloat(eventProperties[1]);
            if(eventProperties.length > 2)
            {
                data.slowMotionFade = Float.parseFloat(eventProperties[2]);
            }
            else
            {
                data.slowMotionFade = 0.2f;
            }
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
        return data;
    }

    /**
     * Properties, split by "|": 0 sound path, 1 loop count (default 1, -1 loops), 2 loop mode, 3
     * volume, 4 "randomOnce", 5 playChance. Returns null on an empty name or a parse error.
     */
    public static SpineEventData parseSound(String[] eventProperties, String dirPath, Animation anim) {
        SpineEventData data = null;
        try {
            //Property 0 : Name of sound
            String soundPath = eventProperties[0].trim();
            // Checked after the trim, so a blank name such as "  " is rejected too.
            if(soundPath.equals(""))
            {
                //Malformed input, Nobody wants to hear an empty sound
                return null;
            }

            // Spaces become underscores and backslashes become slashes. For example, "fx\big
            // hit.wav" becomes "fx/big_hit.wav", with startIndex 2, endIndex 10, the name
            // "big_hit" and innerPath "fx/".
            soundPath = soundPath.replace(" ", "_").replace('\\', '/');
            // With no slash, startIndex is -1, so the name starts at index 0 and innerPath is
            // empty.
            int startIndex = soundPath.lastIndexOf("/");

            // The dot is searched for after the last slash, so a dot in a directory name is skipped.
            int endIndex = soundPath.indexOf(".", startIndex + 1);
            if (endIndex == -1) {
                // Without an extension the name runs to the end of the path, e.g. "fx/hit"
                // yields the name "hit".
                endIndex = soundPath.length();
            }

            String soundFilePath = null;

            try {
                soundFilePath = soundPath.substring(startIndex + 1, endIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }


            String[] soundFilePaths = GameManagerUtility.expandDashRange(soundFilePath);
            int[] soundIds = new int[soundFilePaths.length];

            //Inner soundPath, under the animation directory
            String innerPath = soundPath.substring(0, startIndex + 1);

            // Each name gets innerPath in front and ".ogg" at the end, whatever extension the
            // event named, e.g. "fx/big_hit.ogg".
            for(int i = 0; i < soundFilePaths.length; i++)
            {
                //Construct our full path now
                String sound = innerPath + soundFilePaths[i] + ".ogg";

                //Register sounds relative to the animation directory
                int soundId = PlatformService.registerString(sound);
                Debug.log("Loading Sound : " + sound + " from " + dirPath + ", anim: " + anim);
                // Sounds are loaded here, before the remaining properties are parsed. An event
                // whose loop count fails to parse still has its sounds loaded, even though null is
                // returned.
                SoundManager.loadSound(soundId, sound);

                soundIds[i] = soundId;
            }


            //Property 1: Loop count, optional, 1 if null
            int loopCount = 1;


            if(eventProperties.length > 1)
            {
                // Only this field is trimmed, because Integer.parseInt rejects surrounding spaces
                // while Float.parseFloat ignores them.
                loopCount = Integer.parseInt(eventProperties[1].trim());
            }

            float volume = 1f;

            if(eventProperties.length > 3)
            {
                //Property 3 : Gain/Volume, Optional, 1 if null
                volume = Float.parseFloat(eventProperties[3]);
            }

            boolean randomOnce = false;
            float playChance = 1f;
            if(eventProperties.length > 4)
            {
                // Exact match, without trimming.
                randomOnce = eventProperties[4].equals("randomOnce");
            }

            if(eventProperties.length > 5)
            {
                playChance = Float.parseFloat(eventProperties[5]);
            }

            // The object is built only after every property has parsed, which is why an error
            // leaves data null.
            data = new SpineEventData();
            data.type = SpineEventData.Type.SOUND;
            data.command = SpineEventData.Command.PLAY_SOUND;
            data.randomOnce = randomOnce;
            data.playChance = playChance;
            data.volume = volume;
            data.loopCount = loopCount;
            data.soundIds = soundIds;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Builds the same ids as parseSound for the given path but does not load sounds; a path
     * without a dot takes the name up to the end of the path.
     */
    public static SpineEventData parseStopSound(String path)
    {
        // path is not trimmed here, since the caller trims it. Exceptions from the path handling
        // before the try reach the caller, and no sound is loaded.
        SpineEventData data = null;
        //Format sound path
        String soundName = path;
        soundName = soundName.replace(" ", "_").replace('\\', '/');
        int startIndex =  soundName.lastIndexOf("/");

        int endIndex = soundName.indexOf(".", startIndex + 1);
        if (endIndex == -1) {
            endIndex = soundName.length();
        }

        String soundFilePath = soundName.substring(startIndex + 1, endIndex);
        String innerPath = soundName.substring(0, startIndex + 1);
        String[] soundFilePaths = GameManagerUtility.expandDashRange(soundFilePath);
        int[] soundIds = new int[soundFilePaths.length];

        try
        {
            data = new SpineEventData();
            data.type = Type.SOUND;
            data.command = Command.STOP_SOUND;
            for(int i = 0; i < soundIds.length; i++)
            {
                String sound = innerPath + soundFilePaths[i] + ".ogg";
                // The ids are only registered; nothing is loaded.
                soundIds[i] = PlatformService.registerString(sound);
            }

            data.soundIds = soundIds;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Properties, split by ",": 0 name, 1 effect path, 2 slot name, 3 draw-order setting, 4 loop
     * count, 5 bone option, 6 sfx name. Properties 0 to 2 are required, and any parse error
     * returns null.
     */
    public static SpineEventData parseVfx(String[] eventProperties, String dirPath, Animation anim, String skeletonId)
    {
        SpineEventData data = null;
        //Parse the data

        try
        {
            data = new SpineEventData();
            data.type = SpineEventData.Type.VFX;
            data.command = Command.SPAWN_VFX;

            boolean flipped = false;
            boolean boneRotationFlip = false;
            boolean boneRotation = false;
            /*
            * Format Particle: name, effect path, slot name, rotation/flip input, loop count, boneRotationPropery
            */

            int boneIndex = 0;
            int rotationSlotOffset = 1;
            String rotationSlot = null;
            int loopCount = 1;

            String name = eventProperties[0];
            String effectPath = eventProperties[1];
            String slotName = eventProperties[2];

            if(eventProperties.length > 3)
            {
                //Rotation/flip property
                String rotationAndFlip = eventProperties[3];
                // The text after the 14-character "drawOrderSlot+" prefix names the slot, and the
                // offset stays 1.
                if(rotationAndFlip.contains("drawOrderSlot+"))
                {
                    rotationSlot = rotationAndFlip.substring(14);
                    rotationSlotOffset = 1;

                }

                //rotation and flip
                else
                {
                    //Always integer
                    String rotationAndFlipString = rotationAndFlip.substring(9);
                    // Any other value has its first nine characters dropped and the rest read as a
                    // signed offset: "+3" gives 3 and "-2" gives -2. A rest that does not start
                    // with '+' counts as negative. A value shorter than nine characters, or with
                    // no digits after the sign, fails and the event yields null.
                    if(rotationAndFlipString.equals("+1"))
                    {
                        rotationSlotOffset = 1;
                        rotationSlot = null;
                    }
                    else if(rotationAndFlipString.equals("-1"))
                    {
                        rotationSlotOffset = -1;
                        rotationSlot = null;
                    }
                    else
                    {
                        int sign = rotationAndFlipString.charAt(0) == '+' ? 1 : -1;
                        int offset = Integer.parseInt(rotationAndFlipString.substring(1, rotationAndFlipString.length())) * sign;
                        rotationSlotOffset = offset;
                        rotationSlot = null;
                    }

                }
            }

            if(eventProperties.length > 4)
            {
                loopCount = Integer.parseInt(eventProperties[4]);
            }

            // "boneRotation" and "boneRotationFlip" both set flipped, while an integer sets
            // boneIndex and boneRotation but leaves flipped false. Without property 5, all three
            // flags stay false and boneIndex stays 0.
            if(eventProperties.length > 5)
            {
                //Optional parameter, Can be: boneRotation/boneRotationFlip/bone index/not given at all!

                if(eventProperties[5].equals("boneRotation"))
                {
                    boneRotation = true;
                    boneRotationFlip = false;
                    flipped = true;
                }
                else if(eventProperties[5].equals("boneRotationFlip"))
                {
                    boneRotation = true;
                    boneRotationFlip = true;
                    flipped = true;
                }

                else
                {
                    //Must be an integer then
                    boneIndex = Integer.parseInt(eventProperties[5]);
                    boneRotation = true;
                    boneRotationFlip = false;
                    flipped = false;

                }

            }

            int sfxId = -1;
            // The sfx name is only registered, not loaded, and -1 means no sfx.
            if(eventProperties.length > 6)
            {
                String sfx = eventProperties[6];
                sfxId = PlatformService.registerString(sfx);
            }

            if(name.contains("timelineFX"))
            {
                //Timeline FX
            }
            else if(name.contains("trailSprite"))
            {
                //Trail sprite
            }
            else if(name.contains("additiveSpine"))
            {
                //Additive spines
            }
            else if(name.contains("sprite"))
            {
                //Image sprite
            }

            data.slotName = slotName;
            data.loopCount = loopCount;
            data.drawOrderOffset = rotationSlotOffset;
            data.drawOrderSlot = rotationSlot;
            data.effectPath = effectPath;
            data.boneIndex = boneIndex;
            data.flipped = flipped;
            data.boneRotationFlip = boneRotationFlip;
            data.boneRotation = boneRotation;
            data.sfxId = sfxId;

        }

        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return data;

    }

    /**
     * Reads properties 1 (effect path) and 2 (slot) and ignores property 0. With fewer than three
     * values the error is printed and the object is returned with only command and type set.
     */
    public static SpineEventData parseStopVfx(String[] eventProperties)
    {
        SpineEventData data = null;

        try
        {
            data = new SpineEventData();
            data.command = Command.STOP_VFX;
            data.type = Type.VFX;
            data.effectPath = eventProperties[1];
            data.slotName = eventProperties[2];
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return data;
    }
}
