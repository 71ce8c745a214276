package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;

import java.util.Locale;

//
// Category in the credits screen: a title followed by its child components
//
public class CreditCategory extends CreditComponent
{
    // static
    public static GameFont font; // font for category titles
    public static int spacing;   // vertical spacing after the title and after the last child, in pixels

    /**
     * Must run before layout or paint, which read these statics; reset and deallocate clear the
     * font, so a later layout needs configure again.
     */
    public static void configure(GameFont font, int spacing)
    {
        CreditCategory.font = font;
        CreditCategory.spacing = spacing;
    }

    public static void deallocate()
    {
        font = null;
    }

    public static void prepare()
    {
        // nothing to load
    }

    public static void reset()
    {
        // Unlike deallocate, this also zeroes the spacing.
        spacing = 0;
        font = null;
    }

    //
    // non-static
    public String title;                   // category title
    public ArrayList children = new ArrayList();	// ArrayList<CreditComponent> list of category children

    public CreditCategory(String title)
    {
        // Upper-cased with the English locale so the result does not depend on the device
        // language.
        this.title = title.toUpperCase(Locale.ENGLISH);
    }

    public CreditComponent getChild(int n)
    {
        return (CreditComponent) children.get(n);
    }

    @Override
    public void addChild(CreditComponent component)
    {
        children.add(component);
    }
    //
    // implementation
    //

    public GameFont getFont()
    {
        return font;
    }

    @Override
    public void layout(float y)
    {
        this.y = y;
        // Children start one title line plus spacing below this category's top; for example y 100,
        // line height 30, spacing 10 puts the first child at 140.
        float top = getFont().getLineHeight() + spacing;
        top += y;
        for (int i = 0; i < children.size(); i++)
        {
            CreditComponent c = getChild(i);
            c.layout(top);
            top = c.getBottom();
            // Spacing is added only once, after the last child; a category with no children ends
            // right after its title and spacing.
            if (i == children.size() - 1)
                top += spacing; // extra spacing after the last child
        }
        bottom = top;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch)
    {
        // Centred on half of GameManager.screenWidth, using the width scaled by the same 1.1 factor
        // the title is drawn with.
        int x = (int)(GameManager.screenWidth / 2 - getFont().measureWidth(title) * 1.1f / 2);

        getFont().drawWithColor(title, spriteBatch, x, (int) getY(), 255, 255, 255, 255, 1.1f);

        for (int i = 0; i < children.size(); i++)
            getChild(i).paint(spriteBatch);
    }

    @Override
    public void dispose()
    {
        // The flag stops a re-entrant dispose from looping through the children again.
        if (releasing)
            return;

        releasing = true;

        if(children != null){
            for (int i = 0; i < children.size(); i++)
            {
                if(children.get(i) != null){
                    ((CreditComponent)children.get(i)).dispose();
                }
            }

            children.clear();
        }

        // After dispose the children list is null, so a disposed category must not be laid out,
        // painted or given children.
        children = null;

        super.dispose();

        releasing = false;
    }

    public boolean releasing = false;
}
