/*
 * Receives the title and description that IAP.showDialog would otherwise show in a dialog.
 */
package com.taltavik.riextensions.iap;

public interface MessageListener {
    void onMessage(String arg1, String arg2);
}
