package com.taltavik.riextensions.pushmessage;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Receives push message data passed through notifyListener.
 */
public interface PushMessageListener
{
    void onMessage(DictionaryKeyValue data);
}
