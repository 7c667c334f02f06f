package com.taltavik.newgameproject.views;

/**
 * One heading of the credits list. Only its static reset is used.
 */
public class CreditCategory {

    /**
     * Called by StaticInitializer when the game (re)starts. This class keeps no static state
     * between runs, so there is nothing to clear.
     */
    public static void resetStatics() {
    }
}
