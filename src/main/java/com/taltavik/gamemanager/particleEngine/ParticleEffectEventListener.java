package com.taltavik.gamemanager.particleEngine;

/**
 * Told when a particle effect stops emitting and when its last particle is gone.
 */
public interface ParticleEffectEventListener {
    void particleEffectEmissionComplete(ParticleEffect particleEffect);

    void particleEffectComplete(ParticleEffect particleEffect);
}
