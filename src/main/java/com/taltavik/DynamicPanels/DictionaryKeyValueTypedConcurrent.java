/*
 * Wraps a ConcurrentHashMap with dictionary-style helpers and array snapshots of its keys and
 * values. The map is public, so callers can also use it directly. getOrDefault treats a missing
 * key like a null value, which ConcurrentHashMap never stores.
 */
package com.taltavik.DynamicPanels;

import com.taltavik.ext_gamemanager.GameManagerUtility;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class DictionaryKeyValueTypedConcurrent<K, V> {

    public ConcurrentHashMap<K, V> map = new ConcurrentHashMap<>();

    public void clear() {
        map.clear();
    }

    public boolean contains(K key) {
        return map.containsKey(key);
    }

    public V get(K key) {
        return map.get(key);
    }

    public V getOrDefault(K key, V defaultValue) {
        V val = map.get(key);
        return val == null ? defaultValue : val;
    }

    /**
     * The array is extended if the map grows while iterating.
     */
    public Object[] keys() {
        Enumeration<K> enumeration = map.keys();
        // Sized from the map size at call time; if entries are removed during iteration, trailing
        // slots stay null.
        Object[] keys = new Object[map.size()];
        int i = 0;
        while (enumeration.hasMoreElements()) {
            if (i >= keys.length) keys = GameManagerUtility.extendArray(keys, 1);
            keys[i] = enumeration.nextElement();
            i++;
        }
        return keys;
    }

    public Object[] values() {
        Iterator<V> iterator = map.values().iterator();
        // Same sizing rule as keys: unused trailing slots stay null if entries are removed
        // meanwhile.
        Object[] elementData = new Object[map.size()];
        int i = 0;
        while (iterator.hasNext()) {
            // the map may grow while it is being iterated
            if (i >= elementData.length) elementData = GameManagerUtility.extendArray(elementData, 1);
            elementData[i++] = iterator.next();
        }
        return elementData;
    }

    public void put(K key, V value) {
        map.put(key, value);
    }

    public V remove(K key) {
        return map.remove(key);
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
