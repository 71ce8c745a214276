/*
 * Callback run in place of finishing the activity on an exit action.
 */
package com.taltavik.riextensions.pushmessage;

public interface PushMessageExitListener
{
    void onExit();
}
