/*
 * Holds one parsed animation event as a flat record shared by three payload kinds: sound, VFX and
 * slow motion. Static factories turn the split event string into an instance and set type and
 * command; each fills only the fields of its kind and leaves the rest at Java defaults. Failures
 * are caught inside the factories. createSound and createVfx then return null, while
 * createSlowMotion, createStopSound and createStopVfx can return an object with only some fields
 * set.
 */
package com.taltavik.multispine.spine_3_5_51;

import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.SoundManager;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Animation;
import com.taltavik.riextensions.utilities.Debug;

public class SpineEventData {

    public Type type;
    public Command command;
    /**
     * Registered id of the optional sound in a VFX event's seventh field; createVfx sets -1 when
     * that field is absent.
     */
    public int soundId;
    /**
     * Registered string ids of every sound file the event names; a stop event builds the same path
     * strings, so its ids equal those of the matching play event.
     */
    public int[] soundIds;
    /**
     * Play count for sounds, where -1 marks an infinite loop that the event scanner groups; for
     * VFX it is the spawn loop count, default 1.
     */
    public int loopCount;
    public float playChance;
    public float volume;

    public float slowMotionScale;
    public float slowMotionDuration;
    public float slowMotionTransition;

    public String vfxName;
    public String vfxPath;
    public int drawOrder;
    public boolean flipped;
    public String drawOrderSlot;
    public int slotOffset;
    public boolean boneRotation;
    public boolean boneRotationFlip;
    public boolean randomOnce;

