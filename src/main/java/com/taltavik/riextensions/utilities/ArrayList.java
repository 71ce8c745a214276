/*
 * Wraps a java.util.ArrayList that is exposed in the public items field, and forwards every call
 * to it. count() and size() return the same value.
 */
package com.taltavik.riextensions.utilities;

public class ArrayList<T> {

    public java.util.ArrayList<T> items;

    public ArrayList() {
        items = new java.util.ArrayList<>();
    }

    public void addAll(ArrayList<T> list) {
        for (int i = 0; i < list.size(); i++) {
            items.add(list.get(i));
        }
    }

    public void add(T v) {
        items.add(v);
    }

    public boolean contains(T s) {
        return items.contains(s);
    }

    public T get(int i) {
        return items.get(i);
    }

    public int count() {
        return size();
    }

    public void clear() {
        items.clear();
    }

    /**
     * Because r has the static type T, this call binds to remove(Object) and drops the first equal
     * element, even when T is Integer. removeAt binds to remove(int) and removes by position.
     */
    public void remove(T r) {
        items.remove(r);
    }

    public void removeAt(int r) {
        items.remove(r);
    }

    public int size() {
        return items.size();
    }

    @SuppressWarnings("unchecked")
    public <T> T[] toArray() {
        // Items are copied into a String array, so arraycopy throws ArrayStoreException if any
        // item is neither a String nor null.
        Object[] list = items.toArray();
        String[] newList = new String[list.length];
        System.arraycopy(list, 0, newList, 0, list.length);
        return (T[]) newList;
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
