package com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.vertexeffects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.utils.SpineUtils;

/** Causes vertices to swirl around a point. */
public class SwirlEffect implements SkeletonRenderer.VertexEffect {
	// Swirl center, recomputed from the skeleton position in c(Skeleton).
	public float a, b;
	// Radius of the swirl.
	public float c;
	// Rotation reached at the center.
	public float d;
	// Eases the rotation from the edge towards the center.
	public Interpolation e;

	// Offset of the center from the skeleton position.
	public float f;

	public float g;

	@Override
	public void c (Skeleton skeleton) {
		// The center follows the skeleton position each time it is set up, shifted by f and g.
		a = skeleton.i() + f;
		b = skeleton.j() + g;
	}

	@Override
	public void b (Vector2 position, Vector2 uv, Color light, Color dark) {
		float x = position.x - a;
		float y = position.y - b;
		float dist = (float)Math.sqrt(x * x + y * y);
		// Vertices at or beyond radius c are left alone. A radius of 0 leaves every vertex
		// unchanged.
		if (dist < c) {
			// The fraction runs from 1 at the center to 0 at the edge. With c=100 and dist=25 it
			// is 0.75, fed through e between 0 and d.
			float theta = e.apply(0, d, (c - dist) / c);
			float cos = SpineUtils.c(theta), sin = SpineUtils.d(theta);
			position.x = cos * x - sin * y + a;
			position.y = sin * x + cos * y + b;
		}
	}

	@Override
	public void a () {
	}
}
