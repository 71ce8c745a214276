/*
 * One object's position and scale in a frame, linked to its skeleton header.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.Point;

class ObjectFrameData {
    public ObjectHeaderData header;
    public Point position, scale;
}
