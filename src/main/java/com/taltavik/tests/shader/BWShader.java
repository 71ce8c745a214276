/*
 * A shader for tests that reports itself as unavailable and draws nothing from its bitmap or mesh
 * calls.
 */
package com.taltavik.tests.shader;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.RIShader;

public class BWShader extends RIShader
{
	public boolean isAvailable()
	{
		return false;
	}

	@Override
	public void drawBitmap(PolygonSpriteBatch batch, Bitmap image, float _x, float _y, float sx, float sy, float angle, int _r, int _g,
			int _b, int _a)
	{
		
	}

	@Override
	public void drawMesh(PolygonSpriteBatch g, Texture texture, float[] vertices, int vect1, int vect2, short[] triangles,
			int tri1, int tri2)
	{
		
	}
}
