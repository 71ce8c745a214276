/*
 * Pairs a Spine skeleton with the path that playback uses to derive its name.
 */
package com.taltavik.debug;

import com.taltavik.platform.SpineSkeleton;

class ObjectHeaderData {
    public SpineSkeleton skeleton;
    public String skeletonPath;
}
