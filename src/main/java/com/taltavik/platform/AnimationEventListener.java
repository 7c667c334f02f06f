package com.taltavik.platform;

/**
 * Told by a SpineSkeleton what its animation does. Each hook does nothing unless overridden.
 */
public interface AnimationEventListener {

    /** A non-looping play ended; animId is the id the animation was set with. */
    default void onAnimationComplete(int animId) {
    }

    /** A looping play finished one more loop: count loops done so far on that track. */
    default void onAnimationLoopComplete(int trackIndex, int count) {
    }

    /** An event key passed: its int value, float value and string. */
    default void onAnimationEvent(int id, float value, String text) {
    }
}
