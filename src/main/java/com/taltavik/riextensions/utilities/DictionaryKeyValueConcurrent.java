/*
 * Wraps a ConcurrentHashMap, exposed in the public map field, so threads can read and write it at
 * the same time. keys() and values() take array snapshots while other threads may still be
 * writing.
 */
package com.taltavik.riextensions.utilities;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class DictionaryKeyValueConcurrent <K, V> {

    public ConcurrentHashMap<K, V> map;

    public DictionaryKeyValueConcurrent() {
        map = new ConcurrentHashMap<>();
    }


    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public V get(K key) {
        return map.get(key);
    }

    /**
     * ConcurrentHashMap stores no null values, so a null from get always means the key is absent.
     */
    public V getOrDefault(K key, V defaultValue) {
        V value = map.get(key);
        return value == null ? defaultValue : value;
    }

    @SuppressWarnings("unchecked")
    public Object[] keys() {
        Iterator<K> iterator = ((AbstractMap<K, V>) map).keySet().iterator();
        // The array is sized from size() before iterating. If keys are added meanwhile it grows
        // one slot at a time: with 3 keys at the start and a 4th appearing, it is copied to length
        // 4. If keys vanish, the trailing slots stay null.
        K[] returnArray = (K[]) (new Object[map.size()]);
        int i = 0;
        while (iterator.hasNext()) {
            if (i >= returnArray.length) returnArray = java.util.Arrays.copyOf(returnArray, i + 1);
            returnArray[i++] = iterator.next();
        }
        return returnArray;
    }

    /**
     * Weakly consistent like keys(): values added meanwhile may be missed.
     */
    public Object[] values() {
        return map.values().toArray();
    }

    public void clear() {
        map.clear();
    }

    /**
     * ConcurrentHashMap throws NullPointerException for a null key or a null value.
     */
    public void put(K key, V value) {
        map.put(key, value);
    }

    /**
     * Returns null when the key was absent, and also when another thread removed it between the
     * two calls.
     */
    public V remove(K key) {
        if (map.containsKey(key)) {
            return map.remove(key);
        }
        return null;
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
