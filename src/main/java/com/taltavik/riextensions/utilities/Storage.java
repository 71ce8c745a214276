package com.taltavik.riextensions.utilities;

/**
 * Static string store of the extension layer, kept in the extension's shared preferences.
 */
public class Storage {

    /**
     * Opens the preferences ahead of the first read.
     */
    public static void init() {
        Utility.getExtensionPrefs();
    }

    public static void save(String key, String value) {
        Utility.putExtensionString(key, value);
    }

    public static String getValue(String key, String defaultValue) {
        return Utility.getExtensionString(key, defaultValue);
    }

    public static void remove(String key) {
        Utility.removeFromExtensionPrefs(key);
    }
}
