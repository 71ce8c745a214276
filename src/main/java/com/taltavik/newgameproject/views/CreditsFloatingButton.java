package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;

//
// Credit screen: a floating buttons
//
public class CreditsFloatingButton extends CreditComponent
{
    public GUIObject[] buttons; // array of the buttons

    @Override
    public void paint(PolygonSpriteBatch spriteBatch)
    {
        for (GUIObject GUIObject : buttons)
        {
            GUIObject.draw(spriteBatch);
        }
    }

    // position the buttons at y; bottom is y plus the first button's height plus padding
    @Override
    public void layout(float y)
    {
        this.y = y;
        // Only y is changed; each button keeps its own x.
        for (GUIObject buttonObj : buttons)
        {
            buttonObj.setPosition(buttonObj.getX2(), (int)y);
        }
        // Height comes from the first button only, so a group should share a height, and an empty
        // array fails here.
        float buttonHeight = buttons[0].height;
        bottom = y + buttonHeight + this.padding;
    }

    @Override
    public void dispose()
    {
        if (disposing)
            return;

        disposing = true;
        // Buttons are only dropped, not disposed; their owner still holds them.
        buttons = null;

        super.dispose();
        disposing = false;
    }
    //
    // implementation
    //
    public float padding = 5; // space below the buttons

    public boolean disposing = false;
    public CreditsFloatingButton(GUIObject button)
    {
        this.buttons = new GUIObject[]{button};
    }

    public CreditsFloatingButton(GUIObject[] buttonGroup)
    {
        this.buttons = buttonGroup;
    }
}
