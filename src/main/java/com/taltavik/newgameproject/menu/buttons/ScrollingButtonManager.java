package com.taltavik.newgameproject.menu.buttons;

/**
 * Scrolling list of menu buttons. Only its static reset is used.
 */
public class ScrollingButtonManager {

    /**
     * Called by StaticInitializer when the game (re)starts. This class keeps no static state
     * between runs, so there is nothing to clear.
     */
    public static void resetStatics() {
    }
}
