package com.taltavik.newgameproject.menu;

/**
 * Menu object that converts one currency into another. Only its static reset is used.
 */
public class CurrencyConvertorObject {

    /**
     * Called by StaticInitializer when the game (re)starts. This class keeps no static state
     * between runs, so there is nothing to clear.
     */
    public static void resetStatics() {
    }
}
