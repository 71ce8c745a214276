/*
 * Holds a named panel position: an enabled flag, a position, a bone, and a center point set once
 * at creation from two ExtensionGDX values, each halved.
 */
package com.taltavik.DynamicPanels;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.Point;
import com.taltavik.multispine.ri_spine.BoneRI;

public class PanelPositionInfo {
    public boolean enabled;
    public Point position = new Point();
    public Point center = new Point(ExtensionGDX.getScreenHeight()/2f, ExtensionGDX.getStatusCode()/2f);
    public String name;
    public BoneRI bone;


}
