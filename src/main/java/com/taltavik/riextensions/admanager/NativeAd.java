/*
 * Base for ads drawn inside a given rectangle rather than full screen: show and hide update the
 * shared AdManager.state and then call the subclass's displayAd or onHidden.
 */
package com.taltavik.riextensions.admanager;

import com.taltavik.platform.DictionaryKeyValue;

public abstract class NativeAd extends Ad
{
    public boolean shown = false;
    public abstract  void displayAd(float x, float y, float width, float height, DictionaryKeyValue params, boolean isCacheAllowed);
    public abstract void setBounds(final float x, final  float y, final  float width, final float height);
    public abstract void onHidden();

    public boolean isFullScreenAd() {
        return false;
    }
    public void show(float x, float y, float width, float height, DictionaryKeyValue params, boolean isCacheAllowed)
    {
        // The state is set before displayAd runs, so it already reads showing while the subclass
        // draws.
        AdManager.state = AdManager.AdStates.showing;
        displayAd(x, y, width, height, params, isCacheAllowed);
    }

    public void hide()
    {
        AdManager.state = AdManager.AdStates.notshowing;
        onHidden();
    }

    /**
     * Does nothing by default; subclasses can override it to release their resources.
     */
    public void deallocate() {

    }
}
