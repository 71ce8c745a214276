/*
 * Generic list wrapper whose methods all forward straight to a public ArrayList, so its contents,
 * order and string form match that list exactly. Callers can also reach the list directly through
 * items, bypassing the wrapper.
 */
package com.taltavik.riextensions.analytics.analyticsri.collections;

import java.util.ArrayList;

public class ArrayListTyped<T> {
    public ArrayList<T> items = new ArrayList<>();

    public ArrayListTyped(){}

    public void add(T item){
        this.items.add(item);
    }

    public T get(int index){
        return this.items.get(index);
    }

    public int size(){
        return  this.items.size();
    }

    public boolean contains(T item){
        return this.items.contains(item);
    }

    @Override
    public String toString(){
        return this.items.toString();
    }

}
