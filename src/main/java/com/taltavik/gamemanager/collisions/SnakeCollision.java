/*
 * Moves a chain of two-point segments along a path taken from the parent entity and keeps one
 * collision polygon, registered in the shared PolygonMap, in step with them. update calls
 * initPathWays whenever pathWays is null; that registers the polygon, builds one PathWay per
 * segment from the parent's path and aims each segment at the path's current target vertex. Each
 * frame updateSegment then moves every segment and rewrites that segment's two polygon vertices.
 * reset restores everything from the stored snapshots, takes the polygon off the map and nulls
 * pathWays so the next update starts over. _deallocateClass tears everything down, including the
 * parent entity.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;

public class SnakeCollision extends Entity {
	/**
	 * One direction per segment; initPathWays and updateSegment write into this array but never
	 * create it, so it needs at least segmentPoints.length slots beforehand.
	 */
	public Point[] velocities;
	public PathWay[] pathWays;
	/**
	 * Each segment is a pair of points stored relative to position; their midpoint plus position
	 * gives the world point handed to the path.
	 */
	public Point[][] segmentPoints;
	public Entity parentEntity;
	public CollisionPoly collisionPoly;
	/**
	 * Reused by updateSegment to hold the world midpoint, so that value needs no new Point each
	 * call.
	 */
	public Point scratchPoint;
	public Point origin;
	public float speed;
	public boolean triggered;
	public Point startPosition;
	/**
	 * Snapshots that reset copies the segment points and polygon arrays back from.
	 */
	public Point[][] originalPoints;
	public CollisionPoly originalPoly;
	public boolean isDeallocating;


	public void initPathWays() {
		PolygonMap.getInstance().collisionPolys.add(collisionPoly);
		pathWay = parentEntity.pathWay;
		if (pathWay == null) {
			GameError.logError("Path is not found for SnakeCollision");
		}
		pathWays = new PathWay[segmentPoints.length];
		for (int i = 0; i < pathWays.length; i++) {
			pathWays[i] = new PathWay(pathWay);
			Point s = Utility.midpoint(segmentPoints[i]);
			s.x += position.x;
			s.y += position.y;
			// Each segment starts heading straight at the path vertex at toIndex, read as an x,y
			// pair.
			float[] target = pathWay.vertices[pathWay.toIndex];
			velocities[i] = Utility.unitDirectionBetween(s, new Point(target[0], target[1]));
		}
		// Segment 0 keeps the speeds its PathWay was built with; every other segment gets all
		// speed entries set to 1.
		for (int i = 1; i < pathWays.length; i++) {
			for (int j = 0; j < pathWay.speeds.length; j++) {
				pathWays[i].speeds[j] = 1;
			}
		}
	}

	public float getAngle(Point velocity) {
		return -Utility.angleDegrees(-velocity.x, velocity.y);
	}

	/**
	 * Writes into r and returns it: with c and s the cosDegrees and sinDegrees of angle, the
	 * offset from pivot s becomes (dx·s − dy·c, dx·c + dy·s). When s is 1 and c is 0 the point is
	 * unchanged; when c is 1 and s is 0 an offset (1,0) becomes (0,1).
	 */
	public Point rotatePoint(Point r, Point s, float angle) {
		float cosA = Utility.cosDegrees(angle);
		float sinA = Utility.sinDegrees(angle);
		r.x -= s.x;
		r.y -= s.y;
		float dx = r.x;
		float dy = r.y;
		r.x = dx * sinA - dy * cosA + s.x;
		r.y = dx * cosA + dy * sinA + s.y;
		return r;
	}

	public final void updateSegment(int i, float dt) {
		Point s = Utility.midpoint(segmentPoints[i]);
		Point temp = scratchPoint;

		// update the path way
		temp.setXY(s.x + position.x, s.y + position.y);
		// The dt received is the speed field passed by update, and it is doubled here and again
		// when the points are moved below.
		velocities[i] = pathWays[i].updateMovement(temp, velocities[i], dt * 2f, 0);

		// update the segment points positions
		Point[] p = segmentPoints[i];
		p[0].x += velocities[i].x * 2f * dt;
		p[0].y += velocities[i].y * 2f * dt;
		p[1].x += velocities[i].x * 2f * dt;
		p[1].y += velocities[i].y * 2f * dt;

		// update the collision poly

		float angle = getAngle(velocities[i]);

		// rotatePoint writes into its first argument, so it gets a new Point rather than the
		// segment's own. Segment i fills vertex i and its mirror length−1−i, so the polygon runs
		// down one side and back up the other: with 3 segments and 6 vertices, segment 0 fills 0
		// and 5 and segment 1 fills 1 and 4.
		collisionPoly.vertices[i] = rotatePoint(new Point(segmentPoints[i][0]), s, angle);
		collisionPoly.vertices[collisionPoly.vertices.length - i - 1] = rotatePoint(new Point(segmentPoints[i][1]), s, angle);

		// dx and dy are nonzero only if updateMovement moved temp away from the world midpoint it
		// was given; both points then take that same offset.
		float dx = (temp.x - (s.x + position.x));
		float dy = (temp.y - (s.y + position.y));
		if (dx != 0 || dy != 0) {
			Point[] seg = segmentPoints[i];
			seg[0].x += dx;
			seg[0].y += dy;
			seg[1].x += dx;
			seg[1].y += dy;
		}

	}



	/**
	 * The flag stops a nested call from running the teardown a second time while it is in
	 * progress; it is cleared at the end so a later call runs again.
	 */
	public void _deallocateClass() {
		if (isDeallocating)
			return;
		isDeallocating = true;
		segmentPoints = null;
		velocities = null;
		pathWays = null;
		if (collisionPoly != null) {
			if (PolygonMap.getInstance() != null && PolygonMap.getInstance().collisionPolys != null)
				PolygonMap.getInstance().collisionPolys.remove(collisionPoly);
			collisionPoly.release();
		}
		collisionPoly = null;
		// Tearing this down also tears down the parent entity.
		if (parentEntity != null)
			parentEntity._deallocateClass();
		parentEntity = null;
		if (startPosition != null)
			startPosition.dispose();
		startPosition = null;
		originalPoints = null;
		if (originalPoly != null)
			originalPoly.release();
		originalPoly = null;
		if (scratchPoint != null)
			scratchPoint.dispose();
		scratchPoint = null;
		if (origin != null)
			origin.dispose();
		origin = null;
		super._deallocateClass();
		isDeallocating = false;
	}

	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
		// Draws only in debug mode: the polygon outline and the path, both offset by point.
		if (!Debug.topLevelDebug)
			return;
		if (collisionPoly != null)
			collisionPoly.debugDraw(polygonSpriteBatch, point);
		if (pathWay != null)
			pathWay.draw(polygonSpriteBatch, point);
	}

	public void reset() {
		// super.reset runs first; collisionPoly's position and vertex arrays must be at least as
		// long as originalPoly's for the copies below.
		super.reset();
		position.x = startPosition.x;
		position.y = startPosition.y;
		triggered = false;
		for (int i = 0; i < segmentPoints.length; i++) {
			segmentPoints[i][0].set(originalPoints[i][0]);
			segmentPoints[i][1].set(originalPoints[i][1]);
		}

		// reset collision poly
		System.arraycopy(originalPoly.position, 0, collisionPoly.position, 0, originalPoly.position.length);
		System.arraycopy(originalPoly.vertices, 0, collisionPoly.vertices, 0, originalPoly.vertices.length);
		collisionPoly.recalculateBounds();

		// remove the collision poly from the map; the next update adds it again
		PolygonMap.getInstance().collisionPolys.remove(collisionPoly);
		// With pathWays null, the next update also recomputes each segment's starting velocity
		// from the restored points.
		pathWays = null;
	}

	public void update() {
		if (pathWays == null) {
			initPathWays();
		}
		for (int i = 0; i < pathWays.length; i++) {
			updateSegment(i, speed);
		}
		// The polygon vertices are relative, so the polygon is moved to the entity position, and
		// its bounds are recomputed only after all vertices and the position have changed.
		collisionPoly.position[0] = position.x;
		collisionPoly.position[1] = position.y;
		collisionPoly.recalculateBounds();
	}

	public void animationEvent(int trackIndex, float totalDuration, String event) {

	}

	public void animationStateComplete(int loopCount) {

	}

	public void delayedUpdate() {

	}

	public void resetEntity() {

	}
}
