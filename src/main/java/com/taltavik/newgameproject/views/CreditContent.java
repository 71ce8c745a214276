package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.localization.LocalizationManager;

import java.util.Locale;

//
// Content: a single localized line of text in the credits screen
//
public class CreditContent extends CreditComponent
{
    // static
    public static int gap;      // gap below the text, in pixels

    public static GameFont font; // font for the text

    public CreditContent(String text)
    {
        // Upper-cased with the English locale before localizing, so the localization key is the
        // upper-case form of the passed text.
        this.text = LocalizationManager.localize(text.toUpperCase(Locale.ENGLISH));
    }
    //
    // implementation
    //

    public GameFont getFont()
    {
        return font;
    }

    // position text and figure bottom
    @Override
    public void layout(float y)
    {
        this.y = y;
        // Each line takes one line height plus the gap; for example y 200, line height 24, gap 6
        // gives a bottom of 230.
        float top = getFont().getLineHeight() + gap;
        bottom = this.y + top;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch)
    {
        int textWidth = getFont().measureWidth(text);
        // Centred on half of GameManager.screenWidth, the same centre line CreditCategory uses.
        int drawPoint = GameManager.screenWidth / 2 - textWidth / 2;
        getFont().drawColoredAt(text, spriteBatch, drawPoint, (int) getY(), 255, 255, 255, 255);
    }

    @Override
    public void dispose()
    {
        if (disposing)
            return;

        disposing = true;
        super.dispose();
        disposing = false;
    }

    public  static void prepare()
    {
        // nothing to load
    }

    public static void deallocate()
    {
        font = null;
    }

    public static void reset()
    {
        font = null;
        gap = 0;
    }

    /**
     * Must run before layout or paint, which read the static font; reset and deallocate clear it.
     */
    public static void configure(GameFont font, int gap)
    {
        CreditContent.font = font;
        CreditContent.gap = gap;
    }
    //
    // non-static
    //
    public String text;                     // text of this object
    public boolean disposing = false;
}
