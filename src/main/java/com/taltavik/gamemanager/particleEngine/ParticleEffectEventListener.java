package com.taltavik.gamemanager.particleEngine;

/**
 * Marker type with no methods; listeners are only stored.
 */
public interface ParticleEffectEventListener {
}
