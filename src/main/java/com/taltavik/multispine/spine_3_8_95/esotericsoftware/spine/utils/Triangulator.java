/*
 * Splits a polygon given as interleaved x,y floats into triangles by ear clipping in d, then in a
 * groups those triangles into convex polygons: first as fans around a shared first vertex, then by
 * attaching leftover single triangles. Both methods return instance fields (e from d, a from a)
 * that the next call clears and refills, so callers must copy any result they keep. The pools f
 * and g recycle the per-polygon vertex and index arrays, which a returns to them at the start of
 * its next call.
 */
package com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.utils;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.ShortArray;

/** Triangulates simple polygons and merges triangles into convex polygons. */
class Triangulator {
	// Convex polygons built by a().
	public final Array a = new Array();
	// Vertex indices of each polygon in a.
	public final Array b = new Array();
	// Vertex indices still left while triangulating.
	public final ShortArray c = new ShortArray();
	// Concave flag of each vertex still left while triangulating.
	public final BooleanArray d = new BooleanArray();
	// Triangle indices built by d().
	public final ShortArray e = new ShortArray();
	/**
	 * Supplies the per-polygon vertex arrays for a, each created with room for 16 floats (8
	 * points).
	 */
	public final Pool f = new Pool() {
		@Override
		public FloatArray newObject() {
			return new FloatArray(16);
		}
	};
	/**
	 * Supplies the per-polygon index lists for a, each created with room for 16 indices.
	 */
	public final Pool g = new Pool() {
		@Override
		public ShortArray newObject() {
			return new ShortArray(16);
		}
	};

	public Triangulator () {
	}

	/** Returns whether the vertex at index is concave. */
	public static boolean b (int index, int vertexCount, float[] vertices, short[] indices) {
		// Neighbours wrap around the ring, and adding vertexCount keeps the modulo from going
		// negative: index 0 of 5 gives previous 4. Doubling a vertex number gives the offset of
		// its x in the interleaved array.
		int cursor = 2 * indices[(vertexCount + index - 1) % vertexCount];
		int first = 2 * indices[index];
		int last = 2 * indices[(index + 1) % vertexCount];
		// A vertex counts as concave when c is false; for the counter-clockwise turn
		// (0,0),(1,0),(0,1) the expression in c is -1, so that corner is concave.
		return !c(vertices[cursor], vertices[cursor + 1], vertices[first], vertices[first + 1], vertices[last], vertices[last + 1]);
	}

	/**
	 * The expression is the negated cross product of p1→p2 and p1→p3, so this is true for a
	 * clockwise turn or collinear points. d also uses three calls on a triangle's edges as a
	 * point-in-triangle test.
	 */
	public static boolean c (float x1, float y1, float x2, float y2, float x3, float y3) {
		return x1 * (y3 - y2) + x2 * (y1 - y3) + x3 * (y2 - y1) >= 0;
	}

