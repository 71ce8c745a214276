/*
 * Holds the parsed form of one skeleton event, built by static factories from fields split out of
 * the event's string. Each factory sets type and command plus only the fields for its kind: sound
 * ids, loop count and volume to play sounds; sound ids to stop them; bone, effect name, draw order
 * and rotation settings for effects; time scale, duration and ramp time for slow motion. Each .ogg
 * path is registered with PlatformService to get an int id. createSound and createVfx return null
 * after a printed failure, while createSlowMotion and createStopVfx return the partly filled
 * object.
 */
package com.taltavik.multispine.spine_3_8_95;

import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.SoundManager;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Animation;
import com.taltavik.riextensions.utilities.Debug;

public class SpineEventData {

    public enum Type {
        SOUND,
        VFX,
        SLOW_MOTION,
        ;

        /**
         * Returns a new array on every call.
         */
        public static Type[] all() {
            return new Type[]{SOUND, VFX, SLOW_MOTION};
        }
    }

    public enum Command {
        PLAY_SOUND,
        STOP_SOUND,
        SPAWN_VFX,
        STOP_VFX,
        START_SLOW_MOTION;

        public static Command[] all() {
            return new Command[]{PLAY_SOUND, STOP_SOUND, SPAWN_VFX, STOP_VFX, START_SLOW_MOTION};
        }
    }

    public Type type;
    public Command command;

    //SLOWMOTION DATA
    public float volume;
    public float timeScale;
    public float duration;
    public float rampTime;

    //SOUND EFFECT DATA
    public int[] soundIds;
    /**
     * For sounds this comes from the second field and defaults to 1, and parseEvents treats -1 as
     * endless looping. For effects it comes from index 4.
     */
    public int loopCount;

    public String vfxName;
    public String drawOrderSlot;
    public String boneName;
    /**
     * Signed draw-order shift. It is 1 unless index 3 gives another value, and it stays 1 when
     * drawOrderSlot is set.
     */
    public int drawOrderOffset;
    public boolean followBone;
    public int rotationOffset;
    public boolean useBoneRotation;
    public boolean flipped;
    /**
     * The id registered from effect index 6, or -1 when that index is absent.
     */
    public int stopSoundId;


