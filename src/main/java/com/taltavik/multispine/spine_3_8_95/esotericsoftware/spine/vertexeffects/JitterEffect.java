package com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.vertexeffects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonRenderer;

/** Causes vertices to be offset by a random distance. */
public class JitterEffect implements SkeletonRenderer.VertexEffect {
	// Offsets on both axes are taken from the range [-a, b].
	public float a, b;

	/**
	 * No per-skeleton state is needed, so begin and end are empty.
	 */
	@Override
	public void c (Skeleton skeleton) {
	}

	@Override
	public void b (Vector2 position, Vector2 uv, Color light, Color dark) {
		// Each axis gets its own random offset. a and b may differ, so the range can be lopsided.
		position.x += MathUtils.random(-a, b);
		position.y += MathUtils.random(-a, b);
	}

	@Override
	public void a () {
	}
}
