/*
 * List type backed by a java.util.ArrayList, where every method forwards to that list and a few
 * add bulk append, positional insert and removal, and String array conversion.
 */
package com.taltavik.platform;

/**
 * Thin wrapper over java.util.ArrayList; the backing list is public and raw, so element types are
 * not checked on add, and get is an unchecked cast to T.
 */
public class ArrayList<T> {
    public java.util.ArrayList list;

    public ArrayList() {
        list = new java.util.ArrayList<T>();
    }

    public ArrayList(int initialCapacity) {
        list = new java.util.ArrayList<T>(initialCapacity);
    }

    /**
     * Copies the other wrapper's elements into a new backing list; the element objects themselves
     * are shared, not cloned.
     */
    public ArrayList(ArrayList arrayList) {
        list = new java.util.ArrayList<T>(arrayList.list);
    }

    /**
     * Appends other's elements in index order after the existing ones.
     */
    public void addAll(ArrayList other) {
        for (int i = 0; i < other.size(); i++) {
            list.add(other.get(i));
        }
    }

    public void add(Object o){
        list.add(o);
    }

    public boolean contains(Object o) {
        return list.contains(o);
    }

    @SuppressWarnings("unchecked")
    public T get(int i) {
        return (T) list.get(i);
    }

    public int indexOf(Object o) {
        return list.indexOf(o);
    }

    public Iterator iterator() {
        return new Iterator(list.iterator());
    }

    public int count() {
        return size();
    }

    public void clear() {
        list.clear();
    }

    /**
     * The argument is typed Object, so this removes the first equal element, unlike removeAt,
     * which removes by position.
     */
    public void remove(Object o) {
        list.remove(o);
    }

    public void removeAt(int i) {
        list.remove(i);
    }

    public void insert(int i, Object o) {
        list.add(i, o);
    }

    public int size() {
        return list.size();
    }

    /**
     * Copies into a String array, so a non-String element makes System.arraycopy throw
     * ArrayStoreException; an empty list gives an empty array.
     */
    public Object[] toStringArray(){
        Object[] array = list.toArray();
        String[] s = new String[array.length];
        System.arraycopy(array, 0, s, 0, array.length);
        return s;
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
