/*
 * Declares an empty interface; implementing it adds no methods or behaviour.
 */
package com.taltavik.gamemanager.cinematic;

public interface CinematicEventListener {
}
