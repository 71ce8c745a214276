/*
 * Wraps java.util.LinkedList with a batch mode. Between beginBatch and endBatch, add collects
 * items in a side list, and endBatch appends them in order. During a batch, size, get and contains
 * see only the items added before it began.
 */
package com.taltavik.platform;

import java.util.ListIterator;

public class LinkedList<T>
{
	public boolean initialized = false;
	public java.util.LinkedList items = new java.util.LinkedList();
	public boolean batching = false;
	public java.util.ArrayList pending;

	public void add(Object item)
	{
		if (batching)
		{
			pending.add(item);
			return;
		}
		items.add(item);
	}

	public void insertAt(int index, Object item)
	{
		items.add(index, item);
	}

	public boolean contains(Object item)
	{
		return items.contains(item);
	}

	public Object get(int index)
	{
		return items.get(index);
	}

	public Object getFirst()
	{
		return items.getFirst();
	}

	public int indexOf(Object item)
	{
		return items.indexOf(item);
	}

	public ListIterator listIterator()
	{
		return items.listIterator();
	}

	public void remove(Object object)
	{

		items.remove(object);
	}

	/**
	 * Takes an int, so it removes by position, whereas remove removes by equality.
	 */
	public void removeAt(int index)
	{
		items.remove(index);
	}

	/**
	 * beginBatch must be called first; outside a batch pending is null.
	 */
	public void endBatch()
	{
		batching = false;
		items.addAll(pending);
		pending = null;
	}

	public void beginBatch()
	{
		batching = true;
		pending = new java.util.ArrayList();
	}

	public int size()
	{
		return items.size();
	}

	public String toString()
	{
		return items.toString();
	}
}
