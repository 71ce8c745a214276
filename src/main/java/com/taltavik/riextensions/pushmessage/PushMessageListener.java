/*
 * Callback receiving the message data passed to PushMessageManager.notifyListener.
 */
package com.taltavik.riextensions.pushmessage;

import com.taltavik.platform.DictionaryKeyValue;

public interface PushMessageListener
{
    void onMessage(DictionaryKeyValue data);
}
