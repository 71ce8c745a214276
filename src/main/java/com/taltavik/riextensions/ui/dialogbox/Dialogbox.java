package com.taltavik.riextensions.ui.dialogbox;

/**
 * A dialog box that can be shown on the platform's UI.
 */
public interface Dialogbox {
    void show();
}
