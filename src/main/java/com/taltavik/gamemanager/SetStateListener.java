/*
 * Notified through onSetState by SkeletonAnimation.setAnimation with the animation id, the
 * allow-same flag and the loop count.
 */
package com.taltavik.gamemanager;

public interface SetStateListener {

	void onSetState(int frameIndex, boolean transition, int loopCount);

	void onTransition(com.esotericsoftware.spine.Animation anim, com.esotericsoftware.spine.Animation nextAnim, float duration);
}
