/*
 * Hands out the given objects in random order without replacement and never returns the same
 * object twice in a row while more than one remains. When refillOnEmpty is set, the list is
 * refilled from the source array once it empties.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

public class NumberPool<T>
{
	public Object[] objects;
	public ArrayList items;
	public boolean refillOnEmpty;
	public boolean loaded = false;
	
	public NumberPool( Object[] objects )
	{
		this( objects, true );
	}
	
	public NumberPool( Object[] objects, boolean refillOnEmpty )
	{
		this.objects = objects;
		this.refillOnEmpty = refillOnEmpty;
		refill();
	}

	public Object lastItem;
	public Object next()
	{
		// With refilling off, an emptied pool returns null from then on, as does a pool built from
		// an empty array.
		if( items.size() == 0 )
		{
			return null;
		}
		int pick = PlatformService.randomIntBelow( items.size() );
		Object obj = items.get( pick );
		// Avoid handing out the same item twice in a row
		if( obj == lastItem && items.size() > 1 )
		{
			// On a repeat the neighbour is taken instead: index 0 moves to 1, and any other index
			// moves down one. The size check guarantees that the neighbour exists.
			if( pick == 0 ) pick++;
			else pick--;
			obj = items.get( pick );
		}
		items.removeAt( pick );
		if( items.size() == 0 && refillOnEmpty )
		{
			refill();
		}
		lastItem = obj;
		return obj;
	}

	public final void refill()
	{
		// Appends every source object without clearing first, so each call adds one more copy of
		// each object.
		if( items == null )
			items = new ArrayList( objects.length );
		for( int i=0; i<objects.length; i++ )
		{
			items.add( objects[i] );
		}
	}

	@Override
	public String toString()
	{
		return items.toString();
	}
}
