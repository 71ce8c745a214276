/*
 * Wraps one public HashMap with typed get, put, remove and lookup helpers. Every method delegates
 * to that map, so code that uses the map field directly shares state with the wrapper.
 */
package com.taltavik.riextensions.analytics.analyticsri.collections;

import java.util.HashMap;
import java.util.Iterator;

public class DictionaryKeyValueTyped<K, V> {
    public HashMap<K, V> map;

    public DictionaryKeyValueTyped() {
        map = new HashMap<K, V>();
    }

    public DictionaryKeyValueTyped(int i) {
        map = new HashMap<K, V>(i);
    }

    /**
     * Entries are copied without type checks, so a wrong key or value type only shows up when it
     * is read.
     */
    public DictionaryKeyValueTyped(HashMap hashMap) {
        map = new HashMap<K, V>(hashMap);
    }

    public void clear() {
        map.clear();
    }

    public boolean containsKey(K k) {
        return map.containsKey(k);
    }

    public V get(K k) {
        return map.get(k);
    }

    /**
     * A key stored with a null value also yields the default, because a null lookup looks the same
     * as an absent key.
     */
    public V getOrDefault(K k, V v) {
        V value = map.get(k);
        return value == null ? v : value;
    }

    /**
     * Copies the keys into an array sized to the map, in HashMap iteration order. An empty map
     * gives a zero-length array.
     */
    public Object[] keys() {
        Iterator<K> it = map.keySet().iterator();
        Object[] keys = new Object[map.size()];
        int i = 0;
        while (it.hasNext()) {
            keys[i] = it.next();
            i++;
        }
        return keys;
    }

    public com.taltavik.ext_gamemanager.Iterator<K> iterator() {
        return new com.taltavik.ext_gamemanager.Iterator<>(map.keySet().iterator());
    }

    public void put(K k, V v) {
        map.put(k, v);
    }

    public V remove(K k) {
        return map.remove(k);
    }

    public int size() {
        return map.size();
    }

    @Override
    public String toString() {
        return map.toString();
    }

}
