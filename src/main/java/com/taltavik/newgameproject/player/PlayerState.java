package com.taltavik.newgameproject.player;

/**
 * Player state constants. Only its static reset is used.
 */
public class PlayerState {

    /**
     * Called by StaticInitializer when the game (re)starts. This class keeps no static state
     * between runs, so there is nothing to clear.
     */
    public static void resetStatics() {
    }
}
