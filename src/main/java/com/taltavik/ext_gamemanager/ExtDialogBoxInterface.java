/*
 * Contract for a dialog box that displays itself through show().
 */
package com.taltavik.ext_gamemanager;

public interface ExtDialogBoxInterface {
    void show();
}