    /**
     * Fields are scale, duration and an optional transition defaulting to 0.2, e.g. ["0.5","2"]
     * gives 0.5, 2 and 0.2. Fewer than two fields, or a bad number, is caught, and the returned
     * object keeps whatever was set before the failure.
     */
    public static SpineEventData createSlowMotion(String[] splits) {
        SpineEventData data = null;
        try {
            data = new SpineEventData();
            data.command = Command.START_SLOW_MOTION;
            data.type = Type.SLOW_MOTION;
            data.slowMotionScale = Float.parseFloat(splits[0]);
            data.slowMotionDuration = Float.parseFloat(splits[1]);
            data.slowMotionTransition = splits.length > 2 ? Float.parseFloat(splits[2]) : 0.2f;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return data;
    }

    /**
     * Fields split by "|": path, loop count, an index-2 field read by the caller for loop mode,
     * volume, "randomOnce", playChance. Every listed sound is loaded right away.
     */
    public static SpineEventData createSound(String[] splits, String path, Animation currentAnimation) {

        // data is created only after every field has parsed, so any exception returns null and the
        // caller skips the event.
        SpineEventData data = null;
        try {

            float volume = 1f;
            float playChance;
            int loopCount = 1;
            String eventName = splits[0].trim();
            // An empty path field yields null at once, before anything is loaded.
            if (eventName.equals("")) return null;
            // Normalizes the path, e.g. "sfx\big hit.wav" becomes "sfx/big_hit.wav".
            eventName = eventName.replace(" ", "_");
            eventName = eventName.replace('\\', '/');

            // With no slash, lastSlash is -1, so the name starts at index 0 and the directory
            // below is empty.
            int lastSlash = eventName.lastIndexOf("/");
            String name;
            // The name ends at the first dot after the last slash, not the last one.
            int index = eventName.indexOf(".", lastSlash + 1);
            // With no extension the name runs to the end: "sfx/hit" gives "hit".
            if (index == -1) index = eventName.length();

            try {
                name = eventName.substring(lastSlash + 1, index);
            } catch (Exception e) {
                e.printStackTrace();
                name = null;
            }

            String[] soundNames = GameManagerUtility.expandDashRange(name);
            int[] soundIds = new int[soundNames.length];

            String eventSoundDirectory = eventName.substring(0, lastSlash + 1);
            for (int i = 0; i < soundNames.length; i++) {
                // The event's own extension is dropped and .ogg is always used, e.g. "sfx/hit.wav"
                // loads "sfx/hit.ogg".
                String eventAudio = eventSoundDirectory + soundNames[i] + ".ogg";
                int stringID = PlatformService.registerString(eventAudio);
                Debug.log("Loading Sound : "+eventAudio+" from "+path+", anim: "+currentAnimation);
                SoundManager.loadSound(stringID, eventAudio);
                soundIds[i] = stringID;
            }

            // Parsed after the sounds are loaded, so a bad loop count still loads them but returns
            // null.
            loopCount = splits.length > 1 ? Integer.parseInt(splits[1].trim()) : loopCount;
            volume = splits.length > 3 ? Float.parseFloat(splits[3]) : volume;

            boolean randomOnce = false;
            if (splits.length > 4) {
                String randomOnceStr = splits[4];
                // Only the exact text "randomOnce" turns the flag on.
                if (randomOnceStr.equals("randomOnce"))
                    randomOnce = true;
            }

            // Play chance defaults to 1 when the sixth field is absent.
            if (splits.length > 5)
                playChance = Float.parseFloat(splits[5]);
            else playChance = 1;

            data = new SpineEventData();
            data.type = Type.SOUND;
            data.command = Command.PLAY_SOUND;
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
     * Derives names and the directory exactly as createSound does, so each id matches a played
     * sound, but it only registers the strings and loads nothing.
     */
    public static SpineEventData createStopSound(String eventName) {
        SpineEventData data = null;

        eventName = eventName.replace(" ", "_");
        eventName = eventName.replace('\\', '/');

        int lastSlash = eventName.lastIndexOf("/");
        int dotIndex = eventName.indexOf(".", lastSlash + 1);
        // With no extension the name runs to the end of the path.
        if (dotIndex == -1) dotIndex = eventName.length();
        String name = eventName.substring(lastSlash + 1, dotIndex);
        String sounds = eventName.substring(0, lastSlash + 1);
        String[] soundNames = GameManagerUtility.expandDashRange(name);
        int[] soundIds = new int[soundNames.length];
        try {
            data = new SpineEventData();
            data.type = Type.SOUND;
            data.command = Command.STOP_SOUND;
            for (int i = 0; i < soundNames.length; i++) {
                name = sounds + soundNames[i] + ".ogg";
                soundIds[i] = PlatformService.registerString(name);
            }
            data.soundIds = soundIds;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /*
     * Fields: slot, spine file, animation, draw order (optional),
     * loop count (optional), bone rotation or slot offset (optional), sound (optional)
     * */
    public static SpineEventData createVfx(String[] splits, String vfxPath, Animation anim, String skin) {

        // The draw-order field takes one of two forms. One is "drawOrderSlot+" followed by a slot
        // name, whose 14-character prefix is cut off. The other is a 9-character prefix followed
        // by a signed number, e.g. "drawOrder-3" gives -3. Any parse failure returns null.
        SpineEventData data = null;
        try {
            data = new SpineEventData();
            data.type = Type.VFX;
            data.command = Command.SPAWN_VFX;

            String slotName = splits[0];
            String spineFile = splits[1];
            String animName = splits[2];

            String drawOrderSlot = null;
            int drawOrder = 1;
            if (splits.length > 3) {
                String splut = splits[3];
                if (splut.contains("drawOrderSlot+")) {
                    drawOrderSlot = splut.substring(14);
                    drawOrder = 1;
                } else {
                    splut = splut.substring(9);
                    if (splut.equals("+1"))
                        drawOrder = 1;
                    else if (splut.equals("-1"))
                        drawOrder = -1;
                    else {
                        // Any first character other than '+' counts as minus, so "x5" after the
                        // prefix gives -5.
                        int sign = splut.charAt(0) == '+' ? 1 : -1;

                        String num = splut.substring(1, splut.length());
                        drawOrder = sign * Integer.parseInt(num);
                    }
                }
            }

            int loop = splits.length > 4 ? Integer.parseInt(splits[4]) : 1;
            boolean flipped = false;
            boolean boneRotation = false;
            boolean boneRotationFlip = false;
            int slotOffset = 0;
            // Any sixth field sets boneRotation, even a numeric slot offset. "boneRotation" also
            // sets flipped, "boneRotationFlip" sets both flipped and boneRotationFlip, and any
            // other text must parse as the slot offset.
            if (splits.length > 5) {
                boneRotation = true;
                if (splits[5].equals("boneRotation")) {
                    flipped = true;
                } else if (splits[5].equals("boneRotationFlip")) {
                    flipped = true;
                    boneRotationFlip = true;
                } else slotOffset = Integer.parseInt(splits[5]);
            }

            int soundId = -1;
            if (splits.length > 6) {
                soundId = PlatformService.registerString(splits[6]);
            }

            boolean isTimelineFx, isTrailSprite, isAdditiveSpine, isParticleFx;
            isTimelineFx = slotName.contains("timelineFX");
            isTrailSprite = slotName.contains("trailSprite");
            isAdditiveSpine = slotName.contains("additiveSpine");
            isParticleFx = slotName.contains("sprite");

            // vfxName takes the animation field and vfxPath the spine-file field of the event
            // string.
            data.vfxName = animName;
            data.loopCount = loop;
            data.drawOrder = drawOrder;
            data.drawOrderSlot = drawOrderSlot;
            data.vfxPath = spineFile;
            data.slotOffset = slotOffset;
            data.flipped = flipped;
            data.boneRotationFlip = boneRotationFlip;
            data.boneRotation = boneRotation;
            data.soundId = soundId;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return data;
    }

    /*
     * Fields: slot, spine file, animation
     * */
    public static SpineEventData createStopVfx(String[] splits) {

        // Fills vfxPath and vfxName from the same positions createVfx uses; with fewer than three
        // fields the exception is caught and a partly filled object is returned.
        SpineEventData data = null;
        try {
            data = new SpineEventData();
            data.command = Command.STOP_VFX;
            data.type = Type.VFX;

            data.vfxPath = splits[1];
            data.vfxName = splits[2];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    public enum Type {
        SOUND,
        VFX,
        SLOW_MOTION;

        /**
         * Returns a new array in declaration order on each call, so callers may change it without
         * affecting other callers.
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

        /**
         * Likewise returns a fresh array in declaration order on each call.
         */
        public static Command[] all() {
            return new Command[]{PLAY_SOUND,
                    STOP_SOUND,
                    SPAWN_VFX,
                    STOP_VFX,
                    START_SLOW_MOTION};
        }
    }

}
