package com.taltavik.newgameproject;

/**
 * Map object of the shooter mode. Only its static reset is used.
 */
public class DirectionPointer {

    /**
     * Called by StaticInitializer when a level starts. This class keeps no static state, so there
     * is nothing to clear.
     */
    public static void resetStatics() {
    }
}
