package com.taltavik.newgameproject.screens;

/**
 * Debug configuration overlay. Only its static reset is used.
 */
public class DebugConfigView {

    /**
     * Called by StaticInitializer when the game (re)starts. This class keeps no static state
     * between runs, so there is nothing to clear.
     */
    public static void resetStatics() {
    }
}
