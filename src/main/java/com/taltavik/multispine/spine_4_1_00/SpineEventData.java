/*
 * Turns the label arrays of Spine animation events into SpineEventData records, with one static
 * parser per command: playing or stopping sounds, spawning or stopping effects, and starting slow
 * motion. Each parser sets command and type and fills only the fields its command uses, leaving
 * the rest at Java defaults. The sound parsers turn a path into .ogg paths and registered string
 * ids, which SpineSkeleton later uses as keys for playing and stopping instances. Parse errors are
 * printed rather than thrown, after which parseSound and parseVfx return null, while parseStopVfx
 * and parseSlowMotion return the partly filled record.
 */
package com.taltavik.multispine.spine_4_1_00;

import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.SoundManager;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Animation;
import com.taltavik.riextensions.utilities.Debug;

public class SpineEventData {
    public Command command;
    public Type type;

    public String eventName;

    //VFX variables
    public boolean rotateWithBone;
    public boolean flipWithBone;
    /**
     * For sounds, 1 plays once per event and -1 starts a loop that stays tracked until stopped;
     * SpineSkeleton.playSoundEvent plays nothing for other values.
     */
    public int loopMode;
    public float vfxDelay;
    public int boneRotationMode;
    public boolean boneRotation;
    public String boneName;
    /**
     * Signed offset parsed by parseVfx, 1 by default; it is stored as a float but is parsed from
     * whole numbers.
     */
    public float drawOrderOffset;
    public String drawOrderSlot;
    public String vfxName;
    public boolean moveWithBone;

    //Sound variables
    public int[] soundIds;
    public float volume;
    /**
     * When true, SpineSkeleton plays soundIds[0] instead of a random entry.
     */
    public boolean randomOnce;
    /**
     * Compared against a random value from 0 to 1; exactly 1 skips the draw, so the sound plays on
     * every event.
     */
    public float playChance;

    //Slow motion variables
    public float slowMotionScale;
    public float slowMotionDuration;
    public float slowMotionFade;

