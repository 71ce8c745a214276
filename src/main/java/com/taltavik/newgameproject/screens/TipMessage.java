/*
 * Holds one tip's text, font, screen position and colours. createTip builds one, fills in the
 * fixed tip lines and sets the "TIP :" title. Each tip is two lines of text.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.PlatformService;

public class TipMessage {
    public String title = "";
    public String suffix = ".";
    public GameFont font;
    public Point position;
    public boolean enabled;
    public long duration = 400L;
    public String[][] lines;
    public final ColorRGBA primaryColor = new ColorRGBA(255, 255, 255, 255);
    public final ColorRGBA secondaryColor = new ColorRGBA(255, 255, 255, 255);
    public int tipCount;
    public boolean disposed = false;

    public TipMessage(GameFont font, int positionX, int positionY) {
        position = new Point();
        position.x = positionX;
        position.y = positionY;
        this.font = font;
        enabled = false;
    }

    public static TipMessage createTip(GameFont font, int positionX, int positionY) {
        TipMessage tipMessage = new TipMessage(font, positionX, positionY);
        tipMessage.loadTipLines();
        tipMessage.title = "TIP :";
        return tipMessage;
    }

    /**
     * The disposed flag blocks re-entry during the call and is reset at the end, so a later
     * release runs again.
     */
    public void release() {
        if (disposed) return;
        disposed = true;
        lines = null;
        if (position != null) {
            position.dispose();
        }
        position = null;
        disposed = false;
    }

    public final void loadTipLines() {
        // Seven two-line tips; some entries repeat.
        lines = new String[][]{
                {"Spend your earned cash in Armory to buy additional", "lives and stronger weapons."},
                {"Enemies become stronger when you advance in the game buy", "new guns or upgrade the ones you have if things get hard."},
                {"Armory has many useful power ups and guns which can", "ease your journey."},
                {"Enemies become stronger when you advance in the game buy", "new guns or upgrade the ones you have if things get hard."},
                {"If you cannot afford a new gun, consider upgrading the", "one you have."},
                {"Use AirStrike gadget to summon several missiles to kill", "all enemies in the screen."},
                {"Enemies become stronger when you advance in the game buy", "new guns or upgrade the ones you have if things get hard."}

        };
        // tipCount first holds the number of tips, 7, then is replaced by
        // PlatformService.randomIntBelow(7).
        tipCount = lines.length;
        tipCount = PlatformService.randomIntBelow(tipCount);
    }

    /**
     * Only drops the references; unlike release, it disposes nothing.
     */
    public void deallocate() {
        lines = null;
        font = null;
        position = null;
    }
}
