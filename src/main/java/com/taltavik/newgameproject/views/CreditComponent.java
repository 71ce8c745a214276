package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

//
// parent of view elements shown in credits screen: CreditContent, CreditsFloatingButton, or CreditCategory
//
public abstract class CreditComponent
{
    abstract public void paint(PolygonSpriteBatch spriteBatch);

    // lay out for this component's size. Value of y must be provided to indicate top location of this component. Next call getBottom() to get actual bottom location.
    public abstract void layout(float y);

    /**
     * Leaf components ignore added children; only CreditCategory keeps them.
     */
    public void addChild(CreditComponent component)
    {
        // do nothing
    }

    public float getY()
    {
        return y;
    }

    public float getBottom()
    {
        return bottom;
    }

    // override to free objects
    public void dispose()
    {
        // The flag is never set to true here, so this method does nothing beyond the check.
        if (disposing)
            return;

        disposing = false;
    }
    //
    // implementation
    //
    public float y; // y of this view element
    public float bottom;     // bottom location of this view element
    public boolean disposing = false;
}
