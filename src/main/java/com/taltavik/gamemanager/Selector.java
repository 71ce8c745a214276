/*
 * Static selector state; initialize centers position on the screen and sets count to 5, and
 * position is null until it runs.
 */
package com.taltavik.gamemanager;

public class Selector {
	
	public static void initialize()
	{
		count = 5;
		position = new Point(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
	}
	
	
	public static Point position;
	public static boolean active;
	public static int count;
}