    /**
     * labels[1] is the effect name and labels[2] the bone; a name such as "spark1-3" is cut at the
     * first hyphen to "spark1", the same cut parseVfx applies. On failure the record comes back
     * with only command and type set.
     */
    public static SpineEventData parseStopVfx(String[] labels) {
        SpineEventData spineEventData = null;
        try {

            spineEventData = new SpineEventData();

            spineEventData.command = Command.STOP_VFX;
            spineEventData.type = Type.VFX;

            String vfxName = labels[1];
            spineEventData.vfxName = vfxName.contains("-") ? vfxName.substring(0, vfxName.indexOf("-")) : vfxName;
            spineEventData.boneName = labels[2];

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return spineEventData;
    }

    public static SpineEventData parseSound(String[] labels, String textureAtlas, Animation animation) {
        SpineEventData spineEventData = null;
        try {
            // Index 0 is the path; a blank one yields null before anything is registered or
            // loaded.
            String path = labels[0].trim();

            if (path.equals("")) return null;

            // Spaces become underscores and backslashes become slashes, so "sfx\big hit.wav"
            // becomes "sfx/big_hit.wav"; the name then runs from after the last slash to the first
            // dot after it, giving "big_hit". With no slash the start index is -1, so the name
            // starts at 0 and the parent path is empty.
            path = path.replace(" ", "_").replace('\\', '/');
            int pathStartIndex = path.lastIndexOf("/");

            int pathEndIndex = path.indexOf(".", pathStartIndex + 1);
            if (pathEndIndex == -1)
                pathEndIndex = path.length();


            String soundFileName = null;
            try {
                soundFileName = path.substring(pathStartIndex + 1, pathEndIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each expanded name becomes parent + name + ".ogg", for example "sfx/big_hit.ogg",
            // whatever extension the label had.
            String[] soundFileNames = GameManagerUtility.expandSemicolonRange(soundFileName);

            int[] tempStringIds = new int[soundFileNames.length];

            String parentSoundPath = path.substring(0, pathStartIndex + 1);


            for (int i = 0; i < soundFileNames.length; i++) {
                String tempPath = parentSoundPath + soundFileNames[i] + ".ogg";
                // The int id from registerString is what the rest of the code uses for this path,
                // and the sound is loaded under it at parse time.
                int soundId = PlatformService.registerString(tempPath);
                Debug.log("Loading Sound : " + tempPath + " from " + textureAtlas + ", anim: " + animation);
                SoundManager.loadSound(soundId, tempPath);
                tempStringIds[i] = soundId;
            }

            // Index 1 sets loopMode, 1 when absent; a non-numeric value throws and the whole parse
            // returns null, although the sounds above are already loaded.
            int loopMode = 0;
            if (labels.length > 1) {
                loopMode = Integer.parseInt(labels[1].trim());
            } else {
                loopMode = 1;
            }

            // Optional trailing fields are index 3 for volume (default 1), index 4 for the literal
            // "randomOnce", and index 5 for playChance (default 1).
            float volume = 1;
            if (labels.length > 3) {
                volume = Float.parseFloat(labels[3]);
            }


            boolean randomOnce = false;
            if (labels.length > 4)
                randomOnce = labels[4].equals("randomOnce");

            float playChance = 1.0f;
            if (labels.length > 5){
                playChance = Float.parseFloat(labels[5]);
            }

            // The record is built only after every field has parsed, so any failure above returns
            // null.
            spineEventData = new SpineEventData();
            spineEventData.type = Type.SOUND;
            spineEventData.command = Command.PLAY_SOUND;
            spineEventData.randomOnce = randomOnce;
            spineEventData.playChance = playChance;
            spineEventData.volume = volume;
            spineEventData.loopMode = loopMode;
            spineEventData.soundIds = tempStringIds;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return spineEventData;
    }

    /**
     * Labels by index are 1 effect name, 2 bone name, 3 draw order, 4 loopMode (default 1), 5 bone
     * rotation, 6 vfxDelay and 7 moveWithBone; the Spine event name is kept in eventName.
     */
    public static SpineEventData parseVfx(String skeletonEventName, String[] labels, String textureAtlas, Animation animation, String animationName) {
        SpineEventData spineEventData = null;

        try {

            spineEventData = new SpineEventData();

            spineEventData.eventName = skeletonEventName;
            spineEventData.type = Type.VFX;
            spineEventData.command = Command.SPAWN_VFX;

            String trackName = labels[0];
            String vfxName = labels[1];
            String boneName = labels[2];

            boolean rotateWithBone = false;

            String drawOrderSlot = null;
            int order = 1;

            String animNames[];

            // The range starts one character before the hyphen: for "spark1-3", numberPart is
            // "1-3" and textPart is "spark". The bounds 1 and 3 then give the local names
            // "spark1", "spark2" and "spark3".
            if (vfxName.contains("-")) {

                String numberPart = vfxName.substring(vfxName.indexOf("-") - 1);
                String textPart = vfxName.substring(0, vfxName.indexOf("-") - 1);

                String parts[] = GameManagerUtility.splitByDelimiter(numberPart, "-");

                // Non-numeric bounds throw, and parseVfx then returns null.
                int min = Integer.parseInt(parts[0]);
                int max = Integer.parseInt(parts[1]);

                animNames = new String[max - min + 1];

                for (int j = 0; j < animNames.length; j++) {

                    String currentName = (textPart + (min + j));
                    animNames[j] = currentName;

                }

                // Only the part before the hyphen is kept, so "spark1-3" is stored as "spark1".
                vfxName = vfxName.substring(0, vfxName.indexOf("-"));

            }

            // "drawOrderSlot+hand" names the slot "hand", since the prefix is 14 characters.
            // Anything else drops its first nine characters and reads a signed number from the
            // rest: "+1" or "-1" directly, otherwise the sign times the digits after it, so a
            // remainder of "-12" gives -12. Without index 3 the offset stays 1.
            if (labels.length > 3) {
                String s = labels[3];
                if (s.contains("drawOrderSlot+")) {
                    drawOrderSlot = s.substring(14);
                } else {
                    s = s.substring(9);
                    if (s.equals("+1")) {
                        order = 1;
                    } else if (s.equals("-1")) {
                        order = -1;
                    } else {
                        order = s.charAt(0) == '+' ? 1 : -1;
                        order *= Integer.parseInt(s.substring(1, s.length()));
                    }
                }
            }


            int loopMode = 1;
            if (labels.length > 4) {
                loopMode = Integer.parseInt(labels[4]);
            }

            boolean boneRotation = false;
            boolean flipWithBone = false;

            int boneRotationMode = 0;

            // Any value at index 5 sets rotateWithBone. "boneRotation" also sets boneRotation, and
            // "boneRotationFlip" sets both boneRotation and flipWithBone. Anything else must be an
            // integer boneRotationMode, or the parse fails.
            if (labels.length > 5) {
                rotateWithBone = true;
                if (labels[5].equals("boneRotation")) {
                    boneRotation = true;
                } else if (labels[5].equals("boneRotationFlip")) {
                    boneRotation = true;
                    flipWithBone = true;
                } else
                    boneRotationMode = Integer.parseInt(labels[5]);
            }

            float vfxDelay = 0f;

            if (labels.length > 6) {
                vfxDelay = Float.parseFloat(labels[6]);
            }

            boolean moveWithBone = false;

            if (labels.length > 7) {
                // Only the exact word sets the flag; any other value leaves it false.
                moveWithBone = labels[7].equals("moveWithBone");
            }

            spineEventData.boneName = boneName;
            spineEventData.loopMode = loopMode;
            spineEventData.drawOrderOffset = order;
            spineEventData.drawOrderSlot = drawOrderSlot;
            spineEventData.vfxName = vfxName;
            spineEventData.boneRotationMode = boneRotationMode;
            spineEventData.boneRotation = boneRotation;
            spineEventData.flipWithBone = flipWithBone;
            spineEventData.rotateWithBone = rotateWithBone;
            spineEventData.vfxDelay = vfxDelay;
            spineEventData.moveWithBone = moveWithBone;

        } catch (Exception e) {
            // Unlike parseStopVfx, a failure here discards the record and returns null.
            e.printStackTrace();
            return null;
        }

        return spineEventData;
    }

    /**
     * Index 0 is the scale, 1 the duration and 2 the fade, which is 0.2 when absent; a bad number
     * leaves the later fields at 0 but still returns the record with its command set.
     */
    public static SpineEventData parseSlowMotion(String[] labels) {
        SpineEventData spineEventData = null;
        try {

            spineEventData = new SpineEventData();

            spineEventData.command = Command.START_SLOW_MOTION;
            spineEventData.type = Type.SLOW_MOTION;

            spineEventData.slowMotionScale = Float.parseFloat(labels[0]);
            spineEventData.slowMotionDuration = Float.parseFloat(labels[1]);
            spineEventData.slowMotionFade = labels.length > 2 ? Float.parseFloat(labels[2]) : 0.2f;

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return spineEventData;
    }

    /**
     * Unlike parseSound, this runs outside the try block; a path without a "." takes the name up
     * to the end of the path.
     */
    public static SpineEventData parseStopSound(String path) {
        // Uses the same path rules as parseSound, except the path is not trimmed and any exception
        // in this part reaches the caller.
        path = path.replace(" ", "_").replace('\\', '/');
        int pathStartIndex = path.lastIndexOf("/");

        int pathEndIndex = path.indexOf(".", pathStartIndex + 1);
        if (pathEndIndex == -1)
            pathEndIndex = path.length();

        String soundFileName = path.substring(pathStartIndex + 1, pathEndIndex);
        String parentSoundPath = path.substring(0, pathStartIndex + 1);

        String[] soundFileNames = GameManagerUtility.expandSemicolonRange(soundFileName);

        int[] tempStringIds = new int[soundFileNames.length];

        SpineEventData spineEventData = null;
        try {

            spineEventData = new SpineEventData();
            spineEventData.type = Type.SOUND;
            spineEventData.command = Command.STOP_SOUND;

            // Paths are built exactly as parseSound builds them, so a stop label and a play label
            // naming the same file produce the same path string; the sounds are only registered
            // here, not loaded.
            for (int i = 0; i < soundFileNames.length; i++) {
                String tempPath = parentSoundPath + soundFileNames[i] + ".ogg";
                tempStringIds[i] = PlatformService.registerString(tempPath);
            }

            spineEventData.soundIds = tempStringIds;

        } catch (Exception e) {
            e.printStackTrace();

        }
        return spineEventData;
    }

    public enum Command {
        PLAY_SOUND, STOP_SOUND, SPAWN_VFX, STOP_VFX, START_SLOW_MOTION;

        /**
         * Returns a fresh array in declaration order on every call.
         */
        public static Command[] allCommands() {
            return new Command[]{PLAY_SOUND, STOP_SOUND, SPAWN_VFX, STOP_VFX, START_SLOW_MOTION};
        }
    }

    public enum Type {
        SOUND, VFX, SLOW_MOTION;

        public static Type[] allTypes() {
            return new Type[]{SOUND, VFX, SLOW_MOTION};
        }
    }
}
