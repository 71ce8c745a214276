/*
 * A polygon collider built from a map layer. Its vertices are stored relative to a position array,
 * and each query forms world coordinates by adding position[0] and position[1]. The constructor
 * turns layer-name substrings and property keys into booleans and bit flags. It then stores the
 * vertices and a world-space bounding box, which most queries test first as a cheap reject.
 * setPosition, translateWithMap, rotate and rotateAround keep the bounds, origin and attached
 * points in step with each move; only translateWithMap and recalculateBounds register with the
 * map's spatial grid. Queries cover segment and line crossings, point containment, scanline
 * crossings and overlap with spine, polygon and box colliders, and several of them share the same
 * scratch points.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class CollisionPoly extends Collision {
    /**
     * Each flag is a single bit, 2 to the power 0 through 15, so FLAG_DEATH is 1 and
     * FLAG_IGNORE_RISING_BULLETS is 32768. readProperties combines them with |=, and a bitwise and
     * tests them. Math.pow returns a double, but these powers are exact, so the int cast loses
     * nothing.
     */
    public final static int FLAG_DEATH = (int) Math.pow(2, 0);
    public final static int FLAG_IGNORE_PLAYER_BULLETS = (int) Math.pow(2, 1);
    public final static int FLAG_HURT = (int) Math.pow(2, 2);
    public final static int FLAG_POLY = (int) Math.pow(2, 3);
    public final static int FLAG_IGNORE_ENEMY = (int) Math.pow(2, 4);
    public final static int FLAG_IGNORE_PLAYER = (int) Math.pow(2, 5);
    public final static int FLAG_IGNORE_SHADOW = (int) Math.pow(2, 6);
    public final static int FLAG_DONT_PATROL = (int) Math.pow(2, 7);
    public final static int FLAG_IGNORE_ENEMY_SIDE = (int) Math.pow(2, 8);
    public final static int FLAG_BIT_512 = (int) Math.pow(2, 9);
    public final static int FLAG_IGNORE_BULLETS = (int) Math.pow(2, 10);
    public final static int FLAG_HURT_NO_COLLISION = (int) Math.pow(2, 11);
    public final static int FLAG_IGNORE_ENEMY_BULLETS = (int) Math.pow(2, 12);
    public final static int FLAG_KILL_VFX = (int) Math.pow(2, 13);
    public final static int FLAG_IGNORE_POWER_UPS = (int) Math.pow(2, 14);
    public final static int FLAG_IGNORE_RISING_BULLETS = (int) Math.pow(2, 15);
    /**
     * Scratch points shared by segmentIntersectsPolygon, intersectLine, intersectSegment, overlaps
     * and findIntersections. Each of these overwrites them, so their contents carry no meaning
     * from one call to the next, and two queries on one collider running at once would overwrite
     * each other's edges.
     */
    public Point edgeStart = new Point();
    public Point edgeEnd = new Point();
    public Point otherEdgeStart = new Point();
    public Point otherEdgeEnd = new Point();
    public Point scratchPoint = new Point();
    public boolean isPolyCollider;
    public boolean ignoresEnemy, ignoresPlayer, ignoresBullets, ignoresPowerUps, flagF, skippable, ignoresEnemyBullets, killVfx;
    public float playerSlidingSpeed;
    /**
     * Together with lastDeltaX, this holds the offset applied by the most recent setPosition or
     * translateWithMap.
     */
    public float lastDeltaY;
    public float lastDeltaX;
    public boolean ignoresShadow;
    public boolean ignoresRisingBullets;
    public boolean dontPatrol;
    public boolean flagQ;
    public boolean flagR;
    public boolean forcesChaserHammerCollision;
    public boolean obstructsHandGrenade;
    public boolean obstructsAirStrikeBomb;
    public int damage;
    public float valueW;
    public float valueX;
    public boolean disposed = false;
    /**
     * A bit set built from the FLAG_ constants in readProperties, alongside the matching booleans.
     * Some properties set only a bit (ignorePlayerBullets, ignoreEnemySide) and some set only a
     * boolean.
     */
    public int flags;
    public boolean hasTooManySides;
    public SnakeCollision snakeCollision;
    public DecorationPolygonMoving decorationMoving;
    public boolean isMoving; // set when a DecorationPolygonMoving drives this polygon
    public boolean moveEnemy; // whether enemies standing on the moving polygon are carried with it
    /**
     * Points carried along with the collider. setPosition shifts them by the move, rotate moves
     * them once and then empties the list, and release disposes each one.
     */
    public ArrayList attachedPoints = new ArrayList();
    /**
     * position[0] and position[1] are the world offset added to every vertex. The copy constructor
     * also reads position[2], so arrays given to a collider that will be copied need at least
     * three entries.
     */
    public float[] position;
    public Point origin;
    /**
     * Vertices relative to position, in rotated form. originalVertices keeps the unrotated shape,
     * and each rotate call starts from it.
     */
    public Point[] vertices;
    public Point[] originalVertices;
    public boolean dontSpawn;
    public boolean shock;
    public boolean ignoresTopAndSide, ignoresTop;
    public float priority;
    public DictionaryKeyValue properties;
    public boolean deathCollider, hurtCollider, hurtNoCollisionCollider, bossOrFishCollider;
    public ArrayList intersectionPoints;
    /**
     * The world-space bounding box: vertex extremes plus position. overlapsRect, overlapsBounds,
     * segmentOverlapsBounds and containsPoint2 test it before doing any per-edge work.
     */
    public float boundsMinX;
    public float boundsMaxX;
    public float boundsMinY;
    public float boundsMaxY;
    public ArrayList overlappingPolygons;
    public GameObject owner;
    /**
     * Indices of the spatial grid cells that hold this collider. translateWithMap removes the
     * collider from each of them by instanceId, so the array must be non-null before translate is
     * called.
     */
    public int[] cellIndices;

    /**
     * Links each collider to the entity named by its belongsTo property, looked up in
     * PolygonMap.entitiesByName, so every collider in the list needs non-null properties. A
     * collider whose layer name contains decoOverlapPlayerCollider gives its vertices to its
     * DecorationPolygon and is dropped from the list. Moving decorations and GUI buttons receive
     * the collider itself, and other entity types are left unbound.
     */
    public static void bindToEntities(ArrayList list) {
        for (int i = 0; i < list.size(); i++) {
            CollisionPoly poly = (CollisionPoly) list.get(i);
            String upperCase = poly.layerName.toUpperCase();
            String belongsTo = (String) poly.properties.get("belongsTo");

            Entity entity = (Entity) PolygonMap.entitiesByName.get(belongsTo);
            Debug.logWithLevel("Collider: " + upperCase + " belongsTo: " + entity, (short) 1);
            if (poly.layerName.contains("decoOverlapPlayerCollider")) {
                DecorationPolygon deco = (DecorationPolygon) entity;
                // Re-bases each vertex from this collider's position to the decoration's, keeping
                // world positions fixed. With poly position (100, 50) and deco position (120, 40),
                // vertex (10, 10) becomes (-10, 20), and 120 - 10, 40 + 20 is still world (110,
                // 60).
                for (int a = 0; a < poly.vertices.length; a++) {
                    poly.vertices[a].x -= (deco.position.x - poly.position[0]);
                    poly.vertices[a].y -= (deco.position.y - poly.position[1]);
                }
                deco.polygonPoints = poly.vertices;
                // The vertex array itself becomes the decoration's polygonPoints, so later edits
                // to one show in the other. Decrementing i after the removal keeps the element
                // that slid into this index from being skipped.
                list.remove(poly);
                i--;
            } else if (entity != null) {
                if (entity instanceof DecorationPolygonMoving) {
                    ((DecorationPolygonMoving) entity).setCollisionPoly(poly);
                } else if (entity instanceof GUIButtonAbstract) {
                    ((GUIButtonAbstract) entity).attachCollider(poly);
                }
            }
        }
    }

    /**
     * The order of assignments matters. layerName and this.properties must be set before
     * readProperties, which reads both, and the vertex arrays must be allocated before
     * initVertices fills them. The bounds are taken as given and are not checked against the
     * vertices. Setting poly to this lets overlaps on another collider reach this one through
     * collision.poly.
     */
    public CollisionPoly(String aname, float[] position, float[][] pointsList, float aboundsMinX, float aboundsMaxX, float aboundsMinY, float aboundsMaxY, DictionaryKeyValue properties) {
        instanceId = nextInstanceId++;
        layerName = aname;
        this.position = position;
        origin = new Point(position[0], position[1]);
        vertices = new Point[pointsList.length];
        originalVertices = new Point[vertices.length];
        this.properties = properties;
        this.overlappingPolygons = new ArrayList();
        if (properties != null) {
            readProperties(properties);
        }
        initVertices(pointsList);
        boundsMinX = aboundsMinX;
        boundsMaxX = aboundsMaxX;
        boundsMinY = aboundsMinY;
        boundsMaxY = aboundsMaxY;
        poly = this;
    }

    public CollisionPoly(CollisionPoly poly, String aname) {
        // Delegates with a zero-filled points array so that both vertex arrays get the right size,
        // then initVertices runs again with the source's coordinates. position is a fresh
        // three-element copy. properties, however, is the same dictionary object as the source's
        // and cellIndices the same array, so both are shared with the source.
        this(aname, new float[]{poly.position[0], poly.position[1], poly.position[2]}, new float[poly.vertices.length][2], poly.boundsMinX, poly.boundsMaxX, poly.boundsMinY, poly.boundsMaxY, poly.properties);
        float[][] pointsList = new float[poly.vertices.length][2];
        for (int i = 0; i < poly.vertices.length; i++) {
            pointsList[i][0] = poly.vertices[i].x;
            pointsList[i][1] = poly.vertices[i].y;
        }
        initVertices(pointsList);
        cellIndices = poly.cellIndices;
    }

    /**
     * Tests segment p1-p2 against each edge in world coordinates; the modulo wraps the last vertex
     * back to the first so the polygon is closed. Returns at the first crossing, and allocates two
     * Points for each edge checked.
     */
    public boolean lineIntersectsPolygon(Point p1, Point p2) {

        for (int i = 0; i < vertices.length; i++) {
            Point p0 = vertices[i];
            p0 = new Point(p0.x + position[0], p0.y + position[1]);
            Point p3 = vertices[(i + 1) % vertices.length];
            p3 = new Point(p3.x + position[0], p3.y + position[1]);
            if (Utility.segmentsIntersect(p1, p2, p0, p3)) {
                return true;
            }
        }
        return false;
    }

    public boolean segmentIntersectsPolygon(float x1, float y1, float x2, float y2) {
        // Cheap reject against the bounding box before walking the edges.
        if (!segmentOverlapsBounds(x1, y1, x2, y2)) {
            return false;
        }
        // Overwrites the edgeStart and edgeEnd scratch points. The arguments are plain floats, so
        // any values a caller read from those fields are captured before the overwrite.
        edgeStart.setXY(x1, y1);
        edgeEnd.setXY(x2, y2);
        return lineIntersectsPolygon(edgeStart, edgeEnd);
    }

    public boolean overlapsRect(Rect rect) {
        // Comparisons are strict, so a rectangle that only touches the box edge does not overlap.
        // rect.top is treated as the smaller y and rect.bottom as the larger.
        return boundsMinX < rect.right && boundsMaxX > rect.left && boundsMinY < rect.bottom && boundsMaxY > rect.top;
    }

    public final void readProperties(DictionaryKeyValue dict) {
        // Matching ignores case, and only the first matching layer-name pattern applies. A name
        // containing both deathCollider and hurtCollider therefore becomes a death collider, and
        // no damage is read for it.
        if (Utility.containsIgnoreCase(layerName, "deathCollider")) {
            deathCollider = true;
            // Death colliders set ignoresShadow but not the FLAG_IGNORE_SHADOW bit; only the
            // ignoreShadow property sets both.
            this.ignoresShadow = true;
            flags |= FLAG_DEATH;
            if(Utility.containsIgnoreCase(layerName, "shock")) shock = true;
        } else if (Utility.containsIgnoreCase(layerName, "polyCollider")) {
            isPolyCollider = true;
            flags |= FLAG_POLY;
        } else if (Utility.containsIgnoreCase(layerName, "hurtNoCollisionCollider")) {
            hurtNoCollisionCollider = true;
            flags |= FLAG_HURT_NO_COLLISION;
            // damage defaults to 1 when the key is missing; a non-numeric value makes
            // Integer.parseInt throw NumberFormatException.
            this.damage = Integer.parseInt((String) dict.getOrDefault("damage", "1"));
            if(Utility.containsIgnoreCase(layerName, "shock")) shock = true;
        } else if (Utility.containsIgnoreCase(layerName, "hurtCollider")) {
            hurtCollider = true;
            flags |= FLAG_HURT;
            this.damage = Integer.parseInt((String) dict.getOrDefault("damage", "1"));
            if(Utility.containsIgnoreCase(layerName, "shock")) shock = true;
        } else if (Utility.containsIgnoreCase(layerName, "bossCollider") || Utility.containsIgnoreCase(layerName, "fishCollider")) {
            bossOrFishCollider = true;
        }

        // From here on only the presence of each key matters and its value is ignored, except for
        // priority and playerSlidingSpeed, which are parsed as floats. When called from the
        // constructor, properties is the same dictionary as dict.
        if (properties.containsKey("ignoreTopAndSideCollision")) ignoresTopAndSide = true;
        if (properties.containsKey("ignoreTopCollision")) ignoresTop = true;
        if (properties.containsKey("ignoreEnemy")) {
            this.ignoresEnemy = true;
            this.flags |= FLAG_IGNORE_ENEMY;
        }
        if (properties.containsKey("ignorePlayerBullets")) this.flags |= FLAG_IGNORE_PLAYER_BULLETS;
        if (properties.containsKey("forceChaserHammerCollision")) this.forcesChaserHammerCollision = true;
        if (properties.containsKey("obstructAirStrikeBomb")) this.obstructsAirStrikeBomb = true;
        if (properties.containsKey("obstructPlayerHandGrenade")) this.obstructsHandGrenade = true;
        if (properties.containsKey("ignorePlayer")) {
            this.ignoresPlayer = true;
            this.flags |= FLAG_IGNORE_PLAYER;
        }
        if (properties.containsKey("ignoreBullets")) {
            this.ignoresBullets = true;
            this.flags |= FLAG_IGNORE_BULLETS;
        }
        if (properties.containsKey("ignorePowerUps")) {
            this.ignoresPowerUps = true;
            this.flags |= FLAG_IGNORE_POWER_UPS;
        }

        if (properties.containsKey("ignoreRisingBullets")) {
            this.ignoresRisingBullets = true;
            this.flags |= FLAG_IGNORE_RISING_BULLETS;
        }

        if (properties.containsKey("ignoreShadow")) {
            this.ignoresShadow = true;
            this.flags |= FLAG_IGNORE_SHADOW;
        }
        if (properties.containsKey("dontPatrol")) {
            this.dontPatrol = true;
            this.flags |= FLAG_DONT_PATROL;
        }

        if (properties.containsKey("ignoreEnemySide")) {
            this.flags |= FLAG_IGNORE_ENEMY_SIDE;
        }
        if (properties.containsKey("priority")) {
            // The key was just checked, so the "0" default is not reached; a malformed value makes
            // Float.parseFloat throw.
            this.setPriority(Float.parseFloat((String) dict.getOrDefault("priority", "0")));
        }

        if (properties.containsKey("skippable")) {
            skippable = true;
        }

        if (properties.containsKey("playerSlidingSpeed")) {
            this.playerSlidingSpeed = Float.parseFloat((String) properties.get("playerSlidingSpeed"));
        }

        if (properties.containsKey("ignoreEnemyBullets")) {
            ignoresEnemyBullets = true;
            flags |= FLAG_IGNORE_ENEMY_BULLETS;
        }

        // killVFX also switches on the enemy, player, bullet and enemy-bullet ignores, both as
        // booleans and as bits, on top of FLAG_KILL_VFX.
        if (properties.containsKey("killVFX")) {
            killVfx = true;
            ignoresEnemy = true;
            ignoresPlayer = true;
            ignoresBullets = true;
            ignoresEnemyBullets = true;
            flags |= FLAG_IGNORE_ENEMY | FLAG_IGNORE_PLAYER | FLAG_IGNORE_BULLETS | FLAG_IGNORE_ENEMY_BULLETS | FLAG_KILL_VFX;
        }
        if (properties.containsKey("dontSpawn")) {
            dontSpawn = true;
        }

    }

    /**
     * Vertices are rebuilt from originalVertices on each call, so the angle is absolute rather
     * than added to the previous one. Each attached point gets new coordinates from Utility.blendX
     * and blendY, given position, the point and the angle's sine and cosine. The list is then
     * emptied, so points must be re-added before the next rotation will move them. Bounds are
     * recomputed from the new vertices, which needs at least one vertex.
     */
    public void rotate(float angle) {
        Utility.rotatePointsAroundOrigin(originalVertices, angle, vertices);
        float cosAngle = Utility.cosDegrees(angle);
        float sinAngle = Utility.sinDegrees(angle);
        for (int i = 0; i < attachedPoints.size(); i++) {
            Point p = (Point) attachedPoints.get(i );
            float newX = Utility.blendX(this.position[0], position[1], p.x, p.y, sinAngle, cosAngle);
            float newY = Utility.blendY(this.position[0], position[1], p.x, p.y, sinAngle, cosAngle);
            p.x = newX;
            p.y = newY;
        }
        attachedPoints.clear();
        float minX, maxX, minY, maxY;
        // Seeds the extremes with the first vertex so the loop can start at index 1.
        minX = maxX = vertices[0].x;
        minY = maxY = vertices[0].y;

        for (int i = 1; i < vertices.length; i++) {
            minX = Math.min(minX, vertices[i].x);
            maxX = Math.max(maxX, vertices[i].x);
            minY = Math.min(minY, vertices[i].y);
            maxY = Math.max(maxY, vertices[i].y);
        }
        // The vertex extremes are local, so adding position turns them into the world-space box.
        boundsMinX = minX + position[0];
        boundsMaxX = maxX + position[0];
        boundsMinY = minY + position[1];
        boundsMaxY = maxY + position[1];
    }

    /**
     * Sets position to the point that Utility.rotatedX and rotatedY derive from p, origin and
     * angle. It then rotates the shape by the same angle, which also refreshes the bounds. origin
     * itself is not moved here.
     */
    public void rotateAround(Point p, float angle) {
        float newX = Utility.rotatedX(p.x, p.y, origin.x, origin.y, angle);
        float newY = Utility.rotatedY(p.x, p.y, origin.x, origin.y, angle);
        position[0] = newX;
        position[1] = newY;
        rotate(angle);

    }

    /**
     * Moves by the difference between the new and old position rather than recomputing anything.
     * Going from (10, 20) to (15, 18) gives dx 5 and dy -2, which shifts origin, bounds and
     * attached points by the same amount. Vertices are relative and stay untouched, and unlike
     * translateWithMap the spatial grid is not updated.
     */
    public void setPosition(float newX, float newY) {
        float oldX = position[0];
        float oldY = position[1];

        position[0] = newX;
        position[1] = newY;

        float dx = newX - oldX;
        float dy = newY - oldY;

        origin.x += dx;
        origin.y += dy;

        boundsMinX += dx;
        boundsMaxX += dx;
        boundsMinY += dy;
        boundsMaxY += dy;

        for (int i = 0; i < attachedPoints.size(); i++) {
            Point p = (Point) attachedPoints.get(i);
            p.x += dx;
            p.y += dy;
        }
        lastDeltaX = dx;
        lastDeltaY = dy;
    }

    public void setPriority(float value) {
        priority = value;
    }

    public void translate(float x, float y) {
        translateWithMap(x, y, PolygonMap.getInstance());
    }

    /**
     * Shifts position, origin and bounds by (x, y) as setPosition does, and also keeps the spatial
     * grid in sync. Attached points are not moved here.
     */
    public void translateWithMap(float x, float y, PolygonMap map) {

        // take this collider out of every grid cell it was registered in before moving it
        for (int i = 0; i < cellIndices.length; i++) {
            map.spatialGrid.getCell(cellIndices[i]).getPolygons().remove(instanceId);
        }

        position[0] += x;
        position[1] += y;

        origin.x += x;
        origin.y += y;

        boundsMinX += x;
        boundsMaxX += x;
        boundsMinY += y;
        boundsMaxY += y;

        lastDeltaX = x;
        lastDeltaY = y;
        // Re-registers with the grid only after the bounds have been updated.
        map.spatialGrid.addPolygon(this);
    }

    /**
     * Recomputes the world box from the current vertices and position. It then registers with the
     * map's spatial grid when a map instance exists; with no map, only the bounds change.
     */
    public void recalculateBounds() {
        boundsMinX = boundsMaxX = vertices[0].x;
        boundsMinY = boundsMaxY = vertices[0].y;

        for (int i = 0; i < vertices.length; i++) {
            if (boundsMinX > vertices[i].x) {
                boundsMinX = vertices[i].x;
            } else if (boundsMaxX < vertices[i].x) {
                boundsMaxX = vertices[i].x;
            }

            if (boundsMinY > vertices[i].y) {
                boundsMinY = vertices[i].y;
            } else if (boundsMaxY < vertices[i].y) {
                boundsMaxY = vertices[i].y;
            }
        }

        boundsMinX += position[0];
        boundsMaxX += position[0];
        boundsMinY += position[1];
        boundsMaxY += position[1];

        if (PolygonMap.getInstance() != null)
            PolygonMap.getInstance().spatialGrid.addPolygon(this);
    }

    @Override
    public void release() {
        // disposed is set for the duration of this call, so a nested call made while the release
        // is in progress returns immediately.
        if (disposed) return;
        disposed = true;
        // Owned helpers are disposed or deallocated before their fields are nulled. owner,
        // snakeCollision and decorationMoving are deallocated along with this collider, not just
        // dropped.
        position = null;
        vertices = null;
        properties = null;
        if (snakeCollision != null) snakeCollision._deallocateClass();
        snakeCollision = null;
        if (decorationMoving != null) decorationMoving._deallocateClass();
        decorationMoving = null;
        if (edgeStart != null) edgeStart.dispose();
        edgeStart = null;
        if (edgeEnd != null) edgeEnd.dispose();
        edgeEnd = null;
        if (otherEdgeStart != null) otherEdgeStart.dispose();
        otherEdgeStart = null;
        if (otherEdgeEnd != null) otherEdgeEnd.dispose();
        otherEdgeEnd = null;
        if (scratchPoint != null) scratchPoint.dispose();
        scratchPoint = null;
        originalVertices = null;
        if (origin != null) origin.dispose();
        origin = null;
        if (owner != null) owner._deallocateClass();
        owner = null;
        if (attachedPoints != null) {
            for (int i = 0; i < attachedPoints.size(); i++) {
                if (attachedPoints.get(i) != null)
                    ((Point) attachedPoints.get(i)).dispose();
            }
            attachedPoints.clear();
        }
        attachedPoints = null;
        if (intersectionPoints != null) {
            for (int i = 0; i < intersectionPoints.size(); i++) {
                if (intersectionPoints.get(i) != null)
                    ((Point) intersectionPoints.get(i)).dispose();
            }
            intersectionPoints.clear();
        }
        intersectionPoints = null;
        super.release();
        disposed = false;
    }

    @Override
    public float getMaxY() {
        return boundsMaxY;
    }

    @Override
    public float getHeight() {
        return boundsMaxY - boundsMinY;
    }

    @Override
    public float getMinX() {
        return boundsMinX;
    }

    @Override
    public ArrayList intersectLine(Point linePointA, Point linePointB) {
        // The same list is cleared and returned on each call, so a caller that keeps the result
        // sees it overwritten by the next intersectLine.
        if (intersectionPoints == null) intersectionPoints = new ArrayList();
        intersectionPoints.clear();
        // Tests every world edge against linePointA-linePointB with Utility.lineIntersectionPoints
        // and adds each non-null result, giving at most one entry per edge, in vertex order.
        for (int i = 0; i < vertices.length; i++) {
            edgeStart.x = vertices[i].x + position[0];
            edgeStart.y = vertices[i].y + position[1];
            edgeEnd.x = vertices[(i + 1) % vertices.length].x + position[0];
            edgeEnd.y = vertices[(i + 1) % vertices.length].y + position[1];
            Point out = Utility.lineIntersectionPoints(edgeStart, edgeEnd, linePointA, linePointB);
            if (out != null) intersectionPoints.add(out);
        }
        return intersectionPoints;
    }

    @Override
    public boolean intersectSegment(Point l1, Point l2, Point closestEdgeStart, Point closestEdgeEnd, Point out) {
        // Returns the first edge in vertex order that meets l1-l2, copying the hit point and that
        // edge's world endpoints into the caller's points. The out parameters are left unchanged
        // when there is no hit.
        for (int i = 0; i < vertices.length; i++) {
            edgeStart.x = vertices[i].x + position[0];
            edgeStart.y = vertices[i].y + position[1];
            edgeEnd.x = vertices[(i + 1) % vertices.length].x + position[0];
            edgeEnd.y = vertices[(i + 1) % vertices.length].y + position[1];
            Point in = Utility.lineIntersectionPoints(edgeStart, edgeEnd, l1, l2);
            if (in != null) {
                out.copyFrom( in);
                closestEdgeStart.copyFrom( edgeStart);
                closestEdgeEnd.copyFrom( edgeEnd);
                return true;
            }
        }
        return false;
    }

    @Override
    public float[] getXRange(float y) {
        // Walks each edge that strictly straddles the horizontal line at y and records where it
        // crosses, in edge order and unsorted. Unused slots keep Float.MAX_VALUE, and at most 8
        // crossings are kept. Endpoints lying exactly on y, and horizontal edges, are never
        // counted.
        int n = vertices.length;
        float[] xRange = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int xRangeIndex = 0;
        for (int i = 0; i < n && xRangeIndex < xRange.length; i++) {
            Point p1 = vertices[i];
            Point p2 = vertices[(i + 1) % vertices.length];
            if ((p1.y + position[1] < y && p2.y + position[1] > y)
                    || (p1.y + position[1] > y && p2.y + position[1] < y)) {
                // A vertical edge gives an infinite slope, and dividing by it yields zero, so x
                // falls back to the edge's own x. For the square (0,0),(10,0),(10,10),(0,10) at
                // position (100, 200) with y = 205, the right edge gives 110 and the left edge
                // 100, so the result is {110, 100, MAX, ...}.
                float slope = (p2.y - p1.y) / (p2.x - p1.x);
                float x = (y - p1.y - position[1]) / slope + p1.x + position[0];
                xRange[xRangeIndex++] = x;
            }

        }
        // Reaching 8 means the array filled up and later crossings may have been dropped. The
        // warning is logged, but the partial result is still returned.
        if (xRangeIndex == 8) {
            Debug.logWithLevel(this.layerName + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! ", (short) 2);
        }
        return xRange;
    }

    @Override
    public float[] getYRange(float x) {
        // The vertical counterpart of getXRange: edges strictly straddling x are crossed with the
        // vertical line at x and their y values recorded, with unused slots left at
        // Float.MAX_VALUE. A straddling edge always has distinct x ends, so the slope here is
        // always finite.
        int n = vertices.length;
        float[] yRange = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int yRangeIndex = 0;
        for (int i = 0; i < n && yRangeIndex < yRange.length; i++) {
            Point p1 = vertices[i];
            Point p2 = vertices[(i + 1) % vertices.length];
            if ((p1.x + position[0] < x && p2.x + position[0] > x)
                    || (p1.x + position[0] > x && p2.x + position[0] < x)) {
                float slope = (p2.y - p1.y) / (p2.x - p1.x);
                // For example, edge (0, 0) to (10, 20) at position (0, 0) with x = 5 has slope 2,
                // giving y = 2 * 5 + 0 = 10.
                float y = slope * (x - p1.x - position[0]) + p1.y + position[1];
                yRange[yRangeIndex++] = y;
            }

        }
        if (yRangeIndex == 8) {
            Debug.logWithLevel(this.layerName + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! " + x, (short) 2);
        }
        return yRange;
    }

    @Override
    public float getMaxX() {
        return boundsMaxX;
    }

    @Override
    public float getMinY() {
        return boundsMinY;
    }

    @Override
    public float getWidth() {
        return boundsMaxX - boundsMinX;
    }

    @Override
    public boolean overlaps(Collision collision) {
        // getPolygons gives flat lists of x, y floats. Each world edge of this polygon is checked
        // against each closing edge of every spine polygon; the modulo on segment.size wraps the
        // last pair back to the first.
        if (collision.spine != null) {
            Array segments = collision.spine.bounds.getPolygons();
            int vnum = vertices.length;
            for (int j = 0; j < segments.size; j++) {
                FloatArray segment = (FloatArray) segments.get(j);
                for (int k = 0; k < vnum; k++) {
                    edgeStart.x = vertices[k].x + position[0];
                    edgeStart.y = vertices[k].y + position[1];
                    edgeEnd.x = vertices[(k + 1) % vnum].x + position[0];
                    edgeEnd.y = vertices[(k + 1) % vnum].y + position[1];
                    for (int l = 0; l < segment.size; l += 2) {
                        otherEdgeStart.x = segment.get(l);
                        otherEdgeStart.y = segment.get(l + 1);
                        otherEdgeEnd.x = segment.get((l + 2) % segment.size);
                        otherEdgeEnd.y = segment.get((l + 3) % segment.size);
                        if (Utility.segmentsIntersect(edgeStart, edgeEnd, otherEdgeStart, otherEdgeEnd)) return true;
                    }
                }
            }
            // When no edges cross, a spine vertex lying inside this polygon still counts as an
            // overlap.
            for (int j = 0; j < segments.size; j++) {
                FloatArray segment = (FloatArray) segments.get(j);
                for (int l = 0; l < segment.size; l += 2) {
                    if (containsPoint(segment.get(l), segment.get(l + 1))) return true;
                }
            }
            return false;
        }
        if (collision.poly != null) {
            CollisionPoly otherCollision = collision.poly;
            // Bounding boxes are compared first, then every edge pair. Vertex containment is then
            // tested both ways, which catches one polygon lying wholly inside the other with no
            // edges crossing.
            if (!this.overlapsBounds(otherCollision)) return false;
            int vnum = vertices.length;
            Point[] otherVertices = otherCollision.vertices;
            int otherVNum = otherVertices.length;
            for (int k = 0; k < vnum; k++) {
                edgeStart.x = vertices[k].x + position[0];
                edgeStart.y = vertices[k].y + position[1];
                edgeEnd.x = vertices[(k + 1) % vnum].x + position[0];
                edgeEnd.y = vertices[(k + 1) % vnum].y + position[1];

                for (int l = 0; l < otherVNum; l++) {
                    otherEdgeStart.x = otherVertices[l].x + otherCollision.position[0];
                    otherEdgeStart.y = otherVertices[l].y + otherCollision.position[1];
                    otherEdgeEnd.x = otherVertices[(l + 1) % otherVNum].x + otherCollision.position[0];
                    otherEdgeEnd.y = otherVertices[(l + 1) % otherVNum].y + otherCollision.position[1];

                    if (Utility.segmentsIntersect(edgeStart, edgeEnd, otherEdgeStart, otherEdgeEnd)) return true;
                }
            }

            for (int l = 0; l < otherVNum; l++) {
                Point otherVertex = otherVertices[l];

                if (containsPoint(otherVertex.x + otherCollision.position[0], otherVertex.y + otherCollision.position[1])) return true;
            }

            for (int l = 0; l < vnum; l++) {
                Point vertex = vertices[l];
                if (otherCollision.containsPoint(vertex.x + position[0], vertex.y + position[1])) return true;
            }
            return false;
        }

        if (collision.aabb != null) {
            CollisionAABB otherCollision = collision.aabb;
            // These comparisons are non-strict, so a box that merely touches the bounds still goes
            // on to the edge tests.
            if (otherCollision.minX > boundsMaxX || otherCollision.maxX < boundsMinX) return false;
            if (otherCollision.minY > boundsMaxY || otherCollision.maxY < boundsMinY) return false;
            // The four corners are staged in the scratch points. Each segmentIntersectsPolygon
            // call overwrites edgeStart and edgeEnd, but its arguments are read first, and the
            // later sides use otherEdgeStart and otherEdgeEnd, which it never touches.
            this.edgeStart.setXY(otherCollision.minX, otherCollision.minY);
            this.edgeEnd.setXY(otherCollision.maxX, otherCollision.minY);
            this.otherEdgeStart.setXY(otherCollision.maxX, otherCollision.maxY);
            this.otherEdgeEnd.setXY(otherCollision.minX, otherCollision.maxY);
            if (segmentIntersectsPolygon(this.edgeStart.x, this.edgeStart.y, this.edgeEnd.x, this.edgeEnd.y)) return true;
            if (segmentIntersectsPolygon(this.edgeEnd.x, this.edgeEnd.y, this.otherEdgeStart.x, this.otherEdgeStart.y))
                return true;
            if (segmentIntersectsPolygon(this.otherEdgeStart.x, this.otherEdgeStart.y, this.otherEdgeEnd.x, this.otherEdgeEnd.y))
                return true;
            if (segmentIntersectsPolygon(this.otherEdgeEnd.x, this.otherEdgeEnd.y, otherCollision.minX, otherCollision.minY))
                return true;

            // These corner checks catch a box lying wholly inside the polygon.
            if (containsPoint(otherCollision.minX, otherCollision.maxY)) return true;
            if (containsPoint(otherCollision.minX, otherCollision.minY)) return true;
            if (containsPoint(otherCollision.maxX, otherCollision.maxY)) return true;
            if (containsPoint(otherCollision.maxX, otherCollision.minY)) return true;
            return false;
        }
        if (collision.spineAABB != null) {
            // Hands the test to the other collider's own overlaps, passing this one.
            return collision.overlaps(this);
        }
        return false;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return containsPoint2(x, y);
    }

    @Override
    public void debugDraw(PolygonSpriteBatch g, Point offset) {
        // The outline colour follows the first matching case. A collider that ignores enemies and
        // is also a death collider is therefore drawn green, not black.
        if (Debug.collisionsAndPaths) {
            if (ignoresEnemy) {
                Bitmap.drawPointsOutline(g, vertices, 2, vertices.length, 0, 255, 0, 255, -offset.x + position[0], -offset.y + position[1], true);
            } else if (ignoresPlayer) {
                Bitmap.drawPointsOutline(g, vertices, 2, vertices.length, 0, 0, 255, 255, -offset.x + position[0], -offset.y + position[1], true);
            } else if (this.deathCollider) {
                Bitmap.drawPointsOutline(g, vertices, 2, vertices.length, 0, 0, 0, 255, -offset.x + position[0], -offset.y + position[1], true);
            } else if (this.ignoresBullets) {
                Bitmap.drawPointsOutline(g, vertices, 2, vertices.length, 0, 100, 100, 255, -offset.x + position[0], -offset.y + position[1], true);
            } else if (this.hurtCollider) {
                Bitmap.drawPointsOutline(g, vertices, 2, vertices.length, 250, 24, 150, 255, -offset.x + position[0], -offset.y + position[1], true);
            } else if (this.hurtNoCollisionCollider) {
                Bitmap.drawPointsOutline(g, vertices, 2, vertices.length, 250, 70, 160, 255, -offset.x + position[0], -offset.y + position[1], true);
            } else {
                Bitmap.drawPointsOutline(g, vertices, 2, vertices.length, 255, 0, 0, 255, -offset.x + position[0], -offset.y + position[1], true);
            }

            Bitmap.drawMarkerAt(g, origin.x, origin.y, offset);
        }
        if (Debug.topLevelDebug && hasTooManySides) {
            Bitmap.drawTextColored(g, "This Collider has too many sides", position[0] - offset.x, position[1] - offset.y + 30, 255, 0, 0, 255);
        }
        // Attached-point markers are drawn whether or not Debug.collisionsAndPaths is on.
        for (int i = 0; i < attachedPoints.size(); i++) {
            Point p = (Point) attachedPoints.get(i);

            Bitmap.drawMarker(g, p.x - offset.x, p.y - offset.y);
        }
        intersectionPoints = new ArrayList();
    }

    @Override
    public void updateBounds() {
        // Follows the owner: moves to the owner's position, then rotates around it by the owner's
        // rotation. Without an owner nothing changes.
        if (owner != null) {
            setPosition(owner.position.x, owner.position.y);
            rotateAround(owner.position, owner.rotation);
        }
    }

    /**
     * First rejects, with non-strict comparisons, a segment whose ends both lie beyond the same
     * box side. Otherwise it intersects the line through the segment with each box side and
     * accepts if any crossing lies strictly inside that side. For box 0..10 on both axes and
     * segment (-5, 5) to (15, 5), m is 0 and the left intercept is 5, inside (0, 10), so the
     * result is true.
     */
    public boolean segmentOverlapsBounds(float x, float y, float x2, float y2) {
        float minX = boundsMinX;
        float minY = boundsMinY;
        float maxX = boundsMaxX;
        float maxY = boundsMaxY;

        if ((x <= minX && x2 <= minX) || (y <= minY && y2 <= minY) ||
                (x >= maxX && x2 >= maxX) || (y >= maxY && y2 >= maxY)) {
            return false;
        }

        float m = (y2 - y) / (x2 - x);

        float leftIntercept = m * (minX - x) + y;
        if (leftIntercept > minY && leftIntercept < maxY) return true;

        float rightIntercept = m * (maxX - x) + y;
        if (rightIntercept > minY && rightIntercept < maxY) return true;

        float topIntercept = x + (minY - y) / m;
        if (topIntercept > minX && topIntercept < maxX) return true;

        float bottomIntercept = x + (maxY - y) / m;
        return bottomIntercept > minX && bottomIntercept < maxX;
    }

    /**
     * Strict overlap of the two world boxes; boxes that only share an edge do not count.
     */
    public final boolean overlapsBounds(CollisionPoly otherCollision) {
        return boundsMinX < otherCollision.boundsMaxX && boundsMaxX > otherCollision.boundsMinX
                && boundsMinY < otherCollision.boundsMaxY && boundsMaxY > otherCollision.boundsMinY;
    }

    @Override
    public String toString() {
        return layerName;
    }

    /**
     * Builds two separate Point sets from the same coordinates, so rotating vertices leaves
     * originalVertices intact. pointsList needs at least vertices.length rows of two values.
     */
    public final void initVertices(float[][] pointsList) {
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = new Point(pointsList[i][0], pointsList[i][1]);
            originalVertices[i] = new Point(pointsList[i][0], pointsList[i][1]);
        }
    }

    /**
     * Returns a fresh list of every crossing between each edge of this polygon and each edge of
     * the other, in world coordinates and edge-pair order, using Utility.lineIntersection. Both
     * polygons' edges are staged in this collider's scratch points, so the other collider's
     * scratch points are not touched.
     */
    public ArrayList findIntersections(CollisionPoly otherCollision) {
        ArrayList intersections = new ArrayList();

        for (int i = 0; i < vertices.length; i++) {
            edgeStart.x = vertices[i].x + position[0];
            edgeStart.y = vertices[i].y + position[1];
            edgeEnd.x = vertices[(i + 1) % vertices.length].x + position[0];
            edgeEnd.y = vertices[(i + 1) % vertices.length].y + position[1];

            for (int j = 0; j < otherCollision.vertices.length; j++) {
                otherEdgeStart.x = otherCollision.vertices[j].x + otherCollision.position[0];
                otherEdgeStart.y = otherCollision.vertices[j].y + otherCollision.position[1];
                otherEdgeEnd.x = otherCollision.vertices[(j + 1) % otherCollision.vertices.length].x + otherCollision.position[0];
                otherEdgeEnd.y = otherCollision.vertices[(j + 1) % otherCollision.vertices.length].y + otherCollision.position[1];

                Point out = Utility.lineIntersection(edgeStart.x, edgeStart.y, edgeEnd.x, edgeEnd.y, otherEdgeStart.x, otherEdgeStart.y,
                        otherEdgeEnd.x, otherEdgeEnd.y);

                if (out != null) {
                    intersections.add(out);
                }
            }
        }

        return intersections;
    }

    // Each hit fills two slots: the crossing x and the edge's slope angle in degrees.
    public float[] getHorizontalIntersections(float y) {
        int n = vertices.length;
        float[] xRange = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int xRangeIndex = 0;
        for (int i = 0; i < n && xRangeIndex < xRange.length; i++) {
            Point p1 = vertices[i];
            Point p2 = vertices[(i + 1) % vertices.length];
            if ((p1.y + position[1] < y && p2.y + position[1] > y)
                    || (p1.y + position[1] > y && p2.y + position[1] < y)) {
                float slope = (p2.y - p1.y) / (p2.x - p1.x);
                float x = (y - p1.y - position[1]) / slope + p1.x + position[0];
                xRange[xRangeIndex++] = x;
                if (Float.isInfinite(slope)) {
                    xRange[xRangeIndex++] = 90.0f;
                } else xRange[xRangeIndex++] = Math.signum(slope) * Utility.atanDegrees(Math.abs(slope));
            }

        }
        // 16 filled slots means 8 hits, and any further crossings were dropped; this is logged,
        // not thrown.
        if (xRangeIndex == 16) {
            Debug.logWithLevel(layerName + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!!", (short) 2);
        }
        return xRange;
    }

    // Each hit fills two slots: the crossing y and the edge's slope angle in degrees.
    public float[] getVerticalIntersections(float x) {
        // The same scheme along the vertical line at x, pairing each y crossing with its edge
        // angle. Only edges strictly straddling x count, so a horizontal edge gives angle 0.
        int n = vertices.length;
        float[] yRange = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int yRangeIndex = 0;
        for (int i = 0; i < n && yRangeIndex < yRange.length; i++) {
            Point p1 = vertices[i];
            Point p2 = vertices[(i + 1) % vertices.length];
            if ((p1.x + position[0] < x && p2.x + position[0] > x)
                    || (p1.x + position[0] > x && p2.x + position[0] < x)) {
                float slope = (p2.y - p1.y) / (p2.x - p1.x);
                float y = slope * (x - p1.x - position[0]) + p1.y + position[1];
                yRange[yRangeIndex++] = y;
                if (Float.isInfinite(slope)) {
                    yRange[yRangeIndex++] = 90.0f;
                } else
                    yRange[yRangeIndex++] = slope >= 0.0f ? Utility.atanDegrees(Math.abs(slope)) : -Utility.atanDegrees(Math.abs(slope));
            }

        }
        if (yRangeIndex == 16) {
            Debug.logWithLevel(layerName + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! " + x, (short) 2);
        }
        return yRange;
    }

    public float getPriority() {
        return priority;
    }

    public boolean containsPoint2(float x, float y) {
        // The bounds prefilter is strict, so a point exactly on the bounding box edge is reported
        // outside before Utility.isPointInPolygon is reached. Inside the box, the test runs on the
        // local vertices with position passed as the offset.
        if (x > boundsMinX && x < boundsMaxX && y > boundsMinY && y < boundsMaxY) {
            return Utility.isPointInPolygon(x, y, vertices, position[0], position[1]);
        }

        return false;
    }

}
