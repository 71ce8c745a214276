/*
 * Keeps one loaded ParticleEffect template for each normalised folder path in the static
 * effectCache and hands out clones of it. createEffect or preloadEffect loads a template on first
 * use, and createEffect sets each clone's position, scale, bone following, listener and the sound
 * groups for its type. loadEffectSounds parses a CSV config into effectSounds. createEffect reads
 * effectSounds without loading it, so loadEffectSounds must run first, either directly or through
 * preloadEffect. deallocate frees every template and empties the cache.
 */
package com.taltavik.gamemanager.particleEngine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class ParticleEffectManager {
    /**
     * Created lazily by getInstance; destroy, deallocate and clearInstance set it back to null.
     */
    public static ParticleEffectManager instance;
    /**
     * Keys are paths with forward slashes and both a leading and a trailing slash, such as
     * /fx/fire/.
     */
    public static DictionaryKeyValue effectCache = new DictionaryKeyValue();
    public static DictionaryKeyValue effectSounds;

    static public void destroy() {
        if (instance != null) {
            instance.release();
        }
        instance = null;
    }

    /**
     * Normalises the folder so that fx\fire becomes /fx/fire/, the same key preloadEffect uses,
     * loads and caches the template on a miss, then returns a new clone with capacity 5000;
     * callers never receive the cached template itself.
     */
    static public ParticleEffect createEffect(String effectFolderName, String type, float x, float y, float sx, int dir, float sy, float duration, Bone bone, boolean followBone,
                                              ParticleEffectEventListener event) {
        effectFolderName = effectFolderName.replace("\\", "/");

        if (!effectFolderName.endsWith("/")) {
            effectFolderName += "/";
        }

        if (!effectFolderName.startsWith("/")) {
            effectFolderName = "/" + effectFolderName;
        }

        ParticleEffect cachedCopy = (ParticleEffect) effectCache.get(effectFolderName);

        if (cachedCopy == null) {
            // The ParticleEffect constructor drops the leading slash again, so files load from
            // fx/fire/ while the cache key keeps the slash.
            cachedCopy = new ParticleEffect(effectFolderName, 5000);
            effectCache.put(effectFolderName, cachedCopy);
        }

        ParticleEffect cache = new ParticleEffect(cachedCopy, 5000);
        cache.effectName = type;
        cache.setPosition(x, y);
        cache.setScaleX(sx);
        cache.setScaleY(sy);
        cache.followBone = followBone;
        cache.bone = bone;
        // Throws a NullPointerException if effectSounds has not been loaded; a type with no entry
        // leaves sounds null.
        cache.sounds = (Integer[][]) effectSounds.get(type);
        cache.addListener(event);

        return cache;
    }

    static public void releaseEffect(ParticleEffect effect) {
    }

    /**
     * Deallocates the native templates and drops the cache references.
     */
    static public void deallocate() {
        // Frees each template's atlas, native instance and images, then clears the cache and the
        // sound table, so loadEffectSounds must run again before the next createEffect.
        Iterator iterator = effectCache.keyIterator();
        while (iterator.advance()) {
            ParticleEffect cachedEffect = (ParticleEffect) effectCache.get((String) iterator.getCurrent());
            if (cachedEffect != null) {
                cachedEffect.deallocate();
            }
        }
        effectCache.clear();
        instance = null;
        effectSounds = null;
    }

    static public ParticleEffectManager getInstance() {
        if (instance == null) {
            instance = new ParticleEffectManager();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }


    public void release() {

    }

    /**
     * Each CSV value is a comma-separated list of groups, and each group is an ampersand-separated
     * list of alternative names, so boom&bang,hiss gives rows [hash(boom), hash(bang)] and
     * [hash(hiss)]. Blank values are skipped.
     */
    static public void loadEffectSounds() {
        effectSounds = new DictionaryKeyValue();
        ConfigrationAttributes configFile = new ConfigrationAttributes("Configs/ParticleEffectSounds.csv");
        Iterator iterator = configFile.attributes.keyIterator();
        String key;
        while (iterator.advance()) {

            key = (String) iterator.getCurrent();
            Debug.logInfo("adding effect sounds: " + key);
            String soundName = configFile.attributes.get(key).trim();

            if (soundName.equals(""))
                continue;

            ArrayList sounds = new ArrayList();

            int maxSoundsPerGroup = 0;
            String[] ss = Utility.splitString(soundName, ",");

            for (int i = 0; i < ss.length; i++) {
                ArrayList randomGroupSounds = new ArrayList();
                String[] rs = Utility.splitString(ss[i], "&");
                for (int j = 0; j < rs.length; j++) {
                    String name = rs[j].trim();

                    // Each name is loaded into SoundManager under its hash, and that hash is the
                    // value stored in the row.
                    int hash = PlatformService.hashString(name);
                    randomGroupSounds.add(hash);
                    SoundManager.loadSound(hash, name);

                    if (j > maxSoundsPerGroup) {
                        maxSoundsPerGroup = j;
                    }
                }
                sounds.add(randomGroupSounds);

            }

            Integer[][] soundsResult = new Integer[sounds.size()][maxSoundsPerGroup];

            for (int i = 0; i < sounds.size(); i++) {
                ArrayList rand = (ArrayList) sounds.get(i);
                // Each row is replaced by an array sized to its own group, so rows can differ in
                // length.
                soundsResult[i] = new Integer[rand.size()];
                for (int j = 0; j < rand.size(); j++) {
                    soundsResult[i][j] = (Integer) rand.get(j);
                }

            }
            effectSounds.put(key, soundsResult);

        }

    }


    static public void drawAll(PolygonSpriteBatch particleBatch, Point curLevelSlidePosition) {

    }

    static public void restoreGL() {

    }

    /**
     * Acts only while Game.loadingLevel is true. It loads the effect sounds if they are missing,
     * normalises the name as createEffect does and loads the template once, so a later
     * createEffect only clones it.
     */
    public void preloadEffect(String effectName) {

        if (!Game.loadingLevel) {
            return;
        }
        if (effectSounds == null) {
            loadEffectSounds();
        }
        effectName = effectName.replace("\\", "/");

        if (!effectName.endsWith("/")) {
            effectName += "/";
        }

        if (!effectName.startsWith("/")) {
            effectName = "/" + effectName;
        }

        if (effectCache.containsKey(effectName)) {
            return;
        }

        ParticleEffect effect = new ParticleEffect(effectName, 5000);
        effectCache.put(effectName, effect);
    }
}