    public static SpineEventData createSlowMotion(String[] slowMotionData) {
        SpineEventData eventData = null;
        // The object is created before parsing. A bad number is printed and the object is returned
        // with the fields parsed so far; a single-field array fails at index 1 in the same way,
        // with duration left at 0.
        try {
            //"2.0-0.7"
            eventData = new SpineEventData();
            eventData.command = Command.START_SLOW_MOTION;
            eventData.type = Type.SLOW_MOTION;
            eventData.timeScale = Float.parseFloat(slowMotionData[0]);
            eventData.duration = Float.parseFloat(slowMotionData[1]);
            if (slowMotionData.length > 2) {
                eventData.rampTime = Float.parseFloat(slowMotionData[2]);
            } else {
                // Two-field strings get a ramp time of 0.2.
                eventData.rampTime = 0.2f;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventData;
    }

    public static SpineEventData createSound(String[] soundData, String pathToParse, Animation anim) {
        SpineEventData eventData = null;

        try {

            // "world/skeleton/firestorm_spire/zodiac_fight/jab.ogg | 0 | stopOnAnimChange"
            //"sfx/zodiac_fight/loops/sandstorm;1-5.ogg" | -1 | stopOnAnimChange
            int numberOfLoops = 1;
            float vol = 1f;

            // Field 0 is the path, field 1 the loop count and field 3 the volume. Field 2 is the
            // stop mode, which parseEvents reads instead.
            String fileName = soundData[0].trim();
            fileName = fileName.replace(" ", "_");
            fileName = fileName.replace('\\', '/');

            char openingChar = '.';
            // The base name runs from just after the last slash to the first dot after it, or to
            // the end of the string. For example, "sfx/a b/jab.wav" becomes "sfx/a_b/jab.wav",
            // giving base "jab" and directory "sfx/a_b/".
            int indexOfSlash = fileName.lastIndexOf("/");
            int indexOfDot = fileName.indexOf(openingChar, indexOfSlash + 1);
            if (indexOfDot == -1) {
                indexOfDot = fileName.length();
            }

            String fileNameForread = null;
            try {
                fileNameForread = fileName.substring(indexOfSlash + 1, indexOfDot);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //if ; found expand the name for each file
            //sfx/zodiac_fight/loops/sandstorm;1-5.ogg
            String[] fileNames = GameManagerUtility.expandSemicolonRange(fileNameForread);
            int[] soundIds = new int[fileNames.length];

            String commonPartOfFileNames = fileName.substring(0, (indexOfSlash + 1));
            for (int fileIndex = 0; fileIndex < fileNames.length; fileIndex++) {

                // The original extension is dropped and .ogg is always appended, so the example
                // above loads "sfx/a_b/jab.ogg".
                String effectiveFileName = commonPartOfFileNames + fileNames[fileIndex] + ".ogg";
                // Each path is registered to get an int id, and the sound is loaded under that id
                // right away, while the skeleton is being loaded.
                int soundId = PlatformService.registerString(effectiveFileName);
                Debug.log("Loading Sound : " + effectiveFileName + " from " + pathToParse + ", anim: " + anim);
                SoundManager.loadSound(soundId, effectiveFileName);

                soundIds[fileIndex] = soundId;
            }

            if (soundData.length > 1) {
                // The trim is needed because Integer.parseInt rejects surrounding spaces;
                // Float.parseFloat, used for the volume, skips them itself.
                numberOfLoops = Integer.parseInt(soundData[1].trim());
            }
            if (soundData.length > 3) {
                vol = Float.parseFloat(soundData[3]);
            }

            // The object is created only after every field has parsed, so any failure above
            // returns null, which parseEvents skips.
            eventData = new SpineEventData();
            eventData.type = Type.SOUND;
            eventData.command = Command.PLAY_SOUND;
            eventData.volume = vol;
            eventData.loopCount = numberOfLoops;
            eventData.soundIds = soundIds;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventData;
    }

    /**
     * Uses the same name rules as createSound, but sounds are only registered, not loaded. The
     * split runs before the try, so a failure there throws out of this method.
     */
    public static SpineEventData createStopSound(String fileName) {
        fileName = fileName.replace(" ", "_");
        fileName = fileName.replace('\\', '/');

        int indexOfSlash = fileName.lastIndexOf("/");
        int indexOfDot = fileName.indexOf('.', indexOfSlash + 1);
        if (indexOfDot == -1) {
            indexOfDot = fileName.length();
        }
        String fileNameForRead = fileName.substring((indexOfSlash + 1), indexOfDot);

        String commonPartOfFileNames = fileName.substring(0, (indexOfSlash + 1));

        String[] fileNames = GameManagerUtility.expandSemicolonRange(fileNameForRead);
        int[] soundIds = new int[fileNames.length];

        SpineEventData eventData = null;
        try {
            eventData = new SpineEventData();
            eventData.type = Type.SOUND;
            eventData.command = Command.STOP_SOUND;

            for (int index = 0; index < fileNames.length; index++) {
                String file = commonPartOfFileNames + fileNames[index] + ".ogg";
                int soundId = PlatformService.registerString(file);
                soundIds[index] = soundId;
            }

            eventData.soundIds = soundIds;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return eventData;
    }

    /**
     * Fields by index: 0 mode, 1 bone name, 2 effect name, then optional 3 draw order, 4 loop
     * count, 5 rotation mode and 6 stop-sound name. Missing optional fields keep the defaults set
     * below. Any failure, such as a missing index 1 or 2 or a bad number, is printed and returns
     * null.
     */
    public static SpineEventData createVfx(String[] vfxData, String pathToParse, Animation anim, String vfxPrefix) {
        SpineEventData eventData;
        try {
            String boneName;
            String vfxPath;
            int drawOrderOffset = 1;
            int numberOfLoops = 1;
            boolean followBone = true;
            boolean flipped = false;
            boolean useBoneRotation = true;
            String drawOrderSlot = null;
            int rotationOffset = 0;
            int stopSoundId = -1;

            eventData = new SpineEventData();
            eventData.type = Type.VFX;
            eventData.command = Command.SPAWN_VFX;

            String mode = vfxData[0];

            String info = vfxData[1];
            boneName = info;
            info = vfxData[2];
            vfxPath = info;
            if (vfxData.length > 3) {
                info = vfxData[3];
                // "drawOrderSlot+" is fourteen characters long, so substring(14) leaves the slot
                // name. For example, "drawOrderSlot+arm" gives slot "arm" and offset 1.
                if (info.contains("drawOrderSlot+")) {
                    info = info.substring(14);
                    drawOrderSlot = info;
                    drawOrderOffset = 1;
                } else {
                    // Otherwise the first nine characters are dropped and the rest is read as a
                    // signed count: a remainder of "+3" gives 3 and "-2" gives -2. Any first
                    // character other than '+' is read as minus.
                    info = info.substring(9);
                    if (info.equals("+1")) {
                        drawOrderOffset = 1;
                    } else if (info.equals("-1")) {
                        drawOrderOffset = -1;
                    } else {
                        int sign = info.charAt(0) == '+' ? 1 : -1;
                        int drawOrderIndex = Integer.parseInt(info.substring(1, info.length()));
                        drawOrderOffset = drawOrderIndex * sign;
                    }
                }
            }

            if (vfxData.length > 4) {
                numberOfLoops = Integer.parseInt(vfxData[4]);
            }

            if (vfxData.length > 5) {
                info = vfxData[5];
                // "boneRotation" sets followBone and useBoneRotation. "boneRotationFlip" sets both
                // and also flipped. Any other value must be an integer rotation offset, with
                // followBone off and useBoneRotation on. Without index 5, all three flags are off.
                if (info.equals("boneRotation")) {
                    useBoneRotation = true;
                    followBone = true;
                    flipped = false;
                } else if (info.equals("boneRotationFlip")) {
                    useBoneRotation = true;
                    followBone = true;
                    flipped = true;
                } else {
                    //rotation offset
                    rotationOffset = Integer.parseInt(vfxData[5]);
                    followBone = false;
                    flipped = false;
                    useBoneRotation = true;
                }
            } else {
                followBone = false;
                flipped = false;
                useBoneRotation = false;
            }
            if (vfxData.length > 6) {
                info = vfxData[6];
                // This name is only registered as a string id; nothing is loaded for it.
                stopSoundId = PlatformService.registerString(info);
            }

            if (mode.contains("timelineFX") || mode.contains("trailSprite") || mode.contains("additiveSpine")) {
            } else if (mode.contains("sprite")) {
            }

            eventData.vfxName = vfxPath;
            eventData.loopCount = numberOfLoops;
            eventData.drawOrderOffset = drawOrderOffset;
            eventData.drawOrderSlot = drawOrderSlot;
            eventData.boneName = boneName;
            eventData.rotationOffset = rotationOffset;
            eventData.followBone = followBone;
            eventData.flipped = flipped;
            eventData.useBoneRotation = useBoneRotation;
            eventData.stopSoundId = stopSoundId;

            return eventData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Index 0 is not read; index 1 is the bone name and index 2 the effect name. With a short
     * array, the failure is printed and the object is returned with the fields set before it.
     */
    public static SpineEventData createStopVfx(String[] stopVfxData) {
        SpineEventData eventData = null;

        try {
            eventData = new SpineEventData();
            eventData.command = Command.STOP_VFX;
            eventData.type = Type.VFX;
            eventData.boneName = stopVfxData[1];
            eventData.vfxName = stopVfxData[2];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return eventData;
    }
}
