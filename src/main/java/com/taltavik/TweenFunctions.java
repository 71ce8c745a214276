package com.taltavik;

/**
 * Easing curves. Each function maps a step (0..duration) to a value between from and to.
 */
public class TweenFunctions {
    public static class Cubic {
        public static float easeIn(float from, float to, float step, float duration) {
            if (duration <= 0) return to;
            float t = Math.min(Math.max(step / duration, 0f), 1f);
            return from + (to - from) * t * t * t;
        }
    }
}
