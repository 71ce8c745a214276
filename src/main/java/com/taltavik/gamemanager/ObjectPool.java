/*
 * Keeps per-class lists of spare instances keyed by Class. addInstance and preallocate create
 * objects by reflection, obtain takes one from the front of its class list, and release appends an
 * object to the list for its exact runtime class.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class ObjectPool
{
	public DictionaryKeyValue pools;
	public boolean disposing = false;
	public ObjectPool()
	{
		pools = new DictionaryKeyValue();
	}
	public void dispose()
	{
		// After this runs, pools is null and the pool cannot be used again.
		if( disposing ) return;
		disposing = true;

		pools.clear();
		pools.dispose();
		pools = null;

		disposing = false;
	}

    public void preallocate( Class c, int count ) throws IllegalAccessException, InstantiationException
    {
        addInstances( c, count );
    }

	public final void addInstance( Class c ) throws IllegalAccessException, InstantiationException
	{
		// Needs an accessible no-argument constructor; otherwise the reflection exceptions pass to
		// the caller.
		Object obj = c.newInstance();
		
		if( pools.get( c ) == null )
		{
			pools.put( c, new ArrayList() );
		}
		
		( (ArrayList)pools.get( c ) ).add( obj );
	}
	
	public final void addInstances( Class c, int count ) throws IllegalAccessException, InstantiationException
	{
		for( int i=0; i<count; i++ )
		{
			addInstance( c );
		}
	}
	
	public int count( Class c )
	{
		// The class must have been added first, since no null check is made here, unlike in
		// obtain.
		return ((ArrayList)pools.get( c )).size();
	}
	
	public Object obtain( Class c )
	{
		if( pools.get( c ) != null )
		{
			ArrayList list = (ArrayList)pools.get( c );
			// An empty or unknown class yields null, so the caller must then create its own
			// instance.
			if( list.size() == 0 ) return null;
			Object obj = list.get( 0 );
			( (ArrayList)pools.get( c ) ).removeAt( 0 );
			return obj;
		}
		return null;
	}

	public void release( Object obj )
	{
		// The lookup uses the exact runtime class, so an object whose class was never preallocated
		// is dropped.
		Class c = obj.getClass();
		if( pools.get( c ) != null )
		{
			( (ArrayList)pools.get( c ) ).add( obj );
		}
	}
}
