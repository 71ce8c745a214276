/*
 * Stores string settings in two libGDX Preferences files, a persistent one and a "_local" one,
 * after initPrefs has opened them. Keys listed in localKeys go to the local file and are flushed
 * on every write or removal. Other writes go to the persistent file and are flushed at once unless
 * Game.deferPrefsFlush is set; then they are also kept in pendingValues and marked dirty until
 * flushPrefs writes them out and clears the cache. Reads consult pendingValues first, then the
 * file the key belongs to.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.taltavik.newgameproject.Game;

import java.util.HashMap;
import java.util.Map;

public class Storage {

    public static Preferences persistentPrefs,localPrefs;
    public static HashMap pendingValues = new HashMap();
    public static java.util.HashSet localKeys;

    /**
     * Clears the dirty flag and the pending cache only after Preferences.flush returns; if it
     * throws, the exception is printed and pending values stay cached.
     */
    public static synchronized void flushPrefs() {
       try {
           cacheDirty = false;
           persistentPrefs.flush();
           pendingValues.clear();

       }catch (Exception e) {
           e.printStackTrace();
       }
    }

    public static Map getAllPrefs() {
       try {
           return persistentPrefs.get();
       }catch (Exception e) {
           e.printStackTrace();
       }
        return null;
    }

    /**
     * Must run before any get, put or remove, since those use localKeys and both Preferences
     * objects.
     */
    public static void initPrefs() {
        localKeys = new java.util.HashSet<String>();
        String saveAppName = "Strike_Squad".replace(" ","_");
        persistentPrefs = Gdx.app.getPreferences("com.taltavik."+saveAppName);
        localPrefs = Gdx.app.getPreferences("com.taltavik."+saveAppName+"_local");
    }

    public static boolean cacheDirty = false;


    public static String getString(String key, String defaultValue) {
        try {
            if (pendingValues.containsKey(key)) {
                return (String) pendingValues.get(key);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // A key listed in localKeys is read only from the local file, even if the persistent file
        // holds a value for it.
        if (localKeys.contains(key)) {
            return localPrefs.getString(key, defaultValue);
        }
        return persistentPrefs.getString(key, defaultValue);
    }

    public static synchronized void removeKey(String key) {
        if (localKeys.contains(key)) {
            localPrefs.remove(key);
            localPrefs.flush();
            return;
        }

        // A removed persistent key is dropped from the pending cache and flushed at once, even
        // while flushes are deferred.
        pendingValues.remove(key);
        persistentPrefs.remove(key);
        persistentPrefs.flush();
    }

    public static synchronized void putString(String key, String value) {
        if (localKeys.contains(key)) {
            localPrefs.putString(key, value);
            localPrefs.flush();
            return;
        }

        // The value is written to the Preferences object first, so deferring only postpones the
        // flush to disk.
        persistentPrefs.putString(key, value);
        if (Game.deferPrefsFlush)
        {
            cacheDirty = true;
            pendingValues.put(key, value);
        }
        else {
            flushPrefs();
        }
    }

}
