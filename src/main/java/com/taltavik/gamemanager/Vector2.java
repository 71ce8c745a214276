/*
 * A 2D float vector with a modified flag; length returns its Euclidean magnitude, sqrt(x*x + y*y).
 */
package com.taltavik.gamemanager;

public class Vector2 {
	public float xCoord;
	public float yCoord;
	public boolean modified = false;

	public static float length(Vector2 v) {
		return (float) Math.sqrt(v.xCoord * v.xCoord + v.yCoord * v.yCoord);
	}

	@Override
	public String toString(){
		return  xCoord + ", "  + yCoord;
	}

}
