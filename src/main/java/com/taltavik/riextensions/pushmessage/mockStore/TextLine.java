/*
 * Plain data holder for a line of text, its index range and its word widths.
 */
package com.taltavik.riextensions.pushmessage.mockStore;

class TextLine {
    public String text;
    public int startIndex;
    public int endIndex;
    public int[] wordWidths;
}
