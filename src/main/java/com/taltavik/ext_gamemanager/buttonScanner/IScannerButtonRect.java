package com.taltavik.ext_gamemanager.buttonScanner;

/**
 * The width and height values serve as the centre point in ButtonRect.
 */
public interface IScannerButtonRect {
    float getButtonHeight();

    float getButtonWidth();
}
