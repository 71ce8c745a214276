/*
 * Holds an int, float and string value; matches when any one equals its given text form.
 */
package com.taltavik.DynamicPanels;

public class AnimEvent {
    public float floatValue;
    public int intValue;
    public String stringValue;
    public AnimEvent() {
    }

    public boolean matches(String i, String f, String s) {
        return (i.equals("" + intValue) || f.equals("" + floatValue) || s.equals("" + stringValue));
    }
}
