package com.taltavik.platform;

/**
 * Wraps a raw java.util.HashSet behind a generic type: add, remove, clear and size delegate
 * directly, and iteration goes through this package's Iterator built on the underlying iterator.
 */
public class HashSet<T> {
    public java.util.HashSet set;
    public boolean locked = false;

    public HashSet() {
        set = new java.util.HashSet();
    }

    public boolean add(T val) {
        return set.add(val);
    }

    public void clear() {
        set.clear();
    }

    public Iterator<T> iterator() {
        return new Iterator(set.iterator());
    }

    public boolean remove(Object val) {
        return set.remove(val);
    }

    public int size() {
        return set.size();
    }

}
