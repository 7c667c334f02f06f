package com.taltavik.newgameproject.player.guns;

/**
 * Gun of the shooter mode's armory. Only its static reset is used.
 */
public class NuclearBlaster {

    /**
     * Called by StaticInitializer when a level starts. This class keeps no static state, so there
     * is nothing to clear.
     */
    public static void resetStatics() {
    }
}
