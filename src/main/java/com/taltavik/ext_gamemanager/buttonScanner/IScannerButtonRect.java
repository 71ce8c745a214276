package com.taltavik.ext_gamemanager.buttonScanner;

/**
 * The button's own width and height; ButtonRect centres on them from its left and top edges.
 */
public interface IScannerButtonRect {
    float getButtonHeight();

    float getButtonWidth();
}
