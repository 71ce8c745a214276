/*
 * Holds one Ad together with flags saying whether it is loaded and ready.
 */
package com.taltavik.riextensions.admanager;

class Wrapp {
    public Ad ad;
    public boolean isLoaded;
    public boolean isReady;

    public Wrapp() {}
}
