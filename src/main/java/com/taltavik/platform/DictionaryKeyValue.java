/*
 * Map wrapper that gives typed reads over a raw HashMap, plus helpers that snapshot keys and
 * values as arrays, copy, merge and log entries.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;

import java.util.HashMap;

/**
 * Wrapper over a raw HashMap; reads are unchecked casts to V, and put accepts any key and value.
 */
public class DictionaryKeyValue<K,V> {

    public HashMap map;
    public boolean disposed = false;

    public DictionaryKeyValue(int capacity) {
        map = new HashMap(capacity);

    }

    public DictionaryKeyValue() {
        map = new HashMap();

    }

    public void dispose() {

        if (disposed) {
            return;
        }
        map = null;
        disposed = false;
    }

    public void clear() {
        map.clear();
    }

    public boolean containsKey(Object o) {
        return map.containsKey(o);
    }

    /**
     * Shallow copy: a fresh map with default capacity receives the same key and value references,
     * entry by entry.
     */
    public DictionaryKeyValue copy() {
        DictionaryKeyValue copy = new DictionaryKeyValue();
        Iterator it = keyIterator();
        while (it.advance()) {
            Object key = it.getCurrent();
            copy.put(key, get(key));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    public V get(Object o) {
        return (V) map.get(o);
    }

    /**
     * Falls back to value both when the key is absent and when it maps to null; e.g. after
     * put("a", null), getOrDefault("a", 5) returns 5.
     */
    @SuppressWarnings("unchecked")
    public V getOrDefault(Object o, V value)
    {
        Object get = map.get(o);
        return get == null? value: (V) get;
    }

    /**
     * Snapshot of the keys in the HashMap's iteration order, which is unspecified; the array does
     * not follow later changes to the map.
     */
    public Object[] keys() {
        java.util.Iterator it = map.keySet().iterator();
        Object[] res = new Object[map.size()];
        int count = 0;
        while (it.hasNext()) {
            res[count++] = it.next();
        }
        return res;
    }

    /**
     * Snapshot of the values in the same unspecified order; a value stored under several keys
     * appears once per key.
     */
    public Object[] values() {
        java.util.Iterator it = map.values().iterator();
        Object[] res = new Object[map.size()];
        int count = 0;
        while (it.hasNext()) {
            if(count >= res.length){
                res = Utility.resizeObjectArray(res,1);
            }
            res[count++] = it.next();
        }
        return res;
    }

    public Iterator keyIterator() {
        return new Iterator(map.keySet().iterator());
    }

    /**
     * Logs each entry at level 1 as "key ==> value", reading each value back through get.
     */
    public void dump() {
        Object[] keys = keys();
        for (int i = 0; i < keys.length; i++) {
            Debug.logWithLevel(keys[i] + " ==> " + get(keys[i]), (short) 1);
        }

    }

    /**
     * Replaces any value already stored under an equal key; HashMap accepts null keys and values.
     */
    public void put(Object k, Object v) {
        map.put(k, v);
    }

    /**
     * Copies every entry of other into this map, replacing the values of keys both hold.
     */
    public void putAll(DictionaryKeyValue other) {
        map.putAll(other.map);
    }

    @SuppressWarnings("unchecked")
    public V remove(Object o) {
        return (V) map.remove(o);
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
