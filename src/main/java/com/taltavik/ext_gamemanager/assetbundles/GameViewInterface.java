/*
 * Declares a view that can release its resources and report a priority.
 */
package com.taltavik.ext_gamemanager.assetbundles;

public interface GameViewInterface {
    public void deallocate();
    public int getPriority();
}
