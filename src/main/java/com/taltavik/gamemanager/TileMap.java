/*
 * Holds 3D byte tile data and flags; deallocate drops both arrays.
 */
package com.taltavik.gamemanager;

public class TileMap {
	

	
	public byte tiles[][][];



	public boolean tileFlags [][][];
	
	public void deallocate()
	{
		tileFlags = null;

		tiles=null;
	}
}
