/*
 * One recorded playback frame, holding an untyped list of per-object records.
 */
package com.taltavik.debug;

import com.taltavik.platform.ArrayList;

class FrameData {
	public ArrayList objects;
}
