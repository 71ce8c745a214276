/*
 * Attaches entities to the parents named in their map data. linkParents stores the entity list and
 * name lookup statically, then links regular, event and dynamic event entities in that order.
 * linkParent resolves each parentNameFromMap against the stored lookup. releaseEntities
 * deallocates every entity in the lookup and empties it, while deallocate only drops the
 * references.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedList;

public class ChildParentManager {
	public static LinkedList entities;
	public static DictionaryKeyValue entityByName;

	public static void linkParents( LinkedList entities , DictionaryKeyValue entityByIndex , ArrayList eventEntities , DictionaryKeyValue dynamicEventEntities ) {
		ChildParentManager.entities = entities;
		ChildParentManager.entityByName = entityByIndex;

		for( int i = 0; i < entities.size(); i++ ) {
			Entity e = ( Entity ) entities.get( i );
			if( e != null ) linkParent( e );
		}

		for( int i = 0; i < eventEntities.size(); i++ ) {
			Entity e = ( Entity ) eventEntities.get( i );
			if( e != null ) linkParent( e );
		}

		Iterator<String> iterator = dynamicEventEntities.keyIterator();
		while( iterator.advance() ) {
			Entity e = ( Entity ) dynamicEventEntities.get( iterator.getCurrent() );
			linkParent( e );
		}
	}

	public static void linkParent( Entity entity ) {
		String name = entity.parentNameFromMap;
		if( name == null ) return;
		Entity parent = ( Entity ) entityByName.get( name );
		// An entity whose parent name resolves to an entity with its own name stays unlinked,
		// which keeps it from becoming its own child.
		if( parent != null && parent.name.equals( entity.name ) ) return;
		// A parent with ID -1 counts as not found; it is only logged at level 2 and no link is
		// made.
		if( parent == null || parent.ID == -1 ) {
			Debug.logWithLevel("NO PARENT FOUND WITH NAME " + entity.parentNameFromMap , ( short )2 );
			return;
		}

		parent.addChild( entity );
		Debug.logInfo(entity + " added as child for " + entity.parent );
	}

	public static void releaseEntities() {
		entities = null;

		if( entityByName != null ) {
			Iterator<String> iterator = entityByName.keyIterator();
			while( iterator.advance() ) {
				// Each key is looked up twice, and null entries are skipped.
				if( entityByName.get( iterator.getCurrent() ) != null ) ( ( Entity ) entityByName.get( iterator.getCurrent() ) )._deallocateClass();
			}
			entityByName.clear();
		}
		entityByName = null;
	}

	public static void deallocate() {
		entities = null;
		entityByName = null;
	}
}
