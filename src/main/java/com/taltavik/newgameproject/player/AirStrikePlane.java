package com.taltavik.newgameproject.player;

/**
 * Plane that flies over for an air strike. Only its static reset is used.
 */
public class AirStrikePlane {

    /**
     * Called by StaticInitializer when the game (re)starts. This class keeps no static state
     * between runs, so there is nothing to clear.
     */
    public static void resetStatics() {
    }
}
