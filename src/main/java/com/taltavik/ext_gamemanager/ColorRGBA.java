/*
 * Holds a colour as four short RGBA channels, built from ints, from a comma-separated string, or
 * by default as opaque white, with preset named colours kept as shared static instances.
 */
package com.taltavik.ext_gamemanager;

public class ColorRGBA
{
    public short red;
    public short green;
    public short blue;
    public short alpha;

    public static final ColorRGBA WHITE = new ColorRGBA(255, 255, 255,255);
    public static final ColorRGBA RED = new ColorRGBA(255, 0, 0,255);
    public static final ColorRGBA BLUE = new ColorRGBA(0, 0, 255,255);
    public static final ColorRGBA YELLOW = new ColorRGBA(255, 255, 0,255);
    public static final ColorRGBA LIGHT_GRAY = new ColorRGBA(211, 211, 211,255);
    public static final ColorRGBA BLACK = new ColorRGBA(0,0,0,255);
    public static final ColorRGBA MAROON = new ColorRGBA(128, 0, 0,255);
    public static final ColorRGBA GREEN = new ColorRGBA(0, 255, 0,255);
    public static final ColorRGBA DARK_GRAY = new ColorRGBA(40, 40, 40,255);
    public static final ColorRGBA BLACK_OPAQUE = new ColorRGBA(0, 0, 0,255);
    public static final ColorRGBA TRANSPARENT = new ColorRGBA(0, 0, 0,0);
    public boolean modified = false;


    @Override
    public String toString()
    {
        return "Color ("+red+","+green+","+blue+","+alpha+")";
    }

    public ColorRGBA()
    {
        red = green = blue = alpha = 255;
    }

    /**
     * Each int is narrowed to short with no clamping, so channel values are stored exactly only
     * within the short range.
     */
    public ColorRGBA(int r, int g, int b, int a)
    {
        red = (short) r;
        green = (short) g;
        blue = (short) b;
        alpha = (short) a;
    }

    /**
     * Expects at least four comma-separated integers, e.g. "255,0,0,255" gives red; fewer parts
     * throw ArrayIndexOutOfBoundsException, and spaces or non-numbers throw NumberFormatException
     * because parseShort does not trim.
     */
    public ColorRGBA(String color)
    {
        String[] channels = color.split(",");
        red = Short.parseShort(channels[0]);
        green = Short.parseShort(channels[1]);
        blue = Short.parseShort(channels[2]);
        alpha = Short.parseShort(channels[3]);
    }
}
