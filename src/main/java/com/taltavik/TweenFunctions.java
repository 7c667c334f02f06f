/*
 * Gives easing curves as stateless static functions grouped by curve shape. Each call maps elapsed
 * time within a duration to a value between two endpoints, and no state is kept between calls.
 */
package com.taltavik;

/**
 * Easing curves: each gives the value between from and to after elapsed of duration.
 */
public class TweenFunctions {

    public static class Cubic {

        /**
         * Cubic ease-in-out: slow at both ends, fastest in the middle. Elapsed is clamped to
         * 0..duration; a duration of 0 or less gives the end value.
         */
        public static float ease(float from, float to, float elapsed, float duration) {
            if (duration <= 0 || elapsed >= duration) {
                return to;
            }
            if (elapsed <= 0) {
                return from;
            }
            float t = elapsed / duration;
            // Below the halfway point the curve is 4t³, and above it the curve is 1 − (2 − 2t)³ /
            // 2; both equal 0.5 at t = 0.5. Example: elapsed 25 of 100 gives t = 0.25 and eased
            // 0.0625, so from 0 to 100 returns 6.25.
            float eased = t < 0.5f ? 4 * t * t * t : 1 - (float) Math.pow(-2 * t + 2, 3) / 2;
            return from + (to - from) * eased;
        }
    }
}
