/*
 * Holds the data of one timeline keyframe: frame index, timing, transform, animation, sound, event
 * and target fields, all public and set by other code. release drops the face and target
 * references and unloads every non-null sound in the sounds map.
 */
package com.taltavik.gamemanager.cinematic;

import com.taltavik.gamemanager.PolygonFace;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Sound;

public class KeyFrame {

    public int fromValue;
    public float positionX;
    public float positionY;
    public int toValue;
    public int repeatCount;
    public String animation;
    public boolean looping;
    public PolygonFace[] faces;
    public float offsetX;
    public float offsetY;
    public float rotation;
    public float scaleX;
    public float scaleY;
    public String sound;
    public DictionaryKeyValue<String, Sound> sounds;
    public float startTime;
    public float endTime;
    public float frameDuration;
    public int frameIndex;
    public int type;
    public float[][] keyValues;
    public int interpolation;
    public String event;
    public int actionId;
    public String text;
    public String[] targetNames;
    public boolean released = false;

    public KeyFrame(int fIdx) {
        frameIndex = fIdx;
    }

    /**
     * released blocks re-entry while sounds unload and is cleared at the end; a second call finds
     * the fields already null and only reassigns them.
     */
    public void release(){
        if(released){ return; }
        released = true;

        targetNames = null;
        faces = null;
        if(sounds != null) {
            Iterator<String> it = sounds.keyIterator();
            while (it.advance()) {
                if (sounds.get(it.getCurrent()) != null) sounds.get(it.getCurrent()).unload();
            }
            sounds.clear();
        }
        sounds = null;

        released = false;
    }
}
