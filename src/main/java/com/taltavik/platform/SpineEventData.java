/*
 * Turns the string parameters of Spine animation events into records that play or stop sounds,
 * spawn or stop visual effects, or start slow motion. Each static factory sets type and command
 * and parses the fields its command uses. Parse failures are caught and printed, and the factory
 * then returns either null or the object filled so far. Sounds are identified by
 * PlatformService.hashString of the name with spaces replaced by underscores, and createSoundEvent
 * also loads the sound through SoundManager.
 */
package com.taltavik.platform;

import com.esotericsoftware.spine.Animation;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFXData;

public class SpineEventData {
    
    public Type type;
    public Command command;
    
    // For Sound
    public int soundId;
    public float volume;
    public int loopCount;
    
    // For VFX
    public VFXData vfxData;
    public int variant;
    public String effectPath;
    public String boneName;
    public int drawOrder;
    public boolean rotateWithBone;
    public boolean flipRotation;
    public boolean attachToBone;
    public String effectName;
    public int slotId;
    // For Slow motion
    public float slowMotionScale;
    public float slowMotionDuration;
    public float fadeTime;

    
    /**
     * Applies only when params[0] names a timelineFX effect. params[1] must have the form
     * type/name, which is expanded into a folder under Images/GameObjects/particleEffects. A
     * RuntimeException while preloading counts as missing, and any failure while logging that is
     * ignored.
     */
    public static boolean isEffectMissing(String[] params,String skinName,Animation animation,String currentEffectName) {
        if(params[0].contains("timelineFX")){
            String[] effect = params[1].split("/");
            String effectType = effect[0];
            String effectName = effect[1];
            String effectPath = "Images/GameObjects/particleEffects/" + effectType + "/" + effectName + "/";
            try {
                ParticleEffectManager.getInstance().preloadEffect(effectPath);
            }catch (RuntimeException e){
                try {
                    Debug.logWithLevel("Effect Missing: " + effectType + "/" + effectName + " From  " + ((skinName == null)?currentEffectName:skinName) + ", anim: " + animation, (short) 4);
                } catch (Exception e2){
                }
           return true;
            }
        }
        return false;
    }
    /**
     * Expects a scale, a duration and an optional fade time that defaults to 0.2. The object
     * exists before parsing starts, so a bad number returns it with command and type set and the
     * unparsed fields left at zero.
     */
    public static SpineEventData createSlowMotion(String[] effectData) {
        SpineEventData data = null;
        try {
            data = new SpineEventData();
            data.command =  Command.START_SLOW_MOTION;
            data.type = Type.SLOW_MOTION;
            data.slowMotionScale = Float.parseFloat(effectData[0]);
            data.slowMotionDuration = Float.parseFloat(effectData[1]);
            data.fadeTime = effectData.length > 2 ? Float.parseFloat(effectData[2]) : 0.2f;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
    
    /**
     * Expects a name, an optional loop count defaulting to 1, and at index 3 an optional volume
     * defaulting to 1. The name is trimmed before spaces are replaced. The object is created only
     * after all parsing and loading, so any failure returns null.
     */
    public static SpineEventData createSoundEvent(String[] effectData,String skinName,Animation animation) {
        SpineEventData data = null;
        try {
            String soundName = effectData[0].trim().replace(" ","_");
            int loopCount =  effectData.length > 1 ? Integer.parseInt(effectData[1].trim()) : 1;
            int soundId = PlatformService.hashString(soundName);
            Debug.logInfo("Loading Sound : " + soundName + " from " + skinName + ", anim: " + animation);
            SoundManager.loadSound(soundId, soundName);
            float volume = effectData.length > 3 ? Float.parseFloat(effectData[3]) : 1;

            data = new SpineEventData();
            data.type = Type.SOUND;
            data.command = Command.PLAY_SOUND;
            data.volume = volume;
            data.loopCount = loopCount;
            data.soundId = soundId;

           } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
    
    /**
     * Hashes the name with spaces turned into underscores, as createSoundEvent does after
     * trimming.
     */
    public static SpineEventData createStopSound(String soundName){
        int soundId = PlatformService.hashString(soundName.replace(" ","_"));
        SpineEventData data = null;
        try {
            data = new SpineEventData();
            data.type = Type.SOUND;
            data.command = Command.STOP_SOUND;
            data.soundId = soundId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
    /**
     * Expects an effect type, name and path, then optionally a draw order, a loop count, a bone
     * mode or variant, and a slot name. Any exception, including one from a missing third
     * parameter, returns null.
     */
    public static SpineEventData createVfxEvent(String[] params,String skinName,Animation animation,String currentEffectName) {
        try {
            SpineEventData data = new SpineEventData();
            data.type = Type.VFX;
            data.command = Command.SPAWN_VFX;
            String effectType = params[0];
            String effectName = params[1];
            String effectPath = params[2];
            String boneName = null;
            int drawOder = 1;
            if(params.length > 3) {
                String drawOrderData = params[3];
                // "drawOrderSlot+" is 14 characters, so "drawOrderSlot+arm" yields boneName "arm".
                // This form keeps draw order 1.
                if(drawOrderData.contains("drawOrderSlot+")) {
                    boneName = drawOrderData.substring(14);
                    drawOder = 1;
                }
                else {
                    // Drops a 9-character prefix such as "drawOrder", leaving a signed number.
                    // "drawOrder-3" becomes "-3", so sign is -1 and drawOder is -3.
                    drawOrderData = drawOrderData.substring(9);
                    if(drawOrderData.equals("+" + 1)) {
                        drawOder = 1;
                    }
                    else if(drawOrderData.equals("-" + 1)) {
                        drawOder = -1;
                    }
                    else {
                        int sign = (drawOrderData.charAt(0) == '+' ? 1 : -1);
                        drawOder = Integer.parseInt(drawOrderData.substring(1, drawOrderData.length())) * sign;
                    }
                }
            }
            int loop = 1;
            if(params.length > 4) {
                loop = Integer.parseInt(params[4]);
            }
            int variant = 0;
            boolean relative = false;
            boolean rotationWithBone = false;
            boolean flipRotation = false;
            // Any sixth parameter attaches the effect to the bone. The two rotation keywords also
            // make it follow the bone's rotation, the second one flipped; any other value must
            // parse as the variant index.
            if(params.length > 5) {
                if(params[5].equals("boneRotation")) {
                    relative = true;
                    rotationWithBone = true;
                }
                else if(params[5].equals("boneRotationFlip")) {
                    relative = true;
                    rotationWithBone = true;
                    flipRotation = true;
                }
                else{
                    variant = Integer.parseInt(params[5]);
                    relative = true;
                }
            }
            
            int slotId = -1;
            
            // The slot is referred to by the hash of its name; -1 means no slot was given.
            if(params.length > 6){
                slotId = PlatformService.hashString(params[6]);
            }
            VFXData vfxData = null;
            // The first substring that matches in the type picks the kind code passed to
            // VFXData.createFromName, with 1 as the fallback. A missing timelineFX effect rejects
            // the whole event with null. Sprite effects also have their frames loaded and their
            // name normalized, and effectName stores that normalized name.
            if(effectType.contains("timelineFX")){
                
                if(isEffectMissing(params, skinName, animation, currentEffectName)){
                    return null;
                }
                vfxData = VFXData.createFromName(effectName,3);
            }else if(effectType.contains("trailSprite")) {
                vfxData = VFXData.createFromName(effectName,5);
            }
            else if(effectType.contains("additiveSpine")) {
                vfxData = VFXData.createFromName(effectName,2);
            }else if (effectType.contains("sprite")) {
                SpriteVFX.loadFrames(effectName);
                effectName =  Utility.normalizePath(effectName);
                vfxData = VFXData.createFromName(effectName,4);
            }
            else {
                vfxData = VFXData.createFromName(effectName,1);
            }
            data.effectPath = effectPath;
            data.loopCount = loop;
            data.drawOrder = drawOder;
            data.boneName = boneName;
            data.vfxData = vfxData;
            data.effectName = effectName;
            data.variant = variant;
            data.rotateWithBone = rotationWithBone;
            data.flipRotation = flipRotation;
            data.attachToBone = relative;
            data.slotId = slotId;
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Reads the name and path from indexes 1 and 2, the same positions createVfxEvent uses. With
     * fewer parameters, the caught exception leaves the returned object without them.
     */
    public static SpineEventData createStopVfx(String[] effectData) {
        SpineEventData data = null;
        try {
            data = new SpineEventData();
            data.command = Command.STOP_VFX;
            data.type = Type.VFX;
            data.effectName = effectData[1];
            data.effectPath = effectData[2];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
    

 

    /**
     * allValues, here and in Command, builds a new array in declaration order on every call.
     */
    public enum Type {
        SOUND, VFX, SLOW_MOTION;
        
        public static Type[] allValues() {
            return new Type[]{SOUND, VFX, SLOW_MOTION};
        }
    }
    public enum Command {
        PLAY_SOUND,STOP_SOUND, SPAWN_VFX, STOP_VFX, START_SLOW_MOTION;

        public static Command[] allValues() {
            return new Command[]{PLAY_SOUND, STOP_SOUND, SPAWN_VFX, STOP_VFX, START_SLOW_MOTION};
        }
    }
}
