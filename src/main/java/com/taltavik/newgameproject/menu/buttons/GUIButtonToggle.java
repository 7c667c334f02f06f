package com.taltavik.newgameproject.menu.buttons;

/**
 * Two-state menu button. Only its static reset is used.
 */
public class GUIButtonToggle {

    /**
     * Called by StaticInitializer when the game (re)starts. This class keeps no static state
     * between runs, so there is nothing to clear.
     */
    public static void resetStatics() {
    }
}
