/*
 * Mutable RGBA colour with each channel stored as a short, normally 0 to 255, plus shared
 * constants for common colours. The constants are single shared instances with public channels, so
 * changing one changes it everywhere it is used.
 */
package com.taltavik.gamemanager;

public class ColorRGBA {
    public static final ColorRGBA WHITE = new ColorRGBA(255, 255, 255, 255);
    public static final ColorRGBA RED = new ColorRGBA(255, 0, 0, 255);
    public static final ColorRGBA BLUE = new ColorRGBA(0, 0, 255, 255);
    public static final ColorRGBA YELLOW = new ColorRGBA(255, 255, 0, 255);
    public static final ColorRGBA LIGHT_GRAY = new ColorRGBA(211,211,211, 255);
    public static final ColorRGBA DARK_RED = new ColorRGBA(128, 0, 0, 255);
    public static final ColorRGBA GREEN = new ColorRGBA(0, 255, 0, 255);
    public static final ColorRGBA BLACK = new ColorRGBA(0, 0, 0, 255);
    public static final ColorRGBA TRANSPARENT = new ColorRGBA(0, 0, 0, 0);
    public boolean locked=false;

    public short red,green,blue,alpha;
    /**
     * Copies the four channels only; the copy's locked flag starts false.
     */
    public ColorRGBA(ColorRGBA color){

        this.red=color.red;
        this.green=color.green;
        this.blue=color.blue;
        this.alpha=color.alpha;
    }
    public ColorRGBA(int red,int green,int blue, int alpha)
    {
        // Values are cast without clamping: 300 stays 300, and 70000 wraps to 4464.
        this.red=(short)red;
        this.green=(short)green;
        this.blue=(short)blue;
        this.alpha=(short)alpha;
    }
    public void unlock()
    {
        if(!locked)
            return;
        locked=false;
    }
    public String toString()
    {
        return "Color ("+red+","+green+","+blue+","+alpha+")";
    }

}
