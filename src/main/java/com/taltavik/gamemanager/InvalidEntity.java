/*
 * Sentinel entity with ID -1, placed at Float.MAX_VALUE on both axes and shared through a static
 * instance. Its update, paint and child handling do nothing.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.DictionaryKeyValue;

public class InvalidEntity extends Entity
{
	public static Entity instance;
	public boolean busy= false;
	public InvalidEntity()
	{
		ID = -1;
		name = "Invalid";
		// Every construction replaces the static instance, not only the one made by getInstance.
		instance = this;

		position = new Point(Float.MAX_VALUE, Float.MAX_VALUE);
	}

	public static Entity getInstance()
	{
		if (instance == null)
		{
			instance = new InvalidEntity();
		}

		return instance;
	}

	/**
	 * After this call, getInstance builds a new sentinel.
	 */
	public static void _deallocateStatic()
	{
		if (instance != null)
		{
			instance._deallocateClass();
		}

		instance = null;
	}

	public void _deallocateClass()
	{
		if(busy)return;
		busy = true;
		super._deallocateClass();
		busy = false;
	}

	public void animationEvent(int eventId, float time, String name) {}
	public void animationStateComplete(int stateID) {}
	public void delayedUpdate() {}
	public void paint(PolygonSpriteBatch pb, Point cameraPosition) {}
	public void update() {}
	public void resetEntity() {}
	public void saveOldParameters() 
	{
	}
	/**
	 * Makes the sentinel its own parent, so a following setParentName renames the sentinel itself.
	 */
	public void setParentInvalid()
	{
		parent = this;
	}
	public void setParentName(DictionaryKeyValue mapInfo)
	{
		// Writes into whatever parent is set, so parent must be non-null here.
		this.parent.name = "InvalidParent";
		this.parentNameFromMap = "InvalidParent";
	}

	public void updateChildren() {}
	public void addChild(Entity childEntity) {}
	public void breakFromParent() {}
	public void removeChild(Entity childEntity) {}
	public void removeAllChildren() {}
}
