/*
 * Contract for a button that a selector can query for bounds, state, scale and fade, and press or
 * release.
 */
package com.taltavik.newgameproject.menu;

public interface SelectableButton {

    boolean isSelected();

    float getX();

    float getY();

    float getWidth();

    float getHeight();

    boolean isEnabled();

    boolean isVisible();

    void setSelected(boolean selected);

    void setAlpha(float alpha);

    float getScale();

    void press();

    void release();
}
