/*
 * Wraps a java.util.Iterator: callers call advance, which reports whether an element was taken,
 * then read that element with getCurrent.
 */
package com.taltavik.platform;

public class Iterator<E>
{
	public java.util.Iterator delegate;
	public Object current;
	public boolean advanced = false;

	public Iterator(java.util.Iterator iterator)
	{
		delegate = iterator;
	}

	public Object getCurrent()
	{
		return current;
	}

	public boolean advance()
	{
		if(delegate.hasNext())
		{
			current = delegate.next();
			return true;
		}
		return false;
	}

	public void remove(){
		delegate.remove();
	}
}
