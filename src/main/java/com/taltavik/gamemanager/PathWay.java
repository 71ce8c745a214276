/*
 * Holds a path parsed from map data, made of world-space vertices, per-segment speeds, bounds and
 * attributes, and moves an owning entity along it. attachAll, attachToEntities and assignPath give
 * each entity its own copy of a template path and call initialize, which picks the first segment
 * and sets the entity's velocity. Each frame, updateMovement either snaps to segment speeds or
 * eases toward them. Both modes detect arrival at vertex toIndex and call advanceSegment, which
 * wraps, turns back or stops at the ends depending on pathType. Copies share the vertex array but
 * keep their own indices, direction and speeds.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class PathWay
{
	/**
	 * The entity travels from vertex fromIndex toward vertex toIndex. direction is +1 or -1 and
	 * sets which way toIndex advances.
	 */
	public int fromIndex;
	public int toIndex;
	/**
	 * Snapshot of the indices taken by initialize, so that resetToStart can return to the first
	 * segment.
	 */
	public int initialFromIndex;
	public int initialToIndex;
	/**
	 * speeds[i] is the speed of the segment from vertex i to vertex i+1, in hull order.
	 */
	public float[] speeds;
	public float left;
	public float right;
	public float bottom;
	public float top;
	public int direction = 1;
	/**
	 * Each entry is [x, y, z] with the map position already added.
	 */
	public float[][] vertices;
	public boolean looped;
	public boolean reserved;
	public Point initialVelocity;
	public Point savedVelocity;

	public Entity owner;
	/**
	 * In lerp mode, currentSpeed eases toward targetSpeed each frame. In snap mode, currentSpeed
	 * is just the current segment's speed.
	 */
	public float currentSpeed;
	public float targetSpeed;

	public boolean disposing = false;
    public float reserved2;
    public float reserved3;
	/**
	 * Direction that lerpSpeed scales by currentSpeed. It is zeroed when a type 2 path stops.
	 */
	public Point velocityDirection;
	public int stepCounter;
	/**
	 * Set by advanceSegment at a path end, so that updateLerp keeps the end speed chosen there for
	 * that step.
	 */
	public boolean endReached;
	public boolean lerpEnabled;
	public float lerpStep;
	public DictionaryKeyValue attributes;
	public String name;

	public static void attachToEntity( PathWay pathWay, Entity entity )
	{
		// The pathWay link is set before initialize, and the -1 makes it start from the vertex
		// nearest the entity. onPathCreate runs last, with owner already set.
		PathWay path = new PathWay( pathWay );
		entity.pathWay = path;
		path.initialize( entity, -1 );
		path.owner = entity;
		entity.onPathCreate( path );
	}

	public static float[] parseSpeeds( final DictionaryKeyValue entityMapInfo )
	{
		// The attributes string holds key=value pairs split on ';'. speed is a comma list in edge
		// order, so speed=1,2.5,3 gives {1, 2.5, 3}. The result is null when there is no speed
		// key.
		String attributesStr = (String) entityMapInfo.get( "attributes" );
		String[] attributes = Utility.splitSafe( attributesStr, ";" );
		DictionaryKeyValue attributesMap = Utility.parseKeyValueMap( attributes, "=" );

		String speedsStr = (String) attributesMap.get( "speed" );
		if( speedsStr == null )
		{
			return null;
		}
		String[] array = Utility.splitSafe( speedsStr, "," );
		return Utility.parseFloats( array );
	}

	public PathWay( final DictionaryKeyValue entityMapInfo )
	{
		float[] position = Utility.parseFloatArray( (String) entityMapInfo.get( "position" ) );

		String verticesStr = (String)entityMapInfo.get("vertices");
		// Vertex and edge lists are split on "),(" into one tuple string per vertex or edge.
		String[] array = Utility.splitSafe( verticesStr, "),(" );
		float[][] vertices = Utility.parseFloatMatrix( array );

		String edgesStr = ( String )entityMapInfo.get("edges");
		array = Utility.splitSafe( edgesStr, "),(" );
		float[][] edges = Utility.parseFloatMatrix( array );

		array = Utility.splitSafe((String) entityMapInfo.get("attributes"), ";");
		attributes = Utility.parseKeyValueMap( array, "=" );

		// buildHullMesh supplies the vertex list actually used and the index order that
		// buildSpeeds matches edges against.
		DictionaryKeyValue mesh = Utility.buildHullMesh( vertices, edges );
		vertices = (float[][]) mesh.get("verts");
		int[] indices = (int[]) mesh.get("indices");

		float[] bounds = Utility.parseFloatArray( (String) entityMapInfo.get("bounds") );
		// bounds holds left, top, right and bottom relative to position. For example, bounds (-5,
		// -5, 5, 5) at position (100, 20) gives left 95, top 15, right 105 and bottom 25.
		left = (bounds[0] + position[0]);
		top = (bounds[1] + position[1]);
		right = (bounds[2] + position[0]);
		bottom = (bounds[3] + position[1]);

		speeds = buildSpeeds( entityMapInfo, indices );
		name = (String) entityMapInfo.get( "name" );
		
		// The presence of isLerp enables lerp whatever its value. lerpStep defaults to 0.05, and
		// text that is not a number throws.
		if( attributes.containsKey( "isLerp" ) )
			lerpEnabled = true;
		lerpStep = Float.parseFloat( (String) attributes.getOrDefault( "lerpStep", "0.05" ) );
		
		for( int i=0; i<vertices.length; i++ )
		{
			vertices[i][0] += position[0];
			vertices[i][1] += position[1];
			vertices[i][2] += position[2];
		}

		this.vertices = vertices;
	}

	public static float[] buildSpeeds( DictionaryKeyValue entityMapInfo, int[] indices )
	{
		String edgesStr = ( String )entityMapInfo.get("edges");
		String[] edgesStrs = Utility.splitSafe( edgesStr, "),(" );
		float[][] edges = Utility.parseFloatMatrix( edgesStrs );
		// edgeIndices[i] names the edge for hull segment i, so speeds given in edge order land in
		// segment order. With no speed attribute, every segment gets 1.
		int[] edgeIndices = findEdgeIndices( indices, edges );
		float[] attribSpeeds = parseSpeeds( entityMapInfo );
		float[] speeds = new float[ edgeIndices.length ];
		if( attribSpeeds != null)
		{
			for( int i=0; i<speeds.length; i++ )
			{
				speeds[i] = attribSpeeds[ edgeIndices[i] ];
			}
		}
		else
		{
			for( int i=0; i<speeds.length; i++ )
			{
				speeds[i] = 1f;
			}
		}
		return speeds;
	}

	public static int[] findEdgeIndices( int[] indices, float[][] edges )
	{
		// Each consecutive index pair, closing back to the first, is matched against the edges in
		// either direction. For example, indices {0,2,1} with edges (0,1),(1,2),(2,0) form the
		// pairs (0,2),(2,1),(1,0), which gives {2,1,0}. A pair with no edge keeps 0, and with
		// duplicate edges the last match wins.
		int[] edgeIndices = new int[edges.length];
		for( int i=0; i<indices.length; i++ )
		{
			for( int j=0; j<edges.length; j++ )
			{
				if( ( edges[j][0] == indices[i] && edges[j][1] == indices[(i+1)%indices.length] ) ||
					( edges[j][1] == indices[i] && edges[j][0] == indices[(i+1)%indices.length] ) )
				{
					edgeIndices[i%edgeIndices.length] = j;
				}
			}
		}
		return edgeIndices;
	}

	public static void attachAll( DictionaryKeyValue pathWays )
	{
		// For each template path, every entity named in its comma-separated belongsTo attribute
		// gets its own copy, unless the entity belongs to a wave. Unknown names are skipped.
		Iterator iter2 = pathWays.keyIterator();
		while( iter2.advance() )
		{
			PathWay path = (PathWay)pathWays.get( (String) iter2.getCurrent() );

			String belongsToStr = (String)path.attributes.get("belongsTo");
			String[] belongsTo = Utility.splitString( belongsToStr, "," );
			
			for( int i=0; i<belongsTo.length; i++ )
			{
				
				Entity entity = (Entity) PolygonMap.entitiesByName.get(belongsTo[i]);
				if( entity != null )
				{
					if( entity.parentWave == null )
					{
						attachToEntity( path, entity );
					}
				}
			}
		}
	}

	public static void attachToEntities( DictionaryKeyValue pathWays, ArrayList entities )
	{
		Iterator iter2 = pathWays.keyIterator();
		
		while( iter2.advance() )
		{
			PathWay path = (PathWay)pathWays.get( (String) iter2.getCurrent() );

			String belongsToStr = (String)path.attributes.get("belongsTo");
			String[] belongsTo = Utility.splitString( belongsToStr, "," );

			for( int i=0; i<belongsTo.length; i++ )
			{
				Entity entity = (Entity) PolygonMap.entitiesByName.get(belongsTo[i]);
				if( entity != null )
				{
					if( entity.parentWave == null )
					{
						// Like attachAll, but an entity is attached only when an object with the
						// same ID is in entities, and it is attached once per matching object.
						Iterator iter = entities.iterator();
						while( iter.advance() )
						{
							Entity obj = (Entity)iter.getCurrent();
							if( entity.ID == obj.ID )
							{
								attachToEntity( path, entity );
							}
						}
					}
				}
			}
		}
	}

	public static void assignPath( Entity entity, PathWay currentPath, PathWay newPath, int fromIndex )
	{
		// Unlike attachToEntity, owner is set before initialize and onPathCreate is not called. A
		// negative fromIndex starts from the nearest vertex.
		PathWay path = new PathWay( newPath );
		entity.pathWay = path;
		path.owner = entity;
		path.initialize( entity, fromIndex );
	}

	public static void assignPathByName( Entity entity, String pathName, int fromIndex )
	{
		// Does nothing when no map instance exists.
		if( PolygonMap.getInstance() != null )
		{
			PathWay path = (PathWay)PolygonMap.getInstance().pathWays.get( pathName );
			assignPath( entity, entity.pathWay, path, fromIndex );
		}
	}
	
	public void dispose()
	{
		// The flag makes a nested dispose during this teardown return at once. Disposing a path
		// also deallocates its owning entity.
		if( disposing ) return;
		disposing = true;

		attributes = null;
		if( initialVelocity != null ) initialVelocity.dispose();
		initialVelocity = null;
		if( savedVelocity != null ) savedVelocity.dispose();
		savedVelocity = null;
		if( owner != null ) owner._deallocateClass();
		owner = null;
		if( velocityDirection != null )
			velocityDirection.dispose();
		velocityDirection = null;

		disposing = false;
	}

	public Point nextSegmentVelocity()
	{
		// Reverses travel by swapping the segment's ends and negating direction, so from 2 to 3
		// becomes from 3 to 2. When both ends are the same vertex, fromIndex jumps to the last
		// vertex instead.
		int temp = toIndex;
		direction = -direction;
		if( temp == fromIndex )
		{
			fromIndex = vertices.length - 1;
		}
		else
		{
			toIndex = fromIndex;
			fromIndex = temp;
		}
		
		Point velocity = Utility.unitDirectionBetween(
				new Point( vertices[fromIndex][0], vertices[fromIndex][1] ),
				new Point( vertices[toIndex][0], vertices[toIndex][1] ) );

		// Speed is looked up by the lower endpoint (the last vertex on a loop's closing segment),
		// matching the rule that speeds[i] covers segment i to i+1.
		velocity.x *= segmentSpeed( fromIndex, toIndex );
		velocity.y *= segmentSpeed( fromIndex, toIndex );
		return velocity;
	}

	public void setDirection( int direction )
	{
		int temp = toIndex;
		// Asking for the current direction only recomputes velocity from the owner's position.
		// Otherwise the ends swap as in nextSegmentVelocity, with direction set rather than
		// negated.
		if( this.direction == direction )
		{
			updateVelocity();
			return;
		}
		this.direction = direction;
		if( temp == fromIndex )
		{
			fromIndex = vertices.length - 1;
		}
		else
		{
			toIndex = fromIndex;
			fromIndex = temp;
		}
		updateVelocity();
	}

	public void applyDirectionKey( String key )
	{
		// A key reverses travel only when the segment points against it on that axis. left and up
		// reverse when the target's x or y is larger than the start's, and right and down reverse
		// when it is smaller. Equal coordinates and unknown keys change nothing.
		if( key.equalsIgnoreCase("left") )
		{
			if( vertices[toIndex][0] > vertices[fromIndex][0] )
				owner.velocity = nextSegmentVelocity();
		}
		else if( key.equalsIgnoreCase("right") )
		{
			if( vertices[toIndex][0] < vertices[fromIndex][0] )
				owner.velocity = nextSegmentVelocity();
		}
		else if( key.equalsIgnoreCase("up") )
		{
			if( vertices[toIndex][1] > vertices[fromIndex][1] )
				owner.velocity = nextSegmentVelocity();
		}
		else if( key.equalsIgnoreCase("down") )
		{
			if( vertices[toIndex][1] < vertices[fromIndex][1] )
				owner.velocity = nextSegmentVelocity();
		}
	}

	public void draw( PolygonSpriteBatch pS, Point pos )
	{
		// Draws only when collision and path debugging is on, shifted by pos. The two arguments
		// after the 3 grow with segment speed, so speed 2 gives 120. Math.min(i, (i+1)%n) equals i
		// except on a looped path's closing segment, where it is 0.
		if( Debug.collisionsAndPaths )
		{
			if( looped )
			{
				for( int i=0; i<vertices.length; i++ )
				{
					Bitmap.drawLineSegment( pS, vertices[i][0] - pos.x, vertices[i][1] - pos.y, vertices[(i+1)%vertices.length][0] - pos.x, vertices[(i+1)%vertices.length][1] - pos.y,
							3, (int)( speeds[Math.min( i,(i+1)%vertices.length )] * 10 + 100 ),
									(int)( speeds[Math.min( i,(i+1)%vertices.length )] * 10 + 100 ), 0, 255 );
				}
			}
			else
			{
				for( int i=0; i<vertices.length-1; i++ )
				{
					Bitmap.drawLineSegment( pS, vertices[i][0] - pos.x, vertices[i][1] - pos.y, vertices[(i+1)%vertices.length][0] - pos.x, vertices[(i+1)%vertices.length][1] - pos.y,
							3, (int)( speeds[Math.min( i,(i+1)%vertices.length )] * 10 + 100 ),
									(int)( speeds[Math.min( i,(i+1)%vertices.length )] * 10 + 100 ), 0, 255 );
				}
			}
		}
	}

	public void reset( Entity entity, int fromIndex )
	{
		initialize( entity, fromIndex );
	}

	public void resetToStart()
	{
		// Moves the owner to the first vertex it was initialized with and restores both indices,
		// while direction keeps its current value.
		owner.position.x = vertices[initialFromIndex][0];
		owner.position.y = vertices[initialFromIndex][1];
		fromIndex = initialFromIndex;
		toIndex = initialToIndex;
		updateVelocity();
	}

	public void initialize( Entity entity, int fromIndex )
	{
		// Only the sign of the direction attribute matters: 0 or more gives 1, and a negative
		// value gives -1. The presence of isLooped makes the path wrap.
		if( entity.entityMapInfo.attributes != null )
		{
			if( entity.entityMapInfo.attributes.containsKey( "direction" ) )
			{
				direction = ( Float.parseFloat( entity.entityMapInfo.attributes.get( "direction" ) ) >= 0f ) ? 1 : -1;
			}
			if( entity.entityMapInfo.attributes.containsKey("isLooped") )
			{
				looped = true;
			}
		}
		
		if( fromIndex < 0 )
		{
			this.fromIndex = Utility.nearestPointIndex( vertices, entity.position );
		}
		else
		{
			this.fromIndex = fromIndex;
		}
		
		toIndex = this.fromIndex + direction;
		/* After calculation if index is less than zero we will adjust value
		 * depending on looped and point order in data.
		 * If path is not looped we will try to free model by sending negative of
		 * direction but if it fail again then we will do nothing.
		 * */
		if( toIndex < 0 )
		{
			if( looped )
			{
				toIndex = vertices.length - 1; // Wraps to the last vertex.
			}
			else
			{
				direction = -direction; // Reverse direction to free the model.
				toIndex = this.fromIndex + direction;
			}
		}
		/* If toIndex goes out of range of vertices of path we will adjust index
		 * depending on looped and point order in data.
		 * If path is not looped we will try to free model by sending negative of
		 * direction but if it fail again then we will do nothing.
		 * */
		if(toIndex >= vertices.length)
		{
			if( looped )
			{
				// For example, with 4 vertices, from 3 and direction 1 gives (3+1)%4 = 0.
				toIndex = (this.fromIndex + direction) % (vertices.length);
			}
			else
			{
				direction = -direction; // Reverse direction to free the model.
				// For example, with 4 vertices, from 3 and direction 1, direction becomes -1 and
				// toIndex becomes 2.
				toIndex = this.fromIndex + direction;
			}
		}

		initialFromIndex = this.fromIndex;
		initialToIndex = this.toIndex;

		// The velocity aims from the entity's actual position, so an entity off the path heads
		// straight for the target vertex. entity.velocity is this same object, so the scaling
		// below changes it too.
		Point velocity = Utility.unitDirectionBetween(
				entity.position,
				new Point( vertices[toIndex][0], vertices[toIndex][1] ) );
		
		entity.velocity = velocity;
		
		// In lerp mode the entity keeps a unit velocity, and targetSpeed is taken from speeds[1]
		// whatever the first segment is. Otherwise the segment speed applies at once, so from 2 to
		// 1 uses speeds[1].
		if( lerpEnabled && speeds.length >= 2 )
		{
			targetSpeed = speeds[ 1 ];
		}
		else
		{
			if( this.fromIndex > 0 && toIndex > 0 )
			{
				velocity.x *= speeds[Math.min( this.fromIndex, toIndex )];
				velocity.y *= speeds[Math.min( this.fromIndex, toIndex )];
			}
			else
			{
				velocity.x *= speeds[0];
				velocity.y *= speeds[0];
			}
		}

		// velocityDirection gets the scaled velocity in snap mode but a unit vector in lerp mode.
		// initialVelocity and savedVelocity are separate copies of the starting velocity.
		velocityDirection = new Point();
		velocityDirection.y = velocity.y;
		velocityDirection.x = velocity.x;

		initialVelocity = new Point();
		initialVelocity.x = entity.velocity.x;
		initialVelocity.y = entity.velocity.y;
		
		savedVelocity = new Point();
		savedVelocity.x = initialVelocity.x; 
		savedVelocity.y = initialVelocity.y;
	}

	public void updateVelocity()
	{
		// Gives the owner a new velocity aimed at vertex toIndex and scaled by
		// speeds[min(fromIndex, toIndex)], without segmentSpeed's closing-segment case.
		Point velocity = Utility.unitDirectionBetween(
				owner.position,
				new Point( vertices[toIndex][0], vertices[toIndex][1] ) );

		owner.velocity = velocity;
		
		if( fromIndex > 0 && toIndex > 0 )
		{
			owner.velocity.x *= speeds[Math.min( fromIndex, toIndex )];
			owner.velocity.y *= speeds[Math.min( fromIndex, toIndex) ];
		}
		else
		{
			owner.velocity.x *= speeds[0];
			owner.velocity.y *= speeds[0];
		}
	}
	
	public final void lerpSpeed( Point velocity, int stepCounter )
	{
		// Eases currentSpeed toward targetSpeed by the factor lerpStep, then rewrites velocity in
		// place, so a zeroed direction gives zero velocity at any speed.
		currentSpeed = Utility.lerp( currentSpeed, targetSpeed, lerpStep );
		velocity.x = velocityDirection.x * currentSpeed;
		velocity.y = velocityDirection.y * currentSpeed;
	}
	
	public Point updateMovement( Point pos, Point velocity, float dt, int pathType )
	{
		// pathType selects the end rule in advanceSegment: 0 wraps, 1 turns back and 2 stops.
		if( lerpEnabled == false)
			return updateSnap( pos, velocity, dt, pathType );
		return updateLerp( pos, velocity, dt, pathType );
	}

	public Point updateLerp( Point pos, Point velocity, float dt, int pathType )
	{
		float posX = pos.x;
		float posY = pos.y;

		float toX = vertices[toIndex][0];
		float toY = vertices[toIndex][1];
		
		// Arrival means the target lies within one frame's travel, compared in squared form. With
		// dt 0.5 and speed 4 the limit is 2 units, or 4 when squared. At speed 0 only an exact hit
		// counts.
		if( ( ( posX - toX ) * ( posX - toX ) ) + ( ( posY - toY ) * ( posY - toY ) )
			<= ( dt * dt ) * currentSpeed * currentSpeed )
		{
			owner.onEdgeComplete( toX, toY );
			boolean validSegment = advanceSegment( pathType );
			if( validSegment )
			{
				// When advanceSegment hit an end it already set targetSpeed, so that value is kept
				// and the flag is cleared.
				if( endReached == false )
				{
					targetSpeed = segmentSpeed( fromIndex, toIndex );
				}
				else
				{
					endReached = false;
				}
				
				// The new direction starts from the entity's position, not from the vertex it
				// reached.
				velocityDirection = Utility.unitDirection( pos.x, pos.y, vertices[toIndex][0], vertices[toIndex][1] );
			}
			else
			{
				velocityDirection.x = 0;
				velocityDirection.y = 0;
			}
		}
		lerpSpeed( velocity, stepCounter );
		return velocity;
	}

	@Override
	public String toString()
	{
		return name + " belonging to " + owner;
	}

	/**
	 * Moves on to the next segment; returns false when a type 2 path runs past either end.
	 */
	public final boolean advanceSegment( int type )
	{
		if( type == 0 )
		{
			// Type 0 wraps. With 4 vertices and direction 1, leaving 3 gives toIndex 0, and
			// fromIndex (0-1)%4 = -1 is then set to 3. With direction -1, leaving 0 gives toIndex
			// 3. Either wrap reports the path end.
			toIndex += direction;
			toIndex %= vertices.length;
			if( toIndex < 0 )
			{
				toIndex = vertices.length- 1;
				owner.onPathEndReached();
				endReached = true;
				// At any end, targetSpeed becomes speeds[n-2], which needs at least two vertices.
				targetSpeed = speeds[vertices.length-2];
			}
			fromIndex = ( toIndex - direction ) % vertices.length;
			if( fromIndex < 0 )
			{
				fromIndex = vertices.length- 1;
				owner.onPathEndReached();
				endReached = true;
				targetSpeed = speeds[vertices.length-2];
			}
		}
		else if( type == 1 )
		{
			// Type 1 turns back. With 4 vertices, direction 1 and a segment from 2 to 3, toIndex
			// becomes 4, so direction flips to -1 and the ends swap. fromIndex is then recomputed
			// as (2+1)%4 = 3, giving a segment from 3 to 2.
			toIndex += direction;
			if( toIndex >= vertices.length || toIndex < 0 )
			{
				direction = -direction;
				int temp = toIndex;
				toIndex = fromIndex;
				fromIndex = temp;
				
				owner.onPathEndReached();
				endReached = true;
				targetSpeed = speeds[vertices.length-2];
			}
			fromIndex = ( toIndex - direction ) % vertices.length;
		}
		else if( type == 2 )
		{
			// Type 2 clamps. Running below 0 parks both indices at 0, running past the end parks
			// them at n-2, and returning false tells the caller to stop.
			toIndex += direction;
			fromIndex = toIndex - direction;
			if( toIndex < 0 )
			{
				fromIndex = toIndex = 0;
				owner.onPathEndReached();
				endReached = true;
				targetSpeed = speeds[vertices.length-2];
				return false;
			}
			else if( toIndex >= vertices.length )
			{
				fromIndex = toIndex = vertices.length - 2;
				owner.onPathEndReached();
				endReached = true;
				targetSpeed = speeds[vertices.length-2];
				return false;
			}
		}
		// Any other type changes nothing and returns true.
		return true;
	}

	private float segmentSpeed( int a, int b )
	{
		// For example, on a looped 5-vertex path, segment 2 to 3 uses speeds[2] and segment 4 to 0
		// uses speeds[4]. If speeds has no slot for the last vertex, speeds[0] is used.
		int lo = Math.min( a, b );
		int hi = Math.max( a, b );
		// The closing segment of a loop runs from the last vertex to vertex 0.
		if( looped && vertices.length > 2 && lo == 0 && hi == vertices.length - 1 && hi < speeds.length )
			return speeds[hi];
		return speeds[lo];
	}

	public Point updateSnap( Point pos, Point velocity, float dt, int pathType )
	{
		float posX = pos.x;
		float posY = pos.y;
		float toX = vertices[toIndex][0];
		float toY = vertices[toIndex][1];

		// currentSpeed is refreshed every frame, so the arrival test matches updateLerp's but has
		// no easing.
		currentSpeed = segmentSpeed( fromIndex, toIndex );
		if( ( ( posX - toX ) * ( posX - toX ) ) + ( ( posY - toY ) * ( posY - toY ) )
				<= ( dt * dt ) * currentSpeed * currentSpeed )
		{
			owner.onEdgeComplete( vertices[toIndex][0], vertices[toIndex][1] );
			boolean validSegment = advanceSegment( pathType );
			if( validSegment )
			{
				currentSpeed = segmentSpeed( fromIndex, toIndex );
				
				// On a new segment a fresh vector is returned rather than the caller's, so callers
				// must use the return value. Without arrival, the caller's velocity comes back
				// unchanged.
				velocity = Utility.unitDirection( pos.x, pos.y, vertices[toIndex][0], vertices[toIndex][1] );

				velocity.x *= currentSpeed;
				velocity.y *= currentSpeed;

				if(owner.shouldSnapOnEdgeVertex)
				{
					//position of entity is on endPoint of path. We have to reset position of entity on path. 
					owner.position.x -= velocity.x * owner.movementSpeed;
					owner.position.y -= velocity.y * owner.movementSpeed;
				}
			}
			else
			{
				// At a type 2 end the caller's velocity is zeroed in place.
				velocity.x = 0;
				velocity.y = 0;
			}
		}
		return velocity;
	}

	public PathWay( PathWay pathWay )
	{
		left = pathWay.left;
		right = pathWay.right;
		bottom = pathWay.bottom;
		top = pathWay.top;

		// The copy shares the vertices array but gets its own speeds. initialVelocity,
		// savedVelocity and owner are shared until initialize or the caller replaces them, and
		// attributes and velocityDirection are not copied.
		vertices = pathWay.vertices;
		
		speeds = new float[ pathWay.speeds.length ];
		System.arraycopy( pathWay.speeds, 0, speeds, 0, speeds.length );
		
		fromIndex = pathWay.fromIndex;
		toIndex = pathWay.toIndex;
		initialFromIndex = pathWay.initialFromIndex;
		initialToIndex = pathWay.initialToIndex;
		direction = pathWay.direction;
		looped = pathWay.looped;
		reserved = pathWay.reserved;
		initialVelocity = pathWay.initialVelocity;
		savedVelocity = pathWay.savedVelocity;
		owner = pathWay.owner;
		currentSpeed = pathWay.currentSpeed;
		reserved2 = pathWay.reserved2;
		reserved3 = pathWay.reserved3;
		lerpEnabled = pathWay.lerpEnabled;
		lerpStep = pathWay.lerpStep;
		name = pathWay.name;
	}
}
