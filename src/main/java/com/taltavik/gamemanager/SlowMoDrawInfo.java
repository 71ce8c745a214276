/*
 * Mutable slot that tells SlowMoDrawOrder which animation to draw and what label, if any, to show.
 */
package com.taltavik.gamemanager;

public class SlowMoDrawInfo {
    public Animation animation;
    public boolean showLabel;
    public String label;
}
