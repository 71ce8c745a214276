/*
 * Captures a region of the current frame buffer into a scaled pixmap and writes it as PNG.
 * captureScaled must run before savePng or run. savePng disposes of the pixmap and clears it, so
 * each save needs a new capture.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import java.io.IOException;
import java.nio.ByteBuffer;

class Screenshot implements Runnable {
	public String filePath;
	public Pixmap pixmap;
	public Screenshot(String filePath) {
		this.filePath = filePath;
	}
	public void captureScaled(int x, int y, int w, int h, float scale) {
		// copy pixels from frame buffer into a pixmap
		Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
		pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
		ByteBuffer pixels = pixmap.getPixels();
		// Pack alignment 1, set just before, keeps rows unpadded so the read fills the pixmap
		// buffer row for row.
		Gdx.gl.glReadPixels(x, y, w, h, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);
		// render pixmap into scaled pixmap
		Pixmap scaledPixmap = new Pixmap((int)(w * scale), (int)(h * scale), Pixmap.Format.RGBA8888);
		// The target size is truncated: a width of 801 at scale 0.5 gives 400.
		scaledPixmap.drawPixmap(pixmap, 0, 0, w, h, 0, 0, (int)(w * scale), (int)(h * scale));
		// free original pixmap
		pixmap.dispose();
		// and store it for saving
		this.pixmap = scaledPixmap;
	}
	public void savePng(boolean flipY) {
		PixmapIO.PNG writer = new PixmapIO.PNG();
		writer.setFlipY(flipY);
		try {
			writer.write(Gdx.files.absolute(filePath), pixmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The pixmap is disposed of even when writing fails, after the stack trace is printed.
		pixmap.dispose();
		pixmap = null;
	}
	@Override
	public void run() {
		savePng(false);
	}
}
