/*
 * Mutable float vector of x, y and z used for positions and velocities. The constructors default z
 * to 0, and the mutators write the fields in place.
 */
package com.taltavik.gamemanager;

public class Point
{
	/**
	 * A shared instance whose public fields can still be written, so any change is seen by every
	 * user.
	 */
	public static final Point ZERO = new Point(0, 0, 0);

	public float x;
	public float y;
	public float z;
	public boolean disposed = false;

	public Point( final float x, final float y )
	{
		this.x = x;
		this.y = y;
		this.z = 0;
	}

	public Point( )
	{
		this.x = 0;
		this.y = 0;
		this.z = 0;
	}
	
	public Point( final Point p )
	{
		this.x = p.x;
		this.y = p.y;
		this.z = p.z;
	}
	
	/**
	 * Needs at least two values, and any length other than 3 leaves z at 0. A 4-value array
	 * therefore drops its third value.
	 */
	public Point( final float[] vals )
	{
		int l = vals.length;
		this.x = vals[ 0 ];
		this.y = vals[ 1 ];
		this.z = ( l == 3 ) ? vals[ 2 ] : 0f;  
	}
	
	public Point( final float i, final float j, final float k )
	{
		this.x = i;
		this.y = j;
		this.z = k;
	}
	
	public void dispose()
	{
		// Only the flag changes, and x, y and z stay readable and writable afterwards.
		if(disposed) return;
		// Mark the point as disposed.
		disposed = true;
	}
	
	/**
	 * Same as copyFrom but returns this for chaining.
	 */
	public Point set( final Point p )
	{
		this.x = p.x;
		this.y = p.y;
		this.z = p.z;
		return this;
	}
	
	public boolean isZero()
	{
		// Uses exact comparison, so 1e-7 is not zero, while -0.0 counts as zero.
		return this.x == 0 && this.y == 0 && this.z == 0; 
	}
	
	public void setXY( final float x, final float y )
	{
		this.x = x;
		this.y = y;
	}

	public void setXYZ( final float x, final float y, final float z )
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public void copyFrom( Point p )
	{
		this.x = p.x;
		this.y = p.y;
		this.z = p.z; 
	}

	public void clear()
	{
		this.x = 0;
		this.y = 0;
		this.z = 0;
	}
	
	public String toString()
	{
		return "("+x+", "+y+", "+z+")"; 
	}
}
