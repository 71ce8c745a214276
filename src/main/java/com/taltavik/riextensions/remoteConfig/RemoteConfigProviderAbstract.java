package com.taltavik.riextensions.remoteConfig;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.platform.DictionaryKeyValue;

import org.json.JSONObject;

/**
 * Remote Config Provider.
 */
public abstract class RemoteConfigProviderAbstract {
    /**
     * Only markReady sets this; getKeysWithPrefix returns nothing until then.
     */
    public boolean ready;
    public boolean fetched = false;

    /**
     * Returns true once the provider has been marked ready.
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * Fills the dictionary with values from the given config.
     */
    public abstract void fillConfig( JSONObject configAsJson, DictionaryKeyValue dict);

    public void logPair(String key,String value)
    {
        Debug.log(key+":"+value);
    }

    public void markReady()
    {
        ready = true;
    }

}
