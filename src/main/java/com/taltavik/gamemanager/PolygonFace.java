/*
 * Holds one polygon's flat vertex array, index list and bitmap, with setters that write a
 * coordinate pair at a given array offset.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

public class PolygonFace 
{
	public float[] vertices;
	public short[] indices;
	public Bitmap bitmap;
	public boolean dirty = false;
	
	public PolygonFace()
	{
		
	}
	
	public PolygonFace( float[] vertices, short[] indices, Bitmap bitmap )
	{
		this.vertices = vertices;
		this.indices = indices;
		this.bitmap = bitmap;
	}
	
	public void setSecondVertex( int index, float x, float y )
	{
		// Writes slots index+3 and index+4, the pair three floats after the one setVertex writes
		// for the same index.
		vertices[ index + 3 ] = x;
		vertices[ index + 4 ] = y;
	}
	
	public void setVertex( int index, float x, float y )
	{
		vertices[index] = x;
		vertices[index+1] = y;
	}
	
}
