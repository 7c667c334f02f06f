package com.taltavik.newgameproject.menu;

/**
 * Rank-up popup of the menu. Only its static reset is used.
 */
public class RankUpObject {

    /**
     * Called by StaticInitializer when the game (re)starts. This class keeps no static state
     * between runs, so there is nothing to clear.
     */
    public static void resetStatics() {
    }
}
