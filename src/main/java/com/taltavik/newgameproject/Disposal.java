/*
 * Static null-tolerant helpers that dispose a bitmap, a frame's image, or each frame of an array,
 * plus a static pendingDispose flag that reset clears; null arrays, frames and images are skipped.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpriteFrame;

public class Disposal {

	public static boolean pendingDispose;
	public boolean disposed = false;

	public static void init() {
	}

	public static void reset() {
		pendingDispose = false;
	}

	// Disposers
	public static void disposeBitmap(Bitmap bitmap) {
		if (bitmap != null)
			bitmap.dispose();
	}

	public static void disposeFrame(SpriteFrame frame) {
		if (frame != null && frame.image != null)
			disposeBitmap(frame.image);
	}

	public static void disposeFrames(SpriteFrame frames[]) {
		if (frames != null) {
			int len = frames.length;
			for (int i = 0; i < len; i++)
				disposeFrame(frames[i]);
		}
	}

}
