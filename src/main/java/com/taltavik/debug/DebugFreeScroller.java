/*
 * Holds one static switch, which stays false until something sets it.
 */
package com.taltavik.debug;

/** When enabled, the gameplay camera scrolls freely instead of following the game. */
public class DebugFreeScroller {

    public static boolean enabled;
}
