package com.taltavik.newgameproject.screens;

/**
 * Screen for moving the on-screen controls. Only its static reset is used.
 */
public class ScreenAdjustControll {

    /**
     * Called by StaticInitializer when the game (re)starts. This class keeps no static state
     * between runs, so there is nothing to clear.
     */
    public static void resetStatics() {
    }
}
