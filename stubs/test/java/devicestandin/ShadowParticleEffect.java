// Device stand-in (test scope): the native particle library that ParticleEffect calls (initNative … cloneNative) is
// neither in the project nor served by a registry, and a renderer is not rebuilt. This plain stand-in answers its calls:
// a handle per effect, no particle simulated or drawn; a started effect ends on its next update (its listeners are told
// that emission and effect are complete); stop, kill and clone are answered. Registered in robolectric.properties.
package devicestandin;

import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;

@Implements(ParticleEffect.class)
public class ShadowParticleEffect {
	@RealObject
	private ParticleEffect effect;
	private boolean running;

	@Implementation
	protected ByteBuffer initNative(String data, int width, int height, int maxParticles) {
		return ByteBuffer.allocateDirect(1);
	}

	@Implementation
	protected ByteBuffer cloneNative(ByteBuffer handle, int width, int height, int particles) {
		return ByteBuffer.allocateDirect(1);
	}

	@Implementation
	protected void startNative(ByteBuffer handle, String effectName) {
		running = true;
	}

	@Implementation
	protected void updateNative(ByteBuffer handle, float x, float y, float deltaTime) {
		if (!running) {
			return;
		}
		running = false;
		for (int i = 0; effect.listeners != null && i < effect.listeners.size(); i++) {
			ParticleEffectEventListener listener = (ParticleEffectEventListener) effect.listeners.get(i);
			listener.particleEffectEmissionComplete(effect);
			listener.particleEffectComplete(effect);
		}
	}

	@Implementation
	protected void stopEmissionNative(ByteBuffer handle) {
		running = false;
	}

	@Implementation
	protected void killNative(ByteBuffer handle) {
		running = false;
	}
}
