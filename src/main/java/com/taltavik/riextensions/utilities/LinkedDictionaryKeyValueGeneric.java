/*
 * Wraps a raw LinkedHashMap that keeps entries in insertion order, casting values back to V on
 * lookup and logging through Debug whenever put replaces an existing key.
 */
package com.taltavik.riextensions.utilities;

import java.util.Iterator;
import java.util.LinkedHashMap;

@SuppressWarnings("unchecked")
public class LinkedDictionaryKeyValueGeneric<K, V> {
    public LinkedHashMap map = new LinkedHashMap();

    public void clear() { map.clear(); }

    public V get(Object key) { return (V) map.get(key); }

    /**
     * Keys come back in insertion order; a replaced key keeps its first position, because
     * LinkedHashMap does not reorder on reinsertion.
     */
    public Object[] getKeys() {
        Iterator<K> i = map.keySet().iterator();
        Object[] k = new Object[map.size()];
        int index = 0;
        while (i.hasNext()) {
            k[index] = i.next();
            index++;
        }
        return k;
    }

    public void put(K key, V val) {
        if (map.containsKey(key))
            Debug.log("DictionaryKeyValue: key (" + key + ") exists already, replacing");

        map.put(key, val);
    }

    public int size() { return map.size(); }

}
