/*
 * Provides a static initialize entry point that only calls the deprecated, empty prepare method,
 * plus a log helper that adds a fixed prefix before passing text to Debug.log.
 */
package com.taltavik.riextensions.notification;

import com.taltavik.riextensions.utilities.Debug;

import org.json.JSONException;

public class ServerMessageManager
{
    public static void initialize() throws JSONException
    {
        prepare();
    }

    public static void log(String str)
    {
        Debug.log("<<ServerMessageManager>> " + str);
    }

    @Deprecated
    public static void prepare() throws JSONException
    {
        // Intentionally empty.
    }
}
