/*
 * Adapts a java.util.Iterator to a moveNext/getCurrent style. moveNext advances and stores the
 * element, and getCurrent returns the stored element.
 */
package com.taltavik.ext_gamemanager;

public class Iterator<E> {
	public Object current;
	public java.util.Iterator iterator;
	
	public Iterator(java.util.Iterator it) {
		iterator = it;
	}
	
	public Object getCurrent() {
		return current;
	}
	
	public boolean moveNext() {
		if(iterator.hasNext()) {
			current = iterator.next();
			return true;
		}
		return false;
	}
}
