/*
 * Contract for building game objects, GUI entities or named custom classes from a map's parsed
 * entity records, and for receiving notice once an entity or a collider has been created.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.DictionaryKeyValue;

public interface PolygonMapEntityCreator
{
	public void onEntityCreatedEvent( PolygonMap map, Entity gameObject);
	public void createGameObject( PolygonMap map, DictionaryKeyValue entity );
	public void createGUIEntity( PolygonMap map, DictionaryKeyValue entity, String trackerDataFileName );
	public void createCustomObject( PolygonMap map, DictionaryKeyValue entity, String className );
	public void onColliderCreatedEvent( CollisionPoly collider, DictionaryKeyValue entity );
}