	/** Returns 1 or -1 depending on the side of the line through the first two points on which the third lies. */
	public static int e (float x1, float y1, float x2, float y2, float x3, float y3) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		// The expression equals dy*(x3-x1) - dx*(y3-y1); (0,0),(1,0),(0,1) gives -1, and collinear
		// points give 1.
		return x3 * dy - y3 * dx + dx * y1 - x1 * dy >= 0 ? 1 : -1;
	}

	/** Merges the triangles into convex polygons. */
	public Array a (FloatArray vertices, ShortArray triangles) {
		float[] vertexArray = vertices.items;
		Array polygons = this.a;
		// Returns the previous call's arrays to the pools before reuse, so polygons returned
		// earlier must no longer be held.
		f.freeAll(polygons);
		polygons.clear();

		Array polygonIndices = this.b;
		g.freeAll(polygonIndices);
		polygonIndices.clear();

		// Pooled arrays can still hold old contents, hence the clear after each obtain.
		ShortArray polygonIndicesArray = (ShortArray)g.obtain();
		polygonIndicesArray.clear();

		FloatArray polygonVertices = (FloatArray)f.obtain();
		polygonVertices.clear();

		short[] trianglesArray = triangles.items;
		int trianglesCount = triangles.size;
		// o is the turn sign of the triangle that opened the current polygon. firstIndex starts at
		// -1, so the first triangle always opens a new polygon.
		int o = 0;
		int firstIndex = -1;
		for (int t = 0; t < trianglesCount; t += 3) {
			// Shifting turns vertex numbers into float offsets, and these doubled values are also
			// what the index lists store.
			int vi1 = trianglesArray[t] << 1;
			int vi2 = trianglesArray[t + 1] << 1;
			int vi3 = trianglesArray[t + 2] << 1;
			float x1 = vertexArray[vi1];
			float y1 = vertexArray[vi1 + 1];
			float x2 = vertexArray[vi2];
			float y2 = vertexArray[vi2 + 1];
			float x3 = vertexArray[vi3];
			float y3 = vertexArray[vi3 + 1];
			// A triangle extends the polygon only if it shares the fan's first vertex and both new
			// corners (at the old last point and at the first point) turn the same way as o, which
			// keeps the polygon convex.
			if (firstIndex == vi1) {
				int p = polygonVertices.size;
				float[] array = polygonVertices.items;
				int o1 = e(array[p - 4], array[p - 3], array[p - 2], array[p - 1], x3, y3);
				int o2 = e(x3, y3, array[0], array[1], array[2], array[3]);
				if (o1 == o && o2 == o) { // Polygon continues.
					polygonVertices.add(x3);
					polygonVertices.add(y3);
					polygonIndicesArray.add(vi3);
					continue;
				}
			}
			// On the first triangle both arrays are still empty and simply go back to the pools.
			if (polygonVertices.size > 0) {
				polygons.add(polygonVertices);
				polygonIndices.add(polygonIndicesArray);
			} else {
				f.free(polygonVertices);
				g.free(polygonIndicesArray);
			}
			polygonIndicesArray = (ShortArray)g.obtain();
			polygonIndicesArray.clear();
			polygonVertices = (FloatArray)f.obtain();
			polygonVertices.clear();
			polygonVertices.add(x1);
			polygonVertices.add(y1);
			polygonVertices.add(x2);
			polygonVertices.add(y2);
			polygonVertices.add(x3);
			polygonVertices.add(y3);
			polygonIndicesArray.add(vi1);
			polygonIndicesArray.add(vi2);
			polygonIndicesArray.add(vi3);
			firstIndex = vi1;
			o = e(x1, y1, x2, y2, x3, y3);
		}
		// Flushes the last polygon; an empty triangle list yields an empty result.
		if (polygonVertices.size > 0) {
			polygons.add(polygonVertices);
			polygonIndices.add(polygonIndicesArray);
		}

		// For each polygon, scans for single triangles that start at its first vertex and whose
		// second vertex is its last vertex, then adds their third vertex.
		for (int i = 0, n = polygons.size; i < n; i++) {
			polygonIndicesArray = (ShortArray)polygonIndices.get(i);
			// Skips polygons already emptied by an earlier merge.
			if (polygonIndicesArray.size == 0) continue;
			int firstVertex = polygonIndicesArray.get(0);
			int lastVertex = polygonIndicesArray.get(polygonIndicesArray.size - 1);

			polygonVertices = (FloatArray)polygons.get(i);
			int n2 = polygonVertices.size;
			float[] array = polygonVertices.items;
			float previousX = array[n2 - 4];
			float previousY = array[n2 - 3];
			float currentX = array[n2 - 2];
			float currentY = array[n2 - 1];
			float nextX = array[0];
			float nextY = array[1];
			float nextNextX = array[2];
			float nextNextY = array[3];

			// o3 is the turn at the closing corner; an added point must keep both corners it
			// creates turning the same way.
			int o3 = e(previousX, previousY, currentX, currentY, nextX, nextY);

			for (int ii = 0; ii < n; ii++) {
				if (ii == i) continue;
				ShortArray otherIndicesArray = (ShortArray)polygonIndices.get(ii);
				if (otherIndicesArray.size != 3) continue;
				int otherFirstVertex = otherIndicesArray.get(0);
				int otherSecondVertex = otherIndicesArray.get(1);
				int otherLastVertex = otherIndicesArray.get(2);

				FloatArray otherPoly = (FloatArray)polygons.get(ii);
				float x3 = otherPoly.get(otherPoly.size - 2);
				float y3 = otherPoly.get(otherPoly.size - 1);

				if (otherFirstVertex != firstVertex || otherSecondVertex != lastVertex) continue;
				int o1 = e(previousX, previousY, currentX, currentY, x3, y3);
				int o2 = e(x3, y3, nextX, nextY, nextNextX, nextNextY);
				if (o1 != o3 || o2 != o3) continue;
				// The merged triangle is emptied rather than removed so the indices i and ii stay
				// valid; the final pass drops it.
				otherPoly.clear(); // Remove this triangle.
				otherIndicesArray.clear();
				polygonVertices.add(x3); // Add point to merged polygon.
				polygonVertices.add(y3);
				polygonIndicesArray.add(otherLastVertex);
				previousX = currentX;
				previousY = currentY;
				currentX = x3;
				currentY = y3;
				// Restarts the scan so further triangles can attach to the grown polygon.
				ii = 0;
			}
		}

		// Remove empty polygons that resulted from the merge step above.
		for (int i = polygons.size - 1; i >= 0; i--) {
			// Walks backwards so removeIndex never shifts entries not yet visited, and returns the
			// freed arrays to the pools.
			polygonVertices = (FloatArray)polygons.get(i);
			if (polygonVertices.size == 0) {
				polygons.removeIndex(i);
				f.free(polygonVertices);
				polygonIndicesArray = (ShortArray)polygonIndices.removeIndex(i);
				g.free(polygonIndicesArray);
			}
		}

		return polygons;
	}

	/** Ear-clips the polygon and returns the triangle indices. */
	public ShortArray d (FloatArray polygon) {
		float[] verticesArray = polygon.items;
		// Two floats per vertex.
		int vertexCount = polygon.size >> 1;

		ShortArray indices = this.c;
		indices.clear();
		short[] indicesArray = indices.setSize(vertexCount);
		// c starts as the identity list 0..n-1; removing an ear shifts the entries down in the
		// same backing array, so indicesArray stays aligned with it.
		for (int i = 0; i < vertexCount; i++)
			indicesArray[i] = (short)i;

		BooleanArray isConcaveArray = this.d;
		boolean[] isConcaveItems = isConcaveArray.setSize(vertexCount);
		for (int i = 0; i < vertexCount; i++)
			isConcaveItems[i] = b(i, vertexCount, verticesArray, indicesArray);

		ShortArray triangles = this.e;
		triangles.clear();
		// A polygon of n vertices yields n-2 triangles of 3 indices; the reserve is four slots per
		// triangle, for example 12 for n = 5.
		triangles.ensureCapacity(Math.max(0, vertexCount - 2) << 2);

		// Each pass clips one ear and drops one vertex until three are left.
		while (vertexCount > 3) {
			// Find ear tip.
			int previous = vertexCount - 1, i = 0, next = 1;
			while (true) {
				// A convex vertex is an ear only if no remaining concave vertex lies inside its
				// triangle; finding one jumps past this block and moves the scan on.
				outer:
				if (!isConcaveItems[i]) {
					int p1 = 2 * indicesArray[previous];
					int p2 = 2 * indicesArray[i];
					int p3 = 2 * indicesArray[next];
					float p1x = verticesArray[p1], p1y = verticesArray[p1 + 1];
					float p2x = verticesArray[p2], p2y = verticesArray[p2 + 1];
					float p3x = verticesArray[p3], p3y = verticesArray[p3 + 1];
					// Visits every vertex except the three triangle corners, wrapping around.
					for (int ii = (next + 1) % vertexCount; ii != previous; ii = (ii + 1) % vertexCount) {
						if (!isConcaveItems[ii]) continue;
						int v = 2 * indicesArray[ii];
						float vx = verticesArray[v], vy = verticesArray[v + 1];
						if (c(p3x, p3y, p1x, p1y, vx, vy)) if (c(p1x, p1y, p2x, p2y, vx, vy)) if (c(p2x, p2y, p3x, p3y, vx, vy)) break outer;
					}
					// No concave vertex lies inside the triangle, so i is the ear tip.
					break;
				}
				// next reaching 0 means the whole ring was scanned without an ear; i then steps
				// back from the last vertex to the highest-numbered convex one, or to 0 if all are
				// concave, and that vertex is clipped anyway.
				if (next == 0) {
					do {
						if (!isConcaveItems[i]) break;
						i--;
					} while (i > 0);
					break;
				}
				previous = i;
				i = next;
				next = (next + 1) % vertexCount;
			}

			// Cut ear tip.
			triangles.add(indicesArray[(vertexCount + i - 1) % vertexCount]);
			// Triangles are emitted as previous, tip, next.
			triangles.add(indicesArray[i]);
			triangles.add(indicesArray[(i + 1) % vertexCount]);
			// Both lists drop the tip together so their positions stay matched.
			indices.removeIndex(i);
			isConcaveArray.removeIndex(i);
			vertexCount--;

			// The concavity of the vertices on both sides of the ear tip might have changed.
			previous = (vertexCount + i - 1) % vertexCount;
			// After removal, the tip's successor sits at slot i unless the tip was last; with 4
			// left and i = 4, next becomes 0.
			next = i == vertexCount ? 0 : i;
			// Only the two neighbours have changed neighbours, so only their concavity is
			// recomputed.
			isConcaveItems[previous] = b(previous, vertexCount, verticesArray, indicesArray);
			isConcaveItems[next] = b(next, vertexCount, verticesArray, indicesArray);
		}

		// Order 2,0,1 is a rotation of 0,1,2, so the winding is kept; fewer than three vertices
		// add nothing.
		if (vertexCount == 3) {
			triangles.add(indicesArray[2]);
			triangles.add(indicesArray[0]);
			triangles.add(indicesArray[1]);
		}
		return triangles;
	}
}
