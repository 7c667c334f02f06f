package com.taltavik.newgameproject.menu.buttons;

/**
 * Scrollable purchase button of the shop. Only its static reset is used.
 */
public class IAPGUIButtonScrollable {

    /**
     * Called by StaticInitializer when the game (re)starts. This class keeps no static state
     * between runs, so there is nothing to clear.
     */
    public static void resetStatics() {
    }
}
