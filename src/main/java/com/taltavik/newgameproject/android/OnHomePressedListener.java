/*
 * Callbacks that HomeWatcher's receiver calls for a home-key or recent-apps broadcast.
 */
package com.taltavik.newgameproject.android;

public interface OnHomePressedListener
{
    void onHomePressed();
    void onRecentAppsPressed();
}
